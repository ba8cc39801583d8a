/*
 * Keeps one shared list of listeners and the last sticky event. post hands an event to each
 * listener in registration order, and postSticky first stores it so that a later registerSticky
 * delivers it at once. Every method holds the instance lock, so listeners run on the caller's
 * thread while that lock is held.
 */
package com.jalvirex.framework.support.bus;

import java.util.ArrayList;
import java.util.List;

/**
 * TkBus's path when an EventBus library is present (TkBus.hasEventBusLibs): listeners of posted and
 * sticky events; sticky listeners get the last sticky event at once.
 */
public class EventBusHelper {

    public interface OnEventBusListener {
        void onMessageEvent(TkBusEvent tkBusEvent);
    }

    private static final EventBusHelper sInstance = new EventBusHelper();

    private final List<OnEventBusListener> mListeners = new ArrayList<OnEventBusListener>();
    private TkBusEvent mSticky;

    public static EventBusHelper get() {
        return sInstance;
    }

    public synchronized void register(OnEventBusListener listener) {
        mListeners.add(listener);
    }

    public synchronized void registerSticky(OnEventBusListener listener) {
        mListeners.add(listener);
        if (mSticky != null) {
            listener.onMessageEvent(mSticky);
        }
    }

    public synchronized void unregister(OnEventBusListener listener) {
        mListeners.remove(listener);
    }

    public synchronized void post(TkBusEvent event) {
        // Iterating over a copy lets a listener register or unregister from inside its own
        // callback without breaking the loop.
        for (OnEventBusListener listener : new ArrayList<OnEventBusListener>(mListeners)) {
            listener.onMessageEvent(event);
        }
    }

    public synchronized void postSticky(TkBusEvent event) {
        mSticky = event;
        post(event);
    }
}
