package com.android.thinkive.framework.storage;

/** Key-value storage of the framework (memory or database), plain or AES-encrypted. */
public interface IStorage {
    void saveData(String key, String value);

    String loadData(String key);

    void removeData(String key);

    void clear();

    void saveEncryptData(String key, String value);

    String getDecryptData(String key);
}
