package com.android.thinkive.framework.speed;

/** Told that one address did not answer (HTTP or ping speed thread). */
public interface IOnHttpSpeedThreadFailedResponse {

    void onFailed(String address);
}
