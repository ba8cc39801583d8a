/*
 * Same text screen as TradeText, but the header title comes from the "title" extra (default
 * empty). It tolerates missing extras, sets a white background and takes the text colour from a
 * resource. init stores title and text before setting up the header, then fills the text view if
 * text is non-null.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class TradeTextNew extends BaseActivity implements DzhHeader.OnHeaderItemListener,
		DzhHeader.HeaderCallback {

	private DzhHeader header;
	private String title;
	private String text = null;

	@Override
	public void init(Bundle savedInstanceState) {

		Bundle data = getIntent().getExtras();
		// Without extras, title and text stay null and the text view keeps its layout text.
		if(data!=null){
			title=data.getString("title", "");
			text = data.getString("str");
			
		}
		// Inflated without a parent so the background can be set before it becomes the content
		// view.
		View root=LayoutInflater.from(this).inflate(R.layout.trade_text, null);
		root.setBackgroundColor(getResources().getColor(R.color.white));
		setContentView(root);
		header = (DzhHeader) root.findViewById(R.id.addTitle);
		header.setup(TradeTextNew.this, TradeTextNew.this);
		TextView titleView = (TextView) root.findViewById(R.id.show);
		if (text != null) {
			titleView.setText(text);
		}

		titleView.setTextSize(20);
		titleView.setTextColor(getResources().getColor(R.color.list_time));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			startScreen(SearchStockScreen.class);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onHeaderButtonClick(View v) {
		int index = ((Integer) v.getTag()).intValue();
		switch (index) {
		// 返回上一页
		case 0:
			finish();
			break;
		}
		return false;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		// Uses the title read in init, which is an empty string when the extra is absent.
		config.style = 40;
		config.title = title;
		config.listener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	protected void applyTheme(ScreenState screenState) {
		super.applyTheme(screenState);
		// Re-applies the header after a theme change.
		header.refresh();
	}
}
