/*
 * Shows function shortcuts in two grids, one per entry of groupTitles, whose titles are also the
 * JSON keys read for each group. Users add or remove items from a personal list kept in
 * SettingsStore. On start the grids are filled from a version-keyed page cached on disk, and then
 * the list is requested from AppConfig's URL. A reply is parsed and cached only when its "vs"
 * version differs from the cached one. Each grid cell reads the user list again when it binds, and
 * its click handler edits and saves that list.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.net.RawResponse;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.StringRequest;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.CheckImageView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.image.ImageLoader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.ObjectCache;
import com.android.dazhihui.util.SettingsStore;
import com.android.dazhihui.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多功能
 */
public class MoreFunctionScreen extends BaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private DzhHeader header;
    /**
     * Reloaded from SettingsStore under "USER_SELF_DATE" every time a grid cell binds. All cells
     * share this one field, so a click edits the list read by the most recent bind and writes that
     * whole list back.
     */
    private List<FunctionItemInfo> userItems;// 用户自定义功能列表
    private Context context;
    private LinearLayout functionContainer;
    private FunctionGridAdapter[] adapters;
    private String[] groupTitles = {"行情资讯", "交易功能"};
    private StringRequest request;
    /**
     * Maps the server's "vs" version string to the JSON text of that version's "data" object.
     * After a fresh reply is accepted it holds exactly one entry, and it is then saved to
     * "/moreFunctionDate.txt".
     */
    private Map<String, String> cachedPages = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    @Override
    protected void init(Bundle savedInstanceState) {
        context = this;
        setContentView(R.layout.more_function);
        // initViews must run first: parsing the cached page calls setItems on the adapters that
        // initViews creates, and those adapters would still be null otherwise.
        initViews();
        loadFunctionList();
    }

    /**
     * 加载功能列表
     */
    private void loadFunctionList() {
        // A null result leaves the grids empty until the network reply is parsed.
        Map<String, String> pages = (LinkedHashMap<String, String>) ObjectCache.readObjectFromCache(MoreFunctionScreen.this, "/moreFunctionDate.txt");
        if (pages != null) {
            cachedPages.clear();
            cachedPages.putAll(pages);
            // Each cached entry is parsed in turn, and a later entry replaces the grid lists set
            // by an earlier one. A JSON error is logged and that entry is skipped.
            for (String key : cachedPages.keySet()) {
                try {
                    parseFunctionGroups(new JSONObject(cachedPages.get(key)));
                } catch (JSONException e) {
                    Functions.logException(e);
                }
            }
        }
        String url = AppConfig.getFunctionalAppListUrl();// 功能App列表协议
        // Type 0 is stored as the request's user data, and it is the only type handleResponse acts
        // on.
        requestFunctions(url, 0);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        header = (DzhHeader) findViewById(R.id.function_more_header);// 头部
        header.setup(this, this);
        functionContainer = (LinearLayout) findViewById(R.id.more_function_LinearLayout);// 内容容器
        // The adapters are sized by groupTitles. Index i ties together a title, its grid and its
        // adapter.
        adapters = new FunctionGridAdapter[groupTitles.length];
        for (int i = 0; i < groupTitles.length; i++) {
            RelativeLayout group = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.more_function_f, null);
            ((TextView) group.findViewById(R.id.more_function_title)).setText(groupTitles[i]);
            GridView grid = (GridView) group.findViewById(R.id.home_function_item_grid);
            adapters[i] = new FunctionGridAdapter();
            grid.setAdapter(adapters[i]);
            functionContainer.addView(group, i);
        }
    }

    /**
     * 请求加载功能列表
     *
     * @param url 功能列表的地址
     */
    private void requestFunctions(String url, int type) {
        // Each call replaces the field, so the identity check in handleResponse ignores replies to
        // any earlier request.
        request = new StringRequest();
        request.setText(url);
        request.setUserData(type);
        registRequestListener(request);
        sendRequest(request);
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // Tag 0 closes the screen; every other tag returns false.
        switch ((Integer) v.getTag()) {
            case 0:
                finish();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void configureHeader(Context context,
                                DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.title = "更多";
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @SuppressWarnings("Unchecked")
    @Override
    public void handleResponse(Request2 request, Response2 response) {
        if (request == this.request) {
            RawResponse response2 = (RawResponse) response;
            if (response2 != null) {
                try {
                    boolean sameVs = false;
                    int type = (Integer) request.getUserData();
                    if (type == 0) {
                        byte[] contents = response2.getBytes();
                        String dataStr = new String(contents, "utf-8");
                        // 舍去"["之前的内容
                        int start = dataStr.indexOf("[");
                        // When there is no "[", indexOf gives -1 and substring throws. The general
                        // catch below logs this, and the grids stay unchanged.
                        dataStr = dataStr.substring(start);
                        JSONArray array = new JSONArray(dataStr);
                        JSONObject object = array.getJSONObject(0);
                        JSONObject header = object.getJSONObject("header");
                        // The value is discarded; the call only requires an "error" key. getString
                        // throws JSONException when the key is absent, and the whole reply is then
                        // dropped.
                        header.getString("error");
                        String vs = header.getString("vs");
                        // Example: the cache holds {"5": ...}. A reply with vs "5" sets sameVs, so
                        // nothing is parsed or written, since the grids already show that page. A
                        // reply with vs "6" is parsed, replaces the cache with {"6": ...} and is
                        // saved.
                        if (cachedPages.size() > 0) {
                            for (String key : cachedPages.keySet()) {
                                if (vs.equals(key)) {
                                    sameVs = true;
                                    break;
                                }
                            }
                        }
                        if (!sameVs) {
                            JSONObject data = object.getJSONObject("data");
                            parseFunctionGroups(data);
                            cachedPages.clear();
                            cachedPages.put(vs, data.toString());
                            ObjectCache.writeObjectToCache(MoreFunctionScreen.this, "/moreFunctionDate.txt", (LinkedHashMap<String, String>) cachedPages);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    Functions.logException(e);
                } catch (Exception e) {
                    Functions.logException(e);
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

    /**
     * 解析返回的JSON数据
     */
    private void parseFunctionGroups(JSONObject data) {
        try {
            // Index i matches the adapter built for the same title in initViews, so the group
            // order here must stay aligned with groupTitles.
            for (int i = 0; i < groupTitles.length; i++) {
                JSONArray array = null;
                // getJSONArray throws when the key is missing. The single try around the whole
                // loop then stops there: earlier groups keep their new lists, and the failing
                // group and later groups keep their old ones.
                array = data.getJSONArray(groupTitles[i]);
                List<FunctionItemInfo> items = new ArrayList<>();
                for (int j = 0; j < array.length(); j++) {
                    JSONObject object = array.getJSONObject(j);
                    FunctionItemInfo item = new FunctionItemInfo();
                    // All seven keys must be present. getString throws on a missing key, which
                    // aborts the rest of the parse as described above.
                    item.setCompversion(object.getString("compversion"));
                    item.setSgamer(object.getString("sgamer"));
                    item.setFunname(object.getString("funname"));
                    item.setLinkurl(object.getString("linkurl"));
                    item.setImgurl(object.getString("imgurl"));
                    item.setLinktype(object.getString("linktype"));
                    item.setFunid(object.getString("funid"));
                    if (Functions.isFunctionSupported(item.getFunid())) {
                        // Items are collected into a fresh list that replaces the group's list.
                        items.add(item);
                    }
                }
                adapters[i].setItems(items);
            }
        } catch (Exception e) {
            Functions.logException(e);
        }
    }

    /**
     * 功能列表Adapter
     */
    class FunctionGridAdapter extends BaseAdapter {
        /**
         * Null until the first setItems call, and getCount reports 0 until then.
         */
        private List<FunctionItemInfo> items;

        public void setItems(List<FunctionItemInfo> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items != null && items.size() > position ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (items != null && position < items.size()) {
                final FunctionItemHolder itemHolder;
                // New cells inflate the item layout and store a holder of their views as the tag.
                // Recycled cells reuse that holder, so every visual state below is reset on each
                // bind.
                if (convertView == null) {
                    itemHolder = new FunctionItemHolder();
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.function_gridview_item, null);
                    itemHolder.nameView = (TextView) convertView.findViewById(R.id.text);
                    itemHolder.checkView = (CheckImageView) convertView
                            .findViewById(R.id.image);
                    itemHolder.checkView.setCheckImageVisibility(View.GONE);
                    convertView.setTag(itemHolder);
                } else {
                    itemHolder = (FunctionItemHolder) convertView.getTag();
                }
                // The default drawable is set first. Further down it is replaced by a local icon,
                // or the image view is handed to the image loader.
                itemHolder.checkView.setImage(getResources().getDrawable(
                        R.drawable.icon));
                itemHolder.checkView.setNewVisible(false);
                itemHolder.checkView.setCheckImageVisibility(View.VISIBLE);
                itemHolder.nameView.setText(items.get(position).getFunname());
                itemHolder.nameView.setVisibility(View.VISIBLE);
                // Items whose funid+funname key is in the connection manager's function items cannot be
                // checked or unchecked.
                String key = items.get(position).getFunid()
                        + items.get(position).getFunname();
                if (ServerConnectionManager.getInstance().getFunctionItems().containsKey(key)) {
                    itemHolder.checkView.setCanCheck(false);
                } else {
                    itemHolder.checkView.setCanCheck(true);
                }
                userItems = SettingsStore.getInstance(MoreFunctionScreen.this.context)
                        .getFunctionList("USER_SELF_DATE",
                                FunctionItemInfo.class);
                // The flag is true for items not in the user list and is cleared when an entry
                // with the same non-empty funid is found. The click handler reads the flag with
                // this same meaning.
                itemHolder.checkView.setIsAdded(true);
                for (FunctionItemInfo item : userItems) {
                    if (!TextUtils.isEmpty(item.getFunid())
                            && item.getFunid().equals(items.get(position).getFunid())) {
                        itemHolder.checkView.setIsAdded(false);
                        break;
                    }
                }
                if (items.get(position).isNew()) {
                    itemHolder.checkView.setNewVisible(true);
                } else {
                    itemHolder.checkView.setNewVisible(false);
                }
                // A non-numeric or null funid throws here and is logged, leaving id 0, which is
                // still passed to getFunctionIcon.
                int id = 0;
                try {
                    id = Integer.parseInt(items.get(position).getFunid());
                } catch (Exception e) {
                    Functions.logException(e);
                }
                int icon = Functions.getFunctionIcon(id);
                // A non-zero result is a local drawable resource. Zero means no local icon, so the
                // item's imgurl is loaded instead.
                if (icon != 0) {
                    itemHolder.checkView.setImage(context.getResources().getDrawable(icon));
                } else {
                    //加载图片
                    ImageLoader.getInstance(MoreFunctionScreen.this).displayImage(items.get(
                            position).getImgurl(), itemHolder.checkView.getImageView());
                }
                // A new listener is set on every bind, so it captures this position and holder
                // rather than those of the cell's earlier item.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (itemHolder.checkView.getCanCheck()) {
                            // A cleared flag means the item is in the user list. The tap removes
                            // the first entry with the same funid, sets the flag back to true and
                            // saves the list.
                            if (!itemHolder.checkView.getIsAdded()) {
                                itemHolder.checkView.setIsAdded(true);
                                for (int i = 0; i < userItems.size(); i++) {
                                    if (!TextUtils.isEmpty(userItems.get(i).getFunid())
                                            && userItems.get(i).getFunid()
                                            .equals(items.get(position).getFunid())) {
                                        userItems.remove(i);
                                        break;
                                    }
                                }
                                SettingsStore.getInstance(context).putFunctionList(
                                        "USER_SELF_DATE", userItems);
                            } else {
                                // Example: with 10 entries, a tap adds the item and saves 11. Any
                                // further add shows the hint instead, so this screen never grows
                                // the list past 11.
                                if (userItems.size() >= 11) {
                                    showToast(R.string.add_the_function_button_hints);
                                } else {
                                    // 加入功能
                                    itemHolder.checkView.setIsAdded(false);
                                    userItems.add(items.get(position));
                                    SettingsStore.getInstance(context)
                                            .putFunctionList(
                                                    "USER_SELF_DATE",
                                                    userItems);
                                }
                            }
                        }
                    }
                });
                return convertView;
            }
            return null;
        }

        /**
         * 功能列表项的控件
         */
        class FunctionItemHolder {
            private TextView nameView;
            private CheckImageView checkView;
        }
    }
}
