/*
 * Bean with getters and setters. error_no is an int, so an answer without that key reads as 0.
 */
package com.jalvirex.android.rxandmvplib.jsonbean;

/** The common part of a server answer {"error_no","error_info","dsName"} and its raw text. */
public class BaseJsonbean {

    private int error_no;
    private String error_info;
    private String dsName;
    /**
     * Marked transient, so serialization leaves it out; it only holds what a caller passes to
     * setResultStr.
     */
    private transient String resultStr;

    public int getError_no() {
        return error_no;
    }

    public void setError_no(int error_no) {
        this.error_no = error_no;
    }

    public String getError_info() {
        return error_info;
    }

    public void setError_info(String error_info) {
        this.error_info = error_info;
    }

    public String getDsName() {
        return dsName;
    }

    public void setDsName(String dsName) {
        this.dsName = dsName;
    }

    public String getResultStr() {
        return resultStr;
    }

    public void setResultStr(String resultStr) {
        this.resultStr = resultStr;
    }
}
