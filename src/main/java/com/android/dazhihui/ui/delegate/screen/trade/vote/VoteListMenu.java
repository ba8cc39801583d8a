/*
 * Activity showing the vote main menu: entries from the TradeVoteMenu string array, numbered "1.",
 * "2." and so on, in a list. A tap reads the row's text, removes the number prefix, and compares
 * the rest with two resource strings. A match on the meeting string opens
 * VoteShareholderMeetingChioceScreen. A match on the meeting-result string opens
 * TradeQueryActivity with its query settings in a bundle. Any other entry does nothing.
 */
package com.android.dazhihui.ui.delegate.screen.trade.vote;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryActivity;
import com.android.dazhihui.ui.delegate.screen.vote.VoteShareholderMeetingChioceScreen;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

/**
 * 投票主菜单界面
 */
public class VoteListMenu extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {

	private DzhHeader header;
	private MenuAdapter menuAdapter;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trademenu_layout);

		ListView listview = (ListView) findViewById(R.id.TradeMenu_ListView);

		// 添加头部标题栏
		header = (DzhHeader) findViewById(R.id.addTitle);
		header.setup(this, this);

		String[] items;
		items = getResources().getStringArray(R.array.TradeVoteMenu);
		for (int i = 0; i < items.length; i++) {
			// Adds a 1-based prefix, so an entry "A" at index 0 becomes "1.A".
			items[i] = (i + 1) + "." + items[i];
		}

		menuAdapter = new MenuAdapter(this, items);
		listview.setAdapter(menuAdapter);
		listview.setOnItemClickListener(new MenuItemClickListener());
	}

	class MenuItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The choice is made from the row's displayed text, not from the position.
			TextView label = (TextView) view.findViewById(R.id.child_tv);
			String menuStr = label.getText().toString();
			// Removes everything up to the first dot, turning "1.A" back into "A". With no dot,
			// indexOf gives -1 and the whole text is kept.
			menuStr = menuStr.substring(menuStr.indexOf(".") + 1);

			Resources resources = getResources();
			// 召开股东大会
			if (menuStr.equals(resources.getString(R.string.TradeMenu_VoteShareholderMeeting))) {
				startScreen(VoteShareholderMeetingChioceScreen.class);
			}
			// 查询大会决议
			else if (menuStr.equals(resources.getString(R.string.TradeMenu_VoteShareholderMeeting_Result))) {
				Bundle bundle = new Bundle();
				// These extras tell TradeQueryActivity which query to run and what to show as its
				// name; name_Mark carries the menu text without its number.
				bundle.putInt("id_Mark", 12886);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", menuStr);
				startScreen(TradeQueryActivity.class, bundle);
			}

		}
	}

	class MenuAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private String[] items;

		public MenuAdapter(Context c, String items[]) {
			inflater = LayoutInflater.from(c);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int pos) {
			return items[pos];
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			MenuItemHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.ui_expandable_child3, null);
				holder = new MenuItemHolder();
				holder.label = (TextView) convertView.findViewById(R.id.child_tv);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv);
				convertView.setTag(holder);
			} else {
				holder = (MenuItemHolder) convertView.getTag();
			}
			// The text set here includes the number prefix that the click handler strips off.
			holder.label.setText(items[pos]);
			return convertView;
		}

		class MenuItemHolder {
			TextView label;
			ImageView icon;
		}
	}

	@Override
	public boolean onHeaderButtonClick(View v) {
		// Only tag index 0 is handled; it closes the menu.
		int index = (Integer) v.getTag();
		switch (index) {
		case 0:
			finish();
			break;
		}
		// Returns false whichever button was pressed.
		return false;

	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		// The title is the same resource string used to match the meeting menu entry.
		String titleStr = getResources().getString(R.string.TradeMenu_VoteShareholderMeeting);
		config.style = 40;
		config.title = titleStr;
		config.listener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	protected void applyTheme(ScreenState screenState) {
		super.applyTheme(screenState);
		// Refreshes the header after the base class applies the new theme.
		header.refresh();
	}

}
