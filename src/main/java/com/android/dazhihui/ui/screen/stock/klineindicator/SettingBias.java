/*
 * Lets the user edit three integer bias parameters, each through a text field paired with a seek
 * bar whose progress is the value minus one. Edits in either control write into the shared params
 * array and push it to IndicatorSettings. The text watcher stores the array on each edit it
 * accepts; a seek bar drag stores through the watcher, because onProgressChanged rewrites the
 * text, and again when the touch ends. loadSettings runs after the listeners are attached, so
 * filling the views writes the loaded values back, and reset reloads the stored defaults.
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

public class SettingBias extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Index 0 to 2 map to value1..value3 and seekBar1..seekBar3; the array is taken from
     * IndicatorSettings in loadSettings and updated in place.
     */
    int[] params;
    private View headerView;
    IndicatorSettings indicatorSettings;
    private View leftMenuView;
    private View resetView;
    private SeekBar seekBar1;
    private SeekBar seekBar2;
    private SeekBar seekBar3;
    private EditText value1;
    private EditText value2;
    private EditText value3;

    /**
     * Clamps and stores one text field's value; paramIndex 1 to 3 picks the params slot and the
     * seek bar it drives.
     */
    class BiasValueWatcher implements TextWatcher {
        private EditText et;
        private int maxValue;
        private int minValue;
        private int paramIndex;
        private int value;

        public BiasValueWatcher(EditText et, int minValue, int maxValue, int paramIndex) {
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
         * Empty or non-numeric text makes Integer.valueOf throw, and the empty catch swallows it,
         * leaving params and the seek bar unchanged.
         */
        public void afterTextChanged(Editable s) {
            try {
                Functions.log("s = " + s);
                if (this.et != null) {
                    this.value = Integer.valueOf(s.toString()).intValue();
                    // Below the minimum only params is clamped and the text keeps what was typed:
                    // entering 0 stores 1 and moves the seek bar to 0.
                    if (this.minValue > this.value) {
                        this.value = this.minValue;
                    }
                    // Rewriting the text runs this watcher again with the maximum: typing 350
                    // stores 300 in the nested call and then again here.
                    if (this.maxValue < this.value) {
                        this.value = this.maxValue;
                        this.et.setText("" + this.maxValue);
                    }
                    // Keeps the cursor at the end after the text may have been replaced.
                    this.et.setSelection(this.et.getText().length());
                    if (this.paramIndex == 1) {
                        SettingBias.this.params[0] = this.value;
                        // Setting the progress calls onProgressChanged, which rewrites the same
                        // text and re-enters this watcher; the chain stops once the progress no
                        // longer changes.
                        SettingBias.this.seekBar1.setProgress(SettingBias.this.params[0] - 1);
                    } else if (this.paramIndex == 2) {
                        SettingBias.this.params[1] = this.value;
                        SettingBias.this.seekBar2.setProgress(SettingBias.this.params[1] - 1);
                    } else if (this.paramIndex == 3) {
                        SettingBias.this.params[2] = this.value;
                        SettingBias.this.seekBar3.setProgress(SettingBias.this.params[2] - 1);
                    }
                    // Stored on every edit that parses, not only when the screen closes.
                    SettingBias.this.indicatorSettings.setBiasParams(SettingBias.this.params);
                }
            } catch (Exception e) {
            }
        }
    }

    public SettingBias() {
        this.indicatorSettings = null;
        this.params = null;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.setting_bias_activity);
        this.headerView = findViewById(R.id.header);
        this.leftMenuView = findViewById(R.id.head_menu_left);
        this.resetView = findViewById(R.id.reset);
        this.leftMenuView.setOnClickListener(this);
        this.resetView.setOnClickListener(this);
        this.seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
        this.seekBar2 = (SeekBar) findViewById(R.id.seekBar2);
        this.seekBar3 = (SeekBar) findViewById(R.id.seekBar3);
        this.value1 = (EditText) findViewById(R.id.value1);
        this.value2 = (EditText) findViewById(R.id.value2);
        this.value3 = (EditText) findViewById(R.id.value3);
        // Each field accepts 1 to 300; the last argument is the 1-based parameter number.
        this.value1.addTextChangedListener(new BiasValueWatcher(this.value1, 1, 300, 1));
        this.value2.addTextChangedListener(new BiasValueWatcher(this.value2, 1, 300, 2));
        this.value3.addTextChangedListener(new BiasValueWatcher(this.value3, 1, 300, 3));
        this.seekBar1.setOnSeekBarChangeListener(this);
        this.seekBar2.setOnSeekBarChangeListener(this);
        this.seekBar3.setOnSeekBarChangeListener(this);
        // Runs after every listener is attached, so the values it fills in pass through the
        // watchers and seek bar callbacks and are stored back.
        loadSettings();
    }

    private void loadSettings() {
        this.indicatorSettings = IndicatorSettings.getInstance();
        if (this.indicatorSettings != null) {
            this.params = this.indicatorSettings.getBiasParams();
            // Views are filled only when exactly three parameters exist; otherwise they keep their
            // layout defaults.
            if (this.params != null && this.params.length == 3) {
                this.value1.setText(this.params[0] + "");
                this.value2.setText(this.params[1] + "");
                this.value3.setText(this.params[2] + "");
                this.seekBar1.setProgress(this.params[0] - 1);
                this.seekBar2.setProgress(this.params[1] - 1);
                this.seekBar3.setProgress(this.params[2] - 1);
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
            // Restores the defaults inside IndicatorSettings, then rereads params so the array and
            // the views match the new values.
            this.indicatorSettings.resetBiasParams();
            loadSettings();
        }
    }

    /**
     * Maps progress p to the value p + 1, so progress 0 shows 1, and rewrites the field, whose
     * watcher then stores params.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.seekBar1) {
            this.params[0] = progress + 1;
            this.value1.setText((progress + 1) + "");
            this.value1.setSelection(this.value1.getText().length());
        } else if (seekBar.getId() == R.id.seekBar2) {
            this.params[1] = progress + 1;
            this.value2.setText((progress + 1) + "");
            this.value2.setSelection(this.value2.getText().length());
        } else if (seekBar.getId() == R.id.seekBar3) {
            this.params[2] = progress + 1;
            this.value3.setText((progress + 1) + "");
            this.value3.setSelection(this.value3.getText().length());
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Stores params once more when the drag ends.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.indicatorSettings = IndicatorSettings.getInstance();
        if (this.indicatorSettings != null) {
            this.indicatorSettings.setBiasParams(this.params);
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
