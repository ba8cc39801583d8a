/*
 * Creates a TLS SSLContext with the platform's default key and trust managers; on any failure it
 * logs and returns null, which callers must check.
 */
package com.drateto.tcp;

import com.drateto.log.DebugLog;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;

public class NetUtil {
    public static SSLContext createSslContext() {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
        } catch (Exception e){
            DebugLog.logException(e);
        }
        return sslContext;
    }
}
