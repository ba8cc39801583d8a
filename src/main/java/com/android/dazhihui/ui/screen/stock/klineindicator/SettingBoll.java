/*
 * Lets the user edit two parameters, each through a text field paired with a seek bar. The first
 * ranges from 5 to 300 with progress equal to the value minus 5; the second ranges from 1 to 10
 * with progress equal to the value minus 1. Text edits and seek bar moves write into the shared
 * params array and push it to IndicatorSettings. The seek bar does so through the text watcher and
 * again when the drag ends. loadSettings fills the views after the listeners are attached, so the
 * loaded values are stored back, and reset reloads the defaults.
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

public class SettingBoll extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Index 0 belongs to value1 and seekBar1, index 1 to value2 and seekBar2; loadSettings fills
     * the array and both controls update it in place.
     */
    int[] params;
    private View headerView;
    IndicatorSettings indicatorSettings;
    private View leftMenuView;
    private View resetView;
    private SeekBar seekBar1;
    private SeekBar seekBar2;
    private EditText value1;
    private EditText value2;

    class BollValueWatcher implements TextWatcher {
        private EditText et;
        private int maxValue;
        private int minValue;
        private int paramIndex;
        private int value;

        public BollValueWatcher(EditText et, int minValue, int maxValue, int paramIndex) {
            this.minValue = 0;
            this.maxValue = 0;
            this.paramIndex = 0;
            this.et = et;
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.paramIndex = paramIndex;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Empty or non-numeric text throws in Integer.valueOf and is swallowed, so nothing is
         * stored.
         */
        public void afterTextChanged(Editable s) {
            try {
                Functions.log("s = " + s);
                if (this.et != null) {
                    this.value = Integer.valueOf(s.toString()).intValue();
                    // Below the minimum the clamped value is saved at once, but the text, cursor
                    // and seek bar are left alone: typing 3 in the first field stores 5. While
                    // typing 12, the first keystroke briefly stores 5 before 12 replaces it.
                    if (this.minValue > this.value) {
                        this.value = this.minValue;
                        SettingBoll.this.params[this.paramIndex - 1] = this.value;
                        SettingBoll.this.indicatorSettings.setBollParams(SettingBoll.this.params);
                        return;
                    }
                    // Rewriting the text re-enters this watcher with the maximum, so 400 in the
                    // first field, or 11 in the second, is stored as 300 or 10.
                    if (this.maxValue < this.value) {
                        this.value = this.maxValue;
                        this.et.setText("" + this.maxValue);
                    }
                    this.et.setSelection(this.et.getText().length());
                    if (this.paramIndex == 1) {
                        SettingBoll.this.params[0] = this.value;
                        // The first seek bar is offset by 5, so the value 5 is progress 0 and the
                        // value 20 is progress 15.
                        SettingBoll.this.seekBar1.setProgress(SettingBoll.this.params[0] - 5);
                    } else if (this.paramIndex == 2) {
                        SettingBoll.this.params[1] = this.value;
                        SettingBoll.this.seekBar2.setProgress(SettingBoll.this.params[1] - 1);
                    }
                    SettingBoll.this.indicatorSettings.setBollParams(SettingBoll.this.params);
                }
            } catch (Exception e) {
            }
        }
    }

    public SettingBoll() {
        this.indicatorSettings = null;
        this.params = null;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.setting_boll_activity);
        this.headerView = findViewById(R.id.header);
        this.leftMenuView = findViewById(R.id.head_menu_left);
        this.resetView = findViewById(R.id.reset);
        this.leftMenuView.setOnClickListener(this);
        this.resetView.setOnClickListener(this);
        this.seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
        this.seekBar2 = (SeekBar) findViewById(R.id.seekBar2);
        this.value1 = (EditText) findViewById(R.id.value1);
        this.value2 = (EditText) findViewById(R.id.value2);
        // First field 5 to 300, second field 1 to 10; the last argument is the 1-based parameter
        // number used by the watcher.
        this.value1.addTextChangedListener(new BollValueWatcher(this.value1, 5, 300, 1));
        this.value2.addTextChangedListener(new BollValueWatcher(this.value2, 1, 10, 2));
        this.seekBar1.setOnSeekBarChangeListener(this);
        this.seekBar2.setOnSeekBarChangeListener(this);
        loadSettings();
    }

    private void loadSettings() {
        this.indicatorSettings = IndicatorSettings.getInstance();
        if (this.indicatorSettings != null) {
            this.params = this.indicatorSettings.getBollParams();
            // Views are filled only when exactly two parameters are stored.
            if (this.params != null && this.params.length == 2) {
                this.value1.setText(this.params[0] + "");
                this.value2.setText(this.params[1] + "");
                this.seekBar1.setProgress(this.params[0] - 5);
                this.seekBar2.setProgress(this.params[1] - 1);
            }
        }
    }

    public void onClick(View v) {
        if (v.getId() == R.id.head_menu_left) {
            finish();
        } else if (v.getId() == R.id.reset) {
            resetSettings();
        }
    }

    private void resetSettings() {
        this.indicatorSettings = IndicatorSettings.getInstance();
        if (this.indicatorSettings != null) {
            // The defaults are restored in IndicatorSettings, then reread so params and the views
            // match them.
            this.indicatorSettings.resetBollParams();
            loadSettings();
        }
    }

    /**
     * The inverse of the progress offsets: progress 0 gives 5 in the first field and 1 in the
     * second, and the text rewrite lets the watcher store params.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.seekBar1) {
            this.params[0] = progress + 5;
            this.value1.setText((progress + 5) + "");
            this.value1.setSelection(this.value1.getText().length());
        } else if (seekBar.getId() == R.id.seekBar2) {
            this.params[1] = progress + 1;
            this.value2.setText((progress + 1) + "");
            this.value2.setSelection(this.value2.getText().length());
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Saves params once more when the drag ends.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.indicatorSettings = IndicatorSettings.getInstance();
        if (this.indicatorSettings != null) {
            this.indicatorSettings.setBollParams(this.params);
        }
    }

    /**
     * Besides the base theming, the header colour follows WHITE and BLACK; other states leave it
     * unchanged.
     */
    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        if (screenState != null) {
            switch (screenState) {
                case WHITE:
                    if (this.headerView != null) {
                        this.headerView.setBackgroundColor(getResources().getColor(R.color.theme_white_head_bg_color));
                        return;
                    }
                    return;
                case BLACK:
                    if (this.headerView != null) {
                        this.headerView.setBackgroundColor(getResources().getColor(R.color.theme_black_head_bg_color));
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
