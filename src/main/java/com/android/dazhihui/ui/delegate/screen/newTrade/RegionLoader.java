/*
 * Builds the branch region tree asynchronously. When RegionConfig reports that a refresh is
 * needed, the branch text is fetched from the trade server, saved to SettingsStore together with
 * the current region CRC, and then parsed. Otherwise the region text RegionConfig already holds is
 * parsed with no network call. loadBranches wraps a single TradeRequest in an AsyncLoader whose
 * producer shows a loading dialog, sends the request and hands the reply, a network error or a
 * timeout to the emitter. Both paths end in RegionParser.parseRegion, so empty text yields a null
 * RegionInfo on either path.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade;

import android.app.Activity;
import android.app.Dialog;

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
import com.android.dazhihui.ui.delegate.screen.newTrade.region.RegionInfo;
import com.android.dazhihui.ui.delegate.screen.newTrade.region.RegionParser;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.SettingsStore;

public class RegionLoader {
    public AsyncLoader<RegionInfo> loadRegions(final Activity activity){
        AsyncLoader<RegionInfo> oRegionInfo;
        // The path is chosen once, when loadRegions is called, not later when the returned loader
        // runs.
        if (RegionConfig.getInstance().needsRefresh(activity)) {
            oRegionInfo=  loadBranches(activity).map(new AsyncLoader.Converter<String, RegionInfo>() {
                @Override
                public RegionInfo convert(String from) {
                    // The CRC and the raw text are written in the same step, so the saved pair
                    // always comes from one refresh. Both writes happen before parsing, so they
                    // are stored even when the text parses to null.
                    SettingsStore.getInstance(activity).putYyzString("smTrade_region_crc_tag", RegionConfig.getInstance().getRegionCrc());
                    SettingsStore.getInstance(activity).putYyzString("smTrade_region_tag", from);
                    return RegionParser.parseRegion(from);
                }
            });
        } else {
            // The stored text is still parsed inside a deferred producer, so callers get the same
            // AsyncLoader shape on both paths.
            oRegionInfo = AsyncLoader.create(new AsyncLoader.DeferredProducer() {
                @Override
                public void produce(Emitter em) {
                    // 解析
                    em.emit(RegionParser.parseRegion(RegionConfig.getInstance().getRegion()));
                }
            });
        }
        return oRegionInfo;
    }

    public AsyncLoader<String> loadBranches(final Activity activity){
        return AsyncLoader.create(new AsyncLoader.DeferredProducer() {
            @Override
            public void produce(final Emitter em) {
                // The dialog opens when the producer runs, and every listener callback dismisses
                // it first, whatever the outcome.
                final Dialog dialog = DialogUtils.showLoadingDialog(activity);

                // The query carries the current trade session id; the other field values are
                // fixed.
                QueryResult result = new QueryResult("10004")
                        .put("1205", "13")
                        .put("1208", "0")
                        .put("1750", TradeSession.getSessionId());
                Packet[] packets = new Packet[1];
                packets[0] = new Packet(result.build());
                final TradeRequest tradeRequest = new TradeRequest(packets);
                RequestListener listener = new RequestListener() {
                    @Override
                    public void handleResponse(Request2 tRequest, Response2 tResponse) {
                        dialog.dismiss();
                        Packet login = ((TradeResponse) tResponse).getPacket();
                        // The packet is parsed only when showFailToastIfNull returns true.
                        boolean qr = Packet.showFailToastIfNull(login, activity);
                        if (qr) {
                            QueryResult result = QueryResult.parse(login.getData());
                            // On a failed result only the toast is shown, and the emitter receives
                            // nothing.
                            if (!result.isSuccess()) {
                                DialogUtils.showToast("读取营业部列表失败！", activity);
                            } else {
                                // The value emitted is field "1208" of the first row, passed
                                // through Functions.nonNull first.
                                String yybContent = Functions.nonNull(result.getString(0, "1208"));
                                em.emit(yybContent);
                            }
                        }
                    }

                    @Override
                    public void netException(Request2 tRequest, Exception tError) {
                        // Network errors and timeouts go to the emitter unchanged, after the
                        // dialog is closed.
                        dialog.dismiss();
                        em.netException(tRequest, tError);
                    }

                    @Override
                    public void handleTimeout(Request2 tRequest) {
                        dialog.dismiss();
                        em.handleTimeout(tRequest);
                    }
                };
                tradeRequest.setListener(listener);
                // The request holds its listener weakly and nothing else holds this one: kept as the
                // request's user data, it is not collected before the reply.
                tradeRequest.setUserData(listener);
                // Sending is the producer's last step; the emitter is fed later from the listener
                // callbacks, not from produce.
                NetworkManager.getInstance().sendRequest(tradeRequest);
            }
        });
    }
}
