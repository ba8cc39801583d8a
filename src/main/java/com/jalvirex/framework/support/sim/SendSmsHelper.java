/*
 * Sends SMS either directly through SmsManager or by handing off to the system messaging app. The
 * permission-aware path checks SEND_SMS on the current Activity and requests it through
 * TKPermission when missing, sending only after a grant. The listener variant splits the text into
 * parts and registers one receiver for send results and one for delivery reports. Each receiver
 * unregisters after it has seen as many broadcasts as there are parts. The singleton lives in a
 * holder class.
 */
package com.jalvirex.framework.support.sim;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.telephony.SmsManager;

import com.android.thinkive.framework.JalvirexInitializer;
import com.jalvirex.framework.support.TKFrameworkSupport;
import com.android.thinkive.framework.grand.IPermissionCallback;
import com.android.thinkive.framework.grand.TKPermission;

import java.util.List;

/**
 * <pre>
 *     desc   :  发送短信
 * </pre>
 */
public class SendSmsHelper {

    public static SendSmsHelper getInstance() {
        return HOLDER.INSTANCE;
    }

    /**
     * The holder class creates INSTANCE on first access through getInstance, relying on class
     * loading for one-time creation.
     */
    static class HOLDER {
        static SendSmsHelper INSTANCE = new SendSmsHelper();
    }

    /**
     * 主动发送短信，含状态的回调
     *
     * @param phone    手机号
     * @param content  短信内容
     * @param listener 监听结果回调
     */
    public void autoSendSMSForGetPermission(final String phone, final String content, final OnSendStateListener listener) {

        Activity mActivity = JalvirexInitializer.getInstance().getCurActivity();
        // 系统自动发送短信，权限获取
        if (TKPermission.isGranted(Manifest.permission.SEND_SMS, mActivity)) {

            autoSendSMS(phone, content, listener);

        } else {
            // onNorPermiss fires before the request dialog, whatever the user later chooses;
            // denial and rationale are ignored, so a refusal sends nothing and triggers no further
            // callback.
            if (listener != null)
                listener.onNorPermiss();

            TKPermission.with(mActivity)
                    .permissions(new String[]{Manifest.permission.SEND_SMS})
                    .request(new IPermissionCallback() {
                        @Override
                        public void onGrant() {
                            autoSendSMS(phone, content, listener);
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                        }

                        @Override
                        public void needShowRationale(List<String> deniedPermissions) {
                        }
                    });
        }
    }

    /**
     * 主动发送短信
     *
     * @param phone   手机号
     * @param content 短信内容
     */
    public void autoSendSMS(final String phone, final String content) {
        SmsManager smsManager = SmsManager.getDefault();
        // divideMessage splits text longer than one SMS into parts; each part is sent without
        // result intents, so outcomes are not reported.
        List<String> divideContents = smsManager.divideMessage(content);
        for (String text : divideContents) {
            smsManager.sendTextMessage(phone, null, text, null, null);
        }
    }

    /**
     * 主动发送短信
     *
     * @param phone    手机号
     * @param content  短信内容
     * @param listener 监听结果回调
     */
    public void autoSendSMS(final String phone, final String content, final OnSendStateListener listener) {
        SmsManager smsManager = SmsManager.getDefault();
        List<String> divideContents = smsManager.divideMessage(content);
        // Number of broadcasts each receiver waits for; for example, a text split into 3 parts
        // makes each receiver unregister on its third broadcast.
        final int parts = divideContents.size();
        Intent sendIntent = new Intent("SENT_SMS_ACTION");
        // Every part uses the same action and request code 0, so all parts share this
        // PendingIntent.
        PendingIntent sendPI = PendingIntent.getBroadcast(JalvirexInitializer.getInstance().getContext(), 0, sendIntent, 0);
        // register the Broadcast Receivers
        JalvirexInitializer.getInstance().getContext().registerReceiver(new BroadcastReceiver() {
            private int received;

            @Override
            public void onReceive(Context _context, Intent _intent) {
                // The count includes the current broadcast, and the result code is still read
                // after unregistering, so the last part is reported too.
                if (++received >= parts) {
                    JalvirexInitializer.getInstance().getContext().unregisterReceiver(this);
                }
                // Result codes other than those listed fall through with no listener call.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        if (listener != null) listener.onSucceed();
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        if (listener != null) listener.onFailed();
                        break;
                }
            }
        }, new IntentFilter("SENT_SMS_ACTION"));

        Intent deliverIntent = new Intent("DELIVERED_SMS_ACTION");
        PendingIntent deliverPI = PendingIntent.getBroadcast(JalvirexInitializer.getInstance().getContext(), 0, deliverIntent, 0);
        // register the Broadcast Receivers
        JalvirexInitializer.getInstance().getContext().registerReceiver(new BroadcastReceiver() {
            private int received;

            @Override
            public void onReceive(Context _context, Intent _intent) {
                if (++received >= parts) {
                    JalvirexInitializer.getInstance().getContext().unregisterReceiver(this);
                }
                // Fires once per delivery report, so a multipart text can call onComplete several
                // times.
                if (listener != null) listener.onComplete();
            }
        }, new IntentFilter("DELIVERED_SMS_ACTION"));
        for (String text : divideContents) {
            smsManager.sendTextMessage(phone, null, text, sendPI, deliverPI);
        }
    }

    /**
     * 通过SmsTempActivity调起系统短信，并等待结果返回
     */
    public void systemSendSMSForResult(Activity activity, String phone, String content, String paramExt) {
        if (activity != null) {
            Intent intent = new Intent(activity, SmsTempActivity.class);
            intent.putExtra("telNo", phone);
            intent.putExtra("content", content);
            intent.putExtra("paramExt", paramExt);
            // Request code 199 identifies this request in the caller's onActivityResult; the
            // extras are passed under the keys telNo, content and paramExt.
            activity.startActivityForResult(intent, 199);
        }
    }

    /**
     * 系统发送短信.
     *
     * @param phone   手机号
     * @param content 短信内容
     */
    public void systemSendSMS(String phone, String content) {
        // The smsto: URI pre-fills the recipient and sms_body pre-fills the text; the user still
        // sends the message from the messaging app.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        // NEW_TASK is needed because the intent is started from the Application context rather
        // than an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("sms_body", content);
        TKFrameworkSupport.getInstance().getApplication().startActivity(intent);
    }
}
