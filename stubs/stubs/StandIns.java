/*
 * Stand-in servers for local runs and tests (not part of the app): each server of stubs/ is started here,
 * on 127.0.0.1, at the port the app's resources and settings point at.
 */
package stubs;

public final class StandIns {
    public static final String HOST = "127.0.0.1";
    /** dispatch + quote server ('{' frames) */
    public static final int DISPATCH_PORT = 18001;
    /** trade server (trade packets) */
    public static final int TRADE_PORT = 18002;
    /** HTTP: config, agreement, ads, menus, news, FM lists, H5 pages */
    public static final int HTTP_PORT = 18080;
    /** quote library (com.drateto) HTTP quote server and TCP push server */
    public static final int QUOTE_HTTP_PORT = 18090;
    public static final int QUOTE_PUSH_PORT = 18091;
    /** account-opening business socket */
    public static final int ACCOUNT_SOCKET_PORT = 18100;

    private static boolean started;

    private StandIns() {
    }

    /** Starts every stand-in once; later calls do nothing. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            dispatch = new DispatchServer(HOST, DISPATCH_PORT, TRADE_PORT);
            QuoteReplies.register(dispatch);
            QuoteMarket.register(dispatch);
            NeeqTenderOffers.register(dispatch);
            dispatch.start();
            http = new HttpServer(HOST, HTTP_PORT);
            QuoteHttpContent.register(http);
            FmHttpContent.register(http);
            AccountServer.register(http);
            MenuHttpContent.register(http);
            StatementPage.register(http);
            TradeB.registerPages(http);
            TradeLof.registerPages(http);
            http.start();
            trade = new TradeServer(TRADE_PORT);
            TradeB.register(trade.getHandlers());
            TradeGgtActions.register(trade.getHandlers());
            TradeLof.register(trade.getHandlers());
            TradeEtf.register(trade.getHandlers());
            NeeqTenderOffers.register(trade.getHandlers());
            trade.start();
            new QuoteHttpServer(HOST, QUOTE_HTTP_PORT).start();
            new QuotePushServer(HOST, QUOTE_PUSH_PORT).start();
            new AccountSocketServer(HOST, ACCOUNT_SOCKET_PORT).start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("stand-in servers could not start", e);
        }
        started = true;
    }

    /** dispatch/quote stand-in (null before start) */
    public static DispatchServer dispatch;
    /** HTTP stand-in (null before start) */
    public static HttpServer http;
    /** trade stand-in (null before start) */
    public static TradeServer trade;
}
