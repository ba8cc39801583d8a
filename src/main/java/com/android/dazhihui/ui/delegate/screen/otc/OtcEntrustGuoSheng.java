/*
 * Runs a trade entrust screen with three parts: a paged product table loaded from the trade
 * session, a code field typed through a secure on-screen keyboard, and a submit path that can go
 * through several server confirmation rounds. The int extra screenId, read in initTextView,
 * decides the table columns, the list query, the market code, the submit request and whether the
 * appropriateness flow runs. Six characters in the code field, typed or filled from a tapped row,
 * trigger queryByCode. Its reply fills name and net value, then calls queryPrice or queryStockInfo
 * to fill the available-funds field. handleResponse tells replies apart by comparing each request
 * with the stored mRequest fields. A submit reply without a contract number stores the server's
 * flag in resultFlag, which decides between a resubmit with a higher fundFlag, a contract-signing
 * screen, an institution screen or a risk screen; pendingOrder, pendingConfirm and the static
 * OtcStatus.contractSigning carry that state between rounds.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.SecureKeyboardHelper;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides the header callbacks, the flow listener methods at the end of the class take the
 * appropriateness flow's results for screens 16385 and 16386.
 */
public class OtcEntrustGuoSheng extends DelegateBaseActivity implements AppropriatenessFlow.FlowListener, DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private Button btn_reset;
    private Button btn_subscription;
    private EditText et_available_funds;
    private EditText et_bus_flag;
    private EditText et_code;
    private EditText et_name;
    private EditText et_net;
    /**
     * Server field keys, index-aligned with headerTitles, so the column holding a given key (6002,
     * 2363, 2421) is found by scanning this array.
     */
    private String[] fieldKeys;
    private SecureKeyboardHelper helper;
    private DzhHeader mHeader;
    /**
     * Each request is kept so handleResponse can match replies by identity; sending a new one
     * replaces the field, so a late reply to an older request of the same kind matches no branch
     * and is ignored.
     */
    private TradeRequest mRequest12124;
    private TradeRequest mRequest12710;
    private TradeRequest mRequestList;
    private TradeRequest mRequestQueryByCode;
    private TradeRequest mRequestSubmit;
    private TradeRequest mRequestConfirm;
    /**
     * Row count of the latest list reply; fillFromRow ignores row taps while it is 0.
     */
    protected int rowCount = 0;
    /**
     * Sent as field 1395 by the list query of screens 16385, 16386, 16389 and 16390; initTextView
     * overwrites the default for those screens.
     */
    private String entrustType = "1";
    /**
     * Only consulted while totalCount is -1; true when the last page came back full.
     */
    private boolean hasMore;
    private String[] headerTitles;
    /**
     * Sent as field 1026 with every submit; stays empty for a screenId initTextView does not
     * handle.
     */
    private String marketCode = "";
    private String headerTitle;
    private int screenId;
    private TableLayoutGroup table;
    /**
     * Total rows from field 1289 of the latest list reply; -1 until the first reply, and while it
     * is -1 paging relies on hasMore instead.
     */
    protected int totalCount = -1;
    private TextView tv_available_funds;
    private TextView tv_bus_flag;
    /**
     * Page size: 20 for the first load and refresh, 10 for each further page.
     */
    private int pagecount = 20;
    private int pagestart = 0;
    protected int unusedCount = 0;
    public String[][] tableData = (String[][]) null;
    public int[][] colorData = (int[][]) null;
    /**
     * The 12694 order last sent, kept so resubmitOrder can resend it with new 1396 and 1010
     * values; cleared on success, failure or when the user cancels.
     */
    private QueryResult pendingOrder;
    /**
     * Same role as pendingOrder, for the 12712 request used by submitConfirmOrder.
     */
    private QueryResult pendingConfirm;
    /**
     * Flag the server returned in field 1010 on a reply without a contract number, echoed back as
     * 1010 on the next send; null means no round is in progress, and a new submit turns null into
     * "0".
     */
    private String resultFlag;
    /**
     * Code captured at submit time, because et_code may change before the contract-signing screen
     * needs it.
     */
    private String lastCode;
    /**
     * Sent as field 1396 and counts confirmation rounds: 1 on a new submit, 2 after the first
     * resubmit, and so on.
     */
    private byte fundFlag = (byte) 1;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_otc_entrust_guosheng);
        // Order matters: views must exist before initTextView, initTextView sets screenId before
        // the table and list query use it, and initListener needs the table created by
        // initTableLayout.
        findViews();
        initTextView();
        initTableLayout();
        initListener();
        initKeyBoard();
        requestData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the appropriateness flow only when the new flow is enabled, this activity is its
        // current listener and the flow recorded that it navigated away.
        if (AppConfig.isNewAppropriateness() && AppropriatenessFlow.getInstance().isCallbackCurrent((AppropriatenessFlow.FlowListener) this) && AppropriatenessFlow.getInstance().isNavigatedAway()) {
            AppropriatenessFlow.getInstance().advance();
        }
    }

    private void initTableLayout() {
        this.table = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout);
        String[][] titles;
        // Only 16387 and 16391 take the 12697 column set; every other id, including one
        // initTextView does not handle, takes 12693.
        if (this.screenId != 16387 && this.screenId != 16391) {
            titles = QueryCodeBuilder.loadColumnPair("12693");
        } else {
            titles = QueryCodeBuilder.loadColumnPair("12697");
        }
        // Row 0 of the pair holds header labels and row 1 the matching field keys, index for
        // index.
        this.headerTitles = titles[0];
        this.fieldKeys = titles[1];
        this.table.setHeaderColumn(this.headerTitles);
        this.table.setPullDownLoading(false);
        this.table.setColumnClickable(null);
        this.table.setContinuousLoading(true);
        this.table.setHeaderBackgroundColor(getResources().getColor(R.color.list_backgroud_color));
        this.table.setDrawHeaderSeparateLine(false);
        this.table.setHeaderTextColor(getResources().getColor(R.color.list_header_text_color));
        this.table.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        this.table.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        this.table.setLeftPadding(25);
        this.table.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        this.table.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        this.table.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
    }

    public void fillFromRow(TableLayoutGroup.TableRow2 row) {
        // No server rows means nothing to copy. Otherwise the value under key 6002 is taken; if
        // several columns carry that key the last wins, and if none does the code stays empty.
        if (this.rowCount != 0) {
            String[] column = row.values;
            String code = "";
            for (int i = 0; i < this.fieldKeys.length; i++) {
                if (this.fieldKeys[i].equals("6002")) {
                    code = column[i];
                }
            }
            // Clearing first empties the derived fields. Setting the text then fires the
            // TextWatcher, which for a six-character code starts queryByCode.
            clearCode();
            this.et_code.setText(code);
        }
    }

    public void clearCode() {
        this.et_code.setText("");
        clearFields();
    }

    private void clearFields() {
        this.et_name.setText("");
        this.et_net.setText("");
        this.et_available_funds.setText("");
        this.et_bus_flag.setText("");
        // Dropping the flag makes the next submit start a fresh round with 1010 set to "0".
        this.resultFlag = null;
    }

    private void initKeyBoard() {
        // The system soft keyboard is suppressed so that input comes only through
        // SecureKeyboardHelper.
        disableSoftInput(this.et_code);
        this.helper = new SecureKeyboardHelper(this, this, this.et_code, null);
        this.helper.hideKeyboard();
        // Returning true consumes the touch, so the EditText's own touch handling does not run;
        // focus and cursor position are set by hand from the touch x coordinate.
        this.et_code.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                OtcEntrustGuoSheng.this.helper.showKeyboard();
                OtcEntrustGuoSheng.this.helper.attachEditText(OtcEntrustGuoSheng.this.et_code);
                OtcEntrustGuoSheng.this.et_code.requestFocus();
                OtcEntrustGuoSheng.this.helper.moveCursorToTouch(event.getX());
                return true;
            }
        });
        this.et_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    OtcEntrustGuoSheng.this.helper.attachEditText(OtcEntrustGuoSheng.this.et_code);
                    OtcEntrustGuoSheng.this.helper.showKeyboard();
                    OtcEntrustGuoSheng.this.helper.setDoneListener(new SecureKeyboardHelper.DoneListener() {
                        @Override
                        public void onDone() {
                            OtcEntrustGuoSheng.this.helper.hideKeyboard();
                        }
                    });
                    return;
                }
                // Losing focus always hides the secure keyboard.
                OtcEntrustGuoSheng.this.helper.hideKeyboard();
            }
        });
    }

    private void disableSoftInput(EditText edit) {
        // API level 10 and below only change the input type; newer levels also set the window's
        // soft-input mode and call the hidden method.
        if (Build.VERSION.SDK_INT <= 10) {
            edit.setInputType(0);
            return;
        }
        getWindow().setSoftInputMode(3);
        try {
            // hidden EditText API, reached through reflection
            Method setShowSoftInputOnFocus = EditText.class.getMethod("setSoftInputShownOnFocus", new Class[]{Boolean.TYPE});
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(edit, new Object[]{Boolean.valueOf(false)});
        } catch (Exception e) {
            // A failure is only logged, and the screen carries on.
            Functions.logException(e);
        }
    }

    public boolean isKeyboardShown() {
        if (this.helper == null || !this.helper.isKeyboardShown()) {
            return false;
        }
        return true;
    }

    public void hideKeyboard() {
        if (isKeyboardShown()) {
            this.helper.hideKeyboard();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes the secure keyboard; the next one leaves the screen.
        if (isKeyboardShown()) {
            hideKeyboard();
        } else {
            super.onBackPressed();
        }
    }

    private void requestData() {
        // Nothing is sent when there is no logged-in trade session.
        if (TradeSession.isLoggedIn()) {
            QueryResult result;
            // These four screens list with 12692 and their entrustType; every other screen uses
            // 12696, and only 16391 adds 1026 = "1".
            if (this.screenId == 16385 || this.screenId == 16386 || this.screenId == 16389 || this.screenId == 16390) {
                result = TradeSession.createQuery("12692").put("1395", this.entrustType);
            } else {
                result = TradeSession.createQuery("12696");
                if (this.screenId == 16391) {
                    result.put("1026", "1");
                }
            }
            // Paging comes from pagestart and pagecount. Example: the first load sends 0 and 20,
            // then onLoadMore(20) sends 20 and 10.
            result.put("1206", this.pagestart).put("1277", this.pagecount).put("2315", "2");
            Packet packet = new Packet(result.build());
            this.mRequestList = new TradeRequest(new Packet[]{packet});
            registRequestListener(this.mRequestList);
            sendRequest(this.mRequestList);
        }
    }

    public void queryStockInfo() {
        // Sends the current code with fixed and blank companion fields. handleResponse puts field
        // 1462 of row 0 into the available-funds field on success.
        QueryResult result = TradeSession.createQuery("12124").put("1026", "67").put("1021", "").put("1019", "").put("1036", "").put("1041", "").put("6002", this.et_code.getText().toString()).put("2315", "2");
        Packet packet = new Packet(result.build());
        this.mRequest12124 = new TradeRequest(new Packet[]{packet});
        registRequestListener(this.mRequest12124);
        sendRequest(this.mRequest12124);
    }

    public void queryPrice() {
        // Takes no code; on success handleResponse shows field 1078 of row 0 as available funds.
        QueryResult result = TradeSession.createQuery("12710").put("1028", "0").put("2315", "2");
        Packet packet = new Packet(result.build());
        this.mRequest12710 = new TradeRequest(new Packet[]{packet});
        registRequestListener(this.mRequest12710);
        sendRequest(this.mRequest12710);
    }

    private void queryByCode(String code) {
        // Always asks 12692 for a single row filtered by code, even on screens whose table is
        // listed with 12696.
        QueryResult result = TradeSession.createQuery("12692").put("1206", 0).put("1277", 1).put("6002", code).put("2315", "2");
        Packet packet = new Packet(result.build());
        this.mRequestQueryByCode = new TradeRequest(new Packet[]{packet});
        registRequestListener(this.mRequestQueryByCode);
        sendRequest(this.mRequestQueryByCode, true);
    }

    private void findViews() {
        this.mHeader = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.tv_available_funds = (TextView) findViewById(R.id.tv_available_funds);
        this.tv_bus_flag = (TextView) findViewById(R.id.tv_amount);
        this.et_code = (EditText) findViewById(R.id.et_code);
        this.et_name = (EditText) findViewById(R.id.et_name);
        this.et_net = (EditText) findViewById(R.id.et_net);
        this.et_available_funds = (EditText) findViewById(R.id.et_available_funds);
        this.et_bus_flag = (EditText) findViewById(R.id.et_amount);
        this.btn_subscription = (Button) findViewById(R.id.btn_subscription);
        this.btn_reset = (Button) findViewById(R.id.btn_reset);
    }

    private void initTextView() {
        // The launching intent must carry extras. An id not listed below keeps the defaults:
        // entrustType "1" and an empty marketCode.
        this.screenId = getIntent().getExtras().getInt("screenId");
        switch (this.screenId) {
            case 16385:
                this.tv_available_funds.setText("");
                this.tv_bus_flag.setText("");
                this.btn_subscription.setText("");
                this.mHeader.setTitle("");
                this.headerTitle = "";
                this.entrustType = "1";
                this.marketCode = "100";
                break;
            case 16386:
                this.tv_available_funds.setText("");
                this.tv_bus_flag.setText("");
                this.btn_subscription.setText("");
                this.mHeader.setTitle("");
                this.headerTitle = "";
                this.entrustType = "2";
                this.marketCode = "101";
                break;
            // 16387 and 16391 set no entrustType, because their 12696 list query does not send it.
            case 16387:
                this.tv_available_funds.setText("");
                this.tv_bus_flag.setText("");
                this.btn_subscription.setText("");
                this.mHeader.setTitle("");
                this.headerTitle = "";
                this.marketCode = "102";
                break;
            case 16389:
                this.tv_available_funds.setText("");
                this.tv_bus_flag.setText("");
                this.btn_subscription.setText("");
                this.mHeader.setTitle("");
                this.headerTitle = "";
                this.entrustType = "6";
                this.marketCode = "100";
                break;
            case 16390:
                this.tv_available_funds.setText("");
                this.tv_bus_flag.setText("");
                this.btn_subscription.setText("");
                this.mHeader.setTitle("");
                this.headerTitle = "";
                this.entrustType = "7";
                this.marketCode = "101";
                break;
            case 16391:
                this.tv_available_funds.setText("");
                this.tv_bus_flag.setText("");
                this.btn_subscription.setText("");
                this.mHeader.setTitle("");
                this.headerTitle = "";
                this.marketCode = "102";
                break;
            default:
                break;
        }
        // configureHeader reads headerTitle, so the switch above has to run before the header is
        // set up with this activity as callback.
        this.mHeader.setOnHeaderButtonClickListener(this);
        this.mHeader.setup(this, this);
    }

    private void showInputError(int errorCode) {
        switch (errorCode) {
            case 0:
                // Code 0 reports a missing amount and puts the label text of tv_bus_flag into the
                // toast.
                Toast.makeText(this, "" + this.tv_bus_flag.getText() + "", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this, "没有股东账号，无法完成委托。", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    private void initListener() {
        this.et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exactly six characters start a lookup. Any other length clears name, net, funds,
                // amount and resultFlag, so stale values from another code are not kept.
                if (s.length() == 6) {
                    OtcEntrustGuoSheng.this.queryByCode(s.toString());
                } else {
                    OtcEntrustGuoSheng.this.clearFields();
                }
                // Every change, including the one clearCode makes, resets the appropriateness
                // flow.
                AppropriatenessFlow.getInstance().reset();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.btn_subscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                OtcEntrustGuoSheng.this.onSubmitClicked();
            }
        });
        this.btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OtcEntrustGuoSheng.this.clearCode();
            }
        });
        this.table.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh starts over with a 20-row page from index 0.
                OtcEntrustGuoSheng.this.pagecount = 20;
                OtcEntrustGuoSheng.this.pagestart = 0;
                OtcEntrustGuoSheng.this.requestData();
            }

            @Override
            public void onLoadMore(int index) {
                // With an unknown total, a further page is requested only if the last page was
                // full. With a known total, loading stops once index reaches it; with totalCount
                // 25, onLoadMore(20) asks for 10 rows from 20.
                if (OtcEntrustGuoSheng.this.totalCount == -1) {
                    if (OtcEntrustGuoSheng.this.hasMore) {
                        OtcEntrustGuoSheng.this.pagecount = 10;
                        OtcEntrustGuoSheng.this.pagestart = index;
                        OtcEntrustGuoSheng.this.requestData();
                        return;
                    }
                    OtcEntrustGuoSheng.this.table.finishLoading();
                } else if (index >= OtcEntrustGuoSheng.this.totalCount) {
                    OtcEntrustGuoSheng.this.table.finishLoading();
                } else {
                    OtcEntrustGuoSheng.this.pagecount = 10;
                    OtcEntrustGuoSheng.this.pagestart = index;
                    OtcEntrustGuoSheng.this.requestData();
                }
            }
        });
        this.table.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onColumnClick(int j) {
            }

            @Override
            public void onRowClick(TableLayoutGroup.TableRow2 row, int selectColumn) {
                OtcEntrustGuoSheng.this.fillFromRow(row);
            }

            @Override
            public void onRowLongClick(TableLayoutGroup.TableRow2 arg0) {
            }
        });
    }

    private void onSubmitClicked() {
        // The code length is checked before the amount, so a short code reports error 1 even when
        // the amount is also empty.
        if (this.et_code.getText().toString().length() < 6) {
            showInputError(1);
        } else if (this.et_bus_flag.getText().toString().equals("")) {
            showInputError(0);
        } else {
            String info = new StringBuffer().append("").append(this.et_code.getText().toString()).append("\n").append("").append(this.et_name.getText().toString()).append("\n").append(this.tv_bus_flag.getText()).append("").append(this.et_bus_flag.getText().toString()).append("\n").append("\t\t是否继续交易？").toString();
            showDialog("", info, "", "", new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    // 16387 submits 12694 directly. Screens other than 16385, 16386 and 16387
                    // submit 12712. 16385 and 16386 go through the appropriateness flow when it is
                    // enabled (category "3" for 16386, "4" for 16385), and its onShowMessage
                    // callback then submits with the message as sign.
                    if (OtcEntrustGuoSheng.this.screenId == 16387) {
                        OtcEntrustGuoSheng.this.submitOrder(null);
                    } else if (OtcEntrustGuoSheng.this.screenId != 16385 && OtcEntrustGuoSheng.this.screenId != 16386) {
                        OtcEntrustGuoSheng.this.submitConfirmOrder();
                    } else if (AppConfig.isNewAppropriateness()) {
                        String stockCategory = OtcEntrustGuoSheng.this.screenId == 16386 ? "3" : "4";
                        AppropriatenessFlow.getInstance().startFlow(OtcEntrustGuoSheng.this, (AppropriatenessFlow.FlowListener) OtcEntrustGuoSheng.this, OtcEntrustGuoSheng.this.et_code.getText().toString(), null, null, "4", stockCategory, "2");
                    } else {
                        OtcEntrustGuoSheng.this.submitOrder(null);
                    }
                }
            }, null, null);
        }
    }

    private void submitOrder(String sign) {
        this.pendingOrder = null;
        this.fundFlag = (byte) 1;
        // A flag left from an earlier reply is sent again as 1010 unless it is null or the user
        // has just come back from contract signing; in those cases it restarts at "0".
        if (this.resultFlag == null || OtcStatus.contractSigning) {
            this.resultFlag = "0";
        }
        // The static marker is cleared here so it affects only the first submit after the signing
        // screen.
        OtcStatus.contractSigning = false;
        // The amount field goes out under both 1040 and 1041.
        QueryResult result = TradeSession.createQuery("12694").put("6002", this.et_code.getText().toString()).put("1040", this.et_bus_flag.getText().toString()).put("1026", this.marketCode).put("1021", "").put("1019", "").put("1041", this.et_bus_flag.getText().toString()).put("1396", this.fundFlag).put("1010", this.resultFlag).put("2315", "2");
        // A sign is present only when the submit comes from the appropriateness flow's
        // onShowMessage; it is sent as field 6225.
        if (sign != null) {
            result.put("6225", sign);
        }
        // Kept before sending so a later "1" reply can resend the same request with resubmitOrder.
        this.pendingOrder = result;
        this.lastCode = this.et_code.getText().toString();
        Packet packet = new Packet(result.build());
        this.mRequestSubmit = new TradeRequest(new Packet[]{packet});
        registRequestListener(this.mRequestSubmit);
        sendRequest(this.mRequestSubmit, true);
    }

    // resends the pending order with the next confirmation step
    private void resubmitOrder() {
        // Does nothing once pendingOrder is cleared. Example: the first send had 1396 = 1; after
        // the server answers with 1010 "1" and the user confirms, the same order goes out again
        // with 1396 = 2 and 1010 = "1".
        if (this.pendingOrder != null) {
            this.fundFlag = (byte) (this.fundFlag + 1);
            this.pendingOrder.put("1396", this.fundFlag);
            this.pendingOrder.put("1010", this.resultFlag);
            Packet packet = new Packet(this.pendingOrder.build());
            this.mRequestSubmit = new TradeRequest(new Packet[]{packet});
            registRequestListener(this.mRequestSubmit);
            sendRequest(this.mRequestSubmit, true);
        }
    }

    private void submitConfirmOrder() {
        this.pendingConfirm = null;
        this.fundFlag = (byte) 1;
        if (this.resultFlag == null || OtcStatus.contractSigning) {
            this.resultFlag = "0";
        }
        OtcStatus.contractSigning = false;
        // Same round handling as submitOrder, but builds request 12712 with an empty 1287 and no
        // sign, and keeps it in pendingConfirm.
        QueryResult result = this.pendingConfirm = TradeSession.createQuery("12712").put("6002", this.et_code.getText().toString()).put("1040", this.et_bus_flag.getText().toString()).put("1026", this.marketCode).put("1021", "").put("1019", "").put("1041", this.et_bus_flag.getText().toString()).put("1396", this.fundFlag).put("1010", this.resultFlag).put("1287", "").put("2315", "2");
        this.lastCode = this.et_code.getText().toString();
        Packet packet = new Packet(result.build());
        this.mRequestConfirm = new TradeRequest(new Packet[]{packet});
        registRequestListener(this.mRequestConfirm);
        sendRequest(this.mRequestConfirm, true);
    }

    private void resubmitConfirm() {
        if (this.pendingConfirm != null) {
            // Counterpart of resubmitOrder for the 12712 request; a null pendingConfirm means no
            // send.
            this.fundFlag = (byte) (this.fundFlag + 1);
            this.pendingConfirm.put("1396", this.fundFlag);
            this.pendingConfirm.put("1010", this.resultFlag);
            Packet packet = new Packet(this.pendingConfirm.build());
            this.mRequestConfirm = new TradeRequest(new Packet[]{packet});
            registRequestListener(this.mRequestConfirm);
            sendRequest(this.mRequestConfirm, true);
        }
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // Replies are matched against the stored request objects in order: list, code lookup,
        // 12124, 12710, then submit or confirm.
        super.handleResponse(request, response);
        if (request == this.mRequestList) {
            Packet packet = ((TradeResponse) response).getPacket();
            // Everything below runs only when this check returns true.
            if (Packet.showFailToastIfNull(packet, this)) {
                QueryResult result = QueryResult.parse(packet.getData());
                if (result.isSuccess()) {
                    this.rowCount = result.getRowCount();
                    // The total is read again from every page, so a later reply can switch paging
                    // between hasMore and the known total.
                    this.totalCount = result.getInt("1289");
                    // The no-record background appears only when this reply is empty and the table
                    // is still empty, so an empty later page leaves the rows already listed.
                    if (this.rowCount == 0 && this.table.getDataModel().size() == 0) {
                        this.table.setBackgroundResource(R.drawable.norecord);
                    } else {
                        if (this.totalCount == -1) {
                            // With an unknown total a full page suggests more rows: 20 of 20 gives
                            // true, 7 of 10 gives false.
                            if (this.rowCount == this.pagecount) {
                                this.hasMore = true;
                            } else {
                                this.hasMore = false;
                            }
                        }
                        if (this.rowCount > 0) {
                            List<TableLayoutGroup.TableRow2> rowList = new ArrayList<>();
                            for (int rowIndex = 0; rowIndex < this.rowCount; rowIndex++) {
                                TableLayoutGroup.TableRow2 tableRow = new TableLayoutGroup.TableRow2();
                                String[] re = new String[this.headerTitles.length];
                                int[] color = new int[this.headerTitles.length];
                                // Each cell is looked up by its field key. A failing lookup
                                // becomes "--", and every cell is then formatted for its key and
                                // given the same header text colour.
                                for (int i = 0; i < this.headerTitles.length; i++) {
                                    try {
                                        re[i] = result.getString(rowIndex, this.fieldKeys[i]).trim();
                                        if (re[i] == null) {
                                            re[i] = "--";
                                        }
                                    } catch (Exception e) {
                                        re[i] = "--";
                                    }
                                    re[i] = TradeSession.formatValue(this.fieldKeys[i], re[i]);
                                    color[i] = getResources().getColor(R.color.list_header_text_color);
                                }
                                tableRow.values = re;
                                tableRow.colors = color;
                                rowList.add(tableRow);
                            }
                            this.table.refreshData(rowList, this.pagestart);
                        }
                    }
                }
            }
        } else if (request == this.mRequestQueryByCode) {
            Packet packet = ((TradeResponse) response).getPacket();
            if (Packet.showFailToastIfNull(packet, this)) {
                QueryResult result = QueryResult.parse(packet.getData());
                if (!result.isSuccess()) {
                    showMessage(result.getMessage());
                } else {
                    String netValue;
                    String securityName;
                    // An empty reply falls back to the rows already in the table: the last row
                    // whose 6002 column equals the current code supplies name (2363) and net value
                    // (2421), and with no match both stay empty.
                    if (result.getRowCount() == 0) {
                        // no server data: look the code up in the rows already listed
                        List<TableLayoutGroup.TableRow2> rowModel = this.table.getDataModel();
                        int found = -1;
                        for (int rowIndex = 0; rowIndex < rowModel.size(); rowIndex++) {
                            String[] values = rowModel.get(rowIndex).values;
                            for (int k = 0; k < this.fieldKeys.length; k++) {
                                if (this.fieldKeys[k].equals("6002")) {
                                    String code = values[k];
                                    if (this.et_code.getText().toString().equals(code)) {
                                        found = rowIndex;
                                    }
                                }
                            }
                        }
                        if (found != -1) {
                            String[] values = rowModel.get(found).values;
                            netValue = "";
                            securityName = "";
                            for (int k = 0; k < this.fieldKeys.length; k++) {
                                if (this.fieldKeys[k].equals("2363")) {
                                    securityName = values[k];
                                } else if (this.fieldKeys[k].equals("2421")) {
                                    netValue = values[k];
                                }
                            }
                        } else {
                            netValue = "";
                            securityName = "";
                        }
                    } else {
                        // Otherwise name and net value come from row 0 of the reply.
                        securityName = result.getString(0, "2363");
                        netValue = result.getString(0, "2421");
                    }
                    this.et_name.setText(securityName);
                    this.et_net.setText(netValue);
                    // The four 12692-list screens fetch the price with 12710; all others query
                    // 12124 with the current code.
                    if (this.screenId != 16385 && this.screenId != 16386 && this.screenId != 16389 && this.screenId != 16390) {
                        queryStockInfo();
                    } else {
                        queryPrice();
                    }
                }
            }
        } else if (request == this.mRequest12124) {
            Packet packet = ((TradeResponse) response).getPacket();
            if (Packet.showFailToastIfNull(packet, this)) {
                QueryResult result = QueryResult.parse(packet.getData());
                if (result.isSuccess()) {
                    this.et_available_funds.setText(result.getString(0, "1462"));
                }
            }
        } else if (request != this.mRequestSubmit && request != this.mRequestConfirm) {
            if (request == this.mRequest12710) {
                Packet packet = ((TradeResponse) response).getPacket();
                if (Packet.showFailToastIfNull(packet, this)) {
                    QueryResult result = QueryResult.parse(packet.getData());
                    if (result.isSuccess()) {
                        this.et_available_funds.setText(result.getString(0, "1078"));
                    }
                }
            }
        } else {
            Packet packet = ((TradeResponse) response).getPacket();
            if (Packet.showFailToastIfNull(packet, this)) {
                QueryResult result = QueryResult.parse(packet.getData());
                if (result.isSuccess()) {
                    // A contract number means the order was accepted. Without one the server is
                    // asking for another step, described by message 1208 and flag 1010.
                    String contractNo = result.getString(0, "1042");
                    final String fundcode = Functions.nonNull(result.getString(0, "6110"));
                    if (contractNo == null) {
                        String message = result.getString(0, "1208");
                        if (message == null) {
                            message = "";
                        }
                        String errmsg = "";
                        // The server's flag replaces the local one; a missing flag becomes "",
                        // which matches no branch of the OK handler, so pressing OK then does
                        // nothing.
                        this.resultFlag = result.getString(0, "1010");
                        if (this.resultFlag != null) {
                            if (this.resultFlag.equals("1")) {
                                errmsg = "";
                            } else if (this.resultFlag.equals("2")) {
                                errmsg = "";
                            } else if (this.resultFlag.equals("3")) {
                                errmsg = "";
                            } else if (this.resultFlag.equals("4")) {
                                errmsg = "";
                            } else if (this.resultFlag.equals("5")) {
                                errmsg = "";
                            }
                        } else {
                            this.resultFlag = "";
                        }
                        // The OK listener acts on the flag; the cancel listener drops the pending
                        // requests and the flag so the next submit starts a fresh round.
                        showDialog("", message, errmsg, "", new CommonDialog.DialogListener() {
                            @Override
                            public void onListener() {
                                if (OtcEntrustGuoSheng.this.resultFlag != null) {
                                    Bundle bundle;
                                    if (OtcEntrustGuoSheng.this.resultFlag.equals("1")) {
                                        // "1" resends the same request with the next round number.
                                        // 16385, 16386 and 16387 submitted with 12694, so they
                                        // resend pendingOrder; the rest resend pendingConfirm.
                                        if (OtcEntrustGuoSheng.this.screenId != 16385 && OtcEntrustGuoSheng.this.screenId != 16386 && OtcEntrustGuoSheng.this.screenId != 16387) {
                                            OtcEntrustGuoSheng.this.resubmitConfirm();
                                        } else {
                                            OtcEntrustGuoSheng.this.resubmitOrder();
                                        }
                                    } else if (OtcEntrustGuoSheng.this.resultFlag.equals("2") || OtcEntrustGuoSheng.this.resultFlag.equals("4")) {
                                        // Marking contract signing makes the next submit reset the
                                        // flag to "0"; the signing screen receives the code
                                        // captured at submit time.
                                        OtcStatus.contractSigning = true;
                                        bundle = new Bundle();
                                        bundle.putInt("id_Mark", 12382);
                                        bundle.putString("name_Mark", "电子合同签署");
                                        bundle.putString("id_type", "2");
                                        bundle.putString("code_mark", OtcEntrustGuoSheng.this.lastCode);
                                        OtcEntrustGuoSheng.this.startScreen(CashBaoQuirys.class, bundle);
                                    } else if (OtcEntrustGuoSheng.this.resultFlag.equals("3")) {
                                        OtcEntrustGuoSheng.this.startScreen(OtcInstitutionGuoSheng.class);
                                    } else if (OtcEntrustGuoSheng.this.resultFlag.equals("5")) {
                                        bundle = new Bundle();
                                        bundle.putInt("type", 7);
                                        bundle.putString("otcinstitutioncode", fundcode);
                                        OtcEntrustGuoSheng.this.startScreen(RiskEvaluationNew.class, bundle);
                                        // After the risk screen is opened the amount is cleared,
                                        // so a new submit first asks for an amount again.
                                        OtcEntrustGuoSheng.this.et_bus_flag.setText("");
                                    }
                                }
                            }
                        }, new CommonDialog.DialogListener() {
                            @Override
                            public void onListener() {
                                OtcEntrustGuoSheng.this.pendingOrder = null;
                                OtcEntrustGuoSheng.this.pendingConfirm = null;
                                OtcEntrustGuoSheng.this.resultFlag = null;
                                OtcStatus.contractSigning = false;
                            }
                        }, null);
                        return;
                    }
                    showMessage("\u3000\u3000委托请求提交成功。合同号为：" + contractNo);
                    clearCode();
                    this.pendingOrder = null;
                    this.pendingConfirm = null;
                    this.resultFlag = null;
                    return;
                }
                // A failed submit clears the code and all round state before the server message is
                // shown.
                clearCode();
                this.pendingOrder = null;
                this.pendingConfirm = null;
                this.resultFlag = null;
                showMessage(result.getMessage());
            }
        }
    }

    @Override
    public void netException(Request2 request, Exception e) {
        super.netException(request, e);
        // Only the list request stops the table's loading indicator. The prompt appears only while
        // this activity is on top, so background requests fail silently.
        if (request == this.mRequestList) {
            this.table.finishLoading();
        }
        if (this == ActivityTracker.getInstance().getTopActivity()) {
            promptError(9);
        }
    }

    @Override
    public void handleTimeout(Request2 request) {
        super.handleTimeout(request);
        if (request == this.mRequestList) {
            this.table.finishLoading();
        }
        // Same handling as netException, with a different prompt code.
        if (this == ActivityTracker.getInstance().getTopActivity()) {
            promptError(1);
        }
    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        // Only the button tagged 0 does anything: it closes the screen. The method returns false
        // in every case.
        switch (((Integer) view.getTag()).intValue()) {
            case 0:
                finish();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void configureHeader(Context ctx, DzhHeader.HeaderConfig headerConfig) {
        headerConfig.style = 16424;
        // headerTitle has been set by initTextView before the header is set up.
        headerConfig.title = this.headerTitle;
        headerConfig.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.mHeader = header;
    }

    @Override
    protected void applyTheme(ScreenState prevState) {
        super.applyTheme(prevState);
        this.mHeader.refresh();
    }

    @Override
    public void onPass(String message) {
        // A passed check only shows the flow's message and clears the form; no order is sent from
        // here.
        if (message != null) {
            showMessage(message);
        }
        clearCode();
    }

    @Override
    public void initCategory() {
        // Reports that the appropriateness check was cut off by a network or interface error, and
        // sends no order.
        showMessage("网络或接口异常，适当性检查中断");
    }

    @Override
    public void onShowMessage(String msg) {
        // The flow's message is passed through as the sign field 6225 of a fresh 12694 order.
        submitOrder(msg);
    }
}
