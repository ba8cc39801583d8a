/*
 * Drives an SMS verification dialog: show() builds a MobileVerifyDialog, starts a 60-second
 * countdown on the get-code button and requests a code at once. Requests go out as trade packets
 * with mark "1" (send a code) or "2" (submit the typed code). This object is their listener, so
 * handleResponse tells the two apart through the Boolean user data. Results reach the caller only
 * through VerifyCallback: onVerified after a successful submit, and onCodeReceived with the server
 * message on failure or with null on cancel. The handler, the countdown task and the remaining
 * time are shared between show, the button listeners and the timer.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.MobileVerifyDialog;
import com.android.dazhihui.util.Functions;

/**
 * 验证码验证对话框
 */
public class VerifyCodeDialog implements RequestListener {

    /**
     * Created lazily in resetCountdown; startCountdown and the button listeners assume show() has
     * already run, otherwise handler and countdownTask are null.
     */
    private Handler handler;
    private Runnable countdownTask;
    private final int totalCountdownMs = 60000; // 倒计时总时长（ms）
    /**
     * Decremented by tickIntervalMs on each tick; resetCountdown and onCountdownExpired set it
     * back to totalCountdownMs so a new countdown starts from the full 60 s.
     */
    private int remainingCountdownMs = 60000;   // 剩余倒计时（ms）
    private int tickIntervalMs = 1000;          // 计时间隔（ms）

    private String message;           // 提示文本
    private String accountId;         // 账号
    private String phoneNumber;       // 手机号

    /**
     * Most recent request; handleResponse drops any response whose request is not this one, so
     * only the latest send or submit is acted on.
     */
    private TradeRequest request = null;
    private VerifyCallback callback;

    MobileVerifyDialog dialog;

    // ************** 构造 & set ********************************
    public VerifyCodeDialog() {
        super();
    }

    public VerifyCodeDialog(final String accountId, final String phoneNumber) {
        super();
        this.accountId = accountId;
        this.phoneNumber = phoneNumber;
    }

    public void setAccountId(final String accountId) {
        this.accountId = accountId;
    }

