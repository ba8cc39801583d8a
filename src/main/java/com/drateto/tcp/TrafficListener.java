/*
 * Receives each traffic increment together with the running total, both as strings.
 */
package com.drateto.tcp;

public interface TrafficListener {
	
	public void onTrafficIn(String trafficIn, String trafficTotalIn);
	public void onTrafficOut(String trafficOut, String trafficTotalOut);
}
