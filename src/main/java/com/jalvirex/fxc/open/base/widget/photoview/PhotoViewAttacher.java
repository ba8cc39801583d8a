/*
 * Installs itself as the image view's touch listener and feeds every touch into a GestureDetector.
 * A confirmed single tap is checked against the picture's on-screen rectangle, which is its
 * intrinsic size mapped through the image matrix, and reported either as fractions of that
 * rectangle or as an outside tap. Flings go to the fling listener. cleanup detaches the touch
 * listener and drops every listener.
 */
package com.jalvirex.fxc.open.base.widget.photoview;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/** Taps and flings on a picture, told to listeners with the picture's bounds. */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect);
    }

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }

    public interface OnSingleFlingListener {
        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }

    private ImageView mImageView;
    private final GestureDetector mDetector;
    private OnMatrixChangedListener mMatrixListener;
    private OnPhotoTapListener mTapListener;
    private OnSingleFlingListener mFlingListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        mDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mTapListener == null) {
                    // With no tap listener the tap is left unconsumed.
                    return false;
                }
                RectF rect = getDisplayRect();
                if (rect != null && rect.contains(e.getX(), e.getY())) {
                    // Coordinates are fractions of the drawn picture: a tap at x 150 on a picture
                    // drawn from 100 to 300 gives 0.25.
                    mTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
                            (e.getY() - rect.top) / rect.height());
                } else {
                    // Also taken when no picture is drawn, since getDisplayRect then returns null.
                    mTapListener.onOutsidePhotoTap();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Unconsumed without a fling listener, or when the listener returns false.
                return mFlingListener != null && mFlingListener.onFling(e1, e2, velocityX, velocityY);
            }
        });
        imageView.setOnTouchListener(this);
    }

    /** Bounds of the drawn picture in the view. */
    public RectF getDisplayRect() {
        if (mImageView == null) {
            return null;
        }
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return null;
        }
        // Starts from the drawable's intrinsic size; mapRect applies the image matrix's scale and
        // translation to give view coordinates.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mImageView.getImageMatrix().mapRect(rect);
        return rect;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        mMatrixListener = listener;
        // A new listener is told the current bounds at once, if a picture is drawn.
        RectF rect = getDisplayRect();
        if (listener != null && rect != null) {
            listener.onMatrixChanged(rect);
        }
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mTapListener = listener;
    }

    public void setOnSingleFlingListener(OnSingleFlingListener listener) {
        mFlingListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning the detector's result decides whether the view's own touch handling still
        // runs.
        return mDetector.onTouchEvent(event);
    }

    /** Lets go of the view. */
    public void cleanup() {
        if (mImageView != null) {
            mImageView.setOnTouchListener(null);
        }
        mMatrixListener = null;
        mTapListener = null;
        mFlingListener = null;
    }
}
