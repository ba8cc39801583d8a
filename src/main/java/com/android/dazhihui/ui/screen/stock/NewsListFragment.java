package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.net.RawResponse;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.StringRequest;
import com.android.dazhihui.ui.model.stock.KxNewsVo;
import com.android.dazhihui.ui.model.stock.adapter.NewsAdapter;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.google.gson.Gson;

/**
 * One news list (a tab of the news page NewsListRight, or the page of MoreNewsListScreen): the
 * list JSON at url ({header:{bigImgNews:[...]}, data:[{id, title, summary, img, url, otime, source,
 * resType, type, views, countid}]}) shown by NewsAdapter.KxNewsAdapter; a tap opens the entry
 * and marks it read (kept across runs).
 */
public class NewsListFragment extends BaseFragment {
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
        return !TextUtils.isEmpty(id) && readPrefs().getBoolean(id, false);
    }

    public static void markNewsRead(String id) {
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
        if (listView != null) {
            requestList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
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
        listView.setEmptyView(emptyView);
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
        if (needRefresh) {
            needRefresh = false;
            requestList();
        }
    }

    private void requestList() {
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

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        if (request != listRequest || !(response instanceof RawResponse)) {
            return;
        }
        stopRefreshing();
        try {
            String text = new String(((RawResponse) response).getBytes(), "UTF-8").trim();
            if (text.startsWith("[")) {
                text = new org.json.JSONArray(text).getJSONObject(0).toString();
            }
            KxNewsVo vo = new Gson().fromJson(text, KxNewsVo.class);
            NewsAdapter.KxNewsAdapter adapter = new NewsAdapter.KxNewsAdapter(getActivity(), title, vo);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(adapter);
            emptyView.setText("暂无资讯");
        } catch (Exception e) {
            Functions.logException(e);
            emptyView.setText("资讯加载失败");
        }
    }

    @Override
    public void handleTimeout(Request2 request) {
        if (request == listRequest) {
            stopRefreshing();
            emptyView.setText("请求超时，请稍后重试");
        }
    }

    @Override
    public void netException(Request2 request, Exception exception) {
        if (request == listRequest) {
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
        if (listView != null) {
            boolean white = state == ScreenState.WHITE;
            listView.setBackgroundColor(white ? 0xffffffff : 0xff1c1e22);
            emptyView.setTextColor(white ? 0xff666666 : 0xff999999);
        }
    }
}
