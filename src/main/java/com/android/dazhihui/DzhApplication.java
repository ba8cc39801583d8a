/*
 * Sets up the app process: it records itself as a static instance, starts and binds the background
 * service once the permissions are granted, installs a crash handler and counts live activities.
 * serviceBound guards startServices, so start and bind run once until unbindDzhService, a service
 * disconnect or setServiceBound clears it. On Android O and newer, each resume of an activity
 * other than dzh retries startServices. shutdown stops the player service, unbinds, and resets
 * connection and session state held in other singletons.
 */
package com.android.dazhihui;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.multidex.MultiDexApplication;

import com.android.dazhihui.dzh.dzh;
import com.android.dazhihui.service.DzhService;
import com.android.dazhihui.service.DzhServiceCallback;
import com.android.dazhihui.service.ServiceBinder;
import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.storage.cache.CacheManager;
import com.android.dazhihui.ui.model.CrashHandler;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.ScrectScreen;
import com.android.dazhihui.ui.widget.stockchart.StockChartPager;
import com.android.dazhihui.util.ApkUpdater;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.ForegroundCallbacks;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PermissionHelper;
import com.pelnotra.ui.music.FmPlayerManager;

public class DzhApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate; getInstance returns null before that.
     */
    private static DzhApplication instance = null;

    private static final String TAG = DzhApplication.class.getSimpleName();

    /**
     * Created lazily by getHandler, bound to the main looper.
     */
    private Handler handler = null;

    private ServiceBinder serviceBinder;
    private ServiceConnection serviceConnection;
    private Intent serviceIntent;
    /**
     * Set to true before binding, so repeated startServices calls do nothing while a start or bind
     * is pending.
     */
    private boolean serviceBound = false;

    /**
     * 已创建且未销毁的Activity计数
     */
    private int activityCount;
    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        com.android.thinkive.framework.JalvirexInitializer.getInstance().initialize(this);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ForegroundCallbacks.getInstance();
        }
        // Services start at launch only when both permissions are granted; otherwise only a later
        // startServices call starts them, for example from an activity resume on O and newer.
        if (PermissionHelper.hasPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            startServices();
        }

        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        //第一次开启为 0
        activityCount = 0;
        registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Counted up on create and down on destroy, so an activity recreated after a
                // configuration change leaves the count unchanged.
                activityCount++;
            }
            @Override
            public void onActivityStarted(Activity activity) {

            }
            @Override
            public void onActivityResumed(Activity activity) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Resumes of dzh activities never trigger the service start.
                    if (!(activity instanceof dzh)) {
                        startServices();
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityCount--;
            }
        });
    }
    public void startServices() {
        if(!serviceBound) {
            // Set first, so the calls below cannot start or bind a second time.
            serviceBound = true;
            DzhService.start(this);
            // The intent and connection must exist before bindDzhService uses them.
            createServiceConnection();
            bindDzhService();
        }
    }
    public void setServiceBound(boolean value){
        // Lets other code reset the guard so the next startServices call starts and binds again.
        serviceBound = value;
    }

    public int getActivityCount() {
        return activityCount;
    }

    @Override
    public void onLowMemory(){
        super.onLowMemory();
    }

    public static DzhApplication getInstance() {
        return instance;
    }

    public CacheManager getCacheManager() {
        return CacheManager.getInstance(this);
    }

    public void createServiceConnection() {
        // Reused by every later bindDzhService call.
        serviceIntent = new Intent(this, DzhService.class);
        serviceIntent.setAction("com.android.dazhihui.service.DzhService.start");
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName class1, IBinder service) {
                Functions.log(TAG, "called onServiceConnected()");
                // Wraps the raw binder in the AIDL proxy before refreshing.
                serviceBinder = new ServiceBinder(DzhServiceCallback.Stub.asInterface(service));
                refreshService();
                serviceBound = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                Functions.log(TAG, "called onServiceDisconnected()");
                // Clearing the flag allows the next startServices call to start and bind again,
                // with a new connection object.
                serviceBound = false;
            }
        };
    }

    public void unbindDzhService() {
        try {
            // unbindService throws IllegalArgumentException when not bound; the catch logs it and
            // the finally still clears the flag.
            unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
            Functions.logError(TAG, "Service wasn't bound!");
        } finally {
            serviceBound = false;
        }
    }

    public void bindDzhService() {
        // BIND_AUTO_CREATE creates the service if it is not running; createServiceConnection must
        // have run first or the intent and connection are null.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void refreshService() {
        if (serviceBinder != null) {
            // Does nothing until onServiceConnected has set the binder.
            serviceBinder.refresh();
        }
    }

    /**
     * Synchronized so callers on different threads share one handler.
     */
    public synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(getMainLooper());
        }
        return handler;
    }

    public void onMessage(String message, int del) {
    }

    public void onMessage(String message) {
        Functions.log("Event", message);
    }

    public void shutdown(){
        // The player service is released before unbinding, then the remaining singletons are
        // reset.
        FmPlayerManager.getInstance().releaseService();
        unbindDzhService();
        StockChartPager.reset();
        ActivityTracker.getInstance().stop();
        ActivityTracker.getInstance().setLastRecord("");
        // Clears login state and any pending host and name before polling stops.
        ServerConnectionManager.getInstance().setLoggedIn(false);
        ServerConnectionManager.getInstance().setPendingHost(null);
        ServerConnectionManager.getInstance().setPendingName(null);
        ScrectScreen.currentDiaodu = null;
        MainScreen.shouldShowNotice = true;
        ServerConnectionManager.getInstance().stopPolling();
        AppConfig.setSessionFlag(false);
        // Session fields are reset to empty strings rather than null.
        SessionInfo.getInstance().setUserName("");
        SessionInfo.getInstance().setToken("");
        SessionInfo.getInstance().setUserId("");
        SessionInfo.getInstance().setPhone("");
        ApkUpdater.getInstance().release();
    }
}
