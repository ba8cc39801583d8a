/*
 * Lists records from a trade query and lets the user close one of them. Each onResume sends
 * listRequest. handleResponse turns the reply rows into FundModel objects, and each model's child
 * strings pair a caption from labels with that row's cell under the matching key in values. A row
 * tap reaches onFundClick, which opens a table dialog; confirming it sends closeRequest through
 * requestClose, and a successful close calls requestList again so the list matches the server.
 * labels and values are loaded once in onCreateView and are read with one shared index.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.adapter.FundAutoInvestmentAdapter;
import com.android.dazhihui.ui.delegate.domain.FundModel;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

public class FundAutoInvestmentFragment extends DelegateBaseFragment implements FundAutoInvestmentAdapter.OnFundClickListener {
    private FundAutoInvestmentAdapter adapter;
    private LinearLayout bottomLayout;
    /**
     * Both requests are kept as fields so handleResponse can tell, by identity, which query a
     * reply answers; a newer request replaces the older one.
     */
    private TradeRequest closeRequest;
    /**
     * Parallel arrays: labels[j] is the caption shown for the column whose response key is
     * values[j].
     */
    private String[] labels;
    private ListView listView;
    private TradeRequest listRequest;
    private ImageView noRecordView;
    private View rootView;
    private String[] values;

    /**
     * Opens FundAddInvestmentActivity from the bottom bar; the list is reloaded on return because
     * onResume calls requestList.
     */
    class BottomClickListener implements View.OnClickListener {
        BottomClickListener() {
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(FundAutoInvestmentFragment.this.getActivity(), FundAddInvestmentActivity.class);
            FundAutoInvestmentFragment.this.startActivity(intent);
        }
    }

    /**
     * Captures the model shown in the dialog, so confirming closes that row even if the list is
     * rebuilt while the dialog is open.
     */
    class CloseConfirmListener implements CommonDialog.DialogListener {
        private final FundModel fundModel;

        CloseConfirmListener(FundModel fundModel) {
            this.fundModel = fundModel;
        }

        @Override
        public void onListener() {
            FundAutoInvestmentFragment.this.requestClose(this.fundModel);
        }
    }

    /**
     * Order matters: initViews must find bottomLayout before setListeners attaches to it, and
     * loadData fills labels and values before onResume sends the first list request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fund_auto_investment_fragment, container, false);
        initViews();
        setListeners();
        loadData();
        return this.rootView;
    }

    private void initViews() {
        this.listView = (ListView) this.rootView.findViewById(R.id.listView);
        this.adapter = new FundAutoInvestmentAdapter();
        // Registering this fragment means row taps in the adapter reach onFundClick.
        this.adapter.setOnFundClickListener(this);
        this.adapter.setCloseIconRes(R.drawable.btn_selector_closeinvestment);
        this.listView.setAdapter(this.adapter);
        this.noRecordView = (ImageView) this.rootView.findViewById(R.id.norecord);
        this.bottomLayout = (LinearLayout) this.rootView.findViewById(R.id.linear_bottom);
    }

    private void setListeners() {
        this.bottomLayout.setOnClickListener(new BottomClickListener());
    }

    /**
     * data[0] holds captions and data[1] the matching response keys; removeEmptyColumns may then
     * drop entries from both arrays together, keeping them aligned.
     */
    private void loadData() {
        String[][] data = QueryCodeBuilder.loadColumnPair("");
        this.labels = data[0];
        this.values = data[1];
        removeEmptyColumns();
    }

    /**
     * Requesting here rather than in onCreateView reloads the list each time the fragment comes
     * back to the front, for example after FundAddInvestmentActivity finishes.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestList();
    }

    /**
     * Builds a one-packet query, stores it in listRequest before sending so the reply can be
     * matched, and registers this fragment as its listener.
     */
    private void requestList() {
        QueryResult queryResult = TradeSession.createQuery("").put("", "").put("", "").put("", "");
        Packet[] packets = new Packet[1];
        packets[0] = new Packet(queryResult.build());
        this.listRequest = new TradeRequest(packets);
        registRequestListener(this.listRequest);
        sendRequestWithDialog(this.listRequest, true);
    }

    private void requestClose(FundModel fundModel) {
        // The chosen row's company code, fund code, trade date and trade code become the close
        // query's parameters, all copied from the FundModel built in handleResponse.
        QueryResult queryResult = TradeSession.createQuery("").put("", fundModel.getFundCompanyCode()).put("", fundModel.getFundCode()).put("", fundModel.getTradeDate()).put("", fundModel.getTradeCode());
        Packet[] packets = new Packet[1];
        packets[0] = new Packet(queryResult.build());
        this.closeRequest = new TradeRequest(packets);
        registRequestListener(this.closeRequest);
        sendRequestWithDialog(this.closeRequest, true);
    }

    /**
     * Records the last index that passes each check. Only when both indexes are found does it copy
     * both arrays into lists, remove those two positions from each, and write the shorter arrays
     * back.
     */
    private void removeEmptyColumns() {
        if (this.labels != null && this.values != null) {
            int cellNameIndex = -1;
            int cellNumIndex = -1;
            for (int i = 0; i < this.values.length; i++) {
                if (this.values[i].equals("")) {
                    cellNameIndex = i;
                }
                if (this.values[i].equals("")) {
                    cellNumIndex = i;
                }
            }
            if (cellNumIndex != -1 && cellNameIndex != -1) {
                List<String> tempLabels = new ArrayList();
                for (String name : this.labels) {
                    tempLabels.add(name);
                }
                List<String> tempValues = new ArrayList();
                for (String name2 : this.values) {
                    tempValues.add(name2);
                }
                // The larger index is removed first so the smaller one still points at the same
                // entry; with indexes 2 and 5, removing 5 first leaves 2 unchanged, while removing
                // 2 first would shift the old 5 to 4.
                if (cellNumIndex > cellNameIndex) {
                    tempLabels.remove(cellNumIndex);
                    tempValues.remove(cellNumIndex);
                    tempLabels.remove(cellNameIndex);
                    tempValues.remove(cellNameIndex);
                } else {
                    tempLabels.remove(cellNameIndex);
                    tempValues.remove(cellNameIndex);
                    tempLabels.remove(cellNumIndex);
                    tempValues.remove(cellNumIndex);
                }
                this.labels = (String[]) tempLabels.toArray(new String[tempLabels.size()]);
                this.values = (String[]) tempValues.toArray(new String[tempValues.size()]);
            }
        }
    }

    /**
     * The table starts with name and code rows, followed by one row per child string. Each child
     * is split with the separator handleResponse used to join it, and temp[0] and temp[1] become
     * caption and value, so every split must yield at least two parts.
     */
    private void showDetailDialog(FundModel fundModel) {
        ArrayList<String[]> tableData = new ArrayList();
        tableData.add(new String[]{"", fundModel.getFundName()});
        tableData.add(new String[]{"", fundModel.getFundCode()});
        for (int i = 0; i < fundModel.getChild().length; i++) {
            String[] temp = fundModel.getChild()[i].split("");
            tableData.add(new String[]{temp[0], temp[1]});
        }
        CommonDialog dialog = new CommonDialog();
        dialog.setContentText("");
        dialog.setTableData(tableData);
        // The confirm button hands this model to CloseConfirmListener, which is the only path from
        // the dialog to requestClose.
        dialog.setConfirmButton("", new CloseConfirmListener(fundModel));
        dialog.setCancelButton("", null);
        dialog.showDialog(getActivity());
    }

    /**
     * Serves both requests; processing continues only when Packet.showFailToastIfNull returns
     * true.
     */
    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        Packet packet = ((TradeResponse) response).getPacket();
        if (Packet.showFailToastIfNull(packet, getActivity())) {
            QueryResult queryResult = QueryResult.parse(packet.getData());
            if (request == this.listRequest) {
                if (queryResult.isSuccess()) {
                    int length = queryResult.getRowCount();
                    // A non-empty result hides the no-record image and rebuilds the whole model
                    // list from row 0 instead of appending to it.
                    if (length > 0) {
                        this.noRecordView.setVisibility(View.GONE);
                        ArrayList<FundModel> fundModels = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            FundModel fundModel = new FundModel();
                            fundModel.setFundCode(Functions.nonNull(queryResult.getString(i, "")));
                            fundModel.setFundName(Functions.nonNull(queryResult.getString(i, "")));
                            fundModel.setFundCompanyCode(Functions.nonNull(queryResult.getString(i, "")));
                            fundModel.setTradeCode(Functions.nonNull(queryResult.getString(i, "")));
                            fundModel.setTradeDate(Functions.nonNull(queryResult.getString(i, "")));
                            // child gets one slot per entry in values, and labels[j] is read with
                            // the same j, so labels must be at least as long as values.
                            fundModel.setChild(new String[this.values.length]);
                            for (int j = 0; j < this.values.length; j++) {
                                // Each child is caption, separator, then the trimmed cell; with
                                // three columns, every row gets three such strings, which
                                // showDetailDialog later splits back into table rows.
                                fundModel.getChild()[j] = new StringBuilder(String.valueOf(this.labels[j])).append("").append(Functions.nonNull(queryResult.getString(i, this.values[j])).trim()).toString();
                            }
                            // Fresh models start with expand false, so a reload does not carry
                            // over earlier expand state.
                            fundModel.setExpand(false);
                            fundModels.add(fundModel);
                        }
                        this.adapter.setData(fundModels, getActivity());
                        this.adapter.notifyDataSetChanged();
                        return;
                    }
                    // Zero rows: show the no-record image and give the adapter an empty list so
                    // rows from an earlier load disappear.
                    this.noRecordView.setVisibility(View.VISIBLE);
                    this.adapter.setData(new ArrayList<FundModel>(), getActivity());
                    this.adapter.notifyDataSetChanged();
                    return;
                }
                showMessage(queryResult.getMessage());
            } else if (request != this.closeRequest) {
            } else {
                if (queryResult.isSuccess()) {
                    // A close reply may carry a message in row 0, which is shown only when it is
                    // non-empty; the list is reloaded either way.
                    String result = queryResult.getString(0, "");
                    if (!TextUtils.isEmpty(result)) {
                        showMessage(result);
                    }
                    requestList();
                    return;
                }
                showMessage(queryResult.getMessage());
            }
        }
    }

    /**
     * Adapter callback for a row tap; the dialog it opens is the only way to reach requestClose.
     */
    @Override
    public void onFundClick(FundModel fundModel) {
        showDetailDialog(fundModel);
    }
}
