/*
 * Keeps one process-wide store of server-connection state (device identity, server host lists,
 * market and trade server addresses, upgrade data and push preferences) and acts as the listener
 * for every request it sends. initialize must run first: it sets the context, loads the version
 * and debug flag, loads or creates the 19-digit system ID, applies the saved colour theme, works
 * out the device ID and fills the host list. buildLoginRequest attaches a copy of the host list to
 * the login packet. handleResponse turns the reply into the market server address, upgrade fields,
 * dispatch hosts and a pending trade server. Failures and timeouts are counted against the host
 * count. At that count scheduleHostRetry posts message 0 to a main-thread handler, which restarts
 * dispatch.
 */
package com.android.dazhihui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.PacketWriter;
import com.android.dazhihui.net.RawResponse;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.ResponseParser;
import com.android.dazhihui.net.SignedRequest;
import com.android.dazhihui.net.StringRequest;
import com.android.dazhihui.db.AppSettings;
import com.android.dazhihui.db.DatabaseManager;
import com.android.dazhihui.storage.file.PrefFile;
import com.android.dazhihui.ui.delegate.TradeAccountManager;
import com.android.dazhihui.ui.session.AccountSessionManager;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.manager.UiManager;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.XCUpDownItem;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.text.TextDecoder;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.SettingsStore;
import com.android.dazhihui.util.StringUtil;
import com.android.dazhihui.util.TradeServerSelector;
import com.android.dazhihui.util.cache.LocalStorage;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器通信管理器
 *
 * 本类管理与服务器的所有连接和通信，包括：
 * - 服务器地址管理（主站/备站切换）
 * - 登录认证和会话管理
 * - 自选股同步
 * - 推送消息配置
 * - 应用版本检查和升级
 * - 网络连接状态管理
 * - 设备信息管理
 */
public class ServerConnectionManager implements RequestListener {
	// 服务器地址配置
	private String serverIp = null;              // 当前服务器IP
	/**
	 * serverIp and serverPort are set only from the first link set of a login reply, and
	 * resetConnection clears them.
	 */
	private int serverPort = -1;                 // 当前服务器端口
	private String gatewayHost = null;           // 网关主机地址
	private int gatewayPort = -1;                // 网关端口
	/**
	 * The three dispatch arrays are replaced together, and only by applyDispatchConfig with a
	 * non-null host array.
	 */
	private String[] dispatchHosts = null;       // 调度服务器地址列表
	private int[] dispatchPorts = null;          // 调度服务器端口列表
	private int[] dispatchFlags = null;          // 调度服务器标志位
	/**
	 * The pending trade server comes from a login reply or from switchToDnsHost, and
	 * resetConnection or applyDispatchConfig clears it.
	 */
	private String pendingHost = null;           // 待切换的服务器地址
	private String pendingName = null;           // 待切换的服务器名称
	private int pendingId = -1;                  // 待切换的服务器ID

	// 设备和应用信息
	private float displayDensity = 0;             // 屏幕密度
	private String versionName = null;           // 版本名称
	private String systemId = null;              // 系统ID
	private String deviceId = null;              // 设备ID
	private String deviceModel = "Gphone";       // 设备型号
	private int clientType = 3;                  // 客户端类型
	private String osVersion = "";               // 操作系统版本
	private String serialNumber = "";            // 序列号
	private String macAddress = "";              // MAC地址
	private boolean debuggable = false;          // 是否调试模式
	private Context appContext = null;           // 应用上下文

	// 应用版本和升级信息
	private boolean needUpgrade = false;         // 是否需要升级
	private String updateUrl;                    // 升级下载地址
	private String updateDescription;            // 升级说明
	private String newVersion;                   // 新版本号
	private boolean forceUpgrade;                // 是否强制升级
	private int updateType;                      // 更新类型

	// 连接状态
	private int connectState = -1;               // 连接状态
	private int pollInterval = 0;                // 轮询间隔
	private int lastSeq = -1;                    // 最后一个序列号
	private String lastMessage = "";             // 最后一条消息
	private boolean pendingConnect = false;      // 是否有待建立的连接

	// 推送消息设置
	private boolean pushStockWarn = true;        // 股票预警推送
	private boolean pushSelfStock = true;        // 自选股推送
	private boolean pushBullet = true;           // 公告推送
	private boolean loggedIn = false;            // 是否已登录
	private boolean sessionActive = false;       // 会话是否活跃

	// 本地存储
	private LocalStorage localStorage;           // 本地存储管理器

	// 服务器配置
	private List<HostEntry> serverHosts;         // 服务器主机列表
	/**
	 * Time to live in seconds taken from the host lookup reply; the poll thread looks up again
	 * after 75% of it has passed.
	 */
	private int dnsTtl;                          // DNS TTL时间
	private int updateInterval = 1;              // 更新间隔

	// 主机地址和样式
	private String primaryHost = "";             // 主站地址
	private String secondaryHost = "";           // 备站地址
	private String noticeUrl;                    // 公告URL
	private ScreenState colorTheme = ScreenState.BLACK;  // 颜色主题

	// 屏幕参数
	private int screenWidth = 0;                 // 屏幕宽度
	private int screenHeight = 0;                // 屏幕高度
	private int fontSizeLevel = 0;               // 字体大小等级

	// 屏幕尺寸
	private int navBarHeight = 0;                // 导航栏高度
	private int statusBarHeight = 0;             // 状态栏高度
	private float fontScale = 0;                 // 字体缩放
	private int dpi = 0;                         // DPI
	private int retryCounter = 0;                // 重试计数器
	private int screenOnMode = 0;                // 屏幕亮灭模式

	// 地址和参数
	private String redirectHost;                 // 重定向地址
	private String forcedHost;                   // 强制地址
	private Map<String, String> extraParams = new HashMap<String, String>();     // 额外参数

	// 功能项和缩放
	private Map<String, FunctionItemInfo> functionItems = new LinkedHashMap<String, FunctionItemInfo>();  // 功能项列表
	private double scaleX;
	private double scaleY;

	// 提示和协议
	private boolean keepAliveEnabled;            // 是否启用保活
	private boolean pushEnabled;                 // 是否启用推送
	private boolean sessionOpen;                 // 会话是否打开
	public String disclaimerText;                 // 免责声明文本
	private TipConfig tipConfig;                 // 提示配置
	private int tipUpdateState = 1;              // 提示更新状态
	private boolean legacyProtocol;              // 是否使用旧协议

	// 调度配置
	private String dnsHost = null;               // DNS主机
	/**
	 * Set when a host lookup is sent, not when its reply arrives.
	 */
	private long lastLookupTime;                 // 最后查询时间
	/**
	 * Volatile because stopPolling writes it on the caller's thread while the poll thread reads
	 * it.
	 */
	private volatile boolean pollRunning = false;         // 轮询是否运行
	private boolean sessionReady;                // 会话是否就绪
	private String accountName;                  // 账户名称

	// 请求对象
	private StringRequest hostLookupRequest;     // 主机查询请求
	private StringRequest configRequest;         // 配置请求
	private SignedRequest passQuery;             // 登录查询请求
	private SignedRequest selfStockSyncRequest;  // 自选股同步请求
	/**
	 * Kept so a reply can be matched by reference; handleResponse actually routes the 2954 reply
	 * by packet type.
	 */
	private PacketRequest pendingPushRequest = null;  // 免责声明请求
	private String sessionToken;                 // 会话令牌
	
