/*
 * Builds a read-only list of stored push messages in code, with no layout file. init reads the
 * "type" extra and pulls either the warning messages or the public messages from DatabaseManager.
 * It formats each message as a multi-line string and hands the strings to a plain ArrayAdapter.
 * applyTheme recolours the views that init created, so it has no effect before init has run.
 */
package com.android.dazhihui.ui.screen.stock;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.db.DatabaseManager;
import com.android.dazhihui.push.ActivityTracker;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The message centre list opened from the drawer: "type" 1 shows the stock price warnings
 * (预警信息), 2 the public messages (我的消息), newest first, from the push tables.
 */
public class MessageCenterList extends BaseActivity {

    private LinearLayout root;
    private TextView title;

    @Override
    protected void init(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        // The extra is read as a byte; a missing bundle or extra gives 2, and any value other than
        // 1 falls to the public-message branch.
        int type = extras != null ? extras.getByte("type", (byte) 2) : 2;
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(this);
        title.setTextSize(18);
        // 12 dp in pixels, for example 24 px at density 2.0, truncated by the cast.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad, pad, pad);
        root.addView(title);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        List<String> rows = new ArrayList<String>();
        if (type == 1) {
            title.setText("预警信息");
            for (ActivityTracker.WarnMessage m : DatabaseManager.getInstance().getWarnMessages()) {
                // Each row has three lines: name and code, the warning text, and the time, which
                // Date takes as epoch milliseconds.
                rows.add(m.name + " " + m.code + "\n" + m.message + "\n" + format.format(new Date(m.time)));
            }
        } else {
            title.setText("我的消息");
            for (ActivityTracker.PublicMessage m : DatabaseManager.getInstance().getPublicMessages()) {
                rows.add(m.message + "\n" + format.format(new Date(m.pushTime)));
            }
        }
        // The placeholder is an ordinary row, not an empty view, so the list never appears blank.
        if (rows.isEmpty()) {
            rows.add("暂无消息");
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        // Height 0 with weight 1 lets the list take all the height left below the title.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    @Override
    protected void applyTheme(ScreenState state) {
        super.applyTheme(state);
        // root and title are created together in init, so a non-null root means title is set too.
        if (root != null) {
            boolean white = state == ScreenState.WHITE;
            root.setBackgroundColor(white ? Color.WHITE : 0xff1c1e22);
            title.setTextColor(white ? Color.BLACK : Color.WHITE);
        }
    }
}
