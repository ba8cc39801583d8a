/*
 * Holds the branch-list CRC and region data for the whole process, created lazily through the
 * holder class on the first getInstance call. needsRefresh compares the in-memory CRC with the CRC
 * and region saved in SettingsStore. On a match it loads the saved region so that getRegion
 * returns it.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade;

import android.content.Context;
import android.text.TextUtils;

import com.android.dazhihui.util.SettingsStore;

/**
 * 营业部配置的获取
 */
public class RegionConfig {

    private String regionCrc;

    private String region;

    private String pendingRegion;

    private RegionConfig() {
    }

    public static RegionConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final RegionConfig INSTANCE = new RegionConfig();
    }

    /**
     * 本地缓存的营业部数据缺失或其 crc 与当前 crc 不一致时需要重新获取
     */
    public boolean needsRefresh(Context context) {

        // Until setRegionCrc supplies a CRC there is nothing to compare, so a refresh is always
        // reported.
        if (TextUtils.isEmpty(regionCrc)) {
            return true;
        }

        String crcTag = SettingsStore.getInstance(context)
                .getYyzString("smTrade_region_crc_tag");

        String regionTag = SettingsStore.getInstance(context)
                .getYyzString("smTrade_region_tag");

        if (TextUtils.isEmpty(regionTag) || !regionCrc.equals(crcTag)) {
            return true;
        }

        // region is assigned only here, so getRegion returns null until needsRefresh has returned
        // false once.
        region = regionTag;

        return false;
    }

    public void setPendingRegion(String pendingRegion) {
        this.pendingRegion = pendingRegion;
    }

    public String getRegionCrc() {
        return regionCrc;
    }

    public void setRegionCrc(String regionCrc) {
        this.regionCrc = regionCrc;
    }

    public String getRegion() {
        return region;
    }
}
