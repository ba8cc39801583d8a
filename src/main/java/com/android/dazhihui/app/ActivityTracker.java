package com.android.dazhihui.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows the activities of the app (registered by DzhApplication as lifecycle callbacks):
 * the current (resumed) screen, the top of the activity stack, and a record of the page the
 * user stays on (page name and time, written to the log when the page is left or on stop()).
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "ActivityTracker";

    private static ActivityTracker instance;

    /** Activities created and not yet destroyed, oldest first. */
    private final List<Activity> activities = new ArrayList<Activity>();

    private Activity currentActivity;

    /** Page the user is on ("class name") and since when (uptime ms). */
    private String lastRecord = "";
    private long lastRecordTime;

    /** Screens that redraw themselves when the colour theme changes. */
    public interface ThemeListener {
        void applyTheme(ScreenState theme);
    }

    private ActivityTracker() {
    }

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public Context getContext() {
        return DzhApplication.getInstance();
    }

    /** The screen the user sees (resumed), or null when none is resumed or it is not a BaseActivity. */
    public BaseActivity getCurrentActivity() {
        Activity activity = currentActivity;
        if (activity == null) {
            activity = getTopActivity();
        }
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }

    /** The activity on top of the stack (last created one still alive), or null. */
    public synchronized Activity getTopActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public void setLastRecord(String record) {
        lastRecord = record == null ? "" : record;
        lastRecordTime = SystemClock.uptimeMillis();
    }

    /** Ends the record of the current page (its stay time goes to the log). */
    public void stop() {
        if (lastRecord.length() > 0) {
            Log.i(TAG, "page=" + lastRecord + " stay=" + (SystemClock.uptimeMillis() - lastRecordTime) + "ms");
        }
        lastRecord = "";
        currentActivity = null;
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        String page = activity.getClass().getName();
        if (!page.equals(lastRecord)) {
            stop();
            currentActivity = activity;
            setLastRecord(page);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
