/*
 * Gives the support library a shared instance that exposes the host Application and this library's
 * build details. Creating the instance installs a global RxJava error handler that discards
 * errors. The other getters return compile-time constants from BuildConfig.
 */
package com.jalvirex.framework.support;

import android.app.Application;

import com.android.thinkive.framework.JalvirexInitializer;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * TKFrameworkSupport
 * <p>
 * 支持核心类
 */
public class TKFrameworkSupport {

    public static TKFrameworkSupport getInstance() {
        return HOLDER.INSTANCE;
    }

    /**
     * The JVM initialises HOLDER on the first getInstance call, so the shared instance and its
     * error handler are created lazily and only once through that path.
     */
    static class HOLDER {
        static TKFrameworkSupport INSTANCE = new TKFrameworkSupport();
    }

    public TKFrameworkSupport() {
        try {
            //忽略RxJava未处理的异常
            RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {

                }
            });
        } catch (Throwable e) {
            // setErrorHandler throws if the RxJava plugins are locked down. In that case the
            // exception is only printed.
            e.printStackTrace();
        }
    }

    public Application getApplication() {
        // The cast throws ClassCastException if the initializer's context is not an Application.
        return (Application) JalvirexInitializer.getInstance().getContext();
    }

    public String getSupportApplicationId() {
        return BuildConfig.APPLICATION_ID;
    }

    public String getArchivesBaseName() {
        return BuildConfig.FRAMWORK_SUPPORT_ARCHIVESBASENAME;
    }

    public String getSupportVersion() {
        return BuildConfig.FRAMWORK_SUPPORT_VERSION;
    }

    public String getSupportVersionCode() {
        return BuildConfig.FRAMWORK_SUPPORT_VERSION_CODE;
    }

    public long getSupportBuildTimeMillis() {
        return BuildConfig.FRAMWORK_SUPPORT_BUILD_TIME_MILLIS;
    }

    public String getSupportBuildTime() {
        return BuildConfig.FRAMWORK_SUPPORT_BUILD_TIME;
    }

}
