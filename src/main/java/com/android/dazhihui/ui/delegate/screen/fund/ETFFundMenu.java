/*
 * Lists the six ETF order labels, numbered from 1, and on a tap turns the row text back into a
 * label to find its "id_Mark". The tapped row loses its "n." prefix and is compared with each
 * label's string. The index that matches in LABELS picks the mark at the same index in MARKS, so
 * the two arrays must keep the same length and order. The shareholder-account check runs before
 * any lookup.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.adapter.ChildTextAdapter;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

/**
 * Menu of ETF fund orders (TradeMenuGpNew's "ETF fund" item), built like LOFFundMenu: each label
 * opens ETFFundEntrust with the "id_Mark" IFundMenu gives the same label and the label as "name_Mark".
 */
public class ETFFundMenu extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    /**
     * Parallel to MARKS: index i of one pairs with index i of the other, in the same order as
     * ETFFundEntrust's own arrays, so a mark picks the same label there.
     */
    private static final int[] LABELS = {
            R.string.ETFFundMenu_SingleMarketBuy, R.string.ETFFundMenu_SingleMarketSell,
            R.string.ETFFundMenu_CurrencyBuy, R.string.ETFFundMenu_CurrencySell,
            R.string.ETFFundMenu_CrossMarketBuy, R.string.ETFFundMenu_CrossMarketSell};
    private static final int[] MARKS = {0, 1, 7, 8, 2, 3};
    private DzhHeader header;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_fundmenu);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        ListView menuList = (ListView) findViewById(R.id.FundMenu_ListView);
        String[] menuItems = new String[LABELS.length];
        for (int i = 0; i < menuItems.length; i++) {
            // Display numbers start at 1, so index 0 shows as "1." followed by its label.
            menuItems[i] = (i + 1) + "." + getString(LABELS[i]);
        }
        menuList.setAdapter(new ChildTextAdapter(this, menuItems));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String menuStr = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
                // Only the text after the first "." is kept; the "n." prefix has no other dot, so
                // "3.label" gives back exactly "label".
                ETFFundMenu.this.handleMenuSelection(menuStr.substring(menuStr.indexOf(".") + 1));
            }
        });
    }

    /** Without a shareholder account a warning shows and no screen starts. */
    public void handleMenuSelection(String menuItem) {
        // Checked before the label lookup, so no order screen opens without a shareholder account,
        // whichever row was tapped.
        if (!TradeSession.hasShareholderAccount()) {
            final CommonDialog dialog = new CommonDialog();
            dialog.setMessage(getString(R.string.warn));
            dialog.setContentText("\u6ca1\u6709\u80a1\u4e1c\u8d26\u53f7\u4e0d\u80fd\u4ea4\u6613\u6216\u67e5\u8be2\u3002");
            dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    // The dialog is final so this listener can dismiss it; confirming only closes
                    // the warning.
                    dialog.dismiss();
                }
            });
            dialog.showDialog(this);
            return;
        }
        Resources res = getResources();
        for (int i = 0; i < LABELS.length; i++) {
            // The first label whose string equals the text wins; text that matches none of the six
            // starts nothing.
            if (menuItem.equals(res.getString(LABELS[i]))) {
                Bundle bl = new Bundle();
                bl.putInt("id_Mark", MARKS[i]);
                bl.putString("name_Mark", menuItem);
                startScreen(ETFFundEntrust.class, bl);
                return;
            }
        }
    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        // Tag 0 closes the screen; the method reports false whether or not it acted.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        headerConfig.title = getResources().getString(R.string.TradeMenu_ETFFund);
        headerConfig.style = 40;
        headerConfig.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        // May replace the header found in init; applyTheme refreshes whichever header is current.
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        // Relies on header having been set by init or setHeader before a theme is applied.
        this.header.refresh();
    }
}
