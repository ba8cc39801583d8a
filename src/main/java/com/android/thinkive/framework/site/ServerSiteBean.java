/*
 * Holds one server site's attributes as plain strings, each with a getter and setter; nothing is
 * parsed or checked, so an attribute never set stays null.
 */
package com.android.thinkive.framework.site;

/**
 * One {@code <Server name ip port pushPort companyId>} of a downloaded server-update XML.
 */
public class ServerSiteBean {

    private String name;
    private String ip;
    /**
     * Kept as text, not a number, so callers must convert it and handle empty or non-numeric
     * values.
     */
    private String port;
    /**
     * A second port of the same site, stored as given, separately from port.
     */
    private String pushPort;
    private String companyId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getPushPort() {
        return pushPort;
    }

    public void setPushPort(String pushPort) {
        this.pushPort = pushPort;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }
}
