/*
 * Binds rows of a horizontally scrollable stock table: keys 0 and 1 of each row map go into two
 * fixed text views, and keys 2 up to columnCount-1 go into generated TextViews inside
 * item_content. VHDragListView passes a shared scroll offset through setScrollOffset, and each
 * bound row scrolls item_content to it, so the fixed columns stay put while the rest move
 * together. Keys 3 and 5 are colored by sign, and the other columns are white.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;

import java.util.HashMap;
import java.util.List;

public class StockTableAdapter extends BaseAdapter implements VHDragListView.ScrollListener {
	private static int highlightColor = Color.parseColor("#ff9c00");
	private List<HashMap<Integer, String>> rows;
	private LayoutInflater inflater;
	/**
	 * Starts at 125 dp and is turned into pixels in the constructor: at density 2.0 it becomes 250
	 * px.
	 */
	private int itemWidth = 125;
	private int itemLayoutId;
	private int scrollOffset = 0;
	private boolean scrollable = false;
	private Context context;
	private Resources resources;
	private WindowManager windowManager;
	private Display display;
	private DisplayMetrics metrics;
	private int columnCount;

	public StockTableAdapter(Context context, int layoutId, int selectColumnCount, List<HashMap<Integer, String>> data) {
		this.context = context;
		this.itemLayoutId = layoutId;
		this.columnCount = selectColumnCount;
		this.rows = data;
		inflater = LayoutInflater.from(this.context);
		resources = this.context.getResources();
		windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		itemWidth = (int) (itemWidth*metrics.density);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			convertView = inflater.inflate(itemLayoutId, parent, false);
			LinearLayout itemContent = (LinearLayout) convertView.findViewById(R.id.item_content);
			ViewGroup.LayoutParams params = itemContent.getLayoutParams();
			// Content width is itemWidth times columnCount plus 20 px; with columnCount 7 and
			// itemWidth 250 that is 1770 px.
			params.width = itemWidth * columnCount + 20;
			itemContent.setLayoutParams(params);			
			// Text views are created only when a row view is first inflated, each tagged with its
			// key so recycled rows can find it again; recycling assumes columnCount has not
			// changed.
			for (int i = 2; i < columnCount; i++) {
				TextView textView = new TextView(context);
				textView.setWidth(itemWidth);
				textView.setTag(i);
				textView.setGravity(Gravity.CENTER_HORIZONTAL);
				textView.setSingleLine(true);
				textView.setTypeface(Typeface.DEFAULT_BOLD);//加粗
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				// A missing key shows "--" in white; keys above 6 get no color from this switch.
				if (rows.get(position).get(i) != null) {
					String text = rows.get(position).get(i);
					textView.setText(text);
					switch (i) {
	                    case 2:
	                        textView.setTextColor(-1);
	                        break;
	                    case 3:
	                        textView.setTextColor(colorForValue(text));
	                        break;
	                    case 4:
	                        textView.setTextColor(-1);
	                        break;
	                    case 5:
	                        textView.setTextColor(colorForValue(text));
	                        break;
	                    case 6:
	                        textView.setTextColor(-1);
	                }
				} else {
					textView.setText("--");
					textView.setTextColor(-1);
				}
				itemContent.addView(textView);
			}
		} else {
			LinearLayout itemContent = (LinearLayout) convertView.findViewById(R.id.item_content);
			for (int i = 2; i < columnCount; i++) {
				// findViewWithTag matches the boxed Integer tag set at creation by equals, so key
				// i returns the view made for key i.
				TextView textView = (TextView) itemContent.findViewWithTag(i);
				if (rows.get(position).get(i) != null) {
					String text = rows.get(position).get(i);
					textView.setText(text);
					switch (i) {
					case 2:
						textView.setTextColor(Color.WHITE);
						break;
					case 3:
						textView.setTextColor(colorForValue(text));
						break;
					case 4:
						textView.setTextColor(Color.WHITE);
						break;
					case 5:
						textView.setTextColor(colorForValue(text));
						break;
					case 6:
						textView.setTextColor(Color.WHITE);
					}
				} else {
					textView.setText("--");
					textView.setTextColor(-1);
				}
			}
		}
		// Null rows and missing keys both show "--" in the fixed columns.
		TextView lockTextView1 = (TextView) convertView.findViewById(R.id.item_lock_tv1);
		TextView lockTextView2 = (TextView) convertView.findViewById(R.id.item_lock_tv2);
		if (rows.get(position) != null && rows.get(position).get(0) != null) {
			lockTextView1.setText(rows.get(position).get(0));
		} else {
			lockTextView1.setText("--");
		}
		if (rows.get(position) != null && rows.get(position).get(1) != null) {
			lockTextView2.setText(rows.get(position).get(1));
		} else {
			lockTextView2.setText("--");
		}
		View contentView = convertView.findViewById(R.id.item_content);
		// Applies the latest shared offset, so rows bound after a scroll line up with the rows
		// already on screen.
		contentView.scrollTo(scrollOffset, 0);
		return convertView;
	}
	
	@Override
	public void setScrollOffset(int scrollOffset) {
		this.scrollOffset = scrollOffset;
	}
	
	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Parses the text as a number: "1.5" gives red, "-0.3" gives green, and "0" or text that fails
	 * to parse such as "--" or "3.2%" stays white.
	 */
	private int colorForValue(String value) {
        int color = Color.WHITE;
        try {
            double val = Double.parseDouble(value);
            if (val > 0) {
                color = Color.RED;
            } else if (val < 0) {
                color = Color.GREEN;
            }
        } catch (NumberFormatException e) {
        }
        return color;
    }
}
