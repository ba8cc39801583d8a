/*
 * Gives the rest of the app read access to build-time settings stored in the application's Android
 * resources, plus a few values set at runtime. Many getters read a resource on every call. Others
 * cache the value in a static field on first use, treating null, 0 or a negative number as "not
 * loaded yet". Server address and name lists take arrays stored in DatabaseManager when
 * dispatch-from-JSON is on, and otherwise split comma-separated resource strings. Several results
 * branch on the integer market flag, and the menu checks scan trade or margin menu arrays chosen
 * by TradeSession.accountType. A lazily created instance holds the page size, a preference-backed
 * refresh interval and menus that screens store and read back.
 */
package com.android.dazhihui.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.db.DatabaseManager;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.model.stock.MarketMenuVo;
import com.android.dazhihui.R;

/**
 * 这个类主要为了该有些用于配置APP的代码
 */
public class AppConfig {

	/**
	 * Written by isTestMode on every call, which always rereads the resource, so this field never
	 * acts as a cache.
	 */
	private static boolean testMode;

	/**
	 * 0 marks "not loaded". If a resource itself holds 0, the matching getter rereads it on every
	 * call.
	 */
	private static int flag = 0, gtFlag = 0, marginGtFlag = 0;
	/**
	 * Each entry is one piece of a comma-split string or one stored array element. Null until
	 * getServerAddresses or reloadServerLists fills it.
	 */
	private static String[] serverAddresses;
	private static String[] szServers;
	private static String[] serverNames;
	private static String qsFlag, qsName;
	private static String newsTitleJson, marketMenuUrl;
	private static String listShowModeText;
	private static String mobileModeText;
	private static String softAlias;
	/**
	 * Null until the first getter copies resource IDs out of its TypedArray. The same array object
	 * is returned afterwards.
	 */
	private static int[] leadImageIds = null, leadButtonIds = null;
	/**
	 * Boxed so that null can mean "not read yet", which a primitive false could not.
	 */
	private static Boolean techSupport = null, marketPriceCountSupport = null;
	/**
	 * -1 marks "not loaded". A negative resource value would leave it unloaded and cause a reread
	 * on every call.
	 */
	private static int refreshShowMode = -1;
	private static String directoryName;
	private static String homePageUrl;
	/**
	 * The two arrays are paired by index: the name at position i labels the code at position i.
	 */
	private static String[] defaultIndexCodes = null, defaultIndexNames = null;
	private static String bulletinBoardUrl;
	private static String advertisingImagesUrl;
	private static String functionalAppListUrl;
	private static String shenShanF10Url;
	private static String openAdsPictureJson;
    private static String kfrxUrl;
	private static String tradeNewStockAnalyseUrl;

	/**
	 * Null means isSupportNewTradeFlag has not read the resource yet.
	 */
	private static Boolean newTradeSupport = null;

    /**
     * Runtime state, false at startup. Only setSessionFlag changes it.
     */
    private static boolean sessionFlag = false;

	/** 修改通讯密码页面的地址*/
	public static String commPasswordUrl = "https://service.broker-a.example/m/ygt/index.html#!/myAccount/CommuPwd.html";
	public static boolean globalFlag = false;

	/**
	 * Null until getTenderOfferType reads the integer resource.
	 */
	private static Integer tenderOfferType = null;
    
	/**
	 * Resolution order is: the non-empty stored array when dispatch-from-JSON is on, then
	 * MARKET_SERVER_TEST in test mode, else MARKET_SERVER. For example, resource text "a,b" yields
	 * ["a","b"]. The result is cached and returned as the same array on later calls.
	 */
	public static String[] getServerAddresses() {
		if (serverAddresses == null) {
			// The stored array is read even when dispatch-from-JSON is off; only the condition
			// below decides whether it is used.
			String[] sNames = DatabaseManager.getInstance().getStringArray("dispach_address_from_json");
			if (AppConfig.isDispatchFromJson() && sNames != null && sNames.length != 0) {
				serverAddresses = sNames;
			} else {
				if (isTestMode()) {
					serverAddresses = DzhApplication.getInstance().getResources().
							getString(R.string.MARKET_SERVER_TEST).split(",");
				} else {
					serverAddresses = DzhApplication.getInstance().getResources().
							getString(R.string.MARKET_SERVER).split(",");
				}
			}
		}
		return serverAddresses;
	}

