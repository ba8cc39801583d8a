/*
 * Holds a market's open and close as date strings, each followed by a four-digit time. The HhMm
 * setters pad a time to four digits. setOpenTime and setCloseTime append whichever time is stored
 * at that moment, so the time setter must run before the date setter, or the default 0000 is
 * appended.
 */
package com.drateto.core.quote.hours;

import android.text.TextUtils;

public class TradingHours {

    public String openTime = "19700101";
    public String closeTime = "19700101";

    private String openHhMm = "0000";
    private String closeHhMm = "0000";

    // Left-pads the time with zeros to four digits.
    private String formatTime(String time, String hhmm) {
        if (TextUtils.isEmpty(time)) {
            hhmm = "0000";
        } else {
            // Times of four or more characters get no padding; for example 930 gets one zero and
            // becomes 0930, and an empty or null time gives 0000.
            int len = 4 - time.length();
            for (int i = 0; i < len; i++) {
                hhmm = "0" + hhmm;
            }
        }
        return hhmm;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime + this.openHhMm;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime + this.closeHhMm;
    }

    public void setOpenHhMm(String time) {
        openHhMm = formatTime(time, time);
    }

    public void setCloseHhMm(String time) {
        closeHhMm = formatTime(time, time);
    }

    @Override
    public String toString() {
        return "TimeZone{" +
                "openTime='" + openTime + '\'' +
                ", closeTime='" + closeTime + '\'' +
                ", openHhMm='" + openHhMm + '\'' +
                ", closeHhMm='" + closeHhMm + '\'' +
                '}';
    }
}
