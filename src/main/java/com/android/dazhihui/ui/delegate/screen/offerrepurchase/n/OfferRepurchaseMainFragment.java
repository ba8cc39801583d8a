/*
 * Shows the offer-repurchase menu, with entries for holdings, early buyback, cancel, continue and
 * query, above a table of products. Tapping a row opens the entrust screen for that product. The
 * table logic lives in the base class, and this fragment supplies the layout, cell colours,
 * formatting and a row handler. Each time the columns are ready, a static map is rebuilt that lets
 * other screens look up a product by code through getProduct. The market flag changes the columns,
 * the visible menu items, the percent format and the variety mode.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.CommonUtils;
import com.android.dazhihui.R;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class OfferRepurchaseMainFragment extends TradeTableBaseFragment {

    private LinearLayout holdingLayout, advanceLayout, cancelLayout, sequelLayout, searchLayout;
    private TextView sequelTitleText;
    /**
     * This map is static, so every instance shares it, and it holds the last loaded product list
     * until the next load replaces it.
     */
    private static Map<String, Hashtable<String, String>> productCache = new HashMap<String, Hashtable<String, String>>();

    /****************************************
     * TableBaseFragment
     ****************************************/
    /**
     * onInitViews() 初始化布局
     */
    @Override
    public void onInitViews() {
        LinearLayout mainView = (LinearLayout) inflater.inflate(R.layout.offerrepurchase_main_layout, null);
        setContent(mainView);
        initViews(mainView);
        bindViews();
        // On market 8635 the table shows a combined product/code column and gets a tip view at the
        // bottom.
        if (AppConfig.getMarketFlag() == 8635) {
            setColumnKeys("6002", "1037", "产品/代码");
            setBottomView(inflater.inflate(R.layout.offerrepurchase_main_tip_layout, null));
        }
    }

    /**
     * 初始化view
     *
     * @param mainView
     */
    private void initViews(View mainView) {
        if (mainView == null) {
            return;
        }
        holdingLayout = mainView.findViewById(R.id.ll_holding);
        advanceLayout = mainView.findViewById(R.id.ll_advance);
        cancelLayout = mainView.findViewById(R.id.ll_cancel);
        sequelLayout = mainView.findViewById(R.id.ll_sequel);
        searchLayout = mainView.findViewById(R.id.ll_search);
        sequelTitleText = mainView.findViewById(R.id.tv_sequel);
    }

    /**
     * bindViews() 绑定布局事件
     */
    private void bindViews() {
        MenuClickListener listener = new MenuClickListener();
        holdingLayout.setOnClickListener(listener);
        advanceLayout.setOnClickListener(listener);
        cancelLayout.setOnClickListener(listener);
        sequelLayout.setOnClickListener(listener);
        searchLayout.setOnClickListener(listener);
        // Market 8661 hides the cancel entry.
        if (8661 == AppConfig.getMarketFlag()) {
            cancelLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onTableConfigured(TableLayoutGroup tableLayout) {
        this.tableLayout.setStockCodeColor(getResources().getColor(R.color.list_time));
        this.tableLayout.setFirstColumnColorDifferent(false);
        this.tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onRowClick(TableLayoutGroup.TableRow2 row, int index, String[] keys, String[] values) {
        // The full row is passed as a serializable Hashtable under "product", together with the
        // entrust title.
        Hashtable<String, String> product = getRowData(index);
        Bundle data = new Bundle();
        data.putString("title", getResources().getString(R.string.OfferRepurchaseMenu_HGSB));
        data.putSerializable("product", product);
        startScreen(OfferRepurchaseEntrustActivity.class, data);
    }

    @Override
    public void onInitData() {
        if (8635 == AppConfig.getMarketFlag()) {
            // Variety mode is off only on market 8635.
            isVarietyMode = false;
        } else {
            isVarietyMode = true;
        }
    }

    @Override
    public int getCellColor(QueryResult result, int row, int column) {
        String key = columnKeys[column];
        // A "1683" cell with a non-null value uses the color_fd8e67 resource. Every other cell is
        // black.
        if ("1683".equals(key)) {
            String value = result.getString(row, "1683");
            if (value != null) {
                return getResources().getColor(R.color.color_fd8e67);
            }
        }
        return Color.BLACK;
    }

    @Override
    public String formatCell(String key, String value) {
        if (key.equals("1683") || key.equals("1684")) {
            // For "1683" and "1684", market 8635 shows the raw value with "%" appended, and other
            // markets run it through formatPercent. Empty values become dashes in both cases. All
            // other keys return null.
            if (8635 == AppConfig.getMarketFlag()) {
                return CommonUtils.emptyToDash(value) + "%";
            } else {
                return CommonUtils.emptyToDash(CommonUtils.formatPercent(value));
            }
        } else {
            return null;
        }
    }

    @Override
    public void onColumnsReady(QueryResult result, String[] columns, int total) {
        // The cache is cleared first, so products missing from the new result disappear. Each
        // product keeps every column value, with an empty string where data is missing.
        productCache.clear();
        for (int i = 0; i < total; i++) {
            Hashtable<String, String> product = new Hashtable<String, String>();
            for (int j = 0; j < columns.length; j++) {
                String value = result.getString(i, columns[j], "");
                product.put(columns[j], value);
            }
            // Products are keyed by "1036". Rows sharing a code overwrite each other, so the last
            // one wins.
            String code = result.getString(i, "1036", "");
            productCache.put(code, product);
        }
    }

    /**
     * Returns null when no product with that code has been loaded.
     */
    public static Hashtable<String, String> getProduct(String code) {
        return productCache.get(code);
    }



    /****************************************
     * 点击监听
     ****************************************/
    class MenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            Bundle data = new Bundle();
            // Each menu entry opens its own screen. The continue entry takes its title from the
            // label shown on screen.
            if (id == R.id.ll_holding) {
                data.putString("name_Mark", getResources().getString(R.string.OfferRepurchaseMenu_CC));
                startScreen(OfferRepurchaseFragmentActivity.class, data);
            } else if (id == R.id.ll_advance) {
                data.putString("title", getResources().getString(R.string.OfferRepurchaseMenu_TQGH));
                startScreen(OfferRepurchaseAdvanceActivity.class, data);
            } else if (id == R.id.ll_cancel) {
                startScreen(OfferRepurchaseTabCancelActivity.class);
            } else if (id == R.id.ll_sequel) {
                data.putString("title", sequelTitleText.getText().toString());
                startScreen(OfferrepurchaseContinueActivity.class, data);
            } else if (id == R.id.ll_search) {
                data.putString("title", getResources().getString(R.string.OfferRepurchaseMenu_CX));
                startScreen(OfferRepurchaseQueryMenu.class, data);
            }
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Each time the fragment is shown, the table is reloaded, so the product list and cache
        // stay current.
        reload();
    }

    /**
     * 请求数据
     */
    @Override
    public void loadData() {
        requestData(true);
    }
}
