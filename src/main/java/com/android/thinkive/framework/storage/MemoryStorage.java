/*
 * Keeps key-value strings in a static HashMap, so every instance shares one store that lives as
 * long as the class stays loaded. Encrypted values use the same Base64-wrapped AES scheme as the
 * database store.
 */
package com.android.thinkive.framework.storage;

import android.text.TextUtils;
import android.util.Base64;

import com.android.thinkive.framework.util.AESUtil;
import com.android.thinkive.framework.util.Constant;
import com.android.thinkive.framework.util.Log;

import java.util.HashMap;

/**
 * 透明存储层:内存实现
 */
public class MemoryStorage implements IStorage {
    /**
     * 存储的数据信息
     */
    private static HashMap<String, String> dataCache = new HashMap<>();

    @Override
    public String loadData(String key) {
        return dataCache.get(key);
    }

    @Override
    public void clear() {
        dataCache.clear();
    }

    @Override
    public void removeData(String key) {
        dataCache.remove(key);
    }

    @Override
    public String getDecryptData(String key) {
        String value = dataCache.get(key);
        // If Base64 decoding or decryption throws, the raw stored text comes back, which covers
        // plain values written by saveData.
        try {
            //需要解密
            value = new String(AESUtil.decrypt(Base64.decode(value, Base64.DEFAULT), Constant.AES_KEY.getBytes()));
        } catch (Exception e) {
            Log.w("MemoryStorage 尝试解密数据失败，直接返回源数据。");
        }
        return value;
    }

    @Override
    public void saveEncryptData(String key, String value) {
        // Empty keys are ignored, and an empty or null value is stored as "" without encryption.
        // If encryption throws, nothing is written and any earlier value for the key stays.
        if (!TextUtils.isEmpty(key)) {
            if (TextUtils.isEmpty(value)) {
                dataCache.put(key, "");
            } else {
                try {
                    byte[] encryptData = AESUtil.encrypt(value.getBytes(), Constant.AES_KEY.getBytes());
                    value = Base64.encodeToString(encryptData, Base64.DEFAULT);
                    dataCache.put(key, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void saveData(String key, String value) {
        // Null or empty keys are only logged and dropped.
        if (key != null && !TextUtils.isEmpty(key)) {
            // A null value is stored as "", so loadData returns null only for keys that were never
            // saved or have been removed.
            if (value == null) {
                value = "";
            }
            dataCache.put(key, value);
        } else {
            Log.w("error,save data key = null 0r key = empty");
        }
    }
}
