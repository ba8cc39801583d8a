/*
 * Runs a polling loop on a main-thread handler: start sends one combined request and schedules the
 * refresh runnable, which sends a 2940 request and reposts itself while running is true. stop
 * clears the flag and removes the pending runnable; release also drops both listeners. Replies
 * arrive in handleResponse, where a 2939 packet only updates the shared StockVo and a 2940 packet
 * updates it and pushes formatted values to the data listener. Visibility is separate from
 * polling: the frame starts GONE, show() makes it visible and a click hides it again.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.PacketWriter;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.util.NumberFormatter;

/**
 * 大盘指数分时图: the market index (上证指数) frame of DPIndexWidget and StockBottomFastWidget. While
 * started it asks the quote server for the index (2939 with 2940 at once, then 2940 every 5 s) and hands name,
 * latest price, change and change rate with their colour to its DataReceiverListener. show()
 * expands the frame; a tap folds it and tells the HiddenListener, which brings its row back.
 */
public class DpIndexFrameWidget extends FrameLayout implements RequestListener, View.OnClickListener {

    public interface DataReceiverListener {
        void updateData(String name, String price, String zd, String zdf, int color);
    }

    public interface HiddenListener {
        void show();
    }

    private static final String INDEX_CODE = "SH000001";
    private static final long REFRESH_PERIOD = 5000L;

    /**
     * Bound to the main looper so the refresh runnable runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared by both decoders, so the values passed on for 2940 are read from the same object the
     * 2939 reply filled.
     */
    private final StockVo index = new StockVo("上证指数", INDEX_CODE, 0, false);
    private DataReceiverListener dataReceiverListener;
    private HiddenListener hiddenListener;
    private PacketRequest staticRequest;
    private PacketRequest dynamicRequest;
    /**
     * Blocks a second start and ends the refresh loop; the runnable checks it before sending.
     */
    private boolean running;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            // Checked at run time so the loop ends without reposting once the flag is cleared.
            if (!running) {
                return;
            }
            PacketWriter dynamic = new PacketWriter(2940);
            dynamic.writeString(INDEX_CODE);
            dynamicRequest = new PacketRequest(dynamic);
            dynamicRequest.setListener(DpIndexFrameWidget.this);
            NetworkManager.getInstance().sendRequest(dynamicRequest);
            // Reposting after each send gives 5 s between sends, whether or not the previous reply
            // came back.
            handler.postDelayed(this, REFRESH_PERIOD);
        }
    };

    public DpIndexFrameWidget(Context context) {
        super(context);
        init();
    }

    public DpIndexFrameWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DpIndexFrameWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setVisibility(View.GONE);
        setOnClickListener(this);
    }

    public void setDpIndexDataReceiverListener(DataReceiverListener listener) {
        this.dataReceiverListener = listener;
    }

    public void setDpIndexHiddenListener(HiddenListener listener) {
        this.hiddenListener = listener;
    }

    /** Starts asking for the index: its static data once, then its quote every 5 s. */
    public void start() {
        // A second start while running would queue a second refresh loop.
        if (running) {
            return;
        }
        running = true;
        PacketWriter writer = new PacketWriter(2939);
        writer.writeString(INDEX_CODE);
        PacketWriter dynamic = new PacketWriter(2940);
        dynamic.writeString(INDEX_CODE);
        // Both packets go in one request, so the data listener can get a first update without
        // waiting for the first refresh 5 s later.
        staticRequest = new PacketRequest(new PacketWriter[]{writer, dynamic});
        staticRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(staticRequest);
        handler.postDelayed(refresh, REFRESH_PERIOD);
    }

    public void pause() {
        stop();
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(refresh);
    }

    public void release() {
        stop();
        dataReceiverListener = null;
        hiddenListener = null;
    }

    /** Background of the frame in the given colour theme (as the bottom bar around it). */
    public void applyTheme(ScreenState theme) {
        setBackgroundResource(theme == ScreenState.WHITE ? R.color.theme_white_stock_bottom_bg
                : R.color.theme_black_stock_bottom_bg);
    }

    /** Expands the index frame. */
    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Hides only the frame; polling goes on until stop, pause or release.
        setVisibility(View.GONE);
        if (hiddenListener != null) {
            hiddenListener.show();
        }
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        if (!(response instanceof PacketResponse)) {
            return;
        }
        PacketResponse.Packet packet = ((PacketResponse) response).getPacket();
        if (packet == null || packet.data == null) {
            return;
        }
        // Only 2940 packets reach the data listener; a 2939 packet just updates index.
        if (packet.type == 2939) {
            index.decode2939(packet.data);
        } else if (packet.type == 2940) {
            index.decode2940(packet.data);
            if (dataReceiverListener != null) {
                // A missing change rate shows as "--", otherwise "%" is appended; the colour comes
                // from comparing getZxj with getCp.
                dataReceiverListener.updateData(index.getName(), index.getCurrentValue(), index.getZsValue(),
                        index.getZfValue() == null ? "--" : index.getZfValue() + "%", NumberFormatter.getPriceColor(index.getZxj(), index.getCp()));
            }
        }
    }

    @Override
    public void handleTimeout(Request2 request) {
    }

    @Override
    public void netException(Request2 request, Exception e) {
    }
}
