/*
 * Keeps one shared updater that downloads the update APK with FileDownloader and drives
 * UpdateDialog around it. checkAndUpdate must run before showDialog or any download, because it
 * sets config and creates downloadTask, and both are dereferenced without checks later. From
 * checkAndUpdate, control goes one of three ways: it shows a dialog, pauses a running task, or
 * starts a silent download. The dialog's action button then starts or resumes the same task.
 * Progress callbacks push byte counts into the current dialog. On completion, the code either
 * deletes the files in the APK directory or stores a flag and then prompts or installs.
 * userRequested and the two byte totals are shared between checkAndUpdate and the download
 * listener.
 */
package com.android.dazhihui.util;

import android.text.TextUtils;
import android.util.Log;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.widget.UpdateDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

/**
 * APK 自动升级器，封装下载任务、进度回调、安装流程.
 * <p>
 * 单例模式，通过 getInstance() 获取.
 * 使用 FileDownloader 管理下载，FileDownloadListener 监听进度回调.
 * 集成 UpdateDialog 展示升级对话框.
 * </p>
 */
public class ApkUpdater
{
	/**
	 * Created once from the update URL on the first checkAndUpdate call; later calls keep this
	 * task and its URL until release clears it.
	 */
	private BaseDownloadTask downloadTask;
	/**
	 * The dialog most recently built by showDialog; progress updates and the install-time dismiss
	 * act on this one.
	 */
	private UpdateDialog dialog;
	private UpdateDialog.UpgradeListener dialogListener;
	/**
	 * Set by checkAndUpdate before any download starts; when true, a finished download installs at
	 * once instead of prompting.
	 */
	private boolean userRequested;
	/**
	 * Set by progress callbacks from the reported total; completed reads it to choose between
	 * clearing the directory and installing.
	 */
	private boolean smallFile;

	/**
	 * Fallback total used only when progress reports -1 and lastTotalBytes is still 0.
	 */
	public int cachedTotalBytes;
	/**
	 * Total remembered from pending when it exceeds 5242880; completed resets it to 0.
	 */
	private int lastTotalBytes;

	private ApkUpdater()
	{
	}

	// ========================================
	// 单例管理
	// ========================================

	private static ApkUpdater instance;

	public static ApkUpdater getInstance()
	{
		if (instance == null)
		{
			instance = new ApkUpdater();
		}
		return instance;
	}

	/**
	 * 释放更新器资源，停止下载任务并清除实例.
	 */
	public void release()
	{
		// After this, getInstance builds a fresh updater with no task, dialog or listener.
		if (downloadTask != null)
		{
			downloadTask.pause();
			downloadTask = null;
		}
		instance = null;
	}

	// ========================================
	// 升级检查入口
	// ========================================

