/*
 * Shared constants for the open plugin: module names, the class names of the main activity to
 * launch, Intent extra keys, in-memory storage keys for skin settings, config keys and app-side
 * video result codes. TKOpenPluginManager tries OPEN_MAIN_ACTIVITY_V4 first and falls back to
 * OPEN_MAIN_ACTIVITY, and packs its Intent under TARGET_URL and EXTRA_OPEN_PLUGIN_OPTION;
 * TKOpenPluginConfig reads and writes the skin storage keys.
 */
package com.jalvirex.fxc.open.base.common;

public class BaseConstant {
    /** 插件名 */
    public static String OPEN_MODEL_NAME="open";
    public static String YGT_MODEL_NAME="ygt";
    /** 打开主界面activity  */
    @Deprecated
    public static final String OPEN_MAIN_ACTIVITY= "com.jalvirex.android.ui.OpenMainActivity";
    /** v4.x的主界面activity  */
    public static final String OPEN_MAIN_ACTIVITY_V4= "com.jalvirex.account.v4.android.ui.OpenMainActivity";

    /**
     * Two progress style codes, 0 for full screen and 1 for a line along the top.
     */
    public static final int PROGRESS_STYLE_FUll_SCREEN = 0;
    public static final int PROGRESS_STYLE_TOP_LINE = 1;
    /** 传入对象绑定的key */
    public static String INTENT_TRANS_PARAMS = "intent_trans_params";
    /** 传入Intent的封装对象绑定的key */
    public static final String EXTRA_OPEN_PLUGIN_OPTION = "open_plugin_option";
    /** 传入对象绑定的key */
    public static final String TARGET_URL = "url";

    public static final String EXTRA_MODULE_NAME = "moduleName";

    public static final String DEFAULT_THEME_COLOR = "#2F85FF";

    /** 皮肤名在内存存储中的key */
    public static final String CACHE_KEY_SKIN_NAME = "open_skin_name";
    public static final String CACHE_KEY_SKIN_STATUSBAR_COLOR = "open_skin_statusbar_color";
    public static final String SKIN_NAME_DAY = "";
    public static final String SKIN_NAME_NIGHT = "night";

    /**
     * Video result codes all carry the "app:" prefix; the trailing comments give what each one
     * reports.
     */
    public static final String VIDEO_RES_USER_EXIT_ROOM = "app:10001";  //用户退出房间
    public static final String VIDEO_RES_USER_CON_FAIL = "app:10002"; // 用户视频连接失败
    public static final String VIDEO_RES_STAFF_CON_FAIL = "app:10003"; // 互动人员视频连接失败
    public static final String VIDEO_RES_STAFF_EXIT_ROOM = "app:10004";  // 互动人员退出房间
    public static final String VIDEO_RES_VIDEO_ERROR = "app:10009";  // 视频发生错误

    public static final int UPLOAD_ID_TYPE_H5 = 0;
    public static final int UPLOAD_ID_TYPE_NATIVE = 1;
    @Deprecated
    public static final String KEY_UPLOAD_ID_TYPE = "upload_id_type";
    public static final String CONFIG_CANCEL_ON_SSLERROR = "FXC.CancelOnSslError";

    public static final String IS_TAKE = "IS_TAKE";
    public static final String IS_ALBUM = "IS_ALBUM";
}
