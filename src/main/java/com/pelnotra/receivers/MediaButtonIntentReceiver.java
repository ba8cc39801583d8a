/*
 * Maps each incoming broadcast to a start of AudioService that carries either a "command" extra or
 * a stop action. Headphone unplugging and the notification buttons start the service directly,
 * with no wake lock. Media key events go through ButtonHandler, which maps the key code, takes a
 * 10-second partial wake lock and marks the intent "frommediabutton". The wake lock is shared
 * static state: taken on each key press and freed by finishIntent or by its own timeout.
 */
package com.pelnotra.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;
import android.view.KeyEvent;

import com.pelnotra.ui.music.AudioService;

/**
 * Turns headphone unplugging, media keys and the FM notification's buttons into AudioService
 * commands. AudioService registers it for ACTION_AUDIO_BECOMING_NOISY and ACTION_MEDIA_BUTTON, its
 * media session hands it media button events, and the notification's buttons send
 * "com.pelnotra.ui.music.AudioService.PLAY_PAUSE_ACTION" / "...STOP_SERVICE".
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            // Pauses instead of toggling, so unplugging headphones never starts playback.
            ButtonHandler.startCommand(context, "pause", null, false);
        } else if ("com.pelnotra.ui.music.AudioService.PLAY_PAUSE_ACTION".equals(action)) {
            ButtonHandler.startCommand(context, "togglepause", null, false);
        } else if ("com.pelnotra.ui.music.AudioService.STOP_SERVICE".equals(action)) {
            ButtonHandler.startCommand(context, null, "com.pelnotra.music_service_command.stop", false);
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            // Only an ordered broadcast can be aborted; a handled key then reaches no
            // lower-priority receiver.
            if (ButtonHandler.handleIntent(context, intent) && isOrderedBroadcast()) {
                abortBroadcast();
            }
        }
    }

    /**
     * AudioService calls this for a start that carried "frommediabutton": the wake lock taken for
     * the key press is let go once the service has run the command.
     */
    public static void finishIntent(Intent intent) {
        // Releases the single shared lock, whichever key press took it.
        ButtonHandler.releaseWakeLock();
    }

    /** Maps a media key to a service command. */
    public static class ButtonHandler {
        /**
         * Created once and reused. It is not reference-counted, so one release frees it however
         * many presses acquired it.
         */
        private static PowerManager.WakeLock wakeLock;

        /** True when the key press was one the player handles. */
        public static boolean handleIntent(Context context, Intent intent) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Key-up events and repeats of a held key start nothing but still count as handled, so
            // their broadcast is also aborted; only a missing key event returns false here.
            if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
                return event != null;
            }
            String command;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    command = "togglepause";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    command = "play";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    command = "pause";
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    command = "next";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    command = "previous";
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    // Stop goes as an intent action, not as a command extra, the same way the
                    // notification's stop button sends it.
                    startCommand(context, null, "com.pelnotra.music_service_command.stop", true);
                    return true;
                default:
                    // Any other key, e.g. volume, is left for other receivers.
                    return false;
            }
            startCommand(context, command, null, true);
            return true;
        }

        /**
         * action and command may each be null and are set only when given. With fromMediaButton,
         * the wake lock is taken before startService so the device stays awake until the service
         * runs the command.
         */
        static void startCommand(Context context, String command, String action, boolean fromMediaButton) {
            Intent service = new Intent(context, AudioService.class);
            if (action != null) {
                service.setAction(action);
            }
            if (command != null) {
                service.putExtra("command", command);
            }
            if (fromMediaButton) {
                acquireWakeLock(context);
                service.putExtra("frommediabutton", true);
            }
            context.startService(service);
        }

        private static synchronized void acquireWakeLock(Context context) {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "fm:MediaButton");
                wakeLock.setReferenceCounted(false);
            }
            // Each acquire renews the 10-second timeout, so the lock frees itself even if
            // finishIntent never comes.
            wakeLock.acquire(10000L);
        }

        static synchronized void releaseWakeLock() {
            // Does nothing when no lock was made or it has already timed out.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
