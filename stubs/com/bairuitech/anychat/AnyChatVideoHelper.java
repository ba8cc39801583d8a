/*
 * Stand-in for the AnyChat Core SDK (com.bairuitech.anychat, vendor jar + native libraries that no
 * registry serves): the called members only. It plays a video server with no agent: connect, login
 * and enter-room succeed (answers posted on the main thread), nobody else is in the room unless a
 * run/test puts an agent there (AnyChatCoreSDK.agentUserId / agentSends), no video flows, sent
 * text/buffers are dropped.
 */
package com.bairuitech.anychat;

import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

public class AnyChatVideoHelper {
    private final List<SurfaceHolder> mHolders = new ArrayList<SurfaceHolder>();

    public int bindVideo(SurfaceHolder holder) {
        mHolders.add(holder);
        return mHolders.size() - 1;
    }

    public void SetVideoUser(int index, int userId) {
    }
}
