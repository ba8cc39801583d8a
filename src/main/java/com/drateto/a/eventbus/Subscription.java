/*
 * Binds one subscriber instance to one of its handler methods; this is the unit EventBus invokes
 * on delivery.
 */
package com.drateto.a.eventbus;

class Subscription {

    Object subscriber;
    SubscriberMethod subscriberMethod;

    public Subscription(Object subscriber, SubscriberMethod subscriberMethod){
        this.subscriber = subscriber;
        this.subscriberMethod = subscriberMethod;
    }
}
