/*
 * Stand-in for MobTech ShareSDK (cn.sharesdk), which no registry serves: the called members only.
 * No platform is reachable here: show() tells the callback the share failed.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
    private final Platform.ShareParams mParams = new Platform.ShareParams();
    private String mUrl;
    private ShareContentCustomizeCallback mCustomizeCallback;
    private PlatformActionListener mCallback;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        mParams.setTitle(title);
    }

    public void setText(String text) {
        mParams.setText(text);
    }

    public void setImageUrl(String url) {
        mParams.setImageUrl(url);
    }

    public void setImagePath(String path) {
        mParams.setImagePath(path);
    }

    public void setTitleUrl(String url) {
        mUrl = url;
    }

    /**
     * The three URL setters share one field in this stub, so the last call wins; ShareSDK keeps
     * the title URL, URL and site URL as separate share fields.
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    public void setSiteUrl(String url) {
        mUrl = url;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        mCustomizeCallback = callback;
    }

    public void setCallback(PlatformActionListener callback) {
        mCallback = callback;
    }

    /** No share platform here: the share fails at once. */
    public void show(Context context) {
        Platform platform = new Platform(cn.sharesdk.system.text.ShortMessage.NAME);
        if (mCustomizeCallback != null) {
            mCustomizeCallback.onShare(platform, mParams);
        }
        if (mCallback != null) {
            mCallback.onError(platform, Platform.ACTION_SHARE,
                    new UnsupportedOperationException("ShareSDK stand-in: no share platform"));
        }
    }
}
