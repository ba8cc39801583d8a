/*
 * Lets the user edit the moving-average periods held by IndicatorSettings, with two to six rows,
 * each a seek bar paired with a number box. loadSettings reads getMaParams into the shared values
 * array and uses its length to decide which extra rows and dividers are visible. Seek bar moves,
 * typed numbers, the add button and reset all change that same array and either write it back with
 * setMaParams or reload it. Seek bar progress is the period minus one. A seek bar change rewrites
 * its box and a box change moves its bar, so each pair stays in step.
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

public class SettingMa extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private View headerView; // 头部view
	private View leftMenuView; // 菜单view
	private View resetView; // 恢复默认view

	private View addMaView; // 增加ma布局view
	private View ma3Layout; // ma3的布局
	private View ma4Layout; // ma4的布局
	private View ma5Layout; // ma5的布局
	private View ma6Layout; // ma6的布局
	
	private View ma3Divider; // ma3的布局分割线
	private View ma4Divider; // ma4的布局分割线
	private View ma5Divider; // ma5的布局分割线
	private View ma6Divider; // ma6的布局分割线

	private SeekBar seekBar1; // 滚动条1
	private SeekBar seekBar2; // 滚动条2
	private SeekBar seekBar3; // 滚动条3
	private SeekBar seekBar4; // 滚动条4
	private SeekBar seekBar5; // 滚动条5
	private SeekBar seekBar6; // 滚动条6
	private EditText valueEdit1; // 数值编辑框1
	private EditText valueEdit2; // 数值编辑框2
	private EditText valueEdit3; // 数值编辑框3
	private EditText valueEdit4; // 数值编辑框4
	private EditText valueEdit5; // 数值编辑框5
	private EditText valueEdit6; // 数值编辑框6
	
	// 新增ma后，新加的编辑框显示为空
	private boolean resetPending = false;

	
	/**
	 * Settings singleton; it is fetched again before each read or write.
	 */
	IndicatorSettings config = null;
	/**
	 * Working copy of the periods: index i belongs to seekBar(i+1) and valueEdit(i+1), and the
	 * array length picks the visible rows in loadSettings.
	 */
	int[] values = null;

	@Override
	public void init(Bundle bundle) {
		setContentView(R.layout.setting_ma_activity);

		headerView = findViewById(R.id.header);

		leftMenuView = findViewById(R.id.head_menu_left);
		resetView = findViewById(R.id.reset);

		leftMenuView.setOnClickListener(this);
		resetView.setOnClickListener(this);

		seekBar1 = (SeekBar) findViewById(R.id.seekBar1); // 滚动条1
		seekBar2 = (SeekBar) findViewById(R.id.seekBar2); // 滚动条2
		seekBar3 = (SeekBar) findViewById(R.id.seekBar3);
		seekBar4 = (SeekBar) findViewById(R.id.seekBar4);
		seekBar5 = (SeekBar) findViewById(R.id.seekBar5);
		seekBar6 = (SeekBar) findViewById(R.id.seekBar6);
		valueEdit1 = (EditText) findViewById(R.id.value1); // 数值编辑框1
		valueEdit2 = (EditText) findViewById(R.id.value2); // 数值编辑框2
		valueEdit3 = (EditText) findViewById(R.id.value3); // 数值编辑框3
		valueEdit4 = (EditText) findViewById(R.id.value4); // 数值编辑框4
		valueEdit5 = (EditText) findViewById(R.id.value5); // 数值编辑框5
		valueEdit6 = (EditText) findViewById(R.id.value6); // 数值编辑框6
		addMaView = findViewById(R.id.add_ma);
		ma3Layout = findViewById(R.id.ma3_ll);
		ma4Layout = findViewById(R.id.ma4_ll);
		ma5Layout = findViewById(R.id.ma5_ll);
		ma6Layout = findViewById(R.id.ma6_ll);
		ma3Divider = findViewById(R.id.ma3_dev);
		ma4Divider = findViewById(R.id.ma4_dev);
		ma5Divider = findViewById(R.id.ma5_dev);
		ma6Divider = findViewById(R.id.ma6_dev);

		// Every box accepts 1 to 250; the last argument is the 1-based row whose slot in values
		// and whose seek bar the watcher updates.
		valueEdit1.addTextChangedListener(new MaValueWatcher(valueEdit1, 1, 250, 1));
		valueEdit2.addTextChangedListener(new MaValueWatcher(valueEdit2, 1, 250, 2));
		valueEdit3.addTextChangedListener(new MaValueWatcher(valueEdit3, 1, 250, 3));
		valueEdit4.addTextChangedListener(new MaValueWatcher(valueEdit4, 1, 250, 4));
		valueEdit5.addTextChangedListener(new MaValueWatcher(valueEdit5, 1, 250, 5));
		valueEdit6.addTextChangedListener(new MaValueWatcher(valueEdit6, 1, 250, 6));

		seekBar1.setOnSeekBarChangeListener(this);
		seekBar2.setOnSeekBarChangeListener(this);
		seekBar3.setOnSeekBarChangeListener(this);
		seekBar4.setOnSeekBarChangeListener(this);
		seekBar5.setOnSeekBarChangeListener(this);
		seekBar6.setOnSeekBarChangeListener(this);
		
		addMaView.setOnClickListener(this);

		// Runs after all listeners are attached, so filling the boxes and bars here already passes
		// through the watchers and onProgressChanged.
		this.loadSettings();

	}

	/**
	 * Rebuilds the screen from the stored periods. Rows 1 and 2 are filled and rows 3 to 6 hidden
	 * first; the length-specific branch then reveals rows 3 up to the array length, and only a
	 * length of six hides the add button. Example: a length of 4 shows ma3 and ma4 with their
	 * dividers and sets boxes and bars 3 and 4.
	 */
	private void loadSettings() {

		config = IndicatorSettings.getInstance();
		if (config != null) {
			values = config.getMaParams();

			// An array shorter than two leaves every field as it was.
			if (values != null && values.length >= 2) {
				valueEdit1.setText(values[0] + "");
				valueEdit2.setText(values[1] + "");
				seekBar1.setProgress(values[0] - 1);
				seekBar2.setProgress(values[1] - 1);
				
				addMaView.setVisibility(View.VISIBLE);
				ma3Layout.setVisibility(View.GONE);
				ma4Layout.setVisibility(View.GONE);
				ma5Layout.setVisibility(View.GONE);
				ma6Layout.setVisibility(View.GONE);
				ma3Divider.setVisibility(View.GONE);
				ma4Divider.setVisibility(View.GONE);
				ma5Divider.setVisibility(View.GONE);
				ma6Divider.setVisibility(View.GONE);
			}

			if (values != null && values.length == 6) {
				addMaView.setVisibility(View.GONE);
				
				ma3Layout.setVisibility(View.VISIBLE);
				ma4Layout.setVisibility(View.VISIBLE);
				ma5Layout.setVisibility(View.VISIBLE);
				ma6Layout.setVisibility(View.VISIBLE);
				ma3Divider.setVisibility(View.VISIBLE);
				ma4Divider.setVisibility(View.VISIBLE);
				ma5Divider.setVisibility(View.VISIBLE);
				ma6Divider.setVisibility(View.VISIBLE);
				
				valueEdit3.setText(values[2] + "");
				valueEdit4.setText(values[3] + "");
				valueEdit5.setText(values[4] + "");
				seekBar3.setProgress(values[2] - 1);
				seekBar4.setProgress(values[3] - 1);
				seekBar5.setProgress(values[4] - 1);
				// The last bar is set before its box because onProgressChanged writes the number
				// into the box; setting the box afterwards lets a blank set by resetPending stand.
				seekBar6.setProgress(values[5] - 1);
				// Only after addMa is the new sixth box left blank and focused for typing; its
				// stored value stays 1 because the watcher cannot parse empty text.
				if (resetPending) {
					resetPending = false;
					valueEdit6.setText("");
				}else {
					valueEdit6.setText(values[5] + "");
				}
				valueEdit6.requestFocus();
			}else if(values != null && values.length == 5){
				addMaView.setVisibility(View.VISIBLE);
				
				ma3Layout.setVisibility(View.VISIBLE);
				ma4Layout.setVisibility(View.VISIBLE);
				ma5Layout.setVisibility(View.VISIBLE);
				ma6Layout.setVisibility(View.GONE);
				ma3Divider.setVisibility(View.VISIBLE);
				ma4Divider.setVisibility(View.VISIBLE);
				ma5Divider.setVisibility(View.VISIBLE);
				ma6Divider.setVisibility(View.GONE);
				
				valueEdit3.setText(values[2] + "");
				valueEdit4.setText(values[3] + "");
				seekBar3.setProgress(values[2] - 1);
				seekBar4.setProgress(values[3] - 1);
				seekBar5.setProgress(values[4] - 1);
				if (resetPending) {
					resetPending = false;
					valueEdit5.setText("");
				}else {
					valueEdit5.setText(values[4] + "");
				}
				valueEdit5.requestFocus();
			}else if(values != null && values.length == 4){
				addMaView.setVisibility(View.VISIBLE);
				
				ma3Layout.setVisibility(View.VISIBLE);
				ma4Layout.setVisibility(View.VISIBLE);
				ma5Layout.setVisibility(View.GONE);
				ma6Layout.setVisibility(View.GONE);
				ma3Divider.setVisibility(View.VISIBLE);
				ma4Divider.setVisibility(View.VISIBLE);
				ma5Divider.setVisibility(View.GONE);
				ma6Divider.setVisibility(View.GONE);
				
				valueEdit3.setText(values[2] + "");
				seekBar3.setProgress(values[2] - 1);
				seekBar4.setProgress(values[3] - 1);
				if (resetPending) {
					resetPending = false;
					valueEdit4.setText("");
				}else {
					valueEdit4.setText(values[3] + "");
				}
				valueEdit4.requestFocus();
			}else if(values != null && values.length == 3){
				addMaView.setVisibility(View.VISIBLE);
				
				ma3Layout.setVisibility(View.VISIBLE);
				ma4Layout.setVisibility(View.GONE);
				ma5Layout.setVisibility(View.GONE);
				ma6Layout.setVisibility(View.GONE);
				
				ma3Divider.setVisibility(View.VISIBLE);
				ma4Divider.setVisibility(View.GONE);
				ma5Divider.setVisibility(View.GONE);
				ma6Divider.setVisibility(View.GONE);
				
				seekBar3.setProgress(values[2] - 1);
				if (resetPending) {
					resetPending = false;
					valueEdit3.setText("");
				}else {
					valueEdit3.setText(values[2] + "");
				}
				valueEdit3.requestFocus();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Back only finishes the screen; nothing is written on the way out.
		if (v.getId() == R.id.head_menu_left) {
			this.finish();
		} else if (v.getId() == R.id.reset) {
			// 恢复默认
			resetSettings();
		}else if(v.getId() == R.id.add_ma){
			addMa();
		}
	}
	
	/**
	 * Appends a period of 1 to values, saves the longer array and reloads, so the new row appears
	 * blank and focused. Example: [5,10,20] becomes [5,10,20,1]. When there are already six
	 * periods, nothing is appended.
	 */
	private void addMa(){
		resetPending = true;
		// 当前不能大于6
		if (values != null && values.length != 6) {
			int[] tempV = new int[values.length + 1];
			int i = 0;
			for (i = 0; i < values.length; i++) {
				tempV[i] = values[i];
			}
			// After the loop, i equals the old length, which is the new last slot.
			tempV[i] = 1;
			values = tempV;
			config = IndicatorSettings.getInstance();
			if (config != null) {
				config.setMaParams(values);
				this.loadSettings();
			}
		}
	}

	/***
	 * 重置参数为默认值
	 */
	private void resetSettings() {

		// resetMaParams replaces the stored periods and loadSettings rereads them, so the row
		// count follows whatever length is restored.
		config = IndicatorSettings.getInstance();
		if (config != null) {
			config.resetMaParams();
			this.loadSettings();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Adds one to the progress to get the period (for example, progress 19 gives 20) and
		// stores it in values. Saving is left to the box's watcher and onStopTrackingTouch, and
		// the cursor is moved to the end of the new text.
		if (seekBar.getId() == R.id.seekBar1) {
			values[0] = progress + 1;
			valueEdit1.setText((progress + 1) + "");
			valueEdit1.setSelection(valueEdit1.getText().length());
		} else if (seekBar.getId() == R.id.seekBar2) {
			values[1] = progress + 1;
			valueEdit2.setText((progress + 1) + "");
			valueEdit2.setSelection(valueEdit2.getText().length());
		} else if (seekBar.getId() == R.id.seekBar3) {
			values[2] = progress + 1;
			valueEdit3.setText((progress + 1) + "");
			valueEdit3.setSelection(valueEdit3.getText().length());
		} else if (seekBar.getId() == R.id.seekBar4) {
			values[3] = progress + 1;
			valueEdit4.setText((progress + 1) + "");
			valueEdit4.setSelection(valueEdit4.getText().length());
		} else if (seekBar.getId() == R.id.seekBar5) {
			values[4] = progress + 1;
			valueEdit5.setText((progress + 1) + "");
			valueEdit5.setSelection(valueEdit5.getText().length());
		} else if (seekBar.getId() == R.id.seekBar6) {
			values[5] = progress + 1;
			valueEdit6.setText((progress + 1) + "");
			valueEdit6.setSelection(valueEdit6.getText().length());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Saves the whole values array once the user lets go of any seek bar.
		config = IndicatorSettings.getInstance();
		if (config != null) {
			config.setMaParams(values);
		}
	}

	/**
	 * After each edit, parses one box, clamps it to minValue..maxValue, stores it in values at
	 * slot target-1, moves the matching seek bar and saves the array.
	 */
	class MaValueWatcher implements TextWatcher {

		private EditText editText;
		private int value;
		private int minValue = 0;
		private int maxValue = 0;
		private int target = 0;

		public MaValueWatcher(EditText editText, int min, int max, int target) {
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
					// Empty or non-numeric text throws here and the catch below drops the edit, so
					// values keeps its previous number.
					value = Integer.valueOf(s.toString());
					// A value under the minimum is raised only for storage; the box still shows
					// what was typed, so 0 is stored as 1.
					if (minValue > value) {
						value = minValue;
					}
					// Rewriting the box re-enters this watcher with the clamped text; for example,
					// 300 becomes 250.
					if (maxValue < value) {
						value = maxValue;
						editText.setText(maxValue + "");
					}
					editText.setSelection(editText.getText().length());
					if (target == 1) {
						values[0] = value;
						seekBar1.setProgress(values[0] - 1);
					} else if (target == 2) {
						values[1] = value;
						seekBar2.setProgress(values[1] - 1);
					} else if (target == 3) {
						values[2] = value;
						seekBar3.setProgress(values[2] - 1);
					} else if (target == 4) {
						values[3] = value;
						seekBar4.setProgress(values[3] - 1);
					} else if (target == 5) {
						values[4] = value;
						seekBar5.setProgress(values[4] - 1);
					} else if (target == 6) {
						values[5] = value;
						seekBar6.setProgress(values[5] - 1);
					}
					// The array is saved on every accepted keystroke, not only when leaving the
					// screen.
					config.setMaParams(values);
				}
			} catch (Exception e) {
			}

		}

	}
	
	@Override
	protected void applyTheme(ScreenState state) {
		super.applyTheme(state);
		// Only the header is recolored; states other than BLACK and WHITE leave it as it is.
		if (state != null) {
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
