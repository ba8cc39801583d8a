/*
 * Draws a loading logo: an empty image stretched over the whole view, then an arrow image over a
 * left share set by progress from 0 to 100. progressRunnable adds 20 every intervalMs and posts
 * itself again. stopLoading removes it and resets to 0, which also happens when the view is
 * detached.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;

public class DzhLoading extends View {
    private int progress = 0;
    private Paint paint;
    private Bitmap arrowBitmap;
    private Bitmap emptyBitmap;
    private int intervalMs = 100;
    Rect dstRect = new Rect();
    Rect srcRect = new Rect();

    public DzhLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmaps();
    }

    public DzhLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBitmaps();
    }

    private void initBitmaps() {
        arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dzh_logo_arrow);
        emptyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dzh_logo_emp);
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The two Rect fields are reused on each draw; their left and top stay 0, and only right
        // and bottom change.
        dstRect.right = getWidth();
        dstRect.bottom = getHeight();
        srcRect.right = emptyBitmap.getWidth();
        srcRect.bottom = emptyBitmap.getHeight();
        canvas.drawBitmap(emptyBitmap, srcRect, dstRect, paint);

        // draw the arrow over the left part matching the progress
        dstRect.right = getWidth() * progress / 100;
        // The source is cut by the same share; e.g. progress 40 on a 200-px-wide view draws the
        // arrow into the left 80 px.
        srcRect.right = emptyBitmap.getWidth() * progress / 100;
        canvas.drawBitmap(arrowBitmap, srcRect, dstRect, paint);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        // Clamps to 0..100, e.g. -5 gives 0 and 120 gives 100, then redraws.
        this.progress = (progress > 100 ? 100 : progress);
        invalidate();
    }

    public void stopLoading() {
        removeCallbacks(progressRunnable);
        setProgress(0);
    }

    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Wraps after a full bar, so the steps cycle 20, 40, 60, 80, 100, 20, and so on.
            if (progress == 100) {
                progress = 0;
            }
            progress += 20;
            setProgress(progress);
            postDelayed(this, intervalMs);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the self-reposting runnable once the view leaves the window and resets the bar to
        // 0.
        stopLoading();
    }
}
