package com.android.dazhihui.ui.model.stock;

import android.content.Context;

import com.android.dazhihui.db.AppSettings;
import com.android.dazhihui.db.DatabaseManager;
import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.PacketWriter;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.network.NetworkManager;

import java.util.Vector;

/**
 * The watchlist ("我的自选", self type 0) and the recently browsed stocks (self type 1), kept in
 * memory and in the self_stock table. Quotes from 2990 and pushes from 2978 update the rows.
 */
public class SelfSelectedStockManager {

    public static final int SELF_TYPE_SELF = 0;
    public static final int SELF_TYPE_BROWSE = 1;
    private static final int MAX_BROWSE = 50;
    /** Function id of the watchlist sync with the account. */
    public static final int SYNC_FUNC = 3003;

    /** Set to 1 before a watchlist upload, so the answer is taken as one of ours. */
    public static int mSelfActionFlag = 0;

    private static SelfSelectedStockManager instance;

    private Vector<SelfStock> selfStocks;
    private Vector<SelfStock> browseStocks;
    private boolean needSyncSelfStock;
    /** Set when an account sync was started after login, so the watchlist tells the user once it is back. */
    public boolean isNeedShowUnionBackToast;

    public static synchronized SelfSelectedStockManager getInstance() {
        if (instance == null) {
            instance = new SelfSelectedStockManager();
        }
        return instance;
    }

    private SelfSelectedStockManager() {
        selfStocks = DatabaseManager.getInstance().getStocks(String.valueOf(SELF_TYPE_SELF));
        browseStocks = DatabaseManager.getInstance().getStocks(String.valueOf(SELF_TYPE_BROWSE));
    }

    /** Reloads both lists from the self_stock table (after login or session start). */
    public synchronized void loadDataFromLocal() {
        selfStocks = DatabaseManager.getInstance().getStocks(String.valueOf(SELF_TYPE_SELF));
        browseStocks = DatabaseManager.getInstance().getStocks(String.valueOf(SELF_TYPE_BROWSE));
    }

    /** Forgets the lists in memory (logout); the table keeps them for the next loadDataFromLocal. */
    public synchronized void clear() {
        selfStocks.clear();
        browseStocks.clear();
        needSyncSelfStock = false;
        isNeedShowUnionBackToast = false;
    }