    public void setPhoneNumber(final String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    // ************** 核心业务 ********************************

    /**
     * 重置倒计时
     */
    private void resetCountdown() {
        if (null == handler) handler = new Handler();

        if (null == countdownTask) {
            countdownTask = new Runnable() {
                public void run() {
                    // The label is read before the decrement, so starting from 60000 the button
                    // shows 60' down to 1' over sixty ticks, and the tick that finds 0 restores
                    // the button.
                    if (remainingCountdownMs > 0) {
                        // 尚有剩余倒计时，更新按钮文字并继续倒数
                        dialog.updateGetCodeButton(
                                0xffa9a9a9,
                                false,
                                "请稍候" + (remainingCountdownMs / 1000) + "'");
                        // Reposting before the decrement keeps one tick every tickIntervalMs; the
                        // task stops only through removeCallbacks or by reaching the else branch.
                        handler.postDelayed(this, tickIntervalMs);
                        remainingCountdownMs = remainingCountdownMs - tickIntervalMs;
                    } else {
                        // 倒计时已结束，恢复按钮状态
                        onCountdownExpired();
                    }
                }
            };
        }
        // Removing any pending tick before resetting the time keeps a reused task from running
        // twice in parallel.
        handler.removeCallbacks(countdownTask);
        remainingCountdownMs = totalCountdownMs;
    }

    /**
     * 对话框展示
     */
    public void show() {
        resetCountdown();

        dialog = new MobileVerifyDialog();
        // A null or empty message falls back to the built-in tip text.
        if (null == message || 0 == message.length())
            dialog.setTipText("尊敬的客户，根据您开通我公司互联网营业厅服务时的约定，我公司将通过短信向您发送验证码以核实您的意愿，确认签署相关文件。");
        else
            dialog.setTipText(message);
        // The number shown comes from ApproriatenessTest.sharedTag, while the request sends the
        // phoneNumber field.
        dialog.setPhoneNumber(ApproriatenessTest.sharedTag);
        dialog.setGetCodeListener(new MobileVerifyDialog.OnActionListener() {
            @Override
            public void onAction() {
                // Without a server connection only the toast is shown; no countdown, no request.
                if (!isLoggedIn()) {
                    Toast.makeText(ActivityTracker.getInstance().getCurrentActivity(), "网络不给力请重试！",
                        Toast.LENGTH_LONG).show();
                    return;
                }
                startCountdown();
                sendVerifyRequest("1");
            }
        });
        dialog.setConfirmButton("确认", new MobileVerifyDialog.OnActionListener() {
            @Override
            public void onAction() {
                // Functions.nonNull makes a null input count as length 0, so the dialog stays open
                // with a toast.
                if (0 == Functions.nonNull(dialog.getInput())
                        .length()) {
                    ActivityTracker.getInstance().getCurrentActivity().showToast("请输入验证码!");
                } else {
                    // The submit goes out before the dialog closes; its result arrives later in
                    // handleResponse as a final-verify request.
                    sendVerifyRequest("2");
                    handler.removeCallbacks(countdownTask);
                    dialog.dismiss();
                }
            }
        });
        dialog.setCancelButton("取消", new MobileVerifyDialog.OnActionListener() {
            @Override
            public void onAction() {
                // Cancel reports null through onCodeReceived, the same method that carries server
                // failure messages, and stops the timer.
                callback.onCodeReceived(null);
                handler.removeCallbacks(countdownTask);
                dialog.dismiss();
            }
        });
        dialog.showDialog(ActivityTracker.getInstance().getCurrentActivity());

        // The first code is requested as soon as the dialog opens, without the connection check
        // that the get-code button applies.
        startCountdown();
        sendVerifyRequest("1");
    }

    /**
     * 判断登录
     */
    private boolean isLoggedIn() {
        // Connection is judged only by whether the server connection manager has a pending host.
        return null !=
                ServerConnectionManager
                        .getInstance().getPendingHost();
    }

    /**
     * 启动倒计时
     */
    public void startCountdown() {
        // Posting with zero delay runs the first tick on the next handler pass, so the button
        // label changes at once.
        handler.postDelayed(countdownTask, 0);
    }

    /**
     * 倒计时停止
     */
    public void onCountdownExpired() {
        handler.removeCallbacks(countdownTask);
        // Resetting here lets the next press of the get-code button count down from the full time.
        remainingCountdownMs = totalCountdownMs;
        dialog.updateGetCodeButton(0xff333333, true, "获取验证码");
    }

    /**
     * 发送验证码
     */
    private void sendVerifyRequest(final String mark) {
        // Mark "1" asks the server to send a code and "2" submits one; an unset phone number is
        // sent as an empty string.
        final QueryResult q =
                TradeSession.createQuery("22014")
                        .put("1026", mark)
                        .put("2315", "0")
                        .put("1800", Functions.nonNull(phoneNumber));
        boolean finalVerify = false;
        // Only the submit carries the typed code, and it is tagged true so handleResponse can tell
        // it from a send.
        if (mark.equals("2")) {
            q.put("6225", dialog.getInput());
            finalVerify = true;
        }
        final Packet[] pks = new Packet[] { new Packet(q.build()) };
        request = new TradeRequest(pks);
        request.setUserData(Boolean.valueOf(finalVerify));
        request.setListener(this);
        NetworkManager.getInstance().sendRequest(request);
        // The loading dialog stays up until handleResponse, netException or handleTimeout
        // dismisses it.
        ActivityTracker.getInstance().getCurrentActivity().getLoadingDialog().show();
    }

    public void setCallback(VerifyCallback callback) {
        this.callback = callback;
    }

    // ************** 回调 ********************************

    @Override
    public void handleResponse(final Request2 request, final Response2 response) {
        if (ActivityTracker.getInstance().getCurrentActivity().getLoadingDialog().isShowing()) {
            ActivityTracker.getInstance().getCurrentActivity().getLoadingDialog().dismiss();
        }
        final Packet pk = ((TradeResponse) response).getPacket();
        // Parsing goes on only when showFailToastIfNull returns true.
        if (Packet.showFailToastIfNull(pk, ActivityTracker.getInstance().getCurrentActivity())) {
            final QueryResult q = QueryResult.parse(pk.getData());
            if (request == this.request) {
                // When a send succeeds, the server text in field 1208 is shown if present;
                // otherwise a default "code sent" toast appears.
                if (q.isSuccess()) {
                    if (((Boolean) request.getUserData()).booleanValue()) {
                        if (callback != null) {
                            callback.onVerified();
                        }
                    } else if (!TextUtils.isEmpty(Functions.nonNull(q
                            .getString(0, "1208")))) {
                        ActivityTracker.getInstance().getCurrentActivity().showToast(Functions.nonNull(q.getString(0, "1208")));
                    } else {
                        ActivityTracker.getInstance().getCurrentActivity().showToast("验证码已发指定手机");
                    }
                } else {
                    // Any failed reply, whether to a send or a submit, passes the server message
                    // to onCodeReceived.
                    if (callback != null) {
                        callback.onCodeReceived(q.getMessage());
                    }
                }
            }
        }
    }

    /**
     * A network error or a timeout only clears the loading dialog; the countdown keeps running and
     * no callback fires.
     */
    @Override
    public void netException(Request2 arg0, Exception arg1) {
        if (ActivityTracker.getInstance().getCurrentActivity().getLoadingDialog().isShowing()) {
            ActivityTracker.getInstance().getCurrentActivity().getLoadingDialog().dismiss();
        }
    }

    @Override
    public void handleTimeout(Request2 arg0) {
        if (ActivityTracker.getInstance().getCurrentActivity().getLoadingDialog().isShowing()) {
            ActivityTracker.getInstance().getCurrentActivity().getLoadingDialog().dismiss();
        }
    }

    /**
     * Outcome of the dialog: onVerified after a successful submit, and onCodeReceived with a
     * server message on failure or with null on cancel.
     */
    public interface VerifyCallback {
        void onCodeReceived(String code);
        void onVerified();
    }
}
