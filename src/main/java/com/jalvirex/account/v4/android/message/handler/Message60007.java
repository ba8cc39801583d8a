/*
 * Handles a face-recognition message. It requests storage and camera permission, and on grant
 * starts an activity named by a class string for a result. When that activity returns, the outcome
 * is sent back as a new message with id 60055 rather than as this handler's return value. The
 * handler itself always answers 1 at once, so callers must wait for the later message.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.thinkive.framework.grand.TKPermission;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.view.MyWebView;
import com.jalvirex.account.v4.android.common.AbsPermissionCallback;
import com.jalvirex.fxc.open.base.tools.ActivityHelper;
import com.jalvirex.fxc.open.base.tools.Base64Utils;

import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description ： 人脸识别
 */

public class Message60007 implements IMessageHandler {
    /**
     * Set to the calling message's web view on each call, overwriting the previous value.
     */
    private MyWebView mWebView;
    @Override
    public String handlerMessage(final Context context, AppMessage message) {
        mWebView = message.getWebView();
        TKPermission.with((Activity) context).permissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
                .request(new AbsPermissionCallback(context,"人脸识别") {
                    @Override
                    public void onGrant() {
                        Intent intent = new Intent();
                        intent.setClassName(context,"com.jalvirex.faceliveness.FaceLivenessActivity");
                        // The callback runs once the face activity finishes. Request code 666 tags
                        // this launch.
                        ActivityHelper.startActivityForResult(context, intent, 666, new ActivityHelper.ActivityCallback() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                Log.d("on FaceLivenessActivity Result : " + resultCode);
                                JSONObject objContent = new JSONObject();
                                // There are three outcomes. RESULT_OK sends the image with
                                // error_no "0", RESULT_CANCELED sends nothing, and any other code
                                // sends error_no "1".
                                switch (resultCode) {
                                    case Activity.RESULT_OK:
                                        // The image file is sent back Base64-encoded with a
                                        // data-URI prefix. If reading it throws, the exception is
                                        // printed and the message is sent as a failure with
                                        // error_no "1".
                                        String filePath = data.getStringExtra("faceImage");
                                        try {
                                            objContent.put("base64", "data:image/jpg;base64," + Base64Utils.getBase64FromInputStream(new FileInputStream(filePath)));
                                            // error_no "0" is put only after base64 has been
                                            // added, so when encoding throws, the content never
                                            // carries a success flag.
                                            objContent.put("error_no", "0");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            try {
                                                objContent.put("error_no", "1");
                                                objContent.put("error_info", "识别失败");
                                            } catch (JSONException je) {
                                                je.printStackTrace();
                                            }
                                        }
                                        break;
                                    case Activity.RESULT_CANCELED:
                                        // cancelled by the user: nothing is sent back
                                        return;
                                    // This covers any result code other than OK and CANCELED, such
                                    // as a custom code set by the face activity.
                                    default:
                                        try {
                                            objContent.put("error_no", "1");
                                            objContent.put("error_info", "识别失败");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }
                                // This local message is separate from the handler's parameter, and
                                // it carries only the result fields built above.
                                AppMessage message = new AppMessage(60055, objContent);
                                MessageManager.getInstance(context).sendMessage(message);
                            }
                        });
                    }
                });
        // Code 1 is returned before permission is granted or any result exists.
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
