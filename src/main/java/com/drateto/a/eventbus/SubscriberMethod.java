package com.drateto.a.eventbus;

import java.lang.reflect.Method;

/**
 * A @Subscribe method and the type of the event it takes.
 */
class SubscriberMethod {
    final Method method;
    final Class<?> eventType;

    SubscriberMethod(Method method, Class<?> eventType) {
        this.method = method;
        this.eventType = eventType;
    }
}
