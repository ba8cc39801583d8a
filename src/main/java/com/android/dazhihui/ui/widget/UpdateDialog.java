/*
 * Shows an app-update prompt as a dialog fragment that either runs an upgrade action given by a
 * listener or installs a package already stored at a file path. Callers set the version text,
 * force flag, listeners and file path, then call showDialog. onCreateView binds the views, and
 * refreshViews reads those settings once to pick the button text, tip and close behaviour. While a
 * download runs, updateProgress redraws the bar, size and speed. Dismissing notifies the cancel
 * and dismiss listeners, and a forced update shuts the app down.
 */
package com.android.dazhihui.ui.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.util.ApkUpdater;
import com.android.dazhihui.util.FileProviderUtil;
import com.android.dazhihui.util.SettingsStore;
import com.android.dazhihui.R;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UpdateDialog extends DialogFragment {
	private ImageView closeButton;
	private Button updateButton;
	private TextView versionText;
	private TextView contentText;
	private TextView tipText;
	private CheckBox notHintCheckBox;
	/**
	 * When true, the dialog can't be cancelled, the don't-remind row is hidden, and closing it or
	 * any other dismiss shuts the app down.
	 */
	private boolean forceUpdate;
	private TextView speedText;
	private TextView percentText;
	private TextView sizeText;
	private TextView questionText;
	private SettingsStore preferences;
	private UpgradeListener upgradeListener;
	private UpgradeListener cancelListener;
	/**
	 * Used as the version label and also stored as the value of the UPDATE_NOT_HINT setting when
	 * the box is ticked.
	 */
	private String versionInfo;
	/**
	 * Path of the package the install button hands to FileProviderUtil; it is read only when no
	 * upgrade listener is set.
	 */
	private String filePath;
	private ProgressBar progressBar;
	private LinearLayout hintLayout;
	private RelativeLayout progressLayout;
	private boolean cancelDisabled;
	private DismissListener dismissListener;
	private boolean warnMobileData;
	private String updateContent;
	public interface DismissListener {
		public void onFinished();
	}
	private ServerConnectionManager config = ServerConnectionManager.getInstance();
	String downloadSizeText = "";
	/**
	 * Set by fetchDownloadSize on the calling thread and read by its worker thread.
	 */
	URL downloadUrl = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		View content = inflater.inflate(R.layout.update_dialog, null);
		initViews(content);
		// initViews must run first because it sets the default install click handler that
		// refreshViews may replace. refreshViews reads the setter fields only here, so setters
		// called after the view exists do not change it.
		refreshViews();
		return content;
	}

	private void initViews(View content) {
		preferences = SettingsStore.getInstance(getActivity());
		progressBar = (ProgressBar) content.findViewById(R.id.Pb);
		notHintCheckBox = (CheckBox) content.findViewById(R.id.cbUpdate);
		closeButton = (ImageView) content.findViewById(R.id.btnCancel);
		updateButton = (Button) content.findViewById(R.id.btnUpdate);
		tipText = (TextView) content.findViewById(R.id.tvTip);
		sizeText = (TextView) content.findViewById(R.id.tvSize);
		speedText = (TextView) content.findViewById(R.id.tvSpeed);
		versionText = (TextView) content.findViewById(R.id.tvVersion);
		percentText = (TextView) content.findViewById(R.id.tvPercent);
		contentText = (TextView) content.findViewById(R.id.tvUpdateContent);
		hintLayout = (LinearLayout) content.findViewById(R.id.layHint);
		progressLayout = (RelativeLayout) content.findViewById(R.id.relPb);
		questionText = (TextView) content.findViewById(R.id.question_tv);
		questionText.setText(Html.fromHtml("升级碰到问题，<font color='#3572f1'>点击这里</font>"));
		questionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(ServerConnectionManager.getInstance().getUpdateUrl());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Installs the prepared package and closes; refreshViews replaces this handler
				// when an upgrade listener is set.
				FileProviderUtil.installApk(new File(filePath),DzhApplication.getInstance());
				dismiss();
			}
		});
		notHintCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Ticking records the current versionInfo under UPDATE_NOT_HINT; unticking stores
				// an empty string instead.
				if (isChecked) {
					preferences.putYyzString("UPDATE_NOT_HINT", versionInfo);
				} else {
					preferences.putYyzString("UPDATE_NOT_HINT", "");
				}
			}
		});
	}

	/**
	 * Like forceUpdate, this blocks cancelling and hides the hint row, but closing the dialog does
	 * not shut the app down.
	 */
	public void disableCancel() {
		cancelDisabled = true;
	}

	public void setDismissListener(DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	public void enableMobileWarning() {
		warnMobileData = true;
	}

	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}
	
	private void refreshViews() {
		questionText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
		if (!TextUtils.isEmpty(versionInfo)) {
			versionText.setText(versionInfo);
		}
		if (!TextUtils.isEmpty(updateContent)) {
			contentText.setText(updateContent);
		}
		// With an upgrade listener, the button calls it. Without one, the button installs the file
		// at filePath and the tip text depends on the UPDATE_WIFI setting.
		if (upgradeListener != null) {
			if (warnMobileData) {
				fetchDownloadSize();
			} else {
				tipText.setVisibility(View.GONE);
			}
			updateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					upgradeListener.onAction();
				}
			});
			updateButton.setText("立即升级");
		} else {
			boolean isWiFi = preferences.getYyzBoolean("UPDATE_WIFI", false);
			if (isWiFi) {
				tipText.setText("已在WI-FI下为您准备好新版的安装包");
			} else {
				tipText.setText("安装包已下载好，可直接升级覆盖");
			}
			updateButton.setText("现在安装");
		}
		// setCancelable(false) stops back-key and outside-touch dismissal; the close button still
		// dismisses unless forceUpdate swaps its handler for a shutdown.
		if (forceUpdate || cancelDisabled) {
			setCancelable(false);
			hintLayout.setVisibility(View.GONE);
			if (forceUpdate) {
				// A forced update leaves the app when the dialog is closed
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DzhApplication.getInstance().shutdown();
					}
				});
			}
		}
	}

	public void setVersionInfo(String versionInfo, boolean forceUpdate) {
		this.versionInfo = versionInfo;
		this.forceUpdate = forceUpdate;
	}

	public void setUpgradeListener(UpgradeListener upgradeListener) {
		this.upgradeListener = upgradeListener;
	}

	public void setCancelListener(UpgradeListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	public interface UpgradeListener {
		public void onAction();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs on every dismiss, including after the install or close buttons, so cancelListener
		// fires whether or not an upgrade happened.
		if (cancelListener != null) {
			cancelListener.onAction();
		}
		if (dismissListener != null) {
			dismissListener.onFinished();
		}
		// The shutdown comes after the listeners, so they are still notified first.
		if (forceUpdate) {
			DzhApplication.getInstance().shutdown();
		}
		super.onDismiss(dialog);
	}

	// Off Wi-Fi, reads the package size from the server to warn about mobile data usage
	private void fetchDownloadSize() {
		// The size lookup starts only when there is no connection or the network type is anything
		// other than 1.
		if (!NetworkManager.getInstance().isConnected() || NetworkManager.getInstance().getNetworkType() != 1) {
			try {
				downloadUrl = new URL(ServerConnectionManager.getInstance().getUpdateUrl());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			new Thread() {
				@Override
				public void run() {
					try {
						// The request runs on a new thread because Android rejects network I/O on
						// the main thread; only the content length is read before disconnecting.
						HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
						// getContentLength returns -1 when the server sends no length; the value
						// is cached in ApkUpdater either way.
						final int size = conn.getContentLength();
						ApkUpdater.getInstance().cachedTotalBytes = size;
						// Converts bytes to megabytes with one decimal, rounded half-up:
						// 15,728,640 bytes gives 15.0, shown as "15.0M".
						BigDecimal big = new BigDecimal(size).divide(new BigDecimal(1024 * 1024), 1, BigDecimal.ROUND_HALF_UP);
						conn.disconnect();
						downloadSizeText = big.toString() + "M";
						// The tip is posted to the UI thread and skipped if the fragment has no
						// activity or its activity is finishing.
						Activity activity = getActivity();
						if (activity != null && !activity.isFinishing()) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									tipText.setText("当前为非wifi环境，升级将消耗" + downloadSizeText + "流量！");
								}
							});
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * progress and size are byte counts, and speed is labelled as KB/s. This needs the views from
	 * onCreateView, so call it only once the dialog is showing.
	 */
	public void updateProgress(int progress, int size, int speed) {
		progressLayout.setVisibility(View.VISIBLE);
		updateButton.setVisibility(View.GONE);
		hintLayout.setVisibility(View.GONE);
		tipText.setVisibility(View.GONE);
		questionText.setGravity(Gravity.RIGHT);
		float percent = 0;
		float fileSize = Float.valueOf("" + progress);
		float total = Float.valueOf("" + size);
		String unit;
		// Downloaded bytes under 1 MB are shown in KB, otherwise in MB: 524,288 bytes gives 512
		// KB, and 3,145,728 bytes gives 3 MB.
		if (fileSize / 1024 / 1024 < 1) {
			percent = fileSize / 1024;
			unit = "KB";
		} else {
			percent = fileSize / 1024 / 1024;
			unit = "MB";
		}
		if (speed < 1024) {
			speedText.setText(formatSize(speed) + "KB/s");
		} else {
			// Integer division drops the fraction, so 1,536 KB/s shows as 1MB/s.
			speedText.setText(formatSize(speed / 1024) + "MB/s");
		}
		// A total of -1 means the size is unknown
		if (total == -1.0F) {
			sizeText.setText(formatSize(percent) + unit + "/" + "未知大小");
			return;
		}
		// The percentage is truncated toward zero: 3,145,728 of 10,485,760 bytes gives 30.
		int per = (int) ((fileSize / total) * 100);
		progressBar.setProgress(per);
		percentText.setText(per + "%");
		sizeText.setText(formatSize(percent) + unit + "/" + formatSize(total / 1024 / 1024) + "MB");
	}

	/**
	 * Formats to one decimal place and drops a trailing ".0": 2.34 gives "2.3" and 5.0 gives "5".
	 */
	private String formatSize(float percent) {
		DecimalFormat format = new DecimalFormat(".0");
		String size = format.format(percent);
		if (size.endsWith(".0")) {
			size = size.replace(".0", "");
		}
		return size;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void showDialog() {
		Activity activity = ActivityTracker.getInstance().getTopActivity();
		if (activity != null && !activity.isFinishing()) {
			// Uses the fragment manager of the tracked top activity; if there is none or it is
			// finishing, nothing is shown.
			super.show(activity.getFragmentManager(), "");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Width is 80% of the screen, e.g. 864 px on a 1080 px display, and the height wraps
			// the content.
			dialog.getWindow().setLayout((int) (dm.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
}
