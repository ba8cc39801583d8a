/*
 * Runs an entry screen for an order that carries a counterparty's seat and shareholder number plus
 * a deal number, and confirms it as a buy or a sell. When the code field reaches six digits, a
 * stock-info trade query is sent. Its reply selects the matching account, shows the name, fills a
 * default price, and may chain a packet quote request whose 2939 and 2940 replies supply the name,
 * the decimals and the price rows. On screens 8 and 9, price edits queue an available-quantity
 * query through uiHandler. Confirming either starts the appropriateness flow or sends the order
 * directly, and handleResponse tells replies apart by comparing each request object with the one
 * stored last.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.android.dazhihui.ui.delegate.model.DataBuffer;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView3;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DrawUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;

/**
 * Implements FlowListener so the appropriateness check can call back through onPass, onShowMessage
 * and initCategory, and the header interfaces so DzhHeader takes its title and back button from
 * this activity.
 */
public class OrderWithEachOtherEntrust extends DelegateBaseActivity implements AppropriatenessFlow.FlowListener, DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    /**
     * Row of TradeSession.accounts for the selected spinner item; columns 0 and 1 are sent under
     * keys 1021 and 1019, and an array of three empty strings is used when there are no accounts.
     */
    private String[] accountParams;
    /**
     * Value of key 1021 from the stock-info reply; queryStockQuote adds the "SO" prefix to the
     * code when this trims to 9 or 10.
     */
    private String accountCode;
    private DropDownEditTextView3 accountSpinner;
    /**
     * From the intent: 6 and 8 are buy screens and every other value sells; 8 and 9 also show and
     * query the available quantity, and submitOrder maps 6 to 9 onto order types 87 to 90.
     */
    private int screenId;
    private EditText stockCodeEdit, entrustCountEdit, priceEdit;
    private ImageView priceReduceButton, priceAddButton, numReduceButton, numAddButton;	//+-
    private EditText contractNumEdit;	//成交约定号
    private EditText otherSeatEdit;	//对方席位
    private EditText otherShareholderEdit;	//对方股东号
    private EditText availableCountEdit;	//可操作数量
    private LinearLayout availableCountLayout;	//可操作数量布局
    private TextView availableCountLabel;		//可操作数量标签
    private TextView stockNameText;  //股票名称
    private DzhHeader titleHeader;
    /**
     * Set only when the code field holds six characters and emptied by resetForm; the +/- handlers
     * read its first two characters to choose the quantity step.
     */
    private String stockCode = "";
    private String extraText = "", stockName, lastPriceText, referencePriceText = "";
    private String initialStockCode;
    private String savedAccount;
    private String operationName = "", stockNameFromServer, stockCodeFromServer;
    /**
     * Kept so handleResponse can match replies by reference; each new query replaces the stored
     * object, so a reply to an older query no longer matches.
     */
    private TradeRequest stockInfoRequest, submitRequest, availableCountRequest;
    /**
     * Id of the last trade query sent (11102, 12124 or 12526), set back to -1 by every response
     * and network error; netException picks its message from it, and the back key is held while it
     * is 12526.
     */
    private int pendingRequestId = -1;
    /**
     * Decimal places from the 2939 reply; formatPrice uses it to place the point in every quote
     * price.
     */
    private int priceDecimals;
    /**
     * referencePrice is the raw integer from the 2939 reply that quote prices are compared with
     * for colour; priceScale chooses the price button step (3 gives 0.001, anything else 0.01) and
     * comes from header 3801 or, for the special account, from priceDecimals.
     */
    private int referencePrice, lotSize, priceScale = 2;
    private PriceRefreshThread priceRefreshThread;
    /**
     * watchedCode and lastWatchedCode are compared by the refresh thread to detect a changed code.
     */
    private String lastQuote = "", lastQuoteName = "", watchedCode = "", lastWatchedCode = "";
    /**
     * quoteReceived turns true once a 2939 reply has been read, and resetForm clears it;
     * isSpecialAccount is set in init when the market flag equals 8661.
     */
    private boolean quoteReceived, unusedFlag, isSpecialAccount;
    /**
     * Most recent quote request, registered so its PacketResponse reaches handleResponse.
     */
    PacketRequest pendingQuoteRequest;
    private TextView zjcjjText,zyjText;
    private LinearLayout priceShowLayout,zjcjjLayout,zyjLayout;
    /**
     * Later non-empty edits wait 2 seconds after the last change before querying.
     */
    private boolean priceAutoFill = true; //首次输入价格时立即查询可操作数量
    private final int defaultType = 1;

    /**
     * Polling loop that sleeps 100 ms per pass until threadStopped is set, calling refreshIfNeeded
     * on each pass from this worker thread.
     */
    class PriceRefreshThread extends Thread {
        /**
         * Counts loop passes from 0 and is never reset inside the loop.
         */
        public int ticks;
        public boolean watching;

        /**
         * Set when the watched code differs from the last one seen at the check tick.
         */
        public boolean codeChanged;
        /**
         * Counts passes since the last quote or info request; queryStockQuote and refreshIfNeeded
         * put it back to 0.
         */
        public int sinceRefresh;
        /**
         * When true, refreshIfNeeded sends a stock-info query on the next pass if the code field
         * has six characters, then clears it.
         */
        public boolean refreshPending;

        public PriceRefreshThread() {
            this.ticks = 0;
            this.watching = false;

            this.codeChanged = false;
            this.sinceRefresh = 0;
            this.refreshPending = false;
        }

        @Override
        public void run() {
            // Only threadStopped ends the loop; an interrupt is logged and the loop goes on.
            while (!threadStopped) {
                if (watching) {
                    // The check runs only on the pass where ticks is exactly 20, about two seconds
                    // after the thread starts counting, so later code changes are not compared
                    // again.
                    int TAG_FLAG=20;
                    if(ticks == TAG_FLAG) {
                        if(!watchedCode.equals(lastWatchedCode)) {
                            codeChanged = true;

                            // Storing the new code means the same change is flagged only once.
                            lastWatchedCode = watchedCode;
                        }
                    }
                }
                refreshIfNeeded();
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    Functions.log("OrderWithEachOtherEntrust", e.toString());
                }
                // Both counters advance after every sleep, so each unit is roughly 100 ms.
                ticks++;
                sinceRefresh ++;
            }
        }
    }

    private boolean threadStopped = false;
    /**
     * Message 1 runs queryAvailableCount on the handler's thread; the price watcher posts it at
     * once or 2000 ms later.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    queryAvailableCount();
                    break;
            }
        }
    };
    /**
     * Reads the intent extras before inflating the layout, builds the account list, wires the
     * buttons and watchers, and then either loads the passed-in code or clears the form.
     */
    @Override
    public void init(Bundle bundle) {
        int code = AppConfig.getMarketFlag();
        // Flag 8661 selects the special-account path: the price scale comes from the quote feed,
        // and the default price is built from quote prices instead of the trade reply.
        if(code == 8661) {
            isSpecialAccount = true;
        }
        priceRefreshThread = new PriceRefreshThread();
        if (!priceRefreshThread.watching) {}
        Bundle bundle1 = getIntent().getExtras();
        screenId = bundle1.getInt("screenId");
        initialStockCode = bundle1.getString("scode");
        savedAccount = bundle1.getString("saccount");
        stockName = bundle1.getString("name");
        // operationName labels the count field, the action button and the confirm dialog, and is
        // passed to pickDefaultPrice.
        if (screenId == 6 || screenId == 8) {
            operationName = "买入";
        } else {
            operationName = "卖出";
        }
        setContentView(R.layout.order_eachother_layout);
        titleHeader = (DzhHeader)findViewById(R.id.mainmenu_upbar);
        titleHeader.setup(this, this);  //标题栏初始化
        TextView operateNumText = (TextView) findViewById(R.id.operate_num_text);
        stockNameText = (TextView) findViewById(R.id.stock_name_text);
        operateNumText.setText(operationName + "数量");
        // Each account row becomes its market name from column 0 plus a space and the number from
        // column 1, so spinner index i matches row i, which getSelectedAccountParams relies on.
        int count = TradeSession.accounts != null? TradeSession.accounts.length : 0;
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0;i < count;i++) {
            String stock_name = TradeSession.getMarketName(TradeSession.accounts[i][0]);
            list.add(stock_name+" "+ TradeSession.accounts[i][1]);
        }
        accountSpinner = (DropDownEditTextView3) findViewById(R.id.account_spinner1);
        accountSpinner.setVisibility(View.VISIBLE);
        accountSpinner.setEditable(false);
        accountSpinner.setData(list, 0, true);
        Button operateButton = (Button) findViewById(R.id.operate_btn);
        if (operationName != null) {
            operateButton.setText(operationName);
        }
        if(screenId == 6 || screenId == 8) {
            operateButton.setBackgroundResource(R.drawable.wt_button_buy);
        } else {
            operateButton.setBackgroundResource(R.drawable.wt_button_sell);
        }
        operateButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // Only emptiness is checked for these five fields; the price may be left empty,
                // and a code shorter than six characters is caught next.
                if(stockCodeEdit.getText().length() == 0 || contractNumEdit.getText().length() == 0 || entrustCountEdit.getText().length() == 0
                        || otherSeatEdit.getText().length() == 0 || otherShareholderEdit.getText().length() == 0) {
                    showMessage("　　股票代码、成交约定号、对方席位、对方股东号、数量都必须填写。");
                    return;
                }
                if(stockCodeEdit.getText().length() != 6) {
                    showMessage("　　股票代码须为完整 6 位。");
                    return;
                }
                showConfirmDialog();
            }
        });
        availableCountEdit = (EditText) findViewById(R.id.et_ava_count);
        availableCountLabel = (TextView) findViewById(R.id.tv_ava_count_name);
        availableCountLayout = (LinearLayout) findViewById(R.id.ll_ava_count);

        // The available-quantity row is only shown for screens 8 and 9, the same screens for which
        // queryAvailableCount sends anything.
        if(screenId == 8) {
            availableCountLayout.setVisibility(View.VISIBLE);
            availableCountLabel.setText("可买数量");
        } else if(screenId == 9) {
            availableCountLayout.setVisibility(View.VISIBLE);
            availableCountLabel.setText("可卖数量");
        }
        stockCodeEdit = (EditText) findViewById(R.id.stock_code_et);
        entrustCountEdit = (EditText) findViewById(R.id.stock_operate_et);
        priceEdit = (EditText) findViewById(R.id.price_et);
        numReduceButton = (ImageView) findViewById(R.id.num_reduce_btn);
        numAddButton = (ImageView) findViewById(R.id.num_add_btn);
        priceReduceButton = (ImageView) findViewById(R.id.price_reduce_btn);
        priceAddButton = (ImageView) findViewById(R.id.price_add_btn);
        contractNumEdit = (EditText) findViewById(R.id.contract_num_et);
        otherSeatEdit = (EditText) findViewById(R.id.other_xiwei_et);
        otherShareholderEdit = (EditText) findViewById(R.id.other_account_et);
        Button resetButton = (Button) findViewById(R.id.clear_btn);
        resetButton.setOnClickListener(new android.view.View.OnClickListener() {//重置
            public void onClick(View v) {
                clearInputs();
            }
        });
        // Acts only on screens 8 and 9 with a name shown; e.g. typing "1.25" sends one query on
        // "1", then each later character resets a 2000 ms wait, so one more query goes out about 2
        // s after "5".
        priceEdit.addTextChangedListener(new TextWatcher() { //添加监听器

            @Override
            public void afterTextChanged(Editable arg0) {
                if(priceAutoFill && (screenId == 8 || screenId == 9) && arg0.length() > 0
                        && stockNameText.getText().toString().length() > 0) {
                    uiHandler.sendEmptyMessage(1);
                    priceAutoFill = false;
                } else if((screenId == 8 || screenId == 9) && arg0.length() > 0
                        && stockNameText.getText().toString().length() > 0) {
                    uiHandler.removeMessages(1);
                    uiHandler.sendEmptyMessageDelayed(1, 2000);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

        });
        numReduceButton.setOnClickListener(new android.view.View.OnClickListener() { //委托数量-
            public void onClick(View v) {
                // Requires a six-digit code and a shown name, so the buttons do nothing until the
                // stock-info reply has filled the name.
                if(stockCode.length() != 6 || stockNameText.getText().toString() == null || stockNameText.getText().toString().equals("")) {
                    return;
                }
                if(entrustCountEdit.getText().toString() == null || entrustCountEdit.getText().toString().equals("")) {
                    return;
                }
                int count = DrawUtil.parseIntSafe(entrustCountEdit.getText().toString());
                // Codes starting 83, 43, 82 or 87 step by 1000 and all others by 100; the count
                // never drops below zero, e.g. 1500 becomes 500, while 800 stays as it is.
                if(stockCode.substring(0, 2).equals("83") || stockCode.substring(0, 2).equals("43")
                        || stockCode.substring(0, 2).equals("82") || stockCode.substring(0, 2).equals("87")) {
                    if(count >= 1000) {
                        entrustCountEdit.setText(""+(count - 1000));
                    }
                } else {
                    if(count >= 100) {
                        entrustCountEdit.setText(""+(count - 100));
                    }
                }
            }
        });
        numAddButton.setOnClickListener(new android.view.View.OnClickListener() { //委托数量+
            public void onClick(View v) {
                if(stockCode.length() != 6 || stockNameText.getText().toString() == null || stockNameText.getText().toString().equals("")) {
                    return;
                }
                if(entrustCountEdit.getText().toString() == null || entrustCountEdit.getText().toString().equals("")) {
                    // An empty count starts at one step: 1000 or 100 by the same prefixes.
                    if(stockCode.substring(0, 2).equals("83") || stockCode.substring(0, 2).equals("43")
                            || stockCode.substring(0, 2).equals("82") || stockCode.substring(0, 2).equals("87")) {
                        entrustCountEdit.setText("1000");
                    } else {
                        entrustCountEdit.setText("100");
                    }
                    return;
                }
                int count = DrawUtil.parseIntSafe(entrustCountEdit.getText().toString());
                if(stockCode.substring(0, 2).equals("83") || stockCode.substring(0, 2).equals("43")
                        || stockCode.substring(0, 2).equals("82") || stockCode.substring(0, 2).equals("87")) {
                    entrustCountEdit.setText(""+(count + 1000));
                } else {
                    entrustCountEdit.setText(""+(count + 100));
                }

            }
        });
        priceReduceButton.setOnClickListener(new android.view.View.OnClickListener() { //委托价格-
            public void onClick(View v) {
                if(stockCode.length() != 6 || stockNameText.getText().toString() == null || stockNameText.getText().toString().equals("")) {
                    return;
                }
                if(priceEdit.getText().toString() == null || priceEdit.getText().toString().equals("")) {
                    return;
                }
                double price = DrawUtil.parseDoubleSafe(priceEdit.getText().toString());
                // The negated test also stops on NaN, so only a positive price is stepped down;
                // 0.01 can still become 0.00.
                if(!(price > 0))
                    return;
                // Scale 3 steps by 0.001 with three decimals; any other scale steps by 0.01 with
                // two, e.g. 1.25 becomes 1.24.
                switch(priceScale) {
                    case 2:
                        priceEdit.setText(DrawUtil.formatDecimal(price - 0.01, "0.00"));
                        break;
                    case 3:
                        priceEdit.setText(DrawUtil.formatDecimal(price - 0.001, "0.000"));
                        break;
                    default:
                        priceEdit.setText(DrawUtil.formatDecimal(price - 0.01, "0.00"));
                        break;
                }
            }
        });
        priceAddButton.setOnClickListener(new android.view.View.OnClickListener() { //委托价格+
            public void onClick(View v) {
                if(stockCode.length() != 6 || stockNameText.getText().toString() == null || stockNameText.getText().toString().equals("")) {
                    return;
                }
                if(priceEdit.getText().toString() == null || priceEdit.getText().toString().equals("")) {
                    // An empty price starts at 0.01 whatever the scale.
                    priceEdit.setText("0.01");
                    return;
                }
                double price = DrawUtil.parseDoubleSafe(priceEdit.getText().toString());
                // Same scale choice as the minus button, e.g. 1.25 becomes 1.26 at scale 2.
                switch(priceScale) {
                    case 2:
                        priceEdit.setText(DrawUtil.formatDecimal(price + 0.01, "0.00"));
                        break;
                    case 3:
                        priceEdit.setText(DrawUtil.formatDecimal(price + 0.001, "0.000"));
                        break;
                    default:
                        priceEdit.setText(DrawUtil.formatDecimal(price + 0.01, "0.00"));
                        break;
                }
            }
        });

        stockCodeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
        // The code watcher is attached only afterwards, so this setText triggers no query and
        // queryStockInfo is called directly.
        if(initialStockCode != null) {
            stockCodeEdit.setText(initialStockCode);
            stockCode = initialStockCode;
            queryStockInfo();
        }
        stockCodeEdit.addTextChangedListener(new TextWatcher() { //添加监听器

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // Any change that leaves other than six characters calls resetForm, so deleting
                // one digit clears name, price, count and quote state; reaching six stores the
                // code, sends the info query and hides the keyboard.
                if(s.length() == 6) {
                    stockCode = s.toString();
                    queryStockInfo();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(stockCodeEdit.getWindowToken(), 0);
                } else {
                    resetForm();
                }
            }

        });
        priceShowLayout = (LinearLayout) findViewById(R.id.ll_price_show);
        zjcjjLayout = (LinearLayout) findViewById(R.id.ll_zjcjj);
        zyjLayout = (LinearLayout) findViewById(R.id.ll_zyj);
        zjcjjText = (TextView)findViewById(R.id.tv_zjcjj);
        zyjText = (TextView)findViewById(R.id.tv_zyj);
        if(AppConfig.isSupportNewThreeMarketAfterRuleChange()) {
            priceShowLayout.setVisibility(View.VISIBLE);
            zjcjjLayout.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    // Tapping copies the shown price into the price field unless it is empty or
                    // "--", which is what formatPrice returns for a zero price.
                    if (!TextUtils.isEmpty( zjcjjText.getText().toString()) && !"--".equals(zjcjjText.getText().toString()) ){
                        priceEdit.setText(zjcjjText.getText().toString());
                    }
                }
            });
            zyjLayout.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    if (!TextUtils.isEmpty( zyjText.getText().toString()) && !"--".equals(zyjText.getText().toString()) ){
                        priceEdit.setText(zyjText.getText().toString());
                    }
                }
            });
        }
        // Without a passed-in code, the code field is cleared after its watcher is attached, so
        // this also runs resetForm.
        if(initialStockCode == null) {
            clearInputs();
        }
    }

    /**
     * If the appropriateness flow still targets this activity and has moved to another screen,
     * returning here advances it to its next step.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(AppConfig.isNewAppropriateness()){
            if(AppropriatenessFlow.getInstance().isCallbackCurrent(this) && AppropriatenessFlow.getInstance().isNavigatedAway()) {
                AppropriatenessFlow.getInstance().advance();
            }
        }
    }

    /**
     * Shows the flow's message if there is one, then clears the code and counterparty fields; the
     * order is not sent from here.
     */
    @Override
    public void onPass(String pass) {
        if(pass != null) {
            showMessage(pass);
        }
        clearInputs();
    }

    /**
     * Called when the appropriateness check cannot finish; it only reports this, and no order is
     * sent.
     */
    @Override
    public void initCategory() {
        showMessage("网络或接口异常，适当性检查中断");
    }

    /**
     * Forwards the flow's content as the hint, which submitOrder sends under key 6225; on the flow
     * path this is the only place the order is sent.
     */
    @Override
    public void onShowMessage(String content) {
        submitOrder(content);
    }

    /**
     * Builds the summary from the current field texts; on confirm, buys (6 and 8) go through the
     * appropriateness flow when the new flow is enabled, and sells or the older setting submit at
     * once.
     */
    private void showConfirmDialog() {
        String content = "股东账号"+":"+accountSpinner.getCurrentItem().toString() + "\n";
        content = content + "股票名称"+":"+ stockNameText.getText().toString() + "\n";
        content = content + "股票代码"+":"+stockCodeEdit.getText().toString() + "\n";
        content = content + "委托数量"+":"+entrustCountEdit.getText().toString() + "\n";
        content = content + "委托价格"+":"+priceEdit.getText().toString() + "\n";

        CommonDialog dialog = new CommonDialog();
        dialog.setMessage(operationName+"确认");
        dialog.setContentText(content);
        dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {

            @Override
            public void onListener() {
                if (screenId == 6 || screenId == 8) {
                    if(AppConfig.isNewAppropriateness()) {
                        accountParams = getSelectedAccountParams();
                        AppropriatenessFlow.getInstance().reset();
                        // Sends the code from the field together with account columns 0 and 1; the
                        // flow answers through the FlowListener methods above.
                        AppropriatenessFlow.getInstance().startFlow(OrderWithEachOtherEntrust.this, OrderWithEachOtherEntrust.this, stockCodeEdit.getText().toString(), accountParams[0], accountParams[1], "11", "28", "0");
                    } else {
                        submitOrder(null);
                    }
                } else {
                    submitOrder(null);
                }
            }
        });
        // Cancel leaves every field as it is.
        dialog.setCancelButton(getString(R.string.cancel), new CommonDialog.DialogListener() {

            @Override
            public void onListener() {

            }
        });

        dialog.showDialog(this);
    }

    /**
     * Clears the code and the three counterparty fields; price, count and name are cleared through
     * resetForm.
     */
    private void clearInputs() {
        stockCodeEdit.setText("");
        otherSeatEdit.setText("");
        otherShareholderEdit.setText("");
        contractNumEdit.setText("");
    }
    /**
     * Returns every stock-dependent value to empty and re-arms priceAutoFill so the next stock's
     * first price queries at once; priceScale, lotSize and accountCode keep their values.
     */
    private void resetForm() {
        stockCode= "";
        stockNameText.setText("");
        priceEdit.setText("");
        entrustCountEdit.setText("");
        quoteReceived = false;
        lastPriceText = null;
        priceDecimals = 0;
        referencePrice = 0;
        availableCountEdit.setText("");
        priceAutoFill = true;
        zjcjjText.setText("");
        zjcjjText.setTextColor(Color.GRAY);
        zyjText.setText("");
        zyjText.setTextColor(Color.GRAY);
    }
    /**
     * The spinner position indexes TradeSession.accounts directly, which holds because init builds
     * the spinner from that array in order.
     */
    private String[] getSelectedAccountParams() {
        int selectedIndex = accountSpinner.getSelectedItemPosition();
        return TradeSession.accounts.length == 0 ? new String[]{"", "", ""} : TradeSession.accounts[selectedIndex];
    }

    /**
     * Sends trade query 11102 with key 1003 set to "0" and the code under 1036; only the reply to
     * the latest such query is handled as stock info.
     */
    public void queryStockInfo() {
        if(stockCode != null) {
            pendingRequestId = 11102;
            QueryResult queryResult = TradeSession.createQuery("11102");
            queryResult = queryResult.put("1003", "0");
            queryResult = queryResult.put("1036", stockCode);
            Packet[] pack = new Packet[1];
            pack[0] = new Packet(queryResult.build());
            stockInfoRequest = new TradeRequest(pack);
            registRequestListener(stockInfoRequest);
            this.sendRequest(stockInfoRequest, false);
        }
    }

    /**
     * Runs only when quotes are available, a code is set and a name is shown; e.g. for account
     * code 9 the code 430001 is requested as SO430001.
     */
    public void queryStockQuote(boolean paramBoolean)
    {
        if (TradeSession.isQuoteAvailable())
        {
            String str = stockCode;
            if ((str != null) && (!stockNameText.getText().toString().equals(""))) {
                if ((this.accountCode.trim().equals("9")) || (this.accountCode.trim().equals("10"))) {
                    str = "SO" + str;
                }
                PacketWriter[] arrayOfPaWri;
                // Before the first 2939 reply both 2939 and 2940 are asked for; after it only
                // 2940.
                if (!quoteReceived)
                {
                    arrayOfPaWri = new PacketWriter[2];
                    arrayOfPaWri[0] = new PacketWriter(2939);
                    arrayOfPaWri[0].writeString(str);
                    arrayOfPaWri[1] = new PacketWriter(2940);
                    arrayOfPaWri[1].writeString(str);
                }
                else
                {
                    arrayOfPaWri = new PacketWriter[] { new PacketWriter(2940) };
                    arrayOfPaWri[0].writeString(str);
                }
                pendingQuoteRequest = new PacketRequest(arrayOfPaWri);
                registRequestListener(pendingQuoteRequest);
                this.sendRequest(pendingQuoteRequest, paramBoolean);
                priceRefreshThread.sinceRefresh = 0;
            }
        }
    }

    /**
     * Reads the account and price at call time, so the delayed handler message uses whatever the
     * fields hold 2 s later; an empty price is sent as an empty string under 1041.
     */
    public void queryAvailableCount() {
        pendingRequestId = 12124;
        accountParams = getSelectedAccountParams();
        String price = "";
        if(priceEdit.getText().toString().length() > 0) {
            price = priceEdit.getText().toString();
        }
        String operate_type = "";
        // Screen 8 sends type 78 and screen 9 type 79; any other screen returns without sending.
        if(screenId == 8) {
            operate_type = "78";
        } else if(screenId == 9) {
            operate_type = "79";
        } else {
            return;
        }
        QueryResult queryResult = TradeSession.createQuery("12124");
        queryResult = queryResult.put("1026", operate_type);
        queryResult = queryResult.put("1021", accountParams[0]);
        queryResult = queryResult.put("1019", accountParams[1]);
        queryResult = queryResult.put("1036", stockCode);
        queryResult = queryResult.put("1041", price);
        Packet[] pack = new Packet[1];
        pack[0] = new Packet(queryResult.build());
        availableCountRequest = new TradeRequest(pack);
        registRequestListener(availableCountRequest);
        this.sendRequest(availableCountRequest, true);
    }

    /**
     * Builds query 12526 from the field texts at call time and clears the inputs right after
     * sending, so the form is empty while the reply is pending.
     */
    public void submitOrder(String hint) {
        pendingRequestId = 12526;
        String screenIdString = "";
        accountParams = getSelectedAccountParams();
        // Read from the code field; this local hides the stockCode field inside the method.
        String stockCode = stockCodeEdit.getText().toString();
        String price = priceEdit.getText().toString();
        String operate_count = entrustCountEdit.getText().toString();
        // Screen 6, 7, 8 or 9 becomes type 87, 88, 89 or 90; any other value leaves key 1026
        // empty.
        switch(screenId) {
            case 6:
                screenIdString = "87";
                break;
            case 7:
                screenIdString = "88";
                break;
            case 8:
                screenIdString = "89";
                break;
            case 9:
                screenIdString = "90";
                break;
        }
        QueryResult queryResult = TradeSession.createQuery("12526");
        queryResult = queryResult.put("1026", screenIdString);
        queryResult = queryResult.put("1021", accountParams[0]);
        queryResult = queryResult.put("1019", accountParams[1]);
        queryResult = queryResult.put("1036", stockCode);
        queryResult = queryResult.put("1041", price);
        queryResult = queryResult.put("1040", operate_count);
        queryResult = queryResult.put("1059", otherSeatEdit.getText().toString());
        queryResult = queryResult.put("1347", contractNumEdit.getText().toString());
        queryResult = queryResult.put("2324", otherShareholderEdit.getText().toString());
        queryResult = queryResult.put("2325", "");
        queryResult = queryResult.put("1024", "");
        if(hint != null) {
            queryResult.put("6225", hint);
        }
        Packet[] pack = new Packet[1];
        pack[0] = new Packet(queryResult.build());
        submitRequest = new TradeRequest(pack);
        registRequestListener(submitRequest);
        this.sendRequest(submitRequest, true);
        clearInputs();
    }

    /**
     * Sets pendingRequestId back to -1 before anything else so the back key is free again, then
     * handles quote packets first and trade replies after.
     */
    @Override
    public void handleResponse(Request2 request, Response2 response) {
        pendingRequestId = -1;
        super.handleResponse(request, response);
        if (response == null) {return;}
        if (response instanceof PacketResponse) {
            PacketResponse.Packet pack = ((PacketResponse) response).getPacket();
            if (pack != null) {
                // Reads code, name, a lot-size byte, a decimals byte, skips a short, reads the
                // reference price and skips two ints; the name replaces the one from the trade
                // reply.
                if (pack.type == 2939)
                {
                    byte[] data = pack.data;
                    if ((data != null) && (data.length > 0)) {
                        PacketReader reader = new PacketReader(data);
                        this.stockCodeFromServer = reader.readString();
                        this.stockNameFromServer = reader.readString();
                        this.lotSize = reader.readByte();
                        this.priceDecimals = reader.readByte();
                        reader.readShort();
                        referencePrice = reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.close();
                        this.stockNameText.setText(this.stockNameFromServer);
                        if(isSpecialAccount) {
                            // Only the special account takes its price step from the quote
                            // decimals, e.g. decimals 3 switch the buttons to 0.001.
                            this.priceScale = this.priceDecimals;
                        }
                        quoteReceived = true;
                    }
                    return;
                }
                // After the market byte and current price, eight ints are skipped (three more when
                // the market byte is 1), then a short, then a row count followed by that many
                // price and count pairs.
                if (pack.type == 2940)
                {
                    String jingAsk = "";
                    String jingBid = "";
                    byte[] data = pack.data;
                    if ((data != null) && (data.length > 0)) {
                        PacketReader reader = new PacketReader(data);
                        int marketType = reader.readByte();
                        int currentPrice = reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        if (marketType == 1)
                        {
                            reader.readInt();
                            reader.readInt();
                            reader.readInt();
                        }
                        reader.readShort();
                        int arrayNum = reader.readShort();
                        // Each row's price is formatted with priceDecimals and coloured against
                        // referencePrice.
                        String[] sellBuyPrices = new String[arrayNum];
                        String[] sellBuyCounts = new String[arrayNum];
                        int[] sellBuyPriceColors = new int[arrayNum];
                        for (int i = 0; i < arrayNum; i++)
                        {
                            int price = reader.readInt();
                            int count = reader.readInt();
                            sellBuyPrices[i] = formatPrice(price, this.priceDecimals);
                            sellBuyCounts[i] = (count + "");
                            sellBuyPriceColors[i] = getPriceColor(price, this.referencePrice);
                        }
                        reader.close();
                        if(stockCode != null) {
                            int lowColor = 0;
                            int highColor = 0;
                            // Only i equal to 0 does anything: with 10 rows, index 4 goes to
                            // jingBid and index 5 to jingAsk, the pair around the middle; with 0
                            // or 1 rows both stay empty.
                            for (int i = 0;i < arrayNum / 2;i++) {
                                switch(i) {
                                    case 0:
                                        jingBid = sellBuyPrices[arrayNum / 2 - 1 - i];
                                        lowColor = sellBuyPriceColors[arrayNum / 2 - 1 - i];
                                        jingAsk = sellBuyPrices[arrayNum / 2 + i];
                                        highColor = sellBuyPriceColors[arrayNum / 2 + i];
                                        break;
                                    default:

                                        break;
                                }
                            }

                            lastPriceText = formatPrice(currentPrice, this.priceDecimals);

                            // Screen 6 shows jingBid and every other screen shows jingAsk, each in
                            // its own comparison colour, next to the latest price.
                            if(AppConfig.isSupportNewThreeMarketAfterRuleChange()) {
                                zjcjjText.setText(lastPriceText);
                                zjcjjText.setTextColor(getPriceColor(currentPrice, this.referencePrice));
                                if(screenId == 6) {
                                    zyjText.setText(jingBid);
                                    zyjText.setTextColor(lowColor);
                                } else {
                                    zyjText.setText(jingAsk);
                                    zyjText.setTextColor(highColor);
                                }
                            }
                            // For the special account an empty price field is filled from
                            // pickDefaultPrice using the middle pair, the latest price and the
                            // reference price; a price already typed is kept.
                            if(isSpecialAccount && priceEdit.getText().toString().length() == 0) {
                                referencePriceText = lastPriceText;
                                String highlow = TradeSession.pickDefaultPrice(operationName, jingAsk, jingBid, referencePriceText, formatPrice(this.referencePrice, this.priceDecimals));
                                priceEdit.setText(highlow);
                            }
                        }
                    }
                    return;
                }
            }
        }
        if (response instanceof TradeResponse) {
            Packet tradePacket = ((TradeResponse) response).getPacket();
            // Continues only when showFailToastIfNull returns true.
            if (Packet.showFailToastIfNull(tradePacket, this)) {
                // On failure the name is cleared and nothing else changes; a row with an empty
                // 1036 is ignored.
                if (request == stockInfoRequest) { //股票信息
                    String responseString = DataBuffer.bytesToString(tradePacket.getData());
                    QueryResult queryResult = QueryResult.parse(tradePacket.getData());
                    boolean resultValid = queryResult.isSuccess();
                    if (!resultValid) {
                        stockNameText.setText("");
                        return;
                    }
                    if(queryResult.getRowCount() != 0) {
                        if(queryResult.getString(0, "1036").equals("")) {
                            return;
                        } else {
                            String queryStockAccount = queryResult.getString(0, "1021");
                            // Under the new rules an account code that
                            // Functions.isSupportedAccount rejects stops processing and shows the
                            // blocking dialog.
                            if(AppConfig.isSupportNewThreeMarketAfterRuleChange() && !Functions.isSupportedAccount(queryStockAccount)) { //账户不支持时提示并返回
                                showUnsupportedDialog();
                                return;
                            }
                            int length = TradeSession.accounts.length;
                            boolean foundStockAccount = false;
                            // Selects each row whose column 0 equals the reply's 1021 and stops at
                            // the first one whose column 2 is "1"; if none is, the second loop
                            // reselects the first match.
                            for (int i = 0;i < length;i++) {
                                if(TradeSession.accounts[i][0].equals(queryStockAccount)) {
                                    String isDefaultAccount = TradeSession.accounts[i][2]; //是否默认股东
                                    if(isDefaultAccount != null && isDefaultAccount.equals("1")) {
                                        this.accountSpinner.setData(this.accountSpinner.getDataList(), i, false);
                                        foundStockAccount = true;
                                        break;
                                    }
                                    this.accountSpinner.setData(this.accountSpinner.getDataList(), i, false);
                                }
                            }
                            if(!foundStockAccount) {
                                for (int i = 0;i < length;i++) {
                                    if(TradeSession.accounts[i][0].equals(queryStockAccount)) {
                                        this.accountSpinner.setData(this.accountSpinner.getDataList(), i, false);
                                        break;
                                    }
                                }
                            }
                            // A saved account number from the intent, matched against column 1,
                            // overrides the choice made above.
                            if(savedAccount != null && !savedAccount.equals("")) {
                                for(int i = 0;i < TradeSession.accounts.length;i++) {
                                    if(savedAccount.equals(TradeSession.accounts[i][1])) {
                                        this.accountSpinner.setData(this.accountSpinner.getDataList(), i, false);
                                        break;
                                    }
                                }
                            }
                            accountCode = queryResult.getString(0, "1021");
                            stockNameText.setText(queryResult.getString(0,"1037"));

                            // For other accounts priceScale comes from header 3801 of the raw
                            // reply and stays 2 when it is missing or not a number.
                            if(!isSpecialAccount) {
                                String priceScaleString = queryResult.getHeaderValue(responseString, "3801");
                                priceScale = 2;
                                try {
                                    if(priceScaleString != null) {
                                        priceScale = Integer.parseInt(priceScaleString);
                                    }
                                } catch (Exception e) {
                                }
                                // Only an empty price field is filled: the values under 1156,
                                // 1167, 1181 and 1178 are formatted to priceScale, 1181 is also
                                // kept in referencePriceText, and pickDefaultPrice chooses by
                                // operationName.
                                if(priceEdit.getText().toString().length() == 0) {
                                    String cur = queryResult.getString(0, "1156");
                                    String rhigh = queryResult.getString(0, "1181");
                                    rhigh = TradeSession.formatPrice(rhigh, priceScale);
                                    String rlow = queryResult.getString(0, "1178");
                                    rlow = TradeSession.formatPrice(rlow, priceScale);
                                    rhigh = TradeSession.normalizePrice(rhigh);
                                    rlow = TradeSession.normalizePrice(rlow);
                                    referencePriceText = rhigh;
                                    cur = TradeSession.formatPrice(cur, priceScale);
                                    String zlm = queryResult.getString(0, "1167");
                                    zlm = TradeSession.formatPrice(zlm, priceScale);
                                    String highlow = TradeSession.pickDefaultPrice(operationName, cur, zlm, rhigh, rlow);
                                    priceEdit.setText(highlow);
                                }
                                // The quote request feeds the tap-to-fill prices; the special
                                // account always asks for it, since its default price comes from
                                // the 2940 reply.
                                if(AppConfig.isSupportNewThreeMarketAfterRuleChange()) {
                                    queryStockQuote(false);
                                }
                            } else {
                                queryStockQuote(false);
                            }
                        }
                    }
                } else if (request == availableCountRequest) {
                    QueryResult queryResult = QueryResult.parse(tradePacket.getData());
                    // A failed reply or one with no rows leaves the previous quantity on screen.
                    if (queryResult.isSuccess() && queryResult.getRowCount() > 0) {
                        String value = queryResult.getString(0, "1462", "");	//可操作数量
                        availableCountEdit.setText(value);
                    }
                } else if (request == submitRequest) {
                    // Clears again, then shows either the server message or the contract number
                    // from key 1042.
                    clearInputs();
                    QueryResult queryResult = QueryResult.parse(tradePacket.getData());
                    if (!queryResult.isSuccess()) {
                        showMessage(queryResult.getMessage());
                    } else {
                        showMessage("　　委托请求提交成功。合同号为："+queryResult.getString(0, "1042"));
                    }
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled; confirming empties the code field, which through its watcher
     * also runs resetForm.
     */
    private void showUnsupportedDialog() {
        CommonDialog dialog = new CommonDialog();
        dialog.setContentText("交易所不支持当前证券交易业务。");
        dialog.setConfirmButton("确定", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                stockCodeEdit.setText("");
            }
        });
        dialog.setCancelable(false);
        dialog.showDialog(this);
    }

    /**
     * Red when above, gray when equal, the theme's green when below; e.g. 1260 against 1250 is
     * red.
     */
    private int getPriceColor(int price1, int price2) {
        if(price1 > price2) {
            return Color.RED;
        } else if(price1 == price2) {
            return Color.GRAY;
        } else {
            return getResources().getColor(R.color.dzh_green);
        }
    }

    /**
     * Called from the refresh thread on every pass, so any query it sends starts from that thread.
     */
    public void refreshIfNeeded() {
        if((priceRefreshThread != null) && (priceRefreshThread.refreshPending == true) && stockCodeEdit.getText().toString().length() == 6) {
            queryStockInfo();
            priceRefreshThread.sinceRefresh = 0;
            priceRefreshThread.refreshPending = false;
        }
    }

    /**
     * The message depends on which trade query was pending; for 12526 the user is told to check
     * the day's orders instead of being told the network failed.
     */
    @Override
    public void netException(Request2 request, Exception exception) {
        super.netException(request, exception);
        switch (pendingRequestId) {
            case 11102:
                showMessageOnUi("网络中断，请设置网络连接");
                break;
            case 12124:
                showMessageOnUi("网络中断，请设置网络连接");
                break;
            case 12526:
                showMessageOnUi("请求超时，请查询当日委托，确认是否成功提交 ");
                break;
        }
        pendingRequestId = -1;
    }

    /**
     * Posts through runOnUiThread so the message can be shown from any calling thread.
     */
    private void showMessageOnUi(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessage(message);
            }
        });
    }

    /**
     * Key 84 (KEYCODE_SEARCH) opens stock search and still goes on to the checks below; back (4)
     * is consumed with a notice while an order submit is pending.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == 84) {
            startScreen(SearchStockScreen.class);
        }
        boolean bool;
        if ((keyCode == 4) && (pendingRequestId == 12526))
        {
            showMessage("委托请求已发送，请查询当日委托，确认是否成功提交", true);
            bool = false;
        }
        else
        {
            bool = super.onKeyDown(keyCode, keyEvent);
        }
        return bool;
    }
    /**
     * Tag 0 closes the screen; false is returned for every tag.
     */
    @Override
    public boolean onHeaderButtonClick(View v) {
        int id = (Integer) v.getTag();
        if (id == 0) {
            finish();
        }
        return false;
    }
    /**
     * The title is the name passed in the intent; it is not updated when another code is entered.
     */
    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        String name = stockName;
        headerConfig.style = 40;
        headerConfig.title = name;
        headerConfig.listener = this;
    }
    @Override
    public void setHeader(DzhHeader header) {
        this.titleHeader = header;
    }
    /**
     * Relies on titleHeader having been set, which init and setHeader do.
     */
    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        this.titleHeader.refresh();
    }

    /**
     * Places a decimal point deci digits from the right of the absolute value, zero-padding so at
     * least one digit comes before it; e.g. 5 with deci 2 becomes "0.05" and 1250 becomes "12.50".
     */
    public String formatPrice(int value, int deci) {
        String str = "";
        // Zero prints as "--", the text the tap-to-fill handlers skip.
        if(value==0){
            str = "--";
            return str;
        }
        str = String.valueOf(Math.abs(value));
        while(str.length() <= deci){
            str = "0"+str;
        }
        if(deci != 0)
            str = str.substring(0, str.length() - deci) + "." + str.substring(str.length() - deci);
        return str;
    }
}
