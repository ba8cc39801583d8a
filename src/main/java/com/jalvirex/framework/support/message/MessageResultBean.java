/*
 * Read-only holder of a message answer: the error code and text as strings, and the result rows as
 * untyped objects that the caller must cast.
 */
package com.jalvirex.framework.support.message;

import java.util.List;

/** {"error_no","error_info","results"} of a message answer. */
public class MessageResultBean {
    private String error_no;
    private String error_info;
    private List<Object> results;

    public String getError_no() {
        return error_no;
    }

    public String getError_info() {
        return error_info;
    }

    public List<Object> getResults() {
        return results;
    }
}
