/*
 * Shows one news list in a ListView whose empty view is a centred text that also carries the
 * loading and error messages. requestList picks the source: for type 2 it sends one request per
 * watchlist stock and merges each reply as it arrives. For any other type it sends one request for
 * url and builds a KxNewsAdapter from the reply, parsed with Gson. Loads happen when the activity
 * is created, on refreshData, and on the first onResume after setNeedRefresh(true). Read state
 * lives in a private SharedPreferences file keyed by news id, shared by all instances through the
 * static helpers.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.net.RawResponse;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.StringRequest;
import com.android.dazhihui.ui.model.stock.KxNewsVo;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.StockNewItem;
import com.android.dazhihui.ui.model.stock.StockNewsVo;
import com.android.dazhihui.ui.model.stock.adapter.NewsAdapter;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One news list (a tab of the news page NewsListRight, or the page of MoreNewsListScreen): the
 * list JSON at url ({header:{bigImgNews:[...]}, data:[{id, title, summary, img, url, otime, source,
 * resType, type, views, countid}]}) shown by NewsAdapter.KxNewsAdapter; a tap opens the entry
 * and marks it read (kept across runs). Type 2 (自选资讯) is the news of the watchlist's stocks: url is
 * the page, asked of each stock's news address (the chart's, URL_STOCK_NEWS) and shown newest first.
 */
public class NewsListFragment extends BaseFragment {
    /**
     * Name of the SharedPreferences file that maps a news id to true once it has been read.
     */
    private static final String READ_PREFS = "news_read";

    private int type;
    private String url;
    private String title;
    private boolean inTab;
    private boolean needRefresh;
    private DzhHeader header;
    private ListView listView;
    private TextView emptyView;
    private StringRequest listRequest;
    /**
     * Stock-news requests still awaiting a reply; the three callbacks remove from it, so each
     * request is handled at most once.
     */
    private final List<StringRequest> stockRequests = new ArrayList<StringRequest>();
    /**
     * Accumulates the merged news of all stock replies in the current round; replaced each time
     * requestStockNews starts.
     */
    private StockNewsVo stockNews;

