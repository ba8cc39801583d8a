/*
 * Makes a fling move the gallery by one item, whatever its speed, by turning it into a single
 * D-pad key press.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class SlowlyGallery extends Gallery {

    public SlowlyGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SlowlyGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        // A rightward swipe sends DPAD_LEFT, which moves to the previous item; a leftward or
        // purely vertical swipe sends DPAD_RIGHT.
        onKeyDown(isMovingRight(event1, event2) ? KeyEvent.KEYCODE_DPAD_LEFT: KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }

    private boolean isMovingRight(MotionEvent event1, MotionEvent event2) {
        return (event2.getX() > event1.getX());
    }
}
