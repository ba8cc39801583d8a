package com.android.dazhihui.ui.delegate.screen;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.CommonDialog.DialogListener;

import java.util.Hashtable;

/**
 * Base of the trade screens: requests with a loading dialog, the trade prompts, and the rows of
 * the last paged query (saveQueryResult / getRowData).
 */
public class DelegateBaseActivity extends BaseActivity {
    private final Hashtable<Integer, Hashtable<String, String>> rowData = new Hashtable<Integer, Hashtable<String, String>>();

    /**
     * Sends a request; with showLoading the loading dialog stays until the answer, a timeout or
     * an error arrives.
     */
    public void sendRequest(Request2 request, boolean showLoading) {
        if (showLoading && !isFinishing()) {
            getLoadingDialog().show();
        }
        sendRequest(request);
    }

    private void dismissLoading() {
        Dialog dialog = getLoadingDialog();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        dismissLoading();
    }

    @Override
    public void handleTimeout(Request2 request) {
        dismissLoading();
    }

    @Override
    public void netException(Request2 request, Exception exception) {
        dismissLoading();
    }

    /** A prompt with one confirm button. */
    public void showMessage(String message) {
        showMessage(message, false);
    }

    /** A prompt with one confirm button; with finishOnConfirm the screen closes on confirm. */
    public void showMessage(String message, final boolean finishOnConfirm) {
        if (isFinishing()) {
            return;
        }
        CommonDialog dialog = new CommonDialog();
        dialog.setMessage(getString(R.string.warn));
        dialog.setContentText(message);
        dialog.setConfirmButton(getString(R.string.confirm), new DialogListener() {
            @Override
            public void onListener() {
                if (finishOnConfirm) {
                    finish();
                }
            }
        });
        dialog.setCancelable(false);
        dialog.showDialog(this);
    }

    /** The error prompt: 1 after a timeout, 9 after a connection error, 0 for an empty choice. */
    public void promptError(int type) {
        if (type == 1) {
            showMessage("　　网络请求超时，请重试。");
        } else if (type == 9) {
            showMessage("　　网络连接异常，请重试。");
        } else {
            showMessage("　　暂无数据。");
        }
    }

    /** A dialog with title, content and up to two buttons; an empty text without a listener leaves that button out. */
    public void showDialog(String title, String content, String confirmText, String cancelText,
                           DialogListener confirmListener, DialogListener cancelListener, DialogListener dismissListener) {
        showDialog(this, title, content, confirmText, cancelText, confirmListener, cancelListener, dismissListener);
    }

    /** The dialog of showDialog over any host (DelegateBaseFragment's too). */
    static void showDialog(Activity host, String title, String content, String confirmText, String cancelText,
                           DialogListener confirmListener, DialogListener cancelListener, DialogListener dismissListener) {
        if (host == null || host.isFinishing()) {
            return;
        }
        CommonDialog dialog = new CommonDialog();
        if (!TextUtils.isEmpty(title)) {
            dialog.setMessage(title);
        }
        dialog.setContentText(content);
        if (!TextUtils.isEmpty(confirmText) || confirmListener != null) {
            dialog.setConfirmButton(confirmText, confirmListener);
        }
        if (!TextUtils.isEmpty(cancelText) || cancelListener != null) {
            dialog.setCancelButton(cancelText, cancelListener);
        }
        if (dismissListener != null) {
            dialog.setDismissListener(dismissListener);
        }
        dialog.showDialog(host);
    }

    /** A labelled single-line field added to an order form (numeric: decimal digits only). */
    public static EditText addField(LinearLayout root, String label, boolean numeric) {
        TextView labelView = new TextView(root.getContext());
        labelView.setText(label);
        root.addView(labelView);
        EditText edit = new EditText(root.getContext());
        edit.setHint(label);
        edit.setSingleLine(true);
        if (numeric) {
            edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        root.addView(edit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return edit;
    }

    /** Sends one trade query with the loading dialog; handleResponse matches its answer by the request returned. */
    public TradeRequest sendQuery(QueryResult query) {
        TradeRequest request = new TradeRequest(new Packet[]{new Packet(query.build())});
        registRequestListener(request);
        sendRequest(request, true);
        return request;
    }

    /** The answer to sent, parsed; null when it answers another request or is empty (whose prompt is shown). */
    public QueryResult answerOf(Request2 sent, Request2 request, Response2 response) {
        if (request != sent || !(response instanceof TradeResponse)) {
            return null;
        }
        Packet packet = ((TradeResponse) response).getPacket();
        return Packet.showFailToastIfNull(packet, this) ? QueryResult.parse(packet.getData()) : null;
    }

    /** Keeps the rows of a paged query answer; the first row is stored at offset. */
    public void saveQueryResult(QueryResult result, int offset) {
        if (offset == 0) {
            rowData.clear();
        }
        if (result == null) {
            return;
        }
        Hashtable<String, String>[] rows = result.getRows();
        if (rows == null) {
            return;
        }
        for (int i = 0; i < rows.length; i++) {
            rowData.put(offset + i, rows[i]);
        }
    }

    /** A row kept by saveQueryResult, or null. */
    public Hashtable<String, String> getRowData(int index) {
        return rowData.get(index);
    }
}
