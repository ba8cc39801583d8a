/*
 * Runs a short-lived screen chosen by the "screenId" extra. Types 1 and 2 hand off to an APK
 * update check. Every other type shows a CommonDialog notice titled by the "title" extra, or by a
 * string resource when that extra is absent. Every dialog outcome ends in finishWithChoice, which
 * uses screenType to open the guide or redirect screen, start an update download, or just close.
 * Notice bodies and the update dialog's text are read from ServerConnectionManager's account name,
 * and finishWithChoice clears that value afterwards.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.db.DatabaseManager;
import com.android.dazhihui.service.DownloadService;
import com.android.dazhihui.ui.controller.AppController;
import com.android.dazhihui.ui.delegate.helper.RedirectRouter;
import com.android.dazhihui.ui.delegate.helper.RedirectServiceData;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.UpdateDialog;
import com.android.dazhihui.util.ApkUpdater;
import com.android.dazhihui.R;

public class BulletScreen extends BaseActivity {
    /**
     * Update dialog last built by onCreateDialog; its click handlers dismiss it through this
     * field, and a rebuild dismisses the previous one first.
     */
    private AlertDialog dialog;
    private int screenType;
    private String title;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.bullet_layout);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt yields 0 when the key is missing, and finishWithChoice treats type 0 as a
            // pre-entry notice that opens the next screen on acceptance.
            this.screenType = bundle.getInt("screenId");
            this.title = bundle.getString("title");
            if (this.title == null) {
                this.title = getString(R.string.gonggao);
            }
            // Skipped when the activity is restored from saved state, so the update check or
            // notice is not started a second time on recreation.
            if (savedInstanceState == null) {
                if (this.screenType == 1 || this.screenType == 2) {
                    // This activity does not show the update prompt itself; it only finishes when
                    // ApkUpdater reports an action through the listener.
                    ApkUpdater.getInstance().checkAndUpdate(false, true, new UpdateDialog.UpgradeListener() {
                        @Override
                        public void onAction() {
                            BulletScreen.this.finish();
                        }
                    });
                } else {
                    // Every other type, including 0, 3 and 10, goes through showNotice.
                    showNotice(this.screenType);
                }
            }
        }
    }

    /**
     * Type 10 shows a risk notice with agree and quit buttons, and only agreeing proceeds. Every
     * other type shows the account-name text with a single confirm button, and every way out
     * counts as acceptance.
     */
    private void showNotice(int screenId) {
        CommonDialog dialog = new CommonDialog();
        if (screenId == 10) {
            String note = getString(R.string.market_risk_content);
            // The risk branch shows fixed resource text, so the account name is cleared here
            // rather than displayed.
            ServerConnectionManager.getInstance().setAccountName(null);
            dialog.setMessage(this.title);
            dialog.setContentText(note);
            dialog.setConfirmButton(getString(R.string.agree), new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    DatabaseManager databaseManager = DatabaseManager.getInstance();
                    // Records FIRST_WARN as 0 and closes the database before moving on.
                    databaseManager.putInt("FIRST_WARN", 0);
                    databaseManager.close();
                    BulletScreen.this.finishWithChoice(true);
                }
            });
            dialog.setCancelButton(getString(R.string.quit), new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    BulletScreen.this.finishWithChoice(false);
                }
            });
            dialog.setSearchKeyListener(new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    BulletScreen.this.finishWithChoice(false);
                }
            });
            // Dismissal counts as refusal. For type 10, finishWithChoice(false) skips
            // openNextScreen because that only runs for type 1, so the activity just finishes.
            dialog.setDismissListener(new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    BulletScreen.this.finishWithChoice(false);
                }
            });
            dialog.showDialog(this);
            return;
        }
        // Non-risk notice: the body is whatever account name ServerConnectionManager holds at this
        // moment.
        dialog.setMessage(this.title);
        dialog.setContentText(ServerConnectionManager.getInstance().getAccountName());
        dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                BulletScreen.this.finishWithChoice(true);
            }
        });
        dialog.setSearchKeyListener(new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                BulletScreen.this.finishWithChoice(true);
            }
        });
        // All three exits pass true. Type 0 therefore opens the next screen, while type 3 only
        // finishes.
        dialog.setDismissListener(new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                BulletScreen.this.finishWithChoice(true);
            }
        });
        dialog.showDialog(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;
        switch (id) {
            case 1:
            case 2:
                // Overwrites the title field with the update prompt title.
                this.title = getString(R.string.xtsjts);
                String confirm = getString(R.string.xzsj);
                String cancel = getString(R.string.xczs);
                break;
            case 3:
                break;
        }
        if (id == 1 || id == 2) {
            LayoutInflater factory = LayoutInflater.from(this);
            final ScrollView contentView = (ScrollView) factory.inflate(R.layout.update_layout, null);
            TextView nowVersion = (TextView) contentView.findViewById(R.id.update_tx01);
            TextView serverVersion = (TextView) contentView.findViewById(R.id.update_tx02);
            TextView content = (TextView) contentView.findViewById(R.id.update_tx03);
            // The view with id update_cancel_menu leads to finishWithChoice(false). The view with
            // id update_ok_menu leads to finishWithChoice(true), which starts the download.
            View confirm2 = contentView.findViewById(R.id.update_cancel_menu);
            View cancel2 = contentView.findViewById(R.id.update_ok_menu);
            final CheckBox stateCheckBox = (CheckBox) contentView.findViewById(R.id.update_cb);
            View stateLayout = contentView.findViewById(R.id.update_cb_group);
            // A stored tip-update state of 1 checks the box; any other value leaves it unchecked.
            if (ServerConnectionManager.getInstance().getTipUpdateState() == 1) {
                stateCheckBox.setChecked(true);
            } else {
                stateCheckBox.setChecked(false);
            }
            // The checkbox is hidden, so every exit path writes back the tip state it was loaded
            // with.
            stateLayout.setVisibility(View.GONE);
            nowVersion.setText(getString(R.string.nowversion) + ServerConnectionManager.getInstance().getVersionName());
            serverVersion.setText(getString(R.string.newversion) + ServerConnectionManager.getInstance().getNewVersion());
            content.setText(ServerConnectionManager.getInstance().getAccountName());
            confirm2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (BulletScreen.this.dialog != null) {
                        BulletScreen.this.dialog.dismiss();
                    }
                    if (stateCheckBox.isChecked()) {
                        ServerConnectionManager.getInstance().setTipUpdateState(1);
                    } else {
                        ServerConnectionManager.getInstance().setTipUpdateState(0);
                    }
                    BulletScreen.this.finishWithChoice(false);
                }
            });
            cancel2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (BulletScreen.this.dialog != null) {
                        BulletScreen.this.dialog.dismiss();
                    }
                    BulletScreen.this.finishWithChoice(true);
                    if (stateCheckBox.isChecked()) {
                        ServerConnectionManager.getInstance().setTipUpdateState(1);
                    } else {
                        ServerConnectionManager.getInstance().setTipUpdateState(0);
                    }
                }
            });
            // Dismisses any dialog built earlier before the field is replaced.
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
            // Wraps the activity in a transparent dialog theme so only the inflated layout is
            // visible.
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, R.style.Theme_dialog_Transparent);
            // Back or outside cancellation behaves like the update_cancel_menu button: it writes
            // the tip state back and finishes without choosing the update.
            this.dialog = new AlertDialog.Builder(contextThemeWrapper).setView(contentView).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (stateCheckBox.isChecked()) {
                        ServerConnectionManager.getInstance().setTipUpdateState(1);
                    } else {
                        ServerConnectionManager.getInstance().setTipUpdateState(0);
                    }
                    BulletScreen.this.finishWithChoice(false);
                }
            }).create();
            return this.dialog;
        }
        return result;
    }

    // Screen types 1 and 2 are update prompts, 0 and 10 are notices shown before entering the app.
    private void finishWithChoice(boolean ok) {
        // Acceptance for types 1 and 2 first tries DownloadService. Only when that returns false
        // and the update URL is non-empty is the URL opened with an ACTION_VIEW intent. Either way
        // the activity then finishes.
        if (ok) {
            if (this.screenType == 0 || this.screenType == 10) {
                openNextScreen();
                finish();
            } else if (this.screenType == 1 || this.screenType == 2) {
                if (!DownloadService.startDownload(this, ServerConnectionManager.getInstance().getUpdateUrl(), false, true) && !TextUtils.isEmpty(ServerConnectionManager.getInstance().getUpdateUrl())) {
                    Uri uri = Uri.parse(ServerConnectionManager.getInstance().getUpdateUrl());
                    startActivity(new Intent("android.intent.action.VIEW", uri));
                }
                finish();
            } else if (this.screenType == 3) {
                finish();
            }
        } else {
            // On refusal only type 1 continues into the app. Type 2 and the notice types just
            // finish.
            if (this.screenType == 1) {
                openNextScreen();
            }
            finish();
        }
        // Runs after every branch, so the account name is cleared whichever choice was made.
        ServerConnectionManager.getInstance().setAccountName(null);
    }

    private void openNextScreen() {
        // Goes to LeadScreen with "gallry" set to 1 when the guide should be shown. Otherwise it
        // starts the intent RedirectRouter resolves for this context with a null payload and 2.
        if (AppController.getInstance().shouldShowGuide()) {
            Bundle extras = new Bundle();
            extras.putInt("gallry", 1);
            Intent intent = new Intent(this, LeadScreen.class);
            intent.putExtras(extras);
            startActivity(intent);
            return;
        }
        startActivity(RedirectRouter.resolveIntent(new RedirectServiceData(this, null, 2)));
    }
}
