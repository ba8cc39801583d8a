/*
 * Fetches and shows the ranked stock lists and index strip of the 创业板 market page. requestData
 * builds a single PacketRequest that holds one 2990 packet per list, plus an index packet when
 * index codes exist, and keeps it in request for automatic repeats. handleResponse accepts only
 * replies to that stored request and passes each 2990 packet to handleStockData. handleStockData
 * branches on the leading action short: 107 stores index rows in menuSubscribe, while 25 and 82
 * decode at most ten stock rows and post them to handler. openMoreList starts
 * MarketListScreenActivity for the list that was tapped.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.PacketWriter;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.model.stock.IndexItem;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.Stock2990Vo;
import com.android.dazhihui.ui.model.stock.market.MarketHSListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberFormatter;
import com.android.dazhihui.util.SanbanManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * 创业板
 */
public class MarketChuangYeBanFragment extends MarketBaseFragment {
    /**
     * Positions in titles, used as adapter index, as Message.what in sendListMessage and as
     * eventType in openMoreList. Each must keep matching the order of the titles array set in the
     * constructor.
     */
    private static int SORT_RISE = 0;
    private static int SORT_FALL = 1;
    private static int TYPE_FIVE_MINUTE = 2;
    private static int TYPE_NO_LIMIT = 3;
    private static int TYPE_FUND_FLOW = 4;
    private static int TYPE_TURNOVER = 5;
    private static int TYPE_VOLUME_RATIO = 6;
    private static int TYPE_AMOUNT = 7;
    /**
     * The request most recently built by requestData; handleResponse compares replies against this
     * object by identity.
     */
    private PacketRequest request;
    private Vector<String> indexCodes;
    private ArrayList<ArrayList<MarketStockVo>> stockLists = new ArrayList<>();

    /**
     * titles has eight entries, so titles.length is 8, the key under which handleStockData stores
     * the index rows. initIndexCodes runs here so that indexCodes and indexNames exist before
     * buildRequest first reads them.
     */
    public MarketChuangYeBanFragment() {
        displayCount = 20;
        titles = new String[]{"涨幅榜", "跌幅榜", "5分钟涨跌幅", "上市初期", "资金流", "换手率", "量比", "成交额"};
        initIndexCodes();
    }

    /**
     * Titles that are not listed keep the default code. 涨幅榜, 跌幅榜 and 上市初期 return the same code, so
     * handleStockData cannot tell them apart by nFuncType alone: it uses action 82 for 上市初期 and
     * the row count for rise versus fall.
     */
    public static int getFuncType(String title) {
        int action = 536870912;
        switch (title) {
            case "涨幅榜":
            case "跌幅榜":
                action = 536904184;
                break;
            case "5分钟涨跌幅":
                action = 536903840;
                break;
            case "上市初期":
                action = 536904184;
                break;
            case "资金流":
                action = 536908944;
                break;
            case "换手率":
                action = 536904185;
                break;
            case "量比":
                action = 536870920;
                break;
            case "成交额":
                action = 536903809;
                break;
            default:
                break;
        }
        return action;
    }

    /**
     * Maps a list position to the adapter's type argument. Rise and fall share type 0, and any
     * position not named in a branch passes through unchanged as the type.
     */
    @Override
    protected MarketListAdapter createAdapter(int index) {
        if (index == SORT_RISE || index == SORT_FALL) {
            return new MarketHSListAdapter(null, 0, getActivity(), adapterListener, 0);
        } else if (index == TYPE_FIVE_MINUTE) {
            return new MarketHSListAdapter(null, 1, getActivity(), adapterListener, 0);
        } else if (index == TYPE_TURNOVER) {
            return new MarketHSListAdapter(null, 3, getActivity(), adapterListener, 0);
        } else if (index == TYPE_NO_LIMIT) {
            return new MarketHSListAdapter(null, 11, getActivity(), adapterListener, 0);
        } else if (index == TYPE_VOLUME_RATIO) {
            return new MarketHSListAdapter(null, 8, getActivity(), adapterListener, 0);
        } else if (index == TYPE_FUND_FLOW) {
            return new MarketHSListAdapter(null, 2, getActivity(), adapterListener, 0);
        } else if (index == TYPE_AMOUNT) {
            return new MarketHSListAdapter(null, 6, getActivity(), adapterListener, 0);
        } else {
            return new MarketHSListAdapter(null, index, getActivity(), adapterListener, 0);
        }
    }

