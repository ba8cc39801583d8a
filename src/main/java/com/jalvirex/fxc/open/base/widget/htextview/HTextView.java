/*
 * Shows text with one of two animations chosen by mType. TYPER reveals it one character at a time
 * through delayed posts; any other type sets it at once and fades the view in over 600 ms.
 */
package com.jalvirex.fxc.open.base.widget.htextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Text that appears animated (the splash's version line): TYPER types it, the others fade it in. */
public class HTextView extends TextView {

    private HTextViewType mType = HTextViewType.SCALE;

    public HTextView(Context context) {
        super(context);
    }

    public HTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnimateType(HTextViewType type) {
        mType = type;
    }

    public void animateText(final CharSequence text) {
        if (mType == HTextViewType.TYPER) {
            setText("");
            // Each post shows the first i characters 60·i ms after the call, so a five-character
            // text is complete at 300 ms.
            for (int i = 1; i <= text.length(); i++) {
                final int end = i;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setText(text.subSequence(0, end));
                    }
                }, 60L * i);
            }
        } else {
            setText(text);
            setAlpha(0f);
            animate().alpha(1f).setDuration(600).start();
        }
    }
}
