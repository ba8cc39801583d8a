/*
 * Process-wide singleton, created lazily through the HOLDER class, that keeps the Application
 * handed to it at startup and reports fixed build metadata strings.
 */
package com.jalvirex.android.rxandmvplib;

import android.app.Application;

/**
 * 模块的全局管理，入口
 */
public class TkRxAndMvpModule {

    /**
     * Every call returns the same instance, which the JVM creates when HOLDER is first loaded.
     */
    public static TkRxAndMvpModule with() {
        return HOLDER.INSTANCE;
    }
    private Application application;

    public void initialze(Application app) {
        // Only the first non-null Application is kept and later calls are ignored; a null argument
        // leaves the field unset, so a later call can still fill it.
        if (application == null) {
            application = app;
        }
    }

    public Application getApplication() {
        return application;
    }

    public String getApplicationId() {
        return "com.jalvirex.framework.support";
    }

    public String getArchivesBaseName() {
        return "jalvirex-framework-support";
    }

    public String getVersion() {
        return "1.0.7-rc4";
    }

    public String getVersionCode() {
        return "9";
    }

    public long getBuildTimeMillis() {
        return 1568184485211L;
    }

    public String getBuildTime() {
        return "2019-09-11 14:48:05";
    }

    static class HOLDER {
        static TkRxAndMvpModule INSTANCE = new TkRxAndMvpModule();
    }

}
