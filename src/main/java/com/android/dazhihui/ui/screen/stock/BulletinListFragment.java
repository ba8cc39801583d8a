/*
 * Shows a list of bulletins. It reuses HomeFragment.bulletins when that list is non-empty and
 * otherwise fetches the bulletin board URL from AppConfig. The response is decoded as UTF-8 and
 * parsed from its first '['. The "data" array of that array's first object is mapped to
 * BulletinEntity with Gson. The adapter reads the entities field directly, and tapping a row opens
 * BrowserActivity with the row's url under "nexturl".
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.net.RawResponse;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.StringRequest;
import com.android.dazhihui.ui.model.stock.BulletinEntity;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BulletinListFragment extends AdvertBaseFragment {
    private BulletinAdapter adapter;
    /**
     * Shared by the adapter and the click handler. While it is null the adapter reports zero rows.
     * When taken from HomeFragment it is the same list object, not a copy.
     */
    private List<BulletinEntity> entities;
    private ListView listView;
    private StringRequest mBulletinRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bulletin_list_layout, null);
        this.listView = (ListView) view.findViewById(R.id.listView);
        initList();
        return view;
    }

    private void initList() {
        this.adapter = new BulletinAdapter();
        this.listView.setAdapter(this.adapter);
        // Both a null and an empty cached list trigger a network request.
        if (HomeFragment.bulletins == null || HomeFragment.bulletins.size() <= 0) {
            requestBulletins();
        } else {
            this.entities = HomeFragment.bulletins;
            this.adapter.notifyDataSetChanged();
        }
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
                // The row position indexes entities directly; rows whose url is null or empty do
                // nothing when tapped.
                String url = BulletinListFragment.this.entities.get(position).getUrl();
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(BulletinListFragment.this.getActivity(), BrowserActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("nexturl", url);
                    intent.putExtras(bundle);
                    BulletinListFragment.this.startActivity(intent);
                }
            }
        });
    }

    private void requestBulletins() {
        this.mBulletinRequest = new StringRequest();
        this.mBulletinRequest.setText(AppConfig.getBulletinBoardUrl());
        // Registered before sending so the response is delivered to handleResponse.
        registRequestListener(this.mBulletinRequest);
        sendRequest(this.mBulletinRequest);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        // The base class can deliver other requests here; only the bulletin request is parsed.
        if (request != this.mBulletinRequest) {
            return;
        }
        RawResponse mResponse = (RawResponse) response;
        if (mResponse != null) {
            try {
                byte[] bytes = mResponse.getBytes();
                String text = new String(bytes, "UTF-8");
                // The bulletin list is the JSON array that starts at the first '['
                int index = text.indexOf("[");
                // If the text has no '[', indexOf returns -1 and substring(-1) throws, so the
                // failure is caught and logged and the list stays unchanged.
                String json = text.substring(index);
                JSONArray array = new JSONArray(json);
                // Only the first object of the array is used.
                parseBulletins(array.getJSONObject(0));
            } catch (Exception e) {
                Functions.logException(e);
            }
        }
    }

    private void parseBulletins(JSONObject object) {
        try {
            Gson gson = new Gson();
            // Replaces the whole list with the parsed entries, then refreshes the adapter so
            // getCount picks up the new size.
            this.entities = (List) gson.fromJson(object.getJSONArray("data").toString(), new TypeToken<List<BulletinEntity>>() {
            }.getType());
            this.adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            Functions.logException(e);
        }
    }

    private class BulletinAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (BulletinListFragment.this.entities != null) {
                return BulletinListFragment.this.entities.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Rows are read straight from entities in getView, so getItem and getItemId return
            // placeholders.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(int position, View conView, ViewGroup parent) {
            View view;
            BulletinItemHolder holder;
            // Inflates a row only when no recycled view is given; recycled rows reuse the holder
            // stored in the view's tag.
            if (conView == null) {
                view = LayoutInflater.from(BulletinListFragment.this.getActivity()).inflate(R.layout.bulletin_list_item, null);
                holder = new BulletinItemHolder();
                holder.timeView = (TextView) view.findViewById(R.id.tv_time);
                holder.titleView = (TextView) view.findViewById(R.id.tv_title);
                view.setTag(holder);
            } else {
                view = conView;
                holder = (BulletinItemHolder) view.getTag();
            }
            holder.titleView.setText(BulletinListFragment.this.entities.get(position).getTitle());
            // The time column shows the entity's otime value as given.
            holder.timeView.setText(BulletinListFragment.this.entities.get(position).getOtime());
            return view;
        }

        private class BulletinItemHolder {
            private TextView timeView;
            private TextView titleView;
        }
    }
}
