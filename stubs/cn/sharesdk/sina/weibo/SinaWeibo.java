/*
 * Stand-in for MobTech ShareSDK (cn.sharesdk), which no registry serves: the called members only.
 * No platform is reachable here: show() tells the callback the share failed.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
