/*
 * Shows the details of a new share issue as a two-column list of labels and values. init reads a
 * JSON string from the DETAIL_JSON intent extra and builds the list and the header in initViews.
 * requestData then sends that string as the text of a StringRequest. handleResponse decodes the
 * reply as UTF-8 and parses it as one JSON object. It appends each key and its string value to the
 * shared items list, and the adapter renders each row by looking up the key's display label in
 * IpoField.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.net.RawResponse;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.StringRequest;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新股发行详情
 */

public class NewsXgfxDetailScreen extends BaseActivity {

    /**
     * Maps each key in the response to its display label, and each key equals its constant's name.
     * fxfy and ipocost share the same label.
     */
    public enum IpoField {
        aipe("aipe", "发行前市盈率"),
        bipe("bipe", "发行后市盈率"),
        djzjhj("djzjhj", "合计冻结资金(亿元)"),
        exchang2("exchang2", "市场信息"),
        fxfy("fxfy", "发行费用"),
        gpdm("gpdm", "股票代码"),
        gpdmqc("gpdmqc", "股票代码全称"),
        gpmc("gpmc", "股票名称"),
        id("id", "新股编号"),
        ipocost("ipocost", "发行费用"),
        ipofund("ipofund", "募资(亿元)"),
        ldate("ldate", "上市日"),
        offtfund("offtfund", "网下冻结资金(亿元)"),
        ofnum("ofnum", "网下发行量(万股)"),
        ofpnummax("ofpnummax", "网下拟配售数量上限"),
        ofpnummin("ofpnummin", "网下拟配售数量下限"),
        oipsdate("oipsdate", "网上申购日"),
        olaccpmax("olaccpmax", "上限"),
        olftfund("olftfund", "网上冻结资金(亿元)"),
        oliratio("oliratio", "中签率(%)"),
        olnum("olnum", "网上发行量(万股)"),
        olpimax("olpimax", "网上拟发行数量上限"),
        olpimin("olpimin", "网上拟发行数量下限"),
        olranndate("olranndate", "中签号公布日"),
        olratioanndate("olratioanndate", "中签率公布日"),
        olthawdate("olthawdate", "网上申购款解冻日"),
        pcode("pcode", "申购代码"),
        pnummax("pnummax", "拟发行数量上限"),
        pnummin("pnummin", "拟发行数量下限"),
        refundofpdate("refundofpdate", "网下配售申购资金退款日"),
        snum("snum", "发行量总额(万股)"),
        sprice("sprice", "发行价"),
        srzd("srzd", "首日涨跌"),
        sxje("sxje", "所需金额"),
        sxzh("sxzh", "所需账户"),
        sxzj("sxzj", "上限资金");

        private String key;
        private String label;
        IpoField(String key, String label) {
            this.key = key;
            this.label = label;
        }

        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Scans every constant in turn and stops at the first key match. An unknown key such as
         * "abc", or a null key, matches nothing, so the method returns "" and the row shows a
         * blank label.
         */
        public static String labelOf(String key){
            String result = "";
            IpoField[] fields = values();
            for (IpoField field : fields) {
                if(field.getKey().equals(key)) {
                    result = field.getLabel();
                    break;
                }
            }
            return result;
        }
    }

    private DzhHeader mHeader;
    private StringRequest request;
    private String detailJson = "";
    private BaseAdapter adapter;

    /**
     * Each entry is a two-element {key, value} array. handleResponse appends entries here, and the
     * adapter reads them by position.
     */
    private List<String[]> items = new ArrayList<String[]>();

    @Override
    public void init(Bundle icicle) {
        setContentView(R.layout.xgfx_detail_screen);

        Intent intent = getIntent();
        if(intent != null) {
            // This is null when the extra is absent. TextUtils.isEmpty in requestData treats null
            // and "" alike, so no request is sent in either case.
            detailJson = intent.getStringExtra("DETAIL_JSON");
        }

        initViews();

        requestData();
    }

