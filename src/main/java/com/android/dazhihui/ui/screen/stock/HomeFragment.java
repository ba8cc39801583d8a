/*
 * HomeFragment builds the home screen from several parts: an ad banner carousel, a draggable grid
 * of function shortcuts, a scrolling bulletin line, a news area and a bottom web view.
 * onCreateView only finds and wires views, and onActivityCreated calls loadHomeData. That method
 * fills the grid from a bundled asset or from cached server config, then sends network requests
 * chosen by the market flag. Every reply comes back through handleResponse, which picks its branch
 * by comparing the request object with the field that stored it. The grid's contents are shared
 * between the ServerConnectionManager function map and several SettingsStore lists.
 * applyFunctionList and loadFunctionItems merge these, and the drag listener writes the user's
 * changes back.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AdManager;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.net.Callback;
import com.android.dazhihui.net.RawResponse;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.StringRequest;
import com.android.dazhihui.db.AppSettings;
import com.android.dazhihui.db.DatabaseManager;
import com.android.dazhihui.ui.delegate.helper.RedirectRouter;
import com.android.dazhihui.ui.delegate.helper.RedirectServiceData;
import com.android.dazhihui.ui.delegate.helper.TradeConfig;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.MobileLoginNew;
import com.android.dazhihui.ui.model.stock.BulletinEntity;
import com.android.dazhihui.ui.model.stock.FinancialProducts;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.model.stock.JpNewsVo;
import com.android.dazhihui.ui.model.stock.NewsVo;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.session.AccountSessionManager;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.DzhRefreshLayout;
import com.android.dazhihui.ui.widget.HomeNewsItemView;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.ui.widget.VerticalMarqueeView;
import com.android.dazhihui.ui.widget.dragexpandgrid.listener.DragReorderListener;
import com.android.dazhihui.ui.widget.dragexpandgrid.view.CustomGroup;
import com.android.dazhihui.ui.widget.flip.CircleFlowIndicator;
import com.android.dazhihui.ui.widget.flip.ViewFlow;
import com.android.dazhihui.ui.widget.image.ImageLoader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.CommonUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberFormatter;
import com.android.dazhihui.util.ObjectCache;
import com.android.dazhihui.util.PermissionHelper;
import com.android.dazhihui.util.SettingsStore;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.util.TipInfoStore;
import com.android.dazhihui.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends AdvertBaseFragment implements
		DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback,
		DzhRefreshLayout.OnLoadListener {
	private View rootView;
	private LayoutInflater mInflater;
	private DzhHeader header;
	private DzhRefreshLayout refreshLayout;
	private CustomGroup functionGrid;// 可拖拽布局
	private LinearLayout newsContainer;// 3列表
	/**
	 * Holds one adapter per news column, built by showViewpoints. setCurrentScreen walks this
	 * array and casts child i of newsContainer to HomeNewsItemView, so the array and the
	 * container's children are expected to stay in step.
	 */
	private ViewpointAdapter[] viewpointAdapters;

	/**
	 * Each field keeps the most recent request of its kind. handleResponse tells replies apart by
	 * reference equality against these fields, so creating a new request of a kind replaces the
	 * one a reply is matched against.
	 */
	private StringRequest functionListRequest, noticeRequest, functionVersionRequest,
			tipVersionRequest, homeVersionRequest, versionRequestZero,
			versionRequestOne, versionRequestTwo, appParRequest;;
	/**
	 * This is the list the function grid displays and the drag listener edits by position.
	 * loadFunctionItems reassigns the field from SettingsStore instead of filling it in place.
	 */
	private ArrayList<FunctionItemInfo> functionItems = new ArrayList<FunctionItemInfo>();
	/**
	 * Maps a config version key to its config JSON text and is persisted to
	 * /defaultFunctionDate.txt. Because it is a LinkedHashMap, loadHomeData replays entries in
	 * insertion order. handleResponse clears it before putting a new entry, so after a successful
	 * function-list reply it holds exactly one entry.
	 */
	private Map<String, String> cachedDefaults = new LinkedHashMap<String, String>();
	/**
	 * Set by loadHomeData as a yyyy-MM-dd string. It is the single key of the caches written for
	 * the viewpoint and financial-product replies.
	 */
	private String todayDate = null;
	/**
	 * Holds the news columns parsed by showViewpoints. refreshIfNeeded reloads the home data if
	 * any column here is null or has an empty data list.
	 */
	private ArrayList<JpNewsVo> jpNews = new ArrayList<JpNewsVo>();

	// 公告
	public static List<BulletinEntity> bulletins;
	/**
	 * Static and rebuilt by filterTodayBulletins. The marquee click listener indexes this list
	 * with the clicked position, so its order must match the titles handed to the marquee.
	 */
	public static List<BulletinEntity> todayBulletins;
	private VerticalMarqueeView bulletinMarquee;
	private LinearLayout bulletinLayout;
	private ImageView bulletinIcon;
	private TextView bulletinMore;

	// 广告
	private RelativeLayout adLayout;
	/**
	 * Feeds the ViewFlow from adItems. It is created before adLayout is attached, and its setNews
	 * method also toggles adLayout visibility.
	 */
	private AdBannerAdapter adAdapter;
	private ViewFlow adFlow;
	private CircleFlowIndicator adIndicator = null;

	private StringRequest adRequest;

	/**
	 * Replaced only when setNews finds at least one entry with an image URL. An update with no
	 * usable entries hides the banner but keeps the old list.
	 */
	private List<AdItem> adItems = new ArrayList<AdItem>();
	private String newsUrl;

	/**
	 * Taken from newsMap.type in parseHomeConfig. A value of 1 requests column lists through
	 * requestAdvertising, a value of 2 shows newsUrl in a web view, and other values leave the
	 * news area unchanged.
	 */
	private int newsType;
	private LinearLayout adContainer;
	private MyWebVeiw newsWebView;
	private SystemSetingScreen.SettingListener settingListener;
	/**
	 * True when the market flag is 8661. In that case the screen is forced to the white theme, the
	 * financial-products block is shown and the header keeps its plain style.
	 */
	private boolean isSpecialChannel;
	/**
	 * Holds the x coordinate of the last ACTION_DOWN on the ad flow. The touch listener compares
	 * later move events against it.
	 */
	private int touchStartX = 0;
	/**
	 * Becomes true in onActivityCreated. refreshIfNeeded reloads the grid only after this point,
	 * so it never runs before the drag listener is attached.
	 */
	private boolean hasLoaded = false;
	/**
	 * Both wisdom URLs are captured from the function item with funid 22007 under flag 8627. The
	 * grid click handler passes them on in a bundle.
	 */
	private String wisdomBaseUrl = "";
	private String wisdomBaseUrl2 = "";
	/**
	 * Set true at the start of loadHomeData and cleared only at the very end of parseHomeConfig.
	 * If no config is parsed successfully it stays true, and refreshIfNeeded can retry the load.
	 */
	private boolean needsRefresh = false;
	private MyWebVeiw bottomWebView;
	private View topDivider;
	private View bottomDivider;

	/**
	 * A copy of the last non-default function list received while the user-edit flag was set.
	 * applyFunctionList uses it to drop previously selected items that a newer default list no
	 * longer contains.
	 */
	private List<FunctionItemInfo> userSelectedList = new ArrayList<FunctionItemInfo>();
	private LinearLayout financialContainer = null;
	private StringRequest financialRequest = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without attaching to container, as fragments require. All later
		// findViewById calls go through rootView.
		rootView = inflater.inflate(R.layout.home_fragment, container, false);
		mInflater = inflater;
		// The market flag is read once here. The result decides theming and financial-product
		// handling for the life of the view.
		isSpecialChannel = AppConfig.getMarketFlag()== 8661;
		adContainer = (LinearLayout) rootView.findViewById(R.id.myLinearLayout);
		bulletinMarquee = (VerticalMarqueeView) rootView.findViewById(R.id.verticalMarquee);
		bulletinLayout = (LinearLayout) rootView.findViewById(R.id.lay_bulletin);
		bulletinIcon = (ImageView) rootView.findViewById(R.id.ivBulletin);
		bulletinMore = (TextView) rootView.findViewById(R.id.tv_bulletin_more);
		// Opens MoreNewsListScreen with screenType 1 and an empty name, which shows the full
		// bulletin list.
		bulletinMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), MoreNewsListScreen.class);
				Bundle bu = new Bundle();
				bu.putInt("screenType", 1);
				bu.putString("name", "");
				i.putExtras(bu);
				startActivity(i);
			}
		});
		// --------------------------------广告-----------------------------------
		adLayout = (RelativeLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.hj_ui_ads, null);
		adAdapter = new AdBannerAdapter(getActivity());
		adFlow = (ViewFlow) adLayout.findViewById(R.id.vf_ad);
		// Decides who gets a horizontal swipe on the banner. On the first page, a rightward drag
		// lets the parent intercept so an outer pager can take the gesture; every other drag stops
		// the parent from intercepting. For example, a down at x=100 and a move to x=140 on page 0
		// give delta 40, so the parent may take over. Returning false lets the ViewFlow still
		// process the event.
		adFlow.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				int newsAdX = (int) event.getX();
				int motionState = event.getAction();
				switch (motionState) {
				case MotionEvent.ACTION_DOWN:
					touchStartX = newsAdX;
					break;
				case MotionEvent.ACTION_MOVE:
					int delta = newsAdX - touchStartX;
					int selectedItemPosition = adFlow
							.getSelectedItemPosition();
					if (selectedItemPosition == 0 && delta > 0) {
						rootView.getParent().requestDisallowInterceptTouchEvent(
								false);
					} else {
						rootView.getParent().requestDisallowInterceptTouchEvent(
								true);
					}
					break;
				}
				return false;
			}

		});
		adFlow.setAdapter(adAdapter);
		// Indicator
		adIndicator = (CircleFlowIndicator) adLayout
				.findViewById(R.id.vf_indic_ad);
		adFlow.setFlowIndicator(adIndicator);
		adFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view,
					final int position, long id) {
				// The guard only checks that the list is not empty. position is taken to be within
				// adItems because the adapter's count comes from the same list.
				if (adItems.size() > 0) {
					String url = adItems.get(position).url;
					if (!TextUtils.isEmpty(url)) {
						if (!url.endsWith("json")) {
							if (url.indexOf("//") == -1)
								url = "http://" + url;
							StockNavigator.openUrl(getActivity(),url, "", 1);
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("url", adItems.get(position).url);
							bundle.putString("title", " ");
							bundle.putString("source",
									adItems.get(position).source);
							Intent intent = new Intent();
							intent.putExtras(bundle);
							intent.setClass(getActivity(), NewsDetailInfo.class);
							startActivity(intent);
						}
					}
				}
			}
		});
		adLayout.setVisibility(View.GONE);
		adContainer.addView(adLayout, 0);
		// --------------------------------广告-----------------------------------

		header = (DzhHeader) rootView.findViewById(R.id.home_header);
		// Passing this fragment as the header callback means configureHeader supplies the title,
		// icons and click listener.
		header.setup(getActivity(), this);
		refreshLayout = (DzhRefreshLayout) rootView.findViewById(R.id.refresh_view);
		functionGrid = (CustomGroup) rootView.findViewById(R.id.function_gridview_Layout);
		newsContainer = (LinearLayout) rootView.findViewById(R.id.home_news);
		bottomWebView = (MyWebVeiw) rootView.findViewById(R.id.cdWebView);
		topDivider = rootView.findViewById(R.id.divider);
		bottomDivider = rootView.findViewById(R.id.divider2);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must be set before loadHomeData so that later refreshIfNeeded calls may rebuild the
		// grid.
		hasLoaded = true;
		if (refreshLayout != null) {
			refreshLayout.setOnLoadListener(this);
			refreshLayout.setEnablePullUp(true);
		}
		// The drag listener is attached before loadHomeData fills the grid, so clicks and reorders
		// on the first items already reach it.
		functionGrid.setDragReorderListener(dragListener);
		loadHomeData();
	}

	/**
	 * 请求首页数据配置 1、读取本地配置的数据，没有请求服务器 2、请求服务器上配置的数据 3、加载公告
	 */
	private void loadHomeData() {
		// Captures today's date for the cache keys used by the ad and financial-product replies.
		// needsRefresh stays true until parseHomeConfig finishes.
		todayDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System
				.currentTimeMillis()));
		needsRefresh = true;
		// For these market flags the grid comes only from the bundled home_function_default.txt,
		// parsed as default data. Other flags replay every cached server config as non-default
		// data, and a missing cache leaves the grid as it is until the function-list reply
		// arrives.
		if (AppConfig.getMarketFlag()== 8671 || AppConfig.getMarketFlag() == 8602 ||
				AppConfig.getMarketFlag()== 8636 || AppConfig.getMarketFlag()== 8605
				|| AppConfig.getMarketFlag()== 8618 || AppConfig.getMarketFlag() == 8663 ||
				AppConfig.getMarketFlag()== 7010 || AppConfig.getMarketFlag() ==8611) {
			String defaltHomeData = CommonUtils
					.readAssetFile("home_function_default.txt");
			try {
				JSONObject data = new JSONObject(defaltHomeData);
				parseHomeConfig(data, true);
			} catch (Exception e) {
				Functions.logException(e);
			}
		} else {
			@SuppressWarnings("unchecked")
			LinkedHashMap<String, String> cache = (LinkedHashMap<String, String>) ObjectCache
					.readObjectFromCache(getActivity(),
							"/defaultFunctionDate.txt");
			if (cache != null) {
				cachedDefaults.clear();
				cachedDefaults.putAll(cache);
				// Each cached entry is parsed on its own. A broken entry is logged and skipped
				// without stopping the rest.
				for (String key : cachedDefaults.keySet()) {
					String text = cachedDefaults.get(key);
					JSONObject data = null;
					try {
						data = new JSONObject(text);
						parseHomeConfig(data, false);
					} catch (Exception e) {
						Functions.logException(e);
					}
				}
			}
			
		}
		// Shows whatever ad data AdManager already holds before any network request runs.
		refreshAds();
		// The flags that skip network requests are the asset flags except 8671. So 8671 uses the
		// bundled grid but still requests notices, the function list and ads.
		if (!(AppConfig.getMarketFlag() == 8602 || AppConfig.getMarketFlag() == 8636
				|| AppConfig.getMarketFlag() == 8605 || AppConfig.getMarketFlag() == 8618 || AppConfig.getMarketFlag() ==8663  || AppConfig.getMarketFlag() == 7010
				|| AppConfig.getMarketFlag() ==8611)) {
			requestExtraJson();
			requestSpecialData();
			requestHomeAds();
		}

		// Flag 8635 seeds its stored config from an asset on first run, then asks for a version
		// check of type 1.
		if (AppConfig.getMarketFlag() == 8635) {
			SettingsStore settings = SettingsStore.getInstance(getActivity());
			String yyz = settings
					.getYyzString("");
			if (TextUtils.isEmpty(yyz)) {
				InputStream is;
				try {
					is = getActivity()
							.getAssets()
							.open("");
					String text = Functions.readStream(is);
					settings.putYyzString(
							"", text);
				} catch (IOException e) {
					Functions.logException(e);
				}
			}
			requestFunctionVersion();
		}
		// For these flags and capabilities, the tip JSON is seeded on first run from
		// TIP_JSON_TEST.txt (test mode with JSON dispatch) or from TIP_JSON.txt. The seeded text
		// is also parsed for server addresses and tip info. On later runs the stored text feeds
		// saveTipInfo directly. Both paths end with a type 2 version check.
		if (AppConfig.getMarketFlag() == 8647
				|| AppConfig.getMarketFlag() == 8646
				|| AppConfig.getMarketFlag() == 8660
				|| AppConfig.getMarketFlag() == 8631
				|| AppConfig.getMarketFlag() == 8675
				|| AppConfig.getMarketFlag() == 8654
				|| AppConfig.getMarketFlag() == 8634
				|| AppConfig.getMarketFlag() == 8663
				|| AppConfig.getMarketFlag() == 8661
				|| AppConfig.getMarketFlag() == 8659
				|| AppConfig.getMarketFlag() == 8626
				|| AppConfig.isDispatchFromJson()
				|| AppConfig.isSupportTechnology()
				|| AppConfig.isSupportHqTechnology()
				|| AppConfig.isSupportStandardProtocolShow()) {
			SettingsStore settings = SettingsStore.getInstance(getActivity());
			String yyz = settings
					.getYyzString("");
			if (TextUtils.isEmpty(yyz)) {
				InputStream is;
				try {
					if (AppConfig.isDispatchFromJson() && AppConfig.isTestMode()) {
						is = getActivity().getAssets().open("TIP_JSON_TEST.txt");
					} else {
						is = getActivity().getAssets().open("TIP_JSON.txt");
					}
					
					String text = Functions.readStream(is);
					settings.putYyzString("", text);
					
					//存IP的名字和地址
					saveIpAddresses(text);
					
					saveTipInfo(text);
					
				} catch (IOException e) {
					Functions.logException(e);
				}
			}else{
				saveTipInfo(yyz);
			}
			
			requestTipVersion();
		}
		// The asset is named after the market flag, with a huarong suffix for 8621. If reading
		// fails, yyz stays empty and the empty value is still stored, so the check runs again on
		// the next launch. A type 0 version check follows.
		if (AppConfig.isSupportGgtOpen()) {
			SettingsStore settings = SettingsStore.getInstance(getActivity());
			String yyz = settings
					.getYyzString("");
			if (TextUtils.isEmpty(yyz)) {
				InputStream is;
				try {
					if (AppConfig.getMarketFlag() == 8621) {
						is = getActivity().getAssets().open(
								AppConfig.getMarketFlag() + "huarong.txt");
						yyz = Functions.readStream(is);
					} else {
						is = getActivity().getAssets().open(
								AppConfig.getMarketFlag() + "");
						yyz = Functions.readStream(is);
					}

				} catch (Exception e) {
					Functions.logException(e);
				}
				settings.putYyzString("",
						yyz);
			}

			requestHomeVersion();
		}
		// Flag 8646 seeds CD_PUBLIC_OBJECT from 8646_WebService.txt on first run.
		// requestAppParList then fetches a fresh object, and its reply overwrites the seeded one.
		if (AppConfig.getMarketFlag() == 8646) {
			SettingsStore settings = SettingsStore.getInstance(getActivity());
			String webService = settings.getYyzString("CD_PUBLIC_OBJECT");
			if (TextUtils.isEmpty(webService)) {
				InputStream is;
				try {
					is = getActivity().getAssets().open(
							"8646_WebService.txt");
					String text = Functions.readStream(is);
					settings.putYyzString("CD_PUBLIC_OBJECT", text);
				} catch (IOException e) {
					Functions.logException(e);
				}
			}
			requestAppParList();
		}
		if(8657 == AppConfig.getMarketFlag())//打开首页弹框提示权限
			showPermissionDialog();
	}

	private void showPermissionDialog(){
		// The dialog appears only when READ_PHONE_STATE is not granted and the first-open flag is
		// still true. The flag is cleared right after the dialog is shown, whatever the user does.
		// Because the dialog cannot be cancelled, the user must press confirm, and confirm starts
		// the permission request.
		if (!PermissionHelper.hasPermissions(DzhApplication.getInstance().getApplicationContext(),new String[]{"android.permission.READ_PHONE_STATE"})
				&&SettingsStore.getInstance(getActivity()).getYyzBoolean("IS_FIRST_OPEN_FOR_PERMISSION", true)){
			CommonDialog commonDialog=new CommonDialog();
			commonDialog.setMessage("");
			commonDialog.setContentText("根据中国证监会的相关规定，进入交易需获取您的手机设备信息并留痕；否则，会影响您交易功能的正常使用。");
			commonDialog.setConfirmButton("", new CommonDialog.DialogListener() {
				@Override
				public void onListener() {
					PermissionHelper permissionHelper = new PermissionHelper(getActivity(), new String[]{"android.permission.READ_PHONE_STATE"}, null);
					permissionHelper.requestPermissions();
				}
			});
			commonDialog.setCancelable(false);
			commonDialog.showDialog(getActivity());
			SettingsStore.getInstance(getActivity()).putYyzBoolean("IS_FIRST_OPEN_FOR_PERMISSION", false);//第一次启动成功后标识
		}
	}



	private void requestAppParList() {
		appParRequest = new StringRequest();
		// Builds a GET query from the system name, the app version name, the SDK level, the device
		// id and, when present, the first entry of the mobile login info. The reply is handled in
		// the appParRequest branch of handleResponse.
		String textbf = "http://push.broker.example/WebSocketPushService/GetAppParList?" +
				"systemName=" + "android" + "&" + "CDZQAppVersion=" +
				ServerConnectionManager.getInstance().getVersionName() + "&" + "systemVersion=" +
				Build.VERSION.SDK_INT + "UUIDString=" +
				TradeSession.getDeviceId() + "" +
				(AppSettings.mobileLoginInfo!=null && AppSettings.mobileLoginInfo.length!=0 ? AppSettings.mobileLoginInfo[0]:"");
		appParRequest.setText(textbf);
		registRequestListener(appParRequest);
		sendRequest(appParRequest);
	}

	private void requestTipVersion() {
		tipVersionRequest = new StringRequest();
		// Uses a name made of the market flag plus .json, or a full URL ending in _test.json when
		// test mode and JSON dispatch are both on. The type 2 branch of handleResponse looks up
		// the reply data under the same name.
		String textbf = AppConfig.getMarketFlag() + ".json";
		if(AppConfig.isTestMode() && AppConfig.isDispatchFromJson()){
			textbf = "http://update.example:8411/api/getLastVersionByName/" + AppConfig.getMarketFlag() + "_test.json";
		}
		tipVersionRequest.setText(textbf);
		tipVersionRequest.setUserData(2);
		registRequestListener(tipVersionRequest);
		sendRequest(tipVersionRequest);

	}

	private void requestFunctionVersion() {
		functionVersionRequest = new StringRequest();
		// userData 1 sends the reply to the type 1 branches in handleResponse. The same number
		// later selects where the downloaded text is stored.
		String textbf = AppConfig.getMarketFlag() + "";
		functionVersionRequest.setText(textbf);
		functionVersionRequest.setUserData(1);
		registRequestListener(functionVersionRequest);
		sendRequest(functionVersionRequest);
	}

	private void requestHomeVersion() {
		homeVersionRequest = new StringRequest();
		// userData 0 marks this as the home config check. Flag 8621 uses a fixed full URL in place
		// of the flag name.
		String textbf = AppConfig.getMarketFlag() + "";
		if(AppConfig.getMarketFlag()==8621){
			textbf = "http://update.example:8411/api/getLastVersion/8621";
		}
		homeVersionRequest.setText(textbf);
		homeVersionRequest.setUserData(0);
		registRequestListener(homeVersionRequest);
		sendRequest(homeVersionRequest);
		
	}

	/**
	 * This is the second stage of a version check. The type chooses which field holds the request,
	 * so handleResponse can recognise the download and store it in the right slot. type must be 0,
	 * 1 or 2; for any other value request stays null and setText throws NullPointerException.
	 */
	private void sendVersionRequest(int type, String url) {
		StringRequest request = null;
		switch (type) {
		case 0:
			versionRequestZero = new StringRequest();
			request = versionRequestZero;
			break;
		case 1:
			versionRequestOne = new StringRequest();
			request = versionRequestOne;
			break;
		case 2:
			versionRequestTwo = new StringRequest();
			request = versionRequestTwo;
			break;
		}
		request.setText(url);
		request.setUserData(type);
		registRequestListener(request);
		sendRequest(request);
	}

	private void requestSpecialData() {
		// The function-list URL comes from AppConfig. The reply goes through parseHomeConfig as
		// default data.
		requestFunctionList(AppConfig.getFunctionalAppListUrl());
	}
	private void requestExtraJson() {
		// No notice request is sent when the bulletin URL is null or empty.
		if (AppConfig.getBulletinBoardUrl() != null && AppConfig.getBulletinBoardUrl().length() > 0) {
			requestNotice(AppConfig.getBulletinBoardUrl());
		}
	}
	
	/**
	 * Expects a JSON array whose first element holds data.IPaddress, a list of objects with
	 * flag_id and info. Each info string is split on '&' into a string array, so "x&y" becomes
	 * ["x","y"]. The array is stored under the address key or the name key, chosen by flag_id.
	 * Server lists are reloaded only when the address list is not empty.
	 */
	private void saveIpAddresses(String text){
		//从调度解析过来的所有IP地址存起来
		if(AppConfig.isDispatchFromJson()){
			try {
				JSONArray jsonHome = new JSONArray(text);
				JSONObject headerObject = jsonHome.getJSONObject(0);
				JSONObject dataObject = headerObject.getJSONObject("data");
				JSONArray ipAddressObject = dataObject.getJSONArray("IPaddress");
				DatabaseManager mDB = DatabaseManager.getInstance();
				for(int i=0; i<ipAddressObject.length(); i++){
					JSONObject ipAddressElem = ipAddressObject.getJSONObject(i);
					String flagId = ipAddressElem.getString("flag_id");
					String info = ipAddressElem.getString("info");
					if(flagId.equals("")){
						mDB.putStringArray("dispach_address_from_json", info.split("&"));
					}else if(flagId.equals("ipName")){
						mDB.putStringArray("dispach_name_from_json", info.split("&"));
					}
				}
				mDB.close();
				
				if(ipAddressObject.length()>0){
					AppConfig.reloadServerLists();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** 存tip信息 **/
	private void saveTipInfo(String tipText){
		// Reads the info string of the first entry of an array inside the first element's data
		// object and hands it to TipInfoStore. Any parse failure is logged and TipInfoStore keeps
		// its previous value.
		try {
			JSONArray jsonHome = new JSONArray(tipText);
			JSONObject headerObject = jsonHome.getJSONObject(0);
			JSONObject dataObject = headerObject.getJSONObject("data");
			JSONArray vertificationInfoObject = dataObject.getJSONArray("");
			String info = vertificationInfoObject.getJSONObject(0).getString("info");
			TipInfoStore.getInstance().setInfo(info);
		} catch (Exception e) {
			Functions.logException(e);
		}
	}
	
	/** 加载精选 **/
	private void loadFunctionItems() {
		// With the user-edit flag set, the grid shows USER_LATEST_DATA exactly as stored.
		// Otherwise USER_SELF_DATE is merged with the server item map, and the result is written
		// back to USER_SELF_DATE.
		functionItems.clear();
		boolean yhzxleibiaoyuedu = SettingsStore.getInstance(getActivity())
				.getFunctionBoolean("USER_EDIT_DATA", false);// 默认为fales,
																// true时读取用户列表
		// 是否读取用户编辑列表
		if (yhzxleibiaoyuedu) {// 读取
			functionItems = (ArrayList<FunctionItemInfo>) SettingsStore
					.getInstance(getActivity()).getFunctionList(
							"USER_LATEST_DATA", FunctionItemInfo.class);
			if (functionItems != null && functionItems.size() > 0) {
				for (int i = 0; i < functionItems.size(); i++) {
					if (AppConfig.getMarketFlag() == 8627
							&& "22007".equals(functionItems.get(i).getFunid())) {
						wisdomBaseUrl = functionItems.get(i).getLinkurl();
						wisdomBaseUrl2 = functionItems.get(i).getSgamer();
					}
				}
			}
		} else {
			functionItems = (ArrayList<FunctionItemInfo>) SettingsStore
					.getInstance(getActivity()).getFunctionList("USER_SELF_DATE",
							FunctionItemInfo.class);
			 // With more than one stored item, each server item replaces the stored item with the
			 // same funid in place, or is appended if none matches. For example, stored [A,B] with
			 // server items B' and C gives [A,B',C]. With zero or one stored item, the server
			 // items are simply appended.
			 if (functionItems != null && functionItems.size() > 1) {
					if (ServerConnectionManager.getInstance().getFunctionItems().size() > 0) {
						for (String key : ServerConnectionManager.getInstance()
								.getFunctionItems().keySet()) {
							FunctionItemInfo mXY = ServerConnectionManager
									.getInstance().getFunctionItems().get(key);
							// This changes the object held in ServerConnectionManager's map, not a
							// copy. Server items are therefore marked non-removable for every
							// later reader too.
							mXY.setRemovable(false);
							boolean have = false;
							for (int i = 0; i < functionItems.size(); i++) {
								if (functionItems.get(i).getFunid()
										.equals(mXY.getFunid())) {
									functionItems.set(i, mXY);
									have = true;
									break;
								} else {
									continue;
								}
							}
							if (!have) {
								functionItems.add(mXY);
							}
						}
						for (int i = 0; i < functionItems.size(); i++) {
							// Removability uses the same funid+funname key that applyFunctionList
							// builds. Items that came only from the user's own list can be
							// deleted; items present in the server map cannot.
							String key = functionItems.get(i).getFunid()
									+ functionItems.get(i).getFunname();
							if (ServerConnectionManager.getInstance()
									.getFunctionItems().containsKey(key)) {
								functionItems.get(i).setRemovable(false);
							} else {
								functionItems.get(i).setRemovable(true);
							}
							if (AppConfig.getMarketFlag() == 8627
									&& "22007".equals(functionItems.get(i)
											.getFunid())) {
								wisdomBaseUrl = functionItems.get(i).getLinkurl();
								wisdomBaseUrl2 = functionItems.get(i).getSgamer();
							}
						}
						SettingsStore.getInstance(getActivity()).putFunctionList("USER_SELF_DATE",functionItems);
					}
			 } else {
					if (ServerConnectionManager.getInstance().getFunctionItems().size() > 0) {
						for (String key : ServerConnectionManager.getInstance()
								.getFunctionItems().keySet()) {
							FunctionItemInfo mXY = ServerConnectionManager
									.getInstance().getFunctionItems().get(key);
							mXY.setRemovable(false);
							functionItems.add(mXY);
						}
						SettingsStore.getInstance(getActivity()).putFunctionList(
								"USER_SELF_DATE", functionItems);
					}
			 }
		}
		// For flag 8626 only the first item with funid 20014 is removed; any later duplicates
		// stay.
		if (AppConfig.getMarketFlag() == 8626) {
			for (int i = 0; i < functionItems.size(); i++) {
				if (functionItems.get(i).getFunid().equals("20014")) {
					functionItems.remove(i);
					break;
				}
			}
		}
	}

	private void applyFunctionList(List<FunctionItemInfo> list,
			boolean isDefaultDate) {
		// Rebuilds the shared server item map from this list, keyed by trimmed funid plus trimmed
		// funname. When two items produce the same key, the later one wins.
		ServerConnectionManager.getInstance().clearFunctionItems();
		for (FunctionItemInfo xx : list) {
			String key = xx.getFunid().trim() +xx.getFunname().trim();
			ServerConnectionManager.getInstance().putFunctionItem(key, xx);
		}
		boolean yhzxleibiaoyuedu = SettingsStore.getInstance(getActivity())
				.getFunctionBoolean("USER_EDIT_DATA", false);// 默认为fales,
																// true时读取用户列表					
		if (yhzxleibiaoyuedu && !isDefaultDate) {
            userSelectedList.clear();
            userSelectedList.addAll(list);
		}
		// Default data with at least one item updates the stored lists. In user-edit mode the list
		// starts without the user's deleted items, which removeAll matches with FunctionItemInfo
		// equality. Items whose funid is not yet in USER_LATEST_DATA are appended to it.
		// Previously selected items whose funid is missing from the new default list are then
		// removed.
		if (isDefaultDate && list.size() > 0) {// 默认配置
			List<FunctionItemInfo> newList = new ArrayList<FunctionItemInfo>();
			newList.addAll(list);
			boolean yhzxleibiaoyuedu1 = SettingsStore.getInstance(getActivity())
					.getFunctionBoolean("USER_EDIT_DATA", false);
			if (yhzxleibiaoyuedu1) {
				List<FunctionItemInfo> shanchudedata = SettingsStore
						.getInstance(getActivity()).getFunctionList(
								"USER_SELF_DEL_DATE", FunctionItemInfo.class);
				if (shanchudedata.size() > 0) {
					newList.removeAll(shanchudedata);
				}

				List<FunctionItemInfo> yizhanshiDate = SettingsStore
						.getInstance(getActivity()).getFunctionList(
								"USER_LATEST_DATA", FunctionItemInfo.class);
				// subtractFunctions compares by funid only. Items already shown keep their stored
				// position, and new items go to the end.
				List<FunctionItemInfo> hebindate = subtractFunctions(newList,yizhanshiDate);
				List<FunctionItemInfo> latestList = new ArrayList<FunctionItemInfo>();
				latestList.addAll(yizhanshiDate);
				if(hebindate.size()>0){
					latestList.addAll(hebindate);
				}
				//在本地也把精选删除
				if(userSelectedList!=null && userSelectedList.size()>0){
					List<FunctionItemInfo> notselectedList = intersectFunctions(list, userSelectedList);
					if(notselectedList.size()>0){
						latestList.removeAll(notselectedList);
					}
				}
				SettingsStore.getInstance(getActivity()).putFunctionList(
						"USER_LATEST_DATA", latestList);
			} else {
				List<FunctionItemInfo> xinzengdedata = SettingsStore
						.getInstance(getActivity()).getFunctionList(
								"USER_SELF_ADD_DATE", FunctionItemInfo.class);
				if (xinzengdedata.size() > 0) {
					newList.addAll(xinzengdedata);

				}
				// Removes later duplicates by funid and keeps the first occurrence. For example,
				// [A1,B,A2] with A1 and A2 sharing a funid becomes [A1,B]. Because the user's
				// added items come after the server items, a server item wins over a user-added
				// item with the same funid.
				for (int i = 0; i < newList.size() - 1; i++) {
					for (int j = newList.size() - 1; j > i; j--) {
						if (newList.get(j).getFunid()
								.equals(newList.get(i).getFunid())) {
							newList.remove(j);
						}
					}
				}
				SettingsStore.getInstance(getActivity()).putFunctionList(
						"USER_SELF_DATE", newList);
			}
		}
		// Whatever was stored above, the grid is always refilled from the lists loadFunctionItems
		// reads.
		loadFunctionItems();
		functionGrid.setList(functionItems);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The marquee flips only when it has more than one notice, and any notices stop flipping
		// while the fragment is hidden.
		int count = bulletinMarquee.getNotices().size();
		if (count > 0) {
			if (hidden) {
				bulletinMarquee.stopFlipping();
			} else {
				if (count > 1) {
					bulletinMarquee.startFlipping();
				} else {
					bulletinMarquee.stopFlipping();
				}
			}
		}
		// 定时器管理
		if (hidden)
			DzhApplication.getInstance().onMessage("", 1);
		else
			DzhApplication.getInstance().onMessage("", 0);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onDetach() {
		// Clears the load listener so the refresh layout no longer calls back into a detached
		// fragment.
		if (refreshLayout != null) {
			refreshLayout.setOnLoadListener(null);
		}
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Ad auto-flow runs only while the fragment is resumed. The timer message is sent only
		// when the fragment is not hidden, because onHiddenChanged sends its own message when
		// visibility changes.
		startAdFlipping();
		// 定时器管理
		if (!isHidden())
			DzhApplication.getInstance().onMessage("", 0);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the banner auto-flow and, when the fragment is not hidden, sends the timer message
		// 1 that onHiddenChanged also sends on hide.
		stopAdFlipping();
		// 定时器管理
		if (!isHidden())
			DzhApplication.getInstance().onMessage("", 1);
	}

	@Override
	public void onPageHidden() {
		super.onPageHidden();
		// Stops the banner whenever the page leaves view, independently of the activity lifecycle.
		stopAdFlipping();
	}

	@Override
	public void onPageVisible() {
		super.onPageVisible();
		startAdFlipping();
		// Restarts the banner and reloads data that may be missing or stale whenever the page
		// becomes visible.
		refreshIfNeeded();
	}

	public void refreshIfNeeded() {
		// The whole home load is repeated at most once per call, and only if the last config parse
		// did not finish and some news column is null or empty. An empty jpNews list triggers no
		// reload. After the activity is created the grid is always rebuilt.
		if (needsRefresh) {
			if (jpNews != null) {
				for (int i = 0; i < jpNews.size(); i++) {
					if (jpNews.get(i) == null) {
						loadHomeData();
						break;
					} else if (jpNews.get(i).getDataList().size() <= 0) {
						loadHomeData();
						break;
					}
				}
			}
		}
		if (hasLoaded) {
			loadFunctionItems();
			functionGrid.setList(functionItems);
		}
	}

	private void refreshAds() {
		// Uses the ad data AdManager already holds. For the fixed-config flags, a missing ad makes
		// this method initialise AdManager and call itself again.
		JpNewsVo item =AdManager.getInstance().getAdVo();

		if (item != null) {
			adAdapter.setNews(item.getDataList());
		} else {
			if (item == null) {
				if (AppConfig.getMarketFlag() == 8602 || AppConfig.getMarketFlag() == 8636
						       || AppConfig.getMarketFlag() == 8605 ||AppConfig.getMarketFlag() == 8618 ||
					AppConfig.getMarketFlag() == 8663 || AppConfig.getMarketFlag() == 7010 ||
					AppConfig.getMarketFlag() ==8611) {
					AdManager.getInstance().init(getActivity());
					refreshAds();
				}

			}
		}
	}

	/**
	 * Adapter for the banner ViewFlow, reading from the fragment's adItems list. The ImageLoader
	 * is fetched when the adapter is created in onCreateView, while a context is available.
	 */
	private class AdBannerAdapter extends BaseAdapter {
		private ImageLoader imageLoader = ImageLoader.getInstance(getContext()
				.getApplicationContext());
		private LayoutInflater inflater = null;
		private Context context;

		public AdBannerAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Keeps only news entries that have an image URL. For example, three entries with one
		 * lacking an image give two banner items. The banner is then shown or hidden, the
		 * indicator is re-laid out and auto-flow is restarted.
		 */
		public void setNews(List<NewsVo> list) {
			List<AdItem> items = new ArrayList<AdItem>();
			for (NewsVo news : list) {
				if (!TextUtils.isEmpty(news.getImgUrl())) {
					items.add(new AdItem(news.getImgUrl(), news.getTitle(),
							news.getUrl(), news.getOrigins()));
				}
			}
			if (items.size() > 0) {
				adLayout.setVisibility(View.VISIBLE);
				adItems = items;
			} else {
				adLayout.setVisibility(View.GONE);
			}
			notifyDataSetChanged();
			adIndicator.requestLayout();
			startAdFlipping();
		}

		@Override
		public int getCount() {
			return (adItems == null ? 0 : adItems.size());
		}

		@Override
		public Object getItem(int position) {
			return adItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			BannerHolder holder;
			// Standard holder reuse. A recycled view keeps its holder in the view tag, so the
			// image view is looked up once per inflated row.
			if (convertView == null) {
				holder = new BannerHolder();
				convertView = inflater.inflate(R.layout.dzh_home_adv_item, null);
				holder.setImage((ImageView) convertView
						.findViewById(R.id.iv_adv));
				convertView.setTag(holder);
			} else {
				holder = (BannerHolder) convertView.getTag();
			}
			if (adItems != null && adItems.size() > 0) {
				// 载入图片
				final BannerHolder finalHolder = holder;
				// The image URL is stored as the tag so the asynchronous callback sets a bitmap
				// only if the recycled view still shows the same URL.
				holder.getImage().setTag(adItems.get(position).imageUrl);
				// A source of "-1" means imageUrl names a drawable in this package instead of a
				// web address. A name that does not resolve gives id 0 and leaves the image empty.
				if ("-1".equals(adItems.get(position).source)) {
					int resId = getResources().getIdentifier(
							adItems.get(position).imageUrl, "drawable",
							getActivity().getPackageName());
					if (resId != 0) {
						Bitmap bmp = BitmapFactory.decodeResource(
								getResources(), resId);
						if (bmp != null) {
							int bmpHeight = bmp.getHeight();
							int bmpHidth = bmp.getWidth();
							// The flow's height keeps the image's aspect ratio, using
							// getFontSizeLevel() as the width term. For example, a 750x300 bitmap
							// with a level of 1080 gives 300*1080/750 = 432 pixels, with integer
							// division.
							int bmpChsareHeight = (bmpHeight*ServerConnectionManager.getInstance().getFontSizeLevel())/bmpHidth;
							adFlow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT , bmpChsareHeight));
							holder.getImage().setImageBitmap(bmp);
						}
					}
				} else {
					imageLoader.load(adItems.get(position).imageUrl,
							new ImageLoader.ImageCallback() {
								@Override
								public void onLoaded(String arg0,
										byte[] imageBuf) {
									Bitmap bmp = decodeBitmap(imageBuf);
									if (bmp != null) {
										int bmpHeight = bmp.getHeight();
										int bmpHidth = bmp.getWidth();
										int bmpChsareHeight = (bmpHeight*ServerConnectionManager.getInstance().getFontSizeLevel())/bmpHidth;
										// The flow's layout params are replaced on every decoded
										// image, even when the tag no longer matches, so the last
										// image to load sets the banner height.
										adFlow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT , bmpChsareHeight));
										if (arg0.equals(finalHolder.getImage().getTag())) {
											finalHolder.getImage().setImageBitmap(bmp);
										}
									}

								}
							});
				}
			}
			return convertView;
		}

		/**
		 * A null buffer gives null. BitmapFactory also returns null for bytes it cannot decode,
		 * and callers check for that.
		 */
		private Bitmap decodeBitmap(byte[] imageBuf) {
			if (imageBuf != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(imageBuf);
				return BitmapFactory.decodeStream(bais);
			} else {
				return null;
			}
		}

		class BannerHolder {
			private ImageView image;

			public ImageView getImage() {
				return image;
			}

			public void setImage(ImageView image) {
				this.image = image;
			}
		}

	}

	/**
	 * Plain value holder built by setNews from each NewsVo that has an image. url and source
	 * decide how a click is opened.
	 */
	private class AdItem {
		public String imageUrl;
		public String title;
		public String url;
		public String source;
		public AdItem(String imageUrl, String title, String url, String source) {
			this.imageUrl = imageUrl;
			this.title = title;
			this.url = url;
			this.source = source;
		}
	}

	/**
	 * 请求功能列表
	 * 
	 * @param url
	 */
	private void requestFunctionList(String url) {
		// The reply is matched through the functionListRequest field in handleResponse and parsed
		// as default config.
		functionListRequest = new StringRequest();
		functionListRequest.setText(url);
		registRequestListener(functionListRequest);
		sendRequest(functionListRequest);
	}

	/**
	 * 请求公告
	 * 
	 * @param url
	 */
	private void requestNotice(String url) {
		// Used both for the configured bulletin URL and for the notice URL carried in the
		// app-parameter reply. Either way the reply goes to showBulletins.
		noticeRequest = new StringRequest();
		noticeRequest.setText(url);
		registRequestListener(noticeRequest);
		sendRequest(noticeRequest);
	}

	@Override
	public void refreshData() {
		// An outside refresh behaves like the page becoming visible: the banner restarts and
		// missing data is reloaded.
		onPageVisible();
	}

	@Override
	public void handleResponse(Request2 request, Response2 response) {
		if (refreshLayout != null) {
			// Any reply ends the pull-to-refresh animation with state 1 before its branch runs,
			// even if parsing later fails.
			refreshLayout.setRefreshState(1);
		}
		if (request == functionListRequest) {
			RawResponse rsp = (RawResponse) response;
			if (rsp != null) {
				try {
					JSONObject data = null, header = null;
					byte[] buf = rsp.getBytes();
					String reponseString = new String(buf, "UTF-8");

					Functions.log("功能列表返回：" + reponseString);
					// 如果后台在data前添加乱码
					int start = reponseString.indexOf("[");

					// If the text contains no '[', indexOf returns -1 and substring throws. The
					// exception is logged by the catch below, and nothing is shown or cached.
					String resutl = reponseString.substring(start);
					JSONArray ja = new JSONArray(resutl);
					JSONObject j = ja.getJSONObject(0);
					data = j.getJSONObject("data");
					// header
					header = j.getJSONObject("header");
					// The header's vs value becomes the cache key. The config is applied first and
					// cached only afterwards, so data that fails to parse is never written to
					// /defaultFunctionDate.txt.
					String key = header.getString("vs");
					parseHomeConfig(data, true);
					cachedDefaults.clear();
					cachedDefaults.put(key, data.toString());
					ObjectCache.writeObjectToCache(getActivity(),
							"/defaultFunctionDate.txt",
							(LinkedHashMap<String, String>) cachedDefaults);
				} catch (Exception e) {
					Functions.logException(e);
				}
			}
		} else if (request == noticeRequest) {
			RawResponse rsp = (RawResponse) response;
			if (rsp != null) {
				try {
					JSONObject data = null;
					byte[] buf = rsp.getBytes();
					String reponseString = new String(buf, "UTF-8");
					// 如果后台在data前添加乱码
					int start = reponseString.indexOf("[");
					String resutl = reponseString.substring(start);
					JSONArray ja = new JSONArray(resutl);
					JSONObject j = ja.getJSONObject(0);
					// The whole first array element is passed on, and showBulletins reads its own
					// data array from it.
					data = j;
					showBulletins(data);
				} catch (Exception e) {
					Functions.logException(e);
				}

			}
		} else if (request == adRequest) {
			RawResponse rsp = (RawResponse) response;
			if (rsp != null) {
				try {
					JSONObject data = null, header = null;
					byte[] buf = rsp.getBytes();
					String reponseString = new String(buf, "UTF-8");
					// 如果后台在data前添加乱码
					int start = reponseString.indexOf("[");

					String resutl = reponseString.substring(start);

					JSONArray ja = new JSONArray(resutl);
					JSONObject j = ja.getJSONObject(0);
					data = j.getJSONObject("data");
					// header
					header = j.getJSONObject("header");
					header.getString("");
					// The raw array text is cached under today's date only after showViewpoints
					// succeeds. A JSONException there skips the cache write.
					showViewpoints(data);
					LinkedHashMap<String, String> cachedData = new LinkedHashMap<String, String>();
					cachedData.put(todayDate, resutl);
					ObjectCache.writeObjectToCache(getActivity(),
							"/homeAdvertisingAddress.txt", cachedData);
				} catch (Exception e) {
					Functions.logException(e);
				}
			}
		} else if (request == functionVersionRequest
				|| request == tipVersionRequest
				|| request == homeVersionRequest) {
			RawResponse rsp = (RawResponse) response;
			if (rsp != null) {
				byte[] buf = rsp.getBytes();
				try {
					// userData is 0, 1 or 2, as set by the request methods above. It selects both
					// the stored text to compare and the key the server entry is found under.
					int key = (Integer) request.getUserData();
					String text = new String(buf, "UTF-8");
					SettingsStore settings = SettingsStore
							.getInstance(getActivity());
					String label = "";
					if (key == 0) {
						label = settings
								.getYyzString("");
					} else if (key == 1) {
						label = settings
								.getYyzString("");
					} else if (key == 2) {
						label = settings
								.getYyzString("");
					}
					// The stored copy is seeded from an asset in loadHomeData or written by an
					// earlier download. Its header version is compared with the version the server
					// reports for this market.
					JSONArray jsonFun = new JSONArray(label);
					JSONObject objFun = jsonFun.getJSONObject(0);
					JSONObject header = objFun.getJSONObject("header");
					String version = header.getString("");
					JSONObject data = null;
					JSONObject jsonheader = new JSONObject(text);
					data = jsonheader.getJSONObject("data");
					if (key == 0) {
						if(AppConfig.getMarketFlag()==8621){
							data = data.getJSONObject("");
						}else{
							data = data.getJSONObject(AppConfig
									.getMarketFlag() + "");
						}
					} else if (key == 1) {
						data = data.getJSONObject(AppConfig
								.getMarketFlag() + "");
					} else if (key == 2) {
						if (AppConfig.isTestMode() && AppConfig.isDispatchFromJson())
							data = data.getJSONObject(AppConfig
									.getMarketFlag() + "_test.json");
						else
							data = data.getJSONObject(AppConfig
								.getMarketFlag() + ".json");
					}
					String newVersion = data.getString("");
					String valuse = data.getString("downloadUrl");
					// A new download is requested only when the versions differ. It reuses the
					// same type, so the download branch below writes back to the matching slot.
					if (!newVersion.equals(version)) {
						sendVersionRequest(key, valuse);
					}
				} catch (Exception e) {
					Functions.logException(e);
				}
			}
		} else if (request == versionRequestZero
				|| request == versionRequestOne
				|| request == versionRequestTwo) {
			RawResponse rsp = (RawResponse) response;
			if (rsp != null) {
				byte[] buf = rsp.getBytes();
				try {
					String text = new String(buf, "UTF-8");
					int key = (Integer) request.getUserData();
					SettingsStore settings = SettingsStore
							.getInstance(getActivity());
					// The downloaded text replaces the stored copy for its type. Type 2 also
					// refreshes the server address lists and the tip info from the new text.
					if (key == 0) {
						settings.putYyzString(
								"", text);
					} else if (key == 1) {
						settings.putYyzString(
								"", text);
					} else if (key == 2) {
						// 从调度解析过来的所有IP地址存起来
						saveIpAddresses(text);
						settings.putYyzString(
								"", text);
						// 获取tip信息
						saveTipInfo(text);
					}
				} catch (Exception e) {
					Functions.logException(e);
				}
			}
		}
		else if(financialRequest == request)
		{
			RawResponse rsp = (RawResponse) response;
			if(rsp != null){
				byte[] buf = rsp.getBytes();
				try {
					String text = new String(buf, "UTF-8");
					// Shows the products first, then caches the text under today's date.
					// parseHomeConfig reads this cache back before it sends a new request.
					showFinancialProducts(text);
					LinkedHashMap<String, String> cachedData = new LinkedHashMap<String, String>();
					cachedData.put(todayDate, text);
					ObjectCache.writeObjectToCache(getActivity(), "/homeFinancialProducts.txt",
							cachedData);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}else if (request == appParRequest) {
			RawResponse rsp = (RawResponse) response;
			if (rsp != null) {
				try {
					byte[] buf = rsp.getBytes();
					String reponseString = new String(buf, "UTF-8");
					SettingsStore settings = SettingsStore.getInstance(getActivity());
					JSONObject cd_obj = new JSONObject(reponseString);
					// The whole parameter object is stored under CD_PUBLIC_OBJECT. getString
					// throws if CDZQHomeViewBottomWebUrl or HomePageNoticeURL is missing, and that
					// skips all later steps.
					settings.putYyzString("CD_PUBLIC_OBJECT", cd_obj.toString());
					String webUrl = cd_obj.getString("CDZQHomeViewBottomWebUrl");
					// 展示webView
					bottomWebView.setVisibility(View.VISIBLE);
					// A transparent background is set first, then replaced by the theme colour
					// once the URL is loading.
					bottomWebView.setBackgroundColor(0);
					bottomWebView.setLayerType(View.LAYER_TYPE_NONE, null);
					bottomWebView.loadUrl(webUrl);
					if (screenState == ScreenState.BLACK) {
						bottomWebView.setBackgroundColor(0xFF262D38);
					} else {
						bottomWebView.setBackgroundColor(getResources().getColor(R.color.theme_white_main_screen_tab_bg_white));
					}
					String NoticeURL = cd_obj.getString("HomePageNoticeURL");
					if (!TextUtils.isEmpty(NoticeURL)) {
						requestNotice(NoticeURL);
					}
				} catch (Exception e) {
					Functions.logException(e);
				}

			}
		}
	}

	private void showBulletins(JSONObject data) {
		try {
			JSONArray array = data.getJSONArray("data");
			// bulletins is a static list replaced on every reply. An empty or null result returns
			// early and leaves the marquee showing its earlier notices.
			bulletins = new Gson().fromJson(array.toString(),
					new TypeToken<List<BulletinEntity>>() {
					}.getType());
			if (bulletins == null || bulletins.size() == 0) {
				return;
			}
			filterTodayBulletins();
			List<String> list = new ArrayList<String>();
			// When nothing is dated today, only the first bulletin is shown. It is also added to
			// todayBulletins so the click listener's position lookup still matches.
			if (todayBulletins != null && todayBulletins.size() != 0) {
				for (BulletinEntity entity : todayBulletins) {
					list.add(entity.getTitle());
				}
			} else {
				todayBulletins.add(bulletins.get(0));
				list.add(bulletins.get(0).getTitle());
			}
			bulletinLayout.setVisibility(View.VISIBLE);
			bottomDivider.setVisibility(View.VISIBLE);
			bulletinMarquee.setNotices(list);
			bulletinMarquee.refresh();
			bulletinMarquee
					.setOnItemClick(new VerticalMarqueeView.OnItemClickListener() {
						@Override
						public void onItemClick(int position, TextView textView) {
							if (!TextUtils.isEmpty(todayBulletins.get(position)
									.getUrl())) {
								Intent intent = new Intent(getActivity(),
										BrowserActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("nexturl", todayBulletins.get(
										position).getUrl());
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
					});
		} catch (Exception e) {
			Functions.logException(e);
		}
	}

	private void filterTodayBulletins() {
		// Keeps only bulletins whose otime string exactly equals today's yyyy-MM-dd. An otime that
		// includes a time part never matches.
		todayBulletins = new ArrayList<BulletinEntity>();
		if (bulletins != null && bulletins.size() > 0) {
			String today = new SimpleDateFormat("yyyy-MM-dd")
					.format(new Date());
			for (BulletinEntity entity : bulletins) {
				if (today.equals(entity.getOtime())) {
					todayBulletins.add(entity);
				}
			}
		}
	}

	/**
	 * 解析首页配置项
	 */
	private void parseHomeConfig(JSONObject data, boolean isDefaultData)
			throws JSONException {

		// Every columnMap entry must have all seven string fields. A missing field throws before
		// applyFunctionList runs, so neither the grid nor needsRefresh is updated.
		JSONArray columnArray = data.getJSONArray("columnMap");
		List<FunctionItemInfo> list = new ArrayList<FunctionItemInfo>();
		String Specialurl = "";
		for (int i = 0; i < columnArray.length(); i++) {
			JSONObject funItem = columnArray.getJSONObject(i);

			String funId = funItem.getString("funid");
			String funName = funItem.getString("funname");
			FunctionItemInfo subItem = new FunctionItemInfo();
			subItem.setCompversion(funItem.getString("compversion"));
			subItem.setSgamer(funItem.getString("sgamer"));
			subItem.setFunname(funName);
			subItem.setLinkurl(funItem.getString("linkurl"));
			subItem.setImgurl(funItem.getString("imgurl"));
			subItem.setLinktype(funItem.getString("linktype"));
			subItem.setFunid(funId);
			// Unsupported funids are left out of the grid. The special URL and the wisdom URLs
			// below are still read from them.
			if (Functions.isFunctionSupported(funId)) {
				list.add(subItem);
			}
			// Remembers the link of the last 22005 item, but only on the special channel. It
			// becomes the financial-products request URL.
			Specialurl = isSpecialChannel && "22005".equals(subItem.getFunid()) ? subItem
					.getLinkurl() : Specialurl;
			if (AppConfig.getMarketFlag() == 8627
					&& "22007".equals(subItem.getFunid())) {
				wisdomBaseUrl = subItem.getLinkurl();
				wisdomBaseUrl2 = subItem.getSgamer();
			}
		}
		applyFunctionList(list, isDefaultData);
		JSONObject newsObject = data.getJSONObject("newsMap");
		newsType = newsObject.getInt("type");
		// The value is unused, but getString still throws when name is missing, so every newsMap
		// must carry it.
		newsObject.getString("name");
		newsUrl = newsObject.getString("url");
		if (newsType == 1) {
			requestAdvertising(newsUrl);
		} else if (newsType == 2) {
			// Type 2 URLs ending in .jason leave the news area untouched.
			if(!newsUrl.endsWith(".jason")){
				// Clearing the container also detaches the reused web view, so it can be added
				// again below without already having a parent.
				newsContainer.removeAllViews();		
				if (isSpecialChannel) {
					// The special channel shows products from the cache straight away. The fresh
					// request's reply then redraws them.
					addFinancialContainer();
					LinkedHashMap<String, String> cachedData = (LinkedHashMap<String, String>) ObjectCache
							.readObjectFromCache(getActivity(),
									"/homeFinancialProducts.txt");
					if(cachedData !=null){
						for (String date : cachedData.keySet()) {
							String text = cachedData.get(date);
							try {
								showFinancialProducts(text);
							} catch (Exception e) {
								Functions.logException(e);
							}
						}
					}
					requestFinancialProducts(Specialurl);
				}
				// The web view is created once and reused across config reloads, so its listener
				// is set only once.
				if (newsWebView == null) {
					newsWebView = new MyWebVeiw(getActivity());
					newsWebView
							.setWebViewLoadListener(new MyWebVeiw.WebViewLoadListener() {

								@Override
								public void onReceivedSslError(
										WebView webView,
										SslErrorHandler sslErrorHandler,
										SslError sslError) {
									if (refreshLayout != null) {
										refreshLayout
												.setRefreshState(2);
									}
								}

								@Override
								public void onReceivedError(WebView view,
										int errorCode, String description,
										String failingUrl) {
									// Loading an empty page replaces the WebView's built-in error
									// page.
									view.loadDataWithBaseURL(null, "", "text/html",
											"utf-8", null);
								}

								@Override
								public void onPageFinished(WebView view,
										String url) {
									if (refreshLayout != null) {
										refreshLayout
												.setRefreshState(1);
									}
								}

								@Override
								public boolean shouldOverrideUrl(
										WebView view, String url) {
									if (url == null) {
										url = "";
									}
									Intent i = new Intent(getActivity(),
											BrowserActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("nexturl", url);
									i.putExtras(bundle);
									startActivity(i);
									// Every link clicked inside the news page opens in
									// BrowserActivity. Returning true keeps the embedded view on
									// its page.
									return true;
								}

							});
				}

				// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
				newsContainer.addView(newsWebView, -1, -2);
				newsWebView.setBackgroundColor(0);
				newsWebView.setLayerType(View.LAYER_TYPE_NONE, null);
				if (isSpecialChannel) {
					// Removing the parameter before appending it keeps it present exactly once.
					// The special channel always uses the white-theme variant.
					newsUrl = newsUrl.replace("?themeStyleVs=1", "");
					newsUrl = newsUrl + "?themeStyleVs=1";
				} else {
					refreshWebThemeUrl();
				}
				newsWebView.loadUrl(newsUrl);
			}
			
		}
		// Reached only when the whole config parsed without an exception. This tells
		// refreshIfNeeded that no reload is needed.
		needsRefresh = false;
	}

	private void requestFinancialProducts(String url)
	{
		// The reply is matched by the financialRequest field, then shown and cached under today's
		// date.
		financialRequest = new StringRequest();
		financialRequest.setText(url);
		registRequestListener(financialRequest);
		sendRequest(financialRequest);
	}
	private void requestAdvertising(String url) {
		// Despite its name, this requests the viewpoint columns. The reply is matched by adRequest
		// and handed to showViewpoints.
		adRequest = new StringRequest();
		adRequest.setText(url);
		registRequestListener(adRequest);
		sendRequest(adRequest);
	}

	private void showFinancialProducts(String text)
	{
		try {
			Gson gson = new Gson();
			FinancialProducts products = gson.fromJson(text, FinancialProducts.class);
			// Old product views are removed before drawing, so the cached draw and the fresh draw
			// do not stack.
			if(financialContainer != null) {
				financialContainer.removeAllViews();
			}
			List<FinancialProducts.ProductItem> productList =  products.getResults();
			if(productList != null){
				// At most the first two products are drawn. isLast is true when the product is the
				// final one in the list. For example, one product is position 1 and last, so no
				// divider is added; with three products, positions 1 and 2 are drawn with a
				// divider between them.
				for(int i = 0 ; i < products.getResults().size() ; i++) {
					if(i == 2)
						break;
					addProductView(products.getResults().get(i), i + 1, 
							(i + 1) == products.getResults().size()); 
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void addFinancialContainer()
	{
		// Inflated without a parent and added under newsContainer. financialContainer then points
		// at its llContent row, which addProductView fills.
		View view = mInflater.inflate(R.layout.home_financial_product_guoyuan,null);
		financialContainer = (LinearLayout) view.findViewById(R.id.llContent);
		newsContainer.addView(view, -1, -2);
	}

	private void addProductView(FinancialProducts.ProductItem product, int position, boolean isLast)
	{
		if(financialContainer!=null)
		{
			// Three layouts follow. When the sub type is "0" and the fund type is not "0", the raw
			// current price is shown. When both are "0", annual_profit is shown as a percentage
			// with two decimals. Otherwise the investment horizon is the deadline and incomeunit
			// times 100 is the rate, so 0.035 becomes 3.5 before formatting.
			boolean subDay = product.getProduct_sub_type().equals("0");
			boolean fund_type = product.getFund_type().equals("0");
			View view = mInflater.inflate(R.layout.home_financial_product_item_guoyuan,null);;
			((TextView)view.findViewById(R.id.tvTitle)).setText(product.getProduct_name());
			String DealLineStr="";
			String LvStr="";
			if(subDay && fund_type==false){
				DealLineStr = product.getTags();
				LvStr="";
				String sLvStr = product.getCurrent_price();
				((TextView)view.findViewById(R.id.tvRate)).setText(sLvStr);
			}else  if(subDay){
				DealLineStr = product.getTags();
				LvStr="";
				double curLv =  CommonUtils.parseDoubleOrZero(product.getAnnual_profit());
				String sLvStr = NumberFormatter.formatDecimal(curLv,2)+"%";
				((TextView)view.findViewById(R.id.tvRate)).setText(sLvStr);
			}else{
				 DealLineStr=""+(product.getInvestment_horizon())+"";
				 double curLv =  CommonUtils.parseDoubleOrZero(product.getIncomeunit()) *100;
				 String sLvStr = NumberFormatter.formatDecimal(curLv,2) +"%";
				 LvStr="";
				((TextView)view.findViewById(R.id.tvRate)).setText(sLvStr);
			}
			((TextView)view.findViewById(R.id.tvDealLine)).setText(DealLineStr);
			// An empty deadline hides the label but keeps its space, so the row layout does not
			// shift.
			if(DealLineStr.length() == 0)
				((TextView)view.findViewById(R.id.tvDealLine)).setVisibility(View.INVISIBLE);
			((TextView)view.findViewById(R.id.tv_syl_name)).setText(LvStr);
			double sum = CommonUtils.parseDoubleOrZero(product.getPer_buy_limit());
			// The per-purchase limit is cut to a whole number before formatting, so 1000.9 is
			// shown as 1000.
			long can =(long)sum;
			((TextView)view.findViewById(R.id.tvMinAmount)).setText(Functions.formatVolume(can)+"");
			// Products with sub type "0" show a risk level. All others show the subscription start
			// time row instead.
			if(subDay){

				view.findViewById(R.id.ll_qgsj).setVisibility(View.GONE);
				((TextView)view.findViewById(R.id.tv_risk_level)).setVisibility(View.VISIBLE);
				((TextView)view.findViewById(R.id.tv_risk_level))
						.setText(riskLevelText(product.getRisk_level()));
			}else{
				view.findViewById(R.id.ll_qgsj).setVisibility(View.VISIBLE);
				((TextView)view.findViewById(R.id.tv_risk_level)).setVisibility(View.GONE);
				((TextView)view.findViewById(R.id.tvTime)).setText(""+CommonUtils.toDashedDate(product
						.getSubscribe_start_time()));

			}

			view.findViewById(R.id.btnBuy).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A logged-in user goes straight to the product page through RedirectRouter
					// with code 5001. Otherwise the product URL and a gotoFlag bundle are stored
					// so the login flow can continue to it, and login starts from the top
					// activity.
					if(TradeSession.isLoggedIn()){
						Bundle bnd = new Bundle();
						bnd.putString("url", product.getH5_detail_url());
						Intent i = RedirectRouter.resolveIntent(new RedirectServiceData(getActivity(), null, bnd, 0, 5001));
						startActivity(i);
					}else{
						TradeSession.pendingUrl = product.getH5_detail_url();

						Bundle bun = new Bundle();
						bun.putString("gotoFlag", "bussiness_mall_for_guoyuan");
						AccountSessionManager.getInstance().setLoginBundle(bun);
						TradeSession.startLogin((Context) ActivityTracker.getInstance().getTopActivity());
					}
				}
			});
			// Zero width with weight 1 makes the product cards share the row equally.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.weight = 1;
			lp.setMargins(getResources().getDimensionPixelOffset(R.dimen.dip10), 0,
					getResources().getDimensionPixelOffset(R.dimen.dip10), 0);
			financialContainer.addView(view,lp);
			// A 2-pixel vertical divider follows an odd-numbered product unless it is the last one
			// drawn.
			if(position%2 == 1 && !isLast ) {
				View divider = new View(getActivity());
				divider.setBackgroundColor(getResources().getColor(R.color.divider_black));
				LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT);
				lpView.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.dip10),
						0, getResources().getDimensionPixelOffset(R.dimen.dip10));
				financialContainer.addView(divider, lpView);
			}
		}
	}

	private String riskLevelText(String risk_level){
		// null is checked first, so equals is never called on a null risk level.
		return risk_level==null ? ""
				:risk_level.equals("0") ? ""
				:risk_level.equals("1") ? ""
				:risk_level.equals("2") ? ""
				:risk_level.equals("3") ? ""
				:risk_level.equals("4") ? ""
				: "";
	}
	private void showViewpoints(JSONObject data) throws JSONException {
		// Replaces all columns. Two focus objects are read in turn, each supplies its more-link
		// and decodes its own list, and one HomeNewsItemView per column replaces the news area. A
		// missing object throws to handleResponse before any view is changed.
		jpNews.clear();
		String key = "";
		JpNewsVo vp = new JpNewsVo();
		// 获取对应的焦点解析
		JSONObject focusObject = data.getJSONObject(key);
		// 解析更多的链接
		vp.setCurrentUrl(focusObject.getString("moreurl"));

		vp.decodeHome(focusObject);
		jpNews.add(vp);

		key = "";
		JpNewsVo vp2 = new JpNewsVo();
		// 获取对应的焦点解析
		JSONObject focusObject2 = data.getJSONObject(key);
		// 解析更多的链接
		vp2.setCurrentUrl(focusObject2.getString("moreurl"));
		vp2.decodeHome(focusObject2);
		jpNews.add(vp2);

		// The adapters are created here, and setCurrentScreen later matches them with container
		// children by index.
		viewpointAdapters = new ViewpointAdapter[jpNews.size()];
		newsContainer.removeAllViews();
		for (int i = 0; i < viewpointAdapters.length; i++) {
			viewpointAdapters[i] = new ViewpointAdapter();
			viewpointAdapters[i].setItems(jpNews.get(i).getDataList(), jpNews
					.get(i).getColumnName());
			HomeNewsItemView mNewsItemView = new HomeNewsItemView(getActivity());
			mNewsItemView.setName(jpNews.get(i).getColumnName());
			mNewsItemView.setListAdapter(viewpointAdapters[i]);
			mNewsItemView.setMoreUrl(jpNews.get(i).getCurrentUrl());
			mNewsItemView.applyTheme();
			newsContainer.addView(mNewsItemView);
		}
	}

	@Override
	public void netException(Request2 request, Exception ex) {
		if (refreshLayout != null) {
			// Failure state 2 ends the refresh animation. The toast appears only when the fragment
			// is visible and the build is debuggable.
			refreshLayout.setRefreshState(2);
		}
		if (isVisible()) {
			if (ServerConnectionManager.getInstance().isDebuggable()) {
				showToast(R.string.request_data_exception);
			}
		}
	}

	@Override
	public void handleTimeout(Request2 request) {
		if (refreshLayout != null) {
			// Handled the same way as a network exception: failure state, plus a toast only for a
			// visible, debuggable screen.
			refreshLayout.setRefreshState(2);
		}
		if (isVisible()) {
			if (ServerConnectionManager.getInstance().isDebuggable()) {
				showToast(R.string.request_data_timeout);
			}
		}
	}


	@Override
	public boolean onHeaderButtonClick(View view) {
		// The header button's tag carries its id. Id 0 switches MainScreen to tab 0, id 2 opens
		// online service for flag 8646 and toggles the theme otherwise, and id 3 opens stock
		// search. Id 2 breaks out of the switch and returns false, while ids 0 and 3 return true.
		int id = (Integer) view.getTag();
		switch (id) {
		case 0:
			((MainScreen) getActivity()).selectTab(0);
			return true;
		case 2:
			if (AppConfig.getMarketFlag() ==8646){
				StockNavigator.openUrl(getActivity(),getResources().getString(R.string.OnlineServiceUrl),
						getResources().getString(R.string.DrawerSettingMenu_OnlineService));
			}else {
				toggleLookFace();
			}
			break;
		case 3:
			startActivity(new Intent(getActivity(), SearchStockScreen.class));
			Functions.statisticsUserAction("", 1178);
			return true;
		}
		return false;
	}

	private void toggleLookFace() {
		// Flips between BLACK and WHITE and stores 1 for white or 0 for black under dzh_look_face.
		// It then updates the global theme, redraws this screen and tells the settings listener,
		// if the host activity implements it.
		DatabaseManager mDB = DatabaseManager.getInstance();
		if (screenState == ScreenState.BLACK) {
			ServerConnectionManager.getInstance().setColorTheme(
					ScreenState.WHITE);
			mDB.putInt("dzh_look_face", 1);
			mDB.close();
			screenState = ScreenState.WHITE;
		} else {
			ServerConnectionManager.getInstance().setColorTheme(
					ScreenState.BLACK);
			mDB.putInt("dzh_look_face", 0);
			mDB.close();
			screenState = ScreenState.BLACK;
		}
		updateCurrentScreen();
		setCurrentScreen(screenState);
		if (settingListener != null) {
			settingListener.refreshTheme();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The listener is set only when the host activity implements SettingListener. Otherwise
		// toggleLookFace skips the notification.
		if (context instanceof SystemSetingScreen.SettingListener) {
			settingListener = (SystemSetingScreen.SettingListener) context;
		}
	}

	@Override
	public void configureHeader(Context context,
			DzhHeader.HeaderConfig config) {
		// The theme-switch style and icon are used only when the resource flag allows it and the
		// channel is not special. Flag 8646 shows an online-service icon in the same slot.
		if (getResources().getBoolean(R.bool.header_ChangeLook) && !isSpecialChannel) {
			config.style = 10340;
			if (AppConfig.getMarketFlag() == 8646) {
				config.lookFaceIcon = context.getResources().getDrawable(R.drawable.header_zxkf);
			}else {
				config.lookFaceIcon = context.getResources().getDrawable(R.drawable.header_skin_bg_black);
			}
		}else {
			config.style = 8292;
		}
		config.title = AppConfig.getAppDisplayName();
		config.rightIcon = context.getResources().getDrawable(R.drawable.icon_search);
		config.listener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	public void onPullRefresh(int type) {
		// Without a network the refresh fails at once with state 2. The fixed-config flags end the
		// refresh with state 0 and send nothing. Other flags re-request ads, the function list and
		// notices, plus app parameters for 8646, and each reply sets state 1.
		if (!NetworkManager.getInstance().isNetworkAvailable()) {
			if (refreshLayout != null) {
				refreshLayout.setRefreshState(2);
			}
		} else {
			if (AppConfig.getMarketFlag() == 8602 ||
					AppConfig.getMarketFlag() == 8636 || AppConfig.getMarketFlag() == 8605 ||
					AppConfig.getMarketFlag() == 8618 || AppConfig.getMarketFlag() == 8663 ||
					AppConfig.getMarketFlag() == 7010 || AppConfig.getMarketFlag() ==8611) {
				if (refreshLayout != null) {
					refreshLayout.setRefreshState(0);
				}
			} else {
				refreshAds();
				requestHomeAds();
				requestSpecialData();
				requestExtraJson();
				if(AppConfig.getMarketFlag() == 8646){
					requestAppParList();
				}
			}
		}
	}

	private void refreshWebThemeUrl() {
		// Black removes the theme parameter and white makes sure it appears once. For example,
		// "page?themeStyleVs=1" stays unchanged for white and becomes "page" for black.
		if (screenState == ScreenState.BLACK) {
			newsUrl = newsUrl.replace("?themeStyleVs=1", "");
		} else {
			newsUrl = newsUrl.replace("?themeStyleVs=1", "");
			newsUrl = newsUrl + "?themeStyleVs=1";
		}
	}

	private void requestHomeAds() {
		// When AdManager finishes its fetch, the callback redraws the banner from AdManager's new
		// data.
		AdManager.getInstance().requestAddress(new Callback(this){
			@Override
			public void execute() {
	          // --------------------------------广告-----------------------------------
				refreshAds();
			}
		});
	}
    @Override
	public void onDestroy() {
    	super.onDestroy();
    	// AdManager is shared, so it is released here when the fragment is destroyed.
    	AdManager.getInstance().release();
	}

	private void startAdFlipping() {
		// Nothing starts until the adapter is set. Flag 8662 flips every 5000 ms and all others
		// every 4000 ms.
		if (adFlow != null && adFlow.getAdapter() != null) {
			if(AppConfig.getMarketFlag()== 8662 )
			{
				adFlow.startAutoFlow(5000) ;
			}else
			{
				adFlow.startAutoFlow(4000);
			}
		}
	}

	public void stopAdFlipping() {
		if (adFlow != null) {
			adFlow.stopAutoFlow();
		}
	}

	@Override
	public void setCurrentScreen(ScreenState theme) {
		super.setCurrentScreen(theme);
		// Returns early before the fragment is added or when no theme is given, because the themed
		// views and resources may not be available.
		if (!isAdded() || theme == null)
			return;

		ScreenState current = theme;
		// The special channel always draws white, whatever theme was requested.
		if (isSpecialChannel) {
			current = ScreenState.WHITE;
			header.refresh();
			functionGrid.applyWhiteTheme();
		} else {
			header.refresh();
			functionGrid.changeLookFace();
		}

		refreshLayout.changeLookFace(current);
		// Each child is cast to HomeNewsItemView, which relies on showViewpoints having filled
		// newsContainer with one such view per adapter.
		if (viewpointAdapters != null && viewpointAdapters.length > 0) {
			for (int i = 0; i < viewpointAdapters.length; i++) {
				if (isSpecialChannel) {
					((HomeNewsItemView) newsContainer.getChildAt(i)).setWhiteTheme();
				} else {
					((HomeNewsItemView) newsContainer.getChildAt(i)).refreshTheme();
				}
			}
		}
		applyWebTheme(current);
		bulletinMarquee.refresh();
		switch (current) {
		case WHITE:
			topDivider.setBackgroundColor(0xFFE9E9E9);
			bottomDivider.setBackgroundColor(0xFFE9E9E9);
			rootView.setBackgroundColor(getResources().getColor(
					R.color.theme_white_main_screen_tab_bg_white));
			bottomWebView.setBackgroundColor(getResources().getColor(
					R.color.theme_white_main_screen_tab_bg_white));
			refreshLayout.setBackgroundColor(getResources().getColor(
					R.color.theme_white_main_screen_tab_bg_white));
			bulletinMore.setTextColor(getResources().getColor(
					R.color.theme_white_main_screen_tab_text));
			bulletinLayout.setBackgroundColor(getResources().getColor(R.color.theme_white_main_screen_tab_bg_white));
			bulletinIcon.setImageResource(R.drawable.bulletin);
			break;
		case BLACK:
			topDivider.setBackgroundColor(0xFF18222D);
			bottomDivider.setBackgroundColor(0xFF18222D);
			rootView.setBackgroundColor(getResources().getColor(
					R.color.indexColor));
			refreshLayout.setBackgroundColor(getResources().getColor(
					R.color.indexColor));
			bottomWebView.setBackgroundColor(0xFF262D38);
			bulletinMore.setTextColor(0xFF939495);
			bulletinLayout.setBackgroundColor(0xFF262D38);
			bulletinIcon.setImageResource(R.drawable.bulletin_black);
			break;
		}
	}

	private void applyWebTheme(ScreenState current) {
		// Reloads the news page with the matching theme parameter, but only for a non-special type
		// 2 page that already has a web view and a URL.
		if (!isSpecialChannel && newsType == 2 && newsWebView != null
				&& !TextUtils.isEmpty(newsUrl)) {
			if (current == ScreenState.BLACK) {
				newsUrl = newsUrl.replace("?themeStyleVs=1", "");
			} else {
				newsUrl = newsUrl.replace("?themeStyleVs=1", "");
				newsUrl = newsUrl + "?themeStyleVs=1";
			}
			newsWebView.loadUrl(newsUrl);
		}
	}

	/**
	 * Backs one news column. It shows at most three items, opens each in NewsDetailInfo and tags
	 * each with a source name taken from the column.
	 */
	class ViewpointAdapter extends BaseAdapter {
		private List<NewsVo> items;
		private String sourceName;
		private boolean flag = false;

		public ViewpointAdapter() {
			super();
			getActivity();
		}

		@Override
		public int getCount() {
			// Caps the list at three rows. For example, five items give 3 and two items give 2.
			int count = 0;
			if (items == null) {
				count = 0;
			} else if (items.size() <= 3) {
				count = items.size();
			} else {
				count = 3;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return items != null && items.size() > position ? items
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setItems(List<NewsVo> list, String columnName) {
			this.items = list;
			// Two column names are mapped to a fixed source name, and any other name is used as
			// the source unchanged.
			if (columnName != null && columnName.equalsIgnoreCase("当日股票推荐")) {
				this.sourceName = "";
			} else if (columnName != null && columnName.equalsIgnoreCase("")) {
				this.sourceName = "";
			} else {
				this.sourceName = columnName;
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Positions beyond the list return a null view.
			if (items != null && position < items.size()) {
				ViewpointHolder holder;
				if (view == null) {
					holder = new ViewpointHolder();
					view = LayoutInflater.from(getActivity()).inflate(
							R.layout.ui_home_viewpoint_item, null);
					holder.summaryView = (TextView) view
							.findViewById(R.id.summary);
					holder.image = (ImageView) view
							.findViewById(R.id.newsLeftImg);
					holder.timeView = (TextView) view
							.findViewById(R.id.noticetime);
					holder.divider = view.findViewById(R.id.custom_divider);
					
					view.setTag(holder);
				} else {
					holder = (ViewpointHolder) view.getTag();
				}
				if (screenState == ScreenState.WHITE) {
					holder.divider
							.setBackgroundColor(getResources()
									.getColor(
											R.color.theme_white_main_screen_tab_bg_grey));
					holder.summaryView.setTextColor(0xFF343434);
					view.setBackgroundResource(R.drawable.bg_white);
				} else {
					holder.divider.setBackgroundColor(0xFF13232C);
					holder.summaryView.setTextColor(0xFFB4BFCC);
					view.setBackgroundResource(R.drawable.function_icon_selector);
				}

				// Hides the divider on the row that is last in the item list.
				if (position == items.size() - 1) {
					holder.divider.setVisibility(View.INVISIBLE);
				} else {
					holder.divider.setVisibility(View.VISIBLE);
				}
				
				
				// Clearing and hiding the image first stops a recycled row from showing the
				// previous item's picture when the new item has none.
				holder.image.setImageBitmap(null);
				holder.image.setVisibility(View.GONE);
				
				String url = items.get(position).getImgUrl();
				if (url != null && url.length() > 0) {
					holder.image.setVisibility(View.VISIBLE);
					ImageLoader.getInstance(getActivity()).displayImage(url, holder.image);
				}
				holder.summaryView.setText(items.get(position).getTitle());
				
				String Time = items.get(position).getTime();
				try {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// The time text must match yyyy-MM-dd HH:mm:ss. Text that does not parse is
					// shown as it is, and any other exception leaves the previous text in place.
					Date date = sdf.parse(Time);
					DateFormat format = new SimpleDateFormat("");
					boolean isToday = DateUtils.isToday(date.getTime());
					if (isToday) {
						format = new SimpleDateFormat("");
					}
					holder.timeView.setText(format.format(date));
				} catch (ParseException e) {
					holder.timeView.setText(Time);
				} catch (Exception e) {

				}
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// A click does nothing when the item's URL is null or empty.
						if (items.get(position).getUrl() != null
								&& !items.get(position).getUrl().equals(""))
							NewsDetailInfo.startNewsDetail(getActivity(), items
									.get(position).getUrl(), "", items
									.get(position).getTitle(), sourceName,
									items.get(position).getOrigins(), "", "");
					}
				});
			} else {
				view = null;
			}
			return view;
		}

		class ViewpointHolder {
			private TextView summaryView;
			private ImageView image;
			private TextView timeView;
			private View divider;
		}

	}
	/**
	 * 可拖拽布局，监听器，监听是否点击
	 */
	private DragReorderListener dragListener = new DragReorderListener() {


		@Override
		public void onReorder(int oldPosition, int newPosition) {
			// Moves the item by swapping neighbours. For example, moving index 1 to 3 in [A,B,C,D]
			// gives [A,C,B,D], then [A,C,D,B]. The set call stores the same item that the swaps
			// already placed there. The result is saved under USER_SELF_DATE whichever list
			// loadFunctionItems read.
			FunctionItemInfo oldItem = functionItems.get(oldPosition);
			if (oldPosition < newPosition) {
				for (int i = oldPosition; i < newPosition; i++) {
					Collections.swap(functionItems, i, i + 1);
				}
			} else if (oldPosition > newPosition) {
				for (int i = oldPosition; i > newPosition; i--) {
					Collections.swap(functionItems, i, i - 1);
				}
			}
			functionItems.set(newPosition, oldItem);
			SettingsStore.getInstance(getActivity()).putFunctionList(
					"USER_SELF_DATE", functionItems);
		}
		@Override
		public void onItemClick(int position) {
			// A position one past the end, or an item with an empty funid, opens the page chooser
			// through MainScreen.showPage.
			if (position == functionItems.size()|| TextUtils.isEmpty(functionItems.get(position).getFunid())) {
				((MainScreen) getActivity()).showPage(1342177280, null, 0);
			} else {
				FunctionItemInfo t = functionItems.get(position);
				// Items of this link type go through special routing or open as URLs. All other
				// items are mapped to a native screen id in the else branch.
				if (t.getLinktype().equals("")) {
					if (t.getFunid().equals("30001") && AppConfig.getMarketFlag() == 8704) {
						startActivity(RedirectRouter.resolveIntent(new RedirectServiceData(getActivity(), null, 5000)));
					} else if (t.getFunid().equals("22007")
							&& AppConfig.getMarketFlag() == 8627) {
						Bundle zswetData = new Bundle();
						zswetData.putString("wisdomBaseUrl", wisdomBaseUrl);
						zswetData.putString("wisdomBaseUrl2", wisdomBaseUrl2);
						RedirectRouter
								.resolveIntent(new RedirectServiceData(
										getActivity(), null, zswetData, -1,
										5013));
					} else if (t.getFunid().equals("30001")
							&& AppConfig.getMarketFlag() == 8662) {
						try {
							// If launching the other app throws, the item's linkurl is opened with
							// ACTION_VIEW instead.
							Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.jalvirex.mobile.account_gk");
							startActivity(intent);
						}catch (Exception e) {
							Uri uri = Uri.parse(t.getLinkurl());
							Intent intent = new Intent(Intent.ACTION_VIEW,uri);
							startActivity(intent);
						}
					} else if (t.getFunid().equals("22006")
							&& AppConfig.getMarketFlag() == 8627) {
						// Opens the link only when mobile login info has at least two entries and
						// the first is at least 11 characters long. Otherwise MobileLoginNew is
						// started with the target URL.
						if (AppSettings.mobileLoginInfo != null
								&& AppSettings.mobileLoginInfo.length >= 2
								&& AppSettings.mobileLoginInfo[0].length() >= 11) {
							StockNavigator.openUrl(getActivity(), t.getLinkurl(),t.getFunname());
						} else {
							Intent intent = new Intent();
							Bundle bu = new Bundle();
							bu.putString("url", t.getLinkurl());
							intent.putExtras(bu);
							intent.setClass(getActivity(), MobileLoginNew.class);
							startActivity(intent);
						}
					} else {
						String url = t.getLinkurl();
						if (url.indexOf("//") == -1)
							url = "http://" + url;
						if (31001 == Functions.toInt(t.getFunid())) {
							url = buildWebUrl(url);
						}
						if (t.getFunid().equals(
								getResources().getString(
										R.string.HOME_FUNC_WHITE_LIST_SPECIAL_30004))
								&& AppConfig.getMarketFlag() == 8628) {
							// This item needs a trade login. When logged in, the URL's
							// DZHSPECIAL=274 is replaced by the session's special parameter.
							// Otherwise the item is stored, login starts with a gotoFlag bundle,
							// and the click ends without opening anything.
							if (TradeSession.isLoggedIn()) {
								url = url.replace("DZHSPECIAL=274",
										TradeConfig.specialParam);
							} else {
								// 未登陆，先登陆
								// 保存item信息
								TradeSession.pendingFunctionItem = t;
								Bundle zswetData = new Bundle();
								zswetData.putString("gotoFlag",
										"service_center_for_datong");
								// 跳转服务中心超链接
								AccountSessionManager.getInstance()
										.setLoginBundle(zswetData);
								TradeSession.startLogin(getActivity());
								return;
							}
						}else if(t.getFunid().equals("22012")){
                            // Funid 22012 opens in BrowserActivity without a title bar or refresh
                            // on visible, and skips the generic openUrl below.
                            if (getActivity()!=null && !TextUtils.isEmpty(url)) {
                                Bundle bu = new Bundle();
                                bu.putString("nexturl", url);
                                bu.putBoolean("ISSHOWTITLE", false);
                                bu.putString("names",t.getFunname());
                                bu.putBoolean("isNeedVisibleRefresh", false);
                                Intent intent = new Intent();
                                intent.putExtras(bu);
                                intent.setClass(getActivity(), BrowserActivity.class);
                                startActivity(intent);
                            }
                            return;
                        }
						StockNavigator.openUrl(getActivity(), url, t.getFunname());
					}
				} else {
					//数据副用 修改当前的功能id为原生的ID
					if(!StockNavigator.gotoFunction(getActivity(), CommonUtils.toNativeId(functionItems.get(position).getFunid()),t)) {
						StockNavigator.gotoScreen(getActivity(), null, CommonUtils.toNativeId(functionItems.get(position).getFunid()));
					}

				}
			}
		}

		@Override
		public void onItemDelete(int position) {
			// Removes the item at the grid position and saves the shortened list under
			// USER_SELF_DATE.
			functionItems.remove(position);
			SettingsStore.getInstance(getActivity()).putFunctionList(
					"USER_SELF_DATE", functionItems);
		}



	};
	
	/*
	 * 在链接后拼接编码后的参数
	 */
	public static String buildWebUrl(String url) {
		// Type "3" with the trade account is used when logged in. Otherwise type "1" is used, with
		// the first mobile login entry or empty data. Both values go through encodeParam. An empty
		// url returns an empty string.
		String type = "1";
		String data = "";
		if (TradeSession.isLoggedIn()) {
			type = "3";
			data = TradeSession.getCurrentAccount();
		} else if (AppSettings.mobileLoginInfo != null && AppSettings.mobileLoginInfo.length > 0
				&& !TextUtils.isEmpty(AppSettings.mobileLoginInfo[0])) {
			data = AppSettings.mobileLoginInfo[0];
		}
		return TextUtils.isEmpty(url) ? "" : url + "" + encodeParam(type) + ""
				+ encodeParam(data);
	}

	public static String encodeParam(String srcStr) {
		String base64Str = "";
		if (srcStr != null) {
			// Base64 without line breaks is taken over the string's default-charset bytes; for
			// example "1" becomes "MQ==" before URL encoding. If URL encoding throws, the plain
			// Base64 is returned. null gives an empty string.
			base64Str = Base64.encodeToString(srcStr.getBytes(), Base64.NO_WRAP);
			try {
				base64Str = URLEncoder.encode(base64Str, "");
			} catch (UnsupportedEncodingException e) {
				Functions.logException(e);
			}
		}
		return base64Str;
	}

	/**
	 *  获取差集：oldList中不在newList里的项
	 */
	public static List<FunctionItemInfo> subtractFunctions(List<FunctionItemInfo> oldList,
														   List<FunctionItemInfo> newList){

		// Keeps oldList's order and compares by funid only. A null or empty newList returns every
		// item of oldList.
		List<FunctionItemInfo> result = new ArrayList<>();
		for (int i = 0; i < oldList.size() ;i ++){
			if(!containsFunction(newList , oldList.get(i))){
				result.add(oldList.get(i));
			}
		}
		return result;
	}

    /**
     * 获取newList中不在oldList里的项
     */
	public static List<FunctionItemInfo> intersectFunctions(List<FunctionItemInfo> oldList,
															List<FunctionItemInfo> newList){
		// The result follows newList's order, with funid-only matching. A null or empty oldList
		// returns all of newList.
		List<FunctionItemInfo> result = new ArrayList<>();
		for (int i = 0; i < newList.size() ;i++){
			   if(!containsFunction(oldList , newList.get(i))){
					result.add(newList.get(i));
				}
		}
		return result;
	}

	private static boolean containsFunction(List<FunctionItemInfo> items1 , FunctionItemInfo item2){
		// Returns false for a null or empty list or a null item. Otherwise it returns true as soon
		// as some entry's funid equals item2's.
		if(items1 != null && !items1.isEmpty() && item2 != null){
			for(FunctionItemInfo data : items1){
				if(item2.getFunid().equals(data.getFunid())) {
					return true;
				}
			}
		}
		return false;
	}
}
