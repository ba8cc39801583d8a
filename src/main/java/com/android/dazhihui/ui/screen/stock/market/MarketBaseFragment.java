package com.android.dazhihui.ui.screen.stock.market;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.PacketWriter;
import com.android.dazhihui.ui.model.stock.Stock2990Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.market.MarketAdapterItmeOnClickListener;
import com.android.dazhihui.ui.model.stock.market.MarketHSListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.USHKIndicatorLayout;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberFormatter;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Base of the market list pages: one list of sections, each a title row ("更多" opens the full
 * list, openMoreList) and up to displayCount rows shown by the section's adapter
 * (createAdapter). Rows are kept in menuSubscribe by section index; index rows are kept under
 * titles.length and shown first, named by indexNames. A subclass builds and sends its requests in
 * requestData and posts parsed rows to handler (what = section, obj = rows).
 */
public abstract class MarketBaseFragment extends BaseFragment {

    protected String[] titles = new String[0];
    protected String[] indexNames;
    protected int displayCount = 10;
    protected Map<Integer, ArrayList<MarketStockVo>> menuSubscribe = new HashMap<Integer, ArrayList<MarketStockVo>>();
    protected MarketAdapterItmeOnClickListener adapterListener = new MarketAdapterItmeOnClickListener() {
    };
    protected BaseAdapter listAdapter;
    protected View rootView;
    protected ListView quickMenuPopup;
    /** Optional views a subclass sets in initViews: added above / below the sections. */
    protected View headerView;
    protected View footerView;
    /** The section adapters, by section index (index rows at titles.length). */
    protected MarketListAdapter[] menuMerge;
    /** Page mode; totalBalanceText: the index grid ends with a "更多" cell that opens the index list. */
    protected int marketMode;
    protected static final int totalBalanceText = 1;
    /** Labels of an optional second title row; null when the page has none. */
    protected String[] canGetMoneyText;
    /** Per section: whether its title shows the "更多" mark; whether it shows a jump bar, and its text. */
    protected boolean[] showMoreFlags;
    protected boolean[] showJumpFlags;
    protected String[] jumpTexts;
    /** The section title views of a page that builds them itself with createLabelView. */
    protected RelativeLayout[] labelLayouts;
    private ProgressBar loadingView;

