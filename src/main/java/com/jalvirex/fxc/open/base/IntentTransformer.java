/*
 * Holds one screen's settings read from an H5 message and turns its request parameter text into
 * maps. Most fields are plain strings with getter/setter pairs. createParameterMap and
 * createParameterMapFace both run the same private parse on their field. parse accepts either a
 * JSON object or an ampersand-separated list and always returns a new, possibly empty map. Being
 * Serializable, the whole object travels inside an Intent extra.
 */
package com.jalvirex.fxc.open.base;

import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Parameters of a capture/video screen, made by Gson from the H5 message's JSON (field names =
 * the message's keys) and passed as the extra "intent_trans_params". The request parameters
 * (requestParam...) come as JSON objects or as "k=v&k=v" text.
 */
public class IntentTransformer implements Serializable {

    /**
     * Fixed so an instance serialized into the extra reads back under the same class version;
     * changing it makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String action;
    private String appId;
    private String bizType;
    private String fileUploadKey;
    private String imgType;
    /**
     * isAlbum and isFace are kept as text, so this class does no checking of their values.
     */
    private String isAlbum;
    private String isFace;
    private String level;
    private String lockTips;
    private String longestTime;
    private String mainColor;
    private String moduleName;
    private String orgId;
    private String origin;
    /**
     * These are four request parameter texts; only requestParam and requestParamFace have a
     * parsing method here, and the others are handed out raw by their getters.
     */
    private String requestParam;
    private String requestParamFace;
    private String requestParamSingle;
    private String requestParamVideo;
    private String serviceTipString;
    private String shortestTime;
    private String url;
    private String userId;
    private String userName;
    private String watermarkImgName;
    private String customId;
    /**
     * Starts at 1, so when the source JSON has no isAppUpload key this value remains; a JSON key
     * with 0 overwrites it.
     */
    private int isAppUpload = 1;
    /**
     * The Java field name includes the m prefix, so a key-matched JSON source must use "mRoomId";
     * the getter and setter keep that prefix.
     */
    private int mRoomId;
    private int seatId;
    /**
     * Has no setter; it is only filled when the object is built from a source that sets fields
     * directly, and stays null otherwise.
     */
    private HashMap<String, String> extParams;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getFileUploadKey() {
        return fileUploadKey;
    }

    public void setFileUploadKey(String fileUploadKey) {
        this.fileUploadKey = fileUploadKey;
    }

    public String getImgType() {
        return imgType;
    }

    public void setImgType(String imgType) {
        this.imgType = imgType;
    }

    public String getIsAlbum() {
        return isAlbum;
    }

    public void setIsAlbum(String isAlbum) {
        this.isAlbum = isAlbum;
    }

    public String getIsFace() {
        return isFace;
    }

    public void setIsFace(String isFace) {
        this.isFace = isFace;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLockTips() {
        return lockTips;
    }

    public void setLockTips(String lockTips) {
        this.lockTips = lockTips;
    }

    public String getLongestTime() {
        return longestTime;
    }

    public void setLongestTime(String longestTime) {
        this.longestTime = longestTime;
    }

    public String getMainColor() {
        return mainColor;
    }

    public void setMainColor(String mainColor) {
        this.mainColor = mainColor;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getRequestParam() {
        return requestParam;
    }

    public void setRequestParam(String requestParam) {
        this.requestParam = requestParam;
    }

    public String getRequestParamFace() {
        return requestParamFace;
    }

    public void setRequestParamFace(String requestParamFace) {
        this.requestParamFace = requestParamFace;
    }

    public String getRequestParamSingle() {
        return requestParamSingle;
    }

    public void setRequestParamSingle(String requestParamSingle) {
        this.requestParamSingle = requestParamSingle;
    }

    public String getRequestParamVideo() {
        return requestParamVideo;
    }

    public void setRequestParamVideo(String requestParamVideo) {
        this.requestParamVideo = requestParamVideo;
    }

    public String getServiceTipString() {
        return serviceTipString;
    }

    public void setServiceTipString(String serviceTipString) {
        this.serviceTipString = serviceTipString;
    }

    public String getShortestTime() {
        return shortestTime;
    }

    public void setShortestTime(String shortestTime) {
        this.shortestTime = shortestTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getWatermarkImgName() {
        return watermarkImgName;
    }

    public void setWatermarkImgName(String watermarkImgName) {
        this.watermarkImgName = watermarkImgName;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public int getmRoomId() {
        return mRoomId;
    }

    public void setmRoomId(int mRoomId) {
        this.mRoomId = mRoomId;
    }

    public int getSeatId() {
        return seatId;
    }

    public void setSeatId(int seatId) {
        this.seatId = seatId;
    }

    public int getIsAppUpload() {
        return isAppUpload;
    }

    public void setIsAppUpload(int isAppUpload) {
        this.isAppUpload = isAppUpload;
    }

    /**
     * Returns the stored map itself, not a copy, so changes made through it show up in this
     * object; null when never filled.
     */
    public Map<String, String> getExtParams() {
        return extParams;
    }

    /** Parameters of the upload/verify request (requestParam). */
    public HashMap<String, String> createParameterMap() {
        return parse(requestParam);
    }

    /** Parameters of the face-compare request (requestParamFace). */
    public HashMap<String, String> createParameterMapFace() {
        return parse(requestParamFace);
    }

    /**
     * Trace: null or "" gives {}; "  " trims to "" and its single empty piece is skipped, also
     * giving {}. A text starting with "{" after trimming is read as JSON, anything else as k=v
     * pairs.
     */
    private static HashMap<String, String> parse(String text) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(text)) {
            return map;
        }
        String trimmed = text.trim();
        // JSON path: {"a":1,"b":"x"} gives a="1", b="x", because optString turns each value into
        // text. A malformed object throws in the constructor before any put, so the catch returns
        // the empty map.
        if (trimmed.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(trimmed);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, json.optString(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return map;
        }
        // Pair path: "a=1&b=x%20y&flag" gives a="1", b="x y", flag="". split drops trailing empty
        // pieces, and a repeated key keeps its last value.
        for (String pair : trimmed.split("&")) {
            // Only the first '=' splits, so "k=a=b" gives k="a=b".
            int eq = pair.indexOf('=');
            // eq must be above 0: "=v" has an empty key, falls to the next branch and is stored as
            // key "=v" with value "".
            if (eq > 0) {
                map.put(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
            } else if (pair.length() > 0) {
                map.put(Uri.decode(pair), "");
            }
        }
        return map;
    }
}