    public static boolean getBoolean(String prefsName, Context context, String key, boolean defValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void setBoolean(String prefsName, Context context, String key, boolean value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public synchronized Vector<SelfStock> getSelfStockVector() {
        return selfStocks;
    }

    public synchronized Vector<SelfStock> getBrowseStockVector() {
        return browseStocks;
    }

    public synchronized Vector<SelfStock> getSelfStockVectorByShallowCopy() {
        return new Vector<SelfStock>(selfStocks);
    }

    public synchronized Vector<SelfStock> getBrowserStockVectorByShallowCopy() {
        return new Vector<SelfStock>(browseStocks);
    }

    public synchronized int getSelfStockVectorSize() {
        return selfStocks.size();
    }

    /** Codes of the rows from..to (inclusive, clipped to the list). */
    public synchronized Vector<String> getSelfStockCodeVector(int from, int to) {
        return codes(selfStocks, from, to);
    }

    public synchronized Vector<String> getBrowseStockCodeVector(int from, int to) {
        return codes(browseStocks, from, to);
    }

    private static Vector<String> codes(Vector<SelfStock> stocks, int from, int to) {
        Vector<String> result = new Vector<String>();
        for (int i = Math.max(0, from); i <= to && i < stocks.size(); i++) {
            result.add(stocks.get(i).getCode());
        }
        return result;
    }

    public synchronized boolean isSelfStock(String code) {
        return indexOf(selfStocks, code) >= 0;
    }

    private static int indexOf(Vector<SelfStock> stocks, String code) {
        if (code == null) {
            return -1;
        }
        for (int i = 0; i < stocks.size(); i++) {
            if (code.equals(stocks.get(i).getCode())) {
                return i;
            }
        }
        return -1;
    }

    /** Adds a stock at the top of the watchlist; false when it is there already. */
    public synchronized boolean addSelfStock(String code, String name) {
        if (code == null || isSelfStock(code)) {
            return false;
        }
        SelfStock stock = new SelfStock(name, code, 0);
        stock.setSelfType(SELF_TYPE_SELF);
        selfStocks.add(0, stock);
        DatabaseManager.getInstance().insertStock(stock);
        changed();
        return true;
    }

    /** Puts a viewed stock at the top of the browse list, which keeps the latest 50. */
    public synchronized void addBrowseStock(String code, String name) {
        int index = indexOf(browseStocks, code);
        SelfStock stock = index >= 0 ? browseStocks.remove(index) : new SelfStock(name, code, 0);
        stock.setSelfType(SELF_TYPE_BROWSE);
        browseStocks.add(0, stock);
        while (browseStocks.size() > MAX_BROWSE) {
            SelfStock old = browseStocks.remove(browseStocks.size() - 1);
            DatabaseManager.getInstance().deleteStock(old.getCode(), String.valueOf(SELF_TYPE_BROWSE));
        }
        if (index >= 0) {
            DatabaseManager.getInstance().deleteStock(code, String.valueOf(SELF_TYPE_BROWSE));
        }
        DatabaseManager.getInstance().insertStock(stock);
    }

    public synchronized void removeSelfStock(String code) {
        removeSelfStockByIndex(indexOf(selfStocks, code));
    }

    public synchronized void removeSelfStockByIndex(int index) {
        if (index >= 0 && index < selfStocks.size()) {
            SelfStock stock = selfStocks.remove(index);
            DatabaseManager.getInstance().deleteStock(stock.getCode(), String.valueOf(SELF_TYPE_SELF));
            changed();
        }
    }

    public synchronized void removeBrowseStockByIndex(int index) {
        if (index >= 0 && index < browseStocks.size()) {
            SelfStock stock = browseStocks.remove(index);
            DatabaseManager.getInstance().deleteStock(stock.getCode(), String.valueOf(SELF_TYPE_BROWSE));
        }
    }

    /** Replaces the watchlist (edited order, deletions) in memory and in the table. */
    public synchronized void setLocalSelfStockVector(Vector<SelfStock> stocks) {
        selfStocks = new Vector<SelfStock>(stocks);
        for (SelfStock stock : selfStocks) {
            stock.setSelfType(SELF_TYPE_SELF);
        }
        synchronizeSelfStockToDB();
        changed();
    }

    public synchronized void setBrowseStockVector(Vector<SelfStock> stocks) {
        browseStocks = new Vector<SelfStock>(stocks);
        DatabaseManager db = DatabaseManager.getInstance();
        db.deleteStocksByType(String.valueOf(SELF_TYPE_BROWSE));
        for (int i = browseStocks.size() - 1; i >= 0; i--) {
            browseStocks.get(i).setSelfType(SELF_TYPE_BROWSE);
            db.insertStock(browseStocks.get(i));
        }
    }

    /** Writes the watchlist to the table; rows are stored last first, as getStocks reverses them. */
    public synchronized void synchronizeSelfStockToDB() {
        DatabaseManager db = DatabaseManager.getInstance();
        db.deleteStocksByType(String.valueOf(SELF_TYPE_SELF));
        for (int i = selfStocks.size() - 1; i >= 0; i--) {
            db.insertStock(selfStocks.get(i));
        }
    }

    public synchronized void updateSelfStock(SelfStock fresh) {
        int index = indexOf(selfStocks, fresh.getCode());
        if (index >= 0) {
            selfStocks.get(index).update(fresh);
        }
    }

    public synchronized void updateBrowseStock(SelfStock fresh) {
        int index = indexOf(browseStocks, fresh.getCode());
        if (index >= 0) {
            browseStocks.get(index).update(fresh);
        }
    }

    /** Applies a 2978 push to a watchlist row; false when the code is not in the watchlist. */
    public synchronized boolean updateSelfStock(String code, int market, int type, int status, int price, int pe,
            int profit) {
        int index = indexOf(selfStocks, code);
        if (index < 0) {
            return false;
        }
        selfStocks.get(index).updatePush(type, price);
        return true;
    }

    public synchronized boolean updateBrowseStock(String code, int market, int type, int status, int price, int pe,
            int profit) {
        int index = indexOf(browseStocks, code);
        if (index < 0) {
            return false;
        }
        browseStocks.get(index).updatePush(type, price);
        return true;
    }

    /** Drops browse rows the quote server did not know (no name after the quote reply). */
    public synchronized void deleteInvalidBrowserStock() {
        for (int i = browseStocks.size() - 1; i >= 0; i--) {
            String name = browseStocks.get(i).getName();
            if (name == null || name.length() == 0) {
                removeBrowseStockByIndex(i);
            }
        }
    }

    /** True while local watchlist changes have not been synchronised to the account. */
    public synchronized boolean getIsNeedSynSelfStock() {
        return needSyncSelfStock;
    }

    /**
     * Account synchronisation of the watchlist with the quote server, for the phone of the mobile
     * login (AppSettings.mobileLoginInfo[0]); without one the change stays marked as not
     * synchronised (getIsNeedSynSelfStock). Request 3003: str phone, u8 type (1 upload: the codes
     * become the account's list; 2 union: the account's list gains the codes it lacks), str[] codes
     * (the watchlist when upload is set, else none). Answer: u8 type, str[] the account's list, whose
     * codes the watchlist lacks are added to its end.
     */
    public synchronized void syncSelectedStks3003(int type, boolean upload) {
        send(type, upload ? getSelfStockCodeVector(0, selfStocks.size() - 1) : new Vector<String>());
    }

    /** Union of the local and the account watchlists (3003, both directions), run after a mobile login. */
    public synchronized void autoSyncSelectedStks_3003_Union() {
        syncSelectedStks3003(2, true);
    }

    /** Upload of the given codes (3003) as the account's list, whatever sync kind type names. */
    public synchronized void syncSelectedStks_3003_Upload(int type, Vector<String> codes) {
        send(1, codes);
    }

    /** A watchlist change is uploaded at once while a phone is logged in, else kept as not synchronised. */
    private void changed() {
        needSyncSelfStock = true;
        syncSelectedStks3003(1, true);
    }

    private void send(int type, Vector<String> codes) {
        String[] login = AppSettings.mobileLoginInfo;
        if (login == null || login.length < 2 || login[0] == null || login[0].length() < 11) {
            return;
        }
        PacketWriter writer = new PacketWriter(SYNC_FUNC);
        writer.writeString(login[0]);
        writer.writeByte(type);
        writer.writeStringVector(codes);
        PacketRequest request = new PacketRequest(writer);
        request.setListener(syncListener);
        NetworkManager.getInstance().sendRequest(request);
    }

    private final RequestListener syncListener = new RequestListener() {
        @Override
        public void handleResponse(Request2 request, Response2 response) {
            PacketResponse.Packet packet = response instanceof PacketResponse ? ((PacketResponse) response).getPacket() : null;
            if (packet == null || packet.type != SYNC_FUNC || packet.data == null) {
                return;
            }
            PacketReader reader = new PacketReader(packet.data);
            reader.readByte();
            String[] codes = reader.readStringArray();
            reader.close();
            synchronized (SelfSelectedStockManager.this) {
                for (String code : codes) {
                    if (!isSelfStock(code)) {
                        SelfStock stock = new SelfStock("", code, 0);
                        stock.setSelfType(SELF_TYPE_SELF);
                        selfStocks.add(stock);
                    }
                }
                synchronizeSelfStockToDB();
                needSyncSelfStock = false;
                mSelfActionFlag = 0;
            }
        }

        @Override
        public void handleTimeout(Request2 request) {
        }

        @Override
        public void netException(Request2 request, Exception e) {
        }
    };

    /** Appends the browsed codes to a news URL as "codes=SH600000,SZ000001". */
    public synchronized String appendSpecialBrowseStockVector(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder codes = new StringBuilder();
        for (SelfStock stock : browseStocks) {
            if (codes.length() > 0) {
                codes.append(',');
            }
            codes.append(stock.getCode());
        }
        return url + (url.contains("?") ? "&" : "?") + "codes=" + codes;
    }
}
