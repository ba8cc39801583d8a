/*
 * Stand-in for the AnyChat Core SDK (com.bairuitech.anychat, vendor jar + native libraries that no
 * registry serves): the called members only. It plays a video server with no agent: connect, login
 * and enter-room succeed (answers posted on the main thread), nobody else is in the room unless a
 * run/test puts an agent there (AnyChatCoreSDK.agentUserId / agentSends), no video flows, sent
 * text/buffers are dropped.
 */
package com.bairuitech.anychat;

import android.content.Context;

public class AnyChatSensorHelper {
    public void InitSensor(Context context) {
    }

    public void DestroySensor() {
    }
}
