/*
 * Runs the margin-account credit-limit adjustment screen. refresh() asks the server whether the
 * client may adjust and, if so, loads the ratio and the current financing and short-selling
 * limits. Typing the day's deposit fills in the total and splits it evenly between the two new
 * limits. Pressing the button checks that the two limits add up to the total, shows a confirmation
 * dialog, then sends the adjustment. Both requests come back through handleResponse, which tells
 * them apart by the stored request objects and fills the kthx, ratio and limit fields that the
 * other methods read.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.math.BigDecimal;

/**
 * 信用额度调整
 */
public class MarginCreditChangeEntrustAll_GY extends TradeTabViewBaseFragment {
    private EditText et_drcrzj; // 当日存入资金
    private EditText et_tzzed; // 调整总额度
    private EditText et_edxs; // 额度系数
    private EditText et_xrzed; // 融资额度
    private EditText et_xrqed; // 融券额度
    private EditText et_xzrzed; // 本次申请融资额度
    private EditText et_xzrqed; // 本次申请融券额度
    private Button btn;

    /**
     * Responses are matched by object identity against these two fields in handleResponse, so each
     * must hold the request actually sent until its reply arrives.
     */
    private TradeRequest requestQueryLimit = null; // 获取调权限接口
    private TradeRequest requestSubmitChange = null; // 调整融资融券额度

    /**
     * Read from the hosting activity's intent extras and sent with the submit request only when it
     * is non-null.
     */
    private String menuCode;

