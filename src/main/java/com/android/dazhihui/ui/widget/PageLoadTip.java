/*
 * Starts with a centred spinner and a hidden text; showError swaps them, and the retry wrapper
 * swaps them back before calling the caller's listener. The whole view is made visible only by
 * showError and hidden only by dismiss.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Covers a page while it loads: a spinner at first, an error text after showError (a tap on it
 * runs the retry listener, when given), and nothing after dismiss.
 */
public class PageLoadTip extends LinearLayout {
    private final ProgressBar progressBar;
    private final TextView textView;

    public PageLoadTip(Context context) {
        this(context, null);
    }

    public PageLoadTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Clickable so taps on the cover are consumed instead of reaching the page underneath.
        setClickable(true);
        this.progressBar = new ProgressBar(context);
        addView(this.progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.textView = new TextView(context);
        this.textView.setTextColor(Color.GRAY);
        this.textView.setGravity(Gravity.CENTER);
        this.textView.setVisibility(GONE);
        addView(this.textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void showError(String text, final View.OnClickListener retry) {
        setVisibility(VISIBLE);
        this.progressBar.setVisibility(GONE);
        this.textView.setVisibility(VISIBLE);
        this.textView.setText(text);
        // A null retry leaves no click handler; otherwise the spinner is shown again before retry
        // runs, so the retry's own work happens under the loading state.
        setOnClickListener(retry == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                PageLoadTip.this.progressBar.setVisibility(VISIBLE);
                PageLoadTip.this.textView.setVisibility(GONE);
                retry.onClick(v);
            }
        });
    }

    public void dismiss() {
        setVisibility(GONE);
    }
}
