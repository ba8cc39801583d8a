/*
 * A singleton that, once started with a context, sends one trade query for the logged-in user and
 * shows that context's loading dialog. When the response arrives it chooses the next screen. It
 * scans field 1326 of the first row for an entry whose third comma-separated part is "1". If one
 * is found it opens OfferRepurchaseMain, otherwise OfferRepurchaseAgreementSign. The context is
 * kept only for one round trip: the query's response, a network exception or a timeout drops it.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

public class OfferRepurchaseStatusChecker implements RequestListener {

    /**
     * Set by start and cleared after the query completes or fails, so this long-lived singleton
     * does not keep referring to a screen after the round trip.
     */
    private Context context;
    /**
     * Handlers compare the incoming request to this by identity to tell the status query from any
     * other request.
     */
    private TradeRequest queryRequest = null;

    private OfferRepurchaseStatusChecker() {
    }

    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call, and class
     * initialisation makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final OfferRepurchaseStatusChecker instance = new OfferRepurchaseStatusChecker();
    }

    public static OfferRepurchaseStatusChecker getInstance() {
        return InstanceHolder.instance;
    }

    public void start(Context context) {
        this.context = context;
        sendQuery();
    }

    /**
     * Nothing is sent, and no dialog is shown, unless a trade session is logged in; the listener
     * is set before sending so the reply comes back to this object.
     */
    private void sendQuery(){
        if (TradeSession.isLoggedIn()) {
            QueryResult queryData = TradeSession.createQuery("12376").put("1026","3");
            Packet pk = new Packet(queryData.build());
            queryRequest = new TradeRequest(new Packet[] { pk });
            queryRequest.setListener(this);
            NetworkManager.getInstance().sendRequest(queryRequest);
            showProgress();
        }
    }

    /**
     * Only a BaseActivity context supplies a loading dialog; the isShowing check avoids a second
     * show call, and cancelable lets the user dismiss it.
     */
    private void showProgress() {
        if (context != null) {
            if (context instanceof BaseActivity) {
                Dialog dialog = ((BaseActivity) context).getLoadingDialog();
                if (!dialog.isShowing()) {
                    dialog.setCancelable(true);
                    dialog.show();
                }
            }
        }
    }

    private void hideProgress() {
        if (context != null) {
            if (context instanceof BaseActivity) {
                Dialog dialog = ((BaseActivity) context).getLoadingDialog();
                dialog.setCancelable(true);
                dialog.dismiss();
            }
        }
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        hideProgress();
        // The field is copied into a local before being cleared, so the rest of this method can
        // still use the context after the singleton lets go of it.
        Context context = this.context;
        if (request == queryRequest) {
            this.context = null;
        }

        TradeResponse resp = (TradeResponse) response;
        Packet pkt = resp.getPacket();

        // Parsing and screen selection run only when showFailToastIfNull returns true; otherwise
        // handling stops here.
        if (Packet.showFailToastIfNull(pkt, context)) {
            QueryResult result = QueryResult.parse(pkt.getData());
            if (request == queryRequest){
                if (!result.isSuccess()){
                    Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
                    return ;
                }
                // With zero rows neither screen is opened. Example: "A,x,0|B,y,1" splits into two
                // entries and the second has parts[2] "1", so the main screen opens. With "A,x"
                // the entry has too few parts to match and the agreement screen opens.
                if (result.getRowCount()>0){
                    // entries are separated by '|', fields by ','; a third field of "1" opens the main screen
                    String root = Functions.nonNull(result.getString(0, "1326"));
                    String[] products = root.split("\\|");
                    for (String product : products){
                        String[] parts = product.split(",");
                        if (parts.length>=3 && "1".equals(parts[2])){
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("name_Mark", context.getString(R.string.TradeMenu_OfferRepurchase));
                            intent.setClass(context, OfferRepurchaseMain.class);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                            return ;
                        }
                    }

                    // Reached when no entry matched, including when field 1326 is empty.
                    Intent intent = new Intent(context,OfferRepurchaseAgreementSign.class);
                    context.startActivity(intent);
                }


            }
        }
    }

    /**
     * Failures only hide the dialog and drop the context; the user gets no message and no screen
     * is opened.
     */
    @Override
    public void netException(Request2 request, Exception ex) {
        hideProgress();
        context = null;
    }

    @Override
    public void handleTimeout(Request2 request) {
        hideProgress();
        context = null;
    }
}
