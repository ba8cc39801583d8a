/*
 * Hooks a global-layout listener on the first child of the activity's content frame. On each
 * layout pass it compares the bottom of the visible window frame with the last value seen. When
 * that changes, it sets the child's height to the visible part or back to MATCH_PARENT.
 * assistActivity has to run after the content view is set: with no child, nothing is hooked.
 */
package com.jalvirex.account.v4.android.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen window adjustResize does nothing; this shrinks the content to the part the soft
 * keyboard leaves visible.
 */
public class SoftKeyboardFixerForFullscreen {

    public static void assistActivity(Activity activity) {
        // The instance stays reachable through the listener it registers, so the result need not
        // be kept.
        new SoftKeyboardFixerForFullscreen(activity);
    }

    private final View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass always runs the resize step.
     */
    private int usableHeightPrevious;
    private final FrameLayout.LayoutParams frameLayoutParams;

    private SoftKeyboardFixerForFullscreen(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        frameLayoutParams = mChildOfContent == null ? null : (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        if (mChildOfContent != null) {
            mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    possiblyResizeChildOfContent();
                }
            });
        }
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // The bottom edge, not the height, so the part above the visible frame still counts as
        // usable.
        int usableHeightNow = r.bottom;
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // The keyboard counts as shown only when it hides more than a quarter of the root. For
            // a 2000 px root with bottom 1200, the difference is 800, which is over 500, so the
            // height becomes 1200. A bottom of 1900 (difference 100) restores MATCH_PARENT.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                frameLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            mChildOfContent.requestLayout();
            // Stored only after a change, so frames that stay the same skip requestLayout and its
            // further layout passes.
            usableHeightPrevious = usableHeightNow;
        }
    }
}
