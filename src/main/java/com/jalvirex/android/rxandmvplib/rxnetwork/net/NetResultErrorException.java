/*
 * Carries error_info as the message and error_no through getErrorNo, so callers can branch on the
 * code.
 */
package com.jalvirex.android.rxandmvplib.rxnetwork.net;

/** A server answer whose error_no is not 0. */
public class NetResultErrorException extends Exception {

    private final int errorNo;

    public NetResultErrorException(String errorInfo, int errorNo) {
        super(errorInfo);
        this.errorNo = errorNo;
    }

    public int getErrorNo() {
        return errorNo;
    }
}
