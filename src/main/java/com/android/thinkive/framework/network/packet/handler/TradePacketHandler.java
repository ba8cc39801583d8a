package com.android.thinkive.framework.network.packet.handler;

/** Reads the answers of the trade server (layout of ResponsePacketHandler). */
public class TradePacketHandler extends ResponsePacketHandler {
}
