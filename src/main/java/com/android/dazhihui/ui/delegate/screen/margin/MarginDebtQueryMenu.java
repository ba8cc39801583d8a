/*
 * Shows a list of margin debt queries and opens MarginQueryActivity for the one tapped. The tapped
 * row's label is mapped to a query id. Every mapped entry also sends mark_type 1 and the label as
 * the screen name. The header's back button closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.adapter.ChildText4Adapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class MarginDebtQueryMenu extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {

    private DzhHeader header;
    /**
     * Filled lazily from the string array on the first getMenuItems call and reused afterwards.
     */
    public String[] menuItems = null;

    private String[] getMenuItems() {
        if (menuItems == null) {
            menuItems = getResources().getStringArray(R.array.MarginDebtQueryMenu);
        }
        return menuItems;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        initView();
    }

    public void initView() {
        setContentView(R.layout.trade_margin_debt_menu);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        ListView lv = (ListView) findViewById(R.id.lv);
        lv.setAdapter(new ChildText4Adapter(this, getMenuItems()));
        lv.setOnItemClickListener(new MenuItemClickListener());
    }

    class MenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
            TextView text = ((TextView) view.findViewById(R.id.child_tv));
            String str = text.getText().toString();
            // Drops everything up to the first ".", so a row like "1.label" yields "label". With
            // no dot, indexOf returns -1 and the whole text is kept.
            String substring = str.substring(str.indexOf(".") + 1);
            openQuery(substring);
        }
    }

    /**
     * The label must exactly match one of the six string resources. Any other text falls through
     * every branch and opens nothing.
     */
    public void openQuery(String selectStr) {
        Bundle bundle = new Bundle();
        // The six branches differ only in the id_Mark value; mark_type and name_Mark are the same
        // in each.
        if (selectStr.equals(getString(R.string.MarginDebtQueryMenu_WLJRZFZ))) { // 未了结融资负债查询
            bundle.putInt("id_Mark", 12126);
            bundle.putInt("mark_type", 1);
            bundle.putString("name_Mark", selectStr);
            startScreen(MarginQueryActivity.class, bundle);
        }
        else if (selectStr.equals(getString(R.string.MarginDebtQueryMenu_WLJRQFZ))) { // 未了结融券负债查询
            bundle.putInt("id_Mark", 12028);
            bundle.putInt("mark_type", 1);
            bundle.putString("name_Mark", selectStr);
            startScreen(MarginQueryActivity.class, bundle);
        }
        else if (selectStr.equals(getString(R.string.MarginDebtQueryMenu_YLJRZFZ))) { // 已了结融资负债查询
            bundle.putInt("id_Mark", 12322);
            bundle.putInt("mark_type", 1);
            bundle.putString("name_Mark", selectStr);
            startScreen(MarginQueryActivity.class, bundle);
        }
        else if (selectStr.equals(getString(R.string.MarginDebtQueryMenu_YLJRQFZ))) {
            bundle.putInt("id_Mark", 12324);
            bundle.putInt("mark_type", 1);
            bundle.putString("name_Mark", selectStr);
            startScreen(MarginQueryActivity.class, bundle);
        }
        else if (selectStr.equals(getString(R.string.MarginCommonQueryMenu_FZBDLS))) { // 负债变动流水
            bundle.putInt("id_Mark", 12320);
            bundle.putInt("mark_type", 1);
            bundle.putString("name_Mark", selectStr);
            startScreen(MarginQueryActivity.class, bundle);
        }
        else if (selectStr.equals(getString(R.string.MarginCommonQueryMenu_DRFZCX))) { // 当日负债
            bundle.putInt("id_Mark", 12240);
            bundle.putInt("mark_type", 1);
            bundle.putString("name_Mark", selectStr);
            startScreen(MarginQueryActivity.class, bundle);
        }
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // The tag is unboxed from Integer, so any clickable header view without an Integer tag
        // would throw here.
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig h) {
        // The title comes from a shared query-menu string rather than this menu's array.
        String title = getString(R.string.MarginCommonQueryMenu_HYCX);
        h.style = 40;
        h.title = title;
        h.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        // The header is assigned in initView or setHeader, so this refresh assumes one of them has
        // already run.
        header.refresh();
    }

}
