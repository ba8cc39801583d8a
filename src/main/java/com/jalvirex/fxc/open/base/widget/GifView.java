/*
 * Decodes a raw GIF resource into a Movie, sizes the view to the movie's frame, and plays it by
 * drawing the frame for the time elapsed since the first draw. Each onDraw invalidates again, so
 * frames keep coming while the view is shown.
 */
package com.jalvirex.fxc.open.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/** Plays a GIF resource (android.graphics.Movie). */
public class GifView extends View {

    /**
     * While null, measuring falls back to View and drawing shows nothing.
     */
    private Movie mMovie;
    /**
     * Uptime of the first frame drawn; 0 makes the next draw restart the clock.
     */
    private long mStart;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifResource(int resId) {
        try (InputStream in = getResources().openRawResource(resId)) {
            mMovie = Movie.decodeStream(in);
        } catch (IOException ignored) {
            // the movie is already decoded; a failed close changes nothing
        }
        mStart = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie != null) {
            setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
                    resolveSize(mMovie.height(), heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mStart == 0) {
            mStart = now;
        }
        // A movie reporting no duration loops every 1000 ms; e.g. 2500 ms after start with a 1000
        // ms movie, frame time is 500.
        int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
        mMovie.setTime((int) ((now - mStart) % duration));
        mMovie.draw(canvas, (getWidth() - mMovie.width()) / 2f, (getHeight() - mMovie.height()) / 2f);
        invalidate();
    }
}
