/*
 * A stock buy-or-sell order form for six-digit codes, shown above the base class's table. Typing a
 * full code sends lookup 11102. Its reply selects the account, fills the name, and fills the limit
 * prices and a default price when the stock is not on the three-panel path. It then starts quote
 * packets 2939 and 2940, which fill the three- or five-level order book. A QueryTimeCount thread
 * shares counters with the UI thread: it re-requests quotes about every five seconds and, after
 * buy-side price edits, requests the maximum quantity (12124) once edits pause. Confirming sends
 * 12526, or 22080 in protective-limit mode, sometimes through AppropriatenessFlow first, and
 * emptying the code field resets the whole form.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.view.BuySellFiveWidget;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView3;
import com.android.dazhihui.ui.widget.QuantityKeyboardHelper;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DrawUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Implements FlowListener so that AppropriatenessFlow can report back through onPass, initCategory
 * and onShowMessage once it has been started from the confirm dialog; the fragment passes itself
 * as the listener in showConfirmDialog.
 */
public class ThreeTradeEntrustNew extends TradeTableBaseFragment implements AppropriatenessFlow.FlowListener {
    private TextView buy01PriceText;
    private TextView buy01NumText;
    private LinearLayout ll_zrfs_cj;
    private TextView ll_zrfs;
    private TextView ll_tic;
    private EditText quantityEdit;
    private TextView maxQuantityText;
    private LinearLayout buy1_layout;
    private LinearLayout buy2_layout;
    private LinearLayout buy3_layout;
    private LinearLayout sell1_layout;
    private LinearLayout sell2_layout;
    private LinearLayout sell3_layout;
    private TextView refPriceText;
    private TextView buy02PriceText;
    private TextView sell01PriceText;
    private TextView sell01NumText;
    private TextView sell02PriceText;
    private TextView sell02NumText;
    private TextView sell03PriceText;
    private TextView sell03NumText;
    private TextView limitDownText;
    private TextView latestPriceText;
    private TextView limitUpText;
    private TextView buy03PriceText;
    private TextView buy03NumText;
    private TextView buy02NumText;
    private Button operateBtn;
    private DropDownEditTextView3 spinner;
    private EditText stockCodeEdit;
    private EditText priceEdit;
    private TextView stockNameText;
    private TextView maxLabelText;

    private ImageView priceMinusBtn;
    private ImageView priceAddBtn;
    private ImageView num_plus_btn;
    private ImageView num_add_btn;
    /**
     * Row of TradeSession.accounts for the selected spinner item: element 0 goes into field 1021
     * and is compared with the shareholder account from lookups, and element 1 goes into field
     * 1019. It holds three empty strings when no accounts exist, which the order button rejects.
     */
    private String[] accountInfo;
    /**
     * 0 means buy and 1 means sell; screenId 2 and 3 are folded down to 0 and 1 in initTradeViews,
     * with isFixedPrice remembering the difference.
     */
    private int operateType;
    /** 定价买入/定价卖出 (screenId 2/3): the buy or sell form booking kind 83/84. */
    private boolean isFixedPrice;
    private String stockCode = "";
    /**
     * Fallback price for the maximum-quantity request when the price field is empty; set from
     * lookup field 1181 on the lookup path, or from the latest quote price on the three-panel
     * path.
     */
    private String lastPrice = "";
    /**
     * Code from the "scode" argument; it is only prefilled once, in onInitViews.
     */
    private String initialStockCode = null;
    /**
     * Value from the "saccount" argument, matched against element 1 of each account row after a
     * lookup, so an incoming account overrides the automatic choice.
     */
    private String initialAccount = null;
    private QueryTimeCount timer;
    /**
     * Stays true until a default price has been written or the user has typed one. While true,
     * every price edit requests the maximum quantity at once, and lookup or quote replies may
     * still fill the price field. While false, buy-side edits go through the timer's delayed
     * request instead.
     */
    private boolean autoSetPrice = true;
    /**
     * Basis for the client-side maximum recomputed by the price buttons and the Done key; those
     * recomputations run only while this is above zero.
     */
    private double canBuyNum = 0;
    private String operateBtnStr = "";
    private String can_Num = "";
    /**
     * Set to TASK_TYPE_INITIATIVE only while an order submission is in flight, so that network
     * errors and timeouts show the "check your orders" warning only for orders.
     */
    private int taskRunningType = TASK_TYPE_NONE;
    /**
     * Decimal places used by the price step buttons: 2 steps by 0.01 with two decimals, 3 steps by
     * 0.001 with three decimals, and any other value, including -1 when the header is missing,
     * steps by 0.01 using priceFormat.
     */
    private int ECNum = 2;
    private String inputPrice = "";
    private String remark = "";
    private String shareholderAccount;
    private LinearLayout five_buyorsell;
    private LinearLayout ll_count;
    private LinearLayout ll_price;
    private LinearLayout ll_code;
    private LinearLayout ll_content3;
    private LinearLayout ll_zxcjj;
    private LinearLayout ll_ckcjc;
    private TextView tv_buy1_name;
    private TextView tv_buy2_name;
    private TextView tv_buy3_name;
    private TextView tv_sell1_name;
    private TextView tv_sell2_name;
    private TextView tv_sell3_name;
    /**
     * DecimalFormat-style pattern whose number of zeros after the point is copied from the default
     * price, for example "0.000" after "12.345".
     */
    private String priceFormat = "0.00";
    /**
     * True for call-auction stocks of tier 1 or 2, whose rows are relabelled as matched, unmatched
     * and best; while set, the first buy level is also copied into the reference price cell.
     */
    private boolean isPJZ = false;
    /**
     * Chosen once from the market flag. When true, decimals, limit prices and the default price
     * come from quote packets 2939 and 2940; when false, they come from the 11102 lookup reply.
     */
    private boolean isThreePanel = false;
    /**
     * Ordinary price saved when switching to a protective-limit mode, so it can be restored when
     * the first entrust way is picked again; clearData resets it.
     */
    private String oldPrice = null;
    /**
     * Security-type byte from packet 2939; it drives isCallAuction and the three- or five-level
     * layout, and is 0 after clearData.
     */
    private int marketType = 0;
    // 为 true 时轮询线程未运行或应当停止
    private volatile boolean isRunning = true;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * The three request fields below are compared by identity in handleResponse, so a reply to a
     * request that has since been replaced by a newer one matches none of the branches.
     */
    private TradeRequest mRequest = null;
    private TradeRequest mPriceRequest = null;
    private TradeRequest rtRequest = null;
    private QuantityKeyboardHelper mHelper;
    private BuySellFiveWidget mFiveBuySellWidget;
    private DropDownEditTextView3 spWtfs;
    /**
     * Previous close in raw integer units scaled by priceDecimals; quote colours compare each
     * level against it.
     */
    private int prevClosePrice;
    private int priceDecimals;
    private String stockName;
    private StockVo stockVo;
    private View threeLayout;
    private View fiveLayout;
    /**
     * Latest price text built from the last 2940 packet; it feeds the default-price choice on the
     * three-panel path.
     */
    private String lastPriceStr;
    /**
     * Quote request holding one or two packets; it is rebuilt on every call to requestQuotes.
     */
    PacketRequest dealRequest;

    @Override
    public void onInitViews() {
        // Order matters here. bindViews must come before initKeyboardHelper, which needs
        // quantityEdit. initTradeViews creates the timer that clearData uses. clearStockCode
        // empties the code field, which fires the code watcher and resets the whole form, so it
        // has to run after the watcher and the timer exist.
        View view = inflater.inflate(R.layout.three_trade_entrust_new, null);
        setContent(view);
        bindViews(view);
        initKeyboardHelper();
        initListeners();
        initTradeViews();
        clearStockCode();

        // A code passed in the arguments is prefilled and looked up straight away; any matching
        // initialAccount is applied only when the lookup reply arrives.
        if (initialStockCode != null) {
            stockCodeEdit.setText(initialStockCode);
            stockCode = initialStockCode;
            // 显示进来的时候报价
            queryStock();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from a screen the appropriateness flow navigated to resumes that flow, but
        // only when this fragment is still the flow's current callback and new appropriateness
        // checks are enabled.
        if (AppConfig.isNewAppropriateness()
                && AppropriatenessFlow.getInstance().isCallbackCurrent(this)
                && AppropriatenessFlow.getInstance().isNavigatedAway()) {
            AppropriatenessFlow.getInstance().advance();
        }
    }

    @Override
    public void onInitData() {
        // Sets only the inherited isCombinedMode flag; how it is used lies in the base class.
        isCombinedMode = true;
    }

    private void initTradeViews() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // 区分买入、卖出界面
            operateType = bundle.getInt("screenId");
            if (operateType == 2 || operateType == 3) {
                isFixedPrice = true;
                operateType -= 2;
            }
            initialStockCode = bundle.getString("scode");
            initialAccount = bundle.getString("saccount");
        }
        // The three-panel path is chosen once, by comparing the app's market flag with the single
        // value tested here.
        if (AppConfig.getMarketFlag() == 8661) {
            isThreePanel = true;
        }
        // The timer is created and started here once, on the first view creation. Flipping
        // isRunning to false keeps its loop alive.
        if (isRunning) {
            timer = new QueryTimeCount();
            timer.start();
            isRunning = false;
        }

        // These labels are used in several places: the confirm dialog title, the quantity warning
        // and the default-price choice all read operateBtnStr and can_Num.
        if (operateType == 0) {
            operateBtnStr = "买入";
            can_Num = "最多可买";
        } else {
            operateBtnStr = "卖出";
            can_Num = "最多可卖";
        }

