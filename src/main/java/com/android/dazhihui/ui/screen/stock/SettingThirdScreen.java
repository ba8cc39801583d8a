/*
 * Builds a titled, scrolling text page in code. For screenType 3 it fills the page with a
 * disclaimer fetched by one 2954 packet. The loading placeholder is then replaced by the decoded
 * reply text, or by a timeout or network-error message if that request fails. Other screen types
 * leave both texts empty and send nothing.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.PacketWriter;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.text.TextDecoder;

/**
 * A text page of the drawer's settings. screenType 3 ("免责声明", from SettingFragment) shows the
 * disclaimer the quote server keeps (2954: request u16 0, u16 0; reply u16, str text).
 */
public class SettingThirdScreen extends BaseActivity {

    private LinearLayout root;
    private TextView titleView;
    private TextView textView;
    private PacketRequest disclaimerRequest;

    @Override
    protected void init(Bundle savedInstanceState) {
        // A missing extra counts as 3, the disclaimer page.
        int screenType = getIntent().getIntExtra("screenType", 3);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        titleView = new TextView(this);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(18);
        titleView.setPadding(pad, pad, pad, pad);
        root.addView(titleView);
        ScrollView scroll = new ScrollView(this);
        textView = new TextView(this);
        textView.setPadding(pad, 0, pad, pad);
        textView.setTextSize(15);
        scroll.addView(textView);
        // Height 0 with weight 1 gives the scroll view all the space under the title.
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        if (screenType == 3) {
            titleView.setText("免责声明");
            textView.setText("正在加载…");
            PacketWriter writer = new PacketWriter(2954);
            // The request body is two u16 zeros.
            writer.writeShort(0);
            writer.writeShort(0);
            disclaimerRequest = new PacketRequest(writer);
            registRequestListener(disclaimerRequest);
            sendRequest(disclaimerRequest);
        }
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // Only the reply to the disclaimer request is handled; everything else is ignored.
        if (request != disclaimerRequest || !(response instanceof PacketResponse)) {
            return;
        }
        PacketResponse.Packet packet = ((PacketResponse) response).getPacket();
        if (packet == null || packet.type != 2954 || packet.data == null) {
            return;
        }
        PacketReader reader = new PacketReader(packet.data);
        // The leading u16 is skipped; only the string after it is shown.
        reader.readShort();
        String text = reader.readString();
        reader.close();
        // The string is turned back into bytes with the platform default charset before
        // TextDecoder produces the display text.
        textView.setText(new TextDecoder(this).setBytes(text.getBytes()).getText());
    }

    @Override
    public void handleTimeout(Request2 request) {
        // Failures of other requests leave the text unchanged.
        if (request == disclaimerRequest) {
            textView.setText("请求超时，请稍后重试");
        }
    }

    @Override
    public void netException(Request2 request, Exception exception) {
        if (request == disclaimerRequest) {
            textView.setText("网络异常，请稍后重试");
        }
    }

    @Override
    protected void applyTheme(ScreenState state) {
        super.applyTheme(state);
        if (root != null) {
            boolean white = state == ScreenState.WHITE;
            root.setBackgroundColor(white ? 0xffffffff : 0xff1c1e22);
            titleView.setTextColor(white ? 0xff333333 : 0xffdddddd);
            textView.setTextColor(white ? 0xff333333 : 0xffcccccc);
        }
    }
}
