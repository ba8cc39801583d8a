/*
 * Runs registered tasks from a main-thread Handler on two cadences. The interval from getInterval
 * triggers execute, and a fixed three-minute cadence triggers onIdle. The singleton reposts itself
 * after each tick, and shortFactor and longFactor hold the multiple of each cadence that is due
 * next. From these, schedule picks which cadence is due and how long to wait, running both phases
 * and resetting the counters when the two coincide.
 */
package com.drateto.tcp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.log.DebugLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PeriodicScheduler implements Runnable {
    private ConcurrentHashMap<String, PeriodicTask> tasks = new ConcurrentHashMap<String, PeriodicTask>();
    private static volatile PeriodicScheduler instance;
    private Handler handler;


    private final int maxInterval = 3 * 60 * 1000; //默认间隔3分钟
    private IntervalProvider intervalProvider;
    private int shortFactor = 1;
    private int longFactor = 1;

    /**
     * The first tick comes after the shorter of the two cadences.
     */
    private PeriodicScheduler() {
        handler = new Handler(Looper.getMainLooper());
        int interval = getInterval();
        int delay = maxInterval > interval ? interval : maxInterval;

        handler.postDelayed(this, delay);
    }

    public static PeriodicScheduler getInstance() {
        if (instance == null) {
            synchronized (PeriodicScheduler.class) {
                if (instance == null) {
                    instance = new PeriodicScheduler();
                }
            }
        }

        return instance;
    }

    private void schedule() {

        int interval = getInterval();
        int delay = maxInterval > interval ? interval : maxInterval;

        if (interval == maxInterval) {
            runBothPhases();
            handler.postDelayed(this, maxInterval);
        } else if (maxInterval * shortFactor == interval * longFactor) {
            shortFactor = 1;
            longFactor = 1;
            runBothPhases();
            handler.postDelayed(this, delay);
        } else if (maxInterval * shortFactor < interval * longFactor) {
            // After an onIdle tick, the wait runs to whichever comes first: the next three-minute
            // tick or the pending interval tick.
            if (maxInterval + maxInterval * shortFactor <= interval * longFactor) {
                runSecondPhase();
                handler.postDelayed(this, maxInterval);
            } else {
                runSecondPhase();
                handler.postDelayed(this, (longFactor * interval) - (shortFactor * maxInterval));
            }
            shortFactor += 1;
        } else {
            if (interval + interval * longFactor <= shortFactor * maxInterval) {
                runFirstPhase();
                handler.postDelayed(this, interval);
            } else {
                runFirstPhase();
                handler.postDelayed(this, (maxInterval * shortFactor) - (longFactor * interval));
            }
            longFactor += 1;
        }

    }

    private void runFirstPhase() {
        try {
            for (Map.Entry<String, PeriodicTask> entry : tasks.entrySet()) {
                PeriodicTask task = entry.getValue();
                task.execute();
            }
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
    }

    private void runSecondPhase() {
        try {
            for (Map.Entry<String, PeriodicTask> entry : tasks.entrySet()) {
                PeriodicTask task = entry.getValue();
                task.onIdle();
            }
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
    }


    /**
     * A throwing task ends the pass, so tasks after it in iteration order miss this tick. The same
     * holds for the single-phase runners.
     */
    private void runBothPhases() {
        try {
            for (Map.Entry<String, PeriodicTask> entry : tasks.entrySet()) {
                PeriodicTask task = entry.getValue();
                task.execute();
                task.onIdle();
            }
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
    }

    /**
     * Returns DeviceInfo.connectTimeout, first overwriting it from intervalProvider when one is
     * set.
     */
    public int getInterval() {
        if (intervalProvider != null) {
            DeviceInfo.connectTimeout = intervalProvider.provideInterval();
        }
        return DeviceInfo.connectTimeout;
    }

    /**
     * Empty keys and null tasks are ignored; a repeated key replaces the earlier task.
     */
    public void register(String key, PeriodicTask task) {
        if (!TextUtils.isEmpty(key) && task != null) {
            tasks.put(key, task);
        }
    }

    public boolean isRegistered(String key) {
        if (tasks.containsKey(key)) {
            return true;
        }
        return false;
    }

    @Override
    public void run() {
        // With no tasks the counters are left as they are, and the next check is one interval
        // away.
        if (tasks == null || tasks.size() <= 0) {
            handler.postDelayed(this, getInterval());
        } else {
            try {
                schedule();
            } catch (Exception ex) {
                DebugLog.logException(ex);
            }
        }

    }

    public static abstract class PeriodicTask {
        public abstract void execute();

        public void onIdle() {

        }
    }

    public interface IntervalProvider {
        int provideInterval();
    }
}
