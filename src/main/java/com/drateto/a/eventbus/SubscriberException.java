/*
 * Unchecked exception that SubscriberFinder throws for a class with no usable handler method.
 */
package com.drateto.a.eventbus;

public class SubscriberException  extends RuntimeException{

    public SubscriberException(String message)
    {
        super(message);
    }
}
