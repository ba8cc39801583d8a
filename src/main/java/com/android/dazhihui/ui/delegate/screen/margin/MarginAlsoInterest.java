/*
 * Lets the user pick a margin contract and submit an interest repayment against it, filling the
 * form from trade queries. On start the layout is adapted, the form is cleared and a capital query
 * is sent. The contract button opens MarginQueryActivity, whose result sets contractSerial and
 * triggers a contract query that fills the available and needed amounts. The repay button
 * validates input, asks for confirmation and then sends the repayment request. All three requests
 * share handleResponse, which tells them apart by comparing the request object with the stored
 * fields, and each repayment reply triggers a fresh capital query.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Arrays;
import java.util.List;

public class MarginAlsoInterest extends DelegateBaseActivity implements View.OnClickListener,
        DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private Button contractButton;
    private EditText needRepay;
    private EditText availableCapital;
    private EditText repayAmount;
    private DropDownEditTextView3 currencySpinner;
    private DzhHeader header;
    private Button repayButton;
    /**
     * Single-entry currency list that feeds the drop-down; its selected position is sent under key
     * "1028" when repaying.
     */
    public static String[] currencies = {"人民币"};
    private TradeRequest repayRequest;
    private TradeRequest contractRequest;
    private TradeRequest capitalRequest;
    /**
     * Serial of the chosen contract; empty means none is chosen, which checkInput rejects and
     * resetForm restores.
     */
    private String contractSerial = "";

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.margin_entrust2_fragment);

        // initViews must run first because resetForm writes to contractButton and the edit texts
        // that initViews looks up.
        initViews();
        resetForm();
        queryCapitalInfo();
    }

    /**
     * Reuses a shared entrust layout: it shows the repay-type block, the title and the repay
     * section, hides the stock spinner and the all button, and wires the contract and repay
     * buttons to onClick.
     */
    private void initViews() {
        findViewById(R.id.AlsoType).setVisibility(View.VISIBLE);
        findViewById(R.id.spinner1).setVisibility(View.GONE);
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setVisibility(View.VISIBLE);
        textView.setText("选择合约还利息");
        header = (DzhHeader) findViewById(R.id.trade_header);
        header.setVisibility(View.VISIBLE);
        header.setup(this, this);
        findViewById(R.id.ll_zjhk).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_all).setVisibility(View.GONE);

        contractButton = (Button) findViewById(R.id.button1);
        contractButton.setVisibility(View.VISIBLE);
        contractButton.setOnClickListener(this);
        currencySpinner = (DropDownEditTextView3) findViewById(R.id.sp_bz);
        List<String> dataSource = new ArrayList<String>();
        dataSource.addAll(Arrays.asList(currencies));
        currencySpinner.setEditable(false);
        // Read-only drop-down that preselects index 0.
        currencySpinner.setData((ArrayList) dataSource, 0, true);
        availableCapital = (EditText) findViewById(R.id.et_ava_captial);
        needRepay = (EditText) findViewById(R.id.et_need_back);
        // The needed amount only comes from the contract query reply, so the user can neither edit
        // nor focus this field.
        needRepay.setEnabled(false);
        needRepay.setFocusable(false);
        repayAmount = (EditText) findViewById(R.id.et_hkje);
        repayButton = (Button) findViewById(R.id.btn_zjhk);
        repayButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Repay submits only after checkInput passes and the user confirms; the contract button
        // opens the debt query screen so a contract can be picked.
        if (v.getId() == R.id.btn_zjhk) {
            if (checkInput()) {
                showConfirmDialog();
            }
        } else if (v.getId() == R.id.button1) {
            // These extras configure MarginQueryActivity; the picked contract comes back through
            // onActivityResult with result code 1.
            Bundle bundle = new Bundle();
            bundle.putInt("id_Mark", 12416);
            bundle.putInt("mark_type", 1);
            bundle.putString("name_Mark", "信用负债查询");
            bundle.putInt("hk_type", 2);
            Intent intent = new Intent(this, MarginQueryActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
            // Clearing the form right after launch drops the previous contract, so if the picker
            // returns without a result the serial stays empty and checkInput blocks submission.
            resetForm();
        }
    }

    private void showConfirmDialog() {
        // The confirmation text lists currency, available, needed and repay amounts, read from the
        // fields as they are now.
        StringBuilder builder = new StringBuilder();
        builder.append("币        种：").append(currencySpinner.getCurrentItem()).append("\n")
                .append("可用金额：").append(availableCapital.getText().toString()).append("\n")
                .append("需还款额：").append(needRepay.getText().toString()).append("\n")
                .append("还款金额：").append(repayAmount.getText().toString());
        CommonDialog dialog = new CommonDialog();
        dialog.setMessage("您确认委托么？");
        dialog.setContentText(builder.toString());
        dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {

            @Override
            public void onListener() {
                // submitRequest must run before resetForm, since it reads repayAmount and
                // contractSerial, which resetForm clears.
                submitRequest();
                resetForm();
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showDialog(this);
    }

    /**
     * Returns true only when a contract serial is set and a repay amount is entered, showing a
     * centered long toast for the first missing item; the amount is not checked for format or
     * range.
     */
    private boolean checkInput() {
        boolean flag = false;
        if (TextUtils.isEmpty(contractSerial)) {
            Toast toast = Toast.makeText(this, "请选择合约编号", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (TextUtils.isEmpty(repayAmount.getText().toString())) {
            Toast toast = Toast.makeText(this, "请输入还款金额", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Clears the contract choice and the amounts but leaves availableCapital, which only the query
     * replies update.
     */
    private void resetForm() {
        contractButton.setText("选择合约编号");
        needRepay.setText("");
        repayAmount.setText("");
        contractSerial = "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 with a non-empty "alse_serialnum" extra selects a contract; the
        // request code is not checked, and any other result leaves the form as resetForm left it.
        switch (resultCode) {
            case 1:
                if (data != null && data.getExtras() != null) {
                    contractSerial = data.getExtras().getString("alse_serialnum");
                    if (!TextUtils.isEmpty(contractSerial)) {
                        contractButton.setText("合约号:" + contractSerial);
                        queryContractDetail();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds one packet for function "12026" with the entered amount, the currency position, the
     * contract serial and fixed values for the other keys, then registers and sends it; the reply
     * is handled in the repayRequest branch of handleResponse.
     */
    private void submitRequest() {
        QueryResult result = TradeSession.createQuery("12026").put("1019", "").put("1021", "")
                .put("1003", "")
                .put("1036", "")
                .put("1041", repayAmount
                        .getText().toString())
                .put("1040", "")
                .put("1028", currencySpinner.getSelectedItemPosition())
                .put("1221", contractSerial)
                .put("1026", 5).put("1558", "2");

        Packet[] packets = new Packet[1];
        packets[0] = new Packet(result.build());
        repayRequest = new TradeRequest(packets);
        registRequestListener(repayRequest);
        sendRequest(repayRequest, true);
    }

    /**
     * Differs from queryCapitalInfo only by adding the contract serial under "1221"; its reply
     * fills both the available and the needed amount.
     */
    private void queryContractDetail() {
        QueryResult result = TradeSession.createQuery("12124").put("1019", "").put("1021", "")
                .put("1036", "").put("1041", "0").put("1026", "5").put("1558", "2")
                .put("1221", contractSerial);

        Packet[] packets = new Packet[1];
        packets[0] = new Packet(result.build());
        contractRequest = new TradeRequest(packets);
        registRequestListener(contractRequest);
        sendRequest(contractRequest, true);
    }

    /**
     * Query "12124" without a contract; its reply updates only availableCapital. It is sent at
     * start and after every repayment reply.
     */
    private void queryCapitalInfo() {
        QueryResult result = TradeSession.createQuery("12124").put("1019", "").put("1021", "")
                .put("1036", "").put("1041", "0").put("1026", "5").put("1558", "2");

        Packet[] packets = new Packet[1];
        packets[0] = new Packet(result.build());
        // Each call replaces capitalRequest, so a reply to an earlier capital query no longer
        // matches in handleResponse and is ignored.
        capitalRequest = new TradeRequest(packets);
        registRequestListener(capitalRequest);
        sendRequest(capitalRequest, true);
    }

    @Override
    public void handleResponse(Request2 req, Response2 response) {
        super.handleResponse(req, response);
        super.handleResponse(req, response);
        // Replies are routed by identity against the three stored requests, and processing
        // continues only when showFailToastIfNull returns true for the packet.
        if (response != null) {
            Packet data = ((TradeResponse) response).getPacket();
            if (Packet.showFailToastIfNull(data, this)) {
                if (req == contractRequest) {
                    QueryResult result = QueryResult.parse(data.getData());
                    if (!result.isSuccess()) {
                        showMessage(result.getMessage());
                    } else {
                        // Row 0 field "1462" goes to availableCapital and field "1568" goes to
                        // needRepay, each passed through Functions.nonNull before display.
                        String capitalAmount = Functions
                                .nonNull(result.getString(0, "1462"));
                        String needRepay = Functions
                                .nonNull(result.getString(0, "1568"));
                        availableCapital.setText(capitalAmount);
                        this.needRepay.setText(needRepay);
                    }
                } else if (req == capitalRequest) {
                    QueryResult result = QueryResult.parse(data.getData());
                    if (!result.isSuccess()) {
                        showMessage(result.getMessage());
                    } else {
                        String capitalAmount = Functions
                                .nonNull(result.getString(0, "1462"));
                        availableCapital.setText(capitalAmount);
                    }
                } else if (req == repayRequest) {
                    QueryResult result = QueryResult.parse(data.getData());
                    // On success, row 0 field "1042" is appended to the message; whether it
                    // succeeds or fails, the capital is queried again so the available amount
                    // follows the repayment attempt.
                    if (result.isSuccess()) {
                        showMessage("　　委托请求提交成功。" + result.getString(0, "1042"));
                    } else {
                        showMessage(result.getMessage());
                    }
                    queryCapitalInfo();
                }
            }
        }
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // Tag 0 closes the screen; the tag must be an Integer since it is unboxed for the switch.
        // False is returned for every tag.
        switch ((Integer) v.getTag()) {
            case 0:
                finish();
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    public void configureHeader(Context ctx, DzhHeader.HeaderConfig config) {
        // Sets the header's style, its listener and a title taken from a string resource.
        config.style = 0x28;
        config.listener = this;
        config.title = getResources().getString(R.string.MarginMenuMain_ZJHLXFY);
    }

    @Override
    public void setHeader(DzhHeader header) {
        // Replaces the header found in initViews, which applyTheme then refreshes.
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        // The header is refreshed after the base theme is applied, so it follows the new screen
        // state.
        header.refresh();
    }
}
