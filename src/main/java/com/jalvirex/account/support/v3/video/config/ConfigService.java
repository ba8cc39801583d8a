package com.jalvirex.account.support.v3.video.config;

import android.content.Context;

/** AnyChat client settings of the v3 video screens (defaults of the SDK). */
public class ConfigService {

    /** Non-zero: the local video surface uses the overlay (push-buffers) type. */
    public int videoOverlay = 0;

    public static ConfigService LoadConfig(Context context) {
        return new ConfigService();
    }
}
