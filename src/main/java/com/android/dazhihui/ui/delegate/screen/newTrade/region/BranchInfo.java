/*
 * Holds one branch's name and code as RegionParser extracts them, and can travel in a Parcel
 * through CREATOR.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade.region;

import android.os.Parcel;
import android.os.Parcelable;

public class BranchInfo implements Parcelable{

    private String name;
    private String code;

    public BranchInfo(){}

    protected BranchInfo(Parcel in) {
        this.name = in.readString();
        this.code = in.readString();
    }

    public static final Creator<BranchInfo> CREATOR = new Creator<BranchInfo>() {
        @Override
        public BranchInfo createFromParcel(Parcel source) {
            return new BranchInfo(source);
        }

        @Override
        public BranchInfo[] newArray(int size) {
            return new BranchInfo[size];
        }
    };


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes name and then code, and the Parcel constructor reads them back in that order. A new
     * field must go at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
    }

}
