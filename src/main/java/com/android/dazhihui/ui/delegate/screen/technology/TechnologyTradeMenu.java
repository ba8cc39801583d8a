/*
 * Builds a two-part menu screen: trade entries laid out four per row in a table, and query entries
 * in a vertical list, both loaded from string resource arrays. init loads the arrays and the
 * inflater before the views are filled from them. Clicking any entry first checks that the session
 * has a shareholder account, then matches the entry's text against resource strings to choose the
 * target screen and its bundle extras. The header's back button and the back key both close the
 * screen.
 */
package com.android.dazhihui.ui.delegate.screen.technology;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;

public class TechnologyTradeMenu extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private DzhHeader header;
    private TableLayout menuTable = null;
    private LinearLayout menuList = null;
    private LayoutInflater inflater = null;
    /**
     * Trade entries for the grid and query entries for the list; an entry's text also selects its
     * icon and its click target.
     */
    private String[] tradeMenuItems, searchMenuItems;

    private void loadMenuItems() {
        // Each array is loaded only when null, so repeated calls keep the first arrays.
        if (tradeMenuItems == null) {
            tradeMenuItems = getResources().getStringArray(R.array.TechnologyBoardTradeMenu);
        }
        if (searchMenuItems == null) {
            searchMenuItems = getResources().getStringArray(R.array.TechnologyBoardSearchMenu);
        }
    }


    @Override
    public void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.trade_three_ban_menu);
        // initInflater loads the menu arrays that fillTable and fillList iterate, so it must run
        // before initViews.
        initInflater();
        initViews();
    }

    private void initInflater() {
        inflater = LayoutInflater.from(this);
        loadMenuItems();
    }

    private void initViews() {
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        menuTable = (TableLayout) findViewById(R.id.tl_menu);
        menuList = (LinearLayout) findViewById(R.id.ll_menu);
        fillTable();
        fillList();
    }

    private void fillList() {
        // Cleared first so that a refill does not duplicate rows.
        menuList.removeAllViews();
        LinearLayout child;
        for (int i = 0; i < searchMenuItems.length; i++) {
            child = (LinearLayout) inflater.inflate(R.layout.trade_three_ban_menu_ll_item, null);
            menuList.addView(child);


            ((TextView) child.findViewById(R.id.tv_text)).setText(searchMenuItems[i]);
            ((ImageView) child.findViewById(R.id.iv_icon)).setImageResource(getIconResource(searchMenuItems[i]));
            // The listener sits on the inner ll view, and listClickListener looks up tv_text from
            // that view, so the text view has to be inside it.
            child.findViewById(R.id.ll).setOnClickListener(listClickListener);

            // The last row hides its iv view, e.g. with 6 entries only the row at index 5 hides
            // it.
            if (i == searchMenuItems.length - 1)
                child.findViewById(R.id.iv).setVisibility(View.GONE);
        }
    }

    /**
     * Maps an entry's text to a drawable by comparing it with four resource strings; any other
     * text gets -1.
     */
    private int getIconResource(String name) {

        if (name.equals(getResources().getString(R.string.TechnologyBoardTradeMenu_PTMR))) {
            return R.drawable.kc_mairu;
        } else if (name.equals(getResources().getString(R.string.TechnologyBoardTradeMenu_PTMC))) {
            return R.drawable.kc_maichu;
        } else if (name.equals(getResources().getString(R.string.TechnologyBoardTradeMenu_BUY))) {
            return R.drawable.dingjiamai;
        } else if (name.equals(getResources().getString(R.string.TechnologyBoardTradeMenu_SELL))) {
            return R.drawable.dingjiasale;
        } else {
            return -1;
        }
    }

    private void fillTable() {
        menuTable.removeAllViews();

        // Four cells per row, with the row count rounded up: 6 entries give 6 / 4f = 1.5, so 2
        // rows and 8 cells.
        int rowNumber = (int) Math.ceil(tradeMenuItems.length / 4f);
        TableRow row;
        LinearLayout child;
        int index;
        TextView tv_text;
        ImageView iv_icon;
        for (int i = 0; i < rowNumber; i++) {
            row = new TableRow(this);
            row.setOrientation(LinearLayout.HORIZONTAL);

            menuTable.addView(row);

            for (int j = 0; j < 4; j++) {
                index = i * 4 + j;
                child = (LinearLayout) inflater.inflate(R.layout.trade_three_ban_menu_table_item, null);

                // Zero width with weight 1 makes the four cells in a row share its width equally.
                child.setLayoutParams(new TableRow.LayoutParams(
                        0,
                        TableRow.LayoutParams.WRAP_CONTENT, 1));

                row.addView(child);
                // Surplus cells are made INVISIBLE rather than GONE, so they still take space and
                // the last row keeps the same column widths; with 6 entries, cells 6 and 7 are
                // blank.
                if (index >= tradeMenuItems.length) {
                    child.setVisibility(View.INVISIBLE);
                } else {
                    tv_text = (TextView) child.findViewById(R.id.tv_text);
                    iv_icon = (ImageView) child.findViewById(R.id.iv_icon);
                    tv_text.setText(tradeMenuItems[index]);
                    iv_icon.setBackgroundResource(getIconResource(tradeMenuItems[index]));
                    child.setOnClickListener(gridClickListener);
                }
            }
        }
    }

    private View.OnClickListener gridClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Without a shareholder account a warning dialog is shown and no screen opens.
            if (TradeSession.hasShareholderAccount() == false) {
                CommonDialog dlg = new CommonDialog();
                dlg.setMessage(getString(R.string.warn));
                dlg.setContentText("没有股东账号不能交易。");
                dlg.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        dlg.dismiss();
                    }
                });
                dlg.showDialog(TechnologyTradeMenu.this);
                return;
            }

            // The trimmed text both picks the branch and travels as the "name" extra.
            String name = ((TextView) v.findViewById(R.id.tv_text)).getText().toString().trim();
            Resources res = TechnologyTradeMenu.this.getResources();
            Bundle bundle = new Bundle();
            bundle.putString("name", name);

            // The PTMR and PTMC entries open TradeCommonStock with type 0 or 1 and the
            // isFromTechnologyMenu flag. BUY and SELL open TechnologyCommonStock, whose
            // setupContent reads "name" to choose its starting tab. Text matching none of them
            // opens nothing.
            if (name.equals(res.getString(R.string.TechnologyBoardTradeMenu_PTMR))) {
                bundle.putInt("type", 0);
                bundle.putBoolean("isFromTechnologyMenu", true);
                startScreen(TradeCommonStock.class, bundle);
            } else if (name.equals(res.getString(R.string.TechnologyBoardTradeMenu_PTMC))) {
                bundle.putInt("type", 1);
                bundle.putBoolean("isFromTechnologyMenu", true);
                startScreen(TradeCommonStock.class, bundle);
            } else if (name.equals(res.getString(R.string.TechnologyBoardTradeMenu_BUY))) {
                startScreen(TechnologyCommonStock.class, bundle);
            } else if (name.equals(res.getString(R.string.TechnologyBoardTradeMenu_SELL))) {
                startScreen(TechnologyCommonStock.class, bundle);
            }
        }
    };

    private View.OnClickListener listClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Same account check as the grid, with a message for queries instead of trading.
            if (TradeSession.hasShareholderAccount() == false) {
                CommonDialog dlg = new CommonDialog();
                dlg.setMessage(getString(R.string.warn));
                dlg.setContentText("没有股东号不能查询。");
                dlg.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        dlg.dismiss();
                    }
                });
                dlg.showDialog(TechnologyTradeMenu.this);
                return;
            }

            String name = ((TextView) v.findViewById(R.id.tv_text)).getText().toString().trim();
            Resources res = TechnologyTradeMenu.this.getResources();
            Bundle bundle = new Bundle();
            bundle.putString("name", name);
            // In list show mode 0, each query opens TradeQueryActivity with id_Mark, mark_type 1
            // and name_Mark. Any other mode opens TradeQueryActivity with the same code as "category".
            if (name.equals(res.getString(R.string.TechnologyBoardSearchMenu_DRWT))) {
                if (AppConfig.getListShowMode() == 0) {
                    bundle.putInt("id_Mark", 11134);
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", name);
                    startScreen(TradeQueryActivity.class, bundle);
                } else {
                    bundle.putInt("category", 11134);
                    startScreen(TradeQueryActivity.class, bundle);
                }
            } else if (name.equals(res.getString(R.string.TechnologyBoardSearchMenu_DRCJ))) {
                if (AppConfig.getListShowMode() == 0) {
                    bundle.putInt("id_Mark", 11140);
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", name);
                    startScreen(TradeQueryActivity.class, bundle);
                } else {
                    bundle.putInt("category", 11140);
                    startScreen(TradeQueryActivity.class, bundle);
                }
            } else if (name.equals(res.getString(R.string.TechnologyBoardSearchMenu_LSWT))) {
                if (AppConfig.getListShowMode() == 0) {
                    bundle.putInt("id_Mark", 11136);
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", name);
                    startScreen(TradeQueryActivity.class, bundle);
                } else {
                    bundle.putInt("category", 11136);
                    startScreen(TradeQueryActivity.class, bundle);
                }
            } else if (name.equals(res.getString(R.string.TechnologyBoardSearchMenu_LSCJ))) {
                if (AppConfig.getListShowMode() == 0) {
                    bundle.putInt("id_Mark", 11142);
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", name);
                    startScreen(TradeQueryActivity.class, bundle);
                } else {
                    bundle.putInt("category", 11142);
                    startScreen(TradeQueryActivity.class, bundle);
                }
            } else if (name.equals(res.getString(R.string.TechnologyBoardSearchMenu_CHICANG))) {
                // The holdings and cancel entries open TradeCommonStock with type 3 and 2 instead
                // of a query screen.
                bundle.putInt("type", 3);
                startScreen(TradeCommonStock.class, bundle);

            } else if (name.equals(res.getString(R.string.TechnologyBoardSearchMenu_CHEDAN))) {
                bundle.putInt("type", 2);
                startScreen(TradeCommonStock.class, bundle);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen; the method returns false for every key and does not
        // call the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public boolean onHeaderButtonClick(View button) {
        // Only tag 0, the back button, is handled; it closes the screen.
        switch ((Integer) button.getTag()) {
            case 0:
                finish();
                break;
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // The title comes from a string resource; the style value is passed through to the header.
        config.title = getResources().getString(R.string.TradeMenu_TechnologyBoard);
        config.style = 40;
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);

        // Redraws the header after the base class applies the theme.
        header.refresh();
    }
}
