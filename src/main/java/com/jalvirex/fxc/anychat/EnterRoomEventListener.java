package com.jalvirex.fxc.anychat;

/** Steps of AnychatVideoHelper's connect -> login -> enter room -> wait for the agent. */
public interface EnterRoomEventListener {
    void onConnectFailed();

    void onLoginFailed();

    /** Waiting for the agent; seconds left. */
    void onWaitingSeatEnterRoom(int countDown);

    void onWaitingSeatTimeout();

    void onEnterRoomSuccess(int seatId);

    void onEnterRoomFailed();

    void onUserLeaveRoom(boolean inService);

    void onConnectClose(int errorCode);

    void onTextMessage(String message);

    void onTransMessage(String message);
}
