/*
 * Builds one home-page news section: a title row, a "more" button and a list that does not scroll
 * on its own, whose rows come from an adapter the caller supplies. Both constructors run init,
 * which inflates the layout, looks up its child views and attaches it as this view's only child.
 * Tapping "more" opens the full news list screen, passing it the URL stored by setMoreUrl and the
 * title currently shown. Colors follow the color theme held by ServerConnectionManager. Because
 * applyTheme finishes by refreshing the list's adapter, setListAdapter must be called before
 * refreshTheme, setWhiteTheme or applyTheme.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.MoreNewsListScreen;
import com.android.dazhihui.R;

public class HomeNewsItemView extends RelativeLayout {
	private TextView moreButton;
	private View contentView;
	private String moreUrl;
	private TextView nameText;
	private View divider1View;
	private View divider2View;
	/**
	 * Holds the last theme seen. It is only used by refreshTheme to skip work; the colors
	 * themselves are chosen from the global theme.
	 */
	private ScreenState theme;
	private View researchImage;
	private Context context;
	private NoScrollListView newsList;
	
	public HomeNewsItemView(Context context) {
		super(context);
		init(context);
	}

	public HomeNewsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// The layout is inflated with no parent and then added by addView. As a result, layout
		// attributes on the XML root are ignored and the child gets addView's default layout
		// parameters.
		contentView = LayoutInflater.from(getContext().getApplicationContext()).inflate(
				R.layout.home_news_item, null);
		nameText = (TextView) contentView.findViewById(R.id.home_news_name);
		moreButton = (TextView) contentView.findViewById(R.id.home_news_more_button);
		divider1View=contentView.findViewById(R.id.divider);
		divider2View=contentView.findViewById(R.id.divider1);
		researchImage = contentView.findViewById(R.id.research_img);
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMoreNews();
			}
		});
		newsList = (NoScrollListView) contentView.findViewById(R.id.home_news_list);
		addView(contentView);
	}
	
	protected void openMoreNews() {
		// The target screen gets three extras: the stored URL (null if setMoreUrl was never
		// called), type 1, and the section title read from the name label at the time of the tap.
		Intent intent = new Intent(context, MoreNewsListScreen.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", moreUrl);
		bundle.putInt("type", 1);
		bundle.putString("name", nameText.getText().toString());
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	public void setListAdapter(BaseAdapter adapter){
		newsList.setAdapter(adapter);
	}

	public void setName(String name){
		nameText.setText(name);
	}
	
	public void setMoreUrl(String url){
		this.moreUrl = url;
	}

	public void refreshTheme() {
		// Reapplies colors only when the global theme differs from the cached one. The field
		// starts as null, so the first call always applies.
		if (theme != ServerConnectionManager.getInstance().getColorTheme()) {
			theme = ServerConnectionManager.getInstance().getColorTheme();
			applyTheme();
		}
	}

	/**
	 * Records WHITE in the cache, but applyTheme still reads the global theme. A later
	 * refreshTheme will therefore reapply the colors whenever the global theme is not WHITE.
	 */
	public void setWhiteTheme() {
		theme = ScreenState.WHITE;
		applyTheme();
	}

	public void applyTheme() {
		if (ServerConnectionManager.getInstance().getColorTheme() == ScreenState.BLACK) {
			divider1View.setBackgroundColor(0xff13232c);
			divider2View.setBackgroundColor(0xff13232c);
			nameText.setTextColor(0xffd6e0ed);
			contentView.setBackgroundColor(0xff262d38);
			researchImage.setBackgroundColor(0xff42a7eb);
			moreButton.setTextColor(0xff939495);
		} else {
			divider1View.setBackgroundColor(getResources().getColor(R.color.theme_white_main_screen_tab_bg_grey));
			divider2View.setBackgroundColor(getResources().getColor(R.color.theme_white_main_screen_tab_bg_grey));
			nameText.setTextColor(getResources().getColor(R.color.theme_white_main_screen_tab_text));
			contentView.setBackgroundColor(getResources().getColor(R.color.theme_white_main_screen_tab_bg_white));
			researchImage.setBackgroundColor(0xffca1a1d);
			moreButton.setTextColor(getResources().getColor(R.color.theme_white_main_screen_tab_text));
		}
		((BaseAdapter) newsList.getAdapter()).notifyDataSetChanged();
	}
}
