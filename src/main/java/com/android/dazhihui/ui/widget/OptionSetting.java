/*
 * A screen that lets the user choose which options are shown and which are hidden. It uses two
 * lists backed by the OptionSettings singleton. Tapping a row's icon moves that option to the
 * other list, except the first four shown options, which cannot be moved. Reset reloads both lists
 * from the defaults, and OK saves both current lists and shows a toast. The header background
 * follows the black or white theme.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.OptionSettings;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

public class OptionSetting extends BaseActivity implements View.OnClickListener{
	

	private View header ;
	private View backButton;
	private TextView resetButton;
	private TextView okButton;
	private ListView setListView;
	private ListView hideListView;
	private OptionAdapter hideAdapter;
	private OptionAdapter setAdapter;
	private LayoutInflater inflater;


	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.option_setting_activity);
		
		header = findViewById(R.id.header);
		backButton = findViewById(R.id.head_menu_left);
		backButton.setOnClickListener(this);
		resetButton = (TextView) findViewById(R.id.reset);
		okButton = (TextView) findViewById(R.id.ok);
		setListView = (ListView) findViewById(R.id.set_lv);
		hideListView = (ListView) findViewById(R.id.hide_lv);
		// Mode 0 drives the shown list with remove icons; mode 1 drives the hidden list with add
		// icons.
		setAdapter = new OptionAdapter(this, 0);
		hideAdapter = new OptionAdapter(this, 1);
		setListView.setAdapter(setAdapter);
		hideListView.setAdapter(hideAdapter);
		resetButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		setAdapter.setItems(OptionSettings.getInstance().getShowOptions());
		hideAdapter.setItems(OptionSettings.getInstance().getHideOptions());
	}
	
	@Override
	protected void applyTheme(ScreenState state) {
		super.applyTheme(state);
		if(state != null) {
			switch (state) {
			case BLACK:
				// The BLACK theme paints the header with the black head colour through hide(), and
				// WHITE uses the white colour through show().
				hide();
				break;
			case WHITE:
				show();
				break;
			}
		}
	}
	
	private void show() {
		if(header != null) {
			header.setBackgroundColor(getResources().getColor(R.color.theme_white_head_bg_color));
		}
	}
	
	private void hide() {
		if(header != null) {
			header.setBackgroundColor(getResources().getColor(R.color.theme_black_head_bg_color));
		}
	}
	
	class OptionAdapter extends BaseAdapter {
		private class ViewHolder {
			private TextView label;
			private ImageView icon;
		}
		int mode = 0;
		List<String> items = new ArrayList<String>();
		Context context;
		public OptionAdapter(Context context, int mode) {
			this.context = context;
			this.mode = mode;
			// Both adapters assign the activity's single inflater field; the second constructor
			// simply overwrites it with an equivalent inflater.
			inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * The list is held by reference, so moveItem's edits through getItems change exactly what
		 * this adapter displays.
		 */
		public void setItems(List<String> items) {
			this.items = items;
			this.notifyDataSetChanged();
		}
		
		public List<String> getItems() {
			return items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater
						.inflate(R.layout.option_setting_list_item, null);
				holder.label = (TextView) convertView.findViewById(R.id.text);
				holder.icon = (ImageView) convertView.findViewById(R.id.set_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.label.setText(items.get(position));
			if (mode == 0) {
				// In the shown list, positions 0–3 get the non-removable icon; every hidden row
				// gets the add icon.
				if ( position == 0 || position == 1 ||  position == 2 || position == 3 ) {
					// The first four shown entries are fixed and cannot be removed
					holder.icon.setImageResource(R.drawable.deleta_not_option);
				}else{
					holder.icon.setImageResource(R.drawable.deleta_option);
				}
			} else {
				holder.icon.setImageResource(R.drawable.add_option);
			}
			// Rows are recycled, so the position is stored on the icon and read back at click time
			// rather than taken from this call.
			holder.icon.setTag(R.id.tag_first, position);
			holder.icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int pos = (Integer)v.getTag(R.id.tag_first);
					if ( mode == 0 ) {
						// The first four shown entries are fixed and cannot be removed
						if ( pos == 0 || pos == 1 ||  pos == 2 || pos == 3 ) {
							return ;
						}
					}
					moveItem(pos, mode);
				}
			});
			return convertView;
		}
		
	}

	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if ( id == R.id.head_menu_left) {
			finish();
		} else if ( id == R.id.reset ) {
			// After resetting, both adapters are reloaded from the settings, because each holds
			// its own list reference.
			OptionSettings.getInstance().resetToDefaults();
			setAdapter.setItems(OptionSettings.getInstance().getShowOptions());
			hideAdapter.setItems(OptionSettings.getInstance().getHideOptions());
		} else if ( id == R.id.ok ) {
			// Only OK persists; moves made with the icons change nothing stored until then.
			OptionSettings.getInstance().saveOptions(setAdapter.getItems(), hideAdapter.getItems());
			Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Removes the item from one list and inserts it into the other, then refreshes both. Both
	 * adapters must be notified because each list changed.
	 */
	public void moveItem(int postion, int mode) {
		if ( mode == 0 ) {
			String item = setAdapter.getItems().remove(postion);
			// The target index is the option's index in the full option list minus the clicked
			// position. For example, an option at index 5 clicked at position 2 is inserted at
			// index 3.
			int index = indexOfOption(item) - postion;
			hideAdapter.getItems().add(index, item);
		} else {
			String item = hideAdapter.getItems().remove(postion);
			int index = indexOfOption(item) - postion;
			setAdapter.getItems().add(index, item);
		}
		setAdapter.notifyDataSetChanged();
		hideAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Linear search through getAllOptions using equals.
	 */
	private int indexOfOption(String option) {
		for ( int i = 0; i < OptionSettings.getInstance().getAllOptions().length; ++i ) {
			if ( OptionSettings.getInstance().getAllOptions()[i].equals(option) ) {
				return i;
			}
		}
		// If the option is not found, a warning toast is shown and 0 is returned, so the item goes
		// to index 0 minus its position.
		Toast.makeText(this, "设置异常", Toast.LENGTH_LONG).show();
		return 0;
	}
}
