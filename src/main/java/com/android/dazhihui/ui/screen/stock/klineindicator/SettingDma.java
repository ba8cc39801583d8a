/*
 * Edits the three DMA parameters, each shown as a seek bar paired with a text field, and writes
 * them back to the shared IndicatorSettings instance. init binds the views and listeners, then
 * calls loadParams, which fetches the params array and pushes its values into both widgets. Typed
 * text passes through a ValueWatcher that clamps it, stores it in params, moves the bar and saves.
 * A user drag writes params and the text, whose change runs the same watcher, and releasing the
 * bar saves again. Every listener reads and writes the one params array, which stays null until
 * loadParams assigns it.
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

public class SettingDma extends BaseActivity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener{
	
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
	 * Refetched from IndicatorSettings.getInstance before each use in this class, but ValueWatcher
	 * saves through whatever this field holds at that moment.
	 */
	IndicatorSettings settings = null;
	/**
	 * Holds the short, mid and long values in that order; shared by the seek bar callbacks and all
	 * three watchers.
	 */
	int[] params = null;
	
	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.setting_dma_activity);
		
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
		// Allowed ranges are short 2..500, mid 10..500 and long 1..500; the last argument picks
		// which params slot and seek bar the watcher drives.
		shortValueText.addTextChangedListener(new ValueWatcher(shortValueText, 2, 500, 1));
		midValueText.addTextChangedListener(new ValueWatcher(midValueText, 10, 500, 2));
		longValueText.addTextChangedListener(new ValueWatcher(longValueText, 1, 500, 3));
		shortSeekBar.setOnSeekBarChangeListener(this);
		midSeekBar.setOnSeekBarChangeListener(this);
		longSeekBar.setOnSeekBarChangeListener(this);
		
		loadParams();
	}

	/**
	 * params is assigned before any setText because each setText fires that field's ValueWatcher,
	 * which writes into params and saves it. With a null or wrong-length array the widgets keep
	 * their current contents.
	 */
	private void loadParams() {
		settings = IndicatorSettings.getInstance();
		if(settings != null) {
			params = settings.getDmaParams();
			if(params != null && params.length == 3) {
				shortValueText.setText("" + params[0]);
				midValueText.setText("" + params[1]);
				longValueText.setText("" + params[2]);

				// seek bar progress is the value minus its minimum
				shortSeekBar.setProgress(params[0] - 2);
				// For example, a stored mid value of 10 puts the bar at 0, and 60 puts it at 50.
				midSeekBar.setProgress(params[1] - 10);
				longSeekBar.setProgress(params[2] - 1);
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
	 * Restores defaults through resetDmaParams and then reloads, so the reset values reach both
	 * widgets and pass back through the watchers.
	 */
	private void resetParams() {
		settings = IndicatorSettings.getInstance();
		if(settings != null) {
			settings.resetDmaParams();
			loadParams();
		} 
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
		// Progress set from code, by ValueWatcher or loadParams, is ignored here; without this
		// check the watcher's setProgress would rewrite the text and re-enter the watcher.
		if(!arg2) {
			return;
		}
		if(seekBar.getId() == R.id.seekBar1) {
			// Progress 0 maps to the minimum 2, so progress 46 stores 48; the setText below also
			// fires the watcher, which saves the value.
			params[0] = progress + 2;
			shortValueText.setText("" + (progress + 2));
			shortValueText.setSelection(shortValueText.getText().length());
		} else if(seekBar.getId() == R.id.seekBar2) {
			params[1] = progress + 10;
			midValueText.setText("" + (progress + 10));
			midValueText.setSelection(midValueText.getText().length());
		} else if(seekBar.getId() == R.id.seekBar3) {
			params[2] = progress + 1;
			longValueText.setText("" + (progress + 1));
			longValueText.setSelection(longValueText.getText().length());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Saves the params array once the user lets go of any of the three bars.
		settings = IndicatorSettings.getInstance();
		if(settings != null) {
			settings.setDmaParams(params);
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
		 * Empty or non-numeric text makes Integer.valueOf throw, and the empty catch then leaves
		 * params, the bar and the settings as they were.
		 */
		public void afterTextChanged(Editable s) {
			try {
				Functions.log("s = " + s);
				if (editText != null) {
					value = Integer.valueOf(s.toString());
					// Below the minimum only the stored value is raised and the field keeps the
					// typed text, so typing 0 in the short field stores 2 while still showing 0.
					if(minValue > value) {
						value = minValue;
					}
					if(maxValue < value) {
						value = maxValue;
						// Rewriting the text re-enters afterTextChanged, which parses 500 and
						// saves it; typing 750 therefore ends as 500 in the field, the bar and
						// params.
						editText.setText("" + maxValue);
					}
					
					editText.setSelection(editText.getText().length());
					if(seekIndex == 1) {
						params[0] = value;
						shortSeekBar.setProgress(params[0] - 2);
					} else if(seekIndex == 2) {
						params[1] = value;
						midSeekBar.setProgress(params[1] - 10);
					} else if(seekIndex == 3) {
						params[2] = value;
						longSeekBar.setProgress(params[2] - 1);
					}
					// Runs on every accepted change, including those caused by loadParams and by
					// user drags.
					settings.setDmaParams(params);
				}
			} 
			catch (Exception e) {
			}
		}
	}

}
