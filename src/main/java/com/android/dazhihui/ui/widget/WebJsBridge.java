/*
 * Exposes methods to JavaScript in a MyWebVeiw page and answers by loading javascript: URLs that
 * call a named result function on the page. WebView runs bridge methods off the UI thread, so each
 * reply and the share popup are posted through activity.runOnUiThread. Account login either opens
 * a login route and waits for onLoginResult through AccountSessionManager, or sends a trade query
 * whose reply reaches handleResponse, netException or handleTimeout and is matched against
 * accountRequest. getDZHAppLeaveMarkInfo RSA-decodes key data from the page, AES-encrypts device
 * details with a key built from it, then RSA-encrypts the bundle back to the page.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.db.AppSettings;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.helper.RedirectRouter;
import com.android.dazhihui.ui.delegate.helper.RedirectServiceData;
import com.android.dazhihui.ui.delegate.screen.MobileLoginNew;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.session.AccountSessionManager;
import com.android.dazhihui.ui.session.AccountSessionManager.SessionListener;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.RsaCipher;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.util.WeChatShare;
import com.android.dazhihui.R;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 此类是用于web和native之间的桥接.<br>
 * 功能：1.进行登录注册，login by Account。
 *		2.进行分享操作。
 */
public class WebJsBridge implements View.OnClickListener, RequestListener, SessionListener{
	/** 登录参数 **/
	public static String loginParam = "";
	/** 分享参数 **/
	String shareContent = ""; 
	/** 登录请求 **/
	private TradeRequest accountRequest;
	/**
	 * Host activity: it provides the UI thread for every reply, the assets holding the leave-mark
	 * key, and the screen that closeDZHWebView finishes.
	 */
	Activity activity;
	MyWebVeiw webView;
	/**
	 * Created on the first toggleSharePopup and reused afterwards, so it stays null until the page
	 * first asks to share.
	 */
	PopupWindow sharePopup = null;
	View sharePopupView;
	
	public WebJsBridge(Activity activity, MyWebVeiw webView) {
		this.activity = activity;
		this.webView = webView;
	}
	
	/**js接口：evokeDZHWTAccountLogin
	 * 功能：进行登录操作,登成功获取用户信息，就OK
	 * @wapreturn evokeDZHWTAccountLoginResult(result) 
	 * result 格式为 "1,账号"
	 * **/
	@JavascriptInterface
	public void evokeDZHWTAccountLogin(String loginParam){
		// Stored in the static field, so it is shared by every bridge instance. Nothing in this
		// class reads it back.
		WebJsBridge.loginParam = loginParam;
		// Not logged in: register this bridge so onLoginResult is called when login finishes, then
		// choose a login route.
		if(!TradeSession.isLoggedIn()){
			AccountSessionManager.getInstance().setListener(this);
			Intent intent = new Intent();
			// Saved login info counts only with at least two entries, the first exactly 11
			// characters and the second non-empty. In that case the session login starts directly,
			// with the bundle handed to AccountSessionManager instead of an Intent.
			if(AppSettings.mobileLoginInfo != null && AppSettings.mobileLoginInfo.length >= 2 && AppSettings.mobileLoginInfo[0].length() == 11 && !AppSettings.mobileLoginInfo[1].equals("")){		
				Bundle bundle = new Bundle();
				bundle.putBoolean("isfromlogin", true);
				AccountSessionManager.getInstance().setLoginBundle(bundle);
				TradeSession.startLogin(this.activity);
			}
			else{				
				// Otherwise the phone login screen opens, with the same isfromlogin flag passed as
				// an Intent extra. The Intent created above is used only on this branch.
				Bundle bundle = new Bundle();
				bundle.putBoolean("isfromlogin", true);
				intent.putExtras(bundle);
				intent.setClass(this.activity,MobileLoginNew.class);
				this.activity.startActivity(intent);
			}	
		}else {
			// Already logged in: send a query carrying the session key under field 6183, then
			// request account info, which comes back through handleResponse.
			TradeSession.send(TradeSession.createQuery(null).put("6183", TradeSession.getSessionKey()));
			sendAccountRequest();
		}
	}
	
