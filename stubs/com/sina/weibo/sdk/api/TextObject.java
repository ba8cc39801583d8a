/*
 * Stand-in for the Sina Weibo share SDK (weibosdkcore, com.sina.weibo.sdk.*), which no package
 * registry serves. Only the members the app calls; no Weibo client is present, so the
 * environment check answers "not installed" and nothing is sent.
 */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
