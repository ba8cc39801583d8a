/*
 * Lets the user edit a single integer parameter through a text field and a seek bar whose progress
 * is the value minus 2, within 2 to 100. Typing clamps the value, stores it in params, moves the
 * seek bar and saves to IndicatorSettings. Dragging rewrites the text, which runs the same
 * watcher, and saves once more when the touch ends. loadSettings fills the views after the
 * listeners are attached, and reset reloads the stored defaults.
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

public class SettingCci extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Holds one element; loadSettings fills it from IndicatorSettings and both controls change it
     * in place.
     */
    int[] params;
    private View headerView;
    IndicatorSettings indicatorSettings;
    private View leftMenuView;
    private View resetView;
    private SeekBar seekBar;
    private EditText value;

    class CciValueWatcher implements TextWatcher {
        private EditText et;
        private int maxValue;
        private int minValue;
        private int paramIndex;
        private int value;

        public CciValueWatcher(EditText et, int minValue, int maxValue, int paramIndex) {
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
         * Empty or non-numeric text throws in Integer.valueOf and the empty catch ignores it,
         * leaving params unchanged.
         */
        public void afterTextChanged(Editable s) {
            try {
                Functions.log("s = " + s);
                if (this.et != null) {
                    this.value = Integer.valueOf(s.toString()).intValue();
                    // Below 2 the value is saved as 2 without touching the text or the seek bar;
                    // typing 1 stores 2 while the field still shows 1.
                    if (this.minValue > this.value) {
                        this.value = this.minValue;
                        SettingCci.this.params[0] = this.value;
                        SettingCci.this.indicatorSettings.setCciParams(SettingCci.this.params);
                        return;
                    }
                    // The rewrite re-enters this watcher with 100, so 150 is stored as 100.
                    if (this.maxValue < this.value) {
                        this.value = this.maxValue;
                        this.et.setText("" + this.maxValue);
                    }
                    this.et.setSelection(this.et.getText().length());
                    if (this.paramIndex == 1) {
                        SettingCci.this.params[0] = this.value;
                        // Progress is the value minus 2, so a value of 14 puts the seek bar at 12.
                        SettingCci.this.seekBar.setProgress(SettingCci.this.params[0] - 2);
                    }
                    SettingCci.this.indicatorSettings.setCciParams(SettingCci.this.params);
                }
            } catch (Exception e) {
            }
        }
    }

    public SettingCci() {
        this.indicatorSettings = null;
        this.params = null;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.setting_cci_activity);
        this.headerView = findViewById(R.id.header);
        this.leftMenuView = findViewById(R.id.head_menu_left);
        this.resetView = findViewById(R.id.reset);
        this.leftMenuView.setOnClickListener(this);
        this.resetView.setOnClickListener(this);
        this.seekBar = (SeekBar) findViewById(R.id.seekBar1);
        this.value = (EditText) findViewById(R.id.value1);
        // Accepts 2 to 100 for the only parameter, number 1.
        this.value.addTextChangedListener(new CciValueWatcher(this.value, 2, 100, 1));
        this.seekBar.setOnSeekBarChangeListener(this);
        // Runs after both listeners are attached, so the loaded value passes through them and is
        // saved back.
        loadSettings();
    }

    private void loadSettings() {
        this.indicatorSettings = IndicatorSettings.getInstance();
        if (this.indicatorSettings != null) {
            this.params = this.indicatorSettings.getCciParams();
            // The views are filled only when exactly one parameter is stored.
            if (this.params != null && this.params.length == 1) {
                this.value.setText(this.params[0] + "");
                this.seekBar.setProgress(this.params[0] - 2);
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
            // The defaults are restored first, then reloaded into params and the views.
            this.indicatorSettings.resetCciParams();
            loadSettings();
        }
    }

    /**
     * Progress p becomes the value p + 2; the text rewrite triggers the watcher, which also saves.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.seekBar1) {
            this.params[0] = progress + 2;
            this.value.setText((progress + 2) + "");
            this.value.setSelection(this.value.getText().length());
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Saves params again when the drag ends.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.indicatorSettings = IndicatorSettings.getInstance();
        if (this.indicatorSettings != null) {
            this.indicatorSettings.setCciParams(this.params);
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
