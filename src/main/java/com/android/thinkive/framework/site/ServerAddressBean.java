package com.android.thinkive.framework.site;

import java.util.ArrayList;

/**
 * One {@code <Servers id description>} of a downloaded server-update XML with its sites; a "ref" bean
 * is the copy made for a refServer name of socket_address.xml (its sites use the push port).
 */
public class ServerAddressBean {

    private String serverId;
    private String description;
    private boolean refServerType;
    private ArrayList<ServerSiteBean> serverSiteBeans = new ArrayList<ServerSiteBean>();

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isRefServerType() {
        return refServerType;
    }

    public void setRefServerType(boolean refServerType) {
        this.refServerType = refServerType;
    }

    public ArrayList<ServerSiteBean> getServerSiteBeans() {
        return serverSiteBeans;
    }

    public void setServerSiteBeans(ArrayList<ServerSiteBean> serverSiteBeans) {
        this.serverSiteBeans = serverSiteBeans;
    }

    public void addServerSiteBean(ServerSiteBean serverSiteBean) {
        serverSiteBeans.add(serverSiteBean);
    }
}
