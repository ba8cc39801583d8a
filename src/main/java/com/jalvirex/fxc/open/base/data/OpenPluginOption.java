/*
 * Carries a page's display settings and video connection values between components as a
 * Parcelable. The Parcel constructor and writeToParcel handle all 27 fields in one fixed order:
 * sixteen strings, then ten booleans as single bytes, then progressStyle as an int. Field
 * initializers give the defaults a new OpenPluginOption() starts with. An unparcelled copy takes
 * every value from the parcel instead, so those defaults do not apply there.
 */
package com.jalvirex.fxc.open.base.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Options of one plug-in page (extra "open_plugin_option"): module name, native title bar and
 * colours, status bar, H5 flags, loading view; the video-witness fields come from H5 (60034).
 */
public class OpenPluginOption implements Parcelable {
    private String moduleName;
    private String title;
    private String titleColor;
    private String btnColor;
    private String statusColor;
    private String statusStyle;
    private String progressColor;
    private String loadingGIF;
    /**
     * Video connection values are all text, port and room id included; this class neither parses
     * nor checks them.
     */
    private String videoIp;
    private String videoPort;
    private String loginName;
    private String loginPwd;
    private String roomId;
    private String roomName;
    private String roomPwd;
    private String appId;
    /**
     * Defaults for a new instance: back button shown, close button hidden, title not changed, top
     * view not closed, full-screen H5 off.
     */
    private boolean changeTitle = false;
    private boolean showBackBtn = true;
    private boolean showCloseBtn = false;
    private boolean closeTopView = false;
    private boolean useFullScreenH5 = false;
    /**
     * TKH5, webViewCache and showLoadingTitle start true; supportReInitH5 and supportPullrefresh
     * start false.
     */
    private boolean TKH5 = true;
    private boolean webViewCache = true;
    private boolean supportReInitH5 = false;
    private boolean supportPullrefresh = false;
    private boolean showLoadingTitle = true;
    /**
     * 0 unless set; the class gives the number no meaning of its own.
     */
    private int progressStyle = 0;

    /**
     * Used when building an option in code; every field keeps its initializer default until a
     * setter changes it.
     */
    public OpenPluginOption() {
    }

    /**
     * Must read in exactly the order writeToParcel writes. Reading one string out of place shifts
     * every later field; for example, swapping title and titleColor here would put the colour text
     * in the title.
     */
    protected OpenPluginOption(Parcel in) {
        // readString returns null where null was written, so unset text fields survive the trip as
        // null.
        moduleName = in.readString();
        title = in.readString();
        titleColor = in.readString();
        btnColor = in.readString();
        statusColor = in.readString();
        statusStyle = in.readString();
        progressColor = in.readString();
        loadingGIF = in.readString();
        videoIp = in.readString();
        videoPort = in.readString();
        loginName = in.readString();
        loginPwd = in.readString();
        roomId = in.readString();
        roomName = in.readString();
        roomPwd = in.readString();
        appId = in.readString();
        // Any nonzero byte reads as true; writeToParcel only writes 1 or 0, so true becomes 1 and
        // reads back as true.
        changeTitle = in.readByte() != 0;
        showBackBtn = in.readByte() != 0;
        showCloseBtn = in.readByte() != 0;
        closeTopView = in.readByte() != 0;
        useFullScreenH5 = in.readByte() != 0;
        TKH5 = in.readByte() != 0;
        webViewCache = in.readByte() != 0;
        supportReInitH5 = in.readByte() != 0;
        supportPullrefresh = in.readByte() != 0;
        showLoadingTitle = in.readByte() != 0;
        // The int comes after all ten booleans, matching the last write.
        progressStyle = in.readInt();
    }

