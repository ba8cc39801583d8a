/*
 * Fetches one query result for the category given in the arguments and shows its first row as a
 * list of label and value pairs. onCreateView inflates the layout, loads the column labels and
 * their field keys, then sends the request. handleResponse copies row 0's value for each key into
 * values and attaches a ResultAdapter that pairs labels[i] with values[i]. The fragment and the
 * adapter share these arrays, and onShow resends the request once the view exists.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.R;

public class XwrQueryEdxx extends DelegateBaseFragment {
    private View rootView;
    private ListView listView;
    /**
     * Holds one value per entry of fieldKeys; handleResponse fills it in place and the adapter
     * reads it.
     */
    private String[] values;
    private int category;
    private String[] labels;
    private String[] fieldKeys;
    private ResultAdapter adapter;
    private LayoutInflater inflater;
    /**
     * Last request sent; handleResponse only acts on a response whose request is this exact
     * object.
     */
    private TradeRequest request;

    public XwrQueryEdxx() {
        this.labels = null;
        this.fieldKeys = null;
        this.listView = null;
        this.values = null;
        this.adapter = null;
        this.inflater = null;
    }

    @Override
	public void readArguments() {
		Bundle args = getArguments();
		if (args != null) {
			// Without arguments, or without the key, category stays 0 and is sent as the string
			// "0".
			category = args.getInt("category", 0);
		}
	}
    
    @Override
    // 整个fragment生命周期中只会调用一次
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater
                .inflate(R.layout.trade_xwr_inquiry, container, false);
        initListView();
        // Labels must be loaded before the request goes out, because the response handler reads
        // fieldKeys and writes into values.
        initLabels();
        requestData();

        return rootView;
    }

    private void initListView() {
        this.listView = (ListView) rootView
                .findViewById(R.id.lv_credit_limit);
    }

    private void initLabels() {
        String[][] labelPair = QueryCodeBuilder.loadColumnPair("");

        this.labels = labelPair[0];
        this.fieldKeys = labelPair[1];

        // values is sized from fieldKeys, so index i in values matches key i. getView also indexes
        // labels by the same position, so labels is read as if it had the same length.
        this.values = new String[this.fieldKeys.length];
        this.inflater = LayoutInflater.from(getActivity());
    }

    private void requestData() {
        QueryResult result = TradeSession.createQuery("" + category);

        result.put("2315", "0");

        Packet[] pks = { new Packet(result.build()) };

        // Replacing the field means a late reply to an earlier request fails the identity check in
        // handleResponse and is dropped.
        this.request = new TradeRequest(pks);
        this.registRequestListener(request);

        this.sendRequestWithDialog(request, true);
    }

    private void bindAdapter() {
        if ((values != null) && (labels != null)) {
            // A new adapter is set on every successful response, which makes the list redraw from
            // the current values.
            adapter = new ResultAdapter();

            listView.setAdapter(adapter);
        }
    }

    @Override
    // 当activity创建完毕就会调用
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    // fragment对用户可见时调用
    public void onShow() {
        super.onShow();
        // Before onCreateView has run there is no view to fill, so the first request is left to
        // onCreateView.
        if(rootView != null){
            requestData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    // activity的fragment可见
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void handleResponse(Request2 aRequest, Response2 aResponse) {
        super.handleResponse(aRequest, aResponse);

        if (aResponse != null) {
            TradeResponse response = (TradeResponse)aResponse;
            
            QueryResult result = QueryResult.parse(response.getPacket().getData());

            if (aRequest == request) {
                if (result.isSuccess()) {
                    int nums = result.getRowCount();
                    // Zero rows shows an empty message and leaves the old list as it is; when
                    // there are rows, only row 0 is read.
                    if (nums == 0) {
                        showMessage("");
                    } else if (nums > 0) {
                        for (int i = 0; i < fieldKeys.length; i++) {
                            this.values[i] = result.getString(0, fieldKeys[i]);
                        }
                        bindAdapter();
                    }
                } else {
                    showMessage(result.getMessage());
                }
            }
        }
    }

    @Override
    public void netException(Request2 request, Exception e) {
        super.netException(request, e);
    }

    @Override
    public void handleTimeout(Request2 request) {
        super.handleTimeout(request);
    }

    // ///////// adapter

    class ResultHolder {
        private CustomTextView nameView;
        private TextView dataView;

        public ResultHolder(View item) {
            this.nameView = null;
            this.dataView = null;

            this.nameView = (CustomTextView) item.findViewById(R.id.tv_name);
            this.dataView = (TextView) item.findViewById(R.id.tv_data);
        }

        public void setName(String name) {
            this.nameView.setText(name);
        }

        public void setData(String data) {
            this.dataView.setText(data);
        }
    }

    class ResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return values.length;
        }

        @Override
        public Object getItem(int position) {
            return values[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // Row views are recycled: a ResultHolder is made and stored as the tag only when a
            // view is inflated, and is reused otherwise.
            if (v == null) {
                v = inflater.inflate(
                        R.layout.credit_adapter_layout, null);
                v.setTag(new ResultHolder(v));
            }

            ResultHolder holder = (ResultHolder) v.getTag();

            holder.setName(labels[position]);
            holder.setData(values[position]);

            return v;
        }

    }
}
