/*
 * Mutable holder for one GET's target, headers, response type, callback and session values.
 * HttpGetTask reads it and writes back the rewritten headers, the permission, and the start and
 * end times.
 */
package com.drateto.tcp;

public class HttpRequest {
    public PacketListener callback;
    public int priority;
    public int method;
    public int responseType;
    public String baseUrl;
    public String path;
    public String[][] headers;
    public int elapsedTime;
    public PacketHandler parser;
    public String permission;


    public long requestStartTime;
    public long requestEndTime;


    public String moduleName; //Packet的rawFooter赋值为 baseUrl去掉 "/" + moduleName


    public String userId;
    public String sessionToken;
    public String sessionKey;


    /**
     * 是否复用连线（keepalive）
     */
    public boolean keepAlive = true;
}
