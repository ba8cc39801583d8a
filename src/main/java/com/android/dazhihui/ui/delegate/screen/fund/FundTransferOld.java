/*
 * Runs a fund conversion screen: the user enters a six-digit fund code to move out of, a six-digit
 * code to move into and an amount, and trade queries fill the read-only name, available and
 * balance boxes. AppConfig.isSupportFundNewInterface() picks the request set each time one is
 * sent: 11916/11906/11904 on one path, 12692/12696/12866 on the other, where a serial number from
 * the out-side reply is carried into the submit. handleResponse matches each reply to a stored
 * request field by identity and chains follow-up queries. currentFunctionId holds the kind of the
 * last tracked request, so timeouts, network errors and Back can tell whether a submission is in
 * flight.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;

public class FundTransferOld extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private EditText amountInput;
    private TradeRequest balanceRequest;
    private TradeRequest confirmRequest;
    /**
     * Last full six-digit code typed in either code box. The out and in watchers both overwrite
     * it, and the info, name and amount queries send it.
     */
    private String currentFundCode = "";
    private TradeRequest fundInfoRequest;
    private DzhHeader header;
    private TradeRequest inAmountRequest;
    private EditText inCodeInput;
    private TradeRequest inNameRequest;
    private TradeRequest initRequest = null;
    private EditText outCodeInput;
    private EditText outInfoInput;
    /**
     * Copies of the in code and amount taken at submit time. The follow-up dialog puts
     * pendingAmount back into the amount box before resubmitting.
     */
    private String pendingAmount;
    private String pendingCode;
    /**
     * Serial number from field 6003 of the 12692 out-side reply, sent back as 6003 in the 12866
     * submit. It stays null until such a reply has rows.
     */
    private String pendingSerialNo;
    private EditText availableInput;
    private EditText balanceInput;
    private EditText resultInput;
    /**
     * Set only by the out-code watcher, so typing an in code, which changes currentFundCode, does
     * not change the out side of the balance, trade-check, confirm and submit requests.
     */
    private String sellFundCode = "";
    private TradeRequest submitRequest;
    /**
     * Sent as 1396 in the 12866 submit. It starts at 1 and gains one for each follow-up prompt the
     * user confirms, so the first submit sends 1 and a confirmed prompt resubmits with 2. It goes
     * back to 1 whenever either code box drops below six characters.
     */
    private int submitCount = 1;
    private Button submitButton;
    private String defaultValue = "0";
    /**
     * -1 means no tracked request. Senders set the function number, and it is reset when a reply
     * packet arrives or a timeout or network error is handled.
     */
    private int currentFunctionId = -1;
    private TradeRequest transferInfoRequest;
    private TradeRequest tradeCheckRequest;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_fundtransfer_old);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        this.outCodeInput = (EditText) findViewById(R.id.fe_tx1);
        this.outInfoInput = (EditText) findViewById(R.id.fe_tx2);
        this.availableInput = (EditText) findViewById(R.id.fe_tx3);
        this.inCodeInput = (EditText) findViewById(R.id.fe_tx4);
        this.resultInput = (EditText) findViewById(R.id.fe_tx5);
        this.balanceInput = (EditText) findViewById(R.id.fe_tx6);
        this.amountInput = (EditText) findViewById(R.id.fe_tx7);
        // With input capped at six characters, the watchers' length check of 6 means a complete
        // code.
        this.outCodeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        this.inCodeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        // These four boxes are filled only from replies and cleared by the watchers and
        // clearInputs.
        this.outInfoInput.setFocusable(false);
        this.availableInput.setFocusable(false);
        this.resultInput.setFocusable(false);
        this.balanceInput.setFocusable(false);
        this.outCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A query fires on the edit that makes the text exactly six characters long. For
                // example, typing the sixth digit of "000001" stores the code and sends it.
                // Removing a digit clears the out-side display boxes and resets submitCount.
                if (s.length() == 6) {
                    FundTransferOld.this.currentFundCode = s.toString();
                    FundTransferOld.this.sellFundCode = FundTransferOld.this.currentFundCode;
                    if (AppConfig.isSupportFundNewInterface()) {
                        FundTransferOld.this.sendTransferInfoQuery();
                    } else {
                        FundTransferOld.this.sendFundInfoQuery();
                    }
                } else {
                    FundTransferOld.this.outInfoInput.setText("");
                    FundTransferOld.this.availableInput.setText("");
                    FundTransferOld.this.balanceInput.setText("");
                    FundTransferOld.this.submitCount = 1;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.inCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The in-side lookup reuses currentFundCode, replacing any out code stored there.
                // Only the result box depends on it.
                if (s.length() == 6) {
                    FundTransferOld.this.currentFundCode = s.toString();
                    if (AppConfig.isSupportFundNewInterface()) {
                        FundTransferOld.this.sendInAmountQuery();
                    } else {
                        FundTransferOld.this.sendInNameQuery();
                    }
                } else {
                    FundTransferOld.this.resultInput.setText("");
                    FundTransferOld.this.submitCount = 1;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.submitButton = (Button) findViewById(R.id.fe_btn);
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sOutFundCode = FundTransferOld.this.outCodeInput.getText().toString();
                String sInFundCode = FundTransferOld.this.inCodeInput.getText().toString();
                String sAmount = FundTransferOld.this.amountInput.getText().toString();
                // Checks run in this order. The first one that fails shows its message and nothing
                // is sent. The amount is only checked for being non-empty; its content is not
                // parsed.
                if (sOutFundCode.length() == 0) {
                    FundTransferOld.this.showMessage("　　转出基金代码必须填写。");
                } else if (sOutFundCode.length() != 6) {
                    FundTransferOld.this.showMessage("　　转出基金代码必须为完整的6位。");
                } else if (sInFundCode.length() == 0) {
                    FundTransferOld.this.showMessage("　　转入基金代码必须填写。");
                } else if (sInFundCode.length() != 6) {
                    FundTransferOld.this.showMessage("　　转入基金代码必须为完整的6位。");
                } else if (sAmount.length() == 0) {
                    FundTransferOld.this.showMessage("　　转换份额必须填写。");
                } else {
                    // The confirmation text fills the format string with out code, available
                    // amount, in code, the in-side result box and amount, in that order.
                    String sConfirmInfo = String.format(FundTransferOld.this.getString(R.string.fund_transfer_confirm), new Object[]{FundTransferOld.this.outCodeInput.getText().toString(), FundTransferOld.this.availableInput.getText().toString(), FundTransferOld.this.inCodeInput.getText().toString(), FundTransferOld.this.resultInput.getText().toString(), FundTransferOld.this.amountInput.getText().toString()});
                    CommonDialog dialog = new CommonDialog();
                    dialog.setMessage("基金转换提示");
                    dialog.setContentText(sConfirmInfo);
                    dialog.setConfirmButton(FundTransferOld.this.getString(R.string.confirm), new CommonDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            // The request path is chosen when the user confirms, not when the
                            // screen opens.
                            if (AppConfig.isSupportFundNewInterface()) {
                                FundTransferOld.this.submitTransfer();
                            } else {
                                FundTransferOld.this.sendConfirmRequest();
                            }
                        }
                    });
                    dialog.setCancelButton(FundTransferOld.this.getString(R.string.cancel), null);
                    dialog.showDialog(FundTransferOld.this);
                }
            }
        });
        // Only when the market flag is 8647 is FundEntrust.resultState reset and the init request
        // sent. Its reply can raise the risk warning.
        if (AppConfig.getMarketFlag() == 8647) {
            FundEntrust.resultState = 0;
            sendInitRequest();
        }
    }

    /**
     * Called right after a confirm or submit request is sent. Tapping submit again fails the
     * amount check until a new amount is typed.
     */
    private void clearAmountInput() {
        this.amountInput.setText("");
    }

    /**
     * Clearing both code boxes fires their watchers with empty text, which also clears the display
     * boxes and resets submitCount to 1.
     */
    private void clearInputs() {
        this.outCodeInput.setText("");
        this.outInfoInput.setText("");
        this.availableInput.setText("");
        this.inCodeInput.setText("");
        this.resultInput.setText("");
        this.balanceInput.setText("");
        this.amountInput.setText("");
    }

    private void clearPending() {
        this.pendingCode = "";
        this.pendingAmount = "";
    }

    /**
     * Unlike the other senders, this one does not check TradeSession.isLoggedIn() and does not set
     * currentFunctionId.
     */
    public void sendInitRequest() {
        QueryResult request = TradeSession.createQuery("12796");
        request.put("1026", "3");
        this.initRequest = new TradeRequest(new Packet[]{new Packet(request.build())});
        registRequestListener(this.initRequest);
        sendRequest(this.initRequest, true);
    }

    /**
     * Every query sender below does nothing when the session is not logged in. This one leaves
     * currentFunctionId unchanged.
     */
    private void sendFundInfoQuery() {
        if (TradeSession.isLoggedIn()) {
            QueryResult queryFundInfo = TradeSession.createQuery("11916").put("1090", this.currentFundCode).put("1206", "0").put("1277", "1");
            this.fundInfoRequest = new TradeRequest(new Packet[]{new Packet(queryFundInfo.build())});
            registRequestListener(this.fundInfoRequest);
            sendRequest(this.fundInfoRequest, true);
        }
    }

    private void sendTransferInfoQuery() {
        if (TradeSession.isLoggedIn()) {
            this.currentFunctionId = 12692;
            // Sent when the out code completes on the new path. Its reply supplies the out name,
            // available amount and serial number, then triggers the trade-check query.
            QueryResult queryInfo = TradeSession.createQuery(String.valueOf(12692)).put("1206", 0).put("1277", 1).put("6002", this.currentFundCode).put("2315", "2");
            this.transferInfoRequest = new TradeRequest(new Packet[]{new Packet(queryInfo.build())});
            registRequestListener(this.transferInfoRequest);
            sendRequest(this.transferInfoRequest, true);
        }
    }

    private void sendBalanceQuery() {
        if (TradeSession.isLoggedIn()) {
            this.currentFunctionId = 11906;
            // The balance is looked up by sellFundCode, not currentFundCode, so it follows the out
            // box even after an in code has been typed.
            QueryResult queryBalance = TradeSession.createQuery("11906").put("1090", this.sellFundCode).put("1206", "0").put("1277", "1");
            this.balanceRequest = new TradeRequest(new Packet[]{new Packet(queryBalance.build())});
            registRequestListener(this.balanceRequest);
            sendRequest(this.balanceRequest, true);
        }
    }

    private void sendTradeCheckQuery() {
        if (TradeSession.isLoggedIn()) {
            this.currentFunctionId = 12696;
            QueryResult queryCheck = TradeSession.createQuery(String.valueOf(12696)).put("6002", this.sellFundCode).put("1206", "0").put("1277", "1").put("2315", "2");
            this.tradeCheckRequest = new TradeRequest(new Packet[]{new Packet(queryCheck.build())});
            registRequestListener(this.tradeCheckRequest);
            sendRequest(this.tradeCheckRequest, true);
        }
    }

    private void sendInNameQuery() {
        if (TradeSession.isLoggedIn()) {
            this.currentFunctionId = 11916;
            QueryResult queryInNameReq = TradeSession.createQuery("11916").put("1090", this.currentFundCode).put("1206", "0").put("1277", "1");
            this.inNameRequest = new TradeRequest(new Packet[]{new Packet(queryInNameReq.build())});
            registRequestListener(this.inNameRequest);
            sendRequest(this.inNameRequest, true);
        }
    }

    private void sendInAmountQuery() {
        if (TradeSession.isLoggedIn()) {
            this.currentFunctionId = 12692;
            QueryResult queryInAmountReq = TradeSession.createQuery(String.valueOf(12692)).put("1206", 0).put("1277", 1).put("6002", this.currentFundCode).put("2315", "2");
            this.inAmountRequest = new TradeRequest(new Packet[]{new Packet(queryInAmountReq.build())});
            registRequestListener(this.inAmountRequest);
            sendRequest(this.inAmountRequest, true);
        }
    }

    private void sendConfirmRequest() {
        if (TradeSession.isLoggedIn()) {
            this.currentFunctionId = 11904;
            // The same amount text goes into both 1093 and 1092. The query object is kept as user
            // data so a second-confirmation reply can resend it.
            QueryResult queryConfirm = TradeSession.createQuery("11904").put("1090", this.sellFundCode).put("1095", this.inCodeInput.getText().toString()).put("1396", "1").put("1515", "0").put("1093", this.amountInput.getText().toString()).put("1092", this.amountInput.getText().toString());
            this.confirmRequest = new TradeRequest(new Packet[]{new Packet(queryConfirm.build())});
            this.confirmRequest.setUserData(queryConfirm);
            registRequestListener(this.confirmRequest);
            sendRequest(this.confirmRequest, true);
            clearAmountInput();
        }
    }

    private void submitTransfer() {
        if (TradeSession.isLoggedIn()) {
            this.currentFunctionId = 12866;
            // The pending copies are taken before the amount box is cleared below. The follow-up
            // dialog depends on pendingAmount to refill it.
            this.pendingCode = this.inCodeInput.getText().toString();
            this.pendingAmount = this.amountInput.getText().toString();
            // pendingSerialNo comes from the last 12692 out-side reply, and submitCount tells
            // repeated submits apart.
            QueryResult queryInfo = TradeSession.createQuery(String.valueOf(12866)).put("6002", this.sellFundCode).put("6003", this.pendingSerialNo).put("6067", this.pendingCode).put("1040", this.pendingAmount).put("1396", this.submitCount).put("2315", "2");
            this.submitRequest = new TradeRequest(new Packet[]{new Packet(queryInfo.build())});
            this.submitRequest.setUserData(queryInfo);
            registRequestListener(this.submitRequest);
            sendRequest(this.submitRequest, true);
            clearAmountInput();
        }
    }

    private void resendConfirmRequest(QueryResult queryResult) {
        if (TradeSession.isLoggedIn()) {
            this.currentFunctionId = 11904;
            // Changes the stored query in place, from 1515 "0" and 1396 "1" to 1515 "1" and 1396
            // "0", then rebuilds the packet. The code and amount fields of the first send are
            // kept.
            queryResult.put("1515", "1").put("1396", "0");
            this.confirmRequest = new TradeRequest(new Packet[]{new Packet(queryResult.build())});
            registRequestListener(this.confirmRequest);
            sendRequest(this.confirmRequest, true);
            clearAmountInput();
        }
    }

    @Override
    public void handleResponse(Request2 requester, Response2 response) {
        super.handleResponse(requester, response);
        // Every reply reaching this screen is treated as a TradeResponse. A null packet skips all
        // handling and leaves currentFunctionId as it was.
        Packet packet = ((TradeResponse) response).getPacket();
        if (packet != null) {
            // Resetting here, before dispatch, means Back is allowed again as soon as any reply
            // packet arrives.
            this.currentFunctionId = -1;
            QueryResult qResult;
            if (requester == this.initRequest) {
                // The init reply is handled only when Packet.showFailToastIfNull returns true. A
                // failed result shows its message in a centred short toast and stops.
                if (Packet.showFailToastIfNull(packet, this)) {
                    qResult = QueryResult.parse(packet.getData());
                    if (!qResult.isSuccess()) {
                        Toast toast = Toast.makeText(this, qResult.getMessage(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                    // The value is kept in FundMenu.riskExtraInfo. Only the exact string "0" shows
                    // the risk warning, using field 1208 as its text.
                    FundMenu.riskExtraInfo = qResult.getString(0, "1863");
                    if (FundMenu.riskExtraInfo != null && FundMenu.riskExtraInfo.equals("0")) {
                        showRiskWarning(qResult.getString(0, "1208"));
                    }
                }
            } else if (requester == this.fundInfoRequest) {
                // Old-path out-side reply: row 0's field 1089 goes into the info box and 1091 into
                // the available box, but only when the result succeeded and has rows.
                qResult = QueryResult.parse(packet.getData());
                if (qResult.isSuccess() && qResult.getRowCount() > 0) {
                    this.outInfoInput.setText(qResult.getString(0, "1089"));
                    this.availableInput.setText(qResult.getString(0, "1091"));
                }
                // The balance query follows the fund info reply even when that reply failed or was
                // empty, and it uses sellFundCode for the out side.
                sendBalanceQuery();
            } else if (requester == this.balanceRequest) {
                qResult = QueryResult.parse(packet.getData());
                if (qResult.isSuccess() && qResult.getRowCount() > 0) {
                    // Failure or no rows shows "0" instead of leaving an earlier balance on
                    // screen.
                    this.balanceInput.setText(qResult.getString(0, "1098"));
                } else {
                    this.balanceInput.setText("0");
                }
            }
            // A second, separate chain of ifs is checked for every reply. The in-name lookup fills
            // the result box from field 1091.
            if (requester == this.inNameRequest) {
                qResult = QueryResult.parse(packet.getData());
                if (qResult.isSuccess() && qResult.getRowCount() > 0) {
                    this.resultInput.setText(qResult.getString(0, "1091"));
                }
            } else if (requester == this.confirmRequest) {
                qResult = QueryResult.parse(packet.getData());
                // When a successful confirm reply has both 1208 and 1396, the user gets a prompt
                // instead of the final message. Confirming resends the stored query through
                // resendConfirmRequest, and cancelling leaves the inputs as they are.
                if (qResult.isSuccess()) {
                    try {
                        String message = qResult.getString(0, "1208");
                        // The server asks for a second confirmation before the transfer goes through
                        if (qResult.getString(0, "1208") != null && qResult.getString(0, "1396") != null) {
                            CommonDialog dlog = new CommonDialog();
                            dlog.setMessage("提示信息");
                            dlog.setContentText(message);
                            dlog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
                                @Override
                                public void onListener() {
                                    FundTransferOld.this.resendConfirmRequest((QueryResult) FundTransferOld.this.confirmRequest.getUserData());
                                }
                            });
                            dlog.setCancelButton(getString(R.string.cancel), new CommonDialog.DialogListener() {
                                @Override
                                public void onListener() {
                                }
                            });
                            dlog.showDialog(this);
                            return;
                        }
                    } catch (Exception e) {
                    }
                    // This is a final reply, so the pending copies are dropped and field 1208 is
                    // shown.
                    clearPending();
                    showMessage(qResult.getString(0, "1208"), true);
                } else {
                    clearPending();
                    showMessage(qResult.getMessage());
                }
                // Reached after every final confirm reply, success or failure. The form starts
                // empty for the next conversion.
                clearInputs();
            } else if (requester == this.transferInfoRequest) {
                qResult = QueryResult.parse(packet.getData());
                if (qResult.isSuccess() && qResult.getRowCount() > 0) {
                    // New-path out-side reply: field 2364 goes into the info box, 2363 into the
                    // available box, and 6003 becomes the serial number for a later submit.
                    this.outInfoInput.setText(Functions.nonNull(qResult.getString(0, "2364")));
                    this.availableInput.setText(Functions.nonNull(qResult.getString(0, "2363")));
                    this.pendingSerialNo = Functions.nonNull(qResult.getString(0, "6003"));
                }
                sendTradeCheckQuery();
            } else if (requester == this.balanceRequest || requester == this.tradeCheckRequest) {
                qResult = QueryResult.parse(packet.getData());
                if (qResult.isSuccess() && qResult.getRowCount() > 0) {
                    // The balance comes from field 1098, as on the old path, and "0" is shown when
                    // the reply failed or had no rows.
                    this.balanceInput.setText(qResult.getString(0, "1098"));
                } else {
                    this.balanceInput.setText("0");
                }
            } else if (requester == this.inAmountRequest) {
                qResult = QueryResult.parse(packet.getData());
                if (qResult.isSuccess() && qResult.getRowCount() > 0) {
                    // The in-side amount reply puts field 2363 into the result box. On failure or
                    // no rows the box keeps its text.
                    this.resultInput.setText(Functions.nonNull(qResult.getString(0, "2363")));
                }
            } else if (requester == this.submitRequest) {
                qResult = QueryResult.parse(packet.getData());
                if (qResult.isSuccess()) {
                    try {
                        // A non-null 1208 in a successful submit reply means the server wants
                        // another go-ahead. Otherwise, field 1042 is shown as the final message.
                        String message = qResult.getString(0, "1208");
                        String errorInfo = Functions.nonNull(qResult.getString(0, "1042"));
                        if (message != null) {
                            CommonDialog dlog = new CommonDialog();
                            dlog.setMessage(getString(R.string.tishixinxi));
                            dlog.setContentText(message);
                            dlog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
                                @Override
                                public void onListener() {
                                    FundTransferOld fundTransferOld = FundTransferOld.this;
                                    // Confirming raises submitCount, restores the amount and
                                    // resubmits. The code boxes were not cleared on this path, so
                                    // submitTransfer reads the same in code and sellFundCode
                                    // again.
                                    fundTransferOld.submitCount = fundTransferOld.submitCount + 1;
                                    FundTransferOld.this.amountInput.setText(FundTransferOld.this.pendingAmount);
                                    FundTransferOld.this.submitTransfer();
                                    FundTransferOld.this.clearAmountInput();
                                }
                            });
                            dlog.setCancelButton(getString(R.string.cancel), new CommonDialog.DialogListener() {
                                @Override
                                public void onListener() {
                                }
                            });
                            dlog.showDialog(this);
                            // The code fields stay filled while the user decides on the follow-up.
                            return;
                        } else {
                            clearPending();
                            showMessage(errorInfo, true);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    clearPending();
                    showMessage(qResult.getMessage());
                }
                // Reached after a final submit reply, or after an exception in the reply's try
                // block. The whole form is cleared.
                clearInputs();
            }
        }
    }

    /**
     * The dialog cannot be dismissed outside its buttons. Cancel closes the screen, and confirm
     * opens a risk evaluation screen.
     */
    public void showRiskWarning(String s) {
        CommonDialog mRiskDialog = new CommonDialog();
        mRiskDialog.setMessage(getString(R.string.warn));
        mRiskDialog.setContentText(s);
        mRiskDialog.setConfirmButton(getResources().getString(R.string.confirm), new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                // Under market flag 8647 it opens RiskEvaluationNew with type 2. Otherwise it
                // opens TipActivity with type 300 and the fundrisktest flag.
                if (AppConfig.getMarketFlag() == 8647) {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    bundle.putInt("type", 2);
                    intent.setClass(FundTransferOld.this, RiskEvaluationNew.class);
                    intent.putExtras(bundle);
                    FundTransferOld.this.startActivity(intent);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("type", 300);
                bundle.putBoolean("fundrisktest", true);
                FundTransferOld.this.startScreen(TipActivity.class, bundle);
            }
        });
        mRiskDialog.setCancelButton(getResources().getString(R.string.cancel), new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                FundTransferOld.this.finish();
            }
        });
        mRiskDialog.setCancelable(false);
        mRiskDialog.showDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Under market flag 8647, returning to this screen while FundEntrust.resultState is 1
        // closes it. Any other value leaves it open.
        if (AppConfig.getMarketFlag() == 8647) {
            switch (FundEntrust.resultState) {
                case 1:
                    finish();
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // resultState is reset after every close, so the next check of it sees 0 until something
        // sets it again.
        FundEntrust.resultState = 0;
    }

    @Override
    public void netException(Request2 request, Exception exception) {
        // The loading dialog is dismissed first. The message then depends on currentFunctionId: a
        // confirm or submit (11904, 12866) asks the user to check the order query, the lookups get
        // a network-broken message, and -1 or any other value shows nothing.
        getLoadingDialog().dismiss();
        switch (this.currentFunctionId) {
            case 11904:
            case 12866:
                showMessageOnUiThread("请求超时，请查看委托查询，确认是否成功提交 ");
                break;
            case 11906:
            case 11916:
            case 12692:
            case 12696:
                showMessageOnUiThread("网络中断，请设置网络连接");
                break;
        }
        this.currentFunctionId = -1;
    }

    @Override
    public void handleTimeout(Request2 request) {
        // Same mapping as netException: submission kinds get the check-your-orders message,
        // lookups get the network message, and the id is then reset to -1.
        getLoadingDialog().dismiss();
        switch (this.currentFunctionId) {
            case 11904:
            case 12866:
                showMessageOnUiThread("请求超时，请查看委托查询，确认是否成功提交 ");
                break;
            case 11906:
            case 11916:
            case 12692:
            case 12696:
                showMessageOnUiThread("网络中断，请设置网络连接");
                break;
        }
        this.currentFunctionId = -1;
    }

    private void showMessageOnUiThread(final String str) {
        // Posts the message to the UI thread, so the timeout and error callbacks can call it from
        // any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FundTransferOld.this.showMessage(str);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is blocked while a transfer request is still pending
        if (keyCode == KeyEvent.KEYCODE_BACK && (this.currentFunctionId == 11904 || this.currentFunctionId == 12866)) {
            // Returning false without calling super.onKeyDown skips the default Back handling, so
            // the screen stays open.
            showMessage("委托请求已发送，请查看委托查询，确认是否成功提交", true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // Only a header button tagged 0 acts, by closing the screen. Every other tag is ignored,
        // and both cases return false.
        int action = ((Integer) v.getTag()).intValue();
        if (action != 0) {
            return false;
        }
        finish();
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.title = "基金转换";
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState object) {
        super.applyTheme(object);
        // The header is refreshed after the base theme change so it picks up the new state.
        this.header.refresh();
    }
}