	/**js接口：evokeDZHAlipayPayment
	 * 功能：调用支付宝进行付款操作
	 */
	@JavascriptInterface
	public void evokeDZHAlipayPayment(String info){
		Bundle bundle = new Bundle();
		bundle.putString("info", info);
		// RedirectRouter picks the action from code 5022 and receives the raw info string in the
		// bundle under "info". No result is sent back to the page from here.
		RedirectRouter.resolveIntent(new RedirectServiceData(5022, null, activity, webView, bundle));		
	}

	/**
	 * 分享调用 
	 */
	@JavascriptInterface
	public void evokeDZHShare(String params){
		// Posted to the UI thread because it touches views. shareContent, set just below, is the
		// text onClick later passes to the share helper.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				toggleSharePopup();
			}
		});
		this.shareContent = params;
		// Each call replaces the helper's callback. All three handlers are empty, so the outcome
		// of a share is not reported to the page.
		WeChatShare.getInstance(this.activity).setCallback(new com.android.dazhihui.util.WeChatShare.ShareCallback() {
			@Override
			public void shareSuccess() {
				//分享成功
			}
			@Override
			public void shareFaild() {
				//分享失败
			}
			@Override
			public void cancel() {
				// 分享取消
			}
		});
	}
	
	/**
	 * 跳转到分时页面
	 */
	@JavascriptInterface
	public void jumpDZHMinuteView(String code) {
		// A null or empty code opens no stock screen, but the reply below is still sent.
		if (!TextUtils.isEmpty(code)) {
			// The StockVo is built from the code alone, and the code also travels in the bundle
			// under "code".
			StockVo startStock = new StockVo("", code, 1, false);
			// 构造传递的参数
			Bundle bundle = new Bundle();
			bundle.putString("code", code);
			StockNavigator.openStock(activity, startStock, bundle);
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Replies with "1" through getDZHDownLoadURLResult, the same page function that
				// getDZHDownLoadURL uses.
				webView.loadUrl(String.format("javascript:getDZHDownLoadURLResult('%s')", "1"));
			}
		});
	}
	
	/**
	 * 获取APP的下载地址链接
	 */
	@JavascriptInterface
	public void getDZHDownLoadURL() {
		activity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	// The reply is "1," followed by a fixed address string. Nothing is computed.
	        	webView.loadUrl(String.format("javascript:getDZHDownLoadURLResult('%s')", "1,http://www.baidu.com"));
	        }
        });
	}
	
	/**js接口：getDZHAppLeaveMarkInfo
	 * 功能：获取离开时的标记信息，经过RSA、AES两重加密，以json形式返回<br>解密过程中的AES的key由服务端返回keyEncryptString和APP内部生成keyRandomString拼接而成
	 * @wapreturn getDZHAppLeaveMarkInfoResult(string) 
	 */
	@JavascriptInterface
	public void getDZHAppLeaveMarkInfo(final String encryptedKeyInfo ) {
		
		// Both stay empty if the asset cannot be read or decoding throws. An empty
		// publicKeyEncrypt then fails the JSON parse below, and the page gets an empty result.
		String publicKeyString = "";//公钥
		String publicKeyEncrypt = "";//公钥解密后的字符串
		// The PEM asset is read line by line and joined without line breaks, so the key text given
		// to RsaCipher contains no newlines.
		try (InputStream in = activity.getAssets().open("public_2048Key_leaveMark.pem")) {
			StringBuilder sb = new StringBuilder();
			BufferedReader varreader = new BufferedReader(new InputStreamReader(in));
			String buff = "";
			while ((buff = varreader.readLine()) != null) {
				sb.append(buff);
			}
			publicKeyString = sb.toString();
			//解密传入参数，得到key
			publicKeyEncrypt = new String(RsaCipher.decryptWithPublicKey(encryptedKeyInfo.trim().getBytes(), publicKeyString));						
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		String keyEncryptString = "";
		String keyRandomString = "";
		String serverTime = "";
		try {
			// A missing field or malformed text ends the call here, with an empty string sent to
			// the page.
			JSONObject allData = new JSONObject(publicKeyEncrypt);
			String serverKey = allData.getString("keyEncryptString");
			serverTime = allData.getString("serverTime");
			// The AES key is the server part plus the first 8 hex characters of a fresh random
			// key. For example, an 8-character server part gives 16 characters, exactly what
			// padTo16Bytes keeps.
			keyRandomString = generateKeyHex();
			keyRandomString = keyRandomString.substring(0, 8);
			keyEncryptString = serverKey + keyRandomString;
		} catch (JSONException e) {
			e.printStackTrace();
			postLeaveMarkResult("");
			return;
		}	
		// The phone number is the first saved login entry, or empty when none is saved.
		String mpn = "";
		if(AppSettings.mobileLoginInfo != null && AppSettings.mobileLoginInfo.length > 0){
			mpn = AppSettings.mobileLoginInfo[0];
		}
		
		String version = ServerConnectionManager.getInstance().getVersionName();
		
		// MIP is always empty and OSV is always "android". UUID falls back to empty when the
		// device id is null.
		JSONObject allMPN = new JSONObject();
		try {
			allMPN.put("MPN", mpn);
			allMPN.put("MIP", "");
			allMPN.put("MAC", TradeSession.getMacAddress());
			allMPN.put("UUID", TradeSession.getDeviceId()==null? "":TradeSession.getDeviceId());
			allMPN.put("IMSI", TradeSession.getImsi());
			allMPN.put("OSV", "android");
			allMPN.put("VER", version);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String la = null;
		try {
			// The same string serves as both AES key and IV. If encryption throws, la stays null,
			// and put with a null value leaves markInfo out of the JSON.
			la = aesEncrypt(allMPN.toString(), keyEncryptString, keyEncryptString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		JSONObject allData = new JSONObject();
		try {
			allData.put("markInfo", la);
			allData.put("ServerTime", serverTime);
			// keyRandomString is sent in plain form inside the payload, so the receiver can
			// rebuild the AES key from its own server part plus these 8 characters.
			allData.put("keyRandomString", keyRandomString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Android's JSONObject writes "/" as "\/", and Base64 text contains "/". Stripping
		// backslashes restores those characters before RSA encryption.
		String log2 = allData.toString().replace("\\", "");
		String EncryptString ="";
		try {
			// If encryption throws, EncryptString stays empty and the page receives an empty
			// string.
			EncryptString = RsaCipher.encryptWithPublicKey(log2, publicKeyString);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		postLeaveMarkResult(EncryptString);
	}	

	/** Hands the result of getDZHAppLeaveMarkInfo to the page's getDZHAppLeaveMarkInfoResult, on the UI thread. */
	private void postLeaveMarkResult(final String result) {
		activity.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	// The result is inserted between single quotes exactly as given.
		    	webView.loadUrl(String.format("javascript:getDZHAppLeaveMarkInfoResult('%s')", result));
		    }
		});
	}
	
	/**js接口：closeDZHWebView
	 * 功能：关闭当前页面 JS参数解析：closeDZHWebView()
	 * @wapreturn closeDZHWebViewResult(returnID) 
	 * returnID 事件返回编号, 目前 closeDZHWebView 调用的 Result 编号为 1
	 */
	@JavascriptInterface
	public void closeDZHWebView() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {		
				// The page callback is queued before finish(), and both run on the UI thread.
				webView.loadUrl(String.format("javascript:closeDZHWebViewResult('%s')", "1"));	
				activity.finish();
			}
		});		
	}
	
	/**
	 * 切换分享窗体
	 * */
	public void toggleSharePopup(){
		// The popup, its content view and its four click listeners are built once. Later calls
		// only show or dismiss it.
		if (sharePopup == null) {
			sharePopup = new PopupWindow(activity);
			sharePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			sharePopup.setFocusable(true);
			sharePopup.setOutsideTouchable(true);
			sharePopupView = (LinearLayout) LayoutInflater.from(activity).inflate(
					R.layout.popupwindow_share_new, null, false);
			TextView shareWeixing = (TextView) sharePopupView.findViewById(R.id.shareWeixing);
			TextView shareWeixingPengyou = (TextView) sharePopupView.findViewById(R.id.sharePengyou);
			TextView shareWeibo = (TextView) sharePopupView.findViewById(R.id.shareWeiBo);
			TextView cancelView = (TextView) sharePopupView.findViewById(R.id.cancelView);
			// This is the only line that makes the weibo entry visible, and it is skipped when the
			// market flag is 8646.
			if(AppConfig.getMarketFlag() != 8646){ //特定渠道不显示微博分享
				shareWeibo.setVisibility(View.VISIBLE);
			}
			shareWeixing.setOnClickListener(this);
			shareWeixingPengyou.setOnClickListener(this);
			shareWeibo.setOnClickListener(this);
			cancelView.setOnClickListener(this);
			sharePopup.setContentView(sharePopupView);
			sharePopup.setWidth(LayoutParams.FILL_PARENT);
			sharePopup.setHeight(LayoutParams.WRAP_CONTENT);
			sharePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		// Each call flips the state, so the same method both opens and closes the popup.
		if (sharePopup.isShowing()) {
			sharePopup.dismiss();
		} else {
			// Anchored at the bottom centre of the WebView, at full parent width.
			sharePopup.showAtLocation(webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}
	
	@Override
	public void onClick(View v) {
		  // Both chat branches check that the package is installed, capture the current activity's
		  // screen and share shareContent. The last argument is false for a single friend and true
		  // for the moments feed.
		  int i = v.getId();
          if (i == R.id.shareWeixing) {// 发送给朋友
          	// 分享微信
					if (!WeChatShare.isPackageInstalled(activity,"com.tencent.mm")) {
						Toast.makeText(activity, "请先安装微信",Toast.LENGTH_SHORT).show();
						return;
					}
					// The capture is of the activity that ActivityTracker reports as current,
					// which may not be this bridge's activity.
					Bitmap capturedBitmap = WeChatShare.captureScreen(ActivityTracker.getInstance().getCurrentActivity(), false);
					BitmapDrawable drawable = new BitmapDrawable(capturedBitmap);
					Bitmap bm = drawable.getBitmap();
					WeChatShare.getInstance(activity).shareWebpage("样例金融", bm, "样例金融",shareContent, false);
					sharePopup.dismiss();
				}else if (i == R.id.sharePengyou) {// 分享到朋友圈
					if (!WeChatShare.isPackageInstalled(activity,"com.tencent.mm")) {
						Toast.makeText(activity, "请先安装微信",Toast.LENGTH_SHORT).show();
						return;
					}
					Bitmap capturedBitmap = WeChatShare.captureScreen(ActivityTracker.getInstance().getCurrentActivity(), false);
					BitmapDrawable drawable = new BitmapDrawable(capturedBitmap);
					Bitmap bm = drawable.getBitmap();
				    WeChatShare.getInstance(activity).shareWebpage("样例金融", bm,"样例金融", shareContent, true);
					sharePopup.dismiss();
				}else if (i == R.id.shareWeiBo) {// 微博
					Bitmap capturedBitmap = WeChatShare.captureScreen(ActivityTracker.getInstance().getCurrentActivity(), false);
					BitmapDrawable drawable = new BitmapDrawable(capturedBitmap);
					WeChatShare.getInstance(activity).shareToWeibo("示范应用",drawable);
				}else if (i == R.id.cancelView) {// 关闭
					// Cancel closes the popup through toggleSharePopup, because the popup is
					// showing whenever its buttons can be clicked.
					toggleSharePopup();
				} 
	}
	
	/**
	 * 生成随机AES密钥，返回其十六进制字符串
	 * @return 密钥的十六进制字符串
	 */
	private String generateKeyHex() {
		// Produces a random 128-bit AES key, which is 16 bytes and so 32 hex characters.
		// getDZHAppLeaveMarkInfo keeps only the first 8 characters, which is 4 bytes.
		KeyGenerator kgen = null;
		try {
			kgen = KeyGenerator.getInstance("AES");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		kgen.init(128);
		SecretKey skey = kgen.generateKey();
		byte[] raw = skey.getEncoded();
		return bytesToHex(raw);
	}

	/**
	 * Integer.toHexString sign-extends negative bytes, so (byte)0xAB gives "ffffffab" and
	 * substring(6) keeps "ab". A single digit such as "a" gets a leading zero. Each byte therefore
	 * yields exactly two hex characters.
	 */
	public static String bytesToHex(byte[] bytes) {
		int l = bytes.length;
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < l; i++) {
			String s = Integer.toHexString(bytes[i]);
			if (s.length() > 3) {
				hex.append(s.substring(6));
			} else {
				if (s.length() < 2) {
					hex.append("0" + s);
				} else {
					hex.append(s);
				}
			}
		}
		return hex.toString();
	}


	 /**
    * AES加密
    * @param req
    * @param keyStr
    * @param ivStr
    * @return 加密结果字符串
	 * @throws BadPaddingException 
	 * @throws IllegalBlockSizeException 
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidKeyException 
	 * @throws InvalidAlgorithmParameterException 
	 * @throws UnsupportedEncodingException 
    */
	public static String aesEncrypt(String req, String keyStr, String ivStr) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
	  // Returns null when the key or IV is null, or when either is not 16 characters after
	  // padding. A multi-byte character pads to 16 bytes but fewer than 16 characters, so it also
	  // leads to null.
	  String str = null;
	  
	  if (keyStr != null && ivStr != null) {
			keyStr = padTo16Bytes(keyStr);
			ivStr = padTo16Bytes(ivStr);		
			if(keyStr.length() == 16 && ivStr.length() == 16){
				byte[] byteContent = req.getBytes("utf-8");
			    
			    SecretKeySpec skeySpec = new SecretKeySpec(keyStr.getBytes("utf-8"), "AES");
			    
			    AlgorithmParameterSpec iv = new IvParameterSpec(ivStr.getBytes("utf-8"));
			    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// 创建密码器
			    cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
			    byte[] encrypted = cipher.doFinal(byteContent);
			    // NO_WRAP keeps the Base64 output on one line, so it can be embedded in JSON and
			    // JavaScript strings.
			    str = Base64.encodeToString(encrypted, Base64.NO_WRAP);	    
		    } 		
	  }
		return str;
	}
	
	/**
	 * Works like aesEncrypt in reverse. The input is Base64-decoded with DEFAULT flags. Any
	 * failure, such as bad Base64, a wrong key or bad padding, yields null. The result is decoded
	 * with the platform charset.
	 */
	public static String aesDecrypt(String req, String keyStr, String ivStr) {
		String str = null;
	   
	   if (keyStr != null && ivStr != null) {
		   try {
			   keyStr = padTo16Bytes(keyStr);
			   ivStr = padTo16Bytes(ivStr);
			   if(keyStr.length() == 16 && ivStr.length() == 16){
		   		   byte[] raw = keyStr.getBytes("utf-8");
		   		   SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		   	       Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				   AlgorithmParameterSpec iv = new IvParameterSpec(ivStr.getBytes("utf-8"));
				   cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
				   byte[] decrypted = cipher.doFinal(Base64.decode(req, Base64.DEFAULT));
				   str = new String(decrypted);
			   }				
		   } catch (Exception e) {	  	
		   }
	   }        
     return str;
	}
	/** 
	 * 内部辅助函数，保证密钥与IV为16字节，多出截取，少的用空格补足
	 *  
	 * @param str 
	 * @return 
	 */  
	  public static String padTo16Bytes(String str) {
	       // Byte counts use the platform default charset. Strings over 16 bytes are trimmed
	       // first, then spaces fill up to 16. For example, "abc" (3 bytes) gets 13 spaces.
	       int byteCount = str.getBytes().length;
	       if(str != null && byteCount > 16){
	    	   str = truncateTo16Bytes(str);
	       }
	       String result = "";
		   // Truncation can end below 16 bytes when a multi-byte character is dropped. For
		   // example, 15 ASCII characters plus one 3-byte character (18 bytes) become 15 bytes,
		   // plus one space.
		   int space = 16 - str.getBytes().length;
		   for(int i = 0; i < space; i++){
			   result += " ";
		   }
		   str = str + result;
	       return str;  
	   }  
	  
	  /** 
		 * 内部辅助函数,保证长度不超过16字节,多出截取
		 *  
		 * @param str 
		 * @return 
		 */  
		  public static String truncateTo16Bytes(String str) {
		       int byteCount = str.getBytes().length;
		       // Drops one trailing char at a time until the byte length is 16 or less, so the
		       // result can be shorter than 16 bytes.
		       while (byteCount > 16) {  
		           str = str.substring(0, str.length() - 1);  
		           byteCount = str.getBytes().length;  
		       }  		  
		       return str;  
		   } 
	
	public void sendAccountRequest() {
		// Query 22036 with field 1026 set to 0, sent as a single packet. The request is kept so
		// the callbacks can tell this reply apart from others.
		QueryResult result = TradeSession.createQuery("22036").put("1026", 0);
		Packet[] packets = new Packet[1];
		packets[0] = new Packet(result.build());
		accountRequest = new TradeRequest(packets);
		accountRequest.setListener(this);
		NetworkManager.getInstance().sendRequest(accountRequest);
	}
	
	@Override
	public void onLoginResult(String loginMsg) {
		// An empty message leads to an account query, whose reply reaches the page later. Any
		// other message goes to the page at once as "1," plus the message.
		if (TextUtils.isEmpty(loginMsg)) {
			sendAccountRequest();
		} else {
			final String str = "1," + loginMsg;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(String.format("javascript:evokeDZHWTAccountLoginResult('%s')", str));
				}
			});
		}
	}
	
	@Override
	public void handleResponse(Request2 request, Response2 response2) {
		Packet packet = ((TradeResponse) response2).getPacket();
		// The reply is parsed only when showFailToastIfNull returns true. Otherwise this method
		// sends nothing to the page.
		if (Packet.showFailToastIfNull(packet,ActivityTracker.getInstance().getCurrentActivity())) {
			QueryResult result = QueryResult.parse(packet.getData());
			// Only the latest accountRequest is answered. A newer sendAccountRequest replaces the
			// reference, so replies to older requests are ignored.
			if (request == accountRequest) {
				if (result.isSuccess() && result.getRowCount() != 0) {
					// The account is read from column 6227 of the first row. With no rows, or an
					// unsuccessful result, the page gets "1," with an empty account.
					final String str = "1," + result.getString(0, "6227");
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl(String.format("javascript:evokeDZHWTAccountLoginResult('%s')", str));
						}
					});
				} else {
					// 没有账户信息
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl(String.format("javascript:evokeDZHWTAccountLoginResult('%s')", "1,"));
						}
					});
				}
			}
		}
	}
	
	@Override
	public void netException(Request2 request, Exception e) {
		// A network failure on the account query sends the same "1," reply as an empty result.
		// Failures of other requests are ignored.
		if (request == accountRequest) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(String.format("javascript:evokeDZHWTAccountLoginResult('%s')", "1,"));
				}
			});
		}
	}
	
	@Override
	public void handleTimeout(Request2 request) {
		// A timeout of the account query is answered like a network failure, with "1," and no
		// account.
		if (request == accountRequest) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(String.format("javascript:evokeDZHWTAccountLoginResult('%s')", "1,"));
				}
			});
		}
	}
}
