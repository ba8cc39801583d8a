/*
 * Activity that hosts the reverse repurchase pages as fragments chosen by mode: 0 is the
 * NationalDebt home, 1 is TradeCancel, 2 is TradeQueryMenu. switchTo updates the title, then
 * reuses the fragment found by its mode tag or creates one. In one transaction it hides the old
 * fragment and shows or adds the new one. The home balance is queried again on each switch to it,
 * on resume and on the header's refresh. Back and the header button tagged 0 return to mode 0, or
 * close the activity when already in mode 0.
 */
package com.android.dazhihui.ui.delegate.screen.nationaldebt;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCancel;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryMenu;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

/**
 * 国债逆回购
 *
 */
public class NationalDebtMain extends DelegateBaseActivity implements NationalDebt.OnMenuSwitchListener,
		DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {

	public DzhHeader header;
	private int currentMode = 0; // 当前模式
	private BaseFragment currentFragment;
	private Bundle extras;
	private String money;
	/**
	 * Mode of the last switch; compared with the target only to pick the slide direction when
	 * forceClean is true.
	 */
	private int lastMode;
	private FragmentManager fragmentManager;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_nationaldebt_main);
		// initData reads "money" from these extras, so the starting intent must carry extras.
		extras = getIntent().getExtras();
		initViews();
		initData();
	}

	/**
	 * Queries the balance again each time the activity resumes while the home page is current.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 刷新资金余额
		if (currentFragment instanceof NationalDebt)
			((NationalDebt) currentFragment).queryBalance();
	}

	private void initViews() {
		header = (DzhHeader) findViewById(R.id.trade_header);
	}

	/**
	 * Modes other than 0 to 2 leave the title unchanged.
	 */
	public void updateTitle() {
		switch (currentMode) {
		case 0:
			header.setTitle(getResources().getString(R.string.TradeMenu_NationalDebtReverseRepurchase));
			break;
		case 1:
			header.setTitle("撤单");
			break;
		case 2:
			header.setTitle("查询");
			break;
		}

	}

	private void initData() {
		money = extras.getString("money");
		header.setup(this, this);
		fragmentManager = getSupportFragmentManager();
		// fragmentManager is set first because switchTo only updates the title while it is null.
		switchTo(currentMode, false);
	}

	@Override
	public void onMenuSwitch(int targetMode) {
		switchTo(targetMode, false);
	}

	/**
	 * Only the home page gets the "money" argument; the query menu gets type 1.
	 */
	private BaseFragment createFragment(int mode) {
		BaseFragment result = null;
		switch (mode) {
		case 0:
			result = new NationalDebt();
			Bundle bundle = new Bundle();
			bundle.putString("money", money);
			result.setArguments(bundle);
			break;
		case 1:
			result = new TradeCancel();
			break;
		case 2:
			result = new TradeQueryMenu();
			Bundle bundle2 = new Bundle();
			bundle2.putInt("type", 1);
			result.setArguments(bundle2);
			break;
		}
		return result;
	}

	/**
	 * forceClean only chooses the slide animation: moving to a lower mode than lastMode slides
	 * right, otherwise it slides left.
	 */
	private void switchTo(int targetMode, boolean forceClean) {
		currentMode = targetMode;
		updateTitle();
		BaseFragment oldFragment = currentFragment;
		if (fragmentManager != null) {
			BaseFragment newFragment = findOrCreateFragment(fragmentManager, targetMode);
			currentFragment = newFragment;
			FragmentTransaction ft = fragmentManager.beginTransaction();

			if (forceClean) {
				if (lastMode > targetMode) {
					ft.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit); // 左右切换效果
				} else {
					ft.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit);
				}
			}

			if (oldFragment != null) {
				oldFragment.stopRequests();
				ft.hide(oldFragment);
			}

			if (!newFragment.isAdded()) {
				// The tag is the mode number as text, which findOrCreateFragment uses to reuse
				// this instance on later switches.
				ft.add(R.id.trade_content, newFragment, "" + targetMode);
			} else {
				ft.show(newFragment);
			}

			lastMode = targetMode;
			if (currentFragment != null) {
				currentFragment.restartRequests();
			}

			// Runs before the commit; if the reply arrives before the fragment is added,
			// NationalDebt.handleResponse drops it.
			if (currentFragment instanceof NationalDebt)
				((NationalDebt) currentFragment).queryBalance();

			// Unlike commit, this does not throw when the activity state has already been saved;
			// the change may then be lost on restore.
			ft.commitAllowingStateLoss(); // 移除或还原页面
		}
	}

	private BaseFragment findOrCreateFragment(FragmentManager supportFragmentManager, int mode) {
		BaseFragment fragment = (BaseFragment) supportFragmentManager.findFragmentByTag("" + mode);
		return fragment == null ? createFragment(mode) : fragment;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back from cancel or query returns to the home page, and back on the home page finishes
		// the activity; false is returned for every key.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (currentMode == 0) {
				finish();
			} else {
				switchTo(0, false);
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onHeaderButtonClick(View v) {
		// Tag 0 acts like back; any other tag refreshes the balance when the home page is current.
		// The click is always reported as handled.
		switch ((int) (v.getTag())) {
		case 0:
			if (currentMode == 0) {
				finish();
			} else {
				switchTo(0, false);
			}
			break;
		default:
			// 刷新资金余额
			if (currentFragment instanceof NationalDebt)
				((NationalDebt) currentFragment).queryBalance();
			break;
		}
		return true;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.style = 40;
		config.listener = this;
		config.title = getResources().getString(R.string.TradeMenu_NationalDebtReverseRepurchase);
		config.rightIcon = getResources().getDrawable(R.drawable.icon_refresh);
	}

	@Override
	public void setHeader(DzhHeader h) {
		this.header = h;
	}

	@Override
	protected void applyTheme(ScreenState screenState) {
		super.applyTheme(screenState);
		header.refresh();
	}

}
