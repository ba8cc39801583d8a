/*
 * Plain holder that TradingHours.getSession fills from JSON; each String[][] row is an open/close
 * pair.
 */
package com.drateto.core;

public class TradingSession {
  public String[][] afterTrading;
  public String[][] callAuction;
  public String code;
  public int floatValue;
  public String market;
  public String name;
  public int power;
  public String[][] timezone;
  public int unit;
}
