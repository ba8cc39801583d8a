package com.android.thinkive.framework.speed;

/** Told the time one address took to answer (HTTP or ping speed thread). */
public interface IOnHttpSpeedThreadResponse {

    void onResponse(String address, long spentMillis);
}
