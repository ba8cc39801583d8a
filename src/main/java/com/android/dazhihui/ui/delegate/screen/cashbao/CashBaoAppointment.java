/*
 * Runs a form for booking a future bank transfer. init sets the default transfer date and sends
 * one query, either a signing-status query or a bank-list query, chosen by market flag.
 * handleResponse turns that reply into parallel per-row arrays (name, code, sub-code, currency
 * index) that back the bank spinner, and stores queryResult, which unlocks the submit button.
 * Submitting checks the amount and the date, shows a confirm dialog, and only its confirm button
 * calls submitAppointment. The date picker writes selectedYear, selectedMonth and selectedDay,
 * which updateDateText turns into a yyyyMMdd digit string.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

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
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 预约转账
 */
public class CashBaoAppointment extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    /** 查询结果集 */
    protected QueryResult queryResult;
    private EditText amountEdit;// 转账金额
    private Spinner bankSpinner;// 选择银行
    private EditText currencyEdit;// 选择币种
    private EditText dateEdit;// 预约转出日期
    private Button submitButton;// 申请按钮
    private DzhHeader header;
    private ArrayList<String> bankNames;
    private ArrayAdapter<String> bankAdapter;
    protected int unusedIndexB = 0;
    protected int unusedIndexC = 0;
    public String[][] stringTable = null;
    /** 整数数据 */
    public int[][] intTable = null;
    /**
     * These request references are kept so that handleResponse can tell replies apart by comparing
     * identity with the incoming request.
     */
    private TradeRequest bankListRequest;
    private TradeRequest elecSignQueryRequest;
    private TradeRequest appointmentRequest;
    // 币种名称数组
    private String[] currencyNames = { "人民币", "美元", "港币" };
    // 币种索引数组
    private int[] currencyIndexes;
    // 日期
    private int selectedYear;// 年选择值
    private int selectedMonth;// 月选择值
    private int selectedDay;// 日选择值
    // 银行编号数组
    private String[] bankCodes;
    /**
     * Parallel to bankCodes and to the spinner's bankNames: index i of each array describes
     * spinner row i, and all of them are rebuilt on each non-empty list reply.
     */
    private String[] bankSubCodes;
    /**
     * DatePicker reports a zero-based month, which is stored as is; updateDateText adds one when
     * it formats the text.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            CashBaoAppointment.this.selectedYear = year;
            CashBaoAppointment.this.selectedMonth = monthOfYear;
            CashBaoAppointment.this.selectedDay = dayOfMonth;
            CashBaoAppointment.this.updateDateText();
        }
    };

    private boolean initialized = false;
    private boolean loading = false;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.trade_cash_appointment);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);

        bankSpinner = (Spinner) findViewById(R.id.cash_xzyh_sp);
        bankNames = new ArrayList<String>();
        bankAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bankNames);
        bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bankSpinner.setAdapter(bankAdapter);
        bankSpinner.setPrompt("选择银行");
        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // currencyIndexes was clamped to 0..2 in handleResponse, so a row whose currency
                // code is 1 shows the second currency name.
                currencyEdit.setText(currencyNames[currencyIndexes[position]]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        this.amountEdit = (EditText) this.findViewById(R.id.cash_zzje_et);
        this.currencyEdit = (EditText) this.findViewById(R.id.cash_xzbz_et);
        this.dateEdit = (EditText) this.findViewById(R.id.cash_blrq_et);
        /* 取得当前日期 */
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // For flags 8647 and 8654 the text defaults to the session's next trade date, and the
        // picker's starting day moves one day past the device date; otherwise the session's
        // current date is used. The text comes from TradeSession, while the picker fields come
        // from the device clock.
        if (AppConfig.getMarketFlag() == 8647 || AppConfig.getMarketFlag() == 8654) {
            dateEdit.setText(TradeSession.getNextTradeDate());
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        } else {
            dateEdit.setText(TradeSession.getCurrentDate());
        }
        selectedYear = calendar.get(Calendar.YEAR);// 年
        // Calendar.MONTH is zero-based, which matches what DatePickerDialog expects.
        selectedMonth = calendar.get(Calendar.MONTH);// 月
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);// 日
        this.dateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is not checked in onCreateDialog, so any id opens the date picker.
                showDialog(1);
            }
        });
        this.submitButton = (Button) findViewById(R.id.cash_sq_bt);
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // queryResult is only set after a list reply with at least one row, so until then
                // the button just shows a waiting message.
                if (queryResult != null) {
                    /* 检验转账金额 */
                    String amount = amountEdit.getText().toString();
                    if (amount == null || amount.length() == 0) {
                        showErrorMessage(1);
                        return;
                    }
                    /* 检验预约日期 */
                    String date = dateEdit.getText().toString();
                    if (date == null || date.length() == 0) {
                        showErrorMessage(2);
                        return;
                    }
                    // The dates are compared as strings, which matches date order only for
                    // equal-width digit strings such as the yyyyMMdd text. Flag 8654 requires the
                    // next trade date or later (code 4). Every other flag, 8647 included, requires
                    // the current date or later (code 3).
                    if (AppConfig.getMarketFlag() == 8654) {
                        if (date.compareTo(TradeSession.getNextTradeDate()) < 0) {
                            showErrorMessage(4);
                            return;
                        }
                    } else if (date.compareTo(TradeSession.getCurrentDate()) < 0) {
                        showErrorMessage(3);
                        return;
                    }
                    // The confirm text reads the spinner's selected row; nothing is sent unless
                    // the user presses confirm.
                    String msgContent = "银行名称:" + bankSpinner.getSelectedItem().toString() + "\n";
                    msgContent += "转账金额:" + amountEdit.getText().toString() + "\n";
                    msgContent += "预约转出日期:" + dateEdit.getText().toString() + "\n";
                    msgContent += "是否确认转账";
                    CommonDialog dlg = new CommonDialog();
                    String title = CashBaoAppointment.this.getResources().getString(R.string.CashBaoMenu_YYQK);
                    dlg.setMessage(title);
                    dlg.setContentText(msgContent);
                    dlg.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {

                        @Override
                        public void onListener() {
                            submitAppointment();

                        }
                    });
                    dlg.setCancelButton(getString(R.string.cancel), null);
                    dlg.showDialog(CashBaoAppointment.this);
                } else {
                    showMessage("　　数据请求中……");
                }
            }
        });
        if (AppConfig.getMarketFlag() == 8647) {
            this.queryElecSign();
        } else {
            this.requestBankList();

        }
    }

    /**
     * 输入数据错误的提示,提示用户输入或选择正确的数据
     * 
     * @param code
     *            1:输入转账金额 2:选择预约转出日期 3:预约日期需大于等于当日 4:需选择下一交易日
     */
    public void showErrorMessage(int code) {
        // Codes other than 1 to 4 show nothing.
        if (code == 1) {
            showMessage("　　请输入转账金额！");

        } else if (code == 2) {
            showMessage("　　请选择预约转出日期！");
        } else if (code == 3) {
            showMessage("　　预约转出日期大于等于当日！");
        } else if (code == 4) {
            showMessage("　　请选择下一交易日的交易时间进行下单，否则为无效委托！");
        }
    }

    /**
     * 返回两位数字的字符串
     */
    private static String formatTwoDigits(int value) {
        // Pads one-digit values with a zero, so 5 becomes "05" and 12 stays "12"; a four-digit
        // year passes through unchanged.
        return value >= 10 ? String.valueOf(value) : "0" + String.valueOf(value);
    }

    /**
     * 刷新预约日期显示
     */
    private void updateDateText() {
        // For example, a month index of 0 and day 7 append "01" and then "07" after the year,
        // giving an eight-digit date string.
        this.dateEdit.setText(new StringBuilder().append(formatTwoDigits(selectedYear)).append(formatTwoDigits(selectedMonth + 1))
                .append(formatTwoDigits(selectedDay)));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Android's managed dialogs build the dialog for an id once and reuse it on later
        // showDialog calls, so the picker opens at the values held when it was first created.
        Dialog dateDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, this.dateSetListener, selectedYear, selectedMonth,
                selectedDay);
        dateDialog.setTitle("请选择保留日期");
        if (AppConfig.getMarketFlag() == 8647)// 不能选择当天及之前的日期
        {
            Date current = new Date();
            long curTime = current.getTime();
            // Converts to whole seconds, dropping the millisecond part, and adds 86400 seconds
            // (one day); for example, 1000500 ms becomes 1000 s, then 87400 s, then 87400000 ms.
            curTime = (curTime / 1000) + 86400;
            curTime = curTime * 1000;
            current.setTime(curTime);
            ((DatePickerDialog) dateDialog).getDatePicker().setMinDate(current.getTime());
        }
        return dateDialog;
    }

    /**
     * 请求银行列表信息
     */
    public void requestBankList() {
        // Sends query 12092 with no extra fields; the reply is parsed by the bankListRequest
        // branch of handleResponse.
        QueryResult result = TradeSession.createQuery("12092");
        Packet[] packets = { new Packet(result.build()) };
        bankListRequest = new TradeRequest(packets);
        registRequestListener(bankListRequest);
        sendRequest(bankListRequest, true);
    }

    /**
     * 银证签约查询
     */
    public void queryElecSign() {
        // When not logged in, nothing is sent and queryResult stays null, so submit keeps showing
        // the waiting message.
        if (TradeSession.isLoggedIn()) {
            String functionId = "11130";
            QueryResult result = TradeSession.createQuery(functionId);
            Packet[] packets = { new Packet(result.build()) };
            elecSignQueryRequest = new TradeRequest(packets);

            registRequestListener(elecSignQueryRequest);
            sendRequest(elecSignQueryRequest, true);
        }

    }

    /**
     * 填写申请资料后提交
     */
    public void submitAppointment() {
        // The amount is sent under two keys. ArrayAdapter reports an item's id as its position, so
        // the selected id picks the same row of bankCodes and bankSubCodes that the spinner shows.
        QueryResult result = TradeSession.createQuery("12312").put("1192", amountEdit.getText().toString()).put("1287", this.dateEdit.getText().toString())
                .put("1737", amountEdit.getText().toString()).put("1186", bankCodes[(byte) bankSpinner.getSelectedItemId()])
                .put("1800", bankSubCodes[(byte) bankSpinner.getSelectedItemId()]);
        Packet[] packets = { new Packet(result.build()) };
        appointmentRequest = new TradeRequest(packets);
        registRequestListener(appointmentRequest);
        sendRequest(appointmentRequest, true);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        Packet pack = ((TradeResponse) response).getPacket();
        // Parsing continues only when showFailToastIfNull returns true for the packet.
        if (Packet.showFailToastIfNull(pack, this)) {
            // Both queries are read with the same row layout and feed the same spinner.
            if (request == bankListRequest || request == elecSignQueryRequest) {
                QueryResult queryResult = QueryResult.parse(pack.getData());
                if (!queryResult.isSuccess()) {
                    showMessage(queryResult.getMessage());
                } else {
                    int recCount = queryResult.getRowCount();
                    // A successful reply with zero rows changes nothing: the spinner stays empty
                    // and submit stays blocked.
                    if (recCount > 0) {
                        this.queryResult = queryResult;
                        String bankNameList[] = new String[recCount];
                        String signStatus[] = new String[recCount];
                        bankSubCodes = new String[recCount];
                        bankCodes = new String[recCount];
                        currencyIndexes = new int[recCount];
                        for (int index = 0; index < bankNameList.length; index++) {
                            // 解析银行名称
                            bankNameList[index] = queryResult.getString(index, "1187");
                            if (bankNameList[index] == null) {
                                bankNameList[index] = "";
                            }
                            // 解析银行代码
                            bankCodes[index] = queryResult.getString(index, "1186");
                            if (bankCodes[index] == null) {
                                bankCodes[index] = "";
                            }
                            // 解析银行子类型
                            bankSubCodes[index] = queryResult.getString(index, "1800");
                            if (bankSubCodes[index] == null) {
                                bankSubCodes[index] = "";
                            }
                            // 解析币种
                            currencyIndexes[index] = queryResult.getInt(index, "1028");
                            // An out-of-range currency code falls back to 0, so the currencyNames
                            // lookup stays in bounds; for example, 5 becomes 0.
                            if (currencyIndexes[index] < 0 || currencyIndexes[index] >= currencyNames.length) {
                                currencyIndexes[index] = 0;
                            }
                            if (AppConfig.getMarketFlag() == 8647) {
                                String tempString = Functions.nonNull(queryResult.getString(index, "1017"));
                                // Keeps the last two characters of field 1017, or the whole string
                                // if it is shorter; "7" gives begin 0 and stays "7". The label
                                // becomes "name (xx currency)".
                                int begin = Math.max(0, tempString.length() - 2);
                                tempString = tempString.substring(begin, tempString.length());
                                bankNameList[index] += " (" + tempString + currencyNames[currencyIndexes[index]] + ")";
                            }
                            // 解析签约状态
                            signStatus[index] = queryResult.getString(index, "1415");
                            if (signStatus[index] == null) {
                                // A missing sign status defaults to "0", so that row is never
                                // chosen by the default-selection loop below.
                                signStatus[index] = "0";
                            }
                            // The adapter wraps this same list, so notifyDataSetChanged makes the
                            // new names appear in the spinner.
                            this.bankNames.add(bankNameList[index]);
                        }
                        bankAdapter.notifyDataSetChanged();
                        // 选择默认的选项
                        if (signStatus.length > 1) {
                            for (int index = 0; index < signStatus.length; ++index) {
                                if (signStatus[index].equals("1")) {
                                    bankSpinner.setSelection(index);// 设置默认选中的项
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (request == appointmentRequest) {
                QueryResult queryResult = QueryResult.parse(pack.getData());
                if (!queryResult.isSuccess()) {
                    showMessage(queryResult.getMessage());
                } else {
                    // On success, field 1208 of the first row is shown, or an empty string if it
                    // is absent.
                    String orderId = queryResult.getString(0, "1208");
                    if (orderId == null) {
                        orderId = "";
                    }
                    showMessage(orderId, true);
                }

            }
        }

    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        // Tag 0 closes the screen; every tag returns true.
        switch ((Integer) view.getTag()) {
        case 0:
            finish();
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.title = getResources().getString(R.string.CashBaoMenu_YYQK);
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        final DzhHeader header = this.header;
        // Refreshes the header so it follows the new theme.
        header.refresh();
    }

}
