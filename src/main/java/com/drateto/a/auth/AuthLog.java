/*
 * Registers each instance with the default EventBus when constructed, then writes every
 * HttpMessage delivered to its subscriber to the info log, tagged with the class name and prefixed
 * by a fixed label.
 */
package com.drateto.a.auth;

import com.drateto.a.eventbus.EventBus;
import com.drateto.a.eventbus.HttpMessage;
import com.drateto.a.eventbus.Subscribe;
import com.drateto.log.DebugLog;

public class AuthLog {

    private final String tag = AuthLog.class.getSimpleName();
    private final String label = "Auth认证:";
    private final boolean enabled = true;

    public AuthLog() {
        EventBus.getDefault().register(this);
    }

    /** Logs the auth results posted to AuthLog (PingController: the auth servers answered). */
    @Subscribe
    void onAuthMessage(HttpMessage message) {
        if (enabled) {
            DebugLog.logInfo(tag, label + message);
        }
    }


}
