/*
 * Wraps android.util.Log so that every method except logException writes only while the static
 * enabled flag is true. logException always prints the stack trace. Untagged messages use "hci",
 * and network output uses "SdkNetwork".
 */
package com.drateto.log;

import android.util.Log;

public class DebugLog {
	public static  boolean enabled = false;
	public static void logException(Exception e) {
		e.printStackTrace();
	}
	public static void logDebug(String msg) {
		if (enabled) {
			Log.d("hci", msg);
		}
	}
	/**
	 *  在tag划分下输出日志信息
	 */
	public static void logInfo(String tag, String msg) {
		if (enabled) {
			Log.i(tag, msg);
		}
	}
	/**
	 *  @param heads http附加头部信息
	 *  @param url 访问链接
	 *  将请求转化为curl命令输出
	 */
	public static void logCurl(String [][]heads,String url) {
		if (enabled) {
			String curl = "\""+url+"\"";
			if (heads != null) {
				// Each header is prepended, so headers come out reversed with Accept-Encoding
				// first, and that one is added only when heads is non-null. For example, heads
				// [[A,1],[B,2]] with url u give -H "Accept-Encoding:gzip,deflate" -H "B:2" -H
				// "A:1" "u".
				for (int i =0; i<heads.length; i++) {
					curl = "-H "+"\""+heads[i][0]+":"+heads[i][1]+"\" " + curl;
				}
				curl = "-H \"Accept-Encoding:gzip,deflate\" " + curl;
			}
			logDebugTag("SdkNetwork","发送开始发送链接:"+url+"\n" +"curl -X GET "+curl+"\n发送完毕");
		}
	}
	/**
	 *  输出错误信息
	 */
	public static void logError(String msg) {
		if (enabled) {
			Log.e("hci", msg);
		}
	}

	public static void logDebugTag(String tag, String msg) {
		if (enabled) {
			Log.d(tag, msg);
		}
	}

	public static void logNetwork(String msg) {
		if (enabled) {
			logDebugTag("SdkNetwork",msg);
		}
	}

	public static void logErrorTag(String tag, String msg) {
		if (enabled) {
			Log.e(tag, msg);
		}
	}

}
