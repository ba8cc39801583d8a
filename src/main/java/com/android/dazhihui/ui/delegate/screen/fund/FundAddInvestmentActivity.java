/*
 * Screen for setting up a recurring fund investment: the user types a six-digit fund code, picks a
 * cycle, start and end dates and an amount, then submits. A full code sends a fund query whose
 * reply fills the fund name and fundCompanyCode. A confirmed submit sends a company-account query,
 * whose reply either offers to open an account or moves on to the risk and appropriateness steps,
 * from which the add request is sent. Replies are routed in handleResponse by comparing the
 * request object with the stored fundQueryRequest, openAccountRequest or addRequest field.
 * cycleType and investDay are set together by the cycle pickers and go unchanged into the add
 * request, and a successful add clears the form.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.helper.BirthPicker;
import com.android.dazhihui.ui.delegate.helper.DateListHelper;
import com.android.dazhihui.ui.delegate.helper.LofFundDialog;
import com.android.dazhihui.ui.delegate.helper.OptionPickerPopup;
import com.android.dazhihui.ui.delegate.helper.TradeConfig;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.SecureKeyboardHelper;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.lang.reflect.Method;

/**
 * Implements the protocol callback and both header interfaces, so the appropriateness flow and the
 * title bar call back into this screen alongside the trade replies handled in handleResponse.
 */
