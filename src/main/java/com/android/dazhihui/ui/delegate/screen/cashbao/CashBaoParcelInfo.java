/*
 * Carries four strings, a code, a date, a name and a fund code, between Android components as a
 * Parcelable.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.os.Parcel;
import android.os.Parcelable;

public class CashBaoParcelInfo implements android.os.Parcelable {

    /**
     * The raw Creator's Object-returning methods delegate to typed helpers, so unmarshalling
     * yields CashBaoParcelInfo objects and arrays.
     */
    public static final Parcelable.Creator<CashBaoParcelInfo> CREATOR = new Parcelable.Creator() {

        public Object[] newArray(int size) {
            return createArray(size);
        }

        public CashBaoParcelInfo[] createArray(int size) {
            return new CashBaoParcelInfo[size];
        }

        public Object createFromParcel(Parcel parcel) {
            return readInfo(parcel);
        }

        public CashBaoParcelInfo readInfo(Parcel parcel) {
            // Strings are read in the order writeToParcel writes them (code, date, name,
            // fundCode), which is also the constructor's parameter order; changing one side alone
            // would swap fields.
            return new CashBaoParcelInfo(parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString());
        }
    };
    public final String fundCode;
    public final String date;
    public final String code;
    public final String name;

    public CashBaoParcelInfo(String code, String date, String name, String fundCode) {
        this.code = code;
        this.date = date;
        this.name = name;
        this.fundCode = fundCode;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(code);
        parcel.writeString(date);
        parcel.writeString(name);
        parcel.writeString(fundCode);
    }
}
