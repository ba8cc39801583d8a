/*
 * Static helpers for showing a custom-layout toast and for reading or clearing WebView cookies.
 * Each toast path inflates the same layout, puts the text into its TextView, then reconfigures and
 * shows one shared Toast held in a static field, so gravity, duration and view are set again on
 * every call. The cookie helpers create the CookieSyncManager before touching CookieManager, then
 * either sync and read a URL's cookies or start a sync and remove session, expired or all cookies.
 */
package com.jalvirex.fxc.open.base.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;

public class Common {
	/**
	 * Single shared Toast, created lazily from the application context by getToast and reused by
	 * every show method.
	 */
	private static Toast mToast = null;
	private static int mDefaultGravity = 0;
	private static int mDefaultXOffset = 0;
	private static int mDefaultYOffset = 0;

	public static void tips(Context context, String text){
		// Duration 0 equals Toast.LENGTH_SHORT, so tips shows a short toast in the centre of the
		// screen.
		showToastInCenter(context,text,0);
	}

    public static String getWebViewCookieStrings(Context context, String url) {
        CookieSyncManager.createInstance(context).sync();
        CookieManager cookieManager = CookieManager.getInstance();
        return cookieManager.getCookie(url) ;
    }

    public static void clearSessionCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
    }

    public static void clearExpiredCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeExpiredCookie();
    }

    public static void clearAllCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeAllCookie();
    }

	/**
	 * Built once; the gravity and offsets the new Toast starts with are saved so showToast can
	 * undo the centring that showToastInCenter applies to the same instance.
	 */
	private static Toast getToast(Context context) {
		if (mToast == null) {
			mToast = new Toast(context.getApplicationContext());
			mDefaultGravity = mToast.getGravity();
			mDefaultXOffset = mToast.getXOffset();
			mDefaultYOffset = mToast.getYOffset();
		}
		return mToast;
	}

	public static void showToast(Context context, int resId, int duration, int gravity) {
		showToast(context, context.getString(resId), duration, gravity);
	}

	// 使用默认位置显示toast
	public static void showToast(Context context, String text, int duration, int gravity) {
		//下面的两行可以在任何有Context的地方执行哦  
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.fxc_kh_common_toast, null);
		TextView tips =  v.findViewById(R.id.fxc_kh_toast_tips);
		tips.setText(text);
		Toast toast = getToast(context);
		// Resets the shared Toast to its saved default position, since an earlier
		// showToastInCenter call left it at Gravity.CENTER.
		toast.setGravity(mDefaultGravity, mDefaultXOffset, mDefaultYOffset);
		toast.setDuration(duration);
		toast.setView(v);
		toast.show();

	}

	// 在屏幕中间显示toast
	public static void showToastInCenter(Context context, String text,int duration) {

		//下面的两行可以在任何有Context的地方执行哦
		try {
			LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(R.layout.fxc_kh_common_toast, null);
			TextView tips = (TextView) v.findViewById(R.id.fxc_kh_toast_tips);
			tips.setText(text);
			Toast toast = getToast(context);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(duration);
			toast.setView(v);
			toast.show();
		}catch (Exception e){
			e.printStackTrace();
		}

	}

}
