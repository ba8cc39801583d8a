/*
 * Checks that FMPlayBottomLayout stays hidden until something plays. After a refresh it must show
 * the programme title in its first child and a play/pause label in its second, and a click on that
 * label must stop playback.
 */
package com.pelnotra;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.pelnotra.model.FinanceMusic;
import com.pelnotra.ui.music.AudioServiceHelper;
import com.pelnotra.ui.music.FmPlayerManager;
import com.pelnotra.ui.widget.FMPlayBottomLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The mini-player bar shows the playing programme and pauses it. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class FmPlayerBarTest {

    @Test
    public void showsTheTrackAndPausesIt() throws Exception {
        stubs.StandIns.start();
        FmTestSupport.startPlayerHost();
        FMPlayBottomLayout bar = new FMPlayBottomLayout(RuntimeEnvironment.getApplication());
        // Nothing has played since the player reset in startPlayerHost, so the bar starts hidden.
        assertEquals(View.GONE, bar.getVisibility());

        FinanceMusic music = new FinanceMusic();
        music.id = 2001;
        music.title = "今日热点：新能源回暖";
        music.url = "http://127.0.0.1:18080/fm/audio/2001.wav";
        music.imageUrl = "http://127.0.0.1:18080/fm/image.png";
        FmPlayerManager.getInstance().playTrack(music);
        FmTestSupport.waitFor(() -> AudioServiceHelper.isPlaying());
        // refresh is called after each change of playback state, before the bar's views are
        // checked.
        bar.refresh();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(music.title, ((TextView) bar.getChildAt(0)).getText().toString());

        TextView play = (TextView) bar.getChildAt(1);
        assertEquals("暂停", play.getText().toString());
        play.performClick();
        // The label is read only after a second refresh, once playback has stopped.
        FmTestSupport.waitFor(() -> !AudioServiceHelper.isPlaying());
        bar.refresh();
        assertEquals("播放", play.getText().toString());
    }
}
