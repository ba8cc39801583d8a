/*
 * Shows a popup anchored to the bottom of the window, containing a titled card inflated from a
 * layout, with a caller-supplied view in the card's bottom area. Each constructor stores the
 * context and runs initView, which wires the confirm button and the close icon to dismiss the
 * popup and sizes both the window and the card. Callers then fill the card through setTitle and
 * setBottomView or addBottomView, and show or hide it with toggle.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.R;

public class SelfPopwindow extends PopupWindow {
	private Context context;

	private TextView titleView;
	private View divider;
	private Button confirmButton;
	private ImageView closeView;
	private LinearLayout bottomLayout;
	private LinearLayout popRoot;
	private String titleText;
	private View contentView;

	public SelfPopwindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.initView();
	}

	public SelfPopwindow(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		this.context = context;
		this.initView();
	}

	public SelfPopwindow(Context context) {
		super(context, null);
		this.context = context;
		this.initView();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.self_popwindow, null);
		titleView = (TextView) v.findViewById(R.id.title);
		bottomLayout = (LinearLayout) v.findViewById(R.id.bottom);
		divider = v.findViewById(R.id.line);
		confirmButton = (Button) v.findViewById(R.id.btn);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		closeView = (ImageView) v.findViewById(R.id.close);
		closeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The window size is read once from ServerConnectionManager: the height from
		// getNavBarHeight and the width from getFontSizeLevel.
		int navbarHeight = ServerConnectionManager.getInstance().getNavBarHeight();
		int screenWidth = ServerConnectionManager.getInstance().getFontSizeLevel();
		popRoot = (LinearLayout) v.findViewById(R.id.pop_root);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) popRoot.getLayoutParams();
		// The card takes three quarters of that width and wraps its content vertically. For
		// example, 1080 gives 810, and the remaining quarter shows the half-transparent background
		// set below.
		lp.width = screenWidth * 3 / 4;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		setContentView(v);
		setWidth(screenWidth);
		setHeight(navbarHeight);
		// The popup is neither focusable nor outside-touchable, so taps outside the card do not
		// close it; it closes only through the two buttons or toggle.
		setFocusable(false);
		setOutsideTouchable(false);
		update();

		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.half_transparent)));
	}

	/**
	 * Each call appends v to the bottom area without removing earlier views, and contentView keeps
	 * only the latest one. It also switches the card to the confirm-button style: the divider and
	 * close icon are hidden, the bottom area's vertical margins are zeroed and the card background
	 * is replaced.
	 */
	public void setBottomView(View v) {
		contentView = v;
		bottomLayout.addView(contentView);
		LinearLayout.LayoutParams bottomLp = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
		bottomLp.topMargin = 0;
		bottomLp.bottomMargin = 0;
		divider.setVisibility(View.GONE);
		confirmButton.setVisibility(View.VISIBLE);
		closeView.setVisibility(View.GONE);
		popRoot.setBackgroundResource(R.drawable.capital_detail_bg);
	}

	/**
	 * Appends v in the same way but leaves the divider, buttons, margins and background unchanged.
	 */
	public void addBottomView(View v) {
		contentView = v;
		bottomLayout.addView(contentView);
	}

	public void setTitle(String title) {
		this.titleText = title;
		titleView.setText(this.titleText);
	}

	/**
	 * When hidden, shows the popup at the bottom of the window that holds v with no offset;
	 * otherwise dismisses it.
	 */
	public void toggle(View v) {
		if (!isShowing()) {
			this.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		} else {
			dismiss();
		}
	}
}