    protected void initViews() {
        adapter = new BaseAdapter(){

            @Override
            public int getCount() {
                // Guards against a null list, although the field is initialized and never
                // reassigned in the shown code.
                return items == null ? 0 : items.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Follows the ViewHolder pattern: the two TextViews are looked up once per
                // inflated row and then reused through the view's tag.
                ViewHolder holder = null;
                if(convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(NewsXgfxDetailScreen.this).inflate(R.layout.xgfx_detail_item, parent, false);
                    holder.keyView = (TextView) convertView.findViewById(R.id.keyName);
                    holder.valueView = (TextView) convertView.findViewById(R.id.value);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                String[] item = items.get(position);
                if(item != null && item.length >= 2) {
                    // Only the label is translated through IpoField, and the value is shown
                    // exactly as parsed.
                    holder.keyView.setText(IpoField.labelOf(item[0]));
                    holder.valueView.setText(item[1]);
                } else {
                    convertView = null;
                }
                return convertView;
            }

            class ViewHolder{
                private TextView keyView;
                private TextView valueView;
            }
        };
        ListView list = (ListView) findViewById(R.id.mList);
        list.setAdapter(adapter);

        mHeader = (DzhHeader) findViewById(R.id.customHeader);


        mHeader.setup(this, new DzhHeader.HeaderCallback() {
            @Override
            public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
                config.style = 40;
                config.title = "新股发行";
                config.listener = new DzhHeader.OnHeaderItemListener() {
                    @Override
                    public boolean onHeaderButtonClick(View v) {
                        // Header buttons must carry an Integer tag. Tag 0 closes the screen, and
                        // any other tag is consumed without action because the method still
                        // returns true.
                        int which = ((Integer) v.getTag()).intValue();
                        switch(which) {
                            case 0 :
                                finish();
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                };
            }

            @Override
            public void setHeader(DzhHeader header) {

            }
        });
    }

    protected void requestData() {
        if(!TextUtils.isEmpty(detailJson)) {
            request = new StringRequest();
            request.setText(detailJson);
            // The listener is registered before sending so that the reply is routed to
            // handleResponse.
            registRequestListener(request);
            this.sendRequest(request);
        }
    }

    @Override
    public void handleResponse(Request2 request2, Response2 response2) {
        // An identity comparison ensures that only the reply to this screen's own request is
        // processed.
        if(request == request2) {
            // Assumes that the reply to a StringRequest arrives as a RawResponse.
            byte[] content = ((RawResponse)response2).getBytes();
            String json;
            try {
                json = new String(content, "UTF-8");
                Functions.log("content: " + json);
                try {
                    JSONObject obj = new JSONObject(json);
                    Iterator<String> keys = obj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Every value is read as a string, so numbers appear in the list in their
                        // text form.
                        String result = obj.getString(key);

                        String[] item = new String[2];
                        item[0] = key;
                        item[1] = result;
                        // Entries are appended rather than replacing earlier ones, and rows appear
                        // in the order that keys() yields them.
                        items.add(item);

                        Functions.log("result: " + result);
                    }

                    // Skips the notification if the adapter has not been built yet.
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } catch(JSONException e) {
                    Functions.logException(e);
                    Functions.log("===d: Error Response.");
                }
            } catch (UnsupportedEncodingException e) {
                Functions.logException(e);
            }
        }
    }

    /**
     * Network errors are ignored, so the list simply stays empty.
     */
    @Override
    public void netException(Request2 request2, Exception e) {
    }

    /**
     * Timeouts are ignored in the same way.
     */
    @Override
    public void handleTimeout(Request2 request2) {
    }

    @Override
    protected void applyTheme(ScreenState state) {
        super.applyTheme(state);
        // mHeader is assigned only in initViews, so the refresh relies on initViews having already
        // run.
        mHeader.refresh();
    }
}
