/*
 * Opens TestBulletScreen with screenId 2, a title and a "nexturl" address, which is the field's
 * text or a built-in default. When the screen is destroyed, the shared TaskManager's cache is
 * cleared and the manager is reset.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.util.TaskManager;
import com.android.dazhihui.R;

public class ScrectScreen3 extends BaseActivity {

	/**
	 * This default is overwritten whenever the field is non-empty on a click, and the new value
	 * stays for later clicks even after the field is emptied.
	 */
	String apkUrl = "https://t.alipayobjects.com/L1/71/100/and/alipay_wap_main.apk";

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.secret3);
		final EditText urlEditText = (EditText) findViewById(R.id.url_et);
		findViewById(R.id.test_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("screenId", 2);
				bundle.putString("title", "测试检查新版本功能");
				// An empty field keeps the current value of apkUrl, so the last address used is
				// sent again.
				if (!TextUtils.isEmpty(urlEditText.getText().toString())) {
					apkUrl = urlEditText.getText().toString();
				}
				bundle.putString("nexturl", apkUrl);
				startScreen(TestBulletScreen.class, bundle);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared TaskManager's downloaded files before stopping it when this screen is destroyed.
		TaskManager.getInstance().clearCache();
		TaskManager.getInstance().reset();
	}
}
