/*
 * Shows a one-off notice or upgrade prompt chosen by the "screenId" extra and sends the user
 * onward according to the answer. init reads the extras; ids 1 and 2 hand off to TaskManager's
 * update flow, and other ids get a CommonDialog from showNotice. onCreateDialog builds a managed
 * upgrade dialog for ids 1 and 2 and keeps it in the dialog field so its buttons can dismiss it.
 * Each choice in the dialogs built here ends in handleResult. handleResult opens the next screen,
 * starts the update download or finishes, depending on screenId and whether the user accepted,
 * then clears the account name that the dialogs use as body text.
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
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.delegate.helper.RedirectRouter;
import com.android.dazhihui.ui.delegate.helper.RedirectServiceData;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.UpdateDialog;
import com.android.dazhihui.util.TaskManager;
import com.android.dazhihui.R;

public class TestBulletScreen extends BaseActivity {


	/**
	 * Selects both the prompt and handleResult's reaction: 1 and 2 are upgrade prompts, 10 is the
	 * market-risk notice, and any other value gets the plain notice.
	 */
	private int screenId;
	private String title, nextUrl;
	/**
	 * Kept so the dialog's own buttons, and a later rebuild in onCreateDialog, can dismiss it.
	 */
	private AlertDialog dialog;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.bullet_layout);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			screenId = extras.getInt("screenId");
			title = extras.getString("title");
			// Defaults to an empty string when the extra is absent, so the update call never
			// receives null from here.
			nextUrl = extras.getString("nexturl", "");

			if (title == null) {
				title = getString(R.string.gonggao);
			}

			// The prompt is shown only on first creation, so recreating the activity does not
			// stack a second prompt.
			if(savedInstanceState==null){
				if(screenId==1 || screenId==2){
					TaskManager.getInstance().startUpdate(false, true, nextUrl,
							new UpdateDialog.UpgradeListener() {
								@Override
								public void onAction() {
									finish();
								}
							});
				}else{
					showNotice(screenId);
				}
			}
		}
	}

	private void showNotice(int ScreenId) {
		CommonDialog commonDialog = new CommonDialog();
		switch (ScreenId) {
		case 10:
			final String marketRiskContent = getString(R.string.market_risk_content);
			// The stored account name is cleared first; this notice takes its body from a string
			// resource instead.
			ServerConnectionManager.getInstance().setAccountName(null);
			commonDialog.setMessage(title);
			commonDialog.setContentText(marketRiskContent);
			commonDialog.setConfirmButton(getString(R.string.agree),new CommonDialog.DialogListener() {
				@Override
				public void onListener() {
					DatabaseManager dbm = DatabaseManager.getInstance();
					// Agreeing records 0 under "FIRST_WARN" and closes the database manager before
					// handleResult(true) opens the next screen.
					dbm.putInt("FIRST_WARN", 0);
					dbm.close();
					handleResult(true);
				}
			});
			commonDialog.setCancelButton(getString(R.string.quit),new CommonDialog.DialogListener() {
				@Override
				public void onListener() {
					handleResult(false);
				}
			});
			// The search key, dismissal and quit all count as declining; with screenId 10,
			// handleResult(false) then only finishes.
			commonDialog.setSearchKeyListener(new CommonDialog.DialogListener() {
				@Override
				public void onListener() {
					handleResult(false);
				}
			});
			commonDialog.setDismissListener(new CommonDialog.DialogListener() {
				@Override
				public void onListener() {
					handleResult(false);
				}
			});
			break;
		default:
			commonDialog.setMessage(title);
			// The plain notice shows the account name held by ServerConnectionManager as its text.
			commonDialog.setContentText(ServerConnectionManager.getInstance().getAccountName());
			commonDialog.setConfirmButton(getString(R.string.confirm),new CommonDialog.DialogListener() {
				@Override
				public void onListener() {
					handleResult(true);
				}
			});
			// Every way out of the plain notice counts as accepting: screenId 0 then opens the
			// next screen and 3 only finishes.
			commonDialog.setSearchKeyListener(new CommonDialog.DialogListener() {
				@Override
				public void onListener() {
					handleResult(true);
				}
			});
			commonDialog.setDismissListener(new CommonDialog.DialogListener() {
				@Override
				public void onListener() {
					handleResult(true);
				}
			});
			break;
		}
		commonDialog.showDialog(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Stays null for any id other than 1 or 2.
		AlertDialog alertDialog = null;
		switch (id) {
		case 1:
		case 2:
			title = getString(R.string.xtsjts);
			getString(R.string.xzsj);
			getString(R.string.xczs);
			break;
		}

		if (id == 1 || id == 2) {
			ScrollView dlgView = (ScrollView) LayoutInflater.from(this)
					.inflate(R.layout.update_layout, null);
			TextView version1 = (TextView) dlgView.findViewById(R.id.update_tx01);
			TextView version2 = (TextView) dlgView.findViewById(R.id.update_tx02);
			TextView descriptionTextView = (TextView) dlgView.findViewById(R.id.update_tx03);
			View cancelButton = dlgView.findViewById(R.id.update_cancel_menu);
			View okButton = dlgView.findViewById(R.id.update_ok_menu);
			final CheckBox checkBox = (CheckBox) dlgView.findViewById(R.id.update_cb);
			View checkBoxGroup = dlgView.findViewById(R.id.update_cb_group);
			// The checkbox starts from the saved tip-update state. Its group is hidden, so the box
			// keeps this value and each exit writes that same value back.
			if (ServerConnectionManager.getInstance().getTipUpdateState() == 1) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
			checkBoxGroup.setVisibility(View.GONE);

			version1.setText(getString(R.string.nowversion)
					+ ServerConnectionManager.getInstance().getVersionName());
			version2.setText(getString(R.string.newversion)
					+ ServerConnectionManager.getInstance().getNewVersion());
			descriptionTextView.setText(ServerConnectionManager.getInstance().getAccountName());

			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
					if (checkBox.isChecked()) {
						ServerConnectionManager.getInstance().setTipUpdateState(1);
					} else {
						ServerConnectionManager.getInstance().setTipUpdateState(0);
					}
					handleResult(false);
				}
			});
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}

					// handleResult may call finish, but the lines after it still run and save the
					// checkbox state.
					handleResult(true);
					if (checkBox.isChecked()) {
						ServerConnectionManager.getInstance().setTipUpdateState(1);
					} else {
						ServerConnectionManager.getInstance().setTipUpdateState(0);
					}
				}
			});
			// Any earlier dialog is dismissed before the field is replaced, so it is not left
			// showing.
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = new AlertDialog.Builder(new ContextThemeWrapper(this,
					R.style.Theme_dialog_Transparent)).setView(dlgView)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (checkBox.isChecked()) {
								ServerConnectionManager.getInstance().setTipUpdateState(1);
							} else {
								ServerConnectionManager.getInstance().setTipUpdateState(0);
							}
							handleResult(false);
						}
					}).create();
			alertDialog = dialog;
		}
		return alertDialog;
	}

	/**
	 * For true, 0 and 10 open the next screen and finish, 1 and 2 start the update, and 3
	 * finishes. For false, screenId 1 still opens the next screen, then every id finishes. For
	 * example, screenId 2 declined just finishes.
	 */
	private void handleResult(boolean result) {
		if (result) {
			switch (screenId) {
			case 0:
			case 10:
				openNextScreen();
				finish();
				break;
			case 1:
			case 2:
				// If DownloadService.startDownload returns false and an update URL exists, the URL
				// is opened with an ACTION_VIEW intent instead.
				if (!DownloadService.startDownload(this, ServerConnectionManager
						.getInstance().getUpdateUrl(), false, true)
						&& !TextUtils.isEmpty(ServerConnectionManager.getInstance()
								.getUpdateUrl())) {
					Uri file = Uri.parse(ServerConnectionManager.getInstance().getUpdateUrl());
					Intent it = new Intent(Intent.ACTION_VIEW, file);
					startActivity(it);
				}
				finish();
				break;
			case 3:
				finish();
				break;
			}
		} else {
			switch (screenId) {
			case 1:
				openNextScreen();
				break;
			}
			finish();
		}
		// Cleared after every result so a later notice does not show stale account text.
		ServerConnectionManager.getInstance().setAccountName(null);
	}
	/**
	 * A logged-out user is sent to the intent RedirectRouter resolves; a logged-in user goes to
	 * LeadScreen with "gallry" set to 1.
	 */
	private void openNextScreen() {
		Intent intent;
		if (!ServerConnectionManager.getInstance().isLoggedIn()) {
			intent = RedirectRouter.resolveIntent(new RedirectServiceData(this, null, 2));
			startActivity(intent);
		} else {
			Bundle bd = new Bundle();
			bd.putInt("gallry", 1);
			intent = new Intent(this, LeadScreen.class);
			intent.putExtras(bd);
			startActivity(intent);
		}
	}
}
