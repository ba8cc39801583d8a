/*
 * Pulses a TitanicTextView's alpha from 1 to 0.4 and back every 1.5 seconds until cancel. start
 * cancels any running pulse first, so one instance drives at most one animation.
 */
package com.jalvirex.fxc.open.base.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/** Endless pulse of a TitanicTextView while the lock overlay shows. */
public class Titanic {

    private ObjectAnimator mAnimator;

    public void start(TitanicTextView textView) {
        cancel();
        mAnimator = ObjectAnimator.ofFloat(textView, "alpha", 1f, 0.4f, 1f);
        mAnimator.setDuration(1500);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.start();
    }

    public void cancel() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }
}
