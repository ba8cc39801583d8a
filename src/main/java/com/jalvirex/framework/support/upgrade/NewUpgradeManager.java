/*
 * Checks for an update, downloads the package and installs it, either as a native APK or as an H5
 * zip that is unpacked into the app's files directory. A check sends a socket request; the reply
 * is parsed on the main thread and its first version entry goes to startUpgradeProcessor, which
 * records the type, mode and URL in shared fields that every later step reads. Silent mode
 * downloads at once; the other modes show an info dialog that receives this manager, so it can
 * call startDownload or cancelDownload. The download listener drives the progress dialogs and, on
 * finish, the install for the recorded type.
 */
package com.jalvirex.framework.support.upgrade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.ThreadManager;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.download.DownloadItemBean;
import com.android.thinkive.framework.download.DownloadListener;
import com.android.thinkive.framework.download.DownloadManager;
import com.android.thinkive.framework.network.NetWorkService;
import com.android.thinkive.framework.network.ProtocolType;
import com.android.thinkive.framework.network.RequestBean;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.thinkive.framework.util.AppUtil;
import com.android.thinkive.framework.util.FileUtil;
import com.android.thinkive.framework.util.FormatUtil;
import com.android.thinkive.framework.util.JsonParseUtil;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.NetWorkUtil;
import com.android.thinkive.framework.util.PreferencesUtil;
import com.jalvirex.framework.support.util.TKHeaderUtil;
import com.jalvirex.framework.support.util.TKNetReqParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.lingala.zip4j.exception.ZipException;

import org.json.JSONObject;

/**
 * 更新管理器
 */
public class NewUpgradeManager implements UpgradeAction {
    private NewUpgradeManager() {
    }

    /**
     * Returns the one shared instance, created lazily when HOLDER is first loaded.
     */
    public static NewUpgradeManager getInstance() {
        return HOLDER.INSTANCE;
    }

    /**
     * The JVM initialises this nested class only on first access, so the instance is built once
     * without explicit locking.
     */
    private static class HOLDER {
        // 持有单例
        @SuppressLint("StaticFieldLeak")
        private static final NewUpgradeManager INSTANCE = new NewUpgradeManager();
    }

    /**
     * Action of the broadcast sent to the current Activity after an H5 package has been copied
     * into place, when a refresh is wanted.
     */
    public static final String BROADCAST_H5_UPGRADE_COMPLETE_NOTIFY_REFRESH = "com.jalvirex.android.h5.upgrade.complete.notify.refresh";

    /**
     * Read by upgradeProcess after initH5Refresh; once the "h5Refresh" config sets it, it keeps
     * that value for later upgrades.
     */
    private boolean isH5ShouldRefresh = true;//h5界面是否需要刷新，默认刷新
    /**
     * While true, H5FileUpgradeThread sleeps instead of installing; it is set from outside through
     * setH5UpgradeWaiting.
     */
    private boolean isH5UpgradeWaiting = false;//h5正在等待apk中的m.zip包升级
    private UpgradeDefaultDialogManager mDefaultDialogManager = new UpgradeDefaultDialogManager(null);
    /**
     * Dialog callbacks go here first; when a callback returns true the default dialog manager also
     * shows its own dialog. The check, test and creatUserDialog methods replace it, falling back
     * to the default dialog on null.
     */
    private OnUserDefineDialog mOnUserDefineDialog = mDefaultDialogManager.getDefaultDialog();
    private UpgradeInfoBean.VersionInfoBean mVersionInfoBean;//升级更新信息bean
    private UpgradeType mUpgradeType;//升级类型(native、h5)
    private UpgradeMode mUpgradeMode;//更新模式(静默、提示、强制)
    private String mDownloadUrl;//升级包下载路径
    /**
     * Total size taken from a "content-length" suffix on an H5 download URL, used when the
     * download item reports no size of its own.
     */
    private long mDownloadFileTotalSize;//下载包的总长度

