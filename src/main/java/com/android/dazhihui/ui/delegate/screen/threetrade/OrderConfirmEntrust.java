/*
 * An Android trade screen that builds and submits a buy or sell order for a given contract number,
 * chosen by the screenId extra (4 means buy, anything else sell). Typing a full six-character code
 * starts a holdings query for the table and a trade-side price query. The price reply picks the
 * matching account, fills the name and quotes, proposes a default price and then asks for packet
 * quotes (2939 and 2940). Each price edit triggers a max-volume query, and the confirm dialog then
 * sends the order. All replies return through handleResponse, which tells them apart by comparing
 * the request object against the fields that hold the last request of each kind.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.graphics.Color;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.PacketWriter;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.model.DataBuffer;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView3;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DrawUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberFormatter;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Screen activity that also serves as its own header listener and header callback, so DzhHeader
 * asks it for its title configuration and reports button clicks to it.
 */
public class OrderConfirmEntrust extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private DropDownEditTextView3 accountSpinner;
    private TextView priceNowText;
    private TextView priceRiseText;
    private TextView priceDropText;
    private TextView priceBeforeText;
    private TextView tradeAmountText;
    private EditText quantityEdit;
    private TextView stockNameText;

    /**
     * Both counts are filled from the latest holdings reply; fillFromSelectedRow returns at once
     * while recordCount is zero.
     */
    protected int totalCount = 0;
    protected int recordCount = 0;
    public String[][] textGrid = null;
    public int[][] colorGrid = null;

    private TextView tradePriceText;

    /**
     * Set to null before each price query and set again only when the price reply names an account
     * that passes the support check.
     */
    private String lastAccountCode;
    private String maxLabel = "";
    /**
     * Scratch holder for the last color from NumberFormatter.getPriceColor; it is overwritten
     * before every use.
     */
    private int colorValue = -1;
    /**
     * Latest price from the most recent quote reply; requestMaxVolume sends it when the price
     * field is empty.
     */
    private String lastPrice = "";

    private ImageView numReduceBtn;
    private ImageView numAddBtn;
    private ImageView priceReduceBtn;
    private ImageView priceAddBtn;
    private EditText contractNumEdit;
    private EditText stockCodeEdit;
    // 获取上一个Intent数据
    private String intentStockCode = null;
    private String intentContractNum = null;
    private String intentPrice = null;
    private String intentAccount = null;
    /**
     * True only when AppConfig reports market flag 8661; it switches quote display to the
     * 2939/2940 packet path.
     */
    private boolean isSpecialVersion;
    private boolean pendingFlag = false;

    private TableLayoutGroup entrustTable;

    /**
     * Column titles and result field ids loaded as a pair, so index j of one matches index j of
     * the other when table rows are built.
     */
    private String[] headerColumns;

    private String[] columnFields;

    /**
     * Selects the side: 4 is buy, any other value is sell, and every query below derives its
     * direction code from this test.
     */
    private int screenId;

    private String actionLabel = "";

    private String actionTitle = null;

    /**
     * Code of the most recently sent price (11102), max-volume (12124) or order (12526) request,
     * or -1 once any reply or error arrives; the back key and netException read it to decide what
     * to say.
     */
    private int currentRequestCode = -1;
    private TradeRequest priceRequest;
    private TradeRequest amountRequest;
    private TradeRequest entrustRequest;
    private TradeRequest holdingRequest;
    private boolean errorFlag;
    /**
     * Set when a holdings query is sent and cleared when a reply is handled; if a network error
     * arrives while it is set, errorFlag is raised instead.
     */
    private boolean queryPending;

    /**
     * The six-character code that the queries send; empty while the code field holds fewer than
     * six characters.
     */
    private String stockCode = "";

    /**
     * Decimal places used by the price plus and minus buttons, either 2 or 3; any other value
     * falls back to the 0.01 step.
     */
    private int priceDecimals = 2;

    private String[] selectedAccount;

    /**
     * Table position of the last tapped row, which fillFromSelectedRow passes to getRowData.
     */
    private int selectedRow;
    private TableLayoutGroup.TableRow2 selectedRowModel;

    /**
     * Account code from the last price reply, used to build the full code for the packet quote
     * request.
     */
    private String accountCode;
    private String lastPriceText = "";

    /** 为true时忽略下一次代码输入触发的查询 */
    private boolean suppressTextChange;

    /**
     * Holds the last 2939/2940 packet request.
     */
    PacketRequest quoteRequest;

    private String stockSymbol;
    private String stockName;
    private int tradeUnit;
    /**
     * Decimals and base price from the 2939 packet; both are used to format and color every price
     * read from a 2940 packet, and clearQuotes resets them to 0.
     */
    private int decimalPlaces;
    private int basePrice;

    private String pendingText = "";

    private String currentPriceText;
    /**
     * Default order price from TradeSession.pickDefaultPrice, written into the price field only
     * when that field is empty.
     */
    private String calcPrice = "";


    @Override
    public void init(Bundle savedInstanceState) {
        // Flag 8661 selects the packet-quote mode; both reply branches check isSpecialVersion to
        // decide where the quotes come from.
        if (AppConfig.getMarketFlag() == 8661) {
            isSpecialVersion = true;
        }

        // 获取上一个intent传递的信息
        Bundle bundle = getIntent().getExtras();
        // The Bundle from getExtras is used without a null check, so the launching Intent must
        // carry extras; screenId is missing and defaults to 0, which means sell.
        screenId = bundle.getInt("screenId");
        intentStockCode = bundle.getString("scode");
        intentAccount = bundle.getString("saccount");
        intentContractNum = bundle.getString("snum");
        intentPrice = bundle.getString("sPrice");

        // Labels and title must be set before header.setup, because configureHeader reads
        // actionTitle while the header is being configured.
        if (screenId == 4) {
            actionLabel = "买入";
            maxLabel = "最多可买";
            actionTitle = getResources().getString(R.string.ThreeTradeMenu_CJQRMR);
        } else {
            actionLabel = "卖出";
            maxLabel = "最多可卖";
            actionTitle = getResources().getString(R.string.ThreeTradeMenu_CJQRMC);
        }

        setContentView(R.layout.order_confirm_layout);

        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        // The activity is passed twice, once as the header callback and once as the click
        // listener.
        header.setup(this, this);

        TextView operateNumText = (TextView) findViewById(R.id.operate_num_text);// 操作数量
        TextView tradeAmountView = (TextView) findViewById(R.id.trade_amount_tv); // 可买,可卖

        stockNameText = (TextView) findViewById(R.id.stock_name_text); // 股票名称

        operateNumText.setText(actionLabel + "");
        tradeAmountView.setText(maxLabel + "");

        // Each entry is the formatted account [0] plus account [1], built in TradeSession.accounts
        // order, so a spinner position is also an index into TradeSession.accounts for
        // getSelectedAccount and the account matching in the price reply.
        ArrayList<String> accountDataList = new ArrayList<String>();
        if (TradeSession.accounts != null) {
            for (int i = 0; i < TradeSession.accounts.length; i++) { // 初始化股东账户
                accountDataList.add(TradeSession.formatAccount(TradeSession.accounts[i][0]) + " "
                    + TradeSession.accounts[i][1]);
            }
        }

        accountSpinner = (DropDownEditTextView3) findViewById(R.id.account_spinner1);
        accountSpinner.setVisibility(View.VISIBLE);
        accountSpinner.setEditable(false); // 设置为false不需要输入,显示即可
        // Starts on the first account; the price reply reselects one once the server names the
        // account for the code.
        accountSpinner.setData(accountDataList, 0, true);
        // 委托按钮Button
        Button operateButton = (Button) findViewById(R.id.operate_btn);

        if (actionLabel != null) {
            operateButton.setText(actionLabel);
        }
        if (screenId == 4) {
            operateButton.setBackgroundResource(R.drawable.wt_button_buy);
        } else {
            operateButton.setBackgroundResource(R.drawable.wt_button_sell);
        }

        // The listener reads stockCodeEdit, contractNumEdit and quantityEdit, which are assigned
        // further down; they are set before init returns, so they exist by the time any click
        // arrives.
        operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code, contract number and quantity must all be filled and the code must be
                // exactly six characters before the confirm dialog opens.
                if ((stockCodeEdit.getText().length() == 0)
                    || (contractNumEdit.getText().length() == 0)
                    || (quantityEdit.getText().length() == 0)) {
                    showMessage("");
                } else {
                    if (stockCodeEdit.getText().length() != 6) {
                        showMessage("");
                    } else {
                        showConfirmDialog();
                    }
                }
            }

        });

        stockCodeEdit = (EditText) findViewById(R.id.stock_code_et); // 证券代码
        quantityEdit = (EditText) findViewById(R.id.stock_operate_et); // 操作数量editText
        tradeAmountText = (TextView) findViewById(R.id.trade_amount_text); // 最大可操作数量

        tradePriceText = (EditText) findViewById(R.id.trade_price_text); // 操作价格_EditText;

        priceNowText = (TextView) findViewById(R.id.price_now_text); // 最新价格
        priceBeforeText = (TextView) findViewById(R.id.price_before_text); // 昨日收盘价
        priceRiseText = (TextView) findViewById(R.id.price_rise_text); // 涨停
        priceDropText = (TextView) findViewById(R.id.price_drop_text); // 跌停

        priceReduceBtn = (ImageView) findViewById(R.id.price_reduce_btn);
        priceAddBtn = (ImageView) findViewById(R.id.price_add_btn);

        numReduceBtn = (ImageView) findViewById(R.id.num_reduce_btn);
        numAddBtn = (ImageView) findViewById(R.id.num_add_btn);
        contractNumEdit = (EditText) findViewById(R.id.contract_num_et);

        // 特定版本隐藏该区域
        if (AppConfig.getMarketFlag() == 8624) {
            findViewById(R.id.tradebuy_layout02).setVisibility(View.GONE);
        }

        Button clearBtn = (Button) findViewById(R.id.clear_btn);// 清空
        clearBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearInputs();
            }
        });

        // Steps the quantity down by one lot only once a six-character code has loaded a name; the
        // step is 100, or 1000 for codes starting with 83, 43, 82 or 87. With step 100: 350
        // becomes 250, and 50 stays as it is because a step would go below zero.
        numReduceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stockCode.length() == 6 && stockNameText.getText().toString() != null
                    && !stockNameText.getText().toString().equals("")) {
                    if (quantityEdit.getText().toString() != null && !quantityEdit.getText().toString().equals("")) {
                        int n = DrawUtil.parseIntSafe(quantityEdit.getText().toString());
                        if (!stockCode.substring(0, 2).equals("83") && !stockCode.substring(0, 2).equals("43")
                            && !stockCode.substring(0, 2).equals("82") && !stockCode.substring(0, 2).equals("87")) {
                            if (n >= 100) {
                                n -= 100;
                                quantityEdit.setText("" + n);
                            }
                        } else {
                            if (n >= 1000) {
                                n -= 1000;
                                quantityEdit.setText("" + n);
                            }
                        }
                    }
                }
            }
        });
        // Steps the quantity up by the same lot size as the minus button, starting from 100 (or
        // 1000) when the field is empty; for example, 250 with step 100 becomes 350.
        numAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stockCode.length() == 6 && stockNameText.getText().toString() != null
                    && !stockNameText.getText().toString().equals("")) {
                    if (quantityEdit.getText().toString() != null && !quantityEdit.getText().toString().equals("")) {
                        int n = DrawUtil.parseIntSafe(quantityEdit.getText().toString());
                        if (!stockCode.substring(0, 2).equals("83") && !stockCode.substring(0, 2).equals("43")
                            && !stockCode.substring(0, 2).equals("82") && !stockCode.substring(0, 2).equals("87")) {
                            n += 100;
                            quantityEdit.setText("" + n);
                        } else {
                            n += 1000;
                            quantityEdit.setText("" + n);
                        }
                    } else {
                        if (!stockCode.substring(0, 2).equals("83") && !stockCode.substring(0, 2).equals("43")
                            && !stockCode.substring(0, 2).equals("82") && !stockCode.substring(0, 2).equals("87")) {
                            quantityEdit.setText("100");
                        } else {
                            quantityEdit.setText("1000");
                        }
                    }
                }
            }
        });
        // Lowers the price by one tick, 0.01 or 0.001 by priceDecimals, and only while the price
        // is above zero; with 2 decimals, 10.00 becomes 9.99. Each setText also fires the price
        // watcher below.
        priceReduceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stockCode.length() == 6 && stockNameText.getText().toString() != null
                    && !stockNameText.getText().toString().equals("")) {
                    if (tradePriceText.getText().toString() != null && !tradePriceText.getText().toString().equals("")) {
                        double p = DrawUtil.parseDoubleSafe(tradePriceText.getText().toString());
                        if (p > 0) {
                            switch (priceDecimals) {
                                case 2:
                                    tradePriceText.setText(DrawUtil.formatDecimal(p - 0.01, "0.00"));
                                    break;
                                case 3:
                                    tradePriceText.setText(DrawUtil.formatDecimal(p - 0.001, "0.000"));
                                    break;
                                default:
                                    tradePriceText.setText(DrawUtil.formatDecimal(p - 0.01, "0.00"));
                                    break;
                            }
                        }
                    }
                }
            }
        });
        // Raises the price by one tick, or writes 0.01 into an empty field; with 3 decimals, 1.234
        // becomes 1.235.
        priceAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stockCode.length() == 6 && stockNameText.getText().toString() != null
                    && !stockNameText.getText().toString().equals("")) {
                    if (tradePriceText.getText().toString() != null
                        && !tradePriceText.getText().toString().equals("")) {
                        double p = DrawUtil.parseDoubleSafe(tradePriceText.getText().toString());
                        switch (priceDecimals) {
                            case 2:
                                tradePriceText.setText(DrawUtil.formatDecimal(p + 0.01, "0.00"));
                                break;
                            case 3:
                                tradePriceText.setText(DrawUtil.formatDecimal(p + 0.001, "0.000"));
                                break;
                            default:
                                tradePriceText.setText(DrawUtil.formatDecimal(p + 0.01, "0.00"));
                                break;
                        }
                    } else {
                        tradePriceText.setText("0.01");
                    }
                }
            }
        });
        // Any change to the price, typed or set by code, records it in lastPriceText and, when the
        // code field holds six characters, sends a new max-volume query for that price.
        tradePriceText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                lastPriceText = tradePriceText.getText().toString();
                if (stockCodeEdit.getText().toString().length() == 6) {
                    requestMaxVolume();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(android.text.Editable s) {

            }
        });

        // Caps the code at six characters, so six is the only length that starts the queries in
        // the watcher below.
        stockCodeEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)}); // 限制输入代码为6位
        priceRiseText.setFocusable(false);
        priceDropText.setFocusable(false);

        // Handles three cases by code length. At six characters it sends the holdings and price
        // queries, unless the change came from fillFromSelectedRow. At zero it resets the whole
        // form. At one to five it wipes only the quote and detail state.
        stockCodeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The flag set by fillFromSelectedRow is used up here, so the row's code fills the
                // field without starting new queries; the next six-character change queries
                // normally.
                if (s.length() == 6 && suppressTextChange) {
                    suppressTextChange = false;
                } else if (s.length() == 6) {
                    stockCode = s.toString();
                    // Holdings go out before the price query, so currentRequestCode ends as 11102.
                    requestHoldings(false);
                    requestStockPrice();

                    // 成功输入6位后自动收起键盘
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(stockCodeEdit.getWindowToken(), 0);
                } else if (s.length() == 0) {
                    clearInputs();
                } else {
                    clearQuotes();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Caps the contract number at eight characters.
        contractNumEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)}); // 限制合同编号为8位

        // 最新价格+昨收+涨跌停股价填入开始
        LinearLayout zxLayout = (LinearLayout) findViewById(R.id.zuixin_1);
        LinearLayout zsLayout = (LinearLayout) findViewById(R.id.zuoshou_1);
        LinearLayout ztLayout = (LinearLayout) findViewById(R.id.zhangting_1);
        LinearLayout dtLayout = (LinearLayout) findViewById(R.id.dieting_1);
        // Tapping the latest, previous close, limit-up or limit-down row copies that label's text
        // into the price field, which in turn triggers a max-volume query.
        zxLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String priceStr = priceNowText.getText().toString();
                tradePriceText.setText(priceStr);
            }
        });
        zsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String priceStr = priceBeforeText.getText().toString();
                tradePriceText.setText(priceStr);
            }
        });
        ztLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String priceStr = priceRiseText.getText().toString();
                tradePriceText.setText(priceStr);
            }
        });
        dtLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String priceStr = priceDropText.getText().toString();
                tradePriceText.setText(priceStr);
            }
        });

        // 表格初始化开始
        entrustTable = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout);

        // Loads header titles in [0] and the matching result field ids in [1] for the holdings
        // table.
        String[][] intColumn = QueryCodeBuilder.loadColumnPair("12519");
        headerColumns = intColumn[0];
        columnFields = intColumn[1];

        entrustTable.setHeaderColumn(headerColumns);
        entrustTable.setBackgroundResource(R.drawable.norecord);
        entrustTable.setPullDownLoading(false);
        entrustTable.setColumnClickable(null);
        entrustTable.setContinuousLoading(true);
        entrustTable.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        entrustTable.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        entrustTable.setDrawHeaderSeparateLine(false);
        entrustTable.setHeaderTextColor(getResources().getColor(R.color.gray));
        entrustTable.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        entrustTable.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        entrustTable.setLeftPadding(25);
        entrustTable.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        entrustTable.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        entrustTable.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        entrustTable.setFirstColumnColorDifferent(true);
        // Only a row click is handled: it stores the row and its position, then copies that row
        // into the inputs.
        entrustTable.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {

            @Override
            public void onRowSelected(TableLayoutGroup.TableRow2 row) {

            }

            @Override
            public void onRowClick(TableLayoutGroup.TableRow2 row, int position) {
                selectedRow = position;
                selectedRowModel = row;
                fillFromSelectedRow();
            }

            @Override
            public void onColumnClick(int col) {

            }
        });

        // 判断是否为页面间传递数据
        if (intentStockCode != null) {
            stockCodeEdit.setText(intentStockCode);
            stockCode = intentStockCode;
        }
        if (intentContractNum != null) {
            contractNumEdit.setText(intentContractNum);
        }
    }

    /**
     * 选中列表填充到输入框中
     */
    public void fillFromSelectedRow() {
        // No rows from the last holdings reply means there is nothing to read, so taps on a stale
        // table are ignored.
        if (recordCount == 0) {
            return;
        }
        // Rows were added in result order, so the clicked table position is also the result row
        // index.
        Hashtable<String, String> data = getRowData(selectedRow);
        String priceText = Functions.nonNull(data.get("1041"));
        String quantityText = Functions.nonNull(data.get("1347"));
        String stockCodeText = Functions.nonNull(data.get("1036"));
        // Raised before the code is set so the code watcher skips its queries for this fill; if
        // the row's code is not six characters, the watcher's clearQuotes resets the flag instead.
        suppressTextChange = true;
        stockCodeEdit.setText(stockCodeText);
        // The price is set after the code, so the price watcher sees the new code when it sends
        // its max-volume query.
        tradePriceText.setText(priceText);
        contractNumEdit.setText(quantityText);
    }

    /**
     * 委托提交前确认对话框
     */
    private void showConfirmDialog() {
        // Dialog body: account, name, code, quantity and price on separate lines, then any volume
        // warning; only the confirm button sends the order.
        StringBuilder message = new StringBuilder();
        message.append(accountSpinner.getCurrentItem() + "\n");
        message.append(stockNameText.getText().toString() + "\n");
        message.append(stockCodeEdit.getText().toString() + "\n");
        message.append(quantityEdit.getText().toString() + "\n");
        message.append(tradePriceText.getText().toString() + "\n");
        message.append(buildVolumeWarning());
        CommonDialog commonDialog = new CommonDialog();
        commonDialog.setMessage(actionLabel + "");
        commonDialog.setContentText(message.toString());
        commonDialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                submitOrder(); // 提交
            }
        });
        commonDialog.setCancelButton(getString(R.string.cancel), new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                // 取消操作
            }
        });
        commonDialog.showDialog(this);
    }

    /**
     * 构建委托数量警告语
     */
    private String buildVolumeWarning() {
        // Compares the entered quantity with the number shown as the maximum; for example, 500
        // against 300 gives the over-limit sentence plus the could-fail sentence, while an equal
        // or smaller quantity returns an empty string.
        boolean isVolumeBig = false;
        StringBuffer sb = new StringBuffer();
        double priceDou = 0; // 价格

        String priceStr = tradePriceText.getText().toString();
        String quantityStr = quantityEdit.getText().toString();
        String amountStr = tradeAmountText.getText().toString();
        String priceLimitUpStr = priceRiseText.getText().toString();
        String priceLimitDowntr = priceDropText.getText().toString();

        // Empty fields count as 0, so with both quantity and maximum empty no warning is produced.
        if (!priceStr.equals("")) {
            priceDou = DrawUtil.parseDoubleSafe(priceStr);
        }

        double quantityDou = 0; // 委托数量
        if (!quantityStr.equals("")) {
            quantityDou = DrawUtil.parseDoubleSafe(quantityStr);
        }

        double amountDou = 0; // 可买

        if (!amountStr.equals("")) {
            amountDou = DrawUtil.parseDoubleSafe(amountStr);
        }

        double priceLimitUpDou = 0; // 涨停
        if (!priceLimitUpStr.equals("")) {
            priceLimitUpDou = DrawUtil.parseDoubleSafe(priceLimitUpStr);
        }

        double priceLimitDountrDou = 0; // 跌停
        if (!priceLimitDowntr.equals("")) {
            priceLimitDountrDou = DrawUtil.parseDoubleSafe(priceLimitDowntr);
        }

        if (quantityDou > amountDou) {
            sb.append(actionLabel + "的数量大于最大" + maxLabel + "");
            isVolumeBig = true;
        }
        if (isVolumeBig) {
            sb.append("交易可能不会成功。");
        }
        return sb.toString();
    }

    /**
     * 清除输入框里的内容
     */
    private void clearInputs() { // 清空
        // Full reset, including the code field and the cached code and price text; clearQuotes
        // instead keeps the typed code.
        suppressTextChange = false;
        // Clearing the code fires the code watcher with length 0, which calls clearInputs again;
        // this length check stops that nested call from clearing the field a second time.
        if (stockCodeEdit.getText().toString().length() != 0) {
            stockCodeEdit.setText("");
        }
        stockNameText.setText("");
        // The code field is already empty at this point, so clearing the price does not start a
        // max-volume query.
        tradePriceText.setText("");
        quantityEdit.setText("");
        tradeAmountText.setText("--");
        contractNumEdit.setText("");
        priceNowText.setText("");
        priceBeforeText.setText("");
        priceRiseText.setText("");
        priceDropText.setText("");
        entrustTable.clearData();
        entrustTable.postInvalidate();
        entrustTable.postInvalidate();
        lastPriceText = "";
        pendingText = "";
        stockCode = "";
        entrustTable.setBackgroundResource(R.drawable.norecord);
    }

    /**
     * 清除报价栏
     */
    private void clearQuotes() { // 股票代码栏不足6位时,清除一系列数据
        suppressTextChange = false;
        stockCode = "";
        stockNameText.setText("");
        tradePriceText.setText("");
        quantityEdit.setText("");
        tradeAmountText.setText("--");
        contractNumEdit.setText("");
        priceNowText.setText("");
        priceBeforeText.setText("");
        priceRiseText.setText("");
        priceDropText.setText("");
        entrustTable.clearData();
        entrustTable.postInvalidate();
        entrustTable.postInvalidate();
        // Resetting detailLoaded makes the next packet quote request ask for 2939 again, so name,
        // decimals and base price reload for the new code.
        detailLoaded = false;
        currentPriceText = null;
        decimalPlaces = 0;
        basePrice = 0;
        entrustTable.setBackgroundResource(R.drawable.norecord);
    }

    /**
     * 获取选择的股东账户
     */
    private String[] getSelectedAccount() {
        // The spinner position indexes TradeSession.accounts directly; when there are no accounts,
        // three empty strings stand in so the queries can still put fields.
        int position = accountSpinner.getSelectedItemPosition();
        if (TradeSession.accounts.length == 0) {// 账号为空
            return new String[] {"", "", ""};
        } else {
            return TradeSession.accounts[position];
        }
    }

    /**
     * 获取该证券最新价和买卖价
     */
    public void requestStockPrice() {
        // Asks for the trade-side data of stockCode; the reply chooses the account, fills the
        // name, and in the non-packet mode also fills the quotes and default price before
        // requesting packet quotes.
        if (stockCode != null) {
            lastAccountCode = null; // 没有返回交易帐号就为空
            currentRequestCode = 11102;
            QueryResult result = TradeSession.createQuery("11102").put("1003", "0").put("1036", stockCode);
            Packet packet = new Packet(result.build());
            priceRequest = new TradeRequest(new Packet[] {packet});
            registRequestListener(priceRequest);
            sendRequest(priceRequest, false);
        }
    }

    private boolean detailLoaded;

    /**
     * Needs a logged-in session and a stock name already on screen; the price reply writes the
     * name before calling this, which lets the check pass.
     */
    public void requestQuoteDetail(boolean showProgress) {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        String code = stockCode;
        if (code == null) {
            return;
        } else if (stockNameText.getText().toString().equals("")) {
            return;
        }
        // Builds the full code from stockCode and the account code saved by the price reply.
        code = Functions.getFullCode(code, accountCode);
        PacketWriter[] writers;
        // The first call after a code change asks for 2939 and 2940 together; later calls ask only
        // for 2940, reusing the decimals and base price already stored.
        if (!detailLoaded) {
            writers = new PacketWriter[2];
            writers[0] = new PacketWriter(2939);
            writers[0].writeString(code);
            writers[1] = new PacketWriter(2940);
            writers[1].writeString(code);
        } else {
            writers = new PacketWriter[1];
            writers[0] = new PacketWriter(2940);
            writers[0].writeString(code);
        }
        quoteRequest = new PacketRequest(writers);
        registRequestListener(quoteRequest);
        sendRequest(quoteRequest, showProgress);
    }

    /**
     * 可买
     */
    public void requestMaxVolume() {
        // Asks for the maximum volume at the current price, falling back to lastPrice when the
        // field is empty; the direction code is 48 for buy and 49 for sell, and the reply fills
        // tradeAmountText.
        currentRequestCode = 12124;
        selectedAccount = getSelectedAccount();
        String price = "";
        if (tradePriceText.getText().toString().length() > 0) {
            price = tradePriceText.getText().toString();
        } else {
            price = lastPrice;
        }
        String entrustWay = screenId == 4 ? "48" : "49";
        QueryResult result = TradeSession.createQuery("12124")
            .put("1026", entrustWay)
            .put("1021", selectedAccount[0])
            .put("1019", selectedAccount[1])
            .put("1036", stockCode)
            .put("1041", price);
        Packet packet = new Packet(result.build());
        amountRequest = new TradeRequest(new Packet[] {packet});
        registRequestListener(amountRequest);
        sendRequest(amountRequest, false);
    }

    /**
     * 委托
     */
    public void submitOrder() {
        // Marks an order as in flight, so the back key is blocked and a network error shows the
        // timeout wording until any reply or error resets the code.
        currentRequestCode = 12526;
        selectedAccount = getSelectedAccount();

        // Local copies are taken first because clearInputs below empties the fields right after
        // the request is sent.
        String stockCode = stockCodeEdit.getText().toString();
        String price = tradePriceText.getText().toString();
        String quantity = quantityEdit.getText().toString();
        String contractNum = contractNumEdit.getText().toString();
        String entrustWay = "";
        // Order direction code: 85 for buy, 86 for sell.
        if (screenId == 4) {
            entrustWay = "85";
        } else {
            entrustWay = "86";
        }

        QueryResult result = TradeSession.createQuery("12526")
            .put("1026", entrustWay)
            .put("1021", selectedAccount[0])
            .put("1019", selectedAccount[1]) // 股东代码
            .put("1036", stockCode) // 证券代码
            .put("1041", price) // 委托价格
            .put("1040", quantity) // 委托数量
            .put("1059", "")
            .put("1347", contractNum) // 合同编号
            .put("2324", "")
            .put("2325", "")
            .put("1024", "");

        Packet packet = new Packet(result.build());
        entrustRequest = new TradeRequest(new Packet[] {packet});
        registRequestListener(entrustRequest);
        sendRequest(entrustRequest, true);
        // The form is cleared as soon as the order is sent, and the reply handler clears it again.
        clearInputs();
    }

    /**
     * 持股情况查询
     */

    public void requestHoldings(boolean showProgress) {
        // Holdings query for stockCode with direction code 90 for buy and 89 for sell; the reply
        // fills the table that row taps copy from.
        if (stockCode != null) {
            String entrustWay = "";
            if (screenId == 4) {
                entrustWay = "90";
            } else {
                entrustWay = "89";
            }
            QueryResult result = TradeSession.createQuery("12518")
                .put("1036", stockCode)
                .put("1206", "")
                .put("1277", "")
                .put("1026", entrustWay);
            Packet packet = new Packet(result.build());
            holdingRequest = new TradeRequest(new Packet[] {packet});
            registRequestListener(holdingRequest);
            sendRequest(holdingRequest, showProgress);
            queryPending = true;
        }
    }

    /**
     * 查询响应处理
     * 
     * @param request Request2对象
     * @param response Response2对象
     */

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // Any reply clears currentRequestCode, even one for a different request than the last one
        // sent.
        currentRequestCode = -1;
        super.handleResponse(request, response);
        if (response != null) {
            if (response instanceof PacketResponse) {
                PacketResponse.Packet entry = ((PacketResponse) response).getPacket();
                if (entry != null) {
                    // The 2939 packet is read in fixed order: symbol string, name string, one byte
                    // stored as tradeUnit, one byte of decimals, a skipped short, the base price
                    // int, then two skipped ints.
                    if (entry.type == 2939) {// 股票基本信息
                        byte[] p = entry.data;
                        if ((p != null) && (p.length > 0)) {
                            PacketReader buf = new PacketReader(p);
                            stockSymbol = buf.readString();
                            stockName = buf.readString();
                            tradeUnit = buf.readByte();
                            decimalPlaces = buf.readByte();
                            buf.readShort();
                            basePrice = buf.readInt();
                            buf.readInt();
                            buf.readInt();
                            buf.close();
                            stockNameText.setText(stockName);

                            // Only packet-quote mode takes its tick size and previous close from
                            // this packet; the other mode gets them from the 11102 reply.
                            if (isSpecialVersion) {
                                priceDecimals = decimalPlaces;
                                priceBeforeText.setText(formatPrice(basePrice, decimalPlaces));
                            }
                            // Later quote requests skip 2939 until clearQuotes resets this.
                            detailLoaded = true;
                        }
                    } else if (entry.type == 2940) {
                        byte[] p = entry.data;
                        if ((p != null) && (p.length > 0)) {
                            PacketReader buf = new PacketReader(p);
                            // The layout depends on the leading byte: after the current price and
                            // the limit-up and limit-down ints, a value of 1 adds three more ints
                            // to skip before the level count.
                            int flag = buf.readByte();
                            int currentPrice = buf.readInt();
                            buf.readInt();
                            int riseLimit = buf.readInt();
                            int dropLimit = buf.readInt();
                            buf.readInt();
                            buf.readInt();
                            buf.readInt();
                            buf.readInt();
                            buf.readInt();
                            if (flag == 1) {
                                buf.readInt();
                                buf.readInt();
                                buf.readInt();
                            }
                            buf.readShort();
                            int priceLevelCount = buf.readShort();
                            String[] priceLevels = new String[priceLevelCount];
                            String[] volumeLevels = new String[priceLevelCount];
                            int[] levelColors = new int[priceLevelCount];
                            // Each level is a price and volume pair. Prices are scaled by the
                            // decimals from 2939, so 1234 with 2 decimals shows as 12.34. The
                            // color is red above the base price, a fixed gray-like value at it,
                            // and green below it.
                            for (int i = 0; i < priceLevelCount; i++) {
                                int level = buf.readInt();
                                int volume = buf.readInt();
                                priceLevels[i] = formatPrice(level, decimalPlaces);
                                volumeLevels[i] = "" + volume;
                                if (level > basePrice) {
                                    levelColors[i] = Color.RED;
                                } else if (level == basePrice) {
                                    levelColors[i] = -7829368;
                                } else {
                                    levelColors[i] = getResources().getColor(R.color.dzh_green);
                                }
                            }
                            buf.close();

                            if (stockCode == null) {
                                return;
                            }
                            // 取中间两档价格
                            String currentBid = "";
                            String currentAsk = "";
                            // Only the first pass does anything: it takes the two levels at the
                            // middle of the list. With 10 levels, the bid is index 4 and the ask
                            // is index 5. With fewer than 2 levels, both stay empty.
                            for (int i = 0; i < priceLevelCount / 2; i++) {
                                switch (i)
                                {
                                    case 0:
                                        currentBid = priceLevels[(priceLevelCount / 2) - 1 - i];
                                        currentAsk = priceLevels[(priceLevelCount / 2) + i];
                                        break;

                                    default:
                                        break;
                                }
                            }
                            currentPriceText = formatPrice(currentPrice, decimalPlaces);
                            priceRiseText.setText(formatPrice(riseLimit, decimalPlaces));
                            priceDropText.setText(formatPrice(dropLimit, decimalPlaces));

                            // The limit prices are colored against the previous close label, which
                            // in packet mode was filled from the 2939 base price.
                            colorValue = NumberFormatter.getPriceColor(priceRiseText.getText().toString(), priceBeforeText.getText()
                                .toString());
                            priceRiseText.setTextColor(colorValue);
                            colorValue = NumberFormatter.getPriceColor(priceDropText.getText().toString(), priceBeforeText.getText()
                                .toString());
                            priceDropText.setTextColor(colorValue);

                            if (isSpecialVersion) {
                                colorValue = NumberFormatter.getPriceColor(currentPriceText, priceBeforeText.getText()
                                    .toString());
                                priceNowText.setTextColor(colorValue);
                                priceNowText.setText(currentPriceText);
                                priceBeforeText.setTextColor(colorValue);
                                lastPrice = currentPriceText;
                                calcPrice = TradeSession.pickDefaultPrice(actionLabel, currentAsk, currentBid, lastPrice,
                                    formatPrice(basePrice, decimalPlaces)); // 计算默认委托价格
                                // The default price is written only into an empty field and only
                                // when no row fill is pending; the Intent price is used only if
                                // the field is still empty, and is then dropped so it applies
                                // once.
                                if (!suppressTextChange && tradePriceText.getText().toString().length() == 0) {
                                    tradePriceText.setText(calcPrice);
                                }
                                if (intentPrice != null) {
                                    if (tradePriceText.getText().toString().length() == 0) {
                                        tradePriceText.setText(intentPrice);
                                    }
                                    intentPrice = null;
                                }
                            }

                            // Reaching the end of a 2940 packet always clears the fill flag; the
                            // packet-mode price reply relies on this, since it returns before its
                            // own reset.
                            suppressTextChange = false;
                        }
                    }
                }
            }
            if (response instanceof TradeResponse) {
                Packet packet = ((TradeResponse) response).getPacket();
                // The packet is only handled when this check passes; otherwise the helper shows
                // the failure to the user.
                if (Packet.showFailToastIfNull(packet, this)) {// 判断是否请求错误
                    String info = DataBuffer.bytesToString(packet.getData());
                    if (request == priceRequest) {
                        QueryResult result = QueryResult.parse(packet.getData());
                        if (result.isSuccess()) {
                            // A reply with no rows or an empty code leaves the form as it is.
                            if (result.getRowCount() == 0) {
                                suppressTextChange = false;
                                return;
                            }
                            if (result.getString(0, "1036").equals("")) {
                                suppressTextChange = false;
                                return;
                            }
                            String accountCode = result.getString(0, "1021");
                            // When the post-rule-change market support is on and the account code
                            // is not supported, a blocking dialog appears, and the screen stops
                            // handling the reply.
                            if (AppConfig.isSupportNewThreeMarketAfterRuleChange20180501() && !Functions.isSupportedAccount(accountCode)) {
                                showUnsupportedDialog();
                                return;
                            }
                            lastAccountCode = accountCode;
                            boolean isEntrustTrade = false;
                            int length = TradeSession.accounts.length;
                            // Among accounts whose [0] equals the server's account code, the first
                            // one with [2] equal to "1" ends the search; otherwise the loop keeps
                            // reselecting matches. For example, with entries null, "1", "0", the
                            // second entry is chosen.
                            for (int i = 0; i < length; ++i) { // 按账户代码选中股东账户
                                if (TradeSession.accounts[i][0].equals(accountCode)) {
                                    String vaildSubSystem = TradeSession.accounts[i][2];
                                    if (vaildSubSystem == null) {
                                        accountSpinner.setData(accountSpinner.getDataList(), i, false);
                                        continue;
                                    } else if (vaildSubSystem.equals("1")) {
                                        accountSpinner.setData(accountSpinner.getDataList(), i, false);
                                        isEntrustTrade = true;
                                        break;
                                    }
                                    accountSpinner.setData(accountSpinner.getDataList(), i, false);
                                }
                            }

                            // Without any match marked "1", the choice is reset to the first
                            // matching account rather than the last one the loop above touched.
                            if (!isEntrustTrade) {// 没有标志为1的账户时选中第一个匹配项
                                for (int i = 0; i < length; ++i) {
                                    if (TradeSession.accounts[i][0].equals(accountCode)) {
                                        accountSpinner.setData(accountSpinner.getDataList(), i, false);
                                        break;
                                    }
                                }
                            }

                            // An account passed by the Intent is matched against [1] and overrides
                            // the server-based choice.
                            if (intentAccount != null && !intentAccount.equals("")) { // 获取上一个intent传的数据
                                for (int i = 0; i < TradeSession.accounts.length; i++) {
                                    if (intentAccount.equals(TradeSession.accounts[i][1])) {
                                        accountSpinner.setData(accountSpinner.getDataList(), i, false);
                                        break;
                                    }
                                }
                            }

                            this.accountCode = result.getString(0, "1021");

                            // The name is set before requestQuoteDetail, whose empty-name check
                            // would otherwise stop the packet quote request.
                            stockNameText.setText(result.getString(0, "1037")); // 股票名称
                            if (!isSpecialVersion) {
                                // Header 3801 gives the price decimals; a missing or non-numeric
                                // value falls back to 2.
                                String priceFormat = result.getHeaderValue(info, "3801");
                                int priceFormatInt = 2;
                                if (priceFormat != null) {
                                    try {
                                        priceFormatInt = Integer.parseInt(priceFormat);
                                    } catch (Exception e) {
                                    }
                                }
                                priceDecimals = priceFormatInt;
                                String currentPrice = TradeSession.formatPrice(result.getString(0, "1181"), priceFormatInt); // 最新价
                                String openPrice = TradeSession.formatPrice(result.getString(0, "1178"), priceFormatInt); // 昨收

                                currentPrice = TradeSession.normalizePrice(currentPrice);
                                openPrice = TradeSession.normalizePrice(openPrice);
                                colorValue = NumberFormatter.getPriceColor(currentPrice, openPrice);
                                lastPrice = currentPrice;
                                priceNowText.setText(currentPrice); // 最新价格
                                priceNowText.setTextColor(colorValue);

                                priceBeforeText.setText(openPrice); // 昨收
                                priceBeforeText.setTextColor(colorValue);

                                String currentBid = TradeSession.formatPrice(result.getString(0, "1156"), priceFormatInt);
                                String currentAsk = TradeSession.formatPrice(result.getString(0, "1167"), priceFormatInt);

                                calcPrice = TradeSession.pickDefaultPrice(actionLabel, currentBid, currentAsk, currentPrice,
                                    openPrice); // 计算默认委托价格
                                // Same rule as in the packet path: fill the default only into an
                                // empty field with no row fill pending, then apply the Intent
                                // price once.
                                if (!suppressTextChange && tradePriceText.getText().toString().length() == 0) {
                                    tradePriceText.setText(calcPrice);
                                }
                                if (intentPrice != null) {
                                    if (tradePriceText.getText().toString().length() == 0) {
                                        tradePriceText.setText(intentPrice);
                                    }
                                    intentPrice = null;
                                }

                                requestQuoteDetail(false);
                            } else {
                                // Packet mode returns early, so the fill flag and queryPending
                                // stay as they are here; the 2940 packet handling resets the flag.
                                requestQuoteDetail(false);
                                return;
                            }
                        } else {
                            suppressTextChange = false;
                        }
                        suppressTextChange = false;
                    } else if (request == amountRequest) {
                        QueryResult result = QueryResult.parse(packet.getData());
                        // A failed query, no rows, or an empty value all show "--" as the maximum.
                        if (!result.isSuccess()) {
                            tradeAmountText.setText("--");
                            return;
                        }
                        if (result.getRowCount() == 0) {
                            tradeAmountText.setText("--");
                        } else {
                            String amountStr = Functions.nonNull(result.getString(0, "1462")); // 可买
                            if (TextUtils.isEmpty(amountStr)) {
                                amountStr = "--";
                            }
                            tradeAmountText.setText(amountStr); // 可买
                        }
                    } else if (request == entrustRequest) {
                        QueryResult result = QueryResult.parse(packet.getData());
                        // The form is cleared before the result is checked, so it ends up empty
                        // whether the order succeeded or failed.
                        clearInputs(); // 提交后清空
                        if (!result.isSuccess()) {
                            showMessage(result.getMessage());
                            return;
                        }
                        showMessage("　　委托请求提交成功。合同号为：" + result.getString(0, "1042")); // 合同号
                    } else if (request == holdingRequest) {
                        QueryResult result = QueryResult.parse(packet.getData());
                        if (!result.isSuccess()) {
                            showMessage(result.getMessage());
                            return;
                        }
                        totalCount = result.getInt("1289");
                        recordCount = result.getRowCount();
                        // With no rows and an empty table, only the placeholder is shown; with no
                        // rows but old rows still shown, the old rows stay.
                        if (recordCount == 0 && entrustTable.getDataModel().size() <= 0) {
                            entrustTable.setBackgroundResource(R.drawable.norecord);
                            return;
                        }
                        entrustTable.setBackgroundResource(R.drawable.white_shadow_bg);
                        List<TableLayoutGroup.TableRow2> rows = new ArrayList<>();
                        StringBuilder buf = new StringBuilder();
                        if (recordCount > 0) {
                            for (int i = 0; i < recordCount; i++) {
                                TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
                                String[] texts = new String[headerColumns.length];
                                int[] colors = new int[headerColumns.length];
                                // Each cell reads its field id by column index; a read that throws
                                // becomes "-" before TradeSession.formatValue formats it, and
                                // every cell uses the same text color.
                                for (int j = 0; j < headerColumns.length; j++) {
                                    try {
                                        texts[j] = result.getString(i, columnFields[j]).trim();
                                    } catch (Exception e) {
                                        texts[j] = "-";
                                    }
                                    texts[j] = TradeSession.formatValue(columnFields[j], texts[j]);
                                    colors[j] = getResources().getColor(R.color.list_header_text_color);
                                }
                                row.values = texts;
                                row.colors = colors;
                                rows.add(row);
                            }

                            saveQueryResult(result, 0);
                            entrustTable.refreshData(rows, 0);
                        }
                    }
                }
            }
            // Reached by every non-null reply that doesn't return early, so an error after this
            // point no longer sets errorFlag.
            queryPending = false;
        }
    }

    /**
     * A dialog that cannot be dismissed by the back key; its confirm button empties the code
     * field, which through the code watcher resets the whole form.
     */
    private void showUnsupportedDialog() {
        CommonDialog commonDialog = new CommonDialog();
        commonDialog.setContentText("交易所不支持当前证券交易业务。");
        commonDialog.setConfirmButton("", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                stockCodeEdit.setText("");
            }
        });
        commonDialog.setCancelable(false);
        commonDialog.showDialog(OrderConfirmEntrust.this);
    }

    /**
     * 请求异常
     * 
     * @param request Request2对象
     * @param ex 异常
     */

    @Override
    public void netException(Request2 request, Exception ex) {
        super.netException(request, ex);
        // The message follows the last request code sent; for an order it tells the user to check
        // the day's orders, because it may already have gone through.
        switch (currentRequestCode) {
            case 11102:
            case 12124:
                showMessage("");
                break;
            case 12526:
                showMessage("请求超时，请查询当日委托，确认是否成功提交 ");
                break;
            default:
                break;
        }
        if (queryPending) {
            errorFlag = true;
            queryPending = false;
        }
        currentRequestCode = -1;
    }

    /**
     * 展示异常内容
     * 
     * @param message 异常内容
     */
    public void showMessage(final String message) {
        // Posts the parent's message display to the UI thread, so any caller can use it regardless
        // of thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                OrderConfirmEntrust.super.showMessage(message);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key opens the stock search screen, then falls through to the normal key
        // handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            startScreen(SearchStockScreen.class);
        }
        // 委托请求未返回时拦截返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && (currentRequestCode == 12526)) {
            showMessage("委托请求已发送，请查询当日委托，确认是否成功提交", true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 处理标题栏返回点击
     * 
     * @param view 点击View
     */
    @Override
    public boolean onHeaderButtonClick(View view) {
        // Only the button tagged 0 closes the screen; the method returns false for every button.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // Called during header.setup; actionTitle must already be set at that point.
        config.style = 40;
        config.title = actionTitle;
        config.listener = this;
    }

    private DzhHeader header;

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState state) {
        // Refreshes the header after the theme change so it picks up the new state.
        super.applyTheme(state);
        header.refresh();
    }

    /**
     * Turns an integer price scaled by 10^decimals into text: 0 gives "--", and the absolute value
     * is used, so -5 prints like 5. Zeros are added on the left until the digits exceed the
     * decimals, then the dot is placed, so 5 with 2 decimals gives "0.05", 1234 gives "12.34", and
     * 1234 with 0 decimals stays "1234".
     */
    public String formatPrice(int price, int decimals) {
        if (price == 0) {
            return "--";
        } else {
            String priceStr = String.valueOf(Math.abs(price));
            for (; priceStr.length() <= decimals; priceStr = "0" + priceStr) {}
            if (decimals != 0) {
                priceStr = priceStr.substring(0, priceStr.length() - decimals) + "." + priceStr.substring(priceStr.length() - decimals);
            }
            return priceStr;
        }
    }
}
