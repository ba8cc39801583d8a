/*
 * Clips the image drawing to a rounded rectangle the size of the whole view, padding included,
 * with a corner radius of 6dp.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An ImageView whose picture is clipped to a rectangle with rounded corners.
 */
public class RoundRectImageView extends ImageView {
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private float radius;

    public RoundRectImageView(Context context) {
        this(context, null);
    }

    public RoundRectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
    }

    /**
     * The path is rebuilt on every draw from the current width and height, so size changes need no
     * extra handling; save and restore keep the clip from reaching anything drawn after the image.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        this.clipPath.reset();
        this.rect.set(0, 0, getWidth(), getHeight());
        this.clipPath.addRoundRect(this.rect, this.radius, this.radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(this.clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
