/*
 * Fragment form for a convertible-bond entrust, conversion when type is 0 and resale when it is 1.
 * A code chosen in the fuzzy-query view, or taken from a tapped table row, triggers a stock-info
 * query. Its reply fills stockCode, getBond and the stock name, then triggers a query for the
 * available count. The quick-fill and step buttons set the quantity from that count, and confirm
 * opens a dialog whose accept action calls submitEntrust. All three request kinds come back
 * through handleResponse and are told apart by identity against the stored request fields, while
 * the table data is loaded by the base class through prepareRequest.
 */
package com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.trade.StockItem;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.DrawUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

/**
 * 可转债转股回售委托
 */
public class ReSaleEntrust extends TradeTableBaseFragment implements View.OnClickListener {

    /**
     * 委托类型
     */
    private int type = 0;

    private TradeStockFuzzyQueryView fuzzyQueryView;
    private EditText etNumber;
    private TextView tvAvaName;
    private TextView tvGuide;
    private TextView tvAvaCount;

    private ImageView imgAdd;
    private ImageView imgDecrease;

    private String market;

    private Button btnConfirm;
    private ImageView btnAll;
    private ImageView btnHalf;
    private ImageView btnThird;

    /**
     * Copied from TradeSession.accounts when the fragment is made. In each row, column 0 is
     * matched against stockCode, column 1 becomes getBond, and column 2 is compared with "1".
     */
    private String[][] accounts = TradeSession.accounts;
    /**
     * Set from the stock-info reply, cleared by clearInputs, and sent in both the count request
     * and the entrust request.
     */
    private String getBond = "";
    private String stockCode = "";

    /**
     * Kept so handleResponse can match a reply to its request by reference; a newer request of the
     * same kind replaces the field, so a late reply to the older one is ignored.
     */
    private TradeRequest entrustRequest = null;
    private TradeRequest countRequest = null;
    private TradeRequest requestStockInfo = null;

    @Override
    public void onInitViews() {
        View view = inflater.inflate(R.layout.trade_resale_entrust, null);
        setContent(view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The "type" argument defaults to 0; 1 relabels the count as sellable and changes the
            // values sent for field 1026.
            type = bundle.getInt("type", 0);
        }

        fuzzyQueryView = (TradeStockFuzzyQueryView) view.findViewById(R.id.fuzzyQueryView);
        fuzzyQueryView.getmEtCode().setBackground(null);

        etNumber = (EditText) view.findViewById(R.id.et_number);
        etNumber.setFocusable(true);
        etNumber.setFocusableInTouchMode(true);
        tvAvaName = (TextView) view.findViewById(R.id.tv_ava_name);
        tvGuide = (TextView) view.findViewById(R.id.tv_guide);
        tvAvaCount = (TextView) view.findViewById(R.id.tv_ava_count);
        btnAll = (ImageView) view.findViewById(R.id.btn_all);
        btnHalf = (ImageView) view.findViewById(R.id.btn_half);
        btnThird = (ImageView) view.findViewById(R.id.btn_third);
        imgAdd = (ImageView) view.findViewById(R.id.img_add);
        imgDecrease = (ImageView) view.findViewById(R.id.img_decrease);
        btnConfirm = (Button) view.findViewById(R.id.btn_confirm);

        if (type == 1) {
            tvAvaName.setText("可售");
        }
        // Listeners are bound before clearInputs, which leaves the count showing "--" until a
        // query fills it.
        bindViews();
        clearInputs();
    }

    @Override
    public void onInitData() {
        isCombinedMode = true;
    }

    private void bindViews() {
        fuzzyQueryView.setTradeStockFuzzyQueryListener(new TradeStockFuzzyQueryView.SelectionListener() {
            @Override
            public void onStockSelected(StockItem stockInfo, boolean fromEdit) {
                // A new pick typed into the field clears the old account, code and count so they
                // do not carry over to the new stock.
                if (fromEdit) {
                    clearInputs();
                }

                // Codes longer than two characters give their first two characters as the market;
                // the code then goes through Functions.stripCodePrefix before the query.
                if (stockInfo.getCode().length() > 2) {
                    market = stockInfo.getCode().substring(0, 2);
                }
                queryStockInfo(Functions.stripCodePrefix(stockInfo.getCode()));
            }

            @Override
            public void onCodeChanged(String code) {
                // Plain code edits query with whatever market was last set.
                queryStockInfo(code);
            }

            @Override
            public void onInputCleared() {
                clearInputs();
            }
        });

        btnAll.setOnClickListener(this);
        btnHalf.setOnClickListener(this);
        btnThird.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        tvGuide.setOnClickListener(this);
        imgAdd.setOnClickListener(this);
        imgDecrease.setOnClickListener(this);
    }

