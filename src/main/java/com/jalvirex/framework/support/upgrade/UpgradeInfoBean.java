/*
 * Holds the parsed upgrade-check answer: the top-level error code and text, then the list of
 * offered versions. Each version carries its number, name, description, package identifiers, tip
 * count, kind, upgrade mode and download address. The nested setters let a caller adjust a
 * version, such as its description or URL, before using it.
 */
package com.jalvirex.framework.support.upgrade;

import java.util.ArrayList;

/**
 * Answer of the upgrade check (funcNo 1108001): {"error_no","error_info","results":[version]};
 * isH5 1 = H5 package (m.zip), 0 = apk; update_flag 0 tip, 1 force, 2 silent.
 */
public class UpgradeInfoBean {

    private String error_no;
    private String error_info;
    /**
     * Stays null when never filled, so a reader must handle null as well as an empty list.
     */
    private ArrayList<VersionInfoBean> results;

    public String getError_no() {
        return error_no;
    }

    public String getError_info() {
        return error_info;
    }

    public ArrayList<VersionInfoBean> getResults() {
        return results;
    }

    /** One offered version. */
    public static class VersionInfoBean {
        private int version_code;
        private String version_name;
        private String description;
        private String soft_name;
        private String soft_no;
        /**
         * Kept as text here, while VersionBaseInfo holds the same count as an int, so copying it
         * across needs a number conversion that can fail on non-numeric text.
         */
        private String md_update_num;
        private int isH5;
        /**
         * 0 when never set, which reads as the tip mode.
         */
        private int update_flag;
        private String download_url;

        public int getVersion_code() {
            return version_code;
        }

        public String getVersion_name() {
            return version_name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getSoft_name() {
            return soft_name;
        }

        public String getSoft_no() {
            return soft_no;
        }

        public String getMd_update_num() {
            return md_update_num;
        }

        public void setmd_update_num(String md_update_num) {
            this.md_update_num = md_update_num;
        }

        public int getIsH5() {
            return isH5;
        }

        public void setIsH5(int isH5) {
            this.isH5 = isH5;
        }

        public int getUpdate_flag() {
            return update_flag;
        }

        public void setUpdate_flag(int update_flag) {
            this.update_flag = update_flag;
        }

        public String getDownload_url() {
            return download_url;
        }

        public void setDownload_url(String download_url) {
            this.download_url = download_url;
        }
    }
}
