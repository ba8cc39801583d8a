/*
 * Immutable pairing of a posted event with the subscriber class it targets, where null means all
 * classes.
 */
package com.drateto.a.eventbus;

class EventWrapper {

    public final Object event;
    final Class<?> eventType;

    public EventWrapper(Object event, Class<?> eventType){
        this.event = event;
        this.eventType = eventType;
    }
}
