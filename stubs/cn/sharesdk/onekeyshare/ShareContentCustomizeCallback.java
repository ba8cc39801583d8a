/*
 * Stand-in for MobTech ShareSDK (cn.sharesdk), which no registry serves: the called members only.
 * No platform is reachable here: show() tells the callback the share failed.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
