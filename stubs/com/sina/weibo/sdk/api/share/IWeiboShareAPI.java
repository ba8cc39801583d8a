/*
 * Stand-in for the Sina Weibo share SDK (weibosdkcore, com.sina.weibo.sdk.*), which no package
 * registry serves. Only the members the app calls; no Weibo client is present, so the
 * environment check answers "not installed" and nothing is sent.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {
    boolean checkEnvironment(boolean showDownloadDialog);

    boolean registerApp();

    boolean isWeiboAppSupportAPI();

    int getWeiboAppSupportAPI();

    boolean sendRequest(BaseRequest request);
}
