/*
 * Shows the appropriateness menu as a numbered list built from a string array. A tap strips the
 * number prefix from the entry's text and matches it against string resources, then opens another
 * screen, a dialog flow or a browser page, or sends a risk-ability query. The query reply is
 * matched by request identity in handleResponse. Its values are stored in static fields, and a
 * message is shown with the risk level and the expiry, noting when the expiry is earlier than the
 * session's current date.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.adapter.ChildTextAdapter;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

public class AppropriatenessMenu extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private DzhHeader header;
    private String[] menuItems;
    /**
     * Static, so these are shared by every instance and outlive the activity. They are overwritten
     * only by a successful reply in handleResponse.
     */
    public static String assessDate = null;
    public static String riskLevelName = null;
    public static String riskLevel = null;
    public static String assessResult = null;
    public static String expiryDate = null;
    /**
     * Kept so handleResponse can pick out the reply to queryRiskAbility by identity.
     */
    private TradeRequest pendingRequest = null;

    /**
     * Loads the array once and caches it. The cached array itself is returned, so the in-place
     * edits in initView change menuItems too.
     */
    private String[] getMenuItems() {
        if (menuItems == null) {
            menuItems = getResources().getStringArray(R.array.TradeAppropriatenessMenu);
        }
        return menuItems;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        initView();
    }

    public void initView() {
        setContentView(R.layout.trade_fundmenu);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);
        String[] items = getMenuItems();
        // Prefixes each entry with its 1-based position, in place; for example, the entry at index
        // 2 becomes "3." followed by its text. The click listener strips this prefix again.
        for (int i = 0; i < items.length; i++) {
            items[i] = (i + 1) + "." + items[i];
        }
        listView.setAdapter(new ChildTextAdapter(this, items));
        listView.setOnItemClickListener(new MenuItemClickListener());
    }

    /**
     * Expects the entry text without its number prefix. Text that matches none of the five string
     * resources does nothing.
     */
    public void onMenuItemSelected(String item) {
        Resources res = getResources();
        if (item.equals(res.getString(R.string.TradeAppropriatenessMenu_FXCSNLPC))) {
            TradeSession.openFunction(this, 2);
        } else if (item.equals(res.getString(R.string.TradeAppropriatenessMenu_FXXXCX))) {
            // With the config flag set, a separate screen handles the query. Otherwise
            // queryRiskAbility runs here and its reply is handled in handleResponse.
            boolean isNew = AppConfig.isNewAppropriateness();
            if (isNew) {
                startScreen(RiskAbilityQuery.class);
            } else {
                queryRiskAbility();
            }
        } else if (item.equals(res.getString(R.string.TradeAppropriatenessMenu_KHXXCSXG))) {
            startScreen(CustomerInformation.class);
        } else if (item.equals(res.getString(R.string.TradeAppropriatenessMenu_FXBPPQRS))) {
            // Passes "1" as the fourth argument when the session account type is 1, and "0" for
            // any other type.
            AppropriatenessFlow.getInstance().showDialogTip(AppropriatenessMenu.this, "8", "", TradeSession.accountType == 1 ? "1" : "0", "0");
        } else if (item.equals(res.getString(R.string.TradeAppropriatenessMenu_FXDJDZB))) {
            // The tapped entry's own text is passed under "names", along with the page address
            // under "nexturl".
            Bundle bundle = new Bundle();
            bundle.putString("nexturl", "http://download.broker.example/images/fxdjdzb.jpg");
            bundle.putString("names", item);
            startScreen(BrowserActivity.class, bundle);
        }
    }

    public void queryRiskAbility() {
        // Builds a single-packet request and registers the listener before sending, so the reply
        // is routed to handleResponse.
        QueryResult res = TradeSession.createQuery("12282").put("1671", "1");
        Packet packet = new Packet(res.build());
        this.pendingRequest = new TradeRequest(new Packet[]{packet});
        registRequestListener(this.pendingRequest);
        sendRequest(this.pendingRequest, true);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        // Ignores null responses and replies to any request other than the latest risk query.
        if (response != null && request == this.pendingRequest) {
            Packet result = ((TradeResponse) response).getPacket();
            // Parsing continues only when this helper returns true for the packet.
            if (Packet.showFailToastIfNull(result, this)) {
                QueryResult res = QueryResult.parse(result.getData());
                Toast toast;
                // On failure, the server's message is shown in a toast centered on screen.
                if (!res.isSuccess()) {
                    toast = Toast.makeText(this, res.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // All five values come from row 0 and are stored before the emptiness check,
                    // so an incomplete reply still overwrites the static fields.
                    assessDate = res.getString(0, "1393");
                    riskLevelName = res.getString(0, "1336");
                    riskLevel = res.getString(0, "1322");
                    assessResult = res.getString(0, "1351");
                    expiryDate = res.getString(0, "1337");

                    // Without both the level and its name, only a "risk level not found" message
                    // is shown and the expiry text is skipped.
                    if (TextUtils.isEmpty(riskLevelName) || TextUtils.isEmpty(riskLevel)) {
                        showMessage("未查询到您的风险等级");
                        return;
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append("当前用户风险等级：" + riskLevel + "," + riskLevelName + "。");
                    if (expiryDate != null) {
                        sb.append("\n风险测评到期日为：" + expiryDate + ",");
                    }
                    //到期日早于当前日期时，提示测评已过期
                    if (expiryDate != null && Functions.toNumber(expiryDate) < Functions.toNumber(TradeSession.getCurrentDate())) {
                        sb.append("您的风险测评已过期，请再次参加测评。");
                    } else if (expiryDate != null) {
                        sb.append("请于此日期前再次参加测评。");
                    }
                    showMessage(sb.toString());
                    return;
                }
            }
        }
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // A header button tagged 0 closes the screen. The method returns false in every case.
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void configureHeader(Context ctx, DzhHeader.HeaderConfig config) {
        config.title = getResources().getString(R.string.TradeMenu_Appropriateness);
        config.style = 40;
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    /**
     * Reads the displayed text of the tapped row rather than using its position, so dispatch
     * depends on the text matching the string resources.
     */
    class MenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long arg3) {
            final String itemName = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
            //去掉序号前缀
            final String itemString = itemName.substring(itemName.indexOf(".") + 1);
            onMenuItemSelected(itemString);
        }
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        // Refreshes the header after the base class applies the new theme.
        this.header.refresh();
    }

}
