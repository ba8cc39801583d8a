/*
 * Shows one expandable group of listed securities for a single market and keeps it filled from a
 * binary packet request. `refreshData` sends a one-shot request and also sets up a periodic
 * request through the base fragment; it runs when the page becomes visible and on resume inside
 * `MarketCDRScreen`. `handleResponse` decodes each matching reply into `Stock3215Vo` records and
 * posts them to `handler`. The handler swaps them into `stockLists`, which is the same list object
 * the adapter reads, and then refreshes the view. Tapping a row turns the group into a `StockVo`
 * vector and opens the detail screen at that position.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.PacketWriter;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.model.stock.Stock3215Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.stock.MarketCDRScreen;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MarketCDRJiChuFragment extends AdvertBaseFragment implements DzhHeader.HeaderCallback {
    protected View rootView;
    private ExpandableListView expandableList;
    private CdrListAdapter adapter;
    private PacketRequest singleRequest;
    private PacketRequest autoRequest;

    /**
     * `marketNames` and `marketTypes` are parallel arrays: index 0 pairs the group title with the
     * market type written into the request. `buildRequest` only uses index 0, and `handleResponse`
     * checks index 1 only when the arrays hold more than one entry.
     */
    protected String[] marketNames = {"港股"};
    protected int[] marketTypes = {1};

    /**
     * These are passed to the adapter by reference, so replacing an element here in `handler`
     * changes what the adapter shows once `notifyDataSetChanged` runs.
     */
    public List<String> groupNames;
    public ArrayList<ArrayList<Stock3215Vo>> stockLists;

    /**
     * Set true by `onPageVisible` and by `setUserVisibleHint`, and false by `onPageHidden`.
     */
    public boolean visible = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.market_cdr_sub_fragment, null);
        // `initListView` must run first because `setupList` uses `expandableList` at once.
        initListView();
        setupList();
        return rootView;
    }

    public void initListView() {
        expandableList = (ExpandableListView) this.rootView.findViewById(R.id.expandable_list);
    }

    public void setupList() {
        rootView.findViewById(R.id.ll_show_tip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StockNavigator.openUrl("https://news.example/wap/data/news/xmt/2018/06/266557.html", getActivity(), null, null);
            }
        });
        groupNames = new ArrayList<>();
        for (String name : marketNames) {
            groupNames.add(name);
        }
        stockLists = new ArrayList<>();
        // One null slot is added per group so that `stockLists.set(level, ...)` in `handler` has
        // an index to replace; the adapter shows a null slot as a group with no children.
        for (int i = 0; i < groupNames.size(); i++) {
            ArrayList<Stock3215Vo> stocks = null;
            stockLists.add(stocks);
        }

        adapter = new CdrListAdapter(groupNames, stockLists, getContext());
        expandableList.setAdapter(adapter);

        //设置分组是否一开始就展开
        int count = expandableList.getCount();
        // While every group is still collapsed, the list's item count equals the group count, so
        // this loop expands each group once: one for the single market here.
        for (int i = 0; i < count; i++) {
            expandableList.expandGroup(i);
        }

        // Returning true consumes the group click, so the expanded groups can never be collapsed
        // by the user.
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });

        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                openStockDetail(groupPosition, childPosition);
                return true;
            }
        });
    }

    /**
     * Builds the navigation list from the tapped group, stopping at the first null record, and
     * opens the detail screen at index `children` with the whole vector. Example: a group of 3
     * stocks and a tap on the second row give `children` = 1, a vector of 3, and element 1 in the
     * bundle.
     */
    public void openStockDetail(int group, int children) {
        if (group < 0 || group >= stockLists.size()) {
            return;
        }

        ArrayList<Stock3215Vo> stocks = stockLists.get(group);
        if (stocks == null) {
            return;
        }
        Vector<StockVo> daPan = new Vector<>();
        for (int i = 0; i < stocks.size(); i++) {
            if (stocks.get(i) == null) {
                break;
            }
            StockVo stockVo = new StockVo(stocks.get(i).getName(), stocks.get(i).getCode(), 1, false);
            daPan.add(stockVo);
        }

        Bundle bunder = new Bundle();
        bunder.putParcelable("stock_vo", daPan.get(children));
        StockNavigator.openStock(getActivity(), daPan, children, bunder);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // `onPageVisible` sets `visible` to true itself, so this assignment only matters when the
        // page is being hidden.
        if (isVisibleToUser) {
            onPageVisible();
        }
        visible = isVisibleToUser;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPageHidden() {
        visible = false;
        super.onPageHidden();
    }

    @Override
    public void refreshData() {
        super.refreshData();

        // A new one-shot request is built on each call. Its user data flag marks it as one whose
        // first failure should show a toast; the response, error and timeout handlers clear the
        // flag.
        singleRequest = buildRequest();
        singleRequest.setUserData(true);// 表示需要提示告警
        singleRequest.setTag("CDR-基础券---单次包 NioRequest");
        this.registRequestListener(singleRequest);
        super.sendRequest(singleRequest);

        // The configured interval is in seconds; 0 falls back to 5, giving 5000 ms. A setting of 3
        // gives 3000 ms.
        int period = AppConfig.getInstance().getRefreshInterval();
        if (period == 0) {
            period = 5;
        }
        super.setAutoRequestPeriod(period * 1000);
        // The periodic request is built and registered only once, although refreshData runs on every
        // onPageVisible and onResume. The one-shot request is rebuilt on each call.
        if (autoRequest == null) {
            autoRequest = buildRequest();
            autoRequest.setTag("CDR-基础券---自动包  NioRequest");
            // This flag is set only when the periodic request is created. After its first
            // response, error or timeout, its later failures stay silent.
            autoRequest.setUserData(true);// 表示需要提示告警
            this.registRequestListener(autoRequest);
            setAutoRequest(autoRequest);
        }

        // Called on every `refreshData`, so each visibility or resume event restarts the periodic
        // cycle with the current period.
        startAutoRequest();

    }

    @Override
    public void onPageVisible() {
        super.onPageVisible();
        visible = true;
        refreshData();
    }

    /**
     * Packs one packet for `marketTypes[0]` that asks for 50 entries and is labelled with "CDR-"
     * plus the group title.
     */
    private PacketRequest buildRequest() {
        PacketWriter[] packets = new PacketWriter[1];
        packets[0] = buildPacket(marketTypes[0], 50);
        packets[0].setText("CDR-" + marketNames[0]);

        return new PacketRequest(packets);
    }

    private PacketWriter buildPacket(int marketType, int marketCount) {
        // Writes the market type, a zero short, the requested count, then the bytes 0 and 1.
        // `handleResponse` checks replies against the same packet type.
        PacketWriter packet = new PacketWriter(3215);
        packet.writeShort(marketType);
        packet.writeShort(0);
        packet.writeShort(marketCount);
        packet.writeByte(0);
        packet.writeByte(1);
        return packet;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.isVisible();
        this.getUserVisibleHint();
        if (getActivity() == null) {
            return;
        }
        Activity activityNow = getActivity();
        // Data is refreshed on resume only when the fragment is hosted by `MarketCDRScreen`; other
        // hosts rely on visibility callbacks.
        if (activityNow instanceof MarketCDRScreen) {
            refreshData();
        }
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        try {
            // Requests are matched by identity. A request from an earlier refreshData call has been
            // replaced in singleRequest and is ignored here.
            if (request == autoRequest || request == singleRequest) {
                // Clears the toast flag so that a later error on this same request object does not
                // show a toast.
                request.setUserData(false);
                PacketResponse resp = (PacketResponse) response;
                if (resp != null) {
                    PacketResponse.Packet package_ = resp.getPacket();
                    if (package_ != null && package_.type == 3215) {
                        PacketReader reader = new PacketReader(package_.data);

                        // The reply header is read as a market type, two skipped shorts, and a
                        // record count. The records then follow back to back and are decoded from
                        // the same reader in order.
                        int marketType = reader.readShort();
                        reader.readShort();
                        reader.readShort();
                        int marketCount = reader.readShort();//个数
                        boolean hasSecondMarket = marketTypes.length > 1;
                        // Replies for any other market type are dropped, but the reader is still
                        // closed in the else branch.
                        if (marketType == marketTypes[0] || (hasSecondMarket && marketType == marketTypes[1])) {
                            ArrayList<Stock3215Vo> stocks = new ArrayList<>();
                            for (int i = 0; i < marketCount; i++) {
                                Stock3215Vo stock = new Stock3215Vo();
                                stock.decode(reader);
                                stocks.add(stock);
                            }
                            reader.close();

                            // 不同的数据分别存贮
                            if (marketType == marketTypes[0]) {
                                postStockList(0, stocks);
                            }
                            if (hasSecondMarket && marketType == marketTypes[1]) {
                                postStockList(1, stocks);
                            }
                        } else {
                            reader.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * `msg.what` carries the group index and `msg.obj` the list. The handler was created with the
     * fragment, so the list is swapped and the adapter notified on that thread's looper rather
     * than on the thread that delivered the reply.
     */
    private void postStockList(int marketLevel, ArrayList<Stock3215Vo> stocks) {
        Message msg = handler.obtainMessage(marketLevel, stocks);
        handler.sendMessage(msg);
    }

    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int level = msg.what;

            ArrayList<Stock3215Vo> stocks = (ArrayList) msg.obj;
            // Replaces the whole slot, so the adapter sees the new list at once. The old list is
            // not changed.
            stockLists.set(level, stocks);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void netException(Request2 request, Exception e) {
        if (request == autoRequest || request == singleRequest) {
            // A toast appears only while the flag is still true, which means at most once per
            // built request.
            if (request.getUserData() == Boolean.TRUE) {
                showToast(R.string.request_data_exception);
            }
            request.setUserData(false);
        }
    }

    @Override
    public void handleTimeout(Request2 request) {
        if (request == autoRequest || request == singleRequest) {
            // A timeout only clears the flag; no message is shown.
            request.setUserData(false);
        }
    }

    /**
     * Header callbacks are left empty; this fragment sets up no header of its own.
     */
    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {

    }

    @Override
    public void setHeader(DzhHeader header) {

    }

    /**
     * Reads the fragment's shared group and stock lists directly. A null inner list counts as an
     * empty group, which is the state before the first reply arrives.
     */
    public class CdrListAdapter extends BaseExpandableListAdapter {
        private Context context;
        public List<String> groupNames;
        public ArrayList<ArrayList<Stock3215Vo>> stockLists;

        public CdrListAdapter(List<String> groupNames, ArrayList<ArrayList<Stock3215Vo>> stockLists, Context context) {
            this.groupNames = groupNames;
            this.stockLists = stockLists;
            this.context = context;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns null for a group whose list has not arrived yet, and `getChildView` then
            // leaves the row unfilled.
            if (stockLists.size() == 0 || stockLists.get(groupPosition) == null) {
                return null;
            }
            return stockLists.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            // Uses the standard view-holder reuse: the three text views are looked up once per
            // inflated row and kept in the tag.
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.cdr_sub_list_child_item, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.stock_name);
                holder.priceView = (TextView) convertView.findViewById(R.id.stock_zx);
                holder.changeView = (TextView) convertView.findViewById(R.id.stock_zf);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            Stock3215Vo s = (Stock3215Vo) getChild(groupPosition, childPosition);
            if (s != null) {
                holder.nameView.setText(s.getName());
                holder.priceView.setText(s.getZx());
                // Price and change share the color supplied by the record; the change value is
                // shown with a "%" appended.
                holder.changeView.setText(s.getZdf() + "%");
                holder.priceView.setTextColor(s.getColor());
                holder.changeView.setTextColor(s.getColor());
                // The self-stock status is rechecked on every bind, so the name color follows
                // changes to that status without a new reply.
                s.checkIsSelfStock();
                if (s.isSelfStock()) {
                    holder.nameView.setTextColor(0xfff58500);
                } else {
                    holder.nameView.setTextColor(0xff222222);
                }

            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // With a null slot the group header still shows but has no rows, because the group is
            // already expanded from `setupList`.
            if (stockLists.size() == 0 || stockLists.get(groupPosition) == null) {
                return 0;
            }
            return stockLists.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (groupNames.size() == 0) {
                return null;
            }
            return groupNames.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupNames == null ? 0 : groupNames.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            GroupViewHolder holder;
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.cdr_sub_list_group_item, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.text);
                holder.labelView = (TextView) convertView.findViewById(R.id.label);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            holder.titleView.setText(groupNames.get(groupPosition));
            // The label is hidden on every bind, yet it still carries its group index and the
            // click listener, which opens a fixed promotion page.
            holder.labelView.setVisibility(View.GONE);
            holder.labelView.setTag(groupPosition);
            holder.labelView.setOnClickListener(labelClickListener);
            return convertView;
        }

        View.OnClickListener labelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Integer) v.getTag()).intValue();
                String url = "http://promo.example/qudaotb.php?type=393&DZHSPECIAL=61";
                StockNavigator.openUrl(url, getActivity(), null, null);
            }
        };

        @Override
        public boolean hasStableIds() {
            // IDs equal their positions (`getGroupId`/`getChildId`), and this tells the list to
            // treat them as stable across `notifyDataSetChanged`.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class GroupViewHolder {
            private TextView titleView;
            private TextView labelView;
        }

        class ChildViewHolder {
            private TextView nameView;
            private TextView priceView;
            private TextView changeView;
        }

    }
}
