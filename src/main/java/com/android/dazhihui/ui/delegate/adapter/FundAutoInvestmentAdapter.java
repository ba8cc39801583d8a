/*
 * Renders a list of FundModel entries, each row showing the fund's name and code, a close icon, a
 * direction arrow and the fund's child strings laid out two to a row. setData supplies both the
 * list and the Activity that getView uses to inflate, build views and read the screen width.
 * Tapping the close icon hands that row's fund to the registered OnFundClickListener. Tapping the
 * arrow flips the fund's expand flag and calls notifyDataSetChanged, so the next getView pass
 * draws either every child or at most two rows; the flag lives in the model and so survives view
 * recycling.
 */
package com.android.dazhihui.ui.delegate.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.domain.FundModel;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;

public class FundAutoInvestmentAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount is zero and getView is not reached until setData supplies a list;
	 * the models in it have their expand flags changed in place.
	 */
	ArrayList<FundModel> funds = new ArrayList<FundModel>();
	OnFundClickListener listener;
	Activity activity;
	/**
	 * When nonzero, this drawable is put to the left of the fund name; at zero no drawable is
	 * applied.
	 */
	int nameIconRes;
	/**
	 * When nonzero, this image replaces the close icon's picture; at zero the view keeps the image
	 * it already has.
	 */
	int closeIconRes;

	/**
	 * Caches the five views looked up when a row is first inflated, so recycled rows skip
	 * findViewById.
	 */
	private class ViewHolder {

		ImageView directionView;
		TextView nameView;
		TextView codeView;
		ImageView closeView;
		LinearLayout contentLayout;
	}

	@Override
	public int getCount() {

		return funds.size();
	}

	@Override
	public Object getItem(int position) {

		return funds.get(position);
	}

	/**
	 * Must run before any row is drawn, since getView needs the activity for inflating and for the
	 * display width; notifyDataSetChanged makes the list rebuild its rows from the new data.
	 */
	public void setData(ArrayList<FundModel> funds, Activity activity) {

		this.funds = funds;
		this.activity = activity;
		this.notifyDataSetChanged();
	}

	public void setOnFundClickListener(OnFundClickListener listener) {
		this.listener = listener;
	}

	public void setCloseIconRes(int closeIconRes) {
		this.closeIconRes = closeIconRes;
	}

	/**
	 * Receives the fund whose close icon was tapped.
	 */
	public interface OnFundClickListener {
		public void onFundClick(FundModel fund);
	}

	@Override
	public long getItemId(int position) {

		// The position serves as the id, so it points at the same fund only while the list is
		// unchanged.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final LayoutInflater inflater = LayoutInflater.from(activity);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fund_auto_investment_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.codeView = (TextView) convertView.findViewById(R.id.tv_code);
			holder.closeView = (ImageView) convertView.findViewById(R.id.img_close);
			holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.linear_content);
			holder.directionView = (ImageView) convertView.findViewById(R.id.img_direction);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row still holds the child rows built for the fund it showed before;
			// clearing them first keeps them from piling up under the new fund's rows.
			holder.contentLayout.removeAllViews();
		}
		// Declared final so the click listeners below can capture this row's fund.
		final FundModel fund = funds.get(position);
		holder.nameView.setText(Functions.nonNull(fund.getFundName()));
		if (this.nameIconRes != 0) {
			Drawable d = activity.getResources().getDrawable(nameIconRes);
			holder.nameView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			holder.nameView.setCompoundDrawablePadding(4);
		}
		holder.codeView.setText(Functions.nonNull(fund.getFundCode()));
		if (this.closeIconRes != 0)
			holder.closeView.setImageResource(closeIconRes);
		// The tap hands this row's fund to the listener field directly, so setOnFundClickListener
		// has to have been called before the icon is tapped.
		holder.closeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				listener.onFundClick(fund);
			}
		});
		// The handler reads funds.get(position) at tap time and flips its expand flag;
		// notifyDataSetChanged then reruns getView, which picks the up or down arrow and the full
		// or shortened set of rows.
		holder.directionView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (funds.get(position).isExpand()) {
					funds.get(position).setExpand(false);
				} else {
					funds.get(position).setExpand(true);
				}
				notifyDataSetChanged();
			}
		});

		// Reset on every call because a recycled row may carry GONE from a fund with four or fewer
		// children.
		holder.directionView.setVisibility(View.VISIBLE);
		// Child entries are shown two per row; the value after the whitespace is highlighted.
		// Collapsed items show only the first two rows.
		if (fund.getChild().length > 0) {
			WindowManager windowManager = activity.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			// Usable width for the two columns: for example, a 1080 px display with that dimension
			// resolving to 120 px leaves 960 px, so each cell gets 960 / 2 - 20 = 460 px plus its
			// 20 px right margin, and two cells fill the 960 px.
			int screenWidth = display.getWidth() - activity.getResources().getDimensionPixelSize(R.dimen.dip40);
			// An even count fills every row; the odd branch below has to handle a last row with a
			// single entry.
			if (fund.getChild().length % 2 == 0) {
				if (fund.isExpand()) {
					holder.directionView.setImageResource(R.drawable.up);
					// Expanded with an even count, every child is shown: six children give three
					// rows, pairing indices 0-1, 2-3 and 4-5.
					for (int i = 0; i < fund.getChild().length / 2; i++) {
						LinearLayout layout = new LinearLayout(activity);
						layout.setOrientation(LinearLayout.HORIZONTAL);

						TextView textView1 = new TextView(activity);
						SpannableStringBuilder ss1 = new SpannableStringBuilder(fund.getChild()[2 * i]);
						// The entry is split on runs of whitespace, and only when that gives
						// exactly two tokens is the second one highlighted: for "Amount 100" the
						// tokens are "Amount" and "100", lastIndexOf finds "100" at 7, and the
						// span covers 7 to 10. A leading space yields an empty first token, so
						// three tokens and no highlight.
						String[] temp1 = fund.getChild()[2 * i].split("\\s+");
						if (temp1.length == 2) {
							int index1 = fund.getChild()[2 * i].lastIndexOf(temp1[1]);
							ss1.setSpan(new ForegroundColorSpan(0xFF333333), index1, index1 + temp1[1].length(),
									Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							textView1.setText(ss1);
						} else {
							textView1.setText(ss1);
						}
						// Text outside the span is drawn in this grey, while the span keeps the
						// highlighted token in the darker colour.
						textView1.setTextColor(0xFF999999);
						textView1.setTextSize(14.0f);
						textView1.setSingleLine(true);
						// A single line with an end ellipsis and a cap of ten ems keeps long
						// entries from wrapping and pushing the second column out of line.
						textView1.setMaxEms(10);
						textView1.setEllipsize(TextUtils.TruncateAt.END);
						textView1.setGravity(Gravity.LEFT);
						// Half the usable width less the 20 px margin set on the next line, so the
						// two cells together match the width worked out above.
						LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(screenWidth / 2 - 20,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParams1.setMargins(0, 0, 20, 0);
						textView1.setLayoutParams(layoutParams1);

						TextView textView2 = new TextView(activity);
						SpannableStringBuilder ss2 = new SpannableStringBuilder(fund.getChild()[2 * i + 1]);
						String[] temp2 = fund.getChild()[2 * i + 1].split("\\s+");
						if (temp2.length == 2) {
							int index2 = fund.getChild()[2 * i + 1].lastIndexOf(temp2[1]);
							ss2.setSpan(new ForegroundColorSpan(0xFF333333), index2, index2 + temp2[1].length(),
									Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							textView2.setText(ss2);
						} else {
							textView2.setText(ss2);
						}
						textView2.setTextColor(0xFF999999);
						textView2.setTextSize(14.0f);
						textView2.setSingleLine(true);
						textView2.setMaxEms(10);
						textView2.setEllipsize(TextUtils.TruncateAt.END);
						textView2.setGravity(Gravity.LEFT);
						LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(screenWidth / 2 - 20,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParams2.setMargins(0, 0, 20, 0);
						textView2.setLayoutParams(layoutParams2);
						layout.addView(textView1);
						layout.addView(textView2);

						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						// The 20 px bottom margin spaces one two-entry row from the next.
						layoutParams.setMargins(0, 0, 20, 20);
						layout.setLayoutParams(layoutParams);
						holder.contentLayout.addView(layout);
					}
				} else {
					// Collapsed: with four or fewer children the two rows already show everything,
					// so the arrow is hidden; with more, a down arrow offers expansion.
					if (fund.getChild().length <= 4) {
						holder.directionView.setVisibility(View.GONE);
					} else {
						holder.directionView.setImageResource(R.drawable.down);
					}
					LinearLayout layout;
					TextView textView1;
					LinearLayout.LayoutParams layoutParams1;
					TextView textView2;
					LinearLayout.LayoutParams layoutParams2;
					// At most two rows, reading the children at indices 0 through 3.
					for (int i = 0; i < Math.min(2, fund.getChild().length / 2); i++) {
						layout = new LinearLayout(activity);
						layout.setOrientation(LinearLayout.HORIZONTAL);

						textView1 = new TextView(activity);
						layoutParams1 = new LinearLayout.LayoutParams(screenWidth / 2 - 20,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParams1.setMargins(0, 0, 20, 0);
						textView1.setLayoutParams(layoutParams1);
						// The same two-token highlight rule as in the expanded branch applies to
						// both cells here.
						SpannableStringBuilder ss1 = new SpannableStringBuilder(fund.getChild()[2 * i]);
						String[] temp1 = fund.getChild()[2 * i].split("\\s+");
						if (temp1.length == 2) {
							int index1 = fund.getChild()[2 * i].lastIndexOf(temp1[1]);
							ss1.setSpan(new ForegroundColorSpan(0xFF333333), index1, index1 + temp1[1].length(),
									Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							textView1.setText(ss1);
						} else {
							textView1.setText(ss1);
						}
						textView1.setTextColor(0xFF999999);
						textView1.setTextSize(14.0f);
						textView1.setSingleLine(true);
						textView1.setMaxEms(10);
						textView1.setEllipsize(TextUtils.TruncateAt.END);
						textView1.setGravity(Gravity.LEFT);

						textView2 = new TextView(activity);
						layoutParams2 = new LinearLayout.LayoutParams(screenWidth / 2 - 20,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParams2.setMargins(0, 0, 20, 0);
						textView2.setLayoutParams(layoutParams2);
						SpannableStringBuilder ss2 = new SpannableStringBuilder(fund.getChild()[2 * i + 1]);
						String[] temp2 = fund.getChild()[2 * i + 1].split("\\s+");
						if (temp2.length == 2) {
							int index2 = fund.getChild()[2 * i + 1].lastIndexOf(temp2[1]);
							ss2.setSpan(new ForegroundColorSpan(0xFF333333), index2, index2 + temp2[1].length(),
									Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							textView2.setText(ss2);
						} else {
							textView2.setText(ss2);
						}
						textView2.setTextColor(0xFF999999);
						textView2.setTextSize(14.0f);
						textView2.setSingleLine(true);
						textView2.setMaxEms(10);
						textView2.setEllipsize(TextUtils.TruncateAt.END);
						textView2.setGravity(Gravity.LEFT);
						layout.addView(textView1);
						layout.addView(textView2);

						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.setMargins(0, 0, 20, 20);
						layout.setLayoutParams(layoutParams);

						holder.contentLayout.addView(layout);
					}
				}
			} else {
				// Odd count: the last child sits alone in the final row.
				if (fund.isExpand()) {
					holder.directionView.setImageResource(R.drawable.up);
					// Expanded with an odd count, len / 2 + 1 rows are built: five children give
					// three rows, the last holding only index 4.
					for (int i = 0; i < fund.getChild().length / 2 + 1; i++) {
						LinearLayout layout = new LinearLayout(activity);
						layout.setOrientation(LinearLayout.HORIZONTAL);

						TextView textView1 = new TextView(activity);
						SpannableStringBuilder ss1 = new SpannableStringBuilder(fund.getChild()[2 * i]);
						String[] temp1 = fund.getChild()[2 * i].split("\\s+");
						if (temp1.length == 2) {
							int index1 = fund.getChild()[2 * i].lastIndexOf(temp1[1]);
							ss1.setSpan(new ForegroundColorSpan(0xFF333333), index1, index1 + temp1[1].length(),
									Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							textView1.setText(ss1);
						} else {
							textView1.setText(ss1);
						}
						textView1.setTextColor(0xFF999999);
						textView1.setTextSize(14.0f);
						textView1.setSingleLine(true);
						textView1.setMaxEms(10);
						textView1.setEllipsize(TextUtils.TruncateAt.END);
						textView1.setGravity(Gravity.LEFT);
						LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(screenWidth / 2 - 20,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParams1.setMargins(0, 0, 20, 0);
						textView1.setLayoutParams(layoutParams1);

						TextView textView2 = new TextView(activity);
						// In the final row 2 * i points at the last child, so there is no partner;
						// the second cell is made INVISIBLE rather than GONE, so it keeps its
						// width and the first column lines up with the rows above.
						if (2 * i == fund.getChild().length - 1) {
							textView2.setVisibility(View.INVISIBLE);
						} else {
							SpannableStringBuilder ss2 = new SpannableStringBuilder(fund.getChild()[2 * i + 1]);
							String[] temp2 = fund.getChild()[2 * i + 1].split("\\s+");
							if (temp2.length == 2) {
								int index2 = fund.getChild()[2 * i + 1].lastIndexOf(temp2[1]);
								ss2.setSpan(new ForegroundColorSpan(0xFF333333), index2, index2 + temp2[1].length(),
										Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
								textView2.setText(ss2);
							} else {
								textView2.setText(ss2);
							}
							textView2.setTextColor(0xFF999999);
							textView2.setText(ss2);
						}
						textView2.setTextSize(14.0f);
						textView2.setSingleLine(true);
						textView2.setMaxEms(10);
						textView2.setEllipsize(TextUtils.TruncateAt.END);
						textView2.setGravity(Gravity.LEFT);
						LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(screenWidth / 2 - 20,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParams2.setMargins(0, 0, 20, 0);
						textView2.setLayoutParams(layoutParams2);
						layout.addView(textView1);
						layout.addView(textView2);

						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.setMargins(0, 0, 20, 20);
						layout.setLayoutParams(layoutParams);
						holder.contentLayout.addView(layout);
					}
				} else {
					// Same arrow rule as the even case: three children fit in two rows and hide
					// the arrow, while five show the down arrow.
					if (fund.getChild().length <= 4) {
						holder.directionView.setVisibility(View.GONE);
					} else {
						holder.directionView.setImageResource(R.drawable.down);
					}
					LinearLayout layout;
					TextView textView1;
					LinearLayout.LayoutParams layoutParams1;
					TextView textView2;
					LinearLayout.LayoutParams layoutParams2;
					// (len + 1) / 2 rounds up, so three children still give two rows, the second
					// holding only index 2.
					for (int i = 0; i < Math.min(2, (fund.getChild().length + 1) / 2); i++) {
						layout = new LinearLayout(activity);
						layout.setOrientation(LinearLayout.HORIZONTAL);

						textView1 = new TextView(activity);
						SpannableStringBuilder ss1 = new SpannableStringBuilder(fund.getChild()[2 * i]);
						String[] temp1 = fund.getChild()[2 * i].split("\\s+");
						if (temp1.length == 2) {
							int index1 = fund.getChild()[2 * i].lastIndexOf(temp1[1]);
							ss1.setSpan(new ForegroundColorSpan(0xFF333333), index1, index1 + temp1[1].length(),
									Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							textView1.setText(ss1);
						} else {
							textView1.setText(ss1);
						}
						textView1.setTextColor(0xFF999999);
						textView1.setTextSize(14.0f);
						textView1.setSingleLine(true);
						textView1.setMaxEms(10);
						textView1.setEllipsize(TextUtils.TruncateAt.END);
						textView1.setGravity(Gravity.LEFT);
						layoutParams1 = new LinearLayout.LayoutParams(screenWidth / 2 - 20,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParams1.setMargins(0, 0, 20, 0);
						textView1.setLayoutParams(layoutParams1);

						textView2 = new TextView(activity);
						layoutParams2 = new LinearLayout.LayoutParams(screenWidth / 2 - 20,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParams2.setMargins(0, 0, 20, 0);
						textView2.setLayoutParams(layoutParams2);
						// This guard keeps an odd count from reading past the array: with three
						// children the second row's right cell gets no text, but it keeps its
						// width and layout settings.
						if (2 * i + 1 < fund.getChild().length) {
							SpannableStringBuilder ss2 = new SpannableStringBuilder(fund.getChild()[2 * i + 1]);
							String[] temp2 = fund.getChild()[2 * i + 1].split("\\s+");
							if (temp2.length == 2) {
								int index2 = fund.getChild()[2 * i + 1].lastIndexOf(temp2[1]);
								ss2.setSpan(new ForegroundColorSpan(0xFF333333), index2, index2 + temp2[1].length(),
										Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
								textView2.setText(ss2);
							} else {
								textView2.setText(ss2);
							}
						}
						textView2.setTextColor(0xFF999999);
						textView2.setTextSize(14.0f);
						textView2.setSingleLine(true);
						textView2.setMaxEms(10);
						textView2.setEllipsize(TextUtils.TruncateAt.END);
						textView2.setGravity(Gravity.LEFT);
						layout.addView(textView1);
						layout.addView(textView2);

						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.setMargins(0, 0, 20, 20);
						layout.setLayoutParams(layoutParams);
						holder.contentLayout.addView(layout);
					}
				}
			}
		}
		// With no child strings no rows are added, and the arrow stays visible without being given
		// a new image.
		return convertView;
	}
}
