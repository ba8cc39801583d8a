/*
 * Shows the upgrade's built-in screens on whichever activity is in front: an information dialog
 * that starts the download through the given UpgradeAction, a progress dialog, and install toasts.
 * The progress dialog is created on the first STARTED or DOWNLOADING call and updated by later
 * ones. getDefaultDialog returns a handler that always answers true, so the caller falls back to
 * these methods. That one progress dialog is the only state shared across calls, and it is dropped
 * when any other download state arrives.
 */
package com.jalvirex.framework.support.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;

/**
 * The framework's own upgrade dialogs (built in code): the new version's information with
 * "update" / "later" (no "later" when forced), a progress dialog while downloading (with "cancel"
 * unless isHideBottomLayout), and a toast for the H5 package install.
 */
public class UpgradeDefaultDialogManager {

    /** Hides the download dialog's cancel button (upgrade started by the H5 page). */
    public boolean isHideBottomLayout;

    private final Activity mActivity;
    private ProgressDialog mProgressDialog;

    public UpgradeDefaultDialogManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Prefers the framework's current foreground activity, so dialogs appear over the screen the
     * user sees now. The constructor's activity is the fallback when none is recorded.
     */
    private Activity activity() {
        Activity current = JalvirexInitializer.getInstance().getCurActivity();
        return current != null ? current : mActivity;
    }

    /** The default dialog set: every call asks for the default dialog. */
    public OnUserDefineDialog getDefaultDialog() {
        return new OnUserDefineDialog() {
            @Override
            public boolean onShowInfoDialog(VersionBaseInfo versionBaseInfo, NewUpgradeManager.UpgradeMode upgradeMode, UpgradeAction upgradeAction) {
                return true;
            }

            @Override
            public boolean onDownloadDialog(ProgressInfo progressInfo, NewUpgradeManager.DownLoadState downLoadState,
                                            NewUpgradeManager.UpgradeMode upgradeMode, UpgradeAction upgradeAction) {
                return true;
            }

            @Override
            public boolean onInstallDialog(NewUpgradeManager.InstallState installState) {
                return true;
            }
        };
    }

    public void showDefaultInfoDialog(VersionBaseInfo info, NewUpgradeManager.UpgradeMode upgradeMode, final UpgradeAction action) {
        Activity activity = activity();
        // A null or finishing activity cannot show a dialog, so the call is skipped and nothing is
        // queued for later.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // In FORCE mode the dialog cannot be dismissed with back and has no later button, so
        // update is the only exit. A null version name leaves just the title text.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + (info.getVersion_name() == null ? "" : info.getVersion_name()))
                .setMessage(info.getDescription())
                .setCancelable(upgradeMode != NewUpgradeManager.UpgradeMode.FORCE)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        action.startDownload();
                    }
                });
        if (upgradeMode != NewUpgradeManager.UpgradeMode.FORCE) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    public void downloadDialog(ProgressInfo progressInfo, NewUpgradeManager.DownLoadState state,
                               NewUpgradeManager.UpgradeMode upgradeMode, final UpgradeAction action) {
        Activity activity = activity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (state) {
            case STARTED:
            case DOWNLOADING:
                // Created once per download: later DOWNLOADING calls only move the bar. The dialog
                // cannot be cancelled with back, only with its button.
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(activity);
                    mProgressDialog.setTitle("正在下载更新");
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mProgressDialog.setMax(100);
                    mProgressDialog.setCancelable(false);
                    // The cancel button is added only when neither the H5 flag nor FORCE mode is
                    // set. Without it, the dialog stays until a non-download state arrives.
                    if (!isHideBottomLayout && upgradeMode != NewUpgradeManager.UpgradeMode.FORCE) {
                        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                action.cancelDownload();
                            }
                        });
                    }
                    mProgressDialog.show();
                }
                // A null progress leaves the bar where it was, for example at 0 right after
                // creation.
                if (progressInfo != null) {
                    mProgressDialog.setProgress(progressInfo.progressValue);
                }
                break;
            default:
                // Any other state ends the download view, and clearing the field lets the next
                // STARTED build a fresh dialog. Only FAILED also shows a toast.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                if (state == NewUpgradeManager.DownLoadState.FAILED) {
                    Toast.makeText(activity, "下载更新失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public void installDialog(NewUpgradeManager.InstallState installState) {
        Activity activity = activity();
        if (activity == null) {
            return;
        }
        // INSTALLING and SUCCEED get their own texts; any other value, null included, falls to the
        // failure text. Unlike the dialogs, a finishing activity is not skipped here.
        String text = installState == NewUpgradeManager.InstallState.INSTALLING ? "正在安装更新"
                : installState == NewUpgradeManager.InstallState.SUCCEED ? "更新完成" : "更新安装失败";
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
