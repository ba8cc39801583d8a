/*
 * Sends shared content to WeChat and Weibo through their SDKs and builds the bitmaps it shares.
 * One shared instance holds a lazily registered WeChat API handle. Every getInstance call replaces
 * the static context used for the SDK handles and toasts, so callers go through getInstance with a
 * live context before sharing. WeChat messages carry a thumbnail shrunk toward 32 KB. The static
 * helpers capture the current screen, optionally watermarked, and check whether a package is
 * installed.
 */
package com.android.dazhihui.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.wxapi.WXEntryActivity;
import com.android.dazhihui.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import java.io.ByteArrayOutputStream;

public class WeChatShare {

	private static Context appContext;
	private IWXAPI wxApi;
	private IWeiboShareAPI weiboApi = null;
	private static WeChatShare instance;
	public ShareCallback callback;

	public interface ShareCallback {
		void shareSuccess();

		void shareFaild();

		void cancel();
	}

	private WeChatShare() {

	}

	public static WeChatShare getInstance(Context context) {
		if (instance == null) {
			instance = new WeChatShare();
		}
		appContext = context;
		return instance;
	}

	private static String weiboKey = null;

	public void shareToWeibo(String content, Drawable drawable) {
		// A fresh Weibo handle is created and registered on each call. Nothing is sent when the
		// environment check fails or the client lacks API support. content must be non-null, since
		// both senders call equals on it.
		weiboApi = WeiboShareSDK.createWeiboAPI(appContext, getWeiboKey());
		if (weiboApi.checkEnvironment(true)) {
			weiboApi.registerApp();
			if (weiboApi.isWeiboAppSupportAPI()) {
				// Clients reporting API level 10351 or higher take a multi message carrying text
				// and image together; older ones get a single-object message.
				if (weiboApi.getWeiboAppSupportAPI() >= 10351)
					shareWeiboMultiMessage(content, drawable);
				else {
					shareWeiboSingleMessage(content, drawable);
				}
			}
		}
	}

	public static String getWeiboKey() {
		// The app key is read from resources once and cached in the static field.
		if (weiboKey == null) {
			Resources resources = DzhApplication.getInstance().getResources();
			weiboKey = resources.getString(R.string.WEIBOKEY);
		}
		return weiboKey;
	}

	public void shareWeiboMultiMessage(String content, Drawable drawable) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// An empty string adds no text object, and a null drawable adds no image.
		if (!content.equals("")) {
			weiboMessage.textObject = buildTextObject(content);
		}
		if (drawable != null) {
			weiboMessage.imageObject = buildImageObject(drawable);
		}

		SendMultiMessageToWeiboRequest message = new SendMultiMessageToWeiboRequest();
		message.transaction = String.valueOf(System.currentTimeMillis());
		message.multiMessage = weiboMessage;

