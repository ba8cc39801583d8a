/*
 * Runs an as-you-type stock search over the binary quote protocol. Every text change builds a 2943
 * packet from the trimmed, upper-cased input and makes it the new searchRequest. handleResponse
 * accepts only the reply to that latest request. It rebuilds two parallel lists: StockVo results
 * for taps and display strings for the adapter. The white flag set by applyTheme is read by the
 * adapter's getView, so row colours follow the theme.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.PacketWriter;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;

import java.util.ArrayList;
import java.util.List;

/**
 * Stock search: each change of the typed code or initials sends 2943 (str query) to the quote
 * server; its reply (u16 count, then count x (str code, str name, u8 type)) fills the list. A
 * tapped row opens the stock chart screen with the stock as "stock_vo".
 */
public class SearchStockScreen extends BaseActivity {

    private LinearLayout root;
    private EditText input;
    private ListView list;
    private ArrayAdapter<String> adapter;
    /**
     * Parallel to the adapter's items: index i here is row i on screen, which is how a tap finds
     * its stock.
     */
    private final List<StockVo> results = new ArrayList<>();
    private PacketRequest searchRequest;
    /**
     * Read by the adapter's getView on every row draw; applyTheme sets it.
     */
    private boolean white;

    @Override
    protected void init(Bundle savedInstanceState) {
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(this);
        input.setHint("输入股票代码/拼音首字母");
        input.setSingleLine(true);
        root.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        list = new ListView(this);
        adapter = new ArrayAdapter<String>(this, R.layout.search_stock_result_item, new ArrayList<String>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                // The colour is set on every call because recycled rows would otherwise keep the
                // colour from their last use.
                row.setTextColor(getResources().getColor(white ? R.color.theme_white_market_list_item_stock_name
                        : R.color.theme_black_market_stock_name));
                return row;
            }
        };
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, " pfyh " becomes "PFYH", so typed initials match regardless of
                // case.
                search(s.toString().trim().toUpperCase());
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openStock(results.get(position));
            }
        });
    }

    private void search(String query) {
        // Clearing searchRequest makes any reply still in flight fail the identity check in
        // handleResponse, so an emptied box stays empty.
        if (query.length() == 0) {
            searchRequest = null;
            results.clear();
            adapter.clear();
            return;
        }
        PacketWriter writer = new PacketWriter(2943);
        writer.writeString(query);
        // Each query gets a new request object, so replies to earlier queries no longer match
        // searchRequest.
        searchRequest = new PacketRequest(writer);
        searchRequest.setUserData(query);
        registRequestListener(searchRequest);
        sendRequest(searchRequest);
    }

    private void openStock(StockVo stock) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("stock_vo", stock);
        Intent intent = new Intent(this, StockChartScreen.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // Only the reply to the latest query is shown.
        if (request != searchRequest || !(response instanceof PacketResponse)) {
            return;
        }
        PacketResponse.Packet packet = ((PacketResponse) response).getPacket();
        // Besides the null checks, the packet type must match the 2943 that was sent.
        if (packet == null || packet.type != 2943 || packet.data == null) {
            return;
        }
        PacketReader reader = new PacketReader(packet.data);
        // The count is read as u16; each entry is then two strings and one byte, and the reads
        // must follow that order exactly.
        int count = reader.readShort();
        // results is cleared and refilled in the same loop that builds rows, keeping both lists
        // the same length.
        results.clear();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String code = reader.readString();
            String name = reader.readString();
            int type = reader.readByte();
            results.add(new StockVo(name, code, type, false));
            rows.add(code + "  " + name);
        }
        reader.close();
        // All rows are replaced at once; ArrayAdapter notifies the list on clear and addAll.
        adapter.clear();
        adapter.addAll(rows);
    }

    @Override
    protected void applyTheme(ScreenState state) {
        super.applyTheme(state);
        if (root != null) {
            white = state == ScreenState.WHITE;
            // Redraws the existing rows so getView picks up the new white value.
            adapter.notifyDataSetChanged();
            root.setBackgroundColor(white ? Color.WHITE : 0xff1c1e22);
            input.setTextColor(white ? Color.BLACK : Color.WHITE);
        }
    }
}