	/**
	 * Always comes from the single MARKET_SZ_SERVER resource, with no stored-array override and no
	 * test variant.
	 */
	public static String[] getSzServers() {
		if (szServers == null) {
			szServers = DzhApplication.getInstance().getResources().
					getString(R.string.MARKET_SZ_SERVER).split(",");
		}
		return szServers;
	}

	/**
	 * Uses the same precedence as getServerAddresses, but with the name key and
	 * MARKET_SERVER_NAME.
	 */
	public static String[] getServerNames() {
		if (serverNames == null) {
			String[] sNames = DatabaseManager.getInstance().getStringArray("dispach_name_from_json");
			if (AppConfig.isDispatchFromJson() && sNames != null && sNames.length != 0) {
				serverNames = sNames;
			} else {
				if (isTestMode()) {
					serverNames = DzhApplication.getInstance().getResources().
							getString(R.string.MARKET_SERVER_NAME).split(",");
				} else {
					serverNames = DzhApplication.getInstance().getResources().
							getString(R.string.MARKET_SERVER_NAME).split(",");
				}
			}
		}
		return serverNames;
	}

	/**
	 * Unlike the lazy getters, this always replaces both caches, so the next getServerAddresses or
	 * getServerNames call returns the reloaded lists. Each list independently takes its non-empty
	 * stored array or falls back to MARKET_SERVER or MARKET_SERVER_NAME.
	 */
	public static void reloadServerLists() {
		String[] sNames;
		String[] sAddresses;
		sAddresses = DatabaseManager.getInstance().getStringArray("dispach_address_from_json");
		sNames = DatabaseManager.getInstance().getStringArray("dispach_name_from_json");
		// Both null and an empty stored array fall back to the resource. Addresses and names may
		// therefore come from different sources after a reload.
		if (sAddresses == null || sAddresses.length == 0) {
			serverAddresses = DzhApplication.getInstance().getResources().
					getString(R.string.MARKET_SERVER).split(",");
		} else {
			serverAddresses = sAddresses;
		}
		if (sNames == null || sNames.length == 0) {
			serverNames = DzhApplication.getInstance().getResources().
					getString(R.string.MARKET_SERVER_NAME).split(",");
		} else {
			serverNames = sNames;
		}
	}

	public static boolean isTestMode() {
		testMode = DzhApplication.getInstance().getResources().getBoolean(R.bool.test);
		return testMode;
	}

