/*
 * Stand-in for the AnyChat Core SDK (com.bairuitech.anychat, vendor jar + native libraries that no
 * registry serves): the called members only. It plays a video server with no agent: connect, login
 * and enter-room succeed (answers posted on the main thread), nobody else is in the room unless a
 * run/test puts an agent there (AnyChatCoreSDK.agentUserId / agentSends), no video flows, sent
 * text/buffers are dropped.
 */
package com.bairuitech.anychat;

import android.view.SurfaceHolder;

/** The SDK's Java camera capture (driver 3): the local preview surface's callback; no camera runs here. */
public class AnyChatCameraHelper implements SurfaceHolder.Callback {
    private int mCamera;

    public int GetCameraNumber() {
        return 2;
    }

    public void SelectVideoCapture(int index) {
        mCamera = index;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
