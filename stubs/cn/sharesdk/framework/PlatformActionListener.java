/*
 * Stand-in for MobTech ShareSDK (cn.sharesdk), which no registry serves: the called members only.
 * No platform is reachable here: show() tells the callback the share failed.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
