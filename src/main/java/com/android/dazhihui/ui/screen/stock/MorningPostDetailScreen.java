/*
 * Shows one morning-post topic. The intent supplies the request URL, the topic name and a star
 * count for the rating bar. The topic is fetched as text from that URL and decoded into a
 * JpMornPostTopicVo. Its title, summary and stock list then fill the views, and the scroll view is
 * reset to the top. Tapping a stock row opens that stock through StockNavigator, and the header's
 * refresh button repeats the load with a fresh adapter.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.dazhihui.net.RawResponse;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.StringRequest;
import com.android.dazhihui.ui.model.stock.JpMornPostTopicVo;
import com.android.dazhihui.ui.model.stock.MorningPostTopicVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.CustomScrollView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.R;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 晨报主题详情界面
 */
public class MorningPostDetailScreen extends BaseActivity
        implements RequestListener, DzhHeader.HeaderCallback {
    private DzhHeader header;
    private String url;
    private JpMornPostTopicVo topic;
    private TextView titleView;
    private TextView summaryView;
    private StringRequest request;
    private NoScrollListView listView;
    private RatingBar ratingBar;
    private TextView themeTitleView;
    private String title;
    private String starNum;
    private CustomScrollView scrollView;
    private TopicAdapter adapter;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.morningpostdetail_layout0);
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
            title = intent.getStringExtra("title");
            starNum = intent.getStringExtra("starnum");
        }
        // Views are bound first because loadTopic sets the adapter on listView.
        bindViews();
        loadTopic();
    }

    private void bindViews() {
        scrollView = (CustomScrollView) findViewById(R.id.scroll_container);
        scrollView.setFillViewport(true);
        titleView = (TextView) findViewById(R.id.morningpostdetail_title);
        ratingBar = (RatingBar) findViewById(R.id.morningpostdetail_ratingbar);
        summaryView = (TextView) findViewById(R.id.morningpostdetail_content);
        themeTitleView = (TextView) findViewById(R.id.theme_title);
        themeTitleView.setText("");
        themeTitleView.setText(title);
        // The "starnum" extra must be numeric text, because Float.parseFloat throws on null or
        // non-numeric input and init stops here.
        ratingBar.setRating(Float.parseFloat(starNum));
        listView = (NoScrollListView) findViewById(R.id.theme_list);
        header = (DzhHeader) findViewById(R.id.morningdetail_upbar);
        header.setup(this, this);
    }

    // 加载主题数据
    private void loadTopic() {
        // A new adapter starts with no items, so the list shows empty from here until the reply is
        // decoded. A reload from the header comes through this method too.
        adapter = new TopicAdapter();
        listView.setAdapter(adapter);
        requestTopic(url, 943, true);
    }

    /**
     * 发送主题请求
     */
    public void requestTopic(String action, int type, boolean isRefresh) {
        // The new request replaces the field, so handleResponse acts only on the latest one.
        request = new StringRequest();
        request.setText(action);
        request.setListener(this);
        sendRequest(request);
    }

    public void handleTopicResponse(RawResponse response) {
        byte[] contents = response.getBytes();
        try {
            String dataStr = new String(contents, "utf-8");
            // The same topic object is reused across reloads, and decode is called on it with each
            // new reply.
            if (topic == null) {
                topic = new JpMornPostTopicVo();
            }
            topic.decode(dataStr);
            showTopicInfo();
            adapter.setItems(topic.getDataList());
            // Jumps back to the top after new content is set, so a reload does not leave the view
            // scrolled down.
            scrollView.scrollTo(0, 0);
        } catch (UnsupportedEncodingException e) {
            Functions.logException(e);
        }
    }

    private void showTopicInfo() {
        // Leading spaces indent the title and summary text inside their views.
        titleView.setText("  " + topic.getTitle());
        summaryView.setText("        " + topic.getSummary());
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 8744;
        config.title = "异动主题";
        config.showRefresh = false;
        config.listener = new DzhHeader.OnHeaderItemListener() {
            @Override
            public boolean onHeaderButtonClick(View v) {
                // Tag 0 closes the screen and reports the tap handled. Tag 3 opens stock search
                // and tag 2 reloads, and both return false.
                if (((Integer) v.getTag()) == 0) {
                    MorningPostDetailScreen.this.finish();
                    return true;
                } else if (((Integer) v.getTag()) == 3) {
                    Intent intent = new Intent(MorningPostDetailScreen.this,
                            SearchStockScreen.class);
                    startActivity(intent);
                } else if (((Integer) v.getTag()) == 2) {
                    loadTopic();
                }
                return false;
            }
        };
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // Other response types, and replies to any request but the latest, are ignored.
        if (response instanceof RawResponse) {
            RawResponse raw = (RawResponse) response;
            if (request != null) {
                if (request == this.request) {
                    handleTopicResponse(raw);
                }

            }
        }
    }

    @Override
    public void netException(Request2 request, Exception e) {
    }

    @Override
    public void handleTimeout(Request2 request) {
    }

    private class TopicAdapter extends BaseAdapter {
        /**
         * Null until the first reply is decoded, and getCount reports 0 until then.
         */
        private List<MorningPostTopicVo> items;

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Expects items to be set and position to be below getCount.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TopicItemHolder holder;
            if (convertView == null) {
                holder = new TopicItemHolder();
                convertView = LayoutInflater.from(MorningPostDetailScreen.this)
                        .inflate(R.layout.ui_morningposttopic_item, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
                holder.codeView = (TextView) convertView.findViewById(R.id.item_code);
                holder.summaryView = (TextView) convertView
                        .findViewById(R.id.item_summary);
                convertView.setTag(holder);
            } else {
                holder = (TopicItemHolder) convertView.getTag();
            }
            // Name and code are captured as finals, so the listener set below opens this row's
            // stock even after the cell is recycled for another row.
            final String name = items.get(position).getSname();
            final String code = items.get(position).getScode();
            holder.nameView.setText(name);
            holder.codeView.setText(code);
            holder.summaryView.setText(items.get(position).getSummary());

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("code", code);
                    bundle.putString("name", name);
                    // Both the bundle and the StockVo carry this row's name and code to
                    // StockNavigator.
                    StockVo stockVo = new StockVo(name, code, -1, false);
                    StockNavigator.openStock(MorningPostDetailScreen.this, stockVo, bundle);
                }
            });

            return convertView;
        }

        class TopicItemHolder {
            TextView nameView;
            TextView codeView;
            TextView summaryView;
        }

        void setItems(List<MorningPostTopicVo> items) {
            // The list is kept by reference, and notifyDataSetChanged redraws the rows.
            this.items = items;
            notifyDataSetChanged();
        }
    }
}
