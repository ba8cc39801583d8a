/*
 * Tracks whether the app has a visible activity by counting started and stopped activities through
 * the application's lifecycle callbacks. It notifies listeners when an activity resumes while the
 * app was counted as background. One instance is registered on the Application, and getInstance
 * installs it on first use. Created activities are kept in a list until they are destroyed.
 */
package com.android.dazhihui.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.dazhihui.DzhApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForegroundCallbacks
        implements Application.ActivityLifecycleCallbacks {
    private static ForegroundCallbacks instance;
    private List<Activity> mActivities = new ArrayList();
    /**
     * A copy-on-write list keeps iteration during notification from being disturbed by listeners
     * added or removed at the same time.
     */
    private List<ForegroundListener> mListeners = new CopyOnWriteArrayList();
    private final Handler handler = new Handler();
    public static final String TAG = ForegroundCallbacks.class.getName();

    private int mStartedCount = 0;
    private boolean foreground = false;
    private boolean paused = true;

    private ForegroundCallbacks() {
    }

    /**
     * Later calls return the first instance and do not register it again.
     */
    public static ForegroundCallbacks install(Application application) {
        if (instance == null) {
            instance = new ForegroundCallbacks();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * Falls back to the application singleton when install has not been called yet.
     */
    public static ForegroundCallbacks getInstance() {
        if (instance == null) {
            synchronized (ForegroundCallbacks.class) {
                if (instance == null)
                    instance = install(DzhApplication.getInstance());
            }
        }
        return instance;
    }

    public boolean isBackground() {
        return foreground == false;
    }

    public void onActivityCreated(Activity paramActivity, Bundle paramBundle) {
        mActivities.add(paramActivity);
    }

    public void onActivityDestroyed(Activity paramActivity) {
        mActivities.remove(paramActivity);
    }

    public void onActivityPaused(Activity paramActivity) {
        paused = true;
    }

    public void onActivityResumed(Activity paramActivity) {
        paused = false;
        // foreground turns false only once the started count reaches zero; for example, when
        // activity A opens B, B starts (count 2) before A stops (count 1), so B's resume is not
        // treated as going foreground again.
        boolean wasBackground = foreground != true;
        foreground = true;
        if (wasBackground)
        {
          Log.d("ForegroundCallbacks", "went foreground activity=" + paramActivity.getLocalClassName() + paramActivity.getComponentName());
          Iterator iterator = mListeners.iterator();
          while (iterator.hasNext()) {
            ForegroundListener listener = (ForegroundListener)iterator.next();
            // Each listener runs in its own try, so one that throws does not stop the rest from
            // being told.
            try {
              listener.onBecameForeground(paramActivity);
            } catch (Exception e) {
              Log.d("ForegroundCallbacks", "Listener threw exception!:" + e.toString());
            }
          }
        }
        else
        {
          Log.d("ForegroundCallbacks", "still foreground");
        }
    }

    public void onActivitySaveInstanceState(Activity paramActivity, Bundle paramBundle) {
    }

    public void onActivityStarted(Activity paramActivity) {
        mStartedCount = (1 + mStartedCount);
    }

    public void onActivityStopped(Activity paramActivity) {
        mStartedCount = (-1 + mStartedCount);
        // The "<=" check also treats a count below zero as background.
        if (mStartedCount <= 0) {
            foreground = false;
        }
    }

    public static abstract interface ForegroundListener {
    public abstract void onBecameForeground(Activity activity);
    }
}
