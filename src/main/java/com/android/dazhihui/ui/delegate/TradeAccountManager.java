package com.android.dazhihui.ui.delegate;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.db.AppSettings;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.helper.TradeConfig;
import com.android.dazhihui.ui.delegate.helper.TradeOrder;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.TradeSessionManager;
import com.android.dazhihui.ui.delegate.model.crypto.KeyManager;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfo;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.session.AccountSessionManager;
import com.android.dazhihui.util.AppropriatenessDialogHelper;

import java.util.ArrayList;

/**
 * The trade-account login (function 12000) over the handshaken trade session, the accounts
 * logged in during this run (for switching and relogin) and the login state.
 * Login request: 1016 account, 1017 account kind, 1030 trade password, 1207 branch, 1202 mode
 * (0 normal, 1 credit, 2 options), 2002/2007 phone and its password, 2018/2019 verify type/code.
 * Answer: 1750 session id, 1022 server date, 1034 customer name, 1035 credit account, rows of
 * shareholder accounts (1021 kind, 1019 account, 1213 main flag).
 */
public class TradeAccountManager implements RequestListener {
    public static final String LOGIN_FUNCTION = "12000";
    /** The query tables' column configuration (1325: "count,table,table,..."), asked after each login. */
    public static final String COLUMNS_FUNCTION = "12004";
    /**
     * The account's login notices, asked after the column configuration (the tree names no function or
     * fields for them): rows of 1208 text and 1209 type code (TradeLoginInfoScreen.accountItems), and 1210
     * their countdown seconds as AppropriatenessDialogHelper.fetchSignFlags reads them.
     */
    public static final String NOTICES_FUNCTION = "12002";
    /** getConnectState: logged in */
    public static final int STATE_LOGGED_IN = 5;
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOGGING_IN = 1;

    private static final TradeAccountManager INSTANCE = new TradeAccountManager();

    /** The login page's listener. */
    public interface LoginListener {
        void onLoginSuccess();

        void onLoginFailed();

        void onLoginCancel();
    }

    /** Told when the (third-generation) session or the new-trade key is ready. */
    public interface SessionListener {
        void onSessionReady();

        void onSessionFailed();
    }

    /** Told how a relogin or account switch with a kept account ended. */
    public interface TradeDataListener {
        void onSessionRestored();

        void onSessionFailed();

        void onSessionPending();

        void onSelectDefault();
    }

    /** Told whether the session is ready before a relogin. */
    public interface TradeDataCallback {
        void onSuccess();

        void onCancel();
    }

    private final ArrayList<TradeOrder> accounts = new ArrayList<TradeOrder>();
    private TradeOrder currentOrder;
    private String savedAccount = "";
    private int connectState = STATE_IDLE;
    private TradeDataListener backgroundListener;

    private TradeRequest loginRequest;
    private TradeRequest columnsRequest;
    private TradeRequest noticesRequest;
    private TradeOrder pendingOrder;
    private LoginListener loginListener;
    private TradeDataListener switchListener;

    private TradeAccountManager() {
    }

    public static TradeAccountManager getInstance() {
        return INSTANCE;
    }

    /** Logs in with the account of the login page. */
    public void login(LoginListener listener, TradeOrder order) {
        this.loginListener = listener;
        this.switchListener = null;
        send(order);
    }

    /** Logs in again (relogin, credit account, another kept account) with a kept account. */
    public void switchAccount(TradeDataListener listener, TradeOrder order) {
        this.loginListener = null;
        this.switchListener = listener;
        if (!Packet.hasSessionKey() && KeyManager.getKey() == null) {
            if (listener != null) {
                listener.onSessionFailed();
            }
            return;
        }
        if (listener != null) {
            listener.onSessionPending();
        }
        send(order);
    }

