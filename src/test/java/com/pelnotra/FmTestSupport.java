package com.pelnotra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.dazhihui.service.DzhService;
import com.pelnotra.ui.music.AudioService;
import com.pelnotra.ui.music.AudioServiceHelper;
import com.pelnotra.ui.music.FmPlayerManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * What the FM tests share: the host side Robolectric does not do by itself (it neither creates a
 * started service nor opens a media file), and waiting for replies of the stand-in servers.
 */
final class FmTestSupport {

    private FmTestSupport() {
    }

    /**
     * A fresh player for each test: the player singleton and the service proxy of an earlier test
     * are dropped, AudioService is created and handed out to binds, and every media file "opens"
     * as a 2 s track.
     */
    static AudioService startPlayerHost() throws Exception {
        Field instance = FmPlayerManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AudioServiceHelper.audioService = null;
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Application app = RuntimeEnvironment.getApplication();
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        // each bind gets its own service's binder (the app binds DzhService too)
        Intent player = new Intent(app, AudioService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(player, player.getComponent(),
                service.onBind(player));
        Intent dzh = new Intent(app, DzhService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(dzh, dzh.getComponent(),
                Robolectric.buildService(DzhService.class).create().get().onBind(dzh));
        return service;
    }

    /** Runs the main looper until the condition holds (stand-in replies arrive on other threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(50);
        }
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
