/*
 * Shows the structured-fund menu: a list built from the StructuredFundMenu string array, with each
 * entry numbered, under a header whose back button closes the screen. A tap first checks
 * TradeSession for a shareholder account. If there is none, it shows a warning dialog and stops
 * there. Otherwise it strips the number from the tapped row's text and compares the rest with four
 * menu strings to choose the target screen and its extras. The header field is assigned in
 * initView or setHeader, and applyTheme refreshes it.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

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
import com.android.dazhihui.ui.delegate.screen.fund.FundMS;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

/**
 * 分级基金主界面
 */
public class StructuredFundMenu extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private DzhHeader header;
    /**
     * Cached copy of the menu array; initView rewrites its entries in place with number prefixes.
     */
    private String[] items;

    /**
     * Loads the array only on the first call and returns the same cached instance afterwards.
     */
    private String[] getItems() {
        if (items == null) {
            items = getResources().getStringArray(R.array.StructuredFundMenu);
        }
        return items;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        initView();
    }

    public void initView() {
        setContentView(R.layout.trade_fundmenu);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);

        ListView lv = (ListView) findViewById(R.id.FundMenu_ListView);
        items = getItems();
        // 菜单项前加上序号
        for (int i = 0; i < items.length; i++) {
            // Numbering starts at 1, so the entry at index 0, "X", becomes "1.X".
            items[i] = (i + 1) + "." + items[i];
        }

        ChildTextAdapter adapter = new ChildTextAdapter(this, items);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new MenuItemClickListener());
    }

    class MenuItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Without a shareholder account, no menu entry opens anything: the dialog is shown and
            // the method returns early.
            if (!TradeSession.hasShareholderAccount()) {
                final CommonDialog dialog = new CommonDialog();
                dialog.setMessage(getString(R.string.warn));
                dialog.setContentText("没有股东账号不能交易。");
                dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        dialog.dismiss();
                    }
                });
                dialog.showDialog(StructuredFundMenu.this);
                return;
            }
            Resources res = getResources();

            final TextView tmp = (TextView) view.findViewById(R.id.child_tv);
            // Uses the row's displayed text, so the prefix from initView has to be removed. Only
            // the first dot is cut, so "3.X" becomes "X".
            String tv = tmp.getText().toString();
            // 去掉序号前缀
            final String tvTemp = tv.substring(tv.indexOf(".") + 1);


            // The two fund entries open FundMS with mark 70 or 71 and pass the stripped title as
            // name_Mark. The cancel entry opens StructuredFundCommonActivity as a single page with
            // type 2. The daily-entrust entry opens StructuredFundQuery with category 12912. Text
            // that matches none of the four strings does nothing.
            if (tvTemp.equals(res.getString(R.string.StructuredFundMenu_JJFC))) {
                Bundle extras = new Bundle();
                extras.putString("name_Mark", tvTemp);
                extras.putInt("mark", 70);
                startScreen(FundMS.class, extras);
            } else if (tvTemp.equals(res.getString(R.string.StructuredFundMenu_JJHB))) {
                Bundle extras = new Bundle();
                extras.putString("name_Mark", tvTemp);
                extras.putInt("mark", 71);
                startScreen(FundMS.class, extras);
            } else if (tvTemp.equals(res.getString(R.string.StructuredFundMenu_WTCD))) {
                Bundle extras = new Bundle();
                extras.putInt("type", 2);
                extras.putBoolean("typefund", true);
                extras.putBoolean("issinglepage", true);
                startScreen(StructuredFundCommonActivity.class, extras);
            } else if (tvTemp.equals(res.getString(R.string.StructuredFundMenu_DRWT))) {
                Bundle bundle = new Bundle();
                bundle.putInt("category", 12912);
                startScreen(StructuredFundQuery.class, bundle);
            }
        }

    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // Header style 40 with title "分级基金"; this activity receives the header button clicks.
        config.style = 40;
        config.title = "分级基金";
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        // The button's tag must hold an Integer. Tag 0 is the back button, which closes the
        // screen; any other value is ignored.
        int id = ((Integer) view.getTag()).intValue();
        switch (id) {
            case 0:// 返回
                finish();
                break;
            default:
                break;
        }
        // Returns false for every button, including back.
        return false;
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        // Re-draws the header so it follows the new theme after the base class has applied it.
        header.refresh();
    }

}
