/*
 * Tender offer menu screen with three image buttons, each starting TenderOfferFragmentActivity
 * with a Bundle that tells it what to show. The header is configured through configureHeader with
 * style 40 and the tender offer title string. Its button tagged 0 closes the screen, and theme
 * changes refresh it after the base theme is applied.
 */
package com.android.dazhihui.ui.delegate.screen.tenderoffer;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class TenderOfferMenu extends DelegateBaseActivity implements View.OnClickListener,DzhHeader.OnHeaderItemListener,DzhHeader.HeaderCallback {
    private DzhHeader header;
	private ImageView declareButton;
	private ImageView relieveButton;
	private ImageView infoButton;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_tender_offer_layout);
		findViews();
		initData();
		setListeners();
	}

	private void setListeners() {
		declareButton.setOnClickListener(this);
		relieveButton.setOnClickListener(this);
		infoButton.setOnClickListener(this);
	}

	private void initData() {
		
	}

	private void findViews() {
		header = (DzhHeader) findViewById(R.id.addTitle);
        header.setup(this, this);
		declareButton=(ImageView)findViewById(R.id.iv_offer_declare);
		relieveButton=(ImageView)findViewById(R.id.iv_offer_relieve);
		infoButton=(ImageView)findViewById(R.id.iv_offer_info);
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		// Declare and relieve pass mark_type 2 with type 4097 or 4098 respectively; info passes
		// mark_type 1, its own title and no type.
		Bundle bundle=new Bundle();
		if(id==R.id.iv_offer_declare){
			bundle.putString("name_Mark", "");
			bundle.putInt("type", 4097);
			bundle.putInt("mark_type", 2);
		}else if(id==R.id.iv_offer_relieve){
			bundle.putString("name_Mark", "");
			bundle.putInt("type", 4098);
			bundle.putInt("mark_type", 2);
		}else if(id==R.id.iv_offer_info){
			bundle.putString("name_Mark", "要约收购信息");
			bundle.putInt("mark_type", 1);
		}
		// Only the three buttons are registered with this listener in setListeners, so a screen
		// always starts with one of those bundles.
		startScreen(TenderOfferFragmentActivity.class, bundle);
	}

	@Override
	public boolean onHeaderButtonClick(View v) {
		// The tag must be an Integer; tag 0 finishes the activity, and false is returned in every
		// case.
		int id = ((Integer) v.getTag()).intValue();
        switch (id) {
        case 0:
        	finish();
            break;
        default:
            break;
        }
		return false;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		String text = getResources().getString(
				R.string.TradeMenu_TenderOffer);
		config.style = 40;
		config.title = text;
		config.listener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {
		// Replaces the header found in findViews with the one supplied by the header callback.
		this.header = header;
	}
	
	@Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        header.refresh();
    }
}
