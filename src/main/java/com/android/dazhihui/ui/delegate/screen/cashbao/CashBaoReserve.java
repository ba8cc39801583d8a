/*
 * Screen for adding or changing a cash-management reservation, in one of two modes taken from the
 * launching intent. Mode 0 shows a paged table from query 12318; the first loaded row, or any
 * clicked row, fills the code field and the date spinner, and a confirmed submit sends query 12312
 * with deal type 0. Mode 1 hides the code and add rows, keeps the date, call argument and fund
 * code from the extras, and submits with deal type 1. Both modes load an available amount into
 * canEdit. Replies reaching handleResponse are routed by which request field they match.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class CashBaoReserve extends DelegateBaseActivity
        implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {

    /**
     * 0 selects the table-and-add flow and 1 the modify flow. The value is also the deal type sent
     * on submit; any other value leaves the screen with no table and no button handler.
     */
    private int mode;
    private String nameMark;
    /**
     * May hold several dates joined by the control character U+0002; fillDateList splits them for
     * the spinner.
     */
    private String date;
    private String callArg;
    private String fundCode;
    private DzhHeader header;
    private TableRow codeRow;
    private TableRow addRow;
    private TableRow modifyRow;
    private EditText codeEdit;
    private Spinner dateSpinner;
    private EditText dateEdit;
    private EditText canEdit;
    private EditText operateEdit;
    private TableLayoutGroup tableLayout;
    private String[] headers;
    private String[] ids;
    /**
     * Page size and start offset sent with each table query: 20 rows from 0 on first load and on
     * refresh, 10 rows from the requested index on load-more.
     */
    private int pagenumber = 20;
    private int pagestartnumber = 0;
    private int listNum = 0;
    private byte listFlag = 1;
    protected boolean isFDown = true;
    protected int canScrollNum = 0;
    protected int curRow = 0;
    /**
     * Total row count reported by the server; load-more stops once the index reaches it.
     */
    protected int totalNum = 0;
    private ArrayList<String> dateList;
    private ArrayAdapter<String> dateAdapter;
    /**
     * Replies are told apart by comparing the request object with these fields. Each field is
     * replaced on every send, so only the newest request of each kind is recognised.
     */
    private TradeRequest tradereq;
    private TradeRequest tablereq;
    private TradeRequest canreq;
    private boolean isLoaded;
    public String[][] dataArray = null;
    public int[][] colorArray = (int[][]) null;
    private TableLayoutGroup.TableRow2 currentRow;
    private int curPosition;
    /**
     * Set in mode 0 so that the first non-empty table page selects row 0 automatically;
     * refreshIfPending clears it.
     */
    private boolean isListLoaded = false;

    @Override
    public void init(Bundle savedInstanceState) {
        // Extras can be absent, leaving mode at 0 and the strings null.
        Bundle bundle = getIntent().getExtras();
        dateList = new ArrayList<String>();
        if (bundle != null) {
            mode = bundle.getInt("id_Mark");
            nameMark = bundle.getString("name_Mark");
            date = bundle.getString("id_DATE");
            callArg = bundle.getString("id_callARG");
            fundCode = bundle.getString("id_fundcode");
        }
        setContentView(R.layout.trade_cashbao_reserve);
        header = ((DzhHeader) findViewById(R.id.mainmenu_upbar));
        header.setup(this, this);

        codeRow = ((TableRow) findViewById(R.id.CodeRow));
        addRow = ((TableRow) findViewById(R.id.AddReserve));
        modifyRow = ((TableRow) findViewById(R.id.ModifyReserve));

        codeEdit = ((EditText) findViewById(R.id.CodeEdit));
        dateSpinner = ((Spinner) findViewById(R.id.DateSpinner));

        dateEdit = ((EditText) findViewById(R.id.DateEdit));
        canEdit = ((EditText) findViewById(R.id.CanEdit));

        operateEdit = ((EditText) findViewById(R.id.OperateEdit));

        tableLayout = ((TableLayoutGroup) findViewById(R.id.entrustable_tableLayout));

        // The adapter wraps dateList itself, so the spinner is changed by mutating that list and
        // notifying, never by replacing the list.
        dateAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, dateList);
        dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dateSpinner.setAdapter(dateAdapter);

        setupMode();
    }

    private void setupMode() {
        if (mode == 0) {
            isListLoaded = true;
            setupTable();
            requestTable();
        } else if (mode == 1) {
            setupModifyView();
            requestCanAmount();
        }
    }

    private void setupTable() {
        modifyRow.setVisibility(View.GONE);

        dateEdit.setText(date);

        // Header titles and the field ids behind them come back as parallel arrays; column i of
        // each row is read from field ids[i].
        String[][] columns = QueryCodeBuilder.loadColumnPair("12319");
        headers = columns[0];
        ids = columns[1];

        tableLayout.setVisibility(View.VISIBLE);
        tableLayout.setHeaderColumn(headers);
        tableLayout.setPullDownLoading(false);
        tableLayout.setColumnClickable(null);
        tableLayout.setContinuousLoading(true);
        tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        tableLayout.setDrawHeaderSeparateLine(false);
        tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
        tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        tableLayout.setLeftPadding(25);
        tableLayout.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));

        tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            public void onLoadMore(int listIndex) {
                // Example: with totalNum 25 and 20 rows shown, onLoadMore(20) asks for 10 rows
                // from index 20, and onLoadMore(25) only ends the loading indicator.
                if (listIndex >= totalNum) {
                    tableLayout.finishLoading();
                    return;
                }
                pagenumber = 10;
                pagestartnumber = listIndex;
                requestTable();
            }

            // A refresh starts over from the first page with the larger page size.
            public void onRefresh() {
                pagenumber = 20;
                pagestartnumber = 0;
                requestTable();
            }
        });

        tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            public void onRowSelected(TableLayoutGroup.TableRow2 tableRow) {
            }

            public void onRowClick(TableLayoutGroup.TableRow2 tableRow, int position) {
                curPosition = position;
                currentRow = tableRow;

                onRowClicked();
            }

            public void onColumnClick(int listIndex) {
            }
        });

        Button button = (Button) findViewById(R.id.Button01);
        String content = "";
        button.setText(content);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (validateInput()) {
                    showConfirmDialog();
                }
            }
        });
    }

    public void setupModifyView() {
        codeRow.setVisibility(View.GONE);
        addRow.setVisibility(View.GONE);

        dateEdit.setText(date);

        Button button = (Button) findViewById(R.id.Button01);
        String content = "";
        button.setText(content);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (validateInput()) {
                    showConfirmDialog();
                }
            }
        });
    }

    private String buildModifyMessage() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("").append(dateEdit.getText().toString()).append("\n");
        stringBuilder.append("").append(operateEdit.getText().toString()).append("\n");

        return stringBuilder.toString();
    }

    private String buildAddMessage() {
        StringBuilder stringBuilder = new StringBuilder();

        // getSelectedItem returns null while the spinner has no items, so toString throws; the
        // catch substitutes a fallback date so the confirm dialog still opens.
        String tempDate;
        try {
            tempDate = dateSpinner.getSelectedItem().toString();
        } catch (Exception e) {
            tempDate = Functions.nonNull(null);
        }
        // One line per value, in the order code, date, amount.
        stringBuilder.append("").append(codeEdit.getText().toString()).append("\n");
        stringBuilder.append("").append(tempDate).append("\n");
        stringBuilder.append("").append(operateEdit.getText().toString()).append("\n");

        return stringBuilder.toString();
    }

    private void showConfirmDialog() {
        String str = null;
        // Only the two known modes build a message; any other mode leaves the content null.
        if (mode == 0) {
            str = buildAddMessage();
        } else if (mode == 1) {
            str = buildModifyMessage();
        }
        CommonDialog commonDialog = new CommonDialog();
        commonDialog.setMessage(nameMark);
        commonDialog.setContentText(str);
        commonDialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
            public void onListener() {
                confirmSubmit();
            }
        });
        commonDialog.setCancelButton(getString(R.string.cancel), null);
        commonDialog.showDialog(CashBaoReserve.this);
    }

    /**
     * Only checks that an amount was typed; the code and the date are not checked.
     */
    private boolean validateInput() {
        boolean bool = true;

        if (operateEdit.getText().toString().equals("")) {
            showMessage("");
            bool = false;
        }

        return bool;
    }

    private void confirmSubmit() {
        // The deal type sent equals the mode. The amount field is cleared only after
        // requestReserve has read it; swapping the two calls would submit an empty amount.
        if (mode == 0) {
            requestReserve(0);
            clearOperate();
        } else if (mode == 1) {
            requestReserve(1);
            clearOperate();
        }
    }

    private void requestCanAmount() {
        QueryResult queryResult = TradeSession.createQuery(String.valueOf(11104)).put("1028", "0");

        Packet[] packets = {new Packet(queryResult.build())};
        canreq = new TradeRequest(packets);

        registRequestListener(canreq);
        sendRequest(canreq, true);
    }

    private void requestTable() {

        // Start offset and count come from the paging fields set by the loading listener.
        QueryResult queryResult = TradeSession.createQuery(String.valueOf(12318))
                .put("1206", pagestartnumber).put("1277", pagenumber);

        Packet[] packets = {new Packet(queryResult.build())};
        tablereq = new TradeRequest(packets);

        registRequestListener(tablereq);
        sendRequest(tablereq, true);
    }

    private void requestReserve(int dealType) {
        String tempFunctionNo = String.valueOf(12312);
        String tempDealType = String.valueOf(dealType);

        String tempDate = "";
        // Mode 0 takes the date chosen in the spinner, mode 1 the date passed in the extras.
        if (mode == 0) {
            try {
                tempDate = dateSpinner.getSelectedItem().toString();
            } catch (Exception e) {
                tempDate = Functions.nonNull("");
            }
        } else if (mode == 1) {
            tempDate = Functions.nonNull(date);
        }

        String tempDealValue = operateEdit.getText().toString();
        String tempCallArg = Functions.nonNull(callArg);
        String tempFundCode = Functions.nonNull(fundCode);
        String tempCompact = Functions.nonNull("");

        QueryResult queryResult = TradeSession.createQuery(tempFunctionNo)
                .put("1192", tempDealValue).put("1287", tempDate)
                .put("1800", tempCallArg).put("1090", tempFundCode)
                .put("1026", tempDealType).put("1186", tempCompact);

        Packet[] packets = {new Packet(queryResult.build())};
        tradereq = new TradeRequest(packets);

        registRequestListener(tradereq);
        sendRequest(tradereq, true);
    }

    private void clearOperate() {
        operateEdit.setText("");
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // The base class sees the reply first; the packet is parsed only when showFailToastIfNull
        // lets it through.
        super.handleResponse(request, response);

        Packet packet = ((TradeResponse) response).getPacket();
        QueryResult queryResult;
        if (Packet.showFailToastIfNull(packet, this)) {
            queryResult = QueryResult.parse(packet.getData());
            handleQueryResult(request, queryResult);
        }
    }

    public void onRowClicked() {
        clearOperate();
        // The clicked row is looked up by its table position. Its date field may list several
        // dates, and these replace the spinner's items.
        Hashtable<String, String> row = getRowData(curPosition);
        date = Functions.nonNull(row.get("1287"));
        callArg = Functions.nonNull(row.get("1800"));
        fundCode = Functions.nonNull(row.get("1090"));

        codeEdit.setText(fundCode);

        fillDateList(date);
    }

    private void handleQueryResult(Request2 request, QueryResult queryResult) {
        if (queryResult.isSuccess()) {
            if (request == tablereq) {
                this.isLoaded = true;

                // totalNum covers the whole result set, while canScrollNum counts only the rows in
                // this page.
                this.totalNum = queryResult.getInt("1289");

                this.canScrollNum = queryResult.getRowCount();

                // The no-record background appears only when this page is empty and the table has
                // no rows yet; an empty load-more page leaves the existing rows shown.
                if ((this.canScrollNum == 0) && (this.tableLayout.getDataModel().size() <= 0)) {
                    tableLayout.setBackgroundResource(R.drawable.norecord);
                } else {
                    this.tableLayout.setBackgroundResource(R.drawable.white_shadow_bg);
                    ArrayList<TableLayoutGroup.TableRow2> arrayList = new ArrayList<TableLayoutGroup.TableRow2>();

                    StringBuilder stringBuilder = new StringBuilder();
                    if (this.canScrollNum > 0) {
                        for (int i = 0; i < this.canScrollNum; i++) {
                            TableLayoutGroup.TableRow2 tableRow2 = new TableLayoutGroup.TableRow2();

                            String[] values = new String[this.headers.length];

                            int[] colors = new int[this.headers.length];

                            for (int column = 0; column < this.headers.length; column++) {
                                try {
                                    // A missing value makes trim throw, so the cell shows a dash,
                                    // which then goes through formatValue like any other value.
                                    values[column] = queryResult.getString(i, this.ids[column]).trim();
                                } catch (Exception e) {
                                    values[column] = "-";
                                }
                                values[column] = TradeSession.formatValue(this.ids[column], values[column]);
                                colors[column] = getResources().getColor(R.color.list_header_text_color);
                            }
                            tableRow2.values = values;
                            tableRow2.colors = colors;
                            arrayList.add(tableRow2);
                        }
                        // Rows are stored and drawn at the page's start offset, so a load-more
                        // page lands after the rows already fetched.
                        saveQueryResult(queryResult, this.pagestartnumber);

                        this.tableLayout.refreshData(arrayList, this.pagestartnumber);

                        refreshIfPending();
                    }
                    // The available amount is reloaded after each table reply that leaves rows in
                    // the table.
                    requestCanAmount();
                }
            } else {
                if (request == tradereq) {
                    // A submit's outcome is reported only through the message in its first row;
                    // the table is not reloaded.
                    String str = queryResult.getString(0, "1208");
                    showMessage(str, true);
                } else if (request == canreq) {
                    String canAmount = queryResult.getString(0, "1078");
                    canEdit.setText(canAmount);
                }
            }
        } else {
            // Any failed query, whichever request it answers, shows the server's message.
            showMessage(queryResult.getMessage());
        }
    }

    private void refreshIfPending() {
        // Runs once: the flag is cleared before use, so later pages do not move the selection back
        // to row 0. Unlike a click, it leaves the amount field untouched.
        if (this.isListLoaded) {
            this.isListLoaded = false;
            Hashtable<String, String> row = getRowData(0);
            date = Functions.nonNull(row.get("1287"));
            callArg = Functions.nonNull(row.get("1800"));
            fundCode = Functions.nonNull(row.get("1090"));

            codeEdit.setText(fundCode);

            fillDateList(date);
        }
    }

    private void fillDateList(String value) {
        String[] dates = splitFields(value);
        if (dates != null) {
            List<String> list = Arrays.asList(dates);
            // Example: a value of a, U+0002, b gives the two spinner items a and b in place of the
            // old ones. The list is emptied in place because the adapter holds this same list.
            dateList.removeAll(dateList);
            dateList.addAll(list);
            dateAdapter.notifyDataSetChanged();
        }
    }

    private static String[] splitFields(String value) {
        // U+0002 is not a regex metacharacter, so split matches it literally.
        return value.split(String.valueOf('\002'));
    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        // Only tag 0 is handled, and it closes the screen; the method always reports the click as
        // not consumed.
        int tag = ((Integer) view.getTag()).intValue();
        switch (tag) {
            case 0: {
                finish();
            }
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // The title comes from name_Mark in the extras, which is also the confirm dialog's
        // message.
        config.title = nameMark;
        config.style = 40;
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState state) {
        super.applyTheme(state);
        // The header is refreshed after the base theme is applied, so it is redrawn under the new
        // theme.
        header.refresh();
    }
}
