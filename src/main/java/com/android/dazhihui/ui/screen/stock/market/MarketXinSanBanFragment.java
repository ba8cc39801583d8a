/*
 * Shows the new third board market page: a header with a menu grid and a paged grid of index
 * quotes, a strip of nine board tabs, and three rank lists for the selected tab. requestData
 * builds one PacketRequest with a 2990 packet per rank list and a 2955 packet for the indices, and
 * registers it for periodic resending. handleResponse sends each reply packet to its parser by
 * type. Rank lists go to the base class handler as messages. Index quotes are stored in
 * menuSubscribe under key titles.length, and the header grids read that slot directly. Switching
 * tabs clears the cached rank lists, keeps the index slot, and rebuilds the request.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.PacketWriter;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.model.stock.IndexItem;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.Stock2990Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.TopMenuItem;
import com.android.dazhihui.ui.model.stock.market.MarketListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.ui.widget.CirclePageIndicator;
import com.android.dazhihui.ui.widget.CustomGridView;
import com.android.dazhihui.ui.widget.MarketIndexAutoScaleView;
import com.android.dazhihui.ui.widget.USHKIndicatorLayout;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberFormatter;
import com.android.dazhihui.util.SanbanManager;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * 市场--新三板 新三板Fragment
 */
public class MarketXinSanBanFragment extends MarketBaseFragment{
    /**
     * Two copies of the tab strip: topIndicator scrolls with the list as a header, and
     * hideIndicator is pinned in the root layout and shown only once the header copy reaches the
     * top edge.
     */
    protected USHKIndicatorLayout topIndicator;
    protected USHKIndicatorLayout hideIndicator;

    /**
     * 滚动距离和页面
     */
    private int scrollOffset;
    /**
     * The last position and type reported by either strip. They are replayed on hideIndicator each
     * time it becomes visible, so both strips stay scrolled to the same place.
     */
    private int selectedIndex;
    private int selectedType;

    /**
     * 顶部功能表
     */
    private CustomGridView funcGrid;
    private TopFuncAdapter funcAdapter;
    /**
     * 指数表
     */
    private ViewPager indexPager;
    private PagerAdapter indexPagerAdapter;
    private CirclePageIndicator indexPageIndicator;
    /**
     * One three-column grid per pager page, built once in initViews and reused by
     * IndexPagerAdapter rather than inflated per instantiation.
     */
    private List<CustomGridView> indexGrids = new ArrayList<>();
    /**
     * 各个分隔条
     */
    private View headDivider1;
    private View headDivider2;
    private View headDivider3;

    /**
     * 列表数据
     */
    private ArrayList<ArrayList<MarketStockVo>> stockLists = new ArrayList<>();

    //顶部的功能列表
    private List<TopMenuItem> topMenuItems;

    //请求的指数代码
    private Vector<String> indexCodes;

    private DisplayImageOptions imageOptions;

    private String[] menuTitles;

    /**
     * 当前选中的tab
     */
    private String currentTab;


    /**
     * Fills the index slots before any view exists: indexNames holds one label per index code plus a
     * trailing "更多" cell, so indexNames.length is always indexCodes.size() + 1.
     */
    public MarketXinSanBanFragment() {
        // marketMode is compared against totalBalanceText in IndexGridAdapter. That mode makes the
        // grid sizes follow indexNames and enables the trailing "更多" cell.
        marketMode = totalBalanceText;

        titles = new String[]{"涨幅榜", "跌幅榜", "成交榜"};
        canGetMoneyText = null;

        // The order of indexCodes fixes the order of the index request, the padding in
        // parseIndexResponse and the grid cells. Slot i of each must describe the same index.
        indexCodes = new Vector<String>();
        List<IndexItem> indexItems = SanbanManager.getInstance().getXsIndexItems();
        if(indexItems == null) {
            indexNames = new String[]{"三板做市","三板成指","更多"};
            indexCodes.add("SO899002");
            indexCodes.add("SO899001");
        } else {
            indexNames = new String[indexItems.size() + 1];
            for(int i = 0; i < indexItems.size(); i++) {
                IndexItem item = indexItems.get(i);
                indexNames[i] = "--";
                indexCodes.add(item.getIndexCode());
            }
            indexNames[indexItems.size()] = "更多";
        }

        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.my_collection)
                .showImageOnFail(R.drawable.my_collection)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // The top menu grid uses one column per item, so the number of items returned here sets
        // the grid width.
        topMenuItems = SanbanManager.getInstance().getXsMenuItems();

