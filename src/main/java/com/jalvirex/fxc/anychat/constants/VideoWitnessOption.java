/*
 * Carries the connection settings of one witness: the video server's address and port, the login
 * name and password, the room's id, name and password, and the app id. It implements Serializable
 * so it can be placed in an Intent extra or Bundle between screens.
 */
package com.jalvirex.fxc.anychat.constants;

import java.io.Serializable;

/** Video server and room of a witness (from the H5 message): address, login, room, app id. */
public class VideoWitnessOption implements Serializable {
    private String videoIp;
    /**
     * 0 when never set; the port and room id have no unset marker other than 0.
     */
    private int videoPort;
    private String loginName;
    private String loginPwd;
    private int roomId;
    private String roomName;
    private String roomPwd;
    /**
     * String and int fields keep the class serializable as it is; any new field must also be of a
     * serializable type.
     */
    private String appId;

    public String getVideoIp() {
        return videoIp;
    }

    public void setVideoIp(String videoIp) {
        this.videoIp = videoIp;
    }

    public int getVideoPort() {
        return videoPort;
    }

    public void setVideoPort(int videoPort) {
        this.videoPort = videoPort;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomPwd() {
        return roomPwd;
    }

    public void setRoomPwd(String roomPwd) {
        this.roomPwd = roomPwd;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
