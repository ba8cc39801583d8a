/*
 * Shows one news article in a scrolling column of three text views. startNewsDetail packs the
 * fields the list already knows into extras, and init shows them at once as a placeholder. When a
 * URL is given, init also sends one StringRequest for it. handleResponse then overwrites the
 * placeholder with the fetched title, source line and HTML body. applyTheme recolours the views
 * and does nothing before init has built them.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.net.RawResponse;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.StringRequest;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.util.Functions;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A news article whose link is a JSON file ("url" ending in .json): {data:{title, otime, source,
 * content}} (content in HTML; the object may come inside an array). The extras give what the list
 * already knew (title, column name, source, summary), shown until the article arrives.
 */
public class NewsDetailInfo extends BaseActivity {

    private LinearLayout root;
    private TextView titleView;
    private TextView infoView;
    private TextView contentView;
    private StringRequest detailRequest;

    public static void startNewsDetail(Context context, String url, String id, String title, String columnName,
            String source, String summary, String stockCode) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("id", id);
        bundle.putString("title", title);
        bundle.putString("name", columnName);
        bundle.putString("source", source);
        bundle.putString("summary", summary);
        bundle.putString("code", stockCode);
        Intent intent = new Intent(context, NewsDetailInfo.class);
        intent.putExtras(bundle);
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK, or Android refuses the start.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // An empty bundle stands in for missing extras, so every getString below simply returns
        // null.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // 16 dp in pixels, for example 48 px at density 3; the info line uses half of it (24 px)
        // as its top padding.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        ScrollView scroll = new ScrollView(this);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        titleView = new TextView(this);
        titleView.setTextSize(20);
        infoView = new TextView(this);
        infoView.setTextSize(12);
        infoView.setPadding(0, pad / 2, 0, pad);
        contentView = new TextView(this);
        contentView.setTextSize(16);
        root.addView(titleView);
        root.addView(infoView);
        root.addView(contentView);
        scroll.addView(root);
        setContentView(scroll);
        titleView.setText(Functions.nonNull(extras.getString("title")).trim());
        infoView.setText(Functions.nonNull(extras.getString("source")));
        contentView.setText(Functions.nonNull(extras.getString("summary")));
        String url = extras.getString("url");
        // Without a URL, the placeholder texts from the extras remain the final content.
        if (!TextUtils.isEmpty(url)) {
            detailRequest = new StringRequest();
            detailRequest.setText(url);
            registRequestListener(detailRequest);
            sendRequest(detailRequest);
        }
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // Responses to other requests on this screen are ignored, as are responses that are not
        // raw.
        if (request != detailRequest || !(response instanceof RawResponse)) {
            return;
        }
        try {
            String text = new String(((RawResponse) response).getBytes(), "UTF-8").trim();
            // A reply wrapped in an array uses only its first element; an empty array throws and
            // is caught below.
            JSONObject json = text.startsWith("[") ? new JSONArray(text).getJSONObject(0) : new JSONObject(text);
            // Fields are taken from "data" when it is an object, otherwise from the top-level
            // object itself.
            JSONObject data = json.optJSONObject("data") != null ? json.optJSONObject("data") : json;
            // The title passed from the list is kept unless the reply carries its own.
            if (data.has("title")) {
                titleView.setText(data.optString("title"));
            }
            String info = data.optString("source");
            if (data.has("otime")) {
                info = info + "  " + Functions.formatNewsTime(data.optString("otime"));
            }
            // trim drops the two leading spaces when the source is empty, so an empty source plus
            // an otime gives just the formatted time.
            infoView.setText(info.trim());
            // A missing "content" gives an empty string, so the summary placeholder is replaced by
            // an empty body.
            contentView.setText(Html.fromHtml(data.optString("content")));
        } catch (Exception e) {
            // On a failure, whatever was already set before the exception stays, and the remaining
            // views keep their placeholder text.
            Functions.logException(e);
        }
    }

    @Override
    protected void applyTheme(ScreenState state) {
        super.applyTheme(state);
        if (root != null) {
            boolean white = state == ScreenState.WHITE;
            root.setBackgroundColor(white ? 0xffffffff : 0xff1c1e22);
            titleView.setTextColor(white ? 0xff222222 : 0xffeeeeee);
            // The info text is the same grey in both themes.
            infoView.setTextColor(0xff888888);
            contentView.setTextColor(white ? 0xff333333 : 0xffcccccc);
        }
    }
}
