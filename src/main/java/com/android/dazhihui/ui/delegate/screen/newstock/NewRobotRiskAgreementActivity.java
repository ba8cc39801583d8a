/*
 * Shows an agreement text passed in the launching intent and, when the user taps the agree button,
 * sends one trade query to confirm it. init wires the header and the button, and the button calls
 * requestAgreement. requestAgreement keeps the sent TradeRequest in a field so that handleResponse
 * can recognise its own reply. A successful reply toasts a returned field, opens
 * NewRobotTabActivity and closes this screen. A failed reply only toasts a message and leaves the
 * screen open for another tap.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.view.Gravity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class NewRobotRiskAgreementActivity extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private Button agreeButton;
    /**
     * Agreement text from the "content" extra; it stays null when the intent carries no extras.
     */
    private String content;
    private DzhHeader header;
    private TextView riskText;
    /**
     * Last request sent; handleResponse compares replies against it by identity so that other
     * replies are ignored.
     */
    private TradeRequest request;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.riskagreement_layout);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.content = bundle.getString("content");
        }
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        // This activity serves as both the header's item listener and its configuration callback.
        this.header.setup(this, this);
        this.riskText = (TextView) findViewById(R.id.tv_content);
        this.riskText.setText(this.content);
        this.agreeButton = (Button) findViewById(R.id.btn);
        this.agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewRobotRiskAgreementActivity.this.requestAgreement();
            }
        });
    }

    /**
     * When no trade session is logged in, no request is sent and this method shows nothing.
     */
    private void requestAgreement() {
        if (TradeSession.isLoggedIn()) {
            // Builds query "18018" from the session, wraps its built form in a single Packet and
            // sends it with this activity as the listener.
            QueryResult queryResult = TradeSession.createQuery("18018");
            Packet[] requestPackets = new Packet[]{new Packet(queryResult.build())};
            this.request = new TradeRequest(requestPackets);
            this.request.setListener(this);
            sendRequest(this.request, true);
        }
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // Only the header button tagged 0 is handled, and it closes the screen; false is returned
        // for every tag.
        switch (((Integer) v.getTag()).intValue()) {
            case 0:
                finish();
                break;
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.title = "打新机器人服务协议";
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // Replies to any request other than the stored one only pass through the base handler.
        super.handleResponse(request, response);
        if (request == this.request) {
            Packet packet = ((TradeResponse) response).getPacket();
            // When showFailToastIfNull returns true, the packet data is parsed; otherwise the
            // fixed retry text further down is toasted.
            if (Packet.showFailToastIfNull(packet, this)) {
                QueryResult queryResult = QueryResult.parse(packet.getData());
                if (queryResult.isSuccess()) {
                    // On success the text shown is field "1208" of row 0.
                    Toast toast = Toast.makeText(this, queryResult.getString(0, "1208"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    startScreen(NewRobotTabActivity.class);
                    finish();
                    return;
                }
                // The reply's own message is shown, and the screen stays open.
                Toast toast = Toast.makeText(this, queryResult.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            Toast toast = Toast.makeText(this, "　　连接失败，请重试。", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        // Relies on header having been set by init or setHeader before the theme is applied.
        this.header.refresh();
    }
}
