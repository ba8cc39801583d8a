/*
 * Turns refused runtime permissions into notices that name the refused permissions and the action
 * they block. onDenied shows a short tip, or, when the configured denied type is 1, hands over to
 * needShowRationale. needShowRationale shows a dialog that points to the app's permission settings
 * and can open the system settings page. The needShowRationale flag is shared by both methods:
 * once the dialog has been shown, later onDenied calls on the same instance do nothing.
 */
package com.jalvirex.account.v4.android.common;

import android.content.Context;
import android.content.DialogInterface;

import com.android.thinkive.framework.grand.IPermissionCallback;
import com.android.thinkive.framework.util.AppUtil;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.common.TKOpenPluginConfig;
import com.jalvirex.fxc.open.base.grand.PermissionsUtil;
import com.jalvirex.fxc.open.base.widget.CommonAlertDialog;

import java.util.List;
import java.util.Locale;

/**
 * 动态权限回调
 */
public abstract class AbsPermissionCallback implements IPermissionCallback{
    private Context mContext;
    /**
     * Action wording put into both messages after the permission names.
     */
    private String mAction;
    /**
     * Set when the dialog is shown and never cleared here, so it silences onDenied for the rest of
     * this callback's life.
     */
    protected boolean needShowRationale = false;

    public AbsPermissionCallback(Context context, String action){
        mContext = context;
        mAction = action;
    }

    @Override
    public void onDenied(List<String> refusePermissions) {
        if(!needShowRationale) {
            // Type 1 sends a plain denial straight to the settings dialog; any other value only
            // shows a tip.
            if (1 == TKOpenPluginConfig.getPermissionDeniedType()) {
                needShowRationale(refusePermissions);
            } else {
                String permissionNameStr = PermissionsUtil.getPermissionsNameStr(mContext, refusePermissions);
                String msg = String.format(Locale.getDefault(),
                        "您关闭了%s权限，将不能正常进行%s", permissionNameStr, mAction);
                Common.tips(mContext, msg);
            }
        }
    }

    @Override
    public void needShowRationale(List<String> refusePermissions) {
        needShowRationale = true;
        String permissionNameStr = PermissionsUtil.getPermissionsNameStr(mContext, refusePermissions);
        String msg = String.format(Locale.getDefault(),
                "您关闭了%s权限，将不能正常进行%s，您可以通过设置-应用-%s-权限开启后再使用该功能",
                permissionNameStr, mAction, AppUtil.getAppName(mContext));
        // The listener is set through a static call on CommonAlertDialog, before showDialog is
        // called.
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Only button code 24 opens the system permission settings; every code returns
                    // true.
                    case 24:
                        PermissionsUtil.startSystemPermissionSetting(mContext);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        CommonAlertDialog.showDialog(mContext, "温馨提示", msg, "确定", null, true);
    }
}
