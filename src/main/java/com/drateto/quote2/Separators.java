package com.drateto.quote2;

public class Separators {
	public static final String unitSeparator = "\u0001";
	public static final String subSeparator = "\u0002";
	public static final String rowSeparator = "\u0003";
	public static final String sectionSeparator = "\u0004";
	public static final String detailSeparator = "\u0005";
}
