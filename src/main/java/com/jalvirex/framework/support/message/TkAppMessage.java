/*
 * An AppMessage that holds a weak reference to an Activity. When no Activity was set, or the
 * referenced one has been collected, it falls back to the current Activity from
 * JalvirexInitializer. The weak reference lets the message outlive the Activity without keeping it
 * in memory.
 */
package com.jalvirex.framework.support.message;

import android.app.Activity;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * <pre>
 *     desc   :  自动获取当前流程Activity
 * </pre>
 */

public class TkAppMessage extends AppMessage {
    private Reference<Activity> mViewRef;

    public TkAppMessage(int msgId, JSONObject content) {
        super(msgId, content);
    }

    public TkAppMessage(String sourceModule, int msgId, JSONObject content) {
        super(sourceModule, msgId, content);
    }

    public TkAppMessage(String sourceModule, String targetModule, int msgId, JSONObject content) {
        super(sourceModule, targetModule, msgId, content);
    }

    /**
     * activity 为null时，自取 appRoot
     *
     * @param activity
     */
    public void setCurActivity(Activity activity) {
        // A null argument resolves to the initializer's current activity; if that is also null,
        // any earlier reference is left unchanged.
        if (activity == null) activity = JalvirexInitializer.getInstance().getCurActivity();

        if (activity != null)
            mViewRef = new WeakReference<Activity>(activity);
    }

    public Activity getCurActivity() {
        Activity activity;
        // Uses the stored Activity only while the reference exists and still points at a live
        // object; otherwise it asks the initializer.
        if (mViewRef != null && mViewRef.get() != null) {
            activity = mViewRef.get();
            // 回收保护
            if (activity == null) activity = JalvirexInitializer.getInstance().getCurActivity();
        } else {
            activity = JalvirexInitializer.getInstance().getCurActivity();
        }
        return activity;
    }
}
