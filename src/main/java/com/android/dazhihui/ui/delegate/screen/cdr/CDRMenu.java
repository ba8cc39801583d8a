/*
 * Shows a fixed four-row list. The first three rows open the trade order screen by class name,
 * passing the row position as "type". The last row opens the rights page with its own text as
 * title, type 4099 and mark_type 2.
 */
package com.android.dazhihui.ui.delegate.screen.cdr;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * The CDR menu of the trade menu (TradeMenu_CDR): CDRs are bought, sold and cancelled on the normal
 * order screen (TradeCommonStock tabs 0/1/2); the Shanghai-London connect right (TradeMenu_HLTQX) is
 * the rights page CDRFragmentActivity with type 4099, as the trade menu opens it.
 */
public class CDRMenu extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    /**
     * The order screen is named by a string and started through setClassName. Renaming or moving
     * that class is therefore caught only when a row is tapped, not when the code is compiled.
     */
    private static final String SCREEN_TRADE = "com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock";
    private DzhHeader header;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        header = new DzhHeader(this);
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Row order matters: positions 0, 1 and 2 are passed as the order screen's "type", so
        // reordering the first three rows changes which of its tabs opens.
        final String[] items = {"CDR买入", "CDR卖出", "CDR撤单", getString(R.string.TradeMenu_HLTQX)};
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        header.setup(this, this);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                if (position < 3) {
                    bundle.putInt("type", position);
                    android.content.Intent intent = new android.content.Intent().setClassName(CDRMenu.this, SCREEN_TRADE);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    // The tapped row's text becomes the rights page title through name_Mark.
                    bundle.putString("name_Mark", items[position]);
                    bundle.putInt("type", 4099);
                    bundle.putInt("mark_type", 2);
                    startScreen(CDRFragmentActivity.class, bundle);
                }
            }
        });
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.title = getString(R.string.TradeMenu_CDR);
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Integer && (Integer) tag == 0) {
            finish();
            return true;
        }
        return false;
    }
}
