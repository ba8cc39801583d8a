package com.drateto.core.response;

import com.drateto.core.EchoInfo;

/**
 * Reply of /v1/service/echo: the echo server asked (symbol) and what it answered (info).
 */
public class EchoResponse extends BaseResponse {
    public String symbol;
    public EchoInfo info;
}
