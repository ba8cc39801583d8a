/*
 * Holds numeric server function identifiers as public static fields that are not final and can be
 * reassigned.
 */
package com.jalvirex.account.v4.android.common;

public class Constant {
	/**
	 * 服务方接口
	 */
	public static int FUNCTION_60050 = 60050;

	public static int FUNCTION_60051 = 60051;

	public static int FUNCTION_60054 = 60054;

	public static int FUNCTION_60052 = 60052;

	public static int FUNCTION_60053 = 60053;
}
