package com.drateto.core.response;

/**
 * Result of one ping: the round-trip time in ms.
 */
public class PingResult extends BaseResponse {
    public long elapsed;
}
