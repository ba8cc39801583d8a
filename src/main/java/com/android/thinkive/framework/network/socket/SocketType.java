package com.android.thinkive.framework.network.socket;

/**
 * Kind of framework socket server (socketType of socket_address.xml): quotes (A, HK, BF, INDEX and
 * their _2/_3 variants), info, trade, conditional orders, T-trade and the TK service bus.
 */
public enum SocketType {
    A, A_2, BF, BF_2, BF_3, HK, HK_2, INDEX, INFO, TRADE, C_ORDER, T_TRADE, TK_SOCKET;

    /** The type named in socket_address.xml, or null. */
    public static SocketType parse(String name) {
        if (name == null) {
            return null;
        }
        try {
            return valueOf(name.trim().toUpperCase(java.util.Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
