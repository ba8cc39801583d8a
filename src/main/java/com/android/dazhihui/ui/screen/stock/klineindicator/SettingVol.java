/*
 * Settings screen that edits two to six volume periods. Each period is kept between 1 and 250 and
 * is shown as a seek bar paired with a numeric text field. The int array values is shared by all
 * handlers: refreshViews loads it from the IndicatorSettings singleton, seek-bar moves, typing and
 * the add button change it, and setVolParams writes it back. Seek-bar progress is always the
 * period minus one, so progress 0 means a period of 1. A seek-bar change rewrites the matching
 * text field, and that field's watcher then clamps, stores and saves the value, which keeps both
 * controls in step.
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

public class SettingVol extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private View headerView;

	private View leftMenuView;

	private View resetView;

	private SeekBar volSeekBar1;

	private SeekBar volSeekBar2;

	private SeekBar volSeekBar3;

	private SeekBar volSeekBar4;

	private SeekBar volSeekBar5;

	private SeekBar volSeekBar6;

	private EditText volValue1;

	private EditText volValue2;

	private EditText volValue3;

	private EditText volValue4;

	private EditText volValue5;

	private EditText volValue6;

	private View vol3DeviderView;

	private View vol4DeviderView;

	private View vol5DeviderView;

	private View vol6DeviderView;

	private View addVolView;

	private View vol3LayoutView;

	private View vol4LayoutView;

	private View vol5LayoutView;

	private View vol6LayoutView;

	// Set when a column was just added, so that its input starts out empty
	private boolean clearLastValue = false;

	/**
	 * Settings store, fetched again through getInstance before each read or write.
	 */
	IndicatorSettings indicatorManager = null;

	/**
	 * Current volume periods, one per visible column. Its length decides how many columns
	 * refreshViews shows. Handlers index it directly, so it must be loaded before any seek-bar or
	 * text callback runs.
	 */
	int[] values = null;

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.setting_vol_activity);
		headerView = findViewById(R.id.header);
		leftMenuView = findViewById(R.id.head_menu_left);
		resetView = findViewById(R.id.reset);
		leftMenuView.setOnClickListener(this);
		resetView.setOnClickListener(this);
		volSeekBar1 = (SeekBar) findViewById(R.id.seekBar1);
		volSeekBar2 = (SeekBar) findViewById(R.id.seekBar2);
		volSeekBar3 = (SeekBar) findViewById(R.id.seekBar3);
		volSeekBar4 = (SeekBar) findViewById(R.id.seekBar4);
		volSeekBar5 = (SeekBar) findViewById(R.id.seekBar5);
		volSeekBar6 = (SeekBar) findViewById(R.id.seekBar6);
		volValue1 = (EditText) findViewById(R.id.value1);
		volValue2 = (EditText) findViewById(R.id.value2);
		volValue3 = (EditText) findViewById(R.id.value3);
		volValue4 = (EditText) findViewById(R.id.value4);
		volValue5 = (EditText) findViewById(R.id.value5);
		volValue6 = (EditText) findViewById(R.id.value6);
		addVolView = findViewById(R.id.add_vol);
		vol3LayoutView = findViewById(R.id.vol3_ll);
		vol4LayoutView = findViewById(R.id.vol4_ll);
		vol5LayoutView = findViewById(R.id.vol5_ll);
		vol6LayoutView = findViewById(R.id.vol6_ll);

		vol3DeviderView = findViewById(R.id.vol3_dev);
		vol4DeviderView = findViewById(R.id.vol4_dev);
		vol5DeviderView = findViewById(R.id.vol5_dev);
		vol6DeviderView = findViewById(R.id.vol6_dev);

		// Each watcher clamps its field to 1..250 and writes into values at position index - 1.
		// The last argument is that 1-based column number.
		volValue1.addTextChangedListener(new VolumeInputWatcher(volValue1, 1, 250, 1));
		volValue2.addTextChangedListener(new VolumeInputWatcher(volValue2, 1, 250, 2));
		volValue3.addTextChangedListener(new VolumeInputWatcher(volValue3, 1, 250, 3));
		volValue4.addTextChangedListener(new VolumeInputWatcher(volValue4, 1, 250, 4));
		volValue5.addTextChangedListener(new VolumeInputWatcher(volValue5, 1, 250, 5));
		volValue6.addTextChangedListener(new VolumeInputWatcher(volValue6, 1, 250, 6));
		volSeekBar1.setOnSeekBarChangeListener(this);
		volSeekBar2.setOnSeekBarChangeListener(this);
		volSeekBar3.setOnSeekBarChangeListener(this);
		volSeekBar4.setOnSeekBarChangeListener(this);
		volSeekBar5.setOnSeekBarChangeListener(this);
		volSeekBar6.setOnSeekBarChangeListener(this);
		addVolView.setOnClickListener(this);
		// The listeners are attached before this call, so the setText and setProgress calls inside
		// refreshViews also pass through the watchers and the seek-bar callback.
		refreshViews();
	}

	/**
	 * Rebuilds the form from getVolParams. The first block resets to the two-column layout with
	 * the add button shown, and the length-specific branch then reveals columns 3 up to the last
	 * one. The last visible column gets focus. If clearLastValue is set, that column gets an empty
	 * text field instead of its stored value, and the flag is cleared here so later refreshes show
	 * the number. A null array or one shorter than two leaves the views untouched.
	 */
	private void refreshViews() {
		indicatorManager = IndicatorSettings.getInstance();
		if (indicatorManager != null) {
			values = indicatorManager.getVolParams();
			if (values != null && values.length >= 2) {
				volValue1.setText("" + values[0]);
				volValue2.setText("" + values[1]);
				volSeekBar1.setProgress(values[0] - 1);
				volSeekBar2.setProgress(values[1] - 1);
				addVolView.setVisibility(View.VISIBLE);
				vol3LayoutView.setVisibility(View.GONE);
				vol4LayoutView.setVisibility(View.GONE);
				vol5LayoutView.setVisibility(View.GONE);
				vol6LayoutView.setVisibility(View.GONE);
				vol3DeviderView.setVisibility(View.GONE);
				vol4DeviderView.setVisibility(View.GONE);
				vol5DeviderView.setVisibility(View.GONE);
				vol6DeviderView.setVisibility(View.GONE);
			}

			// With six columns the add button is hidden, and addVolumeColumn also refuses to grow
			// the array past six.
			if (values != null && values.length == 6) {
				addVolView.setVisibility(View.GONE);
				vol3LayoutView.setVisibility(View.VISIBLE);
				vol4LayoutView.setVisibility(View.VISIBLE);
				vol5LayoutView.setVisibility(View.VISIBLE);
				vol6LayoutView.setVisibility(View.VISIBLE);
				vol3DeviderView.setVisibility(View.VISIBLE);
				vol4DeviderView.setVisibility(View.VISIBLE);
				vol5DeviderView.setVisibility(View.VISIBLE);
				vol6DeviderView.setVisibility(View.VISIBLE);
				volValue3.setText("" + values[2]);
				volValue4.setText("" + values[3]);
				volValue5.setText("" + values[4]);
				volSeekBar3.setProgress(values[2] - 1);
				volSeekBar4.setProgress(values[3] - 1);
				volSeekBar5.setProgress(values[4] - 1);
				volSeekBar6.setProgress(values[5] - 1);
				// Clearing the text makes Integer.valueOf fail in the watcher, so the 1 stored by
				// addVolumeColumn stays in place until the user types a number.
				if (clearLastValue) {
					clearLastValue = false;
					volValue6.setText("");
				} else {
					volValue6.setText("" + values[5]);
				}
				volValue6.requestFocus();
			} else if (values != null && values.length == 5) {
				addVolView.setVisibility(View.VISIBLE);
				vol3LayoutView.setVisibility(View.VISIBLE);
				vol4LayoutView.setVisibility(View.VISIBLE);
				vol5LayoutView.setVisibility(View.VISIBLE);
				vol6LayoutView.setVisibility(View.GONE);
				vol3DeviderView.setVisibility(View.VISIBLE);
				vol4DeviderView.setVisibility(View.VISIBLE);
				vol5DeviderView.setVisibility(View.VISIBLE);
				vol6DeviderView.setVisibility(View.GONE);
				volValue3.setText("" + values[2]);
				volValue4.setText("" + values[3]);
				volSeekBar3.setProgress(values[2] - 1);
				volSeekBar4.setProgress(values[3] - 1);
				volSeekBar5.setProgress(values[4] - 1);
				if (clearLastValue) {
					clearLastValue = false;
					volValue5.setText("");
				} else {
					volValue5.setText("" + values[4]);
				}
				volValue5.requestFocus();
			} else if (values != null && values.length == 4) {
				addVolView.setVisibility(View.VISIBLE);
				vol3LayoutView.setVisibility(View.VISIBLE);
				vol4LayoutView.setVisibility(View.VISIBLE);
				vol5LayoutView.setVisibility(View.GONE);
				vol6LayoutView.setVisibility(View.GONE);
				vol3DeviderView.setVisibility(View.VISIBLE);
				vol4DeviderView.setVisibility(View.VISIBLE);
				vol5DeviderView.setVisibility(View.GONE);
				vol6DeviderView.setVisibility(View.GONE);
				volValue3.setText("" + values[2]);
				volSeekBar3.setProgress(values[2] - 1);
				volSeekBar4.setProgress(values[3] - 1);
				if (clearLastValue) {
					clearLastValue = false;
					volValue4.setText("");
				} else {
					volValue4.setText("" + values[3]);
				}
				volValue4.requestFocus();
			} else if (values != null && values.length == 3) {
				addVolView.setVisibility(View.VISIBLE);
				vol3LayoutView.setVisibility(View.VISIBLE);
				vol4LayoutView.setVisibility(View.GONE);
				vol5LayoutView.setVisibility(View.GONE);
				vol6LayoutView.setVisibility(View.GONE);
				vol3DeviderView.setVisibility(View.VISIBLE);
				vol4DeviderView.setVisibility(View.GONE);
				vol5DeviderView.setVisibility(View.GONE);
				vol6DeviderView.setVisibility(View.GONE);
				volSeekBar3.setProgress(values[2] - 1);
				if (clearLastValue) {
					clearLastValue = false;
					volValue3.setText("");
				} else {
					volValue3.setText("" + values[2]);
				}
				volValue3.requestFocus();
			}

		}
	}

	/**
	 * Routes the back arrow, reset and add buttons by view id; any other id is ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_menu_left) {
			finish();
		} else if (v.getId() == R.id.reset) {
			resetSettings();
		} else if (v.getId() == R.id.add_vol) {
			addVolumeColumn();
		}
	}

	/**
	 * Appends a column with period 1, saves it and redraws. Example: values {5, 10} becomes {5,
	 * 10, 1}, is saved, and refreshViews then shows column 3 with an empty, focused field.
	 */
	private void addVolumeColumn() {
		clearLastValue = true;
		if (values != null && values.length != 6) {
			int i = 0;
			int[] array = new int[values.length + 1];
			for (i = 0; i < values.length; i++) {
				array[i] = values[i];
			}
			// After the copy loop, i equals the old length, which is the index of the new last
			// slot.
			array[i] = 1;
			values = array;
			indicatorManager = IndicatorSettings.getInstance();
			if (indicatorManager != null) {
				indicatorManager.setVolParams(values);
				refreshViews();
			}
		}
	}

	/**
	 * Restores the default periods in the store and reloads the form, so the column count follows
	 * whatever resetVolParams leaves behind.
	 */
	private void resetSettings() {
		indicatorManager = IndicatorSettings.getInstance();
		if (indicatorManager != null) {
			indicatorManager.resetVolParams();
			refreshViews();
		}
	}

	/**
	 * Converts progress back to a period by adding 1, e.g. progress 19 gives 20, and writes it
	 * into values and the matching text field. That setText fires the field's VolumeInputWatcher,
	 * which saves the array. fromUser is not checked, so setProgress calls from code land here
	 * too. Moving the caret to the end keeps further typing after the digits.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (seekBar.getId() == R.id.seekBar1) {
			values[0] = progress + 1;
			volValue1.setText("" + (progress + 1));
			volValue1.setSelection(volValue1.getText().length());
		} else if (seekBar.getId() == R.id.seekBar2) {
			values[1] = progress + 1;
			volValue2.setText("" + (progress + 1));
			volValue2.setSelection(volValue2.getText().length());
		} else if (seekBar.getId() == R.id.seekBar3) {
			values[2] = progress + 1;
			volValue3.setText("" + (progress + 1));
			volValue3.setSelection(volValue3.getText().length());
		} else if (seekBar.getId() == R.id.seekBar4) {
			values[3] = progress + 1;
			volValue4.setText("" + (progress + 1));
			volValue4.setSelection(volValue4.getText().length());
		} else if (seekBar.getId() == R.id.seekBar5) {
			values[4] = progress + 1;
			volValue5.setText("" + (progress + 1));
			volValue5.setSelection(volValue5.getText().length());
		} else if (seekBar.getId() == R.id.seekBar6) {
			values[5] = progress + 1;
			volValue6.setText("" + (progress + 1));
			volValue6.setSelection(volValue6.getText().length());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Saves the whole array once the user lifts the finger off a seek bar.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		indicatorManager = IndicatorSettings.getInstance();
		if (indicatorManager != null) {
			indicatorManager.setVolParams(values);
		}
	}

	/**
	 * Links one text field to its seek bar and to values. Each completed edit is parsed, clamped
	 * to minValue..maxValue, stored at position index - 1, mirrored to the seek bar and saved.
	 */
	class VolumeInputWatcher implements TextWatcher {

		private EditText editText;

		private int minValue = 0;

		private int maxValue = 0;

		/**
		 * 1-based column number, mapped to values[index - 1] and the matching seek bar.
		 */
		private int index = 0;

		/**
		 * Last parsed and clamped value for this field.
		 */
		private int value;

		public VolumeInputWatcher(EditText edit, int minValue, int maxValue, int index) {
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
		 * Empty or non-numeric text throws in Integer.valueOf, and the catch drops the edit,
		 * leaving values unchanged. Example: typing 300 clamps to 250 and rewrites the text, which
		 * re-enters this method with 250. Typing 0 stores 1 but leaves the text as typed. A column
		 * index past the array's end also ends in the catch.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			try {
				Functions.log("s = " + s);
				if (editText != null) {
					value = Integer.valueOf(s.toString());
					if (minValue > value) {
						value = minValue;
					}
					if (maxValue < value) {
						value = maxValue;
						// This setText re-enters afterTextChanged with the clamped text before the
						// rest of this call runs.
						editText.setText("" + maxValue);
					}
					editText.setSelection(editText.getText().length());
					if (index == 1) {
						values[0] = value;
						volSeekBar1.setProgress(values[0] - 1);
					} else if (index == 2) {
						values[1] = value;
						volSeekBar2.setProgress(values[1] - 1);
					} else if (index == 3) {
						values[2] = value;
						volSeekBar3.setProgress(values[2] - 1);
					} else if (index == 4) {
						values[3] = value;
						volSeekBar4.setProgress(values[3] - 1);
					} else if (index == 5) {
						values[4] = value;
						volSeekBar5.setProgress(values[4] - 1);
					} else if (index == 6) {
						values[5] = value;
						volSeekBar6.setProgress(values[5] - 1);
					}
					indicatorManager.setVolParams(values);
				}
			} catch (Exception e) {
			}

		}

	}

	/**
	 * After the base class applies its theme, colors the header for the black or white theme; any
	 * other state leaves the header unchanged.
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
