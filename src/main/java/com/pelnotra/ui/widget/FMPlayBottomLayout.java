/*
 * Builds its three children in code: a title that takes the free width, a play/pause label and a
 * next label, all driven by the FmPlayerManager singleton. Both labels act on the player and then
 * call refresh, which reads the current track and the service's playing state again. The bar
 * therefore updates right after a tap as well as when a screen calls refresh.
 */
package com.pelnotra.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.model.FinanceMusic;
import com.pelnotra.ui.music.AudioServiceHelper;
import com.pelnotra.ui.music.FmPlayerManager;

/**
 * The FM mini-player bar at the bottom of FMMain and of the tab screens (id fm_play_layout): the
 * current track's title, play/pause and next. Hidden while there is no current track; the screens
 * call refresh() when the player's state changes.
 */
public class FMPlayBottomLayout extends LinearLayout {
    private TextView titleView;
    private TextView playView;
    private TextView nextView;

    public FMPlayBottomLayout(Context context) {
        super(context);
        init(context);
    }

    public FMPlayBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 8 dp in pixels, used for the outer padding and the gaps between labels; e.g. 16 px at
        // density 2.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 gives the title all the width the two labels leave, and a long
        // title ends in an ellipsis.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        playView = new TextView(context);
        playView.setPadding(padding, 0, padding, 0);
        playView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FmPlayerManager.getInstance().togglePlayPause();
                refresh();
            }
        });
        addView(playView);

        nextView = new TextView(context);
        nextView.setText("下一首");
        nextView.setPadding(padding, 0, 0, 0);
        nextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FmPlayerManager.getInstance().playNext();
                refresh();
            }
        });
        addView(nextView);
        // Sets the first state at construction, so the bar starts hidden when the player has no
        // track.
        refresh();
    }

    /** Shows the current track and whether it plays. */
    public void refresh() {
        FinanceMusic track = FmPlayerManager.getInstance().getCurrentTrack();
        if (track == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        titleView.setText(track.title);
        // The label follows the service's playing state, not a field of the track: the first text
        // while playing, the second otherwise.
        playView.setText(AudioServiceHelper.isPlaying() ? "暂停" : "播放");
        // Disabling the label stops its clicks while the player reports no next track.
        nextView.setEnabled(FmPlayerManager.getInstance().hasNext());
    }
}
