/*
 * Fragment for applying to change a margin credit limit. The "type" argument (0 financing, 1
 * securities lending, 3 total) drives the labels, which rows are visible, the checks made before
 * submitting, which response fields fill which inputs, and which limit field is sent. refresh
 * loads the limits with query 12326 or 12352, depending on the market flag. handleResponse tells
 * replies apart by comparing the request against the three stored request fields. The bounds it
 * saves feed the confirm button's checks. Confirming the dialog sends query 12420, and its reply
 * triggers a fresh limit load.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

/**
 * 平台名称：Android 任务：信用授信变更
 */
public class MarginCreditChangeEntrust extends TradeTabViewBaseFragment {

    /**
     * Taken from the activity extras under "sdxjym" in setupUi. It is sent as field 6225 only when
     * non-null.
     */
    private String bizCode;
    /**
     * Stays 0 (financing) when there are no arguments or no "type" key.
     */
    private int tradeType;

    /**
     * Word put into the labels and the confirm dialog. It is set only for types 0, 1 and 3.
     */
    String creditType;
    private TextView ptLabel;
    private EditText ptInput;
    private TableRow ptRow;

    private TextView xyLabel;
    private EditText xyInput;
    private TableRow xyRow;

    private TextView currentLimitLabel;
    private EditText currentLimitInput;
    private TableRow currentLimitRow;

    // 已用额度
    private TextView usedLabel;
    private EditText usedInput;
    private TableRow usedRow;

    private TableRow sxRow;
    private TextView sxLabel;
    private EditText sxInput;

    private TableRow ksRow;
    private TextView ksLabel;
    private EditText ksInput;
    private EditText newLimitInput;
    private TextView newLimitLabel;
    private Button confirmButton;

