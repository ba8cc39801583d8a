package com.drateto.core.response;

import com.drateto.core.ServerConfig;

import java.util.ArrayList;

/**
 * Futures (cff) snapshot reply: one ServerConfig per contract.
 */
public class UnitResult extends BaseResponse {
    public ArrayList<ServerConfig> items;
}
