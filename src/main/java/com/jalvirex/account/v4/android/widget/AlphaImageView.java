/*
 * Starts an endless alpha blink (1 to 0.3 and back over one second) the first time the view is
 * attached, and stops it on cancelAlphaAnim or on detach. The one animator field is shared by
 * every method: while it runs it owns the view's alpha, and once stopped drawableStateChanged dims
 * the view to 0.5 when disabled or pressed.
 */
package com.jalvirex.account.v4.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** ImageView that blinks (alpha) to be noticed until cancelAlphaAnim, and dims while pressed. */
public class AlphaImageView extends ImageView {

    private android.animation.ObjectAnimator mAlphaAnim;

    public AlphaImageView(Context context) {
        super(context);
    }

    public AlphaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Created only when null, so a cancelled animator that was kept does not start again on a
        // later attach.
        if (mAlphaAnim == null) {
            mAlphaAnim = android.animation.ObjectAnimator.ofFloat(this, "alpha", 1f, 0.3f, 1f);
            mAlphaAnim.setDuration(1000);
            mAlphaAnim.setRepeatCount(android.animation.ValueAnimator.INFINITE);
            mAlphaAnim.start();
        }
    }

    /** Stops the blinking. */
    public void cancelAlphaAnim() {
        if (mAlphaAnim != null) {
            mAlphaAnim.cancel();
        }
        // Cancelling leaves alpha wherever the blink stopped, such as 0.3, so it is reset to full.
        setAlpha(1f);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only a blink still started at detach is dropped, so it restarts on the next attach; one
        // already cancelled is kept, so it stays stopped.
        boolean blinking = mAlphaAnim != null && mAlphaAnim.isStarted();
        cancelAlphaAnim();
        if (blinking) {
            mAlphaAnim = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Skipped while blinking, since the animator would overwrite the value on its next frame.
        if (mAlphaAnim == null || !mAlphaAnim.isRunning()) {
            setAlpha(!isEnabled() || isPressed() ? 0.5f : 1f);
        }
    }
}
