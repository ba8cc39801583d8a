package com.jalvirex.framework.support.util;

import java.util.HashMap;

/** Header fields of requests to the framework's service-bus servers. */
public class TKHeaderUtil {

    /**
     * Header of the ZHYW (综合业务) bus server SOCKET_ZHYW_URL: company JALVIREX, system ZHYW, message
     * type 3 (as the command service's bus header, TkCmdService).
     */
    public static HashMap<String, String> getZHYWHeader() {
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("companyId", "JALVIREX");
        header.put("systemId", "ZHYW");
        header.put("msgType", "3");
        return header;
    }
}
