package com.android.thinkive.framework.grand;

import java.util.List;

/** Result of a TKPermission request. */
public interface IPermissionCallback {
    /** Every permission granted. */
    void onGrant();

    /** Some permissions refused (the user may be asked again). */
    void onDenied(List<String> deniedPermissions);

    /** Some permissions refused for good: only the system settings can grant them. */
    void needShowRationale(List<String> deniedPermissions);
}
