/*
 * Runs the chain of prompts shown after trade login: a notice in TradeLoginInfoScreen.prompt comes
 * first, then showTipByIndex reads one account item's code and text and picks a dialog builder.
 * Each dialog's buttons do one of four things: continue the caller's flow through ResultCallback,
 * exit trading, open another screen, or send a trade query. Builders share the static dialog
 * field, the label fields and one countdown that holds buttons inert for the per-item seconds that
 * fetchSignFlags computes, so secondValues must be filled before the first tip is shown. Queries
 * go out as TradeRequests with this object as listener. handleResponse tells replies apart by
 * comparing the request with the one stored in each field, and may chain a second sign query or
 * open the e-sign screen from the returned rows.
 */
package com.android.dazhihui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.db.AppSettings;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.TradeAccountManager;
import com.android.dazhihui.ui.delegate.helper.TradeConfig;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.async.LoaderRegistry;
import com.android.dazhihui.ui.delegate.model.async.Emitter;
import com.android.dazhihui.ui.delegate.model.async.ResultHolder;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityFetcher;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.VerifyCodeDialog;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.ui.delegate.screen.fund.FundWebHelper;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.margin.AccountPass;
import com.android.dazhihui.ui.delegate.screen.margin.MarginMenuMainFragmentNew;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.delegate.screen.trade.TradeMenuGpNew;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.TodayTipActivity;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance reports to one ResultCallback: onFinish to move on, onError with a server or
 * status message, and onRetry when the item index has run past the account list. The same object
 * is also the listener for its own trade requests and the callback for the verify-code dialog.
 */
public class AppropriatenessDialogHelper implements RequestListener, VerifyCodeDialog.VerifyCallback {
    public static int savedIndex = -1;
    public static int savedSubIndex = -1;
    /**
     * Countdown seconds per account item, held as strings. fetchSignFlags fills them on a
     * background thread and showTipByIndex reads them by index. An entry may stay null, and
     * showTipByIndex reads a null or empty entry as zero seconds.
     */
    public static String[] secondValues;
    /**
     * Set when the user follows a jump dialog's link to the browser, and cleared again by
     * resetSignState.
     */
    public static boolean jumpedToBrowser = false;
    /**
     * True from the moment a prompt is put on screen until one of its buttons is handled.
     * dismissDialog only acts while it is true, and the fallback branch of showTipByIndex clears
     * it because no dialog is built there.
     */
    public boolean processing;

    private ResultCallback callback;
    private BaseFragment fragment;
    /**
     * The handler and runnable are kept so that stopCountdown can remove exactly the runnable that
     * startCountdown posted.
     */
    private CountdownHandler countdownHandler;
    private Runnable countdownRunnable;
    /**
     * Remaining countdown in milliseconds. Every button guard also reads it: a value of zero or
     * above means ticks are still pending, so the press is ignored while the dialog's own seconds
     * are positive.
     */
    private int countdownMillis;
    private int countdownIntervalMs = 1000;
    /**
     * Read by onVerified to pick the request that follows verification, and cleared after either
     * verify callback.
     */
    private String pendingAction = null;

    /**
     * Single rows from the sign query: the first comes from a reply tagged "1" and the second from
     * a reply tagged "0". showSignPrompt and openSignActivity read them later, so they survive
     * between replies.
     */
    Hashtable<String, String> signDataFirst;
    Hashtable<String, String> signDataSecond;

    /**
     * Static, so the most recently built dialog is shared by every helper instance. dismissDialog
     * and the network-error paths act on whichever dialog was assigned last.
     */
    private static String jsonData;
    private static CommonDialog dialog;
    /**
     * Written by each dialog builder before its countdown starts, because CountdownHandler
     * rebuilds the confirm text from positiveLabel on every tick.
     */
    private String positiveLabel;
    private String negativeLabel;

    /**
     * The last request sent of each kind. handleResponse matches replies by reference, so a reply
     * to a request that has since been replaced in its field matches no branch and is dropped.
     */
    private TradeRequest signRequest;
    private TradeRequest queryRequest;
    private TradeRequest checkRequest;

    /**
     * Leaves callback null, so an instance without a ResultCallback can only be created from
     * inside this class.
     */
    private AppropriatenessDialogHelper() {
    }

    public AppropriatenessDialogHelper(ResultCallback resultCallback) {
        callback = resultCallback;
    }

    public boolean isProcessing() {
        return processing;
    }

    /**
     * 重置签署相关静态状态。
     */
    public static void resetSignState() {
        savedIndex = -1;
        savedSubIndex = -1;
        jumpedToBrowser = false;
    }

