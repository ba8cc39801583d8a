/*
 * Plain mutable holder for one message's header values, string fields, body bytes, handler and
 * timestamp, with no logic of its own.
 */
package com.drateto.tcp;

import java.util.concurrent.ConcurrentHashMap;

public class Packet {
	
	public String sessionId;
	public String subject;
	public String topic;
	public String requestId;
	public String version;
	public ConcurrentHashMap<String, String> fields = new ConcurrentHashMap<String, String>();
	public int type;
	public PacketHandler handler;
	public String symbol;
	public String market;
	public byte[] body;
	public String rawHeader;
	public String rawFooter;
	public long timestamp;
}
