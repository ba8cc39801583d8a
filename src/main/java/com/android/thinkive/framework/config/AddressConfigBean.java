/*
 * A plain holder filled by the address parsers, mostly unchecked getters and setters. Beyond its
 * fields it reads two preference entries keyed by the server name. One is the address the last
 * route saved, with an optional "time@@" prefix stripped. The other is an address the user picked
 * by hand, which counts as over once it is empty or no longer in the value list. isSpeeded is one
 * AtomicBoolean shared by reference, so callers can test and set it across threads.
 */
package com.android.thinkive.framework.config;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.speed.BaseRouter;
import com.android.thinkive.framework.speed.IRoute;
import com.android.thinkive.framework.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One server of socket_address.xml / http_address.xml: its address list ("host:port[:flag]" values),
 * the address in use (priorityValue) and how it is chosen (lbMode, routeStrategy, router) and
 * checked (vityifyMode, time-outs).
 */
public class AddressConfigBean {

    /** Preference key (after the server name) of an address the user picked by hand. */
    public static final String MANUAL_KEY = "_ManualSelectPriorityValue";

    private String name;
    private boolean route;
    private String description;
    private String lbMode;
    private String lbModeDescription;
    private String vityifyMode;
    private String vityifyModeDescription;
    private String routeStrategy;
    private IRoute router;
    private String clientCerPath;
    private String serverCerPath;
    private String rsaPrivatePath;
    private String certificatePath;
    /**
     * timeout, retry, heartTime and saveCacheTime stay 0 when the config sets none, and this class
     * fixes no unit for them.
     */
    private int timeout;
    private int retry;
    private String method;
    private int heartTime;
    private int saveCacheTime;
    /**
     * The lists start empty rather than null, but their setters store whatever list they get, null
     * included.
     */
    private ArrayList<String> domainList = new ArrayList<String>();
    private ArrayList<String> ipList = new ArrayList<String>();
    private ArrayList<String> value = new ArrayList<String>();
    private ArrayList<String> validValue = new ArrayList<String>();
    /**
     * Null until a parser or ConfigManager.setSocketPriorityValue sets it.
     */
    private String priorityValue;
    private long priorityLevel;
    private long prioritySpentMillis;
    /**
     * The server name that ConfigManager's ref map may point this server to.
     */
    private String refServerName;
    private String socketType;
    private String speedPath;
    private String functionConfig;
    /**
     * Final, so getIsSpeeded always returns the same object and callers change it with set or
     * compareAndSet.
     */
    private final AtomicBoolean isSpeeded = new AtomicBoolean(false);

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRoute() {
        return route;
    }

