/*
 * Shows downloaded tracks through a DownloadMusicAdapter that is given this fragment, with a
 * footer under the list and an empty-state layout whose link switches the host FinanceMain to tab
 * 1. onCreateView binds views and clicks and sets up the list before onInitData runs; refresh
 * reloads the adapter's data and shows the list.
 */
package com.pelnotra.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RawResponse;
import com.android.dazhihui.net.StringRequest;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.R;
import com.pelnotra.DownloadMusicAdapter;

public class FinanceDownloadFragment extends TradeTabViewBaseFragment {
    /**
     * 没有任何下载的布局
     */
    private LinearLayout norecordLayout;
    /**
     * 去加入节目按钮
     */
    private TextView gotoTv;
    /**
     * 节目列表
     */
    private ListView listView;
    /**
     * 网络请求实体
     */
    private StringRequest request;
    private StringRequest otherRequest;
    /**
     * adapter
     */
    private DownloadMusicAdapter adapter;

    private String title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fp_layout, null);
        bindViews(rootView);
        bindClicks();
        setupList();
        super.onInitData();
        return rootView;
    }

    private void bindViews(View rootView) {
        norecordLayout = (LinearLayout) rootView.findViewById(R.id.norecord_ll);
        gotoTv = (TextView) rootView.findViewById(R.id.goto_program_tv);
        listView = (ListView) rootView.findViewById(R.id.fp_listview);
    }

    private void bindClicks() {
        gotoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FinanceMain) FinanceDownloadFragment.this.getActivity()).selectTab(1);
            }
        });
    }

    private void setupList() {
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.fm_footer_view, null);
        listView.addFooterView(footer);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Empty when the argument is missing.
            title = arguments.getString("title", "");
        }
        // loadAdapter runs right after and switches back to the list, so the list is what shows
        // once setup ends.
        showEmpty();
        loadAdapter();
    }

    public void showEmpty() {
        norecordLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    public void showList() {
        norecordLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void refresh() {
        super.refresh();
        // Does nothing until loadAdapter has created the adapter.
        if (adapter != null) {
            showList();
            adapter.reload();
            adapter.notifyDataSetChanged();
        }
    }

    public DownloadMusicAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void handleResponse(Request2 request2, Response2 response2) {
        if (response2 instanceof RawResponse && request2 != request) {
            if (request2 == otherRequest) {
            }
        }
    }

    public void loadAdapter() {
        showList();
        // The adapter is created once and reused, so repeated calls keep its data and only
        // reattach it to the list.
        if (adapter == null) {
            adapter = new DownloadMusicAdapter(getActivity(), this);
        }
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

}
