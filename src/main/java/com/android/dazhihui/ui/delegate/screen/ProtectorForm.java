/*
 * Builds a settings form in code: a header, an account-protection checkbox and a radio group of
 * keep-login durations. Each control writes its value back as soon as it changes, the checkbox to
 * SettingsStore and the radio choice to AppSettings, so there is no save step. Each radio button's
 * id is derived from its index in MINUTES, which lets the group listener turn a checked id back
 * into a minute count.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.db.AppSettings;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.SettingsStore;

/**
 * "保护设置" of the trade settings menu: the two protections the trade login offers, kept where the
 * login reads them: account protection (the account shown masked, SettingsStore
 * "IS_PROTECT_ACCOUNT") and how long the trade login is kept (AppSettings.tradeOnlineTime, minutes,
 * 0 = not kept, at most AppConfig.getMaxOnlineTime()).
 */
public class ProtectorForm extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    /**
     * Durations offered, in minutes. An entry above AppConfig.getMaxOnlineTime() gets no button,
     * but it keeps its index, so the ids of the remaining buttons do not change.
     */
    private static final int[] MINUTES = {0, 10, 30, 60, 1440};
    private DzhHeader header;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        header = new DzhHeader(this);
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int pad = getResources().getDimensionPixelSize(R.dimen.dip10);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(pad, pad, pad, pad);
        root.addView(form);

        CheckBox protect = new CheckBox(this);
        protect.setText("账号保护（登录页隐藏部分账号）");
        // The checkbox starts from the stored flag and is unchecked when nothing has been stored
        // yet.
        protect.setChecked(SettingsStore.getInstance(this).getYyzBoolean("IS_PROTECT_ACCOUNT", false));
        protect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                SettingsStore.getInstance(ProtectorForm.this).putYyzBoolean("IS_PROTECT_ACCOUNT", checked);
            }
        });
        form.addView(protect);

        TextView title = new TextView(this);
        title.setText("保持登录时间");
        form.addView(title);
        RadioGroup group = new RadioGroup(this);
        int max = AppConfig.getMaxOnlineTime();
        for (int i = 0; i < MINUTES.length; i++) {
            if (MINUTES[i] > max) {
                continue;
            }
            RadioButton b = new RadioButton(this);
            // The id is the index plus one, and the listener reverses this with checkedId - 1.
            // Skipped durations leave gaps in the ids, but each id still maps back to its own
            // MINUTES entry.
            b.setId(i + 1);
            // Label examples: 0 gives "不保持", 1440 gives 1440 / 1440 = "1天", and 30 gives "30分钟".
            b.setText(MINUTES[i] == 0 ? "不保持" : MINUTES[i] >= 1440 ? MINUTES[i] / 1440 + "天" : MINUTES[i] + "分钟");
            group.addView(b);
            // The button whose minutes equal the current AppSettings.tradeOnlineTime starts
            // checked. If the stored value is not in MINUTES or is above the maximum, no button
            // starts checked.
            if (MINUTES[i] == AppSettings.tradeOnlineTime) {
                b.setChecked(true);
            }
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup g, int checkedId) {
                AppSettings settings = AppSettings.getInstance();
                // Example: checking the 60-minute button (id 4) stores MINUTES[3] = 60. The static
                // field is assigned before save is called with that setting's id, and the instance
                // is closed afterwards.
                AppSettings.tradeOnlineTime = MINUTES[checkedId - 1];
                settings.save(AppSettings.ID_TRADE_ONLINE_TIME);
                settings.close();
            }
        });
        form.addView(group);
        setContentView(root);
        header.setup(this, this);
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.title = getString(R.string.TradeStockMoreMenu_ProtectorForm);
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        Object tag = v.getTag();
        // Only a tag equal to the Integer 0 closes the screen and reports the click as handled.
        // Any other tag, or no tag, returns false.
        if (tag instanceof Integer && (Integer) tag == 0) {
            finish();
            return true;
        }
        return false;
    }
}