    /**
     * Kept so handleResponse can match each reply by reference. Each new send replaces the
     * previous request of its kind.
     */
    private TradeRequest queryRequest = null;
    private TradeRequest limitRequest = null;
    private TradeRequest submitRequest = null;
    /**
     * Filled only from 12352 replies and null until one arrives, which makes the matching bound
     * checks skip. upperLimit is set for types 0 and 3, creditLimit only for type 3, and
     * lowerLimit for types 0 and 3.
     */
    private String upperLimit;
    private String creditLimit;
    private String lowerLimit;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Must come before setupUi, whose labels and rows depend on tradeType.
        readArguments(getArguments());
        View view = layoutInflater.inflate(R.layout.margin_credit_change_entrust, null);
        bindViews(view);
        setupUi();
        super.onInitData();
        return view;
    }

    @Override
    public void refresh() {
        // Each refresh queries the limits again from the server.
        loadLimitsByType();
    }

    private void readArguments(Bundle bundle) {
        if (bundle != null) {
            tradeType = bundle.getInt("type", 0);
        }
    }

    private void bindViews(View view) {
        ptLabel = (TextView) view.findViewById(R.id.tv_ptzhzc);
        ptInput = (EditText) view.findViewById(R.id.et_ptzhzc);
        ptRow = (TableRow) view.findViewById(R.id.tr_ptzhzc);
        xyLabel = (TextView) view.findViewById(R.id.tv_xyzhzc);
        xyInput = (EditText) view.findViewById(R.id.et_xyzhzc);
        xyRow = (TableRow) view.findViewById(R.id.tr_xyzhzc);
        currentLimitLabel = (TextView) view.findViewById(R.id.tv_dqed);
        currentLimitInput = (EditText) view.findViewById(R.id.et_dqed);
        currentLimitRow = (TableRow) view.findViewById(R.id.tr_dqed);
        usedInput = (EditText) view.findViewById(R.id.et_yyed);
        usedLabel = (TextView) view.findViewById(R.id.tv_yyed);
        usedRow = (TableRow) view.findViewById(R.id.tr_yyed);
        sxRow = (TableRow) view.findViewById(R.id.tr_sxckxs);
        sxInput = (EditText) view.findViewById(R.id.et_sxckxs);
        sxLabel = (TextView) view.findViewById(R.id.tv_sxckxs);
        ksRow = (TableRow) view.findViewById(R.id.tr_ksqedsx);
        ksInput = (EditText) view.findViewById(R.id.et_ksqedsx);
        ksLabel = (TextView) view.findViewById(R.id.tv_ksqedsx);
        newLimitInput = (EditText) view.findViewById(R.id.et_edbg);
        newLimitLabel = (TextView) view.findViewById(R.id.tv_edbg);
        confirmButton = (Button) view.findViewById(R.id.btn);
    }

    private boolean setupUi() {
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            bizCode = bundle.getString("sdxjym");
        }
        switch (tradeType) {
            case 0:
                creditType = "融资";
                break;
            case 1:
                creditType = "融券";
                break;
            case 3:
                creditType = "总";
                break;
            default:
                break;
        }
        currentLimitLabel.setText("当前" + creditType + "额度");
        usedLabel.setText("已用" + creditType + "额度");
        newLimitLabel.setText(creditType + "额度变更");
        // The total type shows the xy row and hides the used row. It picks the ks label by flag
        // 8626 and adds the sx row only under flag 8660; the ks row keeps its layout visibility
        // here.
        if (tradeType == 3) {
            xyRow.setVisibility(View.VISIBLE);
            if (AppConfig.getMarketFlag() == 8626) {
                ksLabel.setText("申请额度上限");
            } else {
                ksLabel.setText("申请总额度上限");
            }
            usedRow.setVisibility(View.GONE);
            if (AppConfig.getMarketFlag() == 8660) {
                sxRow.setVisibility(View.VISIBLE);
            }
        } else if (AppConfig.getMarketFlag() == 8661
                || AppConfig.getMarketFlag() == 8621
                || AppConfig.getMarketFlag() == 8662
                || AppConfig.getMarketFlag() == 8651) {
            ksRow.setVisibility(View.VISIBLE);
        } else if (AppConfig.getMarketFlag() == 8626 && 0 == tradeType) {
            xyRow.setVisibility(View.VISIBLE);
            ksLabel.setText("申请额度上限");
            ksRow.setVisibility(View.VISIBLE);
            usedRow.setVisibility(View.GONE);
        } else {
            ksRow.setVisibility(View.GONE);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty new limit is rejected before any other check.
                if (newLimitInput.getText().toString().length() == 0) {
                    showMessage("请输入变更后新额度！");
                    return;
                }
                // Under flag 8660 the total type is checked against upperLimit, otherwise against
                // creditLimit. Each bound applies only when the bound and the entry both parse
                // above zero. Example: with a limit of 500000, an entry of 600000 gives a positive
                // difference and is rejected. With a lower limit of 100000, an entry of 50000 is
                // rejected. An entry of 155000 leaves 5000 after % 10000 and fails the
                // multiple-of-ten-thousand rule, while 150000 passes.
                if (3 == tradeType) {
                    String et = newLimitInput.getText().toString();
                    String limit = AppConfig.getMarketFlag() == 8660 ? upperLimit
                            : creditLimit;
                    if (limit != null && Functions.toFloat(limit) > 0 && Functions.toFloat(et) > 0 && Functions.subtract(et, limit).floatValue() > 0) {
                        showMessage("申请额度超过额度调整上限！");
                        return;
                    }
                    if (lowerLimit != null && Functions.toFloat(lowerLimit) > 0 && Functions.toFloat(et) > 0 && Functions.subtract(lowerLimit, et).floatValue() > 0) {
                        showMessage("申请额度低于额度调整下限！");
                        return;
                    }
                    if (Functions.toNumber(et) % 10000 > 0) {
                        showMessage("申请额度必须为万的整数倍！");
                        return;
                    }
                } else {
                    // Flag 8651 compares the entry with the ks field's current text, which is
                    // checked only when it is not blank. No lower bound or multiple rule applies
                    // here.
                    if (AppConfig.getMarketFlag() == 8651) {
                        if (ksInput.getText().toString().trim().length() > 0) {
                            if (Functions.toNumber(newLimitInput.getText().toString()) > Functions.toNumber(ksInput.getText().toString().trim())) {
                                showMessage("申请额度超过额度调整上限！");
                                return;
                            }
                        }
                    } else if (AppConfig.getMarketFlag() == 8626 && 0 == tradeType) {
                        // Same upper, lower and multiple-of-10000 rules as the total type, but
                        // always against upperLimit. Any other flag and type combination passes
                        // with only the non-empty check.
                        String et = newLimitInput.getText().toString();
                        if (upperLimit != null && Functions.toFloat(upperLimit) > 0 && Functions.toFloat(et) > 0 && Functions.subtract(et, upperLimit).floatValue() > 0) {
                            showMessage("申请额度超过额度调整上限！");
                            return;
                        }
                        if (lowerLimit != null && Functions.toFloat(lowerLimit) > 0 && Functions.toFloat(et) > 0 && Functions.subtract(lowerLimit, et).floatValue() > 0) {
                            showMessage("申请额度低于额度调整下限！");
                            return;
                        }
                      if (Functions.toFloat(et) % 10000 > 0) {
                        showMessage("申请额度必须为万的整数倍！");
                        return;
                      }
                    }
                }
                showConfirmDialog();
            }
        });
        return true;
    }

    /**
     * 申请后，清空信息
     */
    private void clearInputs() {
        ptInput.setText("");
        xyInput.setText("");
        currentLimitInput.setText("");
        usedInput.setText("");
        ksInput.setText("");
        newLimitInput.setText("");
    }

    /**
     * 确认申请
     */
    private void showConfirmDialog() {
        // The dialog repeats the displayed current limit and the new amount so the user can
        // compare them before applying.
        StringBuilder sb = new StringBuilder();
        String content1 = "当前" + creditType + "额度:" + currentLimitInput.getText().toString() + "\n";
        String content2 = "变更后新额度:" + newLimitInput.getText().toString() + "\n";
        sb.append(content1);
        sb.append(content2);
        CommonDialog dialog = new CommonDialog();
        dialog.setMessage("授信变更");
        dialog.setContentText(sb.toString());
        dialog.setConfirmButton("申请", new CommonDialog.DialogListener() {

            @Override
            public void onListener() {
                // Submission happens only on confirm. Cancel just closes the dialog.
                submitEntrust(bizCode);
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), new CommonDialog.DialogListener() {

            @Override
            public void onListener() {
            }
        });
        dialog.showDialog(getActivity());
    }

    private void loadLimitsByType() {
        // Flags 8661, 8621 and 8662 use query 12326. Every other flag, 8651 included, uses query
        // 12352, which also supplies the bounds.
        if (AppConfig.getMarketFlag() == 8661
                || AppConfig.getMarketFlag() == 8621
                || AppConfig.getMarketFlag() == 8662) {
            queryCurrentLimit();
        } else {
            queryLimitDetail();
        }
    }

    /** 查询当前授信额度 */
    public void queryCurrentLimit() {
        // Sends field 1028 as 0 with the current-limit query. The reply is handled in the
        // queryRequest branch.
        QueryResult queryResult = TradeSession.createQuery("12326").put("1028", 0);
        Packet packet = new Packet(queryResult.build());

        queryRequest = new TradeRequest(new Packet[]{packet});
        queryRequest.setListener(this);
        sendRequestWithDialog(queryRequest, true);
    }

    /** 查询授信额度信息 */
    public void queryLimitDetail() {
        QueryResult queryResult = TradeSession.createQuery("12352");
        Packet packet = new Packet(queryResult.build());

        limitRequest = new TradeRequest(new Packet[]{packet});
        limitRequest.setListener(this);
        sendRequestWithDialog(limitRequest, true);
    }

    /**
     * 信用额度变更申请
     */
    public void submitEntrust(String serviceCode) {

        // Only the field for the current type gets the entered amount, and the others go as empty
        // strings. wbzjlx is 1, 2 or 3 for types 0, 1 and 3, and 1 for any other type, in which
        // case all three amounts are empty.
        String cyed = "";
        String qyed = "";
        String zyed = "";
        int wbzjlx = 1;
        switch (tradeType) {
            case 0:
                cyed = newLimitInput.getText().toString();
                wbzjlx = 1;
                if (AppConfig.getMarketFlag() == 8662) {
                    // Under flag 8662 a financing change also sends the same amount as field 1876.
                    zyed = cyed;
                }
                break;

            case 1:
                qyed = newLimitInput.getText().toString();
                wbzjlx = 2;
                break;

            case 3:
                zyed = newLimitInput.getText().toString();
                wbzjlx = 3;
                break;
            default:
                break;
        }

        QueryResult queryResult = TradeSession.createQuery("12420")
                .put("1026", wbzjlx).put("1475", cyed).put("1485", qyed).put("1876", zyed);
        if (serviceCode != null) {
            queryResult.put("6225", serviceCode);
        }
        Packet packet = new Packet(queryResult.build());
        submitRequest = new TradeRequest(new Packet[]{packet});
        submitRequest.setListener(this);
        sendRequestWithDialog(submitRequest, true);
        // Inputs are cleared as soon as the request is sent, before any reply. The limit reload
        // after the reply refills them.
        clearInputs();
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // The base handling runs first, then the packet is parsed. A null packet is ignored.
        super.handleResponse(request, response);
        TradeResponse tradeResponse = (TradeResponse) response;
        Packet packet = tradeResponse.getPacket();
        if (packet != null) {
            QueryResult queryResult = QueryResult.parse(packet.getData());

            // 当前授信额度查询
            if (request == queryRequest) {
                if (!queryResult.isSuccess()) {
                    showMessage(queryResult.getMessage());
                } else {
                    // The 12326 reply fills fields only for types 0 and 1. The total type gets
                    // nothing from it.
                    switch (tradeType) {
                        case 0:
                            currentLimitInput.setText(queryResult.getString(0, "1475", ""));
                            usedInput.setText(queryResult.getString(0, "1542", ""));
                            ksInput.setText(queryResult.getString(0, "1713", ""));

                            break;
                        case 1:
                            currentLimitInput.setText(queryResult.getString(0, "1485", ""));
                            usedInput.setText(queryResult.getString(0, "1543", ""));
                            ksInput.setText(queryResult.getString(0, "1714", ""));
                            break;
                        default:
                            break;
                    }
                }

                // 授信额度信息
            } else if (request == limitRequest) {
                if (!queryResult.isSuccess()) {
                    showMessage(queryResult.getMessage());
                } else {
                    // Type 0 saves the lower and upper bounds and shows the upper one in the ks
                    // field. Type 1 only fills the displayed values, so its bounds stay as they
                    // were.
                    switch (tradeType) {
                        case 0:
                            xyInput.setText(queryResult.getString(0, "1238", ""));
                            lowerLimit = queryResult.getString(0, "6236", "");
                            currentLimitInput.setText(queryResult.getString(0, "1475", ""));
                            usedInput.setText(queryResult.getString(0, "1836", ""));
                            upperLimit = queryResult.getString(0, "1476", "");
                            ksInput.setText(upperLimit);
                            break;
                        case 1:
                            currentLimitInput.setText(queryResult.getString(0, "1485", ""));
                            usedInput.setText(queryResult.getString(0, "1835", ""));
                            ksInput.setText(queryResult.getString(0, "1486", ""));
                            break;
                        case 3:
                            String pt = queryResult.getString(0, "6237", "");
                            // The pt row is shown only when field 6237 is non-empty. Once shown,
                            // it is not hidden again.
                            if (pt.length() > 0) {
                                ptRow.setVisibility(View.VISIBLE);
                                ptInput.setText(pt);
                            }

                            upperLimit = queryResult.getString(0, "1476", "");
                            creditLimit = queryResult.getString(0, "6235", "");
                            lowerLimit = queryResult.getString(0, "6236", "");

                            xyInput.setText(queryResult.getString(0, "1238", ""));
                            currentLimitInput.setText(queryResult.getString(0, "1705", ""));
                            // The ks field shows the same bound that the confirm check uses for
                            // the total type: upperLimit under 8660, otherwise creditLimit.
                            if (AppConfig.getMarketFlag() == 8660) {
                                ksInput.setText(upperLimit);
                                sxInput.setText(queryResult.getString(0, "2440", ""));
                            } else {
                                ksInput.setText(creditLimit);
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else if (request == submitRequest) {
                if (!queryResult.isSuccess()) {
                    showMessage(queryResult.getMessage());
                } else {
                    String entrust = queryResult.getString(0, "1042");
                    // The entrust number from field 1042 is added to the success message only when
                    // it is non-empty.
                    showMessage(!TextUtils.isEmpty(entrust) ? "　　" + "委托请求提交成功。" + "委托编号为：" + entrust : "　　" + "委托请求提交成功。", true);
                }
                // Limits are reloaded after every submission reply, whether or not it succeeded,
                // so the cleared inputs are filled again.
                loadLimitsByType();
            }
        }
    }

}
