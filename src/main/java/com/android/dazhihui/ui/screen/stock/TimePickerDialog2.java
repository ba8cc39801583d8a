/*
 * Wraps the platform TimePickerDialog in 24-hour mode. setTitle and setTime set what the next show
 * uses. A chosen time is stored back into hour and minute before the listener hears it, so a later
 * show starts from the last choice.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * A 24-hour time picker with a title and a start time, telling the chosen hour and minute
 * (the time range of the default start page, SettingDefaultScreen).
 */
public class TimePickerDialog2 {

    public interface OnTimeSetListener {
        void onTimeSet(int hour, int minute);
    }

    private final Context context;
    private String title;
    /**
     * Both are 0 until setTime or a pick sets them, so an unset dialog opens at 00:00.
     */
    private int hour;
    private int minute;

    public TimePickerDialog2(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public void show(final OnTimeSetListener listener) {
        TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                hour = hourOfDay;
                minute = minuteOfHour;
                // A null listener is allowed; the pick is still kept for the next show.
                if (listener != null) {
                    listener.onTimeSet(hourOfDay, minuteOfHour);
                }
            }
        }, hour, minute, true);
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.show();
    }
}
