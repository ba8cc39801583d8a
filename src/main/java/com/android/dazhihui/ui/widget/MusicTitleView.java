package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The title of an FM programme; getLastX tells where its last line of text ends, so a playing
 * indicator can be put right after the text.
 */
public class MusicTitleView extends TextView {
    public MusicTitleView(Context context) {
        super(context);
    }

    public MusicTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The x of the end of the last shown line, relative to this view's left edge.
     */
    public float getLastX() {
        Layout layout = getLayout();
        if (layout == null || layout.getLineCount() == 0) {
            return getPaddingLeft();
        }
        int last = layout.getLineCount() - 1;
        return getCompoundPaddingLeft() + layout.getLineRight(last);
    }
}
