/*
 * Lists the K-line indicator names in their saved display order and persists that order when the
 * screen pauses. init copies the order array from IndicatorSettings into indicatorNames, which
 * backs the IndicatorAdapter shown by the drag list view. The adapter's remove and insert methods
 * edit that list and refresh the view. Each row's settings button opens that indicator's screen
 * through openSettingFor. onPause copies the list back into the original array by index and saves
 * it.
 */
package com.android.dazhihui.ui.screen.stock.klineindicator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.IndicatorSettings;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.KlineIndicatorDragListView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;

public class SettingKlineIndicator extends BaseActivity implements View.OnClickListener {

	private KlineIndicatorDragListView listView;
	private RelativeLayout header;
	private View backButton;
	/**
	 * Backing list for the adapter; its order is what onPause saves.
	 */
	private ArrayList<String> indicatorNames = new ArrayList<String>();

	/**
	 * The array read from settings; onPause overwrites it in place.
	 */
	private String[] indicatorArray = null;

	IndicatorSettings settings = null;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.setting_kline_indicator_activity);
		header = (RelativeLayout) findViewById(R.id.header);
		backButton = findViewById(R.id.head_menu_left);
		backButton.setOnClickListener(this);
		listView = (KlineIndicatorDragListView) findViewById(R.id.list);
		settings = IndicatorSettings.getInstance();
		if (settings != null) {
			indicatorArray = settings.getIndicatorOrder();
			indicatorNames.clear();
			// Copied into a separate list so adapter edits leave this array untouched until
			// onPause.
			for (String name : indicatorArray) {
				indicatorNames.add(name);
			}
			adapter = new IndicatorAdapter(this);
			listView.setAdapter(adapter);
		}
	}

	@Override
	protected void onPause() {
		settings = IndicatorSettings.getInstance();
		if (settings != null) {
			// Entries are copied by position, so the saved order follows the list; array slots at
			// or past the list's size keep their earlier names.
			for (int i = 0; i < indicatorNames.size(); i++) {
				indicatorArray[i] = indicatorNames.get(i);
			}
			settings.setIndicatorOrder(indicatorArray);

			super.onPause();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.head_menu_left) {
			finish();
		}
	}

	/**
	 * Maps a displayed name to its settings screen; names with no match, including the empty
	 * string, start nothing.
	 */
	public void openSettingFor(String name) {
		Functions.log("name = " + name);
		Intent intent = null;
		if ("VOL".equals(name)) {
			intent = new Intent(this, SettingVol.class);
		} else if ("MACD".equals(name)) {
			intent = new Intent(this, SettingMacd.class);
		} else if ("KDJ".equals(name)) {
			intent = new Intent(this, SettingKdj.class);
		} else if ("RSI".equals(name)) {
			intent = new Intent(this, SettingRsi.class);
		} else if ("BIAS".equals(name)) {
			intent = new Intent(this, SettingBias.class);
		} else if ("CCI".equals(name)) {
			intent = new Intent(this, SettingCci.class);
		} else if ("W&R".equals(name)) {
			intent = new Intent(this, SettingWr.class);
		}else if ("BOLL".equals(name)) {
			intent = new Intent(this, SettingBoll.class);
		} else if ("DMA".equals(name)) {
			intent = new Intent(this, SettingDma.class);
		} else if ("MA".equals(name)) {
			intent = new Intent(this, SettingMa.class);
		}

		if (intent != null) {
			startActivity(intent);
		}
	}

	private IndicatorAdapter adapter;

	public class IndicatorAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public IndicatorAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return indicatorNames.size();
		}

		public String getItemName(int position) {
			return indicatorNames.get(position);
		}

		public Object getItem(int positon) {
			return getItemName(positon);
		}

		@Override
		public long getItemId(int positon) {
			// The id is the position, so it changes whenever rows are moved.
			return positon;
		}

		public class ViewHolder {
			TextView nameText;
			ImageView setButton;
			ImageView dragButton;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (view == null) {
				view = inflater.inflate(R.layout.kline_indicator_item, null);
				viewHolder = new ViewHolder();
				viewHolder.nameText = (TextView) view.findViewById(R.id.value);
				viewHolder.setButton = (ImageView) view.findViewById(R.id.set);
				viewHolder.dragButton = (ImageView) view.findViewById(R.id.drag);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// The position is stored on the button on every bind because recycled rows reuse the
			// same button; the click handler reads it back from the tag.
			viewHolder.setButton.setTag(Integer.valueOf(position));
			viewHolder.setButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int position = (Integer) view.getTag();
					String settingName = indicatorNames.get(position);
					openSettingFor(settingName);
				}
			});

			// A null name is removed from the list, which also refreshes the view; an empty name
			// keeps its slot but hides the row.
			String name = indicatorNames.get(position);
			if (name == null) {
				removeAt(position);
			} else if (name.equals("")) {
				view.setVisibility(View.INVISIBLE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
			if (name != null) {
				if (name.equals("MA")) {
					// The suffix is for display only; the list still holds "MA", so openSettingFor
					// still finds SettingMa.
					name += "(均线)";
				}
				viewHolder.nameText.setText(name);
			}
			return view;
		}

		public void removeAt(int position) {
			// Positions past the end of the list are ignored.
			if (position <= indicatorNames.size() - 1) {
				indicatorNames.remove(position);
				notifyDataSetChanged();
			}
		}

		public void removeItem(String item) {
			if (item != null) {
				// ArrayList.remove(Object) drops only the first equal name and does nothing when
				// it is absent.
				indicatorNames.remove(item);
				notifyDataSetChanged();
			}
		}

		public void insertItem(String item, int position) {
			// Position may range from 0 to the list's size; any other value makes ArrayList throw.
			indicatorNames.add(position, item);
			notifyDataSetChanged();
		}
	}

	@Override
	protected void applyTheme(ScreenState screenState) {
		super.applyTheme(screenState);
		if (screenState != null) {
			switch (screenState) {
			case BLACK:
				// The black theme uses the menu item background color for the header.
				header.setBackgroundColor(getResources().getColor(R.color.menutem_bg_color));
				break;
			case WHITE:
				header.setBackgroundColor(getResources().getColor(R.color.theme_white_head_bg_color));
				break;
			default:
				break;
			}
		}

	}

}
