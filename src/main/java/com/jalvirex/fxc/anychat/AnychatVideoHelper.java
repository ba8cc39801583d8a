/*
 * Runs one AnyChat video session through connect, login, room entry and a wait for an agent seat,
 * and reports each outcome to a single registered listener. initSDK must run before
 * startEnterRoom, because it stores the option and the static SDK that the callbacks read. Each
 * step is started from the success branch of the step before it, inside baseEvent: Connect leads
 * to Login, Login to EnterRoomEx or EnterRoom, and room entry to a check of the online users. When
 * nobody is online, a poll posted to the framework handler counts down until a user enters or the
 * count runs out. The callbacks and the poll share connected, countDown and mSeatId, and text and
 * transparent-channel messages are passed straight to the listener.
 */
package com.jalvirex.fxc.anychat;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.thinkive.framework.JalvirexInitializer;
import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatTextMsgEvent;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.jalvirex.fxc.anychat.constants.AnyChatConfigService;
import com.jalvirex.fxc.anychat.constants.AnyChatConstantSetting;
import com.jalvirex.fxc.anychat.constants.VideoWitnessOption;
import com.jalvirex.fxc.open.base.tools.MyLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class AnychatVideoHelper implements AnyChatTextMsgEvent, AnyChatTransDataEvent {

    private static final String TAG = "AnychatVideoHelper";

    private int mSeatId = 0;
    private VideoWitnessOption mOption;
    private static AnyChatCoreSDK mVideoSDK;
    /**
     * The instance is created eagerly, but mVideoSDK is static and is set back to null by
     * releaseVideo, so the next initSDK call rebuilds the SDK.
     */
    private static AnychatVideoHelper sInstance = new AnychatVideoHelper();

    private static final int MSG_WAIT_SEAT_TIMEOUT = 1;
    private static final int WAIT_SEAT_TIMEOUT = 20000; // 20秒
    private int countDown;
    private boolean connected;

    private EnterRoomEventListener enterRoomEventListener;

    public static AnychatVideoHelper getInstance() {
        return sInstance;
    }

    public void setEnterRoomEventListener(EnterRoomEventListener enterRoomEventListener) {
        this.enterRoomEventListener = enterRoomEventListener;
    }

    /**
     * Work happens only while mVideoSDK is null; a later call returns the existing SDK and keeps
     * the old option, ignoring the new one.
     */
    public AnyChatCoreSDK initSDK(Context context, VideoWitnessOption option) {
        if (mVideoSDK == null) {
            mOption = option;
            // 初始化SDK
            context = context.getApplicationContext();
            mVideoSDK = AnyChatCoreSDK.getInstance(context);
            mVideoSDK.SetBaseEvent(baseEvent);
            mVideoSDK.SetTextMessageEvent(this);
            mVideoSDK.SetTransDataEvent(this);
            mVideoSDK.mSensorHelper.InitSensor(context);
            // When the config's useARMv6Lib is nonzero, an extra SDK option is set before InitSDK
            // is called.
            int nArmv6 = AnyChatConfigService.initConfig().useARMv6Lib;
            if (nArmv6 != 0) {
                AnyChatCoreSDK.SetSDKOptionInt(17, 1);
            }
            mVideoSDK.InitSDK(Build.VERSION.SDK_INT, 0);
            // 配置SDK
            if (!TextUtils.isEmpty(mOption.getAppId())) {
                AnyChatCoreSDK.SetSDKOptionString(300, mOption.getAppId());
            }
            AnyChatConstantSetting.SDKOptionConfig();
        }
        return mVideoSDK;
    }

    // 开始连接视频服务器
    public void startEnterRoom() {
        Log.i(TAG, "startEnterRoom >> ip = " + mOption.getVideoIp() + " ,port = " + mOption.getVideoPort());
        // Resetting these lets a new attempt start its countdown at 20 and keeps a connected flag
        // left over from an earlier session from stopping the poll.
        connected = false;
        countDown = 0;
        mVideoSDK.Connect(mOption.getVideoIp(), mOption.getVideoPort());
    }


    /**
     * Callback for the SDK's session events, registered in initSDK, that moves the session forward
     * one step at a time.
     */
    private AnyChatBaseEvent baseEvent = new AnyChatBaseEvent(){

        @Override
        public void OnAnyChatConnectMessage(boolean paramBOOL) {
            if (paramBOOL) {
                Log.i(TAG, "On AnyChat Connect Success");
                Log.i(TAG, "startLogin >> loginName = "+ mOption.getLoginName() +", loginId");
                // 开始登陆
                mVideoSDK.Login(mOption.getLoginName(), mOption.getLoginPwd());
            } else {
                Log.i(TAG, "On AnyChat Connect Failed");
                _onConnectFailed();
            }
        }

        @Override
        public void OnAnyChatLoginMessage(int paramInt1, int paramInt2) {
            // The second argument is treated as an error code, and only zero counts as a
            // successful login.
            if (paramInt2 == 0) {
                Log.i(TAG, "On AnyChat Login Success");
                // 开始进房间
                Log.i(TAG, "startEnterRoomEx >> roomName = "+ mOption.getRoomName() +", roomId = " + mOption.getRoomId());
                // A non-null room name takes priority, so the numeric room id is used only when
                // the name is null.
                if (mOption.getRoomName() != null) {
                    mVideoSDK.EnterRoomEx(mOption.getRoomName(), mOption.getRoomPwd());
                } else {
                    mVideoSDK.EnterRoom(mOption.getRoomId(), mOption.getRoomPwd());
                }
            } else {
                Log.i(TAG, "On AnyChat Login Failed");
                _onLoginFailed();
            }
        }

        @Override
        public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
            Log.i(TAG, "OnAnyChatEnterRoomMessage --- dwRoomId == " + dwRoomId + " dwErrorCode == " + dwErrorCode);
            if (dwErrorCode == 0) {
                // The first online user is taken as the seat; an empty list means the agent has
                // not joined yet, so the countdown starts.
                int[] nOnLIneUsers = mVideoSDK.GetOnlineUser();
                Log.i(TAG, "nOnLIneUsers.length :" + nOnLIneUsers.length);
                if (nOnLIneUsers.length == 0) {
                    Log.i(TAG, "nOnLIneUsers.length == 0, 等待坐席进入房间");
                    countDown();
                } else {
                    Log.i(TAG, "On AnyChat EnterRoom Success, seatId=" + nOnLIneUsers[0]);
                    _onEnterRoomSuccess(nOnLIneUsers[0]);
                }
            } else {
                Log.i(TAG, "On AnyChat EnterRoom Failed");
                _onEnterRoomFailed();
            }
        }

        @Override
        public void OnAnyChatOnlineUserMessage(int paramInt1, int paramInt2) {
        }

        @Override
        public void OnAnyChatLinkCloseMessage(int paramInt) {
            Log.i(TAG, "On AnyChat LinkClose");

            _onConnectClose(paramInt);
        }

        @Override
        public void OnAnyChatUserAtRoomMessage(int uid, boolean enter) {
            Log.i(TAG, "OnAnyChatUserAtRoomMessage --- dwUserId == " + uid + " bEnter == " + enter);
            // A leave event reports inService as true unless mSeatId is -1; mSeatId starts at 0
            // and is otherwise set only from online user ids.
            if (!enter) {
                _onUserLeaveRoom(mSeatId != -1);
            } else {
                // Any user entering is handled by reading the online list again and reporting its
                // first entry, which need not be uid; a later entry can report success again.
                int[] nOnLIneUsers = mVideoSDK.GetOnlineUser();
                if (nOnLIneUsers.length > 0) {
                    Log.i(TAG, "On AnyChat EnterRoom Success, seatId=" + nOnLIneUsers[0]);
                    _onEnterRoomSuccess(nOnLIneUsers[0]);
                }
            }
        }

        // 每秒检查一次坐席是否进入房间，超过20次则超时
        private void countDown() {
            if (!connected) {
                if (countDown > 20) {
                    _onWaitingSeatTimeout();
                } else {
                    _onWaitingSeatEnterRoom(20 - countDown);
                    // Each tick posts the next one after 1000 ms, and the chain ends once
                    // _onEnterRoomSuccess sets connected, which the next tick checks.
                    JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            countDown++;
                            countDown();
                        }
                    }, 1000);
                }
            }
        }
    };


    /**
     * Each _on helper below forwards to the listener only when one is set, so events raised with
     * no listener are dropped.
     */
    private void _onConnectFailed() {
        if (enterRoomEventListener != null) {
            enterRoomEventListener.onConnectFailed();
        }
    }

    private void _onLoginFailed() {
        if (enterRoomEventListener != null) {
            enterRoomEventListener.onLoginFailed();
        }
    }

    private void _onWaitingSeatEnterRoom(int countDown) {
        if (enterRoomEventListener != null) {
            enterRoomEventListener.onWaitingSeatEnterRoom(countDown);
        }
    }

    private void _onWaitingSeatTimeout() {
        if (enterRoomEventListener != null) {
            enterRoomEventListener.onWaitingSeatTimeout();
        }
    }

    /**
     * The seat id and the connected flag are stored before the listener is told, so any countdown
     * tick still pending stops.
     */
    private void _onEnterRoomSuccess(int seatId) {
        this.mSeatId = seatId;
        this.connected = true;
        if (enterRoomEventListener != null) {
            enterRoomEventListener.onEnterRoomSuccess(seatId);
        }
    }

    private void _onEnterRoomFailed() {
        if (enterRoomEventListener != null) {
            enterRoomEventListener.onEnterRoomFailed();
        }
    }

    private void _onUserLeaveRoom(boolean inService) {
        if (enterRoomEventListener != null) {
            enterRoomEventListener.onUserLeaveRoom(inService);
        }
    }

    private void _onConnectClose(int paramInt) {
        if (enterRoomEventListener != null) {
            enterRoomEventListener.onConnectClose(paramInt);
        }
    }

    // 释放资源
    public void releaseVideo(boolean exit) {
        if (mVideoSDK != null) {
            Log.i(TAG, "release, leave = " + exit);
            try {
                mVideoSDK.removeEvent(this);
            } catch (NoSuchMethodError error) {
                mVideoSDK.SetBaseEvent(null);
            }
            if (exit) {
                mVideoSDK.LeaveRoom(-1);
                mVideoSDK.Logout();
                mVideoSDK.Release();
            }
            // The static SDK is cleared in both cases, so initSDK must run again before
            // startEnterRoom.
            mVideoSDK = null;
        }
    }

    @Override
    public void OnAnyChatTextMessage(int dwFromUserid, int dwToUserid, boolean bSecret, String message) {
        // Only the message text is passed on; the sender, the receiver and the secret flag are
        // dropped.
        if (enterRoomEventListener != null) {
            enterRoomEventListener.onTextMessage(message);
        }
    }

    @Override
    public void OnAnyChatTransFile(int dwUserId, String FileName, String TempFilePath, int dwFileLength,
                                   int wParam,
                                   int lParam, int dwTaskId) {

    }

    @Override
    public void OnAnyChatTransBuffer(int dwUserId, byte[] lpBuf, int dwLen) {
        // The bytes are decoded with the platform default charset and then URL-decoded as UTF-8;
        // if URL decoding throws, the raw string is still passed to the listener.
        String buf = new String(lpBuf);
        try {
            buf = URLDecoder.decode(buf, "utf-8");
            MyLogger.d("收到透明通道消息：" + buf);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        if (enterRoomEventListener != null) {
            enterRoomEventListener.onTransMessage(buf);
        }
    }

    @Override
    public void OnAnyChatTransBufferEx(int dwUserId, byte[] lpBuf, int dwLen,
                                       int wParam,
                                       int lParam, int dwTaskId) {
        MyLogger.e("收到透明通道消息：OnAnyChatTransBufferEx");
        // The extended variant ignores wParam, lParam and the task id and is handled exactly like
        // a plain buffer.
        OnAnyChatTransBuffer(dwUserId, lpBuf, dwLen);
    }

    @Override
    public void OnAnyChatSDKFilterData(byte[] bySDKFilterData, int nLen) {

    }
}
