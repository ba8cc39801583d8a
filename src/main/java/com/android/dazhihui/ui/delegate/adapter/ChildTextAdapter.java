/*
 * Shows one list row per string in an array, using the child_tv text of the ui_expandable_child
 * layout. New rows are inflated once and their TextView cached in a ViewHolder set as the tag;
 * recycled rows hand that holder back, so each call after the first only runs setText.
 */
package com.android.dazhihui.ui.delegate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.dazhihui.R;

public class ChildTextAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private String[] items;

	public ChildTextAdapter(Context context, String[] items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {

		return this.items.length;
	}

	@Override
	public Object getItem(int position) {

		return items[position];
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ui_expandable_child, null);
			viewHolder = new ViewHolder();
			viewHolder.childTextView = (TextView) convertView.findViewById(R.id.child_tv);
			convertView.setTag(viewHolder);
		} else {
			// Rows reaching this branch were built by the branch above, so their tag is always the
			// ViewHolder set there.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.childTextView.setText(items[position]);
		return convertView;
	}

	private class ViewHolder {
		TextView childTextView;
	}
}