	/**
	 * 检查升级入口.
	 * <p>
	 * 根据 ServerConnectionManager 中的下载URL和提示状态决定操作:
	 * 1. 本地已有APK → 按条件显示对话框
	 * 2. autoDownload → 显示对话框
	 * 3. hasLocalApk → 暂停进行中的下载并显示对话框
	 * 4. 其他情况 → WiFi 下直接下载，否则按提示状态显示对话框
	 * </p>
	 *
	 * @param autoDownload 是否自动下载
	 * @param hasLocalApk 为 true 时暂停进行中的下载并显示对话框
	 * @param listener 升级监听器
	 */
	public void checkAndUpdate(boolean autoDownload, boolean hasLocalApk,
			UpdateDialog.UpgradeListener listener)
	{
		// FileDownloader needs setup before create; the config captured here is also read by
		// showDialog and the completion callback.
		FileDownloader.setup(DzhApplication.getInstance());
		this.config = ServerConnectionManager.getInstance();
		String downloadUrl = config.getUpdateUrl();
		if (downloadTask == null)
		{
			downloadTask = FileDownloader.getImpl().create(downloadUrl);
		}
		this.dialogListener = listener;
		// Same path startDownload writes to, so a finished earlier download is found here.
		File localFile = new File(getLocalPath(downloadTask.getUrl()));

		// With an empty URL nothing is shown or started, though a task was already created above.
		if (!TextUtils.isEmpty(downloadUrl))
		{
			if (localFile.exists())
			{
				// 本地已有APK文件
				if (autoDownload || hasLocalApk || config.getTipUpdateState() != 1)
				{
					// Example: local file present, both flags false, tip state 1: the condition
					// fails and no dialog appears.
					showDialog(autoDownload, true, hasLocalApk);
				}
			} else if (autoDownload)
			{
				// 显示升级对话框
				showDialog(true, false, false);
				this.userRequested = false;
			} else if (hasLocalApk)
			{
				this.userRequested = true;
				// 停止正在下载的任务
				if (downloadTask.isRunning() && downloadTask.isUsing())
				{
					downloadTask.pause();
				}
				showDialog(false, false, true);
			} else
			{
				// 其他情况
				this.userRequested = false;
				// On network type 1 the download starts silently; with userRequested false,
				// completion prompts instead of installing.
				if (NetworkManager.getInstance().getNetworkType() == 1)
				{
					// WiFi连接，直接下载
					startDownload(true);
				} else if (config.getTipUpdateState() != 1)
				{
					// 无WiFi，显示提示对话框
					showDialog(false, false, false);
				}
			}
		}
	}

	// ========================================
	// 下载启动
	// ========================================

	/**
	 * 启动下载任务.
	 *
	 * @param autoStart 是否自动启动（true=自动下载，false=用户手动）
	 */
	private void startDownload(boolean autoStart)
	{
		try
		{
			// Progress callbacks arrive at most every 500 ms.
			downloadTask.setCallbackProgressMinInterval(500);
			downloadTask.setPath(getLocalPath(downloadTask.getUrl())).setListener(new FileDownloadListener()
			{

				@Override
				protected void pending(BaseDownloadTask downloadTask, int soFarBytes, int totalBytes)
				{
					Log.e("pending------", "soFarBytes=" + soFarBytes + "           totalBytes=" + totalBytes);
					if (totalBytes > 5242880)
					{
						// 记录大于 5MB 的总字节数
						lastTotalBytes = totalBytes;
					}
				}

				@Override
				protected void progress(BaseDownloadTask downloadTask, int soFarBytes, int totalBytes)
				{
					// -1 means the total is unknown. Example: lastTotalBytes 0, cachedTotalBytes
					// 30000000 gives 30000000; if both are 0, -1 reaches the dialog and smallFile
					// keeps its old value.
					if (totalBytes == -1)
					{
						// 使用缓存的总字节数
						if (lastTotalBytes != 0)
						{
							totalBytes = lastTotalBytes;
						} else if (cachedTotalBytes != 0)
						{
							totalBytes = cachedTotalBytes;
						}
					} else if (totalBytes < 5242880)
					{
						smallFile = true;
					} else
					{
						smallFile = false;
					}
					Log.e("progress1", "soFarBytes=" + soFarBytes + "           totalBytes=" + totalBytes + "----------"
							+ downloadTask.getSpeed());
					if (dialog != null)
					{
						dialog.updateProgress(soFarBytes, totalBytes, downloadTask.getSpeed());
					}
				}

				@Override
				protected void completed(BaseDownloadTask downloadTask)
				{
					Log.e("completed", "     状态:" + smallFile);
					// Cleared so a later download with an unknown total does not reuse this one's
					// size.
					lastTotalBytes = 0;
					if (smallFile)
					{
						// 文件小于 5MB 时清空下载目录
						clearDownloadDir();
						smallFile = false;
					} else
					{
						SettingsStore.getInstance(DzhApplication.getInstance())
								.putYyzBoolean("UPDATE_WIFI", autoStart && !userRequested);

						String filePath = downloadTask.getTargetFilePath();
						// Silent downloads only prompt when tip state is 0; user-started ones
						// dismiss the dialog and install straight away.
						if (autoStart && !userRequested)
						{
							// 根据提示状态显示安装对话框
							if (config.getTipUpdateState() == 0)
							{
								showDialog(false, true, false);
							}
						} else
						{
							// 直接安装
							dialog.dismiss();
							FileProviderUtil.installApk(new File(filePath), DzhApplication.getInstance());
						}
					}
				}

				@Override
				protected void error(BaseDownloadTask downloadTask, Throwable error)
				{
					Log.e("errorerror", String.valueOf(error.getMessage()));
				}

				@Override
				protected void paused(BaseDownloadTask downloadTask, int soFarBytes, int totalBytes)
				{
					Log.e("paused", "soFarBytes=" + soFarBytes + "             totalBytes=" + totalBytes);
				}

				@Override
				protected void warn(BaseDownloadTask downloadTask)
				{
					Log.e("warn", "       ");
				}
			}).start();
		} catch (Exception e)
		{
			LogUtil.writeError(e.toString() + "\n apk install error", e);
		}
	}