    /** Section rows arrive here: what is the section index, obj the rows. */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            menuSubscribe.put(msg.what, (ArrayList<MarketStockVo>) msg.obj);
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    };

    /** Click on a section's title or "更多": opens that section's full list. */
    public class LabelClickListener implements View.OnClickListener {
        private final int index;

        public LabelClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // The jump bar ("立即开户") opens the section's promotion page; title and "更多" the full list.
            if (v.getId() == R.id.jump_bar) {
                openPromotionPage(index);
            } else {
                openMoreList(index);
            }
        }
    }

    /**
     * The title view of section index: its title, the "更多" mark (unless showMoreFlags says
     * otherwise) and, where showJumpFlags/jumpTexts give one, a jump bar.
     */
    protected RelativeLayout createLabelView(int index, LayoutInflater inflater) {
        Context context = inflater.getContext();
        RelativeLayout layout = new RelativeLayout(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        layout.setPadding(pad * 2, pad, pad * 2, pad);
        boolean white = ScreenState.getInstance() == ScreenState.WHITE;
        layout.setBackgroundColor(white ? 0xfff2f2f2 : 0xff15171b);
        LabelClickListener listener = new LabelClickListener(index);
        TextView title = new TextView(context);
        title.setId(R.id.indexName);
        boolean showMore = showMoreFlags == null || showMoreFlags.length <= index || showMoreFlags[index];
        title.setText(showMore ? titles[index] + "    更多 >" : titles[index]);
        title.setTextColor(white ? 0xff333333 : 0xffdddddd);
        title.setOnClickListener(listener);
        layout.addView(title);
        if (showJumpFlags != null && showJumpFlags.length > index && jumpTexts != null
                && jumpTexts.length == showJumpFlags.length && showJumpFlags[index]) {
            TextView jump = new TextView(context);
            jump.setId(R.id.jump_bar);
            jump.setText(jumpTexts[index]);
            jump.setTextColor(0xff3e6ac5);
            jump.setOnClickListener(listener);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layout.addView(jump, params);
        }
        return layout;
    }

    /** Opens the promotion page behind section tag's jump bar; a page with jump bars names its page. */
    public void openPromotionPage(int tag) {
    }

    /**
     * Opens row childIndex of section labelIndex (tag: the page) in the stock chart, which pages
     * through the section's rows.
     */
    public void openStockDetail(int tag, int labelIndex, int childIndex) {
        ArrayList<MarketStockVo> rows = menuSubscribe.get(labelIndex);
        if (rows == null || childIndex < 0 || childIndex >= rows.size()) {
            return;
        }
        Vector<StockVo> stocks = new Vector<StockVo>();
        for (MarketStockVo vo : rows) {
            stocks.add(new StockVo(vo.getStockName(), vo.getStockCode(), vo.getType(), vo.isLoanable(), vo.getZx(),
                    vo.getZf(), vo.getZd()));
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("stock_vo", stocks.get(childIndex));
        StockNavigator.openStock(getActivity(), stocks, childIndex, bundle);
    }

    /** The adapter that shows section index's rows; a change-rate ranking by default. */
    protected MarketListAdapter createAdapter(int index) {
        return new MarketHSListAdapter(null, 0, getActivity(), adapterListener, 0);
    }

    /** Builds, registers and sends this page's requests. */
    public void requestData() {
    }

    /** Opens the full list behind section index. */
    public void openMoreList(int index) {
    }

    /** Called before a request goes out. */
    protected void prepareRequest() {
    }

    /** Called after a request went out. */
    protected void onRequestSent() {
    }

    /** Called after a reply was parsed. */
    protected void onResponseHandled() {
    }

    /** Pull-to-refresh / manual refresh; a subclass resends its requests. */
    public void refresh() {
    }

    /** Builds the page's own views (header, footer) after the list exists and before its adapter is set. */
    protected void initViews() {
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /** (Re)loads the page's lists. */
    public void loadData(boolean showLoading) {
        if (isAdded()) {
            requestData();
        }
    }

    public void applyTheme(ScreenState state) {
        if (menuMerge != null) {
            for (MarketListAdapter adapter : menuMerge) {
                if (adapter != null) {
                    adapter.changeLookFace(state);
                }
            }
        }
        if (quickMenuPopup != null) {
            quickMenuPopup.setBackgroundColor(state == ScreenState.WHITE ? 0xffffffff : 0xff1c1e22);
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setCurrentScreen(ScreenState state) {
        super.setCurrentScreen(state);
        applyTheme(state);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        quickMenuPopup = new ListView(getActivity());
        root.addView(quickMenuPopup, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The fixed copy of a header tab strip; hidden until the page shows it while scrolling.
        USHKIndicatorLayout hideIndicator = new USHKIndicatorLayout(getActivity());
        hideIndicator.setId(R.id.hide_indicator);
        hideIndicator.setVisibility(View.GONE);
        root.addView(hideIndicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        loadingView = new ProgressBar(getActivity());
        loadingView.setVisibility(View.GONE);
        root.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        rootView = root;
        initViews();
        if (footerView != null) {
            quickMenuPopup.addFooterView(footerView);
        }
        listAdapter = new SectionAdapter();
        quickMenuPopup.setAdapter(listAdapter);
        applyTheme(ScreenState.getInstance());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestData();
    }

    /** List of the A-share rankings (the first field of a 2990 ranking; 创业板's rankings ask 25, its own). */
    public static final int LIST_HS = 200;

    /** A 2990 ranking packet of the A-share list (LIST_HS). */
    protected PacketWriter buildRankPacket(int mask, int market, int sort, int count) {
        return buildRankPacket(LIST_HS, mask, market, sort, count);
    }

    /**
     * A 2990 ranking packet: the list (A shares, a board, the HK shares, ...), field mask, the ranked
     * figure (market byte: 1 change rate, 3 amount), sort (0 descending, 1 ascending), start 0, count.
     */
    protected PacketWriter buildRankPacket(int list, int mask, int market, int sort, int count) {
        PacketWriter writer = new PacketWriter(2990);
        writer.writeShort(list);
        writer.writeInt(mask);
        writer.writeByte(market);
        writer.writeByte(sort);
        writer.writeShort(0);
        writer.writeShort(count);
        return writer;
    }

    /** A 2990 packet for the given codes (action 107, mask 0). */
    protected PacketWriter buildCodesPacket(java.util.Vector<String> codes) {
        PacketWriter writer = new PacketWriter(2990);
        writer.writeShort(107);
        writer.writeInt(0);
        writer.writeStringVector(codes);
        return writer;
    }

    /** Sends one request with its own listener registration; it keeps its packet to be sent again. */
    protected PacketRequest sendPacket(PacketWriter writer) {
        PacketRequest request = new PacketRequest(writer);
        request.setKeepPackets(true);
        registRequestListener(request);
        prepareRequest();
        sendRequest(request);
        onRequestSent();
        return request;
    }

    /**
     * The rows of a 2990 reply (header: u16 action, i32 mask, u16, u16 count; MarketStockVo records,
     * each with the mask's fields: volume ratio, turnover, net fund flow, as 创业板's lists show them).
     */
    protected ArrayList<MarketStockVo> readRows(PacketResponse.Packet packet) {
        ArrayList<MarketStockVo> rows = new ArrayList<MarketStockVo>();
        if (packet == null || packet.type != 2990 || packet.data == null) {
            return rows;
        }
        PacketReader reader = new PacketReader(packet.data);
        reader.readShort();
        int mask = reader.readInt();
        reader.readShort();
        int count = reader.readShort();
        for (int i = 0; i < count; i++) {
            MarketStockVo vo = new MarketStockVo();
            vo.decode(reader);
            Stock2990Vo fields = new Stock2990Vo();
            fields.readFields(reader, mask);
            vo.setLb(fields.lb);
            vo.setHsl(NumberFormatter.formatRate(fields.hs) + "%");
            vo.setFiveZf((fields.zsu < 0 ? "" : "+") + NumberFormatter.formatRate(fields.zsu) + "%");
            vo.setFiveColor(NumberFormatter.getSignColor(fields.zsu));
            long net = fields.drzjlr - fields.drzjlc;
            vo.setJe((net < 0 ? "" : "+") + Functions.formatVolume(net));
            vo.setJeColor(NumberFormatter.getSignColor(net));
            vo.checkIsSelfStock();
            rows.add(vo);
        }
        reader.close();
        return rows;
    }

    private MarketListAdapter sectionAdapter(int section) {
        if (menuMerge == null || menuMerge.length != titles.length + 1) {
            menuMerge = new MarketListAdapter[titles.length + 1];
        }
        MarketListAdapter adapter = menuMerge[section];
        if (adapter == null) {
            adapter = createAdapter(section == titles.length ? 0 : section);
            adapter.changeLookFace(ScreenState.getInstance());
            menuMerge[section] = adapter;
        }
        return adapter;
    }

    /** Sections in display order: the index rows (if any) first, then the titled lists. */
    private class SectionAdapter extends BaseAdapter {

        private final ArrayList<int[]> items = new ArrayList<int[]>();

        private void rebuild() {
            items.clear();
            // A page with its own header shows its index rows there.
            ArrayList<MarketStockVo> indexRows = headerView == null ? menuSubscribe.get(titles.length) : null;
            if (indexRows != null) {
                sectionAdapter(titles.length).setData(indexRows, null);
                for (int i = 0; i < indexRows.size(); i++) {
                    items.add(new int[] { titles.length, i });
                }
            }
            for (int s = 0; s < titles.length; s++) {
                items.add(new int[] { s, -1 });
                ArrayList<MarketStockVo> rows = menuSubscribe.get(s);
                if (rows != null) {
                    sectionAdapter(s).setData(rows, null);
                    for (int i = 0; i < rows.size() && i < displayCount; i++) {
                        items.add(new int[] { s, i });
                    }
                }
            }
        }

        @Override
        public void notifyDataSetChanged() {
            rebuild();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (items.isEmpty()) {
                rebuild();
            }
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int[] item = items.get(position);
            if (item[1] >= 0) {
                View row = sectionAdapter(item[0]).getView(item[1], null, parent);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openStockDetail(0, item[0], item[1]);
                    }
                });
                return row;
            }
            return createLabelView(item[0], LayoutInflater.from(getActivity()));
        }
    }
}
