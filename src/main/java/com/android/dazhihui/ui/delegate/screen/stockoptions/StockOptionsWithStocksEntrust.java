/*
 * Screen for placing a lock or unlock entrust on securities for stock options, with a paged list
 * of existing entrusts under the entry form. init binds views, sets the mode from the intent's
 * category (lock sends type "1", unlock "2"), wires listeners and requests the first page. Typing
 * a 6-character code starts a name query, and its reply chains an available-count query.
 * Confirming opens a dialog whose confirm button sends the entrust; a successful reply clears the
 * form and reloads the list from offset 0. Every reply reaches handleResponse, which picks its
 * handler by comparing the request object with the stored request fields, and the paging fields
 * are shared with the table's load listener.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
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
import java.util.List;

public class StockOptionsWithStocksEntrust extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private TradeRequest availableRequest;
    private ImageView addImage;
    private String[] columnKeys;
    private String typeCode;
    private Button clearButton;
    private EditText availableInput;
    /**
     * Set only while the code box holds exactly 6 characters, otherwise null. Confirm and submit
     * both rely on it.
     */
    private String stockCode;
    private EditText countInput;
    private Button confirmButton;
    private TradeRequest listRequest;
    private EditText codeInput;
    /**
     * Total row count from the last list reply; -1 until a reply arrives. While it stays -1,
     * paging falls back to hasMoreData.
     */
    private int totalCount = -1;
    private EditText nameInput;
    private TradeRequest lookupRequest;
    private TradeRequest nameRequest;
    private ImageView subtractImage;
    /**
     * Filled only by refreshList when accountMode is "1", together with shareholderCode. The
     * availability and submit requests add the pair only when both are non-null.
     */
    private String accountCode;
    private String[] headerTitles;
    private TradeRequest submitRequest;
    private TextView countLabel;
    private String category;
    /**
     * Rows asked for per list request: 20 for the first load and for a refresh, 10 for each
     * load-more. pageOffset is the row offset of the page being requested.
     */
    private int pageSize = 20;
    private int pageOffset = 0;
    private TextView availableLabel;
    private DzhHeader header;
    private TableLayoutGroup tableGroup;
    private int rowCursor = 0;
    private boolean hasMoreData;
    private String shareholderCode;
    private String[][] cachedRows = (String[][]) null;
    private int[][] cachedFlags = (int[][]) null;

    @Override
    public void init(Bundle savedInstanceState) {
        // Order matters: setupTable needs the bound views, and refreshList needs the typeCode and
        // column keys that setupTable sets.
        setContentView(R.layout.stockoptions_stocks_entrust);
        bindViews();
        setupTable();
        setupListeners();
        refreshList();
    }

    private void bindViews() {
        // Header
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        // Code & Name inputs
        codeInput = (EditText) findViewById(R.id.et_code);
        nameInput = (EditText) findViewById(R.id.et_name);
        // Available & Count labels/inputs
        availableLabel = (TextView) findViewById(R.id.tv_ava_num);
        availableInput = (EditText) findViewById(R.id.et_ava_count);
        countLabel = (TextView) findViewById(R.id.tv_num);
        countInput = (EditText) findViewById(R.id.et_count);
        subtractImage = (ImageView) findViewById(R.id.count_subtract_img);
        addImage = (ImageView) findViewById(R.id.count_add_img);
        // Buttons
        clearButton = (Button) findViewById(R.id.btn_clear);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        // Entrust list table
        tableGroup = (TableLayoutGroup) findViewById(R.id.tableLayout);
    }

    private void setupTable() {
        // Assumes the intent carries an extras bundle. A missing category becomes empty and falls
        // into the finish branch below.
        category = getIntent().getExtras().getString("category");
        if (category == null) category = "";

        // category is already set at this point, and configureHeader uses it as the header title.
        header.setup(this, this);

        if (category.equals("证券锁定")) {
            typeCode = "1";
            availableLabel.setText("可锁定数");
            countLabel.setText("锁定数量");
        } else if (category.equals("证券解锁")) {
            typeCode = "2";
            availableLabel.setText("可解锁数");
            countLabel.setText("解锁数量");
        } else {
            finish();
        }

        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        headerTitles = StockOptionsState.stockEntrustTitles;
        columnKeys = StockOptionsState.stockEntrustKeys;
        // These are the shared static arrays themselves, so the reorder also changes them for
        // every other reader.
        StockOptionsState.reorderColumns(headerTitles, columnKeys);

        tableGroup.setHeaderColumn(headerTitles);
        tableGroup.setPullDownLoading(false);
        tableGroup.setLoadingDown(false);
        tableGroup.setColumnClickable(null);
        tableGroup.setContinuousLoading(true);

        // Table styling
        tableGroup.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        tableGroup.setDrawHeaderSeparateLine(false);
        tableGroup.setHeaderTextColor(getResources().getColor(R.color.gray));
        tableGroup.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        tableGroup.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        // Uses integer math: a content height of 99 gives 99/5*4 = 76, not 79.
        tableGroup.setContentRowHeight(tableGroup.getContentHeight() / 5 * 4);
        int leftPadding = 25;
        tableGroup.setLeftPadding(leftPadding);
        tableGroup.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableGroup.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableGroup.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        tableGroup.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        tableGroup.setFirstColumnColorDifferent(true);

        tableGroup.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void onLoadMore(int offset) {
                // With no known total, a full last page means more rows may follow. With a total
                // of 25, an offset of 20 loads 10 more, while an offset of 25 stops loading.
                if (totalCount == -1) {
                    if (hasMoreData) {
                        pageSize = 10;
                        pageOffset = offset;
                        refreshList();
                    } else {
                        tableGroup.finishLoading();
                    }
                } else {
                    if (offset >= totalCount) {
                        tableGroup.finishLoading();
                    } else {
                        pageSize = 10;
                        pageOffset = offset;
                        refreshList();
                    }
                }
            }

            @Override
            public void onRefresh() {
                // A pull refresh restarts from the first row with the larger first-page size.
                pageSize = 20;
                pageOffset = 0;
                refreshList();
            }
        });

        tableGroup.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onRowSelected(TableLayoutGroup.TableRow2 row) {
            }

            @Override
            public void onColumnClick(int col) {
            }

            @Override
            public void onRowClick(TableLayoutGroup.TableRow2 row, int col) {
                // Returns early when col is negative or not below the number of rows in the
                // table's data model.
                if (col < 0 || col >= tableGroup.getDataModel().size()) return;
                String code = "";
                // Copies the value under key 2287 into the code box. Setting the text runs the
                // watcher, so a 6-character code starts the name query. With no such column the
                // box is emptied, which clears the form.
                for (int i = 0; i < columnKeys.length; i++) {
                    if (columnKeys[i].equals("2287")) {
                        code = row.values[i];
                        break;
                    }
                }
                codeInput.setText(code);
            }
        });
    }

    private void setupListeners() {
        // Replaces the 8-character filter set in setupTable, so codes are capped at 6 characters.
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exactly 6 characters counts as a full code: it is stored, the name is queried
                // and the keyboard is hidden. Any other length drops the code and clears name,
                // available and count, so stale values never pair with a partial code.
                if (s.length() == 6) {
                    stockCode = s.toString();
                    queryStockName();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
                } else {
                    stockCode = null;
                    clearNameAndCount();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        subtractImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs non-empty name and count boxes. Steps down by 100 only while the count
                // stays non-negative: 250 becomes 150 then 50, and 50 stays put.
                if (nameInput.getText().toString().equals("") || countInput.getText().toString().equals(""))
                    return;
                int count = Functions.toInt(countInput.getText().toString());
                if (count >= 100) {
                    countInput.setText("" + (count - 100));
                }
            }
        });

        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nameInput.getText().toString().equals("")) return;
                // An empty count starts at 100; otherwise it grows by 100. The name box must be
                // filled first.
                if (countInput.getText().toString().equals("")) {
                    countInput.setText("100");
                } else {
                    int count = Functions.toInt(countInput.getText().toString());
                    countInput.setText("" + (count + 100));
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAllInputs();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        });
    }

    private void clearAllInputs() {
        // Emptying the code box fires the text watcher, which also sets stockCode to null.
        codeInput.setText("");
        nameInput.setText("");
        availableInput.setText("");
        countInput.setText("");
    }

    private void clearNameAndCount() {
        nameInput.setText("");
        availableInput.setText("");
        countInput.setText("");
    }

    public void refreshList() {
        // Sends nothing without session accounts. The query carries the first account's two
        // fields, an empty code filter, the lock or unlock type, the current offset and the page
        // size.
        if (TradeSession.accounts == null) return;
        QueryResult request = TradeSession.createQuery("12586")
                .put("1021", TradeSession.accounts[0][0])
                .put("1019", TradeSession.accounts[0][1])
                .put("2287", "")
                .put("1026", typeCode)
                .put("1206", pageOffset)
                .put("1277", pageSize);
        // accountMode must be non-null here, since equals is called on it directly.
        if (StockOptionsState.accountMode.equals("1") && StockOptionsState.accountList != null) {
            String account = TradeSession.accounts[0][0];
            int size = StockOptionsState.accountList.size();
            int i = 0;
            int siseNot1Result = -1;
            // Prefer this account's entry flagged "1", else its first entry, else the first entry overall
            while (true) {
                // For example, with entries [A(X, flag 0), B(Y, flag 1), C(X, flag 1)] and account
                // X, A is remembered at 0 and C breaks the loop at 2, so C is used. Without C the
                // loop ends with i = -1 and A is used. With no X entry at all, index 0 is used.
                if (i >= size) {
                    i = -1;
                    break;
                }
                StockOptionsState.StockOptionsItem item = StockOptionsState.accountList.get(i);
                if (account.equals(item.stockCode)) {
                    if (item.lockedFlag != null && item.lockedFlag.equals("1")) {
                        break;
                    }
                    if (siseNot1Result == -1) siseNot1Result = i;
                }
                i++;
            }
            if (i != -1) {
                siseNot1Result = i;
            } else if (siseNot1Result == -1) {
                siseNot1Result = 0;
            }
            shareholderCode = StockOptionsState.accountList.get(siseNot1Result).shareholderCode;
            // accountCode comes from the same entry that supplied shareholderCode.
            accountCode = StockOptionsState.accountList.get(siseNot1Result).accountId;
            // Kept in fields so the later availability and submit requests send the same two
            // codes.
            request.put("1755", shareholderCode);
            request.put("2321", accountCode);
        }
        Packet[] packets = {new Packet(request.build())};
        listRequest = new TradeRequest(packets);
        // Registering before sending routes the reply to handleResponse, where it is matched by
        // identity against listRequest.
        registRequestListener(listRequest);
        sendRequest(listRequest, true);
    }

    public void queryStockName() {
        // The reply fills the name box and then starts queryAvailableCount.
        if (stockCode == null || TradeSession.accounts == null) return;
        QueryResult request = TradeSession.createQuery("11102")
                .put("1003", "0")
                .put("1036", stockCode)
                .put("2315", "");
        Packet[] packets = {new Packet(request.build())};
        nameRequest = new TradeRequest(packets);
        registRequestListener(nameRequest);
        sendRequest(nameRequest, true);
    }

    public void queryAvailableCount() {
        // Reads the code straight from the box rather than from stockCode, and needs it to be 6
        // characters. The type field is "8" for the lock category and "9" otherwise.
        String code = codeInput.getText().toString();
        if (code.length() != 6 || TradeSession.accounts == null) return;
        QueryResult request = TradeSession.createQuery("12570")
                .put("1026", category.equals("证券锁定") ? "8" : "9")
                .put("1021", TradeSession.accounts[0][0])
                .put("1019", TradeSession.accounts[0][1])
                .put("2285", "")
                .put("1041", "")
                .put("1213", "")
                .put("2287", code);
        if (shareholderCode != null && accountCode != null) {
            request.put("1755", shareholderCode)
                    .put("2321", accountCode);
        }
        Packet[] packets = {new Packet(request.build())};
        availableRequest = new TradeRequest(packets);
        registRequestListener(availableRequest);
        sendRequest(availableRequest, true);
    }

    private void submitEntrust() {
        if (TradeSession.accounts == null) return;
        // Sends stockCode and the count text exactly as typed; onConfirmClick has already checked
        // that both are present.
        QueryResult request = TradeSession.createQuery("12582")
                .put("1026", typeCode)
                .put("1021", TradeSession.accounts[0][0])
                .put("1019", TradeSession.accounts[0][1])
                .put("2287", stockCode)
                .put("1040", countInput.getText().toString());
        if (shareholderCode != null && accountCode != null) {
            request.put("1755", shareholderCode)
                    .put("2321", accountCode);
        }
        Packet[] packets = {new Packet(request.build())};
        submitRequest = new TradeRequest(packets);
        registRequestListener(submitRequest);
        sendRequest(submitRequest, true);
    }

    private void onConfirmClick() {
        // Checks run in order: a full code, then a name (normally filled by the name query), then
        // a non-empty code and count.
        if (stockCode == null) {
            showToast("  股票代码必须为完整的6位。");
            return;
        }
        if (stockCode != null && nameInput.getText().toString().equals("")) {
            showToast("  请输入正确的股票代码。");
            return;
        }
        if (codeInput.getText().toString().equals("") || countInput.getText().toString().equals("")) {
            showToast("  股票代码、数量必须填写。");
            return;
        }
        String message = "证券标的:" + stockCode + "\n";
        message = message + "证券名称:" + nameInput.getText().toString() + "\n";
        message = message + "委托数量:" + countInput.getText().toString() + "\n";
        // Warns but still allows the entrust when the count exceeds the available amount, for
        // example 600 against 500. No warning is added while the available box is empty.
        if (!availableInput.getText().toString().equals("") && Float.parseFloat(countInput.getText().toString()) > Float.parseFloat(availableInput.getText().toString())) {
            message = message + "\t\t委托数量大于最大委托，交易可能不成功。";
        }
        message = message + "\t\t是否交易?";
        CommonDialog dialog = new CommonDialog();
        dialog.setMessage("交易确认");
        dialog.setContentText(message);
        // Confirm shows a progress toast and sends the entrust; cancel only closes the dialog.
        dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                showToast("  委托请求提交中，请稍等……");
                submitEntrust();
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
            }
        });
        dialog.showDialog(this);
    }

    public void onPageSelected(int i) {
    }

    @Override
    public void handleResponse(Request2 request2, Response2 response2) {
        super.handleResponse(request2, response2);
        Packet packets = ((TradeResponse) response2).getPacket();
        // The handlers below run only when this check returns true. Each branch compares request2
        // with one stored request field, so a reply is handled by the branch for the request that
        // produced it.
        if (Packet.showFailToastIfNull(packets, this)) {
            if (request2 == listRequest) {
                QueryResult result = QueryResult.parse(packets.getData());
                if (result.isSuccess()) {
                    int listSize = result.getRowCount();
                    // The total is refreshed from every successful list reply.
                    totalCount = result.getInt("1289");
                    // Only an empty reply to an empty table shows the no-record background; an
                    // empty later page leaves the table as it is.
                    if (result.getRowCount() == 0 && tableGroup.getDataModel().size() == 0) {
                        tableGroup.setBackgroundResource(R.drawable.norecord);
                        return;
                    }
                    tableGroup.setBackgroundColor(getResources().getColor(R.color.white));
                    // Without a total, a full page means more rows may follow. With pageSize 10, a
                    // reply of 10 rows sets hasMoreData and a reply of 7 clears it.
                    if (totalCount == -1) {
                        if (listSize == pageSize) {
                            hasMoreData = true;
                        } else {
                            hasMoreData = false;
                        }
                    }
                    List<TableLayoutGroup.TableRow2> rowList = new ArrayList<>();
                    StringBuilder contentBuilder = new StringBuilder();
                    if (listSize > 0) {
                        for (int i = 0; i < listSize; i++) {
                            TableLayoutGroup.TableRow2 tableRow = new TableLayoutGroup.TableRow2();
                            // Holds one value per header column, read by the key at the same
                            // position. A lookup that throws becomes "-" before formatting.
                            String[] values = new String[headerTitles.length];
                            int[] colorValues = new int[headerTitles.length];
                            for (int col = 0; col < headerTitles.length; col++) {
                                try {
                                    values[col] = result.getString(i, columnKeys[col]).trim();
                                } catch (Exception e) {
                                    values[col] = "-";
                                }
                                values[col] = TradeSession.formatValue(columnKeys[col], values[col]);
                                colorValues[col] = getResources().getColor(R.color.list_header_text_color);
                            }
                            tableRow.values = values;
                            tableRow.colors = colorValues;
                            tableRow.tag = result.getString(i, "2287");
                            rowList.add(tableRow);
                        }
                        // Both calls get pageOffset, the offset this page was requested at.
                        saveQueryResult(result, pageOffset);
                        tableGroup.refreshData(rowList, pageOffset);
                    }
                } else {
                    Toast mToast = Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                    return;
                }
            }
            if (request2 == nameRequest) {
                QueryResult result = QueryResult.parse(packets.getData());
                if (result.isSuccess()) {
                    if (result.getRowCount() != 0) {
                        // A reply with rows fills the name and chains the available-count query;
                        // an empty reply leaves the form unchanged.
                        nameInput.setText(result.getString(0, "1037"));
                        queryAvailableCount();
                    }
                } else {
                    return;
                }
            }
            if (request2 == lookupRequest) {
                QueryResult result = QueryResult.parse(packets.getData());
                if (result.isSuccess()) {
                    if (result.getRowCount() == 0) return;
                    nameInput.setText(result.getString(0, "1037"));
                } else {
                    showMessage(result.getMessage());
                    return;
                }
            }
            if (request2 == availableRequest) {
                QueryResult result = QueryResult.parse(packets.getData());
                if (result.isSuccess()) {
                    // No rows means nothing is available, shown as 0.
                    if (result.getRowCount() == 0) {
                        availableInput.setText("0");
                    } else {
                        availableInput.setText(result.getString(0, "1462"));
                    }
                } else {
                    showMessage(result.getMessage());
                    return;
                }
            }
            if (request2 == submitRequest) {
                QueryResult result = QueryResult.parse(packets.getData());
                // The form is cleared before the outcome is checked, so it is emptied on failure
                // too.
                clearAllInputs();
                if (result.isSuccess()) {
                    // On success the entrust number is shown and the list reloads from offset 0.
                    // pageSize is not reset, so the reload uses the last page size.
                    showMessage("  委托请求提交成功，委托号为：" + result.getString(0, "1042"));
                    tableGroup.clearData();
                    pageOffset = 0;
                    tableGroup.clearData();
                    tableGroup.postInvalidate();
                    refreshList();
                } else {
                    showMessage(result.getMessage());
                }
            }
        }
    }

    @Override
    public boolean onHeaderButtonClick(View item) {
        // Only the button tagged 0 acts, closing the screen; every click is reported as handled.
        switch ((Integer) item.getTag()) {
            case 0:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.title = category;
    }

    @Override
    public void setHeader(DzhHeader headerView) {
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        // Redraws the bound header after the base class applies the new theme.
        header.refresh();
    }
}
