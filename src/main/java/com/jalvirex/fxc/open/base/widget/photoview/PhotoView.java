package com.jalvirex.fxc.open.base.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Picture that can be turned (the ID-card preview); gestures come from PhotoViewAttacher. */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Turns the picture by the angle (degrees). */
    public void setRotationBy(float degrees) {
        setRotation((getRotation() + degrees) % 360);
    }
}