    public void setRoute(boolean route) {
        this.route = route;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLbMode() {
        return lbMode;
    }

    public void setLbMode(String lbMode) {
        this.lbMode = lbMode;
    }

    public String getLbModeDescription() {
        return lbModeDescription;
    }

    public void setLbModeDescription(String lbModeDescription) {
        this.lbModeDescription = lbModeDescription;
    }

    public String getVityifyMode() {
        return vityifyMode;
    }

    public void setVityifyMode(String vityifyMode) {
        this.vityifyMode = vityifyMode;
    }

    public String getVityifyModeDescription() {
        return vityifyModeDescription;
    }

    public void setVityifyModeDescription(String vityifyModeDescription) {
        this.vityifyModeDescription = vityifyModeDescription;
    }

    public String getRouteStrategy() {
        return routeStrategy;
    }

    public void setRouteStrategy(String routeStrategy) {
        this.routeStrategy = routeStrategy;
    }

    public IRoute getRouter() {
        return router;
    }

    public void setRouter(IRoute router) {
        this.router = router;
    }

    public String getClientCerPath() {
        return clientCerPath;
    }

    public void setClientCerPath(String clientCerPath) {
        this.clientCerPath = clientCerPath;
    }

    public String getServerCerPath() {
        return serverCerPath;
    }

    public void setServerCerPath(String serverCerPath) {
        this.serverCerPath = serverCerPath;
    }

    public String getRsaPrivatePath() {
        return rsaPrivatePath;
    }

    public void setRsaPrivatePath(String rsaPrivatePath) {
        this.rsaPrivatePath = rsaPrivatePath;
    }

    public String getCertificatePath() {
        return certificatePath;
    }

    public void setCertificatePath(String certificatePath) {
        this.certificatePath = certificatePath;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public int getHeartTime() {
        return heartTime;
    }

    public void setHeartTime(int heartTime) {
        this.heartTime = heartTime;
    }

    public int getSaveCacheTime() {
        return saveCacheTime;
    }

    public void setSaveCacheTime(int saveCacheTime) {
        this.saveCacheTime = saveCacheTime;
    }

    public ArrayList<String> getDomainList() {
        return domainList;
    }

    /**
     * Stores the caller's list itself, so the caller's later changes show here too; the same holds
     * for the other list setters.
     */
    public void setDomainList(ArrayList<String> domainList) {
        this.domainList = domainList;
    }

    public ArrayList<String> getIpList() {
        return ipList;
    }

    public void setIpList(ArrayList<String> ipList) {
        this.ipList = ipList;
    }

    public ArrayList<String> getValue() {
        return value;
    }

    public void setValue(ArrayList<String> value) {
        this.value = value;
    }

    public ArrayList<String> getValidValue() {
        return validValue;
    }

    public void setValidValue(ArrayList<String> validValue) {
        this.validValue = validValue;
    }

    public String getPriorityValue() {
        return priorityValue;
    }

    public void setPriorityValue(String priorityValue) {
        this.priorityValue = priorityValue;
    }

    /** The address saved by the last route (stored as "[time@@]address" under name + PRIORITY_KEY). */
    public String getDiskPriorityValue() {
        // The framework context must be initialized first. The key is the server name plus
        // BaseRouter.PRIORITY_KEY; a stored "123@@host:9000" gives "host:9000", and a value
        // without "@@" comes back unchanged.
        String disk = PreferencesUtil.getString(JalvirexInitializer.getInstance().getContext(), name + BaseRouter.PRIORITY_KEY);
        if (disk != null && disk.contains("@@")) {
            // Splits at the first "@@" only, so any later "@@" stays in the address.
            disk = disk.substring(disk.indexOf("@@") + 2);
        }
        return disk;
    }

    public String getManualSelectPriorityValue() {
        return PreferencesUtil.getString(JalvirexInitializer.getInstance().getContext(), name + MANUAL_KEY);
    }

    /** The hand-picked address no longer holds when it is not (any more) one of this server's addresses. */
    public boolean isManualSelectPriorityValueOver() {
        String manual = getManualSelectPriorityValue();
        // For example, manual "host:9000" with a value list holding it gives false; once the
        // config drops it, or the list is null, the result is true.
        return manual == null || manual.length() == 0 || value == null || !value.contains(manual);
    }

    public long getPriorityLevel() {
        return priorityLevel;
    }

    public void setPriorityLevel(long priorityLevel) {
        this.priorityLevel = priorityLevel;
    }

    public long getPrioritySpentMillis() {
        return prioritySpentMillis;
    }

    public void setPrioritySpentMillis(long prioritySpentMillis) {
        this.prioritySpentMillis = prioritySpentMillis;
    }

    public String getRefServerName() {
        return refServerName;
    }

    public void setRefServerName(String refServerName) {
        this.refServerName = refServerName;
    }

    public String getSocketType() {
        return socketType;
    }

    public void setSocketType(String socketType) {
        this.socketType = socketType;
    }

    public String getSpeedPath() {
        return speedPath;
    }

    public void setSpeedPath(String speedPath) {
        this.speedPath = speedPath;
    }

    public String getFunctionConfig() {
        return functionConfig;
    }

    public void setFunctionConfig(String functionConfig) {
        this.functionConfig = functionConfig;
    }

    public AtomicBoolean getIsSpeeded() {
        return isSpeeded;
    }

    @Override
    public String toString() {
        // Shows only the name, the address in use and the address list.
        return "AddressConfigBean{name=" + name + ", priorityValue=" + priorityValue + ", value=" + value + "}";
    }
}
