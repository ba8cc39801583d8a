/*
 * Process-wide plugin settings kept in static fields: the H5 completion flag, the immersion flag
 * and the permission-denied type are read once from system config when the class loads, and the
 * setters may override the two flags afterwards. Skin name and status bar colour live in
 * MemoryStorage under BaseConstant keys, and the skin name picks which bundled error page
 * directory getErrorViewDir returns.
 */
package com.jalvirex.fxc.open.base.common;

import android.text.TextUtils;

import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.storage.MemoryStorage;
import com.android.dazhihui.R;

public class TKOpenPluginConfig {

  private static boolean isImmersion = false;
  private static int loadingViewId;
  /**
   * 是否使用H5自己的结束动画
   */
  private static boolean useH5Complete = false;
  private static int permissionDeniedType = 0;

  static {
    // Boolean.parseBoolean gives true only for "true" in any case, so a missing or other value
    // leaves the flag false.
    useH5Complete = Boolean.parseBoolean(ConfigManager.getInstance().getSystemConfigValue("FXC" +
        ".useH5Complete"));
    isImmersion = Boolean.parseBoolean(ConfigManager.getInstance().getSystemConfigValue("FXC" +
        ".isImmersion"));
    String permissionDeniedStr = ConfigManager.getInstance().getSystemConfigValue("FXC" +
        ".permissionDeniedType");
    // An empty or missing value gives 0; a non-empty value must parse as an int.
    permissionDeniedType = !TextUtils.isEmpty(permissionDeniedStr) ? Integer.parseInt
        (permissionDeniedStr) : 0;
  }

  public static String getErrorViewDir() {
    String skin = getSkin();
    skin = TextUtils.isEmpty(skin) ? "" : "-" + skin;
    return "file:///android_asset/open_sdk/errorview" + skin;
  }

  @Deprecated
  public static String getSkin() {
    return (new MemoryStorage()).loadData(BaseConstant.CACHE_KEY_SKIN_NAME);
  }

  /**
   * 设置皮肤名，保存在内存中。日间模式传空""
   *
   * @param skinName 如night
   */
  @Deprecated
  public static void setSkin(String skinName) {
    (new MemoryStorage()).saveData(BaseConstant.CACHE_KEY_SKIN_NAME, skinName);
  }

  /**
   * 设置皮肤对应的状态栏颜色
   *
   * @param colorWithHash 如#333333
   */
  @Deprecated
  public static void setSkinColor(String colorWithHash) {
    (new MemoryStorage()).saveData(BaseConstant.CACHE_KEY_SKIN_STATUSBAR_COLOR, colorWithHash);
  }

  /**
   * 获取皮肤对应的状态栏颜色
   */
  @Deprecated
  public static String getSkinColor() {
    return (new MemoryStorage()).loadData(BaseConstant.CACHE_KEY_SKIN_STATUSBAR_COLOR);
  }

  /**
   * 获取loading布局id，未自定义时使用默认布局
   */
  public static int getLoadingViewId() {
    // 0 means no custom layout was set, so the bundled loading layout is used.
    return loadingViewId == 0 ? R.layout.fxc_kh_load_dialog : loadingViewId;
  }

  /**
   * 设置自定义loading布局
   *
   * @param loadingViewId 自定义loading的布局id
   */
  public static void setCustomLoadingView(int loadingViewId) {
    TKOpenPluginConfig.loadingViewId = loadingViewId;
  }

  /**
   * 是否使用H5自己的结束动画
   */
  public static boolean isUseH5Complete() {
    return useH5Complete;
  }

  /**
   * 是否使用H5自己的结束动画
   */
  public static void setUseH5Complete(boolean useH5Complete) {
    TKOpenPluginConfig.useH5Complete = useH5Complete;
  }

  public static int getPermissionDeniedType() {
    return permissionDeniedType;
  }

  @Deprecated
  public static boolean isImmersion() {
    return isImmersion;
  }

  @Deprecated
  public static void setImmersion(boolean isImmersion) {
    TKOpenPluginConfig.isImmersion = isImmersion;
  }
}
