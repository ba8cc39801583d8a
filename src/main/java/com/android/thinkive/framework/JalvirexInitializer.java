package com.android.thinkive.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.thinkive.framework.config.ConfigManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Framework start: keeps the application context, a main-thread handler and the stack of the
 * framework's open activities; initialize() reads the framework's config XML (ConfigManager).
 */
public class JalvirexInitializer {

    private static JalvirexInitializer sInstance;

    private Context mContext;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final LinkedHashMap<String, Activity> mActivities = new LinkedHashMap<String, Activity>();

    private JalvirexInitializer() {
    }

    public static synchronized JalvirexInitializer getInstance() {
        if (sInstance == null) {
            sInstance = new JalvirexInitializer();
        }
        return sInstance;
    }

    /**
     * Called with the application context at its start; a later call with the same application
     * does nothing.
     */
    public synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (mContext == app) {
            return;
        }
        mContext = app;
        ConfigManager.getInstance().initConfig(mContext);
    }

    public Context getContext() {
        return mContext;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public synchronized void pushActivity(String name, Activity activity) {
        mActivities.remove(name);
        mActivities.put(name, activity);
    }

    public synchronized void popActivity(String name) {
        mActivities.remove(name);
    }

    /** The activity pushed last that is still open. */
    public synchronized Activity getCurActivity() {
        Activity last = null;
        for (Map.Entry<String, Activity> e : mActivities.entrySet()) {
            last = e.getValue();
        }
        return last;
    }

    /** Finishes every activity of the framework. */
    public synchronized void exit() {
        for (Activity activity : mActivities.values()) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivities.clear();
    }
}
