/*
 * Holds the two process-wide relays behind TkBus. The publish relay delivers an event only to
 * subscribers present when it is posted. The replay relay also hands every earlier sticky event to
 * each new subscriber. Both relays are serialized, so posting from several threads is allowed.
 * Filtering by event number is left to the caller.
 */
package com.jalvirex.framework.support.bus;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;
import com.jakewharton.rxrelay2.ReplayRelay;

import io.reactivex.Observable;
import io.reactivex.functions.Predicate;

class RxBusHelper {

    public static RxBusHelper get() {
        return RxBusInner.rxBusInstance;
    }

    private RxBusHelper() {

    }

    static class RxBusInner {
        static RxBusHelper rxBusInstance = new RxBusHelper();
    }

    /**
     * 事件
     */
    private Relay<TkBusEvent> bus = PublishRelay.<TkBusEvent>create().toSerialized();

    public void post(TkBusEvent tkBusEvent) {
        bus.accept(tkBusEvent);
    }

    /**
     * 事件过滤
     */
    public Observable<TkBusEvent> toObservable() {
        return bus.filter(predicate.setEventNo(null));
    }

    public boolean hasObservers() {
        return bus.hasObservers();
    }

    /**
     * 粘性事件
     */
    private Relay<TkBusEvent> stickyBus = ReplayRelay.<TkBusEvent>create().toSerialized();

    public void postSticky(TkBusEvent tkBusEvent) {
        stickyBus.accept(tkBusEvent);
    }

    /**
     * 粘性事件过滤
     */
    public Observable<TkBusEvent> toObservableSticky() {
        return stickyBus.filter(predicate.setEventNo(null));
    }

    public boolean hasObserversSticky() {
        return stickyBus.hasObservers();
    }

    private BusPredicate predicate = new BusPredicate();

    /**
     * 事件过滤条件,所有事件都通过
     */
    private class BusPredicate implements Predicate<TkBusEvent> {

        /**
         * Ignores its argument and returns the same shared predicate, so every observable gets the
         * same always-true filter.
         */
        public BusPredicate setEventNo(String eventNo) {
            return this;
        }

        @Override
        public boolean test(TkBusEvent tkBusEvent) {
            return true;
        }
    }

}
