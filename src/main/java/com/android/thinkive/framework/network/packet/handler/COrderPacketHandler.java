package com.android.thinkive.framework.network.packet.handler;

/** Reads the answers of the conditional-order server (layout of ResponsePacketHandler). */
public class COrderPacketHandler extends ResponsePacketHandler {
}
