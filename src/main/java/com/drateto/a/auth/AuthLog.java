package com.drateto.a.auth;

import com.drateto.a.eventbus.EventBus;

/**
 * Each new instance registers itself with the default event bus.
 */
public class AuthLog {

    private final String tag = AuthLog.class.getSimpleName();
    private final String label = "Auth认证:";
    private final boolean enabled = true;

    public AuthLog() {
        EventBus.getDefault().register(this);
    }


}
