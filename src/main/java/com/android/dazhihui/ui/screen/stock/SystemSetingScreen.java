/*
 * Builds the system settings activity in code: a title above a list whose rows, taken from ITEMS,
 * each open the activity at the same position in SCREENS. init creates the views and applyTheme
 * recolours them, doing nothing until root exists.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.klineindicator.SettingKlineIndicator;

/**
 * "系统设置", opened from the drawer (SettingFragment): K-line indicator parameters, the default
 * start screen, the message-centre push switches and the site (host) selection.
 */
public class SystemSetingScreen extends BaseActivity {

    /** Told when the colour theme was switched, so the host restyles its pages. */
    public interface SettingListener {
        void refreshTheme();
    }

    /**
     * ITEMS and SCREENS are parallel arrays indexed by row position, so a new row needs an entry
     * in each at the same place; e.g. position 2 opens MessageCenterSettingScreen.
     */
    private static final String[] ITEMS = { "指标参数设置", "默认启动页面", "消息推送设置", "站点选择" };
    private static final Class<?>[] SCREENS = { SettingKlineIndicator.class, SettingDefaultScreen.class,
            MessageCenterSettingScreen.class, SelectHostScreen.class };

    private LinearLayout root;
    private TextView title;
    private ListView list;

    @Override
    protected void init(Bundle savedInstanceState) {
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(this);
        title.setText("系统设置");
        title.setTextSize(18);
        // 12 dp in pixels, used on all four sides of the title.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad, pad, pad);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ITEMS));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes SCREENS directly, which relies on the two arrays
                // having equal length.
                startActivity(new Intent(SystemSetingScreen.this, SCREENS[position]));
            }
        });
        // Height 0 with weight 1 makes the list fill the space left under the title.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    @Override
    protected void applyTheme(ScreenState state) {
        super.applyTheme(state);
        // applyTheme can run before init has built the views; the root check skips the recolouring
        // then.
        if (root != null) {
            boolean white = state == ScreenState.WHITE;
            // WHITE gives a white background and a black title; any other state gives the dark
            // background and a white title.
            root.setBackgroundColor(white ? Color.WHITE : 0xff1c1e22);
            title.setTextColor(white ? Color.BLACK : Color.WHITE);
        }
    }
}
