/*
 * Runs a bindable, startable Android service that plays one audio source at a time through a
 * MediaPlayer and mirrors its state into a MediaSessionCompat, an ongoing notification and
 * permission-restricted broadcasts. A client opens a path through the binder. openFile saves the
 * path, enters the foreground and prepares asynchronously, and onPrepared calls play(), which
 * requests audio focus before starting. Focus changes go to a PlaybackHandler on a background
 * thread, which pauses, resumes or fades the volume while holding the service's monitor, the same
 * lock that openFile and the player release paths use. A five-minute alarm restarts the service
 * with a shutdown action, which stops it unless it is playing, bound or waiting to regain focus.
 * Binding cancels that alarm, and most start commands re-arm it.
 */
package com.pelnotra.ui.music;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.dazhihui.service.MediaListenerService;
import com.android.dazhihui.ui.screen.NotificationActivity;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DrawableUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;
import com.pelnotra.receivers.MediaButtonIntentReceiver;
import com.pelnotra.util.MusicHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Receives the player's completion and error callbacks itself. All playback control (binder calls,
 * media session callbacks, start commands and focus messages) ends up in play(), pause(),
 * stopPlayback() or releaseAndStop().
 */
public class AudioService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Created once and returned from every onBind, so all clients share one binder that reaches
     * this service through a weak reference.
     */
    private final IBinder binder = new ServiceBinder(this);

    private PendingIntent shutdownIntent;
    /**
     * True only between scheduleShutdownAlarm and the next cancel or shutdown command, so
     * cancelShutdownAlarm skips the AlarmManager call when nothing is pending.
     */
    private boolean alarmScheduled;
    private AlarmManager alarmManager;

    /**
     * Set by openFile and cleared by cancelNotification; updateNotification posts the notification
     * only while this is true and removes it otherwise.
     */
    private boolean foregroundActive = false;
    /**
     * Shown as the notification line and the session title until openFile replaces it with the
     * caller's title.
     */
    private String title = AppConfig.getQsName() + "FM"; // 默认FM
    /**
     * Written only by setPlaylist, which turns a negative index into 0.
     */
    private int playlistIndex = -1;

    private AudioManager audioManager;
    /**
     * While a client is bound, releaseAndStop frees the player but does not call stopSelf.
     */
    private boolean bound = false;

    private MediaPlayer mediaPlayer;
    private HandlerThread handlerThread;
    private PlaybackHandler handler;
    /**
     * Becomes true only when a transient focus loss interrupts playback. While it is set,
     * releaseAndStop does nothing and onUnbind skips the shutdown alarm, so the service stays
     * alive to resume. Explicit pause or stop clears it, and so does regaining focus.
     */
    private boolean resumeOnFocus = false;
    /**
     * The latest id from onStartCommand, handed to stopSelf so that a start request arriving later
     * keeps the service running.
     */
    private int startId = -1;
    /**
     * The layout resource id is reused as the notification id, so startForeground, notify and
     * cancel all address the same notification.
     */
    private final int notificationId = R.layout.fm_notification_layout;
    // 播放列表
    private ArrayList<String> playlist = new ArrayList<>();
    /**
     * Only forwards the focus code as arg1 to the handler, so every focus reaction runs on the
     * handler thread under the service lock, never on the delivering thread.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            handler.obtainMessage(PlaybackHandler.FOCUSCHANGE, focusChange, 0).sendToTarget();
        }
    };
    private MediaSessionCompat mediaSession;
    private MediaButtonIntentReceiver mediaButtonReceiver = new MediaButtonIntentReceiver();
    private ComponentName mediaButtonComponent;

    /**
     * Guards every MediaPlayer query, because those are only valid after preparation completes. It
     * is set in onPrepared and cleared by openFile, onError, stopPlayback, releaseAndStop and
     * onDestroy.
     */
    private boolean prepared = false;
    /**
     * A raw state code returned through the binder. It is -1 until the first openFile and is
     * overwritten at each transition in this class.
     */
    private int playbackState = -1;

    /**
     * Binding cancels the pending shutdown, so a service with a connected client is never stopped
     * by the alarm.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Functions.log("audioPlayer", "onBind");
        bound = true;
        cancelShutdownAlarm();
        return binder;
    }

    /**
     * Returning true makes the system call onRebind, not onBind, for the next client. The alarm is
     * not armed while a focus resume is pending.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Functions.log("mediaPlayer", "onUnbind  mServiceStartId=" + startId);
        bound = false;
        if (!resumeOnFocus) {
            scheduleShutdownAlarm();
        }
        return true;
    }

    /**
     * Mirrors onBind for clients that reconnect after onUnbind returned true.
     */
    @Override
    public void onRebind(Intent intent) {
        bound = true;
        cancelShutdownAlarm();
        Functions.log("mediaPlayer", "onRebind");
    }

    /**
     * The handler thread is started before anything can post focus changes. mediaButtonComponent
     * is assigned before initMediaSession, which passes it to the session constructor.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Functions.log("AudioService onCreate");

        // The thread's looper drives PlaybackHandler, so focus handling and volume fades stay off
        // the main thread.
        handlerThread = new HandlerThread("MusicPlayerHandler", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new PlaybackHandler(this, handlerThread.getLooper());
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // initialize the mediaplayer
        initPlayer();

        // Schedule a shutdown for when we aren't busy doing things.
        Intent shutdownIntent = new Intent(this, AudioService.class);
        shutdownIntent.setAction("com.pelnotra.music_service_command.shutdown");
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // This single PendingIntent is used both to set and to cancel the alarm, so a cancel
        // always matches the alarm that was set.
        this.shutdownIntent = PendingIntent.getService(this, 0, shutdownIntent, PendingIntent.FLAG_IMMUTABLE);
        // Armed at creation, so a service that is started but never used stops on its own after
        // five minutes.
        scheduleShutdownAlarm();

        mediaButtonComponent = new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName());
        initMediaSession();

        //注册MediaButtonIntentReceiver，处理耳机拔出和媒体按键广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(Intent.ACTION_MEDIA_BUTTON);
        filter.addAction("com.pelnotra.ui.music.AudioService.PLAY_PAUSE_ACTION");
        filter.addAction("com.pelnotra.ui.music.AudioService.STOP_SERVICE");
        // Only senders holding this permission reach the receiver, which handles the
        // headphones-unplugged broadcast, media buttons and the notification's buttons.
        registerReceiver(mediaButtonReceiver, filter, MusicHelper.getPermissionPrefix(this) + getResources().getString(R.string.dzh_permission_fm_br), null);
    }

    /**
     * Replaces the player reference with a fresh MediaPlayer and resets prepared. It is called
     * from onCreate, from onError when the media server died, and from openFile or play() when the
     * player was released.
     */
    private void initPlayer() {
        Functions.log("AudioService", "initPlayer");
        prepared = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Functions.log("mediaPlayer", "onPrepared");
                // Preparation finished, so the query methods may now read the player. If
                // stopPlayback cleared dataSource in the meantime, the player is left prepared but
                // not started.
                playbackState = 2;
                prepared = true;
                if (!TextUtils.isEmpty(dataSource)) {
                    updateMediaSession("com.pelnotra.metachanged");
                    play();
                }
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
            }
        });
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    /**
     * prepared stays true here. Clearing dataSource is what sends the next play() down the reopen
     * path.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Functions.log("mediaPlayer", "onCompletion");
        sendMusicStatus(1);
        // With dataSource cleared, the next play() reopens the path saved by openFile instead of
        // restarting this player.
        dataSource = null;
        // Refreshed after playback ends, so the session and the notification's play button show
        // the stopped player.
        updateMediaSession("com.pelnotra.playstatechanged");
        updateNotification();
    }

    /**
     * Returning true tells MediaPlayer the error was handled, so onCompletion is not called as
     * well.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Functions.log("mediaPlayer", "onError");
        prepared = false;
        sendMusicStatus(0);
        switch (what) {
            // The old player can no longer be used, so it is replaced inside the service lock that
            // PlaybackHandler also holds while it touches mediaPlayer. Because prepared is false,
            // the next play() reopens the saved file.
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                synchronized (this) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    initPlayer();
                }
                break;
            // For any other error the player object is kept but the session goes inactive and the
            // notification is removed.
            default:
                // stopping on error
                mediaSession.setActive(false);
                cancelNotification();
                break;
        }
        return true;
    }

    /**
     * Maps transport controls onto the service's own methods. Pause and stop clear resumeOnFocus,
     * so a later focus gain does not restart audio the user stopped.
     */
    private void initMediaSession() {
        mediaSession = new MediaSessionCompat(this, "fm_session", mediaButtonComponent, null);
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                // Every media button event is sent through the receiver's handler instead of the
                // session's default key handling, and returning true marks it consumed.
                MediaButtonIntentReceiver.ButtonHandler.handleIntent(AudioService.this, mediaButtonEvent);
                return true;
            }

            @Override
            public void onPlay() {
                play();
            }

            @Override
            public void onPause() {
                pause();
                resumeOnFocus = false;
            }

            @Override
            public void onSkipToNext() {
                playNext();
            }

            @Override
            public void onSkipToPrevious() {
                playPrevious();
            }

            // pause() runs first because releaseAndStop returns without releasing anything while
            // the player is still playing.
            @Override
            public void onStop() {
                Functions.log("mediaPlayer", "session onStop()");
                pause();
                resumeOnFocus = false;
                releaseAndStop();
            }

            @Override
            public void onSeekTo(long pos) {
                // The position is narrowed to int milliseconds, the type MediaPlayer.seekTo takes.
                seekTo((int) pos);
            }

        });

        // 处理媒体按键和传输控制
        mediaSession.setFlags(3);

        // 锁屏界面支持的按键
        RemoteControlClient remoteControlClient = (RemoteControlClient) this.mediaSession.getRemoteControlClient();
        // The compat session may return no RemoteControlClient, in which case the lock-screen
        // flags are skipped.
        if (remoteControlClient != null) {
            remoteControlClient.setTransportControlFlags(
                    RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                            | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                            | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE);
        }
    }

    /**
     * Builds an empty default notification and inflates its standard content layout to learn which
     * text color the system theme uses. The title view's color is taken when it exists, otherwise
     * a tree scan decides. Apps targeting N or later skip this and get black.
     */
    public static int getNotificationTextColor(Context context) {
        int color = Color.BLACK;
        Notification notification = new NotificationCompat.Builder(context).build();
        if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.N) {
            int layoutId = notification.contentView.getLayoutId();
            ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null, false);
            if (layout.findViewById(android.R.id.title) != null) {
                color = ((TextView) layout.findViewById(android.R.id.title)).getCurrentTextColor();
            } else {
                color = findTextColor(layout);
            }
        }
        return color;
    }

    /**
     * Walks the view tree breadth-first with the list as a queue and returns the color of the last
     * non-white TextView it visits, or 0 if there is none. Example: a white title followed by a
     * gray subtitle yields gray.
     */
    private static int findTextColor(ViewGroup layout) {
        int color = 0;
        LinkedList<ViewGroup> viewGroups = new LinkedList<>();
        viewGroups.add(layout);
        while (viewGroups.size() > 0) {
            ViewGroup viewGroup = viewGroups.getFirst();
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                if (viewGroup.getChildAt(i) instanceof ViewGroup) {
                    viewGroups.add((ViewGroup) viewGroup.getChildAt(i));
                } else if (viewGroup.getChildAt(i) instanceof TextView) {
                    if (((TextView) viewGroup.getChildAt(i)).getCurrentTextColor() != Color.WHITE) {
                        color = ((TextView) viewGroup.getChildAt(i)).getCurrentTextColor();
                    }
                }
            }
            // The head just processed is removed. Its children have already been appended to the
            // tail.
            viewGroups.remove(viewGroup);
        }
        return color;
    }

    // 转化专辑图片
    private Bitmap decodeAlbumArt(byte[] albumArt2) {
        if (albumArt2 != null) {
            return BitmapFactory.decodeStream(new ByteArrayInputStream(albumArt2));
        } else {
            return null;
        }
    }

    /**
     * Supplied through the binder's setArtwork under the service lock and read by every
     * notification rebuild. When it is null, the small FM icon is shown instead.
     */
    private byte[] albumArt = null;

    /**
     * Rebuilds the whole notification on every call. The icons are tinted with the theme text
     * color, and the play button's image reflects isPlaying() at build time, so callers must
     * rebuild after each state change.
     */
    private Notification buildNotification() {
        notificationBuilder = new NotificationCompat.Builder(this, "fm");
        notificationBuilder.setOngoing(true);
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setSmallIcon(R.drawable.fm_small_icon);

        // 点击响应
        Intent intent = new Intent(getApplicationContext(), NotificationActivity.class);
        intent.putExtra("notificationId", 21);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_CANCEL_CURRENT replaces the previous activity PendingIntent each time the
        // notification is rebuilt.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 30, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(pendingIntent);
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.fm_notification_layout);
        // 按钮响应
        Intent playIntent = new Intent("com.pelnotra.ui.music.AudioService.PLAY_PAUSE_ACTION");
        // Both broadcast intents use request code 0 but carry different actions, so they remain
        // two distinct PendingIntents. They reach the receiver registered in onCreate for these
        // actions.
        PendingIntent playPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, playIntent, PendingIntent.FLAG_IMMUTABLE);
        Intent cancelIntent = new Intent("com.pelnotra.ui.music.AudioService.STOP_SERVICE");
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, cancelIntent, PendingIntent.FLAG_IMMUTABLE);

        int textColor = getNotificationTextColor(getApplicationContext());

        if (isPlaying()) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_playback_pause);
            bitmap = DrawableUtil.tintBitmap(bitmap, textColor);
            remoteViews.setImageViewBitmap(R.id.notification_base_play, bitmap);
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_playback_play);
            bitmap = DrawableUtil.tintBitmap(bitmap, textColor);
            remoteViews.setImageViewBitmap(R.id.notification_base_play, bitmap);
        }

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_notification_close);
        bitmap = DrawableUtil.tintBitmap(bitmap, textColor);
        remoteViews.setImageViewBitmap(R.id.notification_base_collapse, bitmap);

        remoteViews.setTextViewText(R.id.notification_base_line_one, title);
        remoteViews.setTextColor(R.id.notification_base_line_one, textColor);

        remoteViews.setOnClickPendingIntent(R.id.notification_base_play, playPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.notification_base_collapse, cancelPendingIntent);

        Bitmap bmpBig;
        if (albumArt != null) {
            bmpBig = decodeAlbumArt(albumArt);
            remoteViews.setImageViewBitmap(R.id.notification_base_image, bmpBig);
        } else {
            bmpBig = BitmapFactory.decodeResource(getResources(), R.drawable.fm_small_icon);
            remoteViews.setImageViewBitmap(R.id.notification_base_image, bmpBig);
        }
        notificationBuilder.setContent(remoteViews);
        Notification notification = notificationBuilder.build();
        // The flags are overwritten after build, making the notification non-clearable and ongoing
        // whatever the builder set.
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_FOREGROUND_SERVICE;
        return notification;
    }

    private NotificationCompat.Builder notificationBuilder;

    /**
     * On API 26 and later the "fm" channel must exist before a notification built with that
     * channel id is shown. Creating it again with the same id does not add a second channel.
     */
    private Notification createNotification() {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel("fm", "FM", NotificationManager.IMPORTANCE_DEFAULT));
        }
        return buildNotification();
    }

    /**
     * When the service is no longer in the foreground, the notification is removed rather than
     * posted, so a stale notification does not come back after a stop or an error.
     */
    public void updateNotification() {
        if (foregroundActive) {
            Notification notification = createNotification();
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, notification);
        } else {
            cancelNotification();
        }
    }

    // 支持播放、暂停、播放/暂停
    private long getPlaybackActions() {
        // A fixed mask handed to setActions on every session state update in updateMediaSession.
        return 518L;
    }

    /**
     * Reads mediaPlayer.isPlaying() without a null check, so it requires a live player, which
     * every caller here has. Both recognized event names publish the same metadata and state. Any
     * other name changes nothing.
     */
    private void updateMediaSession(final String what) {
        int playState = mediaPlayer.isPlaying() ? 3 : 2;

        long playbackActions = getPlaybackActions();

        if (what.equals("com.pelnotra.playstatechanged")
                || what.equals("com.pelnotra.positionchanged")) {
            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                    .putString("android.media.metadata.TITLE", title)
                    .putLong("android.media.metadata.DURATION", getDuration())
                    .putBitmap("android.media.metadata.ALBUM_ART", BitmapFactory.decodeResource(getResources(), R.drawable.fm_big_icon));

            mediaSession.setMetadata(builder.build());
            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setActions(playbackActions).setState(playState, getCurrentPosition(), 1).build());
        } else if (what.equals("com.pelnotra.metachanged")) {
            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                    .putString("android.media.metadata.TITLE", title)
                    .putLong("android.media.metadata.DURATION", getDuration())
                    .putBitmap("android.media.metadata.ALBUM_ART", BitmapFactory.decodeResource(getResources(), R.drawable.fm_big_icon));

            mediaSession.setMetadata(builder.build());
            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setActions(playbackActions).setState(playState, getCurrentPosition(), 1).build());
        }

    }

    /**
     * Called when the service is ultimately destroyed.
     */
    @Override
    public void onDestroy() {
        // Teardown order matters. The handler's queue is cleared and its thread quit before the
        // player is released, so no pending fade or focus message can reach a released player.
        Functions.log("mediaPlayer", "onDestroy");
        prepared = false;

        mediaSession.setActive(false);
        mediaSession.release();

        cancelNotification();
        handler.removeCallbacksAndMessages(null);
        handlerThread.quit();

        synchronized (this) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = null;
        }
        // The stored alarm is always cancelled here, whatever alarmScheduled says.
        alarmManager.cancel(shutdownIntent);

        audioManager.abandonAudioFocus(audioFocusListener);
        audioManager = null;

        mediaButtonComponent = null;
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mediaButtonReceiver);

        super.onDestroy();
    }

    /**
     * Called every time a client starts the service by calling
     * {@link Context#startService(Intent)} passing it a Intent.
     * It handles the incoming Intent messages.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Functions.log("mediaPlayer", "onStartCommand startId=" + startId);
        this.startId = startId;
        if (intent != null) {
            final String action = intent.getAction();
            final String command = intent.getStringExtra("command");
            Functions.log("mediaPlayer", "onStartCommand cmd=" + command + ";action=" + action);
            if ("next".equals(command) || "com.pelnotra.music_service_command.next".equals(action)) {
                playNext();
            } else if ("previous".equals(command) || "com.pelnotra.music_service_command.prev".equals(action)) {
                playPrevious();
            } else if ("togglepause".equals(command) || "com.pelnotra.music_service_command.togglepause".equals(action)) {
                if (isPlaying()) {
                    pause();
                    resumeOnFocus = false;
                } else {
                    play();
                }
            } else if ("pause".equals(command) || "com.pelnotra.music_service_command.pause".equals(action)) {
                pause();
                resumeOnFocus = false;
            } else if ("play".equals(command)) {
                play();
            } else if ("com.pelnotra.music_service_command.stop".equals(action) || "stop".equals(command)) {
                pause();
                resumeOnFocus = false;
                releaseAndStop();
            } else if ("com.pelnotra.music_service_command.shutdown".equals(action)) {
                // The alarm has fired, so its flag is cleared. The method returns before
                // re-arming, so if releaseAndStop declines because audio is playing or a resume is
                // pending, no new alarm is set.
                alarmScheduled = false;
                releaseAndStop();
                return START_NOT_STICKY;
            }
        }
        // Every other start request, handled or not, pushes the shutdown deadline five minutes
        // forward.
        scheduleShutdownAlarm();
        if (intent != null && intent.getBooleanExtra("frommediabutton", false)) {
            // Intents sent from the media button receiver are handed back to it once the command
            // has been handled.
            MediaButtonIntentReceiver.finishIntent(intent);
        }
        return START_NOT_STICKY;
    }

    /**
     * Broadcasts 3 or 2, chosen by isPlaying() at the moment of the call.
     */
    private void broadcastPlayState() {
        if (isPlaying()) {
            sendMusicStatus(3);
        } else {
            sendMusicStatus(2);
        }
    }

    // 通知应用内的播放状态变化
    private void sendMusicStatus(int status) {
        Functions.log("mediaPlayer", "sendMusicStatusMessage status=" + status);
        Intent intent = new Intent("com.android.dazhihui.MUSIC");
        intent.putExtra("status", status);
        sendBroadcast(intent, MusicHelper.getPermissionPrefix(this) + getResources().getString(R.string.dzh_permission_fm_br));

        Intent intent2 = new Intent("com.android.dazhihui.FM");
        sendBroadcast(intent2, MusicHelper.getPermissionPrefix(this) + getResources().getString(R.string.dzh_permission_fm_br));
    }

    private void scheduleShutdownAlarm() {
        // 5 × 60000 ms is 300000 ms, five minutes on the elapsed-realtime clock, which wakes the
        // device. Setting the same PendingIntent again replaces the earlier alarm rather than
        // adding one.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5 * 60000L, shutdownIntent);
        alarmScheduled = true;
    }

    private void cancelShutdownAlarm() {
        if (alarmScheduled) {
            alarmManager.cancel(shutdownIntent);
            alarmScheduled = false;
        }
    }

    /**
     * Does nothing while audio plays or a transient focus loss awaits resume. Otherwise it frees
     * the player, notification, focus and session. The service stops only when no client is bound,
     * and a bound client's next play() recreates the player. stopSelf(startId) has no effect if a
     * newer start request arrived.
     */
    void releaseAndStop() {
        Functions.log("mediaPlayer", "releaseServiceUiAndStop");
        if (isPlaying() || resumeOnFocus) {
            return;
        }

        synchronized (this) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = null;
        }

        cancelNotification();
        audioManager.abandonAudioFocus(audioFocusListener);
        mediaSession.setActive(false);
        prepared = false;
        if (!bound) {
            stopSelf(startId);
        }
    }

    private void cancelNotification() {
        Functions.log("mediaPlayer", "cancelNotification");
        foregroundActive = false;
        // stopForeground(true) drops foreground status with its notification, and the explicit
        // cancel also removes a copy posted through notify while not in the foreground.
        stopForeground(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    /**
     * commit() writes synchronously, so the path is stored before openFile begins preparing. Each
     * call overwrites the previous path and title.
     */
    private void saveLatestFile(String path, String title) {
        SharedPreferences sp = getSharedPreferences("AudioService", Context.MODE_PRIVATE);
        sp.edit().putString("path", path).putString("title", title).commit();
    }

    /**
     * Missing keys read as empty strings. With no saved path it only refreshes the notification,
     * which removes it whenever the service is not in the foreground.
     */
    private void openLatestFile() {
        SharedPreferences sp = getSharedPreferences("AudioService", Context.MODE_PRIVATE);
        String path = sp.getString("path", "");
        String title = sp.getString("title", "");
        if (!TextUtils.isEmpty(path)) {
            openFile(path, title);
        } else {
            updateNotification();
        }
        Functions.log("mediaPlayer", "openLatestFile() path=" + path + ";title=" + title);
    }

    /**
     * Holds the service lock for the whole call. An empty path returns false with no state change.
     * The service enters the foreground before preparing, so it stays foreground while the stream
     * buffers. A true result means preparation started, not that audio is playing.
     */
    public boolean openFile(String path, String title) {
        synchronized (this) {
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            // The path and title are stored before preparing, so play() can reopen them through
            // openLatestFile even after a failed or finished playback.
            saveLatestFile(path, title);
            this.title = title;
            this.dataSource = path;
            foregroundActive = true;
            startForeground(notificationId, createNotification());

            try {
                prepared = false;
                if (mediaPlayer == null) {
                    initPlayer();
                } else {
                    // reset() returns an existing player to the idle state, where setDataSource is
                    // allowed.
                    mediaPlayer.reset();
                }
                mediaPlayer.setDataSource(dataSource);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Preparation is asynchronous. Playback starts from onPrepared, which calls
                // play().
                mediaPlayer.prepareAsync();
                playbackState = 1;
                return true;
            } catch (IOException ioe) {
                Functions.log("mediaPlayer", "openFile IOException");
                sendMusicStatus(0);
                return false;
            } catch (IllegalArgumentException iae) {
                Functions.log("mediaPlayer", "openFile IllegalArgumentException");
                sendMusicStatus(0);
                return false;
            } catch (Exception ex) {
                sendMusicStatus(0);
                Functions.logException(ex);
                Functions.log("mediaPlayer", "openFile Exception");
                return false;
            }
        }
    }

    /**
     * Returns 0 while no player exists.
     */
    public int getAudioSessionId() {
        synchronized (this) {
            return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
        }
    }

    public void setAlbumArt(byte[] albumArt) {
        synchronized (this) {
            // Takes effect at the next notification rebuild, not immediately.
            this.albumArt = albumArt;
        }
    }

    private String dataSource;

    public String getDataSource() {
        // Returns null until preparation completes, even though dataSource is already set during
        // buffering.
        return prepared ? dataSource : null;
    }

    /**
     * @return The current playback position (in milliseconds)
     */
    public int getCurrentPosition() {
        // Returns 0 before preparation completes and after the player is released.
        return (mediaPlayer != null && prepared) ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Seeks to the position specified.
     *
     * @param position The position to seek to, in milliseconds
     */
    public void seekTo(int position) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * @return The duration of the current file (in milliseconds)
     */
    public int getDuration() {
        // Returns 0 under the same conditions as getCurrentPosition.
        return (mediaPlayer != null && prepared) ? mediaPlayer.getDuration() : 0;
    }

    public boolean isPlaying() {
        // Checking prepared first keeps isPlaying() from being called on a player that is still
        // preparing or has just been reset.
        return (mediaPlayer != null && prepared) && mediaPlayer.isPlaying();
    }

    /**
     * Copies the elements into the existing list under the service lock. A negative index becomes
     * 0, so index -3 stores 0.
     */
    public void setPlaylist(List<String> newPlaylist, int index) {
        synchronized (this) {
            playlist.clear();
            for (String uri : newPlaylist) {
                playlist.add(uri);
            }
            if (index >= 0) {
                playlistIndex = index;
            } else {
                playlistIndex = 0;
            }
        }
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            // The seek is done before stop(), since a stopped player no longer accepts seekTo.
            // Clearing dataSource makes the next play() reopen the saved file.
            mediaPlayer.seekTo(0);
            mediaPlayer.stop();
            prepared = false;
            dataSource = null;
            // prepared is already false here, so the session and notification read isPlaying() as
            // false, duration and position as 0, and show the stopped state.
            updateMediaSession("com.pelnotra.playstatechanged");
            updateNotification();
            sendMusicStatus(4);
            // Leaves the foreground while foregroundActive stays true.
            stopForeground(true);
            playbackState = 5;
        }
    }

    public void playNext() {
    }

    public void playPrevious() {
    }

    /**
     * Requests focus on every call and gives up with status 0 if refused. Example after
     * completion: dataSource is null, so openLatestFile calls openFile, which resets and prepares;
     * onPrepared then calls play() again, which takes the start branch.
     */
    public void play() {
        if (mediaPlayer == null) {
            initPlayer();
        }
        int status = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (status != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            sendMusicStatus(0);
            return;
        }
        Functions.log("mediaPlayer", "play()");

        if (TextUtils.isEmpty(dataSource) || !prepared) {
            // Nothing is loaded and prepared, so the last saved file is opened, and its onPrepared calls back
            // into play(). With no saved path this only refreshes the notification.
            openLatestFile();
        } else {
            // Audio starts only on this path, where a source is loaded and prepared. The session
            // is activated once, and any exception from setActive is ignored so playback still
            // starts.
            mediaPlayer.start();
            if (mediaSession != null && !mediaSession.isActive()) {
                try {
                    mediaSession.setActive(true);
                } catch (Exception e) {
                    //ignore
                }
            }
            broadcastPlayState();
            updateMediaSession("com.pelnotra.playstatechanged");
            updateNotification();
            playbackState = 3;
        }
    }

    /**
     * Leaves resumeOnFocus alone. Callers that mean a user pause clear it themselves, while the
     * focus-loss path sets it before calling here.
     */
    public void pause() {
        Functions.log("mediaPlayer", "pause()");
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            updateMediaSession("com.pelnotra.playstatechanged");
            updateNotification();
            broadcastPlayState();
            playbackState = 4;
        }
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * Binder that forwards calls to the service
     */
    private static final class ServiceBinder extends MediaListenerService.Stub {
        private final WeakReference<AudioService> serviceRef;

        private ServiceBinder(AudioService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void openFile(String path, String title) {
            serviceRef.get().openFile(path, title);
        }

        @Override
        public void setArtwork(byte[] artWork) {
            serviceRef.get().setAlbumArt(artWork);
        }

        @Override
        public int getPlaybackState() {
            return serviceRef.get().getPlaybackState();
        }

        @Override
        public int getAudioSessionId() {
            return serviceRef.get().getAudioSessionId();
        }

        @Override
        public String getDataSource() {
            return serviceRef.get().getDataSource();
        }

        @Override
        public void seekTo(int position) {
            serviceRef.get().seekTo(position);
        }

        @Override
        public int getPosition() {
            return serviceRef.get().getCurrentPosition();
        }

        @Override
        public int getDuration() {
            return serviceRef.get().getDuration();
        }

        @Override
        public boolean isPlaying() {
            return serviceRef.get().isPlaying();
        }

        @Override
        public void skip() {
        }

        @Override
        public void setMute(boolean mute) {

        }

        @Override
        public void setPlaylist(List<String> playlistDataSource, int index) {
            serviceRef.get().setPlaylist(playlistDataSource, index);
        }

        @Override
        public void stop() {
            serviceRef.get().stopPlayback();
        }

        @Override
        public void pause() {
            serviceRef.get().pause();
        }

        @Override
        public void play() {
            serviceRef.get().play();
        }
    }

    /**
     * Handles audio focus changes and volume fading
     */
    private static final class PlaybackHandler extends Handler {
        private final WeakReference<AudioService> serviceRef;
        private static final int FOCUSCHANGE = 0x05;
        private static final int FADEDOWN = 0x06;
        private static final int FADEUP = 0x07;
        private float volume = 1.0f;

        public PlaybackHandler(final AudioService service, final Looper looper) {
            super(looper);
            serviceRef = new WeakReference<AudioService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the service has been collected are dropped.
            AudioService service = serviceRef.get();
            if (service != null) {
                // Holds the same monitor as openFile, onError and releaseAndStop, so the player
                // cannot be swapped or released halfway through a message.
                synchronized (service) {
                    switch (msg.what) {
                        case FOCUSCHANGE:
                            switch (msg.arg1) {
                                // While audio plays, a transient loss sets resumeOnFocus and a
                                // permanent loss clears it. If audio is not playing, the flag
                                // keeps its value. The player is paused in every case.
                                case AudioManager.AUDIOFOCUS_LOSS:
                                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                                    if (service.isPlaying()) {
                                        service.resumeOnFocus = msg.arg1 == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
                                    }
                                    service.pause();
                                    Functions.log("mediaPlayer", "AUDIOFOCUS_LOSS");
                                    break;
                                // Ducking cancels any pending fade-up and starts stepping the
                                // volume down.
                                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                                    removeMessages(FADEUP);
                                    sendEmptyMessage(FADEDOWN);
                                    break;
                                case AudioManager.AUDIOFOCUS_GAIN:
                                    // A pending resume restores full volume at once and restarts
                                    // through play(). Otherwise any fade-down is cancelled and the
                                    // volume climbs back from its current level.
                                    if (!service.isPlaying() && service.resumeOnFocus) {
                                        service.resumeOnFocus = false;
                                        volume = 1.0f;
                                        service.mediaPlayer.setVolume(volume, volume);
                                        service.play();
                                    } else {
                                        removeMessages(FADEDOWN);
                                        sendEmptyMessage(FADEUP);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case FADEDOWN:
                            // Steps down 0.05 every 10 ms with a floor of 0.2. Example: from 1.0
                            // this takes about 16 steps, roughly 160 ms.
                            volume -= .05f;
                            if (volume > .2f) {
                                sendEmptyMessageDelayed(FADEDOWN, 10);
                            } else {
                                volume = .2f;
                            }
                            // Checked because the player may have been released between fade
                            // steps.
                            if (service.mediaPlayer != null) {
                                service.mediaPlayer.setVolume(volume, volume);
                            }
                            break;
                        case FADEUP:
                            // Steps up 0.01 every 10 ms and stops at 1.0. Example: from the 0.2
                            // duck floor this takes about 80 steps, roughly 800 ms.
                            volume += .01f;
                            if (volume < 1.0f) {
                                sendEmptyMessageDelayed(FADEUP, 10);
                            } else {
                                volume = 1.0f;
                            }
                            if (service.mediaPlayer != null) {
                                service.mediaPlayer.setVolume(volume, volume);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

}
