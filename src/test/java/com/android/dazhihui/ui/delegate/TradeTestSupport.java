package com.android.dazhihui.ui.delegate;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.delegate.model.AesCipher;
import com.android.dazhihui.ui.delegate.model.DataBuffer;
import com.android.dazhihui.ui.delegate.model.HashUtil;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.helper.TradeOrder;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.InitScreen;
import com.android.dazhihui.ui.screen.stock.MainContainer;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.util.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.Reference;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.IntFunction;

import stubs.StandIns;
import stubs.TradeServerHandlers;
import stubs.TradeServerRecord;
import stubs.TradeServerState;

/**
 * Test side of the trade jobs: points the app's trade channel at the stand-in, runs the app's own
 * handshake (type-13 packet, AES key check) and sends QueryResult requests through NetworkManager,
 * waiting on the main looper for the answer.
 */
public final class TradeTestSupport {
    private TradeTestSupport() {
    }

    /** Starts the stand-ins and points the trade channel at the trade stand-in. */
    public static void connect() {
        StandIns.start();
        ServerConnectionManager.getInstance().setPendingHost(StandIns.HOST);
        ServerConnectionManager.getInstance().setPendingId(StandIns.TRADE_PORT);
    }

    /** The trade stand-in's handler a logged-in function has now (its package-private handler(String)), to wrap or put back. */
    public static TradeServerHandlers.Handler currentHandler(String function) throws Exception {
        Method handler = TradeServerHandlers.class.getDeclaredMethod("handler", String.class);
        handler.setAccessible(true);
        return (TradeServerHandlers.Handler) handler.invoke(StandIns.trade.getHandlers(), function);
    }

    /** Puts a handler in place of the trade stand-in's for a function; returns the one it replaced (to put back). */
    public static TradeServerHandlers.Handler answer(String function, TradeServerHandlers.Handler handler) throws Exception {
        TradeServerHandlers.Handler before = currentHandler(function);
        StandIns.trade.getHandlers().register(function, handler);
        return before;
    }

    /** A list of count rows served as a server that sends 20 rows a page unless 1206 (start) and 1277 (count) ask otherwise. */
    public static TradeServerHandlers.Handler pages(String function, int count, IntFunction<Map<String, String>> row) {
        return (r, c, s) -> {
            TradeServerRecord.Answer answer = new TradeServerRecord.Answer(function).put("1289", count);
            int start = r.getInt("1206", 0);
            for (int i = start; i < count && i < start + r.getInt("1277", 20); i++) {
                answer.row(row.apply(i));
            }
            return answer.build();
        };
    }

