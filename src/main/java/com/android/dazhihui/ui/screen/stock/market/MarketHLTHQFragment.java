/*
 * Shows two sortable market lists, one of CDR-related securities and one of GDR-related
 * securities, in a pull-to-refresh list. requestData sends a one-shot request and a periodic
 * request, and each carries two 2990 sub-packets, one per list. handleResponse decodes each list
 * into MarketStockVo rows and posts them to handler, which fills the adapters held by a
 * MergeAdapter. Once the CDR rows are shown, handler sends one 3214 sub-packet per row; each
 * answer is attached to its row in stockList through codeIndexMap, and the whole CDR list is shown
 * again. The menu_type argument picks either a two-section overview or a single longer list, and
 * the header clicks set sortType and sortOrder, which both request builders read.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.PacketWriter;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.model.stock.Stock2955Vo;
import com.android.dazhihui.ui.model.stock.Stock3214Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.adapter.MergeAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketHLTHangqingAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberFormatter;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Relies on inherited state (titles, showMoreFlags, labelLayouts, menuSubscribe, rootView,
 * adapterListener) that onCreateView and setupViews must fill before any response or theme call
 * touches it.
 */
public class MarketHLTHQFragment extends MarketBaseFragment {
    private DzhRefreshListView refreshListView;
    private ListView listView;
    /**
     * Number of rows asked for per list, starting at row 0: 6 on the overview and 50 on a
     * single-list page.
     */
    private int requestCount;
    TextView latestText;
    TextView changeText;
    TextView linkageText;
    /**
     * Read from the "menu_type" argument: 0 is the two-section overview, 1 is the CDR-only list
     * and 2 is the GDR-only list.
     */
    private int menuType;
    /**
     * handleResponse accepts a response only when its request is the same object as one of these
     * fields, so replacing a field makes answers to the older request be ignored.
     */
    private PacketRequest autoRequest;
    private PacketRequest extraRequest;
    private PacketRequest listRequest;
    private PacketRequest stockDetailRequest;
    protected MarketListAdapter[] listAdapters;
    protected LabelClickListener labelClickListener;
    LinearLayout topCanyuLayout;
    LinearLayout titleLayout;
    LinearLayout closeLayout;
    TextView descText;
    TextView canyuText;
    TextView titleText;
    protected MergeAdapter mergeAdapter = null;
    /**
     * Toggled between 0 and 1 by updateSortArrow; index 0 also selects the head_dfpx_arrow
     * drawable.
     */
    public int sortOrder = 0;
    /**
     * 1 is set by the latest-price header and 2 by the change header; both are written into the
     * CDR sub-packet and every 3214 sub-packet.
     */
    public int sortType = 1;
    /**
     * Written as the first short of the two 2990 sub-packets, then matched against the first short
     * of each 2990 answer to tell the CDR list (index 0) from the GDR list (index 1).
     */
    protected int[] fieldCodes = new int[]{71, 5};
    protected int[] altFieldCodes = new int[]{4, 3};
    /**
     * CDR rows from the latest CDR answer; 3214 answers are attached to these rows, and the list
     * is reposted as a whole through message 100.
     */
    private ArrayList<MarketStockVo> stockList = new ArrayList<>();
    /**
     * Maps a stock code to its position in the most recent 2990 list that contained it; 3214
     * answers use it to find their row in stockList.
     */
    private HashMap<String, Integer> codeIndexMap = new HashMap<>();
    /**
     * Message what 0 carries the CDR rows, 1 the GDR rows and 100 the CDR rows after related data
     * was attached; obj is always the row list.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ArrayList<MarketStockVo> data;
            switch (msg.what) {
                case 0:
                    // The GDR-only page has no CDR section.
                    if (menuType == 2) {
                        break;
                    }
                    // Saves the rows in menuSubscribe so openStockDetail can page through them,
                    // and only then asks for per-stock detail for each row.
                    data = (ArrayList<MarketStockVo>) msg.obj;
                    menuSubscribe.put(0,data);
                    if (0 != titles.length && listAdapters != null
                            && 0 < listAdapters.length) {
                        listAdapters[0].setData(data, listAdapters[0]);
                    }
                    //请求个股行情
                    requestStockDetails(data);
                    break;
                // GDR list: section 1 in the overview, the only section on the GDR-only page.
                case 1:
                    data = (ArrayList<MarketStockVo>) msg.obj;
                    // Example: on the overview (type 0) GDR rows go to adapter 1, below the CDR
                    // section; on the GDR-only page (type 2) they go to adapter 0.
                    int gdrIndex = menuType == 2 ? 0 : 1;
                    // The CDR-only page (type 1) drops GDR answers even though every list request
                    // still asks for both lists.
                    if (menuType != 1 && listAdapters != null && gdrIndex < listAdapters.length) {
                        menuSubscribe.put(gdrIndex, data);
                        listAdapters[gdrIndex].setData(data, listAdapters[gdrIndex]);
                    }
                    break;
                // Posted after a 3214 answer; it redraws the CDR section with the full stockList,
                // which now carries the related rows.
                case 100:
                    data = (ArrayList<MarketStockVo>) msg.obj;
                    listAdapters[0].setData(data, listAdapters[0]);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Writes the page index into the caller's bundle as "menu_type" before attaching that bundle,
     * so the caller's bundle is changed too.
     */
    public static MarketHLTHQFragment newInstance(Bundle bundle, int pager_index) {
        MarketHLTHQFragment fragment = new MarketHLTHQFragment();
        bundle.putInt("menu_type", pager_index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.rootView = inflater.inflate(R.layout.market_hlt_layout, null);
        // titles, showMoreFlags and requestCount are set only for menu types 0, 1 and 2.
        this.menuType = getArguments().getInt("menu_type");
        // Only the overview (type 0) allocates labelLayouts and shows "more" on its labels; types 1
        // and 2 show a single list of up to 50 rows.
        if (0 == menuType) {
            titles = new String[]{"CDR关联证券", "GDR关联证券"};
            showMoreFlags = new boolean[]{true, true};
            labelLayouts = new RelativeLayout[titles.length];
            // The overview lists only the top 6 rows of each kind, with a "more" icon on each
            // label.
            requestCount = 6;
        }
        if (1 == menuType) {
            titles = new String[]{"CDR关联证券"};
            showMoreFlags = new boolean[]{false};
            requestCount = 50;
        }
        if (2 == menuType) {
            titles = new String[]{"GDR关联证券"};
            showMoreFlags = new boolean[]{false};
            requestCount = 50;
        }

        // Each section is a label view (overview only) followed by its adapter, added to
        // mergeAdapter in title order.
        mergeAdapter = new MergeAdapter();
        listAdapters = new MarketListAdapter[titles.length];
        setupViews(inflater);
        return rootView;
    }

    /**
     * Builds the header, wires the sort headers, creates one adapter per title and sends the first
     * requests; it must run after titles, listAdapters and requestCount are set in onCreateView.
     */
    private void setupViews(LayoutInflater inflater) {
        refreshListView = (DzhRefreshListView) this.rootView.findViewById(R.id.dzh_listview);
        // Keeps the list scrollable during a pull refresh, and each pull calls requestData, which
        // sends both requests again.
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                requestData();
            }
        });
        listView = refreshListView.getRefreshableView();

        View headerView = inflater.inflate(R.layout.market_hlt_hq_layout_header, null);
        topCanyuLayout = (LinearLayout) headerView.findViewById(R.id.market_top_canyu);
        // The tappable banner opens a fixed web page; the close button only hides the banner for
        // this view.
        topCanyuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StockNavigator.openUrl("https://mnews.market-info.example/wap/style/hlt/qs-info.html",
                        getActivity(), null, null);
            }
        });
        closeLayout = (LinearLayout) headerView.findViewById(R.id.market_close);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topCanyuLayout.setVisibility(View.GONE);
            }
        });
        titleLayout = (LinearLayout) headerView.findViewById(R.id.market_top_title);
        descText = (TextView) headerView.findViewById(R.id.market_top_shuoming);
        canyuText = (TextView) headerView.findViewById(R.id.market_top_canyu_text);
        titleText = (TextView) headerView.findViewById(R.id.title_name);
        latestText = (TextView) headerView.findViewById(R.id.title_zhesuan);
        latestText.setText("最新");
        changeText = (TextView) headerView.findViewById(R.id.title_jichu);
        changeText.setText("涨幅");
        linkageText = (TextView) headerView.findViewById(R.id.title_yijia);
        linkageText.setText("联动系数");
        // Example: with sortType 2 and sortOrder 0, a tap here sets sortOrder 1 and sortType 1,
        // then updateSortArrow gets index 0 and sets sortOrder back to 0; a second tap passes
        // index 1, so repeated taps on one header toggle the direction.
        latestText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortType != 1) {
                    sortOrder = 1;
                }
                sortType = 1;
                updateSortArrow(latestText, sortOrder == 1 ? 0 : 1);
                requestData();
            }
        });
        // Uses the same toggle as the latest-price header; linkageText gets no click listener, so
        // only these two headers change the sort.
        changeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortType != 2) {
                    sortOrder = 1;
                }
                sortType = 2;
                updateSortArrow(changeText, sortOrder == 1 ? 0 : 1);
                requestData();
            }
        });
        // Example: starting from sortType 1 and sortOrder 0, the simulated click leaves sortType 2
        // and sortOrder 0 with the down arrow on the change header, and sends requestData once
        // before the adapters exist.
        changeText.performClick();


        descText.setVisibility(View.GONE);
        // The header is the first list row, so every adapter row sits one position lower than its
        // index in the data.
        listView.addHeaderView(headerView);

        // Only the overview inserts label rows; single-list pages hide the banner and show their
        // one title in the header instead.
        if (this.menuType == 0) {
            for (int i = 0; i <= titles.length - 1; i++) {
                labelLayouts[i] = createLabelView(i, inflater);
                mergeAdapter.addView(labelLayouts[i]);
                MarketListAdapter adapter = createAdapter(i);
                listAdapters[i] = adapter;
                mergeAdapter.addAdapter(adapter);
            }
        } else {
            topCanyuLayout.setVisibility(View.GONE);
            titleText.setText(titles[0]);
            for (int i = 0; i <= titles.length - 1; i++) {
                MarketListAdapter adapter = createAdapter(i);
                listAdapters[i] = adapter;
                mergeAdapter.addAdapter(adapter);
            }
        }
        listView.setAdapter(mergeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view added above, so it is ignored.
                if (position < 1) {
                    return;
                }
                int index = position - 1;

            }
        });
        // Sends the requests again now that listAdapters is filled, so answers to this request
        // have adapters to fill.
        requestData();
    }

    /**
     * Stores index as the new sortOrder and draws the matching arrow on tv, then clears the arrows
     * on the other two headers.
     */
    public void updateSortArrow(TextView tv, int index) {
        sortOrder = index;
        Drawable dfDrawable = getResources().getDrawable(R.drawable.head_dfpx_arrow);
        Drawable zfDrawable = getResources().getDrawable(R.drawable.head_zfpx_arrow);
        if (index == 0) {
            // setCompoundDrawables draws a drawable only within its bounds, so the bounds are set
            // to the drawable's minimum size first; without them the arrow would not show.
            dfDrawable.setBounds(0, 0, dfDrawable.getMinimumWidth(), dfDrawable.getMinimumHeight());
            tv.setCompoundDrawables(null, null, dfDrawable, null);
            tv.setCompoundDrawablePadding(6);
        } else {
            zfDrawable.setBounds(0, 0, zfDrawable.getMinimumWidth(), zfDrawable.getMinimumHeight());
            tv.setCompoundDrawables(null, null, zfDrawable, null);
            tv.setCompoundDrawablePadding(6);
        }
        resetOtherArrows(tv.getId());
    }

    /**
     * Clears the arrows of the headers other than the one whose id is passed; an id that matches
     * none of the three leaves all arrows as they are.
     */
    public void resetOtherArrows(int tvId) {
        if (tvId == R.id.title_jichu) {
            latestText.setCompoundDrawables(null, null, null, null);
            linkageText.setCompoundDrawables(null, null, null, null);
        } else if (tvId == R.id.title_zhesuan) {
            changeText.setCompoundDrawables(null, null, null, null);
            linkageText.setCompoundDrawables(null, null, null, null);
        } else if (tvId == R.id.title_yijia) {
            latestText.setCompoundDrawables(null, null, null, null);
            changeText.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    protected RelativeLayout createLabelView(int index, LayoutInflater inflater) {
        RelativeLayout label = (RelativeLayout) inflater.inflate(R.layout.market_hlt_label_layout, null);
        TextView labelName = (TextView) label
                .findViewById(R.id.indexName);
        ImageView moreTv = (ImageView) label.findViewById(R.id.moreTv);
        TextView jumpBarTv = (TextView) label.findViewById(R.id.jump_bar);
        // Name, more icon and jump bar share one listener per label, but the field keeps only the
        // listener of the last label created.
        labelClickListener = new LabelClickListener(index);
        labelName.setOnClickListener(labelClickListener);
        moreTv.setOnClickListener(labelClickListener);
        jumpBarTv.setOnClickListener(labelClickListener);

        // Visibility is set only when showMoreFlags has an entry for this index.
        if (this.showMoreFlags != null && showMoreFlags.length > index) {
            moreTv.setVisibility(showMoreFlags[index] ? View.VISIBLE : View.INVISIBLE);
        }

        // The jump bar text and visibility are set only when showJumpFlags has an entry for this
        // index and jumpTexts has the same length as showJumpFlags.
        if (this.showJumpFlags != null && showJumpFlags.length > index && this.jumpTexts != null && this.jumpTexts.length == this.showJumpFlags.length) {
            jumpBarTv.setText(jumpTexts[index]);
            jumpBarTv.setVisibility(showJumpFlags[index] ? View.VISIBLE : View.GONE);
        }
        labelName.setText(titles[index]);
        return label;
    }

    @Override
    public void openMoreList(int index) {
        Bundle bd = new Bundle();
        if (0 != 0) {
            Intent intent = null;
            intent.putExtras(bd);
            startActivity(intent);
        }
    }

    @Override
    protected MarketListAdapter createAdapter(int index) {
        // index is not used; every section gets a new MarketHLTHangqingAdapter with no data, which
        // is filled later by handler.
        return new MarketHLTHangqingAdapter(null, getActivity(), adapterListener);
    }

    @Override
    public void refresh() {
        super.refresh();
        requestData();
    }

    @Override
    public void onShowChanged(boolean hidden) {
        // Scrolls back to the top when the page is hidden, but requests data on every visibility
        // change, hidden or shown.
        if (null != this.rootView && hidden) {
            rootView.scrollTo(0, 0);
        }
        requestData();
    }

    @Override
    public void requestData() {
        super.requestData();

        // 单次包
        listRequest = buildListRequest(sortType, sortOrder);
        // TRUE marks a request that has not yet been answered; netException shows its toast only
        // while the flag is still TRUE.
        listRequest.setUserData(Boolean.TRUE);
        listRequest.setTag("CDR----单次包 NioRequest");
        registRequestListener(listRequest);
        sendRequest(listRequest);

        // 自动包
        int refreshTimes = AppConfig.getInstance().getRefreshInterval();
        // The interval is read in seconds and passed in milliseconds; example: a setting of 0
        // gives 5 * 1000 = 5000 ms, and a setting of 3 gives 3000 ms.
        setAutoRequestPeriod((refreshTimes == 0 ? 5 : refreshTimes) * 1000);
        // A separate request object is built for the auto refresh so its answers and errors can be
        // told apart from the one-shot request by identity.
        autoRequest = buildListRequest(sortType, sortOrder);
        autoRequest.setTag("CDR-----自动包  NioRequest");
        autoRequest.setUserData(Boolean.TRUE);
        registRequestListener(autoRequest);
        setAutoRequest(autoRequest);
        startAutoRequest();
        onRequestSent();
    }

    /**
     * Both sub-packets ask for requestCount rows from row 0, and each is tagged with the
     * fieldCodes entry that routes its answer back to the right list.
     */
    public PacketRequest buildListRequest(int sortType, int sortOrder) {
        PacketWriter packetWriter[] = new PacketWriter[2];

        packetWriter[0] = new PacketWriter(2990);
        packetWriter[0].writeShort(fieldCodes[0]);
        packetWriter[0].writeInt(0);
        packetWriter[0].writeByte(sortType);//排序类型
        packetWriter[0].writeByte(sortOrder);//排序方向
        packetWriter[0].writeShort(0);//起始
        packetWriter[0].writeShort(requestCount);//请求个数
        packetWriter[0].setText("CDR系列");

        // The GDR sub-packet always sends sort type 0 and direction 0, so the header sort settings
        // never reach the GDR list.
        packetWriter[1] = new PacketWriter(2990);
        packetWriter[1].writeShort(fieldCodes[1]);
        packetWriter[1].writeInt(0);
        packetWriter[1].writeByte(0);
        packetWriter[1].writeByte(0);
        packetWriter[1].writeShort(0);
        packetWriter[1].writeShort(requestCount);
        packetWriter[1].setText("GDR系列");

        return new PacketRequest(packetWriter);

    }

    /**
     * Does nothing for a null or empty list; otherwise sends one request holding a 3214 sub-packet
     * per row.
     */
    private void requestStockDetails(ArrayList<MarketStockVo> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        // 请求行情
        stockDetailRequest = buildDetailRequest(data);
        stockDetailRequest.setUserData(Boolean.TRUE);
        stockDetailRequest.setTag("CDR行情----单次包 NioRequest");
        registRequestListener(stockDetailRequest);
        sendRequest(stockDetailRequest);
    }

    /**
     * Example: 6 CDR rows on the overview give 6 sub-packets, each asking for up to 50 related
     * rows from row 0 of one stock code, in the current sortType and sortOrder.
     */
    public PacketRequest buildDetailRequest(ArrayList<MarketStockVo> data) {

        PacketWriter packetWriter[] = new PacketWriter[data.size()];

        for (int i = 0; i < data.size(); i++) {
            packetWriter[i] = new PacketWriter(3214);
            packetWriter[i].writeString(data.get(i).stockCode);
            packetWriter[i].writeShort(0);//起始
            packetWriter[i].writeShort(50);//请求个数
            packetWriter[i].writeByte(sortType);//排序类型
            packetWriter[i].writeByte(sortOrder);//排序方向
            packetWriter[i].setText("CDR关联证券");
        }

        return new PacketRequest(packetWriter);

    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        try {
            // Answers to requests no longer held in the four request fields are ignored.
            if ((request == autoRequest || request == listRequest || request == extraRequest || request == stockDetailRequest)) {

                // Clearing the flag on any answer stops a later network error on the same request
                // object from showing a toast.
                request.setUserData(Boolean.FALSE);
                PacketResponse preponse = (PacketResponse) response;
                if (preponse != null) {
                    PacketResponse.Packet p = preponse.getPacket();
                    Log.e("MarketHLT", "返回--");
                    if (p != null) {
                        // 解析
                        Log.e("MarketHLT", "返回--" + p.type);
                        if (p.type == 2990) {
                            PacketReader r = new PacketReader(p.data);
                            // The 2990 answer header is read in this order: field code, time, one
                            // skipped short and the row count.
                            int fieldCode = r.readShort();
                            int time = r.readInt();
                            r.readShort();
                            int count = r.readShort();
                            ArrayList<MarketStockVo> temp = new ArrayList<>();
                            String zx, zf;
                            // An answer whose field code matches neither list is dropped after
                            // closing the reader.
                            if (fieldCode != this.fieldCodes[0] && fieldCode != fieldCodes[1]) {
                                r.close();
                                return;
                            }
                            // Only a CDR answer resets stockList; GDR answers leave it unchanged.
                            if (fieldCode == fieldCodes[0]) {
                                stockList.clear();
                            }
                            // One decoder object is reused for every row; the fields are copied
                            // into a new MarketStockVo for each row, so nothing depends on the
                            // decoder after the loop.
                            Stock2955Vo vo = new Stock2955Vo();
                            for (int i = 0; i < count; i++) {
                                MarketStockVo marketStockVo = new MarketStockVo();
                                vo.decode(r, fieldCode, time);

                                marketStockVo.setStockCode(vo.code);
                                marketStockVo.setStockName(vo.name);
                                marketStockVo.setDecl(vo.decLen);
                                marketStockVo.setZs(vo.zshou);
                                marketStockVo.setZxData(vo.zx);
                                marketStockVo.setCje(vo.cje);
                                marketStockVo.setType(vo.type);
                                marketStockVo.ggss = vo.ggsm;
                                // The change rate keeps its own sign and gets a "%", a positive
                                // one also gets a leading "+", and "--" is kept as is; example:
                                // "1.23" becomes "+1.23%" and "-0.50" becomes "-0.50%".
                                zf = NumberFormatter.formatRate(vo.zsu,
                                        NumberFormatter.formatPrice(vo.zx, vo.decLen));
                                if (zf.trim().equals("--")) {
                                    marketStockVo.setFiveZf(zf);
                                } else {
                                    if (zf.contains("-")) {
                                        marketStockVo.setFiveZf(zf + "%");
                                    } else {
                                        marketStockVo.setFiveZf("+" + zf + "%");
                                    }
                                }

                                marketStockVo.setLoanable(vo.isLoanable);
                                // zsu is shifted by 10000 and compared with a base of 10000, so a
                                // zsu of 0 passes two equal values.
                                int color = NumberFormatter.getPriceColor(vo.zsu + 10000, 10000);
                                marketStockVo.setFiveColor(color);

                                // Net amount is inflow minus outflow, with "+" added when the
                                // formatted text has no minus sign; example: an inflow of 300 and
                                // an outflow of 100 give a formatted 200 with a leading "+".
                                zf = Functions.formatVolume(vo.drzjlr - vo.drzjlc);
                                if (!zf.contains("-")) {
                                    zf = "+" + zf;
                                }
                                marketStockVo.setJe(zf);
                                marketStockVo.setJeColor(NumberFormatter.getSignColor(vo.drzjlr - vo.drzjlc));

                                // Turnover gets a "%" unless it formats as "--"; its color is a
                                // fixed value, whatever the rate.
                                zx = NumberFormatter.formatRate(vo.hs);
                                if (zx.trim().equals("--")) {
                                    marketStockVo.setHsl(zx);
                                } else {
                                    marketStockVo.setHsl(zx + "%");
                                }
                                marketStockVo.setHslColor(0xfff2ea52);

                                temp.add(marketStockVo);
                                // The stored value is the row's position in this answer; a code
                                // present in both lists keeps the position from whichever answer
                                // was parsed last.
                                codeIndexMap.put(marketStockVo.stockCode, i);
                            }
                            r.close();
                            // The rows are posted first and then appended to the cleared
                            // stockList, so stockList holds the latest CDR rows that later 3214
                            // answers are matched against.
                            if(fieldCode==fieldCodes[0]){
                                sendListMessage(0,temp);
                                if(temp!=null&&temp.size()>0){
                                    stockList.addAll(temp);
                                }
                            }
                            if (fieldCode==fieldCodes[1]){
                                sendListMessage(1,temp);
                            }
                        }else if(p.type==3214){
                            // The 3214 answer header gives the stock code, two skipped shorts and
                            // the count of related rows that follow.
                            PacketReader r = new PacketReader(p.data);
                            String stockCode = r.readString();
                            r.readShort();
                            r.readShort();
                            int count = r.readShort();
                            ArrayList<Stock3214Vo> temp = new ArrayList<>();
                            for(int i =0;i<count;i++){
                                Stock3214Vo vo = new Stock3214Vo();
                                vo.decode(r);
                                temp.add(vo);
                            }
                            r.close();
                            if (temp != null && temp.size() > 0) {

                                // attach the related securities to the matching CDR row
                                int index = codeIndexMap.get(stockCode);
                                stockList.get(index).get3214List().clear();
                                stockList.get(index).get3214List().addAll(temp);
                                // The whole CDR list is reposted for each detail answer, so it
                                // redraws once per stock.
                                sendStockMessage(100,stockList);
                                onResponseHandled();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure while parsing is printed and the answer is dropped, so the lists keep
            // their previous data.
            ex.printStackTrace();
        }
    }

    @Override
    public void netException(Request2 request, Exception ex) {
        super.netException(request, ex);
        // Example: the first failure after requestData finds the flag TRUE and shows a toast; the
        // flag is then FALSE, so later failures of the same periodic request stay silent until
        // requestData builds new requests.
        if (request == this.autoRequest || request == this.listRequest) {
            if (request.getUserData() == Boolean.TRUE) {
                showToast(R.string.request_data_exception);
            }
            request.setUserData(Boolean.FALSE);
        }
    }

    @Override
    public void handleTimeout(Request2 request) {
        super.handleTimeout(request);
        // Resets the flag the same way as netException, so a later error on the same request shows
        // no toast.
        if (request == autoRequest || request == listRequest) {
            if (request.getUserData() == Boolean.TRUE) {
            }
            request.setUserData(Boolean.FALSE);
        }
    }

    /**
     * obtainMessage puts the list in obj and the section code in what, and handler applies it to
     * the adapters.
     */
    private void sendListMessage(int what, ArrayList<MarketStockVo> temp) {
        Message msg = handler.obtainMessage(what, temp);
        handler.sendMessage(msg);
    }

    /**
     * Same as sendListMessage; it carries the what 100 update with the full CDR list.
     */
    private void sendStockMessage(int what, ArrayList<MarketStockVo> temp) {
        Message msg = handler.obtainMessage(what, temp);
        handler.sendMessage(msg);
    }

    @Override
    public void applyTheme(ScreenState themeStatus) {
        super.applyTheme(themeStatus);
        if (themeStatus == null || this.getActivity() == null) {
            return;
        }
        // Every adapter is restyled, then the label rows and the header.
        if (listAdapters != null) {
            for (int i = 0; i < listAdapters.length; i++) {
                listAdapters[i].changeLookFace(themeStatus);
            }
        }

        // Label views exist only on the overview; each has its divider hidden and its name colored
        // for the theme.
        if (labelLayouts != null) {
            RelativeLayout[] rs;
            int m = (rs = labelLayouts).length;
            for (int j = 0; j < m; j++) {
                RelativeLayout view = rs[j];
                view.findViewById(R.id.divider).setVisibility(View.GONE);
                TextView labelName = (TextView) view
                        .findViewById(R.id.indexName);
                if (themeStatus == ScreenState.WHITE) {
                    labelName.setTextColor(getActivity().getResources().getColor(R.color.theme_black_self_stock_label_name));
                } else {
                    labelName.setTextColor(getActivity().getResources().getColor(R.color.theme_black_market_list_label_name));
                }
            }
        }
        // The header colors are applied only once rootView is inflated, because the header views
        // are found during setupViews.
        switch (themeStatus) {
            case BLACK:
                if (rootView != null) {
                    topCanyuLayout.setBackgroundColor(0xff11141a);
                    descText.setBackgroundColor(0xff11141a);
                    canyuText.setTextColor(0xff666666);
                    descText.setTextColor(0xff666666);
                    titleText.setTextColor(0xff666666);
                    latestText.setTextColor(0xff666666);
                    changeText.setTextColor(0xff666666);
                    linkageText.setTextColor(0xff666666);
                    if (refreshListView != null) {
                        refreshListView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_black_market_bg_color));
                    }
                    if (listView != null) {
                        listView.setDivider(getActivity().getResources().getDrawable(R.drawable.theme_black_list_divider_line));
                        listView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_black_market_bg_color));
                    }
                }
                break;

            case WHITE:
                if (rootView != null) {
                    topCanyuLayout.setBackgroundColor(0xfff0f0f5);
                    descText.setBackgroundColor(0xfff0f0f5);
                    canyuText.setTextColor(0xff7c8794);
                    descText.setTextColor(0xff7c8794);
                    titleText.setTextColor(0xff7c8794);
                    latestText.setTextColor(0xff7c8794);
                    changeText.setTextColor(0xff7c8794);
                    linkageText.setTextColor(0xff7c8794);
                    if (refreshListView != null) {
                        refreshListView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_white_market_bg));
                    }
                    if (listView != null) {
                        listView.setDivider(getActivity().getResources().getDrawable(R.drawable.theme_white_list_divider_line));
                        listView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_white_market_bg));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void openStockDetail(int pageIndex, int menuIndex, int fixIndex) {
        if (menuIndex >= 0 && menuIndex < menuSubscribe.size()) {
            ArrayList<MarketStockVo> stockVoList = menuSubscribe.get(menuIndex);
            if (stockVoList != null && fixIndex < stockVoList.size()) {
                // Every row of the section is converted so the detail screen can page through the
                // whole list, starting at the tapped row.
                Vector<StockVo> list = new Vector<StockVo>();
                for (int i=0;i<stockVoList.size();i++){
                    MarketStockVo sto = stockVoList.get(i);
                    StockVo vo = new StockVo(sto.getStockName(),sto.getStockCode(),sto.getType(),
                            sto.isLoanable(),sto.getZx(),sto.getZf(),sto.getZd());
                    list.add(vo);
                }
                Bundle bundle = new Bundle();
                // The tapped stock is also passed on its own under "stock_vo", next to the full
                // list and its index.
                bundle.putParcelable("stock_vo",list.get(fixIndex));
                StockNavigator.openStock(getActivity(), list, fixIndex, bundle);
            }

        }
    }

}
