/*
 * Reads the launch option, works out the status bar colour and the optional title bar, then shows
 * a web fragment and applies its title, colour and style callbacks to this window. In onCreate the
 * fields are set before initTitleView and initWebViews run, because both read statusBarColor, the
 * title values and mOption. onResume reapplies the status bar from the same fields, so a colour or
 * style that a callback stores outlives pauses. onStart copies the WebView cookie for the stored
 * server URL into NetWorkService. A back press first hides the custom keyboard, then tries web
 * navigation, and otherwise needs a second press within two seconds to exit.
 */
package com.jalvirex.account.v4.android.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.fragment.BaseWebFragment;
import com.android.thinkive.framework.grand.TKPermission;
import com.android.thinkive.framework.keyboard.KeyboardManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.network.NetWorkService;
import com.android.thinkive.framework.storage.MemoryStorage;
import com.android.thinkive.framework.util.Log;
import com.jalvirex.account.v4.android.common.AbsPermissionCallback;
import com.jalvirex.fxc.open.base.common.TKOpenPluginConfig;
import com.jalvirex.fxc.open.base.data.OpenPluginOption;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.tools.StatusBarUtil;
import com.jalvirex.fxc.open.base.tools.WebViewCompat;
import com.android.dazhihui.R;

import org.json.JSONObject;

/**
 * Hosts OpenWebFragment, configured by the OpenPluginOption passed as the "open_plugin_option"
 * extra. The activity is registered with JalvirexInitializer by class name from onCreate until
 * onDestroy.
 */
public class OpenMainActivity extends AppCompatActivity {

    /**
     * Time of the last back press that showed the exit toast. Zero means no press is pending, so
     * the first press always exceeds INTERVAL_TIME.
     */
    private long mFirstPressedBackKeyTime = 0;
    OpenWebFragment openWebFragment;
    /**
     * Milliseconds within which a second back press finishes the activity instead of showing the
     * toast again.
     */
    private static final int INTERVAL_TIME = 2000;

    private String mTitleStr;
    private int mTitleColor;
    private int mBtnColor;
    private TextView mTvTitle;

    /**
     * When true, setStatusBarDarkTheme is called with false and the content area gets a dark
     * background. It is set at start from the option or the night skin, and later by
     * onStatusStyle.
     */
    private boolean isLightStatusStyle;
    private boolean isCloseTopView;
    /**
     * Selects how goBack works: a message to the page when true, or WebView history when false.
     */
    private boolean isTKH5;
    /**
     * Full-screen mode makes the status bar transparent, lets content draw under it, and
     * suppresses the title bar.
     */
    private boolean isUseFullScreenH5;

    /**
     * These three flags stay false unless initTitleView runs, so onTitleChanged only touches
     * mTvTitle when the view exists.
     */
    private boolean isChangeTitle;
    private boolean isShowBackBtn;
    private boolean isShowCloseBtn;

    private OpenPluginOption mOption;
    public static final String EXTRA_URL = "url";

