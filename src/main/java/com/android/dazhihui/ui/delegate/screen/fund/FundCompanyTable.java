/*
 * Lists rows returned by one of two trade queries, one line per row, and opens FundOpenForm for
 * the tapped row. init picks requestCompanies or requestTable using
 * AppConfig.isSupportFundNewInterface, and onActivityResult clears the list and repeats that
 * choice when FundOpenForm returns RESULT_OK. handleResponse parses the reply, may filter rows by
 * field 1944 or 1115, and saves the result with saveQueryResult before a tap reads a row back
 * through getRowData. Each row is shown as its one-based number followed by field 1089. Network
 * errors and timeouts prompt only while this activity is the current one.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.adapter.ChildTextAdapter;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class FundCompanyTable extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    public boolean autoRefresh;
    /**
     * columnKeys only sets how many columns are read; responseKeys[j] names the response field for
     * column j, so it must be at least as long as columnKeys.
     */
    String[] columnKeys;
    private ChildTextAdapter adapter;
    private TradeRequest companyRequest;
    private ImageView emptyView;
    private DzhHeader header;
    private ListView listView;
    private String[] items;
    private TradeRequest tableRequest;
    /**
     * Read from the str6225 extra and passed on to FundOpenForm only when non-empty.
     */
    private String sourceCode;
    /**
     * Added to each row's index to form its displayed number; the constructor sets it to 0, so
     * numbering starts at 1.
     */
    protected int rowOffset;
    protected int totalCount;
    String[] responseKeys;

    /**
     * The tapped position is used with getRowData on the result stored by saveQueryResult, whose
     * rows are in the same order as items. Fields 1115 and 1089 go to FundOpenForm as cid and
     * cname.
     */
    class CompanyItemClickListener implements AdapterView.OnItemClickListener {
        CompanyItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Hashtable<String, String> item = FundCompanyTable.this.getRowData(position);
            Bundle bundle = new Bundle();
            bundle.putString("cid", Functions.nonNull(item.get("1115")));
            bundle.putString("cname", Functions.nonNull(item.get("1089")));
            if (!TextUtils.isEmpty(FundCompanyTable.this.sourceCode)) {
                bundle.putString("str6225", FundCompanyTable.this.sourceCode);
            }
            Intent intent = new Intent(FundCompanyTable.this, FundOpenForm.class);
            intent.putExtras(bundle);
            // Request code 0 with startActivityForResult lets onActivityResult reload the list
            // when the form finishes.
            FundCompanyTable.this.startActivityForResult(intent, 0);
        }
    }

    public FundCompanyTable() {
        this.columnKeys = new String[]{""};
        this.responseKeys = new String[]{"1089"};
        this.rowOffset = 0;
        this.totalCount = 0;
        this.autoRefresh = true;
    }

    /**
     * Reads str6225 with an empty default and wires the header. It also sets an empty adapter so
     * the list is valid before the first reply, then sends exactly one of the two queries.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_regiontable);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.sourceCode = bundle.getString("str6225", "");
        }
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        this.listView = (ListView) findViewById(R.id.RegionTable_ListView);
        this.emptyView = (ImageView) findViewById(R.id.img_nothing);
        this.items = new String[0];
        this.adapter = new ChildTextAdapter(this, this.items);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new CompanyItemClickListener());
        if (AppConfig.isSupportFundNewInterface()) {
            requestCompanies();
        } else {
            requestTable();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 equals Activity.RESULT_OK. The list is emptied and emptyView hidden before
        // re-querying, so old rows are not shown while the new reply is pending; any other result
        // leaves the list as it is.
        if (resultCode == -1) {
            this.items = new String[0];
            this.adapter = new ChildTextAdapter(this, this.items);
            this.listView.setAdapter(this.adapter);
            this.emptyView.setVisibility(View.GONE);
            if (AppConfig.isSupportFundNewInterface()) {
                requestCompanies();
            } else {
                requestTable();
            }
        }
    }

    /**
     * Does nothing unless TradeSession.isLoggedIn. It builds query 11924 with field 1011, and when
     * the market flag is 8651 it also puts 1011 as "0" along with fields 1206 and 1277.
     */
    public void requestTable() {
        if (TradeSession.isLoggedIn()) {
            QueryResult queryResult = TradeSession.createQuery("11924").put("1011", "");
            if (AppConfig.getMarketFlag() == 8651) {
                queryResult.put("1011", "0").put("1206", "0").put("1277", "");
            }
            Packet[] packets = new Packet[1];
            packets[0] = new Packet(queryResult.build());
            this.tableRequest = new TradeRequest(packets);
            registRequestListener(this.tableRequest);
            sendRequest(this.tableRequest, true);
        }
    }

    /**
     * Also skipped when not logged in; query 12898 is sent with 1011 set to "1" and 2315 set to
     * "2".
     */
    public void requestCompanies() {
        if (TradeSession.isLoggedIn()) {
            QueryResult queryResult = TradeSession.createQuery("12898").put("1011", "1").put("2315", "2");
            Packet[] packets = new Packet[1];
            packets[0] = new Packet(queryResult.build());
            this.companyRequest = new TradeRequest(packets);
            registRequestListener(this.companyRequest);
            sendRequest(this.companyRequest, true);
        }
    }

    /**
     * A null packet only shows a toast. The table and company branches build rows the same way,
     * except that only the table branch can apply filterByType.
     */
    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        Packet packet = ((TradeResponse) response).getPacket();
        if (packet == null) {
            Toast toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (request == this.tableRequest) {
            QueryResult queryResult = QueryResult.parse(packet.getData());
            if (queryResult.isSuccess()) {
                // For market flags 8654 and 8651, rows are reduced by filterActiveRows before
                // counting, so row indexes, numbering and the saved result all refer to the
                // filtered rows.
                if (AppConfig.getMarketFlag() == 8654 || AppConfig.getMarketFlag() == 8651) {
                    queryResult = filterActiveRows(queryResult);
                }
                // The double negative means filterByType runs only when extras exist and the xjb
                // extra is true.
                if (!(getIntent().getExtras() == null || !getIntent().getExtras().getBoolean("xjb", false))) {
                    queryResult = filterByType(queryResult);
                }
                String[][] dataRow = (String[][]) Array.newInstance(String.class, new int[]{queryResult.getRowCount(), this.columnKeys.length});
                int[][] sortCode = (int[][]) Array.newInstance(Integer.TYPE, new int[]{queryResult.getRowCount(), this.columnKeys.length});
                String[] items = new String[queryResult.getRowCount()];
                if (queryResult.getRowCount() > 0) {
                    this.totalCount = queryResult.getInt("1289");
                    String[][] data = (String[][]) Array.newInstance(String.class, new int[]{queryResult.getRowCount(), this.columnKeys.length});
                    for (int i = 0; i < queryResult.getRowCount(); i++) {
                        for (int j = 0; j < this.columnKeys.length; j++) {
                            // A missing cell becomes "--", so the displayed text never contains
                            // null.
                            data[i][j] = queryResult.getString(i, this.responseKeys[j]);
                            if (data[i][j] == null) {
                                data[i][j] = "--";
                            }
                        }
                    }
                    // Saved before items is built, so a tap at position i looks up the same
                    // filtered row that is displayed at i.
                    saveQueryResult(queryResult, this.rowOffset);
                    for (int i = 0; i < queryResult.getRowCount(); i++) {
                        sortCode[i][0] = TradeSession.getCellCode(i, 0);
                        for (int k = 1; k < this.columnKeys.length; k++) {
                            sortCode[i][k] = TradeSession.getCellCode(i, k);
                        }
                        // The displayed text is the number rowOffset + i + 1 joined directly to
                        // the cell; with rowOffset 0, the third row whose 1089 field is X becomes
                        // "3X".
                        data[i][0] = new StringBuilder(String.valueOf(((this.rowOffset + i) + 1) + "")).append(data[i][0]).toString();
                        items[i] = data[i][0];
                    }
                }
                this.items = items;
                // A new adapter is created on each reply instead of updating the old one; an empty
                // result shows emptyView.
                if (this.items.length != 0) {
                    this.adapter = new ChildTextAdapter(this, this.items);
                    this.emptyView.setVisibility(View.GONE);
                } else {
                    this.items = new String[0];
                    this.adapter = new ChildTextAdapter(this, this.items);
                    this.emptyView.setVisibility(View.VISIBLE);
                }
                this.listView.setAdapter(this.adapter);
                return;
            }
            Toast toast = Toast.makeText(this, queryResult.getMessage() + "", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (request == this.companyRequest) {
            QueryResult queryResult = QueryResult.parse(packet.getData());
            if (queryResult.isSuccess()) {
                if (AppConfig.getMarketFlag() == 8654 || AppConfig.getMarketFlag() == 8651) {
                    queryResult = filterActiveRows(queryResult);
                }
                String[][] dataRow = (String[][]) Array.newInstance(String.class, new int[]{queryResult.getRowCount(), this.columnKeys.length});
                int[][] sortCode = (int[][]) Array.newInstance(Integer.TYPE, new int[]{queryResult.getRowCount(), this.columnKeys.length});
                String[] items = new String[queryResult.getRowCount()];
                if (queryResult.getRowCount() > 0) {
                    this.totalCount = queryResult.getInt("1289");
                    String[][] data = (String[][]) Array.newInstance(String.class, new int[]{queryResult.getRowCount(), this.columnKeys.length});
                    for (int i = 0; i < queryResult.getRowCount(); i++) {
                        for (int j = 0; j < this.columnKeys.length; j++) {
                            data[i][j] = queryResult.getString(i, this.responseKeys[j]);
                            if (data[i][j] == null) {
                                data[i][j] = "--";
                            }
                        }
                    }
                    saveQueryResult(queryResult, this.rowOffset);
                    for (int i = 0; i < queryResult.getRowCount(); i++) {
                        sortCode[i][0] = TradeSession.getCellCode(i, 0);
                        for (int k = 1; k < this.columnKeys.length; k++) {
                            sortCode[i][k] = TradeSession.getCellCode(i, k);
                        }
                        data[i][0] = new StringBuilder(String.valueOf(((this.rowOffset + i) + 1) + "")).append(data[i][0]).toString();
                        items[i] = data[i][0];
                    }
                }
                this.items = items;
                if (this.items.length != 0) {
                    this.adapter = new ChildTextAdapter(this, this.items);
                    this.emptyView.setVisibility(View.GONE);
                } else {
                    this.items = new String[0];
                    this.adapter = new ChildTextAdapter(this, this.items);
                    this.emptyView.setVisibility(View.VISIBLE);
                }
                this.listView.setAdapter(this.adapter);
                return;
            }
            Toast toast = Toast.makeText(this, queryResult.getMessage() + "", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    // Keeps only the rows whose "1944" field is "0".
    private QueryResult filterActiveRows(QueryResult result) {
        // Returns null for null input and returns the same object when its rows are null. Every
        // row must carry field 1944, because equals is called on that value.
        if (result == null) {
            return null;
        }
        if (result.getRows() == null) {
            return result;
        }
        List<Hashtable<String, String>> fundList = new ArrayList(Arrays.asList(result.getRows()));
        List<Hashtable<String, String>> fundListNew = new ArrayList();
        fundListNew.addAll(fundList);
        Hashtable<String, String>[] fundArray;
        if (fundListNew != null && fundListNew.size() > 0) {
            // The loop walks backwards so that removing index i does not shift rows still to be
            // checked; removing row 3 of 5 leaves rows 0 to 2 in place.
            for (int i = fundListNew.size() - 1; i >= 0; i--) {
                if (!fundListNew.get(i).get("1944").equals("0")) {
                    fundListNew.remove(i);
                }
            }
        }
        // When every row is dropped, the rows become null rather than an empty array, which makes
        // the later getRowCount checks see no rows.
        if (fundListNew == null || fundListNew.size() <= 0) {
            result.setRows((Hashtable[]) null);
            return result;
        }
        // The surviving rows are copied back in list order, and the input object is changed in
        // place and returned.
        fundArray = new Hashtable[fundListNew.size()];
        for (int i = fundListNew.size() - 1; i >= 0; i--) {
            fundArray[i] = fundListNew.get(i);
        }
        result.setRows(fundArray);
        return result;
    }

    // Keeps rows whose "1115" field is missing or equal to "98".
    private QueryResult filterByType(QueryResult result) {
        if (result == null) {
            return null;
        }
        if (result.getRows() == null) {
            return result;
        }
        List<Hashtable<String, String>> fundList = new ArrayList(Arrays.asList(result.getRows()));
        List<Hashtable<String, String>> fundListNew = new ArrayList();
        fundListNew.addAll(fundList);
        Hashtable<String, String>[] fundArray;
        if (fundListNew != null && fundListNew.size() > 0) {
            for (int i = fundListNew.size() - 1; i >= 0; i--) {
                String value = fundListNew.get(i).get("1115");
                // The null check comes first, so a row without field 1115 is kept instead of
                // reaching equals.
                if (value != null && !value.equals("98")) {
                    fundListNew.remove(i);
                }
            }
        }
        // As in filterActiveRows, an empty survivor list sets the rows to null, and the input
        // object is updated and returned.
        if (fundListNew == null || fundListNew.size() <= 0) {
            result.setRows((Hashtable[]) null);
            return result;
        }
        fundArray = new Hashtable[fundListNew.size()];
        for (int i = fundListNew.size() - 1; i >= 0; i--) {
            fundArray[i] = fundListNew.get(i);
        }
        result.setRows(fundArray);
        return result;
    }

    @Override
    public void netException(Request2 request, Exception error) {
        super.netException(request, error);
        // The prompt is shown only when this activity is in front, so a screen in the background
        // stays silent.
        if (this == ActivityTracker.getInstance().getCurrentActivity()) {
            promptError(9);
        }
    }

    @Override
    public void handleTimeout(Request2 request) {
        super.handleTimeout(request);
        // Same foreground check as netException, with prompt code 1.
        if (this == ActivityTracker.getInstance().getCurrentActivity()) {
            promptError(1);
        }
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // Only a header button tagged 0 closes the screen; the method returns false for every
        // button.
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        // Sets this activity as the listener, so header taps reach onHeaderButtonClick.
        config.title = "";
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState state) {
        super.applyTheme(state);
        // The header is refreshed after the base class applies the new theme, so it is redrawn
        // with that theme.
        this.header.refresh();
    }
}
