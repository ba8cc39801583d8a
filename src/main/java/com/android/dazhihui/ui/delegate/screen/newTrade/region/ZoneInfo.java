/*
 * One zone of the region: its name and code, the branch codes it claims, and the BranchInfo
 * objects RegionParser attaches by those codes. It can travel in a Parcel, with its branches
 * nested through BranchInfo.CREATOR.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade.region;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class ZoneInfo implements Parcelable {
    private String name;
    private String code;
    /**
     * Branch codes from the zone's ZYYB entry; null when that entry had no value.
     */
    private String[] codes;
    private List<BranchInfo> branches;

    public ZoneInfo(){}

    protected ZoneInfo(Parcel in) {
        this.name = in.readString();
        this.code = in.readString();
        this.codes = in.createStringArray();
        this.branches = in.createTypedArrayList(BranchInfo.CREATOR);
    }

    public static final Creator<ZoneInfo> CREATOR = new Creator<ZoneInfo>() {
        @Override
        public ZoneInfo createFromParcel(Parcel source) {
            return new ZoneInfo(source);
        }

        @Override
        public ZoneInfo[] newArray(int size) {
            return new ZoneInfo[size];
        }
    };

    /**
     * Exact, case-sensitive comparison against each stored code. Codes are kept exactly as split,
     * so a space after a comma in the source stays part of that code. Returns false when the zone
     * has no codes or the argument is null or empty.
     */
    public boolean containsCode(String code){
        boolean contains = false;
        if(codes == null || TextUtils.isEmpty(code)){
            return false;
        }
        for(String iCode: codes){
            if(code.equals(iCode)){
                contains = true;
                break;
            }
        }
        return contains;
    }

    public List<BranchInfo> getBranches() {
        return branches;
    }

    public void setBranches(List<BranchInfo> branches) {
        this.branches = branches;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCodes(String[] codes) {
        this.codes = codes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order name, code, codes, branches must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeStringArray(codes);
        dest.writeTypedList(branches);
    }

}