    /**
     * Holds the inflated title view. It is only assigned in initTitleView and is null when no
     * title bar was built.
     */
    private View mStatusBar;
    private int statusBarColor;
    /**
     * True only after the title bar is built. onStatusColor checks it before recolouring
     * mStatusBar.
     */
    private boolean showTitleBar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fxc_kh_activity_main);
        // Remote WebView debugging is turned on only for debug logging builds on API 19 or later.
        if (Log.isDebug && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebViewCompat.setWebContentsDebuggingEnabled(true);
        }

        // A missing extra falls back to a default option, so every later mOption getter has an
        // object to read.
        mOption = getIntent().getParcelableExtra("open_plugin_option");
        if (mOption == null) {
            mOption = new OpenPluginOption();
        }

        isCloseTopView = mOption.isCloseTopView();
        isTKH5 = mOption.isTKH5();
        // Full-screen comes either from this launch's option or from the global immersion setting.
        isUseFullScreenH5 = mOption.isUseFullScreenH5() || TKOpenPluginConfig.isImmersion();
        isLightStatusStyle = "1".equals(mOption.getStatusStyle()) || "night".equals(TKOpenPluginConfig.getSkin());

        String privateColor = mOption.getStatusColor();
        String globalColor = TKOpenPluginConfig.getSkinColor();
        // Colour precedence: full-screen gives a transparent colour, then the option's colour,
        // then the skin colour, then "#188ACF". For example, with no full-screen, an empty option
        // colour and a skin colour of "#FF0000", the bar is red. A malformed colour string makes
        // parseColor throw.
        if (isUseFullScreenH5) {
            // 全面屏
            statusBarColor = Color.parseColor("#00000000");
        } else if (!TextUtils.isEmpty(privateColor)) {
            // 接口透传颜色优先
            statusBarColor = Color.parseColor(privateColor);
        } else {
            // 其次是默认皮肤颜色
            statusBarColor = !TextUtils.isEmpty(globalColor) ? Color.parseColor(globalColor) : Color.parseColor("#188ACF");
        }
        // In full-screen the root view does not fit system windows, so content lies under the
        // transparent status bar. Otherwise it is padded below the bar.
        if (isUseFullScreenH5) {
            StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        } else {
            StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        }
        StatusBarUtil.setTranslucentStatus(this);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        mTitleStr = mOption.getTitle();
        // The title bar is built only for a non-empty title outside full-screen. Without it, the
        // back and close buttons and title changes are unavailable.
        if (!TextUtils.isEmpty(mTitleStr) && !isUseFullScreenH5) {
            isChangeTitle = mOption.isChangeTitle();
            isShowBackBtn = mOption.isShowBackBtn();
            isShowCloseBtn = mOption.isShowCloseBtn();

            String tmpTitleColor = mOption.getTitleColor();
            // Title and button colours default to white when the option leaves them empty.
            mTitleColor = Color.parseColor(!TextUtils.isEmpty(tmpTitleColor) ? tmpTitleColor : "#FFFFFF");
            String tmpbtnColor = mOption.getBtnColor();
            mBtnColor = Color.parseColor(!TextUtils.isEmpty(tmpbtnColor) ? tmpbtnColor : "#FFFFFF");
            initTitleView();
            showTitleBar = true;
        }

        initWebViews();
        JalvirexInitializer.getInstance().pushActivity(getClass().getName(), OpenMainActivity.this);
    }

    /**
     * 初始化标题
     */
    protected void initTitleView() {
        // The layout's title container is made visible only here. The inflated title view is
        // appended to it and takes statusBarColor, so it blends with the status bar.
        ViewGroup mContentTitleView = (ViewGroup) findViewById(R.id.fxc_kh_title_bar);
        mContentTitleView.setVisibility(View.VISIBLE);
        mStatusBar = View.inflate(OpenMainActivity.this, R.layout.fxc_kh_title_view, null);
        mTvTitle = mStatusBar.findViewById(R.id.title);
        ImageView mIvBack = mStatusBar.findViewById(R.id.back);
        TextView mTvClose = mStatusBar.findViewById(R.id.close);

        mStatusBar.setBackgroundColor(statusBarColor);

        mTvTitle.setText(mTitleStr);
        mTvTitle.setTextColor(mTitleColor);
        // The back icon's drawable is tinted with the button colour so it matches the close text.
        mIvBack.setImageDrawable(PictureUtils.setDrawableColor(mIvBack.getDrawable(), mBtnColor));
        mTvClose.setTextColor(mBtnColor);

        mIvBack.setVisibility(isShowBackBtn ? View.VISIBLE : View.GONE);
        mTvClose.setVisibility(isShowCloseBtn ? View.VISIBLE : View.GONE);

        mTvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button goes through onBackPressed, so it follows the same
                // keyboard, web and double-press order as the hardware key.
                onBackPressed();
            }
        });

        mContentTitleView.addView(mStatusBar);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied on every resume from the current fields, which the fragment callbacks may have
        // changed while the activity ran.
        if (isLightStatusStyle) {
            findViewById(R.id.fxc_kh_content_main).setBackgroundResource(android.R.color.background_dark);
            StatusBarUtil.setStatusBarDarkTheme(this, false);
        } else {
            StatusBarUtil.setStatusBarDarkTheme(this, true);
        }
        StatusBarUtil.setStatusBarColor(this, statusBarColor);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so NetWorkService gets the WebView's latest
        // cookie.
        syncMyCookies();
    }


    /**
     * 将webview的cookie同步给NetWorkService
     */
    private void syncMyCookies() {
        // Cookies are flushed through CookieSyncManager before reading. The cookie is forwarded
        // only when both the stored "serverUrl" and its cookie are non-empty.
        CookieSyncManager.createInstance(this).sync();
        CookieManager cookieManager = CookieManager.getInstance();
        MemoryStorage memoryStorage = new MemoryStorage();
        String url = memoryStorage.loadData("serverUrl");
        if (!TextUtils.isEmpty(url)) {
            String cookie = cookieManager.getCookie(url);
            android.util.Log.e("asos","serverUrl == "+url);
            if (!TextUtils.isEmpty(cookie)) {
                NetWorkService.getInstance().setCookie(url, cookie);
            }
        }
    }


    protected void initWebViews() {
        // After recreation the fragment manager already holds the fragment, so it is reused rather
        // than added twice. Only a new fragment gets the URL extra and the option as arguments.
        openWebFragment = (OpenWebFragment) getSupportFragmentManager().findFragmentById(R.id.fxc_kh_content_main);
        boolean restored = openWebFragment != null;
        if (!restored) {
            openWebFragment = new OpenWebFragment();
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_URL, getIntent().getStringExtra(EXTRA_URL));
            bundle.putParcelable("open_plugin_option", mOption);
            openWebFragment.setArguments(bundle);
        }

        // Set for both new and restored fragments, so callbacks reach this activity instance.
        openWebFragment.setStatusBarListener(mStatusBarListener);
        if (!restored) {
            getSupportFragmentManager().beginTransaction().add(R.id.fxc_kh_content_main, openWebFragment).commit();
        }

        // Requests storage and phone-state permissions. onGrant is empty, so any handling of a
        // denial lies in AbsPermissionCallback.
        TKPermission.with(this)
                .permissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE})
                .request(new AbsPermissionCallback(OpenMainActivity.this, "使用部分功能") {

                    @Override
                    public void onGrant() {

                    }
                });
    }


    private OpenWebFragment.WebStatusBarListener mStatusBarListener = new OpenWebFragment.WebStatusBarListener() {
        @Override
        public void onTitleChanged(String title) {
            // Page titles are ignored unless the option allowed title changes. That flag is only
            // true after initTitleView, so mTvTitle is set.
            if (isChangeTitle) {
                mTitleStr = title;
                mTvTitle.setText(mTitleStr);
            }
        }

        @Override
        public void onStatusColor(String color) {
            if (!TextUtils.isEmpty(color)) {
                // A page colour replaces statusBarColor, so later resumes keep it. It also turns
                // fitsSystemWindows on, even when the activity started full-screen.
                statusBarColor = Color.parseColor(color);
                StatusBarUtil.setRootViewFitsSystemWindows(OpenMainActivity.this, true);
                StatusBarUtil.setStatusBarColor(OpenMainActivity.this, statusBarColor);
                if (showTitleBar && mStatusBar != null) {
                    mStatusBar.setBackgroundColor(statusBarColor);
                }

            }

        }

        @Override
        public void onStatusStyle(boolean isLightStyle) {
            // Stored so that onResume reapplies the page's choice rather than the starting style.
            isLightStatusStyle = isLightStyle;
            if (isLightStatusStyle) {
                findViewById(R.id.fxc_kh_content_main).setBackgroundResource(android.R.color.background_dark);
                StatusBarUtil.setStatusBarDarkTheme(OpenMainActivity.this, false);
            } else {
                StatusBarUtil.setStatusBarDarkTheme(OpenMainActivity.this, true);
            }
        }
    };


    @Override
    public void onBackPressed() {
        // Order: the custom keyboard is dismissed first; if there is none, web back navigation is
        // used when the fragment has a WebView and either the H5-complete setting is off or the
        // page has finished loading. For example, with the setting on and the page still loading,
        // the press falls through to the exit check.
        if (KeyboardManager.getInstance() != null && KeyboardManager.getInstance().isShowing()) {
            KeyboardManager.getInstance().dismiss();
        } else if (openWebFragment instanceof BaseWebFragment && openWebFragment.getWebView() != null
                && (!TKOpenPluginConfig.isUseH5Complete() || openWebFragment.getWebView().isLoadComplete())) {
            goBack();
        } else {
            long mCurrentTime = System.currentTimeMillis();
            // Double press: a press at 10000 ms shows the toast and stores 10000; a press at 11500
            // ms (difference 1500, not above 2000) finishes; a press at 12500 ms would toast again
            // instead.
            if ((mCurrentTime - mFirstPressedBackKeyTime) > INTERVAL_TIME) {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                mFirstPressedBackKeyTime = mCurrentTime;
            } else {
                finish();
                // Reset so a later instance of the check starts fresh.
                mFirstPressedBackKeyTime = 0;
            }
        }

    }

    /**
     * 网页后退处理
     */
    private void goBack() {
        // For these pages the back key is handed to the page as an AppMessage with an empty JSON
        // body, and the page decides what to do.
        if (isTKH5) {
            JSONObject jsonObject = new JSONObject();
            AppMessage appMessage = new AppMessage(50107, jsonObject);
            openWebFragment.sendMessageToH5(appMessage);
        } else {
            // Otherwise the WebView's own history is used, and the activity finishes when there is
            // nothing to go back to.
            if (openWebFragment.getWebView().canGoBack()) {
                openWebFragment.getWebView().goBack();
            } else {
                android.util.Log.e("asos","The web page can not goBack, ignore!");
                finish();
            }
        }
    }


    /**
     * 关闭处理
     */
    private void onClose() {
        // Closing is delegated to the fragment and does nothing if the fragment or its WebView is
        // absent.
        if (openWebFragment != null && openWebFragment.getWebView() != null) {
            openWebFragment.closeWebFragment();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        JalvirexInitializer.getInstance().popActivity(getClass().getName());
    }

}
