/*
 * Edits the three KDJ parameters through paired seek bars and text fields and stores them in
 * IndicatorSettings. After init wires every widget to this activity or to a ValueWatcher,
 * loadParams reads the KDJ array and shows it in both controls. Text changes are clamped, copied
 * into params, mirrored onto the bar and saved by the watcher. User drags update params and the
 * text, which runs the watcher too, and releasing a bar saves once more. All listeners share the
 * single params array, which stays null until loadParams assigns it.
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

public class SettingKdj extends BaseActivity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener{
	
	private View headerView;
	private View backButton;
	private View resetButton;
	private SeekBar shortSeekBar;
	private SeekBar midSeekBar;
	private SeekBar longSeekBar;
	private EditText shortValueText;
	private EditText midValueText;
	private EditText longValueText;
	
	/**
	 * Refreshed from getInstance in this class before use; the watchers rely on the value already
	 * held here when they save.
	 */
	IndicatorSettings settings = null;
	/**
	 * Slots 0, 1 and 2 belong to the short, mid and long controls respectively.
	 */
	int[] params = null;
	
	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.setting_kdj_activity);
		
		headerView = findViewById(R.id.header);
		backButton = findViewById(R.id.head_menu_left);
		resetButton = findViewById(R.id.reset);
		backButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		shortSeekBar = (SeekBar) findViewById(R.id.seekBar1);
		midSeekBar = (SeekBar) findViewById(R.id.seekBar2);
		longSeekBar = (SeekBar) findViewById(R.id.seekBar3);
		shortValueText = (EditText) findViewById(R.id.value1);
		midValueText = (EditText) findViewById(R.id.value2);
		longValueText = (EditText) findViewById(R.id.value3);
		// Ranges are short 1..100, mid 2..40 and long 2..40; seekIndex 1, 2 or 3 ties each watcher
		// to one slot and bar.
		shortValueText.addTextChangedListener(new ValueWatcher(shortValueText, 1, 100, 1));
		midValueText.addTextChangedListener(new ValueWatcher(midValueText, 2, 40, 2));
		longValueText.addTextChangedListener(new ValueWatcher(longValueText, 2, 40, 3));
		shortSeekBar.setOnSeekBarChangeListener(this);
		midSeekBar.setOnSeekBarChangeListener(this);
		longSeekBar.setOnSeekBarChangeListener(this);
		
		loadParams();
	}

	/**
	 * Assigns params before setting any text, since each setText triggers that field's watcher,
	 * which writes params and saves them. A null array, or one not of length 3, leaves the
	 * controls unchanged.
	 */
	private void loadParams() {
		settings = IndicatorSettings.getInstance();
		if(settings != null) {
			params = settings.getKdjParams();
			if(params != null && params.length == 3) {
				shortValueText.setText("" + params[0]);
				midValueText.setText("" + params[1]);
				longValueText.setText("" + params[2]);

				// seek bar progress is the value minus its minimum
				shortSeekBar.setProgress(params[0] - 1);
				// A stored mid value of 9 gives progress 7, and the minimum 2 gives progress 0.
				midSeekBar.setProgress(params[1] - 2);
				longSeekBar.setProgress(params[2] - 2);
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.head_menu_left) {
			finish();
		} else if(view.getId() == R.id.reset) {
			resetParams();
		}
	}

	/**
	 * Defaults come from resetKdjParams; reloading shows them and lets the watchers save them
	 * again.
	 */
	private void resetParams() {
		settings = IndicatorSettings.getInstance();
		if(settings != null) {
			settings.resetKdjParams();
			loadParams();
		} 
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
		// Skips changes made from code, such as the watcher's setProgress, which would otherwise
		// loop back into the text field and watcher.
		if(!arg2) {
			return;
		}
		if(seekBar.getId() == R.id.seekBar1) {
			// The short bar's progress 0 is value 1, so progress 8 stores 9; the setText that
			// follows triggers the watcher, which saves.
			params[0] = progress + 1;
			shortValueText.setText("" + (progress + 1));
			shortValueText.setSelection(shortValueText.getText().length());
		} else if(seekBar.getId() == R.id.seekBar2) {
			params[1] = progress + 2;
			midValueText.setText("" + (progress + 2));
			midValueText.setSelection(midValueText.getText().length());
		} else if(seekBar.getId() == R.id.seekBar3) {
			params[2] = progress + 2;
			longValueText.setText("" + (progress + 2));
			longValueText.setSelection(longValueText.getText().length());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Persists params when a drag on any of the bars ends.
		settings = IndicatorSettings.getInstance();
		if(settings != null) {
			settings.setKdjParams(params);
		}
	}

	@Override
	protected void applyTheme(ScreenState screenState) {
		super.applyTheme(screenState);
		if (screenState != null) {
			switch (screenState) {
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
			default:
				break;
			}
		}
	}
	
	// Clamps the typed value to [minValue, maxValue] and syncs the matching seek bar and settings.
	class ValueWatcher implements TextWatcher {
		private EditText editText;
		private int minValue = 0;
		private int maxValue = 0;
		private int value;
		private int seekIndex = 0;
		
		public ValueWatcher(EditText editText, int minValue, int maxValue, int seekIndex) {
			this.editText = editText;
			this.minValue = minValue;
			this.maxValue = maxValue;
			this.seekIndex = seekIndex;
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		/**
		 * Text that is empty or not a number makes Integer.valueOf throw; the empty catch means
		 * nothing is stored for that edit.
		 */
		public void afterTextChanged(Editable s) {
			try {
				Functions.log("s = " + s);
				if (editText != null) {
					value = Integer.valueOf(s.toString());
					// Raising a low value leaves the typed text in the field; typing 1 in the mid
					// field stores 2 but still shows 1.
					if(minValue > value) {
						value = minValue;
					}
					if(maxValue < value) {
						value = maxValue;
						// The rewrite re-enters afterTextChanged with the maximum, so typing 55 in
						// the mid field ends as 40 everywhere.
						editText.setText("" + maxValue);
					}
					
					editText.setSelection(editText.getText().length());
					
					if(seekIndex == 1) {
						params[0] = value;
						shortSeekBar.setProgress(params[0] - 1);
					} else if(seekIndex == 2) {
						params[1] = value;
						midSeekBar.setProgress(params[1] - 2);
					} else if(seekIndex == 3) {
						params[2] = value;
						longSeekBar.setProgress(params[2] - 2);
					}
					// Saves after every accepted change, whether from typing, loadParams or a user
					// drag.
					settings.setKdjParams(params);
				}
			} 
			catch (Exception e) {
			}
		}
	}

}