    /**
     * A refresh interval of 0 from AppConfig becomes 5, and the value is multiplied by 1000, so 0
     * yields a 5000 ms period. The new request is stored in the field before it is sent, so that
     * the identity check in handleResponse matches its replies.
     */
    @Override
    public void requestData() {
        super.requestData();
        int autoDuration = AppConfig.getInstance().getRefreshInterval();
        if (autoDuration == 0) {
            autoDuration = 5;
        }
        setAutoRequestPeriod(autoDuration * 1000);
        request = buildRequest();
        registRequestListener(request);
        setAutoRequest(request);
        prepareRequest();
        sendRequest(request);
        onRequestSent();
    }

    /**
     * Every packet carries the same timestamp text as the request tag. The rise and fall packets
     * differ only in zdf (0 and 1) and in the last argument (10 and 11); handleStockData later
     * separates them by reading back a row count of 10 or 11.
     */
    private PacketRequest buildRequest() {
        String commentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.CHINESE).format(new Date());
        List<PacketWriter> packets = new ArrayList<PacketWriter>();
        PacketWriter writer = buildPacket(getFuncType(titles[SORT_RISE]), 0, 1, 10);
        writer.setText("创业板-涨幅榜 TIME=" + commentTime);
        packets.add(writer);
        writer = buildPacket(getFuncType(titles[SORT_FALL]), 1, 1, 11);
        writer.setText("创业板-跌幅榜 TIME=" + commentTime);
        packets.add(writer);
        writer = buildPacket(getFuncType(titles[TYPE_FIVE_MINUTE]), 0, 25, 10);
        writer.setText("创业板-5分钟涨跌幅 TIME=" + commentTime);
        packets.add(writer);
        writer = buildPacket(getFuncType(titles[TYPE_FUND_FLOW]), 0, 17, 10);
        writer.setText("创业板-资金流入 TIME=" + commentTime);
        packets.add(writer);
        writer = buildPacket(getFuncType(titles[TYPE_TURNOVER]), 0, 21, 10);
        writer.setText("创业板-换手率榜 TIME=" + commentTime);
        packets.add(writer);
        writer = buildPacket(getFuncType(titles[TYPE_VOLUME_RATIO]), 0, 20, 10);
        writer.setText("创业板-量比 TIME=" + commentTime);
        packets.add(writer);
        writer = buildPacket(getFuncType(titles[TYPE_AMOUNT]), 0, 3, 10);
        writer.setText("创业板-成交额 TIME=" + commentTime);
        packets.add(writer);
        // This is the only list built with action 82 instead of the default 25, which is how
        // handleStockData routes its reply to TYPE_NO_LIMIT.
        writer = buildPacket(82, getFuncType(titles[TYPE_NO_LIMIT]), 0, 1, 10);
        writer.setText("创业板-无涨跌限制 TIME=" + commentTime);
        packets.add(writer);
        // An empty indexCodes, for example when SanbanManager returns an empty list, leaves the
        // index packet out, so no action-107 reply arrives.
        if (indexCodes != null && indexCodes.size() > 0) {
            writer = buildIndexPacket();
            writer.setText("创业板-指数-列表 TIME=" + commentTime);
            packets.add(writer);
        }
        PacketRequest request = new PacketRequest();
        request.setPacketList(packets);
        request.setTag("创业板----自动包  NioRequest TIME=" + commentTime);
        return request;
    }

    /**
     * Writes action 107, an int 0 and the code vector. handleStockData expects the reply's rows to
     * follow the order of indexCodes.
     */
    private PacketWriter buildIndexPacket() {
        PacketWriter writer = new PacketWriter(2990);
        writer.writeShort(107);
        writer.writeInt(0);
        writer.writeStringVector(indexCodes);
        return writer;
    }

    /**
     * Byte order on the wire: action short, sortType int, market byte, zdf byte, a zero short,
     * then dspnono short. Note that market is written before zdf, the reverse of the parameter
     * order.
     */
    private PacketWriter buildPacket(int action, int sortType, int zdf,
                                     int market, int dspnono) {
        PacketWriter writer = new PacketWriter(2990);
        writer.writeShort(action);
        writer.writeInt(sortType);
        writer.writeByte(market);
        writer.writeByte(zdf);
        writer.writeShort(0);
        writer.writeShort(dspnono);
        return writer;
    }

    /**
     * Shortcut for the usual action 25. For example, buildPacket(funcType, 0, 25, 10) sends
     * funcType with zdf 0, market 25 and dspnono 10.
     */
    private PacketWriter buildPacket(int sortType, int zdf, int market,
                                     int dspnono) {
        return buildPacket(25, sortType, zdf, market, dspnono);
    }

    /**
     * When SanbanManager supplies items, every name becomes 创业板指 and the codes come from the
     * items. Otherwise three fixed codes are used with matching names. In both cases indexNames
     * has one entry per code, which the placeholder fill in handleStockData depends on when it
     * reads indexNames[i].
     */
    private void initIndexCodes() {
        indexCodes = new Vector<String>();
        List<IndexItem> items = SanbanManager.getInstance().getCybIndexItems();
        if (items != null) {
            indexNames = new String[items.size()];
            for (int i = 0; i < items.size(); ++i) {
                indexNames[i] = "创业板指";
                indexCodes.add(items.get(i).getIndexCode());
            }
        } else {
            indexNames = new String[]{"上证指数", "深证指数", "创业板指"};
            indexCodes.add("SH000001");
            indexCodes.add("SZ399001");
            indexCodes.add("SZ399006");
        }
    }

    /**
     * vo starts as the 沪深市场 market with its current child set to 创业板. Some branches replace vo:
     * five-minute switches to the fourth child of 决策, and fund flow and no-limit build a new
     * MarketVo. An eventType of -100 selects child 1. Any other unlisted eventType sets intent to
     * null, so no activity is started.
     */
    @Override
    public void openMoreList(int eventType) {
        MarketManager manager = MarketManager.get();
        MarketVo vo = manager.getMarketVo("沪深市场");
        vo.setCurrentChild(findChildIndex("创业板",
                manager.getChildList(vo.getName())));
        Bundle bundle = new Bundle();
        Intent intent = new Intent(getActivity(), MarketListScreenActivity.class);
        if (eventType == SORT_RISE) {
            bundle.putByte("SortType", (byte) 0);
        } else if (eventType == SORT_FALL) {
            bundle.putByte("SortType", (byte) 1);
        } else if (eventType == TYPE_FIVE_MINUTE) {
            vo = manager.getChildList("决策").get(3);
            vo.setCurrentChild(findChildIndex("创业板",
                    manager.getChildList(vo.getName())));
            bundle.putInt("sequenceID", 25);
        } else if (eventType == TYPE_FUND_FLOW) {
            vo = new MarketVo("创业板个股资金", true, false, 25);
            bundle.putInt("sequenceID", 17);
        } else if (eventType == TYPE_TURNOVER) {
            bundle.putInt("sequenceID", 21);
        } else if (eventType == TYPE_VOLUME_RATIO) {
            bundle.putInt("sequenceID", 20);
        } else if (eventType == TYPE_AMOUNT) {
            bundle.putInt("sequenceID", 3);
        } else if (eventType == TYPE_NO_LIMIT) {
            vo = new MarketVo("上市初期", false, false, 82);
        } else if (eventType == -100) {
            vo.setCurrentChild(1);
        } else {
            intent = null;
        }
        if (intent != null) {
            bundle.putParcelable("market_vo", vo);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Returns the index of the last child whose name matches, and 0 when none match, so a missing
     * name looks the same as a match at position 0. For example, searching for 创业板 in [A, 创业板, B]
     * returns 1.
     */
    private int findChildIndex(String childName, ArrayList<MarketVo> children) {
        int index = 0;
        for (int i = 0; i < children.size(); ++i) {
            if (childName.equals(children.get(i).getName())) {
                index = i;
            }
        }
        return index;
    }

    @Override
    public void handleResponse(Request2 aRequest, Response2 response) {
        try {
            // Only replies to the current request are handled. requestData replaces the request,
            // so replies to an earlier one are ignored.
            if (aRequest == request) {
                // After the identity check, only responses whose packet type is 2990 are decoded;
                // any other type is ignored. Exceptions thrown while decoding are caught and
                // printed, so a malformed packet drops that update instead of crashing the
                // fragment.
                aRequest.setUserData(Boolean.FALSE);
                PacketResponse resp = (PacketResponse) response;
                if (resp != null) {
                    PacketResponse.Packet packet = resp.getPacket();
                    if (packet != null && packet.type == 2990) {
                        handleStockData(packet);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Header layout: action short, function-type int, one skipped short, then the row count. The
     * action decides both how each row is parsed and where the result goes.
     */
    private void handleStockData(PacketResponse.Packet packet) {
        PacketReader reader = new PacketReader(packet.data);
        int nAction = reader.readShort();
        int nFuncType = reader.readInt();
        reader.readShort();
        int nRow = reader.readShort();
        ArrayList<MarketStockVo> vos = new ArrayList<MarketStockVo>();
        // Each index row reads two strings, two bytes and six ints, of which three ints are
        // skipped; a different field layout from the server would shift every later read.
        if (nAction == 107) {
            for (int i = 0; i < nRow; i++) {
                MarketStockVo vo = new MarketStockVo();
                String code = reader.readString();
                String name = reader.readString();
                vo.setStockCode(code);
                vo.setStockName(name);
                vo.setDecl(reader.readByte());
                vo.setType(reader.readByte());
                vo.setZs(reader.readInt());
                reader.readInt();
                vo.setZxData(reader.readInt());
                reader.readInt();
                reader.readInt();
                vo.setCje(reader.readInt());
                vo.setLoanable(false);
                vos.add(vo);
            }
            // Fill in placeholders for index codes missing from the response
            if (vos.size() < indexCodes.size()) {
                for (int i = 0; i < indexCodes.size(); i++) {
                    if (vos.size() <= i
                            || !indexCodes.get(i).equals(
                            vos.get(i).stockCode)) {
                        MarketStockVo vo = new MarketStockVo();
                        String code = indexCodes.get(i);
                        String name = indexNames[i];
                        vo.setStockCode(code);
                        vo.setStockName(name);
                        vos.add(i, vo);
                    }
                }
            }
            // Stored under key titles.length (8), one past the last list position, so the index
            // rows never overwrite a list.
            menuSubscribe.put(titles.length, vos);
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        } else if (nAction == 25 || nAction == 82) {
            Stock2990Vo stockItem = new Stock2990Vo();
            // At most ten rows are decoded even if nRow is larger, so the fall reply with 11 rows
            // still yields ten entries.
            for (int i = 0; i < nRow && i < 10; i++) {
                MarketStockVo vo = new MarketStockVo();
                stockItem.decode(reader, nAction, nFuncType);
                vo.setStockCode(stockItem.code);
                vo.checkIsSelfStock();
                vo.setStockName(stockItem.name);
                vo.setDecl(stockItem.decLen);
                vo.setZs(stockItem.zshou); // 昨收
                vo.setZxData(stockItem.zx);// 最新
                vo.setCje(stockItem.cje); // 金额
                vo.setType(stockItem.type);
                vo.ggss = stockItem.ggsm;
                vo.setLb(stockItem.lb);
                vo.isKStock = stockItem.isKStock;
                vo.isChuangYe = stockItem.isChuangYe;
                vo.isChuangYeZhuCe = stockItem.isChuangYeZhuCe;
                vo.isChuangYe = stockItem.isChuangYe;
                vo.isChuangYeZhuCe = stockItem.isChuangYeZhuCe;
                vo.gdr = stockItem.gdr;
                vo.isCDR = stockItem.isCDR;

                // A value of "--" is kept unchanged, a negative value already has its minus sign,
                // and anything else gets a leading + and a trailing %. So 1.23 becomes "+1.23%".
                String zf = "";
                zf = NumberFormatter.formatRate(stockItem.zsu,
                        NumberFormatter.formatPrice(stockItem.zx, stockItem.decLen));
                if (zf.trim().equals("--")) {
                    vo.setFiveZf(zf);
                } else if (zf.contains("-")) {
                    vo.setFiveZf(zf + "%");
                } else {
                    vo.setFiveZf("+" + zf + "%");
                }
                vo.setLoanable(stockItem.isLoanable);
                // zsu is offset by 10000 and compared with 10000, so a zsu of 0 passes equal
                // values and the color follows the sign of zsu.
                vo.setFiveColor(NumberFormatter.getPriceColor(stockItem.zsu + 10000,
                        10000));

                String jezfStr = "";
                // Net flow is inflow minus outflow. With 500 in and 800 out the value is -300,
                // which keeps its minus sign; a zero or positive value gets a + prefix.
                jezfStr = Functions.formatVolume(stockItem.drzjlr - stockItem.drzjlc);
                if (!jezfStr.contains("-")) {
                    jezfStr = "+" + jezfStr;
                }
                vo.setJe(jezfStr);
                vo.setJeColor(NumberFormatter.getSignColor(stockItem.drzjlr
                        - stockItem.drzjlc));

                String hslStr = NumberFormatter.formatRate(stockItem.hs);
                if (hslStr.trim().equals("--")) {
                    vo.setHsl(hslStr);
                } else {
                    vo.setHsl(hslStr + "%");
                }

                // The turnover text color depends only on the color theme: gray on the white
                // theme, a lighter blue-gray otherwise.
                if (ServerConnectionManager.getInstance().getColorTheme() == ScreenState.WHITE) {
                    vo.setHslColor(0xFF666666);// 换手率颜色
                } else {
                    vo.setHslColor(0xFFA9B4C0);// 换手率颜色
                }
                vos.add(vo);
            }
            reader.close();

            if (nAction == 82) { // 无涨跌限制
                sendListMessage(TYPE_NO_LIMIT, vos);
            } else {
                // Rise and fall share one function type, so the row count read from the reply
                // decides between them: 10 goes to SORT_RISE and 11 to SORT_FALL. Any other count
                // is dropped without a message.
                if (nFuncType == getFuncType(titles[SORT_RISE])) {
                    switch (nRow) {
                        case 10:
                            sendListMessage(SORT_RISE, vos);
                            break;
                        case 11:
                            sendListMessage(SORT_FALL, vos);
                            break;
                    }
                } else if (nFuncType == getFuncType(titles[TYPE_FIVE_MINUTE])) {
                    sendListMessage(TYPE_FIVE_MINUTE, vos);
                } else if (nFuncType == getFuncType(titles[TYPE_FUND_FLOW])) {
                    sendListMessage(TYPE_FUND_FLOW, vos);
                } else if (nFuncType == getFuncType(titles[TYPE_TURNOVER])) {
                    sendListMessage(TYPE_TURNOVER, vos);
                } else if (nFuncType == getFuncType(titles[TYPE_VOLUME_RATIO])) {
                    sendListMessage(TYPE_VOLUME_RATIO, vos);
                } else if (nFuncType == getFuncType(titles[TYPE_AMOUNT])) {
                    sendListMessage(TYPE_AMOUNT, vos);
                } else {
                    // A function type that matches none of the lists is only logged, and its rows
                    // are discarded.
                    Functions.log("ChuangYeBan", "requestType=" + nFuncType);
                }
            }
        } else {
            reader.close();
        }
        // Runs after every 2990 packet, including those with an unknown action.
        onResponseHandled();
    }

    /**
     * Hands the decoded rows to handler with the list position as what, so the message is handled
     * by that handler rather than inside this decoding call.
     */
    private void sendListMessage(int what, ArrayList<MarketStockVo> list) {
        Message msg = handler.obtainMessage(what, list);
        handler.sendMessage(msg);
    }

    @Override
    public void applyTheme(ScreenState state) {
        super.applyTheme(state);
    }

}
