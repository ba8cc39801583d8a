/*
 * Reports each show(timeout) and hide call to an optional listener, after the platform controller
 * has done its part.
 */
package com.jalvirex.account.v4.android.widget;

import android.content.Context;

/** The video player's controls; tells the listener when they show or hide (the title bar follows). */
public class MediaController extends android.widget.MediaController {

    public interface MediaControllerListener {
        void onHide();

        void onShow();
    }

    private MediaControllerListener mListener;

    public MediaController(Context context) {
        super(context);
    }

    public void setMediaControllerListener(MediaControllerListener listener) {
        mListener = listener;
    }

    @Override
    public void show(int timeout) {
        // The listener runs after super, so it sees the controls already shown; with no listener
        // set, nothing is reported.
        super.show(timeout);
        if (mListener != null) {
            mListener.onShow();
        }
    }

    @Override
    public void hide() {
        super.hide();
        if (mListener != null) {
            mListener.onHide();
        }
    }
}
