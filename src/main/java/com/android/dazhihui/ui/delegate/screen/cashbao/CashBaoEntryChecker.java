/*
 * Decides where a user goes on entering the cash-management screens: it asks the trade server for
 * the account's sign-up state, then opens either the sign-up screen or CashBaoMenu.
 * fetchSignStatus wraps a one-row trade query in an AsyncLoader whose producer turns the row into
 * a CashBaoSignState and forwards network callbacks to its emitter. checkSignAndGo subscribes to
 * that loader while a loading dialog is shown, and picks the next screen from four of the state's
 * flags. No state is kept between calls.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.helper.DialogUtils;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.async.AsyncLoader;
import com.android.dazhihui.ui.delegate.model.async.Emitter;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

public class CashBaoEntryChecker {

    /**
     * Plain factory; each call returns a new instance, and the class has no fields.
     */
    public static CashBaoEntryChecker create() {
        return new CashBaoEntryChecker();
    }

    public void checkSignAndGo(final Activity activity) {
        AsyncLoader<CashBaoSignState> loader = fetchSignStatus(activity);
        final Dialog dialog = DialogUtils.showLoadingDialog(activity);
        // The map step passes the state through unchanged; its job is to close the loading dialog
        // before the result is acted on, so the prompt or the next screen never opens underneath
        // it.
        loader.map(new AsyncLoader.Converter<CashBaoSignState, CashBaoSignState>() {
            public CashBaoSignState convert(CashBaoSignState signState) {
                dialog.dismiss();
                return signState;
            }
        }).subscribe(new Emitter<CashBaoSignState>() {
            public void onResult(CashBaoSignState state) {
                // The prompt appears if any one of the bank-binding, risk-check, ID and
                // trade-password flags is false; extraFlag and hasAgreement play no part. Example:
                // all four true except hasTradePassword still gives the prompt.
                if (!state.hasBankBinding || !state.hasRiskCheck || !state.hasIdVerified || !state.hasTradePassword) {
                    // button labels as CashBaoMenu's prompt that opens the same sign screen; the text stays blank
                    DialogUtils.showConfirm(activity.getString(R.string.warn), "", "去开通", "取消",
                            new CommonDialog.DialogListener() {
                                public void onListener() {
                                    Intent intent = new Intent(activity, CashBaoOneKeySignActivity.class);
                                    Bundle bundle = new Bundle();
                                    // The whole state travels as a Serializable extra under the
                                    // key SignInfo, so the sign screen gets the account fields
                                    // already read from the query.
                                    bundle.putSerializable("SignInfo", state);
                                    intent.putExtras(bundle);
                                    activity.startActivity(intent);
                                }
                            },
                            new CommonDialog.DialogListener() {
                                public void onListener() {}
                            },
                            null,
                            activity);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(activity, CashBaoMenu.class);
                    activity.startActivity(intent);
                }
            }

            // The dialog is also closed on a raw reply, a network error and a timeout, because a
            // reply can end without any onResult.
            public void handleResponse(Request2 request, Response2 response) {
                dialog.dismiss();
            }

            public void netException(Request2 request, Exception exception) {
                dialog.dismiss();
                DialogUtils.showToast("", activity);
            }

            public void handleTimeout(Request2 request) {
                dialog.dismiss();
                DialogUtils.showToast("", activity);
            }
        });
    }

    public AsyncLoader<CashBaoSignState> fetchSignStatus(final Activity activity) {
        return AsyncLoader.create(new AsyncLoader.DeferredProducer() {
            public void produce(final Emitter emitter) {
                // The query is built and sent only while a trade session is logged in; otherwise
                // the producer returns without calling the emitter.
                if (TradeSession.isLoggedIn()) {
                    QueryResult queryResult = TradeSession.createQuery("12796");
                    Packet[] packets = new Packet[1];
                    packets[0] = new Packet(queryResult.build());
                    final TradeRequest tradeRequest = new TradeRequest(packets);
                    RequestListener listener = new RequestListener() {
                        public void handleResponse(Request2 request, Response2 response) {
                            // Forwarded before the packet is checked, so the emitter hears of the
                            // reply even when the packet is missing, the query fails or no row
                            // comes back.
                            emitter.handleResponse(request, response);
                            Packet packet = ((TradeResponse) response).getPacket();

                            // The identity check makes this listener act only on the reply to the
                            // request it was built for.
                            if (Packet.showFailToastIfNull(packet, activity)
                                    && request == tradeRequest) {
                                QueryResult queryResult = QueryResult.parse(packet.getData());
                                // A failed query shows the server's message and emits no state.
                                if (!queryResult.isSuccess()) {
                                    DialogUtils.showAlert(queryResult.getMessage(), activity);
                                    return;
                                }
                                // Only the first row is read, and an empty result emits nothing.
                                // The three strings go through Functions.nonNull, while each flag
                                // is true only when its field is exactly "1", so a missing field
                                // counts as false.
                                if (queryResult.getRowCount() > 0) {
                                    CashBaoSignState signState = new CashBaoSignState(
                                            Functions.nonNull(queryResult.getString(0, "1090")),
                                            Functions.nonNull(queryResult.getString(0, "1115")),
                                            Functions.nonNull(queryResult.getString(0, "1800")),
                                            "1".equals(queryResult.getString(0, "1863")),
                                            "1".equals(queryResult.getString(0, "6040")),
                                            "1".equals(queryResult.getString(0, "6041")),
                                            "1".equals(queryResult.getString(0, "6154")),
                                            "1".equals(queryResult.getString(0, "6156")),
                                            "1".equals(queryResult.getString(0, "1946")));
                                    emitter.onResult(signState);
                                }
                            }
                        }

                        public void netException(Request2 request, Exception exception) {
                            emitter.netException(request, exception);
                        }

                        public void handleTimeout(Request2 request) {
                            emitter.handleTimeout(request);
                        }
                    };
                    tradeRequest.setListener(listener);
                    // The request holds its listener weakly and nothing else holds this one: kept as
                    // the request's user data, it is not collected before the reply.
                    tradeRequest.setUserData(listener);
                    NetworkManager.getInstance().sendRequest(tradeRequest);
                }
            }
        });
    }
}
