/*
 * Settings screen for a single WR period, shown as a seek bar and a text field and kept between 2
 * and 100. refreshView loads the values array from IndicatorSettings, seek-bar moves and typing
 * change it, and setWrParams saves it; only element 0 is read or written. Seek-bar progress is the
 * period minus two, so progress 0 means 2. A seek-bar change rewrites the text, whose watcher then
 * clamps and saves it, and the array is saved again when the touch ends.
 */
package com.android.dazhihui.ui.screen.stock.klineindicator;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.android.dazhihui.R;
import com.android.dazhihui.IndicatorSettings;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.util.Functions;

public class SettingWr extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private View headerView;

	private View leftMenuView;

	private View resetView;

	private SeekBar wrSeekBar1;

	private EditText wrValue1;

	IndicatorSettings indicatorManager = null;

	/**
	 * Stored WR periods. Element 0 is the one edited here, and handlers assume refreshView has
	 * already loaded it.
	 */
	int[] values = null;

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.setting_wr_activity);
		headerView = findViewById(R.id.header);
		leftMenuView = findViewById(R.id.head_menu_left);
		resetView = findViewById(R.id.reset);
		leftMenuView.setOnClickListener(this);
		resetView.setOnClickListener(this);
		wrSeekBar1 = (SeekBar) findViewById(R.id.seekBar1);
		wrValue1 = (EditText) findViewById(R.id.value1);

		wrValue1.addTextChangedListener(new WrInputWatcher(wrValue1, 2, 100, 1));
		wrSeekBar1.setOnSeekBarChangeListener(this);
		refreshView();
	}

	/**
	 * Shows the first stored period; a null or empty array leaves the views as they were.
	 */
	private void refreshView() {
		indicatorManager = IndicatorSettings.getInstance();
		if (indicatorManager != null) {
			values = indicatorManager.getWrParams();
			if (values != null && values.length >= 1) {
				wrValue1.setText("" + values[0]);
				wrSeekBar1.setProgress(values[0] - 2);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_menu_left) {
			finish();
		} else if (v.getId() == R.id.reset) {
			resetSettings();
		}
	}

	/**
	 * Restores the default WR period in the store and reloads the form from it.
	 */
	private void resetSettings() {
		indicatorManager = IndicatorSettings.getInstance();
		if (indicatorManager != null) {
			indicatorManager.resetWrParams();
			refreshView();
		}
	}

	/**
	 * Adds 2 to progress to get the period, e.g. progress 12 gives 14, and mirrors it into values
	 * and the text field, which fires WrInputWatcher.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (seekBar.getId() == R.id.seekBar1) {
			values[0] = progress + 2;
			wrValue1.setText("" + (progress + 2));
			wrValue1.setSelection(wrValue1.getText().length());
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		indicatorManager = IndicatorSettings.getInstance();
		if (indicatorManager != null) {
			indicatorManager.setWrParams(values);
		}
	}

	class WrInputWatcher implements TextWatcher {

		private EditText editText;

		private int minValue = 0;

		private int maxValue = 0;

		private int index = 0;

		private int value;

		public WrInputWatcher(EditText edit, int minValue, int maxValue, int index) {
			super();
			editText = edit;
			this.minValue = minValue;
			this.maxValue = maxValue;
			this.index = index;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		/**
		 * Parses the edit, clamps it to 2..100 and saves. A value below 2 is stored as 2 and saved
		 * at once, returning before the caret or seek bar are touched, so typing 1 leaves 1 on
		 * screen but 2 in the store. Above 100, e.g. 150, the text is rewritten to 100, which
		 * re-enters this method. Empty text fails to parse and the catch drops it.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			try {
				Functions.log("s = " + s);
				if (editText != null) {
					value = Integer.valueOf(s.toString());
					if (minValue > value) {
						value = minValue;
						values[0] = value;
						indicatorManager.setWrParams(values);
						return;
					}
					if (maxValue < value) {
						value = maxValue;
						editText.setText("" + maxValue);
					}
					editText.setSelection(editText.getText().length());
					if (index == 1) {
						values[0] = value;
						wrSeekBar1.setProgress(values[0] - 2);
					}
					indicatorManager.setWrParams(values);
				}
			} catch (Exception e) {
			}

		}

	}

	/**
	 * Colors the header for the black or white theme after the base class applies its own; other
	 * states leave it unchanged.
	 */
	@Override
	protected void applyTheme(ScreenState state) {
		super.applyTheme(state);
		if (null != state) {
			switch (state) {
			case BLACK:
				if (null != headerView) {
					headerView.setBackgroundColor(getResources().getColor(R.color.theme_black_head_bg_color));
				}
				break;
			case WHITE:
				if (null != headerView) {
					headerView.setBackgroundColor(getResources().getColor(R.color.theme_white_head_bg_color));
				}
				break;

			default:
				break;
			}
		}
	}
}
