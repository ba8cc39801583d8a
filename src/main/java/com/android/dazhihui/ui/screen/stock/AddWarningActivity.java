/*
 * Builds a scrolling form in code: a title with the name and code, one decimal field per condition
 * prefilled from the preferences, and a save button. Saving writes each field back under the
 * stock's key, removes the key when the field is blank, then closes the screen.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;

/**
 * Price alert ("预警") of one stock, opened from the stock chart and its bottom bar with extras
 * name, code, screenId (8001: new alert, 8002: edit, with "index" the condition to focus: 1 涨幅,
 * 2 跌幅, 3 股价高于, 4 股价低于). The four thresholds are kept per stock code in the
 * "StockWarning" preferences; an empty field clears that condition.
 */
public class AddWarningActivity extends BaseActivity {

    static final String PREFS = "StockWarning";
    private static final String[] CONDITIONS = { "涨幅超过(%)", "跌幅超过(%)", "股价高于", "股价低于" };

    private String code;
    /**
     * One field per entry of CONDITIONS, in the same order; field i is read and stored under
     * key(i).
     */
    private final EditText[] inputs = new EditText[CONDITIONS.length];
    private LinearLayout root;

    @Override
    protected void init(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        code = extras.getString("code", "");
        String name = extras.getString("name", "");
        // index is 1-based; the default 0, or any value outside 1..4, focuses no field.
        int index = extras.getInt("index", 0);
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);

        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText(name + "  " + code);
        title.setTextSize(18);
        root.addView(title);
        for (int i = 0; i < CONDITIONS.length; i++) {
            TextView label = new TextView(this);
            label.setText(CONDITIONS[i]);
            root.addView(label);
            inputs[i] = new EditText(this);
            // Digits and a decimal point only; no range or sign check is made, and the text is
            // stored as typed, after trimming.
            inputs[i].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            inputs[i].setText(prefs.getString(key(i), ""));
            root.addView(inputs[i]);
        }
        if (index >= 1 && index <= CONDITIONS.length) {
            // For example, index 3 (股价高于) focuses inputs[2].
            inputs[index - 1].requestFocus();
        }
        Button save = new Button(this);
        save.setText("保存");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(save);
        // root sits inside a ScrollView, so the form stays reachable on short screens or with the
        // keyboard up.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(scroll);
        applyTheme(ScreenState.getInstance());
    }

    private String key(int condition) {
        // Condition positions 0..3 become suffixes 1..4, matching the "index" extra: code "600000"
        // and position 2 give "600000_3".
        return code + "_" + (condition + 1);
    }

    private void save() {
        SharedPreferences.Editor editor = getSharedPreferences(PREFS, MODE_PRIVATE).edit();
        for (int i = 0; i < inputs.length; i++) {
            // Trimmed, so a field holding only spaces counts as empty and clears that condition.
            String value = inputs[i].getText().toString().trim();
            if (TextUtils.isEmpty(value)) {
                editor.remove(key(i));
            } else {
                editor.putString(key(i), value);
            }
        }
        editor.apply();
        showToast("预警已保存");
        finish();
    }

    @Override
    protected void applyTheme(ScreenState state) {
        // root is null until init builds it, so the theme is applied only once the view exists.
        if (root != null) {
            root.setBackgroundColor(state == ScreenState.WHITE ? 0xffffffff : 0xff1c1e22);
        }
    }
}
