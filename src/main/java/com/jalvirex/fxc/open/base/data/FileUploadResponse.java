/*
 * Read-only view of the upload answer; field names match the JSON keys and nothing here sets them.
 */
package com.jalvirex.fxc.open.base.data;

import java.util.List;

/** Answer of the picture upload: {"error_no","error_info","results":[{"secret","filepath"}]}. */
public class FileUploadResponse {
    private String error_no;
    private String error_info;
    /**
     * Each results entry is itself a FileUploadResponse whose secret and filepath are set, while
     * the outer object holds error_no and error_info.
     */
    private List<FileUploadResponse> results;
    private String secret;
    private String filepath;

    public String getError_no() {
        return error_no;
    }

    public String getError_info() {
        return error_info;
    }

    public List<FileUploadResponse> getResults() {
        return results;
    }

    public String getSecret() {
        return secret;
    }

    public String getFilepath() {
        return filepath;
    }
}
