package com.android.dazhihui.util;

import android.text.TextUtils;
import android.util.Log;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.widget.UpdateDialog;
import com.liulishuo.filedownloader.a_2;
import com.liulishuo.filedownloader.i_2;

import java.io.File;

public class TaskManager {
	private static TaskManager instance;
	private a_2 task;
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

	public void reset() {
		if (task != null) {
			task.g();
			task = null;
		}
		instance = null;
	}

	public void startUpdate(boolean isForce, boolean silentDownload, String url,
			UpdateDialog.UpgradeListener upgradeListener) {
		com.liulishuo.filedownloader.q.a(DzhApplication.getInstance());
		if (task == null) {
			task = com.liulishuo.filedownloader.q.a().a(url);
		}
		this.callback=upgradeListener;
		File file=new File(buildFilePath(task.i()));
		if (!TextUtils.isEmpty(url)) {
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
					mustUpdate = true;
					if(task.d()&&task.c())
					task.g();
					createDialog(false, false, true);
				} else {
					mustUpdate = false;
					if (NetworkManager.getInstance().getNetworkType() == 1) {
						startDownload(true);//第一次下载不显示弹框
					} else {
						createDialog(false, false, false);
					}
				}
			}

		}
	}

	private void startDownload(final boolean wifi) {
		try{
		task.a(500);
		task.a(buildFilePath(task.i())).a(new i_2() {

			@Override
			protected void a(a_2 task, int soFarBytes, int totalBytes) {
				Log.e("pending------", "soFarBytes=" + soFarBytes
						+ "           totalBytes=" + totalBytes);
				// 只记录大于 5MB 的总长度
				if (totalBytes > 5*1024*1024) {

					pendingTotal = totalBytes;
				}
			}

			@Override
			protected void b(a_2 task, int soFarBytes, int totalBytes) {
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
						+ task.u());

				if (dialog != null) {
					dialog.updateProgress(soFarBytes, totalBytes, task.u());
				}
			}

			@Override
			protected void a(a_2 completedTask) {
				// 结束状态时判断
				Log.e("completed", "     状态:" + smallFile);
				pendingTotal=0;
				if (smallFile) {
					clearCache();//清除缓存包
					smallFile = false;
				} else {//合法情况
					SettingsStore.getInstance(DzhApplication.getInstance())
							.putYyzBoolean("UPDATE_WIFI",
									wifi && !mustUpdate);
					String path=completedTask.l();

					if (wifi && !mustUpdate) {
						dialog=createDialog(false, true, false);//后台下载wifi没有取消更新按钮
				
					} else {
						dialog.dismiss();
						FileProviderUtil.installApk(new File(path), DzhApplication.getInstance());
					}
				}
			}

			@Override
			protected void c(a_2 task, int soFarBytes, int totalBytes) {
				Log.e("paused", "soFarBytes=" + soFarBytes
						+ "             totalBytes=" + totalBytes);
			}

			@Override
			protected void a(a_2 task, Throwable error) {
				Log.e("errorerror", String.valueOf(error.getMessage()));
			}

			@Override
			protected void b(a_2 task) {
				Log.e("warn", "       ");

			}
		}).f();
		
		}catch(Exception e){
			
		}
	}

	public UpdateDialog createDialog(boolean isForce, boolean isDownload,
			boolean isMust) {
		dialog = new UpdateDialog();
		dialog.setVersion("1.0", isForce);// 显示更新内容的弹框
		dialog.setFilePath(buildFilePath(task.i()));
		dialog.setDownloadUrl("test");// 下载地址
		if (NetworkManager.getInstance().getNetworkType() != 1&&!isDownload) {
			dialog.showTrafficTip();// 显示更新金钱
		}
		if (isMust) {
			dialog.showCancelButton();
			dialog.setDismissListener(new UpdateDialog.DismissListener() {

				@Override
				public void onDismiss() {
					if(task.d()&&task.c())
					task.g();//暂停下载
					
				}
			});// 显示消失按钮
		}
		if(callback!=null)
		{
			dialog.setConfirmListener(callback);//确定按钮回调
		}
		dialog.show();
		if (!isDownload) {
			dialog.setDownloadListener(new UpdateDialog.UpgradeListener() {

				@Override
				public void onConfirm() {
					try {
						if (task.c()) {// 处于下载状态
							task.b();
							task.f();// 重新下载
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
		String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
		return LogUtil.getTestApkDirectory() + File.separator + fileName;
	}
		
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