    /**
     * 显示指定索引的提示弹窗
     */
    public void showTipByIndex(final int index, final Activity activity, BaseFragment baseFragment) {
        // An index at or past the account list length has no item to show. The caller gets onRetry
        // and no dialog is built, so the busy flag is not touched.
        if (index >= TradeLoginInfoScreen.accountItems.length) {
            callback.onRetry();
            return;
        }
        // Column 1 of an account item is the numeric code and column 0 is the text. Escaped \n and
        // \r sequences in the text become real line breaks before display.
        final String code = TradeLoginInfoScreen.accountItems[index][1];
        final String message = TradeLoginInfoScreen.accountItems[index][0]
                .replace("\\n", "\n").replace("\\r", "\r");
        processing = true;

        // A missing or empty countdown entry counts as zero seconds, which turns off the countdown
        // guard on every button. For example, an entry of "5" locks the buttons for five ticks.
        // secondValues itself must already have been allocated by fetchSignFlags.
        int countdownSeconds = Functions.toInt((TextUtils.isEmpty(secondValues[index]) ? "0" : secondValues[index]));
        // Dispatch on the item code: each known code picks one builder. Unknown codes, and code 13
        // when its market and record conditions fail, drop through to the final branch and finish
        // at once.
        if (code.equals("0")) {
            showInfoDialog(activity, message, countdownSeconds, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    // Confirming a code 0 notice exits trading through dismissMenuDialog rather
                    // than moving on to the next item.
                    dismissMenuDialog(activity);
                }
            });
        } else if (code.equals("1")) {
            // Code 1 opens AccountPass with type 0 on confirm. The busy flag is cleared but no
            // callback runs on that path, while cancel finishes.
            showCustomButtonDialog(activity, message, countdownSeconds, "修改密码", new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.setClass(activity, AccountPass.class);
                    bundle.putInt("type", 0);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            });
        } else if (code.equals("2")) {
            // Code 2 has three outcomes. With the agree flag set, the evaluation dialog is shown.
            // With risk-test support, a one-button prompt opens the evaluation and resumes the
            // flow afterwards. Otherwise a plain notice is shown that finishes on confirm.
            if (TradeLoginInfoScreen.agreeFlag) {
                showAssessDialog(activity, message, countdownSeconds);
            } else if (AppConfig.isSupportRiskTest()) {
                // Only market flag 8662 uses the alternative button label; the action behind the
                // button is the same for every market.
                String buttonText = AppConfig.getMarketFlag() == 8662 ? "重新测评" : "风险测评";
                showCustomButtonDialog(activity, message, countdownSeconds, buttonText, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        openRiskEvaluationWithCallback(activity);
                    }
                });
            } else {
                showInfoDialog(activity, message, countdownSeconds, null);
            }
        } else if (code.equals("3")) {
            showAssessChoiceDialog(activity, message, countdownSeconds);
        } else if (code.equals("4")) {
            showInfoDialog(activity, message, countdownSeconds, null);
        } else if (code.equals("5")) {
            showSignDialog(activity, baseFragment, message, countdownSeconds);
        } else if (code.equals("6")) {
            // Code 6 opens the evaluation as function 2 when the new appropriateness flow is on,
            // and otherwise starts RiskEvaluationNew with type 1 directly.
            showCustomButtonDialog(activity, message, countdownSeconds, "风险测评", new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    if (AppConfig.isNewAppropriateness()) {
                        TradeSession.openFunction(activity, 2);
                    } else {
                        intent.setClass(activity, RiskEvaluationNew.class);
                        bundle.putInt("type", 1);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                }
            });
        } else if (code.equals("7")) {
            showConfirmAssessDialog(activity, message, countdownSeconds);
        } else if (code.equals("8")) {
            // Code 8 text carries fields separated by character 2. A third field that equals 1
            // after trimming makes cancel, or a missing link, exit trading instead of finishing.
            String[] parts = message.split("\\"
                    + String.valueOf((char) 2), -1);
            if (parts.length > 2 && parts[2].trim().equals("1")) {
                showJumpOrCancelDialog(activity, message, countdownSeconds, true);
            } else {
                showJumpOrCancelDialog(activity, message, countdownSeconds, false);
            }
        } else if (code.equals("9")) {
            showSignConfirmDialog(activity, message, countdownSeconds);
        } else if (code.equals("10")) {
            // Market flag 8634 gets the open-account dialog; every other market gets the
            // new-account follow-up dialog.
            if (AppConfig.getMarketFlag() == 8634) {
                showOpenAccountDialog(activity, message);
            } else {
                showNewAccountDialog(activity, message);
            }
        } else if (code.equals("11")) {
            showCallDialog(activity, message);
        } else if (code.equals("12")) {
            // The limit of -1 keeps trailing empty pieces, and the length checks below rely on
            // that. A text of A, B and 1 followed by a trailing separator splits into four pieces
            // and gives content A, url B and jumpOnCancel true. A text of just A and B gives only
            // content A, because the url needs at least three pieces.
            String[] parts = message.split("\\"
                    + String.valueOf((char) 2), -1);
            String content = "";
            String url = "";
            boolean jumpOnCancel = false;
            if (parts.length > 1) {
                content = parts[0];
            }
            if (parts.length > 2) {
                url = parts[1];
            }
            if (parts.length > 3) {
                jumpOnCancel = parts[2].equals("1");
            }
            // Market flag 8678 always exits trading on cancel, whatever the third field says.
            if (AppConfig.getMarketFlag() == 8678) {
                jumpOnCancel = true;
            }
            showOpenSignDialog(baseFragment, content, url, jumpOnCancel);
        } else if (code.equals("13") && AppConfig.getMarketFlag() == 8628 && checkTipRecord()) {
            showPerfectInfoDialog(activity, message);
        } else {
            // No dialog is shown for this item, so the busy flag is dropped and the caller moves
            // straight on.
            processing = false;
            callback.onFinish();
        }
    }

    /**
     * 处理账户项中的弹出提示逻辑（浏览器/弹窗/今日提醒）
     */
    public void showPendingNotice(Activity activity, int index, BaseFragment baseFragment) {
        // The pending notice is consumed by nulling the shared field, so it is shown at most once.
        // Its pieces are type, url, message and title in that order, and any missing piece is left
        // empty.
        String prompt = TradeLoginInfoScreen.prompt;
        // Saved for dismissMenuDialog and the sign screens, which reach the fragment later from
        // button and network callbacks.
        fragment = baseFragment;
        if (!TextUtils.isEmpty(prompt)) {
            TradeLoginInfoScreen.prompt = null;
            String[] parts = prompt.split("\\"
                    + String.valueOf((char) 2), -1);
            String popupType = "";
            String url = "";
            String message = "";
            String title = "";
            if (parts.length > 0) {
                popupType = parts[0];
            }
            if (parts.length > 1) {
                url = parts[1];
            }
            if (parts.length > 2) {
                message = parts[2];
            }
            if (parts.length > 3) {
                title = parts[3];
            }
            // Type 1 is a web notice, type 2 a confirm notice and type 3 a jump notice. Every
            // other type, and an empty prompt, goes straight to the account tip at the same index.
            if (popupType.equals("1")) {
                if (AppConfig.getMarketFlag() == 8627) {
                    // Under market flag 8627 the notice opens in its own activity only when the
                    // date or url differs from the saved pair. This branch does not continue to
                    // the account tips itself.
                    if (isFirstShowToday(activity, message)) {
                        Intent intent = new Intent(activity,
                                TodayTipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("nexturl", message);
                        bundle.putString("names", "公告");
                        intent.putExtras(bundle);
                        activity.startActivityForResult(intent, 0);
                    } else {
                        showTipByIndex(index, activity, baseFragment);
                    }
                } else {
                    // The busy flag is set here because the notice dialog, not showTipByIndex, is
                    // on screen. Confirming the notice clears the flag again before the tip is
                    // shown.
                    processing = true;
                    showWebDialog(activity, index, message, title, baseFragment);
                }
            } else if (popupType.equals("2")) {
                processing = true;
                showConfirmDialog(activity, index, url, title, baseFragment);
            } else if (popupType.equals("3")) {
                processing = true;
                showJumpDialog(activity, index, url, message, title, baseFragment);
            } else {
                showTipByIndex(index, activity, baseFragment);
            }
        } else {
            showTipByIndex(index, activity, baseFragment);
        }
    }

    /**
     * 网页式提示弹框
     *
     * @param index         账户信息索引
     * @param url           提示信息地址
     * @param message       主题内容
     * @param activity      上下文
     * @param baseFragment
     */
    public void showWebDialog(final Activity activity, final int index,
                               String url, String message, BaseFragment baseFragment) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(activity)
                .inflate(R.layout.dialog_webview, null);
        MyWebVeiw myWebVeiw = (MyWebVeiw) layout.findViewById(R.id.webview);
        // 加载提示网页
        myWebVeiw.loadUrl(url);
        dialog = new CommonDialog();
        dialog.setCustomView(layout);
        dialog.setMessage(message);
        positiveLabel = "确定";
        // Confirm clears the busy flag and shows the account tip at the same index, so the notice
        // always comes before that item's own prompt.
        dialog.setConfirmButton(positiveLabel, new CommonDialog.DialogListener() {
            public void onListener() {
                processing = false;
                showTipByIndex(index, activity, baseFragment);
            }
        });
        dialog.setCancelable(false);
        dialog.showDialog(activity);
    }

    /**
     * 确认式提示框
     *
     * @param index         账户信息索引
     * @param content       提示内容
     * @param message       主题内容
     * @param activity      上下文
     * @param baseFragment
     */
    public void showConfirmDialog(final Activity activity, final int index,
                                   String content, String message, BaseFragment baseFragment) {
        dialog = new CommonDialog();
        dialog.setContentText(content);
        dialog.setMessage(message);
        positiveLabel = "确定";
        dialog.setConfirmButton(positiveLabel, new CommonDialog.DialogListener() {
            public void onListener() {
                processing = false;
                showTipByIndex(index, activity, baseFragment);
            }
        });
        dialog.setCancelable(false);
        dialog.showDialog(activity);
    }

    /**
     * 弹出框浏览器跳转
     *
     * @param index    账户列表索引
     * @param content  提示内容
     * @param url      跳转地址
     * @param message  提示标题
     * @param activity 上下文
     */
    public void showJumpDialog(final Activity activity, final int index,
                                String content, final String url, String message, BaseFragment baseFragment) {
        dialog = new CommonDialog();
        dialog.setContentText(content);
        dialog.setMessage(message);
        positiveLabel = "跳转";
        negativeLabel = "取消";
        dialog.setConfirmButton(positiveLabel, new CommonDialog.DialogListener() {
            public void onListener() {
                // With no link, the toast is shown and setKeepOpen(true) leaves the dialog up.
                // With a link, the browser opens, the jump flag is set, and the tip chain is not
                // resumed from this button.
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(activity, "跳转链接不存在", 0)
                            .show();
                    processing = false;
                    dialog.setKeepOpen(true);
                } else {
                    processing = false;
                    jumpedToBrowser = true;
                    Intent intent = new Intent(activity, BrowserActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("nexturl", url);
                    bundle.putString("names", AppConfig
                            .getQsName());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            }
        });
        // Cancel skips the link and carries on with the account tip at the same index.
        dialog.setCancelButton(negativeLabel, new CommonDialog.DialogListener() {
            public void onListener() {
                processing = false;
                showTipByIndex(index, activity, baseFragment);
            }
        });
        dialog.setCancelable(false);
        dialog.showDialog(activity);
    }

    /**
     * 抽象按键倒计时方法(秒)
     *
     * @param valueSecond 倒计时（秒）
     */
    public void startCountdown(int valueSecond) {
        // Trace for 3 seconds: the value starts at 3000, and ticks send 3, 2, 1 and 0 one second
        // apart while the value falls to -1000. The button guards release only after the 0 tick.
        // Each call resets the value, so a new dialog restarts the count from its own seconds.
        countdownMillis = valueSecond * 1000;
        // 只创建一次
        if (countdownRunnable == null) {
            countdownRunnable = new Runnable() {
                @Override
                public void run() {
                    if (countdownMillis >= 0) {
                        countdownHandler.sendEmptyMessage(countdownMillis
                                / 1000);
                        // The repost happens before the decrement, so the message just sent
                        // carries the value from before this second is taken off.
                        countdownHandler.postDelayed(this, countdownIntervalMs);
                        countdownMillis = countdownMillis
                                - countdownIntervalMs;
                    } else {
                        // Reached on the run after the 0 tick, when the value has gone below zero.
                        stopCountdown();
                    }
                }
            };
        }
        // Posted with no delay, so the first tick shows the full count straight away.
        countdownHandler.postDelayed(countdownRunnable, 0);
    }

    public void stopCountdown() {
        // Removes pending ticks from the current handler only.
        countdownHandler.removeCallbacks(countdownRunnable);
    }

    /**
     * 获取一级码为11100对应的分类二级码
     *
     * @param json         11100对应的json数据
     * @param isPopupAvail 为true时结果整体后移一位，首位为"0"
     */
    public static void fetchSignFlags(final String json, final boolean isPopupAvail) {
        // The JSON is kept in a static field, and the worker thread reads that field when it runs.
        jsonData = json;
        // Without accounts no thread starts, and secondValues keeps whatever it held before.
        if (TradeLoginInfoScreen.hasAccounts()) {
            new Thread() {
                public void run() {
                    // The array is always at least as long as the account list, so showTipByIndex
                    // can index it for every item. With empty JSON every entry stays null, which
                    // reads as zero seconds.
                    secondValues = new String[TradeLoginInfoScreen.accountItems.length];

                    if (!TextUtils.isEmpty(jsonData)) {
                        try {
                            JSONObject data = new JSONObject(jsonData);
                            JSONArray arrays = data.getJSONObject("data").getJSONArray("11100");

                            // With isPopupAvail the array grows to the server list length plus one
                            // once that list is at least as long as the account list; without it,
                            // the array grows only when the server list is longer. For example, 3
                            // accounts and 3 server entries give 4 slots with the flag and 3
                            // without it.
                            if (isPopupAvail) {
                                if (arrays.length() >= TradeLoginInfoScreen.accountItems.length) {
                                    secondValues = new String[arrays.length() + 1];
                                }
                            } else {
                                if (arrays.length() > TradeLoginInfoScreen.accountItems.length) {
                                    secondValues = new String[arrays.length()];
                                }
                            }

                            // With the flag, slot 0 is fixed at "0" and server entry i lands at
                            // slot i + 1. An entry with a "null" key gives "0", and an entry with
                            // neither key leaves its slot null.
                            if (isPopupAvail) {
                                secondValues[0] = "0";
                                for (int i = 0; i < arrays.length(); i++) {
                                    JSONObject obj = arrays.getJSONObject(i);
                                    if (obj.has("null")) {
                                        secondValues[i + 1] = "0";
                                    } else if (obj.has("second")) {
                                        secondValues[i + 1] = obj.getString("second");
                                    }
                                }
                            } else {
                                for (int i = 0; i < arrays.length(); i++) {
                                    JSONObject obj = arrays.getJSONObject(i);
                                    if (obj.has("null")) {
                                        secondValues[i] = "0";
                                    } else if (obj.has("second")) {
                                        secondValues[i] = obj.getString("second");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            Functions.logException(e);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * 信息提示弹框
     *
     * @param activity      上下文
     * @param message       信息内容
     * @param seconds       倒计时
     * @param confirmCallback 确认回调（可为空，表示关闭弹窗并通知 callback.onFinish()）
     */
    public void showInfoDialog(final Activity activity, final String message, final int seconds,
                                final ConfirmCallback confirmCallback) {
        dialog = new CommonDialog();
        dialog.setContentText(message);
        dialog.setMessage("信息提示");
        positiveLabel = "确定";
        dialog.setConfirmButton(positiveLabel, new CommonDialog.DialogListener() {
            public void onListener() {
                // The press is ignored by keeping the dialog open while ticks are pending and this
                // dialog has a positive countdown. Zero seconds skip the guard entirely, so the
                // button works at once.
                if (countdownMillis >= 0 && seconds > 0) {
                    dialog.setKeepOpen(true);
                } else {
                    processing = false;
                    // A null confirm callback means the caller simply moves on. A non-null one
                    // replaces that step, so it must continue the flow or exit itself.
                    if (confirmCallback != null) {
                        confirmCallback.onConfirm();
                    } else if (callback != null) {
                        callback.onFinish();
                    }
                }
            }
        });
        if (seconds > 0) {
            // A new handler is built per dialog and tied to this dialog, so ticks update its
            // buttons. It is created on the calling thread's looper.
            countdownHandler = new CountdownHandler(dialog);
            startCountdown(seconds);
        }
        // Back and outside touches cannot close the dialog, so every path out goes through a
        // button.
        dialog.setCancelable(false);
        dialog.showDialog(activity);
    }

    public void showAssessDialog(final Activity activity, String message, final int seconds) {
        dialog = new CommonDialog();
        dialog.setContentText(message);
        dialog.setMessage("信息提示");
        positiveLabel = "现在测评";
        negativeLabel = "退出委托";
        // Without risk-test support the dialog has only the exit button, which logs out of
        // trading.
        if (AppConfig.isSupportRiskTest()) {
            dialog.setConfirmButton(positiveLabel, new CommonDialog.DialogListener() {
                public void onListener() {
                    if (countdownMillis >= 0 && seconds > 0) {
                        dialog.setKeepOpen(true);
                    } else {
                        processing = false;
                        openRiskEvaluation(activity);
                    }
                }
            });
        }
        // The exit button goes through dismissMenuDialog, so it ends the trade session instead of
        // reporting to the callback.
        dialog.setCancelButton(negativeLabel, new CommonDialog.DialogListener() {
            public void onListener() {
                if (countdownMillis >= 0 && seconds > 0) {
                    dialog.setKeepOpen(true);
                } else {
                    processing = false;
                    dismissMenuDialog(activity);
                }
            }
        });
        if (seconds > 0) {
            countdownHandler = new CountdownHandler(dialog);
            startCountdown(seconds);
        }
        dialog.setCancelable(false);
        dialog.showDialog(activity);
    }

    public void showCustomButtonDialog(final Activity activity, String message, final int seconds,
                                       final String buttonText, final ConfirmCallback confirmCallback) {
        dialog = new CommonDialog();
        dialog.setContentText(message);
        dialog.setMessage("信息提示");
        positiveLabel = buttonText;
        negativeLabel = "取消";
        // Confirm runs the caller's action, which takes the place of onFinish. With a null action
        // the press only clears the busy flag.
        dialog.setConfirmButton(positiveLabel, new CommonDialog.DialogListener() {
            public void onListener() {
                if (countdownMillis >= 0 && seconds > 0) {
                    dialog.setKeepOpen(true);
                } else {
                    processing = false;
                    if (confirmCallback != null) {
                        confirmCallback.onConfirm();
                    }
                }
            }
        });
        // Cancel always reports onFinish once the countdown has released.
        dialog.setCancelButton(negativeLabel, new CommonDialog.DialogListener() {
            public void onListener() {
                if (countdownMillis >= 0 && seconds > 0) {
                    dialog.setKeepOpen(true);
                } else {
                    processing = false;
                    callback.onFinish();
                }
            }
        });
        if (seconds > 0) {
            countdownHandler = new CountdownHandler(dialog);
            startCountdown(seconds);
        }
        dialog.setCancelable(false);
        dialog.showDialog(activity);
    }

    /**
     * 签署提示框，点击签署后查询签署信息
     *
     * @param activity
     * @param baseFragment
     * @param message
     * @param seconds
     */
    public void showSignDialog(final Activity activity, BaseFragment baseFragment, String message, final int seconds) {
        dialog = new CommonDialog();
        dialog.setContentText(message);
        dialog.setMessage("信息提示");
        positiveLabel = "签署";
        negativeLabel = "取消";
        // Saved because the sign query reply later opens screens through this fragment.
        fragment = baseFragment;
        dialog.setConfirmButton(positiveLabel, new CommonDialog.DialogListener() {
            public void onListener() {
                if (countdownMillis >= 0 && seconds > 0) {
                    dialog.setKeepOpen(true);
                } else {
                    processing = false;
                    // Starts the two-step sign query with tag "0" and function value 0.
                    // handleResponse may follow it with tag "1" and value 8.
                    sendSignQuery("0", 0);
                }
            }
        });
        dialog.setCancelButton(negativeLabel, new CommonDialog.DialogListener() {
            public void onListener() {
                if (countdownMillis >= 0 && seconds > 0) {
                    dialog.setKeepOpen(true);
                } else {
                    processing = false;
                    callback.onFinish();
                }
            }
        });
        if (seconds > 0) {
            countdownHandler = new CountdownHandler(dialog);
            startCountdown(seconds);
        }
        dialog.setCancelable(false);
        dialog.showDialog(activity);
    }

    /**
     * 跳转提示弹框：有链接时点击跳转打开浏览器；
     * 链接为空或点击取消时，enter为true则退出委托，否则继续后续流程
     *
     * @param activity
     * @param message
     * @param seconds
     */
    public void showJumpOrCancelDialog(final Activity activity, final String message,
                                       final int seconds, final boolean enter) {
        // Piece 0 becomes the dialog text and piece 1 the jump link.
        final String[] parts = message.split("\\"
                + String.valueOf((char) 2), -1);

        dialog = new CommonDialog();
        dialog.setContentText(parts[0]);
        dialog.setMessage("信息提示");
        positiveLabel = "跳转";
        negativeLabel = "取消";
        dialog.setConfirmButton(positiveLabel, new CommonDialog.DialogListener() {
            public void onListener() {
                if (countdownMillis >= 0 && seconds > 0) {
                    dialog.setKeepOpen(true);
                } else {
                    // An empty link behaves like cancel after the toast: it exits trading when
                    // enter is true and finishes otherwise.
                    if (TextUtils.isEmpty(parts[1])) {
                        Toast.makeText(activity, "跳转链接不存在", 0).show();
                        processing = false;
                        if (enter) {
                            dismissMenuDialog(activity);
                        } else {
                            callback.onFinish();
                        }
                    } else {
                        // Opening the browser clears the busy flag but neither exits trading nor
                        // calls the callback on this path.
                        processing = false;
                        Intent intent = new Intent(activity,
                                BrowserActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("nexturl", parts[1]);
                        bundle.putString("names", AppConfig.getQsName());
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                }
            }
        });
        // Cancel follows the same exit-or-finish rule as an empty link.
        dialog.setCancelButton(negativeLabel, new CommonDialog.DialogListener() {
            public void onListener() {
                if (countdownMillis >= 0 && seconds > 0) {
                    dialog.setKeepOpen(true);
                } else {
                    processing = false;
                    if (enter) {
                        dismissMenuDialog(activity);
                    } else {
                        callback.onFinish();
                    }
                }
            }
        });
        if (seconds > 0) {
            countdownHandler = new CountdownHandler(dialog);
            startCountdown(seconds);
        }
        dialog.setCancelable(false);
        dialog.showDialog(activity);
    }

    /**
     * 账号有风险测评提示弹框
     *
     * @param activity
     * @param message
     * @param seconds
     */
    public void showAssessChoiceDialog(final Activity activity, String message, final int seconds) {
        final String[] parts = message.split("\\"
                + String.valueOf((char) 2), -1);
        dialog = new CommonDialog();
        dialog.setContentText(parts[0]);
        dialog.setMessage("信息提示");
        // Risk-test support swaps the button roles. With it, confirm starts a self-evaluation and
        // cancel accepts the existing result by sending the appropriateness query. Without it,
        // confirm accepts and cancel finishes.
        final boolean riskSupported = AppConfig
                .isSupportRiskTest();
        if (riskSupported) {
            positiveLabel = "自行测评";
            negativeLabel = "认可测评";
        } else {
            positiveLabel = "认可测评";
            negativeLabel = "取消";
        }
        dialog.setConfirmButton(positiveLabel, new CommonDialog.DialogListener() {
            public void onListener() {
                if (countdownMillis >= 0 && seconds > 0) {
                    dialog.setKeepOpen(true);
                } else {
                    processing = false;
                    if (riskSupported) {
                        openRiskEvaluationWithCallback(activity);
                    } else {
                        sendAppropriatenessQuery();
                    }
                }
            }
        });
        dialog.setCancelButton(negativeLabel, new CommonDialog.DialogListener() {
            public void onListener() {
                if (countdownMillis >= 0 && seconds > 0) {
                    dialog.setKeepOpen(true);
                } else {
                    processing = false;
                    if (riskSupported) {
                        sendAppropriatenessQuery();
                    } else {
                        callback.onFinish();
                    }
                }
            }
        });
        if (seconds > 0) {
            countdownHandler = new CountdownHandler(dialog);
            startCountdown(seconds);
        }
        dialog.setCancelable(false);
        dialog.showDialog(activity);
    }

    /**
     * 对已测评客户进行提示框确认 若不认可点击重新测评
     *
     * @param activity
     * @param message
     * @param seconds
     */
    public void showConfirmAssessDialog(final Activity activity, String message, final int seconds) {
        dialog = new CommonDialog();
        dialog.setContentText(message);
        dialog.setMessage("信息提示");
        // This default cancel label is overridden below by market flags 8635 and 8662. The 8617
        // and 8665 layouts never use it.
        negativeLabel = "确认";

        // 只显示一个确认按钮，点击后查询测评结果并提示
        if (AppConfig.getMarketFlag() == 8617) {
            // Market flag 8617 gets a single button. It shows the loading dialog and queries with
            // argument "1". When the current activity is still alive, it shows either the error
            // message or row 0's field 1208 in a new dialog. The holder is released on every
            // outcome.
            dialog.setConfirmButton("确认", new CommonDialog.DialogListener() {
                public void onListener() {
                    if (countdownMillis >= 0 && seconds > 0) {
                        dialog.setKeepOpen(true);
                    } else {
                        processing = false;

                        showLoading(activity);
                        ResultHolder holder = new RiskAbilityFetcher().query("1");
                        holder.setCallback(new Emitter<QueryResult>() {
                            @Override
                            public void onResult(QueryResult result) {
                                hideLoading(activity);
                                if (ActivityTracker.getInstance().getCurrentActivity() != null
                                        && !ActivityTracker.getInstance().getCurrentActivity().isFinishing()) {
                                    String content = "";
                                    if (!result.isSuccess()) {
                                        content = result.getMessage();
                                    } else {
                                        content = result.getString(0, "1208");
                                    }

                                    // A local dialog that shadows the shared static field and
                                    // leaves it untouched.
                                    CommonDialog dialog = new CommonDialog();
                                    dialog.setMessage("提示");
                                    dialog.setContentText(content);
                                    dialog.setConfirmButton("确定", null);
                                    dialog.showDialog(activity);
                                }
                                LoaderRegistry.release(holder);
                            }

                            @Override
                            public void handleResponse(Request2 request, Response2 response) {
                            }

                            @Override
                            public void netException(Request2 request, Exception e) {
                                hideLoading(activity);
                                // On a network failure or timeout, the shared dialog is shown
                                // again, which puts the confirm button back on screen.
                                dialog.setCancelable(false);
                                dialog.showDialog(activity);
                                LoaderRegistry.release(holder);
                            }

                            @Override
                            public void handleTimeout(Request2 request) {
                                hideLoading(activity);
                                dialog.setCancelable(false);
                                dialog.showDialog(activity);
                                LoaderRegistry.release(holder);
                            }

                        });
                    }
                }
            });

        } else if (AppConfig.getMarketFlag() != 8679 && AppConfig.isSupportRiskTest()) {
            // Market flag 8665 uses dialog style 2 with three buttons. The branch-office button
            // opens the browser, reject sends code 2 and finishes, and re-evaluate sends code 2
            // and then opens function 2.
            if (AppConfig.getMarketFlag() == 8665) {
                dialog.setDialogStyle(2);

                dialog.setCancelButton("去营业厅", new CommonDialog.DialogListener() {
                    public void onListener() {
                        if (countdownMillis >= 0 && seconds > 0) {
                            dialog.setKeepOpen(true);
                        } else {
                            processing = false;
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            String nexturl = "https://203.0.113.20/#!/business";
                            bundle.putString("nexturl", nexturl);
                            intent.setClass(activity, BrowserActivity.class);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    }
                });

                dialog.setConfirm2Button("我不认可", new CommonDialog.DialogListener() {
                    public void onListener() {
                        if (countdownMillis >= 0 && seconds > 0) {
                            dialog.setKeepOpen(true);
                        } else {
                            processing = false;
                            AppropriatenessFlow.getInstance().requestByCode("2");//不认可
                            callback.onFinish();
                        }
                    }
                });

                dialog.setConfirmButton("重新测评", new CommonDialog.DialogListener() {
                    public void onListener() {
                        if (countdownMillis >= 0 && seconds > 0) {
                            dialog.setKeepOpen(true);
                        } else {
                            processing = false;
                            AppropriatenessFlow.getInstance().requestByCode("2");
                            TradeSession.openFunction(activity, 2);
                        }
                    }
                });

            } else {
                // Labels depend on the market. Flag 8627 shows a decline label and only finishes.
                // Flag 8635 uses the confirm string resource and a go-evaluate label. Flag 8662
                // uses accept and reject. Every other market keeps re-evaluate and the default
                // confirm label.
                positiveLabel = "重新测评";
                if (AppConfig.getMarketFlag() == 8627) {
                    positiveLabel = "不确认";
                }
                if (AppConfig.getMarketFlag() == 8635) {
                    negativeLabel = activity.getResources().getString(R.string.confirm);
                    positiveLabel = "去测评";
                }
                if (AppConfig.getMarketFlag() == 8662) {
                    negativeLabel = "认可";
                    positiveLabel = "不认可";
                }

                dialog.setConfirmButton(positiveLabel, new CommonDialog.DialogListener() {
                    public void onListener() {
                        if (countdownMillis >= 0 && seconds > 0) {
                            dialog.setKeepOpen(true);
                        } else {
                            processing = false;
                            if (AppConfig.getMarketFlag() == 8627) {
                                callback.onFinish();
                            } else {
                                // Markets 8662 and 8635 open the evaluation without first sending
                                // code 2.
                                if (AppConfig.getMarketFlag() != 8662 && AppConfig.getMarketFlag() != 8635) {
                                    AppropriatenessFlow.getInstance().requestByCode("2");
                                }
                                TradeSession.openFunction(activity, 2);
                            }
                        }
                    }
                });
                dialog.setCancelButton(negativeLabel, new CommonDialog.DialogListener() {
                    public void onListener() {
                        if (countdownMillis >= 0 && seconds > 0) {
                            dialog.setKeepOpen(true);
                        } else {
                            processing = false;
                            // Acceptance sends code 1, the counterpart of the code 2 sent on
                            // rejection, and then finishes.
                            AppropriatenessFlow.getInstance().requestByCode("1");
                            callback.onFinish();
                        }
                    }
                });
            }

        } else {
            // Reached for market flag 8679, or whenever risk tests are unsupported. The two
            // buttons only send the reject or accept code and then finish.
            positiveLabel = "拒绝";

            dialog.setConfirmButton(positiveLabel, new CommonDialog.DialogListener() {
                public void onListener() {
                    if (countdownMillis >= 0 && seconds > 0) {
                        dialog.setKeepOpen(true);
                    } else {
                        processing = false;
                        AppropriatenessFlow.getInstance().requestByCode("2");
                        callback.onFinish();
                    }
                }
            });
            dialog.setCancelButton(negativeLabel, new CommonDialog.DialogListener() {
                public void onListener() {
                    if (countdownMillis >= 0 && seconds > 0) {
                        dialog.setKeepOpen(true);
                    } else {
                        processing = false;
                        AppropriatenessFlow.getInstance().requestByCode("1");
                        callback.onFinish();
                    }
                }
            });
        }

        // The countdown starts after all buttons are set, so the first tick can restyle them.
        if (seconds > 0) {
            countdownHandler = new CountdownHandler(dialog);
            startCountdown(seconds);
        }
        dialog.setCancelable(false);
        dialog.showDialog(activity);
    }

    /**
     * 签署：跳转到签订电子签署界面
     *
     * @param activity
     * @param message
     * @param seconds
     */
    public void showSignConfirmDialog(final Activity activity, String message, final int seconds) {
        // Pieces after the first are up to four values that are passed on. With fewer than four,
        // the rest are padded with empty strings: a text with pieces text, 8 and a passes 8, a, ""
        // and "".
        final String[] parts = message.split("\\"
                + String.valueOf((char) 2), -1);
        dialog = new CommonDialog();
        dialog.setContentText(parts[0]);
        dialog.setMessage("信息提示");

        // Only market flag 8631 with a second piece equal to 8 shows the sign or decline pair and
        // opens the sign tip. Every other case sends a detail request on confirm.
        if (parts.length > 1 && parts[1].equals("8") && AppConfig.getMarketFlag() == 8631) {
            positiveLabel = "前往签署";
            negativeLabel = "不签署";
            dialog.setConfirmButton(positiveLabel, new CommonDialog.DialogListener() {
                public void onListener() {
                    if (countdownMillis >= 0 && seconds > 0) {
                        dialog.setKeepOpen(true);
                    } else {
                        processing = false;

                        if (parts.length == 5) {
                            AppropriatenessFlow.getInstance().showDialogTip(activity,
                                    Functions.nonNull(parts[1]), Functions.nonNull(parts[2])
                                    , Functions.nonNull(parts[3]), Functions.nonNull(parts[4]));
                        } else {
                            String[] values = new String[4];
                            for (int i = 0; i < values.length; i++) {
                                values[i] = "";
                            }

                            // Copies every piece after the text into the padded array, keeping its
                            // order.
                            System.arraycopy(parts, 1, values, 0, parts.length - 1);
                            AppropriatenessFlow.getInstance().showDialogTip(activity,
                                    Functions.nonNull(values[0]), Functions.nonNull(values[1])
                                    , Functions.nonNull(values[2]), Functions.nonNull(values[3]));
                        }
                        callback.onFinish();
                    }
                }
            });
            dialog.setCancelButton(negativeLabel, new CommonDialog.DialogListener() {
                public void onListener() {
                    if (countdownMillis >= 0 && seconds > 0) {
                        dialog.setKeepOpen(true);
                    } else {
                        processing = false;
                        callback.onFinish();
                    }
                }
            });
        } else {
            positiveLabel = "确定";
            negativeLabel = "取消";

            // Market flag 8682 changes only the confirm label; the action behind it is the same.
            if (AppConfig.getMarketFlag() == 8682) {
                positiveLabel = "确认";
            }

            dialog.setConfirmButton(positiveLabel, new CommonDialog.DialogListener() {
                public void onListener() {
                    if (countdownMillis >= 0 && seconds > 0) {
                        dialog.setKeepOpen(true);
                    } else {
                        processing = false;

                        if (parts.length == 5) {
                            AppropriatenessFlow.getInstance().requestDetail(Functions.nonNull(parts[1]),
                                    Functions.nonNull(parts[2]), Functions.nonNull(parts[3]), Functions.nonNull(parts[4]), null);
                            callback.onFinish();
                        } else {
                            String[] values = new String[4];
                            for (int i = 0; i < values.length; i++) {
                                values[i] = "";
                            }

                            System.arraycopy(parts, 1, values, 0, parts.length - 1);
                            AppropriatenessFlow.getInstance().requestDetail(Functions.nonNull(values[0]),
                                    Functions.nonNull(values[1]), Functions.nonNull(values[2]), Functions.nonNull(values[3]), null);
                            callback.onFinish();
                        }
                    }
                }
            });
            // Markets 8665 and 8682 get no cancel button, which leaves confirm as the only way
            // out.
            if (AppConfig.getMarketFlag() != 8665 && AppConfig.getMarketFlag() != 8682) {
                dialog.setCancelButton(negativeLabel, new CommonDialog.DialogListener() {
                    public void onListener() {
                        if (countdownMillis >= 0 && seconds > 0) {
                            dialog.setKeepOpen(true);
                        } else {
                            processing = false;
                            callback.onFinish();
                        }
                    }
                });
            }
        }
        if (seconds > 0) {
            countdownHandler = new CountdownHandler(dialog);
            startCountdown(seconds);
        }
        dialog.setCancelable(false);
        dialog.showDialog(activity);
    }

    /**
     * 新开户自主回访提示框
     *
     */
    private void showNewAccountDialog(final Activity activity, String message) {
        // Confirm opens function 8 and cancel exits trading. No countdown is set for this dialog.
        dialog = new CommonDialog();
        dialog.setMessage("新开户自主回访");
        dialog.setContentText(message);
        dialog.setConfirmButton("办理", new CommonDialog.DialogListener() {
            public void onListener() {
                processing = false;
                TradeSession.openFunction(activity, 8);
            }
        });
        dialog.setCancelButton("取消", new CommonDialog.DialogListener() {
            public void onListener() {
                processing = false;
                dismissMenuDialog(activity);
            }
        });
        dialog.setCancelable(false);
        dialog.showDialog(activity);
    }

    /**
     * Confirm goes to account opening with no callback, and cancel finishes.
     */
    private void showOpenAccountDialog(final Activity activity, String message) {
        dialog = new CommonDialog();
        dialog.setContentText(message);
        dialog.setConfirmButton("现在就去", new CommonDialog.DialogListener() {
            public void onListener() {
                processing = false;
                TradeSession.goOpenAccount(activity);
            }
        });
        dialog.setCancelButton("以后再说", new CommonDialog.DialogListener() {
            public void onListener() {
                processing = false;
                callback.onFinish();
            }
        });
        dialog.setCancelable(false);
        dialog.showDialog(activity);
    }

    /**
     * The activity must be a BaseActivity, because the call button casts it.
     */
    private void showCallDialog(final Activity activity, String message) {
        final String[] parts = message.split("\\"
                + String.valueOf((char) 2), -1);

        String content = "";
        final String phone;

        // The text is read only when the split gives at least two pieces, and the phone number
        // only with three or more; otherwise each stays empty.
        if (parts.length > 1) {
            content = parts[0];
        }
        if (parts.length > 2) {
            phone = parts[1];
        } else {
            phone = "";
        }

        dialog = new CommonDialog();
        dialog.setMessage("温馨提示");
        dialog.setContentText(content);
        dialog.setConfirmButton("拨打", new CommonDialog.DialogListener() {
            public void onListener() {
                processing = false;
                callPhone((BaseActivity) activity, phone);
            }
        });
        dialog.setCancelButton("取消", new CommonDialog.DialogListener() {
            public void onListener() {
                // Cancel clears the busy flag and calls no callback.
                processing = false;
            }
        });
        dialog.setCancelable(false);
        dialog.showDialog(activity);
    }

    /**
     * Replaces the activity's permission helper with one that asks for CALL_PHONE and then
     * requests the permission.
     */
    private void callPhone(final BaseActivity activity, final String phone) {
        PermissionHelper.PermissionCallback permissionCallback = new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsResult(boolean grant, int requestCode) {
                // Starts ACTION_CALL on a tel: URI built from the number.
                Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));
                activity.startActivity(phoneIntent);
            }

            @Override
            public void onPermissionsDenied(List<String> deniedList) {
                // A denial shows the helper's permission dialog for the denied list.
                activity.getPermissionHelper().createPermissionDialog(deniedList, true);
            }
        };
        activity.setPermissionHelper(new PermissionHelper(activity, new String[]{"android.permission.CALL_PHONE"}, permissionCallback));

        activity.getPermissionHelper().requestPermissions();
    }

    /**
     * 完善信息提示框
     *
     * @param activity
     * @param message
     */
    private void showPerfectInfoDialog(final Activity activity, String message) {
        // Both buttons only clear the busy flag, and neither reports to the callback. Confirm also
        // opens the trade order screen with arguments 1 and 33.
        dialog = new CommonDialog();
        dialog.setMessage("提示");
        dialog.setContentText(message);
        dialog.setConfirmButton("立即完善", new CommonDialog.DialogListener() {
            public void onListener() {
                TradeSession.openTradeOrder(activity, 1, null, null, 33);
                processing = false;
            }
        });
        dialog.setCancelButton("知道了", new CommonDialog.DialogListener() {
            public void onListener() {
                processing = false;
            }
        });
        dialog.setCancelable(false);
        dialog.showDialog(activity);
    }

    /**
     * 开通状态相关提示框
     *
     * @param message
     */
    private void showOpenSignDialog(BaseFragment baseFragment, String message, final String url, final boolean jumpCancel) {
        // Needs a non-null fragment: the dialog is shown on the fragment's activity, and confirm
        // starts the browser through it.
        fragment = baseFragment;
        dialog = new CommonDialog();
        dialog.setMessage("信息提示");
        dialog.setContentText(message);

        dialog.setConfirmButton("确定", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                // The browser gets request code 2, type 100, and the message under "names".
                Intent intent = new Intent(fragment.getActivity(), BrowserActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("nexturl", url);
                bundle.putString("names", message);
                bundle.putInt("type", 100);
                intent.putExtras(bundle);
                fragment.startActivityForResult(intent, 2);
                processing = false;
            }
        });
        // Cancel exits trading when jumpCancel is set, and finishes otherwise.
        dialog.setCancelButton("取消", new CommonDialog.DialogListener() {
            public void onListener() {
                processing = false;
                if (jumpCancel) {
                    dismissMenuDialog(fragment.getActivity());
                } else {
                    callback.onFinish();
                }
            }
        });
        dialog.setCancelable(false);
        dialog.showDialog(fragment.getActivity());
    }

    /**
     * 风险测评
     *
     * @param activity
     */
    private void openRiskEvaluation(Activity activity) {
        TradeSession.openFunction(activity, 2);
    }

    /**
     * 退出委托并关闭委托菜单或两融主界面上的弹窗
     *
     * @param activity
     */
    private void dismissMenuDialog(Activity activity) {
        // The order is: log out of the trade session, clear the account list, exit trading, then
        // dismiss any visible dialog on the saved fragment.
        TradeSession.logout();
        TradeAccountManager.getInstance().clear();
        TradeSession.exitTrade(activity);
        // With no saved fragment, or a fragment of another type, only the first three steps run.
        if (fragment instanceof TradeMenuGpNew) {
            if (((TradeMenuGpNew) fragment).confirmDialog != null && ((TradeMenuGpNew) fragment).confirmDialog.isVisible()) {
                ((TradeMenuGpNew) fragment).confirmDialog.dismiss();
            }
        } else if (fragment instanceof MarginMenuMainFragmentNew) {
            if (((MarginMenuMainFragmentNew) fragment).messageDialog != null && ((MarginMenuMainFragmentNew) fragment).messageDialog.isVisible()) {
                ((MarginMenuMainFragmentNew) fragment).messageDialog.dismiss();
            }
        }

    }

    /**
     * 风险测评，结束后继续后续流程
     *
     * @param activity
     */
    private void openRiskEvaluationWithCallback(Activity activity) {
        // Opens function 2 and continues the flow through onFinish once the evaluation reports
        // done.
        TradeSession.openFunctionWithCallback(activity, 2, new FundWebHelper.FailureCallback() {
            @Override
            public void onDone() {
                callback.onFinish();
            }
        });
    }

    /**
     * 发送适当性查询
     */
    private void sendAppropriatenessQuery() {
        // Sends query 12362 with AppropriatenessMenu.riskLevel, or an empty string when it is
        // null, in field 1322. The reply is handled under signRequest.
        String level = Functions.nonNull(AppropriatenessMenu.riskLevel);
        QueryResult result = TradeSession.createQuery("12362")
                .put("1322", level);
        Packet[] packets = new Packet[]{new Packet(result
                .build())};
        signRequest = new TradeRequest(packets);
        signRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(signRequest);
    }

    /**
     * 查询签署信息
     *
     * @param requestAgain 请求标识，随请求返回
     * @param value        签署功能号
     */
    public void sendSignQuery(String requestAgain, int value) {
        // The function value goes in field 1026.
        QueryResult result = TradeSession.createQuery("12376").put("1026", value);
        Packet[] packets = new Packet[]{new Packet(result
                .build())};
        queryRequest = new TradeRequest(packets);
        queryRequest.setListener(this);
        // The tag travels as user data so that handleResponse can tell the first reply ("0") from
        // the follow-up ("1").
        queryRequest.setUserData(requestAgain);
        NetworkManager.getInstance().sendRequest(queryRequest);
    }

    /**
     * 查询是否需要弹出开通提示
     */
    public void sendCheckQuery() {
        // Query 22036 with 0 in field 1026. Its reply either finishes or shows the open-sign
        // dialog.
        QueryResult result = TradeSession.createQuery("22036").put("1026", 0);
        Packet[] packets = new Packet[]{new Packet(result
                .build())};
        checkRequest = new TradeRequest(packets);
        checkRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(checkRequest);
    }

    public void handleResponse(Request2 request, Response2 response) {
        // Replies are parsed only when the null-packet check returns true. The branches compare
        // the request by identity with the three stored requests.
        Packet packet = ((TradeResponse) response).getPacket();
        if (Packet.showFailToastIfNull(packet, ActivityTracker.getInstance().getCurrentActivity())) {
            QueryResult result = QueryResult.parse(packet
                    .getData());
            // A failed reply reports its message, and any reply with rows also reports row 0's
            // field 1208, both through onError.
            if (request == signRequest) {
                if (!result.isSuccess()) {
                    notifyResult(result.getMessage());
                }
                if (result.getRowCount() != 0) {
                    notifyResult(result.getString(0, "1208"));
                }
            } else if (request == queryRequest) {
                if (!result.isSuccess()) {
                    notifyResult(result.getMessage());
                } else if (result.getRowCount() != 0) {
                    // The tag read back decides whether this is the first or the follow-up sign
                    // reply.
                    String isAirequest = (String) request.getUserData();
                    int dataSize = result.getRowCount();
                    String status;
                    if (isAirequest.equals("1")) {
                        if (dataSize > 0) {
                            Hashtable<String, String>[] temp = result.getRows();
                            if (temp != null && temp.length == 1) {
                                signDataFirst = temp[0];
                            }
                        }
                        //签署状态
                        status = result.getInt(0, "1863") + "";
                        result.getString(0, "1864");
                        result.getString(0, "1865");
                        // For tag "1", a reply with exactly one row becomes signDataFirst. Status
                        // 0 then opens the sign screen with that row.
                        if (status.equals("0") && signDataFirst != null) {
                            openSignActivity(signDataFirst);
                        }
                    } else if (isAirequest.equals("0")) {
                        // For tag "0", a single row is kept as signDataSecond. Status 0 shows the
                        // sign prompt with the fixed text, and status 1 sends the follow-up query
                        // with tag "1" and value 8.
                        if (dataSize > 0) {
                            Hashtable<String, String>[] temp = result.getRows();
                            if (temp != null && temp.length == 1) {
                                signDataSecond = temp[0];
                            }
                        }
                        //签署状态
                        status = result.getInt(0, "1863") + "";
                        result.getString(0, "1864");
                        String isToSign = result.getString(0, "1865");
                        if (status.equals("0")) {
                            String content = "您尚未签署《电子签名约定书》，因此无法签署《客户参与首次公开发行股票网上发行相关事项约定书》，请先行签署《电子签约定书》！";
                            showSignPrompt(isAirequest, isToSign.equals(content) ? isToSign : content);
                        } else if (status.equals("1")) {
                            //再次请求签署信息
                            sendSignQuery("1", 8);
                        }

                    }
                }
            } else if (request == checkRequest) {
                // A check reply that fails or has no rows finishes. Otherwise row 0's fields 1083
                // and 6227 become the text and link of an open-sign dialog whose cancel exits
                // trading.
                if (!result.isSuccess()) {
                    callback.onFinish();
                } else {
                    if (result.getRowCount() == 0) {
                        callback.onFinish();
                    } else {
                        String content = result.getString(0, "1083");
                        String url = result.getString(0, "6227");
                        showOpenSignDialog(fragment, content, url, true);
                    }
                }
            }
        }
    }

    /**
     * The table must be non-null, since its fields are read straight away.
     */
    private void openSignActivity(Hashtable<String, String> table) {
        //签署状态
        String status = Functions.nonNull(table.get("1863")) + "";
        String sign = "";

        // Status 1 is reported through onError as already signed, and nothing more happens.
        if (status.equals("1")) {
            sign = "\t\t已签署";
            notifyResult(sign);
            return;
        }
        //判断是否允许签约
        String perSign = Functions.nonNull(table.get("1871"));
        // A value of 0 in field 1871 is reported as not allowed, and the screen is not opened.
        if (perSign.equals("0")) {
            sign = "不允许签约";
            notifyResult(sign);
            return;
        }

        String type = Functions.nonNull(table.get("1021"));

        Functions.nonNull(table.get("1862"));
        Functions.nonNull(table.get("1043"));
        //签署类型
        String signType = Functions.nonNull(table.get("1819"));
        //签署基金代码
        String fundCode = Functions.nonNull(table.get("1090"));
        //签署基金公司
        String company = Functions.nonNull(table.get("1115"));

        //协议
        String code = Functions.nonNull(table.get("1864"));
        //提示文本
        String prompttext = Functions.nonNull(table.get("1865"));
        Functions.nonNull(table.get("1866"));
        //订购协议
        String document = Functions.nonNull(table.get("1867"));

        //接口名称
        String callAPI = Functions.nonNull(table.get("1800"));
        //申购最小限额
        String limits = Functions.nonNull(table.get("6007"));
        //买入时提示本金
        String captial = Functions.nonNull(table.get("6008"));

        // The row's fields are copied into the bundle under the e-sign screen's keys, and empty
        // strings replace any missing fields.
        Bundle bundle = new Bundle();
        bundle.putInt("id_Mark", 12376);
        bundle.putString("id_fundcode", fundCode);
        bundle.putString("id_fundcompany", company);
        bundle.putString("id_document", document);
        bundle.putString("id_callARG", callAPI);
        bundle.putString("id_protocol", code);
        bundle.putString("id_prompttext", prompttext);
        bundle.putString("id_signtype", signType);
        bundle.putString("id_accounttype", type);
        bundle.putString("id_limits", limits);
        bundle.putString("id_captial", captial);
        // Without a saved fragment the bundle is built but no screen starts. With one, the e-sign
        // screen starts with request code 0.
        if (fragment != null) {
            Intent intent = new Intent(fragment.getActivity(), CashBaoElectronSign.class);
            intent.putExtras(bundle);
            fragment.startActivityForResult(intent, 0);
        }
    }

    /**
     * Skips the first step and asks directly for the tag "1" reply, which opens the sign screen
     * when the status is 0.
     */
    public void startSign() {
        sendSignQuery("1", 8);
    }

    /**
     * Does nothing without a fragment; the dialog is shown on that fragment's activity.
     */
    private void showSignPrompt(final String type, String message) {
        if (fragment != null) {
            dialog = new CommonDialog();
            dialog.setMessage("提示");
            dialog.setContentText(message);

            dialog.setConfirmButton("马上签署", new CommonDialog.DialogListener() {
                public void onListener() {
                    // Type "8" signs with the first-step row and type "0" with the second-step
                    // row.
                    if (type.equals("8")) {
                        openSignActivity(signDataFirst);
                    } else if (type.equals("0")) {
                        openSignActivity(signDataSecond);
                    }
                }
            });
            dialog.setCancelButton("稍后签署", new CommonDialog.DialogListener() {
                public void onListener() {
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            });
            dialog.setCancelable(false);
            dialog.showDialog(fragment.getActivity());
        }
    }

    /**
     * Every failure and status text is routed to onError, so the callback must be non-null.
     */
    public void notifyResult(String message) {
        callback.onError(message);
    }

    /**
     * Network errors and timeouts trigger no callback, so the caller gets neither onFinish nor
     * onError for them.
     */
    @Override
    public void netException(Request2 request, Exception ex) {
    }

    @Override
    public void handleTimeout(Request2 request) {
    }

    @Override
    public void onVerified() {
        // After verification, pending action 3 sends the appropriateness query and action 7
        // accepts with code 1. In every case the action is cleared and the flow finishes.
        processing = false;
        if (!TextUtils.isEmpty(pendingAction)) {
            if (pendingAction.equals("3")) {
                sendAppropriatenessQuery();
            } else if (pendingAction.equals("7")) {
                AppropriatenessFlow.getInstance().requestByCode("1");
            }
        }
        pendingAction = null;
        callback.onFinish();
    }

    @Override
    public void onCodeReceived(String phone) {
        // Receiving a code ends the flow without running the pending action.
        pendingAction = null;
        processing = false;
        callback.onFinish();
    }

    /**
     * 关闭当前弹窗
     */
    public void dismissDialog() {
        // Only acts while busy. Once a button has cleared the flag, the shared dialog is left
        // alone.
        if (processing) {
            processing = false;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * 查询前显示loading
     */
    public void showLoading(Activity activity) {
        // A null activity, or one that is not a BaseActivity, gets no loading dialog. The dialog
        // is non-cancelable while shown, and hideLoading makes it cancelable again.
        if (activity != null && activity instanceof BaseActivity) {
            Dialog dialog = ((BaseActivity) activity).getLoadingDialog();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * 查询结束后隐藏
     */
    public void hideLoading(Activity activity) {
        if (activity != null && activity instanceof BaseActivity) {
            Dialog dialog = ((BaseActivity) activity).getLoadingDialog();
            dialog.setCancelable(true);
            dialog.dismiss();
        }
    }

    /**
     * 判断该天是否显示
     *
     * @param url
     * @return boolean
     */
    private boolean isFirstShowToday(Activity activity, String url) {
        // The preference holds a date in yyyy-MM-dd form and a url joined by a comma. The notice
        // counts as new when nothing is saved, when the date differs from today, or when the url
        // differs.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String today = format.format(new Date());
        SharedPreferences preferences = activity.getSharedPreferences("isToday", 0);
        String saved = preferences.getString("Time", "");
        if (TextUtils.isEmpty(saved)) {
            return true;
        }
        // A saved value without a comma compares against an empty url.
        String[] savedParts = saved.split(",");
        String savedDate = savedParts[0];
        String savedUrl = savedParts.length >= 2 ? savedParts[1] : "";
        return !savedDate.equals(today) || !savedUrl.equals(url);
    }


    /**
     * Returns whether the tip should be shown for the current account, type and record version,
     * updating the stored records as a side effect.
     */
    private boolean checkTipRecord() {
        boolean isNeedToShow = true;
        boolean isFirstTip = false;
        String version = TradeSession.getRecordVersion(0);
        // Each record has the form account:accountType:version, and the records are joined by
        // commas.
        String record = TradeConfig.accountNumber + ":" + TradeSession.accountType + ":" + version;

        // A null record list starts empty, and the current record is appended to it below.
        if (AppSettings.tradeTipRecords == null) {
            AppSettings.tradeTipRecords = new String();
        } else {
            String[] itemArray = AppSettings.tradeTipRecords.split(",");
            if (itemArray != null && itemArray.length > 0) {
                for (int i = 0; i < itemArray.length; ++i) {
                    String[] tar = itemArray[i].split(":");
                    // Only well-formed three-part entries for this account and type are
                    // considered. The same version suppresses the tip; a different version is
                    // replaced in place by the current record and saved under key 55.
                    if (tar != null && tar.length == 3) {
                        if (tar[0].equals(TradeConfig.accountNumber) && tar[1].equals("" + TradeSession.accountType)) {
                            if (tar[2].equals(version)) {
                                isNeedToShow = false;
                            } else {
                                String old = record;
                                AppSettings.tradeTipRecords = AppSettings.tradeTipRecords.replace(itemArray[i], old);
                                AppSettings.getInstance().save(55);
                            }
                            isFirstTip = true;
                        }
                    }
                }
            }
        }

        // With no entry for this account and type, the record is appended with a trailing comma,
        // saved, and the tip is shown. For example, records A:1:v1 with account A, type 1 and
        // version v2 become A:1:v2 and return true; the next call then returns false.
        if (!isFirstTip) {
            AppSettings.tradeTipRecords += record + ",";
            AppSettings.getInstance().save(55);
        }
        return isNeedToShow;
    }

    /**
     * 验证结果回调接口
     */
    public interface ResultCallback {
        /**
         * Continue with the next step of the caller's flow.
         */
        void onFinish();

        /**
         * Receives server messages and sign status texts passed on by notifyResult.
         */
        void onError(String message);

        /**
         * Called when showTipByIndex gets an index past the end of the account list.
         */
        void onRetry();
    }

    /**
     * 确认操作回调接口
     */
    public interface ConfirmCallback {
        /**
         * Runs in place of onFinish when a dialog is given a confirm action.
         */
        void onConfirm();
    }

    /**
     * Applies tick values to the dialog it was built with. A positive value shows the label with
     * the remaining seconds and greys both buttons. Zero restores the plain label, turns both
     * buttons blue and stops ticking.
     */
    private class CountdownHandler extends Handler {
        CommonDialog dialog = null;

        public CountdownHandler(CommonDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Ticks are dropped once the dialog is hidden or missing.
            if (dialog != null && !dialog.isHidden()) {
                int intCountdown = msg.what;
                if (intCountdown > 0) {
                    // With label 签署 and tick 3, the button reads 签署（3）.
                    dialog.setConfirmText(positiveLabel + "（"
                            + intCountdown + "）");
                    dialog.setConfirmTextColor(dialog
                            .getResources().getColor(R.color.dialog_gray));
                    dialog.setCancelTextColor(dialog
                            .getResources().getColor(R.color.dialog_gray));
                } else {
                    // Restores the label that the builder stored in positiveLabel.
                    dialog.setConfirmText(positiveLabel);
                    dialog.setConfirmTextColor(dialog
                            .getResources().getColor(R.color.dialog_blue));
                    dialog.setCancelTextColor(dialog
                            .getResources().getColor(R.color.dialog_blue));
                    stopCountdown();
                }
            }
        }
    }
}
