/*
 * Runs an exercise screen for stock option contracts. It pages a table of contracts from the trade
 * server and looks up a contract's name and price once an 8-character code is typed or picked from
 * the table. A price change then fetches the available quantity, and a dialog-confirmed exercise
 * order is sent at the end. Each of the four queries is stored in its own TradeRequest field, and
 * handleResponse routes replies by comparing the request reference with those fields. The
 * watchers, click handlers and responses share contractCode, availableStale and the paging fields.
 * A background PollThread counts half-second ticks until onDestroy sets stopped.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.view.Gravity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.DrawUtil;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

public class StockOptionsWarrant extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private DzhHeader header;
    private EditText codeInput;
    private EditText nameInput;
    private EditText priceInput;
    private TextView availableView;
    private EditText countInput;
    private ImageView subtractImage;
    private ImageView addImage;
    private Button clearButton;
    private Button confirmButton;
    private TableLayoutGroup warrantTable;
    /**
     * Each query overwrites its field before sending, so a late reply to an older request of the
     * same kind no longer matches any branch of handleResponse.
     */
    private TradeRequest listRequest;
    private TradeRequest nameRequest;
    private TradeRequest availableRequest;
    private TradeRequest submitRequest;
    /**
     * Parallel arrays: columnKeys[i] is the field key read for the column titled headerTitles[i].
     */
    private String[] headerTitles;
    private String[] columnKeys;
    /**
     * The window for the next list query; refresh uses 20 rows from offset 0, and load-more uses
     * 10 rows from the current scroll position.
     */
    private int pageSize = 20;
    private int pageOffset = 0;
    /**
     * Only consulted while totalCount is -1, that is, while no total has been taken from a
     * response.
     */
    private boolean hasMoreData;
    private int pendingCount = 0;
    private int retryCount = 0;
    /**
     * Starts at -1 and is overwritten with field 1289 by every successful list response.
     */
    private int totalCount = -1;
    private String[][] cachedRows = (String[][]) null;
    private int[][] cachedColors = (int[][]) null;
    /**
     * Holds the code only while the code box has exactly 8 characters and is null otherwise;
     * confirmOrder relies on that null to reject incomplete codes.
     */
    private String contractCode;
    /**
     * Set when the code changes or is picked from the table; the price watcher then re-queries
     * availability, and only a successful availability reply clears it.
     */
    private boolean availableStale;
    private PollThread pollThread;
    /**
     * Written on the UI thread in onDestroy and read in PollThread's loop, hence volatile.
     */
    private volatile boolean stopped = false;

    @Override
    public void init(Bundle savedInstanceState) {
        // Views must be bound before setupTable and setupListeners use them; the first list query
        // then runs with the default 20 rows from offset 0.
        setContentView(R.layout.stockoptions_warrant);
        bindViews();
        setupTable();
        setupListeners();
        queryWarrantList();
    }

    private void bindViews() {
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        codeInput = (EditText) findViewById(R.id.et_code);
        nameInput = (EditText) findViewById(R.id.et_name);
        priceInput = (EditText) findViewById(R.id.et_price);
        availableView = (TextView) findViewById(R.id.tv_ava_count);
        countInput = (EditText) findViewById(R.id.et_count);
        subtractImage = (ImageView) findViewById(R.id.count_subtract_img);
        addImage = (ImageView) findViewById(R.id.count_add_img);
        clearButton = (Button) findViewById(R.id.btn_clear);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        warrantTable = (TableLayoutGroup) findViewById(R.id.tableLayout_warrant);
    }

    private void setupTable() {
        header.setup(this, this);
        // Caps the code at 8 characters, the exact length the code watcher waits for before
        // looking up the contract.
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        pollThread = new PollThread();
        // A freshly built PollThread always has waiting false, so it is started here.
        if (!pollThread.waiting) {
            pollThread.start();
        }
        headerTitles = StockOptionsState.columnSetC;
        columnKeys = StockOptionsState.columnSetD;
        // onRowClick and handleResponse read headerTitles and columnKeys by the same index, so
        // they take the two arrays as aligned after this call.
        StockOptionsState.reorderColumns(headerTitles, columnKeys);
        warrantTable.setHeaderColumn(headerTitles);
        warrantTable.setPullDownLoading(false);
        warrantTable.setLoadingDown(false);
        warrantTable.setColumnClickable(null);
        warrantTable.setContinuousLoading(true);
        warrantTable.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        warrantTable.setDrawHeaderSeparateLine(false);
        warrantTable.setHeaderTextColor(getResources().getColor(R.color.gray));
        warrantTable.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        warrantTable.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        // Integer division runs first: a content height of 503 gives 503 / 5 = 100, times 4 = 400.
        warrantTable.setContentRowHeight(warrantTable.getContentHeight() / 5 * 4);
        warrantTable.setLeftPadding(25);
        warrantTable.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        warrantTable.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        warrantTable.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        warrantTable.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        warrantTable.setFirstColumnColorDifferent(true);

        warrantTable.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void onLoadMore(int scrollPos) {
                // With no total, the last page's hasMoreData decides; with a total, loading stops
                // at the end. For example, totalCount 35 and scrollPos 40 finish loading, while
                // scrollPos 30 asks for 10 rows from offset 30.
                if (totalCount == -1) {
                    if (hasMoreData) {
                        pageSize = 10;
                        pageOffset = scrollPos;
                        queryWarrantList();
                    } else {
                        warrantTable.finishLoading();
                    }
                } else if (scrollPos >= totalCount) {
                    warrantTable.finishLoading();
                } else {
                    pageSize = 10;
                    pageOffset = scrollPos;
                    queryWarrantList();
                }
            }

            @Override
            public void onRefresh() {
                // A refresh goes back to the first window of 20 rows.
                pageSize = 20;
                pageOffset = 0;
                queryWarrantList();
            }
        });
        warrantTable.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onColumnClick(int position) {
            }

            @Override
            public void onRowLongClick(TableLayoutGroup.TableRow2 row) {
            }

            @Override
            public void onRowClick(TableLayoutGroup.TableRow2 row, int position) {
                String code = "";
                // The contract code is found by its key 2285 rather than a fixed index, so it
                // follows whatever order columnKeys has. With no such column, code stays empty and
                // the box is cleared.
                if (position >= 0 && position < warrantTable.getDataModel().size()) {
                    for (int i = 0; i < columnKeys.length; i++) {
                        if (columnKeys[i].equals("2285")) {
                            code = row.values[i];
                            break;
                        }
                    }

                    // Setting the text fires the code watcher, which looks up the name for an
                    // 8-character code. The flag is then forced true so the price set by the name
                    // reply triggers a fresh availability query.
                    codeInput.setText(code);
                    availableStale = true;
                }
            }
        });
    }

    private void setupListeners() {
        codeInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exactly 8 characters stores the code, queries the name and hides the keyboard.
                // Any shorter text nulls the code, marks availability stale and empties the
                // dependent fields.
                if (s.length() == 8) {
                    contractCode = s.toString();
                    queryContractName();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
                } else {
                    contractCode = null;
                    availableStale = true;
                    clearResults();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        priceInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty price resets the poll counter. With a full code, the price change
                // either re-queries availability when it is stale or restarts the counter with
                // waiting on. This watcher also fires when the name reply fills the price, which
                // is how a typed code leads to an availability query without further input.
                if (priceInput.getText().toString().length() == 0) {
                    pollThread.tick = 0;
                    pollThread.waiting = false;
                }

                if (codeInput.getText().toString().length() == 8) {
                    if (availableStale) {
                        queryAvailableCount();
                    } else {
                        pollThread.tick = 0;
                        pollThread.waiting = true;
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        subtractImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Acts only once a contract name is shown and a count exists; it stops at zero, so
                // 1 becomes 0 and 0 stays 0.
                if (!nameInput.getText().toString().equals("")) {
                    if (!countInput.getText().toString().equals("")) {
                        int value = DrawUtil.parseIntSafe(countInput.getText().toString());
                        if (value >= 1) {
                            countInput.setText(value - 1 + "");
                        }
                    }
                }
            }
        });

        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty count becomes 1, and otherwise the parsed value goes up by one, for
                // example 4 to 5.
                if (!nameInput.getText().toString().equals("")) {
                    if (!countInput.getText().toString().equals("")) {
                        int value = DrawUtil.parseIntSafe(countInput.getText().toString());
                        countInput.setText(value + 1 + "");
                    } else {
                        countInput.setText("1");
                    }
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearInputs();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmOrder();
            }
        });
    }

    private void clearInputs() {
        // Clearing the code box fires the code watcher, which nulls contractCode and runs
        // clearResults as well.
        codeInput.setText("");
        nameInput.setText("");
        priceInput.setText("");
        availableView.setText("");
        countInput.setText("");
    }

    /**
     * Leaves the code box alone; emptying the price here fires the price watcher, but with an
     * incomplete code it sends nothing.
     */
    private void clearResults() {
        nameInput.setText("");
        priceInput.setText("");
        availableView.setText("");
        countInput.setText("");
    }

    public void queryWarrantList() {
        // Lists contracts with an empty 2285 value and the current pageOffset and pageSize window.
        QueryResult result = TradeSession.createQuery("12580").put("2285", "").put("2286", "0").put("1206", pageOffset).put("1277", pageSize);
        Packet pkt = new Packet(result.build());
        listRequest = new TradeRequest(new Packet[]{pkt});
        registRequestListener(listRequest);
        sendRequest(listRequest, true);
    }

    public void queryContractName() {
        // Skipped when there is no full code or no accounts; otherwise it sends the first
        // account's first entry with the code.
        if (contractCode != null && TradeSession.accounts != null) {
            QueryResult result = TradeSession.createQuery("12566").put("2285", contractCode).put("1021", TradeSession.accounts[0][0]);
            Packet pkt = new Packet(result.build());
            nameRequest = new TradeRequest(new Packet[]{pkt});
            registRequestListener(nameRequest);
            sendRequest(nameRequest, true);
        }
    }

    public void queryAvailableCount() {
        // Gated on the code box length rather than contractCode, and sends the price text as it
        // stands, which may be empty.
        if (codeInput.getText().toString().length() == 8) {
            QueryResult result = TradeSession.createQuery("12570").put("1026", "7").put("1021", TradeSession.accounts[0][0]).put("1019", TradeSession.accounts[0][1]).put("2285", contractCode).put("1041", priceInput.getText().toString()).put("1213", "").put("2287", "");
            Packet pkt = new Packet(result.build());
            availableRequest = new TradeRequest(new Packet[]{pkt});
            registRequestListener(availableRequest);
            sendRequest(availableRequest, true);
        }
    }

    private void submitOrder() {
        // Uses the stored contractCode with the price and count texts current when the dialog is
        // confirmed.
        if (TradeSession.accounts != null) {
            QueryResult result = TradeSession.createQuery("12562").put("1019", TradeSession.accounts[0][1]).put("1021", TradeSession.accounts[0][0]).put("2285", contractCode).put("1041", priceInput.getText().toString()).put("1040", countInput.getText().toString());
            Packet pkt = new Packet(result.build());
            submitRequest = new TradeRequest(new Packet[]{pkt});
            registRequestListener(submitRequest);
            sendRequest(submitRequest, true);
        }
    }

    private void confirmOrder() {
        // Checks run in order: no full code, then no name found, then any empty field. Each case
        // shows its own message and builds no dialog.
        if (contractCode == null) {
            showMessage("  合约代码必须为完整的8位。");
        } else {
            if (contractCode != null && nameInput.getText().toString().equals("")) {
                showMessage("  请输入正确的合约编码。");
                return;
            } else if (codeInput.getText().toString().equals("") || priceInput.getText().toString().equals("") || countInput.getText().toString().equals("")) {
                showMessage("  合约代码、价格、数量必须填写。");
                return;
            }

            String prompt = "合约编号:" + contractCode + "\n";
            prompt += "合约名称:" + nameInput.getText().toString() + "\n";
            prompt += "行权价格:" + priceInput.getText().toString() + "\n";
            prompt += "委托数量:" + countInput.getText().toString() + "\n";
            // The warning is added only when an available quantity is shown; for example, a count
            // of 12 against 10 available is compared as 12.0 > 10.0 and appends it.
            if (!availableView.getText().toString().equals("")) {
                if (Float.parseFloat(countInput.getText().toString()) > Float.parseFloat(availableView.getText().toString())) {
                    prompt += "\t\t委托数量大于可行权量，交易可能不成功。";
                }
            }

            prompt += "\t\t是否交易?";
            CommonDialog dialog = new CommonDialog();
            dialog.setMessage("交易确认");
            dialog.setContentText(prompt);
            // Only the confirm button sends the order; cancel closes the dialog with no request.
            dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    showMessage("  委托请求提交中，请稍等……");
                    submitOrder();
                }
            });
            dialog.setCancelButton(getString(R.string.cancel), new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                }
            });
            dialog.showDialog(this);
        }
    }

    public void onHeaderEvent(int index) {
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        Packet pkt = ((TradeResponse) response).getPacket();
        // A missing packet is reported only for a submit, since the order may still have been
        // accepted; the message asks the user to check today's orders.
        if (pkt == null) {
            if (request == submitRequest) {
                showMessage("　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
            }
        } else if (request == listRequest) {
            QueryResult result = QueryResult.parse(pkt.getData());
            if (!result.isSuccess()) {
                Toast toast = Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                int rowCount = result.getRowCount();
                totalCount = result.getInt("1289");
                // No rows on an empty table shows the no-record background. A page with no rows on
                // a table that already holds data changes nothing in the table.
                if (result.getRowCount() == 0 && warrantTable.getDataModel().size() == 0) {
                    warrantTable.setBackgroundResource(R.drawable.norecord);
                } else {
                    warrantTable.setBackgroundColor(getResources().getColor(R.color.white));
                    // Without a total count, a full page means more rows may follow
                    if (totalCount == -1) {
                        // With a page size of 10, a reply of 10 rows sets hasMoreData, while 7
                        // rows clears it.
                        if (rowCount == pageSize) {
                            hasMoreData = true;
                        } else {
                            hasMoreData = false;
                        }
                    }

                    List<TableLayoutGroup.TableRow2> dataList = new ArrayList<>();
                    StringBuilder sb = new StringBuilder();
                    if (rowCount > 0) {
                        int row = 0;
                        while (true) {
                            if (row < rowCount) {
                                TableLayoutGroup.TableRow2 tableRow = new TableLayoutGroup.TableRow2();
                                String[] items = new String[headerTitles.length];
                                int[] colors = new int[headerTitles.length];
                                // A field that cannot be read becomes "-" before formatting; every
                                // cell is then passed through TradeSession.formatValue with its
                                // column key and given the same text color.
                                for (int column = 0; column < headerTitles.length; column++) {
                                    try {
                                        items[column] = result.getString(row, columnKeys[column]).trim();
                                    } catch (Exception e) {
                                        items[column] = "-";
                                    }

                                    items[column] = TradeSession.formatValue(columnKeys[column], items[column]);
                                    colors[column] = getResources().getColor(R.color.list_header_text_color);
                                }

                                tableRow.values = items;
                                tableRow.colors = colors;
                                dataList.add(tableRow);
                                row++;
                            } else {
                                // Runs once all rows are built; refreshData gets pageOffset so the
                                // new rows go in at the requested position.
                                saveQueryResult(result, pageOffset);
                                warrantTable.refreshData(dataList, pageOffset);
                                break;
                            }
                        }
                    }
                }
            }
        } else if (request == availableRequest) {
            QueryResult result = QueryResult.parse(pkt.getData());
            if (!result.isSuccess()) {
                showMessage(result.getMessage());
            } else {
                // Zero rows shows 0 and otherwise field 1462 of the first row; an error leaves
                // availableStale set so the next price change retries.
                if (result.getRowCount() == 0) {
                    availableView.setText("0");
                } else {
                    availableView.setText(result.getString(0, "1462"));
                }

                availableStale = false;
            }
        } else if (request == nameRequest) {
            QueryResult result = QueryResult.parse(pkt.getData());
            if (!result.isSuccess()) {
                showMessage(result.getMessage());
            } else if (result.getRowCount() != 0) {
                nameInput.setText(result.getString(0, "1037"));
                // Filling the price fires the price watcher, which sends the availability query
                // while availableStale is set.
                priceInput.setText(result.getString(0, "2294"));
            }
        } else if (request == submitRequest) {
            QueryResult result = QueryResult.parse(pkt.getData());
            // All inputs are cleared before the result is shown, on success and failure alike;
            // success reports the order number from field 1042.
            clearInputs();
            if (result.isSuccess()) {
                showMessage("  委托请求提交成功，委托号为：" + result.getString(0, "1042"));
            } else {
                showMessage(result.getMessage());
            }
        }
    }

    @Override
    public void handleTimeout(Request2 request) {
        super.handleTimeout(request);
        // Every timed-out request, whatever its kind, gets the same network message.
        showMessage("请求异常，请检查网络。");
    }

    public void showMessage(final String msg) {
        // Posting to the UI thread lets the response handlers call this whatever thread they run
        // on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StockOptionsWarrant.super.showMessage(msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The poll loop sees this flag after its current sleep, so it ends within about 500 ms.
        stopped = true;
        super.onDestroy();
    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        // Only the button tagged 0 closes the screen, and every click returns false.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }

        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // Style 40 with this title; the activity itself receives header button clicks.
        config.style = 40;
        config.title = "行权";
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader aHeader) {
        header = aHeader;
    }

    /**
     * Wakes every 500 ms and increments tick; the price watcher resets tick to 0 and sets or
     * clears waiting.
     */
    class PollThread extends Thread {
        public int tick = 0;
        public boolean waiting = false;
        public boolean timedOut = false;

        public void run() {
            while (!stopped) {
                // The check uses exact equality before the sleep. After a reset with waiting on,
                // four increments (about 2 seconds) bring tick to 4 and set timedOut.
                if (waiting && tick == 4) {
                    timedOut = true;
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    // An interrupted sleep is only logged; the loop goes on and still increments
                    // tick.
                    Functions.logError("EntrustNew", ex.toString());
                }

                tick++;
            }
        }
    }
}
