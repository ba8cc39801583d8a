/*
 * Reports every scroll-position change of a ScrollView to one optional listener, after the
 * framework has applied the change.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NewsScrollView extends ScrollView {
	private OnScrollChangedListener scrollListener;

	public NewsScrollView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
	}

	public NewsScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public NewsScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}



	/**
	 * Replaces any earlier listener; null stops the reports.
	 */
	public void setOnScrollChangedListener(OnScrollChangedListener l) {
		scrollListener = l;
	}


	public interface OnScrollChangedListener {
		void onScrollChanged(int x, int y, int oldx, int oldy);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// The superclass runs first, so the listener sees the view already at its new position.
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollListener != null) {
			scrollListener.onScrollChanged(x, y, oldx, oldy);
		}
	}

}
