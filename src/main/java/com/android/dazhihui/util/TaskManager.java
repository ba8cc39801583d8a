/*
 * Downloads an update package with a FileDownloader task and shows update dialogs around it, using
 * one shared, lazily created instance. startUpdate checks whether the file for the URL already
 * exists, then shows a dialog or, on network type 1, starts the download directly. startDownload
 * attaches a listener that feeds progress to the current dialog and, on completion, clears the
 * directory for packages under 5 MB or else shows a dialog or installs. The task, dialog,
 * mustUpdate and smallFile fields are shared by these paths, so startUpdate must create the task
 * before any dialog or download uses it.
 */
package com.android.dazhihui.util;

import android.text.TextUtils;
import android.util.Log;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.widget.UpdateDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

public class TaskManager {
	private static TaskManager instance;
	private BaseDownloadTask task;
	private UpdateDialog dialog;
	public int fileSize;
	private boolean smallFile;
	private int pendingTotal;
	private boolean mustUpdate;
	private UpdateDialog.UpgradeListener callback;

	private TaskManager() {
	}

	public static TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	/**
	 * Pauses any task and drops the shared instance, so the next getInstance builds a new object
	 * with empty fields.
	 */
	public void reset() {
		if (task != null) {
			task.pause();
			task = null;
		}
		instance = null;
	}

	public void startUpdate(boolean isForce, boolean silentDownload, String url,
			UpdateDialog.UpgradeListener upgradeListener) {
		FileDownloader.setup(DzhApplication.getInstance());
		// The callback is replaced even when the URL is empty and the method returns early.
		this.callback=upgradeListener;
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// The task is created only once, so a later call with a different url still checks and
		// downloads the first task's URL.
		if (task == null) {
			task = FileDownloader.getImpl().create(url);
		}
		File file=new File(buildFilePath(task.getUrl()));
		if (file.exists())// 已经下载完成
		{
			if (isForce || silentDownload) {
				createDialog(isForce, true, silentDownload);
			}
		} else// 没有下载
		{
			if (isForce) {
				createDialog(isForce, false, false);//第二个参数是是否后台下载，第三个参数是是否显示取消更新按钮
				mustUpdate = false;
			} else if (silentDownload) {
				// Only the silent path sets mustUpdate, which makes completed install directly
				// instead of showing a finished dialog.
				mustUpdate = true;
				if(task.isRunning()&&task.isUsing())
				task.pause();
				createDialog(false, false, true);
			} else {
				mustUpdate = false;
				if (NetworkManager.getInstance().getNetworkType() == 1) {
					// Network type 1 is passed on as wifi=true, which later decides whether
					// completed shows a dialog or installs.
					startDownload(true);//第一次下载不显示弹框
				} else {
					createDialog(false, false, false);
				}
			}
		}
	}

