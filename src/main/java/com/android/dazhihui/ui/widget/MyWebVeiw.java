/*
 * Turns a WebView into an in-app browser by installing its own page client, chrome client and
 * download listener, then sending each navigation through a chain of URL checks. Those checks
 * decide whether a link is handled natively (clipboard plus WeChat, fund entrust, dialer, stock
 * screen, another activity) or loaded. Page events are forwarded to an optional
 * WebViewLoadListener, which also gets the first say on each parsed URL. File-chooser requests
 * start an activity for result and keep their callbacks in public fields, which nothing in this
 * class answers with a result. Many branches depend on AppConfig.getMarketFlag(); for 8646, loads
 * are pre-processed by a configured script or redirected to a new window.
 */
package com.android.dazhihui.ui.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.storage.cache.StorageUtils;
import com.android.dazhihui.ui.data.DataCenter;
import com.android.dazhihui.ui.delegate.helper.FundRoute;
import com.android.dazhihui.ui.delegate.helper.RedirectRouter;
import com.android.dazhihui.ui.delegate.helper.RedirectServiceData;
import com.android.dazhihui.ui.delegate.screen.fund.FundWebHelper;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.SettingFragment;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.CommonUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.SettingsStore;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.util.StringUtil;
import com.android.dazhihui.util.WeChatShare;
import com.android.dazhihui.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWebVeiw extends WebView implements DzhRefreshLayout.PullChecker {
	/**
	 * Fed every touch from onTouchEvent; its return value is ignored there, so it never consumes
	 * events.
	 */
	private GestureDetector gestureDetector;// 手势识别类

	class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent firstEvent, MotionEvent secondeEvent,
				float velocityX, float velocityY) {
			// Matches a rightward, nearly horizontal fling: x grows, horizontal speed exceeds 1500
			// and vertical drift is under 20; either way the superclass result is returned.
			if (firstEvent.getX() < secondeEvent.getX()
					&& (Math.abs(velocityX) > 1500)
					&& (Math.abs(secondeEvent.getY() - firstEvent
							.getY()) < 20)) {
			}
			return super.onFling(firstEvent, secondeEvent, velocityX, velocityY);
		}

	}

	/**
	 * Base class with no-op defaults, so callers override only the events they need; the page and
	 * chrome clients below forward each event here when a listener is set.
	 */
	public static class WebViewLoadListener {
		/**
		 * 如果WebView由不同的page跳转，回调。
		 *
		 * @param view
		 * @param url
		 * @param favicon
		 */
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

		}

		/**
		 * 回调WebView的Title
		 */
		public void onReceivedTitle(WebView view, String title) {

		}

		/**
		 * 如果WebView正在加载，已调用回调。
		 *
		 * @param view
		 * @param progress
		 */
		public void onProgressChanged(WebView view, int progress) {

		}

		/**
		 * 如果WebView跳转新的URL，回调action。
		 *
		 * @param view
		 * @param url
		 * @return true:不响应默认处理，false：响应默认处理。
		 */
		public boolean shouldOverrideUrl(WebView view, String url) {
			// Returning false lets the built-in routing in shouldOverrideUrlLoading continue after
			// the listener declines the URL.
			return false;
		}

		/**
		 * 页面加载完成时回调。
		 *
		 * @param view
		 * @param url
		 */
		public void onPageFinished(WebView view, String url) {

		}

		/**
		 * 如果WebView出现error，回调action。
		 *
		 * @param errorCode
		 * @param description
		 */
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

		}

		/**
		 * Called just before the client cancels the handler.
		 */
		public void onReceivedSslError(WebView wb, SslErrorHandler handler,
				SslError error) {

		}
	}

	/**
	 * Set through setWebViewLoadListener; while null, events are only handled internally.
	 */
	private WebViewLoadListener loadListener;

	/**
	 * True from initWebView until the first navigation reaches shouldOverrideUrlLoading; for flag
	 * 8646 it makes loadUrl and postUrl pre-handle the URL instead of checking for the new-window
	 * marker.
	 */
	private boolean initialLoad;
	/**
	 * -1 means no statistics id; only another value makes shouldOverrideUrlLoading compute the
	 * directory-relative key.
	 */
	private int statisticsCountId = -1;
	private Context appContext;
	/**
	 * Callback from onShowFileChooser; on a new request the previous one is answered with null and
	 * replaced, and it is cleared if starting the chooser fails.
	 */
	public ValueCallback<Uri[]> uploadMessageArray;
	public static String pendingUrl = "";
	public ValueCallback<Uri> uploadMessage;
	/**
	 * File Uri that the camera intent is told to write into; kept for the code that receives the
	 * activity result.
	 */
	public Uri cameraImageUri;

	public MyWebVeiw(Context context) {
		this(context, null);
	}

	public MyWebVeiw(final Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stored before initWebView so the callbacks and preHandleUrl can use it.
		appContext = context;
		// 手势识别
		gestureDetector = new GestureDetector(context,
				new FlingGestureListener());
		// Fully transparent background, so the parent shows through until the page paints.
		setBackgroundColor(0x00000000);
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			// Software layer from API 11; loadUrl switches to a hardware layer for URLs containing
			// "cdvshow" under flag 8646.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		initWebView();
	}

	/**
	 * Read by reload() and onKeyDown() to pick market-specific behaviour; nothing in this class
	 * assigns it.
	 */
	public static String currentUrl;

	public void setStatisticsCountId(int id) {
		statisticsCountId = id;
	}

	public void setWebViewLoadListener(WebViewLoadListener l) {
		loadListener = l;
	}

	private void initWebView(){
		initialLoad = true;
		if (AppConfig.getMarketFlag() == 8646) {
			String userAgent = getSettings().getUserAgentString();
			getSettings().setUserAgentString(userAgent + " cdzq");
		}
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any navigation that reaches here ends the initial-load phase, so later loads
				// under flag 8646 check for the new-window marker instead of being pre-handled.
				initialLoad = false;
				if (AppConfig.getMarketFlag() == 8646) {
					url = preHandleUrl(url);
				}
				if (statisticsCountId != -1) {
					String originUrl = view.getOriginalUrl();
					if (originUrl == null) {
						originUrl = view.getUrl();
					}
					String indexUrl = StringUtil.getUrlDirectory(originUrl);
					String key = null;
					if (!TextUtils.isEmpty(indexUrl)
							&& url.startsWith(indexUrl)) {
						key = url.substring(indexUrl.length(), url.length());

					}
				}
				// Element 0 is the open mode tested below ("2" current view, "1" system browser,
				// "3" command), element 1 replaces the URL, so every later check sees the parsed
				// URL.
				String[] tmp = StockNavigator.parseUrl(url, "");
				url = tmp[1];
				boolean noUseDef = Boolean.parseBoolean(tmp[2]);

				// The listener is asked before any built-in route, so returning true from it
				// suppresses all of them.
				if (loadListener != null) {
					if (loadListener.shouldOverrideUrl(view, url)) {
						return true;
					}
				}
				if (url.contains("huaxizq/CallweixinAPP")) {
					int index = url.indexOf("copy=");
					// Everything after "copy=" is copied, e.g. ".../CallweixinAPP?copy=abc" copies
					// "abc"; without the marker an empty text is copied.
					String tmemp = index >= 0 ? url.substring(index + "copy=".length()) : "";
					ClipboardManager cbm = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("label", tmemp);
					cbm.setPrimaryClip(clip);
					WeChatShare.getInstance(appContext).openWeChat();
					return true;
				} else if (url.contains("QSID=")) {
					int index = url.indexOf("QSID=");
					if (index >= 0) {
						// The URL from "QSID=" onward goes to FundRoute, and its result decides
						// whether the WebView treats the link as handled.
						FundRoute fundRoute = new FundRoute(url.substring(index));
						return FundRoute.openForEntrust(getContext(), fundRoute);
					}
					return false;
				} else if (AppConfig.getMarketFlag() == 8647 && url.startsWith("appurlskf://")) {
					// 记下回调地址后打开图片选择
					MyWebVeiw.pendingUrl = url.substring("appurlskf://".length()).replace("/0t2t/", ":");
					MyWebVeiw.this.openImageChooser();
					return true;
				} else if (AppConfig.getMarketFlag() == 8678 && url.contains("closeWEB_AX") && !url.contains("returnUrl")){
					((Activity) getContext()).finish();
					return true;
				} else if (url.contains("kwdf_robot") && AppConfig.getMarketFlag() == 8665) {
					// False lets the WebView load the robot page itself rather than routing it.
					return false;
				}
				boolean openInCurrentView = false;
				// 在当前WebView中打开
				if (tmp[0].equals("2")) {
					openInCurrentView = true;
				}
				// 是否跳转系统浏览器
				else if (tmp[0].equals("1")) {
					// Mode "1" opens the URL in whatever app handles ACTION_VIEW and consumes the
					// navigation.
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri mUri = Uri.parse(url);
					intent.setData(mUri);
					getContext().startActivity(intent);
					return true;
				} else if (tmp[0].equals("3")) {
					// Mode "3" treats the URL as a command for StockNavigator instead of a page.
					StockNavigator.handleUrlCommand(url, getContext());
					return true;
				}
				if (url != null) {
					if (url.startsWith("http://www.partner-account.example")
							&& url.contains("pages_android")) {
						Bundle bundle = new Bundle();
						bundle.putBoolean("HTML5_ACCOUNT", true);
						bundle.putString("HTML5_ACCOUNT_URL", url);
						// The capture config is created and stored in DataCenter on first use, so
						// the extras below always have a source and later reads find the same
						// object.
						SettingFragment.VerifyCaptureConfig config = DataCenter.getInstance().getVerifyCaptureConfig();
						if (config == null) {
							config = new SettingFragment.VerifyCaptureConfig();
							DataCenter.getInstance().setVerifyCaptureConfig(config);
						}
						bundle.putString("notice", config.prompt);
						bundle.putInt("HResolution", config.width);
						bundle.putInt("VResolution", config.height);
						bundle.putInt("FrameRate", config.quality);
						bundle.putString("HTML5_ACCOUNT_URL", url);
						Intent intent = new Intent();
						intent.setClass(getContext(), BrowserActivity.class);
						intent.putExtras(bundle);
						getContext().startActivity(intent);
						return true;
					} else if ((url.contains("DZHSPECIAL=272") || url.contains("CDZQSPECIAL=272")) && AppConfig.getMarketFlag() == 8646) {
						// Both special markers are handed to RedirectRouter with service id 5009
						// and the hosting activity; the WebView does not load them.
						RedirectServiceData data = new RedirectServiceData(5009, null, (Activity) getContext(), url);
						RedirectRouter.resolveIntent(data);
						return true;
					} else if (url.contains("DZHSPECIAL=273") && AppConfig.getMarketFlag() == 8627) {
						RedirectServiceData data = new RedirectServiceData(5009, null, (Activity) getContext(), url);
						RedirectRouter.resolveIntent(data);
						return true;
					}
					// Any link starting with the configured tel prefix is consumed, but only the
					// exact configured number opens the dialer, pre-filled, without placing the
					// call.
					String tel = getContext().getString(R.string.browser_tel);
					String telnumber = getContext().getString(R.string.browserphonenumber);
					if (url.startsWith(tel)) {
						// 点击配置的电话号码时调取拨号界面
						if (url.equals(telnumber)) {
							Uri uri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_DIAL, uri);
							getContext().startActivity(intent);
						}
						return true;
					} else if (url.equals("http://community.example/vote/index/id/28")) {
						// 该页面直接在当前WebView中加载
						loadUrl(url);
						return true;
					} else if (url.startsWith("https://broker-quotes.example")
							&& AppConfig.getMarketFlag() == 8627) {
						// A link carrying a non-empty "code" parameter opens the native stock
						// screen; without one the WebView loads it normally.
						String code = CommonUtils.getUrlParam(url, "code");
						if (!TextUtils.isEmpty(code)) {
							StockVo stockVo = new StockVo("", code, 1, false);
							Bundle bundle = new Bundle();
							bundle.putString("code", code);
							StockNavigator.openStock(getContext(), stockVo, bundle);
							return true;
						}
						return false;
					} else {
						// Every remaining link goes through StockNavigator with the current page's
						// directory as base; this view is passed only when the parsed mode was
						// "2", otherwise null.
						String originUrl = view.getOriginalUrl();
						if (originUrl == null) {
							originUrl = view.getUrl();
						}
						String indexUrl = StringUtil.getUrlDirectory(originUrl);
						if (!openInCurrentView) {
							StockNavigator.openUrl((Activity) getContext(), null, url, indexUrl);
						}else {
							StockNavigator.openUrl((Activity) getContext(), MyWebVeiw.this, url, indexUrl);
						}
						return true;
					}
				} else {
					return false;
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (loadListener != null) {
					loadListener.onPageStarted(view, url, favicon);
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (loadListener != null) {
					loadListener.onPageFinished(view, url);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (loadListener != null) {
					loadListener.onReceivedError(view, errorCode,
							description, failingUrl);
				}
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				if (loadListener != null) {
					loadListener.onReceivedSslError(view, handler, error);
				}
				// 证书校验失败时不继续加载
				handler.cancel();
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (loadListener != null) {
					loadListener.onProgressChanged(view, newProgress);
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Alerts show as a long toast instead of a dialog, and the result is cancelled at
				// once so the script does not wait for the user.
				if (getContext() != null) {
					if (!TextUtils.isEmpty(message)) {
						Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
					}
				}
				result.cancel();
				return true;
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (loadListener != null) {
					loadListener.onReceivedTitle(view, title);
				}
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin,
					final GeolocationPermissions.Callback callback) {
				super.onGeolocationPermissionsShowPrompt(origin, callback);
				Context context = getContext();
				// Without a live Activity no dialog can be shown, so the request is denied.
				if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
					callback.invoke(origin, false, false);
					return;
				}
				// OK, Cancel and dismissing the dialog each answer the callback once, always with
				// retain false, so the choice is not remembered for the origin.
				new AlertDialog.Builder(context)
						.setMessage(origin + " 请求获取您的位置信息")
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, true, false);
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, false, false);
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								callback.invoke(origin, false, false);
							}
						})
						.show();
			}

			@TargetApi(21)
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// WebView expects every chooser callback to be answered, so a still-pending one is
				// answered with null before being replaced.
				if (MyWebVeiw.this.uploadMessageArray != null) {
					MyWebVeiw.this.uploadMessageArray.onReceiveValue((Uri[]) null);
					MyWebVeiw.this.uploadMessageArray = null;
				}
				MyWebVeiw.this.uploadMessageArray = filePathCallback;

				boolean result;
				Intent takePictureIntent;
				Intent chooserIntent;
				String[] acceptTypes = fileChooserParams.getAcceptTypes();
				int typeCount = acceptTypes.length;
				int index = 0;
				while (index < typeCount) {
					String acceptType = acceptTypes[index];
					if ("video/*".equals(acceptType)) {
						try {
							Intent videoIntent = new Intent("android.media.action.VIDEO_CAPTURE");
							((Activity) MyWebVeiw.this.getContext()).startActivityForResult(Intent.createChooser(videoIntent, "File Browser"), 2457);
							result = true;
						} catch (Exception e) {
							MyWebVeiw.this.uploadMessageArray = null;
							result = false;
						}

						return result;
					}

					if ("image/*".equals(acceptType)) {
						try {
							takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
							takePictureIntent.setFlags(3);
							// The camera writes its photo to this temp file; the clip data carries
							// the same Uri alongside the output extra.
							MyWebVeiw.this.cameraImageUri = MyWebVeiw.this.createTempImageUri(".jpg");
							takePictureIntent.putExtra("output", MyWebVeiw.this.cameraImageUri);
							takePictureIntent.setClipData(ClipData.newUri(MyWebVeiw.this.getContext().getContentResolver(), "com.android.dazhihui", MyWebVeiw.this.cameraImageUri));
							Intent[] initialIntents = new Intent[]{takePictureIntent};
							chooserIntent = new Intent("android.intent.action.CHOOSER");
							chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", initialIntents);
							chooserIntent.putExtra("android.intent.extra.INTENT", fileChooserParams.createIntent());
							// With capture requested, only the camera is offered; otherwise the
							// chooser combines the camera with the page's own picker intent.
							if (fileChooserParams.isCaptureEnabled()) {
								((Activity) MyWebVeiw.this.getContext()).startActivityForResult(Intent.createChooser(takePictureIntent, "File Browser"), 2457);
							} else {
								((Activity) MyWebVeiw.this.getContext()).startActivityForResult(Intent.createChooser(chooserIntent, "File Browser"), 2457);
							}

							result = true;
						} catch (Exception e) {
							MyWebVeiw.this.uploadMessageArray = null;
							result = false;
						}

						return result;
					}

					++index;
				}

				// Fallback picker for any file type when no accepted type is video or image.
				Intent intent = new Intent("android.intent.action.GET_CONTENT");
				intent.addCategory("android.intent.category.OPENABLE");
				intent.setType("*/*");

				try {
					((Activity) MyWebVeiw.this.getContext()).startActivityForResult(Intent.createChooser(intent, "File Browser"), 2457);
					result = true;
				} catch (Exception e) {
					MyWebVeiw.this.uploadMessageArray = null;
					result = false;
				}

				return result;
			}
		});
		setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				// Downloads are handed to an external viewer, and the hosting activity, if any, is
				// then finished.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				getContext().startActivity(intent);
				if (getContext() instanceof Activity){
					((Activity)getContext()).finish();
				}
			}
		});
		getSettings().setJavaScriptEnabled(true);
		// Drops bridge objects that older platform versions register on their own, leaving only
		// the interfaces added below.
		this.removeJavascriptInterface("searchBoxJavaBridge_");
		removeJavascriptInterface("accessibility");
		removeJavascriptInterface("accessibilityTraversal");
		// The app's own script interfaces: login/share/pay/minute-chart calls and closing the page.
		if (getContext() instanceof Activity) {
			// Registered only when the context is an Activity; pages reach them under these global
			// names.
			addJavascriptInterface(new WebJsBridge((Activity) getContext(), this), "WebJsBridge");
			addJavascriptInterface(new ExitJsBridge((Activity) getContext()), "ExitJsBridge");
		}
		getSettings().setBuiltInZoomControls(true);
		getSettings().setDisplayZoomControls(false);
		getSettings().setUseWideViewPort(true);
		getSettings().setLoadWithOverviewMode(true);
		setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		getSettings().setSavePassword(false);
		getSettings().setGeolocationEnabled(true);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		if (AppConfig.getMarketFlag() == 8678) {
			String userAgent = getSettings().getUserAgentString();
			getSettings().setUserAgentString(userAgent + " " + "DAZHIHUI/" + ServerConnectionManager.getInstance().getVersionName());
		}
		// No cache, so each load fetches from the network.
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		getSettings().setDomStorageEnabled(true);
		getSettings().setAllowFileAccess(false);// 禁止加载本地文件
	}

	private void openImageChooser() {
		Intent intent = new Intent("android.intent.action.GET_CONTENT");
		intent.addCategory("android.intent.category.OPENABLE");
		intent.setType("image/*");
		((Activity) this.getContext()).startActivityForResult(Intent.createChooser(intent, "File Chooser"), 2456);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);// 手势识别
		return super.onTouchEvent(event);
	}

	@Override
	public void reload() {
		// For flag 8678 on a page containing sdxUrl, a reload asks for a fresh token URL and loads
		// that; a null URL leaves the page as it is.
		if (AppConfig.getMarketFlag() == 8678 && currentUrl.contains(FundWebHelper.sdxUrl)) {
			FundWebHelper.UrlCallback callback = new FundWebHelper.UrlCallback() {
				@Override
				public void onUrlReady(String url) {
					if (url != null) {
						MyWebVeiw.this.loadUrl(url);
					}
				}
			};
			FundWebHelper.requestUserToken(callback, null);
		}else {
			super.reload();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on this token page closes the activity instead of stepping back in history.
		if (keyCode == KeyEvent.KEYCODE_BACK && AppConfig.getMarketFlag() == 8678 && currentUrl.contains("203.0.113.25:8411/sdx/index.html?ENCRYTP_TOKEN=")) {
			((Activity) appContext).finish();
			return true;
		}else if (AppConfig.getMarketFlag() == 8661) {
			if (currentUrl.contains("service.broker-im.example/im-client/sign")) {
				// For flag 8661 on the IM sign page, Back steps back when history exists;
				// otherwise, and for any other key, the page's logout script runs.
				if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
					goBack();
					return true;
				}else {
					loadUrl("javascript:if(typeof onLoginOut==\"function\"){onLoginOut();}else{imJsObj.onExit(\"\");}");
					return true;
				}
			}else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean canPullDown() {
		// Pull-down is allowed only at the top of the content and while the view is not shifted
		// above its parent's top.
		return getScrollY() == 0 && getTop() >= 0;
	}

	@Override
	public boolean canPullUp() {
		return false;
	}

	private Uri createTempImageUri(String suffix) {
		Uri uri = null;

		try {
			File dir = new File(StorageUtils.getAppStorageDir(this.appContext), "captured_media");
			Functions.log("WebCapture", "createTempFileContentUri=" + dir.getAbsolutePath());
			// The directory is created one level deep; if the app location cannot be made, a fixed
			// fallback is tried, and null is returned when both fail or the file cannot be
			// created.
			if (!dir.exists() && !dir.mkdir()) {
				dir = new File("/sdcard", "captured_media");
				if (!dir.exists() && !dir.mkdir()) {
					return uri;
				}
			}

			// The temp file name starts with the current time in milliseconds.
			uri = Uri.fromFile(File.createTempFile(String.valueOf(System.currentTimeMillis()), suffix, dir));
		} catch (IOException e) {
			Functions.logException(e);
		}

		return uri;
	}

	@Override
	public void loadUrl(String url) {
		// For flag 8646, URLs are rewritten by preHandleUrl until the first navigation; afterwards
		// a URL with the new-window marker opens BrowserActivity and is not loaded here.
		if (AppConfig.getMarketFlag() == 8646) {
			if (this.initialLoad) {
				url = this.preHandleUrl(url);
			} else if (!this.handleNewWindowUrl(url)) {
				return;
			}

			if (url.contains("cdvshow")) {
				this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			}
		}

		super.loadUrl(url);
	}

	@Override
	public void loadUrl(String url, Map<String, String> headers) {
		// Same flag-8646 handling as loadUrl(String), with the headers passed through unchanged.
		if (AppConfig.getMarketFlag() == 8646) {
			if (this.initialLoad) {
				url = this.preHandleUrl(url);
			} else if (!this.handleNewWindowUrl(url)) {
				return;
			}

			if (url.contains("cdvshow")) {
				this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			}
		}

		super.loadUrl(url, headers);
	}

	/**
	 * 重写父类的postUrl()
	 */
	@Override
	public void postUrl(String url, byte[] postData) {
		// Same flag-8646 handling as loadUrl, applied before the POST is sent.
		if (AppConfig.getMarketFlag() == 8646) {
			if (this.initialLoad) {
				url = this.preHandleUrl(url);
			} else if (!this.handleNewWindowUrl(url)) {
				return;
			}

			if (url.contains("cdvshow")) {
				this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			}
		}

		super.postUrl(url, postData);
	}

	/**
	 * 用配置中的CDZQPreHandleURL脚本预处理URL
	 *
	 * @param t_url
	 * @return 处理后的URL
	 */
	private String preHandleUrl(String t_url) {
		SettingsStore settingsStore = SettingsStore.getInstance(appContext);
		// The script config is cached in settings; on first use it is read from the asset file and
		// stored, so later calls skip the asset.
		String publicObject = settingsStore.getYyzString("CD_PUBLIC_OBJECT");
		if (TextUtils.isEmpty(publicObject)) {
			try {
				InputStream input = appContext.getAssets().open("8646_WebService.txt");
				publicObject = Functions.readStream(input);
				settingsStore.putYyzString("CD_PUBLIC_OBJECT", publicObject);
			} catch (IOException e) {
				Functions.logException(e);
			}
		}

		String js = "";
		String funcName = "";
		try {
			JSONObject json = new JSONObject(publicObject);
			js = json.getString("CDZQPreHandleURL");
			// The function name is the text between "function" and the first "(", e.g. "function
			// fix(u){...}" gives "fix".
			funcName = js.substring(js.indexOf("function") + "function".length(), js.indexOf("(")).trim();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Bundle bundle = new Bundle();
		bundle.putString("js", js);
		bundle.putString("functionName", funcName);
		bundle.putString("functionParam", t_url);

		// The script, function name and URL go to RedirectRouter with service id 5019, and the
		// rewritten URL is read back from the "url" extra.
		RedirectServiceData data = new RedirectServiceData(null, null, bundle, 0, 5019);
		Intent intent = RedirectRouter.resolveIntent(data);
		return intent.getStringExtra("url");
	}

	private boolean handleNewWindowUrl(String url) {
		boolean loadHere = true;
		if (!TextUtils.isEmpty(url) && url.contains("&CDZQNEWWEBWINDOW=1")) {
			url = url.replace("&CDZQNEWWEBWINDOW=1", "");
			Intent intent = new Intent(this.appContext, BrowserActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("nexturl", url);
			intent.putExtras(bundle);
			this.appContext.startActivity(intent);
			loadHere = false;
		}

		return loadHere;
	}

	public static String applyThemeStyle(String url, ScreenState screenState) {
		if (TextUtils.isEmpty(url)) {
			url = "";
		} else if (!url.contains("javascript:")) {
			if (url.contains("themeStyleVs=")) {
				if (screenState == ScreenState.WHITE) {
					url = replaceUrlParam(url, "themeStyleVs=", "1");
				} else {
					url = replaceUrlParam(url, "themeStyleVs=", "0");
				}
			} else if (screenState == ScreenState.WHITE) {
				if (url.contains("?")) {
					url = url + "&themeStyleVs=1";
				} else {
					url = url + "?themeStyleVs=1";
				}
			}
		}

		return url;
	}

	public static String replaceUrlParam(String url, String key, String value) {
		int keyIndex = url.indexOf(key);
		// Only the first occurrence of the key is examined, and it is replaced only when preceded
		// by "&" or "?"; the old value ends at the next "&" or the end, e.g.
		// "h?x=1&themeStyleVs=0&y=2" becomes "h?x=1&themeStyleVs=1&y=2".
		if (keyIndex > 0) {
			String prevChar = String.valueOf(url.charAt(keyIndex - 1));
			if (prevChar.equals("&") || prevChar.equals("?")) {
				int nextIndex = url.indexOf("&", keyIndex);
				StringBuffer buffer = new StringBuffer();
				buffer.append(url.substring(0, keyIndex + key.length()));
				buffer.append(value);
				if (nextIndex > 0) {
					buffer.append(url.substring(nextIndex));
				}

				url = buffer.toString();
			}
		}

		return url;
	}


	/**
	 * 特定版本下清除cookies。
	 */
	public static void clearCookies() {
		// Only these two flags clear cookies; the sync manager is created first because
		// CookieManager needs it on older platform versions.
		if (AppConfig.getMarketFlag() == 8631 || AppConfig.getMarketFlag() == 8654) {
			CookieSyncManager.createInstance(DzhApplication.getInstance().getApplicationContext());
			CookieManager.getInstance().removeAllCookie();
		}
	}
}