	// ========================================
	// 对话框管理
	// ========================================

	private ServerConnectionManager config;

	/**
	 * 显示升级对话框.
	 *
	 * @param autoUpgrade 是否自动触发升级
	 * @param hasLocal 是否本地有APK
	 * @param canCancel 为 true 时禁止取消，并在结束时暂停进行中的下载
	 * @return 对话框实例
	 */
	public UpdateDialog showDialog(boolean autoUpgrade, boolean hasLocal, boolean canCancel)
	{
		// Relies on config and downloadTask set by checkAndUpdate.
		String newVersion = config.getNewVersion();
		String description = ServerConnectionManager.getInstance().getUpdateDescription();
		dialog = new UpdateDialog();
		dialog.setVersionInfo(newVersion, autoUpgrade);
		dialog.setFilePath(getLocalPath(downloadTask.getUrl()));
		dialog.setUpdateContent(description);

		// 非WiFi环境显示流量提醒
		if (NetworkManager.getInstance().getNetworkType() != 1 && !hasLocal)
		{
			dialog.enableMobileWarning();
		}

		// When canCancel is true, the dialog cannot be cancelled, and closing it pauses a task
		// that is still running.
		if (canCancel)
		{
			dialog.disableCancel();
			dialog.setDismissListener(new UpdateDialog.DismissListener()
			{

				@Override
				public void onFinished()
				{
					if (downloadTask.isRunning() && downloadTask.isUsing())
					{
						downloadTask.pause();
					}
				}
			});
		}
		if (dialogListener != null)
		{
			dialog.setCancelListener(dialogListener);
		}
		dialog.showDialog();
		// With a local file, no upgrade listener is set, so the dialog's action does not start a
		// download from here.
		if (!hasLocal)
		{
			dialog.setUpgradeListener(new UpdateDialog.UpgradeListener()
			{

				@Override
				public void onAction()
				{
					try
					{
						// A task already used is reset with reuse and restarted; otherwise
						// startDownload(false) sets its path and listener first.
						if (downloadTask.isUsing())
						{
							downloadTask.reuse();
							downloadTask.start();
						} else
						{
							startDownload(false);
						}
					} catch (Exception e)
					{
					}
				}
			});
		}
		return dialog;
	}

	// ========================================
	// 文件路径辅助
	// ========================================

	/**
	 * 获取下载文件的本地路径.
	 */
	public String getLocalPath(String downloadUrl)
	{
		// Takes the text after the last '/', e.g. "x/y/app.apk" gives "app.apk"; with no '/' the
		// whole URL is used.
		String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
		return LogUtil.getApkDirectory() + File.separator + fileName;
	}

	private void clearDownloadDir()
	{
		String apkDirPath = LogUtil.getApkDirectory();
		File apkDir = new File(apkDirPath);
		// Only plain files are removed; subdirectories stay.
		if (apkDir.exists() && apkDir.isDirectory())
		{
			File[] files = apkDir.listFiles();
			for (File f : files)
			{
				if (f.isFile())
				{
					f.delete();
				}
			}
		}
	}
}
