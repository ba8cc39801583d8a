/*
 * Shows a tabbed screen for one finance column. The launching intent's extras supply a title, a
 * header image URL and an introduction. initFragments builds one fragment for each tab title that
 * matches a known string resource, and passes the introduction or title through its arguments. A
 * receiver registered in init and removed in onDestroy listens for music broadcasts and redraws
 * the bottom layout and the visible list. The header shows a refresh icon only while the program
 * fragment is current, and that button asks the fragment to reload its programs.
 */
package com.pelnotra.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.image.ImageLoader;
import com.android.dazhihui.R;
import com.pelnotra.util.MusicHelper;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/**
 * 金融-主界面
 */
public class FinanceMain extends TradeTabBaseActivity {
	
	/**
	 * Set from the intent extras in setupTabs, and left null when the intent has no extras.
	 */
	private String title;
	private String url;
	private String introduction;
	
	private ImageView topImage;

	@Override
	protected void init(Bundle savedInstanceState) {
		
		// The extras are read before super.init, so any header or fragment setup it starts already
		// sees the title, url and introduction.
		setupTabs();
		super.init(savedInstanceState);
		setIndicatorEnabled(true);
		setBottomLayoutVisible(true);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.android.dazhihui.MUSIC");
		// The receiver only accepts broadcasts from senders holding this permission, which is a
		// prefix from MusicHelper plus a string resource.
		String perm = MusicHelper.getPermissionPrefix(this) + getResources().getString(R.string.dzh_permission_fm_br);
		registerReceiver(musicReceiver, filter, perm, null);
	}
	
	@Override
	public void onDestroy() {
		
		// Matches the registerReceiver call in init, so the receiver does not stay registered
		// after the activity is destroyed.
		this.unregisterReceiver(musicReceiver);
		super.onDestroy();
	}
	
