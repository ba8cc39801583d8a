/*
 * Shows and toggles a stored web check flag, and isCheckEnabled is the static query other code can
 * call. The flag is cached in a static field and persisted as "1" or "0" under the
 * SharedPreferences file and key CHECK_C_BY_WEB_FLAG. It counts as on only when
 * AppConfig.isTestMode() is true.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;

public class ScrectScreen2 extends BaseActivity {
	
	private Button toggleButton;
	private TextView statusText;
	/**
	 * A null value means the flag is not loaded yet. Once it is loaded or saved, the cached value
	 * is reused, so stored changes made by other code are not seen.
	 */
	private static String checkFlag = null;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.secret2);
		statusText=(TextView)findViewById(R.id.tv);
		toggleButton=(Button)findViewById(R.id.btn);
		refreshView();
		toggleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Outside test mode isCheckEnabled is always false, so every click saves "1" and
				// the screen keeps showing the off state.
				if (!isCheckEnabled()) {
					saveCheckFlag("1");
				} else {
					saveCheckFlag("0");
				}
				refreshView();
			}
		});
	}
	
	private void refreshView() {
		if(!isCheckEnabled()){
			statusText.setText("web校验功能未开启！");
			toggleButton.setText("开启");
		} else {
			statusText.setText("web校验功能已开启！");
			toggleButton.setText("关闭");
		}
	}
	
	private void saveCheckFlag(String str) {
		checkFlag = str;
		// commit writes synchronously, and the static cache is already updated before refreshView
		// reads it.
		getSharedPreferences("CHECK_C_BY_WEB_FLAG", MODE_PRIVATE).edit().putString("CHECK_C_BY_WEB_FLAG", str).commit();
	}
	
	public static boolean isCheckEnabled() {
		boolean flag = false;
		if (AppConfig.isTestMode()) {
			try {
				if (checkFlag == null) {
					// The preferences are loaded lazily through the currently tracked activity,
					// with "0" as the default. If that lookup throws, the result is false and the
					// cache stays null, so the next call tries again.
					checkFlag = ActivityTracker.getInstance().getCurrentActivity().getSharedPreferences("CHECK_C_BY_WEB_FLAG", MODE_PRIVATE).getString("CHECK_C_BY_WEB_FLAG", "0");
				}
				flag = checkFlag.equals("1");
			} catch (Exception e) {
			}
		}
		return flag;
	}

}
