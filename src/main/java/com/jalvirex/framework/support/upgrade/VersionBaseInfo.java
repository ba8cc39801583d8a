/*
 * Plain mutable holder of the version details the upgrade dialogs read.
 * UpgradeDefaultDialogManager uses the version name in its title and the description as its
 * message.
 */
package com.jalvirex.framework.support.upgrade;

/** The new version as the information dialog shows it (md_update_num: tips left before forcing). */
public class VersionBaseInfo {

    private String description;
    private String soft_name;
    private String soft_no;
    /**
     * Numeric version code, 0 until set. The name field is the readable label and may be null,
     * which the default dialog turns into an empty suffix.
     */
    private int version_code;
    private String version_name;
    /**
     * An int here, unlike the text field of the upgrade answer; 0 until set.
     */
    private int md_update_num;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSoft_name() {
        return soft_name;
    }

    public void setSoft_name(String soft_name) {
        this.soft_name = soft_name;
    }

    public String getSoft_no() {
        return soft_no;
    }

    public void setSoft_no(String soft_no) {
        this.soft_no = soft_no;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public int getmd_update_num() {
        return md_update_num;
    }

    public void setmd_update_num(int md_update_num) {
        this.md_update_num = md_update_num;
    }
}
