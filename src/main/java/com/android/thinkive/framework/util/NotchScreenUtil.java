/*
 * Reports the size in pixels of the screen cutout at the top of the display as an int pair {width,
 * height}, where {0, 0} means none was found. getNotchDimensionPixelSize is the entry point. On
 * API 28 and later it measures the first cutout rectangle from the current activity's window
 * insets. Below that it picks a vendor branch through getDeviceBrand, confirms the cutout with
 * that vendor's has-check, and only then calls the matching size getter. The class keeps no state,
 * and each vendor check falls back to false or {0, 0} when its source is absent.
 */
package com.android.thinkive.framework.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemProperties;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.util.logger.Logger;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 获取各个厂商手机上刘海屏的参数，需要针对不同的手机来适配
 *<br>
 */
public final class NotchScreenUtil {
	public final static int DEVICE_BRAND_OPPO = 1;
	public final static int DEVICE_BRAND_HUAWEI = 2;
	public final static int DEVICE_BRAND_VIVO = 3;
	public final static int DEVICE_BRAND_XIAOMI = 4;
	public final static int NOTCH_IN_SCREEN_VOIO = 0x00000020;//是否有凹槽
	public final static int ROUNDED_IN_SCREEN_VOIO = 0x00000008;//是否有圆角

	/**
	 * 获取小米刘海屏参数：是否有凹槽
	 *
	 * @return 是否有凹槽
	 */
	public static boolean hasNotchInScreenAtXaomi() {
		// An unset property reads as the default 0 and gives false; only the value 1 counts as a
		// notch.
		return 1 == SystemProperties.getInt("ro.miui.notch", 0);
	}

