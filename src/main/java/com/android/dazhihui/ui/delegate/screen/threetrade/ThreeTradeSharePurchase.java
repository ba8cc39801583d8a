/*
 * Hosts a tabbed trade screen whose header shows one amount and three shortcut rows. initViews
 * builds the header and wires each row to onClick. On every onResume a logged-in session sends the
 * query held in fundsRequest, and handleResponse matches its reply by that reference, picks one
 * row and writes a compacted amount into tvFunds. initFragments turns each tab title into a
 * fragment and passes a numeric type in the arguments Bundle. fundsRequest is the shared state
 * that links the send to its handling.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ThreeTradeSharePurchase extends TradeTabBaseActivity implements View.OnClickListener{

    private LinearLayout llOneKeyPurchase; //一键申购
    private LinearLayout llManualPurchase; //手动申购
    private LinearLayout llMustRead; //申购必读
    private TextView tvFunds;// 可用金额

    /**
     * Kept so handleResponse can tell this reply from others by reference; each onResume replaces
     * it, so only the latest send is matched.
     */
    private TradeRequest fundsRequest;
    @Override
    protected void initViews() {
        super.initViews();
        View headerView = LayoutInflater.from(this).inflate(R.layout.three_trade_share_purchase_top_layout, null);
        setCustomView(headerView);
        tvFunds = (TextView) headerView.findViewById(R.id.tvFunds);
        // Placeholder until a reply arrives; it stays when the reply has no rows.
        tvFunds.setText("--");
        llOneKeyPurchase = (LinearLayout) headerView.findViewById(R.id.llOneKeyPurchase);
        llManualPurchase = (LinearLayout) headerView.findViewById(R.id.llManualPurchase);
        llMustRead = (LinearLayout) headerView.findViewById(R.id.llMustRead);
        llOneKeyPurchase.setOnClickListener(this);
        llManualPurchase.setOnClickListener(this);
        llMustRead.setOnClickListener(this);

        // The one-key row is made visible only when this boolean resource is true; otherwise it
        // keeps the visibility given in the layout.
        boolean supportBatchEntrust = getResources().getBoolean(R.bool.SUPPORT_THREEMARKET_NEWSTOCK_BATCH_ENTRUST);
        if (supportBatchEntrust) {
            llOneKeyPurchase.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The amount is re-queried on every resume, not once, so it refreshes when the user comes
        // back to the screen.
        setupTabs();
    }

    @Override
    public String getHeaderTitle() {
        return getString(R.string.ThreeTradeMenu_XGSGXJ);
    }

    @Override
    public int getTabArrayResId() {
        return R.array.ThreeTradeSharePurchaseMenu;
    }


    private void setupTabs() {
        // Nothing is sent when not logged in, so tvFunds keeps its current text.
        if (TradeSession.isLoggedIn()) {
            // 获取可用资金
            QueryResult r = TradeSession.createQuery("11104").put("1028", "0");
            Packet[] packets = { new Packet(r.build()) };
            fundsRequest = new TradeRequest(packets);
            registRequestListener(fundsRequest);
            sendRequest(fundsRequest, true);
        }
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        TradeResponse r = (TradeResponse) response;
        Packet packet = r.getPacket();
        // Parsing runs only when showFailToastIfNull returns true for this packet.
        if (Packet.showFailToastIfNull(packet, this)) {
            byte[] data = packet.getData();
            QueryResult queryResult = QueryResult.parse(data);
            if (request == fundsRequest) {
                int count = queryResult.getRowCount();
                if (count > 0) {
                    // Example: if column 1415 reads "0","1","1" for rows 0 to 2, the loop stops at
                    // row 1; if no row has "1", row 0 is used.
                    int itemIdx = 0; // 取1415为"1"的item，找不到时取第一条
                    for (int i = 0; i < count; i++) {
                        String itemId = queryResult.getString(i, "1415");
                        if (itemId != null && itemId.equals("1")) {
                            itemIdx = i;
                            break;
                        }
                    }
                    String money = queryResult.getString(itemIdx, "1078");
                    // An empty value shows "--" instead of going through formatAmount.
                    tvFunds.setText(TextUtils.isEmpty(money) ? "--" : formatAmount(money));
                }
            }
        }
    }

    /**
     * 将大额的转换成xxx万
     */
    private String formatAmount(String money) {
        // Empty input returns "", and input BigDecimal cannot parse is returned unchanged.
        String value = "";
        if (!TextUtils.isEmpty(money)) {
            BigDecimal num = null;
            try {
                num = new BigDecimal(money);
            }catch (NumberFormatException e) {
                return money;
            }
            BigDecimal ten_thousand = new BigDecimal("10000");
            BigDecimal million = new BigDecimal("1000000");
            // The test uses the magnitude, so negative amounts are scaled alike; below 1,000,000
            // the input comes back as given, e.g. "999999.5" stays as is.
            if (num.abs().compareTo(million) >= 0) {
                // Truncates rather than rounds to two places: 1234567.89 / 10000 gives 123.45, not
                // 123.46, and the result reads "123.45万".
                BigDecimal new_num = num.divide(ten_thousand, 2, BigDecimal.ROUND_DOWN);
                DecimalFormat df = new DecimalFormat();
                // The # pattern drops trailing zeros, so 5000000 becomes 500.00 and prints as
                // "500万".
                String style = "#.##";
                df.applyPattern(style);// 将格式应用于格式化器
                value = df.format(new_num.doubleValue()) + "万";
            } else {
                value = money;
            }
        }
        return value;
    }

    @Override
    public void initFragments(ArrayList<Fragment> tempList) {
        Resources r = getResources();
        // Each title is matched against three string resources; a title matching none adds no
        // fragment, so tempList can be shorter than the title list.
        for (String t : getTabTitles()) {
            if (t.equals(r.getString(R.string.ThreeTradeSharePurchaseMenu_SG))) {
                // 新股申购
                Fragment fragment = new ThreeTradeStockTransferFragment();
                Bundle bundle = new Bundle();
                // The fragment reads this key in initList and falls back to 4097 when it has no
                // arguments.
                bundle.putInt("type", 4097);
                fragment.setArguments(bundle);
                tempList.add(fragment);
            } else if (t.equals(r.getString(R.string.ThreeTradeSharePurchaseMenu_XJ))) {
                Fragment fragment = new ThreeTradeStockTransferFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 4098);
                fragment.setArguments(bundle);
                tempList.add(fragment);
            } else if (t.equals(r.getString(R.string.ThreeTradeSharePurchaseMenu_CX))) {
                // 查询
                Fragment fragment = new ThreeTradeQueryMenu();
                Bundle bundle = new Bundle();
                // ThreeTradeQueryMenu gets type 0 through the same key.
                bundle.putInt("type", 0);
                fragment.setArguments(bundle);
                tempList.add(fragment);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llOneKeyPurchase) {
            startScreen(ThreeTradeIPOBatchPurchase.class);
        } else if (v.getId() == R.id.llManualPurchase) {
            startScreen(ThreeTradeIPOPurchase.class);
        } else if (v.getId() == R.id.llMustRead) {
            Bundle bundle = new Bundle();
            // BrowserActivity receives the page to open under the "nexturl" key.
            bundle.putString("nexturl","http://static.example/news/20200318/13.shtml");
            startScreen(BrowserActivity.class,bundle);
        }
    }
}
