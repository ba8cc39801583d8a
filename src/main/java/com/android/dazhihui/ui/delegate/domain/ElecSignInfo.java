/*
 * Carries one e-sign row between Android components as a Parcelable. The public constructor fills
 * it from parsed values. writeToParcel flattens the nine strings and then the sign list in a fixed
 * order. The Parcel constructor, reached through CREATOR, reads them back in that same order. All
 * fields are public and mutable, so a receiver may change them after unparcelling.
 */
package com.android.dazhihui.ui.delegate.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoParcelInfo;

import java.util.ArrayList;

/**
 * One row of the e-sign list (12376: 1090 fund, 1115 company, 1800 document, 1864 call argument,
 * 1819 protocol, 1021 account type, 1865 prompt, 1867 sign list) with its parsed sign items, as
 * CashBaoMenu and CashBaoOneKeySignActivity build it and CashBaoElecSignActivity reads it.
 */
public class ElecSignInfo implements Parcelable {
    public String fundCode;
    public String fundCompanyCode;
    public String document;
    public String callArg;
    public String protocolId;
    public String accountTypeString;
    /**
     * Kept apart from accountTypeString and parcelled on its own, so a later change to one of the
     * two does not affect the other.
     */
    public String signType;
    public String promptString;
    public String signListString;
    /**
     * Parsed items of signListString. If it is null, writeTypedList records that null and
     * createTypedArrayList reads back null.
     */
    public ArrayList<CashBaoParcelInfo> signList;

    public ElecSignInfo(String fundCode, String fundCompanyCode, String document, String callArg, String protocolId,
                        String accountType, String promptString, String signListString, ArrayList<CashBaoParcelInfo> signList) {
        this.fundCode = fundCode;
        this.fundCompanyCode = fundCompanyCode;
        this.document = document;
        this.callArg = callArg;
        this.protocolId = protocolId;
        this.accountTypeString = accountType;
        // The single accountType argument seeds both accountTypeString and signType, so the two
        // start out equal.
        this.signType = accountType;
        this.promptString = promptString;
        this.signListString = signListString;
        this.signList = signList;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering or adding a
     * field in only one of the two methods shifts every later value into the wrong field.
     */
    protected ElecSignInfo(Parcel in) {
        this.fundCode = in.readString();
        this.fundCompanyCode = in.readString();
        this.document = in.readString();
        this.callArg = in.readString();
        this.protocolId = in.readString();
        this.accountTypeString = in.readString();
        this.signType = in.readString();
        this.promptString = in.readString();
        this.signListString = in.readString();
        // CashBaoParcelInfo.CREATOR rebuilds each element that writeTypedList wrote.
        this.signList = in.createTypedArrayList(CashBaoParcelInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fundCode);
        dest.writeString(this.fundCompanyCode);
        dest.writeString(this.document);
        dest.writeString(this.callArg);
        dest.writeString(this.protocolId);
        dest.writeString(this.accountTypeString);
        dest.writeString(this.signType);
        dest.writeString(this.promptString);
        dest.writeString(this.signListString);
        dest.writeTypedList(this.signList);
    }

    @Override
    public int describeContents() {
        // The contents hold no file descriptors, so no special flags are reported.
        return 0;
    }

    /**
     * The Android framework uses this to rebuild instances from a Parcel, for example when the
     * object arrives as an Intent extra.
     */
    public static final Creator<ElecSignInfo> CREATOR = new Creator<ElecSignInfo>() {
        @Override
        public ElecSignInfo createFromParcel(Parcel in) {
            return new ElecSignInfo(in);
        }

        @Override
        public ElecSignInfo[] newArray(int size) {
            return new ElecSignInfo[size];
        }
    };
}
