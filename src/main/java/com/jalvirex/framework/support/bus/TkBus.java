/*
 * Static entry point for posting events, plus a per-caller builder for subscribing to them by
 * event number. When hasEventBusLibs is false, posts go to RxBusHelper's publish or replay relay
 * and subscriptions read from those relays. When it is true, posting does nothing here and
 * subscriptions register listeners with EventBusHelper instead. Each subscription stream tags
 * events with the bus type, drops events whose number is not in the requested list, and delivers
 * the rest on the Android main thread.
 */
package com.jalvirex.framework.support.bus;

import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class TkBus {

    /**
     * This flag chooses both the post path and the subscribe path, so changing it switches the
     * whole bus.
     */
    static boolean hasEventBusLibs = false;

    /**
     * 发送事件前没有注册接收者,会导致事件丢失
     */

    private TkBus() {

    }

    /**
     * Returns a new instance on every call. Only mTkDisposable belongs to the instance; the buses
     * are shared.
     */
    public static TkBus get() {
        return new TkBus();
    }

    public static void post(String eventNo, Object object) {
        // A non-sticky event reaches only subscriptions that are already active when it is posted.
        post(false, new TkBusEvent(eventNo, object));
    }

    public static void postSticky(TkBusEvent tkBusEvent) {
        // Sticky events are replayed to subscriptions made later through toObservableSticky.
        post(true, tkBusEvent);
    }

    private static void post(boolean isStickyEvent, TkBusEvent tkBusEvent) {
        // When hasEventBusLibs is true, neither branch runs and the event goes nowhere.
        if (!hasEventBusLibs) {
            if (isStickyEvent) {
                RxBusHelper.get().postSticky(tkBusEvent);
            } else {
                RxBusHelper.get().post(tkBusEvent);
            }
        }
    }

    public Observable<TkBusEvent> toObservable(String eventNo) {
        return toObservable(false, eventNo);
    }

    public Observable<TkBusEvent> toObservable(String... eventNos) {
        return toObservable(false, eventNos);
    }

    public Observable<TkBusEvent> toObservableSticky(String eventNo) {
        return toObservable(true, eventNo);
    }

    public Observable<TkBusEvent> toObservableSticky(String... eventNos) {
        return toObservable(true, eventNos);
    }

    private Observable<TkBusEvent> toObservable(final boolean isStickyEvent, final String... eventNos) {
        // A null or empty list gives a stream that completes at once without emitting anything.
        if (eventNos == null || eventNos.length <= 0) {
            return getNullObservable();
        }
        if (hasEventBusLibs) {
            return getOnNextObservable("EventBus", eventNos, Observable.create(new ObservableOnSubscribe<TkBusEvent>() {
                @Override
                public void subscribe(final ObservableEmitter<TkBusEvent> subscriber) {
                    if (isStickyEvent) {
                        EventBusHelper.get().registerSticky(new EventBusHelper.OnEventBusListener() {
                            @Override
                            public void onMessageEvent(TkBusEvent tkBusEvent) {
                                subscriber.onNext(tkBusEvent);
                            }
                        });
                    } else {
                        EventBusHelper.get().register(new EventBusHelper.OnEventBusListener() {
                            @Override
                            public void onMessageEvent(TkBusEvent tkBusEvent) {
                                subscriber.onNext(tkBusEvent);
                            }
                        });
                    }
                }
            }));
        } else {
            return getOnNextObservable("RxBus", eventNos, isStickyEvent ? RxBusHelper.get().toObservableSticky() : RxBusHelper.get().toObservable());
        }
    }

    private Observable<TkBusEvent> getOnNextObservable(final String busType, final String[] eventNos, Observable<TkBusEvent> observable) {
        // Matching runs on the io scheduler, and delivery to subscribers runs on the main thread.
        return observable.observeOn(Schedulers.io())
                .map(new Function<TkBusEvent, TkBusEvent>() {
                    @Override
                    public TkBusEvent apply(TkBusEvent tkBusEvent) throws Exception {
                        // The bus type is written onto the posted event object itself, and every
                        // subscriber receives that same instance.
                        tkBusEvent.setBusType(busType);
                        // RxJava's map must not return null, so an unwanted event is swapped for a
                        // fresh TkBusEvent rather than removed. The flatMap below then drops it.
                        // For example, a stream subscribed to "A" and "B" that receives "C" finds
                        // no match and passes on the placeholder.
                        if (TextUtils.isEmpty(tkBusEvent.getEventNo())) {
                            tkBusEvent = new TkBusEvent();
                        } else {
                            //不在监听列表中的事件替换为空事件
                            boolean isHasEventNo = false;
                            for (int i = 0; i < eventNos.length; i++) {
                                // The match is exact and case-sensitive. The loop has no break, so
                                // repeated entries in eventNos are harmless.
                                if (tkBusEvent.getEventNo().equals(eventNos[i])) {
                                    isHasEventNo = true;
                                }
                            }
                            if (!isHasEventNo) {
                                tkBusEvent = new TkBusEvent();
                            }
                        }
                        return tkBusEvent;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<TkBusEvent, ObservableSource<TkBusEvent>>() {
                    @Override
                    public ObservableSource<TkBusEvent> apply(final TkBusEvent tkBusEvent) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<TkBusEvent>() {
                            @Override
                            public void subscribe(ObservableEmitter<TkBusEvent> emitter) {
                                // Emits the event only when its number is non-empty, which filters
                                // out the placeholders. Either way the inner stream completes, and
                                // the outer stream stays open for later events.
                                if (!TextUtils.isEmpty(tkBusEvent.getEventNo())) {
                                    emitter.onNext(tkBusEvent);
                                    emitter.onComplete();
                                } else {
                                    emitter.onComplete();
                                }
                            }
                        });
                    }
                });
    }

    private Observable<TkBusEvent> getNullObservable() {
        return Observable.create(new ObservableOnSubscribe<TkBusEvent>() {
            @Override
            public void subscribe(ObservableEmitter<TkBusEvent> emitter) {
                // Completes without items, so subscribers get onComplete and never see an event.
                emitter.onComplete();
            }
        });
    }

    TkDisposable mTkDisposable = new TkDisposable();

}
