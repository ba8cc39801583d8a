package com.android.dazhihui.ui.delegate.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.CommonDialog.DialogListener;
import com.android.dazhihui.ui.delegate.model.QueryResult;

import java.util.Hashtable;

/**
 * Fragment twin of DelegateBaseActivity: the trade prompts and screen starts, and the loading
 * dialog of sendRequestWithDialog closed when the answer, a timeout or an error arrives.
 */
public class DelegateBaseFragment extends BaseFragment {
    private final Hashtable<Integer, Hashtable<String, String>> rowData = new Hashtable<Integer, Hashtable<String, String>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    /** Reads the fragment arguments (category, flags) before the views are built. */
    public void readArguments() {
    }

    @Override
    public void onShowChanged(boolean shown) {
        super.onShowChanged(shown);
        if (shown) {
            onShow();
        }
    }

    /** The page is shown again (tab switched back, screen returned to). */
    public void onShow() {
    }

    private void dismissLoading() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            Dialog dialog = ((BaseActivity) activity).getLoadingDialog();
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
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

    public void startScreen(Class<?> screen) {
        startScreen(screen, null);
    }

    public void startScreen(Class<?> screen, Bundle extras) {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /** A prompt with one confirm button. */
    public void showMessage(String message) {
        showMessage(message, false);
    }

    /** A prompt with one confirm button; with finishOnConfirm the hosting screen closes on confirm. */
    public void showMessage(String message, final boolean finishOnConfirm) {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        CommonDialog dialog = new CommonDialog();
        dialog.setMessage(getString(R.string.warn));
        dialog.setContentText(message);
        dialog.setConfirmButton(getString(R.string.confirm), new DialogListener() {
            @Override
            public void onListener() {
                if (finishOnConfirm) {
                    activity.finish();
                }
            }
        });
        dialog.setCancelable(false);
        dialog.showDialog(activity);
    }

    /** As DelegateBaseActivity.showDialog: an empty text without a listener leaves that button out. */
    @Override
    public void showDialog(String title, String content, String confirmText, String cancelText,
                           DialogListener confirmListener, DialogListener cancelListener, DialogListener dismissListener) {
        DelegateBaseActivity.showDialog(getActivity(), title, content, confirmText, cancelText, confirmListener,
                cancelListener, dismissListener);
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

    /** Keeps the rows of a paged query answer; the first row is stored at offset. */
    public void saveQueryResult(QueryResult result, int offset) {
        if (offset == 0) {
            rowData.clear();
        }
        if (result == null || result.getRows() == null) {
            return;
        }
        Hashtable<String, String>[] rows = result.getRows();
        for (int i = 0; i < rows.length; i++) {
            rowData.put(offset + i, rows[i]);
        }
    }

    /** A row kept by saveQueryResult, or null. */
    public Hashtable<String, String> getRowData(int index) {
        return rowData.get(index);
    }

    /** The hosting screen's loading dialog. */
    public Dialog getLoadingDialog() {
        return ((BaseActivity) getActivity()).getLoadingDialog();
    }
}
