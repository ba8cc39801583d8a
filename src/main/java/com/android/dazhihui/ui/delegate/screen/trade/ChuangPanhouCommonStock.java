/*
 * Shows after-hours trading for the growth-board market under four tabs: buy, sell, cancel and
 * query. Each tab is a fragment in R.id.trade_content, tagged with its tab index so
 * FragmentManager can find it again. switchTab stops requests on the fragment being left and hides
 * it, then adds or shows the chosen one and restarts its requests. The header's refresh button
 * (tag 3) passes the refresh to whichever fragment the current tab holds. selectedTab and
 * currentFragment are the shared state that the click listener, switchTab and the header handler
 * all read.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.technology.TechnologyEntrust;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;

/**
 * 创业板盘后交易界面
 */
public class ChuangPanhouCommonStock extends DelegateBaseActivity implements
		DzhHeader.HeaderCallback, DzhHeader.OnHeaderItemListener {
	private FragmentManager fragmentManager;
	/**
	 * Labels are indexed by tab position and must match the order of tabViews.
	 */
	private final String[] tabLabels = { "盘后买入", "盘后卖出", "撤单", "查询" };
	private String[] tabTitles;
	/**
	 * selectedTab ranges over 0 to 3. lastTab remembers the previous index to pick the slide
	 * direction.
	 */
	private int selectedTab = 0, lastTab;
	private TextView[] tabViews;
	private BaseFragment currentFragment;
	public DzhHeader header;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_common_stock_layout);
		initViews();
		bindTabClicks();
		initHeaderAndTabs();
	}

	private void initViews() {
		header = (DzhHeader) findViewById(R.id.trade_header);
		// Index 0 is buy, 1 sell, 2 cancel and 3 query, the same numbering createTabFragment and
		// onHeaderButtonClick use.
		tabViews = new TextView[4];
		tabViews[0] = (TextView) findViewById(R.id.tv_buy);
		tabViews[1] = (TextView) findViewById(R.id.tv_sell);
		tabViews[2] = (TextView) findViewById(R.id.tv_cancel);
		tabViews[3] = (TextView) findViewById(R.id.tv_search);
		// The holdings tab view is hidden because this screen has only four tabs.
		findViewById(R.id.tv_cc).setVisibility(View.GONE);
	}

	public void updateTabs() {
		tabTitles = tabLabels;
		// Every tab is first reset to black 15sp text, then only the selected one is set to blue
		// 18sp, so the previous highlight is cleared.
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setText(tabTitles[i]);
			tabViews[i].setTextColor(0xff000000);
			tabViews[i].setTextSize(15f);
			if (selectedTab == i) {
				tabViews[i].setTextColor(getResources().getColor(
						R.color.bule_color));
				tabViews[i].setTextSize(18f);
			}
		}
		header.setTitle("创业板盘后交易");
	}

	private void initHeaderAndTabs() {
		header.setup(this, this);
		fragmentManager = this.getSupportFragmentManager();
		// fragmentManager must be set before this call, because switchTab only updates the tab
		// labels while it is null.
		switchTab(selectedTab, false);
	}

	private void bindTabClicks() {
		TabClickListener listener = new TabClickListener();
		for (int j = 0; j < this.tabViews.length; j++) {
			this.tabViews[j].setOnClickListener(listener);
		}
	}

	class TabClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			if (vid == R.id.tv_buy) {
				// Clicking the tab already selected returns at once: no reset and no fragment
				// switch.
				if (selectedTab == 0) {
					return;
				}
				selectedTab = 0;
			} else if (vid == R.id.tv_sell) {
				if (selectedTab == 1) {
					return;
				}
				selectedTab = 1;
			} else if (vid == R.id.tv_cancel) {
				if (selectedTab == 2) {
					return;
				}
				selectedTab = 2;
			} else if (vid == R.id.tv_search) {
				if (selectedTab == 3) {
					return;
				}
				selectedTab = 3;
			}
			// A buy or sell entrust fragment gets reset() before it is hidden; it stays added and
			// comes back on its next show.
			if (currentFragment instanceof TechnologyEntrust) {
				TechnologyEntrust frag = ((TechnologyEntrust) currentFragment);
				frag.reset();
			}
			switchTab(selectedTab, false);
		}
	}

	private BaseFragment createTabFragment(int index) {
		Bundle bundle = null;
		switch (index) {
		case 0:
			currentFragment = new TechnologyEntrust();
			bundle = new Bundle();
			// Buy and sell share TechnologyEntrust and differ only in "type": 0 for buy, 1 for
			// sell.
			bundle.putBoolean("category", true);
			bundle.putInt("type", 0);
			currentFragment.setArguments(bundle);
			return currentFragment;
		case 1:
			currentFragment = new TechnologyEntrust();
			bundle = new Bundle();
			bundle.putBoolean("category", true);
			bundle.putInt("type", 1);
			currentFragment.setArguments(bundle);
			return currentFragment;
		case 2:
			// List show mode 0 uses TradeQueryFragment with category 2 and special_flag 3. Any
			// other mode uses TradeCancel with no arguments.
			if (AppConfig.getListShowMode() == 0) {
				currentFragment = new TradeQueryFragment();
				bundle = new Bundle();
				bundle.putInt("category", 2);
				bundle.putInt("special_flag", 3);
				currentFragment.setArguments(bundle);
				return currentFragment;
			}
			currentFragment = new TradeCancel();
			return currentFragment;
		case 3:
			currentFragment = new TradeQueryMenu();
			bundle = new Bundle();
			bundle.putInt("type", 3);
			currentFragment.setArguments(bundle);
			return currentFragment;

		}

		return null;
	}

	private void switchTab(int index, boolean animated) {
		// The soft keyboard is hidden on every tab switch.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		selectedTab = index;
		updateTabs();
		// The outgoing fragment is captured before currentFragment is replaced, so it can be
		// stopped and hidden.
		BaseFragment previousFragment = currentFragment;
		if (fragmentManager == null) {
			return;
		}
		currentFragment = findOrCreateFragment(fragmentManager, index);
		FragmentTransaction tran = fragmentManager.beginTransaction();
		if (animated) {
			// Moving to a lower index slides right, for example lastTab 3 to index 1. Every call
			// here passes animated false, so no animation is set.
			if (lastTab > index) {
				tran.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit);
			} else {
				tran.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit);
			}
		}
		if (previousFragment != null) {
			// Requests are stopped before hiding, so a hidden tab no longer polls the network.
			previousFragment.stopRequests();
			tran.hide(previousFragment);
		}
		if (!currentFragment.isAdded()) {
			// The tag is the index as a string, for example "2" for the cancel tab.
			// findOrCreateFragment looks it up by this tag.
			tran.add(R.id.trade_content, currentFragment, "" + index);
		} else {
			tran.show(currentFragment);
		}

		lastTab = index;
		if (currentFragment != null) {
			// restartRequests is called before the transaction is committed.
			currentFragment.restartRequests();
		}
		tran.commit();
	}

	private BaseFragment findOrCreateFragment(FragmentManager fragmentManager, int index) {
		// Reusing the tagged fragment keeps each tab to one instance, so switching back keeps its
		// state.
		BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(""
				+ index);
		if (fragment == null) {
			fragment = createTabFragment(index);
		}
		return fragment;
	}

	@Override
	public boolean onHeaderButtonClick(View v) {
		int p = (Integer) v.getTag();
		switch (p) {
		case 0:
			this.finish();
			break;
		case 3:
			// Tabs 0 and 1 always hold TechnologyEntrust. Tab 2 may hold either cancel class, so
			// it checks the type. The query tab has no refresh.
			switch (selectedTab) {
			case 0:
			case 1:
				((TechnologyEntrust) currentFragment).refresh();
				return true;
			case 2:
				if (currentFragment instanceof TradeCancel) {
					((TradeCancel) currentFragment).refresh();
				} else if (currentFragment instanceof TradeQueryFragment) {
					((TradeQueryFragment) currentFragment).refreshData();
				}
				return true;
			default:
				return true;
			}
		}
		// Every header button reports the click as handled.
		return true;
	}

	@Override
	public void configureHeader(Context ctx, DzhHeader.HeaderConfig config) {
		config.style = 8232;
		config.listener = this;
		config.title = "撤单";
		config.rightIcon = getResources().getDrawable(R.drawable.icon_refresh);
	}

	@Override
	public void setHeader(DzhHeader header) {
		// Replaces the header field with the header the widget passes in.
		this.header = header;
	}

	@Override
	protected void applyTheme(ScreenState state) {
		super.applyTheme(state);
		header.refresh();
	}
}