	// 并发计数
	private AtomicInteger hostFailureCount = new AtomicInteger(0);   // 主机失败计数
	/**
	 * Limits automatic resends of the pass query and self-stock sync to three; only a reply or
	 * retryLogin sets it back to zero.
	 */
	private AtomicInteger loginRetryCount = new AtomicInteger(0);    // 登录重试计数
	/**
	 * Runs on the main looper, so dispatch restarts, the disclaimer request and the trade timeout
	 * all run on the UI thread.
	 */
	private Handler messageHandler = new Handler(Looper.getMainLooper()) {  // 消息处理器
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			// Sent by setSessionActive and scheduleHostRetry; dispatch is restarted only while the
			// network manager reports a connection, otherwise the message is dropped.
			case 0:
				Functions.log("Protocol", "dispatch 1000 failed");
				if (NetworkManager.getInstance().isConnected()) {
					NetworkManager.getInstance().restartDispatch();
				}
				break;
			case 1:
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			// Posted 2 seconds after each login reply; the disclaimer is requested unless the
			// market flag is 8601 or the DISCLAIMER setting is false, and showDisclaimer sets it
			// false once the dialog is shown.
			case 99:
				if (AppConfig.getMarketFlag() != 8601
						&& SettingsStore.getInstance(appContext).getYyzBoolean("DISCLAIMER", true)) {
					sendPushConfigRequest();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Volatile so the running loop sees stopPolling set it to null and exits even if it is
	 * sleeping at that moment.
	 */
	volatile Thread pollThread;                           // 轮询线程

	/**
	 * 主机入口类
	 *
	 * 表示一个服务器主机的配置信息
	 */
	public class HostEntry {
		/**
		 * Held as "host:port" text, trimmed; copyServerHosts builds one as the DNS host plus
		 * ":12346".
		 */
		public String host;       // 主机地址
		public boolean enabled = true;   // 是否启用
	}

	/**
	 * 提示配置类
	 *
	 * 管理应用更新提示信息
	 */
	public class TipConfig {
		public boolean forceUpdate;         // 是否强制更新
		public String url;                  // 更新地址
		public boolean tipActive = false;   // 提示是否激活
		public String tipContent;           // 提示内容
		public String tipVersion;           // 提示版本
	}

	/**
	 * The holder class is loaded on the first getInstance call, so class initialisation creates
	 * the single instance lazily and only once.
	 */
	private static class InstanceHolder {
		private static final ServerConnectionManager INSTANCE = new ServerConnectionManager();
	}

	private ServerConnectionManager() {
	}

	public static ServerConnectionManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * 初始化服务器连接管理器
	 */
	public void initialize(Context context) {
		// Every later method that uses appContext needs this call first, including the requests
		// that read string resources and the toasts.
		this.appContext = context;
		initDeviceInfo();
	}

	/**
	 * 初始化设备信息
	 */
	private void initDeviceInfo() {
		UiManager.getInstance().init(appContext);
		localStorage = new LocalStorage(appContext);
		
		// Density is read only while still zero, so calling initialize again keeps the first
		// value.
		if (displayDensity == 0) {
			displayDensity = Functions.getDisplayDensity(appContext);
		}

		// 获取版本号
		PackageManager pm = appContext.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(appContext.getPackageName(), 0);
			versionName = packageInfo.versionName;
			// The debug flag comes from the installed package's ApplicationInfo flags, not from
			// the build configuration.
			if ((pm.getApplicationInfo(appContext.getPackageName(), 0)
					.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				debuggable = true;
			} else {
				debuggable = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Functions.logException(e);
		}
		// A missing package or an empty versionName falls back to the versionName string resource.
		if (TextUtils.isEmpty(versionName)) {
			versionName = appContext.getString(R.string.versionName);
		}

		// 获取系统ID
		DatabaseManager databaseManager = DatabaseManager.getInstance();
		// The preference file is checked first; an ID found only in the database is copied into
		// the file so later starts read it from there.
		byte[] data = PrefFile.readBytes(appContext, "SystemId");
		if (data != null) {
			systemId = new String(data);
		} else {
			systemId = databaseManager.getString("SYSTEM_ID");
			if (!TextUtils.isEmpty(systemId)) {
				PrefFile.writeString(appContext, "SystemId", systemId);
			}
		}
		// A stored ID is kept only if it is 19 characters, numeric and starts with the market flag
		// digits, for example flag 8661 needs "8661…"; otherwise a new one is written to both the
		// file and the database.
		if (TextUtils.isEmpty(systemId) || systemId.length() != 19 || 
			!StringUtil.isNumeric(systemId) || !systemId.startsWith(String.valueOf(AppConfig.getMarketFlag()))) {
			systemId = generateSystemId();
			PrefFile.writeString(appContext, "SystemId", systemId);
			databaseManager.putString("SYSTEM_ID", systemId);
		}
		// With no saved value, the theme defaults to 1 (white) for market flags 8661 and 8618 and
		// to 0 (black) for all others.
		applyColorTheme(databaseManager.getInt("dzh_look_face", (AppConfig.getMarketFlag() == 8661 ||
				AppConfig.getMarketFlag() == 8618 ? 1 : 0)));
		databaseManager.close();

		// 获取设备ID
		if (TextUtils.isEmpty(deviceId)) {
			// Computed only while empty, so a device ID set earlier is kept across repeated
			// initialize calls.
			deviceId = resolveDeviceId();
		}

		// Seeds serverHosts from the configured addresses so that later rebuilds can reuse these
		// entries.
		updateHostList(AppConfig.getServerAddresses());
	}

	public TipConfig getTipConfig() {
		return tipConfig;
	}

	/**
	 * 获取公告URL
	 */
	public String getNoticeUrl() {
		return noticeUrl;
	}

	/**
	 * 清除公告URL
	 */
	public void clearNoticeUrl() {
		noticeUrl = null;
	}

	/**
	 * 获取股票预警推送状态
	 */
	public boolean isPushStockWarn() {
		return pushStockWarn;
	}

	/**
	 * 设置股票预警推送状态
	 */
	public void setPushStockWarn(boolean pushStockWarn) {
		// The field is what sendPushSettings sends; the database copy under
		// PUSH_STOCK_WARN_SETTING stores it as 1 or 0.
		this.pushStockWarn = pushStockWarn;
		DatabaseManager dm = DatabaseManager.getInstance();
		dm.putInt("PUSH_STOCK_WARN_SETTING", pushStockWarn ? 1 : 0);
		dm.close();
	}

	/**
	 * 获取自选股推送状态
	 */
	public boolean isPushSelfStock() {
		return pushSelfStock;
	}

	/**
	 * 设置自选股推送状态
	 */
	public void setPushSelfStock(boolean pushSelfStock) {
		this.pushSelfStock = pushSelfStock;
		DatabaseManager dm = DatabaseManager.getInstance();
		dm.putInt("PUSH_SELF_STOCK_SETTING", pushSelfStock ? 1 : 0);
		dm.close();
	}

	/**
	 * 获取公告推送状态
	 */
	public boolean isPushBullet() {
		return pushBullet;
	}

	/**
	 * 设置公告推送状态
	 */
	public void setPushBullet(boolean pushBullet) {
		this.pushBullet = pushBullet;
		DatabaseManager dm = DatabaseManager.getInstance();
		dm.putInt("PUSH_BULLET_SETTING", pushBullet ? 1 : 0);
		dm.close();
	}

	/**
	 * 设置是否已登录，并处理相关资源清理
	 */
	public void setLoggedIn(boolean loggedIn) {
		// Logging out clears the session flag and token, drops the connection and empties trade
		// accounts, self-selected stocks and session info; logging in only reloads self-selected
		// stocks from local storage.
		this.loggedIn = loggedIn;
		if (!this.loggedIn) {
			sessionActive = false;
			sessionToken = null;
			NetworkManager.getInstance().disconnect();
			TradeAccountManager.getInstance().clear();
			SelfSelectedStockManager.getInstance().clear();
			SessionInfo.getInstance().reset();
		} else {
			SelfSelectedStockManager.getInstance().loadDataFromLocal();
		}
	}

	/**
	 * 重新登录
	 */
	public void retryLogin() {
		// Needs at least a user ID and a password in the saved mobile login info; a shorter or
		// null array does nothing.
		if (AppSettings.mobileLoginInfo == null || AppSettings.mobileLoginInfo.length < 2) {
			return;
		}
		String userId = AppSettings.mobileLoginInfo[0];
		String userPassword = AppSettings.mobileLoginInfo[1];
		
		// Only a user ID of 11 or more characters with a non-empty password triggers a resend, and
		// the retry counter is cleared so the new query again gets up to three automatic retries.
		if (userId.length() >= 11 && !userPassword.equals("")) {
			// 重置登录尝试次数
			loginRetryCount.set(0);
			sendPassQuery();
		}
	}

	/**
	 * 请求免责声明内容
	 */
	private void sendPushConfigRequest() {
		// Packet type 2954 with two zero shorts; its reply is read in the 2954 branch of
		// handleResponse and shown through showDisclaimer.
		PacketWriter writer = new PacketWriter(2954);
		writer.writeShort(0);
		writer.writeShort(0);
		pendingPushRequest = new PacketRequest(writer);
		pendingPushRequest.setListener(this);
		NetworkManager.getInstance().sendRequest(pendingPushRequest);
	}

	/**
	 * 判断是否已登录
	 */
	public boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * 发送登录查询请求
	 */
	public void sendPassQuery() {
		// Clears the stored mobile-pass flag before asking; a status 0 reply sets it back to true.
		appContext.getSharedPreferences("xc_mobile_pass", 0).edit().remove("xc_mobile_pass").commit();
		// A new object replaces the field each time, so handleResponse and retryRequest recognise
		// only the latest query by reference.
		passQuery = new SignedRequest("X300005");
		passQuery.setText(passQuery.buildSignedUrl());
		passQuery.setListener(this);
		NetworkManager.getInstance().sendRequest(passQuery);
	}

	/**
	 * 发送自选股同步请求
	 */
	public void sendSelfStockSync(XCUpDownItem selectedItem) {
		// The item travels as user data; a null item means the sync was started by a pass-query
		// status of -1 or by an automatic retry.
		selfStockSyncRequest = new SignedRequest("X300001");
		selfStockSyncRequest.putParam("mobile_pass", "1");
		selfStockSyncRequest.putParam("password", "1");
		selfStockSyncRequest.setText(selfStockSyncRequest.buildSignedUrl());
		selfStockSyncRequest.setUserData(selectedItem);
		selfStockSyncRequest.setListener(this);
		NetworkManager.getInstance().sendRequest(selfStockSyncRequest);
	}

	/**
	 * 设置会话是否激活，并处理相关的启动操作
	 */
	public void setSessionActive(boolean sessionActive) {
		this.sessionActive = sessionActive;
		// Only a change to active starts work: polling in special dispatch mode, the JSON config
		// when upgrade tips come from JSON, the OS version, local stocks, session and heartbeat.
		if (sessionActive) {
			if (AppConfig.isSpecialDispatchMode()) {
				startPollThread();
			}
			if (AppConfig.isUpdateTipFromJson()) {
				requestConfig();
			}
			loadOsVersion();
			SelfSelectedStockManager.getInstance().loadDataFromLocal();
			NetworkManager.getInstance().startSession();
			NetworkManager.getInstance().startHeartbeat();
			// If a restart is already waiting, for example the 5-minute one from
			// scheduleHostRetry, it is dropped and the round count cleared, so exactly one
			// immediate message 0 is queued.
			if (messageHandler.hasMessages(0)) {
				retryCounter = 0;
				messageHandler.removeMessages(0);
			}
			messageHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 启动轮询线程
	 */
	private void startPollThread() {
		// At most one poll thread runs; a call while the thread is alive returns early.
		if (pollThread != null && pollThread.isAlive()) {
			return;
		}
		pollThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Checking that pollThread still refers to this thread lets stopPolling end the
				// loop by setting the reference to null.
				while (pollRunning && pollThread == Thread.currentThread()) {
					long currentTime = System.currentTimeMillis();
					// With ttl 60 the lookup runs once more than 45,000 ms have passed since the
					// last one; a null DNS host skips this, so the first lookup has to be started
					// with requestHostLookup.
					if (dnsTtl > 0 && dnsHost != null && 
						currentTime - lastLookupTime > dnsTtl * 1000 * 0.75) {
						requestHostLookup();
					}
					try {
						// The loop checks every 5 seconds; an interrupt is only logged and the
						// loop keeps going.
						Thread.sleep(5000L);
					} catch (InterruptedException e) {
						Functions.logException(e);
					}
				}
			}
		});
		// Set before start so the thread's first loop check already sees true.
		pollRunning = true;
		pollThread.start();
	}

	/**
	 * 停止轮询
	 */
	public void stopPolling() {
		// Also clears the DNS host and ttl, so copyServerHosts in special dispatch mode then gives
		// an empty list and login replies are ignored.
		pollRunning = false;
		pollThread = null;
		dnsHost = null;
		dnsTtl = 0;
	}

	/**
	 * 请求主机查询
	 */
	public void requestHostLookup() {
		// A fresh request replaces the field, so a late reply to an earlier lookup no longer
		// matches in handleResponse and is ignored.
		hostLookupRequest = new StringRequest();
		hostLookupRequest.setText(appContext.getString(R.string.HTTPDNS_URL));
		hostLookupRequest.setListener(this);
		NetworkManager.getInstance().sendRequest(hostLookupRequest);
		lastLookupTime = System.currentTimeMillis();
	}

	/**
	 * 请求配置信息
	 */
	public void requestConfig() {
		// A fresh TipConfig is created before sending, so every tip field is back to its default
		// until the config reply fills it in.
		tipConfig = new TipConfig();
		configRequest = new StringRequest();
		if (AppConfig.isTestMode()) {
			configRequest.setText(appContext.getString(R.string.COMMON_CONFIG_URL_TEST));
		} else {
			configRequest.setText(appContext.getString(R.string.COMMON_CONFIG_URL));
		}
		configRequest.setListener(this);
		NetworkManager.getInstance().sendRequest(configRequest);
	}

	/**
	 * 获取DNS主机
	 */
	public String getDnsHost() {
		return dnsHost;
	}

	/**
	 * 获取主要主机
	 */
	public String getPrimaryHost() {
		return primaryHost;
	}

	/**
	 * 获取次要主机
	 */
	public String getSecondaryHost() {
		return secondaryHost;
	}

	/**
	 * 获取LocalStorage实例
	 */
	public LocalStorage getLocalStorage() {
		// Falls back to the application instance when initialize has not created the storage yet.
		if (localStorage == null) {
			localStorage = new LocalStorage(DzhApplication.getInstance());
		}
		return localStorage;
	}

	/**
	 * 获取屏幕宽度
	 */
	public int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * 设置屏幕宽度
	 */
	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	/**
	 * 获取屏幕高度
	 */
	public int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * 设置屏幕高度
	 */
	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	/**
	 * 获取字体大小等级
	 */
	public int getFontSizeLevel() {
		return fontSizeLevel;
	}

	/**
	 * 设置字体大小等级
	 */
	public void setFontSizeLevel(int fontSizeLevel) {
		this.fontSizeLevel = fontSizeLevel;
	}

	/**
	 * 获取导航栏高度
	 */
	public int getNavBarHeight() {
		return navBarHeight;
	}

	/**
	 * 设置导航栏高度
	 */
	public void setNavBarHeight(int navBarHeight) {
		this.navBarHeight = navBarHeight;
	}

	/**
	 * 获取状态栏高度
	 */
	public int getStatusBarHeight() {
		return statusBarHeight;
	}

	/**
	 * 设置状态栏高度
	 */
	public void setStatusBarHeight(int statusBarHeight) {
		this.statusBarHeight = statusBarHeight;
	}

	/**
	 * 获取字体缩放
	 */
	public float getFontScale() {
		return fontScale;
	}

	/**
	 * 设置字体缩放
	 */
	public void setFontScale(float fontScale) {
		this.fontScale = fontScale;
	}

	/**
	 * 获取DPI
	 */
	public int getDpi() {
		return dpi;
	}

	/**
	 * 设置DPI
	 */
	public void setDpi(int dpi) {
		this.dpi = dpi;
	}

	/**
	 * 设置强制地址
	 */
	public void setForcedHost(String forcedHost) {
		this.forcedHost = forcedHost;
	}

	/**
	 * 获取重定向地址
	 */
	public String getRedirectHost() {
		return redirectHost;
	}

	/**
	 * 设置重定向地址
	 */
	public void setRedirectHost(String redirectHost) {
		this.redirectHost = redirectHost;
	}

	/**
	 * 获取版本名称
	 */
	public String getVersionName() {
		return versionName;
	}

	/**
	 * 获取设备型号
	 */
	public String getDeviceModel() {
		return deviceModel;
	}

	/**
	 * 获取系统ID
	 */
	public String getSystemId() {
		return systemId;
	}

	/**
	 * 获取设备ID
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * 加载操作系统版本
	 */
	public void loadOsVersion() {
		osVersion = Build.VERSION.RELEASE;
	}

	/**
	 * 设置会话令牌
	 */
	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	/**
	 * 获取主机地址
	 */
	public String getHostAddress() {
		return gatewayHost;
	}

	/**
	 * 设置主机地址
	 */
	public void setHostAddress(String host) {
		this.gatewayHost = host;
	}

	/**
	 * 获取网关端口
	 */
	public int getGatewayPort() {
		return gatewayPort;
	}

	/**
	 * 设置网关端口
	 */
	public void setGatewayPort(int port) {
		this.gatewayPort = port;
	}

	/**
	 * 获取服务器IP
	 */
	public String getServerIp() {
		return serverIp;
	}

	/**
	 * 获取服务器端口
	 */
	public int getServerPort() {
		return serverPort;
	}

	/**
	 * 应用分派配置
	 */
	public void applyDispatchConfig(String[] dispatchHosts, int[] dispatchPorts, int[] dispatchFlags) {
		// A null host array changes nothing. Otherwise the pending trade server and trade accounts
		// are cleared and the network manager is enabled, refreshed and its connection closed.
		if (dispatchHosts != null) {
			this.dispatchHosts = dispatchHosts;
			this.dispatchPorts = dispatchPorts;
			this.dispatchFlags = dispatchFlags;
			pendingHost = null;
			pendingId = -1;
			pendingName = null;
			TradeAccountManager.getInstance().clear();
			NetworkManager.getInstance().setEnabled(true);
			NetworkManager.getInstance().refreshConnection();
			NetworkManager.getInstance().closeConnection();
		}
	}

	/**
	 * 获取分派主机列表
	 */
	public String[] getDispatchHosts() {
		return dispatchHosts;
	}

	/**
	 * 获取分派端口列表
	 */
	public int[] getDispatchPorts() {
		return dispatchPorts;
	}

	/**
	 * 获取待切换服务器名称
	 */
	public String getPendingName() {
		return pendingName;
	}

	/**
	 * 设置待切换服务器名称
	 */
	public void setPendingName(String pendingName) {
		this.pendingName = pendingName;
	}

	/**
	 * 获取待切换服务器地址
	 */
	public String getPendingHost() {
		return pendingHost;
	}

	/**
	 * 设置待切换服务器地址
	 */
	public void setPendingHost(String pendingHost) {
		// The network manager's pending state is cleared before the new value is stored;
		// setPendingId does the same.
		NetworkManager.getInstance().clearPendingState();
		this.pendingHost = pendingHost;
	}

	/**
	 * 获取待切换服务器ID
	 */
	public int getPendingId() {
		return pendingId;
	}

	/**
	 * 设置待切换服务器ID
	 */
	public void setPendingId(int pendingId) {
		NetworkManager.getInstance().clearPendingState();
		this.pendingId = pendingId;
	}

	/**
	 * 切换主机前复位连接：忘掉行情服务器、交易服务器和会话，登录回应重新设置它们
	 */
	public void resetConnection() {
		// Also clears the failure count and retry rounds, so the next failure sequence counts from
		// zero.
		serverIp = null;
		serverPort = -1;
		pendingHost = null;
		pendingId = -1;
		pendingName = null;
		hostFailureCount.set(0);
		retryCounter = 0;
		NetworkManager.getInstance().clearPendingState();
		NetworkManager.getInstance().startSession();
	}

	/**
	 * 交易在线时长计时：AppSettings.tradeOnlineTime 分钟后退出交易登录(0 为不限)
	 */
	public void startTradeTimer() {
		// Any earlier timeout is cancelled first, so only one is ever queued; for example 30
		// minutes posts it 1,800,000 ms later.
		cancelTradeTimer();
		if (AppSettings.tradeOnlineTime > 0) {
			messageHandler.postDelayed(tradeTimeout, AppSettings.tradeOnlineTime * 60000L);
		}
	}

	/**
	 * 取消交易在线时长计时
	 */
	public void cancelTradeTimer() {
		messageHandler.removeCallbacks(tradeTimeout);
	}

	/**
	 * Runs through messageHandler, so the trade logout happens on the main thread and only if a
	 * trade login is still active.
	 */
	private final Runnable tradeTimeout = new Runnable() {
		@Override
		public void run() {
			if (TradeSession.isLoggedIn()) {
				TradeSession.logout();
			}
		}
	};

	/**
	 * 是否可调试
	 */
	public boolean isDebuggable() {
		return debuggable;
	}

	/**
	 * 设置账户名称
	 */
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	/**
	 * 获取账户名称
	 */
	public String getAccountName() {
		return accountName;
	}

	/**
	 * 获取更新URL
	 */
	public String getUpdateUrl() {
		// Each upgrade getter reads tipConfig when upgrade tips come from JSON, and otherwise
		// reads the fields filled from the login reply.
		return AppConfig.isUpdateTipFromJson() ? tipConfig.url : updateUrl;
	}

	/**
	 * 是否强制更新
	 */
	public boolean isForceUpgrade() {
		return AppConfig.isUpdateTipFromJson() ? tipConfig.forceUpdate : forceUpgrade;
	}

	/**
	 * 是否需要更新
	 */
	public boolean isNeedUpgrade() {
		return AppConfig.isUpdateTipFromJson() ? tipConfig.tipActive : needUpgrade;
	}

	/**
	 * 获取更新描述
	 */
	public String getUpdateDescription() {
		return AppConfig.isUpdateTipFromJson() ? tipConfig.tipContent : updateDescription;
	}

	/**
	 * 设置新版本号
	 */
	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	/**
	 * 获取新版本号
	 */
	public String getNewVersion() {
		return AppConfig.isUpdateTipFromJson() ? tipConfig.tipVersion : newVersion;
	}

	/**
	 * 设置提示更新状态
	 */
	public void setTipUpdateState(int tipUpdateState) {
		// Stored under NEEDTIPUPDATE; a login reply that reports a version not seen before sets it
		// back to 0.
		this.tipUpdateState = tipUpdateState;
		DatabaseManager dm = DatabaseManager.getInstance();
		dm.putInt("NEEDTIPUPDATE", this.tipUpdateState);
		dm.close();
		Functions.log("GUH", "setIsNeedTipUpdate=" + this.tipUpdateState);
	}

	/**
	 * 获取提示更新状态
	 */
	public int getTipUpdateState() {
		return tipUpdateState;
	}

	/**
	 * 会话是否就绪
	 */
	public boolean isSessionReady() {
		return sessionReady;
	}

	/**
	 * 会话是否打开
	 */
	public boolean isSessionOpen() {
		return sessionOpen;
	}

	/**
	 * 获取连接状态
	 */
	public int getConnectState() {
		return connectState;
	}

	/**
	 * 设置连接状态
	 */
	public void setConnectState(int connectState) {
		this.connectState = connectState;
	}

	/**
	 * 获取轮询间隔
	 */
	public int getPollInterval() {
		return pollInterval;
	}

	/**
	 * 设置轮询间隔
	 */
	public void setPollInterval(int pollInterval) {
		this.pollInterval = pollInterval;
	}

	/**
	 * 获取最后一个序列号
	 */
	public int getLastSeq() {
		return lastSeq;
	}

	/**
	 * 获取最后一条消息
	 */
	public String getLastMessage() {
		return lastMessage;
	}

	/**
	 * 设置最后一条消息
	 */
	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	/**
	 * 保活是否启用
	 */
	public boolean isKeepAliveEnabled() {
		return keepAliveEnabled;
	}

	/**
	 * 设置保活启用状态
	 */
	public void setKeepAliveEnabled(boolean keepAliveEnabled) {
		this.keepAliveEnabled = keepAliveEnabled;
	}

	/**
	 * 推送是否启用
	 */
	public boolean isPushEnabled() {
		return pushEnabled;
	}

	/**
	 * 设置推送启用状态
	 */
	public void setPushEnabled(boolean pushEnabled) {
		this.pushEnabled = pushEnabled;
	}

	/**
	 * 获取客户端类型
	 */
	public int getClientType() {
		return clientType;
	}

	/**
	 * 获取MAC地址
	 */
	public String getMacAddress() {
		try {
			// Formats each interface's hardware address as uppercase hex pairs joined by colons,
			// for example bytes 0x0A and 0x1B give "0A:1B", but stores only the wlan0 address.
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			while (networkInterfaces != null && networkInterfaces.hasMoreElements()) {
				NetworkInterface networkInterface = networkInterfaces.nextElement();
				byte[] hardwareAddress = networkInterface.getHardwareAddress();
				if (hardwareAddress != null && hardwareAddress.length != 0) {
					StringBuilder sb = new StringBuilder();
					for (byte b : hardwareAddress) {
						sb.append(String.format("%02X:", b));
					}
					// Drops the trailing colon that the loop adds after the last byte.
					if (sb.length() > 0) {
						sb.deleteCharAt(sb.length() - 1);
					}
					if (networkInterface.getName().equals("wlan0")) {
						macAddress = sb.toString();
						break;
					}
				}
			}
		} catch (SocketException se) {
			se.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no wlan0 interface or on an exception, the earlier value is returned, which starts
		// as an empty string.
		if (macAddress == null) {
			macAddress = "";
		}
		return macAddress;
	}

	/**
	 * 生成系统ID
	 */
	private String generateSystemId() {
		String systemId = "";
		try {
			// The market flag is passed so the ID can start with it; if the helper throws
			// IllegalArgumentException, 19 random decimal digits are used instead.
			systemId = Functions.createSystemId(String.valueOf(AppConfig.getMarketFlag()));
		} catch (IllegalArgumentException e) {
			if (TextUtils.isEmpty("")) {
				Random random = new Random();
				StringBuilder idBuilder = new StringBuilder(19);
				for (int i = 0; i < 19; ++i) {
					idBuilder.append(random.nextInt(10));
				}
				systemId = idBuilder.toString();
			}
		}
		return systemId;
	}

	/**
	 * 解析设备ID
	 */
	private String resolveDeviceId() {
		// Tries the trade session's device ID, then the MAC address, then the system ID; a
		// candidate that is null, empty or shorter than 8 characters moves on to the next.
		String id = TradeSession.getDeviceId();
		if (id == null || id.equals("") || id.length() < 8) {
			id = getMacAddress();
		}
		if (id == null || id.equals("") || id.length() < 8) {
			id = getSystemId();
		}
		return id;
	}

	/**
	 * 更新主机列表
	 */
	public void updateHostList(String[] hosts) {
		// Builds a new list in input order. Hosts that match an existing entry after trimming
		// reuse that entry, hosts not seen before get a new enabled entry, and entries absent from
		// the input are dropped. For example, existing [a (disabled), b] and input ["b", " c"]
		// give [b, c], with a gone.
		int i;
		List<HostEntry> hostListCopy = new ArrayList<HostEntry>();
		if (serverHosts != null && serverHosts.size() > 0) {
			for (String host : hosts) {
				boolean found = false;
				for (i = 0; i < serverHosts.size(); ++i) {
					if (serverHosts.get(i).host.equals(host.trim())) {
						hostListCopy.add(serverHosts.get(i));
						found = true;
						break;
					}
				}
				if (!found) {
					HostEntry newHost = new HostEntry();
					newHost.host = host.trim();
					hostListCopy.add(newHost);
				}
			}
		} else {
			String[] hostArray = hosts;
			i = hostArray.length;
			for (int j = 0; j < i; ++j) {
				String host = hostArray[j];
				HostEntry newHost = new HostEntry();
				newHost.host = host.trim();
				hostListCopy.add(newHost);
			}
		}
		serverHosts = hostListCopy;
	}

	/**
	 * 获取服务器主机列表的副本
	 */
	public List<HostEntry> copyServerHosts() {
		// Rebuilds the list before copying. Special dispatch mode uses only the DNS host on port
		// 12346, or an empty list when no DNS host is known; other modes use the configured
		// addresses.
		if (AppConfig.isSpecialDispatchMode()) {
			if (dnsHost != null) {
				updateHostList(new String[]{dnsHost + ":12346"});
			} else {
				serverHosts = new ArrayList<HostEntry>();
			}
		} else {
			updateHostList(AppConfig.getServerAddresses());
		}

		// A new list holding the same HostEntry objects, so a caller that changes enabled also
		// changes the stored entry.
		List<HostEntry> resultCopy = new ArrayList<HostEntry>();
		for (HostEntry host : serverHosts) {
			resultCopy.add(host);
		}
		return resultCopy;
	}

	/**
	 * 构建登录请求
	 */
	public PacketRequest buildLoginRequest() {
		// Uses packet type 10001 instead of 1000 when the new trade flag is supported;
		// handleResponse accepts either type as a login reply.
		PacketWriter writer = new PacketWriter(1000);
		if (AppConfig.isSupportNewTradeFlag()) {
			writer = new PacketWriter(10001);
		}
		writer.writeString(getInstance().getVersionName());
		writer.writeString(getInstance().getSystemId());
		writer.writeString(getInstance().getDeviceModel());
		writer.writeByte(SessionInfo.getInstance().getSessionType());
		PacketRequest request = new PacketRequest(writer, PacketRequest.RequestMode.BEFRORE_LOGIN);
		// A 6-second timeout. The host list as user data is what marks this request as a login in
		// netException and handleTimeout.
		request.setTimeout(6000L);
		request.setListener(this);
		request.setUserData(copyServerHosts());
		return request;
	}

	/**
	 * 发送账户绑定
	 */
	public void sendAccountBinding() {
		AppSettings.load();
		// Without a saved trade account nothing is sent; AppSettings.load runs first so the check
		// sees the saved value.
		if (Functions.nonNull(AppSettings.tradeAccount).length() == 0) {
			return;
		}
		PacketWriter writer = new PacketWriter(3001);
		writer.writeByte(2);
		// Inner sub-function 523 is wrapped in an outer 3001 packet with type byte 2; the 3001
		// branch of handleResponse reads the reply's error fields for this sub-function.
		PacketWriter dataWriter = new PacketWriter(523);
		dataWriter.writeString(AppSettings.tradeAccount);
		dataWriter.writeString(getDeviceId());
		dataWriter.writeByte(getClientType());
		dataWriter.writeString(getVersionName());
		dataWriter.writeByte(1);
		writer.writePacketWithInts(dataWriter, 1, UiManager.getInstance().getPageId());
		PacketRequest request = new PacketRequest(writer, PacketRequest.RequestMode.BEFRORE_LOGIN);
		request.setListener(this);
		NetworkManager.getInstance().sendRequest(request);
	}

	/**
	 * 发送推送设置
	 */
	public void sendPushSettings() {
		AppSettings.load();
		if (Functions.nonNull(AppSettings.tradeAccount).length() == 0) {
			return;
		}
		PacketWriter writer = new PacketWriter(3001);
		writer.writeByte(2);
		PacketWriter dataWriter = new PacketWriter(520);
		dataWriter.writeString(AppSettings.tradeAccount);
		dataWriter.writeString(getInstance().getDeviceId());
		dataWriter.writeByte(getInstance().getClientType());
		dataWriter.writeString(getInstance().getVersionName());
		dataWriter.writeString("");
		// A count of 3, then a pair of a flag byte and an index short for each setting: index 0
		// stock warnings, 1 self-stock, 2 bulletins.
		dataWriter.writeShort(3);
		if (pushStockWarn) {
			dataWriter.writeByte(1);
			dataWriter.writeShort(0);
		} else {
			dataWriter.writeByte(0);
			dataWriter.writeShort(0);
		}
		if (pushSelfStock) {
			dataWriter.writeByte(1);
			dataWriter.writeShort(1);
		} else {
			dataWriter.writeByte(0);
			dataWriter.writeShort(1);
		}
		if (pushBullet) {
			dataWriter.writeByte(1);
			dataWriter.writeShort(2);
		} else {
			dataWriter.writeByte(0);
			dataWriter.writeShort(2);
		}
		writer.writePacketWithInts(dataWriter, 1, UiManager.getInstance().getPageId());
		PacketRequest request = new PacketRequest(writer, PacketRequest.RequestMode.BEFRORE_LOGIN);
		request.setListener(this);
		NetworkManager.getInstance().sendRequest(request);
	}

	/**
	 * 发送自选股查询
	 */
	public void sendSelfStockQuery() {
		PacketWriter writer = new PacketWriter(3001);
		writer.writeByte(2);
		PacketWriter dataWriter = new PacketWriter(500);
		dataWriter.writeString("");
		dataWriter.writeString("");
		String accountId = SessionInfo.getInstance().getAccountNo();
		// The account number is sent only when it has at least 11 characters; otherwise an empty
		// string takes its place.
		if (accountId == null || accountId.length() < 11) {
			dataWriter.writeString("");
		} else {
			dataWriter.writeString(accountId);
		}
		dataWriter.writeString("");
		dataWriter.writeString(getInstance().getDeviceId());
		dataWriter.writeByte(3);
		dataWriter.writeString(getInstance().getVersionName());
		dataWriter.writeString("");
		dataWriter.writeByte(1);
		dataWriter.writeShort(1);
		dataWriter.writeIntArray(new int[]{2});
		writer.writePacketWithInts(dataWriter, 0, UiManager.getInstance().getPageId());
		PacketRequest request = new PacketRequest(writer, PacketRequest.RequestMode.BEFRORE_LOGIN);
		request.setListener(this);
		NetworkManager.getInstance().sendRequest(request);
	}

	/**
	 * 处理网络请求回调
	 */
	@Override
	public void handleResponse(Request2 request, Response2 response) {
		// Raw replies are routed by comparing the request with the latest object held in each
		// request field.
		if (response instanceof RawResponse) {
			RawResponse rawResp;
			ResponseParser parser;
			String status;

			// 处理登录查询响应
			if (request == passQuery) {
				// Any reply, whatever its status, resets the retry counter.
				loginRetryCount.set(0);
				rawResp = (RawResponse) response;
				if (rawResp == null) {
					return;
				}
				String content = new String(rawResp.getBytes());
				parser = new ResponseParser(content);
				status = Functions.nonNull(parser.getStatus().getErrorNo());
				// Status -1 starts a self-stock sync with no item, 1 shows a database error, 0
				// sets the mobile-pass flag and runs a type-2 sync, and any other status shows the
				// server's error text.
				if (status.equals("-1")) {
					sendSelfStockSync(null);
				} else if (status.equals("1")) {
					Toast.makeText(appContext, "数据库错误", Toast.LENGTH_SHORT).show();
				} else if (status.equals("0")) {
					SelfSelectedStockManager.setBoolean("xc_mobile_pass", appContext, "xc_mobile_pass", true);
					SelfSelectedStockManager.getInstance().syncSelectedStks3003(2, true);
					SelfSelectedStockManager.getInstance().isNeedShowUnionBackToast = true;
				} else {
					Toast.makeText(appContext, parser.getStatus().getErrorInfo(), Toast.LENGTH_SHORT).show();
				}
				
				// 处理自选股同步响应
			} else if (request == selfStockSyncRequest) {
				loginRetryCount.set(0);
				rawResp = (RawResponse) response;
				if (rawResp == null) {
					return;
				}
				XCUpDownItem item = (XCUpDownItem) request.getUserData();
				String content = new String(rawResp.getBytes());
				parser = new ResponseParser(content);
				status = Functions.nonNull(parser.getStatus().getErrorNo());
				// Status -1 and 0 both count as success here and set the mobile-pass flag to true;
				// any other status shows the error text and sets the flag to false.
				if (status.equals("-1") || status.equals("0")) {
					SelfSelectedStockManager.setBoolean("xc_mobile_pass", appContext, "xc_mobile_pass", true);
					// Operation 0 adds the item's stock, operations 1 and 2 run a sync of that
					// type, and a null item shows the message and runs a full type-2 sync.
					if (item != null) {
						if (item.getOpType() == 0) {
							SelfSelectedStockManager.getInstance().addSelfStock(item.getCode(), item.getName());
						} else if (item.getOpType() == 1 || item.getOpType() == 2) {
							SelfSelectedStockManager.getInstance().syncSelectedStks3003(item.getOpType(), true);
						}
					} else {
						Toast.makeText(appContext, parser.getStatus().getErrorInfo(), Toast.LENGTH_SHORT).show();
						SelfSelectedStockManager.getInstance().syncSelectedStks3003(2, true);
						SelfSelectedStockManager.getInstance().isNeedShowUnionBackToast = true;
					}
				} else {
					Toast.makeText(appContext, parser.getStatus().getErrorInfo(), Toast.LENGTH_SHORT).show();
					SelfSelectedStockManager.setBoolean("xc_mobile_pass", appContext, "xc_mobile_pass", false);
				}
				
				// 处理主机查询响应
			} else if (request == hostLookupRequest) {
				rawResp = (RawResponse) response;
				String content = new String(rawResp.getBytes());
				try {
					// Reads data, then the named entry, then its ips array and ttl. A missing key
					// throws and is only logged, leaving the DNS host as it was.
					JSONObject json = new JSONObject(content);
					json = json.optJSONObject("data");
					json = json.optJSONObject("dispatch.broker.example");
					JSONArray ips = json.getJSONArray("ips");
					dnsTtl = json.getInt("ttl");
					Random random = new Random();
					// A random IP is chosen. Because ttl is stored first, an empty ips array still
					// updates ttl but throws before the DNS host changes.
					String newDnsHost = ips.get(random.nextInt(ips.length())).toString().trim();
					// A reconnect happens only when the chosen IP differs from the current DNS
					// host or none was known yet.
					if (dnsHost == null || !newDnsHost.equals(dnsHost)) {
						dnsHost = newDnsHost;
						NetworkManager.getInstance().reconnectAfterHostChange();
					}
				} catch (Exception e) {
					Functions.logException(e);
				}
				
				// 处理配置响应
			} else if (request == configRequest) {
				rawResp = (RawResponse) response;
				String content = new String(rawResp.getBytes());
				try {
					// Only the first array element is read. A missing tip or android object skips
					// the tip, but the notice is still checked.
					JSONArray jsonArray = new JSONArray(content);
					JSONObject jsonObj = (JSONObject) jsonArray.get(0);
					jsonObj = jsonObj.optJSONObject("tip");
					jsonObj = jsonObj == null ? null : jsonObj.optJSONObject("android");
					if (jsonObj != null) {
						String endTime = jsonObj.getString("etime");
						String startTime = jsonObj.getString("stime");
						tipConfig.tipVersion = jsonObj.getString("sjbb");
						int isForce = jsonObj.getInt("qz");
						tipConfig.forceUpdate = isForce == 1;
						tipConfig.url = jsonObj.getString("xzdz");
						tipConfig.tipContent = jsonObj.getString("sjnr");
						long currentTime = System.currentTimeMillis();
						// The tip turns active only when the current time is between stime and
						// etime and the offered version is newer than the running one; otherwise
						// tipActive stays false from the new TipConfig.
						if (currentTime < Functions.parseTime(endTime)) {
							if (currentTime > Functions.parseTime(startTime)) {
								if (Functions.isNewerVersion(getInstance().getVersionName(), tipConfig.tipVersion)) {
									tipConfig.tipActive = true;
								}
							}
						}
					}
					jsonObj = jsonArray.getJSONObject(0).optJSONObject("notice");
					if (jsonObj != null) {
						noticeUrl = jsonObj.getString("url");
						int popupFlag = jsonObj.getInt("popup");
						// A popup value of 0 clears the notice URL again, so getNoticeUrl returns
						// null.
						if (popupFlag == 0) {
							clearNoticeUrl();
						}
					}
				} catch (Exception e) {
					Functions.logException(e);
				}
			}
		}

		// 处理数据包响应
		if (response instanceof PacketResponse) {
			PacketResponse.Packet packet = ((PacketResponse) response).getPacket();
			// A packet without data is ignored before any state changes.
			if (packet == null || packet.data == null) {
				return;
			}
			PacketReader reader;
			if (packet.type == 1000 || packet.type == 10001) {
				// 登录响应
				if (AppConfig.isSpecialDispatchMode() && dnsHost == null) {
					return;
				}
				hostFailureCount.set(0);
				// Only a request whose user data prints as change_host may replace a pending trade
				// server that is already set; the login request built here carries a host list
				// instead.
				String lastBoolean = request.getUserData() != null ? request.getUserData().toString() : "";
				reader = new PacketReader(packet.data);
				// Fields are read in the order the reply lays them out: link sets, trade IP sets,
				// account name, latest version, update URL and upgrade byte, then the optional
				// fields inside the try.
				String[] linkSets = reader.readStringArray();
				String[] ipSets = reader.readStringArray();
				accountName = Functions.decodeText(reader.readString());
				String latestVersion = reader.readString().trim();
				updateUrl = reader.readString().trim();
				needUpgrade = reader.readByte() == 1;
				// Below SDK 14 the upgrade prompt is always turned off, whatever the server sent.
				if (Build.VERSION.SDK_INT < 14) {
					needUpgrade = false;
				}
				DatabaseManager dm = DatabaseManager.getInstance();
				int executed_OS = 0;
				// If the reply ends before these optional fields, the exception sets the flag that
				// forces legacyProtocol, and the upgrade fields already read keep their values.
				try {
					forceUpgrade = reader.readByte() == 1;
					int protocolFlag = reader.readByte();
					updateType = reader.readByte();
					reader.readShort();
					String updateDesc = reader.readString();
					Functions.log("GUH", "newVsn=" + latestVersion + ",mVersion=" + versionName + ",updateUrl=" + updateUrl + ",needUpgrade=" + needUpgrade);
					// Neither flag set means only the version is recorded. A newer version stores
					// its description. A version that is not newer clears both flags.
					if (!needUpgrade && !forceUpgrade) {
						newVersion = latestVersion;
						dm.putString("NEWVERSION", latestVersion);
					} else if (Functions.isNewerVersion(versionName, latestVersion)) {
						updateDescription = Functions.decodeText(updateDesc);
						// The tip state goes back to 0 only when the offered version is new or
						// different, so a dismissal saved through setTipUpdateState lasts across
						// logins for the same version.
						if (newVersion == null) {
							newVersion = latestVersion;
							tipUpdateState = 0;
							dm.putInt("NEEDTIPUPDATE", tipUpdateState);
							dm.putString("NEWVERSION", latestVersion);
						} else if (!newVersion.equals(latestVersion)) {
							newVersion = latestVersion;
							tipUpdateState = 0;
							dm.putInt("NEEDTIPUPDATE", tipUpdateState);
							dm.putString("NEWVERSION", latestVersion);
						}
					} else {
						forceUpgrade = false;
						needUpgrade = false;
						newVersion = latestVersion;
						dm.putString("NEWVERSION", latestVersion);
					}
					if (protocolFlag == 0) {
						legacyProtocol = true;
					} else {
						legacyProtocol = false;
					}
				} catch (Exception e) {
					executed_OS = 1;
				}
				if (executed_OS == 1) {
					legacyProtocol = true;
				}
				// Two fields are skipped before the dispatch address array.
				reader.readShort();
				reader.readByte();
				String[] dispatchArray = reader.readStringArray();
				if (dispatchArray != null && dispatchArray.length > 0) {
					List<String> dispatchList = new ArrayList<String>();
					for (String s : dispatchArray) {
						String[] parts = s.split("\\:");
						if (parts.length == 3) {
							dispatchList.add(parts[0] + ":" + parts[1]);
						}
					}
					// A non-empty result replaces the host list and is saved under
					// save_dispatch_address.
					if (dispatchList.size() > 0) {
						String[] dispatchAddresses = dispatchList
								.toArray(new String[dispatchList.size()]);
						updateHostList(dispatchAddresses);
						dm.putStringArray("save_dispatch_address", dispatchAddresses);
					}
				}
				// A forced host overrides the server's first link set before the market address is
				// taken from it.
				if (!TextUtils.isEmpty(forcedHost)) {
				    linkSets[0] = forcedHost;
				}
				String linkSet = linkSets[0];
				// In special dispatch mode the port comes from the link set and the host from the
				// DNS host.
				if (AppConfig.isSpecialDispatchMode()) {
					linkSet = dnsHost + ":" + Functions.splitHost(linkSet)[1];
				}
				String[] hostParts = Functions.splitHost(linkSet);
				String linkIp = hostParts[0];
				int linkPort = Integer.parseInt(hostParts[1]);
				serverIp = linkIp;
				serverPort = linkPort;
				dm.close();
				// With the market address in place, delay and pause are cleared and the connection
				// resumes, with retry rounds starting again from zero.
				NetworkManager.getInstance().setDelay(0L);
				NetworkManager.getInstance().setPaused(false);
				PacketResponse.reset();
				retryCounter = 0;
				NetworkManager.getInstance().resumeConnection();
				// Any queued disclaimer message is removed first, so repeated logins leave one
				// request 2 seconds after the latest login.
				messageHandler.removeMessages(99);
				messageHandler.sendEmptyMessageDelayed(99, 2000L);
				// With no trade IP sets the reply ends here, after the market side is set up.
				if (ipSets == null || ipSets.length == 0) {
					return;
				}
				if (AppConfig.isSpecialDispatchMode()) {
					switchToDnsHost(ipSets[0]);
					reader.close();
					return;
				}
				// An existing pending trade server is kept unless the request's user data is the
				// change_host marker.
				if (getInstance().getPendingHost() != null && !lastBoolean.equals("change_host")) {
					reader.close();
					return;
				}
				String ipSet = "";
				// Market flag 8671 takes its trade server from the selector and stops if none is
				// given; other flags pick one of the offered sets at random.
				if (AppConfig.getMarketFlag() == 8671) {
					ipSet = TradeServerSelector.getTradeServer();
					if (TextUtils.isEmpty(ipSet)) {
						reader.close();
						return;
					}
				} else {
					ipSet = TradeServerSelector.pickRandom(ipSets);
				}
				// A redirect host, when set, replaces whichever trade server was chosen.
				if (!TextUtils.isEmpty(redirectHost)) {
				    ipSet = redirectHost;
				}
				// The entry splits into host, numeric ID and an optional name; a name of "1" sets
				// the session flag true, any other name sets it false.
				String[] ipEntry = Functions.splitHost(ipSet);
				getInstance().setPendingHost(ipEntry[0]);
				getInstance().setPendingId(Integer.parseInt(ipEntry[1]));
				// The network manager is disabled once the pending trade server is set, and then
				// the account session manager is told that dispatch succeeded.
				NetworkManager.getInstance().setEnabled(false);
				if (ipEntry.length > 2 && !TextUtils.isEmpty(ipEntry[2])) {
					AppConfig.setSessionFlag("1".equals(ipEntry[2]));
					getInstance().setPendingName(ipEntry[2]);
				}
				AccountSessionManager.getInstance().onDispatchResult(true);
				reader.close();
			} else if (packet.type == 3001) {
				reader = new PacketReader(packet.data);
				// For type 2 the sub-function ID is read, two shorts are skipped and the result
				// code is saved as the last error code.
				int respType = reader.readByte();
				if (respType == 2) {
					int subFuncId = reader.readShort();
					reader.readShort();
					reader.readShort();
					int code = reader.readInt();
					UiManager.getInstance().setLastErrorCode(code);
					// Sub-functions 520, 500 and 523 are the push settings, self-stock query and
					// account binding sent above; their extra error byte, code and message are
					// only logged.
					if (subFuncId == 520 || subFuncId == 500 || subFuncId == 523) {
						int errcode = reader.readByte();
						if (errcode != 0) {
							code = reader.readInt();
							String errinfo = reader.readString();
							Functions.logError("error code:   " + code + "     message:    " + errinfo);
						}
					}
				}
				reader.close();
			} else if (packet.type == 2954) {
				reader = new PacketReader(packet.data);
				// The leading short is skipped. The text is decoded against the current activity
				// and passed on only when not empty, without forcing it to show.
				reader.readShort();
				String text = reader.readString();
				TextDecoder textDecoder = new TextDecoder(ActivityTracker.getInstance().getCurrentActivity());
				textDecoder.setBytes(text.getBytes());
				String disclaimerText = textDecoder.getText();
				reader.close();
				if (!TextUtils.isEmpty(disclaimerText)) {
					showDisclaimer(disclaimerText, false);
				}
			}
		}
	}

	/**
	 * 显示免责声明
	 */
	public void showDisclaimer(String disclaimerContent, boolean alwaysShow) {
		// Without alwaysShow, a text already waiting is only replaced. With no activity on screen,
		// the text is stored for later. Otherwise the stored text is cleared and a dialog is
		// shown.
		if (!alwaysShow && disclaimerText != null) {
			disclaimerText = disclaimerContent;
		} else if (ActivityTracker.getInstance().getCurrentActivity() == null) {
			// 当前没有可显示对话框的界面，先保存内容
			disclaimerText = disclaimerContent;
		} else {
			disclaimerText = null;
			CommonDialog dialog = new CommonDialog();
			dialog.setMessage("免责声明");
			dialog.setContentText(disclaimerContent);
			dialog.setConfirmButton("确定", new CommonDialog.DialogListener() {
				@Override
				public void onListener() {
					// 空实现
				}
			});
			// The dialog can't be cancelled, only confirmed. Setting DISCLAIMER false stops
			// message 99 from asking for the disclaimer again.
			dialog.setCancelable(false);
			dialog.showDialog(ActivityTracker.getInstance().getCurrentActivity());
			SettingsStore.getInstance(appContext).putYyzBoolean("DISCLAIMER", false);
		}
	}

	/**
	 * 切换到DNS解析得到的调度主机
	 */
	private void switchToDnsHost(String dispatchHost) {
		if (AppConfig.isSpecialDispatchMode()) {
			// The new trade server is the DNS host with the port taken from the first trade IP
			// set.
			String hostPort = dnsHost + ":" + Functions.splitHost(dispatchHost)[1];
			if (getInstance().getPendingHost() != null) {
				if (getInstance().getPendingHost().equals(hostPort)) {
					return;
				}
			}
			String[] parts = Functions.splitHost(hostPort);
			String host = parts[0];
			int port = Integer.parseInt(parts[1]);
			// The pending host and ID are set, and the network manager is disabled as in the
			// normal login path.
			getInstance().setPendingHost(host);
			getInstance().setPendingId(port);
			NetworkManager.getInstance().setEnabled(false);

			// Trade accounts are refreshed only while a trade session is still valid.
			if (TradeSession.isSessionValid()) {
				TradeAccountManager.getInstance().refreshAccount();
			}
		}
	}

	/**
	 * 处理主机失败后的重试
	 */
	private void retryHostsAfterFailure() {
		// The failure count is cleared before the next round, so every host must fail again before
		// another round is scheduled.
		hostFailureCount.set(0);
		scheduleHostRetry();
	}

	/**
	 * Resending builds a new request object, so the field's reference changes and replies to the
	 * old request are ignored. A retried sync carries no item.
	 */
	private void retryRequest(Request2 request) {
		if (request == passQuery) {
			sendPassQuery();
		} else if (request == selfStockSyncRequest) {
			sendSelfStockSync(null);
		}
	}

	/**
	 * 处理网络异常
	 */
	@Override
	public void netException(Request2 request, Exception e) {
		Object userData = request.getUserData();
		if (userData != null && userData instanceof List) {
			// For example, with three hosts the third login failure clears the count and schedules
			// a retry round. copyServerHosts also rebuilds serverHosts before it is counted.
			if (hostFailureCount.incrementAndGet() == copyServerHosts().size()) {
				retryHostsAfterFailure();
			}
		}
		if (request == passQuery || request == selfStockSyncRequest) {
			// The pass query or sync is resent while the shared counter is at most 3, so the
			// fourth failure in a row stops resending.
			if (loginRetryCount.incrementAndGet() <= 3) {
				retryRequest(request);
			}
			// A failure message is shown only for a sync whose item was operation 1 or 2; an add
			// (operation 0) fails silently.
			if (request == selfStockSyncRequest && userData != null) {
				if (userData instanceof XCUpDownItem) {
					if (((XCUpDownItem) userData).getOpType() == 1 || ((XCUpDownItem) userData).getOpType() == 2) {
						Toast.makeText(appContext, "同步失败！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * 处理请求超时
	 */
	@Override
	public void handleTimeout(Request2 request) {
		Object userData = request.getUserData();
		if (userData != null && userData instanceof List) {
			// A login timeout counts toward a retry round just as a network failure does, but
			// timeouts never resend the pass query or the sync.
			if (hostFailureCount.incrementAndGet() == copyServerHosts().size()) {
				retryHostsAfterFailure();
			}
		}
		if (request == selfStockSyncRequest && userData != null) {
			if (userData instanceof XCUpDownItem) {
				if (((XCUpDownItem) userData).getOpType() == 1 || ((XCUpDownItem) userData).getOpType() == 2) {
					Toast.makeText(appContext, "同步失败！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 安排主机重试
	 */
	private void scheduleHostRetry() {
		// Each round increases the counter. Once it exceeds the host count it resets and the
		// restart is delayed by 5 minutes when logged out or 3 seconds when logged in. Until then
		// it restarts at once unless a restart is already queued. For example, with two hosts the
		// first two rounds restart at once and the third waits.
		++retryCounter;
		if (retryCounter > serverHosts.size()) {
			retryCounter = 0;
			if (!isLoggedIn()) {
				messageHandler.sendEmptyMessageDelayed(0, 300000L);
			} else {
				messageHandler.sendEmptyMessageDelayed(0, 3000L);
			}
			Activity activity = ActivityTracker.getInstance().getCurrentActivity();
			if (activity != null) {
			}
		} else {
			if (!messageHandler.hasMessages(0)) {
				messageHandler.sendEmptyMessage(0);
				Activity activity = ActivityTracker.getInstance().getCurrentActivity();
				if (activity != null && Functions.isNetworkAvailable(appContext)
						&& NetworkManager.getInstance().isConnected()) {
				}
			}
		}
	}

	/**
	 * 关闭屏幕
	 */
	public void closeScreen() {
		// Sets the network delay to zero and turns off UI auto-refresh.
		NetworkManager.getInstance().setDelay(0L);
		UiManager.getInstance().setAutoRefresh(false);
	}

	/**
	 * 获取屏幕亮灭模式
	 */
	public int getScreenOnMode() {
		return screenOnMode;
	}

	/**
	 * 设置屏幕亮灭模式
	 */
	public void setScreenOnMode(int screenOnMode) {
		this.screenOnMode = screenOnMode;
	}

	/**
	 * 应用屏幕保持亮
	 */
	public void applyKeepScreenOn(Activity activity) {
		if (activity != null) {
			DatabaseManager dm = DatabaseManager.getInstance();
			// A stored value of 1 lets the screen turn off; any other value, including a missing
			// one, keeps it on.
			screenOnMode = dm.getInt("SCREEN_ON_OR_OFF");
			dm.close();
			if (screenOnMode == 1) {
				activity.getWindow().getDecorView().setKeepScreenOn(false);
			} else {
				activity.getWindow().getDecorView().setKeepScreenOn(true);
			}
		}
	}

	/**
	 * 登录后执行的任务
	 */
	public void runPostLoginTasks() {
		// Market flag 8646 refreshes session info, self-stock query needs new-stock push support,
		// and binding needs market 8628 with push service support; the network manager is always
		// told the login finished.
		if (AppConfig.getMarketFlag() == 8646) {
			SessionInfo.getInstance().refresh(true, "", false);
		}
		if (AppConfig.isSupportPushNewStock()) {
			sendSelfStockQuery();
		}
		if (AppConfig.getMarketFlag() == 8628 && AppConfig.isSupportPushMessageService()) {
			sendBindingRequests();
		}
		NetworkManager.getInstance().onPostLogin();
	}

	/**
	 * 应用启动时执行的任务
	 */
	public void onAppStart() {
		// Marks session info active before the network manager resumes.
		SessionInfo.getInstance().markActive(true);
		NetworkManager.getInstance().onAppResume();
	}

	/**
	 * 发送绑定请求
	 */
	public void sendBindingRequests() {
		// Binding is sent before the push settings; each returns early when there is no saved
		// trade account.
		sendAccountBinding();
		sendPushSettings();
	}

	/**
	 * 获取更新类型
	 */
	public int getUpdateType() {
		return updateType;
	}

	/**
	 * 存储额外参数
	 */
	public void putExtraParam(String key, String value) {
		extraParams.put(key, value);
	}

	/**
	 * 存储功能项信息
	 */
	public void putFunctionItem(String key, FunctionItemInfo info) {
		functionItems.put(key, info);
	}

	/**
	 * 清空功能项
	 */
	public void clearFunctionItems() {
		functionItems.clear();
	}

	/**
	 * 获取功能项映射
	 */
	public Map<String, FunctionItemInfo> getFunctionItems() {
		return functionItems;
	}

	/**
	 * 获取缩放Y
	 */
	public double getScaleY() {
		return scaleY;
	}

	/**
	 * 获取缩放X
	 */
	public double getScaleX() {
		return scaleX;
	}

	/**
	 * 应用颜色主题
	 */
	public void applyColorTheme(int colorThemeValue) {
		// Value 1 selects white; 0 and any other value select black.
		switch (colorThemeValue) {
		case 0:
			colorTheme = ScreenState.BLACK;
			break;
		case 1:
			colorTheme = ScreenState.WHITE;
			break;
		default:
			colorTheme = ScreenState.BLACK;
			break;
		}
	}

	/**
	 * 设置颜色主题
	 */
	public void setColorTheme(ScreenState screenState) {
		colorTheme = screenState;
	}

	/**
	 * 获取颜色主题
	 */
	public ScreenState getColorTheme() {
		return colorTheme;
	}
}