    /**
     * A new field must be written here and read in the Parcel constructor at the same position, or
     * every later value is misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so fields never set need no guard.
        dest.writeString(moduleName);
        dest.writeString(title);
        dest.writeString(titleColor);
        dest.writeString(btnColor);
        dest.writeString(statusColor);
        dest.writeString(statusStyle);
        dest.writeString(progressColor);
        dest.writeString(loadingGIF);
        dest.writeString(videoIp);
        dest.writeString(videoPort);
        dest.writeString(loginName);
        dest.writeString(loginPwd);
        dest.writeString(roomId);
        dest.writeString(roomName);
        dest.writeString(roomPwd);
        dest.writeString(appId);
        // Each flag is stored as one byte, 1 for true and 0 for false, read back by the readByte()
        // != 0 checks.
        dest.writeByte((byte) (changeTitle ? 1 : 0));
        dest.writeByte((byte) (showBackBtn ? 1 : 0));
        dest.writeByte((byte) (showCloseBtn ? 1 : 0));
        dest.writeByte((byte) (closeTopView ? 1 : 0));
        dest.writeByte((byte) (useFullScreenH5 ? 1 : 0));
        dest.writeByte((byte) (TKH5 ? 1 : 0));
        dest.writeByte((byte) (webViewCache ? 1 : 0));
        dest.writeByte((byte) (supportReInitH5 ? 1 : 0));
        dest.writeByte((byte) (supportPullrefresh ? 1 : 0));
        dest.writeByte((byte) (showLoadingTitle ? 1 : 0));
        // Written last so it lines up with the final readInt in the constructor.
        dest.writeInt(progressStyle);
    }

    /**
     * 0 because no field is a file descriptor; the fields are only strings, booleans and one int.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR to rebuild instances, including inside an
     * Intent extra; it must stay public static.
     */
    public static final Creator<OpenPluginOption> CREATOR = new Creator<OpenPluginOption>() {
        @Override
        public OpenPluginOption createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which reads the fields in write order.
            return new OpenPluginOption(in);
        }

        @Override
        public OpenPluginOption[] newArray(int size) {
            // Returns an array of nulls of the given size, as Parcelable arrays require.
            return new OpenPluginOption[size];
        }
    };

    public String getModuleName() {
        return moduleName;
    }

    /**
     * Setters only store values; none checks for null or empty text, and nothing is validated when
     * the object is parcelled.
     */
    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getBtnColor() {
        return btnColor;
    }

    public void setBtnColor(String btnColor) {
        this.btnColor = btnColor;
    }

    public String getStatusColor() {
        return statusColor;
    }

    public void setStatusColor(String statusColor) {
        this.statusColor = statusColor;
    }

    public String getStatusStyle() {
        return statusStyle;
    }

    public void setStatusStyle(String statusStyle) {
        this.statusStyle = statusStyle;
    }

    public String getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(String progressColor) {
        this.progressColor = progressColor;
    }

    public String getLoadingGIF() {
        return loadingGIF;
    }

    public void setLoadingGIF(String loadingGIF) {
        this.loadingGIF = loadingGIF;
    }

    public String getVideoIp() {
        return videoIp;
    }

    public void setVideoIp(String videoIp) {
        this.videoIp = videoIp;
    }

    public String getVideoPort() {
        return videoPort;
    }

    public void setVideoPort(String videoPort) {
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

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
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

    public boolean isChangeTitle() {
        return changeTitle;
    }

    public void setChangeTitle(boolean changeTitle) {
        this.changeTitle = changeTitle;
    }

    public boolean isShowBackBtn() {
        return showBackBtn;
    }

    public void setShowBackBtn(boolean showBackBtn) {
        this.showBackBtn = showBackBtn;
    }

    public boolean isShowCloseBtn() {
        return showCloseBtn;
    }

    public void setShowCloseBtn(boolean showCloseBtn) {
        this.showCloseBtn = showCloseBtn;
    }

    public boolean isCloseTopView() {
        return closeTopView;
    }

    public void setCloseTopView(boolean closeTopView) {
        this.closeTopView = closeTopView;
    }

    public boolean isUseFullScreenH5() {
        return useFullScreenH5;
    }

    public void setUseFullScreenH5(boolean useFullScreenH5) {
        this.useFullScreenH5 = useFullScreenH5;
    }

    public boolean isTKH5() {
        return TKH5;
    }

    /**
     * The parameter has the same name as the field, so this.TKH5 is needed to reach the field.
     */
    public void setTKH5(boolean TKH5) {
        this.TKH5 = TKH5;
    }

    public boolean isWebViewCache() {
        return webViewCache;
    }

    public void setWebViewCache(boolean webViewCache) {
        this.webViewCache = webViewCache;
    }

    public boolean isSupportReInitH5() {
        return supportReInitH5;
    }

    public void setSupportReInitH5(boolean supportReInitH5) {
        this.supportReInitH5 = supportReInitH5;
    }

    public boolean isSupportPullrefresh() {
        return supportPullrefresh;
    }

    public void setSupportPullrefresh(boolean supportPullrefresh) {
        this.supportPullrefresh = supportPullrefresh;
    }

    public boolean isShowLoadingTitle() {
        return showLoadingTitle;
    }

    public void setShowLoadingTitle(boolean showLoadingTitle) {
        this.showLoadingTitle = showLoadingTitle;
    }

    public int getProgressStyle() {
        return progressStyle;
    }

    public void setProgressStyle(int progressStyle) {
        this.progressStyle = progressStyle;
    }
}