    public static NewsListFragment newInstance(int type, String url, String title, boolean inTab) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putBoolean("inTab", inTab);
        fragment.setArguments(bundle);
        return fragment;
    }

    private static SharedPreferences readPrefs() {
        return DzhApplication.getInstance().getSharedPreferences(READ_PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isNewsRead(String id) {
        // Null or empty ids always count as unread, and ids never marked default to false.
        return !TextUtils.isEmpty(id) && readPrefs().getBoolean(id, false);
    }

    public static void markNewsRead(String id) {
        // Null or empty ids are never stored; apply writes the file asynchronously.
        if (!TextUtils.isEmpty(id)) {
            readPrefs().edit().putBoolean(id, true).apply();
        }
    }

    /** The header whose refresh button spins while the list loads. */
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    /** The list loads again the next time the page is shown. */
    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /** Loads the list again (the screen's refresh button). */
    public void refreshData() {
        // listView is set only in onCreateView, so a refresh before the view exists does nothing;
        // the first load then comes from onActivityCreated.
        if (listView != null) {
            requestList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Missing arguments leave the fields at their defaults; a missing "type" means 1, an
            // ordinary list.
            type = args.getInt("type", 1);
            url = args.getString("url");
            title = args.getString("title");
            inTab = args.getBoolean("inTab", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.widget.FrameLayout root = new android.widget.FrameLayout(getActivity());
        listView = new ListView(getActivity());
        emptyView = new TextView(getActivity());
        emptyView.setGravity(android.view.Gravity.CENTER);
        root.addView(listView);
        root.addView(emptyView);
        // The ListView shows emptyView while it has no adapter or an empty one, so the status
        // texts are only visible then.
        listView.setEmptyView(emptyView);
        // Applies the current theme at once, now that listView and emptyView exist for
        // setCurrentScreen to colour.
        setCurrentScreen(ScreenState.getInstance());
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag first makes it one-shot: a later resume does not reload unless the
        // flag is set again.
        if (needRefresh) {
            needRefresh = false;
            requestList();
        }
    }

    private void requestList() {
        // The stock-news path does not start the header spinner, though its failure handlers still
        // call stopRefreshing.
        if (type == 2) {
            requestStockNews();
            return;
        }
        // With no url there is nothing to load, and no request is sent.
        if (TextUtils.isEmpty(url)) {
            emptyView.setText("暂无资讯");
            return;
        }
        emptyView.setText("正在加载…");
        listRequest = new StringRequest();
        listRequest.setText(url);
        registRequestListener(listRequest);
        sendRequest(listRequest);
        if (header != null) {
            header.startRefreshing();
        }
    }

    /** One request for each watchlist stock, at its page of the stock news address. */
    private void requestStockNews() {
        stockNews = new StockNewsVo();
        // Dropping the pending requests means replies to an earlier round no longer match in
        // handleResponse and are ignored.
        stockRequests.clear();
        SelfSelectedStockManager manager = SelfSelectedStockManager.getInstance();
        for (String code : manager.getSelfStockCodeVector(0, manager.getSelfStockVectorSize() - 1)) {
            StringRequest request = new StringRequest();
            // For example, code "SZ000001" gives URL_STOCK_NEWS + "SZ/01/000001/list/" + url +
            // ".json": the first two characters, then the last two, then everything after the
            // first two.
            request.setText(getString(R.string.URL_STOCK_NEWS) + code.substring(0, 2) + "/"
                    + code.substring(code.length() - 2) + "/" + code.substring(2) + "/list/" + url + ".json");
            stockRequests.add(request);
            registRequestListener(request);
            sendRequest(request);
        }
        // With no stocks there is nothing to wait for, so the empty message shows at once.
        emptyView.setText(stockRequests.isEmpty() ? "暂无资讯" : "正在加载…");
    }

    private void showStockNews(String text) {
        StockNewsVo vo = new StockNewsVo();
        vo.decode(text);
        // Each reply adds its news and its type map to the running total, so the list grows as
        // replies arrive.
        stockNews.getNews().addAll(vo.getNews());
        stockNews.getTypes().putAll(vo.getTypes());
        // The whole merged list is re-sorted on each reply, in descending string order of otime.
        Collections.sort(stockNews.getNews(), new Comparator<StockNewItem>() {
            @Override
            public int compare(StockNewItem a, StockNewItem b) {
                return String.valueOf(b.getOtime()).compareTo(String.valueOf(a.getOtime()));
            }
        });
        // A fresh adapter over the same stockNews object, so adapter positions match
        // stockNews.getNews() indexes in the click handler below.
        listView.setAdapter(new NewsAdapter.StockNewsAdapter(getActivity(), stockNews));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockNewItem item = stockNews.getNews().get(position);
                markNewsRead(item.getId());
                NewsDetailInfo.startNewsDetail(getActivity(), item.getUrl(), item.getId(), item.getTitle(), title,
                        item.getSource(), item.getSummary(), "");
            }
        });
        // This text is visible only while the merged list is still empty.
        emptyView.setText("暂无资讯");
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // remove returns true only for a pending stock request and drops it from the set; a stock
        // request with a non-raw response falls through and fails the next check.
        if (stockRequests.remove(request) && response instanceof RawResponse) {
            showStockNews(new String(((RawResponse) response).getBytes(), java.nio.charset.StandardCharsets.UTF_8));
            return;
        }
        if (request != listRequest || !(response instanceof RawResponse)) {
            return;
        }
        // The spinner stops whether parsing then succeeds or fails.
        stopRefreshing();
        try {
            String text = new String(((RawResponse) response).getBytes(), "UTF-8").trim();
            // An array reply is reduced to its first object so Gson can map it onto KxNewsVo.
            if (text.startsWith("[")) {
                text = new org.json.JSONArray(text).getJSONObject(0).toString();
            }
            KxNewsVo vo = new Gson().fromJson(text, KxNewsVo.class);
            NewsAdapter.KxNewsAdapter adapter = new NewsAdapter.KxNewsAdapter(getActivity(), title, vo);
            listView.setAdapter(adapter);
            // The adapter handles taps on its own rows.
            listView.setOnItemClickListener(adapter);
            emptyView.setText("暂无资讯");
        } catch (Exception e) {
            Functions.logException(e);
            emptyView.setText("资讯加载失败");
        }
    }

    @Override
    public void handleTimeout(Request2 request) {
        // For stock requests, any one timeout sets the message, but it is visible only while no
        // stock news has been listed.
        if (request == listRequest || stockRequests.remove(request)) {
            stopRefreshing();
            emptyView.setText("请求超时，请稍后重试");
        }
    }

    @Override
    public void netException(Request2 request, Exception exception) {
        if (request == listRequest || stockRequests.remove(request)) {
            stopRefreshing();
            emptyView.setText("网络异常，请稍后重试");
        }
    }

    private void stopRefreshing() {
        if (header != null) {
            header.stopRefreshing();
        }
    }

    @Override
    public void setCurrentScreen(ScreenState state) {
        super.setCurrentScreen(state);
        // listView is null until onCreateView, so theme changes before then are skipped;
        // onCreateView applies the theme itself.
        if (listView != null) {
            boolean white = state == ScreenState.WHITE;
            listView.setBackgroundColor(white ? 0xffffffff : 0xff1c1e22);
            emptyView.setTextColor(white ? 0xff666666 : 0xff999999);
        }
    }
}
