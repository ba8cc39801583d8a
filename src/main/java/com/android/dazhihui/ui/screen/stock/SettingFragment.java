/*
 * Builds the side menu of the main screen: a logo, a version label, a masked login phone number
 * and a list whose rows come from the DrawerSettingMenu string array. A tap is dispatched by
 * comparing the tapped row's title text with menu string resources. It then opens a screen, a URL,
 * a redirect target, a permission flow or a hotline call, and most taps also switch the MainScreen
 * tab to 1. The hotline number is fetched once through requestPhoneNumber and handleResponse and
 * cached in phoneNumber. Theme state is kept in the screenState field, in ServerConnectionManager
 * and in the "dzh_look_face" setting; applyTheme clears the icon table and notifies the adapter so
 * rows rebind with matching drawables.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.SessionInfo;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.db.AppSettings;
import com.android.dazhihui.db.DatabaseManager;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.RawResponse;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.StringRequest;
import com.android.dazhihui.ui.delegate.helper.RedirectRouter;
import com.android.dazhihui.ui.delegate.helper.RedirectServiceData;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PermissionHelper;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.R;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the hotline response through RequestListener, theme changes through applyTheme from
 * ThemeListener, and a delayed tab switch through onClick.
 */
public class SettingFragment extends AdvertBaseFragment implements View.OnClickListener, RequestListener,
		ActivityTracker.ThemeListener {

	/**
	 * Inflated in onCreateView; applyTheme sets its background, so applyTheme can only run after
	 * onCreateView.
	 */
	private View root;
	private ImageView logoView, iconView;
	private TextView versionView, phoneView;
	private ListView menuList;
	private LayoutInflater inflater;
	/**
	 * Drawable ids parallel to menuTitles, built lazily in getMenuIcon; null means the next bind
	 * rebuilds it for the current screenState.
	 */
	private int[] menuIcons;
	/**
	 * Loaded once from the DrawerSettingMenu array by getMenuTitles and then reused.
	 */
	private String[] menuTitles;
	private MenuAdapter menuAdapter;
	private View deliver1, deliver2;
	/**
	 * Told to refresh after every theme flip; may be null, and each call site checks for that.
	 */
	private SystemSetingScreen.SettingListener settingListener;

	private ServerConnectionManager config = ServerConnectionManager.getInstance();
	/** 手机号 */
	private String phoneNumber = null;

	/**
	 * The pending hotline request; handleResponse compares by identity, so replies to any other
	 * request are ignored.
	 */
	StringRequest request;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept because MenuAdapter.getView inflates its rows with this inflater.
		this.inflater = inflater;
		root = inflater.inflate(R.layout.home_menu, null);
		logoView = (ImageView) root.findViewById(R.id.img_logo);
		iconView = (ImageView) root.findViewById(R.id.img);
		versionView = (TextView) root.findViewById(R.id.tv_version);
		menuList = (ListView) root.findViewById(R.id.listview_func);
		phoneView = (TextView) root.findViewById(R.id.tv_phone);
		deliver1 = root.findViewById(R.id.deliver1);
		deliver2 = root.findViewById(R.id.deliver2);
		// initMenu must run before applyTheme, because applyTheme calls notifyDataSetChanged on
		// the menuAdapter that initMenu creates.
		initMenu();
		applyTheme(ServerConnectionManager.getInstance().getColorTheme());
		refreshPhoneHint();
		return root;
	}

	/**
	 * Public entry that only delegates to updatePhoneHint, which re-reads the stored number and
	 * the login state.
	 */
	public void refreshPhoneHint(){
		updatePhoneHint();
	}

	/**
	 * Picks the number source by market flag: the database for 8646, otherwise the first entry of
	 * AppSettings.mobileLoginInfo. It keeps the first 3 and last 4 characters, so "12345678901"
	 * shows as "123****8901".
	 */
	private void updatePhoneHint(){
		if(phoneView != null
				&& AppConfig.getMarketFlag() == 8646) {
			DatabaseManager dbManager = DatabaseManager.getInstance();
			// This local shadows the phoneNumber field, so the hotline number cached there is
			// untouched.
			String phoneNumber=dbManager.getString("PHONE_NUMBER");
			// The manager is closed right after the single read.
			dbManager.close();
			if(!TextUtils.isEmpty(phoneNumber)){
				// 隐藏手机号中间部分
				phoneNumber=phoneNumber.substring(0,3)+"****"+phoneNumber.substring(phoneNumber.length()-4,phoneNumber.length());
				// The label shows only while logged in; otherwise it is INVISIBLE, so it still
				// takes its space in the layout.
				if(SessionInfo.getInstance().isLoggedIn()) {
					phoneView.setText("手机号  " + phoneNumber);
					phoneView.setVisibility(View.VISIBLE);
				}else{
					phoneView.setVisibility(View.INVISIBLE);
				}
			}else{
				phoneView.setVisibility(View.INVISIBLE);
			}
		}else if(phoneView != null
				&& AppSettings.mobileLoginInfo != null && AppSettings.mobileLoginInfo.length > 0
				&& !TextUtils.isEmpty(AppSettings.mobileLoginInfo[0])){
			// For other market flags the number comes from the first entry of
			// AppSettings.mobileLoginInfo, masked the same way.
			String phoneNumber=AppSettings.mobileLoginInfo[0];
			phoneNumber=phoneNumber.substring(0,3)+"****"+phoneNumber.substring(phoneNumber.length()-4,phoneNumber.length());
			if(SessionInfo.getInstance().isLoggedIn()){
				phoneView.setText("手机号  "+phoneNumber);
				phoneView.setVisibility(View.VISIBLE);
			}else{
				phoneView.setVisibility(View.INVISIBLE);
			}
		}else if(phoneView != null){
			// With no view-independent number at all, the label is hidden as well.
			phoneView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sets the logo and version label, then wires the adapter and the click dispatcher for the
	 * menu list.
	 */
	private void initMenu() {
		// 左侧logo
		if (AppConfig.getMarketFlag() == 8620) {
			logoView.setVisibility(View.VISIBLE);
			logoView.setImageResource(R.drawable.left_logo);
		} else {
			// GONE, not INVISIBLE, so the logo takes no space for other market flags.
			logoView.setVisibility(View.GONE);
		}
		String versionName;
		versionName = ServerConnectionManager.getInstance().getVersionName();
		// An empty version from ServerConnectionManager falls back to the versionName string
		// resource; the label gets a "V" prefix.
		if(TextUtils.isEmpty(versionName)) {
			versionName = getResources().getString(R.string.versionName);
		}
		versionView.setText("V" + versionName);
		menuAdapter = new MenuAdapter();
		// No divider from the list; each row draws its own deliver3 divider, colored per theme in
		// getView.
		menuList.setDivider(null);
		menuList.setSelector(R.drawable.main_left_item_bg_white);
		menuList.setAdapter(menuAdapter);
		menuList.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dispatch uses the row's title text, not its position, so each branch follows its
				// title wherever it sits in the array. A title matching no branch does nothing
				// except the tab switch below.
				String itemText = ((TextView) view.findViewById(R.id.tv)).getText().toString();
				Resources resources = getResources();
				if (itemText.equals(resources.getString(R.string.DrawerSettingMenu_CustomeServiceHotline))) {
					// On the first tap nothing is dialed yet: the request is sent and
					// handleResponse dials once the reply arrives. Later taps use the cached
					// number.
					if (phoneNumber == null) {
						requestPhoneNumber(AppConfig.getKfrxUrl());
					}else{
						// 部分渠道先弹出确认对话框
						if (AppConfig.getMarketFlag() == 8647 || AppConfig.getMarketFlag() == 8627) {
							CommonDialog commonDialog = new CommonDialog();
							commonDialog.setMessage(resources.getString(R.string.DrawerSettingMenu_CustomeServiceHotline));
							commonDialog.setContentText("欢迎拨打"+AppConfig.getBrokerName()+"客服热线 电话:"+phoneNumber);
							commonDialog.setConfirmButton("拨打电话", new CommonDialog.DialogListener() {
								@Override
								public void onListener() {
									callPhone(phoneNumber);
								}
							});
							commonDialog.setCancelButton("取消", null);
							commonDialog.showDialog(getActivity());
						}else{
							Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
							startActivity(it);
						}
					}

				} else if (itemText.equals(resources.getString(R.string.DrawerSettingMenu_EarlyWarningSettings))) { // 预警信息
					Intent intent =new Intent(getActivity(),MessageCenterList.class);
					Bundle bundle = new Bundle();
					// MessageCenterList gets type 1 for this row and type 2 for the message row
					// below.
					bundle.putByte("type",(byte) 1);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (itemText.equals(resources.getString(R.string.DrawerSettingMenu_OpenAccount))) { // 开户
					Intent intent = RedirectRouter.resolveIntent(new RedirectServiceData(
							getActivity(), null, 5000));
					getActivity().startActivity(intent);
				}  else if (itemText.equals(resources.getString(R.string.DrawerSettingMenu_MyMessage))) { // 我的消息
					Intent intent =new Intent(getActivity(),MessageCenterList.class);
					Bundle bundle = new Bundle();
					bundle.putByte("type",(byte) 2);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (itemText.equals(resources.getString(R.string.DrawerSettingMenu_BusinessOutlets))) { // 营业网点
					// 先申请位置权限
					if (AppConfig.getMarketFlag()==8615) {
						 resultHandler =new PermissionHelper(SettingFragment.this,new String[]{
                                 android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                 android.Manifest.permission.ACCESS_FINE_LOCATION},
                                 new PermissionHelper.PermissionCallback() {
							@Override
							public void onPermissionsResult(boolean permissionGranted, int requestCode) {
								openRedirect(5002);
							}

							@Override
							public void onPermissionsDenied(List<String> deniedPermissions) {
								// On denial the helper shows its permission dialog and no redirect
								// is opened.
								resultHandler.createPermissionDialog(deniedPermissions, true);
							}
						});
						resultHandler.requestPermissions();
					}else {
						StockNavigator.openUrl(getActivity(), resources.getString(R.string.BusinessOutletsUrl), itemText);
					}
				} else if (itemText.equals(resources.getString(R.string.DrawerSettingMenu_ChangeLook))) { // 换肤
					// 修改主题 黑白导航
					 DatabaseManager dbManager = DatabaseManager.getInstance();
					// Flips the theme and stores it under "dzh_look_face" as 1 for white and 0 for
					// black. screenState must be updated before refreshLookFace, the listener and
					// applyTheme run, because all three read the new value.
					if(screenState == ScreenState.BLACK) {
						ServerConnectionManager.getInstance().setColorTheme(ScreenState.WHITE);
						dbManager.putInt("dzh_look_face", 1);
						dbManager.close();
						screenState = ScreenState.WHITE;
					}else{
						ServerConnectionManager.getInstance().setColorTheme(ScreenState.BLACK);
						dbManager.putInt("dzh_look_face", 0);
						dbManager.close();
						screenState = ScreenState.BLACK;
					}
					// Runs after the setting is written and screenState is changed, so the screen,
					// the listener and applyTheme all see the new theme.
					updateCurrentScreen();
					if(settingListener != null) {
						settingListener.refreshTheme();
					}
					applyTheme(screenState);
				} else if (itemText.equals(resources.getString(R.string.DrawerSettingMenu_SystemSetting))) { // 系统设置
					// 进入系统设置页面
					Intent intent = new Intent(getActivity(), SystemSetingScreen.class);
					startActivity(intent);
				} else if (itemText.equals(resources.getString(R.string.DrawerSettingMenu_CompanyProfile))) { // 公司简介
					StockNavigator.openUrl(getActivity(), resources.getString(R.string.CompanyProfileUrl), itemText);
				} else if (itemText.equals(resources.getString(R.string.DrawerSettingMenu_ImportantNotice))) { // 重要公告
					StockNavigator.openUrl(getActivity(), resources.getString(R.string.ImportantNoticeUrl), itemText);
				} else if (itemText.equals(resources.getString(R.string.DrawerSettingMenu_CommonProblem))) { // 常见问题
					StockNavigator.openUrl(getActivity(), resources.getString(R.string.CommonProblemUrl), itemText);
				} else if (itemText.equals(resources.getString(R.string.DrawerSettingMenu_RiskWarning))) { // 风险提示
					StockNavigator.openUrl(getActivity(), resources.getString(R.string.RiskWarningUrl), itemText);
				}  else if (itemText.equals(resources.getString(R.string.DrawerSettingMenu_OnlineService))) { // 在线咨询
					StockNavigator.openUrl(getActivity(), resources.getString(R.string.OnlineServiceUrl), itemText);
				}else if (itemText.equals(resources.getString(R.string.DrawerSettingMenu_NearbyBusinessOutlets))) { // 附近营业部
					// Same redirect as the permission path above, but opened without asking for
					// location first.
					openRedirect(5002);
				} else if(itemText.equals(resources.getString(R.string.DrawerSettingMenu_Disclaimer))) {
                    Intent intent = new Intent(getActivity(), SettingThirdScreen.class);
                    intent.putExtra("screenType", 3);
                    startActivity(intent);
                } else if(itemText.equals(resources.getString(R.string.DrawerSettingMenu_OnlineBusinessHall))){
					// 进入委托
					TradeSession.openTradeOrder(getActivity(), 1, null, null, 33);
				} else if(itemText.equals(resources.getString(R.string.DrawerSettingMenu_AccountManagement))) {
					openRedirect(5005);
				}else if(itemText.equals(resources.getString(R.string.DrawerSettingMenu_Shopping_Mall))){
					// Opens the fixed mall address with an empty title and an extra argument of 1.
					StockNavigator.openUrl(getActivity(),
							"http://mall.broker.example:18411/mpay-trader/jsp/pay/product/index.jsp", "", 1);
				}

				// Every tap except the theme row switches MainScreen to tab 1, so flipping the
				// look leaves the current tab as it is.
				if (getActivity() instanceof MainScreen
						&& !itemText.equals(resources.getString(R.string.DrawerSettingMenu_ChangeLook))) {
					((MainScreen) getActivity()).selectTab(1);
				}
			}
		});
	}

	/** Opens the redirect target of the given type when some activity can handle it. */
	private void openRedirect(int type) {
		// If no activity can handle the intent, nothing happens, so startActivity cannot throw
		// ActivityNotFoundException here.
		Intent intent = RedirectRouter.resolveIntent(new RedirectServiceData(getActivity(), type));
		if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
			getActivity().startActivity(intent);
		}
	}

	/** 拨打电话 */
	private void callPhone(final String phone){
		// ACTION_CALL dials directly and needs CALL_PHONE, so the call is started from
		// onPermissionsResult after the request finishes. resultHandler is a shared field that is
		// reassigned on each call.
		resultHandler =new PermissionHelper(this,new String[]{
				android.Manifest.permission.CALL_PHONE},
				new PermissionHelper.PermissionCallback() {
					@Override
					public void onPermissionsResult(boolean permissionGranted, int requestCode) {
						Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
						startActivity(it);
					}

					@Override
					public void onPermissionsDenied(List<String> deniedPermissions) {
						resultHandler.createPermissionDialog(deniedPermissions, true);
					}
				});
		resultHandler.requestPermissions();
	}

	/**
	 * Sends a StringRequest whose text is the hotline URL. The listener is registered before
	 * sending so the reply reaches handleResponse.
	 */
	private void requestPhoneNumber(String phoneUrl) {
		// 客服电话
		request = new StringRequest();
		request.setText(phoneUrl);
		registRequestListener(request);
		sendRequest(request);
	}

	@Override
	public void handleResponse(Request2 request2, Response2 response2) {
		if (request2 == request) {
			RawResponse response = (RawResponse) response2;
			if (response != null) {
				try {
					// The body is decoded as UTF-8 and read as [ {"phone": [ ... ]} ]; only the
					// first number of the first object is used.
					byte[] buff = response.getBytes();
					String data = new String(buff, "UTF-8");
					JSONArray json = new JSONArray(data);
					JSONObject rowObject = json.getJSONObject(0);
					JSONArray jsonRow = rowObject.getJSONArray("phone");
					// Cached here, so later hotline taps skip the request and go straight to the
					// dialog or the dialer.
					phoneNumber = jsonRow.getString(0);
					// 部分渠道先弹出确认对话框
					if (AppConfig.getMarketFlag() == 8647 || AppConfig.getMarketFlag() == 8627) {
						CommonDialog commonDialog = new CommonDialog();
						commonDialog.setMessage(getResources().getString(R.string.DrawerSettingMenu_CustomeServiceHotline));
						commonDialog.setContentText("欢迎拨打"+AppConfig.getBrokerName()+"客服热线 电话:"+phoneNumber);
						commonDialog.setConfirmButton("拨打电话", new CommonDialog.DialogListener() {
							@Override
							public void onListener() {
								callPhone(phoneNumber);
							}
						});
						commonDialog.setCancelButton("取消", null);
						commonDialog.showDialog(getActivity());
					}else{
						Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
						startActivity(it);
					}
				} catch (UnsupportedEncodingException e) {
					Functions.logException(e);
				} catch (JSONException e) {
					Functions.logException(e);
				}
			}
		}
	}
	
	/**
	 * Network errors and timeouts are ignored; phoneNumber stays null, so the next hotline tap
	 * sends the request again.
	 */
	@Override
	public void netException(Request2 request2, Exception e) {
	}
	
	@Override
	public void handleTimeout(Request2 request2) {
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void onMessageTypeChanged(byte msgType) {

	}

	public void onMessageCountChanged(byte count) {

	}

	/**
	 * Switches MainScreen to tab 1 after 300 ms. The Handler is bound to the looper of the thread
	 * calling onClick, which for click events is the UI thread.
	 */
	@Override
	public void onClick(View v) {
		new Handler() {
			public void handleMessage(android.os.Message msg) {
				((MainScreen) getActivity()).selectTab(1);
			};
		}.sendMessageDelayed(android.os.Message.obtain(), 300);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	/**
	 * One row per menu title: getItem returns the title string and the item id is the position.
	 */
	class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return getMenuTitles().length;
		}

		@Override
		public Object getItem(int position) {
			return getMenuTitles()[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is none to recycle. Its child views are cached
			// in a ViewHolder kept as the view's tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.homemenu_func_layout, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.tv);
				holder.icon = (ImageView) convertView.findViewById(R.id.img);
				holder.arrow = (ImageView) convertView.findViewById(R.id.img_arrow);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
				holder.divider=convertView.findViewById(R.id.deliver3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(getMenuTitles()[position]);
			// Positions outside the icon table get the generic icon (see getMenuIcon).
			holder.icon.setImageResource(getMenuIcon(position));
			
			
				// The arrow is hidden on every row.
				holder.arrow.setVisibility(View.GONE);
			
			
			// Divider color and title text color follow screenState on every bind, so recycled rows
			// pick up the current theme.
			switch (screenState) {
			case BLACK:
				holder.divider.setBackgroundColor(0xff243348);
				holder.title.setTextColor(getResources().getColor(R.color.homemenuText));
			break;
			case WHITE:
				holder.divider.setBackgroundColor(0xff345580);
				holder.title.setTextColor(getResources().getColor(R.color.homemenuTextWhite));
				break;
			}
			// Only the theme row shows the checkbox. Other rows set it GONE, so a recycled theme
			// row does not carry its checkbox to another title.
			if (getMenuTitles()[position].equals(getResources().getString(
					R.string.DrawerSettingMenu_ChangeLook))) { //换肤
				holder.checkBox.setVisibility(View.VISIBLE);
				// Checked means the white theme, unchecked means black. The state is read from
				// ServerConnectionManager, not from screenState.
				// A recycled row's listener does not hear the bind (a rebuild inside the list's layout pass
				// leaves the other pages' new views unmeasured).
				holder.checkBox.setOnCheckedChangeListener(null);
				if (ServerConnectionManager.getInstance().getColorTheme() == ScreenState.BLACK) {
					// 当前状态为黑色，checkbox默认为不选中
					holder.checkBox.setChecked(false);
				} else {
					// 当前状态为白色，checkbox默认为选中
					holder.checkBox.setChecked(true);
				}
				// Rows are recycled, so the listener is set again on every bind for the theme row.
				// The screenState guards mean a repeated call with the same state does not write the
				// setting again.
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						DatabaseManager dbManager = DatabaseManager.getInstance();
						// The guards compare with screenState. For example, when checked while
						// screenState is already WHITE, neither branch writes, but
						// updateCurrentScreen, the listener and applyTheme still run.
						if (isChecked && screenState == ScreenState.BLACK) {
							ServerConnectionManager.getInstance().setColorTheme(ScreenState.WHITE);
							dbManager.putInt("dzh_look_face", 1);
							dbManager.close();
							screenState = ScreenState.WHITE;
						} else if (!isChecked && screenState == ScreenState.WHITE) {
							ServerConnectionManager.getInstance().setColorTheme(ScreenState.BLACK);
							dbManager.putInt("dzh_look_face", 0);
							dbManager.close();
							screenState = ScreenState.BLACK;
						}
						updateCurrentScreen();
						if(settingListener != null) {
							settingListener.refreshTheme();
						}
						// applyTheme clears the icon table and notifies the adapter, which rebinds
						// this row with the new icons and colors.
						applyTheme(screenState);
					}
				});
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Cached child views of one row, stored as the row view's tag.
	 */
	class ViewHolder {
		TextView title;
		ImageView icon, arrow;
		CheckBox checkBox;
		View divider;
	}

	/**
	 * Loads the array on first use, then returns the same array for the fragment's life.
	 */
	private String[] getMenuTitles() {
		if (menuTitles == null) {
			menuTitles = getResources().getStringArray(R.array.DrawerSettingMenu);
		}
		return menuTitles;
	}

	private int getMenuIcon(int position) {
		// The icon table is built once and reused until applyTheme sets it back to null. That
		// makes the next bind rebuild it with the other theme's drawables. A null screenState gets
		// the non-white set.
		if (menuIcons == null) {
			// Called for its side effect: menuTitles must be non-null before its length sizes the
			// table.
			getMenuTitles();
			menuIcons = new int[menuTitles.length];
			// White gets the *_white drawables; BLACK and null both get the plain set.
			if (this.screenState != null && this.screenState == ScreenState.WHITE) {
				// Each title is matched against the menu strings; a title that matches none leaves
				// its entry at 0.
				for (int i = 0; i < menuTitles.length; i++) {
					if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_CustomeServiceHotline))) { // 客服热线
						menuIcons[i] = R.drawable.kfrx_white;
					} else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_EarlyWarningSettings))) { // 预警设置
						menuIcons[i] = R.drawable.yjsz_white;
					} else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_MyMessage))) { // 我的消息
						menuIcons[i] = R.drawable.wdxx_white;
					} else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_BusinessOutlets))) { // 营业网点
						menuIcons[i] = R.drawable.yywd_white;
					} else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_SystemSetting))) { // 系统设置
						menuIcons[i] = R.drawable.xtsz_white;
					} else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_ChangeLook))) { // 换肤
						menuIcons[i] = R.drawable.hf_white;
					} else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_OpenAccount))) { // 开户
						menuIcons[i] = R.drawable.open_account_white;
					} else if(menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_OnlineService))) { // 在线客服
						menuIcons[i] = R.drawable.zxkf_white;
					} else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_CompanyProfile))) { // 公司简介
						menuIcons[i] = R.drawable.gsjj_white;
					} else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_NearbyBusinessOutlets))) { // 附近营业部
						menuIcons[i] = R.drawable.fjyyb_white;
					} else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_ImportantNotice))) { // 重要公告
						menuIcons[i] = R.drawable.zygg_white;
					} else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_CommonProblem))) { // 常见问题
						menuIcons[i] = R.drawable.cjwt_white;
					} else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_RiskWarning))) { // 风险提示
						menuIcons[i] = R.drawable.fxts_white;
					} else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_Disclaimer))) { // 免责申明
					    menuIcons[i] = R.drawable.mzsm_white;
					} else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_OnlineBusinessHall))) { //在线业务大厅，进入委托
						menuIcons[i] = R.drawable.wt_white;
					} else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_AccountManagement))) { //账户管理
						menuIcons[i] = R.drawable.am_white;
					} else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_Shopping_Mall))) { // 商城
						menuIcons[i] = R.drawable.sc_white;
					} 

				}
			} else {
				for (int i = 0; i < menuTitles.length; i++) {
					if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_CustomeServiceHotline))) { // 客服热线
						menuIcons[i] = R.drawable.kfrx;
					} else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_EarlyWarningSettings))) { // 预警设置
						menuIcons[i] = R.drawable.yjsz;
					} else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_MyMessage))) { // 我的消息
						menuIcons[i] = R.drawable.wdxx;
					} else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_BusinessOutlets))) { // 营业网点
						menuIcons[i] = R.drawable.yywd;
					} else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_SystemSetting))) { // 系统设置
						menuIcons[i] = R.drawable.xtsz;
					} else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_ChangeLook))) { // 换肤
						menuIcons[i] = R.drawable.hf;
					} else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_OpenAccount))) { // 开户
						menuIcons[i] = R.drawable.open_account;
					} else if(menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_OnlineService))) { // 在线客服
						menuIcons[i] = R.drawable.zxkf;
					} else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_CompanyProfile))) { // 公司简介
						menuIcons[i] = R.drawable.gsjj;
					} else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_NearbyBusinessOutlets))) { // 附近营业部
						menuIcons[i] = R.drawable.fjyyb;
					} else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_ImportantNotice))) { // 重要公告
						menuIcons[i] = R.drawable.zygg;
					} else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_CommonProblem))) { // 常见问题
						menuIcons[i] = R.drawable.cjwt;
					} else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_RiskWarning))) { // 风险提示
						menuIcons[i] = R.drawable.fxts;
					} else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_Disclaimer))) { // 免责申明
                         menuIcons[i] = R.drawable.mzsm;
                    } else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_OnlineBusinessHall))) { //在线业务大厅，进入委托
						menuIcons[i] = R.drawable.wt;
					} else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_AccountManagement))) { // 账户管理
						menuIcons[i] = R.drawable.am;
					} else if (menuTitles[i].equals(getResources().getString(R.string.DrawerSettingMenu_Shopping_Mall))) { // 商城
						menuIcons[i] = R.drawable.sc;
					} 

				
				}
			}
		}

		// Positions outside the table, such as a negative index, get the generic icon drawable.
		int temp = R.drawable.icon;
		return position >= 0 && position < menuIcons.length ? menuIcons[position] : temp;
	}

	/**
	 * Holds capture settings; the constructor fills a prompt text, a 640 by 480 size and a quality
	 * of 30.
	 */
	public static class VerifyCaptureConfig {
		/** 提示语句 */
		public String prompt;
		/** 图片宽度 */
		public int width;
		/** 图片高度 */
		public int height;
		/** 图片质量 */
		public int quality;

		public VerifyCaptureConfig() {
			super();
			this.prompt = "我已理解各协议,同意提交开户申请,拍摄时请用普通话大声朗读以下数字:";
			this.width = 640;
			this.height = 480;
			this.quality = 30;
		}

	}

	/**
	 * Stores the listener told after each theme flip; a new call replaces the old one, and null is
	 * allowed.
	 */
	public void setOnLookChangeListener(SystemSetingScreen.SettingListener listener) {
		this.settingListener = listener;
	}

	@Override
	public void applyTheme(ScreenState theme) {
		switch(theme) {
		case BLACK:
			root.setBackgroundResource(R.drawable.main_left_bg_black);
			menuList.setSelector(R.drawable.main_left_item_bg_white);
			deliver1.setBackgroundResource(R.color.theme_black_main_screen_left_deliver1);
			deliver2.setBackgroundResource(R.color.theme_black_main_screen_left_deliver2);
			// Clearing the table makes the next getView call rebuild it, and notifyDataSetChanged
			// triggers that rebind.
			menuIcons = null;
			menuAdapter.notifyDataSetChanged();
			break;
		case WHITE:
			root.setBackgroundResource(R.drawable.main_left_bg_white);
			menuList.setSelector(R.drawable.main_left_item_bg_white);
			deliver1.setBackgroundResource(R.color.theme_white_main_screen_left_deliver1);
			deliver2.setBackgroundResource(R.color.theme_white_main_screen_left_deliver2);
			menuIcons = null;
			menuAdapter.notifyDataSetChanged();
			break;
		}
	}
}
