/*
 * Reads a value from memory storage by key and returns it as a one-element array holding {"value":
 * ...}; an empty key gives -5004001. The stored value is always read decrypted. When isEncrypt is
 * exactly "1", the value is encrypted again with AES and Base64 before it is returned.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.storage.MemoryStorage;
import com.android.thinkive.framework.util.AESUtil;
import com.android.thinkive.framework.util.Constant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取字段信息
 *
 */
public class Message50041 implements IMessageHandler {

	@Override
	public String handlerMessage(Context context, AppMessage appMessage) {
		String result;
		
		JSONObject content = appMessage.getContent();
		String key = content.optString("key");
		String isEncrypt = content.optString("isEncrypt","0");
		if (TextUtils.isEmpty(key)) {
			result = MessageManager.getInstance().buildMessageReturn(-5004001, "字段名不能为空", null);
		} else {
			MemoryStorage memoryStorage = new MemoryStorage();
			String value = memoryStorage.getDecryptData(key);
			// Only "1" triggers encryption here, unlike the save handler. Base64.DEFAULT inserts
			// line breaks into the output. If value is null, getBytes throws, the exception is
			// caught, and value stays null.
			if(!TextUtils.isEmpty(isEncrypt)&&isEncrypt.equals("1")){
				try {
					value = new String(Base64.encodeToString(
							AESUtil.encrypt(value.getBytes(),
									Constant.AES_KEY.getBytes()), Base64.DEFAULT));
				} catch (Exception e) {
					e.printStackTrace();
				} 
			} 
			
			JSONArray dataJsonArray = new JSONArray();
			JSONObject resultJsonObject = new JSONObject();
            try {
            	// Text that parses as a JSON object or array is embedded as structure rather than
            	// as a string. For example, a stored {"a":1} returns {"value":{"a":1}}. A null or
            	// empty value becomes "".
            	if(!TextUtils.isEmpty(value)){
            		if(isJsonObject(value)){
            			resultJsonObject.put("value", new JSONObject(value));
                	}else if(isJsonArray(value)){
                		resultJsonObject.put("value", new JSONArray(value));
                	}else{
                		resultJsonObject.put("value", value);
                	}
            	}else{
            		resultJsonObject.put("value",value==null?"":value);
            	}
            	
				dataJsonArray.put(resultJsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			result = MessageManager.getInstance().buildMessageReturn(1, null, dataJsonArray);
		}

		return result;
	}
	
	/**
	 * Returns true when the string can be parsed as a JSONObject; isJsonArray does the same for
	 * arrays.
	 */
	private boolean isJsonObject(String json) {
		try {
			new JSONObject(json);
		} catch (JSONException e) {
			return false;
		}
		return true;
	}

	private boolean isJsonArray(String json) {
		try {
			new JSONArray(json);
		} catch (JSONException e) {
			return false;
		}
		return true;
	}
}
