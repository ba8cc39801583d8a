/*
 * Stores key-value strings in the map table of the database from ThinkiveDatabase.getInstance,
 * with optional AES encryption whose ciphertext is kept as Base64 text. saveEncryptData and
 * getDecryptData form a pair: one writes Base64 of the AES result and the other reverses it, while
 * saveData and loadData move text unchanged.
 */
package com.android.thinkive.framework.storage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.android.thinkive.framework.db.ThinkiveDatabase;
import com.android.thinkive.framework.util.AESUtil;
import com.android.thinkive.framework.util.Constant;
import com.android.thinkive.framework.util.Log;

/**
 * 透明存储层:数据库实现
 */
public class DatabaseStorage implements IStorage {
    /**
     * 数据对象
     */
    private ThinkiveDatabase mJalvirexDatabase;

    public DatabaseStorage(Context context) {
        mJalvirexDatabase = ThinkiveDatabase.getInstance(context);
    }

    @Override
    public void saveEncryptData(String key, String value) {
        // Empty keys or values skip encryption and are inserted as given; if encryption throws,
        // the plain value is inserted too, so reads must accept both forms.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            try {
                byte[] encryptData = AESUtil.encrypt(value.getBytes(), Constant.AES_KEY.getBytes());
                value = Base64.encodeToString(encryptData, Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mJalvirexDatabase.insertMapData(key, value);
    }

    @Override
    public String getDecryptData(String key) {
        String value = mJalvirexDatabase.getMapData(key);
        // On any decode or decrypt failure the stored text is returned as is, so values saved by
        // saveData, or left plain above, still read back.
        try {
            //需要解密
            value = new String(AESUtil.decrypt(Base64.decode(value, Base64.DEFAULT), Constant.AES_KEY.getBytes()));
        } catch (Exception e) {
            Log.w("DatabaseStorage 尝试解密数据失败，直接返回源数据。");
        }
        return value;
    }

    @Override
    public String loadData(String key) {
        return mJalvirexDatabase.getMapData(key);
    }

    @Override
    public void removeData(String key) {
        mJalvirexDatabase.deleteMapData(key);
    }

    @Override
    public void saveData(String key, String value) {
        mJalvirexDatabase.insertMapData(key, value);
    }

    @Override
    public void clear() {
        mJalvirexDatabase.deleteAllMapData();
    }
}