    /**
     * Filled only by a successful query reply whose adjust flag is "1". Until then the deposit
     * watcher does not compute anything.
     */
    private String ratio; // 额度系数
    private String allXrzEd;
    private String allXrqEd;
    /**
     * Gate for confirmChange: any value other than "1", including the unset initial value, makes
     * the button do nothing.
     */
    private String kthx; // 可调整标志

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be bound before initListeners runs, because it attaches listeners to
        // et_drcrzj and btn.
        View mView = inflater.inflate(R.layout.margin_credit_change_entrust_guoyuan, null);
        initViews(mView);
        initListeners();
        super.onInitData();
        return mView;
    }


    @Override
    public void refresh() {
        queryAdjustLimit();
    }

    private void initViews(View mView) {
        et_drcrzj = (EditText) mView.findViewById(R.id.et_drcrzj);
        et_tzzed = (EditText) mView.findViewById(R.id.et_tzzed);
        et_edxs = (EditText) mView.findViewById(R.id.et_edxs);
        et_xrzed = (EditText) mView.findViewById(R.id.et_xrzed);
        et_xrqed = (EditText) mView.findViewById(R.id.et_xrqed);
        et_xzrzed = (EditText) mView.findViewById(R.id.et_xzrzed);
        et_xzrqed = (EditText) mView.findViewById(R.id.et_xzrqed);
        btn = (Button) mView.findViewById(R.id.btn);
    }

    private boolean initListeners() {
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            menuCode = bundle.getString("sdxjym");
        }
        et_drcrzj.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // 根据当日存入资金、额度系数乘计算总额度并设置融资、融券自动分配
                String defaultDrcrzj = et_drcrzj.getText().toString();
                // Empty text and a lone "." are skipped because new BigDecimal would throw on
                // them. When the deposit field is cleared, the derived fields keep their last
                // values.
                if (defaultDrcrzj.length() != 0 && !defaultDrcrzj.equals(".") && Functions.nonNull(ratio).length() != 0) {
                    BigDecimal bigGet = new BigDecimal(defaultDrcrzj);
                    BigDecimal bigRatio = new BigDecimal(ratio);
                    // Example: deposit "1000" times ratio "1.5" gives 1500.0, and each half below
                    // becomes 750.0. BigDecimal keeps both results exact, so an odd total such as
                    // 1501.5 splits into 750.75 each.
                    BigDecimal bigTotal = bigGet.multiply(bigRatio);
                    et_tzzed.setText(bigTotal.toString());
                    et_xzrzed.setText(bigTotal.divide(new BigDecimal(2)) + "");
                    et_xzrqed.setText(bigTotal.divide(new BigDecimal(2)) + "");
                }
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmChange();
            }
        });
        return true;
    }

    private void confirmChange() {
        // 确定调整各项金额校验
        if (Functions.nonNull(kthx).equals("1")) {
            // Each of the three user fields and the total field must be non-empty and not just ".",
            // since their values are parsed as numbers below.
            if (et_drcrzj.getText().length() != 0 && !et_drcrzj.getText().toString().equals(".") && et_xzrzed.getText().length() != 0 && !et_xzrzed.getText().toString().equals(".") && et_xzrqed.getText().length() != 0 && !et_xzrqed.getText().toString().equals(".") && et_tzzed.getText().length() != 0 && !et_tzzed.getText().toString().equals(".")) {
                // 本次申请融资额度+融券额度须等于调整总额度
                float fSum = new BigDecimal(et_tzzed.getText().toString()).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                // Both sides are rounded to two decimals before comparing. With a total of 1500.0,
                // the user may change the halves to 800 and 700 and still pass, but 800 and 600
                // brings up the mismatch warning.
                float fR = Functions.add(et_xzrzed.getText().toString(), et_xzrqed.getText().toString()).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                if (fR != fSum) {
                    CommonDialog cd = new CommonDialog();
                    cd.setMessage(getResources().getString(R.string.warn));
                    cd.setContentText("  您申请的融资额度+融券额度≠融资融券调整总额度，请重新调整！");
                    cd.setConfirmButton(getResources().getString(R.string.confirm), null);
                    cd.showDialog(getActivity());
                }
                else {
                    CommonDialog cd = new CommonDialog();
                    cd.setMessage("额度调整申请确认");

                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("\n");
                    stringBuilder.append("　　当日存入资金: ").append(et_drcrzj.getText().toString()).append("\n");
                    stringBuilder.append("　　　调整总额度: ").append(et_tzzed.getText().toString()).append("\n");
                    stringBuilder.append("本次申请融资额度: ").append(et_xzrzed.getText().toString()).append("\n");
                    stringBuilder.append("本次申请融券额度: ").append(et_xzrqed.getText().toString()).append("\n");


                    cd.setContentText(stringBuilder.toString());

                    // The change is submitted only from this confirm callback, so nothing is sent
                    // unless the user accepts the summary dialog.
                    cd.setConfirmButton(getResources().getString(R.string.confirm), new CommonDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            // 确认调整申请
                            submitChange(menuCode);
                        }
                    });
                    cd.setCancelButton(getResources().getString(R.string.cancel), null);
                    cd.showDialog(getActivity());
                }
            }
            else {
                // Shown when any of the deposit, new financing, new short-selling or total fields
                // is empty or just ".".
                Toast toast = Toast.makeText(getActivity(), "\u3000\u3000当日存入资金、新增融资额度、新增融券额度都必须填写。", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    /**
     * Also clears the ratio and current-limit fields; they are refilled only by the next
     * successful limit query.
     */
    private void clearInputs() {
        et_drcrzj.setText("");
        et_tzzed.setText("");
        et_edxs.setText("");
        et_xrzed.setText("");
        et_xrqed.setText("");
        et_xzrzed.setText("");
        et_xzrqed.setText("");
    }

    // 获取调权限接口
    public void queryAdjustLimit() {
        // The reply's first row supplies the adjust flag, the ratio and the current limits that
        // handleResponse copies into fields and views.
        QueryResult query = TradeSession.createQuery("12352"); // 额度调整查询
        Packet[] packets = new Packet[] { new Packet(query.build()) };
        requestQueryLimit = new TradeRequest(packets);
        requestQueryLimit.setListener(this);
        sendRequestWithDialog(requestQueryLimit, true);
    }

    // 申请调整
    public void submitChange(String menuCodeParam) {
        String s1d = et_xzrzed.getText().toString(); // 融资
        String s2d = et_xzrqed.getText().toString(); // 融券
        String adjustZed = et_tzzed.getText().toString(); // 总额度
        // The two requested limits and the total are sent exactly as the user sees them, with the
        // adjust-flag field sent empty.
        QueryResult query = TradeSession.createQuery("12420").put("1026", "").put("1475", s1d).put("1485", s2d).put("1876", adjustZed); // 申请调整
        if (menuCodeParam != null) {
            query.put("6225", menuCodeParam);
        }
        Packet[] packets = new Packet[] { new Packet(query.build()) };
        requestSubmitChange = new TradeRequest(packets);
        requestSubmitChange.setListener(this);
        sendRequestWithDialog(requestSubmitChange, true);
        // The inputs are cleared right after sending, without waiting for the reply. A failed
        // submit therefore still leaves empty fields.
        clearInputs();
    }

    @Override
    public void handleResponse(Request2 request2, Response2 response2) {
        // The base class handles the response first. The cast assumes every response reaching this
        // fragment is a TradeResponse.
        super.handleResponse(request2, response2);
        Packet packetResponse = ((TradeResponse) response2).getPacket();
        if (packetResponse != null) {
            QueryResult result = QueryResult.parse(packetResponse.getData());
            if (request2 == requestQueryLimit) { // 获取调权限接口
                if (!result.isSuccess()) {
                    showMessage(result.getMessage());
                }
                else {
                    kthx = result.getString(0, "1026", ""); // 可调整标志
                    // Only flag "1" loads the ratio and limits. Otherwise ratio stays at its
                    // previous value and the user is told adjustment is unavailable.
                    if (kthx.equals("1")) { // 调整
                        ratio = result.getString(0, "2440", ""); // 额度系数
                        allXrzEd = result.getString(0, "1475", ""); // 融资额度
                        allXrqEd = result.getString(0, "1485", ""); // 融券额度
                        et_edxs.setText(ratio);
                        et_xrzed.setText(allXrzEd);
                        et_xrqed.setText(allXrqEd);
                    }
                    else {
                        // This message is passed as the default for when the reply has no field
                        // 1208.
                        String errMsg = result.getString(0, "1208", "您是固定额度客户，不能使用该功能，如需调增额度，请联系营业部。");
                        showMessage(errMsg, true);
                    }
                }
            }
            else if (request2 == requestSubmitChange) {
                if (!result.isSuccess()) {
                    showMessage(result.getMessage());
                }
                else {
                    String msg = result.getString(0, "1042");
                    if (!TextUtils.isEmpty(msg)) {
                        showMessage(msg, true);
                    }
                }
                // The limits are re-queried whether or not the submit succeeded, which repopulates
                // the fields that clearInputs emptied.
                queryAdjustLimit();
            }
        }
    }

}
