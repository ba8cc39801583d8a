/*
 * Lets the user repay margin interest and fees. On start it sends one query, and the reply fills
 * payableAmounts and the display fields, and only then sets up the repay-type spinner; until that
 * reply arrives doSure refuses to go on. The spinner position selectedIndex indexes
 * repayTypeLabels and payableAmounts together, and it is mapped to the 1558 code when a repayment
 * is sent. The sure button checks the typed amount against the chosen payable and opens a confirm
 * dialog, and only that dialog's confirm button sends the repayment request; replies are told
 * apart by comparing them with the stored request objects.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import com.android.dazhihui.ui.widget.DropDownEditTextView3;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;

/**
 * 融资融券-利息归还
 */
public class PayMarginInterest extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener,
        DzhHeader.HeaderCallback {
    /**
     * 还款类型
     */
    private final String[] repayTypeNames = {"全部归还", "仅还利息", "仅还费用"};

    /**
     * Indexed like repayTypeNames; the chosen entry becomes the text of repayLabel.
     */
    private final String[] repayTypeLabels = {"息费总额:\t", "应还利息:\t", "应还费用:\t"};

    /**
     * 还款方式
     */
    private int selectedIndex;

    /**
     * 按还款类型顺序保存的应还金额
     */
    private String[] payableAmounts;

    private DzhHeader header;

    /**
     * 应还款标签
     */
    private TextView repayLabel;

    private TextView interestValue;

    private TextView payableInterestValue;

    private TextView payableFeeValue;

    private TextView payableOtherValue;

    /**
     * 资金账号
     */
    private EditText accountInput;

    /**
     * 还款金额
     */
    private EditText amountInput;

    /**
     * 应还款
     */
    private EditText repayAmountInput;

    private EditText otherInput;

    /**
     * 重置
     */
    private Button cancelButton;

    /**
     * 确定
     */
    private Button sureButton;

    /**
     * 还款类型选择器
     */
    private DropDownEditTextView3 repayTypeSpinner;

    /**
     * Kept so handleResponse can recognise the query reply by reference.
     */
    private TradeRequest queryRequest;
    /**
     * Replaced on every confirmed repayment, so only the reply to the latest one is matched.
     */
    private TradeRequest repayRequest;

    /**
     * Views are looked up before the listeners and the query are set up, because the click
     * handlers and the query reply both write into them.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.paymargininterest_layout);
        initViews();
        initListeners();
        queryInterest();
    }

    private void initViews() {
        header = (DzhHeader) findViewById(R.id.trade_header);
        header.setVisibility(View.VISIBLE);
        header.setup(this, this);
        repayLabel = (TextView) findViewById(R.id.TextView4);
        interestValue = (TextView) findViewById(R.id.list_value1);
        payableInterestValue = (TextView) findViewById(R.id.list_value2);
        payableFeeValue = (TextView) findViewById(R.id.list_value3);
        payableOtherValue = (TextView) findViewById(R.id.list_value4);
        accountInput = (EditText) findViewById(R.id.EditText1);
        amountInput = (EditText) findViewById(R.id.EditText3);
        repayAmountInput = (EditText) findViewById(R.id.EditText4);
        otherInput = (EditText) findViewById(R.id.EditText5);
        sureButton = (Button) findViewById(R.id.sure);
        cancelButton = (Button) findViewById(R.id.cancel);
        repayTypeSpinner = (DropDownEditTextView3) findViewById(R.id.Spinner2);
        repayTypeSpinner.setEditable(false);
    }

    private void initListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reset clears only the typed amount; the queried values and the chosen type stay
                // as they are.
                clearAmountInput();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doSure();
            }
        });
    }

    /**
     * 还款类型选择器
     */
    private void initRepayTypeSpinner() {

        ArrayList<String> itemList = new ArrayList<String>();
        for (int i = 0; i < repayTypeNames.length; i++) {
            itemList.add(repayTypeNames[i]);
        }
        repayTypeSpinner.setOnItemChangeListener(new DropDownEditTextView3.OnItemChangeListener() {

            @Override
            public void onItemChange(String item, int position) {
                // position indexes both parallel arrays: picking 仅还利息 (1) shows 应还利息 and copies
                // payableAmounts[1] into repayAmountInput.
                repayLabel.setText(repayTypeLabels[position]);
                selectedIndex = position;
                if (payableAmounts != null && payableAmounts[position] != null) {
                    repayAmountInput.setText(payableAmounts[position]);
                }
                // An amount typed for the previous type is dropped, so it is not carried over to a
                // type with a different payable.
                clearAmountInput();
            }
        });
        repayTypeSpinner.setData(itemList, 0, true);
    }

    /**
     * Checks run in this order: payable info present, amount typed, amount numeric, payable
     * numeric, amount not zero, amount not above the payable; the first failure shows its message
     * and stops. Example: with a payable of "100.50", an input of "120" is refused and an input of
     * "50" opens the confirm dialog.
     */
    private void doSure() {
        if (payableAmounts == null) {
            showMessage("  未取得应还款信息！");
            return;
        }

        String repayAmountStr = amountInput.getText().toString();
        if (repayAmountStr.length() == 0) {
            showMessage("  请输入还款金额！");
            return;
        }

        // Text that is not a number, such as ".", is refused with a message.
        double v;
        try {
            v = Double.valueOf(repayAmountStr);
        } catch (NumberFormatException e) {
            showMessage("  请输入正确的还款金额！");
            return;
        }
        double m;
        try {
            // A payable that the server sent as non-numeric text is reported as missing info
            // instead of throwing.
            m = Double.valueOf(payableAmounts[selectedIndex]);
        } catch (NumberFormatException e) {
            showMessage("  未取得应还款信息！");
            return;
        }
        if (v == 0) {
            showMessage("  输入金额不能为0！");
            return;
        }
        if (v > m) {
            showMessage("  还款金额不能大于应还金额！");
            return;
        }

        showConfirmDialog();
    }

    public void showConfirmDialog() {
        StringBuilder contentBuilder = new StringBuilder();
        contentBuilder.append("资金账号：");
        contentBuilder.append(accountInput.getText().toString());
        contentBuilder.append("\n还款类型：");
        contentBuilder.append(repayTypeSpinner.getCurrentItem());
        contentBuilder.append("\n还款金额：");
        contentBuilder.append(amountInput.getText().toString());
        contentBuilder.append("\n是否交易?");
        final CommonDialog dialog = new CommonDialog();
        dialog.setMessage("您确认付款吗？");
        dialog.setContentText(contentBuilder.toString());
        dialog.setConfirmButton("确定", new CommonDialog.DialogListener() {

            @Override
            public void onListener() {
                // sendRepayRequest reads the amount field itself, so it must run before
                // clearAmountInput empties it.
                sendRepayRequest();
                clearAmountInput();
            }
        });
        dialog.setCancelButton("取消", new CommonDialog.DialogListener() {

            @Override
            public void onListener() {
                dialog.dismiss();
            }
        });
        dialog.showDialog(this);
    }

    /**
     * 清除还款金额
     */
    private void clearAmountInput() {
        amountInput.setText("");
    }

    /**
     * 发送还款指令
     */
    private void sendRepayRequest() {
        // Maps the spinner position to the 1558 value: 0 (全部归还) → 0, 1 (仅还利息) → 2, 2 (仅还费用) → 1;
        // any other position keeps 0.
        int hkzl = 0;
        switch (selectedIndex) {
        case 0:
            hkzl = 0;
            break;
        case 1:
            hkzl = 2;
            break;
        case 2:
            hkzl = 1;
            break;
        }
        // The 1019, 1021, 1036 and 1040 fields are sent as empty strings; only 1041, the typed
        // amount, and 1558 change between requests.
        String gddm = "";
        String zqdm = "";
        String th = "";
        String hkje = amountInput.getText().toString();
        String realName = "";

        QueryResult result = TradeSession.createQuery("12026").put("1026", "7").put("1019", gddm)
                .put("1021", zqdm).put("1036", th).put("1041", hkje).put("1040", realName).put("1558", hkzl);
        // 发送数据

        Packet[] requests_frontgz = new Packet[] {new Packet(result.build())};

        repayRequest = new TradeRequest(requests_frontgz);
        registRequestListener(repayRequest);
        sendRequest(repayRequest, true);
    }

    /**
     * 查询应还款信息
     */
    private void queryInterest() {
        // The reply, handled in handleResponse, is the only place where payableAmounts and the
        // spinner get set.
        QueryResult result = TradeSession.createQuery("12472").put("1552", "1");

        Packet[] requests_frontgz = new Packet[] {new Packet(result.build())};

        queryRequest = new TradeRequest(requests_frontgz);
        registRequestListener(queryRequest);
        sendRequest(queryRequest, true);
    }

    /**
     * Both requests are answered here and told apart by reference. Each needs a successful result
     * with at least one row; otherwise the server message or 数据异常 is shown.
     */
    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        final Packet data = ((TradeResponse) response).getPacket();
        // When the packet check fails nothing below runs, so neither the query reply nor the
        // repayment reply is handled.
        if (!Packet.showFailToastIfNull(data, this)) {
            return;
        }

        if (request == queryRequest) {
            QueryResult result = QueryResult.parse(data.getData());
            if (!result.isSuccess()) {
                showMessage(result.getMessage());
            } else if (result.getRowCount() == 0) {
                showMessage("数据异常");
            } else {

                String interest = Functions.nonNull(result.getString(0, "1017"));
                String otherMoney = Functions.nonNull(result.getString(0, "1078"));

                // 应还款
                String repayInterest = Functions.nonNull(result.getString(0, "1986"));
                String repayFree = Functions.nonNull(result.getString(0, "1987"));
                String repayOther = Functions.nonNull(result.getString(0, "1988"));

                // Stored in repay-type order so that payableAmounts[selectedIndex] pairs each
                // choice with its field: 1986 for 全部归还, 1987 for 仅还利息, 1988 for 仅还费用.
                payableAmounts = new String[3];
                payableAmounts[0] = repayInterest;
                payableAmounts[1] = repayFree;
                payableAmounts[2] = repayOther;
                interestValue.setText(interest);
                accountInput.setText(interest);
                otherInput.setText(otherMoney);
                payableInterestValue.setText(repayInterest);
                payableFeeValue.setText(repayFree);
                payableOtherValue.setText(repayOther);

                // Set up after payableAmounts is filled, so a selection can copy its payable into
                // repayAmountInput.
                initRepayTypeSpinner();
            }
        } else if (request == repayRequest) {
            QueryResult result = QueryResult.parse(data.getData());
            if (!result.isSuccess()) {
                showMessage(result.getMessage());
            } else if (result.getRowCount() == 0) {
                showMessage("数据异常");
            } else {
                // Shows the 1042 field of the first row as the outcome.
                showMessage("操作结果：" + result.getString(0, "1042"));
            }
        }
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // The tag is cast to int, so it must be an Integer. Tag 0 closes the screen, other tags do
        // nothing, and false is returned either way.
        switch ((int) (v.getTag())) {
            case 0 :
                finish();
                break;
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.listener = this;
        config.title = getResources().getString(R.string.MarginMenuMain_GHRQLX);
    }

    @Override
    public void setHeader(DzhHeader h) {
        // Replaces the header found in initViews with the instance passed in; applyTheme refreshes
        // whichever one is stored.
        this.header = h;
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        header.refresh();
    }
}
