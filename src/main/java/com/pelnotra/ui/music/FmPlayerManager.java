/*
 * Singleton that drives FM playback on top of AudioServiceHelper. playTrack opens a track on the
 * remote service, or, while no interface is connected, stores it as pendingTrack and binds; the
 * connection callback then replays it. playState is never read back from the service. It moves
 * only through status broadcasts caught by statusReceiver, and each change goes through
 * setPlayState, which notifies the UpdateListener list, the current activity and the single
 * StateListener. A playlist with a cursor index supports previous and next, and a completed track
 * moves on to the next entry. bindService registers the receiver, and releaseService undoes both
 * the binding and the registration.
 */
package com.pelnotra.ui.music;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.service.MediaListenerService;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.image.ImageLoader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;
import com.pelnotra.model.FinanceMusic;
import com.pelnotra.util.MusicHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义FM管理类
 */
public class FmPlayerManager {

    private static FmPlayerManager instance;

    /**
     * The track last handed to the service or set by setCurrentTrack; reset clears it.
     */
    private FinanceMusic currentTrack;
    private UpdateListener updateListener;
    /**
     * Created lazily by addListener. Duplicates are allowed, and each entry is called.
     */
    private List<UpdateListener> listeners;
    /**
     * Non-null means a bind call succeeded and statusReceiver was registered. It gates both
     * bindService and releaseService.
     */
    private AudioServiceHelper.ServiceHandle serviceHandle;
    private ServiceConnection serviceConnection;
    /**
     * -1 means none; stopPlayback and reset set it back to -1.
     */
    private int currentTrackId = -1;// 当前播放音频Id
    private PlaySource playSource = PlaySource.FROM_WEB;// 默认web点击

    // 播放列表
    private List<FinanceMusic> playlist;
    /**
     * Set only while no service handle exists or its bind is not connected yet. The connection
     * callback plays it if its url is non-empty. playTrack and every setPlayState call clear it.
     */
    private FinanceMusic pendingTrack;
    /**
     * Uptime in milliseconds when the state last became STATE_PLAYING; 0 means no play session is
     * being timed.
     */
    private long playStartTime;
    /**
     * Position of currentTrack in playlist, or -1 when it was not found. previousTrack and
     * nextTrack move it by one.
     */
    private int playlistIndex;

    /**
     * A single listener, replaced by each play call and cleared by clearListener. It is notified
     * after the UpdateListener list.
     */
    StateListener listener;

    /**
     * Internal states, separate from the integer status codes carried by the broadcasts.
     */
    public static int STATE_IDLE = 0;
    public static int STATE_PLAYING = 1;
    public static int STATE_PAUSED = 2;
    public static int STATE_LOADING = 3;
    private int playState = STATE_IDLE;

    /**
     * 播放音频来源
     */
    public static enum PlaySource {
        FROM_WEB, // 网页点击
        FROM_SPECIAL, // 栏目点击
        FROM_NOTICE // 通知栏点击
    }

    public interface StateListener {
        public void onStateChanged();
    }

    public static FmPlayerManager getInstance() {
        if (instance == null) {
            synchronized (FmPlayerManager.class) {
                if (instance == null) {
                    instance = new FmPlayerManager();
                }
            }
        }
        return instance;
    }

    private FmPlayerManager() {
    }

