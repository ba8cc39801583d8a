/*
 * Shows a collapsible panel with one connect channel's daily quota: a title, the total quota, the
 * remaining balance and a text progress bar of how much is used. The three constructors all lead
 * to the three-argument one, which inflates the layout into this view and wires a click handler on
 * the header row. That handler shows or hides the detail area and swaps the arrow icon. setData
 * fills the labels and the bar from an HHStkVo, and setTheme switches the background and bar
 * drawable between the dark and light schemes.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.model.stock.HHStkVo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.R;

public class GgtDailyLimitView extends RelativeLayout {
	private RelativeLayout ggtLayout;
	private ImageView arrowImage;
	private TextView typeText;
	private TxtProgreeBar progressBar;
	private TextView sumText;
	private LinearLayout dailyLimitLayout;
	private TextView balanceText;
	/**
	 * Starts true because the detail area is shown when the panel is first inflated; the header
	 * click handler is the only code that changes it, so it always matches ggtLayout's visibility.
	 */
	private boolean expanded=true;
	private LinearLayout backgroundLayout;

	public 	GgtDailyLimitView(Context context) {
		this(context,null,0);
	}

	public GgtDailyLimitView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GgtDailyLimitView(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		View view = LayoutInflater.from(context).inflate(R.layout.daily_limit, this);
		ggtLayout = (RelativeLayout) view.findViewById(R.id.lay_ggt);
		progressBar = (TxtProgreeBar) view.findViewById(R.id.pb_ggt);
		typeText = (TextView) view.findViewById(R.id.tv_type);
		arrowImage = (ImageView) view.findViewById(R.id.img_jt);
		sumText = (TextView) view.findViewById(R.id.tv_ggt_sum);
		dailyLimitLayout = (LinearLayout) view.findViewById(R.id.lay_dailylimit);
		balanceText = (TextView) view.findViewById(R.id.tv_ggt_balance);
		backgroundLayout = (LinearLayout) view.findViewById(R.id.layout_daily_limit);
		dailyLimitLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips the state: collapsing hides the detail area and shows the up
				// arrow, and expanding shows it again with the down arrow.
				if(expanded){
					expanded = false;
					ggtLayout.setVisibility(View.GONE);
					arrowImage.setImageResource(R.drawable.icon_jt_up);
				}else{
					expanded = true;
					ggtLayout.setVisibility(View.VISIBLE);
					arrowImage.setImageResource(R.drawable.icon_jt_down);
				}

			}
		});
	}

	/**
	 * 设置每日额度导航数据
	 * @param vo
	 * @param type 0：沪港通 其他：深港通
	 */
	public void setData(HHStkVo vo ,int type){
		String typeStr="";
		String balanceStr="";
		// Only 0 picks the first channel's labels; any other value, negative ones included, falls
		// to the second channel.
		if(type==0){
			typeStr="沪港通";
			balanceStr="沪港通余额:";
		}else{
			typeStr="深港通";
			balanceStr="深港通余额:";
		}
		typeText.setText(typeStr);
		sumText.setText(vo.initVol);
		balanceText.setText(balanceStr+vo.curVol);
		//计算进度显示值
		int progress = computeProgress(vo.initV,vo.curV);
		// The bar text comes from the formatted used amount, while its fill comes from the raw
		// totals through computeProgress.
		progressBar.setText(vo.usedVol);
		progressBar.setProgress(progress);
	}

	/**
	 * 计算进度条值
	 * @param sumValue 总额度
	 * @param balance 余额
	 */
	private int computeProgress(long sumValue,long balance){
		// Gives the used share of the quota in thousandths, truncated toward zero. For example,
		// sumValue 3000 and balance 1000 give 1000/3000*1000 = 333.33, cast to 333, so the result
		// is 667. For 0 ≤ balance ≤ sumValue the result lies between 0 and 1000.
		return 1000-(int)((balance*1.0)/sumValue*1000);
	}

	public void setTheme(ScreenState theme){
		// Only BLACK and WHITE change anything; every other state leaves the current background
		// and bar drawable as they are.
		switch (theme) {
			case BLACK:
				backgroundLayout.setBackgroundColor(0xff2e3036);
				progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_bg_black));
				break;
			case WHITE:
				backgroundLayout.setBackgroundColor(0xff294683);
				progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_bg_white));
				break;
			default:
				break;
		}
	}
}
