/*
 * Builds its screen in code: a header on top and a list of the five menu entries filling the rest.
 * A tap maps the entry's string resource to the screen it opens; three of the entries also pass a
 * "title" or "name_Mark" extra carrying their label. The header is wired through the two header
 * interfaces: configureHeader supplies the header's style and title, and a click on the button
 * tagged 0 closes the menu.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase;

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
import com.android.dazhihui.ui.delegate.screen.offerrepurchase.n.OfferRepurchaseAdvanceActivity;
import com.android.dazhihui.ui.delegate.screen.offerrepurchase.n.OfferRepurchaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.offerrepurchase.n.OfferRepurchaseQueryMenu;
import com.android.dazhihui.ui.delegate.screen.offerrepurchase.n.OfferRepurchaseTabCancelActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * The quoted-repo menu of the trade menu for brokers without the new repo home
 * (AppConfig.isSupportTradeOfferRepurchase false): repo order (OfferRepurchaseEntrustNew), early
 * termination, cancel, holdings and queries, each opened as OfferRepurchaseMainFragment's
 * shortcut menu opens it.
 */
public class OfferRepurchaseMenu extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener,
        DzhHeader.HeaderCallback {
    /**
     * Sets both the order and the numbering of the list. The click handler matches by resource id,
     * so reordering this array keeps each entry's target.
     */
    private static final int[] ITEMS = {R.string.OfferRepurchaseMenu_HGSB, R.string.OfferRepurchaseMenu_TQGH,
            R.string.OfferRepurchaseMenu_CD, R.string.OfferRepurchaseMenu_CC, R.string.OfferRepurchaseMenu_CX};
    private DzhHeader header;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        this.header = new DzhHeader(this);
        root.addView(this.header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ListView list = new ListView(this);
        String[] names = new String[ITEMS.length];
        for (int i = 0; i < ITEMS.length; i++) {
            // Numbering starts at 1, so the first entry shows as "1." followed by its label.
            names[i] = (i + 1) + "." + getString(ITEMS[i]);
        }
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle data = new Bundle();
                // Dispatch reads the resource id at the tapped position rather than using the
                // position itself.
                int item = ITEMS[position];
                if (item == R.string.OfferRepurchaseMenu_HGSB) {
                    startScreen(OfferRepurchaseEntrustNew.class);
                } else if (item == R.string.OfferRepurchaseMenu_TQGH) {
                    data.putString("title", getString(R.string.OfferRepurchaseMenu_TQGH));
                    startScreen(OfferRepurchaseAdvanceActivity.class, data);
                } else if (item == R.string.OfferRepurchaseMenu_CD) {
                    startScreen(OfferRepurchaseTabCancelActivity.class);
                } else if (item == R.string.OfferRepurchaseMenu_CC) {
                    data.putString("name_Mark", getString(R.string.OfferRepurchaseMenu_CC));
                    startScreen(OfferRepurchaseFragmentActivity.class, data);
                } else {
                    data.putString("title", getString(R.string.OfferRepurchaseMenu_CX));
                    startScreen(OfferRepurchaseQueryMenu.class, data);
                }
            }
        });
        // Height 0 with weight 1 lets the list take all the space left under the header.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Runs after setContentView, once the header is in the view tree; this activity serves as
        // both of the header's callbacks.
        this.header.setup(this, this);
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.title = getString(R.string.TradeMenu_OfferRepurchase);
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        Object tag = v.getTag();
        // Only an Integer tag of 0 closes the screen; other buttons return false and leave the
        // click unhandled.
        if (tag instanceof Integer && (Integer) tag == 0) {
            finish();
            return true;
        }
        return false;
    }
}
