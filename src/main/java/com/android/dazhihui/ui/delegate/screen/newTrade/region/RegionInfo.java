/*
 * Root of the parsed region tree: the branch and zone counts read from the text's headers, plus
 * the list of zones, each carrying its own branches. findZone maps a branch code to the zone that
 * lists it, which is how RegionParser attaches each branch.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade.region;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class RegionInfo implements Parcelable {

    /**
     * Both counts are set from the header values rather than counted from the lists.
     */
    private int branchCount;
    private int zoneCount;
    private List<ZoneInfo> zones;

    public RegionInfo(){}

    protected RegionInfo(Parcel in) {
        this.branchCount = in.readInt();
        this.zoneCount = in.readInt();
        this.zones = in.createTypedArrayList(ZoneInfo.CREATOR);
    }

    public static final Creator<RegionInfo> CREATOR = new Creator<RegionInfo>() {
        @Override
        public RegionInfo createFromParcel(Parcel source) {
            return new RegionInfo(source);
        }

        @Override
        public RegionInfo[] newArray(int size) {
            return new RegionInfo[size];
        }
    };

    public int getBranchCount() {
        return branchCount;
    }

    /**
     * Scans the zones in order and returns the first whose code list holds the code exactly.
     * Returns null when there are no zones, when the code is null or empty, or when nothing
     * matches.
     */
    public ZoneInfo findZone(String code){
        if(zones == null || zones.isEmpty() || TextUtils.isEmpty(code)){
            return null;
        }
        ZoneInfo ret = null;
        for(ZoneInfo zone : zones){
            if(zone.containsCode(code)){
                ret = zone;
                break;
            }
        }
        return ret;
    }

    public void setBranchCount(int branchCount) {
        this.branchCount = branchCount;
    }

    public int getZoneCount() {
        return zoneCount;
    }

    public void setZoneCount(int zoneCount) {
        this.zoneCount = zoneCount;
    }

    public List<ZoneInfo> getZones() {
        return zones;
    }

    public void setZones(List<ZoneInfo> zones) {
        this.zones = zones;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order branchCount, zoneCount, zones must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(branchCount);
        dest.writeInt(zoneCount);
        dest.writeTypedList(zones);
    }

}
