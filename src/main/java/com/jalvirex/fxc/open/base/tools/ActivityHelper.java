package com.jalvirex.fxc.open.base.tools;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;

/**
 * startActivityForResult from a message handler: a headless fragment on the current activity
 * receives the result and hands it to the callback.
 */
public class ActivityHelper {

    public interface ActivityCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private static final String TAG = "ActivityHelper";

    public static void startActivityForResult(Context context, Intent intent, int requestCode, ActivityCallback callback) {
        Activity activity = (Activity) context;
        FragmentManager fm = activity.getFragmentManager();
        ResultFragment fragment = (ResultFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            fm.beginTransaction().add(fragment, TAG).commit();
            fm.executePendingTransactions();
        }
        fragment.start(intent, requestCode, callback);
    }

    /** Receives the activity result. */
    public static class ResultFragment extends Fragment {
        private final android.util.SparseArray<ActivityCallback> mCallbacks = new android.util.SparseArray<ActivityCallback>();

        void start(Intent intent, int requestCode, ActivityCallback callback) {
            mCallbacks.put(requestCode, callback);
            startActivityForResult(intent, requestCode);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            ActivityCallback callback = mCallbacks.get(requestCode);
            mCallbacks.remove(requestCode);
            if (callback != null) {
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