        operateBtn.setText(operateBtnStr);
        maxLabelText.setText(can_Num);
        spWtfs.setEditable(false);
        // Each label is the market name plus account element 1. The list index equals the
        // TradeSession.accounts index, which getSelectedAccount and getAccountByIndex rely on when
        // they map a spinner position back to a row.
        ArrayList<String> accountList = new ArrayList<String>();
        if (TradeSession.accounts != null) {
            for (int i = 0; i < TradeSession.accounts.length; i++) {
                accountList.add(TradeSession.getMarketName(TradeSession.accounts[i][0]) + " " + TradeSession.accounts[i][1]);
            }
        }
        spinner.setVisibility(View.VISIBLE);
        spinner.setEditable(false);
        spinner.setData(accountList, 0, true);
        // Reads the spinner position just set to 0, so the first account is active until a lookup
        // or a row click picks another.
        accountInfo = getSelectedAccount();
        // 设置五档买卖盘
        mFiveBuySellWidget.setBuySellType(operateType);
        // Buy forms use red frames and buttons, and sell forms use blue; only the styling differs
        // between the two branches.
        if (operateType == 0) {
            spWtfs.setBackgroundResource(R.drawable.wt_frame_red);
            spinner.setBackgroundResource(R.drawable.wt_frame_red);
            five_buyorsell.setBackgroundResource(R.drawable.trade_et_red_frame);
            ll_content3.setBackgroundResource(R.drawable.trade_et_red_frame);
            ll_code.setBackgroundResource(R.drawable.trade_et_red_frame);
            ll_price.setBackgroundResource(R.drawable.trade_et_red_frame);
            ll_count.setBackgroundResource(R.drawable.trade_et_red_frame);
            priceMinusBtn.setBackgroundResource(R.drawable.trade_three_ban_minus_red_selector);
            priceAddBtn.setBackgroundResource(R.drawable.trade_three_ban_add_red_selector);
            num_plus_btn.setBackgroundResource(R.drawable.trade_three_ban_minus_red_selector);
            num_add_btn.setBackgroundResource(R.drawable.trade_three_ban_add_red_selector);
            operateBtn.setBackgroundResource(R.drawable.wt_button_buy);
            operateBtn.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));
            buy1_layout.setBackgroundResource(R.drawable.xc_buy);
            buy2_layout.setBackgroundResource(R.drawable.xc_buy);
            buy3_layout.setBackgroundResource(R.drawable.xc_buy);
            sell1_layout.setBackgroundResource(R.drawable.xc_buy);
            sell2_layout.setBackgroundResource(R.drawable.xc_buy);
            sell3_layout.setBackgroundResource(R.drawable.xc_buy);
            ll_ckcjc.setBackgroundResource(R.drawable.xc_buy);
            ll_zxcjj.setBackgroundResource(R.drawable.xc_buy);

        } else {
            spWtfs.setBackgroundResource(R.drawable.wt_frame_blue);
            spinner.setBackgroundResource(R.drawable.wt_frame_blue);
            five_buyorsell.setBackgroundResource(R.drawable.trade_et_blue_frame);
            ll_content3.setBackgroundResource(R.drawable.trade_et_blue_frame);
            ll_code.setBackgroundResource(R.drawable.trade_et_blue_frame);
            ll_price.setBackgroundResource(R.drawable.trade_et_blue_frame);
            ll_count.setBackgroundResource(R.drawable.trade_et_blue_frame);
            priceMinusBtn.setBackgroundResource(R.drawable.trade_three_ban_minus_blue_selector);
            priceAddBtn.setBackgroundResource(R.drawable.trade_three_ban_add_blue_selector);
            num_plus_btn.setBackgroundResource(R.drawable.trade_three_ban_minus_blue_selector);
            num_add_btn.setBackgroundResource(R.drawable.trade_three_ban_add_blue_selector);
            operateBtn.setBackgroundResource(R.drawable.wt_button_sell);
            operateBtn.setTextColor(getResources().getColorStateList(R.color.wt_button_sell_text_color));
            buy1_layout.setBackgroundResource(R.drawable.xc_sell);
            buy2_layout.setBackgroundResource(R.drawable.xc_sell);
            buy3_layout.setBackgroundResource(R.drawable.xc_sell);
            sell1_layout.setBackgroundResource(R.drawable.xc_sell);
            sell2_layout.setBackgroundResource(R.drawable.xc_sell);
            sell3_layout.setBackgroundResource(R.drawable.xc_sell);
            ll_ckcjc.setBackgroundResource(R.drawable.xc_sell);
            ll_zxcjj.setBackgroundResource(R.drawable.xc_sell);
        }


        // Entrust-way selector. Position 0 is the ordinary priced order; any later position
        // switches the price field into protective-limit entry, but only while the five-level
        // layout is shown (see isProtectPriceMode).
        spWtfs.setOnItemChangeListener(new DropDownEditTextView3.OnItemChangeListener() {
            @Override
            public void onItemChange(String item, int position) {
                if (item != null) {
                    // Going back to position 0 hides the system keyboard and restores the price
                    // saved in oldPrice, or leaves the field empty when nothing was saved.
                    if (position == 0){
                        ThreeTradeEntrustNew.this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
                        if (TextUtils.isEmpty(oldPrice)) {
                            priceEdit.setText("");
                        } else {
                            priceEdit.setText(oldPrice);
                        }
                        priceEdit.setHint("委托价格");
                        priceEdit.setSelection(priceEdit.getText().length());
                    }else {
                        // Before clearing the field for a protective limit, the current price is
                        // saved once. A second switch between non-zero ways keeps the first saved
                        // price, because oldPrice is no longer empty.
                        String text = priceEdit.getText().toString();
                        if (!TextUtils.isEmpty(text) && !text.equals("--")) {
                            if(TextUtils.isEmpty(oldPrice)){
                                oldPrice = text;
                            }

                        }
                        priceEdit.setHint("保护限价");
                        priceEdit.setText("");
                        priceEdit.setSelection(priceEdit.getText().length());
                        priceEdit.requestFocus();
                        // Forces the system keyboard up so the protective limit can be typed right
                        // away.
                        ThreeTradeEntrustNew.this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
                        ((InputMethodManager) ThreeTradeEntrustNew.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
                    }
                    // Only the buy side refreshes its maximum, because the entrust-way code is
                    // sent in field 1213 of that request in protective mode; "--" is shown until
                    // the reply arrives.
                    if (operateType == 0) {
                        maxQuantityText.setText("--");
                        requestMaxQuantity();
                    }
                }
            }
        });

        // Fills the entrust-way list; clearData calls this again so the selector returns to
        // position 0 after every reset.
        loadEntrustWays();
    }

    private void bindViews(View view) {
        maxLabelText = (TextView) view.findViewById(R.id.can_num_text);
        stockNameText = (TextView) view.findViewById(R.id.stock_name_text);
        spinner = (DropDownEditTextView3) view.findViewById(R.id.account_spinner1);
        operateBtn = (Button) view.findViewById(R.id.operate_btn);
        stockCodeEdit = (EditText) view.findViewById(R.id.stock_code_et);
        ll_zrfs_cj = (LinearLayout) view.findViewById(R.id.ll_zrfs_cj);
        ll_zrfs = (TextView) view.findViewById(R.id.tv_zrfs);
        ll_tic = (TextView) view.findViewById(R.id.tv_cj);
        priceEdit = (EditText) view.findViewById(R.id.stock_price_et);
        limitDownText = (TextView) view.findViewById(R.id.tv_dt);
        quantityEdit = (EditText) view.findViewById(R.id.stock_operate_et);
        maxQuantityText = (TextView) view.findViewById(R.id.can_num_value_text);
        limitUpText = (TextView) view.findViewById(R.id.tv_zt);
        tv_buy1_name = (TextView) view.findViewById(R.id.tv_buy1_name);
        tv_buy2_name = (TextView) view.findViewById(R.id.tv_buy2_name);
        tv_buy3_name = (TextView) view.findViewById(R.id.tv_buy3_name);
        tv_sell1_name = (TextView) view.findViewById(R.id.tv_sell1_name);
        tv_sell2_name = (TextView) view.findViewById(R.id.tv_sell2_name);
        tv_sell3_name = (TextView) view.findViewById(R.id.tv_sell3_name);
        buy01PriceText = (TextView) view.findViewById(R.id.buy01_price_text);
        sell01PriceText = (TextView) view.findViewById(R.id.sell01_price_text);
        buy02PriceText = (TextView) view.findViewById(R.id.buy02_price_text);
        sell02PriceText = (TextView) view.findViewById(R.id.sell02_price_text);
        buy03PriceText = (TextView) view.findViewById(R.id.buy03_price_text);
        sell03PriceText = (TextView) view.findViewById(R.id.sell03_price_text);
        buy01NumText = (TextView) view.findViewById(R.id.buy01_num_text);
        buy02NumText = (TextView) view.findViewById(R.id.buy02_num_text);
        buy03NumText = (TextView) view.findViewById(R.id.buy03_num_text);
        sell01NumText = (TextView) view.findViewById(R.id.sell01_num_text);
        sell02NumText = (TextView) view.findViewById(R.id.sell02_num_text);
        sell03NumText = (TextView) view.findViewById(R.id.sell03_num_text);
        latestPriceText = (TextView) view.findViewById(R.id.tv_zxcjj);
        refPriceText = (TextView) view.findViewById(R.id.tv_ckcjj);
        num_plus_btn = (ImageView) view.findViewById(R.id.num_plus_btn);
        num_add_btn = (ImageView) view.findViewById(R.id.num_add_btn);
        priceMinusBtn = (ImageView) view.findViewById(R.id.price_plus_btn);
        priceAddBtn = (ImageView) view.findViewById(R.id.price_add_btn);

        buy1_layout = (LinearLayout) view.findViewById(R.id.buy_1);
        buy2_layout = (LinearLayout) view.findViewById(R.id.buy_2);
        buy3_layout = (LinearLayout) view.findViewById(R.id.buy_3);
        sell1_layout = (LinearLayout) view.findViewById(R.id.sall_1);
        sell2_layout = (LinearLayout) view.findViewById(R.id.sall_2);
        sell3_layout = (LinearLayout) view.findViewById(R.id.sall_3);
        ll_ckcjc = (LinearLayout) view.findViewById(R.id.ll_ckcjc);
        ll_zxcjj = (LinearLayout) view.findViewById(R.id.ll_zxcjj);
        five_buyorsell = (LinearLayout) view.findViewById(R.id.five_buyorsell);
        ll_code = (LinearLayout) view.findViewById(R.id.ll_code);
        ll_price = (LinearLayout) view.findViewById(R.id.ll_price);
        ll_count = (LinearLayout) view.findViewById(R.id.ll_count);
        ll_content3 = (LinearLayout) view.findViewById(R.id.ll_content3);

        // These four views are looked up from the base class's rootView rather than the inflated
        // form, so they must exist in the surrounding layout.
        spWtfs = (DropDownEditTextView3) rootView.findViewById(R.id.sp_wtsf);
        mFiveBuySellWidget = (BuySellFiveWidget) rootView.findViewById(R.id.bsfw);
        fiveLayout = rootView.findViewById(R.id.llFiveBuySell);
        threeLayout = rootView.findViewById(R.id.llThreeBuySell);
    }

    private void initListeners() {

        // Keeps accountInfo in step with the user's choice; positions index straight into
        // TradeSession.accounts.
        spinner.setOnItemChangeListener(new DropDownEditTextView3.OnItemChangeListener() {
            @Override
            public void onItemChange(String item, int position) {
                if (item != null) {
                    accountInfo = getAccountByIndex(position);
                }
            }
        });

        operateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom quantity keyboard is closed first so that it does not cover the
                // dialogs shown below.
                if (mHelper.isKeyboardShowing()){
                    mHelper.hideKeyboard();
                }
                // An account row of empty strings, which is what getSelectedAccount returns when
                // there are no accounts, is rejected here before any field checks.
                if (accountInfo == null
                        || accountInfo[0] == null
                        || accountInfo[1] == null
                        || accountInfo[0].equals("")
                        || accountInfo[1].equals("")) {
                    showMessage("　　没有股东帐号，无法完成交易。");
                    return;
                }
                // Checks run in this order: code and quantity present, then code exactly six
                // characters, then price present; only then does the confirm dialog open. In
                // protective mode the messages ask for the protective limit rather than an
                // ordinary price.
                if (stockCodeEdit.getText().length() != 0 && quantityEdit.getText().length() != 0) {
                    if (stockCodeEdit.getText().length() != 6) {
                        showMessage("　　股票代码须为完整 6 位。");
                    } else if (TextUtils.isEmpty(priceEdit.getText().toString())) {
                        if (isProtectPriceMode()){
                            showMessage("　　请先填写保护限价。");
                        }else {
                            showMessage("　　股票代码、价格、数量都必须填写。");
                        }
                    }else {
                        showConfirmDialog();
                    }
                }else {
                    if (isProtectPriceMode()){
                        showMessage("　　股票代码、数量都必须填写。");
                    }else {
                        showMessage("　　股票代码、价格、数量都必须填写。");
                    }
                }
            }
        });
        // Consuming the touch keeps the EditText from handling it, so the custom quantity keyboard
        // from mHelper appears instead of the system one, and the caret is moved to the end.
        quantityEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mHelper.showKeyboard();
                quantityEdit.requestFocus();
                quantityEdit.setSelection(quantityEdit.getText().length());
                return true;
            }
        });
        // Keeps the custom keyboard visible exactly while the quantity field has focus.
        quantityEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    mHelper.showKeyboard();
                }else {
                    mHelper.hideKeyboard();
                }

            }
        });
        // Quantity minus button; it does nothing until a six-digit code is set, a stock name is
        // shown and a quantity has been entered.
        num_plus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stockCode.length() == 6) {
                    if (stockNameText.getText().toString() != null
                            && !stockNameText.getText().toString().equals("")
                            && quantityEdit.getText().toString() != null
                            && !quantityEdit.getText().toString().equals("")) {
                        int innum = DrawUtil.parseIntSafe(quantityEdit.getText().toString());
                        if (operateType == 0 || operateType == 1) {
                            // Codes beginning with 83, 43, 82 or 87 step by 1000, and other codes
                            // by 100. Both drop to a step of 1 when the five-level layout is shown
                            // or the stock is in call auction.
                            if (stockCode.substring(0, 2).equals("83")
                                    || stockCode.substring(0, 2).equals("43")
                                    || stockCode.substring(0, 2).equals("82")
                                    || stockCode.substring(0, 2).equals("87")) {
                                int Num = 1000;
                                if (isFiveLevelShown() || isCallAuction()){
                                    Num = 1;
                                }
                                // The decrement is skipped when it would go below zero; for
                                // example 500 with a step of 1000 stays at 500.
                                if (innum >= Num) {
                                    innum = innum - Num;
                                    quantityEdit.setText(innum + "");
                                }
                            } else {

                                if (isFiveLevelShown() || isCallAuction()){
                                    if (innum >= 1) {
                                        innum = innum - 1;
                                        quantityEdit.setText(innum + "");
                                    }
                                }else {
                                    if (innum >= 100) {
                                        innum = innum - 100;
                                        quantityEdit.setText(innum + "");
                                    }
                                }
                            }
                        } else {

                            // This branch is for an operateType other than 0 or 1, and always
                            // steps by 100.
                            if (innum >= 100) {
                                innum = innum - 100;
                                quantityEdit.setText(innum + "");
                            }

                        }
                        quantityEdit.setSelection(quantityEdit.getText().length());
                        quantityEdit.requestFocus();
                    }
                }

            }
        });
        // Quantity plus button, using the same step rules as the minus button; an empty field is
        // set to a single step instead of being incremented.
        num_add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stockCode.length() == 6) {
                    int Num = 1000;
                    if (isFiveLevelShown() || isCallAuction()){
                        Num = 1;
                    }
                    // A visible stock name stands for a successful lookup, so quantities cannot be
                    // stepped for a code that was not found.
                    if (stockNameText.getText().toString() != null && !stockNameText.getText().toString().equals("")) {
                        if (quantityEdit.getText().toString() != null && !quantityEdit.getText().toString().equals("")) {
                            int num = DrawUtil.parseIntSafe(quantityEdit.getText().toString());
                            if (operateType == 0 || operateType == 1) {
                                if (stockCode.substring(0, 2).equals("83")
                                        || stockCode.substring(0, 2).equals("43")
                                        || stockCode.substring(0, 2).equals("82")
                                        || stockCode.substring(0, 2).equals("87")) {
                                    quantityEdit.setText(num + Num + "");
                                } else {
                                    if (isFiveLevelShown() || isCallAuction()){
                                        quantityEdit.setText(num + 1 + "");
                                    }else {
                                        quantityEdit.setText(num + 100 + "");
                                    }
                                }
                            } else {
                                quantityEdit.setText(num + 100 + "");
                            }

                        } else {
                            // For an empty quantity: 1000 for the listed prefixes outside the
                            // five-level and call-auction cases, 1 in those cases, and 100
                            // otherwise.
                            if (operateType == 0 || operateType == 1) {
                                if (stockCode.substring(0, 2).equals("83")
                                        || stockCode.substring(0, 2).equals("43")
                                        || stockCode.substring(0, 2).equals("82")
                                        || stockCode.substring(0, 2).equals("87")) {
                                    quantityEdit.setText(Num + "");
                                } else {
                                    if (isFiveLevelShown() || isCallAuction()){
                                        quantityEdit.setText(1 + "");
                                    }else {
                                        quantityEdit.setText(100 + "");
                                    }
                                }
                            } else {
                                quantityEdit.setText(100 + "");
                            }
                        }
                        quantityEdit.setSelection(quantityEdit.getText().length());
                        quantityEdit.requestFocus();
                    }
                }
            }
        });
        // Price minus button; it needs a six-digit code, a shown name and a non-empty price.
        priceMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (stockCode.length() == 6) {

                    if (stockNameText.getText().toString() != null
                            && !stockNameText.getText().toString().equals("")
                            && priceEdit.getText().toString() != null
                            && !priceEdit.getText().toString().equals("")
                            ) {
                        double dbPrice = DrawUtil.parseDoubleSafe(priceEdit.getText().toString());
                        // Prices at or below zero are not decremented. For example, with ECNum 2,
                        // 1.23 becomes 1.22, and 0.01 becomes 0.00, after which further presses do
                        // nothing.
                        if (dbPrice > 0) {
                            switch (ECNum) {
                                case 2:
                                    priceEdit.setText(DrawUtil.formatDecimal(dbPrice - 0.01, "0.00"));
                                    break;
                                case 3:
                                    priceEdit.setText(DrawUtil.formatDecimal(dbPrice - 0.001, "0.000"));
                                    break;
                                default:
                                    priceEdit.setText(DrawUtil.formatDecimal(dbPrice - 0.01, priceFormat));
                                    break;
                            }

                        }

                        // Rough maximum worked out on the client: canBuyNum divided by the price,
                        // then rounded down to a whole hundred. For example, 10000 at 3.00 gives
                        // 3333.3, then 33.33 hundreds, truncated to 33, so "3300" is shown.
                        double priceNum;
                        if (canBuyNum > 0
                                && DrawUtil.parseDoubleSafe(priceEdit.getText().toString()) > 0.0) {
                            priceNum = canBuyNum
                                    / DrawUtil.parseDoubleSafe(priceEdit.getText()
                                    .toString());
                            priceNum = priceNum / 100.0;
                            priceNum = (int) priceNum;
                            priceNum = priceNum * 100;
                            String Text = "" + (int) priceNum;
                            maxQuantityText.setText(Text);
                        }

                    }
                }

            }
        });
        // Price plus button, stepping by the same ECNum rules as the minus button.
        priceAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stockCode.length() == 6) {
                    if (stockNameText.getText().toString() != null
                            && !stockNameText.getText().toString().equals("")) {
                        if (priceEdit.getText().toString() != null
                                && !priceEdit.getText().toString().equals("")) {
                            double dbPrice = DrawUtil.parseDoubleSafe(priceEdit.getText().toString());
                            switch (ECNum) {
                                case 2:
                                    priceEdit.setText(DrawUtil.formatDecimal(dbPrice + 0.01, "0.00"));
                                    break;
                                case 3:
                                    priceEdit.setText(DrawUtil.formatDecimal(dbPrice + 0.001, "0.000"));
                                    break;
                                default:
                                    priceEdit.setText(DrawUtil.formatDecimal(dbPrice + 0.01, priceFormat));
                                    break;
                            }
                        } else {
                            // An empty price starts at 0.01 rather than being stepped.
                            priceEdit.setText("0.01");
                        }

                        double priceNum;
                        if (canBuyNum > 0
                                && DrawUtil.parseDoubleSafe(priceEdit.getText().toString()) > 0.0) {
                            // Same rounding as the minus button: 10000 at 2.50 gives 4000, then 40
                            // hundreds, so "4000" is shown.
                            priceNum = canBuyNum
                                    / DrawUtil.parseDoubleSafe(priceEdit.getText()
                                    .toString());
                            priceNum = priceNum / 100.0;
                            priceNum = (int) priceNum;
                            priceNum = priceNum * 100;
                            String Text = "" + (int) priceNum;
                            maxQuantityText.setText(Text);
                        }

                    }
                }

            }
        });
        // Tapping the limit-up or limit-down value copies it into the price field, unless it is
        // still the "--" placeholder.
        limitUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!limitUpText.getText().toString().equals("--")) {
                    priceEdit.setText(limitUpText.getText().toString());
                }
            }
        });
        limitDownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!limitDownText.getText().toString().equals("--")) {
                    priceEdit.setText(limitDownText.getText().toString());
                }
            }
        });
        // The Done key recomputes the same rounded maximum, using long truncation here. Returning
        // false lets the keyboard's default Done handling run as well.
        priceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    double priceNum;
                    if (stockNameText.getText().toString() != null
                            && !stockNameText.getText().toString().equals("")
                            && canBuyNum > 0
                            && DrawUtil.parseDoubleSafe(priceEdit.getText().toString()) > 0.0) {
                        priceNum = canBuyNum
                                / DrawUtil.parseDoubleSafe(priceEdit.getText()
                                .toString());
                        priceNum = priceNum / 100.0;
                        priceNum = (long) priceNum;
                        priceNum = priceNum * 100;
                        String Text = "" + (long) priceNum;
                        maxQuantityText.setText(Text);
                    }

                }
                return false;
            }
        });
        // Codes are capped at six characters, so the watcher below sees at most six.
        stockCodeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                6) });
        stockCodeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Reaching six characters looks the stock up and closes the system keyboard.
                if (s.length() == 6) {

                    stockCode = s.toString();
                    queryStock();
                    InputMethodManager imm = (InputMethodManager) ThreeTradeEntrustNew.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(stockCodeEdit.getWindowToken(), 0);
                } else {
                    // Any other length, including the empty text set by clearStockCode, wipes the
                    // form. This is how a submission, onPass and the unsupported dialog reset the
                    // screen.
                    clearData();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Every price change records inputPrice and refreshes the maximum, either at once or later
        // through the timer.
        priceEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                inputPrice = priceEdit.getText().toString();
                // While autoSetPrice is true, for example during the default-price write itself,
                // the maximum is requested immediately for both sides.
                if (autoSetPrice) {
                    requestMaxQuantity();
                } else {
                    // After that, only the buy side is debounced: each edit sets the tick count
                    // back to 0 and arms isR, so the timer sends one request about two seconds
                    // after typing stops. The sell side requests nothing here.
                    if (operateType == 0) {
                        timer.cnt = 0;
                        timer.isR = true;
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Each quote row copies its price into the price field when tapped, skipping empty cells
        // and "--" placeholders. The same applies to the reference and latest price cells below.
        buy1_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(buy01PriceText.getText().toString()) && !"--".equals(buy01PriceText.getText().toString()))
                    priceEdit.setText(buy01PriceText.getText().toString());
            }
        });
        buy2_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(buy02PriceText.getText().toString()) && !"--".equals(buy02PriceText.getText().toString()))
                    priceEdit.setText(buy02PriceText.getText().toString());
            }
        });
        buy3_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(buy03PriceText.getText().toString()) && !"--".equals(buy03PriceText.getText().toString()))
                    priceEdit.setText(buy03PriceText.getText().toString());
            }
        });

        sell1_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(sell01PriceText.getText().toString()) && !"--".equals(sell01PriceText.getText().toString()))
                    priceEdit.setText(sell01PriceText.getText().toString());
            }
        });
        sell2_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(sell02PriceText.getText().toString()) && !"--".equals(sell02PriceText.getText().toString()))
                    priceEdit.setText(sell02PriceText.getText().toString());
            }
        });
        sell3_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(sell03PriceText.getText().toString()) && !"--".equals(sell03PriceText.getText().toString()))
                    priceEdit.setText(sell03PriceText.getText().toString());
            }
        });

        ll_ckcjc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(refPriceText.getText().toString()) && !"--".equals(refPriceText.getText().toString()))
                    priceEdit.setText(refPriceText.getText().toString());

            }
        });

        ll_zxcjj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(latestPriceText.getText().toString()) && !"--".equals(latestPriceText.getText().toString()))
                    priceEdit.setText(latestPriceText.getText().toString());

            }
        });

        // The five-level widget stores, as each clicked view's tag, the TextView that holds that
        // level's price.
        mFiveBuySellWidget.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView view = ((TextView)v.getTag());
                if (!"--".equals(view.getText())) {
                    priceEdit.setText(view.getText().toString());
                }
            }
        });

    }

    /**
     * The helper is tied to the activity's current decor view and the trade_content_base
     * container, which is why onConfigurationChanged builds it again.
     */
    private void initKeyboardHelper() {
        View main = getActivity().getWindow().getDecorView();
        mHelper = new QuantityKeyboardHelper(main, getActivity(), quantityEdit, main.findViewById(R.id.trade_content_base));
    }

    /**
     * 轮询线程：每 500 毫秒计数一次，到点时刷新最多可买数量和行情
     */
    class QueryTimeCount extends Thread {
        /**
         * Counts 500 ms ticks since the last buy-side price edit; the maximum-quantity request
         * fires when it equals 4.
         */
        public volatile int cnt = 0;
        /**
         * Set by a buy-side price edit and cleared by requestMaxQuantity, so each pause in typing
         * sends at most one request.
         */
        public volatile boolean isR = false;
        /**
         * Counts ticks since the last quote request; requestQuotes sets it back to 0.
         */
        public volatile int quoteCnt = 0;
        /**
         * Turned on after a successful lookup and off by clearData, so quotes are polled only
         * while a stock is loaded.
         */
        public volatile boolean isQuoteLoop = false;

        @Override
        public void run() {
            // The loop runs while the shared flag is false, which initTradeViews sets after
            // starting the thread; onDestroy sets it to true to end the loop.
            while (!isRunning) {
                // Because cnt only grows until it is reset, the test matches exactly once per
                // reset. For example, an edit at tick 0 fires after the fourth sleep, about two
                // seconds later. Work is posted to the main looper because requests and views
                // belong to the UI thread.
                if (isR && cnt == 4) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is checked again on the UI thread, so a request posted just
                            // before onDestroy is not sent.
                            if (!isRunning) {
                                requestMaxQuantity();
                            }
                        }
                    });
                }
                // Ten ticks of 500 ms gives a quote refresh about every five seconds. Each refresh
                // sets quoteCnt back to 0, so unlike cnt this repeats for as long as the loop flag
                // stays on.
                if (isQuoteLoop && quoteCnt == 10) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isRunning) {
                                requestQuotes(false);
                            }
                        }
                    });
                }
                // An interrupt from onDestroy ends the sleep early; the exception is only logged,
                // and the loop condition then stops the thread.
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    Functions.logError("EntrustNew", e.toString());
                }
                cnt++;
                quoteCnt++;
            }
        }
    }

    @Override
    public void loadData() {
        // Loads the base class's table; the order form itself is filled by the lookup and quote
        // requests.
        requestData(true);
    }

    @Override
    public QueryResult prepareRequest(QueryResult query) {
        // Adds the fixed fields for the table query: 1026 is set to "1", and 1036, 1206 and 1277
        // are sent empty.
        query.put("1026", "1").put("1036","")
                .put("1206", "").put("1277", "");

        return query;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The keyboard state is read before the layout is rebuilt, the helper is recreated for the
        // new layout, and the keyboard is shown again if it was open.
        boolean keyboardShowing = mHelper.isKeyboardShowing();
        onInitLayout();
        initKeyboardHelper();
        if (keyboardShowing){
            mHelper.showKeyboard();
        }
    }

    @Override
    public void onRowClick(TableLayoutGroup.TableRow2 tableRow2, int tableIndex, String[] cols, String[] data) {
        // Emptying the code first means that a row with the same code still changes the text from
        // empty to six characters, so the watcher runs a fresh lookup.
        stockCodeEdit.setText("");
        Hashtable<String, String> row = getRowData(tableIndex);

        String stockCode = row.get("1036");
        if (!TextUtils.isEmpty(stockCode)){
            stockCodeEdit.setText(stockCode);
        }


        // Selects the account matching the row's 1021 field. A match flagged "1" wins and ends the
        // method; otherwise each match is selected in turn, so the last one stays selected. A
        // missing or null row value simply matches nothing.
        String account = row.get("1021");
        int length = TradeSession.accounts.length;
        for (int i = 0; i < length; i++) {
            if (TradeSession.accounts[i][0].equals(account)) {
                String flag = TradeSession.accounts[i][2];
                if (flag != null && flag.equals("1")) {
                    spinner.setData(spinner.getDataList(), i, true);
                    return;
                } else {
                    spinner.setData(spinner.getDataList(), i, true);
                }
            }
        }
    }

    private boolean isCallAuction() {
        // True when the security type from 2939 is the one that handleResponse labels as 集合竞价
        // (call auction).
        return marketType == 67;
    }

    /**
     * 是否显示五档
     */
    private boolean isFiveLevelShown(){
        // Reads the layout chosen by updateLayoutForMarket, so quantity steps and price mode
        // follow the last 2939 packet.
        return fiveLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 是否是保护限价模式
     */
    private boolean isProtectPriceMode(){
        // Protective-limit mode needs both the five-level layout and a non-first entrust way; on
        // three-level stocks the selector has no effect on requests.
        return isFiveLevelShown() && spWtfs.getSelectedItemPosition() > 0;
    }

    @Override
    public void onPass(String successMessage) {
        // Success callback from the appropriateness flow: it shows any message and resets the
        // form, which fires the code watcher's clearData.
        if (successMessage != null) showMessage(successMessage);
        clearStockCode();
    }

    @Override
    public void initCategory() {
        // Failure callback from the flow; the order is not sent.
        showMessage("网络或接口异常，适当性检查中断");
    }

    @Override
    public void onShowMessage(String message) {
        // Callback from the flow that submits the order, passing the flow's message as the value
        // for field 6225.
        submitEntrust(message);
    }

    private void showConfirmDialog() {
        // The summary shows either the protective limit with its entrust way or the ordinary
        // price, followed by any warnings from buildOrderWarning.
        String str = "股东账号:" + spinner.getCurrentItem() + "\n";
        str += "股票名称:" + stockNameText.getText().toString() + "\n";
        str += "股票代码:" + stockCodeEdit.getText().toString() + "\n";
        str += "委托数量:" + quantityEdit.getText().toString() + "\n";
        if (isProtectPriceMode()){
            str += "保护限价:" + priceEdit.getText().toString() + "\n";
            str += "委托方式:" + spWtfs.getCurrentItem() + "\n";
        }else {
            str += "委托价格:" + priceEdit.getText().toString() + "\n";
        }
        str += buildOrderWarning();
        CommonDialog trade = new CommonDialog();
        trade.setMessage(operateBtnStr + "确认");
        trade.setContentText(str);
        trade.setConfirmButton(getString(R.string.confirm),
                new CommonDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        // Buy orders with new appropriateness checks enabled go through the flow,
                        // which receives the code, both account elements and the fixed values
                        // "11", "21" and "0". Sell orders, and buys without the new checks, are
                        // submitted directly.
                        if (operateType == 0 && AppConfig.isNewAppropriateness()) {
                            AppropriatenessFlow.getInstance().reset();
                            AppropriatenessFlow.getInstance().startFlow(getActivity(),
                                    ThreeTradeEntrustNew.this,
                                    stockCodeEdit.getText().toString(),
                                    accountInfo[0],
                                    accountInfo[1], "11", "21", "0");
                        } else {
                            submitEntrust(null);
                        }
                    }
                });

        trade.setCancelButton(getString(R.string.cancel),
                new CommonDialog.DialogListener() {
                    @Override
                    public void onListener() {
                    }
                });
        trade.showDialog(this.getActivity());
    }

    /**
     * 隐藏软键盘。
     */
    private void hideSoftKeyboard() {
            // Forces the system keyboard hidden after an order reply; the window mode also keeps
            // it from reopening by itself.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(priceEdit.getWindowToken(), 0);
    }

    private String buildOrderWarning() {
        boolean quantityTooLarge = false;
        StringBuffer strb = new StringBuffer();
        // Price-limit warnings apply only to ordinary orders, and only when the limits show real
        // values rather than empty text or "--".
        if (!isProtectPriceMode()){
            if (!limitUpText.getText().toString().equals("")
                    && !limitUpText.getText().toString().equals("--")) {
                // For example, a buy at 10.50 with limit-up 10.45 adds the "above limit-up" line;
                // a price equal to the limit adds nothing.
                if (Functions.toFloat(priceEdit.getText().toString()) > Functions.toFloat(limitUpText.getText().toString())) {
                    String postfix = operateType == 0 ? "买入" : "卖出";
                    strb.append(postfix + "的价格高于涨停价,交易可能不会成功!" + "\n");
                }
            }

            if (!limitDownText.getText().toString().equals("")
                    && !limitDownText.getText().toString().equals("--")) {
                if (Functions.toFloat(priceEdit.getText().toString()) < Functions.toFloat(limitDownText.getText().toString())) {
                    String postfix = operateType == 0 ? "买入" : "卖出";
                    strb.append(postfix + "的价格低于跌停价,交易可能不会成功!" + "\n");
                }
            }
        }
        // Empty texts count as 0. For example, quantity 500 against a maximum of 300 adds the
        // quantity line and the closing "may not succeed" sentence.
        String Num = quantityEdit.getText().toString();
        String max_Num = maxQuantityText.getText().toString();
        double dbNum = 0.0;
        if (!Num.equals("")) {
            dbNum = DrawUtil.parseDoubleSafe(Num);
        }
        double dbMaxNum = 0.0;
        if (!max_Num.equals("")) {
            dbMaxNum = DrawUtil.parseDoubleSafe(max_Num);
        }
        if (dbNum > dbMaxNum) {
            quantityTooLarge = true;
            strb.append(operateBtnStr + "的数量大于" + can_Num + "，\n");
        }
        if (quantityTooLarge == true)
            strb.append("交易可能不会成功。");

        return strb.toString();
    }

    private void clearStockCode() {
        // Emptying the code field fires the code watcher, which calls clearData; this single call
        // therefore resets the whole form.
        stockCodeEdit.setText("");
    }

    private void clearData() {
        // Resets every field and flag tied to the current stock. It runs from the code watcher, so
        // it also runs once during onInitViews, which is why timer must already exist when it
        // runs.
        if (mHelper != null){
            mHelper.setQuantity(0);
            mHelper.useDefaultStrategy();
        }
        stockCode = "";
        stockNameText.setText("");
        priceEdit.setText("");
        quantityEdit.setText("");
        maxQuantityText.setText("--");
        limitDownText.setText("--");
        limitUpText.setText("--");

        buy01PriceText.setText("--");
        buy01PriceText.setTextColor(Color.BLACK);
        sell01PriceText.setText("--");
        sell01PriceText.setTextColor(Color.BLACK);
        buy02PriceText.setText("--");
        buy02PriceText.setTextColor(Color.BLACK);
        sell02PriceText.setText("--");
        sell02PriceText.setTextColor(Color.BLACK);
        buy03PriceText.setText("--");
        buy03PriceText.setTextColor(Color.BLACK);
        sell03PriceText.setText("--");
        sell03PriceText.setTextColor(Color.BLACK);
        latestPriceText.setText("--");
        latestPriceText.setTextColor(Color.BLACK);
        refPriceText.setText("--");
        refPriceText.setTextColor(Color.BLACK);
        buy01NumText.setText("--");
        buy01NumText.setTextColor(Color.BLACK);
        buy02NumText.setText("--");
        buy02NumText.setTextColor(Color.BLACK);
        buy03NumText.setText("--");
        buy03NumText.setTextColor(Color.BLACK);
        sell01NumText.setText("--");
        sell01NumText.setTextColor(Color.BLACK);
        sell02NumText.setText("--");
        sell02NumText.setTextColor(Color.BLACK);
        sell03NumText.setText("--");
        sell03NumText.setTextColor(Color.BLACK);
        // With quotesLoaded false, the next requestQuotes again asks for 2939 together with 2940,
        // so decimals and limits are reloaded for the new stock.
        quotesLoaded = false;
        lastPriceStr = null;
        oldPrice = null;
        priceDecimals = 0;
        prevClosePrice = 0;
        // Stops quote polling until the next successful lookup; autoSetPrice is re-armed so the
        // next stock gets a default price.
        timer.isQuoteLoop = false;
        autoSetPrice = true;
        tv_buy1_name.setText("买一");
        tv_sell1_name.setText("卖一");
        tv_buy2_name.setText("买二");
        tv_sell2_name.setText("卖二");
        tv_buy3_name.setText("买三");
        tv_sell3_name.setText("卖三");
        ll_zrfs.setText("");
        ll_tic.setText("");
        isPJZ = false;
        shareholderAccount = null;
        priceEdit.setHint("委托价格");
        stockVo = null;
        mFiveBuySellWidget.clear();
        marketType = 0;
        // Type 0 always goes through the non-five-level branch unless Functions.isFiveLevelMarket
        // accepts 0, and the entrust-way list is reloaded so the selector returns to its first
        // item.
        updateLayoutForMarket(0);
        loadEntrustWays();
    }

    private void loadEntrustWays() {
        // Loads the names; the codes at the same indices from TradeSession.getEntrustWayCodes("9",
        // "9") are sent in field 1213, so both lists must stay in the same order.
        String[] listSf = TradeSession.getEntrustWayNames("9", "9");
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < listSf.length; i++) {
            String item = listSf[i];
            list.add(item);
        }
        spWtfs.setData(list, 0, false);
    }

    private String[] getSelectedAccount() {
        // Maps the spinner position straight to a TradeSession.accounts row, relying on the list
        // built in initTradeViews having the same order.
        int position = spinner.getSelectedItemPosition();
        if (TradeSession.accounts.length == 0) {
            String[] res = {"", "", ""};
            return res;
        } else {
            return TradeSession.accounts[position];
        }
    }

    private String[] getAccountByIndex(int position) {
        if (TradeSession.accounts.length == 0) {
            String[] res = {"", "", ""};
            return res;
        } else {
            return TradeSession.accounts[position];
        }
    }

    /**
     * 按股票代码查询证券信息
     */
    public void queryStock() {
        // Sends lookup 11102 with field 1003 set to "0" and the code in 1036. The reply is
        // recognised through mRequest, so starting a new lookup makes replies to the previous one
        // ignored.
        if (stockCode == null || stockCode.equals("")) {
            return;
        } else {
            QueryResult query = TradeSession.createQuery("11102");
            query.put("1003", "0");
            query.put("1036", stockCode);
            Packet[] requests = {new Packet(query.build())};
            mRequest = new TradeRequest(requests);
            registRequestListener(mRequest);
            sendRequestWithDialog(mRequest, false);
        }
    }

    /**
     * False until a 2939 packet has been parsed for the current stock; it decides whether
     * requestQuotes includes 2939.
     */
    private boolean quotesLoaded = false;

    /**
     * 请求行情：首次同时请求 2939 与 2940，之后只请求 2940
     */
    public void requestQuotes(boolean isLoading) {
        // Nothing is sent when logged out or when no code is set; the timer keeps calling, but
        // each call returns early.
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        if (stockCode == null) {
            return;
        }
        // Builds the full market code from the six-digit code and the shareholder account taken
        // from the lookup.
        String uniCode = Functions.getFullCode(stockCode, shareholderAccount);

        // The first request asks for both the basic-info packet 2939 and the order-book packet
        // 2940. Once 2939 has been handled, later polls send only 2940.
        if (!quotesLoaded){
            PacketWriter mPacket = new PacketWriter(2939);
            mPacket.writeString(uniCode);
            PacketWriter mPacket2 = new PacketWriter(2940);
            mPacket2.writeString(uniCode);
            dealRequest = new PacketRequest(new PacketWriter[]{mPacket,mPacket2});
        }else {
            PacketWriter mPacket2 = new PacketWriter(2940);
            mPacket2.writeString(uniCode);
            dealRequest = new PacketRequest(new PacketWriter[]{mPacket2});
        }
        registRequestListener(dealRequest);
        sendRequestWithDialog(dealRequest,isLoading);
        // Sets the poll counter back to 0, so the next automatic refresh comes about five seconds
        // after this call, whoever made it.
        timer.quoteCnt = 0;
    }

    public void requestMaxQuantity() {
        // Needs a six-digit code and a selected account. Reading and clearing isR first cancels
        // any delayed request the timer still had pending.
        if (stockCode == null || stockCode.length() != 6) {
            return;
        } else if (accountInfo == null) {
            return;
        } else {
            timer.isR = false;
            // An empty price field falls back to lastPrice from the latest lookup or quote.
            String Price = priceEdit.getText().toString().length() > 0 ? priceEdit
                    .getText().toString() : lastPrice;
            String type = null;// 买卖类型
            // Type 44 is sent for buys and 45 for sells; any other operateType leaves the type
            // null.
            switch (operateType) {
                case 0:
                    type = "44";
                    break;
                case 1:
                    type = "45";
                    break;
            }
            QueryResult query = TradeSession.createQuery("12124");
            query.put("1026", type);
            query.put("1021", accountInfo[0]);
            query.put("1019", accountInfo[1]);
            query.put("1036", stockCode);
            query.put("1041", Functions.nonNull(Price));
            // In protective mode, the selected entrust-way code is added in field 1213 so the
            // maximum reflects that way.
            if (isProtectPriceMode()){
                query.put("1213", TradeSession.getEntrustWayCodes("9", "9")[spWtfs.getSelectedItemPosition()]);
            }


            Packet[] requests = {new Packet(query.build())};
            mPriceRequest = new TradeRequest(requests);
            registRequestListener(mPriceRequest);
            sendRequestWithDialog(mPriceRequest, false);
        }

    }

    public void submitEntrust(String validateCode) {
        if (accountInfo != null) {
            // Marks the submission so that netException and handleTimeout tell the user to check
            // their orders, because it is unknown whether the order reached the server.
            taskRunningType = TASK_TYPE_INITIATIVE;
            String stockCode = stockCodeEdit.getText().toString();
            String price = priceEdit.getText().toString();
            String num = quantityEdit.getText().toString();
            String type = null;
            // Protective mode uses kind 0 (buy) or 1 (sell). Otherwise buys use 81, or 83 when
            // fixed-price, and sells use 82, or 84 when fixed-price.
            switch (operateType) {
                case 0:
                    if (isProtectPriceMode()){
                        type = "0";
                    }else {
                        type = isFixedPrice ? "83" : "81";
                    }
                    break;
                case 1:
                    if (isProtectPriceMode()){
                        type = "1";
                    }else {
                        type = isFixedPrice ? "84" : "82";
                    }
                    break;
            }
            QueryResult mResult;
            // Protective-limit mode sends request 22080 with type 0 or 1. Ordinary orders send
            // 12526 with type 81 or 82, fixed-price ones 83 or 84.
            if (isProtectPriceMode()){
                mResult = TradeSession.createQuery("22080");
                mResult.put("1026", type);
                mResult.put("1021", accountInfo[0]);
                mResult.put("1019", accountInfo[1]);
                // Only the protective request carries the lookup's shareholder account in 1003 and
                // the entrust-way code in 1213.
                mResult.put("1003", Functions.nonNull(shareholderAccount));
                mResult.put("1036", stockCode);
                mResult.put("1041", price);
                mResult.put("1040", num);
                mResult.put("1029", "1");
                mResult.put("1213", TradeSession.getEntrustWayCodes("9", "9")[spWtfs.getSelectedItemPosition()]);
            }else {
                mResult = TradeSession.createQuery("12526");
                mResult.put("1026", type);
                mResult.put("1021", accountInfo[0]);
                mResult.put("1019", accountInfo[1]);
                mResult.put("1036", stockCode);
                mResult.put("1041", price);
                mResult.put("1040", num);
                mResult.put("1059", "");
                mResult.put("1347", "");
                mResult.put("2324", "");
                mResult.put("2325", "");
                mResult.put("1024", "");
            }

            // Field 6225 is added only when a value was passed, which is the case for calls from
            // onShowMessage.
            if (validateCode != null) {
                mResult.put("6225", validateCode);
            }

            Packet[] requests = {new Packet(mResult.build())};
            rtRequest = new TradeRequest(requests);
            registRequestListener(rtRequest);
            sendRequestWithDialog(rtRequest, true);
            // The form is cleared as soon as the order is sent, before any reply arrives, and is
            // cleared again when the reply comes.
            clearStockCode();
        }
    }

    /**
     * 根据不同市场显示五档买卖或三档买卖
     * @param marketType
     */
    private void updateLayoutForMarket(int marketType){
        // The five-level layout needs both a five-level market type and the app switch; every
        // other case, including type 0 after a reset, shows the three-level rows.
        if (Functions.isFiveLevelMarket(marketType) && AppConfig.isSupportThreeMarketStock20200107()){
            fiveLayout.setVisibility(View.VISIBLE);
            threeLayout.setVisibility(View.GONE);
        }else {
            fiveLayout.setVisibility(View.GONE);
            threeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // Quote packets (PacketResponse) are handled here and return early. Trade replies
        // (TradeResponse) then go through the base class first and are told apart by comparing the
        // request object with mRequest, mPriceRequest and rtRequest.
        if (response == null) {
            return;
        }
        if (response instanceof PacketResponse){
            PacketResponse.Packet packet = ((PacketResponse) response).getPacket();
            if (packet != null){
                if (packet.type == 2939){
                    // 证券基本信息
                    if (TextUtils.isEmpty(stockCodeEdit.getText())){
                        // A 2939 reply that arrives after the code field was emptied is dropped,
                        // so it cannot refill a cleared form.
                        return;
                    }
                    byte[] data = packet.data;
                    if (data!= null && data.length > 0){
                        // Fields must be read in this exact sequence, with the skipped values read
                        // and thrown away only to keep the reader positioned; reading out of order
                        // would shift every later field.
                        PacketReader reader = new PacketReader(data);
                        String code = reader.readString();
                        stockName = reader.readString();
                        reader.readByte();
                        // Decimal places for every raw integer price in this packet and in later
                        // 2940 packets.
                        priceDecimals = reader.readByte();
                        reader.readShort();
                        prevClosePrice = reader.readInt();
                        int upPrice = reader.readInt();
                        int downPrice = reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readByte();
                        reader.readInt();
                        int tradeDiv = reader.readByte();
                        reader.readShort();
                        reader.readInt();
                        reader.readString();
                        reader.readShort();
                        int securityType = reader.readByte();
                        reader.close();
                        stockNameText.setText(stockName);
                        // Tier bytes 1, 2 and 3 show 基础层, 创新层 and 精选层; any other value leaves the
                        // label as it was.
                        if (tradeDiv == 1) {
                            ll_tic.setText("基础层");
                        } else if (tradeDiv == 2) {
                            ll_tic.setText("创新层");
                        } else if (tradeDiv == 3) {
                            ll_tic.setText("精选层");
                        }
                        if (securityType == 84) {
                            ll_zrfs.setText("协议");
                        } else if (securityType == 77) {
                            ll_zrfs.setText("做市");
                        } else if (securityType == 66) {
                            ll_zrfs.setText("集合竞价+连续竞价");
                        } else if (securityType == 67) {
                            ll_zrfs.setText("集合竞价");
                        } else if (securityType == 48) {
                            ll_zrfs.setText("其他");
                        }
                        // A call-auction stock in tier 1 or 2 gets relabelled rows and isPJZ,
                        // which also makes the first buy level show up as the reference price.
                        if (securityType == 67 && (tradeDiv == 1 || tradeDiv == 2)) {
                            tv_buy1_name.setText("匹配");
                            tv_sell1_name.setText("匹配");
                            tv_buy2_name.setText("未匹配");
                            tv_sell2_name.setText("未匹配");
                            tv_buy3_name.setText("最优");
                            tv_sell3_name.setText("最优");
                            isPJZ = true;
                        }
                        // Only on the three-panel path do the limits and the price step come from
                        // this packet; otherwise the lookup reply supplies them.
                        if (isThreePanel) {
                            ECNum = priceDecimals;
                            String limitUpPrice = formatPrice(upPrice, priceDecimals);
                            limitUpText.setText(limitUpPrice);
                            String limitDownPrice = formatPrice(downPrice, priceDecimals);
                            limitDownText.setText(limitDownPrice);
                        }
                        // The layout switch happens here, so every isFiveLevelShown check from
                        // this point on reflects the new stock.
                        this.marketType = securityType;
                        updateLayoutForMarket(securityType);
                        // A StockVo with close, decimals and limits is built only for the
                        // five-level widget, and each 2940 packet then adds the level data to it.
                        if (isFiveLevelShown()){
                            stockVo = new StockVo(stockName, code, 1,false);
                            stockVo.setCp(prevClosePrice);
                            stockVo.setUnit(priceDecimals);
                            stockVo.setmDecimalLen(priceDecimals);
                            stockVo.setZtTradeValue(upPrice);
                            stockVo.setDtTradeValue(downPrice);
                        }
                        // Five-level and call-auction stocks use the helper's 100-based strategy,
                        // matching the step of 1 on the plus and minus buttons; other stocks use
                        // the default strategy.
                        if (isFiveLevelShown() || isCallAuction()){
                            mHelper.useStrategy100();
                        }else {
                            mHelper.useDefaultStrategy();
                        }
                        // Marks basic info as loaded, so later polls send only 2940.
                        quotesLoaded = true;
                        return;
                    }
                    return;
                }
                if (packet.type == 2940){
                    // 盘口：前一半为卖盘（由高到低），后一半为买盘
                    byte[] data = packet.data;
                    if (data!= null && data.length > 0){
                        PacketReader reader = new PacketReader(data);
                        int mDealType = reader.readByte();
                        int curPrice = reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        // Type 1 packets carry three extra integers before the level table, which
                        // must be skipped to keep the reader aligned.
                        if (mDealType == 1) {
                            reader.readInt();
                            reader.readInt();
                            reader.readInt();
                        }
                        reader.readShort();
                        // Levels come as price and volume pairs; the first half is sell levels and
                        // the second half buy levels.
                        int levelCount = reader.readShort();
                        String[] levelPrices = new String[levelCount];
                        String[] levelVolumes = new String[levelCount];
                        int[] levelColors = new int[levelCount];
                        // allData interleaves price and volume, for example [p0, v0, p1, v1, ...],
                        // which is the layout StockVo.set2940DealsData receives.
                        int[] allData = new int[levelCount * 2];
                        for (int i = 0; i < levelCount; i++) {
                            int price = reader.readInt();
                            int volume = reader.readInt();
                            allData[i * 2] = price;
                            allData[i * 2 + 1] = volume;
                            levelPrices[i] = formatPrice(price, priceDecimals);
                            levelVolumes[i] = "" + volume;
                            levelColors[i] = getPriceColor(price, prevClosePrice);
                        }
                        reader.close();
                        // Level data is applied only while a code is entered; a reply that arrives
                        // after a reset still finishes parsing but changes nothing.
                        if (stockCode != null && !TextUtils.isEmpty(stockCodeEdit.getText().toString())) {
                            if (isFiveLevelShown() && stockVo != null) {
                                stockVo.set2940DealsData(allData);
                                mFiveBuySellWidget.setStock(stockVo);
                            }
                            // With 6 levels, i = 0 maps sell-1 to index 2 and buy-1 to index 3, i
                            // = 1 maps to 1 and 4, and i = 2 maps to 0 and 5, so the two levels
                            // nearest the middle become the best quotes. Only the first three
                            // levels on each side reach these rows; deeper levels appear only in
                            // the five-level widget.
                            for (int i = 0; i < levelCount / 2; i++) {
                                switch (i) {
                                    case 0:
                                        sell01PriceText.setText(levelPrices[levelCount / 2 - 1 - i]);
                                        sell01NumText.setText(levelVolumes[levelCount / 2 - 1 - i]);
                                        sell01PriceText.setTextColor(levelColors[levelCount / 2 - 1 - i]);
                                        buy01PriceText.setText(levelPrices[levelCount / 2 + i]);
                                        buy01NumText.setText(levelVolumes[levelCount / 2 + i]);
                                        buy01PriceText.setTextColor(levelColors[levelCount / 2 + i]);
                                        // For call-auction stocks, the matched buy price doubles
                                        // as the reference price.
                                        if (isPJZ) {
                                            refPriceText.setText(levelPrices[levelCount / 2 + i]);
                                            refPriceText.setTextColor(levelColors[levelCount / 2 + i]);
                                        }
                                        break;
                                    case 1:
                                        sell02PriceText.setText(levelPrices[levelCount / 2 - 1 - i]);
                                        sell02NumText.setText(levelVolumes[levelCount / 2 - 1 - i]);
                                        sell02PriceText.setTextColor(levelColors[levelCount / 2 - 1 - i]);
                                        buy02PriceText.setText(levelPrices[levelCount / 2 + i]);
                                        buy02NumText.setText(levelVolumes[levelCount / 2 + i]);
                                        buy02PriceText.setTextColor(levelColors[levelCount / 2 + i]);
                                        break;
                                    case 2:
                                        sell03PriceText.setText(levelPrices[levelCount / 2 - 1 - i]);
                                        sell03NumText.setText(levelVolumes[levelCount / 2 - 1 - i]);
                                        sell03PriceText.setTextColor(levelColors[levelCount / 2 - 1 - i]);
                                        buy03PriceText.setText(levelPrices[levelCount / 2 + i]);
                                        buy03NumText.setText(levelVolumes[levelCount / 2 + i]);
                                        buy03PriceText.setTextColor(levelColors[levelCount / 2 + i]);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            lastPriceStr = formatPrice(curPrice, priceDecimals);
                            latestPriceText.setText(lastPriceStr);
                            latestPriceText.setTextColor(getPriceColor(curPrice, prevClosePrice));
                            // The three-panel path fills the default price from quotes. Once
                            // autoSetPrice is false, each packet only refreshes the book and
                            // lastPrice.
                            if(isThreePanel) {
                                lastPrice = lastPriceStr;
                                if (!autoSetPrice) {
                                    reader.close();
                                    return;
                                }
                                // A price the user has already typed (non-empty and not just ".")
                                // is never overwritten; the packet only turns off further
                                // automatic filling.
                                if (priceEdit.isEnabled() && priceEdit.getText().toString().length() > 0 && !priceEdit.getText().toString().equals(".")) {
                                    autoSetPrice = false;
                                    reader.close();
                                    return;
                                }
                                if (priceEdit.getText().toString().length() == 0) {
                                    String b1 = TradeSession.formatPrice(buy01PriceText.getText().toString(), priceDecimals);
                                    String s1 = TradeSession.formatPrice(sell01PriceText.getText().toString(), priceDecimals);
                                    // The default price is chosen by TradeSession.pickDefaultPrice
                                    // from the side label, buy-1, sell-1, the latest price and the
                                    // previous close.
                                    String lp = TradeSession.pickDefaultPrice(operateBtnStr, b1, s1, lastPriceStr, formatPrice(prevClosePrice, priceDecimals));
                                    // The step pattern copies the default price's decimals. For
                                    // example, "12.345" has idx 2 and 6 - 2 - 1 = 3 digits, giving
                                    // "0.000"; "12.", "12" and ".5" all fall back to "0.00".
                                    int idx = lp.indexOf(".");
                                    if (idx > 0) {
                                        int i = lp.length() - idx - 1;
                                        if (i > 0) {
                                            priceFormat = "0.";
                                            for (int j = 0; j < i; j++) {
                                                priceFormat += "0";
                                            }
                                        } else {
                                            priceFormat = "0.00";
                                        }
                                    } else {
                                        priceFormat = "0.00";
                                    }
                                    priceEdit.setText(lp);
                                    autoSetPrice = false;
                                    return;
                                }
                            }
                            return;
                        }
                    }
                    return;
                }
            }
        }

        // Trade replies are passed to the base class first, and the form reacts only when
        // Packet.showFailToastIfNull returns true.
        if (response instanceof TradeResponse) {
            super.handleResponse(request, response);
            Packet data = ((TradeResponse)response).getPacket();
            if(Packet.showFailToastIfNull(data, getActivity())) {
                if (request == mRequest) {
                    QueryResult query = QueryResult.parse(data.getData());
                    String content = DataBuffer.bytesToString(data.getData());
                    // A failed lookup blanks the name, which also disables the quantity and price
                    // step buttons.
                    if (!query.isSuccess()) {
                        stockNameText.setText("");
                    } else if (query.getRowCount() != 0 && !query.getString(0, "1036").equals("")) {
                        String shareholderAccount = Functions.nonNull(query.getString(0, "1021")).trim();
                        // When the rule-change switch is on, an unsupported shareholder account
                        // stops processing here and shows a dialog whose confirm button clears the
                        // code.
                        if (AppConfig.isSupportNewThreeMarketAfterRuleChange20180501()) {
                            if (!Functions.isSupportedAccount(shareholderAccount)) {
                                showUnsupportedDialog();
                                return;
                            }
                        }
                        this.shareholderAccount = shareholderAccount;
                        int accountCount = TradeSession.accounts.length;
                        boolean found = false;
                        // Selects the account whose element 0 matches. A match flagged "1" is
                        // chosen and the loop stops; otherwise the loop below reselects the first
                        // unflagged match. An argument account that also matches then overrides
                        // both.
                        for (int i = 0; i < accountCount; i++) {
                            if (TradeSession.accounts[i][0].equals(shareholderAccount)) {
                                String flag = TradeSession.accounts[i][2];
                                if (flag != null && flag.equals("1")) {
                                    spinner.setData(spinner.getDataList(), i, true);
                                    found = true;
                                    break;
                                } else {
                                    spinner.setData(spinner.getDataList(), i, true);
                                }
                            }
                        }
                        // 没有标记为 "1" 的账号时，选中第一个匹配的账号
                        if (!found) {
                            for (int i = 0; i < accountCount; i++) {
                                if (TradeSession.accounts[i][0].equals(shareholderAccount)) {
                                    spinner.setData(spinner.getDataList(), i, true);
                                    break;
                                }
                            }
                        }

                        //根据传入的股东账号再次刷新Spinner选择
                        if (initialAccount != null && !initialAccount.equals("")) {
                            for (int i = 0; i < TradeSession.accounts.length; i++) {
                                if (initialAccount.equals(TradeSession.accounts[i][1]) && TradeSession.accounts[i][0].equals(shareholderAccount)) {
                                    spinner.setData(spinner.getDataList(), i, true);
                                    break;
                                }
                            }
                        }
                        // The name comes from field 1037 of the first row and is shown before any
                        // quote data arrives.
                        stockNameText.setText(query.getString(0, "1037"));

                        // On the lookup path, price decimals come from header 3801; when it is
                        // missing or not a number, -1 is used, and ECNum then takes the default
                        // step branch.
                        if (!isThreePanel) {
                            String hqpricelen = query.getHeaderValue(content, "3801");
                            int iPriceLen = -1;
                            if (hqpricelen != null) {
                                try {
                                    iPriceLen = Integer.parseInt(hqpricelen);
                                } catch (Exception ex) {
                                    iPriceLen = -1;
                                }
                            }
                            ECNum = iPriceLen;
                            String np = TradeSession.formatPrice(query.getString(0, "1181"), iPriceLen);
                            String cp = TradeSession.formatPrice(query.getString(0, "1178"), iPriceLen);
                            String lp = TradeSession.normalizePrice(np);
                            String l = TradeSession.normalizePrice(cp);
                            lastPrice = lp;
                            String zt = TradeSession.formatPrice(query.getString(0, "1172"), iPriceLen);
                            String dt = TradeSession.formatPrice(query.getString(0, "1173"), iPriceLen);
                            limitUpText.setText(zt);
                            limitDownText.setText(dt);
                            TradeSession.formatPrice(query.getString(0, "1172"), iPriceLen);
                            TradeSession.formatPrice(query.getString(0, "1173"), iPriceLen);
                            // The default price is written only while autoSetPrice is true and the
                            // field is disabled, empty or just "."; the priceFormat derivation
                            // matches the three-panel path.
                            if (autoSetPrice) {
                                if (!priceEdit.isEnabled() || priceEdit.getText().toString().length() <= 0 || priceEdit.getText().toString().equals(".")) {
                                    String b1 = TradeSession.formatPrice(query.getString(0, "1156"), iPriceLen);
                                    String s1 = TradeSession.formatPrice(query.getString(0, "1167"), iPriceLen);
                                    lp = TradeSession.pickDefaultPrice(operateBtnStr, b1, s1, lp, l);
                                    int idx = lp.indexOf(".");
                                    if (idx > 0) {
                                        int i = lp.length() - idx - 1;
                                        if (i > 0) {
                                            priceFormat = "0.";
                                            for (int j = 0; j < i; j++) {
                                                priceFormat += "0";
                                            }
                                        } else {
                                            priceFormat = "0.00";
                                        }
                                    } else {
                                        priceFormat = "0.00";
                                    }
                                    priceEdit.setText(lp);
                                    autoSetPrice = false;
                                }
                            }
                        }
                        // Starts the quotes, which include 2939 because clearData reset
                        // quotesLoaded, and enables polling with a freshly reset counter.
                        requestQuotes(false);
                        timer.quoteCnt = 0;
                        timer.isQuoteLoop = true;
                    }
                } else if (request == mPriceRequest) {
                    // 用户改变价格及数量的时候，更新最大可买可卖数量。
                    QueryResult query = QueryResult.parse(data.getData());
                    if (!query.isSuccess()) {
                        maxQuantityText.setText("--");
                    } else if (query.getRowCount() == 0) {
                        maxQuantityText.setText("--");
                    } else {
                        // Field 1462 holds the maximum. It is passed to the quantity keyboard
                        // helper, with rounding turned off for buys and on for sells, and shown
                        // as-is, or "--" when the reply failed or had no rows.
                        String Text = Functions.nonNull(query.getString(0, "1462"));
                        if (!TextUtils.isEmpty(Text)) {
                            int num = Integer.valueOf(Text);
                            mHelper.setQuantity(num);
                            if (operateType == 0) {
                                mHelper.setRounding(false);
                            }else {
                                mHelper.setRounding(true);
                            }

                        }
                        maxQuantityText.setText(Text);
                    }
                } else if (request == rtRequest) {
                    // The order reply clears the in-flight marker, clears the form, reloads the
                    // table and hides the keyboard. Success shows the contract number from field
                    // 1042; failure shows the server message.
                    taskRunningType = TASK_TYPE_NONE;
                    QueryResult result = QueryResult.parse(data.getData());
                    clearStockCode();
                    reload();
                    hideSoftKeyboard();
                    if(result.isSuccess()) {
                        showMessage("　　委托请求提交成功。合同号为：" + result.getString(0, "1042"));
                    }else {
                        showMessage(result.getMessage());
                    }
                }
            }
        }

    }

    /**
     * The dialog cannot be dismissed without confirming, and confirming empties the code field,
     * which resets the form.
     */
    private void showUnsupportedDialog(){
        CommonDialog dialog = new CommonDialog();
        dialog.setContentText("交易所不支持当前证券交易业务。");
        dialog.setConfirmButton("确定", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                stockCodeEdit.setText("");
            }
        });
        dialog.setCancelable(false);
        dialog.showDialog(this.getActivity());
    }

    /**
     * Red above the previous close, grey when equal, and green below; raw integers are compared,
     * so both values must use the same decimals.
     */
    private int getPriceColor(int price, int preClose){
        if (price > preClose) {
            return 0xFFFF0000;
        } else if(price == preClose) {
            return 0xFF888888;
        }else {
            return getResources().getColor(R.color.dzh_green);
        }
    }

    @Override
    public void onDestroy() {
        // Setting the flag to true ends the polling loop, and the interrupt wakes the thread from
        // its sleep so it exits without waiting out the 500 ms.
        super.onDestroy();
        isRunning = true;
        if (timer != null) {
            timer.interrupt();
        }
    }

    /**
     * Values for taskRunningType: none pending, or an order submission pending.
     */
    private static final int TASK_TYPE_NONE = -1;
    private static final int TASK_TYPE_INITIATIVE = 1;

    @Override
    public void netException(Request2 request, Exception ex) {
        // Only a failed order submission shows the "check today's orders" warning; the marker is
        // cleared afterwards in every case.
        super.netException(request, ex);
        switch (taskRunningType) {
            case TASK_TYPE_INITIATIVE:
                showErrorAsync("请求超时，请查询当日委托，确认是否成功提交 ");
                break;
            default:
                break;
        }
        taskRunningType = TASK_TYPE_NONE;
    }

    @Override
    public void handleTimeout(Request2 request) {
        // The loading dialog is dismissed for any timeout, but the warning appears only for
        // orders.
        getLoadingDialog().dismiss();
        switch (taskRunningType) {
            case TASK_TYPE_INITIATIVE:
                showErrorAsync("请求超时，请查看委托查询，确认是否成功提交 。");
                break;
            default:
                break;
        }
        taskRunningType = TASK_TYPE_NONE;
    }

    private void showErrorAsync(final String text) {
        // Network callbacks may arrive off the UI thread, so messages are posted through
        // runOnUiThread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessage(text);
            }
        });
    }

    @Override
    public void setCurrentScreen(ScreenState state) {
        super.setCurrentScreen(state);
    }

    /**
     * Inserts a decimal point into a raw integer, padding with zeros first. For example, 1234 with
     * 2 decimals gives "12.34", 5 with 2 gives "0.05", and 1234 with 0 gives "1234"; 0 becomes
     * "--", and the sign is dropped because of Math.abs.
     */
    public String formatPrice(int price, int priceDecimal) {
        if (price == 0) {
            return "--";
        }
        String valPrice = String.valueOf(Math.abs(price));
        while(valPrice.length() <= priceDecimal) {
            valPrice = "0" + valPrice;
        }
        if (priceDecimal != 0) {
            valPrice = valPrice.substring(0,valPrice.length() - priceDecimal) +
                    "." + valPrice.substring(valPrice.length() - priceDecimal);
        }
        return valPrice;
    }

    @Override
    public int getCellColor(QueryResult query, int row, int col) {
        // Table rows are coloured by field 1064: red when positive, the blue colour resource when
        // negative, and black when zero or missing.
        String color = query.getString(row, "1064");
        if (color != null && Double.parseDouble(color)>0){
            return Color.RED;
        }else if (color != null && Double.parseDouble(color)<0){
            return getResources().getColor(R.color.bule_color);
        }else {
            return Color.BLACK;
        }
    }
}
