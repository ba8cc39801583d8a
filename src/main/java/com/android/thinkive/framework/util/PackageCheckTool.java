/*
 * Confirms at runtime that the framework support class can be loaded and that its version is at
 * least 9. It throws a RuntimeException otherwise and returns true only when both checks pass.
 */
package com.android.thinkive.framework.util;

import com.jalvirex.framework.support.TKFrameworkSupport;

/**
 * 类描写叙述：package check tool
 */
public class PackageCheckTool {

    /**
     * check for support package
     */
    @SuppressWarnings({"unused", "TryWithIdenticalCatches"})
    public static boolean checkFrameworkSupport() {
        boolean isSuportExist = true;
        try {
            // Catching Throwable also covers linkage errors, so any failure to load marks the
            // package as missing.
            Class clazz = Class.forName("com.jalvirex.framework.support.TKFrameworkSupport");
        } catch (Throwable t) {
            isSuportExist = false;
        }
        if (!isSuportExist) {
            throw new RuntimeException("缺少思迪框架 Support 包，请联系思迪框架开发人员添加依赖包： jalvirex-framework-support-xx.aar");
        }

        boolean isVersionLow = false;
        try {
            // 检测 Support 包的版本号是否低于当前框架要求的版本号
            int supportVersion = Integer.parseInt(TKFrameworkSupport.getInstance().getSupportVersionCode());
            // Versions compare as integers: a support version of "8" is below 9 and throws. A
            // value that fails to parse is swallowed, leaving isVersionLow false, so the check
            // passes.
            int currentVersion = Integer.parseInt("9");
            isVersionLow = supportVersion < currentVersion;
        } catch (Exception ignored) {
        }
        if (isVersionLow) {
            throw new RuntimeException("思迪框架 Support 包版本过低，请联系思迪框架开发人员更新版本至：jalvirex-framework-support-1.0.7-rc4.aar");
        }
        return true;
    }
}
