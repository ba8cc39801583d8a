package com.drateto.core.response;

import java.util.Hashtable;

/**
 * Server-list reply (QuoteServerParser): its version, the address list of each site ("tcp"+site
 * for the push addresses), and the client entries.
 */
public class ParsedResult extends BaseResponse {
    public String version;
    public Hashtable<String, String[]> addresses;
    public Hashtable<String, String> clients;
}