    /**
     * 绑定服务
     */
    public void bindService() {
        // Only the first call while unbound does any work. Later calls before releaseService
        // change nothing, so the receiver is registered at most once per binding.
        if (serviceHandle == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // 服务连接成功,播放等待中的音乐
                    AudioServiceHelper.audioService = MediaListenerService.Stub.asInterface(service);
                    // audioService was set on the line above, so playTrack takes its connected
                    // branch, which clears pendingTrack.
                    if (pendingTrack != null && !TextUtils.isEmpty(pendingTrack.url)) {
                        FmPlayerManager.this.playTrack(pendingTrack);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // 服务断开
                    AudioServiceHelper.audioService = null;
                }
            };
            // Binds with the application context, so the binding is not tied to any screen's
            // lifetime.
            serviceHandle = AudioServiceHelper.bind(DzhApplication.getInstance(), serviceConnection);
            if (serviceHandle != null) {
                DzhApplication app = DzhApplication.getInstance();
                receiverContext = app;
                // Only senders holding the permission, built from the prefix and a string
                // resource, can deliver status broadcasts.
                app.registerReceiver(statusReceiver, new IntentFilter("com.android.dazhihui.MUSIC"),
                        MusicHelper.getPermissionPrefix(app) + app.getResources().getString(R.string.dzh_permission_fm_br), null);
            }
        }
    }

    /**
     * AudioService's status broadcasts (extra "status": 3 playing, 2 paused, 1 completed, 4 stopped,
     * 0 failed) move playState, which tells the listeners and the current screen.
     */
    /** the application the status receiver was registered on (a later one never saw it) */
    private android.content.Context receiverContext;

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1, which falls to default and leaves the state unchanged.
            switch (intent.getIntExtra("status", -1)) {
                case 3:
                    startPlayback();
                    break;
                case 2:
                    pauseForEvent();
                    break;
                case 1:
                    onPlayComplete();
                    break;
                case 4:
                    stopPlayback();
                    break;
                case 0:
                    restoreState();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 解除绑定
     */
    public boolean releaseService() {
        boolean released = false;
        // A second call finds serviceHandle null and just returns false. pause() stops playback
        // before the unbind.
        if (serviceHandle != null) {
            pause();
            AudioServiceHelper.unbind(serviceHandle);
            if (receiverContext == DzhApplication.getInstance()) {
                receiverContext.unregisterReceiver(statusReceiver);
            }
            receiverContext = null;
            serviceHandle = null;
            released = true;
        }
        return released;
    }

    /**
     * 准备停止、播放
     */
    public void play(FinanceMusic fm, StateListener listener, boolean isFromNotice) {
        // The previous StateListener is replaced even when this call only toggles playback.
        this.listener = listener;
        // 如果只是通知播放的,
        if (!AudioServiceHelper.isPlaying()) {
            if (isFromNotice) {
                playSource = PlaySource.FROM_NOTICE;
            }
            playTrack(fm);
        } else {
            resume();
        }
    }

    public void clearListener() {
        this.listener = null;
    }


    public void setPlaylist(List<FinanceMusic> pl) {
        playlist = pl;
    }

    /**
     * A new PLAYING state ends any timed session and starts a new one, and leaving PLAYING ends
     * it. Example: PLAYING at uptime 1000 sets playStartTime to 1000; a later PAUSED zeroes it, so
     * the next PLAYING starts timing from its own uptime. Listeners are notified even when the
     * state does not change.
     */
    private void setPlayState(int state) {
        if (state == STATE_PLAYING) {
            if (playStartTime != 0) {
                resetPlayStartTime();
            }
            playStartTime = SystemClock.uptimeMillis();
        }

        if (playState == STATE_PLAYING && state != STATE_PLAYING) {
            resetPlayStartTime();
        }

        playState = state;
        notifyStateChanged();// 通知显示播放状态

        // 清空pending
        clearPendingTrack();
    }

    public FinanceMusic getCurrentTrack() {
        return currentTrack;
    }

    // 播放状态跟当前播放的音频没有任何联系
    public void setCurrentTrack(FinanceMusic fm) {
        // fm must be non-null, and updateIndex needs its url to be non-null when a playlist entry
        // shares its id. The service is not touched.
        currentTrackId = fm.id;
        updateIndex(fm);
        currentTrack = fm;
    }

    private void clearPendingTrack() {
        pendingTrack = null;
    }

    /**
     * 播放列表操作
     */

    public boolean hasPrevious() {
        // False when the cursor is -1, which happens when the track was not found in the list.
        if (playlist != null && playlist.size() > 0 && playlistIndex > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasNext() {
        // With the cursor at -1, this is true for any non-empty list, so next goes to entry 0.
        // Example: size 3 and index 1 gives 3 > 2, so a next exists; at index 2, 3 > 3 fails.
        if (playlist != null && playlist.size() > playlistIndex + 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The cursor moves before the entry is returned, so updateIndex in playTrack normally finds
     * that same position again.
     */
    private FinanceMusic previousTrack() {
        if (playlist != null && playlist.size() > 0 && playlistIndex > 0) {
            playlistIndex--;
            return playlist.get(playlistIndex);
        } else {
            return null;
        }
    }

    private FinanceMusic nextTrack() {
        if (playlist != null && playlist.size() > playlistIndex + 1) {
            playlistIndex++;
            return playlist.get(playlistIndex);
        } else {
            return null;
        }
    }

    /**
     * A match needs both id and url, and the first match wins. url must be non-null whenever a
     * playlist entry has the same id.
     */
    private void updateIndex(FinanceMusic currentTrack) {
        // Starts at -1, so a track missing from the list, or a null or empty list, leaves no stale
        // position.
        playlistIndex = -1;
        if (playlist != null && playlist.size() > 0) {
            for (int i = 0; i < playlist.size(); i++) {
                if (currentTrack.id == playlist.get(i).id && currentTrack.url.equals(playlist.get(i).url)) {
                    playlistIndex = i;
                    break;
                }
            }
        }
    }

    /**
     * 播放音频
     */
    public void playFromNotice(FinanceMusic fm) {
        // Audio started from a notification is not stopped here; playTrack then reopens or resumes
        // based on the url.
        if (AudioServiceHelper.isPlaying() && playSource != PlaySource.FROM_NOTICE) {
            AudioServiceHelper.stop();
        }
        playSource = PlaySource.FROM_NOTICE;
        playTrack(fm);
    }

    public void playTrack(FinanceMusic fm) {
        // Nothing is counted or broadcast on this path (also while the bind is not connected yet).
        // That happens when onServiceConnected calls playTrack again.
        if (serviceHandle == null || AudioServiceHelper.audioService == null) {
            pendingTrack = fm;
            bindService();
        } else {
            // Counts one user action for the track id, with a separate action code for each
            // source.
            if (playSource == PlaySource.FROM_NOTICE) {// 通知栏点击
                Functions.statisticsUserAction(String.valueOf(fm.id), 20388);
            } else if (playSource == PlaySource.FROM_SPECIAL) {// 栏目点击
                Functions.statisticsUserAction(String.valueOf(fm.id), 20387);
            } else if (playSource == PlaySource.FROM_WEB) {// 网页点击
                Functions.statisticsUserAction(String.valueOf(fm.id), 20386);
            }
            clearPendingTrack();


            // A different url opens a new source: the local file if fm is downloaded, otherwise
            // the url. The same url only restarts playback when it is not playing; if it is
            // playing, the track fields stay as they were.
            if (!fm.url.equals(AudioServiceHelper.getCurrentUrl())) {
                // 已经缓存
                if (fm.downloaded) {
                    currentTrackId = fm.id;
                    currentTrack = fm;
                    updateIndex(currentTrack);
                    AudioServiceHelper.playSource(fm.localPath, fm.title);
                } else {
                    AudioServiceHelper.playSource(fm.url, fm.title);
                    currentTrackId = fm.id;
                    currentTrack = fm;
                    updateIndex(currentTrack);
                }

                // 获取图片
                ImageLoader.getInstance(DzhApplication.getInstance()).load(fm.imageUrl, new ImageLoader.ImageCallback() {
                    @Override
                    public void onLoaded(String url, byte[] bytes) {
                        if (bytes != null) {
                            AudioServiceHelper.setArtwork(bytes);
                        }
                    }
                });
            } else {
                if (!AudioServiceHelper.isPlaying()) {
                    AudioServiceHelper.play();
                    currentTrackId = fm.id;
                    currentTrack = fm;
                    updateIndex(currentTrack);
                }
            }

            // Ends any timed session; a new one starts when the playing broadcast reaches
            // startPlayback.
            resetPlayStartTime();
            Functions.log("播放id", playlistIndex + "");
            Functions.log("开始播放" + fm.title);

            // 发送广播
            BaseActivity activity = ActivityTracker.getInstance().getCurrentActivity();
            // Announces the play only while a screen is current and not finishing, under the same
            // permission the status receiver uses.
            if (activity != null && !activity.isFinishing()) {
                activity.sendBroadcast(new Intent("com.android.dazhihui.FM"), MusicHelper.getPermissionPrefix(activity) + activity.getResources().getString(R.string.dzh_permission_fm_br));
            }
        }
    }

    private void resetPlayStartTime() {
        // Does nothing when no session is being timed; otherwise it zeroes playStartTime.
        if (playStartTime > 0) {
            if (SystemClock.uptimeMillis() - playStartTime > 0 && currentTrackId != -1) {
            }
            playStartTime = 0;
        }
    }

    public void resume() {
        AudioServiceHelper.resume();
    }

    // 播放或暂停
    public void togglePlayPause() {
        Functions.log("mediaPlayer", "FMAudoModelManager  playOrPauseFM");
        // Reads the service, not playState. While playing, AudioServiceHelper.resume forwards to
        // the service's pause. Otherwise it counts a play for currentTrackId under the current
        // source and asks the service to play, which only starts a bind if unbound.
        if (AudioServiceHelper.isPlaying()) {
            AudioServiceHelper.resume();
        } else {
            // 统计播放次数
            // 通知栏播放统计
            if (playSource == PlaySource.FROM_NOTICE) {
                Functions.statisticsUserAction(String.valueOf(currentTrackId), 20388);
            } else if (playSource == PlaySource.FROM_SPECIAL) {// 栏目点击
                Functions.statisticsUserAction(String.valueOf(currentTrackId), 20387);
            } else if (playSource == PlaySource.FROM_WEB) {// 网页点击
                Functions.statisticsUserAction(String.valueOf(currentTrackId), 20386);
            }
            AudioServiceHelper.play();
        }
    }

    // 停止
    public void pause() {
        // Calls the service's stop; releaseService uses it before unbinding.
        AudioServiceHelper.stop();
    }

    public void notifyStateChanged() {
        Functions.log("FMAudioManager", "FMAudoModelManager updateFMPlayState");
        // 通知监听了状态变换的界面更新显示
        if (listeners != null) {
            // Notifies in this order: UpdateListeners by index, skipping null entries, then the
            // current activity's player, then the StateListener.
            int n = listeners.size();
            for (int i = 0; i < n; i++) {
                UpdateListener ul = listeners.get(i);
                if (ul != null)
                    ul.onUpdate();
            }
        }
        // 更新当前player
        BaseActivity activity = ActivityTracker.getInstance().getCurrentActivity();
        if (activity != null) {
            activity.updateFmPlayer();
        }
        if (listener != null) {
            listener.onStateChanged();
        }
    }

    public int getPlayState() {
        return playState;
    }

    public boolean isPlaying() {
        // LOADING is also counted as playing here.
        return playState == STATE_PLAYING || playState == STATE_LOADING;
    }

    public interface UpdateListener {
        void onUpdate();
    }

    public void addListener(UpdateListener l) {
        if (listeners == null) {
            listeners = new ArrayList<UpdateListener>();
        }
        listeners.add(l);
    }

    public void removeListener(UpdateListener l) {
        if (listeners != null) {
            listeners.remove(l);
        }
    }

    public void restoreState() {
        setPlayState(STATE_IDLE);
    }


    /**
     * 播放完成
     */
    public void onPlayComplete() {
        Functions.log("FMAudioManager", "onPlayComplete");
        // Only a PLAYING state becomes PAUSED. Then, if the playlist has a next entry, it is
        // played, so a list plays through to its end one completion at a time.
        if (playState == STATE_PLAYING) {
            setPlayState(STATE_PAUSED);
        }

        if (hasNext()) {
            playNext();// 播放下一首
        }
    }

    /**
     * 被其它中断的请款下播放状态
     */
    public void pauseForEvent() {
        setPlayState(STATE_PAUSED);
    }

    /**
     * 停止播放
     */
    public void stopPlayback() {
        setPlayState(STATE_IDLE);
        // The id is cleared after listeners have run, so togglePlayPause counts later plays
        // against -1 until a track is set again.
        currentTrackId = -1;
    }

    /**
     * 开始播放
     */
    public void startPlayback() {
        setPlayState(STATE_PLAYING);
    }

    /**
     * 播放上一首
     */
    public void playPrevious() {
        FinanceMusic fm = previousTrack();
        if (fm != null) {
            // Stops the current audio first. After that, a track with the same url takes
            // playTrack's not-playing path and is played again.
            AudioServiceHelper.stop();
            playTrack(fm);
        }
    }

    public void playNext() {
        FinanceMusic fm = nextTrack();
        if (fm != null) {
            AudioServiceHelper.stop();
            playTrack(fm);
        }
    }

    /**
     * 重置
     */
    public void reset() {
        // Clears only the track fields; playlist, playState and the service binding stay as they
        // are.
        currentTrackId = -1;
        playlistIndex = -1;
        currentTrack = null;
    }
}
