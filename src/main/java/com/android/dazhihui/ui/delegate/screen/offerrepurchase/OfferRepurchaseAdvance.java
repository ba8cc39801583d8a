/*
 * Lets the user pick a position from the table and request its early repurchase. onRowClick copies
 * the chosen row's fields into read-only inputs and records the row index, labels, field ids,
 * maximum amount and partial mode. The submit button reads that shared state, checks the amount
 * and shows a confirmation dialog listing every labelled field. Confirming calls submitRepurchase,
 * which sends query 12200 built from the same row data; handleResponse then reports the entrust
 * number and reloads the table. A row must be clicked before submitting, and the empty-product
 * check stops a submit with none chosen.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.Hashtable;

public class OfferRepurchaseAdvance extends TradeTableBaseFragment {

    private EditText productText;
    private EditText priceText;
    private EditText countText;
    private EditText maxText;
    private EditText amountEdit;
    private Button submitButton;
    private int selectedIndex;
    private String selectedCode;
    private String[] labels;
    private String[] fieldIds;
    private TableLayoutGroup.TableRow2 selectedRow2;
    /**
     * True for rows whose field 1021 is "3": the amount box is disabled, the dialog shows field
     * 1044 and 1040 is sent as "0". False for "2", where the typed amount is used.
     */
    private boolean isPartialMode;
    private TradeRequest repurchaseRequest;
	/**
	 * Field 1044 of the selected row; it is compared with the typed amount only to add a warning
	 * line to the dialog.
	 */
	private String maxAmount;


	@Override
    public void onInitViews() {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.trade_advance_repurchases, null);
        setContent(layout);
        bindViews(layout);
        // The layout views must be bound before the submit listener is attached, since the
        // listener reads them.
        bindViews();
    }

    @Override
    public void onTableCreated(TableLayoutGroup tableGroup) {
        // Integer division happens first: a content height of 503 gives 503 / 5 = 100, and the row
        // height becomes 400.
        tableGroup.setContentRowHeight((tableGroup.getContentHeight() / 5) * 4);
    }

    @Override
    public void onInitData() {
        isCombinedMode = true;
    }

    @Override
    public void onRowClick(TableLayoutGroup.TableRow2 row, int index, String[] labels, String[] fieldIds) {
        selectedIndex = index;
        selectedCode = row.code;
        productText.setText(selectedCode);

        Hashtable<String, String> set = getRowData(selectedIndex);
        selectedRow2 = row;
        priceText.setText(set.get("1045"));
        countText.setText(set.get("1684"));
        maxAmount = set.get("1044");
        maxText.setText(maxAmount);
        // Only the values "2" and "3" change the amount box; any other value keeps the mode and
        // box from the previous click.
        if (set.get("1021").equals("2")) {
            amountEdit.setEnabled(true);
            amountEdit.setHint("");
            amountEdit.setSingleLine(true);
            isPartialMode = false;
        } else if (set.get("1021").equals("3")) {
            amountEdit.setEnabled(false);
            amountEdit.setHint("仅深圳品种支持部分提前购回");
            // Clears text left from an earlier row, so the later decimal-point check cannot reject
            // a submit where no typed amount is used.
            if (amountEdit.getText() != null && !amountEdit.getText().toString().equals("")) {
                amountEdit.setText("");
            }
            amountEdit.setSingleLine(false);
            isPartialMode = true;
        }

        this.labels = labels;
        this.fieldIds = fieldIds;
    }

    @Override
    public void loadData() {
        requestData(true);
    }

    private void bindViews(View layout) {
        if (layout != null) {
            productText = (EditText) layout.findViewById(R.id.et_text2);
            priceText = (EditText) layout.findViewById(R.id.et_text3);
            countText = (EditText) layout.findViewById(R.id.et_text4);
            maxText = (EditText) layout.findViewById(R.id.et_text5);
            amountEdit = (EditText) layout.findViewById(R.id.et_text6);

            productText.setEnabled(false);
            priceText.setEnabled(false);
            countText.setEnabled(false);
            maxText.setEnabled(false);
            amountEdit.setEnabled(true);
            submitButton = (Button) layout.findViewById(R.id.btn);
        }
    }

    private void bindViews() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: no row chosen, then an empty amount outside partial
                // mode, then a decimal point anywhere. The first failure shows a centred toast and
                // stops the submit.
                if (productText.getText().toString().equals("")) {
                    Toast toast = Toast.makeText(getActivity(), "请选择下方购回产品", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (!isPartialMode && (amountEdit.getText().toString() == null || amountEdit.getText().toString().equals(""))) {
                    Toast toast = Toast.makeText(getActivity(), "提前购回金额不能为空", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (amountEdit.getText().toString().contains(".")) {
                    Toast toast = Toast.makeText(getActivity(), "提前购回金额必须为整数", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
					String ext="";
					// An amount above the maximum does not block the submit; it only adds a
					// warning. With maxAmount "1000", an amount of "1500" adds the warning line
					// and "800" adds nothing.
					if (!isPartialMode && maxAmount != null && !maxAmount.equals("") && Double.parseDouble(amountEdit.getText().toString()) > Double.parseDouble(maxAmount) && Double.parseDouble(amountEdit.getText().toString()) > Double.parseDouble(maxAmount)) {
						ext="划转数量大于最大可划转数量，划转可能不成功。\n";
					}

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(amountEdit.getWindowToken(), 0);

                    StringBuilder sb = new StringBuilder();
                    // Labels and field ids come from the last row click and are paired by index to
                    // list that row's values in the dialog.
                    int labelsLen = fieldIds.length;
                    // The row data is captured here as final, so the request later uses the same
                    // row the dialog showed.
                    final Hashtable<String, String> set = getRowData(selectedIndex);
                    for (int i = 0; i < labelsLen; i++) {
                        sb.append(labels[i]).append(':').append(set.get(fieldIds[i])).append('\n');
                    }
                    if (isPartialMode) {
                        sb.append("提前购回金额：").append(set.get("1044"));
                    } else {
                        sb.append("提前购回金额：").append(amountEdit.getText().toString());
                    }

                    sb.append("\n").append(ext).append("\n").append("是否赎回？");

                    String dialogMsg = sb.toString();
                    CommonDialog commonDialog = new CommonDialog();
                    commonDialog.setMessage("提前赎回");
                    commonDialog.setContentText(dialogMsg);
                    // submitRepurchase reads amountEdit, so it must run before the inputs are
                    // cleared.
                    commonDialog.setConfirmButton("赎回", new CommonDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            submitRepurchase(set);

                            productText.setText("");
                            priceText.setText("");
                            countText.setText("");
                            maxText.setText("");
                            amountEdit.setText("");
                        }
                    });
                    commonDialog.setCancelButton(getString(R.string.cancel), new CommonDialog.DialogListener() {
                        @Override
                        public void onListener() {
                        }
                    });
                    commonDialog.showDialog(getActivity());
                }
            }
        });
    }

    /**
     * Builds request 12200 from the row's fields, each passed through Functions.nonNull, and
     * stores it as the pending repurchase request for handleResponse.
     */
    private void submitRepurchase(Object set) {
        Hashtable<String, String> setData = (Hashtable<String, String>) set;
        String account = Functions.nonNull(setData.get("1038"));
        String openService = Functions.nonNull(setData.get("1221"));
        String productCode = Functions.nonNull(setData.get("1036"));
        String market = Functions.nonNull(setData.get("1019"));
        String businessCode = Functions.nonNull(setData.get("1684"));
        String entrustNo = Functions.nonNull(setData.get("1042"));
        String productName = Functions.nonNull(setData.get("1046"));
        String productDate = Functions.nonNull(setData.get("1050"));
        Functions.nonNull(setData.get("1040"));
        String classFunds = Functions.nonNull(setData.get("1800"));
        QueryResult result = TradeSession.createQuery(String.valueOf(12200)).put("1038", account).put("1221", openService).put("1036", productCode).put("1019", market).put("1684", businessCode).put("1042", entrustNo)
                .put("1046", productName).put("1050", productDate).put("1800", classFunds);
        // Partial mode sends field 1040 as "0"; otherwise the typed amount is sent as text.
        if (isPartialMode) {
            result.put("1040", "0");
        } else {
            result.put("1040", amountEdit.getText().toString());
        }
        Packet[] packets = {new Packet(result.build())};
        repurchaseRequest = new TradeRequest(packets);
        registRequestListener(repurchaseRequest);
        sendRequestWithDialog(repurchaseRequest, true);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        TradeResponse tradeResponse = (TradeResponse) response;
        Packet packet = tradeResponse.getPacket();
        // Parsing only happens when showFailToastIfNull returns true. A failed result shows its
        // message whichever request it answers, while a success is acted on only for the
        // repurchase request.
        if (Packet.showFailToastIfNull(packet, getActivity())) {
            QueryResult result = QueryResult.parse(packet.getData());
            if (result.isSuccess()) {
                if (request == repurchaseRequest) {
                    if (result.isSuccess()) {
                        onRepurchaseResult(result);
                    } else {
                        showMessage(result.getMessage());
                    }
                }
            } else {
                showMessage(result.getMessage());
            }
        }
    }

    private void onRepurchaseResult(QueryResult result) {
        if (result.isSuccess()) {
            // Reports the entrust number from field 1042 of the first row, then reloads the table.
            showMessage("赎回成功,委托编号为:" + result.getString(0, "1042"));
            reload();
        } else {
            showMessage(result.getMessage());
        }
    }

}
