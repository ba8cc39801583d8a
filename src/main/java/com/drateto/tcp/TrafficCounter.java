/*
 * Lazily created singleton that keeps running totals of incoming and outgoing byte counts as
 * decimal strings, and reports each addition with its new total to a listener.
 */
package com.drateto.tcp;

import java.math.BigDecimal;

public class TrafficCounter {

	private TrafficListener listener;

	private static volatile TrafficCounter instance;

	public static TrafficCounter getInstance() {

		if (instance == null) {
			synchronized (TrafficCounter.class) {
				if (instance == null) {
					instance = new TrafficCounter();
				}
			}
		}
		return instance;
	}

	String totalIn = "0";
	String totalOut = "0";

	/**
	 * Adds two numeric strings and rounds to a whole number, e.g. "120" plus "30" gives "150";
	 * non-numeric input throws NumberFormatException.
	 */
	private String addDecimal(String base, String value) {
		return new BigDecimal(base).add(new BigDecimal(value)).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
	}

	protected void addIn(String in) {

		// Without a listener nothing is added, so the totals grow only while one is attached.
		if (listener == null) {
			return;
		}

		synchronized (PushRouter.class) {
			totalIn = addDecimal(totalIn, in);
			listener.onTrafficIn(in, totalIn);
		}
	}

	protected void addOut(String out) {

		if (listener == null) {
			return;
		}

		synchronized (PushRouter.class) {
			totalOut = addDecimal(totalOut, out);
			listener.onTrafficOut(out, totalOut);
		}
	}
}
