package com.android.thinkive.framework.compatible;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.ThreadManager;

/**
 * Base of the framework's native screens: template hooks (findViews, initData, initViews,
 * setListeners) called by the subclass, background tasks (startTask), the status bar colour, and
 * the framework's activity stack.
 */
public abstract class TKActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (enableStatusBarColor()) {
            getWindow().setStatusBarColor(Color.parseColor("#188ACF"));
        }
        JalvirexInitializer.getInstance().pushActivity(getClass().getName(), this);
    }

    /** Whether the base colours the status bar. */
    protected boolean enableStatusBarColor() {
        return true;
    }

    protected abstract void findViews();

    protected abstract void initData();

    protected abstract void initViews();

    protected abstract void setListeners();

    /** Runs the task on the framework's thread pool. */
    public void startTask(final CallBack.SchedulerCallBack task) {
        final MessageAction action = new MessageAction(this);
        ThreadManager.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                task.handler(action);
            }
        });
    }

    @Override
    protected void onDestroy() {
        JalvirexInitializer.getInstance().popActivity(getClass().getName());
        super.onDestroy();
    }
}
