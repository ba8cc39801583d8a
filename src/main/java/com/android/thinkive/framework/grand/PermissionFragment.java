/*
 * Asks the system for the permissions not yet granted and reports exactly one callback per
 * answered request. requestPermissions keeps the callback for onRequestPermissionsResult. It
 * answers onGrant at once when nothing is missing or the device predates runtime permissions (API
 * 23). In the result, each refused permission whose rationale may still be shown counts as denied,
 * and the rest as refused for good. Any denied permission makes onDenied win over
 * needShowRationale.
 */
package com.android.thinkive.framework.grand;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/** Headless fragment that asks for permissions and reports the answer to the callback. */
public class PermissionFragment extends Fragment {

    private static final int REQUEST_CODE = 0x7e1;

    private IPermissionCallback mCallback;

    public void requestPermissions(String[] permissions, IPermissionCallback callback) {
        mCallback = callback;
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (!TKPermission.isGranted(permission, getActivity())) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty() || Build.VERSION.SDK_INT < 23) {
            if (callback != null) {
                callback.onGrant();
            }
            return;
        }
        requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored, and an empty answer gets no callback at
        // all.
        if (requestCode != REQUEST_CODE || mCallback == null || permissions.length == 0) {
            return;
        }
        List<String> denied = new ArrayList<String>();
        List<String> rationale = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching grant result counts as refused.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(permissions[i])) {
                    denied.add(permissions[i]);
                } else {
                    rationale.add(permissions[i]);
                }
            }
        }
        if (denied.isEmpty() && rationale.isEmpty()) {
            mCallback.onGrant();
        } else if (!denied.isEmpty()) {
            mCallback.onDenied(denied);
        } else {
            mCallback.needShowRationale(rationale);
        }
    }
}
