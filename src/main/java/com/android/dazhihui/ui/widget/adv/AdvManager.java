/*
 * Keeps, per numeric slot, a set of pending item keys and tells the listeners registered for that
 * slot when it gains a key or is cleared. Listeners register with their slot id, and a listener
 * added while its slot already holds a key is shown straight away. Show and hide callbacks always
 * run on the main thread: at once when the caller is on it, otherwise posted through a main-looper
 * Handler. Read and clicked keys are separate from the pending marks and are stored in
 * SharedPreferences, so they outlast the process.
 */
package com.android.dazhihui.ui.widget.adv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.android.dazhihui.DzhApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Red-dot (badge) state of the ad / news slots, by slot id (11 news, 12 news refresh, 14 fund,
 * 15 market menu, 60004 market tab ...). addMark puts a pending item on a slot and the slot's
 * listeners show their badge; clearMark empties the slot and they hide it. Which items the user
 * has read or clicked is kept across runs (markRead / markClicked, asked with isRead / isClicked).
 */
public class AdvManager {
    /**
     * Listens to one slot.
     */
    public abstract static class AdvListener {
        /**
         * The slot whose addMark and clearMark calls reach this listener.
         */
        private final int id;

        public AdvListener(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }

        public abstract void onShow();

        public abstract void onHide();
    }

    private static final String PREFS = "adv_marks";
    private static AdvManager instance;
    /**
     * Slot id to the keys pending on it; guarded by this object's monitor.
     */
    private final Map<Integer, Set<String>> marks = new HashMap<>();
    /**
     * Guarded by its own lock, separate from the one over marks.
     */
    private final List<AdvListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Created lazily; the synchronized method stops two threads from each building an instance.
     */
    public static synchronized AdvManager getInstance() {
        if (instance == null) {
            instance = new AdvManager();
        }
        return instance;
    }

    public void addListener(AdvListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (this.listeners) {
            // A listener added twice is kept once, so it is not called twice per change.
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
        // A slot with an item pending shows at once; an empty one has nothing to hide yet.
        if (hasMark(listener.getId())) {
            notifySlot(listener, true);
        }
    }

    public void removeListener(AdvListener listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }

    public synchronized boolean hasMark(int id) {
        Set<String> set = this.marks.get(id);
        return set != null && !set.isEmpty();
    }

    public void addMark(int id, String key) {
        synchronized (this) {
            Set<String> set = this.marks.get(id);
            if (set == null) {
                set = new HashSet<>();
                this.marks.put(id, set);
            }
            set.add(key);
        }
        // Listeners are called after the lock is released. Adding a key the slot already has still
        // notifies them again.
        notifyListeners(id, true);
    }

    /**
     * All keys of the slot go at once, and listeners are told to hide even if the slot had none.
     */
    public void clearMark(int id) {
        synchronized (this) {
            this.marks.remove(id);
        }
        notifyListeners(id, false);
    }

    private void notifyListeners(int id, boolean show) {
        List<AdvListener> copy;
        synchronized (this.listeners) {
            // The loop runs over a copy, so a callback that adds or removes listeners does not
            // change the list being walked.
            copy = new ArrayList<>(this.listeners);
        }
        for (AdvListener l : copy) {
            if (l.getId() == id) {
                notifySlot(l, show);
            }
        }
    }

    private void notifySlot(final AdvListener l, final boolean show) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (show) {
                    l.onShow();
                } else {
                    l.onHide();
                }
            }
        };
        // On the main thread the callback runs before this method returns; from any other thread
        // it runs later, in the main queue's order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            this.handler.post(r);
        }
    }

    private static SharedPreferences prefs() {
        return DzhApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static boolean contains(String name, String key) {
        // A null key is never recorded, so it always reads as false.
        return key != null && prefs().getStringSet(name, new HashSet<String>()).contains(key);
    }

    private static void put(String name, String key) {
        if (key == null) {
            return;
        }
        // The set returned by getStringSet must not be modified, so a copy is edited and written
        // back; apply saves it in the background.
        Set<String> set = new HashSet<>(prefs().getStringSet(name, new HashSet<String>()));
        set.add(key);
        prefs().edit().putStringSet(name, set).apply();
    }

    public static boolean isRead(int id, String key) {
        // Each slot's keys live under their own preference name, for example slot 11 uses
        // "11_read".
        return contains(id + "_read", key);
    }

    public static void markRead(int id, String key) {
        put(id + "_read", key);
    }

    public static boolean isClicked(int id, String key) {
        return contains(id + "_clicked", key);
    }

    public static void markClicked(int id, String key) {
        put(id + "_clicked", key);
    }
}
