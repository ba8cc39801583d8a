package com.android.thinkive.framework.speed;

/**
 * Results of testing several http addresses: each address that answered (in the order they
 * answered) or failed, then once onAllFinish (some answered) or onAllFailed (none did).
 */
public interface IOnHttpSpeedResultListener {

    void onSuccess(String value);

    void onFailed(String value);

    void onAllFailed();

    void onAllFinish();
}
