package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.PacketWriter;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.util.AppConfig;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The index strip on top of the self-stock page: two IndexBoards (ids home_left_index and
 * home_right_index) showing the broker's default indices (AppConfig.getDefaultIndexCodes/Names).
 * Quotes arrive through updateStock (a decoded 2955 row) and updatePush (a 2978 push); rows of
 * other codes are ignored. While started, it asks the quote server for its indices (2990 by codes,
 * 107, as the watchlist's rows) every few seconds and, with more indices than boards, the boards
 * move on to the next indices. A listener set with setOnClickListener gets the boards'
 * clicks (the clicked view is the IndexBoard).
 */
public class IndexTopLayout extends LinearLayout implements RequestListener {

    private static final long TICK = 5000L;

    private final Map<String, SelfStock> stocks = new LinkedHashMap<String, SelfStock>();
    private final String[] codes;
    private IndexBoard leftBoard;
    private IndexBoard rightBoard;
    private int offset;
    private boolean started;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            requestIndices();
            if (codes.length > 2) {
                offset = (offset + 2) % codes.length;
                showBoards();
            }
            handler.postDelayed(this, TICK);
        }
    };

    public IndexTopLayout(Context context) {
        this(context, null);
    }

    public IndexTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        codes = AppConfig.getDefaultIndexCodes();
        String[] names = AppConfig.getDefaultIndexNames();
        for (int i = 0; i < codes.length; i++) {
            stocks.put(codes[i], new SelfStock(i < names.length ? names[i] : codes[i], codes[i], 0));
        }
        leftBoard = new IndexBoard(context, null);
        leftBoard.setId(R.id.home_left_index);
        rightBoard = new IndexBoard(context, null);
        rightBoard.setId(R.id.home_right_index);
        addView(leftBoard, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightBoard, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        showBoards();
    }

    private void showBoards() {
        if (codes.length > 0) {
            leftBoard.setData(stocks.get(codes[offset % codes.length]));
        }
        if (codes.length > 1) {
            rightBoard.setData(stocks.get(codes[(offset + 1) % codes.length]));
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        leftBoard.setOnClickListener(listener);
        rightBoard.setOnClickListener(listener);
    }

    /** Takes a quote row; only the strip's indices are kept. */
    public void updateStock(SelfStock stock) {
        if (stock == null) {
            return;
        }
        SelfStock known = stocks.get(stock.getCode());
        if (known != null) {
            known.update(stock);
            showBoards();
        }
    }

    /** Takes one stock of a 2978 push; only the strip's indices are kept. */
    public void updatePush(String code, int market, int type, int status, int defPrice, int upDown,
                           int price, int pe, int profit) {
        SelfStock known = stocks.get(code);
        if (known != null) {
            known.updatePush(type, price);
            showBoards();
        }
    }

    public void start() {
        if (!started) {
            started = true;
            requestIndices();
            handler.postDelayed(ticker, TICK);
        }
    }

    private void requestIndices() {
        PacketWriter writer = new PacketWriter(2990);
        writer.writeShort(107);
        writer.writeInt(536904185);
        writer.writeStringVector(new Vector<String>(stocks.keySet()));
        PacketRequest request = new PacketRequest(writer);
        request.setListener(this);
        NetworkManager.getInstance().sendRequest(request);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        PacketResponse.Packet packet = response instanceof PacketResponse ? ((PacketResponse) response).getPacket() : null;
        if (packet == null || packet.type != 2990 || packet.data == null) {
            return;
        }
        PacketReader reader = new PacketReader(packet.data);
        reader.readShort();
        int version = reader.readInt();
        reader.readShort();
        for (int i = reader.readShort(); i > 0; i--) {
            SelfStock stock = new SelfStock();
            stock.decode(reader, version);
            updateStock(stock);
        }
        reader.close();
    }

    @Override
    public void handleTimeout(Request2 request) {
    }

    @Override
    public void netException(Request2 request, Exception e) {
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(ticker);
    }
}
