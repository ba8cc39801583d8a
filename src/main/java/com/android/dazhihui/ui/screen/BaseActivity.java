package com.android.dazhihui.ui.screen;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.RequestAdapter;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.CommonDialog.DialogListener;
import com.android.dazhihui.ui.widget.ProgressDialog;
import com.android.dazhihui.util.PermissionHelper;

import java.util.List;

/**
 * Base of the app's screens. onCreate hands over to the init(Bundle) hook, then applies the colour
 * theme (applyTheme hook). Network traffic goes through one RequestAdapter, whose answers reach
 * handleResponse/handleTimeout/netException only while the screen is not finishing; the auto
 * request polls while the screen is resumed. Permission and activity results are relayed to the
 * PermissionHelper set with setPermissionHelper.
 */
public class BaseActivity extends AppCompatActivity implements RequestListener, IRequestAdapterListener {
    protected RequestAdapter requestAdapter = new RequestAdapter() {
        @Override
        public void handleResponseEx(Request2 request, Response2 response) {
            if (!BaseActivity.this.isFinishing()) {
                BaseActivity.this.handleResponse(request, response);
            }
        }

        @Override
        public void netExceptionEx(Request2 request, Exception exception) {
            if (!BaseActivity.this.isFinishing()) {
                BaseActivity.this.netException(request, exception);
            }
        }

        @Override
        public void handleTimeoutEx(Request2 request) {
            if (!BaseActivity.this.isFinishing()) {
                BaseActivity.this.handleTimeout(request);
            }
        }
    };
    protected ScreenState screenState;
    protected PermissionHelper permissionHelper;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.screenState = ServerConnectionManager.getInstance().getColorTheme();
        init(savedInstanceState);
        applyTheme(this.screenState);
    }

    /**
     * Builds the screen (content view, header, first requests).
     */
    protected void init(Bundle savedInstanceState) {
    }

    /**
     * Restyles the screen for the colour theme; called after init and whenever the theme changed
     * while the screen was away.
     */
    protected void applyTheme(ScreenState state) {
        this.screenState = state;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenState state = ServerConnectionManager.getInstance().getColorTheme();
        if (state != null && state != this.screenState) {
            applyTheme(state);
        }
        this.requestAdapter.startAutoRequestPeriod();
        updateFmPlayer();
    }

    @Override
    protected void onStop() {
        this.requestAdapter.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        this.requestAdapter.destory();
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void registRequestListener(Request2 request) {
        this.requestAdapter.registRequestListener(request);
    }

    @Override
    public void removeRequest(Request2 request) {
        this.requestAdapter.removeRequest(request);
    }

    @Override
    public void sendRequest(Request2 request) {
        this.requestAdapter.sendRequest(request);
    }

    @Override
    public void setAutoRequest(Request2 request) {
        this.requestAdapter.setAutoRequest(request);
    }

    @Override
    public void setAutoRequestPeriod(long period) {
        this.requestAdapter.setAutoRequestPeriod(period);
    }

    public void startAutoRequestPeriod() {
        this.requestAdapter.startAutoRequestPeriod();
    }

    public void stopAutoRequestPeriod() {
        this.requestAdapter.stop();
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
    }

    @Override
    public void handleTimeout(Request2 request) {
    }

    @Override
    public void netException(Request2 request, Exception exception) {
    }

    /**
     * The screen's spinner, made on first use.
     */
    public Dialog getLoadingDialog() {
        if (this.loadingDialog == null) {
            this.loadingDialog = ProgressDialog.create(this, ProgressDialog.ProgressStyle.COMMON);
        }
        return this.loadingDialog;
    }

    public void startScreen(Class<?> screen) {
        startScreen(screen, null);
    }

    public void startScreen(Class<?> screen, Bundle extras) {
        Intent intent = new Intent(this, screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public void showToast(String text) {
        if (text != null) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    /**
     * A prompt with one confirm button.
     */
    public void showMessage(String message) {
        if (isFinishing()) {
            return;
        }
        CommonDialog dialog = new CommonDialog();
        dialog.setMessage(getString(R.string.warn));
        dialog.setContentText(message);
        dialog.setConfirmButton(getString(R.string.confirm), (DialogListener) null);
        dialog.showDialog(this);
    }

    /**
     * A dialog with title, content and up to two buttons; an empty title or button text leaves that
     * part out.
     */
    public void showDialog(String title, String content, String confirmText, String cancelText,
                           DialogListener confirmListener, DialogListener cancelListener, DialogListener dismissListener) {
        if (isFinishing()) {
            return;
        }
        CommonDialog dialog = new CommonDialog();
        if (!TextUtils.isEmpty(title)) {
            dialog.setMessage(title);
        }
        dialog.setContentText(content);
        if (!TextUtils.isEmpty(confirmText)) {
            dialog.setConfirmButton(confirmText, confirmListener);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            dialog.setCancelButton(cancelText, cancelListener);
        }
        if (dismissListener != null) {
            dialog.setDismissListener(dismissListener);
        }
        dialog.showDialog(this);
    }

    public PermissionHelper getPermissionHelper() {
        return this.permissionHelper;
    }

    public void setPermissionHelper(PermissionHelper helper) {
        this.permissionHelper = helper;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (this.permissionHelper != null) {
            this.permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.permissionHelper != null) {
            this.permissionHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called by a hosted BaseFragment that saw a configuration change.
     */
    public void onFragmentConfigurationChanged() {
    }

    /**
     * Called when the FM player's state changed; a screen showing the FM bar (id fm_play_layout)
     * refreshes it.
     */
    public void updateFmPlayer() {
        android.view.View bar = findViewById(R.id.fm_play_layout);
        if (bar instanceof com.pelnotra.ui.widget.FMPlayBottomLayout) {
            ((com.pelnotra.ui.widget.FMPlayBottomLayout) bar).refresh();
        }
    }

    /**
     * The FM floating view is hidden while the current screen shows its own FM player bar.
     */
    public static boolean shouldHideFloating() {
        android.app.Activity current = com.android.dazhihui.app.ActivityTracker.getInstance().getCurrentActivity();
        return current != null && current.findViewById(com.android.dazhihui.R.id.fm_play_layout) != null;
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied(List<String> deniedList);
    }
}
