/*
 * Stores a key/value pair from the message content in database storage opened with the caller's
 * context, encrypted or plain, and returns 1, or -5004201 when the key is empty.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.storage.DatabaseStorage;
import com.android.thinkive.framework.storage.IStorage;

import org.json.JSONObject;

/**
 * 保存字段信息
 */
public class Message50042 implements IMessageHandler {

	@Override
	public String handlerMessage(Context context, AppMessage appMessage) {
		String result;

		JSONObject content = appMessage.getContent();
		String key = content.optString("key");
		String value = content.optString("value");
		String isEncrypt = content.optString("isEncrypt", "0");

		if (TextUtils.isEmpty(key)) {
            result = MessageManager.getInstance().buildMessageReturn(-5004201, "字段名不能为空", null);
		} else {
			IStorage databaseStorage = new DatabaseStorage(context);
			// A missing or empty isEncrypt saves plain, and any other value than "0" encrypts. A
			// missing value is saved as "".
			if (!TextUtils.isEmpty(isEncrypt) && !isEncrypt.equals("0")) {
				databaseStorage.saveEncryptData(key, value);
			} else {
				databaseStorage.saveData(key, value);
			}
			result = MessageManager.getInstance().buildMessageReturn(1, null, null);
		}

		return result;
	}

}
