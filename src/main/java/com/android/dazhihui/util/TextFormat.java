package com.android.dazhihui.util;


/**
 * 文本格式化静态工具 —— 提供对图表页面所需的多种格式化方法的统一访问入口.
 * <p>
 * private 构造函数，禁止外部实例化。所有方法均为静态方法.
 * </p>
 */
public class TextFormat
{

	/** 静态单例实例 */
	private static final TextFormat instance = new TextFormat();

	/**
	 * 私有构造函数 —— 禁止外部实例化.
	 */
	private TextFormat()
	{
	}

	/**
	 * 以一位小数格式化浮点数.
	 *
	 * @param value 输入浮点值
	 * @return 格式化后的字符串
	 */
	public static String formatFloat(float value)
	{
		return NumberFormatter.formatDecimal(value, 1);
	}

	/**
	 * 将整数转换为字符串.
	 *
	 * @param value 输入整数
	 * @return 整数的字符串表示
	 */
	public static String formatInt(int value)
	{
		return String.valueOf(value);
	}

	/**
	 * 格式化整数.
	 * <p>
	 * 委托至 {@link Functions#formatVolume(long)}.
	 * </p>
	 *
	 * @param value 输入整数
	 * @param flag 未使用
	 * @return 格式化后的字符串
	 */
	public static String formatIntFlag(int value, boolean flag)
	{
		return Functions.formatVolume(value);
	}

	/**
	 * 格式化字符串数值.
	 * <p>
	 * 委托至 {@link UnitFormatter#formatLargeNumber(String)}.
	 * </p>
	 *
	 * @param value 输入数值字符串
	 * @return 格式化后的字符串
	 */
	public static String formatString(String value)
	{
		return UnitFormatter.formatLargeNumber(value);
	}

	/**
	 * 格式化字符串.
	 * <p>
	 * 委托至 {@link Functions#formatVolume(String)}.
	 * </p>
	 *
	 * @param value 输入字符串
	 * @param flag 未使用
	 * @return 格式化后的字符串
	 */
	public static String formatStringFlag(String value, boolean flag)
	{
		return Functions.formatVolume(value);
	}

	/**
	 * 格式化长整型.
	 * <p>
	 * 委托至 {@link UnitFormatter#formatWan(long)}.
	 * </p>
	 *
	 * @param value 输入长整型
	 * @return 格式化后的字符串
	 */
	public static String formatLong(long value)
	{
		return UnitFormatter.formatWan(value);
	}

	/**
	 * 格式化金额字符串.
	 * <p>
	 * 委托至 {@link Functions#formatVolume(String)}.
	 * </p>
	 *
	 * @param value 输入金额字符串
	 * @param flag 未使用
	 * @return 格式化后的字符串
	 */
	public static String formatAmount(String value, boolean flag)
	{
		return Functions.formatVolume(value);
	}

	/**
	 * 格式化成交量，委托至 {@link Functions#formatVolume(long)}.
	 */
	public static String formatVolume(long value)
	{
		return Functions.formatVolume(value);
	}
}
