/*
 * Shows the agreement text that an entrust reply asked the user to accept, and reports the choice
 * back. Agreeing requires the checkbox and sets XwrEntrustZyrz.agreementResult to 1; declining
 * sets it to 2. Either choice then finishes, so XwrEntrustZyrz.onResume reads the value on return.
 * The underlined link opens XwrKhcn with the "str1867" code.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

	public class XwrJyxys extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener,DzhHeader.HeaderCallback {
		private DzhHeader header;
		private TextView wbText;
		private TextView khcnText;
		private CheckBox agreeCheck;
		private Button agreeButton,disagreeButton;
		private String agreementText,khcnCode;

		class AgreementClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_agree) {
				// Without the checkbox, only a toast is shown, and the screen stays open with
				// agreementResult unchanged.
				if (agreeCheck.isChecked()) {
					XwrEntrustZyrz.agreementResult = 1;
					finish();
				}
				else {
					showToast("\t请仔细阅读并接受相关条款");
				}
			} 
			else if (id == R.id.btn_disagree) {
				// The value 2 makes XwrEntrustZyrz.onResume clear its code field instead of
				// resubmitting.
				XwrEntrustZyrz.agreementResult = 2;
				finish();
			}
			else if (id == R.id.tv_khcn) {
				Bundle bundle = new Bundle();
				bundle.putString("str1867", khcnCode == null ? "" : khcnCode);
				startScreen(XwrKhcn.class, bundle);
			}
		}
	}

	@Override
	public void init(Bundle savedInstanceState){
		setContentView(R.layout.xwr_xyqy);
		initViews();
		initData();
		bindClicks();
	}

	private void initViews(){
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		wbText = (TextView) findViewById(R.id.tv_wb);
		khcnText = (TextView) findViewById(R.id.tv_khcn);
		agreeCheck = (CheckBox) findViewById(R.id.cb);
		agreeButton = (Button) findViewById(R.id.btn_agree);
		disagreeButton = (Button) findViewById(R.id.btn_disagree);
	}

	private void initData(){
		Bundle bundle = getIntent().getExtras();
		// Both keys are those put in the Bundle by XwrEntrustZyrz. A missing agreement text leaves
		// wbText as the layout defines it.
		agreementText = bundle.getString("str1208");
		khcnCode = bundle.getString("str1867");
		if (agreementText != null) {
			wbText.setText(agreementText);
		}
		khcnText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	private void bindClicks(){
		AgreementClickListener clickListener = new AgreementClickListener();
		agreeButton.setOnClickListener(clickListener);
		disagreeButton.setOnClickListener(clickListener);
		khcnText.setOnClickListener(clickListener);
	}

	@Override
	public boolean onHeaderButtonClick(View view) {
		int id = (Integer) view.getTag();
		// Tag 0 closes the screen without touching agreementResult, so XwrEntrustZyrz.onResume
		// neither resubmits nor clears.
		if (id == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.style = 40;
		config.title = "小微融交易协议书";
		config.listener = this;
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

	@Override
	protected void onResume() {
		super.onResume();
	}
}
