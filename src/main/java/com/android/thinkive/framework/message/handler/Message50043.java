/*
 * Handles message 50043. It reads the value stored locally under the requested key and can
 * AES-encrypt and Base64-encode that value with the framework key. The value goes back in a
 * one-element result array, nested as JSON when it parses as JSON. A missing or empty key gets
 * error -5004201.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.storage.DatabaseStorage;
import com.android.thinkive.framework.util.AESUtil;
import com.android.thinkive.framework.util.Constant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息50043：根据字段名获取本地写入字段
 */
public class Message50043 implements IMessageHandler {

	@Override
	public String handlerMessage(final Context context, final AppMessage appMessage) {
		final JSONObject content = appMessage.getContent();
		final String key = content.optString("key");
		String isEncrypt = content.optString("isEncrypt","0");
		String returnMsg;
		if (TextUtils.isEmpty(key)) {
			returnMsg = MessageManager.getInstance().buildMessageReturn(-5004201,
					"字段名不能为空", null);
		} else {
			final DatabaseStorage db = new DatabaseStorage(context);
			String value = db.getDecryptData(key);
			// Only the exact string "1" turns encryption on; the default "0" returns the decrypted
			// plaintext. If encryption throws, the exception is only printed and value keeps the
			// plaintext.
			if(!TextUtils.isEmpty(isEncrypt) && isEncrypt.equals("1")){
				try{
					// Base64.DEFAULT breaks long output into lines and ends it with a newline, so
					// the returned ciphertext can contain line breaks.
					value = Base64.encodeToString(AESUtil.encrypt(value.getBytes(),Constant.AES_KEY.getBytes()),Base64.DEFAULT);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			JSONArray resultJA = new JSONArray();
			JSONObject jsonObject = new JSONObject();
            try {
                // Object is tried before array. For example, {"a":1} is nested as an object, [1,2]
                // as an array, and abc stays a string, so the caller receives [{"value":...}].
                if(!TextUtils.isEmpty(value)){
                    if(isJsonObject(value)){
                        jsonObject.put("value",new JSONObject(value));
                    }else if(isJsonArray(value)){
                        jsonObject.put("value",new JSONArray(value));
                    }else {
                        jsonObject.put("value",value);
                    }
                }else{
                    // With org.json, putting a null value removes the key, so a null stored value
                    // yields [{}] while an empty string yields [{"value":""}].
                    jsonObject.put("value",value);
                }
                resultJA.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            returnMsg = MessageManager.getInstance().buildMessageReturn(1, null,
					resultJA);
		}

		return returnMsg;
	}

    /**
     * This method and isJsonArray test by attempting a full parse and treating a JSONException as
     * false, so a matching value is parsed twice.
     */
    private boolean isJsonObject(String content){
        try{
            new JSONObject(content);
            return true;
        }catch(JSONException ex){
            return false;
        }
    }

    private boolean isJsonArray(String content){
        try {
            new JSONArray(content);
            return true;
        } catch (JSONException ex) {
            return false ;
        }
    }

}