    private void send(TradeOrder order) {
        this.pendingOrder = order;
        this.connectState = STATE_LOGGING_IN;
        String phone = AppSettings.mobileLoginInfo != null && AppSettings.mobileLoginInfo.length > 0 ? AppSettings.mobileLoginInfo[0] : "";
        QueryResult query = TradeSession.createQuery(LOGIN_FUNCTION)
                .put("1016", order.getAccountNo())
                .put("1017", order.getAccountTypeCode())
                .put("1030", order.getTradePassword())
                .put("1207", order.getDepartCode())
                .put("1202", order.getMode())
                .put("2002", phone)
                .put("2018", order.getVerifyType())
                .put("2019", order.getVerifyCode());
        this.loginRequest = new TradeRequest(new Packet[]{new Packet(query.build())});
        this.loginRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(this.loginRequest);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        if (request == this.columnsRequest) {
            Packet answer = ((TradeResponse) response).getPacket();
            QueryResult columns = answer == null ? null : QueryResult.parse(answer.getData());
            if (columns != null && columns.isSuccess()) {
                TradeSession.saveColumnConfig(columns);
            }
            requestNotices();
            return;
        }
        if (request == this.noticesRequest) {
            Packet answer = ((TradeResponse) response).getPacket();
            QueryResult notices = answer == null ? null : QueryResult.parse(answer.getData());
            noticesDone(notices != null && notices.isSuccess() ? notices : null);
            return;
        }
        if (request != this.loginRequest) {
            return;
        }
        Packet packet = ((TradeResponse) response).getPacket();
        if (packet == null) {
            loginFailed("　　连接失败，请重试。");
            return;
        }
        QueryResult result = QueryResult.parse(packet.getData());
        if (!result.isSuccess()) {
            loginFailed(result.getMessage());
            return;
        }
        TradeOrder order = this.pendingOrder;
        TradeSession.accountType = order.getMode();
        TradeSession.setLoginResult(result);
        TradeSession.loginAccount = order.getAccountNo();
        TradeConfig.accountNumber = order.getAccountNo();
        TradeConfig.accountType = order.getAccountTypeCode();
        TradeConfig.password = order.getTradePassword();
        TradeConfig.branchCode = order.getDepartCode();
        TradeConfig.userName = nonNull(result.getString("1034"));
        TradeConfig.creditAccount = nonNull(result.getString("1035"));
        TradeConfig.sessionKey = TradeSession.getSessionId();
        TradeLoginInfo.loginAccount = order.getAccountNo();
        TradeLoginInfo.loginToken = TradeSession.getSessionId();
        TradeLoginInfo.loginState = STATE_LOGGED_IN;
        this.currentOrder = order;
        this.connectState = STATE_LOGGED_IN;
        keep(order);
        requestColumns();
    }

    // Asks the column configuration of the query tables (QueryCodeBuilder's groups) before the login is told.
    private void requestColumns() {
        QueryResult query = TradeSession.createQuery(COLUMNS_FUNCTION).put("1325", "0,");
        QueryCodeBuilder.appendFirstGroup(query);
        QueryCodeBuilder.appendSecondGroup(query);
        QueryCodeBuilder.appendThirdGroup(query);
        QueryCodeBuilder.appendFourthGroup(query);
        QueryCodeBuilder.appendFifthGroup(query);
        QueryCodeBuilder.appendSixthGroup(query);
        QueryCodeBuilder.appendSeventhGroup(query);
        QueryCodeBuilder.appendEighthGroup(query);
        QueryCodeBuilder.appendNinthGroup(query);
        QueryCodeBuilder.appendTenthGroup(query);
        QueryCodeBuilder.appendEleventhGroup(query);
        QueryCodeBuilder.appendTwelfthGroup(query);
        QueryCodeBuilder.appendThirteenthGroup(query);
        QueryCodeBuilder.appendFourteenthGroup(query);
        QueryCodeBuilder.appendFifteenthGroup(query);
        QueryCodeBuilder.appendSixteenthGroup(query);
        QueryCodeBuilder.appendSeventeenthGroup(query);
        QueryCodeBuilder.appendEighteenthGroup(query);
        QueryCodeBuilder.appendNineteenthGroup(query);
        QueryCodeBuilder.appendTwentiethGroup(query);
        QueryCodeBuilder.appendTwentyFirstGroup(query);
        QueryCodeBuilder.appendTwentySecondGroup(query);
        QueryCodeBuilder.appendTwentyThirdGroup(query);
        this.columnsRequest = new TradeRequest(new Packet[]{new Packet(query.build())});
        this.columnsRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(this.columnsRequest);
    }

    private void requestNotices() {
        this.columnsRequest = null;
        this.noticesRequest = new TradeRequest(new Packet[]{new Packet(TradeSession.createQuery(NOTICES_FUNCTION).build())});
        this.noticesRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(this.noticesRequest);
    }

    // The notices (none when unanswered) that the menu shows one by one from the first, with their countdowns.
    private void noticesDone(QueryResult notices) {
        String[][] items = new String[notices == null ? 0 : notices.getRowCount()][];
        for (int i = 0; i < items.length; i++) {
            items[i] = new String[]{notices.getString(i, "1208", ""), notices.getString(i, "1209", "")};
        }
        TradeLoginInfoScreen.accountItems = items;
        AppropriatenessDialogHelper.resetSignState();
        AppropriatenessDialogHelper.fetchSignFlags(notices == null ? null : notices.getString("1210"),
                !TextUtils.isEmpty(TradeLoginInfoScreen.prompt));
        loginDone();
    }

