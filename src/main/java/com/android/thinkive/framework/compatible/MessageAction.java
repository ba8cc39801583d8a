package com.android.thinkive.framework.compatible;

import android.app.Activity;

/** What a background task runs for: its activity (to post results to the UI thread). */
public class MessageAction {

    private final Activity mActivity;

    public MessageAction(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /** Runs on the activity's UI thread. */
    public void transferAction(Runnable action) {
        if (mActivity != null) {
            mActivity.runOnUiThread(action);
        } else {
            action.run();
        }
    }
}