        menuTitles = new String[] {
                "挂牌公司",
                "精选层",
                "创新层",
                "基础层",
                "连续竞价交易",
                "做市交易",
                "集合竞价交易",
                "两网及退市",
                "优先股"
        };

        // currentTab is one of menuTitles and, together with each rank title, selects the board
        // filter for every 2990 packet.
        currentTab = menuTitles[0];
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The header is added to the list before topIndicator, so the menu and index grids sit
        // above the tab strip.
        headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.market_xinsanban_head_layout, null);
        quickMenuPopup.addHeaderView(headerView);

        headDivider1 = headerView.findViewById(R.id.div_view1);
        headDivider2 = headerView.findViewById(R.id.div_view2);
        headDivider3 = headerView.findViewById(R.id.div_view3);

        funcGrid = (CustomGridView) headerView.findViewById(R.id.headFuncGrid);
        indexPager = (ViewPager) headerView.findViewById(R.id.vp_index);
        indexPageIndicator = (CirclePageIndicator) headerView.findViewById(R.id.cpi_index);

        funcGrid.setNotDrawDivider(true);
        // All menu items fit on a single row because the column count equals the item count.
        funcGrid.setNumColumns(topMenuItems.size());
        funcAdapter = new TopFuncAdapter();
        funcGrid.setAdapter(funcAdapter);

        // Pages are the index cells rounded up to whole rows of three. For example, 3 names give
        // (3 + 2) / 3 = 1 page, and 4 names give 2 pages with one cell on the second.
        int pageNum = (indexNames.length + 2) / 3;
        for(int i = 0; i < pageNum; i++) {
            indexGrids.add(createIndexGrid(i));
        }
        indexPagerAdapter = new IndexPagerAdapter();
        indexPager.setAdapter(indexPagerAdapter);
        indexPageIndicator.setViewPager(indexPager);
        // The page dots are only useful with two or more pages, so a single page shows the pager
        // alone.
        if(pageNum == 0) {
            indexPager.setVisibility(View.GONE);
            indexPageIndicator.setVisibility(View.GONE);
        } else if(pageNum == 1) {
            indexPager.setVisibility(View.VISIBLE);
            indexPageIndicator.setVisibility(View.GONE);
        } else {
            indexPageIndicator.setVisibility(View.VISIBLE);
            indexPager.setVisibility(View.VISIBLE);
        }

        // The header copy of the strip is created in code, while the pinned copy comes from the
        // fragment layout.
        topIndicator = new USHKIndicatorLayout(getActivity());
        topIndicator.setShowTitle(false);
        quickMenuPopup.addHeaderView(topIndicator);

        hideIndicator = (USHKIndicatorLayout) rootView.findViewById(R.id.hide_indicator);
        hideIndicator.setShowTitle(false);

        /**
         * 需要监听滚动过程中悬浮框的显示与隐藏
         */
        quickMenuPopup.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                /** 监听滚动时显示悬浮框与否 */
                if(topIndicator != null){
                    // topIndicator's top edge relative to the list. It is zero or negative once
                    // the strip has scrolled up to or past the top, and then the pinned copy is
                    // shown in its place. If topIndicator is null, the previous offset is reused.
                    scrollOffset = topIndicator.getTop();
                }
                if(scrollOffset <= 0) {
                    hideIndicator.setVisibility(View.VISIBLE);
                    hideIndicator.scrollToPosition(selectedType, selectedIndex);
                } else {
                    hideIndicator.setVisibility(View.GONE);
                }
            }
        });

        topIndicator.setChilds(menuTitles);
        topIndicator.setIndexInter(new USHKIndicatorLayout.OnIndexChangeListener() {
            @Override
            public void onTextSelected(String title) {
                // A tab picked in either strip is mirrored on the other through indexOfMenu, and
                // setCurrentTab reloads the lists for it.
                setCurrentTab(title);
                hideIndicator.setSelected(indexOfMenu(title));
            }

            @Override
            public void onPositionChanged(int position, int type) {
                // Scroll position is mirrored too, and also stored for the scroll listener, which
                // replays it on the pinned strip.
                selectedIndex = position;
                selectedType = type;
                hideIndicator.scrollToPosition(type, position);
            }
        });

        hideIndicator.setChilds(menuTitles);
        hideIndicator.setIndexInter(new USHKIndicatorLayout.OnIndexChangeListener() {
            @Override
            public void onTextSelected(String title) {
                topIndicator.setSelected(indexOfMenu(title));
                setCurrentTab(title);
            }

            @Override
            public void onPositionChanged(int position, int type) {
                selectedIndex = position;
                selectedType = type;
                topIndicator.scrollToPosition(type, position);
            }
        });
    }

    /**
     * Builds the grid for one pager page. The adapter keeps the page number as its column field
     * and turns page-local positions into list indices as page * 3 + position.
     */
    private CustomGridView createIndexGrid(int position) {
        CustomGridView grid = new CustomGridView(getActivity());
        grid.setNumColumns(3);
        grid.setPadding(getResources().getDimensionPixelOffset(R.dimen.dip5), 0, 0, 0);
        grid.setNotDrawDivider(true);

        IndexGridAdapter adapter = new IndexGridAdapter(position);
        grid.setAdapter(adapter);

        AdapterView.OnItemClickListener click = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The "更多" cell opens the full index list screen. Every other cell opens the
                // tapped index using the quote list cached in the index slot.
                if(adapter.isMoreCell(position)) {
                    Intent intent = new Intent(getActivity(), MarketListScreenActivity.class);
                    intent.putExtra("market_vo", new MarketVo("新三板指数", false, false, 2315));
                    startActivity(intent);
                } else {
                    // Index quotes are cached under key titles.length, the slot after the rank
                    // lists. Page-local positions map to list indices as column * 3 + position.
                    ArrayList<MarketStockVo> list = menuSubscribe.get(titles.length);
                    MarketStockVo marketStockVo = list.get(adapter.column * 3 + position);
                    StockVo vo = new StockVo(marketStockVo.getStockName(), marketStockVo.getStockCode(), marketStockVo.getType(), marketStockVo.isLoanable());
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("stock_vo", vo);
                    StockNavigator.openStock(getActivity(), vo, bundle);
                }
            }
        };
        grid.setOnItemClickListener(click);

        return grid;
    }

    /**
     * Finds a tab's slot in menuTitles. An unknown title falls back to 0, the first tab.
     */
    private int indexOfMenu(String menu) {
        for(int i = 0; i < menuTitles.length; i++) {
            if(menuTitles[i].equals(menu)) {
                return i;
            }
        }

        return 0;
    }


    /**
     * Supplies the top menu cells from topMenuItems. Each cell shows an icon picked by flag id and
     * the menu name, and opens the item's call URL when tapped.
     */
    class TopFuncAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return topMenuItems.size();
        }

        @Override
        public Object getItem(int i) {
            return topMenuItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            FuncItemHolder holder;
            // Cells are recycled through a holder stored as the view tag, so findViewById runs
            // only when a view is first inflated.
            if(view == null) {
                view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.three_market_func_item, null);
                holder = new FuncItemHolder();
                view.setTag(holder);
                holder.icon = (ImageView) view.findViewById(R.id.show_iv);
                holder.label = (TextView) view.findViewById(R.id.show_tv);
            } else {
                holder = (FuncItemHolder)view.getTag();
            }

            final TopMenuItem menuItem = topMenuItems.get(i);
            // Only these four flag ids set an icon. For any other flag, the ImageView is left as
            // the inflated or recycled view already has it.
            if(menuItem.getFlag_id().equals("xsbsg")) {
                holder.icon.setImageResource(R.drawable.three_sbfx);
            } else if(menuItem.getFlag_id().equals("xsbyy")) {
                holder.icon.setImageResource(R.drawable.three_sbyy);
            } else if(menuItem.getFlag_id().equals("xsbzf")) {
                holder.icon.setImageResource(R.drawable.three_zfgp);
            } else if(menuItem.getFlag_id().equals("xsbgp")) {
                holder.icon.setImageResource(R.drawable.three_xjgp);
            }
            holder.label.setText(menuItem.getMenuname());

            // The listener is reattached on every bind, so a recycled view opens the URL of the
            // item it currently shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StockNavigator.openUrl(menuItem.getCallurl(), getActivity(), "", null);
                }
            });

            return view;
        }

        /**
         * Rebinds the cells and swaps the grid's pressed selector to match the theme. Themes other
         * than BLACK and WHITE change only the rebind.
         */
        public void onThemeChanged(ScreenState screenState) {
            notifyDataSetChanged();
            switch (screenState) {
                case BLACK:
                    if (funcGrid != null) {
                        funcGrid.setSelector(R.drawable.theme_black_gridview_selected_bg);
                    }
                    break;

                case WHITE:
                    if (funcGrid != null) {
                        funcGrid.setSelector(R.drawable.theme_white_gridview_selected_bg);
                    }
                    break;
            }
        }

        class FuncItemHolder {
            ImageView icon;
            TextView label;
        }
    }


    /**
     * Pages over the prebuilt grids in indexGrids. The page count uses the same rounding as
     * initViews, so a page index is always a valid slot in that list.
     */
    class IndexPagerAdapter extends PagerAdapter {
        private int position = 0;
        @Override
        public int getCount() {
            return (indexNames.length + 2) / 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(indexGrids.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cached grid is reattached instead of created. Its adapter is refreshed and its
            // theme reapplied, so a page that was off screen shows current quotes.
            CustomGridView grid = indexGrids.get(position);
            container.addView(grid);
            ((BaseAdapter)grid.getAdapter()).notifyDataSetChanged();
            grid.setTheme(ServerConnectionManager.getInstance().getColorTheme());
            return grid;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and reinstantiate every page on
            // notifyDataSetChanged, which reruns the refresh above.
            return POSITION_NONE;
        }

        @Override
        public void notifyDataSetChanged() {
            // Each grid's adapter is refreshed before the pager itself, so reattached pages bind
            // fresh data.
            for(int i = 0; i < indexGrids.size(); i++) {
                ((BaseAdapter)indexGrids.get(i).getAdapter()).notifyDataSetChanged();
            }
            super.notifyDataSetChanged();
        }
    }
    /**
     * Adapts one page of the index grid. column is the page number, and cell position p on that
     * page stands for entry column * 3 + p in the index list.
     */
    class IndexGridAdapter extends BaseAdapter {
        private int column;
        public IndexGridAdapter(int column) {
            this.column = column;
        }
        @Override
        public int getCount() {
            ArrayList<MarketStockVo> items = menuSubscribe.get(titles.length);
            // In totalBalanceText mode, a page holds up to three of the indexNames entries. For
            // example, with 5 names, page 0 has min(5, 3) = 3 cells and page 1 has min(5 - 3, 3) =
            // 2. In other modes, a non-empty quote list sets the count instead.
            if(marketMode == totalBalanceText) {
                return Math.min(indexNames.length - column * 3, 3);
            } else {
                if(items != null && items.size() > 0) {
                    return Math.min(items.size() - column * 3, 3);
                } else
                    return Math.min(indexNames.length - column * 3, 3);
            }
        }

        @Override
        public Object getItem(int position) {
            ArrayList<MarketStockVo> items = menuSubscribe.get(titles.length);
            if(items != null && items.size() > 0) {
                return items.get(position);
            } else {
                return indexNames[position];
            }
        }

        private boolean isMoreCell(int position) {
            /**计算当前的行数与是否是最后一行*/
            int rows = (indexNames.length + 2) / 3 - 1;
            // True only for the very last entry on the last page, and only in totalBalanceText
            // mode. For example, with 5 names rows is 1, and page 1 position 1 maps to 1 * 3 + 1 =
            // 4, which equals 5 - 1.
            return marketMode == totalBalanceText && column == rows && column * 3 + position == indexNames.length - 1;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IndexCellHolder holder;
            // The "更多" cell and the quote cells inflate different layouts, and the holder keeps
            // only the views of the layout that was inflated.
            if (convertView == null) {
                holder = new IndexCellHolder();
                if(isMoreCell(position)) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.market_index_grid_item_three, null);
                    holder.moreText = (TextView) convertView.findViewById(R.id.hkt_text);
                    holder.moreIcon = (ImageView) convertView.findViewById(R.id.hkt_right_image);
                } else {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.market_new_index_grid_item, null);
                    holder.indicatorView = convertView.findViewById(R.id.left_indicator);
                    holder.autoScaleView = (MarketIndexAutoScaleView) convertView.findViewById(R.id.index_view);
                }

                convertView.setTag(holder);
            } else {
                holder = (IndexCellHolder)convertView.getTag();
            }

            if(isMoreCell(position)) {
                // The colour and arrow of the "更多" cell are picked by the fragment's current
                // screenState on every bind.
                if(screenState == ScreenState.WHITE) {
                    holder.moreText.setTextColor(0xff3e6ac5);
                    holder.moreIcon.setImageResource(R.drawable.arrow_right_hk_w);
                } else {
                    holder.moreText.setTextColor(0xffeef3f7);
                    holder.moreIcon.setImageResource(R.drawable.hk_queue_more);
                }
                holder.moreText.setText("更多");
            } else {
                Resources res = getActivity().getResources();
                holder.autoScaleView.setNameColor(screenState == ScreenState.WHITE ? res.getColor(R.color.theme_white_market_list_item_stock_name) :
                        res.getColor(R.color.theme_black_market_stock_name));
                // Quote cells are reset to a "--" name and a grey price first. Without data the
                // placeholder stays, and with data setValues and setPriceColor overwrite it.
                holder.autoScaleView.setName("--");
                holder.autoScaleView.setPriceColor(0xff888888);

                ArrayList<MarketStockVo> items = menuSubscribe.get(titles.length);
                if(items != null && items.size() > 0) {
                    // The index list is padded to indexNames.length by updateIndexGrids, so this
                    // lookup stays inside the list for every non-"更多" cell.
                    MarketStockVo vo = items.get(column * 3 + position);
                    holder.indicatorView.setBackgroundResource(vo.getResForMarketIndexIndicator());
                    holder.autoScaleView.setValues(vo.getStockName(), vo.getZx(), vo.getZd(), vo.getZf());
                    holder.autoScaleView.setPriceColor(vo.getColor());
                }
            }

            return convertView;
        }

        class IndexCellHolder {
            private View indicatorView;
            private TextView moreText;
            private ImageView moreIcon;
            private MarketIndexAutoScaleView autoScaleView;
        }
    }


    @Override
    public void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        // Theme work is skipped when no state is given or the activity is gone or finishing. Every
        // view touched below is also null-checked, because this can run before initViews.
        if (screenState != null && getActivity() != null
                && !getActivity().isFinishing()) {
            if(funcAdapter != null) {
                funcAdapter.onThemeChanged(screenState);
            }
            // The index grids get the same pressed selector as the menu grid. The pager reapplies
            // colours to each grid when it attaches it.
            for(CustomGridView grid: indexGrids) {
                switch (screenState) {
                    case BLACK:
                        grid.setSelector(R.drawable.theme_black_gridview_selected_bg);
                        break;

                    case WHITE:
                        grid.setSelector(R.drawable.theme_white_gridview_selected_bg);
                        break;
                }
            }

            if (hideIndicator != null) {
                hideIndicator.setTheme(screenState);
            }
            if (topIndicator != null) {
                topIndicator.setTheme(screenState);
            }

            // The footer and the three header dividers take a dark or light background for BLACK
            // or WHITE. Other states leave them as they were.
            switch (screenState) {
                case BLACK:
                    if(footerView != null) {
                        footerView.setBackgroundResource(R.drawable.market_hs_footer_bg_black);
                    }

                    if (headDivider1 != null) {
                        headDivider1.setBackgroundResource(R.color.back_color);
                    }
                    if(headDivider2 != null) {
                        headDivider2.setBackgroundResource(R.color.back_color);
                    }
                    if(headDivider3 != null) {
                        headDivider3.setBackgroundResource(R.color.back_color);
                    }
                    break;

                case WHITE:
                    if(footerView != null) {
                        footerView.setBackgroundResource(R.drawable.market_hs_footer_bg_white);
                    }
                    if (headDivider1 != null) {
                        headDivider1.setBackgroundResource(R.color.color_dddd);
                    }
                    if(headDivider2 != null) {
                        headDivider2.setBackgroundResource(R.color.color_dddd);
                    }
                    if(headDivider3 != null) {
                        headDivider3.setBackgroundResource(R.color.color_dddd);
                    }
                    break;
            }
        }
    }

    /**
     * Switches the board tab. Both strips are told the new type, the cached rank lists and their
     * adapters are cleared, and a new request is built for the tab.
     */
    public void setCurrentTab(String currentTab) {
        this.currentTab = currentTab;
        // Both strips get the type here, whichever strip the selection came from.
        hideIndicator.setType(currentTab);
        topIndicator.setType(currentTab);
        if(menuSubscribe != null) {
            // index quotes do not depend on the board tab, so the index slot is kept
            ArrayList<MarketStockVo> indexList = menuSubscribe.get(titles.length);
            menuSubscribe.clear();
            if(indexList != null)
                menuSubscribe.put(titles.length, indexList);
        }
        if(menuMerge != null && menuMerge.length > 0) {
            // the index slot has no adapter here (this page shows its indices in its own header)
            for(MarketListAdapter adapter: menuMerge) {
                if(adapter != null)
                    adapter.setData(null, adapter);
            }
        }
        // requestData builds a new marketRequest from currentTab, so the periodic request now
        // targets the new board.
        requestData();
    }

    @Override
    public void requestData() {
        super.requestData();
        //假数据
        if(stockLists.size() == 0) {
            // The first call creates an empty list per rank title and seeds the index slot with
            // named placeholder rows. Later calls skip this, because stockLists is no longer
            // empty.
            for(int i = 0; i < titles.length; i++) {
                ArrayList<MarketStockVo> list = new ArrayList<>();
                stockLists.add(list);
            }
            //初始化指数
            if(indexCodes != null && indexCodes.size() > 0) {
                // Each placeholder pairs indexNames[i] with indexCodes[i]. updateIndexGrids then
                // appends the "更多" entry, giving indexNames.length rows.
                ArrayList<MarketStockVo> list = new ArrayList<>();
                for(int i = 0; i < indexCodes.size(); i++) {
                    MarketStockVo vo = new MarketStockVo();
                    vo.stockName = indexNames[i];
                    vo.stockCode = indexCodes.get(i);
                    list.add(vo);
                }
                updateIndexGrids(list);
            }
        }
        // The interval is in seconds, and 0 falls back to 5. For example, 0 becomes 5 seconds, and
        // setAutoRequestPeriod gets 5000 ms.
        int customAutoRefreshTime = AppConfig.getInstance().getRefreshInterval();
        if (customAutoRefreshTime == 0)
            customAutoRefreshTime = 5;
        setAutoRequestPeriod(customAutoRefreshTime * 1000);
        // A fresh request object is built on each call, and handleResponse, netException and
        // handleTimeout recognise replies by comparing against this reference.
        marketRequest = buildRequest();
        marketRequest.setTag("新三板----自动包  NioRequest");
        // A userData of true marks that no reply or error has come back yet. netException shows
        // its toast only while the flag is set, so at most one error toast appears per request.
        marketRequest.setUserData(true);
        registRequestListener(marketRequest);
        setAutoRequest(marketRequest);
        sendRequest(marketRequest);
        onRequestSent();
        showLoading();
    }

    @Override
    public void refresh() {
        super.refresh();
        requestData();
    }

    /**
     * 涨幅 跌幅 成交 及指数
     */
    private PacketRequest marketRequest;

    /**
     * The rank packets take slots 0 to titles.length - 1 in titles order, matching the
     * menuSubscribe keys. The index packet takes the last slot, matching key titles.length.
     */
    private PacketRequest buildRequest() {

        int listNum = titles.length;
        // One 2990 packet per rank list, in titles order, with the index packet in the last
        // slot.
        PacketWriter[] packets = new PacketWriter[listNum + 1];

        for (int i = 0; i < listNum; i++) {
            packets[i] = createStockRequest(new MarketBoardFilter(currentTab, titles[i]));
        }
        packets[listNum] = createIndexRequest();
        return new PacketRequest(packets);
    }

    private PacketWriter createIndexRequest() {
        // The two shorts written here, 107 and 0, are the values parseIndexResponse checks in the
        // reply header before it accepts the quotes.
        PacketWriter request = new PacketWriter(2955);
        request.writeShort(107);
        request.writeShort(0);
        request.writeStringVector(indexCodes);
        request.setText("市场-新三板-指数-" + indexCodes);
        return request;
    }

    private PacketWriter createStockRequest(MarketBoardFilter filter) {
        // The field order (short board, int sort order, byte rank type, byte direction, short
        // start, short count) must match what the 2990 reply and Stock2990Vo.decode expect. Each
        // value comes from the MarketBoardFilter built from the current tab and rank title.
        PacketWriter request = new PacketWriter(2990);
        request.writeShort(filter.board);
        request.writeInt(filter.sortOrder);
        request.writeByte(filter.rankType);
        // 升降序标志
        request.writeByte(filter.descending);

        // 起始位置
        request.writeShort(0);

        // 请求个数
        request.writeShort(filter.rankCode);
        // The text is only a label for the packet. It lists the filter values in the same order
        // they were written.
        request.setText(String.format(Locale.CHINESE,
                "市场-新三板-%s-%s,requestId:%d,requestType:%d,sortId:%d,sortType:%d,count:%d",
                filter.boardName, filter.rankName,
                filter.board,
                filter.sortOrder, filter.rankType, filter.descending,
                filter.rankCode));
        return request;
    }

    @Override
    public void handleResponse(final Request2 request,
                               final Response2 response) {
        // Any reply for the current request clears the first-send flag, so later network errors
        // for it stay silent.
        if (request == marketRequest) {
            request.setUserData(false);
        }
        PacketResponse packetResponse = (PacketResponse) response;
        // A null or empty packet returns before the try, so hideLoading is not reached on that
        // path.
        if (packetResponse == null)
            return;
        PacketResponse.Packet packet = packetResponse.getPacket();
        if (packet == null || packet.data == null || packet.data.length == 0)
            return;
        try {
            // Packets of any other type are ignored. A parse exception is printed and swallowed,
            // so one bad packet does not stop later replies.
            switch (packet.type) {
                case 2955:
                    parseIndexResponse(packet);
                    break;
                case 2990:
                    parseStockListResponse(packet);
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The loading indicator is hidden after every packet that reached the try, whether or
            // not it parsed.
            hideLoading();
        }
    }


    /**
     * Decodes one rank list reply. The header gives group, seqId, a skipped short and the count,
     * followed by the entries.
     */
    private void parseStockListResponse(PacketResponse.Packet packet) {
        ArrayList<MarketStockVo> stocks = new ArrayList<MarketStockVo>();

        PacketReader reader = new PacketReader(packet.data);
        int group = reader.readShort();
        int seqId = reader.readInt();
        reader.readShort();
        // 返回数量
        int count = reader.readShort();
        Stock2990Vo vo2990 = new Stock2990Vo();
        // Decoding stops after 10 entries even if count is larger. For example, a count of 25
        // yields 10 rows. One Stock2990Vo is reused as the decoder, and each entry is copied into
        // a fresh MarketStockVo.
        for (int i = 0; i < count && i < 10; i++) {
            MarketStockVo vo = new MarketStockVo();
            vo2990.decode(reader, group, seqId);
            fillStockVo(vo2990,vo);
            stocks.add(vo);
        }
        reader.close();
        // The message id is derived from seqId and the reported count, not from the number of rows
        // kept, and the base handler uses it to route the list.
        postListResult(MarketBoardFilter.encodeLunDenBoardMode(seqId, count), stocks);


    }

    /**
     * Copies the decoded fields and builds the display strings and colours for the rate, net
     * inflow and turnover columns.
     */
    private void fillStockVo(Stock2990Vo vo2990, MarketStockVo vo) {
        vo.setStockCode(vo2990.code);
        vo.checkIsSelfStock();
        vo.setStockName(vo2990.name);
        vo.setDecl(vo2990.decLen);
        vo.setZs(vo2990.zshou);// 总手
        vo.setZxData(vo2990.zx);// 最新
        vo.setCje(vo2990.cje);
        vo.setType(vo2990.type);
        vo.ggss = vo2990.ggsm;
        vo.setLb(vo2990.lb);
        vo.isKStock = vo2990.isKStock;
        vo.gdr = vo2990.gdr;
        vo.isCDR = vo2990.isCDR;
        // The formatted rate gets a sign and a percent mark. For example, "1.23" becomes "+1.23%",
        // "-0.50" becomes "-0.50%", and "--" stays as it is.
        String sz = NumberFormatter.formatRate(
                vo2990.zsu,
                NumberFormatter.formatPrice(vo2990.zx, vo2990.decLen));
        if (sz.trim().equals("--"))
            vo.setFiveZf(sz);
        else
        if (sz.contains("-"))
            vo.setFiveZf(sz + "%");
        else
            vo.setFiveZf("+" + sz + "%");
        vo.setLoanable(vo2990.isLoanable);
        // zsu is shifted by 10000 and compared with 10000, so the colour follows the sign of zsu,
        // and zsu = 0 compares equal.
        vo.setFiveColor(NumberFormatter.getPriceColor(vo2990.zsu + 10000, 10000));
        // Net inflow is drzjlr minus drzjlc. A plus sign is added when the formatted text has no
        // minus sign, and the colour follows the sign of the same difference.
        String je = Functions.formatVolume(vo2990.drzjlr - vo2990.drzjlc);//当日资金净流入
        if (!je.contains("-"))
            je = "+" + je;
        vo.setJe(je);
        vo.setJeColor(NumberFormatter.getSignColor(vo2990.drzjlr - vo2990.drzjlc));
        String hsl = NumberFormatter.formatRate(vo2990.hs);
        if (hsl.trim().equals("--"))
            vo.setHsl(hsl);
        else
            vo.setHsl(hsl + "%");
        // The turnover colour is fixed when the row is parsed, from the theme at that moment.
        if (ServerConnectionManager.getInstance().getColorTheme() == ScreenState.WHITE)
            vo.setHslColor(0xff666666);
        else
            vo.setHslColor(0xffa9b4c0);
    }

    /**
     * Decodes the index quote reply. The list is accepted only when the header echoes 107 and 0
     * from createIndexRequest.
     */
    private void parseIndexResponse(PacketResponse.Packet packet) {
        PacketReader reader = new PacketReader(packet.data);

        try {
            int code = reader.readShort();
            int page = reader.readShort();
            reader.readShort();
            int count = reader.readShort();
            ArrayList<MarketStockVo> list = new ArrayList<>();
            if(code == 107 && page == 0) {
                for(int i = 0; i < count; i++) {
                    MarketStockVo stockVo = parseMarketStock(reader);
                    list.add(stockVo);
                }

                int indexCodeCount = indexCodes.size();
                int count1 = list.size();
                //只有返回数量小于codes数量时才会进行处理
                if(count1 < indexCodeCount) {
                    // Inserts a blank row with the missing code wherever the reply skips a code,
                    // so list slot i lines up with indexCodes[i]. For example, codes [A, B, C]
                    // with reply [A, C] give: A matches, C is not B so B is inserted, and then C
                    // matches. The result is [A, B, C].
                    for(int i = 0; i < indexCodeCount; i++) {
                        String code1 = indexCodes.get(i);
                        if(list.size() <= i || !code1.equals(list.get(i).stockCode)) {
                            MarketStockVo vo = new MarketStockVo();
                            vo.stockCode = code1;
                            list.add(i, vo);
                        }
                    }
                }

                updateIndexGrids(list);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reader is closed on both paths, because the catch above swallows parse errors.
        reader.close();
    }

    private void updateIndexGrids(ArrayList<MarketStockVo> list) {
        // Adds one blank entry for the trailing "更多" cell, so the list length matches
        // indexNames.length. This changes the list the caller passed in.
        list.add(new MarketStockVo());
        // Key titles.length keeps index quotes apart from the rank lists stored under keys 0
        // to titles.length - 1.
        menuSubscribe.put(titles.length, list);
        // Only the grid adapters are refreshed. The pager and its page count are not recomputed.
        for(CustomGridView grid : indexGrids) {
            ((IndexGridAdapter)grid.getAdapter()).notifyDataSetChanged();;
        }
    }

    /**
     * Reads one index quote in the reply's fixed field order. The unnamed ints are read and
     * dropped only to move past them, so removing a read would shift every later field.
     */
    private MarketStockVo parseMarketStock(PacketReader r) {
        //代码
        MarketStockVo vo = new MarketStockVo();
        String stockCode = r.readString();
        String stockName = r.readString();
        vo.setStockCode(stockCode);
        vo.setStockName(stockName);

        // 小数位数
        int decl = r.readByte();
        // 市场类型
        int type = r.readByte();
        // 昨收
        int zs = r.readInt();
        // This int and the two after the price are skipped and not stored.
        r.readInt();
        // 现价
        int zx = r.readInt();
        r.readInt();
        r.readInt();
        int cje = r.readInt();

        vo.setDecl(decl);
        vo.setType(type);
        vo.setZs(zs);
        vo.setZxData(zx);
        vo.setCje(cje);
        vo.setLoanable(false);

        return vo;
    }

    /**
     * Only errors for the current market request are handled. The toast shows only while the
     * first-send flag is set, and the flag is then cleared.
     */
    @Override
    public void netException(final Request2 request, final Exception e) {
        if (request == marketRequest) {
            if (request.getUserData() == Boolean.TRUE)
                showToast(R.string.request_data_exception);
            request.setUserData(false);
        }
    }

    @Override
    public void handleTimeout(Request2 request) {
        super.handleTimeout(request);
        if (request == marketRequest) {
            // Timeouts never show a toast here. They only clear the first-send flag after the base
            // class handles the timeout.
            if (request.getUserData() == Boolean.TRUE) {}
            request.setUserData(false);
        }
    }

    /**
     * Hands a rank list to the base class handler as message what = requestId with the list as
     * obj, so the list is applied on the handler's thread.
     */
    private void postListResult(int requestId, ArrayList<MarketStockVo> stocks) {
        Message msg = handler.obtainMessage(requestId, stocks);
        handler.sendMessage(msg);
    }


    /**
     * 查看列表
     */
    @Override
    public void openMoreList(int index) {
        // Opens the full list for one rank title, using the same filter as the rank packet so the
        // list matches the current tab.
        Bundle bundle = new Bundle();
        String title = titles[index];
        MarketBoardFilter filter = new MarketBoardFilter(currentTab, title);
        int requestId = filter.board;
        // The second MarketVo flag is true only for board ids 124 and 125.
        bundle.putParcelable("market_vo",
                new MarketVo(Functions.getMarketName(requestId),
                        requestId == 124 || requestId == 125, false,
                        requestId));
        // The rank type and direction go to the list screen under the keys "sequenceID" and
        // "SortType", so it sorts the same way as the preview list.
        int sequenceID = filter.rankType;
        bundle.putInt("sequenceID", sequenceID);
        bundle.putByte("SortType", filter.descending);

        Intent intent = new Intent(getActivity(), MarketListScreenActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
