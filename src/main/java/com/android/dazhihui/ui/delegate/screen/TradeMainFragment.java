/*
 * Hosts the trade area's child pages in one container and swaps them by a tab index. A requested
 * index reaches pendingTab through onIndexSet, and refreshTabs later shows it or picks the login
 * or menu page. mapTabId turns index 1 into a menu id that depends on TradeSession.accountType.
 * switchTo then finds that child by tag or builds it with createFragment, and hides the old child.
 * The TradeDataListener callbacks end an account switch by closing the relogin dialog and showing
 * either the menu or the login page. childFragments is set in onActivityCreated, and switchTo does
 * nothing until then.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.ui.session.AccountSessionManager;
import com.android.dazhihui.ui.delegate.TradeAccountManager;
import com.android.dazhihui.ui.delegate.helper.RedirectRouter;
import com.android.dazhihui.ui.delegate.helper.RedirectServiceData;
import com.android.dazhihui.ui.delegate.helper.TradeConfig;
import com.android.dazhihui.ui.delegate.helper.TradeOrder;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.TradeSessionManager;
import com.android.dazhihui.ui.delegate.screen.hk.HKTradeMenu;
import com.android.dazhihui.ui.delegate.screen.margin.MarginMenuMainFragmentNew;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentMain;
import com.android.dazhihui.ui.delegate.screen.stockoptions.StockOptionsMenu;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.delegate.screen.trade.TradeMenuGpNew;
import com.android.dazhihui.ui.delegate.view.TradeHeader;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Iterator;

/** 交易 */
public class TradeMainFragment extends AdvertBaseFragment implements
		TradeAccountManager.TradeDataListener, TradeHeader.TradeHeaderBackListener, TradeHeader.TradeHeaderChildListener, TradeHeader.TradeHeaderPopListener
{
	View rootView;
	protected TradeHeader header;
	public static int sTabIndex = 0;
	/**
	 * Raw index last passed to switchTo (0 is login, 1 is menu), or -1 before the first switch. It
	 * sets the animation direction and lets onResume decide whether to re-show the menu.
	 */
	private int lastTab = -1;
	/**
	 * Mapped id from mapTabId, which is also the child fragment's tag; for example, 12 when index
	 * 1 is shown with accountType 1.
	 */
	private int currentTab = -1;
	/**
	 * Index asked for by onIndexSet but not shown yet; -1 means none. refreshTabs uses it and
	 * resets it.
	 */
	private int pendingTab = -1;
	private BaseFragment currentFragment;
	private FragmentManager childFragments;
	/**
	 * Mirrors onHiddenChanged; while true, onResume does nothing and onIndexSet defers its switch.
	 */
	private boolean hidden = false;
	Dialog reloginDialog;

	/**
	 * Snapshot of getArgs taken on each restartRequests, read later by restoreBottomPage.
	 */
	private Bundle savedArguments;
	/**
	 * Keeps its previous value, 0 at first, when savedArguments is null.
	 */
	private int bottomIndex;

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		rootView = inflater.inflate(R.layout.trade_login_xc_layout, container, false);
		// header must be set here because setupHeader, refreshHeader and setCurrentScreen all use
		// it.
		header = (TradeHeader) rootView.findViewById(R.id.trade_header);
		setupHeader();
		return rootView;
	}

	private void setupHeader(){
		header.setBackClickListener(this);
		header.setChildClickedListener(this);
		header.setPopItemClickedListener(this);
		header.refresh();
		// The header's right text works as the logout button.
		header.getRightText().setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v){
				showExitDialog();
			}
		});
	}

	public void showExitDialog(){
		CommonDialog dialog = new CommonDialog();
		dialog.setMessage(getString(R.string.warn));
		// A market flag of 8686 selects the other prompt wording.
		if(AppConfig.getMarketFlag() == 8686){
			dialog.setContentText("您确定要退出账户吗？");
		}else{
			dialog.setContentText("你确定退出？");
		}
		dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener()
		{
			@Override public void onListener(){
				// Order matters: end the session, clear the cached account list, then leave
				// trading through the activity.
				TradeSession.logout();
				TradeAccountManager.getInstance().clear();
				TradeSession.exitTrade(getActivity());
			}
		});
		// A null listener means cancel only closes the dialog.
		dialog.setCancelButton(getString(R.string.cancel), null);
		dialog.showDialog(getActivity());
	}

	@Override public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// 第一次获取Fragment管理器
		childFragments = getChildFragmentManager();
		// Runs only after childFragments is assigned, so the first switch can take effect.
		refreshTabs();
	}

	@Override public void onResume(){
		super.onResume();
		if(hidden){
			return;
		}
		// A locked session skips the refresh and any page switch.
		if(TradeSessionManager.getInstance(getActivity()).isLocked()){
			return;
		}
		refreshHeader();
		// 如果已登录
		if(TradeSession.isLoggedIn()){
			// Re-shows the menu when the last page was login or none, or when the shown menu does
			// not match accountType; for example, with accountType 1 and currentTab 11,
			// switchTo(1) maps to 12.
			if(lastTab == 0 || lastTab == -1 ||
            TradeSession.accountType == 0 && (currentTab == 12 || currentTab == 13) ||
            TradeSession.accountType == 1 && currentTab != 12 ||
            TradeSession.accountType == 2 && currentTab != 13){
				switchTo(1, false);
			}
		}else if(lastTab != 0){
			showLogin();
		}
	}
	@Override public void onHiddenChanged(boolean hidden){
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
	}

	/**
	 * Returns null for any id not listed. Ids 0 and 11 are resolved through RedirectRouter with a
	 * service id and a default class. Ids 0 and 14 get the header as the "title" argument.
	 */
	protected BaseFragment createFragment(int screenId){
		BaseFragment fg = null;
		Bundle bundle;
		switch(screenId){
			// 交易登录
			case 0:
				fg = (BaseFragment)RedirectRouter.resolveFragment(new RedirectServiceData(10003, TradeLogin.class, new Object[0]));
				bundle = new Bundle();
				bundle.putParcelable("title", header);
				fg.setArguments(bundle);
				break;

			// 交易菜单
			case 11:
				fg = (BaseFragment)RedirectRouter.resolveFragment(new RedirectServiceData(10005, TradeMenuGpNew.class, new Object[0]));
				break;

			// 融资融券
			case 12:
				fg = new MarginMenuMainFragmentNew();
				break;

			case 13:
				// 期权
				fg = new StockOptionsMenu();
				break;

			case 14:
				// 港股
				fg = new HKTradeMenu();
				bundle = new Bundle();
				bundle.putParcelable("title", header);
				fg.setArguments(bundle);
				break;
			case 1102:
				// 新股申购
				fg = new NewStockFragmentMain();
				break;
			case 31200:
				// 基金
				fg = new FundTabFragment();
				break;
			case 4:
				// 更多菜单
				fg = new TradeMoreFragment();
				break;
		}

		return fg;
	}

	// 切换显示的页面
	private void switchTo(int index, boolean animate){
		BaseFragment oldFragment = currentFragment;
		if(childFragments == null){
			return;
		}
		currentTab = mapTabId(index);

		BaseFragment newFragment = findOrCreateFragment(childFragments, currentTab);
		currentFragment = newFragment;

		FragmentTransaction transaction = childFragments.beginTransaction();
		// 先管理Fragment动画
		if(animate){
			if(lastTab > index){
				transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit);
			}else{
				transaction.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit);
			}
		}
		// 停止旧页面的请求并将其隐藏
		if(oldFragment != null){
			// Stops the outgoing page's requests before hiding it.
			oldFragment.stopRequests();
			transaction.hide(oldFragment);
		}
		if(!newFragment.isAdded()){//如果当前Fragment没有和Activity绑定添加
			// The tag is the mapped id, so findOrCreateFragment can reuse this instance later.
			transaction.add(R.id.trade_main_page, newFragment, String.valueOf(mapTabId(index)));
		}else{
			transaction.show(newFragment);
			// Only a re-shown page restarts its requests here; a newly added one is not restarted.
			newFragment.restartRequests();
		}
		// lastTab is updated before commit, so the next call compares against this index.
		lastTab = index;
		transaction.commit();
	}

	/** 停止请求数据 */
	@Override public void stopRequests(){
		super.stopRequests();
		if(currentFragment != null){
			currentFragment.stopRequests();
		}
	}

	/** 重新请求数据 */
	@Override public void restartRequests(){
		super.restartRequests();
		// Refreshes the args snapshot before deciding which page to show.
		savedArguments = getArgs();
		refreshTabs();
	}

	/** 显示哪一类功能菜单 */
	@Override public void onIndexSet(int index){
		// 已登录时不再切回登录页
		if(!TradeSession.isLoggedIn() || index != 0){
			// When logged in, a request for index 0 (login) is dropped; any other request is kept.
			// When logged out, index 0 is kept as well.
			pendingTab = index;
		}else{
			pendingTab = -1;
		}
		// 已显示时立即切换到新页面(隐藏时在重新显示时切换)
		if(pendingTab != -1 && pendingTab != lastTab && childFragments != null && !hidden){
			// If hidden or before onActivityCreated, pendingTab stays set for the next refreshTabs
			// call.
			refreshTabs();
		}
	}

	private void refreshTabs(){
		// Checks in priority order: a pending index, then logged out goes to login, then a login
		// or menu page is re-mapped to the menu, and otherwise the current child restarts its
		// requests.
		refreshHeader();
		if(pendingTab != -1){
			switchTo(pendingTab, false);
			pendingTab = -1;
		}else if(!TradeSession.isLoggedIn()){
			showLogin();
		}else if(lastTab == 0 || lastTab == 1){
			switchTo(1, false);
		}else if(currentFragment != null){
			currentFragment.restartRequests();
		}
	}

	public void refreshHeader(){
		if(header != null){
			header.refresh();
		}
	}

	public void showLogin(){
		switchTo(0, false);
	}

	/**
	 * Reuses the child whose tag is the mapped id; a new fragment is returned unadded, and
	 * switchTo adds it.
	 */
	private BaseFragment findOrCreateFragment(FragmentManager fm, int tabId){
		// Check whether it exists or not
		BaseFragment fg = (BaseFragment)fm.findFragmentByTag(String.valueOf(tabId));
		if(fg == null){
			fg = createFragment(tabId);
		}
		return fg;
	}

	/**
	 * When logged in, index 1 maps by accountType: 0 to 11, 1 to 12, 2 to 13. Any other type falls
	 * through and returns 1. When logged out, index 1 maps to 0. Other indices pass unchanged, so
	 * 1102 stays 1102.
	 */
	private int mapTabId(int index){
		if(index == 1 && TradeSession.isLoggedIn()){
			if(TradeSession.accountType == 1){
				return 12;
			}else if(TradeSession.accountType == 0){
				return 11;
			}
			else if(TradeSession.accountType == 2){
				return 13;
			}
		}else if(index == 1){
			return 0;
		}
		return index;
	}

	public int getCurrentTab(){
		return currentTab;
	}

	public BaseFragment getCurrentFragment(){
		return currentFragment;
	}

	/** 账户选择改变 */
	@Override public boolean onAccountChanged(boolean isNew, String entrustMode, String hs){
		// 保存资金帐号
		TradeAccountManager.getInstance().setSavedAccount("");
		if(hs != null){
			TradeAccountManager.getInstance().setSavedAccount(hs);
		}
		if(TradeSession.isLoggedIn()){
			if(isNew){
				TradeSession.logout();
				AccountSessionManager.getInstance().setAccountCleared(true);
				refreshHeader();
				// 显示登录页面
				Bundle map = new Bundle();
				map.putBoolean("clearaccount", true);
				AccountSessionManager.getInstance().setLoginBundle(map);
				showLogin();
			}else{
				switchAccount(hs, entrustMode);
			}
		}
		return true;
	}

	/** 使用信用账号重新登录 */
	public void submitOrder(int count){
		if(TextUtils.isEmpty(TradeConfig.creditAccount)){
			showToast("该账号没有信用交易权限!");
		}else{
			TradeSession.logout();
			ArrayList<TradeOrder> orders = TradeAccountManager.getInstance().getAccountList();
			if(orders != null && orders.size() > 0){
				TradeOrder order = orders.get(0);

				TradeOrder newOrder = null;
				try{
					newOrder = (TradeOrder)order.clone();
				}catch(CloneNotSupportedException e){
					Functions.logException(e);
				}

				newOrder.setMode(count);
				newOrder.setAccountNo(TradeConfig.creditAccount);
				getReloginDialog().show();
				sendOrder(this, newOrder);
			}
		}
	}

	/**
	 * With the session flag on, checkSession runs first. Success goes on to switchAccount, and
	 * cancel closes the dialog and shows login if the fragment is still added. Without the flag,
	 * switchAccount runs at once.
	 */
	private void sendOrder(final TradeAccountManager.TradeDataListener listener, final TradeOrder order){
		if(AppConfig.isSessionFlag()){
			TradeAccountManager.getInstance().checkSession(new TradeAccountManager.TradeDataCallback()
			{
				@Override public void onSuccess(){
					TradeAccountManager.getInstance().switchAccount(listener, order);
				}
				@Override public void onCancel(){
					if(isAdded()){
						getReloginDialog().cancel();
						refreshHeader();
						showLogin();
					}
				}
			}, false);
		}else{
			TradeAccountManager.getInstance().switchAccount(listener, order);
		}
	}

	/** 进入新账户 */
	private void switchAccount(String hs, String entrustMode){
		if(!TextUtils.isEmpty(hs)){
			TradeSession.logout();

			ArrayList<TradeOrder> orders = TradeAccountManager.getInstance().getAccountList();
			if(orders != null && orders.size() > 0){
				Iterator<TradeOrder> iter = orders.iterator();
				while(iter.hasNext()){
					TradeOrder order = (TradeOrder)iter.next();
					if(order.getAccountNo().equals(hs) && (order.getMode() + "").equals(entrustMode)){
						getReloginDialog().show();
						sendOrder(this, order);
						return;
					}
				}
			}

			refreshHeader();
			// 显示登录页面
			Bundle map = new Bundle();
			map.putString("account", hs);
			map.putInt("entrust_mode", Functions.toInt(entrustMode));
			AccountSessionManager.getInstance().setLoginBundle(map);
			showLogin();
		}
	}

	/** 选择默认帐号 */
	private void selectDefaultAccount(){
		ArrayList<TradeOrder> orders = TradeAccountManager.getInstance().getAccountList();
		if(orders != null && orders.size() > 0){
			Iterator<TradeOrder> iter = orders.iterator();
			while(iter.hasNext()){
				TradeOrder order = (TradeOrder)iter.next();
				if(order.getAccountNo().equals(TradeAccountManager.getInstance().getSavedAccount())){
					getReloginDialog().show();
					sendOrder(this, order);
					return;
				}
			}
		}
	}

	/**
	 * Built once on first use and reused; it needs an attached activity.
	 */
	private Dialog getReloginDialog(){
		if(reloginDialog == null){
			reloginDialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
			reloginDialog.setContentView(R.layout.trade_relogin_dialog);
			reloginDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
			reloginDialog.setCancelable(true);
		}
		return reloginDialog;
	}

	/** 重新登录成功 */
	@Override public void onSessionRestored(){
		// Clears the static login state held by TradeLogin and TradeLoginInfoScreen before any
		// page change.
		if(isAdded()){
			TradeLogin.sTradeLoginEnabled = false;
			TradeLoginInfoScreen.accountItems = null;
			TradeLoginInfoScreen.prompt = null;
			getReloginDialog().cancel();
			// With market flag 8606 while hidden, login is submitted through the login page
			// instead of showing the menu.
			if(AppConfig.getMarketFlag() == 8606 && hidden){
				TradeLogin login = (TradeLogin)findOrCreateFragment(childFragments, 0);
				login.readGotoFlag();
				login.submitLogin();
			}else{
				switchTo(1, false);
				header.refresh();
				AccountSessionManager.getInstance().setAccountCleared(true);
			}
		}
	}

	/** 重新登录失败 */
	@Override public void onSessionFailed(){
		if(isAdded()){
			getReloginDialog().cancel();
			refreshHeader();
			showLogin();
		}
	}

	@Override public void onSessionPending(){
	}

	/** 选择默认帐号登录 */
	@Override public void onSelectDefault(){
		if(isAdded()){
			selectDefaultAccount();
		}
	}

	@Override public void onReloginCancel(){
		if(isAdded()){
			getReloginDialog().cancel();
			refreshHeader();
			showLogin();
		}
	}

	/** 使用第一个帐号登录 */
	@Override public void onFirstAccount(){
		ArrayList<TradeOrder> orders = TradeAccountManager.getInstance().getAccountList();
		if(orders.size() > 0){
			sendOrder(this, orders.get(0));
		}
	}

	/** 返回底部导航对应的页面 */
	public boolean restoreBottomPage(){
		if(savedArguments != null){
			bottomIndex = savedArguments.getInt("bottomIndex", 0);
		}
		((MainScreen)getActivity()).showPage(bottomIndex, null, bottomIndex);
		return false;
	}

	@Override public void setCurrentScreen(ScreenState screenState){
		super.setCurrentScreen(screenState);
		// Restyles the header when the screen theme changes.
		header.refreshStyle();
	}
}
