package com.jalvirex.framework.support;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.jalvirex.framework.support";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";
    public static final String FRAMWORK_SUPPORT_ARCHIVESBASENAME = "jalvirex-framework-support";
    public static final String FRAMWORK_SUPPORT_BUILD_TIME = "2019-09-11 14:48:05";
    public static final long FRAMWORK_SUPPORT_BUILD_TIME_MILLIS = 1568184485211L;
    public static final String FRAMWORK_SUPPORT_VERSION = "1.0.7-rc4";
    public static final String FRAMWORK_SUPPORT_VERSION_CODE = "9";
}
