package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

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
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class CashBaoHandlerReservation extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private TableRow regiRow;
    private Button submitButton;
    private TableLayoutGroup entrustTable;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private String[] headerTitles;
    private String[] columnKeys;
    private String menuName;
    private boolean dataLoaded;
    private int clickedRow;
    private TableLayoutGroup.TableRow2 clickedItem;
    private int queryMark;
    private TradeRequest queryRequest;
    private TradeRequest listRequest;
    private TradeRequest cashBaoListRequest;
    private TradeRequest loadRequest;
    private TradeRequest submitRequest;
    private TradeRequest cancelRequest;
    private TradeRequest dateRequest;
    private TradeRequest stateRequest;
    private int mode;
    private DzhHeader header;
    private EditText stockCodeEdit;
    private EditText stockNameEdit;
    private EditText amountEdit;
    private TextView operateText;
    private TextView dateText;
    private EditText canEdit;
    private Spinner dateSpinner;
    private ArrayList<String> dateItems;
    private ArrayAdapter<String> dateAdapter;
    private EditText registerEdit;
    private Spinner stateSpinner;
    private ScrollView scrollView;
    private TableRow amountRow;
    private TableRow canRow;
    private TableRow dateRow;
    private TableRow stateRow;
    public final String[][] stateOptions = {{"", "0"}, {"", "1"}};
    private int pageSize = 20;
    private int startRow = 0;
    private int retryCount = 0;
    private byte stateFlag = 1;
    protected boolean visible = true;
    protected int recordCount = 0;
    protected int pageCount = 0;
    protected int totalCount = 0;
    public String[][] cachedRows = (String[][]) null;
    public int[][] cachedColors = (int[][]) null;
    private boolean needsInit = false;
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker, int year, int month, int day) {
            CashBaoHandlerReservation.this.selectedYear = year;
            CashBaoHandlerReservation.this.selectedMonth = month + 1;
            CashBaoHandlerReservation.this.selectedDay = day;
            CashBaoHandlerReservation.this.onDateChanged();
        }
    };

    @Override
    public void init(Bundle bundle) {
        Bundle extras = getIntent().getExtras();
        dateItems = new ArrayList<>();
        dateItems.add("");
        if (extras != null) {
            mode = extras.getInt("id_Mark");
            queryMark = extras.getInt("query_Mark");
            menuName = extras.getString("name_Mark");
        }
        String[][] columnPair = QueryCodeBuilder.loadColumnPair("12301");
        if (mode == 12296) {
            columnPair = QueryCodeBuilder.loadColumnPair("12297");
        }
        if (queryMark == 12318) {
            columnPair = QueryCodeBuilder.loadColumnPair("12319");
        }
        headerTitles = columnPair[0];
        columnKeys = columnPair[1];
        setContentView(R.layout.trade_cashbao_handler_reservation);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        stockCodeEdit = (EditText) findViewById(R.id.StockCodeEdit);
        stockNameEdit = (EditText) findViewById(R.id.StockNameEdit);
        amountEdit = (EditText) findViewById(R.id.AmountEdit);
        dateSpinner = (Spinner) findViewById(R.id.DateSpinner);
        stateSpinner = (Spinner) findViewById(R.id.StateEdit);
        canEdit = (EditText) findViewById(R.id.CanEdit);
        operateText = (TextView) findViewById(R.id.OperateText);
        dateText = (TextView) findViewById(R.id.DateText);
        registerEdit = (EditText) findViewById(R.id.RegiEdit);
        amountRow = (TableRow) findViewById(R.id.AmountRow);
        dateRow = (TableRow) findViewById(R.id.DateRow);
        stateRow = (TableRow) findViewById(R.id.StateRow);
        canRow = (TableRow) findViewById(R.id.CanRow);
        regiRow = (TableRow) findViewById(R.id.RegiRow);
        submitButton = (Button) findViewById(R.id.Button01);
        scrollView = (ScrollView) findViewById(R.id.sv);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                CashBaoHandlerReservation.this.scrollView.scrollTo(0, 100);
            }
        });
        entrustTable = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout);
        entrustTable.setHeaderColumn(headerTitles);
        entrustTable.setPullDownLoading(false);
        entrustTable.setColumnClickable(null);
        entrustTable.setContinuousLoading(false);
        entrustTable.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        entrustTable.setDrawHeaderSeparateLine(false);
        entrustTable.setHeaderTextColor(getResources().getColor(R.color.gray));
        entrustTable.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        entrustTable.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        entrustTable.setLeftPadding(25);
        entrustTable.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        entrustTable.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        entrustTable.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        entrustTable.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        entrustTable.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void onLoadMore(int position) {
                if (position >= CashBaoHandlerReservation.this.totalCount) {
                    CashBaoHandlerReservation.this.entrustTable.finishLoading();
                } else {
                    CashBaoHandlerReservation.this.pageSize = 10;
                    CashBaoHandlerReservation.this.startRow = position;
                    if (CashBaoHandlerReservation.this.mode == 12296) {
                        CashBaoHandlerReservation.this.sendLoadRequest();
                    } else if (CashBaoHandlerReservation.this.mode == 12312) {
                        if (CashBaoHandlerReservation.this.queryMark == 12318) {
                            CashBaoHandlerReservation.this.sendCashBaoListRequest();
                        } else {
                            CashBaoHandlerReservation.this.sendListRequest();
                        }
                    } else {
                        CashBaoHandlerReservation.this.sendListRequest();
                    }
                }
            }

            @Override
            public void onRefresh() {
                CashBaoHandlerReservation.this.pageSize = 20;
                CashBaoHandlerReservation.this.startRow = 0;
                if (CashBaoHandlerReservation.this.mode == 12296) {
                    CashBaoHandlerReservation.this.sendLoadRequest();
                } else if (CashBaoHandlerReservation.this.mode == 12312) {
                    if (CashBaoHandlerReservation.this.queryMark == 12318) {
                        CashBaoHandlerReservation.this.sendCashBaoListRequest();
                    } else {
                        CashBaoHandlerReservation.this.sendListRequest();
                    }
                } else {
                    CashBaoHandlerReservation.this.sendListRequest();
                }
            }
        });
        entrustTable.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onColumnClick(int column) {}

            @Override
            public void onRowLongClick(TableLayoutGroup.TableRow2 row) {}

            @Override
            public void onRowClick(TableLayoutGroup.TableRow2 row, int position) {
                CashBaoHandlerReservation.this.clickedRow = position;
                CashBaoHandlerReservation.this.clickedItem = row;
                CashBaoHandlerReservation.this.onRowClicked();
            }
        });
        needsInit = true;
        dateAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, dateItems);
        dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dateSpinner.setAdapter(dateAdapter);
        initByMode();
        if (mode == 12296) {
            sendLoadRequest();
        } else if (mode == 12312) {
            if (queryMark == 12318) {
                sendCashBaoListRequest();
            } else {
                sendListRequest();
            }
        } else {
            sendListRequest();
        }
    }

    private void initByMode() {
        if (mode == 12296) {
            setupInquiryLayout();
        } else if (mode == 12304) {
            setupStateLayout();
        } else if (mode == 12306) {
            setupCancelLayout();
        } else if (mode == 12312) {
            setupDateLayout();
        }
    }

    private void setupInquiryLayout() {
        dateRow.setVisibility(View.GONE);
        stateRow.setVisibility(View.GONE);
        canRow.setVisibility(View.GONE);
        initInquiry();
        submitButton.setText("");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CashBaoHandlerReservation.this.amountEdit.getText().toString().equals("")) {
                    CashBaoHandlerReservation.this.showToast("\t\t\u989d\u5ea6\u4e0d\u80fd\u4e3a\u7a7a");
                } else {
                    CashBaoHandlerReservation.this.showConfirmDialog();
                }
            }
        });
    }

    private void setupStateLayout() {
        regiRow.setVisibility(View.VISIBLE);
        dateRow.setVisibility(View.GONE);
        String[] stateNames = new String[stateOptions.length];
        for (int i = 0; i < stateNames.length; i++) {
            stateNames[i] = stateOptions[i][0];
        }
        ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, stateNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(adapter);
        submitButton.setText("");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CashBaoHandlerReservation.this.amountEdit.getText().toString().equals("")) {
                    CashBaoHandlerReservation.this.showToast("\t\t\u4fdd\u7559\u91d1\u989d\u4e0d\u80fd\u4e3a\u7a7a");
                } else {
                    CashBaoHandlerReservation.this.showConfirmDialog();
                }
            }
        });
    }

    public void setupCancelLayout() {
        regiRow.setVisibility(View.VISIBLE);
        dateRow.setVisibility(View.GONE);
        canRow.setVisibility(View.GONE);
        stateRow.setVisibility(View.GONE);
        amountEdit.setFocusable(false);
        operateText.setText("");
        submitButton.setText("");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CashBaoHandlerReservation.this.showConfirmDialog();
            }
        });
    }

    private void setupDateLayout() {
        operateText.setText("");
        canRow.setVisibility(View.GONE);
        dateText.setText("\u9884\u7ea6\u53d6\u6b3e\u65e5\u671f");
        stateRow.setVisibility(View.GONE);
        Button button = (Button) findViewById(R.id.Button01);
        button.setText("");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(CashBaoHandlerReservation.this.amountEdit.getText().toString())) {
                    CashBaoHandlerReservation.this.showToast("");
                } else if (TextUtils.isEmpty(CashBaoHandlerReservation.this.dateSpinner.getSelectedItem().toString())) {
                    CashBaoHandlerReservation.this.showToast("\u9884\u7ea6\u53d6\u6b3e\u65e5\u671f\u4e0d\u80fd\u4e3a\u7a7a");
                } else {
                    CashBaoHandlerReservation.this.showConfirmDialog();
                }
            }
        });
    }

    public String getSubmitConfirmText() {
        StringBuilder builder = new StringBuilder();
        builder.append("").append(stockCodeEdit.getText().toString()).append("\n");
        builder.append("").append(stockNameEdit.getText().toString()).append("\n");
        builder.append("").append(amountEdit.getText().toString()).append("\n");
        builder.append("").append(dateSpinner.getSelectedItem().toString()).append("\n");
        return builder.append("\u662f\u5426\u786e\u8ba4\u8bbe\u7f6e\uff1f").toString();
    }

    public String getStateConfirmText() {
        StringBuilder builder = new StringBuilder();
        builder.append("").append(stockCodeEdit.getText().toString()).append("\n");
        builder.append("").append(stockNameEdit.getText().toString()).append("\n");
        builder.append("").append(stateOptions[stateSpinner.getSelectedItemPosition()][0]).append("\n");
        return builder.toString();
    }

    public String getCancelConfirmText() {
        StringBuilder builder = new StringBuilder();
        builder.append("").append(stockCodeEdit.getText().toString()).append("\n");
        builder.append("").append(stockNameEdit.getText().toString()).append("\n");
        builder.append("").append(amountEdit.getText().toString()).append("\n");
        return builder.append("\u5206\u7ea2\u65e5\u524d\u89e3\u7ea6\u5f53\u671f\u53ea\u80fd\u4eab\u53d7\u6d3b\u671f\u5229\u7387\u3002")
                .toString();
    }

    public String getDateConfirmText() {
        StringBuilder builder = new StringBuilder();
        builder.append("").append(stockCodeEdit.getText().toString()).append("\n");
        builder.append("").append(stockNameEdit.getText().toString()).append("\n");
        builder.append("").append(amountEdit.getText().toString()).append("\n");
        builder.append("\u9884\u7ea6\u53d6\u6b3e\u65e5\u671f:\t").append(dateSpinner.getSelectedItem().toString()).append("\n");
        return builder.toString();
    }

    private void showConfirmDialog() {
        String content = mode == 12296 ? getSubmitConfirmText() : mode == 12304 ? getStateConfirmText()
                : mode == 12306 ? getCancelConfirmText() : mode == 12312 ? getDateConfirmText() : null;
        CommonDialog dialog = new CommonDialog();
        dialog.setMessage(menuName);
        dialog.setContentText(content);
        dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                CashBaoHandlerReservation.this.doSubmit();
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showDialog(this);
    }

    private void doSubmit() {
        if (mode == 12296) {
            sendSubmitRequest();
            clearAmount();
        } else if (mode == 12304) {
            sendStateRequest();
            clearAmount();
        } else if (mode == 12306) {
            sendCancelRequest();
            clearAmount();
        } else if (mode == 12312) {
            sendDateRequest();
            clearAmount();
        }
    }

    private void initInquiry() {}

    private void onDateChanged() {}

    private void updateDateItems(String value) {
        String[] items = splitItems(value);
        if (items != null) {
            List list = Arrays.asList(items);
            dateItems.removeAll(dateItems);
            dateItems.addAll(list);
            this.dateAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        DatePickerDialog dialog;
        switch (id) {
            case 1:
                dialog = new DatePickerDialog(this, 3, dateSetListener, selectedYear, selectedMonth, selectedDay);
                if (AppConfig.getMarketFlag() == 8659 && Build.VERSION.SDK_INT >= 11) {
                    long time = TradeSession.getCalendar().getTime().getTime();
                    dialog.getDatePicker().setMinDate(time);
                }
                dialog.setTitle("\u8bf7\u9009\u62e9 \u4fdd\u7559\u65e5\u671f");
                break;
            default:
                dialog = null;
                break;
        }
        return dialog;
    }

    private void refreshTable() {
        entrustTable.clearData();
        entrustTable.postInvalidate();
        entrustTable.postInvalidate();
        startRow = 0;
        pageSize = 20;
        if (mode == 12296) {
            sendLoadRequest();
        } else if (mode == 12312) {
            if (queryMark == 12318) {
                sendCashBaoListRequest();
            } else {
                sendListRequest();
            }
        } else {
            sendListRequest();
        }
    }

    private void sendQueryRequest() {
        QueryResult data = TradeSession.createQuery(String.valueOf(11104)).put("1028", "").put("1234", "1");
        Packet[] packets = {new Packet(data.build())};
        queryRequest = new TradeRequest(packets);
        registRequestListener(queryRequest);
        sendRequest(queryRequest, true);
    }

    private void sendListRequest() {
        QueryResult data = TradeSession.createQuery(String.valueOf(12300));
        Packet[] packets = {new Packet(data.build())};
        listRequest = new TradeRequest(packets);
        registRequestListener(listRequest);
        sendRequest(listRequest, true);
    }

    private void sendCashBaoListRequest() {
        QueryResult data = TradeSession.createQuery(String.valueOf(12318));
        Packet[] packets = {new Packet(data.build())};
        cashBaoListRequest = new TradeRequest(packets);
        registRequestListener(cashBaoListRequest);
        sendRequest(cashBaoListRequest, true);
    }

    private void sendLoadRequest() {
        QueryResult data = TradeSession.createQuery(String.valueOf(12294));
        Packet[] packets = {new Packet(data.build())};
        loadRequest = new TradeRequest(packets);
        registRequestListener(loadRequest);
        sendRequest(loadRequest, true);
    }

    private void sendSubmitRequest() {
        String account = Functions.nonNull((String) getRowData(clickedRow).get("1115"));
        String code = stockCodeEdit.getText().toString();
        String function = String.valueOf(12296);
        String amount = amountEdit.getText().toString();
        QueryResult data = TradeSession.createQuery(function).put("1115", account).put("1090", code).put("1026", "1")
                .put("1737", amount);
        Packet[] packets = {new Packet(data.build())};
        submitRequest = new TradeRequest(packets);
        registRequestListener(submitRequest);
        sendRequest(submitRequest, true);
    }

    private void sendCancelRequest() {
        Hashtable<String, String> rowData = getRowData(clickedRow);
        String function = String.valueOf(12306);
        String code = Functions.nonNull(rowData.get("1090"));
        String value1800 = Functions.nonNull(rowData.get("1800"));
        String value1042 = Functions.nonNull(rowData.get("1042"));
        QueryResult data = TradeSession.createQuery(function).put("1042", value1042).put("1090", code)
                .put("1800", value1800);
        Packet[] packets = {new Packet(data.build())};
        cancelRequest = new TradeRequest(packets);
        registRequestListener(cancelRequest);
        sendRequest(cancelRequest, true);
    }

    private void sendDateRequest() {
        Hashtable<String, String> rowData = getRowData(clickedRow);
        String amount = amountEdit.getText().toString();
        String code = stockCodeEdit.getText().toString();
        String date = dateSpinner.getSelectedItem().toString();
        String value1800 = Functions.nonNull(rowData.get("1800"));
        String value1186 = Functions.nonNull(rowData.get("1186"));
        QueryResult data = TradeSession.createQuery(String.valueOf(12312)).put("1192", amount).put("1287", date)
                .put("1800", value1800).put("1090", code).put("1026", "").put("1186", value1186);
        Packet[] packets = {new Packet(data.build())};
        dateRequest = new TradeRequest(packets);
        registRequestListener(dateRequest);
        sendRequest(dateRequest, true);
    }

    private void sendStateRequest() {
        Hashtable<String, String> rowData = getRowData(clickedRow);
        String value1042 = Functions.nonNull(rowData.get("1042"));
        String value1800 = Functions.nonNull(rowData.get("1800"));
        String state = stateOptions[stateSpinner.getSelectedItemPosition()][1];
        String code = stockCodeEdit.getText().toString();
        QueryResult data = TradeSession.createQuery(String.valueOf(12304)).put("1042", value1042).put("1026", state)
                .put("1800", value1800).put("1090", code);
        if (AppConfig.getMarketFlag() == 8659) {
            data.put("1737", amountEdit.getText().toString());
        }
        Packet[] packets = {new Packet(data.build())};
        stateRequest = new TradeRequest(packets);
        registRequestListener(stateRequest);
        sendRequest(stateRequest, true);
    }

    // Fills the form from the first table row, only once after the screen is created
    private void fillFirstRow() {
        if (needsInit) {
            needsInit = false;
            Hashtable<String, String> rowData = getRowData(0);
            String code = Functions.nonNull(rowData.get("1090"));
            String name = Functions.nonNull(rowData.get("1091"));
            String state = Functions.nonNull(rowData.get("1026"));
            String register = Functions.nonNull(rowData.get("1089"));
            String amount = Functions.nonNull(rowData.get("1098"));
            stockCodeEdit.setText(code);
            stockNameEdit.setText(name);
            registerEdit.setText(register);
            if (mode == 12306) {
                amountEdit.setText(amount);
            } else if (mode == 12304) {
                if (AppConfig.getMarketFlag() == 8659) {
                    if (menuName.equals(getString(R.string.CashBaoMenu_XJBZTWH))) {
                        sendQueryRequest();
                    } else {
                        canEdit.setText(amount);
                    }
                } else {
                    canEdit.setText(amount);
                }
            }
            int length = stateOptions.length;
            for (int i = 0; i < length; i++) {
                if (state.equals(stateOptions[i][1])) {
                    stateSpinner.setSelection(i);
                }
            }
            if (queryMark == 12318) {
                String available = Functions.nonNull(rowData.get("1078"));
                canEdit.setText(available);
                updateDateItems(Functions.nonNull(rowData.get("1287")));
            }
        }
    }

    public void onRowClicked() {
        clearAmount();
        Hashtable<String, String> rowData = getRowData(clickedRow);
        String code = Functions.nonNull(rowData.get("1090"));
        String name = Functions.nonNull(rowData.get("1091"));
        stockCodeEdit.setText(code);
        stockNameEdit.setText(name);
        updateDateItems(Functions.nonNull(rowData.get("1287")));
    }

    private void clearAmount() {
        if (amountEdit != null && !menuName.equals(getString(R.string.CashBaoMenu_XJBJY))) {
            amountEdit.setText("");
        }
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        Packet packet = ((TradeResponse) response).getPacket();
        if (Packet.showFailToastIfNull(packet, this)) {
            if (request != listRequest && request != loadRequest && request != cashBaoListRequest) {
                if (request != cancelRequest && request != dateRequest && request != stateRequest && request != submitRequest) {
                    if (request == queryRequest) {
                        QueryResult result = QueryResult.parse(packet.getData());
                        if (result.isSuccess()) {
                            String available = result.getString(0, "1079");
                            if (available == null) {
                                available = "";
                            }
                            if (canEdit.isShown()) {
                                canEdit.setText(available);
                            }
                        }
                    }
                } else {
                    QueryResult result = QueryResult.parse(packet.getData());
                    if (!result.isSuccess()) {
                        showToast(result.getMessage());
                    } else {
                        showToast(result.getString(0, "1208"));
                        refreshTable();
                    }
                }
            } else {
                QueryResult result = QueryResult.parse(packet.getData());
                if (!result.isSuccess()) {
                    showToast(result.getMessage());
                } else {
                    dataLoaded = true;
                    totalCount = result.getInt("1289");
                    recordCount = result.getRowCount();
                    if (recordCount == 0 && entrustTable.getDataModel().size() <= 0) {
                        entrustTable.setBackgroundResource(R.drawable.norecord);
                    } else {
                        entrustTable.setBackgroundResource(R.drawable.white_shadow_bg);
                        List<TableLayoutGroup.TableRow2> rows = new ArrayList<>();
                        new StringBuilder();
                        if (recordCount > 0) {
                            for (int i = 0; i < recordCount; i++) {
                                TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
                                String[] values = new String[headerTitles.length];
                                int[] colors = new int[headerTitles.length];
                                for (int column = 0; column < headerTitles.length; column++) {
                                    try {
                                        values[column] = result.getString(i, columnKeys[column]).trim();
                                    } catch (Exception e) {
                                        values[column] = "-";
                                    }
                                    values[column] = TradeSession.formatValue(columnKeys[column], values[column]);
                                    colors[column] = getResources().getColor(R.color.list_header_text_color);
                                }
                                row.values = values;
                                row.colors = colors;
                                rows.add(row);
                            }
                            saveQueryResult(result, startRow);
                            entrustTable.refreshData(rows, startRow);
                            fillFirstRow();
                        }
                    }
                }
            }
        }
    }

    private static String[] splitItems(String value) {
        return value.split(String.valueOf('\u0002'));
    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig titleObject) {
        String title = menuName;
        titleObject.style = 40;
        titleObject.title = title;
        titleObject.listener = this;
    }

    @Override
    public void setHeader(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    @Override
    protected void applyTheme(ScreenState lookFace) {
        super.applyTheme(lookFace);
        header.refresh();
    }
}
