/*
 * Shows its text as a marquee that moves leftward by half a pixel on each frame while scrolling is
 * on. Position comes from three derived values: the text is drawn at startX - scrollX, and scrollX
 * runs from textWidth up to resetX before wrapping. init seeds these widths, onDraw keeps them in
 * step with the current text and real width and schedules the next frame, and the saved state
 * carries the offset and running flag across recreation.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class AutoScrollTextView extends TextView {

    public static final String TAG = AutoScrollTextView.class.getSimpleName();

    private float textWidth = 0;
    private float viewWidth = 0;
    /**
     * Offset subtracted from startX; starting at textWidth puts the text's left edge at the view's
     * right edge.
     */
    private float scrollX = 0;

    private float baseline = 0;
    private float startX = 0;
    private float resetX = 0;

    public boolean scrolling = false;
    private Paint paint = null;
    private String text = "";

    public AutoScrollTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoScrollTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(final Context context) {
        WindowManager windowManager;
        windowManager =
                (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        paint = getPaint();
        text = getText().toString();
        textWidth = paint.measureText(text);

        // The view usually has no width yet at construction, so the display width is used until
        // onDraw sees the real width.
        viewWidth = getWidth();
        if (viewWidth == 0) {
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                viewWidth = display.getWidth();
            }
        }
        scrollX = textWidth;
        //文字绘制位置为 startX - scrollX
        startX = textWidth + viewWidth;
        //重置位置
        resetX = textWidth * 2 + viewWidth;

        baseline = getTextSize() + getPaddingTop();
        // Scrolling starts only when the view is wider than the text.
        if (viewWidth > textWidth) {
            this.startScroll();
        } else {
            this.stopScroll();
        }
    }

    public static class SavedState extends View.BaseSavedState {
        public boolean scrolling = false;
        public float scrollOffset = 0;

        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // The flag is written as a one-element array, so the reader checks the array length
            // before using it.
            out.writeBooleanArray(new boolean[]{scrolling});
            out.writeFloat(scrollOffset);
        }

        private SavedState(Parcel in) {
            super(in);
            boolean[] values = in.createBooleanArray();
            if (values != null && values.length > 0) {
                this.scrolling = values[0];
            }
            this.scrollOffset = in.readFloat();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }

        };
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Obtain a reference to the super class's state.
        Parcelable superState = super.onSaveInstanceState();

        // Create/get our own state object.
        SavedState ss = new SavedState(superState);

        // Save our state.
        ss.scrollOffset = this.scrollX;
        ss.scrolling = this.scrolling;

        return (ss);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Check for our saved state.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState ss = (SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());
            this.scrollX = ss.scrollOffset;
            this.scrolling = ss.scrolling;
        }
    }

    public void startScroll() {
        this.scrolling = true;
        invalidate();
    }

    public void stopScroll() {
        this.scrolling = false;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {

        // TextView's own drawing is not called, so this draw is the only rendering; a changed text
        // is remeasured and restarts from the right edge.
        String current = getText().toString();
        if (!current.equals(text)) {
            text = current;
            textWidth = paint.measureText(text);
            scrollX = textWidth;
        }
        int width = getWidth();
        if (width > 0) {
            viewWidth = width;
        }
        startX = textWidth + viewWidth;
        resetX = textWidth * 2 + viewWidth;
        // With textWidth 200 and viewWidth 1080, x runs from 1080 down to -200, where the text has
        // fully left the view.
        canvas.drawText(text, startX - scrollX, baseline, paint);
        if (scrolling) {
            scrollX += 0.5;
            if (scrollX > resetX) { // 重置
                scrollX = textWidth;
            }
            // Invalidating from inside onDraw keeps frames coming for as long as scrolling is
            // true.
            invalidate();
        }
    }
}
