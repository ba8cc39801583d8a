package com.android.thinkive.framework.network.packet.handler;

/** Reads the answers of the info server (layout of ResponsePacketHandler). */
public class InfoPacketHandler extends ResponsePacketHandler {
}
