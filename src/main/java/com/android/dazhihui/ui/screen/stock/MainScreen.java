/*
 * Hosts the app's main screen: a slideable frame with a settings fragment on the left and the
 * tabbed main container in the centre. Two seconds after init, notifyTask chooses between a forced
 * upgrade, an optional update prompt and a notice dialog. The upgradeHandling flag keeps those
 * choices, and the broadcast-driven background download, from starting more than once. Notices are
 * suppressed for the rest of a day through the "Time" entry in the "isToday" preferences. A crash
 * log saved under "BugFile" is uploaded 30 seconds after init, either as a signed request answered
 * in handleResponse or as a direct HTTP post on a worker thread.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.db.AppSettings;
import com.android.dazhihui.db.DatabaseManager;
import com.android.dazhihui.network.HttpClient2;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.net.RawResponse;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.ResponseParser;
import com.android.dazhihui.net.SignedRequest;
import com.android.dazhihui.service.DownloadService;
import com.android.dazhihui.ui.delegate.helper.RedirectRouter;
import com.android.dazhihui.ui.delegate.helper.RedirectServiceData;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.delegate.screen.TradeMainFragment;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.PageMapper;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.ui.widget.SlideableFrame;
import com.android.dazhihui.util.ApkUpdater;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.LogUtil;
import com.android.dazhihui.util.PermissionHelper;
import com.android.dazhihui.util.SanbanManager;
import com.android.dazhihui.util.SettingsStore;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.R;
import com.pelnotra.FMFloatingView;
import com.pelnotra.ui.music.FmPlayerManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MainScreen extends BaseActivity implements RequestListener, SystemSetingScreen.SettingListener, SlideableFrame.FrameObserver {

    /**
     * Centre fragment of the slideable frame. initContainer sets it once, reusing the instance the
     * fragment manager restored under its simple class name when there is one.
     */
    protected MainContainer mainContainer;
    /**
     * Left-side SettingFragment, created in init only when still null and returned by
     * getLeftFragment.
     */
    private Fragment btFragment;
    /**
     * Shared singleton holding upgrade state, the notice URL, the notice text read through
     * getAccountName, and screen metrics.
     */
    private ServerConnectionManager appConfig = ServerConnectionManager.getInstance();
    private ApkUpdater updateManager;
    /**
     * Set to true once a forced upgrade check, an update prompt or a background download has
     * started. Every upgrade path tests it first, so only one runs for this activity instance.
     */
    private boolean upgradeHandling = false;
    /**
     * Static, so once any notice dialog clears it, the web notice is skipped for as long as the
     * class stays loaded, even if the day changes.
     */
    public static boolean shouldShowNotice = true;
    /**
     * Most recently built notice dialog; the button listeners dismiss it through this field.
     */
    private CommonDialog noticeDialog;
    /**
     * Today's date as "yyyy-MM-dd", set by shouldShowDailyNotice. The don't-show-today buttons
     * store it, so that check must run before either dialog is shown.
     */
    private String todayDate;
    /**
     * On any broadcast, it does nothing if the frame is not inflated yet, an upgrade is already
     * under way, or the activity is finishing; otherwise it schedules a download check 15 seconds
     * later.
     */
    private BroadcastReceiver upgradeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Functions.log("GUH", "MainScreen upgradeReceiver mUpgradeHandle=" + upgradeHandling);
            if (slideableFrame == null || upgradeHandling || MainScreen.this.isFinishing()) {
                return;
            }
            slideableFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Functions.log("GUH", "MainScreen backgroud update by receiver" + " mUpgradeHandle=" + upgradeHandling);
                    // The state is read again when the delayed task runs, because an upgrade may
                    // have started or the network may have changed during the 15 seconds. Network
                    // type 1 is required as well as a live connection.
                    if (appConfig.isNeedUpgrade() && !upgradeHandling
                            && NetworkManager.getInstance().isConnected() && NetworkManager.getInstance().getNetworkType() == 1) {
                        // The flag is set only when startDownload reports that the download began,
                        // so a failed start leaves later broadcasts free to try again.
                        if (DownloadService.startDownload(MainScreen.this, appConfig.getUpdateUrl(), true, true)) {
                            Functions.log("GUH", "MainScreen backgroud update by receiver");
                            upgradeHandling = true;
                        }
                    }
                }
            }, 15000L);
        }
    };
    /**
     * Also serves as the poster for the delayed startup tasks, which is why onStop removes
     * notifyTask from it. Item 1 is the position that onResume and the back key return to.
     */
    public SlideableFrame slideableFrame;
    private FMFloatingView floatingView;
    /**
     * Time of the back press that showed the exit hint. It starts at 0, so the first press can
     * never fall inside the 2500 ms exit window.
     */
    private long lastBackPressTime;
    /**
     * Created and registered in onCreate and removed in onDestroy. The same instance must be
     * passed to both calls.
     */
    private FmPlayerManager.UpdateListener fmUpdateListener;

    /**
     * Runs once, 2 s after init, unless onStop removes it first; nothing in this class posts it
     * again. The disclaimer is shown first, and the upgrade or notice decision is made only while
     * no upgrade is being handled.
     */
    private Runnable notifyTask = new Runnable() {
        @Override
        public void run() {
            Functions.log("GUH",
                    "MainScreen mNotifyTask update mUpgradeHandle=" + upgradeHandling + " isNeedTipUpdate=" + appConfig.getTipUpdateState());
            if (!TextUtils.isEmpty(appConfig.disclaimerText)) {
                appConfig.showDisclaimer(appConfig.disclaimerText, true);
            }
            if (!upgradeHandling) {
                // Downloaded packages are deleted when no new version is known or the new version
                // is not the same as the installed one.
                if (TextUtils.isEmpty(appConfig.getNewVersion())
                        || !Functions.isSameVersion(appConfig.getVersionName(), appConfig.getNewVersion())) {
                    clearDownloadCache();
                }
                updateManager = ApkUpdater.getInstance();

                    // In JSON tip mode nothing is shown at all while the tip config is null. The
                    // other mode has no such gate.
                    if (AppConfig.isUpdateTipFromJson()) {
                        if (appConfig.getTipConfig() != null) {
                            // Precedence is: forced upgrade, then an optional upgrade when the tip
                            // state is 0, then the notice.
                            if (appConfig.isForceUpgrade()) {
                                updateManager.checkAndUpdate(true, false, null);
                                upgradeHandling = true;
                            } else if (appConfig.isNeedUpgrade() && appConfig.getTipUpdateState() == 0) {
                                showUpdateHint();
                                upgradeHandling = true;
                            } else {
                                if (appConfig.getNoticeUrl() != null) {
                                    if (shouldShowDailyNotice() && shouldShowNotice) {
                                        showWebNotice();
                                    }

                                    // The notice URL is cleared even when the daily or static
                                    // check skipped the dialog, so a later run will not offer that
                                    // notice again.
                                    appConfig.clearNoticeUrl();
                                }
                            }
                        }
                    }else{
                        if (appConfig.isForceUpgrade()) {
                            updateManager.checkAndUpdate(true, false, null);
                            upgradeHandling = true;
                        } else if (appConfig.getTipUpdateState() == 0 && appConfig.isNeedUpgrade()) {
                            showUpdateHint();
                            upgradeHandling = true;
                        } else {
                            showNotice();
                        }
                    }
            }
        }
    };
    /**
     * Last crash-log request sent. handleResponse compares by identity to react only to this
     * request.
     */
    private SignedRequest logRequest;

    /**
     * Calls showNotice first, so a notice can appear together with the update prompt.
     */
    private void showUpdateHint() {
        showNotice();
        SettingsStore settingsStore = SettingsStore.getInstance(this);
        String key = "UPDATE_NOT_HINT";
        String isNotUpdate = settingsStore.getYyzString(key);
        if (!((ActivityTracker.getInstance().getTopActivity() instanceof BulletScreen))) {
            // The prompt is skipped while BulletScreen is on top, or when the version stored under
            // "UPDATE_NOT_HINT" equals the new version. For example, stored "5.1" with new "5.1"
            // gives no prompt, but new "5.2" prompts again.
            if (!isNotUpdate.equals(appConfig.getNewVersion())) {
                updateManager.checkAndUpdate(false, false, null);
            }
        }
    }

    /**
     * In JSON mode the notice URL is shown in a web dialog. Otherwise the text from getAccountName
     * is shown, and that text is set to null afterwards so it appears only once.
     */
    private void showNotice() {
        if (!isFinishing()) {
            if (AppConfig.isUpdateTipFromJson()) {
                if (appConfig.getNoticeUrl() != null) {
                    if (shouldShowDailyNotice() && shouldShowNotice) {
                        showWebNotice();
                    }
                    appConfig.clearNoticeUrl();
                }
            } else {
                if (!TextUtils.isEmpty(appConfig.getAccountName())) {
                    // For these four market flags the text notice respects the daily suppression
                    // and offers the don't-show-today button. Any other flag shows it whenever
                    // text is present.
                    if (AppConfig.getMarketFlag() == 8626 || AppConfig.getMarketFlag() == 8657 || AppConfig.getMarketFlag() == 8659 || AppConfig.getMarketFlag() == 8618) {
                        if (shouldShowDailyNotice()) {
                            showTextNoticeWithDismiss();
                        }
                    } else {
                        showTextNotice();
                    }
                    appConfig.setAccountName(null);
                }
            }
        }
    }

    /**
     * 	清理本地下载目录中的安装包文件
     */
    private void clearDownloadCache() {
        // Only plain files directly inside the directory are deleted; subdirectories are left
        // alone and failed deletes are ignored. listFiles returns null on an I/O error, hence the
        // check.
        File file = new File(LogUtil.getApkDirectory());
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        files[i].delete();
                    }
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Trade-redirect extras go to TradeSession and the intent is not stored. Any other intent
        // replaces the stored one, so later getIntent calls see it.
        super.onNewIntent(intent);
        if (TradeSession.isTradeRedirect(intent.getExtras())) {
            TradeSession.handleTradeRedirect(this, intent.getExtras());
        } else {
            setIntent(intent);
            int tabId = 0;
            int fragmentIndex = 0;
            Bundle extras = intent.getExtras();
            // Without extras, tab and fragment index both default to 0.
            if (extras != null) {
                tabId = extras.getInt("TAB_ID", 0);
                int pageKey = extras.getInt("FRAGMENT_ID", 0);
                fragmentIndex = extras.getInt("fragment_index", 0);
                // PageMapper combines the TAB_ID and FRAGMENT_ID extras into the tab that is
                // finally shown.
                tabId = PageMapper.resolvePage(tabId, pageKey);
            }
            showPage(tabId, extras, fragmentIndex);
        }
    }

    /**
     * Returns true unless the stored "Time" equals today's formatted date; an empty or older value
     * gives true. As a side effect it refreshes todayDate for the dismiss buttons. Mode 0 is
     * Context.MODE_PRIVATE.
     */
    private boolean shouldShowDailyNotice() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        todayDate = dateFormat.format(new Date());
        SharedPreferences preferences = getSharedPreferences("isToday", 0);
        return TextUtils.isEmpty(preferences.getString("Time", ""))
                || !preferences.getString("Time", "").equals(todayDate);
    }

    /**
     * Loads the current notice URL into a web view inside a dialog. The cancel button stores
     * today's date to suppress notices for the day; the confirm button only closes the dialog.
     */
    private void showWebNotice() {
        if (!isFinishing()) {
            LinearLayout overLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_webview, null);
            MyWebVeiw webView = (MyWebVeiw) overLayout.findViewById(R.id.webview);
            webView.loadUrl(ServerConnectionManager.getInstance().getNoticeUrl());
            noticeDialog = new CommonDialog();
            noticeDialog.setMessage("公告");
            noticeDialog.setCustomView(overLayout);
            noticeDialog.setCancelButton("当日不再提示", new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    if (noticeDialog != null) {
                        noticeDialog.dismiss();
                        // commit writes synchronously, so the date is saved before any later
                        // shouldShowDailyNotice call on this thread.
                        getSharedPreferences("isToday", 0).edit().putString("Time", todayDate).commit();
                    }
                }
            });
            // ARGB colours: an opaque blue for the don't-show-today button and an opaque grey for
            // the confirm button.
            noticeDialog.setCancelColor(0xff3d77f0);
            noticeDialog.setConfirmColor(0xff777777);
            noticeDialog.setConfirmButton("确定", null);
            noticeDialog.showDialog(this);
            shouldShowNotice = false;
        }
    }

    /**
     * Ignored until init has inflated the frame.
     */
    public void setLeftMenuShowListener(SlideableFrame.LeftMenuShowListener listener) {
        if (slideableFrame != null) {
            slideableFrame.setLeftMenuShowListener(listener);
        }
    }

    /** Asks for READ_PHONE_STATE through BaseActivity's permission helper and reports to callback. */
    public void requestPhoneStatePermission(final BaseActivity.PermissionCallback callback) {
        // Replaces BaseActivity's permissionHelper on every call. A result with granted false
        // calls nothing here; denials reach the callback only through onPermissionsDenied.
        permissionHelper = new PermissionHelper(this, new String[]{android.Manifest.permission.READ_PHONE_STATE},
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionsResult(boolean granted, int requestCode) {
                        if (granted) {
                            callback.onGranted();
                        }
                    }

                    @Override
                    public void onPermissionsDenied(java.util.List<String> deniedPermissions) {
                        callback.onDenied(deniedPermissions);
                    }
                });
        permissionHelper.requestPermissions();
    }

    /**
     * Builds a plain notice whose web links open through StockNavigator. It returns without
     * showing anything when there is no text.
     */
    private void showTextNotice() {
        String content = appConfig.getAccountName();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        noticeDialog = new CommonDialog();
        noticeDialog.setMessage("公告");
        // The regex removes every literal dollar sign, so "a$b$" becomes "ab".
        content = content.replaceAll("\\$", "");
        TextView contentView = new TextView(this);
        // Mask 1 is Linkify.WEB_URLS, so setText turns web addresses into URLSpans.
        contentView.setAutoLinkMask(1);
        contentView.setTextColor(getResources().getColor(R.color.black));
        contentView.setPadding((int) getResources().getDimension(R.dimen.dip20),
                (int) getResources().getDimension(R.dimen.dip20),
                (int) getResources().getDimension(R.dimen.dip10),
                (int) getResources().getDimension(R.dimen.dip10));
        contentView.setText(content);
        CharSequence text = contentView.getText();
        // Links exist only when the text came back as a Spannable; otherwise it stays plain.
        if (text instanceof Spannable) {
            int ellipsizedWidth = text.length();
            Spannable sp = (Spannable) contentView.getText();
            URLSpan[] urls = sp.getSpans(0, ellipsizedWidth, URLSpan.class);
            // The copy keeps identical text but drops all spans. Each URLSpan is then re-applied
            // at its original offsets as a UrlClickableSpan, so clicks go through StockNavigator
            // instead of URLSpan's own handling.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();
            for (URLSpan url : urls) {
                UrlClickableSpan myURLSpan = new UrlClickableSpan(url.getURL());
                // SPAN_EXCLUSIVE_INCLUSIVE would extend the span over text inserted at its end;
                // the text is not edited afterwards.
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            }
            contentView.setText(style);
        }

        noticeDialog.setCustomView(contentView);
        noticeDialog.setConfirmButton("确定", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                if (noticeDialog != null) {
                    noticeDialog.dismiss();
                }
            }
        });
        noticeDialog.showDialog(this);
        shouldShowNotice = false;
    }

    /**
     * Keeps the URL taken from the replaced URLSpan and opens it through StockNavigator.openUrl
     * with an empty third argument.
     */
    private class UrlClickableSpan extends ClickableSpan {
        private String url;

        UrlClickableSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            StockNavigator.openUrl(MainScreen.this, url, "");
        }
    }

    /**
     * Built the same way as showTextNotice, but the roles are swapped: confirm is the
     * don't-show-today button that stores todayDate, and cancel only closes. It relies on
     * showNotice having just called shouldShowDailyNotice to set todayDate.
     */
    private void showTextNoticeWithDismiss() {
        String content = appConfig.getAccountName();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        noticeDialog = new CommonDialog();
        noticeDialog.setMessage("公告");
        content = content.replaceAll("\\$", "");
        TextView contentView = new TextView(this);
        contentView.setAutoLinkMask(1);
        contentView.setTextColor(getResources().getColor(R.color.black));
        contentView.setPadding((int) getResources().getDimension(R.dimen.dip20),
                (int) getResources().getDimension(R.dimen.dip20),
                (int) getResources().getDimension(R.dimen.dip10),
                (int) getResources().getDimension(R.dimen.dip10));
        contentView.setText(content);
        CharSequence text = contentView.getText();
        if (text instanceof Spannable) {
            int ellipsizedWidth = text.length();
            Spannable sp = (Spannable) contentView.getText();
            URLSpan[] urls = sp.getSpans(0, ellipsizedWidth, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();
            for (URLSpan url : urls) {
                UrlClickableSpan myURLSpan = new UrlClickableSpan(url.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            }
            contentView.setText(style);
        }

        noticeDialog.setCustomView(contentView);
        noticeDialog.setConfirmButton("当日不再提示", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                if (noticeDialog != null) {
                    noticeDialog.dismiss();
                    getSharedPreferences("isToday", 0).edit().putString("Time", todayDate).commit();
                }
            }
        });
        noticeDialog.setCancelButton("确定", null);

        noticeDialog.showDialog(this);
        shouldShowNotice = false;
    }

    @Override
    public void onResume() {
        // Each resume returns the frame to item 1. The floating player view is refreshed before
        // super.onResume.
        if (slideableFrame != null) {
            slideableFrame.setCurrentItem(1);
        }
        updateFloatingView();
        super.onResume();
        // For market flag 8704, a type-0 redirect with code 5018 is sent here and a matching
        // type-1 redirect is sent in onPause.
        if (AppConfig.getMarketFlag() == 8704) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 0);
            RedirectServiceData serviceCallbackFactory = new RedirectServiceData(null, null, bundle, -1, 5018);
            RedirectRouter.resolveIntent(serviceCallbackFactory);
        } else if (AppConfig.getMarketFlag() == 8663) {
            // A missing key reads as true, so the 5021 redirect fires only after "YLXXSUCCESS" was
            // explicitly stored as false and a "YSXY_VERSION" is present.
            boolean stateSuccess = SettingsStore.getInstance(this).getFunctionBoolean("YLXXSUCCESS", true);
            if (!stateSuccess) {
                String version = DatabaseManager.getInstance().getString("YSXY_VERSION");
                if (!TextUtils.isEmpty(version)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("version", version);
                    RedirectServiceData serviceCallbackFactory = new RedirectServiceData(null, null, bundle, 0, 5021);
                    RedirectRouter.resolveIntent(serviceCallbackFactory);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Counterpart of the type-0 redirect sent in onResume for the same flag.
        if (AppConfig.getMarketFlag() == 8704) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            RedirectServiceData serviceCallbackFactory = new RedirectServiceData(null, null, bundle, -1, 5018);
            RedirectRouter.resolveIntent(serviceCallbackFactory);
        }
    }

    @Override
    public void onStop() {
        if (slideableFrame != null) {
            // A notifyTask still pending is dropped here, and onResume does not post it again.
            slideableFrame.removeCallbacks(notifyTask);
        }
        super.onStop();
    }

    /**
     * For item 0 the phone hint in the SettingFragment, found by its simple class name tag, is
     * refreshed first. The slideable frame must already be inflated by init.
     */
    public void selectTab(int what) {
        SettingFragment fragment = (SettingFragment) getSupportFragmentManager().findFragmentByTag(SettingFragment.class.getSimpleName());
        if (what == 0 && fragment != null) {
            fragment.refreshPhoneHint();
        }
        slideableFrame.setCurrentItem(what);
    }

    @Override
    public Fragment getLeftFragment() {
        // Supplied to SlideableFrame through the FrameObserver interface.
        return btFragment;
    }

    @Override
    public Fragment getCenterFragment() {
        return mainContainer;
    }

    public MainContainer getMainContainer() {
        return mainContainer;
    }

    @Override
    public void onBackPressed() {
        // The container's own back stack is unwound first; the exit logic runs only once it is at
        // its root.
        if (mainContainer != null && !mainContainer.isAtRoot()) {
            mainContainer.goBack();
        } else {
            if (!isFinishing()) {
                // On this tab, if the trade root shows tab 0 and the login keyboard is up, the
                // press only hides the keyboard. The casts assume these exact fragment types.
                if(mainContainer.getCurrentTabId() == 1073741824) {
                    TradeMainFragment root = (TradeMainFragment)mainContainer.getPageManager().getCurrentFragment();
                    if(root.getCurrentTab() == 0) {
                        TradeLogin tradeLogin = (TradeLogin)root.getCurrentFragment();
                        if(tradeLogin.isKeyboardShowing()) {
                            tradeLogin.hideKeyboard();
                            return;
                        }
                    }
                } else if(mainContainer.getCurrentTabId() == 1342177280) {
                    // On this tab, the press goes back in the previous fragment when one exists.
                    BaseFragment fragment = mainContainer.getPageManager().getPreviousFragment();
                    if(fragment != null) {
                        fragment.goBack();
                        return;
                    }
                }

                long now = System.currentTimeMillis();
                // The exit test runs first, even on item 0. Example: a press at 10000 ms stores
                // 10000 and shows the hint; a press at 12000 ms (diff 2000 ≤ 2500) exits; a press
                // at 13000 ms (diff 3000) shows the hint again and restarts the window.
                if (now - lastBackPressTime <= 2500L) {
                    floatingView.setVisibility(View.GONE);
                    super.onBackPressed();
                    DzhApplication.getInstance().shutdown();
                } else if (slideableFrame.getCurrentItem() == 0) {
                    slideableFrame.setCurrentItem(1);
                } else {
                    lastBackPressTime = now;
                    showToast(R.string.hint_exit);
                }
            }
        }
    }

    /**
     * No-op until initContainer has created the container.
     */
    public void showPage(int tabId, Bundle extras, int fragmentIndex) {
        if (mainContainer != null) {
            mainContainer.showPage(tabId, extras, fragmentIndex);
        }
    }

    /**
     * Attaches the tab listener and arguments only to a newly created container, not to one
     * restored by the fragment manager.
     */
    protected void initContainer() {
        if (mainContainer == null) {
            mainContainer = (MainContainer) getSupportFragmentManager().findFragmentByTag(MainContainer.class.getSimpleName());
            if (mainContainer == null) {
                Bundle extras = getIntent().getExtras();
                int tabId = 0;
                int fragmentIndex = 0;
                if (extras != null) {
                    tabId = extras.getInt("TAB_ID", 0);
                    fragmentIndex = extras.getInt("fragment_index", 0);
                }

                mainContainer = new MainContainer();
                // For a trade redirect the container gets no arguments, and the redirect is
                // handled by TradeSession.
                if (TradeSession.isTradeRedirect(extras)) {
                    TradeSession.handleTradeRedirect(this, extras);
                } else {
                    // For market flag 8624 with tabs enabled, the configured default tab overrides
                    // any TAB_ID from the intent.
                    if (AppConfig.getMarketFlag() == 8624 && TabConfig.isTabEnabled()) {
                        if (extras == null) {
                            extras = new Bundle();
                        }

                        tabId = TabConfig.getDefaultTab();
                        extras.putInt("TAB_ID", tabId);
                    }
                    mainContainer.setArguments(extras);

                }
                mainContainer.setTabChangeListener(new MainContainer.TabChangeListener() {
                    @Override
                    public void onTabChanged(int tabId) {
                        // For market flag 8646, sliding to the left menu is allowed only while tab
                        // 0 is shown.
                        if (AppConfig.getMarketFlag() == 8646 && slideableFrame != null) {
                            if (tabId == 0) {
                                slideableFrame.setScrollable(true);
                            } else {
                                slideableFrame.setScrollable(false);
                            }
                        }

                    }
                });
            }

        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The logged-in flag is set and the container created before the layout is inflated.
        appConfig.setLoggedIn(true);
        initContainer();
        SanbanManager.getInstance().refresh();
        if (btFragment == null) {
            btFragment = new SettingFragment();
            ((SettingFragment) btFragment).setOnLookChangeListener(this);
        }

        setContentView(R.layout.main_screen);
        //添加悬浮窗
        floatingView = (FMFloatingView) findViewById(R.id.floatingview);
        // Tapping the floating view plays the current track again through the shared player.
        floatingView.setOnFmFloatingViewClickListener(new FMFloatingView.FloatingViewClickListener() {
            @Override
            public void onClick() {
                FmPlayerManager.getInstance().play(FmPlayerManager.getInstance().getCurrentTrack(), null, false);//     播放悬浮窗
            }
        });
            slideableFrame = (SlideableFrame) findViewById(R.id.main_slideable_frame);
            slideableFrame.setObserver(this);
            // The frame starts unscrollable; only the 8646 tab listener turns scrolling on.
            slideableFrame.setScrollable(false);
            // notifyTask runs after 2 s. After 1 s, a screen height still at 0 triggers
            // showStartupHint.
            slideableFrame.postDelayed(notifyTask, 2000L);
            slideableFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ServerConnectionManager.getInstance().getScreenHeight() == 0) {
                        showStartupHint();
                    }

                }
            }, 1000L);

            Bundle bundle = getIntent().getExtras();
            if (bundle != null ) {
                // A "stock_vo" parcelable in the launch extras opens that stock directly, with the
                // whole bundle passed along.
                StockVo stock = (StockVo) bundle.getParcelable("stock_vo");
                if (stock != null) {
                    StockNavigator.openStock(this, stock, bundle);
                }
            }
            // Self-stock sync runs only with at least two login entries and a first entry of at
            // least 11 characters.
            if (AppConfig.getMarketFlag() == 8659 && AppSettings.mobileLoginInfo != null && AppSettings.mobileLoginInfo.length >= 2 && AppSettings.mobileLoginInfo[0].length() >= 11) {
                //同步自选股
                com.android.dazhihui.ui.manager.SelfStockCenter.getInstance().getSelfStockManager().autoSyncSelectedStks_3003_Union();
            }

            // With market flag 8627, the player service is bound and the crash log is sent after
            // 30 s as a signed request on the main thread. The stored log is removed only when
            // handleResponse sees error number 0.
            if (AppConfig.getMarketFlag() == 8627) {
                FmPlayerManager.getInstance().bindService();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences crashFile = MainScreen.this.getSharedPreferences("BugFile",
                                Context.MODE_PRIVATE);
                        String log = crashFile.getString("bugInfo", "");
                        if (!TextUtils.isEmpty(log)) {
                            String time = crashFile.getString("bugTime", "");
                            // Parameters form a query string; in this branch the log is appended
                            // as stored and tel is empty.
                            StringBuffer params = new StringBuffer();
                            params.append("security=").append(AppConfig.getMarketFlag());
                            params.append("&os=").append(1);
                            params.append("&os_version=").append(Build.VERSION.RELEASE);
                            params.append("&app_name=").append(AppConfig.getAppDisplayName());
                            params.append("&app_version=").append(ServerConnectionManager.getInstance().getVersionName());
                            params.append("&time=").append(time);
                            params.append("&bugs=").append(log);
                            params.append("&equipment=").append(Build.MODEL);
                            params.append("&user_flag=").append(TradeSession.getUserFlag());
                            params.append("&tel=").append("");
                            uploadBugLog(params.toString());
                        }
                    }
                }, 30 * 1000);
            } else if (AppConfig.globalFlag) {
                // In the global mode the log is URI-encoded and posted directly on a new thread,
                // because the blocking HTTP call must stay off the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SharedPreferences crashFile = MainScreen.this.getSharedPreferences("BugFile",
                                        Context.MODE_PRIVATE);
                                String log = crashFile.getString("bugInfo", "");
                                if (!TextUtils.isEmpty(log)) {
                                    String time = crashFile.getString("bugTime", "");
                                    StringBuffer params = new StringBuffer();
                                    params.append("security=").append(AppConfig.getMarketFlag());
                                    params.append("&os=").append(1);
                                    params.append("&os_version=").append(Build.VERSION.RELEASE);
                                    params.append("&app_name=").append(AppConfig.getAppDisplayName());
                                    params.append("&app_version=").append(ServerConnectionManager.getInstance().getVersionName());
                                    params.append("&time=").append(time);
                                    params.append("&bugs=").append(android.net.Uri.encode(log));
                                    params.append("&equipment=").append(Build.MODEL);
                                    params.append("&user_flag=").append(TradeSession.getUserFlag());
                                    // tel is the first login entry, or "0" when there are none.
                                    params.append("&tel=").append(AppSettings.mobileLoginInfo != null && AppSettings.mobileLoginInfo.length != 0 ? AppSettings.mobileLoginInfo[0] : "0");
                                    String url = "http://crashlog.example:8414/api/uploadCrashLog";
                                    String result = HttpClient2.post(url, params.toString());
                                    // A null or empty reply leaves the log stored for the next
                                    // init.
                                    if (result != null && result.length() > 0) {
                                        try {
                                            JSONObject json = new JSONObject(result);
                                            JSONObject header = json.optJSONObject("header");
                                            // A missing "error" key throws JSONException, which is
                                            // logged, and the log stays stored. Only 200 removes
                                            // it.
                                            int error = header.getInt("error");
                                            if (error == 200) {
                                                crashFile.edit().remove("bugInfo").commit();
                                            }
                                        } catch (JSONException e) {
                                            Functions.logException(e);
                                        }
                                    }
                                }
                            }
                        }).start();
                    }
                }, 30 * 1000);
            }
    }

    /**
     * MainScreen came up without the start screen (InitScreen) having run, so the screen metrics
     * are unset (the process was brought back by the system): take them from the display as
     * InitScreen does and tell the user the quotes are being reconnected.
     */
    private void showStartupHint() {
        android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
        ServerConnectionManager.getInstance().setScreenWidth(metrics.widthPixels);
        ServerConnectionManager.getInstance().setScreenHeight(metrics.heightPixels);
        Toast.makeText(this, "正在连接行情服务器…", Toast.LENGTH_SHORT).show();
    }

    public void uploadBugLog(String bugs) {
        // The parameter is carried inside the signed URL set as the request text. The reply
        // arrives in handleResponse because this activity is the listener.
        logRequest = new SignedRequest("X300015");
        logRequest.putParam("local_log", bugs);
        logRequest.setText(logRequest.buildSignedUrl());
        logRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(logRequest);
    }

    @Override
    public void handleTimeout(Request2 request) {
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // BaseActivity handling runs first; only a raw response to the current logRequest is
        // processed here.
        super.handleResponse(request, response);
        if ((response instanceof RawResponse) && request == logRequest) {
            RawResponse raw = (RawResponse) response;
            if (raw != null) {
                // The bytes are decoded with the platform default charset. A null error number is
                // passed through Functions.nonNull before being compared with "0".
                String data = new String(raw.getBytes());
                ResponseParser parser = new ResponseParser(data);
                if (Functions.nonNull(parser.getStatus().getErrorNo()).equals("0")) {
                    SharedPreferences crashFile = this.getSharedPreferences("BugFile",
                            Context.MODE_PRIVATE);
                    crashFile.edit().remove("bugInfo").commit();
                } else {
                    Toast.makeText(this, parser.getStatus().getErrorInfo(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void netException(Request2 request, Exception e) {
    }

    @Override
    protected void onDestroy() {
        //隐藏悬浮窗
        floatingView.setVisibility(View.GONE);
        if (fmUpdateListener != null) {
            FmPlayerManager.getInstance().removeListener(fmUpdateListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved page is restored only when mainContainer is already set after super.onCreate
        // returns.
        if (savedInstanceState != null && mainContainer != null) {
            int tabId = savedInstanceState.getInt("TAB_ID", 0);
            int fragmentIndex = savedInstanceState.getInt("fragment_index", 0);
            mainContainer.showPage(tabId, null, fragmentIndex);
        }
        // Hides the floating view while finishing; otherwise it recomputes visibility from the
        // player state.
        fmUpdateListener = new FmPlayerManager.UpdateListener() {
            @Override
            public void onUpdate() {
                if (isFinishing()){
                    floatingView.setVisibility(View.GONE);
                }else {
                    updateFloatingView();
                }
            }
        };
        FmPlayerManager.getInstance().addListener(fmUpdateListener);
    }

    /**
     * The view is visible only when hiding is not requested and the player is playing or paused
     * with a current track; every other case hides it. Each branch checks for null because player
     * updates can arrive before init inflates the view.
     */
    private void updateFloatingView(){
        if (BaseActivity.shouldHideFloating()) {
            if (floatingView != null) {
                floatingView.setVisibility(View.GONE);
            }
        } else {
            if (FmPlayerManager.getInstance().isPlaying() || FmPlayerManager.getInstance().getPlayState() == FmPlayerManager.STATE_PAUSED) {
                if (FmPlayerManager.getInstance().getCurrentTrack() != null) {
                    //显示悬浮窗
                    if (floatingView != null) {
                        floatingView.setVisibility(View.VISIBLE);
                    }
                } else {
                    //隐藏悬浮窗
                    if (floatingView != null) {
                        floatingView.setVisibility(View.GONE);
                    }
                }
            } else {
                //隐藏悬浮窗
                if (floatingView != null) {
                    floatingView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Uses the same keys and restore step as onCreate.
        if (savedInstanceState != null && mainContainer != null) {
            int tabId = savedInstanceState.getInt("TAB_ID", 0);
            int fragmentIndex = savedInstanceState.getInt("fragment_index", 0);
            mainContainer.showPage(tabId, null, fragmentIndex);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These two keys are read back by onCreate and onRestoreInstanceState.
        if (mainContainer != null) {
            outState.putInt("TAB_ID", mainContainer.getCurrentTabId());
            outState.putInt("fragment_index", mainContainer.getCurrentFragmentIndex());
        }

    }

    @Override
    protected void applyTheme(ScreenState screen) {
        super.applyTheme(screen);
        // The colour theme is pushed to the container only once it is attached; the settings
        // fragment is refreshed whenever it exists.
        if (mainContainer != null && mainContainer.isAdded()) {
            mainContainer.setColorTheme(ServerConnectionManager.getInstance().getColorTheme());
        }

        if (btFragment != null) {
            ((SettingFragment) btFragment).updateCurrentScreen();
        }

    }

    @Override
    public void refreshTheme() {
        // The current theme is read again into screenState before it is applied.
        screenState = ServerConnectionManager.getInstance().getColorTheme();
        applyTheme(screenState);
    }

}
