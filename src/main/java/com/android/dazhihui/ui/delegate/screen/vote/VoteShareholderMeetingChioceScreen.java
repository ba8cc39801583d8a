/*
 * Shows the shareholder meetings open for voting and opens the code choice for the one the user
 * taps. init builds a header and a list that fills the rest of the screen, then sends 12882 at
 * once. handleResponse turns the answer's rows into two parallel lists: meeting numbers for the
 * click handler and display names for the adapter. A tap passes the number at the tapped position
 * to VoteCodeChoiceNew as "num".
 */
package com.android.dazhihui.ui.delegate.screen.vote;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.ArrayList;

/**
 * First step of online voting (VoteMenu's vote button): lists the shareholder meetings open for
 * voting (12882 with 1026 "0": 6075 meeting number, 6076 meeting name) and opens
 * VoteCodeChoiceNew with the chosen meeting's number as "num".
 */
public class VoteShareholderMeetingChioceScreen extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener,
        DzhHeader.HeaderCallback {
    private DzhHeader header;
    private ListView meetingList;
    /**
     * Trimmed, unique meeting numbers; index i belongs to the name at list position i.
     */
    private final ArrayList<String> meetingNumbers = new ArrayList<String>();
    private final ArrayList<String> meetingNames = new ArrayList<String>();
    private TradeRequest meetingRequest;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        this.header = new DzhHeader(this);
        root.addView(this.header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        this.meetingList = new ListView(this);
        // A height of 0 with weight 1 lets the list take the space left under the header.
        root.addView(this.meetingList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        this.header.setup(this, this);
        this.meetingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // This relies on meetingNumbers and meetingNames being filled in the same loop, so
                // their positions line up.
                bundle.putString("num", meetingNumbers.get(position));
                startScreen(VoteCodeChoiceNew.class, bundle);
            }
        });
        // Sent once from init; handleResponse accepts only the answer to this exact request
        // object.
        QueryResult query = TradeSession.createQuery("12882").put("6075", "").put("6077", 0).put("1026", "0").put("2315", "0");
        this.meetingRequest = new TradeRequest(new Packet[]{new Packet(query.build())});
        registRequestListener(this.meetingRequest);
        sendRequest(this.meetingRequest, true);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        // Answers to other requests, and responses that are not trade responses, are ignored.
        if (request != this.meetingRequest || !(response instanceof TradeResponse)) {
            return;
        }
        Packet packet = ((TradeResponse) response).getPacket();
        if (!Packet.showFailToastIfNull(packet, this)) {
            return;
        }
        QueryResult result = QueryResult.parse(packet.getData());
        if (!result.isSuccess()) {
            showMessage(result.getMessage());
            return;
        }
        this.meetingNumbers.clear();
        this.meetingNames.clear();
        for (int i = 0; i < result.getRowCount(); i++) {
            String number = result.getString(i, "6075");
            // Rows whose number is missing, blank or already listed are skipped. For example,
            // numbers "001", " 001" and "002" give two entries, "001" and "002".
            if (number == null || number.trim().length() == 0 || this.meetingNumbers.contains(number.trim())) {
                continue;
            }
            String name = result.getString(i, "6076");
            this.meetingNumbers.add(number.trim());
            // A row without 6076 shows just its number; otherwise the entry reads "name（number）",
            // for example "Meeting（001）".
            this.meetingNames.add(name == null ? number.trim() : name.trim() + "（" + number.trim() + "）");
        }
        if (this.meetingNames.isEmpty()) {
            showMessage("暂无可投票的股东大会。");
        }
        // A new adapter is set even when the list is empty, so any earlier list is replaced.
        this.meetingList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, this.meetingNames));
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.title = "选择股东大会";
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        Object tag = v.getTag();
        // The header button tagged 0 closes the screen; any other button is reported as not
        // handled.
        if (tag instanceof Integer && (Integer) tag == 0) {
            finish();
            return true;
        }
        return false;
    }
}
