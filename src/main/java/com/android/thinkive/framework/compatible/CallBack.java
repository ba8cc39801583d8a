package com.android.thinkive.framework.compatible;

/** Callbacks of the old (v3) task API. */
public interface CallBack {

    /** A task TKActivity.startTask runs off the UI thread. */
    interface SchedulerCallBack {
        void handler(MessageAction messageAction);
    }
}