public class FundAddInvestmentActivity extends DelegateBaseActivity implements AppropriatenessFlow.ProtocolCallback, DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private Button addButton;
    private TradeRequest addRequest;
    private ImageView circleImage;
    private LinearLayout circleLayout;
    /**
     * Cycle code sent in the add request: "3" for the single-day choice, "1" for weekly, "2" for
     * the two-week choice and "0" for monthly; resetForm empties it.
     */
    private String cycleType;
    private TradeRequest fundQueryRequest;
    /**
     * Filled from the fund query reply and required to be non-empty by queryFundCompany. It is
     * cleared whenever the code field is not exactly six characters, and overwritten from the
     * account query reply when the user agrees to open an account.
     */
    private String fundCompanyCode;
    private EditText fundCodeInput;
    private TextView fundNameText;
    private String fundCompanyName;
    private DzhHeader header;
    /**
     * Day within the cycle, always set together with cycleType: empty for single day, "1" to "5"
     * for a weekday, or the picked day string for monthly.
     */
    private String investDay;
    private ImageView startDateImage;
    private TextView startDateText;
    private ImageView endDateImage;
    private TextView endDateText;
    private EditText amountInput;
    private TextView singleDayText;
    private TextView singleWeekText;
    private TextView doubleWeekText;
    private TextView singleMonthText;
    private TextView periodText;
    private View divider;
    private SecureKeyboardHelper keyboardHelper;
    private LofFundDialog riskDialog;
    private TradeRequest openAccountRequest;
    /**
     * True once the cycle option row has been animated shut and the down icon shows. The circle
     * icon toggles it, and every cycle choice forces it to true.
     */
    boolean expanded = false;
    /**
     * One listener for every clickable view, branching on view id. Each cycle choice sets
     * periodText, cycleType and investDay together and closes the option row.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.img_circle) {
                if (!FundAddInvestmentActivity.this.expanded) {
                    FundAddInvestmentActivity.this.expanded = true;
                    FundAddInvestmentActivity.this.circleImage.setImageResource(R.drawable.down);
                    // Passing false runs the height from its full value down to zero, so the row
                    // is hidden while the down icon shows; the other branch reverses both.
                    FundAddInvestmentActivity.this.animateExpand(FundAddInvestmentActivity.this.circleLayout, false);
                    FundAddInvestmentActivity.this.divider.setVisibility(View.GONE);
                    return;
                }
                FundAddInvestmentActivity.this.expanded = false;
                FundAddInvestmentActivity.this.circleImage.setImageResource(R.drawable.up);
                FundAddInvestmentActivity.this.animateExpand(FundAddInvestmentActivity.this.circleLayout, true);
                FundAddInvestmentActivity.this.divider.setVisibility(View.VISIBLE);
            } else if (viewId == R.id.tv_singleDay) {
                // The single-day choice needs no picker, so its state is set here directly, with
                // an empty investDay.
                FundAddInvestmentActivity.this.periodText.setText("单日");
                FundAddInvestmentActivity.this.expanded = true;
                FundAddInvestmentActivity.this.cycleType = "3";
                FundAddInvestmentActivity.this.investDay = "";
                FundAddInvestmentActivity.this.circleImage.setImageResource(R.drawable.down);
                FundAddInvestmentActivity.this.animateExpand(FundAddInvestmentActivity.this.circleLayout, false);
                FundAddInvestmentActivity.this.divider.setVisibility(View.GONE);
            } else if (viewId == R.id.tv_singleWeek) {
                OptionPickerPopup op = new OptionPickerPopup(FundAddInvestmentActivity.this);
                op.setCircleText("每周");
                op.setOptions(DateListHelper.getWeekdayNames());
                op.setListener(new OptionPickerPopup.OptionSelectListener() {
                    @Override
                    public void onOptionSelected(String selected) {
                        FundAddInvestmentActivity.this.animateExpand(FundAddInvestmentActivity.this.circleLayout, false);
                        FundAddInvestmentActivity.this.divider.setVisibility(View.GONE);
                        FundAddInvestmentActivity.this.expanded = true;
                        FundAddInvestmentActivity.this.circleImage.setImageResource(R.drawable.down);
                        FundAddInvestmentActivity.this.periodText.setText(selected + "/每周");
                        FundAddInvestmentActivity.this.cycleType = "1";
                        // Only the Monday to Friday labels map to a number; any other picked label
                        // leaves investDay empty.
                        FundAddInvestmentActivity.this.investDay = FundAddInvestmentActivity.this.weekdayToNumber(selected);
                    }
                });
                op.show(FundAddInvestmentActivity.this.circleImage);
            } else if (viewId == R.id.tv_doubleWeek) {
                OptionPickerPopup op = new OptionPickerPopup(FundAddInvestmentActivity.this);
                op.setCircleText("双周");
                op.setOptions(DateListHelper.getWeekdayNames());
                op.setListener(new OptionPickerPopup.OptionSelectListener() {
                    @Override
                    public void onOptionSelected(String s) {
                        FundAddInvestmentActivity.this.animateExpand(FundAddInvestmentActivity.this.circleLayout, false);
                        FundAddInvestmentActivity.this.divider.setVisibility(View.GONE);
                        FundAddInvestmentActivity.this.expanded = true;
                        FundAddInvestmentActivity.this.circleImage.setImageResource(R.drawable.down);
                        FundAddInvestmentActivity.this.periodText.setText(s + "/双周");
                        FundAddInvestmentActivity.this.cycleType = "2";
                        FundAddInvestmentActivity.this.investDay = FundAddInvestmentActivity.this.weekdayToNumber(s);
                    }
                });
                op.show(FundAddInvestmentActivity.this.circleImage);
            } else if (viewId == R.id.tv_singleMonth) {
                OptionPickerPopup op = new OptionPickerPopup(FundAddInvestmentActivity.this);
                op.setCircleText("每月");
                op.setOptions(DateListHelper.getDays1To30());
                op.setListener(new OptionPickerPopup.OptionSelectListener() {
                    @Override
                    public void onOptionSelected(String s) {
                        FundAddInvestmentActivity.this.animateExpand(FundAddInvestmentActivity.this.circleLayout, false);
                        FundAddInvestmentActivity.this.divider.setVisibility(View.GONE);
                        FundAddInvestmentActivity.this.expanded = true;
                        FundAddInvestmentActivity.this.circleImage.setImageResource(R.drawable.down);
                        FundAddInvestmentActivity.this.periodText.setText("每月/" + s + "号");
                        FundAddInvestmentActivity.this.cycleType = "0";
                        // The picked option string is stored as it is, as the day of the month.
                        FundAddInvestmentActivity.this.investDay = s;
                    }
                });
                op.show(FundAddInvestmentActivity.this.circleImage);
            } else if (viewId == R.id.img_startDate) {
                // Both date pickers only write text into the date fields. submitPlan and
                // sendAddRequest later pass that text to toDateNumber, which splits it on dashes.
                BirthPicker picker = new BirthPicker(FundAddInvestmentActivity.this);
                picker.setCallback(new BirthPicker.OnPickedListener() {
                    @Override
                    public void onPicked(String date) {
                        FundAddInvestmentActivity.this.startDateText.setText(date);
                    }
                });
                picker.show(FundAddInvestmentActivity.this.startDateImage);
            } else if (viewId == R.id.img_endDate) {
                BirthPicker picker = new BirthPicker(FundAddInvestmentActivity.this);
                picker.setCallback(new BirthPicker.OnPickedListener() {
                    @Override
                    public void onPicked(String date) {
                        FundAddInvestmentActivity.this.endDateText.setText(date);
                    }
                });
                picker.show(FundAddInvestmentActivity.this.endDateImage);
            } else if (viewId == R.id.btn_add) {
                // Validates and asks for confirmation; nothing is sent until the dialog is
                // confirmed.
                FundAddInvestmentActivity.this.submitPlan();
            }
        }
    };

    @Override
    protected void init(Bundle savedInstanceState) {
        // Views are looked up before listeners are bound and the keyboard is set up, because both
        // of those use the fields that initViews fills. initData is empty.
        super.init(savedInstanceState);
        setContentView(R.layout.fund_add_investment_activity);
        initViews();
        bindListeners();
        initData();
        initKeyboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Advances the appropriateness flow on return to this screen, but only when the new flow
        // is enabled, this screen is the flow's current callback and the flow reports that it
        // navigated away.
        if (AppConfig.isNewAppropriateness() && AppropriatenessFlow.getInstance().isCallbackCurrent((AppropriatenessFlow.FlowListener) this) && AppropriatenessFlow.getInstance().isNavigatedAway()) {
            AppropriatenessFlow.getInstance().advance();
        }
    }

    private void initViews() {
        this.header = (DzhHeader) findViewById(R.id.header);
        this.header.setup(this, this);
        this.fundCodeInput = (EditText) findViewById(R.id.et_fundCode);
        this.periodText = (TextView) findViewById(R.id.tv_circle);
        this.circleImage = (ImageView) findViewById(R.id.img_circle);
        this.fundNameText = (TextView) findViewById(R.id.tv_fundName);
        this.startDateText = (TextView) findViewById(R.id.tv_startDate);
        this.endDateText = (TextView) findViewById(R.id.tv_endDate);
        this.startDateImage = (ImageView) findViewById(R.id.img_startDate);
        this.endDateImage = (ImageView) findViewById(R.id.img_endDate);
        this.amountInput = (EditText) findViewById(R.id.et_input);
        this.singleDayText = (TextView) findViewById(R.id.tv_singleDay);
        this.singleWeekText = (TextView) findViewById(R.id.tv_singleWeek);
        this.doubleWeekText = (TextView) findViewById(R.id.tv_doubleWeek);
        this.singleMonthText = (TextView) findViewById(R.id.tv_singleMonth);
        this.circleLayout = (LinearLayout) findViewById(R.id.linear_circle);
        this.divider = findViewById(R.id.divider1);
        this.addButton = (Button) findViewById(R.id.btn_add);
    }

    private void bindListeners() {
        this.circleImage.setOnClickListener(this.clickListener);
        this.startDateImage.setOnClickListener(this.clickListener);
        this.endDateImage.setOnClickListener(this.clickListener);
        this.addButton.setOnClickListener(this.clickListener);
        this.singleDayText.setOnClickListener(this.clickListener);
        this.singleWeekText.setOnClickListener(this.clickListener);
        this.doubleWeekText.setOnClickListener(this.clickListener);
        this.singleMonthText.setOnClickListener(this.clickListener);
        this.fundCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String fundCode = editable.toString();
                // A full six-character code sends one fund query and hides the in-app keyboard.
                // Any other length clears the name and company fields, so a company code from an
                // earlier code cannot reach the account query or the add request.
                if (fundCode.length() == 6) {
                    FundAddInvestmentActivity.this.queryFundInfo(fundCode);
                    if (FundAddInvestmentActivity.this.isKeyboardShowing()) {
                        FundAddInvestmentActivity.this.hideKeyboard();
                        return;
                    }
                    return;
                }
                FundAddInvestmentActivity.this.fundNameText.setText("");
                FundAddInvestmentActivity.this.fundCompanyCode = "";
                FundAddInvestmentActivity.this.fundCompanyName = "";
            }
        });
    }

    private void initData() {
    }

    private void initKeyboard() {
        // The system keyboard is suppressed first so the helper's keyboard is the only input for
        // the code field, and that keyboard starts hidden.
        disableSoftInput(this.fundCodeInput);
        this.keyboardHelper = new SecureKeyboardHelper(this, this, this.fundCodeInput, null);
        this.keyboardHelper.hideKeyboard();
        // Returning true consumes the touch, so the field does not handle it itself. Instead the
        // helper shows, binds to the field and places the cursor at the touch's x position.
        this.fundCodeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                FundAddInvestmentActivity.this.keyboardHelper.showKeyboard();
                FundAddInvestmentActivity.this.keyboardHelper.attachEditText(FundAddInvestmentActivity.this.fundCodeInput);
                FundAddInvestmentActivity.this.fundCodeInput.requestFocus();
                FundAddInvestmentActivity.this.keyboardHelper.moveCursorToTouch(motionEvent.getX());
                return true;
            }
        });
        this.fundCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus shows the helper keyboard, with a done action that hides it;
                // losing focus hides it.
                if (b) {
                    FundAddInvestmentActivity.this.keyboardHelper.attachEditText(FundAddInvestmentActivity.this.fundCodeInput);
                    FundAddInvestmentActivity.this.keyboardHelper.showKeyboard();
                    FundAddInvestmentActivity.this.keyboardHelper.setDoneListener(new SecureKeyboardHelper.DoneListener() {
                        @Override
                        public void onDone() {
                            FundAddInvestmentActivity.this.keyboardHelper.hideKeyboard();
                        }
                    });
                    return;
                }
                FundAddInvestmentActivity.this.keyboardHelper.hideKeyboard();
            }
        });
    }

    // Keeps the system soft keyboard from showing so the in-app keyboard is used instead.
    private void disableSoftInput(EditText editText) {
        // On SDK 10 and below the input type is set to none. Newer versions hide the window's soft
        // input and call setSoftInputShownOnFocus(false) by reflection, logging and ignoring any
        // failure, such as the method not being found.
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(InputType.TYPE_NULL);
            return;
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        try {
            Method setShowSoftInputOnFocus = EditText.class.getMethod("setSoftInputShownOnFocus", new Class[]{Boolean.TYPE});
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(editText, new Object[]{Boolean.valueOf(false)});
        } catch (Exception e) {
            Functions.logException(e);
        }
    }

    public boolean isKeyboardShowing() {
        // Returns false when the helper has not been created yet, so it can be called before
        // initKeyboard has run.
        if (this.keyboardHelper == null || !this.keyboardHelper.isKeyboardShown()) {
            return false;
        }
        return true;
    }

    public void hideKeyboard() {
        this.keyboardHelper.hideKeyboard();
    }

    @Override
    public void onBackPressed() {
        // A back press first closes the in-app keyboard; only a press made while it is hidden
        // leaves the screen.
        if (isKeyboardShowing()) {
            hideKeyboard();
        } else {
            super.onBackPressed();
        }
    }

    private void resetForm() {
        // Called after a successful add. Clearing the code text also fires the watcher, because
        // length 0 is not 6, and the watcher empties the fund name and company fields.
        this.fundCodeInput.setText("");
        this.periodText.setText("");
        this.startDateText.setText("");
        this.endDateText.setText("");
        this.amountInput.setText("");
        this.investDay = "";
        this.cycleType = "";
    }

    // Turns a "yyyy-MM-dd" date into its yyyyMMdd number as a string.
    private String toDateNumber(String date) {
        String[] ymd = date.split("-");
        // Computes year*10000 + month*100 + day, so year Y, month 3, day 5 gives Y*10000 + 305.
        // The text needs at least three dash-separated parts, or the array index throws.
        return String.valueOf(Functions.toInt(ymd[2]) + ((Functions.toInt(ymd[0]) * 10000) + (Functions.toInt(ymd[1]) * 100)));
    }

    private void submitPlan() {
        // Checks run in order and stop at the first failure: code, cycle, both dates, date order,
        // then amount.
        if (TextUtils.isEmpty(this.fundCodeInput.getText().toString())) {
            showToast("基金代码不能为空");
        } else if (TextUtils.isEmpty(this.periodText.getText().toString())) {
            showToast("定投周期不能为空");
        } else if (TextUtils.isEmpty(this.startDateText.getText().toString()) || TextUtils.isEmpty(this.endDateText.getText().toString())) {
            showToast("开始与结束时间不能为空");
        } else if (toDateNumber(this.startDateText.getText().toString()).compareTo(toDateNumber(this.endDateText.getText().toString())) > 0) {
            showToast("开始日期不能大于结束日期");
        } else if (TextUtils.isEmpty(this.amountInput.getText().toString())) {
            showToast("定投金额不能为空");
        } else {
            String title = "";
            // The confirmation text lists code, cycle, dates and amount, one per line, exactly as
            // shown in the fields.
            String content = ((title + "基金代码:  " + this.fundCodeInput.getText().toString() + "\n") + "定投周期:  " + this.periodText.getText().toString() + "\n") + "开始时间:  " + this.startDateText.getText().toString() + "\n";
            content = (content + "结束时间:  " + this.endDateText.getText().toString() + "\n") + "定投金额:  " + this.amountInput.getText().toString() + "\n";
            CommonDialog dialog = new CommonDialog();
            dialog.setMessage("确认定投计划");
            dialog.setContentText(content);
            dialog.setConfirmButton("确定", new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    // Confirming does not add the plan yet; it starts the company-account query,
                    // and that query's reply decides the next step.
                    FundAddInvestmentActivity.this.queryFundCompany();
                }
            });
            dialog.setCancelButton("取消", null);
            dialog.showDialog(this);
        }
    }

    /**
     * Maps the Monday-to-Friday labels from the weekday picker to "1" to "5". Any other label
     * returns the empty string.
     */
    private String weekdayToNumber(String weekday) {
        String week = "";
        if (weekday.equals("周一")) {
            return "1";
        }
        if (weekday.equals("周二")) {
            return "2";
        }
        if (weekday.equals("周三")) {
            return "3";
        }
        if (weekday.equals("周四")) {
            return "4";
        }
        if (weekday.equals("周五")) {
            return "5";
        }
        return week;
    }

    private void sendAddRequest(String riskType) {
        // Builds trade query 12082 from current fields and state: company code, fund code, amount,
        // both dates as yyyyMMdd, investDay and cycleType.
        QueryResult queryResult = TradeSession.createQuery("12082").put("1115", this.fundCompanyCode).put("1090", this.fundCodeInput.getText().toString()).put("1093", this.amountInput.getText().toString()).put("1022", toDateNumber(this.startDateText.getText().toString())).put("1023", toDateNumber(this.endDateText.getText().toString())).put("1397", this.investDay).put("1398", this.cycleType);
        // Field 6225 is added only for a non-null riskType. checkAppropriateness passes null,
        // while onProtocolShow passes its content.
        if (riskType != null) {
            queryResult.put("6225", riskType);
        }
        Packet[] packets = new Packet[]{new Packet(queryResult.build())};
        // Kept in addRequest so handleResponse can recognise the reply by reference.
        this.addRequest = new TradeRequest(packets);
        registRequestListener(this.addRequest);
        sendRequest(this.addRequest, true);
    }

    private void queryFundInfo(String code) {
        // Query 11916 carries the code and four empty fields. Each new query replaces
        // fundQueryRequest, so only the reply to the latest code matches in handleResponse.
        QueryResult queryResult = TradeSession.createQuery("11916").put("1090", code).put("1321", "").put("1395", "").put("1115", "").put("1412", "");
        Packet[] packets = new Packet[]{new Packet(queryResult.build())};
        this.fundQueryRequest = new TradeRequest(packets);
        registRequestListener(this.fundQueryRequest);
        sendRequest(this.fundQueryRequest, true);
    }

    private void queryFundCompany() {
        // Does nothing when not logged in. Otherwise it needs the company code from the fund
        // query, and it sends query 11924 with that code, keeping the request in
        // openAccountRequest.
        if (TradeSession.isLoggedIn()) {
            if (TextUtils.isEmpty(this.fundCompanyCode)) {
                showMessage("未获取到基金公司代码！");
                return;
            }
            QueryResult queryResult = TradeSession.createQuery("11924").put("1011", "0").put("1206", 0).put("1277", 1).put("1115", this.fundCompanyCode);
            Packet[] packets = new Packet[]{new Packet(queryResult.build())};
            this.openAccountRequest = new TradeRequest(packets);
            registRequestListener(this.openAccountRequest);
            sendRequest(this.openAccountRequest, true);
        }
    }

    private void animateExpand(final View view, boolean isExpand) {
        if (view != null) {
            ValueAnimator animator;
            int targetHeight = view.getMeasuredHeight();
            // A measured height of zero triggers an unconstrained measure (spec mode 0), and twice
            // the resulting height becomes the full height.
            if (targetHeight == 0) {
                view.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
                targetHeight = view.getMeasuredHeight() * 2;
            }
            if (isExpand) {
                animator = ValueAnimator.ofInt(new int[]{0, targetHeight});
            } else {
                animator = ValueAnimator.ofInt(new int[]{targetHeight, 0});
            }
            // Each frame writes the animated value into the view's layout height over 500 ms. The
            // last value stays as the final height, so a collapse leaves the height at 0.
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.height = Functions.toInt(valueAnimator.getAnimatedValue().toString());
                    view.setLayoutParams(layoutParams);
                }
            });
            animator.start();
        }
    }

    @Override
    public void onPass(String prompt) {
        // A null prompt is ignored; any other prompt is shown as a message.
        if (prompt != null) {
            showMessage(prompt);
        }
    }

    @Override
    public void initCategory() {
        // Here this callback only reports that the appropriateness check stopped.
        showMessage("网络或接口异常，适当性检查中断");
    }

    @Override
    public void onShowMessage(String msg) {
    }

    @Override
    public void onProtocolShow(String content, String interfaceType) {
        Bundle bundle;
        // "25" matches the type passed to startFlow on the account-opening path and opens the tip
        // screen with the company details. "2" matches the type from checkAppropriateness and
        // sends the add request with content as the risk value. Other types do nothing.
        if (interfaceType.equals("25")) {
            bundle = new Bundle();
            bundle.putInt("type", 6);
            bundle.putBoolean("directopen", true);
            bundle.putString("fundcompanycode", this.fundCompanyCode);
            // A null company name is passed as the empty string.
            bundle.putString("fundcompanyname", this.fundCompanyName == null ? "" : this.fundCompanyName);
            startScreen(TipActivity.class, bundle);
        } else if (interfaceType.equals("2")) {
            sendAddRequest(content);
        }
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // Sets the header style, the title and this screen as the header listener.
        config.style = 40;
        config.title = "定投计划";
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        // Tag 0 closes the screen. The method returns false for every tag.
        int tag = ((Integer) view.getTag()).intValue();
        if (tag != 0) {
            return false;
        }
        finish();
        return false;
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        Packet pk = ((TradeResponse) response).getPacket();
        // The reply is parsed only when showFailToastIfNull returns true.
        if (Packet.showFailToastIfNull(pk, this)) {
            final QueryResult queryResult = QueryResult.parse(pk.getData());
            if (request == this.fundQueryRequest) {
                // On success, the first row's 1115 and 1091 values become the company code and the
                // shown fund name, with nulls turned into empty strings.
                if (queryResult.isSuccess()) {
                    this.fundCompanyCode = Functions.nonNull(queryResult.getString(0, "1115"));
                    this.fundNameText.setText(Functions.nonNull(queryResult.getString(0, "1091")));
                    return;
                }
                showMessage(queryResult.getMessage());
                return;
            } else if (request == this.openAccountRequest) {
                // A failure shows the server message. A successful reply with no rows does nothing
                // further.
                if (!queryResult.isSuccess()) {
                    showMessage(queryResult.getMessage());
                } else if (queryResult.isSuccess() && queryResult.getRowCount() > 0) {
                    // A "0" in field 1944 of the first row leads to the account-opening prompt;
                    // any other value goes on to the risk steps.
                    if ("0".equals(queryResult.getString(0, "1944"))) {
                        showDialog(getResources().getString(R.string.warn), "您购买的基金尚未开通基金公司账号，是否开通？", "开户", getString(R.string.cancel), new CommonDialog.DialogListener() {
                            @Override
                            public void onListener() {
                                // Company name and code are read from the reply only when the user
                                // confirms, and they overwrite the code from the fund query.
                                FundAddInvestmentActivity.this.fundCompanyName = Functions.nonNull(queryResult.getString(0, "1089"));
                                FundAddInvestmentActivity.this.fundCompanyCode = Functions.nonNull(queryResult.getString(0, "1115"));
                                // New appropriateness flow for the listed market flags; for 8635
                                // it applies only when RiskEvaluationNew.entrustKind is 1. Any other 8635
                                // case opens FundOpenForm, and all remaining cases open the tip
                                // screen directly.
                                if (AppConfig.isNewAppropriateness() && (AppConfig.getMarketFlag() == 8606 || AppConfig.getMarketFlag() == 8654 || (AppConfig.getMarketFlag() == 8635 && RiskEvaluationNew.entrustKind == 1))) {
                                    AppropriatenessFlow.getInstance().startFlow(FundAddInvestmentActivity.this, FundAddInvestmentActivity.this, null, null, null, "25", "18", "0");
                                } else if (AppConfig.getMarketFlag() == 8635) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("cid", FundAddInvestmentActivity.this.fundCompanyCode);
                                    bundle.putString("cname", Functions.nonNull(FundAddInvestmentActivity.this.fundCompanyName));
                                    FundAddInvestmentActivity.this.startScreen(FundOpenForm.class, bundle);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("type", 6);
                                    bundle.putBoolean("directopen", true);
                                    bundle.putString("fundcompanycode", FundAddInvestmentActivity.this.fundCompanyCode);
                                    bundle.putString("fundcompanyname", FundAddInvestmentActivity.this.fundCompanyName == null ? "" : FundAddInvestmentActivity.this.fundCompanyName);
                                    FundAddInvestmentActivity.this.startScreen(TipActivity.class, bundle);
                                }
                            }
                        }, null, null);
                    } else if (AppConfig.isSupportLofFundDetails()) {
                        // The dialog is created once and reused for later submits.
                        if (this.riskDialog == null) {
                            this.riskDialog = new LofFundDialog(this);
                        }
                        this.riskDialog.show(this.fundNameText.getText().toString(), this.fundCodeInput.getText().toString(), new CommonDialog.DialogListener() {
                            @Override
                            public void onListener() {
                                // After the user accepts the dialog, a risk report is sent for
                                // this fund, and the appropriateness check runs with risk value
                                // "1".
                                AppropriatenessFlow.getInstance().sendRiskReport(FundAddInvestmentActivity.this.fundCodeInput.getText().toString(), FundAddInvestmentActivity.this.fundNameText.getText().toString(), "2", "31", FundAddInvestmentActivity.this.fundCompanyCode, TradeConfig.accountNumber, TradeConfig.accountType);
                                FundAddInvestmentActivity.this.checkAppropriateness("1");
                            }
                        });
                    } else {
                        // Without the risk dialog, the check runs with no risk value.
                        checkAppropriateness(null);
                    }
                }
            } else if (request == this.addRequest) {
                if (queryResult.isSuccess()) {
                    // On success the value of field 1042 from the first row is appended to the
                    // message. Confirming the message clears the form.
                    showDialog("", "新增定投成功，委托编号" + Functions.nonNull(queryResult.getString(0, "1042")), "确定", "", new CommonDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            FundAddInvestmentActivity.this.resetForm();
                        }
                    }, null, null);
                } else {
                    showMessage(queryResult.getMessage());
                }
            }
        }
    }

    private void checkAppropriateness(String riskType) {
        // With the new appropriateness flow the add request is not sent here. The flow is reset,
        // started for this fund with type "2" and given riskType, and onProtocolShow sends the
        // request when it is called with type "2". Otherwise the add request goes out at once
        // without a risk value.
        if (AppConfig.isNewAppropriateness()) {
            AppropriatenessFlow.getInstance().reset();
            AppropriatenessFlow.getInstance().startFlow(this, this, this.fundCodeInput.getText().toString(), null, null, "2", "31", "0");
            AppropriatenessFlow.getInstance().setRequestFlag(riskType);
            return;
        }
        sendAddRequest(null);
    }

    @Override
    public void handleTimeout(Request2 request) {
        super.handleTimeout(request);
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        // Refreshes the header after the base class applies the theme.
        this.header.refresh();
    }
}
