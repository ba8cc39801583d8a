/*
 * Turns a text of brace-delimited records, each a comma-separated list of name=value pairs, into a
 * list of StringListPair. items holds the names and secondaryItems the values, at matching
 * positions. When dp and bnp are both non-empty, each value is passed through
 * ChartMath.scaleVolume; otherwise it is kept as text. parseRecords and parseRecordsCopy run the
 * same steps on their arguments.
 */
package com.drateto.quote2;

import android.text.TextUtils;

import com.drateto.core.StringListPair;
import com.drateto.core.util.ChartMath;

import java.util.ArrayList;

/**
 * 列表結果 解析
 */
public class RecordParser {

    public static ArrayList<StringListPair> parseRecords(String mStringSet, String dp, String bnp) {

        ArrayList<StringListPair> resultArray = null;
        // A null or empty input returns null rather than an empty list, so callers must check for
        // null.
        if (mStringSet == null || mStringSet.length() == 0) {
            return resultArray;
        }

        // With "[{a=1,b=2},{c=3}]", the split gives "[", "a=1,b=2}," and "c=3}]". The first piece
        // is skipped, and the others yield names a and b with values 1 and 2, then name c with
        // value 3.
        String[] mSetArray = mStringSet.split("\\{");

        resultArray = new ArrayList<StringListPair>();
        if (mSetArray.length > 0) {
            for (int i = 0; i < mSetArray.length; i++) {
                if (mSetArray[i].equals("["))
                    continue;

                String[] mColumnNameAndValArray = mSetArray[i].split(",");
                StringListPair mStringListPair = new StringListPair();
                mStringListPair.items = new ArrayList<String>(mColumnNameAndValArray.length);
                mStringListPair.secondaryItems = new ArrayList<String>(mColumnNameAndValArray.length);
                for (int j = 0; j < mColumnNameAndValArray.length; j++) {
                    // Empty parts, such as the one between two adjacent commas, carry no pair and
                    // are skipped.
                    if (mColumnNameAndValArray[j].equals(""))
                        continue;

                    // Only the text between the first and second "=" becomes the value. A part
                    // with nothing after "=" is skipped before either list grows, so names and
                    // values stay paired.
                    String[] mColumnNameAndVal = mColumnNameAndValArray[j].split("=");
                    if (mColumnNameAndVal.length > 1 && mColumnNameAndVal[1] != null) {
                        mStringListPair.items.add(mColumnNameAndVal[0]);
                        // A value ending in "}" or "}]" is cut at its first "}", so "2}" becomes
                        // "2" and "3}]" becomes "3".
                        if (mColumnNameAndVal[1].endsWith("}")) {
                            mColumnNameAndVal[1] = mColumnNameAndVal[1].split("\\}")[0];
                        } else if (mColumnNameAndVal[1].endsWith("}]")) {
                            mColumnNameAndVal[1] = mColumnNameAndVal[1].split("\\}")[0];
                        }

                        if(TextUtils.isEmpty(dp) || TextUtils.isEmpty(bnp)){

                            mStringListPair.secondaryItems.add(mColumnNameAndVal[1]);
                        }else {
                            mStringListPair.secondaryItems.add(ChartMath.scaleVolume(mColumnNameAndVal[1], dp, bnp));
                        }

                    }
                }

                // A piece with no complete name=value pair, such as bare text, adds no record.
                if (mStringListPair.items != null && mStringListPair.items.size() > 0) {
                    resultArray.add(mStringListPair);
                }
            }
        }
        return resultArray;
    }

    /**
     * Runs the same splitting, trimming and scaling steps as parseRecords, with the same null
     * result for empty input.
     */
    public static ArrayList<StringListPair> parseRecordsCopy(String mStringSet, String dp, String bnp) {

        ArrayList<StringListPair> resultArray = null;
        if (mStringSet == null || mStringSet.length() == 0) {
            return resultArray;
        }

        String[] mSetArray = mStringSet.split("\\{");

        resultArray = new ArrayList<StringListPair>();
        if (mSetArray.length > 0) {
            for (int i = 0; i < mSetArray.length; i++) {
                if (mSetArray[i].equals("["))
                    continue;

                String[] mColumnNameAndValArray = mSetArray[i].split(",");
                StringListPair mStringListPair = new StringListPair();
                mStringListPair.items = new ArrayList<String>(mColumnNameAndValArray.length);
                mStringListPair.secondaryItems = new ArrayList<String>(mColumnNameAndValArray.length);
                for (int j = 0; j < mColumnNameAndValArray.length; j++) {
                    if (mColumnNameAndValArray[j].equals(""))
                        continue;

                    String[] mColumnNameAndVal = mColumnNameAndValArray[j].split("=");
                    if (mColumnNameAndVal.length > 1 && mColumnNameAndVal[1] != null) {
                        mStringListPair.items.add(mColumnNameAndVal[0]);
                        if (mColumnNameAndVal[1].endsWith("}")) {
                            mColumnNameAndVal[1] = mColumnNameAndVal[1].split("\\}")[0];
                        } else if (mColumnNameAndVal[1].endsWith("}]")) {
                            mColumnNameAndVal[1] = mColumnNameAndVal[1].split("\\}")[0];
                        }

                        if(TextUtils.isEmpty(dp) || TextUtils.isEmpty(bnp)){

                            mStringListPair.secondaryItems.add(mColumnNameAndVal[1]);
                        }else {
                            mStringListPair.secondaryItems.add(ChartMath.scaleVolume(mColumnNameAndVal[1], dp, bnp));
                        }

                    }
                }

                if (mStringListPair.items != null && mStringListPair.items.size() > 0) {
                    resultArray.add(mStringListPair);
                }
            }
        }
        return resultArray;
    }
}