	/**
	 * 获取小米刘海屏参数：宽高
	 * <pre>
	 *     result:[0] 为刘海宽度，单位为px
	 *     result[1] 为刘海高度，单位为px
	 * </pre>
	 * @return 宽高的数组
	 */
	public static int[] getNotchSizeAtXiaomi(Context context) {
		// Width stays 0; the height is the platform's status_bar_height dimension, so the reported
		// size is the status bar height rather than a measured cutout.
		int[] result = new int[]{0, 0};
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the resource is not found, which leaves the height at 0.
		if (resourceId > 0) {
			result[1] = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * 检查华为手机是否有刘海
	 *
	 * @param context 上下文
	 */
	public static boolean hasNotchInScreenAtHuawei(Context context) {
		boolean ret = false;
		try {
			ClassLoader classLoader = context.getClassLoader();
			// The class is looked up by name through the context's class loader, so this runs on
			// devices without it; a missing class or method lands in the catch blocks and leaves
			// ret false.
			Class<?> hwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
			// The Class object is passed as receiver, which invoke ignores when the method is
			// static; any failure of the call is caught below and ret stays false.
			ret = (boolean) get.invoke(hwNotchSizeUtil);
			Logger.d("NotchScreenUtil", "this Huawei device has notch in screen？" + ret);
		} catch (ClassNotFoundException e) {
			Logger.e("NotchScreenUtil", "hasNotchInScreen ClassNotFoundException", e);
		} catch (NoSuchMethodException e) {
			Logger.e("NotchScreenUtil", "hasNotchInScreen NoSuchMethodException", e);
		} catch (Exception e) {
			Logger.e("NotchScreenUtil", "hasNotchInScreen Exception", e);
		}
		return ret;
	}

	/**
	 * 获取华为刘海屏参数：宽高
	 * <pre>
	 *     result:[0] 为刘海宽度，单位为px
	 *     result[1] 为刘海高度，单位为px
	 * </pre>
	 * @return 宽高的数组
	 */
	public static int[] getNotchSizeAtHuawei(Context context) {
		// This stays {0, 0} unless the reflective call returns an array. The finally block returns
		// ret whatever happened, so no exception leaves this method.
		int[] ret = new int[]{0, 0};
		try {
			ClassLoader cl = context.getClassLoader();
			Class<?> hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = hwNotchSizeUtil.getMethod("getNotchSize");
			ret = (int[]) get.invoke(hwNotchSizeUtil);
		} catch (ClassNotFoundException e) {
			Logger.e("test", "getNotchSize ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Logger.e("test", "getNotchSize NoSuchMethodException");
		} catch (Exception e) {
			Logger.e("test", "getNotchSize Exception");
		} finally {
			return ret;
		}
	}

	/**
	 * 检查 OPPO 手机是不有刘海
	 *
	 * <pre>
	 *     result:
	 *     true: 表示有刘海屏
	 *     false: 表示无刘海屏
	 * </pre>
	 *
	 * @return 是否有刘海屏
	 */
	public static boolean hasNotchInScreenAtOppo(Context context) {
		// This is false whenever the package manager does not declare the feature.
		return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
	}

	/**
	 * 获取 OPPO 刘海屏参数：宽高，高度固定为 80 px
	 * <pre>
	 *     result:
	 *     [0] 为刘海宽度，单位为 px
	 *     result[1] 为刘海高度，单位为 px
	 * </pre>
	 *
	 * @return 宽高的数组
	 */
	public static int[] getNotchSizeAtOppo() {
		int[] ret = new int[]{0, 0};
		// Only the height is set, to a fixed 80 px that does not scale with screen density, so the
		// width is always 0.
		ret[1] = 80;
		return ret;
	}

	/**
	 * 检查 VIVO 手机是否有刘海
	 */
	public static boolean hasNotchInScreenAtVivo(Context context) {
		boolean ret = false;
		try {
			ClassLoader classLoader = context.getClassLoader();
			Class<?> ftFeature = classLoader.loadClass("com.util.FtFeature");
			Method method = ftFeature.getMethod("isFeatureSupport", int.class);
			// Passes the NOTCH_IN_SCREEN_VOIO flag to the vendor feature query. As with the check
			// above, any failure is caught and leaves ret false.
			ret = (boolean) method.invoke(ftFeature, NOTCH_IN_SCREEN_VOIO);
			Logger.d("NotchScreenUtil", "this VIVO device has notch in screen？" + ret);
		} catch (ClassNotFoundException e) {
			Logger.e("NotchScreenUtil", "hasNotchInScreen ClassNotFoundException", e);
		} catch (NoSuchMethodException e) {
			Logger.e("NotchScreenUtil", "hasNotchInScreen NoSuchMethodException", e);
		} catch (Exception e) {
			Logger.e("NotchScreenUtil", "hasNotchInScreen Exception", e);
		}
		return ret;
	}

	/**
	 * 获取 VIVO 刘海屏参数：宽高，高度固定为 32 dp
	 */
	public static int[] getNotchSizeAtVivo(Context context) {
		int[] ret = new int[]{0, 0};
		// The 32 dp is converted with the display density; for example, at density 3.0 this gives
		// 96 px.
		ret[1] = dp2px(context, 32);
		return ret;
	}

	/**
	 * dip转为PX
	 */
	private static int dp2px(Context context, int dp) {
		// applyDimension multiplies dp by the display density, and the cast truncates the
		// fraction: 10 dp at density 2.625 is 26.25, giving 26.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * 获取手机品牌
	 */
	@SuppressLint("DefaultLocale")
	public static int getDeviceBrand() {
		// Starts at the OPPO constant, so that branch needs no assignment. Branches are tested in
		// order and the first substring match wins.
		int result = DEVICE_BRAND_OPPO;
		// Trimmed and upper-cased so that a brand value with lower-case letters or surrounding
		// spaces still matches the checks below.
		String deviceBrand = Build.BRAND.trim().toUpperCase();
		if (deviceBrand.contains("HUAWEI")) {
			result = DEVICE_BRAND_HUAWEI;
			Logger.d("device brand", "HUAWEI");
		} else if (deviceBrand.contains("OPPO")) {
			Logger.d("device brand", "OPPO");
		} else if (deviceBrand.contains("VIVO")) {
			result = DEVICE_BRAND_VIVO;
			Logger.d("device brand", "VIVO");
		} else if (deviceBrand.contains("XIAOMI") || deviceBrand.contains("Xiaomi")) {
			result = DEVICE_BRAND_XIAOMI;
		}else{
			// Unknown brands give 0, which equals no DEVICE_BRAND constant, so
			// getNotchDimensionPixelSize returns {0, 0} for them.
			result = 0;
		}
		return result;
	}

	/**
	 * <pre>
	 *     result:
	 *     [0] 为刘海宽度，单位为 px
	 *     result[1] 为刘海高度，单位为 px
	 * </pre>
	 *
	 * @return 宽高的数组
	 */
	public static int[] getNotchDimensionPixelSize(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// Insets come from the current activity's decor view; getRootWindowInsets is null
			// while that view is not attached to a window.
			WindowInsets windowInsets = JalvirexInitializer.getInstance().getCurActivity().getWindow().getDecorView().getRootWindowInsets();
			if (null == windowInsets) {
				return new int[]{0, 0};
			}
			DisplayCutout displayCutout = windowInsets.getDisplayCutout();
			if (null == displayCutout) {
				return new int[]{0, 0};
			}
			List<Rect> rects = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				rects = displayCutout.getBoundingRects();
			}
			// An empty list of cutout rectangles means there is no notch to measure.
			if (null == rects || rects.size() == 0) {
				return new int[]{0, 0};
			}
			// Only the first rectangle is measured; for example, Rect(400, 0, 680, 80) gives width
			// 280 and height 80.
			Rect rect = rects.get(0);
			int width = rect.right - rect.left;
			int height = rect.bottom - rect.top;
			return new int[]{width, height};
		} else {
			// Each branch needs both a brand match and that vendor's own check to pass.
			// getDeviceBrand is evaluated again for every branch tried.
			if (DEVICE_BRAND_HUAWEI == getDeviceBrand() && hasNotchInScreenAtHuawei(context)) {
				return getNotchSizeAtHuawei(context);
			} else if (DEVICE_BRAND_XIAOMI == getDeviceBrand() && hasNotchInScreenAtXaomi()) {
				return getNotchSizeAtXiaomi(context);
			} else if (DEVICE_BRAND_OPPO == getDeviceBrand() && hasNotchInScreenAtOppo(context)) {
				return getNotchSizeAtOppo();
			} else if (DEVICE_BRAND_VIVO == getDeviceBrand() && hasNotchInScreenAtVivo(context)) {
				return getNotchSizeAtVivo(context);
			} else {
				return new int[]{0, 0};
			}
		}
	}
}
