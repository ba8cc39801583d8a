/*
 * Reflection-based publish/subscribe hub, created lazily as a singleton. register asks
 * SubscriberFinder for a class's @Subscribe methods and stores one Subscription per method, keyed
 * by the subscriber's class. post wraps the event with a target class and delivers it to that
 * class's subscriptions, or to every registered class when the target is null. Each handler whose
 * parameter type accepts the event is invoked, and failures are logged rather than thrown.
 */
package com.drateto.a.eventbus;

import com.drateto.log.DebugLog;

import java.util.Iterator;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
	private static volatile EventBus instance = null;

	private EventBus() {
		super();
	}

	/**
	 * 获得单例的 EventBus
	 */
	public static EventBus getDefault() {
		if (instance == null) {
			synchronized (EventBus.class) {
				if (instance == null) {
					instance = new EventBus();
				}
			}
		}
		return instance;
	}

	SubscriberFinder subscriberFinder = new SubscriberFinder();
	/**
	 * Keyed by subscriber class, not by event type; post's postClass argument selects the entry.
	 */
	ConcurrentHashMap<Class<?>, CopyOnWriteArrayList<Subscription>> subscriptionsByEventType = new ConcurrentHashMap<>();

	private void postEvent(EventWrapper wrapper) {
		if (wrapper.eventType == null) {
			Iterator<Entry<Class<?>, CopyOnWriteArrayList<Subscription>>> iterator = subscriptionsByEventType
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<Class<?>, CopyOnWriteArrayList<Subscription>> entry = iterator
						.next();
				CopyOnWriteArrayList<Subscription> subscriptions = entry
						.getValue();
				if (subscriptions == null) {
					return;
				}
				postToSubscriptions(wrapper, subscriptions);
			}
		} else {
			CopyOnWriteArrayList<Subscription> subscriptions = subscriptionsByEventType
					.get(wrapper.eventType);
			if (subscriptions != null) {
				postToSubscriptions(wrapper, subscriptions);
			}
		}

	}

	private void postToSubscriptions(EventWrapper wrapper,
			CopyOnWriteArrayList<Subscription> subscriptions) {
		for (Subscription subscription : subscriptions) {
			// A method runs only when its parameter type is the event's runtime class or a
			// supertype of it; other subscriptions are skipped.
			if (subscription.subscriberMethod.eventType.isAssignableFrom(
					wrapper.event.getClass())) {
				try {
					// The try sits around each single invocation, so an exception from one handler
					// is logged and the remaining subscriptions still run.
					subscription.subscriberMethod.method.invoke(
							subscription.subscriber, wrapper.event);
				} catch (Exception e) {
					DebugLog.logException(e);
				}
			}
		}
	}

	public void register(Object subscribleObject) {
		Class<?> cls = subscribleObject.getClass();
		CopyOnWriteArrayList<Subscription> subscriptions = subscriptionsByEventType
				.get(cls);
		// A class that already has a non-empty list is skipped, so a second instance of the same
		// class is not added and the first instance keeps receiving events.
		if (subscriptions == null || subscriptions.isEmpty()) {
			CopyOnWriteArrayList<Subscription> everySubscriptions = new CopyOnWriteArrayList<>();
			// findSubscriberMethods throws SubscriberException for a class with no usable handler,
			// and register does not catch it.
			for (SubscriberMethod subscriberMethod : subscriberFinder
					.findSubscriberMethods(cls)) {
				Subscription subscription = new Subscription(subscribleObject,
						subscriberMethod);
				everySubscriptions.add(subscription);
			}
			subscriptionsByEventType.put(cls, everySubscriptions);
		}
	}

	/**
	 * A null postClass broadcasts to all registered classes; errors such as a null event failing
	 * at getClass are caught and logged here.
	 */
	public void post(Object event, Class<?> postClass) {
		try {
			EventWrapper wrapper = new EventWrapper(event, postClass);
			postEvent(wrapper);
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}
}