		weiboApi.sendRequest(message);
	}

	private ImageObject buildImageObject(Drawable drawable) {
		ImageObject imageObject = new ImageObject();
		// The drawable must be a BitmapDrawable, or this cast throws ClassCastException.
		imageObject.setImageObject(((BitmapDrawable) drawable).getBitmap());
		return imageObject;
	}

	private TextObject buildTextObject(String content) {
		TextObject textSource = new TextObject();
		textSource.text = content;
		return textSource;
	}

	private void shareWeiboSingleMessage(String content, Drawable drawable) {
		WeiboMessage weiboMessage = new WeiboMessage();

		if (!content.equals("")) {
			weiboMessage.mediaObject = buildTextObject(content);
		}
		// A single message holds one media object, so when both text and image are given the image
		// replaces the text.
		if (drawable != null) {
			weiboMessage.mediaObject = buildImageObject(drawable);
		}

		SendMessageToWeiboRequest message = new SendMessageToWeiboRequest();
		message.transaction = String.valueOf(System.currentTimeMillis());
		message.message = weiboMessage;

		weiboApi.sendRequest(message);
	}

	private void registerWxApi() {
		// Uses the app id from WXEntryActivity for both creation and registration; the share and
		// open methods call this the first time wxApi is null.
		wxApi = WXAPIFactory.createWXAPI(appContext,
				WXEntryActivity.getAppId(), false);

		wxApi.registerApp(WXEntryActivity.getAppId());
	}

	public void openWeChat() {
		if (wxApi == null) {
			registerWxApi();
		}
		wxApi.openWXApp();
	}

	public void setCallback(ShareCallback callback) {
		this.callback = callback;
	}

	public void shareImage(String content, Bitmap bitmap, boolean shareToTimeline) {
		shareImageWithDescription(content, bitmap, null, shareToTimeline);
	}

	public void shareImageWithDescription(String content, Bitmap bitmap,
			String description, boolean shareToTimeline) {

		if (wxApi == null) {
			registerWxApi();
		}

		WXImageObject imageObject = new WXImageObject(bitmap);

		final WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imageObject;

		// compressThumbnail recycles the bitmap passed in, so the caller's bitmap is unusable
		// after sharing.
		msg.thumbData = compressThumbnail(bitmap, 32);

		if (description != null) {
			msg.description = description;
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		// Timeline posts to Moments; otherwise the message goes to a chat session.
		req.scene = shareToTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
	}

	private byte[] compressThumbnail(Bitmap bitmap, int maxKb) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// This first encoding only measures the byte size; PNG ignores the quality value.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);

		// inSampleSize表示缩略图大小为原始图片大小的几分之一。
		// 若该值为3，则取出的缩略图的宽和高都是原始图片的1/3，图片大小就为原始大小的1/9。
		BitmapFactory.Options newOpts = new BitmapFactory.Options();

		newOpts.inJustDecodeBounds = false;
		int size=baos.toByteArray().length;
		// The sample size is the byte size over the limit, rounded up. 100000 bytes with maxKb 32
		// gives ceil(100000 / 32768) = 4, so the image is decoded at a quarter of each side.
		newOpts.inSampleSize = (int) Math.ceil((double) size / maxKb / 1024.0);
		// 超过上限时按采样率重新解码
		if (size> maxKb * 1024) {
			Bitmap thumbBitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, size, newOpts);
			// The input is recycled here, or at the end when no resampling happens, so it is never
			// usable after this method.
			bitmap.recycle();
			bitmap = thumbBitmap;
		}
		baos.reset();

		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		int options = 100;
		// If the lossless PNG still exceeds the limit, JPEG quality drops from 100 in steps of 10,
		// down to 0 at most, eleven tries. The last encoding is returned even if it is still over.
		while (baos.toByteArray().length > maxKb * 1024 && options >= 0) {
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}
		bitmap.recycle();
		return baos.toByteArray();
	}

	public void shareWebpage(String content, Bitmap bitmap, String description,
			String url, boolean shareToTimeline) {

		// 检查微信是否安装
		boolean isInstalled = isPackageInstalled(appContext, "com.tencent.mm");
		// Unlike the image share, this returns early with a short toast (duration 0 is
		// LENGTH_SHORT) when the WeChat client package is absent.
		if (!isInstalled) {
			Toast.makeText(appContext, "请先安装微信!", 0).show();
			return;
		}

		if (wxApi == null) {
			registerWxApi();
		}

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = content;
		msg.description = description;
		msg.thumbData = compressThumbnail(bitmap, 32);

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = shareToTimeline ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// The type followed by the current millisecond time, such as "img" plus the timestamp; a
		// null type gives the bare timestamp.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * 截取屏幕
	 * 
	 * @param activity
	 * @param needWater
	 *            是否需要贴图
	 */
	public static Bitmap captureScreen(Activity activity, boolean needWater) {
		// 获取decorview
		View rootView = activity.getWindow().getDecorView();
		// Building the drawing cache makes getDrawingCache return the rendered window; the cache
		// is destroyed before returning.
		rootView.setDrawingCacheEnabled(true);
		rootView.buildDrawingCache();

		// 获取bitmap
		Bitmap bitmap = rootView.getDrawingCache();
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

		int top = frame.top;// 状态栏高度
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight()- top;
		// If the crop would run past the cached bitmap, the whole bitmap height is taken from the
		// top instead, status bar included.
		if(top+height>bitmap.getHeight()){
			height=bitmap.getHeight();
			top=0;
		}
		// 去掉状态栏
		Bitmap b = Bitmap.createBitmap(bitmap, 0, top, width, height);
		if (needWater) {
			Bitmap waterMark = ((BitmapDrawable) activity.getResources().getDrawable(
					R.drawable.logo_water)).getBitmap();
			// 把bitmap绘制到canvas上
			Canvas canvas = new Canvas(b);
			Paint paint = new Paint();
			// 居中绘制水印
			canvas.drawBitmap(waterMark, width/2 - waterMark.getWidth()/2, height/2-  waterMark.getHeight()/2, paint);
			rootView.destroyDrawingCache();
		}
		// 释放内存
		rootView.destroyDrawingCache();
		return b;
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		boolean installed = false;
		PackageInfo packageInfo = null;
		try {
			// getPackageInfo throws NameNotFoundException for an absent package; catching it
			// leaves packageInfo null, which reads as not installed.
			packageInfo = context.getPackageManager().getPackageInfo(
					packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {

		}
		if (packageInfo != null) {
			installed = true;
		} else {
			installed = false;
		}
		return installed;
	}

}
