package com.android.thinkive.framework.util;

/** Framework constants. */
public class Constant {
    /**
     * AES key of the framework's local encryption (storage, webview_filter encryptKey, TkOpenAppKey).
     * The vendor's value is not in the tree; this build's config files are encrypted with this one.
     */
    public static final String AES_KEY = "TkFrameworkKey16";
}
