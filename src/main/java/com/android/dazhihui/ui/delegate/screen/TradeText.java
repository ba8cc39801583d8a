/*
 * Activity that shows one block of text passed in the "str" extra under a header fixed to one
 * title. init reads the extras, sets the layout, wires the header and fills the text view with
 * white 20-size text. The header's back button (tag 0) finishes the activity. The search key opens
 * stock search and still passes to the base handler.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class TradeText extends BaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {

	private DzhHeader header;
	private TextView titleView;
	private String text = null;


	@Override public void init(Bundle savedInstanceState) {

		// The intent must carry extras; init reads them without a null check.
		Bundle data = getIntent().getExtras();
		text = data.getString("str");

		setContentView(R.layout.trade_text);
		header = (DzhHeader) findViewById(R.id.addTitle);
		header.setup(TradeText.this, TradeText.this);
		titleView = (TextView) findViewById(R.id.show);
		// A null text leaves the layout's own text in place.
		if (text != null) {
			titleView.setText(text);
		}

		titleView.setTextSize(20);
		titleView.setTextColor(Color.WHITE);
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_SEARCH:
				startScreen(SearchStockScreen.class);
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override public boolean onHeaderButtonClick(View v) {
		// Header buttons must carry an Integer tag; returning false for every button leaves the
		// click unconsumed.
		int index = ((Integer) v.getTag()).intValue();
		switch (index) {
			// 返回上一页
			case 0:
				finish();
				break;
		}
		return false;
	}

	/**
	 * Style 40 is passed as is, and the title is the fixed string shown above.
	 */
	@Override public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.style = 40;
		config.title = "详细信息";
		config.listener = this;
	}

	@Override public void setHeader(DzhHeader header) {
		this.header = header;
	}
	@Override
	protected void applyTheme(ScreenState screenState){
		super.applyTheme(screenState);
		// Re-applies the header after a theme change.
		header.refresh();
	}
}
