package com.android.thinkive.framework.keyboard;

/**
 * The framework's secure keyboard in use: the one shown last, so that back can close it first.
 */
public class KeyboardManager {

    private static KeyboardManager sShowing;

    private Runnable mDismissAction;

    /** The keyboard showing now, or null. */
    public static KeyboardManager getInstance() {
        return sShowing;
    }

    /** Marks this keyboard shown; dismissAction hides its view. */
    public void onShow(Runnable dismissAction) {
        mDismissAction = dismissAction;
        sShowing = this;
    }

    public boolean isShowing() {
        return sShowing == this;
    }

    public void dismiss() {
        if (sShowing == this) {
            sShowing = null;
        }
        if (mDismissAction != null) {
            mDismissAction.run();
        }
    }
}
