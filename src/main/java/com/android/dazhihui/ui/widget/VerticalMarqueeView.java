/*
 * Shows a list of one-line notices inside a ViewFlipper, one child TextView per notice, and moves
 * to the next line every three seconds with a slide-up animation. The caller stores the strings
 * with setNotices and then calls refresh, which rebuilds every child; nothing is redrawn until
 * refresh runs. Each line's click handler remembers the line's own index, so a tap reports the
 * notice being shown. The text colour comes from the app-wide colour theme at the time refresh
 * runs, so a theme change needs another refresh.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.screen.ScreenState;

import java.util.ArrayList;
import java.util.List;

/**
 * One-line notices that scroll up one after another (the home page's bulletin line). setNotices
 * then refresh() builds the lines in the current colour theme; startFlipping/stopFlipping run and
 * stop the scrolling; a tap reports the shown line's position.
 */
public class VerticalMarqueeView extends ViewFlipper {

    /**
     * Milliseconds each line stays on screen before the next one slides in.
     */
    private static final int INTERVAL = 3000;
    private static final int ANIM_DURATION = 500;

    private List<String> notices = new ArrayList<String>();
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, TextView textView);
    }

    public VerticalMarqueeView(Context context) {
        super(context);
        init();
    }

    public VerticalMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setFlipInterval(INTERVAL);
        // The incoming line starts one full height of its own below its place and slides up to it.
        TranslateAnimation in = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        in.setDuration(ANIM_DURATION);
        // The outgoing line moves up by its own height, so the two lines travel together.
        TranslateAnimation out = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1f);
        out.setDuration(ANIM_DURATION);
        setInAnimation(in);
        setOutAnimation(out);
    }

    public void setNotices(List<String> notices) {
        // A null list becomes an empty one, so refresh builds no lines. The caller's list itself
        // is kept, not copied, so later changes to it show at the next refresh.
        this.notices = notices == null ? new ArrayList<String>() : notices;
    }

    public List<String> getNotices() {
        return notices;
    }

    public void setOnItemClick(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** Rebuilds the lines from the notices in the current theme; flips only with two or more. */
    public void refresh() {
        // Stopping first keeps a list that shrinks to one line or to none from flipping on,
        // because startFlipping is called again only for two or more.
        stopFlipping();
        removeAllViews();
        // The white theme gets dark grey text; any other theme gets light grey.
        int color = ServerConnectionManager.getInstance().getColorTheme() == ScreenState.WHITE
                ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0xcc, 0xcc, 0xcc);
        for (int i = 0; i < notices.size(); i++) {
            // Captured per line, so the listener gets the index into notices whichever child is on
            // screen.
            final int position = i;
            final TextView textView = new TextView(getContext());
            textView.setText(notices.get(i));
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(color);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, textView);
                    }
                }
            });
            addView(textView);
        }
        // With one notice there is nothing to flip to, and with none the view is empty.
        if (notices.size() > 1) {
            startFlipping();
        }
    }
}
