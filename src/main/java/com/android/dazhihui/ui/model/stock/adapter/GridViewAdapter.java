package com.android.dazhihui.ui.model.stock.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.util.DrawUtil;
import com.android.dazhihui.R;

/**
 * Shows grid cells from two parallel arrays, drawable ids and names; the count comes from ids, so
 * names must be at least as long. Type 3 inflates the layout with margins and every other type the
 * plain one. Each call scales the icon bitmap and sets the name. The secondary text color is
 * applied only when a cell is first inflated.
 */
public class GridViewAdapter extends BaseAdapter {

	private Integer[] ids; // 资源文件
	// 这个type判断加载哪个布局
	private int type;
	private String[] names;
	private Context mContext;
	private View childView;
	private LayoutInflater mInflater;
	private int color = Color.WHITE;

	public GridViewAdapter(Context context, int mType, Integer[] resids,
			String[] resnames) {
		this.type = mType;
		this.ids = resids;
		this.names = resnames;
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return ids.length;
	}

	public View getChild() {
		return childView;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not an id or name.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Unlike setNames, this does not call notifyDataSetChanged.
	 */
	public void setIds(Integer[] ids) {
		this.ids = ids;
	}

	public void setNames(String[] names) {
		this.names = names;
		notifyDataSetChanged();
	}

	/**
	 * Affects only cells inflated after this call, because recycled views skip the color step.
	 */
	public void setColor(int color) {
		this.color = color;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The bitmap is decoded again on every call, recycled views included, at scale 1.0.
		Bitmap bm = DrawUtil.scaleBitmapResource(mContext.getResources(),
				ids[position], 1.0F, 1.0F);
		Holder holder;
		if (convertView == null) {
			if (type == 3) {
				convertView = mInflater.inflate(
						R.layout.gridview_ele_margin, null);
			} else {
				convertView = mInflater.inflate(
						R.layout.gridview_ele, null);
			}
			holder = new Holder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.gridview_ele_img);
			holder.text = (TextView) convertView.findViewById(
					R.id.gridview_ele_tx);
			holder.text2 = (TextView) convertView.findViewById(
					R.id.gridview_ele_tx2);
			holder.text2.setTextColor(color);
			holder.text.setTextColor(mContext.getResources().getColor(R.color.caldroid_black));
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.gridview_ele_layout);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// childView ends up as the cell bound most recently.
		childView = convertView;
		holder.icon.setImageBitmap(bm);
		holder.text.setText(names[position]);
		holder.layout.setVisibility(View.GONE);
		return convertView;
	}

	class Holder {
		ImageView icon;
		TextView text;
		TextView text2;
		LinearLayout layout;
	}
}
