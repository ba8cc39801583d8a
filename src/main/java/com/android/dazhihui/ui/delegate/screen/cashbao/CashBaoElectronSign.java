/*
 * Reads the document text and the signing arguments from the intent extras and shows the document
 * in a scrolling text view. For offer repurchase it also shows a web view of the record's page
 * address. One signing request is sent when the button is pressed. The document is a flat list of
 * fields separated by the character with code 2, taken four at a time. handleResponse acts only on
 * the answer to the stored signRequest and shows its message with the screen-closing flag set.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.util.Functions;

/**
 * 电子签名 of one document (CashBaoMenu, CashBaoQuirys, ElectronSginMenu, GgtAuthorityActivity,
 * TradeLoginInfoScreen, AppropriatenessDialogHelper, OfferRepurchaseProtocolActivity): shows the
 * name and text of each document of the record "id_document" (code, type, name, text, as
 * CashBaoMenu.parseCashItems reads it) and the prompt ("id_prompttext"); the 报价回购 record
 * ("isofferrepurchase", read title, code, time, content as OfferRepurchaseQueryMenu does) shows its
 * title, and its content, a page's address, in the app's web view as OfferRepurchaseDocumentMenu's
 * BrowserActivity does. It signs it like
 * CashBaoElecSignActivity: a fund document ("id_fundcode" set) with 12384 (1090 fund, 1115 company,
 * 1868 sign type, 1800 "id_callARG"), any other protocol with 12378 (1864 "id_protocol", 1868,
 * 1800). The screen closes after the answer's prompt.
 */
public class CashBaoElectronSign extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private DzhHeader header;
    /**
     * This default title is replaced only when name_Mark is present and non-empty.
     */
    private String title = "电子签名";
    private String fundCode;
    private String fundCompany;
    private String document;
    private String callArg;
    private String protocol;
    private String promptText;
    private String signType;
    private boolean offerRepurchase;
    private TradeRequest signRequest;

    @Override
    public void init(Bundle bundle) {
        super.init(bundle);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.fundCode = Functions.nonNull(extras.getString("id_fundcode"));
            this.fundCompany = Functions.nonNull(extras.getString("id_fundcompany"));
            this.document = Functions.nonNull(extras.getString("id_document"));
            this.callArg = Functions.nonNull(extras.getString("id_callARG"));
            this.protocol = Functions.nonNull(extras.getString("id_protocol"));
            this.promptText = Functions.nonNull(extras.getString("id_prompttext"));
            this.signType = Functions.nonNull(extras.getString("id_signtype"));
            this.offerRepurchase = extras.getBoolean("isofferrepurchase");
            if (!TextUtils.isEmpty(extras.getString("name_Mark"))) {
                this.title = extras.getString("name_Mark");
            }
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        this.header = new DzhHeader(this);
        root.addView(this.header);
        ScrollView scroll = new ScrollView(this);
        TextView text = new TextView(this);
        text.setPadding(30, 30, 30, 30);
        // The backslash makes the separator a literal character in the regex. Limit -1 keeps
        // trailing empty fields, so a record whose last field is empty still counts as four parts.
        String[] parts = this.document.split("\\" + (char) 2, -1);
        StringBuilder shown = new StringBuilder();
        // Only whole four-field records are shown; a trailing partial record is ignored. Normally
        // the third field (name) and the non-empty fourth field (text) are shown; for offer
        // repurchase only the first field (title) is shown. Example: parts a, b, Name, Body, c, d,
        // Name2, "" give "Name\n\nBody\n\nName2".
        for (int i = 0; i + 3 < parts.length; i += 4) {
            shown.append(i == 0 ? "" : "\n\n").append(parts[i + (this.offerRepurchase ? 0 : 2)])
                    .append(this.offerRepurchase || parts[i + 3].length() == 0 ? "" : "\n\n" + parts[i + 3]);
        }
        // With fewer than four fields the raw document string is shown unchanged. A non-empty
        // prompt is appended after a blank line in both cases.
        text.setText((parts.length < 4 ? this.document : shown) + (TextUtils.isEmpty(this.promptText) ? "" : "\n\n" + this.promptText));
        scroll.addView(text);
        // page is true only for offer repurchase with at least one whole record. The text then
        // wraps its content and the web view takes the remaining height with weight 1. Otherwise
        // the scroll view itself takes all the free height.
        boolean page = this.offerRepurchase && parts.length >= 4;
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, page ? LinearLayout.LayoutParams.WRAP_CONTENT : 0, page ? 0 : 1));
        if (page) {
            MyWebVeiw web = new MyWebVeiw(this);
            // Only the first record's fourth field is loaded, even when the document holds several
            // records.
            web.loadUrl(parts[3]);
            root.addView(web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
        Button sign = new Button(this);
        sign.setText("同意并签署");
        sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sign();
            }
        });
        root.addView(sign);
        setContentView(root);
        this.header.setup(this, this);
    }

    private void sign() {
        // Without a trade login, pressing the button sends nothing and shows no message.
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        QueryResult query;
        // A non-empty fund code selects the fund signing request with fund and company; otherwise
        // the protocol request is built. Fields 1868 and 1800 are added to whichever one was
        // chosen.
        if (!TextUtils.isEmpty(this.fundCode)) {
            query = TradeSession.createQuery("12384").put("1090", this.fundCode).put("1115", this.fundCompany);
        } else {
            query = TradeSession.createQuery("12378").put("1864", this.protocol);
        }
        query.put("1868", this.signType).put("1800", this.callArg);
        // The request is kept in signRequest so that handleResponse can ignore answers to other
        // requests.
        this.signRequest = new TradeRequest(new Packet[]{new Packet(query.build())});
        registRequestListener(this.signRequest);
        sendRequest(this.signRequest, true);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        if (request != this.signRequest || !(response instanceof TradeResponse)) {
            return;
        }
        Packet packet = ((TradeResponse) response).getPacket();
        // A false result from showFailToastIfNull ends handling here.
        if (!Packet.showFailToastIfNull(packet, this)) {
            return;
        }
        QueryResult result = QueryResult.parse(packet.getData());
        if (!result.isSuccess()) {
            showMessage(result.getMessage());
            return;
        }
        // Field 1208 of the first row, when present and non-empty, replaces the default text. An
        // answer with no rows shows "签署成功".
        String message = result.getRowCount() > 0 ? Functions.nonNull(result.getString(0, "1208")) : "";
        showMessage(TextUtils.isEmpty(message) ? "签署成功" : message, true);
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        if ((Integer) v.getTag() == 0) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.title = this.title;
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }
}
