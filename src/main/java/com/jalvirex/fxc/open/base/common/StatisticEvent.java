/*
 * Fourteen event name strings for the front and back ID card capture steps. They are used as the
 * event argument of TKStatisticEventHelper.onEvent, which passes the name in two argument
 * positions.
 */
package com.jalvirex.fxc.open.base.common;

/** Names of the plug-in's analytics events. */
public class StatisticEvent {
    /**
     * The back side's commit name has no TAKE part while the front side's does, so code matching
     * these by pattern must handle both forms.
     */
    public static final String IDCARD_BACK_COMMIT = "idcard_back_commit";
    public static final String IDCARD_BACK_START = "idcard_back_start";
    public static final String IDCARD_BACK_TAKE_ALBUM = "idcard_back_take_album";
    public static final String IDCARD_BACK_TAKE_CANCEL = "idcard_back_take_cancel";
    public static final String IDCARD_BACK_TAKE_PHOTO = "idcard_back_take_photo";
    public static final String IDCARD_BACK_TAKE_RELOAD = "idcard_back_take_reload";
    public static final String IDCARD_BACK_UPLOAD_RESULT = "idcard_back_upload_result";
    public static final String IDCARD_FRONT_START = "idcard_front_start";
    public static final String IDCARD_FRONT_TAKE_ALBUM = "idcard_front_take_album";
    public static final String IDCARD_FRONT_TAKE_CANCEL = "idcard_front_take_cancel";
    public static final String IDCARD_FRONT_TAKE_COMMIT = "idcard_front_take_commit";
    public static final String IDCARD_FRONT_TAKE_PHOTO = "idcard_front_take_photo";
    public static final String IDCARD_FRONT_TAKE_RELOAD = "idcard_front_take_reload";
    public static final String IDCARD_FRONT_UPLOAD_RESULT = "idcard_front_upload_result";
}
