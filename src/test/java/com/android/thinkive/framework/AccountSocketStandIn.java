package com.android.thinkive.framework;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Makes sure the account socket stand-in (127.0.0.1:18100) listens, beside the other stand-ins. */
public final class AccountSocketStandIn {

    private AccountSocketStandIn() {
    }

    public static void start() throws IOException {
        stubs.StandIns.start();
        // The probe waits at most 500 ms to connect; if it connects, the existing listener is left
        // as it is and no second server is started.
        try (Socket probe = new Socket()) {
            probe.connect(new InetSocketAddress(stubs.StandIns.HOST, stubs.StandIns.ACCOUNT_SOCKET_PORT), 500);
        } catch (IOException notListening) {
            new stubs.AccountSocketServer(stubs.StandIns.HOST, stubs.StandIns.ACCOUNT_SOCKET_PORT).start();
        }
    }
}
