package com.android.thinkive.framework.speed;

import java.util.List;

/** Results of a socket speed test, best first (null when the test was refused). */
public interface SpeedResponseListener {

    void onResponseSpeedTime(List<SocketSpeedThread.SocketSpeedResponse> speedResponses);
}
