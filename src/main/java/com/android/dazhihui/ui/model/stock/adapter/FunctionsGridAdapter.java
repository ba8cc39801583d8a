package com.android.dazhihui.ui.model.stock.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.widget.CheckImageView;
import com.android.dazhihui.ui.widget.image.ImageLoader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs a grid of function shortcuts whose last cell is always drawn as an add button. setList
 * copies the items in and appends a placeholder with the add icon when the last item has a
 * function id. reorder moves one item and rebuilds tempList from the items that have ids. getView
 * picks a local icon from the parsed id, or loads imgurl over the network when no local icon
 * exists.
 */
public class FunctionsGridAdapter extends BaseAdapter {
	private List<FunctionItemInfo> list;
	private Context mContext;
	private List<FunctionItemInfo> tempList;

	public void setList(List<FunctionItemInfo> list) {
		this.list.clear();
		this.list.addAll(list);
		// 如果最后一条数据不是“＋”（即有功能id），那么再添加一条“＋”
		if (!TextUtils.isEmpty(list.get(list.size() - 1).getFunid())) {
			FunctionItemInfo dataBean = new FunctionItemInfo();
			dataBean.setIcon(R.drawable.add_func);
			dataBean.setFixed(true);
			dataBean.setRemovable(false);
			this.list.add(dataBean);
		}

		notifyDataSetChanged();
	}

	/**
	 * The given list is kept as is, not copied, so setList, removeItem and reorder also change the
	 * caller's list.
	 */
	public FunctionsGridAdapter(List<FunctionItemInfo> list, Context context) {
		if (list == null) {
			this.list = new ArrayList<FunctionItemInfo>();
		} else {
			this.list = list;
		}

		this.mContext = context;
	}

	public List<FunctionItemInfo> getData() {
		return list;
	}


	public void removeItem(int index) {
		list.remove(index);
	}

	/**
	 * Example: [A,B,C,+] dragged from 0 to 2 becomes [B,C,A,+] after the remove and insert, and
	 * tempList then holds B, C and A.
	 */
	public void reorder(int draggedPosition, int destinationPosition) {
		if (draggedPosition != destinationPosition) {
			FunctionItemInfo dataBean = list.remove(draggedPosition);
			if (tempList == null)
				tempList = new ArrayList<FunctionItemInfo>();
			list.add(destinationPosition, dataBean);
			tempList.clear();
			for (FunctionItemInfo itemInfo : list) {
				if (!TextUtils.isEmpty(itemInfo.getFunid()))
					tempList.add(itemInfo);
			}

			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.function_gridview_item, parent, false);
			
			holder.mName = (TextView) convertView.findViewById(R.id.text);
			holder.mImg = (CheckImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.mName.setText(list.get(position).getFunname());
		holder.mImg.setNewVisible(false);
		holder.mImg.setCheckImageVisibility(View.GONE);
		
		// functionId stays 0 when the id is empty or not a number, as for the add placeholder.
		int functionId=0;
		try {
			functionId=Integer.parseInt(list.get(position).getFunid());
		} catch (Exception e) {
			Functions.logException(e);
		}
		
		int resId = Functions.getFunctionIcon(functionId);
		if (resId != 0) {
			holder.mImg.setImage(mContext.getResources().getDrawable(resId));
		} else {
			// 网络取图
			ImageLoader.getInstance(mContext).displayImage(
					list.get(position).getImgurl(), holder.mImg.getImageView());
		}

		// Set after the icon logic so it wins; the last cell shows the add icon and no text
		// whatever item is stored there.
		if (position == list.size() - 1) {
			holder.mName.setText("");
			holder.mName.setVisibility(View.VISIBLE);
			holder.mImg.setImage(mContext.getResources().getDrawable(
					R.drawable.add_func));
		}

		return convertView;
	}

	class Holder {
		private TextView mName;
		CheckImageView mImg;
	}
}
