/*
 * Checks whether a runtime permission is granted and requests permissions through a headless
 * PermissionFragment attached to a given Activity. isGranted reports true below API 23; from API
 * 23 on it picks the check call based on the app's targetSdkVersion. with(activity) returns a
 * Builder that collects the permissions and a callback. request() then makes sure the fragment
 * call runs on the main thread, reusing a fragment found under TAG or adding a new one first.
 */
package com.android.thinkive.framework.grand;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

/**
 * <pre>
 *     desc   :  权限
 * </pre>
 */

public class TKPermission {
    /**
     * Fragment tag used to find and reuse one permission fragment per Activity's FragmentManager.
     */
    private static final String TAG = "TKPermission";

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static boolean isGranted(String permission, Context context) {
        // 先判断是否为Android M以上的版本
        if (Build.VERSION.SDK_INT >= 23) {
            // 再判断targetSdk是否为Android M以上的版本
            boolean isTargetM = context.getApplicationInfo().targetSdkVersion >= 23;
            // The -1 is overwritten by both branches below, so it never reaches the comparison.
            int result = -1;
            if (isTargetM) {
                result = ContextCompat.checkSelfPermission(context, permission);
            } else {
                // For apps targeting below 23, PermissionChecker also takes app-op state into
                // account, which a plain permission check does not.
                result = PermissionChecker.checkSelfPermission(context, permission);
            }
            return result == PackageManager.PERMISSION_GRANTED;
        }
        // Before API 23 permissions are granted at install time, so the check is skipped.
        return true;
    }

    public static class Builder {
        /**
         * Defaults to an empty array, so calling request() without permissions() passes zero
         * permissions to the fragment.
         */
        private String[] permissions = {};
        private IPermissionCallback callback = null;
        private Activity mActivity;

        public Builder(Activity activity) {
            this.mActivity = activity;
        }

        public Builder permissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder callback(IPermissionCallback callback) {
            this.callback = callback;
            return this;
        }

        public void request() {
            // Fragment transactions belong on the main thread; callers on other threads are posted
            // through runOnUiThread, so in that case request() returns before the request starts.
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getPermissionFragment(mActivity)
                                .requestPermissions(permissions, callback);
                    }
                });
            } else {
                getPermissionFragment(mActivity)
                        .requestPermissions(permissions, callback);
            }

        }

        public void request(IPermissionCallback callback) {
            this.callback(callback);
            this.request();
        }

        private PermissionFragment getPermissionFragment(Activity activity) {
            FragmentManager fm = activity.getFragmentManager();
            PermissionFragment fragment = (PermissionFragment) fm.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new PermissionFragment();
                fm.beginTransaction().add(fragment, TAG).commit();
                // Forces the add to finish now, so the fragment is attached before
                // requestPermissions is called on it and a later lookup by TAG finds it.
                fm.executePendingTransactions();
            }

            return fragment;
        }
    }
}
