/*
 * Shows a tab strip over a content area and swaps in a MarginQueryFragment for the selected tab.
 * Tab labels come from the MarginBdzqMenu array. A clicked label is matched against two query-menu
 * strings to pick tab 1 or 2. showTab then recolors the labels, hides the old fragment and shows
 * or adds the new one. Fragments live in the activity's fragment manager with the tab number as
 * tag, so returning to a tab reuses its fragment.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.screen.BaseFragment;

public class MarginBdzqQueryMain extends DelegateBaseFragment {
	/**
	 * Tab numbers start at 1, unlike the zero-based tabViews indexes.
	 */
	private static final int initialTab = 1;

	private int lastTab;
	private int currentTab = initialTab;
	private TextView[] tabViews;
	private String[] menuTitles;
	private FragmentManager fragmentManager;

	private BaseFragment currentFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.trade_newstock_layout, container,
				false);
		bindTabViews(v);
		setTabListeners();
		initTabs();
		return v;
	}

	private void bindTabViews(View v) {
		tabViews = new TextView[3];
		tabViews[0] = (TextView) v.findViewById(R.id.tv_xgsg);
		tabViews[1] = (TextView) v.findViewById(R.id.tv_zqcx);
		tabViews[2] = (TextView) v.findViewById(R.id.tv_zqfq);
	}

	
	/**
	 * Highlights the label whose title matches currentTab, colors the others black and hides
	 * labels beyond the menu length; with a two-entry menu, for example, the third view is hidden.
	 * If the current tab's title is not in the menu, nothing changes.
	 */
	public void updateTabs(){
		menuTitles = getResources().getStringArray(R.array.MarginBdzqMenu);
		int index = indexOfTitle(titleForTab(currentTab));
		if (index != -1) {
			for (int i = 0; i < tabViews.length; i++) {
				if (i < menuTitles.length) {
					tabViews[i].setText(menuTitles[i]);
					tabViews[i].setTextColor(Color.BLACK);
					if (index == i) {
						tabViews[i]
								.setTextColor(0xFF3572F1);
					}
				} else {
					tabViews[i].setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * The first menu title selects the starting tab; if it matches neither query string,
	 * currentTab keeps its initial value of 1.
	 */
	private void initTabs() {
		fragmentManager = getActivity().getSupportFragmentManager();
		menuTitles = getResources().getStringArray(R.array.MarginBdzqMenu);
		selectTabByTitle(menuTitles[0]);
		showTab(currentTab, false);
	}

	private void setTabListeners() {
		TabClickListener listener = new TabClickListener();
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setOnClickListener(listener);
		}
	}

	/**
	 * Maps a title to tab 1 or 2; any other title leaves currentTab as it is.
	 */
	private void selectTabByTitle(String title) {
		if ((title.equals(getResources().getString(
				R.string.MarginCommonQueryMenu_KRZBD)))) {
			if (currentTab != 1) {
				currentTab = 1;
			}
		} else if (title.equals(getResources()
				.getString(R.string.MarginCommonQueryMenu_KRQBD))) {
			if (currentTab != 2) {
				currentTab = 2;
			}
		}
	}

	/*
	 * 根据tab创建对应类别的查询页面
	 */
	private BaseFragment createTabFragment(int cur) {
		// Tabs 1 and 2 get different category arguments; any other number yields a fragment with
		// no arguments.
		BaseFragment fragment = new MarginQueryFragment();
		Bundle bundle = new Bundle();
		switch (cur) {
		case 1:
			bundle.putInt("category", 12252);
			fragment.setArguments(bundle);
			break;
		case 2:
			bundle.putInt("category", 12254);
			fragment.setArguments(bundle);
			break;
		}

		return fragment;
	}

	/**
	 * Requests of the outgoing fragment are stopped before it is hidden, and the incoming fragment
	 * restarts its requests. The transaction allows state loss, so it still commits after state is
	 * saved. The animation direction depends on lastTab, but both callers here pass false.
	 */
	private void showTab(int cur, boolean smooth) {
		currentTab = cur;
		updateTabs();
		BaseFragment curFragment = currentFragment;
		if (fragmentManager != null) {
			BaseFragment fragment = findOrCreateFragment(fragmentManager, cur);
			currentFragment = fragment;

			FragmentTransaction ft = fragmentManager.beginTransaction();
			if (smooth) {
				if (lastTab > cur) {
					ft.setCustomAnimations(
							R.anim.slide_right_enter,
							R.anim.slide_right_exit);
				} else {
					ft.setCustomAnimations(
							R.anim.slide_left_enter,
							R.anim.slide_left_exit);
				}
			}
			if (curFragment != null) {
				curFragment.stopRequests();
				ft.hide(curFragment);
			}

			if (!fragment.isAdded()) {
				ft.add(R.id.trade_content, fragment, "" + cur);
			} else {
				ft.show(fragment);
			}
			lastTab = cur;
			if (currentFragment != null) {
				currentFragment.restartRequests();
			}
			ft.commitAllowingStateLoss();
		}
	}

	private BaseFragment findOrCreateFragment(FragmentManager fm, int cur) {
		// The tag is the tab number as text, the same tag showTab uses when adding, so a tab's
		// fragment is reused once it has been added.
		BaseFragment fragment = (BaseFragment) fm.findFragmentByTag("" + cur);
		if (fragment == null) {
			fragment = createTabFragment(cur);
		}
		return fragment;
	}

	/**
	 * Unknown tab numbers fall back to the first query string.
	 */
	private String titleForTab(int index) {
		String key = getResources().getString(
				R.string.MarginCommonQueryMenu_KRZBD);
		switch (index) {
		case 1:
			key = getResources().getString(
					R.string.MarginCommonQueryMenu_KRZBD);
			break;
		case 2:
			key = getResources().getString(
					R.string.MarginCommonQueryMenu_KRQBD);
			break;
		}
		return key;
	}

	/**
	 * Linear search that returns -1 when the title is absent; menuTitles must be loaded first.
	 */
	private int indexOfTitle(String title) {
		for (int i = 0; i < menuTitles.length; i++) {
			if (title.equals(menuTitles[i])) {
				return i;
			}
		}
		return -1;
	}

	class TabClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Selection goes by the clicked label's text, not its position. The current tab is
			// then shown again even if it did not change.
			int id = v.getId();
			if (id == R.id.tv_xgsg) {
				selectTabByTitle(tabViews[0].getText().toString());
			} else if (id == R.id.tv_zqcx) {
				selectTabByTitle(tabViews[1].getText().toString());
			} else if (id == R.id.tv_zqfq) {
				selectTabByTitle(tabViews[2].getText().toString());
			}
			showTab(currentTab, false);
		}

	}
}
