/*
 * Drives FmPlayerManager against an AudioService that FmTestSupport creates and hands to the app's
 * bind, with every media file opening as a 2 s track. setUp builds a two-item playlist. The first
 * test steps through play, a toggle to pause, a toggle to resume, next and pause, checking both
 * the manager's state and AudioServiceHelper. The second stops the service through its stop
 * command and expects the toggle to start playback again.
 */
package com.pelnotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.android.dazhihui.AppTestRunner;
import com.pelnotra.model.FinanceMusic;
import com.pelnotra.ui.music.AudioService;
import com.pelnotra.ui.music.AudioServiceHelper;
import com.pelnotra.ui.music.FmPlayerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Play, pause, stop and next go from FmPlayerManager through the AIDL binder to AudioService's player. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class FmPlaybackTest {

    /**
     * JUnit makes a new instance for each test, so every test starts with an empty list that setUp
     * fills.
     */
    private final List<FinanceMusic> playlist = new ArrayList<FinanceMusic>();
    private AudioService service;

    @Before
    public void setUp() throws Exception {
        stubs.StandIns.start();
        service = FmTestSupport.startPlayerHost();
        for (int i = 1; i <= 2; i++) {
            FinanceMusic music = new FinanceMusic();
            music.id = 1000 + i;
            music.title = "节目" + i;
            // For i = 1 and 2 this gives ids 1001 and 1002 and URLs ending in /fm/audio/1001.wav
            // and /fm/audio/1002.wav.
            music.url = "http://127.0.0.1:18080/fm/audio/100" + i + ".wav";
            music.imageUrl = "http://127.0.0.1:18080/fm/image.png";
            playlist.add(music);
        }
    }

    @Test
    public void playsPausesStopsAndSkips() throws Exception {
        final FmPlayerManager player = FmPlayerManager.getInstance();
        player.setPlaylist(playlist);
        player.playTrack(playlist.get(0));
        FmTestSupport.waitFor(() -> AudioServiceHelper.isPlaying());
        assertEquals(playlist.get(0).url, AudioServiceHelper.getCurrentUrl());
        assertEquals(FmPlayerManager.STATE_PLAYING, player.getPlayState());

        player.togglePlayPause();
        FmTestSupport.waitFor(() -> player.getPlayState() == FmPlayerManager.STATE_PAUSED);
        assertFalse(AudioServiceHelper.isPlaying());

        player.togglePlayPause();
        FmTestSupport.waitFor(() -> AudioServiceHelper.isPlaying());

        player.playNext();
        FmTestSupport.waitFor(() -> playlist.get(1).url.equals(AudioServiceHelper.getCurrentUrl())
                && AudioServiceHelper.isPlaying());
        assertEquals(playlist.get(1), player.getCurrentTrack());

        player.pause();
        // Unlike togglePlayPause, which ended in STATE_PAUSED, pause() is expected here to leave
        // the manager in STATE_IDLE.
        FmTestSupport.waitFor(() -> player.getPlayState() == FmPlayerManager.STATE_IDLE);
        assertFalse(AudioServiceHelper.isPlaying());
    }

    @Test
    public void playsAgainAfterTheNotificationsClose() throws Exception {
        FmPlayerManager player = FmPlayerManager.getInstance();
        player.playTrack(playlist.get(0));
        FmTestSupport.waitFor(() -> AudioServiceHelper.isPlaying());
        // Calls onStartCommand directly with the stop action, flags 0 and start id 2, the way a
        // close from the notification would arrive.
        service.onStartCommand(new Intent(RuntimeEnvironment.getApplication(), AudioService.class)
                .setAction("com.pelnotra.music_service_command.stop"), 0, 2);
        assertFalse(AudioServiceHelper.isPlaying());

        player.togglePlayPause();
        FmTestSupport.waitFor(() -> AudioServiceHelper.isPlaying());
    }
}