	private void setupTabs() {
		
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Missing keys fall back to empty strings; the introduction is read under the key
				// "intruduce".
				title = bundle.getString("title", "");
				url = bundle.getString("url", "");
				introduction = bundle.getString("intruduce", "");
			}
		}
	}
	
	@Override
	public int getDefaultTabIndex() {

		// The screen opens on the tab at index 1 of the finance_details array, not the first tab.
		return 1 ;
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		
		LayoutInflater mInflater = LayoutInflater.from(FinanceMain.this);
		// The inflated layout replaces whatever content view super.initViews set.
		RelativeLayout tabLyt = (RelativeLayout) mInflater.inflate(R.layout.finance_top_layout, null);
		this.setContentView(tabLyt);
		
		topImage = (ImageView) tabLyt.findViewById(R.id.top_iv);
		// With no URL the top image is hidden; with one it is shown at once and resized when the
		// bitmap arrives.
		if (!TextUtils.isEmpty(url)) {
			topImage.setVisibility(View.VISIBLE);
			ImageLoader.getInstance(this).load(url, new ImageLoader.ImageCallback() {
				
				@Override
				public void onLoaded(String url, byte[] data) {
					
					Bitmap bitmap = decodeBitmap(data);
					if (bitmap != null) {
						int mWidth = bitmap.getWidth();
						int mHeight = bitmap.getHeight();
						// The height is bitmapHeight * fontSizeLevel / bitmapWidth in integer
						// arithmetic; for example, a 400x200 bitmap at level 4 gives 200 * 4 / 400
						// = 2.
						RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.FILL_PARENT, (mHeight * ServerConnectionManager.getInstance().getFontSizeLevel() / mWidth));
						topImage.setLayoutParams(topParams);
						topImage.setImageBitmap(bitmap);
					}
				}
			});
		} else {
			topImage.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns null for null data or when BitmapFactory cannot decode the bytes.
	 */
	private Bitmap decodeBitmap(byte[] data) {
		
		Bitmap bitmap = null;
		
		if (data != null) {
			ByteArrayInputStream input = new ByteArrayInputStream(data);
			bitmap = BitmapFactory.decodeStream(input);
		}
		
		return bitmap;
	}

	@Override
	public String getHeaderTitle() {
		
		return title;
	}

	@Override
	public int getTabArrayResId() {
		
		return R.array.finance_details;
	}

	@Override
	public void initFragments(ArrayList<Fragment> mFragments) {
		
		// Each tab title is compared with three string resources. A title that matches none adds
		// no fragment, so mFragments can end up shorter than the tab array.
		String tabTitle = null;
		Resources r = getResources();
		
		// The same Bundle object is given to every fragment, so each one sees every key put into
		// it, whether before or after its own setArguments call.
		Bundle bundle = new Bundle();
		String[] tabTitles = getTabTitles();
		for (int i = 0; i < tabTitles.length; i++) {
			tabTitle = tabTitles[i];
			if (tabTitle.equals(r.getString(R.string.finance_detail))) {
				Fragment fragment = new FinanceDetailFragment();
				bundle.putString("intruduce", introduction);
				fragment.setArguments(bundle);
				mFragments.add(fragment);
			} else if (tabTitle.equals(r.getString(R.string.finance_program))) {
				Fragment fragment = new FinanceProgramFragment();
				bundle.putString("title", title);
				fragment.setArguments(bundle);
				mFragments.add(fragment);
			} else if (tabTitle.equals(r.getString(R.string.finance_download))) {
				Fragment fragment = new FinanceDownloadFragment();
				bundle.putString("title", title);
				fragment.setArguments(bundle);
				mFragments.add(fragment);
			}
		}
	}
	
	@Override
	public boolean onHeaderButtonClick(View v) {
		
		super.onHeaderButtonClick(v);
		// Header buttons carry their index as an Integer tag. Index 0 closes the screen, and index
		// 3 reloads programs only when the program tab is showing.
		int id = ((Integer) v.getTag()).intValue();
		
		switch (id) {
		case 0:
			finish();
			break;
		case 3:
			BaseFragment baseFragment = getCurrentFragment();
			if (baseFragment != null && baseFragment instanceof FinanceProgramFragment) {
				((FinanceProgramFragment) baseFragment).requestPrograms();
			}
			break;
		}
		
		return false;
	}
	
	@Override
	public void configureHeader(Context context,
			DzhHeader.HeaderConfig headerConfig) {

		super.configureHeader(context, headerConfig);
		// When no fragment is current, the header gets the same style as for non-program tabs.
		if (getCurrentFragment() == null || !(getCurrentFragment() instanceof FinanceProgramFragment)) {
			headerConfig.style = 40;
		} else {
			headerConfig.style = 8232;
			headerConfig.rightIcon = getResources().getDrawable(R.drawable.icon_refresh);
		}
		headerConfig.title = getHeaderTitle();
		// Header clicks come back to this activity's onHeaderButtonClick.
		headerConfig.listener = this;
	}
	
	/**
	 * Handles the broadcast registered in init. It always refreshes the bottom layout, then
	 * redraws the list of the current fragment if that fragment is a program or download fragment
	 * with an adapter.
	 */
	private BroadcastReceiver musicReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.android.dazhihui.MUSIC")) {
				Bundle bundle = intent.getExtras();
				bundle.getInt("status");
				BaseFragment fragment = getCurrentFragment();
				FinanceProgramFragment fpFragment = null;
				FinanceDownloadFragment fdgFragment = null;
				if (fragment instanceof FinanceProgramFragment) {
					fpFragment = (FinanceProgramFragment) fragment;
				} else if (fragment instanceof FinanceDownloadFragment) {
					fdgFragment = (FinanceDownloadFragment) fragment;
				}
				getBottomLayout().refresh();
				if (fpFragment != null) {
					if (fpFragment.getAdapter() != null) {
						fpFragment.getAdapter().notifyDataSetChanged();
					}
				}
				if (fdgFragment != null) {
					if (fdgFragment.getAdapter() != null) {
						fdgFragment.getAdapter().notifyDataSetChanged();
					}
				}
			}
		}
	};
	
}