	private void startDownload(final boolean wifi) {
		try{
		task.setCallbackProgressMinInterval(500);
		task.setPath(buildFilePath(task.getUrl())).setListener(new FileDownloadListener() {

			@Override
			protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
				Log.e("pending------", "soFarBytes=" + soFarBytes
						+ "           totalBytes=" + totalBytes);
				// 只记录大于 5MB 的总长度
				if (totalBytes > 5*1024*1024) {

					pendingTotal = totalBytes;
				}
			}

			@Override
			protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
				// Fallback order is pendingTotal, then fileSize; if both are 0 the total stays -1,
				// and smallFile keeps its last value.
				if (totalBytes == -1) {// 没有取到总长度
					if (pendingTotal != 0) {
						totalBytes = pendingTotal;
					} else {
						if (fileSize != 0) {
							totalBytes = fileSize;
						}
					}
				} else {//正常情况判断总长度是否小于正常的
					if (totalBytes < 5*1024*1024) {
						smallFile = true;
					} else {
						smallFile = false;
					}
				}

				Log.e("progress1", "soFarBytes=" + soFarBytes
						+ "           totalBytes=" + totalBytes + "----------"
						+ task.getSpeed());

				if (dialog != null) {
					dialog.updateProgress(soFarBytes, totalBytes, task.getSpeed());
				}
			}

			@Override
			protected void completed(BaseDownloadTask completedTask) {
				// 结束状态时判断
				Log.e("completed", "     状态:" + smallFile);
				pendingTotal=0;
				// Example: a reported total of 3,000,000 bytes is below 5,242,880, so smallFile is
				// true and clearCache deletes every file in the directory, including this
				// download.
				if (smallFile) {
					clearCache();//清除缓存包
					smallFile = false;
				} else {//合法情况
					SettingsStore.getInstance(DzhApplication.getInstance())
							.putYyzBoolean("UPDATE_WIFI",
									wifi && !mustUpdate);
					String path=completedTask.getTargetFilePath();

					if (wifi && !mustUpdate) {
						dialog=createDialog(false, true, false);//后台下载wifi没有取消更新按钮
				
					} else {
						dialog.dismiss();
						FileProviderUtil.installApk(new File(path), DzhApplication.getInstance());
					}
				}
			}

			@Override
			protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
				Log.e("paused", "soFarBytes=" + soFarBytes
						+ "             totalBytes=" + totalBytes);
			}

			@Override
			protected void error(BaseDownloadTask task, Throwable error) {
				Log.e("errorerror", String.valueOf(error.getMessage()));
			}

			@Override
			protected void warn(BaseDownloadTask task) {
				Log.e("warn", "       ");

			}
		}).start();
		
		}catch(Exception e){
			
		}
	}

	/**
	 * Builds a new dialog and also stores it in the dialog field; isDownload true means the file
	 * is already there, so no mobile warning and no upgrade action are added, and isMust hides
	 * cancel and pauses the task on dismiss.
	 */
	public UpdateDialog createDialog(boolean isForce, boolean isDownload,
			boolean isMust) {
		dialog = new UpdateDialog();
		dialog.setVersionInfo("1.0", isForce);// 显示更新内容的弹框
		dialog.setFilePath(buildFilePath(task.getUrl()));
		dialog.setUpdateContent("test");// 下载地址
		if (NetworkManager.getInstance().getNetworkType() != 1&&!isDownload) {
			dialog.enableMobileWarning();// 显示更新金钱
		}
		if (isMust) {
			dialog.disableCancel();
			dialog.setDismissListener(new UpdateDialog.DismissListener() {

				@Override
				public void onFinished() {
					if(task.isRunning()&&task.isUsing())
					task.pause();//暂停下载
					
				}
			});// 显示消失按钮
		}
		if(callback!=null)
		{
			dialog.setCancelListener(callback);//确定按钮回调
		}
		dialog.showDialog();
		if (!isDownload) {
			dialog.setUpgradeListener(new UpdateDialog.UpgradeListener() {

				@Override
				public void onAction() {
					try {
						// A task that was used before must be reset with reuse before start; a
						// fresh task first needs startDownload to set its path and listener.
						if (task.isUsing()) {// 处于下载状态
							task.reuse();
							task.start();// 重新下载
						} else {
							startDownload(false);
						}
					} catch (Exception e) {
					}
				}
			});

		}
		return dialog;
	}
	public String buildFilePath(String url) {
		// Takes the text after the last slash, so "a/b/app.apk" gives "app.apk"; a URL without a
		// slash is used whole.
		String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
		return LogUtil.getTestApkDirectory() + File.separator + fileName;
	}
		
		/**
		 * Deletes only plain files directly inside the directory and leaves subdirectories alone.
		 */
		public void clearCache() {
			String path =  LogUtil.getTestApkDirectory();
			File file = new File(path);
			if (file.exists() && file.isDirectory()) {
				File[] files = file.listFiles();
				for (File f : files) {
					if (f.isFile()) {
						f.delete();
					}
				}
			}
		}

	

}