    //监听器：(检测是否更新的)
    private ResponseListener<JSONObject> mUpgradeInfoListener = new ResponseListener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject jsonObject) {
            Log.d("upgrade version info = " + jsonObject);
            // Parsing and the whole upgrade start run on the main thread through the initializer's
            // Handler, since they may show dialogs.
            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {//获取主线程的Handler，然后执行任务
                    UpgradeInfoBean bean = JsonParseUtil.parseJsonToObject(jsonObject.toString(), UpgradeInfoBean.class);
                    if (bean == null) {
                        Log.d("parse upgrage version info json data error !!!");
                    } else {
                        ArrayList<UpgradeInfoBean.VersionInfoBean> results = bean.getResults();
                        if (results != null && results.size() > 0) {
                            // Only the first result is used; any further entries are ignored.
                            UpgradeInfoBean.VersionInfoBean firstVersion = results.get(0);
                            startUpgradeProcessor(firstVersion);
                        } else {
                            // With no new version, both forced-update counters are reset, so a
                            // later forced version starts its count again from the server value.
                            resetMdUpdateNumDatas();
                        }
                    }
                }
            });
        }

        @Override
        public void onErrorResponse(Exception e) {

        }
    };

    //下载的监听器（见接口DownloadListener）
    private DownloadListener mDownloadListener = new DownloadListener() {
        @Override
        public void onDownloadStarted(DownloadItemBean downloadItemBean) {
        }

        @Override
        public void onDownLoadFinished(DownloadItemBean downloadItemBean) {
            String savePath = downloadItemBean.getSavePath();
            Log.d("upgrade file path = " + savePath);
            // Install starts before the 100% dialog is shown; for H5 the install itself runs on a
            // worker thread, so the success dialog can appear before unpacking ends.
            installUpgradeFile(savePath);
            if (mOnUserDefineDialog != null) {
                ProgressInfo progressInfo = new ProgressInfo();
                progressInfo.progressValue = 100;
                progressInfo.percent = "100%";
                downloadDialog(progressInfo, DownLoadState.SUCCEED);
            }
        }

        //更新的进度更新了
        @Override
        public void onProgressUpdate(DownloadItemBean downloadItemBean) {
            // Falls back to the size parsed from the URL only when the item's own size is missing
            // and a parsed size exists.
            if (downloadItemBean.getTotalSize() <= 0 && mDownloadFileTotalSize > 0) {
                downloadItemBean.setTotalSize(mDownloadFileTotalSize);
            }
            // Scaled by 100 before dividing so integer division yields a percentage, e.g. 512
            // bytes of 2048 gives 51200 / 2048 = 25.
            long f = downloadItemBean.getFinishedSize() * 100;
            long t = downloadItemBean.getTotalSize();
            // 总长度未知时进度按0处理
            int progressValue = t > 0 ? (int) (f / t) : 0;
            long finishedSize = downloadItemBean.getFinishedSize();
            long totalSize = downloadItemBean.getTotalSize();
            if (mOnUserDefineDialog != null) {
                ProgressInfo progressInfo = new ProgressInfo();
                progressInfo.totalSize = FormatUtil.getAppSize(totalSize);
                progressInfo.finishedSize = FormatUtil.getAppSize(finishedSize);
                progressInfo.progressValue = progressValue;
                progressInfo.percent = FormatUtil.getPercent(finishedSize, totalSize);
                downloadDialog(progressInfo, DownLoadState.DOWNLOADING);
            }
        }

        //更新失败
        @Override
        public void onDownloadFailed(DownloadItemBean downloadItemBean, String s) {
            if (mOnUserDefineDialog != null) {
                downloadDialog(null, DownLoadState.FAILED);
            }
        }

        @Override
        public void onDownloadPaused(DownloadItemBean downloadItemBean) {

        }

        @Override
        public void onDownloadResumed(DownloadItemBean downloadItemBean) {

        }

        //更新被取消
        @Override
        public void onDownloadCanceled(DownloadItemBean downloadItemBean) {
            if (mOnUserDefineDialog != null) {
                downloadDialog(null, DownLoadState.CANCEL);
            }
        }
    };

    /**
     * 更新状态枚举
     */
    public enum DownLoadState {
        /**
         * STARTED comes from startDownload; the others come from the download listener callbacks.
         */
        STARTED,//开始下载
        DOWNLOADING,//下载中
        SUCCEED,//下载成功
        FAILED,//下载失败
        CANCEL//取消下载
    }

    /**
     * 安装状态枚举
     */
    public enum InstallState {
        /**
         * INSTALLING is reported only for H5 packages, right after the install task is submitted;
         * SUCCEED and FAILED come from upgradeProcess.
         */
        INSTALLING,//正在安装
        SUCCEED,//安装成功
        FAILED//安装失败
    }

    /**
     * 更新类型枚举（H5或Native）
     */
    public enum UpgradeType {
        /**
         * Chosen by initUpgradeType: isH5 1 gives H5, 0 gives NATIVE, and any other value leaves
         * the type null, so nothing is installed.
         */
        H5,
        NATIVE
    }

    /**
     * 更新模式枚举（提示，强制，静默）
     */
    public enum UpgradeMode {
        /**
         * Chosen by initUpgradeMode; a FORCE mode becomes TIP while the stored forced-update
         * counter is above zero.
         */
        TIP,
        FORCE,
        SILENCE
    }

    /**
     * 下载对话框控制
     * @param progressInfo 上报信息
     * @param downLoadState 对话框状态
     */
    private void downloadDialog(ProgressInfo progressInfo, DownLoadState downLoadState) {
        // Silent upgrades show no download dialog at all, whatever dialog is set.
        if (mUpgradeMode != UpgradeMode.SILENCE) {
            // The custom callback runs first; its true result asks for the default dialog as well,
            // false means it handled the display itself.
            if (mOnUserDefineDialog != null && mOnUserDefineDialog.onDownloadDialog(progressInfo, downLoadState, mUpgradeMode, this)) {
                mDefaultDialogManager.downloadDialog(progressInfo, downLoadState, mUpgradeMode, this);
            }
        }
    }

    /**
     * 安装对话框控制
     * @param installState 对话框状态
     */
    private void installH5Dialog(final InstallState installState) {
        // Like downloadDialog, this shows nothing in silent mode.
        if (mUpgradeMode != UpgradeMode.SILENCE) {
            // upgradeProcess calls this from a ThreadManager worker, so the dialog work is posted
            // to the main-thread Handler in that case.
            if (!isMainThread()) {
                JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnUserDefineDialog != null && mOnUserDefineDialog.onInstallDialog(installState)) {
                            mDefaultDialogManager.installDialog(installState);
                        }
                    }
                });
            } else {
                if (mOnUserDefineDialog != null && mOnUserDefineDialog.onInstallDialog(installState)) {
                    mDefaultDialogManager.installDialog(installState);
                }
            }
        }
    }

    /**
     * 根据升级类型区分是 H5类型 还是 APK类型
     * 安装升级。
     * @param downloadPath 路径
     */
    private void installUpgradeFile(String downloadPath) {
        // With a null type, from an unknown isH5 value, the downloaded file is left uninstalled.
        if (mUpgradeType == UpgradeType.H5) {
            installH5File(downloadPath);
            if (mOnUserDefineDialog != null) {
                installH5Dialog(InstallState.INSTALLING);
            }
        } else if (mUpgradeType == UpgradeType.NATIVE) {
            installApkFile(downloadPath);
        }
    }

    /**
     * 取得 安装包 路径（path）,开启一个新的线程 H5FileUpgradeThread,此线程将path传入,
     * 然后在线程中再传入升级线程中处理:upgradeProcess(h5FileDownloadPath);
     * @param path 路径
     */
    private void installH5File(String path) {
        // Unpacking and copying are done off the calling thread because they touch the file
        // system.
        ThreadManager.getInstance().submit(new H5FileUpgradeThread(path));
    }

    /**
     * 更新状态的处理线程
     */
    private class H5FileUpgradeThread implements Runnable {
        private String h5FileDownloadPath;//安装包下载路径

        private H5FileUpgradeThread(String h5FileDownloadPath) {
            this.h5FileDownloadPath = h5FileDownloadPath;
        }

        @Override
        public void run() {
            // Polls once a second until the waiting flag clears; an interrupt is only logged and
            // the wait goes on.
            while (isH5UpgradeWaiting) {
                try {
                    Thread.sleep(1000);
                    Log.i("H5FileUpgradeThread，正在等待apk中的m.zip解压完成。");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            upgradeProcess(h5FileDownloadPath);//处理完等待后，进行安装
        }
    }

    /**
     * 由path获得安装Intent，并通过当前Activity启动apk安装
     * @param path 路径
     */
    private void installApkFile(String path) {
        // Any failure in building or starting the install Intent is caught and printed, so a
        // broken APK path does not crash the caller.
        try {
            Intent intent = AppUtil.getInstallIntent(path);
            Activity currentActivity = JalvirexInitializer.getInstance().getCurActivity();
            // With no foreground Activity the install screen is simply not opened.
            if (currentActivity != null) {
                currentActivity.startActivity(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 从path路径中找到压缩包，将解压包中的www文件复制到应用files目录下，
     * 在通过{@link #saveVersionInfo(UpgradeInfoBean.VersionInfoBean)} 保存一些信息，删除www文件
     */
    private void upgradeProcess(String path) {
        // A missing downloaded file reports FAILED without attempting to unzip.
        File target = new File(path);
        if (target.exists()) {
            try {
                // The zip is extracted next to itself, so the "www" folder is expected inside the
                // downloaded zip's parent directory.
                File destDir = new File(target.getParent());//获取压缩文件所在目录
                // A non-empty "unZipPwd" system config selects the password-based unzip; otherwise
                // the plain unzip is used.
                String upZipPwd = ConfigManager.getInstance().getSystemConfigValue("unZipPwd");
                if (TextUtils.isEmpty(upZipPwd)) {
                    FileUtil.upZipFile(target, destDir.getPath());//解压
                } else {
                    FileUtil.unZip(target, destDir.getPath(), upZipPwd);//解压m.zip到此路径
                }
                File wwwDir = new File(destDir, "www");//拿到要复制的文件
                // The unpacked "www" folder is copied into the app's internal files directory,
                // where the H5 content is read from.
                File assetsDir = JalvirexInitializer.getInstance().getContext().getFilesDir();//应用files目录
                FileUtil.copyDirectoryToDirectory(wwwDir, assetsDir);//将解压包复制到files目录
                // Version info is saved only after the copy succeeds, so a failed copy leaves the
                // old stored version in place.
                saveVersionInfo(mVersionInfoBean);//保存版本信息
                if (mOnUserDefineDialog != null) {
                    installH5Dialog(InstallState.SUCCEED);
                }
                // Re-reads the refresh setting on each install, so a config change applies to the
                // next upgrade.
                initH5Refresh();
                if (isH5ShouldRefresh) {
                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_H5_UPGRADE_COMPLETE_NOTIFY_REFRESH);
                    Activity currentActivity = JalvirexInitializer.getInstance().getCurActivity();
                    if (currentActivity != null) {
                        currentActivity.sendBroadcast(intent);
                    }
                }
                // The extracted folder is deleted only on the success path; the zip itself is left
                // in place.
                FileUtil.deleteFile(wwwDir);//删除www文件夹
            } catch (IOException e) {
                // Both IO and zip errors end the same way: the stack trace is printed and a FAILED
                // install dialog is requested.
                e.printStackTrace();
                if (mOnUserDefineDialog != null) {
                    installH5Dialog(InstallState.FAILED);
                }
            } catch (ZipException e) {
                e.printStackTrace();
                if (mOnUserDefineDialog != null) {
                    installH5Dialog(InstallState.FAILED);
                }
            }
        } else {
            if (mOnUserDefineDialog != null) {
                installH5Dialog(InstallState.FAILED);
            }
        }

    }

    /**
     * 通过{@code JalvirexInitializer.getInstance().getContext()}获取SP文件，保存 versionCode 和 versionName
     * @param versionInfoBean 版本信息bean
     */
    private void saveVersionInfo(UpgradeInfoBean.VersionInfoBean versionInfoBean) {
        // Writes the same code and name under both the native and the H5 keys; a null bean writes
        // nothing.
        if (versionInfoBean != null) {
            int versionCode = versionInfoBean.getVersion_code();
            String versionName = versionInfoBean.getVersion_name();
            Log.d("save versionCode = " + versionCode + " versionName = " + versionName);
            PreferencesUtil.putInt(JalvirexInitializer.getInstance().getContext(), "native_version_code", versionCode);
            PreferencesUtil.putInt(JalvirexInitializer.getInstance().getContext(), "h5_version_code", versionCode);
            PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), "native_version_name", versionName);
            PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), "h5_version_name", versionName);

        }
    }

    /**
     * 获得 {@link ConfigManager} 中的 "h5Refresh" 值
     */
    private void initH5Refresh() {
        String h5Refresh = ConfigManager.getInstance().getSystemConfigValue("h5Refresh");
        // An empty or absent value leaves the flag as it was; otherwise Boolean.parseBoolean makes
        // only a case-insensitive "true" enable refresh.
        if (!TextUtils.isEmpty(h5Refresh)) {
            isH5ShouldRefresh = Boolean.parseBoolean(h5Refresh);
        }
    }

    /**
     * The current thread is the main thread when its Looper is the main Looper.
     */
    private boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public boolean isH5UpgradeWaiting() {
        return isH5UpgradeWaiting;
    }

    /**
     * Callers that are still unpacking the zip bundled in the APK set this to true and back to
     * false, to hold H5 installs until then.
     */
    public void setH5UpgradeWaiting(boolean h5UpgradeWaiting) {
        isH5UpgradeWaiting = h5UpgradeWaiting;
    }

    /**
     * 启动更新处理器
     * @param versionInfoBean 版本信息bean
     */
    public void startUpgradeProcessor(UpgradeInfoBean.VersionInfoBean versionInfoBean) {
        // These fields are shared state read later by the download listener, startDownload and the
        // install steps, so they are set before anything starts.
        mVersionInfoBean = versionInfoBean;
        mUpgradeType = initUpgradeType(versionInfoBean);
        mUpgradeMode = initUpgradeMode(versionInfoBean);
        mDownloadUrl = initDownloadUrl(versionInfoBean);
        int curNum = 0;
        // Silent mode skips the info dialog and the forced-update counter entirely.
        if (mUpgradeMode == UpgradeMode.SILENCE) {
            startDownload();
        } else {
            // This path shows the dialog's bottom layout; the H5-info path hides it.
            mDefaultDialogManager.isHideBottomLayout = false;
            // Only FORCE consults the counter, and it may switch mUpgradeMode to TIP before the
            // dialog sees it.
            if (mUpgradeMode == UpgradeMode.FORCE) {
                curNum = adjustParamAndReturnCurNum(versionInfoBean);
            }
            if (mOnUserDefineDialog != null) {
                VersionBaseInfo versionBaseInfo = new VersionBaseInfo();
                versionBaseInfo.setDescription(versionInfoBean.getDescription());
                versionBaseInfo.setSoft_name(versionInfoBean.getSoft_name());
                versionBaseInfo.setSoft_no(versionInfoBean.getSoft_no());
                versionBaseInfo.setVersion_code(versionInfoBean.getVersion_code());
                versionBaseInfo.setVersion_name(versionInfoBean.getVersion_name());
                versionBaseInfo.setmd_update_num(curNum);
                // The dialog receives this manager as its UpgradeAction, so the user's choice
                // starts or cancels the download.
                if (mOnUserDefineDialog.onShowInfoDialog(versionBaseInfo, mUpgradeMode, this)) {
                    mDefaultDialogManager.showDefaultInfoDialog(versionBaseInfo, mUpgradeMode, this);
                }
                // Decremented after the dialog is shown. For TIP the count is 0, becomes -1 and is
                // not stored; for a FORCE count of 3 the stored value becomes 2.
                curNum--;
                setCurrentMdUpdateNum(curNum);
            }
        }
    }

    /**
     * 调整更新模式并返回当前剩余次数
     *
     * @return 当前次数 mdUpdateNum
     */
    private int adjustParamAndReturnCurNum(UpgradeInfoBean.VersionInfoBean versionInfoBean) {
        // A missing server count is treated as "0", meaning forced straight away.
        String mdUpdateNum = "0";
        if (!TextUtils.isEmpty(versionInfoBean.getMd_update_num())) {
            mdUpdateNum = versionInfoBean.getMd_update_num();
        }//获取md_update_num
        String total_md_update_num = PreferencesUtil.getString(JalvirexInitializer.getInstance().getContext(), "total_md_update_num", "0");
        // A new server value resets the remaining count. Example: server "3", stored "0": total
        // becomes "3" and current 3, so three prompts run as TIP (3, 2, 1) before the fourth stays
        // FORCE.
        if (!total_md_update_num.equals(mdUpdateNum)) {
            PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), "total_md_update_num", mdUpdateNum);
            PreferencesUtil.putInt(JalvirexInitializer.getInstance().getContext(), "current_md_update_num", strToInt(mdUpdateNum));
        }
        int curNum = getCurrentMdUpdateNum();
        // Any remaining count turns this prompt into a skippable TIP; at 0 the mode stays FORCE.
        if (curNum > 0) {
            mUpgradeMode = UpgradeMode.TIP;
        }
        return curNum;
    }

    private void resetMdUpdateNumDatas() {
        PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), "total_md_update_num", "0");
        setCurrentMdUpdateNum(0);
    }

    private void setCurrentMdUpdateNum(int currentMdUpdateNum) {
        // Negative values are dropped, so the stored count never goes below 0 and a FORCE prompt
        // at 0 stays at 0.
        if (currentMdUpdateNum >= 0) {
            PreferencesUtil.putInt(JalvirexInitializer.getInstance().getContext(), "current_md_update_num", currentMdUpdateNum);
        }
    }

    private int getCurrentMdUpdateNum() {
        return PreferencesUtil.getInt(JalvirexInitializer.getInstance().getContext(), "current_md_update_num", 0);
    }

    /**
     * Any non-numeric server count, or null, becomes 0.
     */
    private int strToInt(String str) {
        int result;
        try {
            result = Integer.parseInt(str);
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    /**
     * 从H5检测更新接口返回的版本信息开始更新流程
     *
     * @param versionInfoBean 版本信息bean
     */
    public void startUpgradeProcessorFromH5Info(final UpgradeInfoBean.VersionInfoBean versionInfoBean) {
        // Unlike startUpgradeProcessor, this path shows no info dialog and skips the forced-update
        // counter; it always downloads.
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                mVersionInfoBean = versionInfoBean;
                mUpgradeType = initUpgradeType(versionInfoBean);
                mUpgradeMode = initUpgradeMode(versionInfoBean);
                mDownloadUrl = initDownloadUrl(versionInfoBean);
                mDefaultDialogManager.isHideBottomLayout = true;
                // 下载地址可附带文件总长度
                if (mDownloadUrl.contains("?content-length=")) {
                    // For example "…/m.zip?content-length=1048576" gives the URL "…/m.zip" and a
                    // total size of 1048576 bytes.
                    String[] downloadUrlS = mDownloadUrl.split("\\?content-length=");
                    mDownloadUrl = downloadUrlS[0];
                    mDownloadFileTotalSize = Long.parseLong(downloadUrlS[1]);
                }
                startDownload();
            }
        });
    }

    /**
     * Any isH5 other than 0 or 1 yields a null type.
     */
    private UpgradeType initUpgradeType(UpgradeInfoBean.VersionInfoBean versionInfoBean) {
        int isH5 = versionInfoBean.getIsH5();
        if (isH5 == 0) {
            return UpgradeType.NATIVE;
        } else if (isH5 == 1) {
            return UpgradeType.H5;
        } else {
            UpgradeType upgradeType = null;
            return upgradeType;
        }
    }

    private UpgradeMode initUpgradeMode(UpgradeInfoBean.VersionInfoBean versionInfoBean) {
        int updateFlag = versionInfoBean.getUpdate_flag();
        // A flag of 2, or a "silenceUpdate" config of "true", makes the upgrade silent whatever
        // the other flag values are.
        if (2 == updateFlag ||
                initSilenceUpdate()) {
            return UpgradeMode.SILENCE;
        } else if (updateFlag == 0) {
            return UpgradeMode.TIP;
        } else if (1 == updateFlag) {
            return UpgradeMode.FORCE;
        } else {
            // 其他状态值默认是提醒（tip）更新模式
            return UpgradeMode.TIP;
        }
    }

    private String initDownloadUrl(UpgradeInfoBean.VersionInfoBean versionInfoBean) {
        String downloadUrl = versionInfoBean.getDownload_url();
        return downloadUrl;
    }

    /**
     * (测试)模拟一次H5升级
     * @param onUserDefineDialog 用户自定义的对话框
     */
    public void testUpgrade(OnUserDefineDialog onUserDefineDialog) {
        // The dialog must be set before startUpgradeProcessor, since that method reads it.
        if (onUserDefineDialog == null) {
            mOnUserDefineDialog = mDefaultDialogManager.getDefaultDialog();
        } else {
            mOnUserDefineDialog = onUserDefineDialog;
        }
        // Builds a tip-mode H5 version with a zero forced count, so the info dialog appears and a
        // download needs the user's confirmation.
        UpgradeInfoBean.VersionInfoBean version = new UpgradeInfoBean.VersionInfoBean();
        version.setUpdate_flag(0);
        version.setDownload_url("http://203.0.113.10:8181/download_h5/m.zip");
        version.setDescription("版本更新测试！");
        version.setIsH5(1);
        version.setmd_update_num("0");
        startUpgradeProcessor(version);
    }

    /**
     * 创建自定义对话框
     *
     * @param customDialog 自定义对话框
     */
    public void creatUserDialog(OnUserDefineDialog customDialog) {
        // Only changes the dialog used from now on; an upgrade already running switches dialogs
        // mid-flow.
        if (customDialog == null) {
            mOnUserDefineDialog = mDefaultDialogManager.getDefaultDialog();
        } else {
            mOnUserDefineDialog = customDialog;
        }
    }

    /**
     * 检测更新
     */
    public void checkUpgradeInfo() {
        // Uses the default socket URL name and the default dialog.
        checkUpgradeInfo("socket://SOCKET_ZHYW_URL", null);
    }

    /**
     * 检测更新
     *
     * @param customDialog 自定义对话框
     */
    public void checkUpgradeInfo(OnUserDefineDialog customDialog) {
        checkUpgradeInfo("socket://SOCKET_ZHYW_URL", customDialog);
    }

    /**
     * 检测更新
     *
     * @param urlName url名
     */
    public void checkUpgradeInfo(String urlName) {
        checkUpgradeInfo(urlName, null);
    }

    /**
     * 检测更新
     *
     * @param urlName      url名
     * @param customDialog 自定义对话框
     */
    public void checkUpgradeInfo(String urlName, OnUserDefineDialog customDialog) {
        // An empty name stops the check before any request or dialog change.
        if (TextUtils.isEmpty(urlName)) {
            Log.d("socket server urlName empty!!!,stop check upgrade info!!!");
        } else {
            // socket 请求接口，将连接地址切分
            if (urlName.contains("?")) {
                urlName = urlName.substring("socket://".length(), urlName.indexOf('?'));
            } else {
                urlName = urlName.substring("socket://".length());
            }
            SocketRequestBean socketRequestBean = new SocketRequestBean();
            socketRequestBean.setUrlName(urlName);
            socketRequestBean.setProtocolType(ProtocolType.SOCKET);
            socketRequestBean.setHeader(TKHeaderUtil.getZHYWHeader());
            // 添加灰度控制参数
            HashMap<String, String> params = TKNetReqParams.getInstance().
                    initGrayControlParam("funcNo", "1108001").get();
            // The function number is passed through the gray-control parameter builder, which adds
            // its own control parameters.
            socketRequestBean.setParam(params);
            checkUpgradeInfo(socketRequestBean, customDialog);
        }
    }

    /**
     * 检测更新
     *
     * @param requestBean 请求Bean
     */
    public void checkUpgradeInfo(RequestBean requestBean) {
        checkUpgradeInfo(requestBean, null);
    }

    /**
     * 检测更新
     *
     * @param requestBean  请求Bean
     * @param customDialog 自定义对话框
     */
    public void checkUpgradeInfo(RequestBean requestBean, OnUserDefineDialog customDialog) {
        //检测网络是否连接
        if (NetWorkUtil.isNetworkConnected(JalvirexInitializer.getInstance().getContext())) {
            // The dialog is set only when the network is up; with no network the previous dialog
            // stays in place.
            if (customDialog == null) {//自定义对话框
                mOnUserDefineDialog = mDefaultDialogManager.getDefaultDialog();
            } else {
                mOnUserDefineDialog = customDialog;
            }
            // The response arrives at mUpgradeInfoListener, which continues the flow on the main
            // thread.
            NetWorkService.getInstance().request(requestBean, mUpgradeInfoListener);
        } else {
            Log.d("net work  unavailable!!!,stop check upgrade info!!!");
        }
    }

    @Override
    public void startDownload() {
        try {
            // Any error from turning on resumable downloads is ignored, so the download still
            // starts.
            DownloadManager.getInstance().setSupportBreakpoint(true);
        } catch (Throwable e) {
            // 忽略设置断点续传时的异常
        }
        // Uses the URL recorded by the last upgrade start; progress and completion come back
        // through mDownloadListener.
        DownloadManager.getInstance().startDownloadTask(mDownloadUrl, mDownloadListener);
        if (mOnUserDefineDialog != null) {
            downloadDialog(null, DownLoadState.STARTED);
        }
    }

    @Override
    public void cancelDownload() {
        // Cancels by the current URL; the listener then shows the CANCEL dialog.
        DownloadManager.getInstance().cancelDownload(mDownloadUrl);
    }

    /**
     * 是否静默更新
     *
     * @return true 静默 false 不静默
     */
    private boolean initSilenceUpdate() {
        String silenceUpdate = ConfigManager.getInstance().
                getSystemConfigValue("silenceUpdate");
        if (!TextUtils.isEmpty(silenceUpdate)) {
            // Only the exact lowercase string "true" counts; any other non-empty value means not
            // silent.
            return "true".equals(silenceUpdate) ? true : false;
        }
        return false;
    }
}
