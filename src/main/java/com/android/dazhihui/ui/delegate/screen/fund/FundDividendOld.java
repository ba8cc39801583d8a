/*
 * Lets a signed-in user change a fund's dividend mode. Once the code box holds six characters, a
 * lookup runs: queryRatio when AppConfig.isSupportFundNewInterface() is true, otherwise
 * queryDividendInfo. Its reply fills the amount box and, on the new path, serialNumber. The
 * confirm button shows a dialog and then calls the submit method for the same path. All four
 * requests are registered and sent the same way, and handleResponse tells replies apart by
 * comparing the request with the stored fields. Code entry uses a SecureKeyboardHelper instead of
 * the system soft keyboard.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.dazhihui.app.ActivityTracker;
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
import com.android.dazhihui.ui.widget.SecureKeyboardHelper;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.lang.reflect.Method;

public class FundDividendOld extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private EditText fundCodeEdit;
    private EditText amountEdit;
    private Spinner dividendSpinner;
    private Button confirmButton;
    private DzhHeader header;
    private SecureKeyboardHelper keyboard;
    /**
     * Last complete six-character code; it is updated only when the box reaches full length.
     */
    private String fundCode = "";
    /**
     * Set from the ratio reply and sent back by submitDividend; cleared whenever the code box is
     * not six characters long.
     */
    private String serialNumber;

    // 请求对象的管理
    private TradeRequest dividendQueryRequest;
    /**
     * Each request is kept so handleResponse can match replies by identity; sending a new request
     * of the same kind replaces the field, so a reply to the earlier one no longer matches
     * anything.
     */
    private TradeRequest ratioQueryRequest;
    private TradeRequest dividendModeRequest;
    private TradeRequest dividendSubmitRequest;

    /**
     * Spinner position, used as an index into modeCodes on the old path or modeValues on the new
     * path; both arrays have two entries, matching the two spinner labels.
     */
    private int selectedModeIndex = 0;

    /**
     * modeCodes and modeNames are parallel to the old-interface spinner; modeValues and
     * bonusModeNames are parallel to the new-interface one.
     */
    private String[] modeCodes = { "1", "4" }; 
    private String[] modeNames = { "现金分红", "红利再投" };
    private String[] modeValues = { "0", "1" };
    private String[] bonusModeNames = { "份额分红", "现金分红" };

    /**
     * Setting the code box to empty fires its TextWatcher with length 0, which also blanks the
     * amount box and serialNumber.
     */
    private void clearInputs() {
        fundCodeEdit.setText("");
        amountEdit.setText("");
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_funddividend_old);

        // 初始化头部
        header = findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);

        // 初始化输入框
        fundCodeEdit = findViewById(R.id.fe_tx1);
        amountEdit = findViewById(R.id.fe_tx2);
        // The amount is written only from server replies; making the box non-focusable keeps the
        // user from editing it.
        amountEdit.setFocusable(false);

        // 初始化分红下拉框
        dividendSpinner = findViewById(R.id.fe_spinner3);
        ArrayAdapter<String> adapter;
        // The label set must match the submit path, because the dialog text and the submit choice
        // re-check the same flag.
        if (AppConfig.isSupportFundNewInterface()) {
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, bonusModeNames);
        } else {
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, modeNames);
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dividendSpinner.setAdapter(adapter);
        dividendSpinner.setVisibility(View.VISIBLE);
        dividendSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedModeIndex = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 设置基金代码监听
        fundCodeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
        // The length filter caps input at six, so a lookup fires exactly when the sixth character
        // arrives. For example, entering "00000" and then "1" sends a query, and deleting one
        // character clears the amount and serial. Programmatic setText also passes through here.
        fundCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 6) {
                    fundCode = s.toString();
                    if (AppConfig.isSupportFundNewInterface()) {
                        queryRatio();
                    } else {
                        queryDividendInfo();
                    }
                } else {
                    amountEdit.setText("");
                    serialNumber = "";
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 初始化按钮
        confirmButton = findViewById(R.id.fe_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = fundCodeEdit.getText().toString();
                // Checks run in order: empty first, then wrong length. A full code goes on to the
                // confirmation dialog.
                if (code.length() == 0) {
                    showMessage("　　基金代码必须填写。");
                } else if (code.length() != 6) {
                    showMessage("　　基金代码必须为完整的6位。");
                } else {
                    // The dialog shows the code, the current amount, and the label at the
                    // spinner's selected position, taken from whichever label array the interface
                    // flag selects.
                    String contentText = String.format(getString(R.string.fund_fenhong_confirm), 
                            fundCodeEdit.getText().toString(), amountEdit.getText().toString(), 
                            (AppConfig.isSupportFundNewInterface() ? bonusModeNames : modeNames)[dividendSpinner.getSelectedItemPosition()]);
                    CommonDialog confirmDialog = new CommonDialog();
                    confirmDialog.setMessage("分红方式提示");
                    confirmDialog.setContentText(contentText);

                    confirmDialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            if (AppConfig.isSupportFundNewInterface()) {
                                submitDividend();
                            } else {
                                submitDividendMode();
                            }
                        }
                    });
                    confirmDialog.setCancelButton(getString(R.string.cancel), null);
                    confirmDialog.showDialog(FundDividendOld.this);
                }
            }
        });

        setupKeyboard();
    }
    
    // 设置键盘
    private void setupKeyboard() {
        // The system keyboard is suppressed first so that only the secure keyboard appears for
        // this box.
        hideSoftInput(fundCodeEdit);

        keyboard = new SecureKeyboardHelper(this, this, fundCodeEdit, null);
        keyboard.hideKeyboard();

        // Returning true consumes the touch, so the EditText's own touch handling never runs. This
        // handler shows the keyboard, focuses the box and places the cursor at the touch's x
        // position.
        fundCodeEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyboard.showKeyboard();
                keyboard.attachEditText(fundCodeEdit);
                fundCodeEdit.requestFocus();
                keyboard.moveCursorToTouch(event.getX());
                return true;
            }
        });
        
        // Gaining focus shows the keyboard and installs a done listener that hides it; losing
        // focus hides it.
        fundCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    keyboard.attachEditText(fundCodeEdit);
                    keyboard.showKeyboard();
                    keyboard.setDoneListener(new SecureKeyboardHelper.DoneListener() {
                        @Override
                        public void onDone() {
                            keyboard.hideKeyboard();
                        }
                    });
                } else {
                    keyboard.hideKeyboard();
                }
            }
        });
    }

    private void hideSoftInput(EditText editText) {
        // On API 10 and below, removing the input type blocks the system keyboard. On newer
        // versions the window hides it, and EditText's setSoftInputShownOnFocus(false) is called
        // through reflection. Any exception there is logged and ignored, leaving only the
        // window-level hiding.
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setSoftInputOnFocus = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
                setSoftInputOnFocus.setAccessible(true);
                setSoftInputOnFocus.invoke(editText, false);
            } catch (Exception e) {
                Functions.logException(e);
            }
        }
    }
    
    // 键盘方法
    public boolean isKeyboardShowing() {
        // keyboard is created only at the end of init, so before then this returns false.
        return keyboard != null && keyboard.isKeyboardShown();
    }

    public void hideKeyboard() {
        keyboard.hideKeyboard();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open secure keyboard and leaves the screen only on the next press.
        if (isKeyboardShowing()) {
            hideKeyboard();
        } else {
            super.onBackPressed();
        }
    }

    // 基金选择信息
    private void queryDividendInfo() {
        // Each request method returns silently when no trade session is logged in: nothing is sent
        // and no message is shown.
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        // The reply is matched in handleResponse through dividendQueryRequest, and its first row's
        // "1091" column fills the amount box.
        QueryResult queryResult = TradeSession.createQuery("11916")
                .put("1090", this.fundCode)
                .put("1206", "0")
                .put("1277", "1");

        Packet requestPacket = new Packet(queryResult.build());
        dividendQueryRequest = new TradeRequest(new Packet[] { requestPacket });
        registRequestListener(dividendQueryRequest);
        sendRequest(dividendQueryRequest, true);
    }

    // 查询基金分红
    private void queryRatio() {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        // The reply's first row supplies "2363" for the amount box and "6003" for serialNumber,
        // which submitDividend later sends back.
        QueryResult queryResult = TradeSession.createQuery("12692")
                .put("1206", 0)
                .put("1277", 1)
                .put("6002", this.fundCode)
                .put("2315", "2");

        Packet requestPacket = new Packet(queryResult.build());
        ratioQueryRequest = new TradeRequest(new Packet[] { requestPacket });
        registRequestListener(ratioQueryRequest);
        sendRequest(ratioQueryRequest, true);
    }

    // 提交分红改变
    private void submitDividendMode() {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        // Old path: spinner index 0 sends "1" and index 1 sends "4" in field "1096".
        String dividendValue = modeCodes[selectedModeIndex];
        QueryResult queryResult = TradeSession.createQuery("11914")
                .put("1090", this.fundCode)
                .put("1096", dividendValue);

        Packet requestPacket = new Packet(queryResult.build());
        dividendModeRequest = new TradeRequest(new Packet[] { requestPacket });
        registRequestListener(dividendModeRequest);
        sendRequest(dividendModeRequest, true);
        // The request is already built and sent, so clearing here only resets the screen. The
        // watcher also blanks serialNumber, and the reply handler clears the inputs again.
        clearInputs();
    }

    // 提交分红
    private void submitDividend() {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        // New path: index 0 sends "0" and index 1 sends "1". serialNumber is whatever the last
        // matched ratio reply stored.
        String dividendValue = modeValues[selectedModeIndex];
        QueryResult queryResult = TradeSession.createQuery("12868")
                .put("6002", this.fundCode)
                .put("6003", this.serialNumber)
                .put("1096", dividendValue)
                .put("2315", "2");

        Packet requestPacket = new Packet(queryResult.build());
        dividendSubmitRequest = new TradeRequest(new Packet[] { requestPacket });
        registRequestListener(dividendSubmitRequest);
        sendRequest(dividendSubmitRequest, true);
        clearInputs();
    }

    // 请求处理
    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        // Only TradeResponse replies are expected here; a reply without a packet is ignored.
        Packet responsePacket = ((TradeResponse) response).getPacket();
        if (responsePacket == null) {
            return;
        }

        if (request == this.dividendQueryRequest) {
            QueryResult result = QueryResult.parse(responsePacket.getData());
            // The amount is filled only on success with at least one row; otherwise the box keeps
            // its current content.
            if (result.isSuccess() && result.getRowCount() > 0) {
                amountEdit.setText(Functions.nonNull(result.getString(0, "1091")));
            }
        } else if (request == this.dividendModeRequest) {
            QueryResult result = QueryResult.parse(responsePacket.getData());
            clearInputs();

            // On success, the first row's "1208" text is shown with the extra flag true; on
            // failure, the result's own message is shown.
            if (result.isSuccess()) {
                showMessage(Functions.nonNull(result.getString(0, "1208")), true);
            } else {
                showMessage(result.getMessage());
            }
        } else if (request == this.ratioQueryRequest) {
            QueryResult result = QueryResult.parse(responsePacket.getData());
            if (result.isSuccess() && result.getRowCount() > 0) {
                amountEdit.setText(Functions.nonNull(result.getString(0, "2363")));
                serialNumber = Functions.nonNull(result.getString(0, "6003"));
            }
        } else if (request == this.dividendSubmitRequest) {
            QueryResult result = QueryResult.parse(responsePacket.getData());
            clearInputs();
            if (result.isSuccess()) {
                showMessage(Functions.nonNull(result.getString(0, "1208")), true);
            } else {
                showMessage(result.getMessage());
            }
        }
    }

    @Override
    public void netException(Request2 request, Exception exception) {
        super.netException(request, exception);
        // Only the activity currently in front shows an error prompt, so a reply arriving after
        // the user has moved on stays silent.
        if (this == ActivityTracker.getInstance().getCurrentActivity()) {
            promptError(9);
        }
    }

    @Override
    public void handleTimeout(Request2 request) {
        super.handleTimeout(request);
        if (this == ActivityTracker.getInstance().getCurrentActivity()) {
            promptError(1);
        }
    }

    // 头部控制
    @Override
    public boolean onHeaderButtonClick(View v) {
        // Header buttons carry an Integer tag. Tag 0 closes the screen, and every tag returns
        // false.
        int id = ((Integer) v.getTag()).intValue();
        switch (id) {
            case 0:
                finish();
                return false;
            default:
                return false;
        }
    }

    @Override
    public void configureHeader(Context c, DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.title = "分红方式";
        // Registering this activity as listener routes header clicks to onHeaderButtonClick.
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader h) {
        // Replaces the header reference that applyTheme later refreshes.
        header = h;
    }

    // 屏幕状态管理
    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        // The header is redrawn after each theme change so it follows the new screen state.
        header.refresh();
    }
}
