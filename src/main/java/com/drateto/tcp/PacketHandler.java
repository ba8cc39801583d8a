/*
 * Abstract receiver for a delivered packet, or for an error code with its message.
 */
package com.drateto.tcp;

public abstract class PacketHandler {
	
	public abstract void onPacket(Packet packet);
	
	public abstract void onError(int errorCode, String message);

}
