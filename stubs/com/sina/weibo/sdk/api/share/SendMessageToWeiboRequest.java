/*
 * Stand-in for the Sina Weibo share SDK (weibosdkcore, com.sina.weibo.sdk.*), which no package
 * registry serves. Only the members the app calls; no Weibo client is present, so the
 * environment check answers "not installed" and nothing is sent.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
    public WeiboMessage message;
}
