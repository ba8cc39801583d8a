/*
 * Shows one K-line data table for a news item. Title, date, type, news id, URL, stock name and
 * code come from the fragment arguments, and a string request goes to that URL, tagged with the
 * type. handleResponse decodes the UTF-8 reply into one of four data models chosen by that type
 * and passes the result to KlineDataTableView. On the first load the calls run onActivityCreated,
 * loadArguments, onInitData, refreshData, requestData. Showing the fragment again repeats
 * onHiddenChanged, refreshData and requestData. The argument fields and the latest request are
 * state shared by all of these steps.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RawResponse;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.StringRequest;
import com.android.dazhihui.ui.model.stock.KLineCjhbVo;
import com.android.dazhihui.ui.model.stock.KLineGdzjcVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.KlineDataTableView;
import com.android.dazhihui.ui.widget.stockchart.MinuteDataSet;
import com.android.dazhihui.ui.widget.stockchart.TradeDataSet;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

public class KLineDataLayFragment extends BaseFragment {
    private KlineDataTableView dataTable;
    /**
     * The most recent request sent; handleResponse ignores any response whose request is not this
     * object.
     */
    private StringRequest request;
    private View rootView;
    private String title;
    private String newsDate;
    private String type;
    private String newsId;
    private String url;
    private String stockName;
    private String stockCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The table is looked up here, so it exists before loadArguments and setCurrentScreen use
        // it after view creation.
        this.rootView = inflater.inflate(R.layout.kline_rzrq_screen, container, false);
        this.dataTable = (KlineDataTableView) this.rootView.findViewById(R.id.kline_data_rzrq);
        return this.rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadArguments();
    }

    /**
     * Copies the arguments into the fields before onInitData runs, so on this first pass
     * onInitData sees an unchanged code and does not reset the table.
     */
    public void loadArguments() {
        Bundle bd = getArgs();
        this.title = bd.getString("title");
        this.newsDate = bd.getString("newsDate");
        this.type = bd.getString("type");
        this.newsId = bd.getString("newsid");
        this.url = bd.getString("url");
        this.stockName = bd.getString("name");
        this.stockCode = bd.getString("code");
        onInitData();
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // A response to an earlier request, replaced by a later requestData call, fails this
        // identity check and is dropped.
        if (request == this.request) {
            RawResponse r = (RawResponse) response;
            if (r != null) {
                // The request's user data holds the data type that selects the decoder.
                String userData = (String) request.getUserData();
                if (userData.equals("2")) {
                    byte[] bytes = r.getBytes();
                    TradeDataSet tradeSet = new TradeDataSet();
                    try {
                        tradeSet.decode(new String(bytes, "UTF-8"));
                        Iterator<TradeDataSet.TradeEntry> iter = tradeSet.getItems().iterator();
                        TradeDataSet.TradeEntry data = null;
                        while (iter.hasNext()) {
                            TradeDataSet.TradeEntry entry = iter.next();
                            // The first entry whose news id matches wins; if none matches, data
                            // stays null and the table is still given null.
                            if (entry.newsId.equals(this.newsId)) {
                                data = entry;
                                break;
                            }
                        }
                        this.dataTable.setRzrqData(this.type, this.title, this.newsDate, data);
                        return;
                    } catch (Exception e) {
                        // Any exception during decoding or the search is logged, and the table
                        // keeps its previous contents.
                        Functions.logException(e);
                        return;
                    }
                } else if (userData.equals("1")) {
                    byte[] data = r.getBytes();
                    KLineCjhbVo vo = new KLineCjhbVo();
                    try {
                        vo.decode(new String(data, "UTF-8"));
                        // This type passes the whole decoded model plus the news id, leaving entry
                        // selection to the table.
                        this.dataTable.setCjhbData(this.type, this.title, this.newsDate, vo, this.newsId);
                        return;
                    } catch (UnsupportedEncodingException e) {
                        Functions.logException(e);
                        return;
                    }
                } else if (userData.equals("3")) {
                    byte[] bytes = r.getBytes();
                    MinuteDataSet minuteSet = new MinuteDataSet();
                    try {
                        minuteSet.decode(new String(bytes, "UTF-8"));
                        Iterator<MinuteDataSet.MinuteEntry> iters = minuteSet.getItems().iterator();
                        MinuteDataSet.MinuteEntry datas = null;
                        while (iters.hasNext()) {
                            MinuteDataSet.MinuteEntry entry = iters.next();
                            // Same first-match search as type 2, over minute entries.
                            if (entry.newsId.equals(this.newsId)) {
                                datas = entry;
                                break;
                            }
                        }
                        this.dataTable.setDzjyData(this.type, this.title, this.newsDate, datas);
                        return;
                    } catch (Exception e) {
                        Functions.logException(e);
                        return;
                    }
                } else if (userData.equals("4")) {
                    byte[] bytes = r.getBytes();
                    KLineGdzjcVo vo2 = new KLineGdzjcVo();
                    try {
                        vo2.decode(new String(bytes, "UTF-8"));
                        Iterator<KLineGdzjcVo.GdzjcItem> iterS = vo2.getItems().iterator();
                        KLineGdzjcVo.GdzjcItem datas = null;
                        while (iterS.hasNext()) {
                            KLineGdzjcVo.GdzjcItem item = iterS.next();
                            // Same first-match search, using the item's newsid field.
                            if (item.newsid.equals(this.newsId)) {
                                datas = item;
                                break;
                            }
                        }
                        this.dataTable.setGdzjcData(this.type, this.title, this.newsDate, datas);
                        return;
                    } catch (Exception e) {
                        Functions.logException(e);
                        return;
                    }
                } else {
                    // Any other type value is ignored without touching the table.
                    return;
                }
            }
            return;
        }
        return;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The table is cleared only when the stock code in the arguments differs from the last
            // one loaded, so rows from another stock are not shown while the new request is
            // pending.
            if (!TextUtils.equals(getArgs().getString("code"), this.stockCode)) {
                clearTable();
            }
            // A request is sent every time the fragment becomes visible, even when the code is
            // unchanged.
            refreshData();
        }
    }

    @Override
    public void onInitData() {
        // Example: the previous load was for code A and the arguments now hold code B, so the
        // table resets before refreshData stores B.
        if (!TextUtils.equals(getArgs().getString("code"), this.stockCode)) {
            clearTable();
        }
        refreshData();
    }

    public void clearTable() {
        this.dataTable.reset();
    }

    public void refreshData() {
        // All fields are read again, so arguments changed since the last load take effect.
        Bundle bd = getArgs();
        this.title = bd.getString("title");
        this.newsDate = bd.getString("newsDate");
        this.type = bd.getString("type");
        this.newsId = bd.getString("newsid");
        this.url = bd.getString("url");
        this.stockName = bd.getString("name");
        this.stockCode = bd.getString("code");
        requestData(this.url, this.type);
    }

    private void requestData(String url, String type) {
        // A null URL, or one shorter than 5 characters such as "abc", sends no request and leaves
        // the table as it is.
        if (url != null && url.length() >= 5) {
            this.request = new StringRequest();
            this.request.setText(url);
            // The type travels as user data, and handleResponse uses it to pick the decoder.
            this.request.setUserData(type);
            // The listener is registered before sending, so the response reaches handleResponse.
            registRequestListener(this.request);
            sendRequest(this.request);
        }
    }

    @Override
    public void setCurrentScreen(ScreenState currentScreen) {
        super.setCurrentScreen(currentScreen);
        switch (currentScreen) {
            case BLACK:
                // rootView is null until onCreateView runs, so an early theme change skips the
                // background.
                if (this.rootView != null) {
                    this.rootView.setBackgroundColor(-12369085);
                    break;
                }
                break;
            case WHITE:
                if (this.rootView != null) {
                    this.rootView.setBackgroundColor(-1);
                    break;
                }
                break;
        }
        // The table is given the theme even for screen states that leave the background unchanged.
        if (this.dataTable != null) {
            this.dataTable.setTheme(currentScreen);
        }
    }
}
