/*
 * Marker annotation for event handler methods; runtime retention lets SubscriberFinder detect it
 * through reflection.
 */
package com.drateto.a.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
}
