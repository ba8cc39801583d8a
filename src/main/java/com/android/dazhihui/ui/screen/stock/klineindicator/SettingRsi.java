/*
 * Edits the three RSI periods from IndicatorSettings, each shown as a seek bar paired with a
 * number box. loadSettings copies getRsiParams into the shared values array and fills the boxes
 * and bars. Dragging a bar, typing a number or resetting each changes that array and stores it
 * with setRsiParams. Every bar uses the same offset of 2, so its progress is the period minus 2.
 */
package com.android.dazhihui.ui.screen.stock.klineindicator;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.android.dazhihui.IndicatorSettings;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

public class SettingRsi extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private View headerView; // 头部view
	private View leftMenuView; // 菜单view
	private View resetView; // 恢复默认view
	private SeekBar seekBar1; // 滚动条1
	private SeekBar seekBar2; // 滚动条2
	private SeekBar seekBar3; // 滚动条3
	private EditText valueEdit1; // 数值编辑框1
	private EditText valueEdit2; // 数值编辑框2
	private EditText valueEdit3; // 数值编辑框3

	IndicatorSettings config = null;
	int[] values = null;

	@Override
	public void init(Bundle bundle) {
		setContentView(R.layout.setting_rsi_activity);

		headerView = findViewById(R.id.header);

		leftMenuView = findViewById(R.id.head_menu_left);
		resetView = findViewById(R.id.reset);

		leftMenuView.setOnClickListener(this);
		resetView.setOnClickListener(this);

		seekBar1 = (SeekBar) findViewById(R.id.seekBar1); // 滚动条1
		seekBar2 = (SeekBar) findViewById(R.id.seekBar2); // 滚动条2
		seekBar3 = (SeekBar) findViewById(R.id.seekBar3);
		valueEdit1 = (EditText) findViewById(R.id.value1); // 数值编辑框1
		valueEdit2 = (EditText) findViewById(R.id.value2); // 数值编辑框2
		valueEdit3 = (EditText) findViewById(R.id.value3); // 数值编辑框3

		// All three boxes take 2 to 100, and 2 is also the seek bar offset.
		valueEdit1.addTextChangedListener(new RsiValueWatcher(valueEdit1, 2, 100, 1));
		valueEdit2.addTextChangedListener(new RsiValueWatcher(valueEdit2, 2, 100, 2));
		valueEdit3.addTextChangedListener(new RsiValueWatcher(valueEdit3, 2, 100, 3));

		seekBar1.setOnSeekBarChangeListener(this);
		seekBar2.setOnSeekBarChangeListener(this);
		seekBar3.setOnSeekBarChangeListener(this);

		this.loadSettings();

	}

	private void loadSettings() {

		config = IndicatorSettings.getInstance();
		if (config != null) {
			values = config.getRsiParams();

			// Requires exactly three values; for example, 6, 12 and 24 give progress 4, 10 and 22.
			if (values != null && values.length == 3) {
				valueEdit1.setText(values[0] + "");
				valueEdit2.setText(values[1] + "");
				valueEdit3.setText(values[2] + "");
				seekBar1.setProgress(values[0] - 2);
				seekBar2.setProgress(values[1] - 2);
				seekBar3.setProgress(values[2] - 2);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_menu_left) {
			this.finish();
		} else if (v.getId() == R.id.reset) {
			// 恢复默认
			resetSettings();
		}
	}

	/***
	 * 重置参数为默认值
	 */
	private void resetSettings() {

		config = IndicatorSettings.getInstance();
		if (config != null) {
			// The defaults are restored in the settings first, then reread into the boxes and
			// bars.
			config.resetRsiParams();
			this.loadSettings();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Adds the offset 2 back, so progress 0 means a period of 2; the box's watcher then saves
		// the array.
		if (seekBar.getId() == R.id.seekBar1) {
			values[0] = progress + 2;
			valueEdit1.setText((progress + 2) + "");
			valueEdit1.setSelection(valueEdit1.getText().length());
		} else if (seekBar.getId() == R.id.seekBar2) {
			values[1] = progress + 2;
			valueEdit2.setText((progress + 2) + "");
			valueEdit2.setSelection(valueEdit2.getText().length());
		} else if (seekBar.getId() == R.id.seekBar3) {
			values[2] = progress + 2;
			valueEdit3.setText((progress + 2) + "");
			valueEdit3.setSelection(valueEdit3.getText().length());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Persists values when a drag ends.
		config = IndicatorSettings.getInstance();
		if (config != null) {
			config.setRsiParams(values);
		}
	}

	/**
	 * Validates one box per edit, clamps it to 2..100, mirrors it into values and its seek bar,
	 * and saves; target is the 1-based row.
	 */
	class RsiValueWatcher implements TextWatcher {

		private EditText editText;
		private int value;
		private int minValue = 0;
		private int maxValue = 0;
		private int target = 0;

		public RsiValueWatcher(EditText editText, int min, int max, int target) {
			this.editText = editText;
			this.minValue = min;
			this.maxValue = max;
			this.target = target;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				Functions.log("s = " + s);
				if (editText != null) {
					// Empty or unparsable text throws and the catch drops the edit, so values
					// keeps its previous number.
					value = Integer.valueOf(s.toString());
					// Below the minimum, 2 is saved but the box keeps the typed text and the bar
					// stays; typing 14 saves 2 after the 1, then 14.
					if (minValue > value) {
						value = minValue;
						values[target - 1] = value;
						config.setRsiParams(values);
						return;
					}
					// Setting the box to 100 re-enters this watcher with that text, which then
					// passes both checks.
					if (maxValue < value) {
						value = maxValue;
						editText.setText(maxValue + "");
					}
					editText.setSelection(editText.getText().length());
					if (target == 1) {
						values[0] = value;
						seekBar1.setProgress(values[0] - 2);
					} else if (target == 2) {
						values[1] = value;
						seekBar2.setProgress(values[1] - 2);
					} else if (target == 3) {
						values[2] = value;
						seekBar3.setProgress(values[2] - 2);
					}
					config.setRsiParams(values);
				}
			} catch (Exception e) {
			}

		}

	}
	
	@Override
	protected void applyTheme(ScreenState state) {
		super.applyTheme(state);
		if (state != null) {
			// Only the header background follows the BLACK or WHITE theme; other states leave it
			// unchanged.
			switch (state) {
			case BLACK:
				if (headerView != null) {
					headerView.setBackgroundColor(getResources().getColor(R.color.theme_black_head_bg_color));
				}
				break;

			case WHITE:
				if (headerView != null) {
					headerView.setBackgroundColor(getResources().getColor(R.color.theme_white_head_bg_color));
				}
				break;
			}
		}
	}
}
