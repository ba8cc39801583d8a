/*
 * Callback pair notified of packets in each direction, incoming and outgoing.
 */
package com.drateto.tcp;

public interface PacketListener {
	
	public void onPacketIn(Packet packet);
	public void onPacketOut(Packet packet);
}
