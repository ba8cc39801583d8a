/*
 * Shows the open-fund trading menu as a numbered list and sends each tapped entry to another
 * screen, a browser page, a suitability flow or a server request, chosen by the AppConfig market
 * flag and interface switches. A tap goes from MenuItemClickListener, which strips the number
 * prefix, into onMenuItemSelected, which matches the label against string resources. Two requests
 * start here: a risk-level query, whose reply fills the static risk fields and is shown as a
 * message, and a pre-trade check, whose reply either raises a confirmation dialog or opens the
 * screen remembered in pendingScreenType. handleResponse tells replies apart by comparing request
 * objects with the stored fields, so each field must be assigned before its request is sent.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.adapter.ChildTextAdapter;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

/**
 * 开放式基金主界面
 */
public class FundMenu extends DelegateBaseActivity implements AppropriatenessFlow.FlowListener, DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {

	/**
	 * Static risk fields are shared with other classes through the class itself; in this class
	 * only the first five are written, from row 0 of a successful risk query in handleResponse.
	 */
	public static String riskCode;
	public static String riskTypeName;
	public static String riskLevelName;
	public static String riskExpiryDate;
	public static String riskTestTime;
	public static String riskExtraInfo;
	public static String defaultRiskFlag = "0";

	private DzhHeader header;
	private String[] menuItems;
	/**
	 * handleResponse matches replies to these fields by object identity; each new send replaces
	 * the field, so a reply to an earlier request of the same kind is no longer recognised.
	 */
	private TradeRequest riskQueryRequest = null;
	private TradeRequest tradeCheckRequest = null;
	/**
	 * Only 0, 1 and 6 are acted on after a passed check: 0 and 1 become the FundEntrust screenId,
	 * and 6 opens FundFragmentActivity with mark_type 6.
	 */
	private int pendingScreenType; // 交易检查后要跳转的页面类型

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// Clears the shared AppropriatenessFlow singleton so state left by an earlier screen does
		// not carry into this menu.
		AppropriatenessFlow.getInstance().reset();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the new suitability flow is enabled, this activity is the flow's current callback,
		// and the flow had moved to another screen, coming back here moves the flow on to its next
		// step.
		if (AppConfig.isNewAppropriateness() && AppropriatenessFlow.getInstance().isCallbackCurrent(this) && AppropriatenessFlow.getInstance().isNavigatedAway()) {
			AppropriatenessFlow.getInstance().advance();
		}
	}

	/**
	 * Loads the array once and caches it; initViews later rewrites the cached entries in place, so
	 * they hold numbered labels from then on.
	 */
	private String[] getMenuItems() {
		if (menuItems == null) {
			menuItems = getResources().getStringArray(R.array.OpenFundMenu);
		}
		return menuItems;
	}

	public void initViews() {
		setContentView(R.layout.trade_fundmenu);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);

		ListView lv = (ListView) findViewById(R.id.FundMenu_ListView);
		menuItems = getMenuItems();
		// Prefixes each label with its 1-based position, so the third entry "X" is shown as "3.X".
		for (int i = 0; i < menuItems.length; i++) {
			menuItems[i] = (i + 1) + "." + menuItems[i];
		}
		lv.setAdapter(new ChildTextAdapter(this, menuItems));
		lv.setOnItemClickListener(new MenuItemClickListener());
	}

	class MenuItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> av, View view, int position, long id) {
			// Works from the shown text, not the position: everything up to and including the
			// first dot is dropped, so "3.X" becomes "X" before it is matched in
			// onMenuItemSelected.
			String name = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
			name = name.substring(name.indexOf(".") + 1);
			onMenuItemSelected(name);
		}
	}

	@Override
	public void onPass(String warning) {
		if (warning != null) {
			showMessage(warning);
		}
	}

	@Override
	public void initCategory() {
		// Called when the suitability check cannot finish; the user is told that the network or
		// interface failed and the check stopped.
		showMessage("网络或接口异常，适当性检查中断");
	}

	@Override
	public void onShowMessage(String message) {
		// With market flag 8635 the message goes to FundCompanyTable; otherwise it goes to
		// TipActivity with type 6. Both carry it under the key str6225.
		if (AppConfig.getMarketFlag() == 8635) {
			Bundle bundle = new Bundle();
			bundle.putString("str6225", message);
			startScreen(FundCompanyTable.class, bundle);
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("type", 6);
			bundle.putString("str6225", message);
			startScreen(TipActivity.class, bundle);
		}
	}

	/**
	 * Compares the label with each resource string in turn and the first match wins; HZ_JJFC,
	 * HZ_JJHB and any unmatched label do nothing. Most query entries open FundFragmentActivity
	 * with an id_Mark chosen by isSupportFundNewInterface, a mark_type and the label as title.
	 */
	public void onMenuItemSelected(String name) {
		Resources resources = getResources();
		if (name.equals(resources.getString(R.string.HZ_JJXX))) {
			Bundle bundle = new Bundle();
			if (AppConfig.isSupportFundNewInterface()) {
				bundle.putInt("id_Mark", 12692);
			} else {
				bundle.putInt("id_Mark", 11916);
			}
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", resources.getString(R.string.HZ_JJXX));
			startScreen(FundFragmentActivity.class, bundle);
		} else if (name.equals(resources.getString(R.string.HZ_JJRG))) {
			// Market flag 8631 opens the FundWebHelper homepage in BrowserActivity. Flag 8654
			// records the target and waits for the pre-trade check reply. Any other flag opens
			// FundEntrust directly with the same screenId.
			if (AppConfig.getMarketFlag() == 8631) {
				Bundle bundle = new Bundle();
				bundle.putString("nexturl", FundWebHelper.buildHomepageUrl());
				bundle.putString("names", "示例券商");
				startScreen(BrowserActivity.class, bundle);
			} else if (AppConfig.getMarketFlag() == 8654) {
				pendingScreenType = 0;
				requestTradeCheck();
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("screenId", 0);
				startScreen(FundEntrust.class, bundle);
			}
		} else if (name.equals(resources.getString(R.string.HZ_JJSG))) {
			if (AppConfig.getMarketFlag() == 8631) {
				Bundle bundle = new Bundle();
				bundle.putString("nexturl", FundWebHelper.buildHomepageUrl());
				bundle.putString("names", "示例券商");
				startScreen(BrowserActivity.class, bundle);
			} else if (AppConfig.getMarketFlag() == 8654) {
				pendingScreenType = 1;
				requestTradeCheck();
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("screenId", 1);
				startScreen(FundEntrust.class, bundle);
			}
		} else if (name.equals(resources.getString(R.string.HZ_JJSH))) {
			Bundle bundle = new Bundle();
			if (AppConfig.isSupportFundNewInterface()) {
				bundle.putInt("id_Mark", 12696);
			} else {
				bundle.putInt("id_Mark", 11906);
			}
			// This entry and HZ_FGMX send the same id_Mark and differ only in mark_type, 3 here
			// and 1 there.
			bundle.putInt("mark_type", 3);
			bundle.putString("name_Mark", getResources().getString(R.string.HZ_JJSH));
			startScreen(FundFragmentActivity.class, bundle);
		} else if (name.equals(resources.getString(R.string.HZ_JJCD))) {
			Bundle bundle = new Bundle();
			if (AppConfig.isSupportFundNewInterface()) {
				bundle.putInt("id_Mark", 12698);
			} else {
				bundle.putInt("id_Mark", 11908);
			}
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", resources.getString(R.string.HZ_JJCD));
			startScreen(FundFragmentActivity.class, bundle);
		} else if (name.equals(resources.getString(R.string.HZ_WTCX))) {
			Bundle bundle = new Bundle();
			if (AppConfig.isSupportFundNewInterface()) {
				bundle.putInt("id_Mark", 12702);
			} else {
				bundle.putInt("id_Mark", 1);
			}
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", resources.getString(R.string.HZ_WTCX));
			startScreen(FundFragmentActivity.class, bundle);
		} else if (name.equals(resources.getString(R.string.HZ_LSCJ))) {
			Bundle bundle = new Bundle();
			if (AppConfig.isSupportFundNewInterface()) {
				bundle.putInt("id_Mark", 12708);
			} else {
				bundle.putInt("id_Mark", 11912);
			}
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", resources.getString(R.string.HZ_LSCJ));
			startScreen(FundFragmentActivity.class, bundle);
		} else if (name.equals(resources.getString(R.string.HZ_FGMX))) {
			Bundle bundle = new Bundle();
			if (AppConfig.isSupportFundNewInterface()) {
				bundle.putInt("id_Mark", 12696);
			} else {
				bundle.putInt("id_Mark", 11906);
			}
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", resources.getString(R.string.HZ_FGMX));
			startScreen(FundFragmentActivity.class, bundle);
		} else if (name.equals(resources.getString(R.string.HZ_FHFS))) {
			if (AppConfig.getMarketFlag() == 8631) {
				Bundle bundle = new Bundle();
				bundle.putString("nexturl", FundWebHelper.buildHomepageUrl());
				bundle.putString("names", "示例券商");
				startScreen(BrowserActivity.class, bundle);
			} else {
				Bundle bundle = new Bundle();
				if (AppConfig.isSupportFundNewInterface()) {
					bundle.putInt("id_Mark", 12696);
				} else {
					bundle.putInt("id_Mark", 11906);
				}
				bundle.putInt("mark_type", 5);
				bundle.putString("name_Mark", getResources().getString(R.string.HZ_FHFS));
				startScreen(FundFragmentActivity.class, bundle);
			}
		} else if (name.equals(resources.getString(R.string.HZ_JJZH))) {
			if (AppConfig.getMarketFlag() == 8631) {
				Bundle bundle = new Bundle();
				bundle.putString("nexturl", FundWebHelper.buildHomepageUrl());
				bundle.putString("names", "示例券商");
				startScreen(BrowserActivity.class, bundle);
			} else if (AppConfig.getMarketFlag() == 8654) {
				pendingScreenType = 6;
				requestTradeCheck();
			} else {
				Bundle bundle = new Bundle();
				if (AppConfig.isSupportFundNewInterface()) {
					bundle.putInt("id_Mark", 12696);
				} else {
					bundle.putInt("id_Mark", 11906);
				}
				bundle.putInt("mark_type", 6);
				bundle.putString("name_Mark", getResources().getString(R.string.HZ_JJZH));
				startScreen(FundFragmentActivity.class, bundle);
			}
		} else if (name.equals(resources.getString(R.string.HZ_JJFC))) {
			// 不处理
		} else if (name.equals(resources.getString(R.string.HZ_JJHB))) {
			// 不处理
		} else if (name.equals(resources.getString(R.string.HZ_JJKH))) {
			if (AppConfig.getMarketFlag() == 8631) {
				Bundle bundle = new Bundle();
				bundle.putString("nexturl", FundWebHelper.buildHomepageUrl());
				bundle.putString("names", "示例券商");
				startScreen(BrowserActivity.class, bundle);
			} else if ((AppConfig.getMarketFlag() == 8606 || AppConfig.getMarketFlag() == 8654 || AppConfig.getMarketFlag() == 8635 && RiskEvaluationNew.entrustKind == 1) && AppConfig.isNewAppropriateness()) {
				// This activity is passed as the flow's listener, so the outcome comes back
				// through onPass, initCategory or onShowMessage.
				AppropriatenessFlow.getInstance().startFlow(this, this, null, null, null, "25", "18", "0");
			} else if (AppConfig.getMarketFlag() == 8634) {
				TradeSession.openFunction(this, 2);
			} else if (AppConfig.getMarketFlag() == 8635) {
				startScreen(FundCompanyTable.class);
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("type", 6);
				startScreen(TipActivity.class, bundle);
			}
		} else if (name.equals(resources.getString(R.string.HZ_JJZHCX))) {
			Bundle bundle = new Bundle();
			if (AppConfig.isSupportFundNewInterface()) {
				bundle.putInt("id_Mark", 12898);
			} else {
				bundle.putInt("id_Mark", 11926);
			}
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", resources.getString(R.string.HZ_JJZHCX));
			startScreen(FundFragmentActivity.class, bundle);
		} else if (name.equals(resources.getString(R.string.HZ_JJFXCF))) {
			TradeSession.openFunction(this, 2);
		} else if (name.equals(resources.getString(R.string.HZ_JJJBCX))) {
			// With the new suitability setting the query has its own screen; otherwise the request
			// is sent here and its reply is shown by handleResponse.
			if (AppConfig.isNewAppropriateness()) {
				startScreen(RiskAbilityQuery.class);
			} else {
				requestRiskQuery();
			}
		} else if (name.equals(resources.getString(R.string.HZ_CNJJ))) {
			startScreen(IFundMenu.class);
		} else if (name.equals(resources.getString(R.string.HZ_DQLCCPFE))) {
			Bundle bundle = new Bundle();
			bundle.putInt("id_Mark", 12374);
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", resources.getString(R.string.HZ_DQLCCPFE));
			startScreen(FundFragmentActivity.class, bundle);
		} else if (name.equals(resources.getString(R.string.HZ_JJDT))) {
			startScreen(FundAutoInvestmentMain.class);
		}
	}

	/**
	 * 请求风险基本能力查询
	 */
	public void requestRiskQuery() {
		// Sends function 12282 with field 1671 set to "2" in a single packet. The listener is
		// registered before sending so that handleResponse receives the reply, and storing the
		// request lets that reply be recognised.
		QueryResult result = TradeSession.createQuery("12282");
		result.put("1671", "2");
		Packet[] p = new Packet[] { new Packet(result.build()) };
		riskQueryRequest = new TradeRequest(p);
		registRequestListener(riskQueryRequest);
		sendRequest(riskQueryRequest, true);
	}

	/**
	 * 交易前校验(12796)
	 */
	public void requestTradeCheck() {
		// Sends function 12796 with fields 1026 and 2315; the reply decides whether the screen in
		// pendingScreenType opens.
		QueryResult result = TradeSession.createQuery("12796");
		result.put("1026", "3").put("2315", "0");
		Packet[] p = new Packet[] { new Packet(result.build()) };
		tradeCheckRequest = new TradeRequest(p);
		registRequestListener(tradeCheckRequest);
		sendRequest(tradeCheckRequest, true);
	}

	// 显示风险提示弹窗
	public void showRiskConfirmDialog(String message){
		// The dialog cannot be cancelled by tapping outside it. Confirm opens the same function 2
		// as the HZ_JJFXCF menu entry; cancel only closes the dialog.
		CommonDialog dialog = new CommonDialog();
		dialog.setMessage(getString(R.string.warn));
		dialog.setContentText(message);
		dialog.setConfirmButton(getResources().getString(R.string.confirm), new CommonDialog.DialogListener() {
			@Override
			public void onListener() {
				TradeSession.openFunction(FundMenu.this, 2);
			}
		});
		dialog.setCancelButton(getResources().getString(R.string.cancel),null);
		dialog.setCancelable(false);
		dialog.showDialog(this);
	}

	@Override
	public void handleResponse(Request2 request2, Response2 response) {
		// The base class processes the reply first; a null response stops here for both request
		// kinds.
		super.handleResponse(request2, response);
		if (response == null) {
			return;
		}
		if (request2 == riskQueryRequest) {
			TradeResponse r = (TradeResponse) response;
			Packet packet = r.getPacket();
			// Returns false when the packet is missing, after the failure toast has been shown.
			if (!Packet.showFailToastIfNull(packet, this)) return;

			QueryResult result = QueryResult.parse(packet.getData());
			if (!result.isSuccess()) {
				Toast toast = Toast.makeText(this, result.getMessage(), android.widget.Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				// Only row 0 of the result is read; these values overwrite the shared static
				// fields.
				riskCode = result.getString(0, "1393");
				riskTypeName = result.getString(0, "1336");
				riskLevelName = result.getString(0, "1322");
				riskTestTime = result.getString(0, "1351");
				riskExpiryDate = result.getString(0, "1337");
				// The level message is built only when both the level and the type are non-empty;
				// an expiry date is added only when field 1337 is present.
				if (!TextUtils.isEmpty(riskTypeName) && !TextUtils.isEmpty(riskLevelName)) {
					StringBuilder builder = new StringBuilder();
					builder.append("当前用户风险等级：" + riskLevelName + "," + riskTypeName + "。");
					if (riskExpiryDate != null) {
						builder.append("\n风险测评到期日为：" + riskExpiryDate + ",");
					}
					// Both strings go through Functions.toNumber, so digit dates in the same
					// layout compare in date order. An expiry before today adds the "expired"
					// sentence; an expiry today or later adds the "test again before this date"
					// reminder.
					if (riskExpiryDate != null && Functions.toNumber(riskExpiryDate) < Functions.toNumber(TradeSession.getCurrentDate())) {
						builder.append("您的风险测评已过期，请再次参加测评。");
					} else if (riskExpiryDate != null) {
						builder.append("请于此日期前再次参加测评。");
					}
					showMessage(builder.toString());
				} else {
					showMessage("未查询到您的风险等级");
				}
			}
		} else if (request2 == tradeCheckRequest) {
			TradeResponse r = (TradeResponse) response;
			Packet packet = r.getPacket();
			if (!Packet.showFailToastIfNull(packet, this)) return;

			QueryResult result = QueryResult.parse(packet.getData());
			if (!result.isSuccess()) {
				Toast toast = Toast.makeText(this, result.getMessage(), android.widget.Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				String type = result.getString(0, "6040");
				// Any value other than "0", including an empty one, skips the dialog and goes
				// straight to the remembered screen; the dialog text comes from field 1208.
				if (!TextUtils.isEmpty(type) && type.equals("0")) {// 为 0 时弹出提示，不直接跳转
					showRiskConfirmDialog(result.getString(0, "1208"));
				} else {
					Bundle bundle = new Bundle();
					// pendingScreenType was set by the menu tap that started this check; any value
					// other than 0, 1 or 6 opens nothing.
					if (pendingScreenType == 0) {
						bundle.putInt("screenId", 0);
						startScreen(FundEntrust.class, bundle);
					} else if (pendingScreenType == 1) {
						bundle.putInt("screenId", 1);
						startScreen(FundEntrust.class, bundle);
					} else if (pendingScreenType == 6) {
						if (AppConfig.isSupportFundNewInterface()) {
							bundle.putInt("id_Mark", 12696);
						} else {
							bundle.putInt("id_Mark", 11906);
						}
						bundle.putInt("mark_type", 6);
						bundle.putString("name_Mark", getResources().getString(R.string.HZ_JJZH));
						startScreen(FundFragmentActivity.class, bundle);
					}
				}
			}
		}
	}


	@Override
	public boolean onHeaderButtonClick(View lefttBtn) {
		// Only the button tagged 0 closes the screen; the tag is cast to Integer, so each header
		// button must carry an Integer tag.
		if((Integer)lefttBtn.getTag() == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		// Registers this activity as the header listener so that button clicks reach
		// onHeaderButtonClick.
		config.style = 40;
		config.title = "基金交易";
		config.listener = this;
	}

	@Override
	protected void applyTheme(ScreenState activityEvent) {
		super.applyTheme(activityEvent);
		// Redraws the header so it takes on the newly applied theme.
		header.refresh();
	}
}
