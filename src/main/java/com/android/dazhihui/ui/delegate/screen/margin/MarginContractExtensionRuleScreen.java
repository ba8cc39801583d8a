/*
 * Shows the contract-extension rules before the user enters the extension screen. It reads a JSON
 * tip list stored in settings under "TIP_JSON", parses it with Gson, and displays the info of the
 * first hyzq entry of the first element. The next button opens MarginContractExtensionMain with
 * this screen's extras and closes the rules screen. The header is configured through the
 * HeaderCallback methods, and the back button is handled through onHeaderButtonClick.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.domain.TipJson;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.SettingsStore;
import com.android.dazhihui.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 平台名称：Android 任务：合约展期规则
 */
public class MarginContractExtensionRuleScreen extends DelegateBaseActivity
		implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {

	private TextView tipText;
	private Button nextButton;
  private DzhHeader header;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.margin_contractextension_rule_layout);
		initViews();
		// Must run after initViews, because it uses header and tipText.
		loadTip();
		bindListeners();
	}

	private void initViews() {
    header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		tipText = (TextView) findViewById(R.id.tv_tip);
		nextButton = (Button)findViewById(R.id.btn);
	}

	private void loadTip() {
    // This screen is both listener and callback, so configureHeader below supplies style 40 and
    // the title.
    header.setup(this, this);
		String tipInfo = "";
		SettingsStore settingsManager = SettingsStore.getInstance(this);
		String tipString = settingsManager.getYyzString("TIP_JSON");
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<TipJson>>() {}.getType();
			List<TipJson> dataList = gson.fromJson(tipString, type);
			// A null or empty list leaves the tip as an empty string. Malformed JSON, a null
			// nested object or an empty hyzq list throws, gets logged, and also leaves the text
			// empty.
			if (dataList != null && dataList.size() > 0) {
				tipInfo = dataList.get(0).getData().getHyzq().get(0).getInfo();
			}
		} catch (Exception e) {
			Functions.logException(e);
		}
		tipText.setText(tipInfo);
	}

	private void bindListeners() {
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwarding the extras gives the main screen the same arguments, such as the
				// sdxjym code. Finishing afterwards keeps back navigation from returning to the
				// rules.
				startScreen(MarginContractExtensionMain.class, getIntent().getExtras());
				MarginContractExtensionRuleScreen.this.finish();
			}
		});
	}

  @Override
	public boolean onHeaderButtonClick(View view) {
		// The header button tag must be an Integer. Tag 0 closes the screen, and every other tag
		// is ignored but still reported as handled.
		int id = (Integer) view.getTag();
		switch (id) {
		case 0:
			finish();
			break;
		default:
			break;
		}
		return true;
	}

  @Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.style = 40;
		config.listener = this;
		config.title = "合约展期规则";
	}

  @Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

  @Override
  protected void applyTheme(ScreenState screenState) {
    super.applyTheme(screenState);
    // Refreshes the header after the base theme is applied so it picks up the new screen state.
    header.refresh();
  }
}
