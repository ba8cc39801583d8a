package com.android.thinkive.framework.network.socket;

/** Which quote config a quote request is read with when its server names none. */
public enum QuotationPacketType {
    A, HK, INDEX, FUTURES, UNIVERSAL
}