    /**
     * This sends the entrust itself and runs only from the confirm dialog. The code field is read
     * while the request is built, so clearStockCode, which clears that field, must stay after it.
     */
    private void submitEntrust() {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        // Sends 1026 as "0" or "1" by type, along with the stored account and code, the code field
        // text and the typed quantity.
        QueryResult query = TradeSession.createQuery("12174").put("1026", type == 0 ? "0" : "1").put("1021", stockCode).put("1019", getBond).put("1036", fuzzyQueryView.getmEtCode().getText().toString()).put("1041", "").put("1040", etNumber.getText().toString());
        Packet[] packets = {new Packet(query.build())};
        entrustRequest = new TradeRequest(packets);
        registRequestListener(entrustRequest);
        sendRequestWithDialog(entrustRequest, true);
        clearStockCode();
    }

    private void queryAvailable(String getBond, String code) {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        // Nothing is sent unless both the code and the bond account are known, so the count stays
        // "--" when no account matched.
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(getBond)) {
            QueryResult query = TradeSession.createQuery("12124").put("1026", type == 0 ? "30" : "31").put("1021", stockCode).put("1019", getBond).put("1036", code).put("1041", "");
            Packet[] packets = {new Packet(query.build())};
            countRequest = new TradeRequest(packets);
            registRequestListener(countRequest);
            sendRequestWithDialog(countRequest, true);
        }
    }

    private void queryStockInfo(String stockCode) {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        if (!TextUtils.isEmpty(stockCode)) {
            // A null market is sent as an empty value.
            QueryResult query = TradeSession.createQuery("11102").put("1003", market == null ? "" : market).put("1036", stockCode);
            Packet[] packets = {new Packet(query.build())};
            requestStockInfo = new TradeRequest(packets);
            registRequestListener(requestStockInfo);
            sendRequestWithDialog(requestStockInfo, true);
        }
    }

    private void clearStockCode() {
        fuzzyQueryView.getmEtCode().setText("");
    }

    /**
     * Resets the quantity, account, code and count; the quick-fill buttons read "--" as no count.
     */
    private void clearInputs() {
        etNumber.setText("");
        getBond = "";
        stockCode = "";
        tvAvaCount.setText("--");
    }

    @Override
    public void onRowClick(TableLayoutGroup.TableRow2 clickRow, int value, String[] colsStr, String[] colsId) {
        // Row taps clear the code field, take 1036 from the row data, and set market to SH when
        // parseAccountType returns 3 for the 1021 column, else SZ.
        fuzzyQueryView.getmEtCode().setText("");
        String stockcode = getRowData(value).get("1036");
        for (int i = 0; i < colsId.length; i++) {
            String colId = colsId[i];
            if (colId.equals("1021")) {
                market = Functions.parseAccountType(TradeSession.trimValue(clickRow.values[i])) == 3 ? "SH" : "SZ";
            }
        }

        // SH rows only show a message asking for manual entry, as that text says the bond code
        // there differs; other rows pass the code to the fuzzy-query view.
        if (market.equals("SH")) {
            String typeStr = "转股代码";
            if (type == 1) {
                typeStr = "回售代码";
            }
            showMessage("抱歉，上海转债代码与" + typeStr + "不同，请手动输入，" +
                    "详情可关注" + tvGuide.getText().toString());
        } else {
            fuzzyQueryView.clearInput();
            if (!TextUtils.isEmpty(stockcode)) {
                fuzzyQueryView.setStockCode(stockcode);
            }
        }
    }

    /**
     * Resets the base-class table state, then reloads.
     */
    public void refresh() {
        super.resetState();
        loadData();
    }

    @Override
    public void loadData() {
        this.requestData(true);
    }

    @Override
    public QueryResult prepareRequest(QueryResult request) {
        // Adds fixed field values to the table query the base class builds.
        request.put("1019", "").put("1026", "3").put("1206", "").put("1277", "");
        return request;
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        if (response != null) {
            Packet p = ((TradeResponse) response).getPacket();
            // Parsing goes on only when this check returns true.
            boolean flag = Packet.showFailToastIfNull(p, getActivity());
            if (flag) {
                QueryResult queryResult = QueryResult.parse(p.getData());
                if (request == this.requestStockInfo) {
                    if (!queryResult.isSuccess()) {
                        showToast(queryResult.getMessage());
                    } else if (queryResult.getRowCount() > 0) {
                        stockCode = Functions.nonNull(queryResult.getString(0, "1021"));
                        getBond = "";
                        if (accounts != null) {
                            // Rows are scanned from last to first. The first match whose category
                            // is "1" wins and stops the loop; otherwise the lowest-index match is
                            // kept. With matches at 0 and 2, both not "1", getBond ends as row 0's
                            // value; if row 2 is "1", it is taken at once.
                            for (int i = accounts.length - 1; i >= 0; i--) {
                                if (accounts[i][0].equals(stockCode)) {
                                    String category = accounts[i][2];
                                    if (category != null && category.equals("1")) {
                                        getBond = accounts[i][1];
                                        break;
                                    } else {
                                        getBond = accounts[i][1];
                                    }
                                }
                            }
                        }
                        String stockName = Functions.nonNull(queryResult.getString(0, "1037"));
                        fuzzyQueryView.setStockName(stockName);
                        // Chains straight into the count query with the code as it now reads in
                        // the field.
                        queryAvailable(getBond, fuzzyQueryView.getmEtCode().getText().toString());
                    }
                } else if (request == this.countRequest) {
                    if (!queryResult.isSuccess()) {
                        showToast(queryResult.getMessage());
                    } else if (queryResult.getRowCount() > 0) {
                        String availableCount = Functions.nonNull(queryResult.getString(0, "1462"));
                        // An empty count is shown as "--", matching the cleared state.
                        if (TextUtils.isEmpty(availableCount)) availableCount = "--";
                        tvAvaCount.setText(availableCount);
                    }
                } else if (request == this.entrustRequest) {
                    if (!queryResult.isSuccess()) {
                        showMessage(queryResult.getMessage());
                    } else {
                        // The success message includes field 1042 from the first row of the reply.
                        showMessage("委托请求提交成功。合同号为：" + queryResult.getString(0, "1042"));
                    }
                }
            }
        }
    }

    @Override
    public void netException(Request2 request, Exception e) {
        super.netException(request, e);
        showToast("网络请求异常，请稍候再试。");
    }

    @Override
    public void handleTimeout(Request2 request) {
        super.handleTimeout(request);
        showToast("网络请求超时，请稍候再试。");
    }

    @Override
    public void onClick(View v) {
        // Copies the whole count into the quantity, or "0" when no count is known.
        if (v.getId() == R.id.btn_all) {
            String label = tvAvaCount.getText().toString();
            etNumber.requestFocus();
            if (!label.isEmpty() && !"--".equals(label)) {
                etNumber.setText(label);
                etNumber.setSelection(label.length());
            } else {
                etNumber.setText("0");
                etNumber.setSelection(1);
            }


        } else if (v.getId() == R.id.btn_half) {
            String label = tvAvaCount.getText().toString();
            etNumber.requestFocus();
            if (!label.isEmpty() && !"--".equals(label)) {
                // Half the count, rounded down to a multiple of 100: 1234 gives 617, then 600.
                long number = Long.parseLong(label) / 2 / 100 * 100;//二分之一
                etNumber.setText(String.valueOf(number));
                etNumber.setSelection(String.valueOf(number).length());
            } else {
                etNumber.setText("0");
                etNumber.setSelection(1);
            }


        } else if (v.getId() == R.id.btn_third) {
            String label = tvAvaCount.getText().toString();
            etNumber.requestFocus();
            if (!label.isEmpty() && !"--".equals(label)) {
                // A third rounded down to a multiple of 100: 1000 gives 333, then 300.
                long number = Long.parseLong(label) / 3 / 100 * 100;
                etNumber.setText(String.valueOf(number));
                etNumber.setSelection(String.valueOf(number).length());
            } else {
                etNumber.setText("0");
                etNumber.setSelection(1);
            }


        } else if (v.getId() == R.id.btn_confirm) {
            // Code and quantity must both be filled; the request is sent only when the dialog is
            // accepted.
            String code = fuzzyQueryView.getmEtCode().getText().toString();
            if (TextUtils.isEmpty(code)) {
                showToast("请输入证券代码。");
                return;
            }

            String number = etNumber.getText().toString();
            if (TextUtils.isEmpty(number)) {
                showToast("请输入数量。");
                return;
            }

            StringBuilder sb = new StringBuilder();
            sb.append("证券名称:" + fuzzyQueryView.getStockName() + "\n")
                    .append("证券代码:" + code + "\n")
                    .append("委托数量:" + number + "\n");

            showDialog((type == 0 ? "转股" : "回售") + "确认", sb.toString(), getString(R.string.confirm),
                    getString(R.string.cancel), new CommonDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            submitEntrust();
                        }
                    }, null, null);

        } else if (v.getId() == R.id.tv_guide) {
            // Opens the guide page in BrowserActivity through the "nexturl" extra.
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("nexturl", "http://bond-guide.example:8901/zg/index.html");
            intent.putExtras(bundle);
            startActivity(intent);

        } else if (v.getId() == R.id.img_add) {
            // An empty field counts as "0"; the value is raised by 10, formatted with pattern "0",
            // and the cursor moved to the end.
            double d = DrawUtil.parseDoubleSafe(TextUtils.isEmpty(etNumber.getText().toString()) ? "0" : etNumber.getText().toString());
            String addString = DrawUtil.formatDecimal(d + 10, "0");
            etNumber.setText(addString);
            etNumber.setSelection(addString.length());
        } else if (v.getId() == R.id.img_decrease) {
            double d = DrawUtil.parseDoubleSafe(TextUtils.isEmpty(etNumber.getText().toString()) ? "0" : etNumber.getText().toString());
            // Values under 10 drop to "0" rather than going negative: 25 gives 15 and 7 gives 0.
            if (d >= 10) {
                String decreaseString = DrawUtil.formatDecimal(d - 10, "0");
                etNumber.setText(decreaseString);
                etNumber.setSelection(decreaseString.length());
            } else {
                etNumber.setText("0");
                etNumber.setSelection(1);
            }
        }
    }

}
