/*
 * Screen for placing one quote-repurchase order. It runs in three steps: it fills the labels from
 * a product map passed in the intent, requests the account balance, then checks the input and
 * shows a confirm dialog before it sends the order. The constructor reads the market flag once,
 * and that choice sets quantity or amount mode for both the hint texts and the interest preview.
 * Balance and order requests are kept in fields, so handleResponse can tell which reply it got by
 * comparing identity. The continue checkbox state, the end date text and the end-date flag from
 * the product decide which date goes out with the order.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.helper.DatePickerPopup;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView3;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.CommonUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * Implements the header callbacks so it can set its own title and style, and finish when header
 * button 0 is pressed.
 */
public class OfferRepurchaseEntrustActivity extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private String title;

    /**
     * The fields from here down to serialNo are filled only by fillProduct, taken from the product
     * map. setupViews and submitEntrust read them afterwards.
     */
    private String productName;//基金名
    private String productCode;//基金代码
    private String tradeName;//交易名称
    private String rate;//利率
    private String credit;//额度

    private String minAmount;//最小交易金额
    private String days;//天数
    private String maxRate;//最高利率
    /**
     * Holds "1" when the product allows continuation. setupViews compares it to "1" to decide
     * whether the continue row is shown at all.
     */
    private String continueFlag;//是否续做的标识
    private String minIncrement;//最小递增
    private String incrementFlag;//递增的标识
    private String entrustContinueFlag;//是否续作
    /**
     * Sent to addEntrustDate, where "0" blanks the end date and "1" or an empty value sends the
     * chosen date.
     */
    private String endDateFlag;//是否已设置续作终止日期

    /**
     * Echoed back unchanged as field 6002 of the order request.
     */
    private String serialNo;//上次交易请求序列号

    private String entrustLabel = ""; //委托金额或委托数量
    private boolean isQuantity; //是否是委托数量
    private boolean isAmount; //是否为金额
    private boolean isContinue;// 是否续做，续做时为true
    /**
     * Set by setupViews only when continuation is offered, and reset from the on-screen text each
     * time the date picker opens.
     */
    private Calendar endDate;//续做终止日期

    /**
     * One String[] per account, as filled by RepurchaseDropDownHelper. Element 0 is matched
     * against the product's 1021 field, element 1 is shown after the market name, and element 2 is
     * compared with "1".
     */
    private ArrayList<String[]> accounts;//多个账号数组
    /**
     * Only one of balanceRequest and gtBalanceRequest is created, depending on the gt flag.
     * handleResponse routes both to updateBalance.
     */
    private TradeRequest balanceRequest;
    private TradeRequest gtBalanceRequest;
    private TradeRequest entrustRequest;

    public OfferRepurchaseEntrustActivity() {
        // Markets 8661 and 8635 take a quantity instead of an amount. That choice also hides the
        // expected-interest row and swaps the hint and tip texts in fillProduct.
        if (8661 == AppConfig.getMarketFlag() || 8635 == AppConfig.getMarketFlag()) {
            entrustLabel = "委托数量";
            isQuantity = true;
            isAmount = false;
        } else {
            entrustLabel = "委托金额";
            isQuantity = false;
            isAmount = true;
        }

        balanceRequest = null;
        gtBalanceRequest = null;
        entrustRequest = null;
    }

    private DzhHeader header;
    private TextView tradeNameTv;
    private TextView productTv;
    private TextView maturityRateTv;
    private TextView availableCreditTv;
    private DropDownEditTextView3 accountSpinner;
    private TextView balanceTv;
    private TextView interestLabelTv;
    private TextView expectedInterestTv;
    private TextView entrustAmountLabel;
    private EditText entrustEditText;
    private RelativeLayout continueLayout;
    private RelativeLayout selectLayout;
    private ImageView checkIv;
    private LinearLayout dateLayout;
    private TextView endDateTv;
    private TextView showTipTv;
    private Button confirmButton;

    private View stepView;
    private TextView dayTv;
    private TextView loanDayTv;
    private TextView availableDayTv;
    private TextView desirableDayTv;


    /**
     * The order of the calls matters. initViews must come first because fillProduct writes into
     * the views. setupViews must come after initData because it reads continueFlag, rate and days.
     */
    @Override
    protected void init(Bundle arg6) {
        super.init(arg6);
        setContentView(R.layout.offerrepurchase_entrust_layout);
        initViews();
        initData();
        setupViews();
    }

    private void initData() {
        Bundle args = getIntent().getExtras();
        if (args != null) {
            // title is read later by configureHeader, so it is assigned before the header is set
            // up.
            title = args.getString("name_Mark", getResources().getString(R.string.OfferRepurchaseMenu_HGSB));
            header.setup(this, this);
            Map map = (Map) args.getSerializable("product");
            fillProduct(map);
            // Preselects the account whose id matches the product's 1021 field. The balance
            // request that follows then uses whatever position the spinner holds.
            this.selectAccount((String) map.get("1021"));
            this.requestBalance();
        }
    }

    private void initViews() {
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        tradeNameTv = (TextView) findViewById(R.id.trade_name_tv);
        productTv = (TextView) findViewById(R.id.product_tv);
        maturityRateTv = (TextView) findViewById(R.id.maturity_rate_tv);
        availableCreditTv = (TextView) findViewById(R.id.available_credit_tv);
        accountSpinner = (DropDownEditTextView3) findViewById(R.id.sp_account);
        balanceTv = (TextView) findViewById(R.id.kyye_tv);
        interestLabelTv = (TextView) findViewById(R.id.yqsy_tv0);
        expectedInterestTv = (TextView) findViewById(R.id.yqsy_tv);
        entrustAmountLabel = (TextView) findViewById(R.id.wtje_tv0);
        entrustEditText = (EditText) findViewById(R.id.entrust_et);
        continueLayout = (RelativeLayout) findViewById(R.id.continue_rl);
        selectLayout = (RelativeLayout) findViewById(R.id.select_rl);
        checkIv = (ImageView) findViewById(R.id.check_iv);
        dateLayout = (LinearLayout) findViewById(R.id.date_ll);
        endDateTv = (TextView) findViewById(R.id.end_date_tv);
        showTipTv = (TextView) findViewById(R.id.show_tip_tv);
        confirmButton = (Button) findViewById(R.id.confirm_btn);

        stepView = findViewById(R.id.stepView);
        dayTv = (TextView) findViewById(R.id.tvDay);
        loanDayTv = (TextView) findViewById(R.id.tvLoanDay);
        availableDayTv = (TextView) findViewById(R.id.tvAvaDay);
        desirableDayTv = (TextView) findViewById(R.id.tvDesirableDay);
    }

    private void setupViews() {
        accountSpinner.setSelectIcon(R.drawable.arrow_right_contract);
        accountSpinner.setEditable(false);
        // The account list returned here is what getSelectedAccount and selectAccount index into,
        // using spinner positions.
        accounts = RepurchaseDropDownHelper.fillDropDown(accountSpinner);

        // When the product allows continuation, the checkbox starts checked and the end date is
        // prefilled. The date is written as year-month-day with the month shifted from the
        // zero-based Calendar value. showDatePicker and submitEntrust later parse that same format
        // back out.
        if (continueFlag.equals("1")) {//续做
            continueLayout.setVisibility(View.VISIBLE);
            isContinue = true;
            updateCheckBox();
            endDate = CommonUtils.toCalendar("", 359);
            endDateTv.setText(endDate.get(Calendar.YEAR) + "-" + (endDate.get(Calendar.MONTH) + 1) + "-" + endDate.get(Calendar.DAY_OF_MONTH));
        } else {
            continueLayout.setVisibility(View.GONE);
            isContinue = false;
        }
        continueLayout.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // The live interest preview exists only in amount mode. In quantity mode the entered value
        // is not money, so the preview rows are hidden.
        if (isAmount) {
            interestLabelTv.setVisibility(View.VISIBLE);
            expectedInterestTv.setVisibility(View.VISIBLE);
            entrustEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String entrustNumber = entrustEditText.getText().toString();
                    if (!TextUtils.isEmpty(entrustNumber)) {
                        BigDecimal ba = new BigDecimal(entrustNumber);
                        BigDecimal bb = new BigDecimal(rate);
                        BigDecimal bc = new BigDecimal(days);
                        BigDecimal bd = new BigDecimal(365);
                        expectedInterestTv.setText(ba.divide(new BigDecimal(100)).multiply(bb).multiply(bc).divide(bd, 2).setScale(2, BigDecimal.ROUND_DOWN) + "");
                    } else {
                        expectedInterestTv.setText("0.00");
                    }
                }
            });
        } else {
            interestLabelTv.setVisibility(View.GONE);
            expectedInterestTv.setVisibility(View.GONE);
        }

        // The label is changed only for quantity mode, so amount mode keeps the label text from
        // the layout.
        if (isQuantity) {
            entrustAmountLabel.setText("委托数量");
        }

    }

    /**
     * The checkbox row toggles continuation. A tap on the continue row itself can only switch it
     * on. Both paths go through updateCheckBox, so the date row stays in step with the flag.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.select_rl) {
            if (isContinue) {
                isContinue = false;
            } else {
                isContinue = true;
            }
            updateCheckBox();
        } else if (id == R.id.continue_rl) {//续做
            if (!isContinue) {
                isContinue = true;
                updateCheckBox();
            }
        } else if (id == R.id.date_ll) {
            showDatePicker();
        } else if (id == R.id.confirm_btn) {//提交
            showConfirmDialog();
        }
    }

    /**
     * The end-date row is shown only while continuation is on. showConfirmDialog and submitEntrust
     * read isContinue, not the visibility of that row.
     */
    private void updateCheckBox() {
        if (isContinue) {
            checkIv.setImageResource(R.drawable.check_select);
            dateLayout.setVisibility(View.VISIBLE);
        } else {
            checkIv.setImageResource(R.drawable.check_unselect);
            dateLayout.setVisibility(View.GONE);
        }
    }

    //显示续作终止日期
    private void showDatePicker() {
        // Builds a fresh popup on every tap. The chosen date is written straight into endDateTv,
        // which is the single source the order reads from.
        final DatePickerPopup datePicker = new DatePickerPopup(this);
        datePicker.setTipsText("设置日期");
        datePicker.setDimBackground(true);

        String date = endDateTv.getText().toString();
        if (!TextUtils.isEmpty(date)) {
            // Parses the displayed year-month-day text back into endDate. The month is taken down
            // by one for Calendar, and parts that are not numbers become 0. Text with fewer than
            // three parts leaves endDate unchanged.
            String datearr[] = date.split("-");
            if (datearr.length >= 3) {
                endDate.set(CommonUtils.parseIntOrZero(datearr[0]),
                        CommonUtils.parseIntOrZero(datearr[1]) - 1, CommonUtils.parseIntOrZero(datearr[2]));
            }
        }
        // The earliest date allowed is the one shown now. The lower end of the range comes from
        // the product's day count, with 0 used when days is empty.
        datePicker.setMinDate(endDate);
        datePicker.setDateRange(CommonUtils.toCalendar("", CommonUtils.parseIntOrZero(days)), null);
        datePicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Puts the window alpha back after the dimmed background was used while the popup
                // was open.
                datePicker.setWindowAlpha(1f);
            }
        });
        datePicker.setDateListener(new DatePickerPopup.DateSelectListener() {
            @Override
            public void onDateSelected(String date) {
                endDateTv.setText(date);
            }
        });
        datePicker.show(endDateTv);
    }

    /**
     * Checks the input, then builds a summary for the user to confirm. The order itself is sent
     * only from the dialog's confirm button.
     */
    private void showConfirmDialog() {
        if (TextUtils.isEmpty(entrustEditText.getText().toString())) {
            if (isQuantity) {
                showMessage("请输入委托数量");
            } else {
                showMessage("请输入委托金额");
            }
            return;
        }
        // 续做时终止日期不能为空
        if (isContinue && TextUtils.isEmpty(endDateTv.getText().toString())) {
            showMessage("请设置终止日期");
            return;
        }
        StringBuilder sb = new StringBuilder();
        String dialogtitle = "申报确认";
        // Shows the spinner's current label, which is the market name plus account element 1 as
        // built in selectAccount.
        sb.append("股东账户:" + "\t").append(accountSpinner.getCurrentItem()).append("\n");
        sb.append("名称:" + "\t").append(productName + "(" + productCode + ")").append("\n");
        sb.append("预到期利率:" + "\t").append(CommonUtils.formatPercent(rate)).append("\n");
        sb.append(entrustLabel + ":\t").append(entrustEditText.getText().toString()).append("\n"); // 委托数量或者委托金额
        String footer = "\n是否确认申报？";
        if (isContinue) {
            sb.append("是否续做:" + "\t").append("是");
            sb.append("续做终止日期:" + "\t").append(endDateTv.getText().toString());
        } else {
            sb.append("是否续做:" + "\t").append("否");
        }
        sb.append(footer);

        CommonDialog dialog = new CommonDialog();

        dialog.setMessage(dialogtitle);
        dialog.setContentText(sb.toString());
        dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                submitEntrust();
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showDialog(this);
    }

    /**
     * With gt flag 20, query 12124 is sent with account, holder, product code and a blank 1041.
     * Otherwise query 12328 is sent with the account only. Each request is registered before it is
     * sent so that its reply reaches handleResponse.
     */
    private void requestBalance() {
        String[] acct = getSelectedAccount();
        if (AppConfig.getGtFlag() == 20) {
            QueryResult query = TradeSession.createQuery("12124");
            query.put("1026", "9").put("1021", acct[0]).put("1019", acct[1]).put("1036", productCode).put("1041", "");
            Packet[] packets = new Packet[]{new Packet(query.build())};
            gtBalanceRequest = new TradeRequest(packets);
            this.registRequestListener(gtBalanceRequest);
            this.sendRequest(gtBalanceRequest, true);
        } else {
            QueryResult query = TradeSession.createQuery(String.valueOf(12328));
            query.put("1021", acct[0]);
            Packet[] packets = new Packet[]{new Packet(query.build())};
            balanceRequest = new TradeRequest(packets);
            this.registRequestListener(balanceRequest);
            this.sendRequest(balanceRequest, true);
        }

    }

    /**
     * Falls back to three empty strings when there are no accounts, so callers can index elements
     * 0 and 1 without a null check.
     */
    private String[] getSelectedAccount() {
        int selectIndex = accountSpinner.getSelectedItemPosition();
        String[] acct = null;
        if (accounts != null && !accounts.isEmpty()) {
            acct = accounts.get(selectIndex);
        } else {
            acct = new String[]{"", "", ""};
        }
        return acct;
    }

    /**
     * Sends order 12192 with account, holder, product, rate, max rate, the raw entry text as 1040
     * and the continue flag as 1688. The end-date text is split on "-" and formatted as yyyyMMdd
     * only when continuing. Otherwise the date stays empty.
     */
    private void submitEntrust() {
        String contiuneDate = "";
        String date = "";
        String[] acct = getSelectedAccount();
        if (isContinue) {
            contiuneDate = "1";
            date = CommonUtils.formatDateParts(endDateTv.getText().toString().split("-"), "yyyyMMdd");
        } else {
            contiuneDate = "0";
        }
        String money = entrustEditText.getText().toString();
        QueryResult query = TradeSession.createQuery(String.valueOf(12192)).put("1021", acct[0])
                .put("1019", acct[1]).put("1036", productCode).put("1683", rate).put("1684", maxRate).put("1040", money).put("1688", contiuneDate);
        query.put("6002", serialNo);
        addEntrustDate(query, date);// 续做情况下添加日期
        Packet[] packets = new Packet[]{new Packet(query.build())};
        entrustRequest = new TradeRequest(packets);
        this.registRequestListener(entrustRequest);
        this.sendRequest(entrustRequest, true);
    }

    // 续做情况下添加日期
    private void addEntrustDate(QueryResult query, String date) {
        if (endDateFlag == null || endDateFlag.equals("")) {
            query.put("1023", date);
        } else if (endDateFlag.equals("0")) {
            query.put("1023", "");
        } else if (endDateFlag.equals("1")) {
            query.put("1023", date);
        }
    }

    @Override
    public void handleResponse(Request2 response, Response2 paramResponse) {
        super.handleResponse(response, paramResponse);
        Packet pkt = ((TradeResponse) paramResponse).getPacket();

        if (Packet.showFailToastIfNull(pkt, this)) {
            final QueryResult result = QueryResult.parse(pkt.getData());
            if (!result.isSuccess()) {
                showDialog(null, result.getMessage(), getString(R.string.confirm), null, new CommonDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        resetInput();
                    }
                }, null, null);
            } else {
                // Requests are matched by reference to the stored fields. After a successful
                // order, the contract number comes from field 1042 of row 0, and confirming the
                // dialog clears the entry.
                if (response == entrustRequest) { // 委托提交成功提示
                    String rq = "\t\t委托请求提交成功。合同号为：" + result.getString(0, "1042");
                    showDialog(null, rq, getString(R.string.confirm), null, new CommonDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            resetInput();
                        }
                    }, null, null);
                } else if (response == balanceRequest) { // 获取可用余额
                    updateBalance(result);
                } else if (response == gtBalanceRequest) {
                    updateBalance(result);
                }

            }
        }

    }

    /**
     * Builds the labels as market name plus element 1, then gives the spinner the index of a row
     * whose element 0 equals accountId. A match with element 2 equal to "1" stops the search.
     * Other matches keep scanning, so a later match wins. For example, matches at rows 1 ("0") and
     * 3 ("1") select row 3, while matches at 1 ("1") and 3 ("0") select row 1. With no match the
     * spinner is not changed.
     */
    private void selectAccount(String accountId) { // 设置缺省股东账户
        if (!TextUtils.isEmpty(accountId)) {
            if (accounts != null && !accounts.isEmpty()) {
                int count = accounts.size();
                ArrayList<String> acctList = new ArrayList<String>();
                for (int i = 0; i < count; i++) {
                    acctList.add(TradeSession.getMarketName(accounts.get(i)[0]) + " " + accounts.get(i)[1]);
                }
                for (int i = 0; i < count; i++) {
                    if (accounts.get(i)[0] != null && accounts.get(i)[0].equals(accountId)) {
                        String tens = accounts.get(i)[2];
                        if (tens != null && tens.equals("1")) {
                            accountSpinner.setData(acctList, i, true);
                            break;
                        } else {
                            accountSpinner.setData(acctList, i, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Every value is passed through Functions.nonNull before it is used, so string comparisons
     * later in the class work on these fields. A null map leaves them all unset.
     */
    private void fillProduct(Map<String, String> data) {
        if (data != null) {
            this.productCode = Functions.nonNull(data.get("1036")); // 基金代码
            this.continueFlag = Functions.nonNull(data.get("1688")); // 是否续做，0:不续做，1续做
            this.tradeName = Functions.nonNull(data.get("1004")); // 交易品种
            this.productName = Functions.nonNull(data.get("1037")); // 基金名称
            this.rate = Functions.nonNull(data.get("1683")); // 预期年化收益率
            this.maxRate = Functions.nonNull(data.get("1684")); // 最高利率
            this.days = Functions.nonNull(data.get("1686")); // 交易天数
            // An empty day count is replaced with "0" so that the BigDecimal in the interest
            // preview and the date range have a number to parse.
            if (TextUtils.isEmpty(days)) {
                days = "0";
            }
            this.credit = Functions.nonNull(data.get("1687")); // 可申购的额度
            this.entrustContinueFlag = Functions.nonNull(data.get("1688")); // 委托的标识是否续作 0：否，1：是
            this.minAmount = Functions.nonNull(data.get("1869")); // 最小交易金额
            // The minimum increment is read from field 1870 under gt flag 20 and from field 1383
            // otherwise.
            if (AppConfig.getGtFlag() == 20) {
                this.minIncrement = Functions.nonNull(data.get("1870")); // 最小递增
            } else {
                this.minIncrement = Functions.nonNull(data.get("1383")); // 最小递增
            }
            this.incrementFlag = Functions.nonNull(data.get("1996")); // 递增标识

            this.endDateFlag = Functions.nonNull(data.get("6174"));
            this.serialNo = Functions.nonNull(data.get("6002"));  // 上次交易请求序列号

            tradeNameTv.setText(tradeName);
            productTv.setText(productName + "(" + productCode + ")");

            maturityRateTv.setText(rate + "%");
            availableCreditTv.setText(credit);

            String tips = "";
            // Quantity mode shows a hint in lots for market 8635 and a plain minimum otherwise. In
            // amount mode, "元" is appended only when minAmount does not already contain it. Each
            // branch picks a different notice string.
            if (isQuantity) {
                String tip = "";
                if (8635 == AppConfig.getMarketFlag()) {
                    tip = "最少委托" + minAmount + "手，以" + minAmount + "手递增";
                    entrustEditText.setHint(tip);
                    tips = getResources().getString(R.string.investment_notice_bohai);
                } else {
                    tip = "最少买入" + minAmount;
                    entrustEditText.setHint(tip);
                    tips = getResources().getString(R.string.investment_notice3);
                }

            } else {
                String tip = "";
                if (!TextUtils.isEmpty(minAmount) && minAmount.contains("元")) {
                    tip = "最少买入" + minAmount;
                    entrustEditText.setHint(tip);
                    tips = getResources().getString(R.string.investment_notice2);
                } else {
                    tip = "最少买入" + minAmount + "元";
                    entrustEditText.setHint(tip);
                    tips = getResources().getString(R.string.investment_notice);
                }

            }
            // The chosen notice string is formatted with minAmount passed twice, filling up to two
            // placeholders.
            showTipTv.setText(String.format(tips, minAmount, minAmount));


            String latestDate = Functions.nonNull(data.get("6210"));
            String expectDate = Functions.nonNull(data.get("6209"));
            // The progress view is shown only when both field 6210 and field 6209 are present. The
            // first step shows today's trade date from TradeSession.
            if (TextUtils.isEmpty(latestDate) || TextUtils.isEmpty(expectDate)) {
                stepView.setVisibility(View.GONE);
            } else {
                stepView.setVisibility(View.VISIBLE);
                String holdDays = Functions.nonNull(data.get("6208"));
                dayTv.setText((TextUtils.isEmpty(holdDays) ? "--" : holdDays) + "天");
                loanDayTv.setText(formatDate(TradeSession.getDate(0)));
                availableDayTv.setText(formatDate(latestDate));
                desirableDayTv.setText(formatDate(expectDate));
            }

        }
    }

    /**
     * 格式化日期，不足6位时原样返回
     * 交易日 yyyyMMdd格式转为yyyy/MM/dd
     * 交易日 yyyyMd格式转为yyyy/M/d
     * 交易日 yyyyMdd格式转为yyyy/M/dd
     * 交易日 yyyyMMd格式转为yyyy/MM/d
     */
    private String formatDate(String tradeDate) {
        // The fifth character chooses the month width: "0" or "1" means two digits, anything else
        // means one. Everything after the month is the day. Input shorter than six characters is
        // returned unchanged.
        String formatDate = tradeDate;
        if (tradeDate.length() >= 6) {
            String tmpDate = "";
            String year = tradeDate.substring(0, 4);
            String tmpMonth = tradeDate.charAt(4) + "";
            String month = "";
            String day = "";
            if (tmpMonth.equals("0") || tmpMonth.equals("1")) {
                month = tradeDate.substring(4, 6);
                day = tradeDate.substring(6);
            } else {
                month = tradeDate.substring(4, 5);
                day = tradeDate.substring(5);

            }
            tmpDate = year + "/" + month + "/" + day;
            formatDate = tmpDate;
        }

        return formatDate;
    }

    /**
     * Updates the balance only when the reply has rows. It shows field 1078 of the first row and
     * leaves the old text if there are none.
     */
    private void updateBalance(QueryResult result) {
        if (result.getRowCount() > 0) {
            balanceTv.setText(Functions.nonNull(result.getString(0, "1078")));
        }
    }

    @Override
    public void netException(Request2 req, Exception e) {
        super.netException(req, e);
    }

    @Override
    public void handleTimeout(Request2 req) {
        super.handleTimeout(req);
    }

    /**
     * Called after any reply dialog is confirmed. It also zeroes the preview, because setting the
     * text fires the watcher only in amount mode.
     */
    private void resetInput() {// 重置输入框
        entrustEditText.setText("");
        expectedInterestTv.setText("0.00");
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // Button tag 0 closes the screen. Returning false leaves other handling of the header
        // click to the caller.
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void configureHeader(final Context paramContext, final DzhHeader.HeaderConfig paramHeaderConfig) {
        paramHeaderConfig.title = this.title;
        paramHeaderConfig.style = 40;
        paramHeaderConfig.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        this.header.refresh();
    }
}
