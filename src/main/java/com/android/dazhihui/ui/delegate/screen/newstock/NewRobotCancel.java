/*
 * Fragment that lists pending orders from a paged trade query and lets the user cancel one through
 * a confirmation dialog. refresh clears the list and requests the first page. Each successful
 * query reply appends its rows and, while more rows are expected, requests the next page at once,
 * so one refresh loads the whole list as a chain. Query and cancel replies both arrive in
 * handleResponse, which tells them apart by comparing the request with the last one sent of each
 * kind. A successful cancel calls refresh, which reloads from the first row.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class NewRobotCancel extends TradeTabViewBaseFragment {

    private View rootView;
    private List<OrderInfo> orders;
    private ListView listView;
    private OrderAdapter adapter;
    /**
     * Only the latest request of each kind is kept. A reply to an older one matches neither field,
     * so only the base class handles it.
     */
    private TradeRequest queryRequest, cancelRequest;
    protected int rowCount = 0;
    /**
     * Starts at -1 and is overwritten by every query reply. When a reply gives -1, paging
     * continues only while full pages come back.
     */
    protected int totalCount = -1;
    /**
     * Count of rows appended so far, sent with the next query so paging continues after them.
     */
    private int loadedCount = 0;
    /**
     * Size of the first page. Later pages in the same chain use 10, and refresh restores this
     * configured value.
     */
    private int pageSize = AppConfig.getInstance().getPageSize();

    public NewRobotCancel() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        parseArguments(getArguments());
        rootView = inflater.inflate(R.layout.trade_new_robot_cancel, null);
        orders = new Vector<OrderInfo>();
        initViews(rootView);

        if (!checkState())
            return rootView;
        super.onInitData();
        return rootView;
    }

    @Override
    public void refresh() {
        // Resetting the list, loadedCount and pageSize first makes the next reply count as the
        // first page.
        orders.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        loadedCount = 0;
        pageSize = AppConfig.getInstance().getPageSize();
        requestOrders();
    }

    private void parseArguments(Bundle data) {
    }

    private void initViews(View v) {
        listView = (ListView) v.findViewById(R.id.listview);
    }

    private boolean checkState() {
        return true;
    }

    private void showCancelDialog(final OrderInfo info) {
        StringBuilder sb = new StringBuilder();
        sb.append("股票代码:").append(info.code).append("\n");
        sb.append("股票名称:").append(info.name).append("\n");
        sb.append("埋单时间:").append(info.orderTime).append("\n");
        sb.append("申购时间:").append(info.applyTime).append("\n");
        sb.append("状态:").append(info.status).append("\n");

        CommonDialog dialog = new CommonDialog();
        dialog.setMessage("撤销");
        dialog.setContentText(sb.toString());
        dialog.setConfirmButton("确定", new CommonDialog.DialogListener() {

            @Override
            public void onListener() {
                requestCancel(info.orderId);
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), new CommonDialog.DialogListener() {

            @Override
            public void onListener() {
            }
        });
        dialog.showDialog(getActivity());
    }

    public void requestOrders() {
        // The paging state, loadedCount and pageSize, goes out with every query. The dates come
        // from TradeSession.getDate(-30) and getDate(0).
        QueryResult result = TradeSession.createQuery("18006").put("1022", TradeSession.getDate(-30)).put("1023", TradeSession.getDate(0))
                .put("1214", "1").put("1206", loadedCount + "").put("1277", pageSize + "").put("1972", "");
        Packet[] packets = new Packet[1];
        packets[0] = new Packet(result.build());
        queryRequest = new TradeRequest(packets);
        queryRequest.setListener(this);
        sendRequestWithDialog(queryRequest, true);
    }

    public void requestCancel(String orderId) {
        // The cancel carries only the order id taken from the row's "1800" field, which is empty
        // if the row had none.
        QueryResult result = TradeSession.createQuery("18008").put("1800", orderId);
        Packet[] packets = new Packet[1];
        packets[0] = new Packet(result.build());
        cancelRequest = new TradeRequest(packets);
        cancelRequest.setListener(this);
        sendRequestWithDialog(cancelRequest, true);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // The base class sees every reply first. A missing packet then ends handling for both
        // kinds of request.
        super.handleResponse(request, response);
        Packet tradePacket = ((TradeResponse) response).getPacket();
        if (tradePacket == null)
            return;
        QueryResult result = QueryResult.parse(tradePacket.getData());
        if (request == queryRequest) {
            if (result.isSuccess()) {
                rowCount = result.getRowCount();
                totalCount = result.getInt("1289");
                // Only an empty first page switches the list to the no-record background; an empty
                // later page simply appends nothing.
                if (loadedCount == 0 && (rowCount <= 0 && totalCount <= 0)) {
                    if (adapter != null) {
                        orders.clear();
                        adapter.notifyDataSetChanged();
                        listView.scrollTo(0, 0);
                    }
                    listView.setBackgroundResource(R.drawable.norecord);
                    return;
                }

                listView.setBackgroundResource(R.drawable.white_shadow_bg);
                Hashtable<String, String>[] items = result.getRows();
                for (int i = 0; i < rowCount; i++) {
                    OrderInfo info = new OrderInfo();
                    // index is the row's position within its own page, so it restarts at 0 on
                    // every page.
                    info.index = i;
                    info.name = result.getString(i, "1037") == null ? "" : result.getString(i, "1037").trim();
                    info.code = result.getString(i, "1036") == null ? "" : result.getString(i, "1036").trim();
                    info.orderTime = result.getString(i, "1038") == null ? "" : result.getString(i, "1038").trim();
                    // The apply time joins two fields with a space, and Functions.nonNull guards
                    // each part.
                    info.applyTime = Functions.nonNull(result.getString(i, "6106")) + " " + Functions.nonNull(result.getString(i, "6107"));
                    info.status = Functions.nonNull(result.getString(i, "1043"));
                    // The order id is read from the raw row table rather than through getString,
                    // and defaults to an empty string.
                    info.orderId = getValue(items[i], "1800", "");
                    orders.add(info);
                }

                loadedCount += rowCount;
                // The adapter is created on the first non-empty page; later pages only notify it.
                if (adapter == null) {
                    adapter = new OrderAdapter();
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                    listView.scrollTo(0, 0);
                }

                // Example with a first page size of 20 and totalCount 25: 20 rows load, and since
                // 20 < 25 a page of 10 is requested after them. 5 rows come back, and 25 is not
                // below 25, so paging stops. When totalCount is -1, a page of exactly pageSize
                // rows is the only signal to continue.
                if (totalCount == -1) {
                    if (rowCount == pageSize) {
                        pageSize = 10;
                        requestOrders();
                    }
                } else {
                    if (loadedCount < totalCount) {
                        pageSize = 10;
                        requestOrders();
                    }
                }

            } else {
                Toast toast = Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
        if (request == cancelRequest) {
            if (result.isSuccess()) {
                // The message is shown and the list reloaded only when the reply has at least one
                // row.
                if (result.getRowCount() != 0) {
                    showMessage(result.getString(0, "1208"));
                    refresh();
                }
            } else {
                Toast toast = Toast.makeText(getActivity(), result.getMessage(),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderViewHolder holder = null;
            CancelClickListener clickListener = null;
            if (convertView == null) {
                convertView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.trade_new_robot_cancel_item, null);
                holder = new OrderViewHolder();
                holder.codeView = (TextView) convertView.findViewById(R.id.code);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.orderTimeView = (TextView) convertView.findViewById(R.id.bill_date);
                holder.applyTimeView = (TextView) convertView.findViewById(R.id.apply_date);
                holder.cancelButton = (Button) convertView.findViewById(R.id.cancel);
                holder.statusView = (TextView) convertView.findViewById(R.id.status);

                // One listener is created per row view and stored as a keyed tag under the
                // button's id. A resource id is what keyed setTag requires. A recycled view then
                // reuses the same listener.
                clickListener = new CancelClickListener();
                holder.cancelButton.setOnClickListener(clickListener);
                convertView.setTag(holder);
                convertView.setTag(holder.cancelButton.getId(), clickListener);
            } else {
                holder = (OrderViewHolder) convertView.getTag();
                clickListener = (CancelClickListener) convertView.getTag(holder.cancelButton.getId());
            }

            if (orders != null && orders.size() > position) {
                holder.nameView.setText(orders.get(position).name);
                holder.codeView.setText(orders.get(position).code);
                holder.orderTimeView.setText(orders.get(position).orderTime);
                holder.applyTimeView.setText(orders.get(position).applyTime);
                holder.statusView.setText(orders.get(position).status);
                // Repointing the listener on every bind makes a recycled row cancel the order it
                // now shows.
                clickListener.setPosition(position);
            }
            return convertView;
        }

    }

    private class OrderViewHolder {
        TextView nameView;
        TextView codeView;
        TextView orderTimeView;
        TextView applyTimeView;
        TextView statusView;
        Button cancelButton;

    }

    class CancelClickListener implements View.OnClickListener {
        int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // The order is looked up at click time, so the position refers to the list as it is at
            // that moment.
            if (orders != null && orders.size() != 0) {
                showCancelDialog(orders.get(position));
            }
        }

    }

    /**
     * Returns aDefault both when the key is missing and when its value is null.
     */
    public String getValue(Hashtable<String, String> item, String key, String aDefault) {
        if (item.containsKey(key)) {
            Object value = item.get(key);
            if (value != null)
                return (String) value;
            return aDefault;
        }
        return aDefault;
    }

    public class OrderInfo {
        int index;
        String name;
        String code;
        String orderTime;
        String applyTime;
        String status;
        /**
         * Defaults to empty, so a row without an id still yields a non-null id for the cancel
         * request.
         */
        String orderId = "";
    }

}
