package com.android.thinkive.framework.speed;

/** Told when a server's hand-picked address mode is turned on or off. */
public interface OnManualModeChangedListener {

    void onMode(String urlName, boolean isManualMode);
}
