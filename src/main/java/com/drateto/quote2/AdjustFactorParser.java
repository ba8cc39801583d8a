/*
 * Turns an adjustment JSON response into an AdjustResult: the code comes from "s", and the rights
 * list is built from the rows of the "fq" array. Rows are grouped by their normalized date, so
 * rows that share a date fill different fields of one AdjustRecord. The list keeps the order in
 * which each date first appears, and a JSON error still returns the records built so far.
 */
package com.drateto.quote2;

import com.drateto.log.DebugLog;
import com.drateto.core.response.AdjustResult;
import com.drateto.quote.util.DateUtil;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 除權息資料解析
 */

public class AdjustFactorParser {

    /**
     * fq 中每筆依序為日期、兩個數值與類型代碼；同一日期的多筆合併為一個 {@link AdjustRecord}。
     */

    public static AdjustResult parseAdjust(String result) {

        AdjustResult adjustData = new AdjustResult();
        CopyOnWriteArrayList<AdjustRecord> records = new CopyOnWriteArrayList<>();

        try {
            JSONObject o = new JSONObject(result);
            adjustData.code = o.getString("s");
            JSONArray fqArray = o.getJSONArray("fq");
            HashMap<String, AdjustRecord> map = new HashMap<>();
            for (int i = 0; i < fqArray.length(); i++) {
                JSONArray mJSONArray = fqArray.getJSONArray(i);
                String date = DateUtil.normalizeDate(mJSONArray.optString(0));
                String type = mJSONArray.optString(3);
                String amount = mJSONArray.optString(1);
                String ratio = mJSONArray.optString(2);
                // The map and the list hold the same object, so a later row with the same date
                // changes the record that is already listed.
                AdjustRecord adjustItem = map.get(date);
                if (adjustItem == null) {
                    adjustItem = new AdjustRecord();
                    records.add(adjustItem);
                }
                adjustItem.date = date;
                // The code at index 3 picks the fields. "05" takes the amount at index 1, "01" and
                // "02" take the ratio at index 2, and "03" and "04" take both. Any other code sets
                // only the date.
                if (type.equals("05")) {
                    adjustItem.cashAmount = amount;
                } else if (type.equals("04")) {
                    adjustItem.rightsPrice = amount;
                    adjustItem.rightsRatio = ratio;
                } else if (type.equals("03")) {
                    adjustItem.otherAmount = amount;
                    adjustItem.otherRatio = ratio;
                } else if (type.equals("01")) {
                    adjustItem.shareRatio = ratio;
                } else if (type.equals("02")) {
                    adjustItem.extraShareRatio = ratio;
                }
                map.put(adjustItem.date, adjustItem);
            }

        } catch (JSONException e) {
            // A missing "s" or "fq", or a row that is not an array, lands here, and rights below
            // still gets whatever was added before it.
            DebugLog.logException(e);
        }


        adjustData.rights = records;
        return adjustData;
    }
}
