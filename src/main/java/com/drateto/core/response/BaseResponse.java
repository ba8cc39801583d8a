package com.drateto.core.response;

/**
 * Base of every result a request delivers through ChartCallback.onResult.
 */
public class BaseResponse {
}
