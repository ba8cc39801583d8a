/*
 * Shows a splash screen while the open page is preloaded, then switches to OpenMainActivity. The
 * fixed WebViews are attached to a container during preloading and removed once the main page
 * starts. When H5 upgrade is supported, preloading waits until the H5 package has been unzipped,
 * either because it already has or because the completion broadcast arrives. Each preload
 * schedules the LAUNCHER_FLAG message, which the handler turns into startMainActivity after
 * LAUNCHER_TIME. A back press cancels that pending message and exits the app.
 */
package com.jalvirex.account.v4.android.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.WebViewManager;
import com.android.thinkive.framework.storage.MemoryStorage;
import com.android.thinkive.framework.util.PreferencesUtil;
import com.android.thinkive.framework.view.MyWebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.widget.htextview.HTextView;
import com.jalvirex.fxc.open.base.widget.htextview.HTextViewType;
import com.android.dazhihui.R;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 启动页
 */
public class SplashActivity extends Activity {

	public static final String IS_FIRST_LAUNCHER = "is_first_launcher";
	/**
	 * Message code for the delayed launch. Its value is 1 << 12 = 4096.
	 */
	private static final int LAUNCHER_FLAG = 1 << 12;
	/**
	 * Delay in milliseconds from the start of a preload until the main page opens.
	 */
	private static final int LAUNCHER_TIME = 2567;
	private HTextView version;
	private ImageView logo;
	private FrameLayout mContainer;

	/**
	 * Created with the default constructor during construction on the main thread, so
	 * startMainActivity runs on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LAUNCHER_FLAG:
					startMainActivity();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fxc_kh_activity_splash);

		MemoryStorage memoryStorage = new MemoryStorage();
		memoryStorage.saveData("isApp","1");

		initView();

		webViewPrepare();
	}

	private void initView() {
		mContainer = (FrameLayout) findViewById(R.id.fv_webview_container);
		logo = (ImageView) findViewById(R.id.fxc_kh_launcher_logo);
		version = (HTextView) findViewById(R.id.fxc_kh_launcher_version);
	}


    private void webViewPrepare() {
        // The preloaded WebViews must sit in a view hierarchy while loading. They are removed
        // again in startMainActivity and onDestroy.
        List<MyWebView> webViewList = WebViewManager.getInstance().getFixedWebViewList();
        for (MyWebView myWebView : webViewList) {
            mContainer.addView(myWebView);
        }

        // 监听H5压缩包解压完成的广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalvirex.android.h5.unzip.complete");
        // Registered before the unzip state is checked. It is unregistered in onDestroy.
        registerReceiver(mReceiver, filter);

		if (WebViewManager.getInstance().isSupportH5Upgrade()) {
        	WebViewManager.unZipState unZipState = WebViewManager.getInstance().getH5UnZipState();
			// Only a finished unzip preloads and schedules the launch here. In any other state the
			// splash waits for the broadcast.
			if (unZipState == WebViewManager.unZipState.STATUS_FINISHED) {
				WebViewManager.getInstance().preLoad(OpenWebFragment.url, BaseConstant.OPEN_MODEL_NAME, true);
				mHandler.sendEmptyMessageDelayed(LAUNCHER_FLAG, LAUNCHER_TIME);
			}
			MyLogger.e("unZipState = "+unZipState.ordinal());
		} else {
			// Without H5 upgrade there is nothing to wait for, so the page preloads at once with a
			// plain WebViewClient.
			WebViewManager.getInstance().preLoad(OpenWebFragment.url, BaseConstant.OPEN_MODEL_NAME, true, new WebViewClient());
			mHandler.sendEmptyMessageDelayed(LAUNCHER_FLAG, LAUNCHER_TIME);
		}
    }


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The pending launch is cancelled so the main page does not open after the user has left,
		// and then the framework's exit runs.
		if (mHandler.hasMessages(LAUNCHER_FLAG)) {
			mHandler.removeMessages(LAUNCHER_FLAG);
		}
		JalvirexInitializer.getInstance().exit();
	}

	/**
	 * 打开主页面
	 *
	 */
	private void startMainActivity() {
		// The main activity is started first, then every preloaded WebView is detached from the
		// splash container by repeatedly removing index 0 until it is empty.
		startActivity(new Intent(this, OpenMainActivity.class));
		while (0 < mContainer.getChildCount()) {
			mContainer.removeViewAt(0);
		}
		finish();
		// The slide transition is applied after finish so it animates this switch.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}



	/**
	 *  开屏弹动动画设置；
	 *
	 */
	private void initBounceAnim() {
		// Combines a fade-in, a 188-pixel drop from above and a scale from zero, sharing a 1550 ms
		// duration, a 100 ms offset and a bounce interpolator. When it ends, the version text is
		// restyled and animated 188 ms later.
		int duration = 1550;
		int offset = 100;
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -188, 0);
		Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1);
		animation.setFillAfter(true);
		animationSet.addAnimation(animation);
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(scaleAnimation);
		animationSet.setStartOffset(offset);
		animationSet.setDuration(duration);
		animationSet.setInterpolator(SplashActivity.this,
				android.R.anim.bounce_interpolator);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				version.setTextColor(Color.parseColor("#2F7BCC"));
				version.setBackgroundColor(Color.parseColor("#f2f2f2"));
				version.setAnimateType(HTextViewType.LINE);
				version.postDelayed(new Runnable() {
					@Override
					public void run() {
						version.animateText("思迪手机开户V4.0");
					}
				}, 188);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		logo.startAnimation(animationSet);
		logo.setVisibility(View.VISIBLE);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only this action is registered, so the check matches the filter in webViewPrepare.
			if (action.equals("com.jalvirex.android.h5.unzip.complete")) {
				WebViewManager.getInstance().preLoad(OpenWebFragment.url, BaseConstant.OPEN_MODEL_NAME, true);
				mHandler.sendEmptyMessageDelayed(LAUNCHER_FLAG, LAUNCHER_TIME);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in webViewPrepare. Any queued launch is dropped so it cannot
		// fire after destruction.
		unregisterReceiver(mReceiver);
		mHandler.removeMessages(LAUNCHER_FLAG);
		mContainer.removeAllViews();
	}

	public static boolean isFirstLauncher(Context context) {
		// Defaults to true when the preference has never been stored.
		return PreferencesUtil.getBoolean(context, IS_FIRST_LAUNCHER, true);
	}


	private int getStatusBarHeight() {
		// Returns 38 when the reflection lookup fails. Otherwise the internal dimension id is
		// resolved to pixels through this activity's resources.
		int x = 0, sbar = 38;// 默认为38，貌似大部分是这样的
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			sbar = getResources().getDimensionPixelSize(x);
			MyLogger.d("x = "+x+" sbar = "+sbar);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return sbar;
	}



	/**
	 * Returns the default display's height in pixels. The other metrics are read but not used in
	 * the result.
	 */
	private int getDeviceHeight() {
		int heightPixels = 0;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
		float density = dm.density;
		int densityDpi = dm.densityDpi;
		MyLogger.d("getDeviceHeight = "+heightPixels);
		return heightPixels;
	}
}
