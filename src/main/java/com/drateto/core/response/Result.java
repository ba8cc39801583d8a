package com.drateto.core.response;

/**
 * Plain success flag reply.
 */
public class Result extends BaseResponse {
    public boolean success;
}