	public static boolean isDispatchFromJson() {
		// Decides whether getServerAddresses and getServerNames may use the stored dispatch
		// arrays.
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.DISPATCH_FROM_JSON);
	}

	public static boolean isUpdateTipFromJson() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.UPDATE_TIP_AND_NOTICE_FROM_JSON);
	}

	/**
	 * Cached after the first read. getBrokerName also returns it when the market flag matches none
	 * of its fixed cases.
	 */
	public static String getQsFlag() {
		if (qsFlag == null) {
			qsFlag = DzhApplication.getInstance().getResources().getString(R.string.qsflag);
		}
		return qsFlag;
	}

	public static String getQsName() {
		if (qsName == null) {
			qsName = DzhApplication.getInstance().getResources().getString(R.string.qsname);
		}
		return qsName;
	}

	/**
	 * Many branches in this class compare against this cached integer, so it is read from
	 * resources only once unless the resource value is 0.
	 */
	public static int getMarketFlag() {
		if (flag == 0) {
			flag = DzhApplication.getInstance().getResources().getInteger(R.integer.flag);
		}
		return flag;
	}

	/**
	 * Also used as the fallback value for getMarginGtFlag.
	 */
	public static int getGtFlag() {
		if (gtFlag == 0) {
			gtFlag = DzhApplication.getInstance().getResources().getInteger(R.integer.gtflag);
		}
		return gtFlag;
	}
	/**
	 * A margingtflag value of -1 means "same as gtFlag". For example, margingtflag -1 with gtflag
	 * 5 caches and returns 5.
	 */
	public static int getMarginGtFlag() {
		if (marginGtFlag == 0) {
			marginGtFlag = DzhApplication.getInstance().getResources().getInteger(R.integer.margingtflag);
			if (marginGtFlag == -1) {
				marginGtFlag = getGtFlag();
			}
		}
		return marginGtFlag;
	}

	/**
	 * A flag in the listed set gets com_name, two further flags get fixed literal names, and every
	 * other flag gets app_name. The repeated getMarketFlag calls all hit the cached value after
	 * the first.
	 */
	public static String getAppDisplayName() {
		if (getMarketFlag() == 8661 || getMarketFlag() == 8610|| getMarketFlag()==8642 || getMarketFlag() ==8663
				|| getMarketFlag() ==8624||getMarketFlag() ==8626||getMarketFlag()==8613|| getMarketFlag()==8647
				|| getMarketFlag()==8651|| getMarketFlag()==8682 || getMarketFlag()==8704
				|| getMarketFlag()==8680|| getMarketFlag()==8621 || getMarketFlag()==8618
				|| getMarketFlag()==8634|| getMarketFlag()==8605 || getMarketFlag()==8684|| getMarketFlag()==8623) {
			return DzhApplication.getInstance().getResources().getString(R.string.com_name);
		}else if (getMarketFlag()==8659) 
		{
			return "示例券商A客户端";
		}else if (getMarketFlag()==8625) 
		{
			return "示例券商B客户端";
		}
		else
		{
			return DzhApplication.getInstance().getResources().getString(R.string.app_name);
		}
	}

	/**
	 * Three specific flags map to fixed literal names. Any other flag returns getQsFlag, not
	 * getQsName.
	 */
	public static String getBrokerName(){
		return 8606 == getMarketFlag() ? "示例券商C" :
				(8617 == getMarketFlag() ? "示例券商D" : 8660 == getMarketFlag() ? "示例券商E" : getQsFlag());
	}

	/**
	 * Converts the TypedArray into plain resource IDs. getResourceId gives 0 for an entry that is
	 * not a reference. recycle must follow the loop, because the TypedArray cannot be read after
	 * it is released.
	 */
	public static int[] getLeadImageIds() {
		if (leadImageIds == null) {
			TypedArray array = DzhApplication.getInstance().getResources().obtainTypedArray(R.array.leadImageArray);
			int length = array.length();
			leadImageIds = new int[length];
			for (int i = 0; i < length; i++) {
				leadImageIds[i] = array.getResourceId(i, 0);
			}
			array.recycle();
		}
		return leadImageIds;
	}

	/**
	 * Works the same way as getLeadImageIds, on a separate resource array. Nothing here requires
	 * the two arrays to have equal length.
	 */
	public static int[] getLeadButtonIds() {
		if (leadButtonIds == null) {
			TypedArray array = DzhApplication.getInstance().getResources().obtainTypedArray(R.array.leadButtonArray);
			int length = array.length();
			leadButtonIds = new int[length];
			for (int i = 0; i < length; i++) {
				leadButtonIds[i] = array.getResourceId(i, 0);
			}
			array.recycle();
		}
		return leadButtonIds;
	}

	public static boolean isLeadScreen() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.LeadScreen);
	}

	/** 是否支持新股模块*/
	public static boolean isSupportTradeNewStock() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADE_NEWSTOCK);
	}
    public static boolean isSupportMarginNewStock() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_MARGIN_NEWSTOCK);
	}
	/** 是否支持普通融资融券模块*/
	public static boolean isSupportMargin() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_MARGIN);
	}
	/** 是否支持OTC*/
	public static boolean isSupportTradeOtc() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADE_OTC);
	}
	/** 是否支持港股通*/
	public static boolean isSupportTradeGgt() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADE_GGT);
	}
	/** 是否支持国债*/
	public static boolean isSupportNationalDebt() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_NATIONAL_DEBT);
	}
	/** 是否用新模式处理基金*/
	public static boolean isSupportFundNewInterface(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT__FUND_NEW_INTERFACE);
	}
	/** 普通委托是否用场内基金模式*/
	public static boolean isSupportGeneralEntrustLofFundDetails(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_GENERAL_ENTRUST_LOF_FUND_DETAILS);
	}
	/** 是否用场内基金模式*/
	public static boolean isSupportLofFundDetails(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_LOF_FUND_DETAILS);
	}
	public static boolean isSupportTradeSgt() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADE_SGT);
	}
	/** 是否支持开放基金*/
	public static boolean isSupportTradeOpenfund() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADE_OPENFUND);
	}
	/** 是否支持现金宝*/
	public static boolean isSupportTradeCashbao() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADE_CASHBAO);
	}
	/** 是否支持iFund*/
	public static boolean isSupportTradeIfund() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADE_IFUND);
	}
	/** 是否支持要约回购*/
	public static boolean isSupportTradeOfferRepurchase() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADE_OFFERREPURCHASE);
	}
	/** 是否支持约定购回*/
	public static boolean isSupportTradeAgreedRepurchase() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADE_AGREEDREPURCHASE);
	}

	/** 是否支持股票期权*/
	public static boolean isSupportStockOption() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_STOCKOPTION);
	}
	/**是否使用新的港股通开户申请入口*/
	public static boolean isSupportGgtOpen() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_GGTOPEN);
	}
	/**是否支持技术指标*/
	public static boolean isSupportTechnology() {
		// Cached on first call; later calls return the boxed value, auto-unboxed.
		if(techSupport==null){
			techSupport = DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TECHNOLOGY);
		}
		return techSupport;
	}
	/**是否支持行情技术指标*/
	public static boolean isSupportHqTechnology() {
		// Also one of the switches that picks the getMarketMenuUrl suffix.
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_HQ_TECHNOLOGY);
	}
	/**
	 * Cached on first call, in the same way as isSupportTechnology.
	 */
	public static boolean isSupportMarketPriceGetCount() {
		if(marketPriceCountSupport==null){
			marketPriceCountSupport = DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_MARKET_PRICE_GET_COUNT);
		}
		return marketPriceCountSupport;
	}

	/**是否用新的港股通行情*/
	public static boolean isNewGgtHq() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.isNewGgtHq);
	}
	/** 获取列表的显示模式*/
	public static int getListShowMode() {
		if(listShowModeText==null){
			listShowModeText = DzhApplication.getInstance().getResources().
					getString(R.string.listShowMode);
		}
		return Integer.valueOf(listShowModeText);
	}

	/**
	 * Reads the resource named moblieMode and parses it on every call, with the same
	 * NumberFormatException rule as getListShowMode.
	 */
	public static int getMobileMode() {
		if (mobileModeText==null) {
			mobileModeText = DzhApplication.getInstance().getResources().
					getString(R.string.moblieMode);
		}
		return Integer.valueOf(mobileModeText);
	}

	public static String getSoftAlias() {
		if (softAlias==null) {
			softAlias =  DzhApplication.getInstance().getResources().
					getString(R.string.SOFT_ALIAS);
		}
		return softAlias;
	}

	/**
	 * Loaded on the first call, or on every call if the resource is negative.
	 */
	public static int getRefreshShowMode() {
		if (refreshShowMode<0) {
			refreshShowMode = DzhApplication.getInstance().getResources().
					getInteger(R.integer.refreshShowMode);
		}
		return refreshShowMode;
	}

	public static String getDirectoryName() {
		if (directoryName == null) {
			directoryName = DzhApplication.getInstance().getResources().getString(R.string.DirectoryName);
		}
		return directoryName;
	}

	public static String getHomePageUrl() {
		if (homePageUrl == null) {
			homePageUrl = DzhApplication.getInstance().getResources().getString(R.string.HOME_PAGE_URL);
		}
		return homePageUrl;
	}

	public static String getBulletinBoardUrl() {
		if (bulletinBoardUrl == null) {
			bulletinBoardUrl = DzhApplication.getInstance().getResources().
					getString(R.string.BULLETIN_BOARD);
		}
		return bulletinBoardUrl;
	}

	public static String getAdvertisingImagesUrl() {
		if (advertisingImagesUrl == null) {
			advertisingImagesUrl = DzhApplication.getInstance().getResources().getString(R.string.ADVERTISING_IMAGES_URL);
		}
		return advertisingImagesUrl;
	}

	public static String getFunctionalAppListUrl(){
		if (functionalAppListUrl == null) {
			functionalAppListUrl = DzhApplication.getInstance().getResources().getString(R.string.FUNCTIONAL_APP_LIST_URL);
		}
		return functionalAppListUrl;
	}

	public static String getShenShanF10Url() {
		if (shenShanF10Url == null) {
			shenShanF10Url = DzhApplication.getInstance().getResources().getString(R.string.ShenShanBanF10_url);
		}
		return shenShanF10Url;
	}

	public static String getOpenAdsPictureJson() {
		if (openAdsPictureJson == null) {
			openAdsPictureJson = DzhApplication.getInstance().getResources().
					getString(R.string.OPEN_ADS_PICTURE_JSON);
		}
		return openAdsPictureJson;
	}

	public static String getKfrxUrl() {
	    if (kfrxUrl == null) {
	        kfrxUrl = DzhApplication.getInstance().getResources().
	                getString(R.string.FUNCTIONAL_KFRX);
        }
	    return kfrxUrl;
    }

	public static String getTradeNewStockAnalyseUrl(){
		if (tradeNewStockAnalyseUrl == null) {
			tradeNewStockAnalyseUrl = DzhApplication.getInstance().getResources().
					getString(R.string.TRADE_NEW_STOCK_ANALYSE_URL);
		}
		return tradeNewStockAnalyseUrl;
	}

	/** 新闻标题url*/
	public static String getNewsTitleJsonUrl() {
		if (newsTitleJson == null) {
			// This resource is read directly rather than through a getter; getMarketMenuUrl uses
			// the same switch.
			if (DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_NEW_MARKET)) {
				newsTitleJson = DzhApplication.getInstance().getResources().getString(R.string.URL_NEWS_TITLE_JSON_NEW)
						+ AppConfig.getMarketFlag() + ".json";
			} else {
				newsTitleJson = DzhApplication.getInstance().getResources().
						getString(R.string.URL_NEWS_TITLE_JSON);
			}
		}
		return newsTitleJson;
	}

	/**
	 * The first enabled switch in order picks the suffix: _35, _33, _32, _31 or _30 for CDR, then
	 * _20 or no suffix under SUPPORT_NEW_MARKET. With none enabled, MARKET_MENU_URL_NEW is used
	 * without the flag. For example, base "M/", flag 1234 and only HQ technology on give
	 * "M/1234_32.json".
	 */
	public static String getMarketMenuUrl() {
		if(marketMenuUrl==null){
			if(isSupportChuangyebanStock20200616()){
				marketMenuUrl = DzhApplication.getInstance().getResources().
						getString(R.string.MARKET_MENU_URL)
						+ getMarketFlag() +"_35.json";
			}else if(isSupportMarketIndexOption()){
				marketMenuUrl = DzhApplication.getInstance().getResources().
						getString(R.string.MARKET_MENU_URL)
						+ getMarketFlag() +"_33.json";
			}else if(isSupportHqTechnology()){
				marketMenuUrl = DzhApplication.getInstance().getResources().
						getString(R.string.MARKET_MENU_URL)
						+ getMarketFlag() +"_32.json";
			}else if(isSupportCdr()){
				// Within the CDR branch, only this one flag gets _31; every other flag gets _30.
				if (getMarketFlag()==8621) {
					marketMenuUrl = DzhApplication.getInstance().getResources().
							getString(R.string.MARKET_MENU_URL)
							+ getMarketFlag() +"_31.json";
				}else {
					marketMenuUrl = DzhApplication.getInstance().getResources().
							getString(R.string.MARKET_MENU_URL)
							+ getMarketFlag() +"_30.json";
				}
			}else if(DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_NEW_MARKET)) {
				// Also true when the 20200107 switch is on, which then selects _20.
				if(isSupportNewThreeMarketAfterRuleChange20180501()){
					marketMenuUrl = DzhApplication.getInstance().getResources().
							getString(R.string.MARKET_MENU_URL)
							+ getMarketFlag() +"_20.json";
				}else{
					marketMenuUrl = DzhApplication.getInstance().getResources().
							getString(R.string.MARKET_MENU_URL)
							+ getMarketFlag() +".json";
				}
			}else{
				marketMenuUrl = DzhApplication.getInstance().getResources().
						getString(R.string.MARKET_MENU_URL_NEW);
			}
		}
		return marketMenuUrl;
	}

	public static int getMaxOnlineTime() {
		return DzhApplication.getInstance().getResources().getInteger(R.integer.Max_OnlineTime);
	}

	/**
	 * A Default_OnlineTime of -1 means "use the maximum". For example, Default -1 and Max 30
	 * return 30; Default 10 returns 10. Nothing is cached.
	 */
	public static int getDefaultOnlineTime() {
		return DzhApplication.getInstance().getResources().
				getInteger(R.integer.Default_OnlineTime)==-1? DzhApplication.getInstance().getResources().
				getInteger(R.integer.Max_OnlineTime): DzhApplication.getInstance().getResources().
				getInteger(R.integer.Default_OnlineTime);
	}

	public static String getSanbanCfg() {
		return DzhApplication.getInstance().getResources().getString(R.string.SANBAN_CFG);
	}

	public static String getSanbanCyb() {
		return DzhApplication.getInstance().getResources().getString(R.string.SANBAN_CYB);
	}

	/**
	 * True only for flag 8626, which is also one of the flags that getAppDisplayName maps to
	 * com_name.
	 */
	public static boolean isSpecialBroker() {
		return 8626 == getMarketFlag();
	}

	/**
	 * Fixed two-element array built once. Callers share it, so writing to it changes what later
	 * callers see.
	 */
	public static String[] getDefaultIndexCodes(){
		if (defaultIndexCodes == null) {
			defaultIndexCodes = new String[]{"SFIF0001", "SZ399001"};
		}
		return defaultIndexCodes;
	}
	
	public static String[] getDefaultIndexNames(){
		if (defaultIndexNames == null) {
			defaultIndexNames = new String[]{"IF当月连续", "深圳成指"};
		}
		return defaultIndexNames;
	}

	public static boolean isSupportPushNewStock() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_PUSH_NEWSTOCK);
	}

	public static boolean isSupportNewThreeBan() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_NEW_THREE_BAN);
	}

	public static boolean isNewTradeFlag() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.newTradeFlag);
	}

	/** 是否支持新版的交易结构*/
	public static boolean isSupportNewTradeFlag(){
		// Cached on first call. isNewTradeFlag reads a different resource and is not cached.
		if(newTradeSupport==null){
			newTradeSupport = DzhApplication.getInstance().getResources().getBoolean(R.bool.supportNewTradeFlag);
		}
		return newTradeSupport;
	}

    /**
     * Returns the value setSessionFlag last stored, or false if it has never been called.
     */
    public static boolean isSessionFlag() {
        return sessionFlag;
    }

    public static void setSessionFlag(boolean tSessionFlag) {
        sessionFlag = tSessionFlag;
    }

	/** 是否支持行情等新中间层的"查看更多"功能*/
	public static boolean isSupportHqBottomMore(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.IS_SUPPORT_HQ_BOTTOM_MORE);
	}

	public static boolean isHttpsCheck() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.HttpsCheck);
	}

	/** 是否支持登录界面的返回*/
	public static boolean isShowBackBtnOnLoginScreen() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SHOW_BACKBTN_ON_LOGINSCREEN);
	}

	public static boolean isSpecialDispatchMode(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.isHongxinDiaoduMode);
	}

	public static boolean isAltSelfStockMode() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.isXiangcaiSelfStockMode);
	}

	public static boolean isCustomSelfStockMode() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.isGuohaiSelfStockMode);
	}

	//新版适当性匹配
	public static boolean isNewAppropriateness() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.NEW_APPROPRIATENESS);
	}
	public static boolean isSupportTszlbkt() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TSZLBKT);
	}
	public static boolean isSupportFxjsbkt() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_FXJSBKT);
	}

	/**判断交易菜单中是否有CDR目录*/
	public static boolean hasCdrTradeMenu() {
		// Only for accountType 0. Each name in TradeMenuMainIds is resolved to an array resource
		// in the app package, and its items are compared exactly with TradeMenu_CDR; the method
		// returns true on the first match. Any other account type returns false without scanning.
		// Every listed name must exist as an array, because getIdentifier returns 0 otherwise and
		// getStringArray(0) throws Resources.NotFoundException.
		boolean res=false;
		if(TradeSession.accountType==0){
			Resources resources=DzhApplication.getInstance().getResources();
			String tradeCdr=resources.getString(R.string.TradeMenu_CDR);
			String tradeMenuMainIds[]= resources.getStringArray(R.array.TradeMenuMainIds);
			for(String menuName:tradeMenuMainIds){
				int tradeMenuId = resources.getIdentifier(menuName, "array",DzhApplication.getInstance().getApplicationContext().getPackageName());
				String tradeMenus[]= resources.getStringArray(tradeMenuId);
				for(String menuItem:tradeMenus){
					if(menuItem.equals(tradeCdr)){
						res=true;
						return res;
					}
				}
			}
		}
		return res;
	}

	/**判断两融菜单中是否有适当性，其余情况读取配置*/
	public static boolean isSupportRiskTest() {
		Resources resources=DzhApplication.getInstance().getResources();
		// Margin accounts (accountType 1) scan MarginMenuMainIds for TradeMenu_Appropriateness,
		// with the same name-to-array rule as hasCdrTradeMenu. Every other account type uses the
		// SUPPORT_RISK_TEST switch.
		if(TradeSession.accountType==1) {
			String risk=resources.getString(R.string.TradeMenu_Appropriateness);
			String tradeMenuMainIds[]= resources.getStringArray(R.array.MarginMenuMainIds);
			for(String menuName:tradeMenuMainIds){
				int tradeMenuId = resources.getIdentifier(menuName, "array",DzhApplication.getInstance().getApplicationContext().getPackageName());
				String tradeMenus[]= resources.getStringArray(tradeMenuId);
				for(String menuItem:tradeMenus){
					if(menuItem.equals(risk)){
						return true;
					}
				}
			}
			return false;
		}else {
			return resources.getBoolean(R.bool.SUPPORT_RISK_TEST);
		}
	}

	/**理财产品是否在菜单中*/
	public static boolean hasFinancialTradeMenu() {
		// Two stages must both pass: the trade menus for accountType 0 must contain
		// TradeMenu_Financial, and tradeFinancialMenu must contain Financial_LCKH. The inner break
		// ends only the current menu's scan. The outer loop continues, but res stays true once
		// set.
		boolean res=false;
		Resources resources=DzhApplication.getInstance().getResources();
		if(TradeSession.accountType==0){
			String tradeFinancial=resources.getString(R.string.TradeMenu_Financial);
			String tradeMenuMainIds[]= resources.getStringArray(R.array.TradeMenuMainIds);
			for(String menuName:tradeMenuMainIds){
				int tradeMenuId = resources.getIdentifier(menuName, "array",DzhApplication.getInstance().getApplicationContext().getPackageName());
				String tradeMenus[]= resources.getStringArray(tradeMenuId);
				for(String menuItem:tradeMenus){
					if(menuItem.equals(tradeFinancial)){
						res=true;
						break;
					}
				}
			}
			if(res){
				String lckh=DzhApplication.getInstance().getResources().getString(R.string.Financial_LCKH);
				// Reset so that the second stage passes only on its own match in
				// tradeFinancialMenu.
				res=false;
				String financialMenus[]= resources.getStringArray(R.array.tradeFinancialMenu);
				for(int i=0;i<financialMenus.length;i++){
					if(financialMenus[i].equals(lckh)){
						res=true;
						break;
					}
				}
			}
		}
		return res;
	}

	/**
	 * Returns the empty string for every flag except the two handled below. Each of those two
	 * picks its test or production address using isTestMode.
	 */
	public static String getSicencePlateUrl() {
		String url = "";
		if (getMarketFlag() == 8627) {
			if (isTestMode()) {
				url = "http://test.broker-f.example/ywbl/";
			} else {
				url = "https://www.broker-f.example/ywbl/";
			}
		} else if (getMarketFlag() == 8654) {
			if (isTestMode()) {
				url = "http://203.0.113.37:83/static/views/sicencePlate.html";
			} else {
				url = "https://service.broker-g.example/static/views/sicencePlate.html";
			}
		}
		return url;
	}

	/** 是否支持修改首页默认功能顺序*/
	public static boolean isSupportEditHomepageDefaultFunction() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_EDIT_HOMEPAGE_DEFAULT_FUNCTION);
	}

	/**
	 * 是否支持催签选举合同功能
	 */
	public static boolean isSupportElectionContractSign() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_ELECTION_CONTRACT_SIGN);
	}

	/**
	 * 是否支持投票全新界面
	 */
	public static boolean isSupportVoteNewScreen() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_VOTE_NEW_SCREEN);
	}

	/** 是否支持适应三板新规则*/
	public static boolean isSupportNewThreeMarketAfterRuleChange() {
		// True if any of three switches is on, so enabling the 20180501 or 20200107 switch implies
		// this as well.
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_NEWTHREEMARKET_AFTER_RULE_CHANGE)
				|| DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_NEWTHREEMARKET_AFTER_RULE_CHANGE_20180501)
				|| isSupportThreeMarketStock20200107();
	}

	/** 是否支持适应三板新规则20180501*/
	public static boolean isSupportNewThreeMarketAfterRuleChange20180501() {
		// Enabling the 20200107 switch also makes this true.
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_NEWTHREEMARKET_AFTER_RULE_CHANGE_20180501)
				|| isSupportThreeMarketStock20200107();
	}

	/**
	 * 要约收购显示类型
	 */
	public static Integer getTenderOfferType() {
		if(tenderOfferType==null){
			tenderOfferType = DzhApplication.getInstance().getResources().getInteger(R.integer.SUPPORT_TENDER_OFFER_TYPE);
		}
		return tenderOfferType;
	}

	/** 是否支持CDR*/
	public static boolean isSupportCdr() {
		// Also drives the _30 and _31 choice in getMarketMenuUrl, but only when the
		// higher-priority switches are off.
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_CDR);
	}
	public static boolean isSupportHlt() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_HLT);
	}
	/**	新版CDR适当性匹配*/
	public static boolean isSupportCdrAppropriateness() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_CDR_APPROPRIATENESS);
	}
	/** 是否不支持新闻*/
	public static boolean isUnsupportShowNews() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.UNSUPPORT_SHOW_NEWS);
	}
	
	/** 是否支持推送消息*/
	public static boolean isSupportPushMessageService() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_DATONG_SUOOPRT_PUSH_MESSAGE);
	}
	/** 是否支持查询三板成份股*/
	public static boolean isSupportSanbanConstituentStocks() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_SANBAN_CONSTITUENT_STOCKS);
	}
	/** 是否支持直连三板成份股列表*/
	public static boolean isSupportSanbanConstituentStocksFromJson() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_SANBAN_CONSTITUENT_STOCKS_FROM_JSON);
	}
	/** 是否支持技术指标查询*/
	public static boolean isSupportTechnologyQuery() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TECHNOLOGY_QUERY);
	}
	/**
	 * 是否展示通用版协议
     */
	public static boolean isSupportStandardProtocolShow() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_STANDARD_PROTOCOL_SHOW);
	}
	/**
	 * 是否支持新版BJHG
	 */
	public static boolean isSupportBjhgNew() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_BJHG_NEW);
	}

	/**
	 * 是否支持指数期权行情
     */
	public static boolean isSupportMarketIndexOption() {
		// Also selects the _33 suffix in getMarketMenuUrl when the creation-board switch is off.
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_MARKET_INDEX_OPTION);
	}

	/**
	 * 是否支持适应三板新规则20200107
     */
	public static boolean isSupportThreeMarketStock20200107() {
		// Feeds both isSupportNewThreeMarketAfterRuleChange and its 20180501 variant.
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_THREEMARKET_STOCK_20200107);
	}

	/**
	 * 是否支持创业板适应注册制
	 */
	public static boolean isSupportChuangyebanStock20200616() {
		// Highest-priority switch in getMarketMenuUrl, selecting the _35 suffix.
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_CHUANGYEBAN_STOCK_20200616);
	}

	/** 是否支持可转债打新*/
	public static boolean isSupportTradeNewConvertibleBond() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADE_NEW_CONVERTIBLE_BOND);
	}
	/** 两融是否支持可转债打新*/
	public static boolean isSupportMarginNewConvertibleBond() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_MARGIN_NEW_CONVERTIBLE_BOND);
	}
	/** 新功能上线后，在新功能标志上做一个new标志*/
	public static boolean isTradeNewMark() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.TRADE_NEW_MARK);
	}

	/** Rows a list screen asks the server for at a time. */
	public static final int PAGE_SIZE = 20;

	/**
	 * Created lazily by getInstance. The instance methods below read either these static fields or
	 * the instance's own field.
	 */
	private static AppConfig instance;
	/**
	 * Static, so a menu stored through any AppConfig instance is seen through every instance.
	 */
	private static MarketMenuVo marketMenu;
	private static MarketMenuVo fundMenu;

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	/**
	 * Instance-level access to the same constant, for code that holds the singleton.
	 */
	public int getPageSize() {
		return PAGE_SIZE;
	}

	/** Seconds between automatic quote refreshes the user chose; 5, the screens' default, when none is set. */
	public int getRefreshInterval() {
		// Read from the private preferences file on every call, so a value saved elsewhere takes
		// effect immediately. A non-integer value stored under this key makes getInt throw
		// ClassCastException.
		return DzhApplication.getInstance().getSharedPreferences("dzh_user_config", Context.MODE_PRIVATE)
				.getInt("refresh_interval", 5);
	}

	/** Whether the self-stock screen showed its "mine stock" pop-up (1) or not yet (0); the screen stores it. */
	private int showMineStockPop;

	/**
	 * An instance field, unlike the menus, so it is shared only by callers that go through
	 * getInstance. It is 0 until set.
	 */
	public int getShowMineStockPop() {
		return showMineStockPop;
	}

	public void setShowMineStockPop(int value) {
		showMineStockPop = value;
	}

	/** Market menu (quote tabs) last loaded, kept for the market screens. */
	public MarketMenuVo getMarketMenu() {
		return marketMenu;
	}

	/**
	 * Replaces the cached menu. Passing null clears it, and getMarketMenu then returns null.
	 */
	public void setMarketMenu(MarketMenuVo menu) {
		marketMenu = menu;
	}

	/** Fund menu last loaded, kept for the fund market screen. */
	public MarketMenuVo getFundMenu() {
		return fundMenu;
	}

	/**
	 * Replaces the cached fund menu in the same way, and null clears it.
	 */
	public void setFundMenu(MarketMenuVo menu) {
		fundMenu = menu;
	}

	/** Deal details (逐笔) are hidden for abroad markets when the user has no Level-2. */
	public static boolean isDealDetailHidden() {
		// Read from resources on every call; not cached.
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.HIDE_DEAL_DETAIL);
	}
}
