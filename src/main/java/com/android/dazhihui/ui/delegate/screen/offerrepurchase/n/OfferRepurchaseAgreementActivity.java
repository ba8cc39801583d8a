/*
 * Shows one agreement page in an embedded browser and reports back to the opener once the user
 * presses the read button. init reads the launch extras, uses "names" as the header title, and
 * passes the whole bundle to a BrowserFragment placed in flContent. The read button returns
 * RESULT_OK with this activity's own launch intent, so the opener gets its extras back, including
 * page_key. The back key first steps back through the web page history, and the header can close
 * the screen or reload the page.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserFragment;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;

public class OfferRepurchaseAgreementActivity extends BaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
	private DzhHeader header;
	private BrowserFragment browserFragment;
	private Button readButton;
	private String agreementName;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.offerrepurchase_agreement_layout);

		Bundle bundle = getIntent().getExtras();
		// getExtras() must hold a bundle here. The same bundle is passed unchanged to
		// BrowserFragment.newInstance, so every other key the opener set reaches the fragment.
		agreementName = bundle.getString("names");

		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		// agreementName is assigned before setup, which receives this activity as its callback and
		// so can read the title in configureHeader.
		header.setup(this, this);

		browserFragment = BrowserFragment.newInstance(bundle);
		browserFragment.setShowTitle(false);
		OfferRepurchaseAgreementActivity.this.getSupportFragmentManager().beginTransaction().add(R.id.flContent, browserFragment, "browserFragment").commit();

		// 阅读完毕按钮
		readButton = (Button) findViewById(R.id.btnRead);
		readButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The launch intent is handed back as the result, so
				// OfferRepurchaseAgreementSign.onActivityResult finds the page_key it sent and
				// marks that protocol row as read.
				OfferRepurchaseAgreementActivity.this.setResult(Activity.RESULT_OK, OfferRepurchaseAgreementActivity.this.getIntent());
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (browserFragment != null && browserFragment.getWebView() != null) {
			WebView webView = browserFragment.getWebView();
			// Back is consumed only while the WebView has history. On the first page it falls
			// through to the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onHeaderButtonClick(View v) {
		// The header stores its button index in the view tag. Tag 0 closes the screen and tag 3
		// reloads the page.
		int id = (Integer) v.getTag();
		if (id == 0) {
			finish();
		} else if (id == 3) {
			// 刷新按钮点击
			browserFragment.reload();
		}
		// Returns false in every case, including the two handled ones.
		return false;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.title = agreementName;
		config.style = 8232;
		config.listener = this;
		config.rightIcon = this.getResources().getDrawable(R.drawable.icon_refresh);
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	protected void applyTheme(ScreenState screenState) {
		super.applyTheme(screenState);
		header.refresh();
	}
}
