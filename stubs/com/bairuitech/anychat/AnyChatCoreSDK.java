/*
 * Stand-in for the AnyChat Core SDK (com.bairuitech.anychat, vendor jar + native libraries that no
 * registry serves): the called members only. It plays a video server with no agent: connect, login
 * and enter-room succeed (answers posted on the main thread), nobody else is in the room unless a
 * run/test puts an agent there (agentUserId; the agent's commands are played with agentSends), no
 * video flows, sent text/buffers are dropped.
 */
package com.bairuitech.anychat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AnyChatCoreSDK {
    private static AnyChatCoreSDK sInstance;
    private static final Map<Integer, Object> OPTIONS = new HashMap<Integer, Object>();

    public AnyChatSensorHelper mSensorHelper = new AnyChatSensorHelper();
    public static AnyChatCameraHelper mCameraHelper = new AnyChatCameraHelper();
    public AnyChatVideoHelper mVideoHelper = new AnyChatVideoHelper();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AnyChatBaseEvent mBaseEvent;
    private AnyChatTextMsgEvent mTextEvent;
    private AnyChatTransDataEvent mTransEvent;
    private int mUserId;
    private boolean mConnected;

    /** The agent (seat) user in every room, 0 = none (stand-in control, not SDK API). */
    public static volatile int agentUserId;

    /** Plays the agent sending a command buffer to the client (stand-in control, not SDK API). */
    public void agentSends(final String command) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTransEvent != null) {
                    byte[] buf = command.getBytes();
                    mTransEvent.OnAnyChatTransBuffer(agentUserId, buf, buf.length);
                }
            }
        });
    }

    public static synchronized AnyChatCoreSDK getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AnyChatCoreSDK();
        }
        return sInstance;
    }

    public static void SetSDKOptionInt(int option, int value) {
        OPTIONS.put(option, value);
    }

    public static void SetSDKOptionString(int option, String value) {
        OPTIONS.put(option, value);
    }

    public static int GetSDKOptionInt(int option) {
        Object v = OPTIONS.get(option);
        return v instanceof Integer ? (Integer) v : 0;
    }

    public void SetBaseEvent(AnyChatBaseEvent e) {
        mBaseEvent = e;
    }

    public void SetTextMessageEvent(AnyChatTextMsgEvent e) {
        mTextEvent = e;
    }

    public void SetTransDataEvent(AnyChatTransDataEvent e) {
        mTransEvent = e;
    }

    public void removeEvent(Object o) {
        if (mBaseEvent == o) {
            mBaseEvent = null;
        }
        if (mTextEvent == o) {
            mTextEvent = null;
        }
        if (mTransEvent == o) {
            mTransEvent = null;
        }
    }

    public int InitSDK(int osVersion, int flags) {
        return 0;
    }

    /**
     * Unlike the SDK, which opens a link to the server at ip:port, no network is touched here: the
     * connection is only marked open and success is posted to the base event on the main thread.
     */
    public int Connect(String ip, int port) {
        mConnected = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mBaseEvent != null) {
                    mBaseEvent.OnAnyChatConnectMessage(true);
                }
            }
        });
        return 0;
    }

    public int Login(String user, String password) {
        // The user id comes from the name's hash here rather than from a server: a name hashing to
        // -123456789 gives -56789 from the remainder, so the id is 56790, and the same name always
        // yields the same id in 1..100000.
        mUserId = Math.abs(String.valueOf(user).hashCode() % 100000) + 1;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mBaseEvent != null) {
                    mBaseEvent.OnAnyChatLoginMessage(mUserId, mConnected ? 0 : 100);
                }
            }
        });
        return 0;
    }

    public int EnterRoom(final int roomId, String password) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mBaseEvent != null) {
                    mBaseEvent.OnAnyChatEnterRoomMessage(roomId, 0);
                    mBaseEvent.OnAnyChatOnlineUserMessage(0, roomId);
                }
            }
        });
        return 0;
    }

    public int EnterRoomEx(String roomName, String password) {
        return EnterRoom(Math.abs(String.valueOf(roomName).hashCode() % 10000), password);
    }

    public int LeaveRoom(int roomId) {
        return 0;
    }

    public int Logout() {
        mConnected = false;
        return 0;
    }

    public void Release() {
        mBaseEvent = null;
        mTextEvent = null;
        mTransEvent = null;
        mConnected = false;
    }

    public int[] GetOnlineUser() {
        return agentUserId != 0 ? new int[]{agentUserId} : new int[0];
    }

    public int GetUserVideoWidth(int userId) {
        return 0;
    }

    public int GetUserVideoHeight(int userId) {
        return 0;
    }

    public int GetCameraState(int userId) {
        return 0;
    }

    public int QueryUserStateInt(int userId, int infoName) {
        return 0;
    }

    public String[] EnumVideoCapture() {
        return new String[0];
    }

    public int SelectVideoCapture(String device) {
        return 0;
    }

    public int SendTextMessage(int userId, int secret, String message) {
        return 0;
    }

    public int SetVideoPos(int userId, Object surface, int left, int top, int right, int bottom) {
        return 0;
    }

    public int TransBuffer(int userId, byte[] buf, int len) {
        return 0;
    }

    public int UserCameraControl(int userId, int open) {
        return 0;
    }

    public int UserSpeakControl(int userId, int open) {
        return 0;
    }
}
