/*
 * Builds a PopupWindow that holds a ListView of text items and reports which item the user taps.
 * The constructor measures every item to size the list to the widest one, sets up the adapter and
 * click handler, and creates a focusable window with a background. The adapter reads the helper's
 * items field on every call, so showAsDropDown refreshes it before showing. A tap passes the
 * position and text to the listener and dismisses the window.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.util.DrawUtil;
import com.android.dazhihui.R;

import java.util.ArrayList;

public class PopupMenuHelper {
   /**
    * Starts empty so that a null list passed to the constructor still gives a menu with no rows.
    */
   private ArrayList<String> items = new ArrayList<String>();
   private PopupWindow popupWindow;
   private LayoutInflater inflater;
   private View popupView;
   private ListView listView;
   private Activity activity;
   /**
    * Width in pixels of the widest item as measured in init; it is also the lower bound for
    * setWidth.
    */
   private int maxWidth = 0;
	/**
	 * 列表项点击回调
	 */
	private OnMenuItemSelectedListener itemSelectedListener;
	/**
	 * 文字颜色
	 */
	private int textColor = Color.WHITE;
	/**
	 * 适配器
	 */
	private MenuAdapter adapter;
	
	/**
	 * 设置监听器
	 */
	public void setItemSelectedListener(OnMenuItemSelectedListener listener) {
		this.itemSelectedListener = listener;
	}

	public PopupMenuHelper(BaseActivity activity, ArrayList<String> items) {
		if (items != null)
			this.items = items;
		init(activity);
	}

	private void init(Activity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		// The text size used for measuring is scaled from the nav bar height, e.g. a height of 640
		// gives 640 * 15 / 320 = 30.
		int width = ((ServerConnectionManager.getInstance().getNavBarHeight()) * 15) / 320;
		popupView = inflater.inflate(R.layout.menu_list_layout, null);
		listView = (ListView) popupView.findViewById(R.id.menu_list_listview);
		for (int i = 0; i < this.items.size(); i++) {
			// Keeps the largest measured width; with no items maxWidth stays 0.
			if (this.maxWidth < DrawUtil.measureTextWidthSized(this.items.get(i), width)) {
				this.maxWidth = DrawUtil.measureTextWidthSized(this.items.get(i), width);
			}
		}
		listView.setLayoutParams(new LinearLayout.LayoutParams(this.maxWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		adapter = new MenuAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickHandler());
		popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_menu_list));
	}

	/**
	 * 设置字体颜色
	 */
	public void setTextColor(int color) {
		this.textColor = color;
	}
	
	/**
	 * 设置背景图
	 */
	public void setBackgroundRes(int resId) {
		popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(resId));
	}
	/**
	 * 设置列表数据
	 */
	public void setItems(ArrayList<String> items) {
		// Only the list is replaced; maxWidth and the list width measured in init are not
		// recomputed.
		this.items = items;
	}
	
	/**
	 * 显示弹出窗口
	 */
	public void showAsDropDown(View parent) {
		if( adapter != null ) {
			adapter.refresh(); // 显示列表之前刷新
		}
		popupWindow.showAsDropDown(parent, 0, 0);
	}
	/**
	 * 调整显示窗口宽度
	 */
	public void setWidth(int width) {
		// Widths smaller than the widest measured item are ignored.
		if (listView != null && width >= this.maxWidth) {
			listView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	class MenuAdapter extends BaseAdapter {
		private class MenuAdapterViewHolder {
			TextView titleView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuAdapterViewHolder holder;
			// A recycled view without a holder tag is inflated again instead of being cast.
			if (convertView == null || (convertView != null && convertView.getTag() == null)) {
				holder = new MenuAdapterViewHolder();
				convertView = inflater.inflate(R.layout.menu_list_listview_item, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.menu_list_item_text);
				convertView.setTag(holder);
			} else {
				holder = (MenuAdapterViewHolder) convertView.getTag();
			}
			// If items has shrunk since the last refresh, rows past its end keep their previous
			// text instead of reading beyond the list.
			if (position < PopupMenuHelper.this.items.size()) {
				holder.titleView.setText(PopupMenuHelper.this.items.get(position));
				holder.titleView.setTextColor(textColor);
			}

			convertView.setTag(holder);
			return convertView;
		}

		public void refresh() {
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return PopupMenuHelper.this.items == null ? 0 : PopupMenuHelper.this.items.size() ;
		}

		@Override
		public Object getItem(int position) {
			return PopupMenuHelper.this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	class ItemClickHandler implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (itemSelectedListener != null) {
				// The text comes from the adapter, which is the current items entry at that
				// position.
				itemSelectedListener.onItemSelected(position, (String) parent.getAdapter().getItem(position));
			}
			// Dismissed after every tap, whether or not a listener is set.
			popupWindow.dismiss();
		}
	}

	/**
	 * 监听器定义
	 */
	public interface OnMenuItemSelectedListener {
		void onItemSelected(int position, String title);
	}
}
