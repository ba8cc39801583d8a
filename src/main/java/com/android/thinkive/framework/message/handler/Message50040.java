/*
 * Stores a key/value pair from the message content in memory storage, encrypted or plain, and
 * returns 1, or -5004001 when the key is empty.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.storage.IStorage;
import com.android.thinkive.framework.storage.MemoryStorage;

import org.json.JSONObject;

/**
 * 保存字段信息
 */
public class Message50040 implements IMessageHandler {

    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        String result;
        JSONObject content = appMessage.getContent();
        String key = content.optString("key");
        String value = content.optString("value");
        String isEncrypt = content.optString("isEncrypt", "0");
        
        if (TextUtils.isEmpty(key)) {
            result = MessageManager.getInstance().buildMessageReturn(-5004001, "字段名不能为空", null);
		} else {
			IStorage memoryStorage = new MemoryStorage();
			// isEncrypt defaults to "0" when absent. Any other non-empty value, such as "1" or
			// "2", selects the encrypted save, while an explicit empty string saves plain. A
			// missing value is stored as "".
			if(!TextUtils.isEmpty(isEncrypt)&&!isEncrypt.equals("0")){
				memoryStorage.saveEncryptData(key, value);
			}else{
				memoryStorage.saveData(key, value);
			}
			
			result = MessageManager.getInstance().buildMessageReturn(1, null, null);
		}

		return result;
	}

}
