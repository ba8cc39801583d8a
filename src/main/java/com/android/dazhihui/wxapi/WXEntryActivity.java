/*
 * Shows the user how a WeChat share ended and then closes. onCreate and onNewIntent both pass the
 * launching intent to an IWXAPI built with the app id, and the SDK calls back onReq or onResp on
 * this activity. onResp turns the response code into a short toast for success, cancel or failure
 * and then finishes. onReq finishes at once.
 */
package com.android.dazhihui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat calls this activity (&lt;package&gt;.wxapi.WXEntryActivity) with the result of a share;
 * it tells the user how the share ended and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    /** The app's WeChat app id (R.string.WEIXIN_APP_ID). */
    public static String getAppId() {
        // The app must already be initialized, because the id is read through DzhApplication's
        // instance resources.
        return DzhApplication.getInstance().getResources().getString(R.string.WEIXIN_APP_ID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, getAppId(), false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so a later getIntent returns it rather than the one that first
        // started this reused activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        String text;
        // Any code other than OK and user cancel, such as an auth denial, falls to the failure
        // text.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                text = "分享成功";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                text = "分享已取消";
                break;
            default:
                text = "分享失败";
                break;
        }
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        finish();
    }
}
