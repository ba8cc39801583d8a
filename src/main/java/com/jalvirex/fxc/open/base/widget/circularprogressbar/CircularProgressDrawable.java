/*
 * Draws one stroked arc inside its bounds, animated by a single repeating ValueAnimator running
 * from 0 to 1. Each update sets the start angle to a full turn scaled by the fraction and the
 * sweep from the interpolated fraction, then redraws. Each repeat moves to the next colour. The
 * Builder gathers colours, stroke width, speed and sweep interpolator for the private constructor;
 * start, stop and progressiveStop all act on that one animator.
 */
package com.jalvirex.fxc.open.base.widget.circularprogressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/** A rotating arc whose sweep grows and shrinks, cycling through colours. */
public class CircularProgressDrawable extends Drawable implements Animatable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    /**
     * Never empty: null or empty input becomes a single default colour, so the modulo in the
     * repeat listener cannot divide by zero.
     */
    private final int[] mColors;
    private final float mStrokeWidth;
    private final ValueAnimator mAnimator;
    private float mAngle;
    private float mSweep;
    private int mColorIndex;

    /**
     * speed divides a 1200 ms turn: 2 gives 600 ms. Values under 0.1 count as 0.1, so a zero or
     * negative speed gives 12000 ms instead of a division by zero.
     */
    private CircularProgressDrawable(int[] colors, float strokeWidth, float speed, Interpolator sweepInterpolator) {
        mColors = colors == null || colors.length == 0 ? new int[]{0xFF188ACF} : colors;
        mStrokeWidth = strokeWidth;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(mColors[0]);
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration((long) (1200 / Math.max(speed, 0.1f)));
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        final Interpolator sweep = sweepInterpolator;
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                mAngle = 360f * f;
                // With an interpolator the fraction is folded into a triangle: f 0.25 and 0.75
                // both give 0.5, so the sweep grows over the first half-turn and shrinks over the
                // second. Without one, the sweep grows with f through the whole turn.
                float s = sweep != null ? sweep.getInterpolation(f < 0.5f ? f * 2 : (1 - f) * 2) : f;
                // Sweep spans 20 to 300 degrees; e.g. s 0.5 gives 160.
                mSweep = 20f + 280f * s;
                invalidateSelf();
            }
        });
        mAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
                // Wraps around the colour list; with one colour it stays at index 0.
                mColorIndex = (mColorIndex + 1) % mColors.length;
                mPaint.setColor(mColors[mColorIndex]);
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        // The stroke is centred on the arc's path, so insetting by half its width keeps the whole
        // stroke inside the bounds.
        float inset = mStrokeWidth / 2f;
        mBounds.set(getBounds().left + inset, getBounds().top + inset, getBounds().right - inset, getBounds().bottom - inset);
        canvas.drawArc(mBounds, mAngle, mSweep, false, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (!mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    @Override
    public void stop() {
        mAnimator.cancel();
    }

    @Override
    public boolean isRunning() {
        return mAnimator.isRunning();
    }

    /** Ends after the current turn. */
    public void progressiveStop() {
        // Repeat count 0 lets the running turn finish with no further repeat, so the colour no
        // longer changes. The count stays 0, so a later start runs only one turn.
        mAnimator.setRepeatCount(0);
    }

    public static class Builder {
        private int[] mColors;
        private float mSweepSpeed = 1f;
        private float mStrokeWidth;
        private Interpolator mSweepInterpolator;

        public Builder(Context context) {
            // Default stroke is 4 dp in pixels, e.g. 8 px at density 2.
            mStrokeWidth = 4 * context.getResources().getDisplayMetrics().density;
        }

        public Builder colors(int[] colors) {
            mColors = colors;
            return this;
        }

        public Builder sweepSpeed(float speed) {
            mSweepSpeed = speed;
            return this;
        }

        public Builder rotationSpeed(float speed) {
            return this;
        }

        public Builder strokeWidth(float width) {
            mStrokeWidth = width;
            return this;
        }

        public Builder style(int style) {
            return this;
        }

        public Builder sweepInterpolator(Interpolator interpolator) {
            mSweepInterpolator = interpolator;
            return this;
        }

        public CircularProgressDrawable build() {
            return new CircularProgressDrawable(mColors, mStrokeWidth, mSweepSpeed, mSweepInterpolator);
        }
    }
}
