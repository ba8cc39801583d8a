/*
 * Lists MarketVo entries by name in a popup list, with one inflated ui_popup_list_item row per
 * entry and a holder that caches the row's title TextView. Rows are recycled through the view tag,
 * and the title color is chosen on every bind from the app's current color theme.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.R;

import java.util.List;

public class MarketListAdapter2 extends BaseAdapter {
	private LayoutInflater inflater;
	private List<MarketVo> items;

	@Override
	public Object getItem(int position) {
		return this.getItemAt(position);
	}

	public MarketListAdapter2(Context context, List<MarketVo> items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * 根据位置获取行情对象
	 * @param position 行情对象的索引
	 * @return 行情对象
	 */
	public MarketVo getItemAt(int position) {
		// Throws if position is outside the list. The list passed to the constructor is kept by
		// reference, so changes to it appear after notifyDataSetChanged.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MarketListViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ui_popup_list_item, null);
			holder = new MarketListViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (MarketListViewHolder) convertView.getTag();
		}
		
		// Set on every bind, not only at inflation, so a recycled row follows a theme change:
		// black text for the WHITE theme and white text otherwise.
		if (ServerConnectionManager.getInstance().getColorTheme() == ScreenState.WHITE) {
			holder.titleView.setTextColor(Color.BLACK);
		} else {
			holder.titleView.setTextColor(Color.WHITE);
		}

		MarketVo vo = items.get(position);
		holder.titleView.setText(vo.getName());
		
		return convertView;
	}

	static class MarketListViewHolder {
		TextView titleView;
	}
}
