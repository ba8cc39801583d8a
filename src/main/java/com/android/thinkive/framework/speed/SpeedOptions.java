package com.android.thinkive.framework.speed;

/**
 * Options of one speed run: only show the results (no station switch), or a test started by the
 * reconnection thread.
 */
public class SpeedOptions {

    private static SpeedOptions sInstance;

    public boolean isOnlySpeed;
    public boolean isAutoRoute;

    public static synchronized SpeedOptions getInstance() {
        if (sInstance == null) {
            sInstance = new SpeedOptions();
        }
        return sInstance;
    }

    public void clear() {
        isOnlySpeed = false;
        isAutoRoute = false;
    }
}