    // The login is complete (with or without the column configuration and notices): the pages are told.
    private void loginDone() {
        this.noticesRequest = null;
        TradeSessionManager.getInstance(null).notifyAccountChanged();
        if (this.loginListener != null) {
            this.loginListener.onLoginSuccess();
        }
        if (this.switchListener != null) {
            this.switchListener.onSessionRestored();
        }
        AccountSessionManager.getInstance().onLoginResult("");
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    // Keeps the account (one entry per account and mode) for switching and relogin.
    private void keep(TradeOrder order) {
        for (int i = 0; i < this.accounts.size(); i++) {
            TradeOrder o = this.accounts.get(i);
            if (o.getAccountNo().equals(order.getAccountNo()) && o.getMode() == order.getMode()) {
                this.accounts.remove(i);
                break;
            }
        }
        this.accounts.add(0, order);
        // Saved for the login page: [mode, branch, account, account kind, branch name], newest first.
        ArrayList<String[]> saved = new ArrayList<String[]>();
        saved.add(new String[]{String.valueOf(order.getMode()), order.getDepartCode(), order.getAccountNo(),
                order.getAccountTypeCode(), order.getDepartName()});
        if (AppSettings.tradeAccounts != null) {
            for (String[] row : AppSettings.tradeAccounts) {
                if (row != null && row.length >= 5
                        && !(row[2].equals(order.getAccountNo()) && row[0].equals(String.valueOf(order.getMode())))) {
                    saved.add(row);
                }
            }
        }
        AppSettings.tradeAccounts = saved.toArray(new String[saved.size()][]);
        AppSettings.getInstance().save(AppSettings.ID_TRADE_ACCOUNTS);
    }

    private void loginFailed(String message) {
        this.connectState = STATE_IDLE;
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        if (activity != null && message != null && message.length() > 0) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
        if (this.loginListener != null) {
            this.loginListener.onLoginFailed();
        }
        if (this.switchListener != null) {
            this.switchListener.onSessionFailed();
        }
        AccountSessionManager.getInstance().onLoginResult(message == null || message.length() == 0 ? "登录失败" : message);
    }

    @Override
    public void handleTimeout(Request2 request) {
        if (request == this.loginRequest) {
            loginFailed("　　网络请求超时，请重试。");
        } else if (request == this.columnsRequest) {
            requestNotices();
        } else if (request == this.noticesRequest) {
            noticesDone(null);
        }
    }

    @Override
    public void netException(Request2 request, Exception e) {
        if (request == this.loginRequest) {
            loginFailed("　　网络连接异常，请重试。");
        } else if (request == this.columnsRequest) {
            requestNotices();
        } else if (request == this.noticesRequest) {
            noticesDone(null);
        }
    }

    /**
     * Third-generation session: ready once the communication key is held. The key exchange
     * itself (packets 14/0/0xAE/0xA0 with Packet.encryptSeedWithRsa) is not done here, so
     * without a key the listener hears onSessionFailed.
     */
    public void checkSession(SessionListener listener, boolean force) {
        if (listener == null) {
            return;
        }
        if (!force && KeyManager.getKey() != null) {
            listener.onSessionReady();
        } else {
            listener.onSessionFailed();
        }
    }

    public void checkSession(TradeDataCallback callback, boolean force) {
        if (callback == null) {
            return;
        }
        if (!force && (KeyManager.getKey() != null || Packet.hasSessionKey())) {
            callback.onSuccess();
        } else {
            callback.onCancel();
        }
    }

    /** New-trade (second generation) session: ready once its seeds are set. */
    public void checkNewTrade(SessionListener listener, boolean force) {
        if (listener == null) {
            return;
        }
        if (!force && Packet.sessionSeedA != null && Packet.getAccountToken() != null) {
            listener.onSessionReady();
        } else {
            listener.onSessionFailed();
        }
    }

    /** Accounts logged in during this run, the last one first. */
    public ArrayList<TradeOrder> getAccountList() {
        return this.accounts;
    }

    public TradeOrder getCurrentOrder() {
        return this.currentOrder;
    }

    public int getConnectState() {
        return this.connectState;
    }

    /** The account the next switch or relogin should use. */
    public void setSavedAccount(String account) {
        this.savedAccount = account == null ? "" : account;
    }

    public String getSavedAccount() {
        return this.savedAccount;
    }

    /** Listener for logins started without a page (host change). */
    public void setListener(TradeDataListener listener) {
        this.backgroundListener = listener;
    }

    /** The trade server changed: the current account logs in again there. */
    public void refreshAccount() {
        if (this.currentOrder != null) {
            switchAccount(this.backgroundListener, this.currentOrder);
        }
    }

    /** Forgets the current login (exit, host change, password change). */
    public void clear() {
        this.currentOrder = null;
        this.pendingOrder = null;
        this.connectState = STATE_IDLE;
        this.loginRequest = null;
        this.columnsRequest = null;
        this.noticesRequest = null;
        TradeLoginInfo.loginState = -1;
        TradeSession.logout();
    }
}