    /** Runs the main looper until the condition holds (answers arrive on background threads): ScreenSteps.waitFor. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        return ScreenSteps.waitFor(condition);
    }

    /** ScreenSteps.waitFor on a flag a listener sets. */
    private static void waitFor(final boolean[] flag, final int index) throws InterruptedException {
        try {
            ScreenSteps.waitFor(() -> flag[index]);
        } catch (InterruptedException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app as the launcher does (InitScreen's dispatch login names the trade server) and taps the trade tab. */
    public static ActivityController<MainScreen> openTradeTab() throws Exception {
        StandIns.start();
        InitScreen init = Robolectric.buildActivity(InitScreen.class).setup().get();
        ActivityController<MainScreen> main = Robolectric.buildActivity(MainScreen.class,
                shadowOf(init).getNextStartedActivity()).setup();
        waitFor(() -> ServerConnectionManager.getInstance().getPendingHost() != null);
        main.get().getMainContainer().showPage(MainContainer.TAB_TRADE, null, 0);
        return main;
    }

    /** After a login through the trade tab (main null when none opened): lets its loading end, forgets the accounts. */
    public static void logOut(ActivityController<MainScreen> main) throws Exception {
        if (main != null) {
            waitFor(() -> !((BaseActivity) main.get()).getLoadingDialog().isShowing());
        }
        TradeAccountManager.getInstance().clear();
        TradeAccountManager.getInstance().getAccountList().clear();
        TradeLogin.sNeedAccountReload = false;
    }

    /**
     * MainScreen (singleTask) brought back by a screen that covered it: stopped under that screen,
     * then onNewIntent, restart and resume, as the framework does.
     */
    public static void returnTo(ActivityController<MainScreen> main, Intent intent) {
        main.pause().stop();
        main.newIntent(intent);
        main.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainScreen (singleTask) on top started again: paused, onNewIntent, resumed, as the framework does. */
    public static void startAgain(ActivityController<MainScreen> main, Intent intent) {
        main.pause();
        main.newIntent(intent);
        main.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a request through the app's network layer and waits for its first answer packet. */
    static Packet send(TradeRequest request) throws InterruptedException {
        final Packet[] answer = new Packet[1];
        final boolean[] done = new boolean[1];
        // the request holds its listener weakly: this one is kept reachable until the answer came
        RequestListener listener = new RequestListener() {
            @Override
            public void handleResponse(Request2 r, Response2 response) {
                answer[0] = ((TradeResponse) response).getPacket();
                done[0] = true;
            }

            @Override
            public void handleTimeout(Request2 r) {
                done[0] = true;
            }

            @Override
            public void netException(Request2 r, Exception e) {
                done[0] = true;
            }
        };
        request.setListener(listener);
        NetworkManager.getInstance().sendRequest(request);
        waitFor(done, 0);
        Reference.reachabilityFence(listener);
        return answer[0];
    }

    /** Sends one query (type-12 after the handshake, or type-15 before it) and parses the answer. */
    public static QueryResult query(QueryResult query, int type) throws InterruptedException {
        Packet packet = send(new TradeRequest(new Packet[]{type == 12 ? new Packet(query.build()) : new Packet(type, query.build())}));
        return packet == null ? null : QueryResult.parse(packet.getData());
    }

    public static QueryResult query(QueryResult query) throws InterruptedException {
        return query(query, 12);
    }

    /** The handshake of the phone registration / trade login: true if the server took the phone's password. */
    static boolean handshake(String phone, String commPassword) throws InterruptedException {
        TradeSession.logout();
        byte[] clientKey = Packet.randomBytes(16);
        DataBuffer request = new DataBuffer();
        request.writeBytes(Packet.encodeKeyPadded(AppConfig.getQsFlag(), 20));
        request.writeInt(0);
        request.writeBytes(Packet.encodeKeyPadded(phone, 20));
        request.writeBytes(clientKey);
        request.writeInt(0x7F7F7F7F);
        Packet answer = send(new TradeRequest(new Packet[]{new Packet(13, request.toByteArray())}));
        if (answer == null) {
            return false;
        }
        DataBuffer in = new DataBuffer(answer.getData());
        boolean ok = in.readBoolean();
        byte[] check = in.readBytes(16);
        byte[] sealed = in.readBytes(16);
        int sequence = in.readInt();
        if (!ok) {
            return false;
        }
        byte[] pwd = commPassword.getBytes();
        byte[] seed = new byte[16 + pwd.length + 16];
        System.arraycopy(check, 0, seed, 0, 16);
        System.arraycopy(pwd, 0, seed, 16, pwd.length);
        System.arraycopy(clientKey, 0, seed, 16 + pwd.length, 16);
        byte[] key = HashUtil.digest(seed);
        if (!Packet.bytesEqual(check, AesCipher.decrypt(sealed, key))) {
            return false;
        }
        Packet.initSession(key, sequence);
        return true;
    }

    /** The demo phone's handshake, then the trade-account login of TradeAccountManager. */
    public static boolean loginDemo() throws InterruptedException {
        return loginDemo(TradeServerState.DEMO_ACCOUNT, 0);
    }

    /** The same with another account of the demo customer and login mode (1 = the credit account 200001). */
    public static boolean loginDemo(String account, int mode) throws InterruptedException {
        connect();
        TradeServerState state = StandIns.trade.getState();
        if (!handshake(TradeServerState.DEMO_PHONE, state.commPassword(TradeServerState.DEMO_PHONE))) {
            return false;
        }
        TradeOrder order = new TradeOrder();
        order.setAccountNo(account);
        order.setTradePassword(TradeServerState.DEMO_PASSWORD);
        order.setAccountTypeCode("ZJZH");
        order.setDepartCode("0001");
        order.setMode(mode);
        final boolean[] result = new boolean[2];
        TradeAccountManager.getInstance().login(new TradeAccountManager.LoginListener() {
            @Override
            public void onLoginSuccess() {
                result[0] = true;
                result[1] = true;
            }

            @Override
            public void onLoginFailed() {
                result[1] = true;
            }

            @Override
            public void onLoginCancel() {
                result[1] = true;
            }
        }, order);
        waitFor(result, 1);
        return result[0];
    }
}
