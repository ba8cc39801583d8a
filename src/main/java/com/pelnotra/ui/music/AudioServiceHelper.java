/*
 * Wraps the remote media service behind static calls. bind starts the service and binds it through
 * a proxy connection that stores the binder interface in the shared static audioService, and
 * unbind undoes both. Every playback method reads that field first; when it is null, most return a
 * default or do nothing, while play, resume, playSource and setArtwork ask FmPlayerManager to bind
 * instead. Remote failures are caught and dropped, so a caller cannot tell a failed call from a
 * no-op. FmPlayerManager's own connection callback also writes audioService, so both classes share
 * this field.
 */
package com.pelnotra.ui.music;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import com.android.dazhihui.service.MediaListenerService;
import com.android.dazhihui.util.Functions;

import java.util.WeakHashMap;

/**
 * MusicUtils 映射服务端AudioService（MediaListenerService）的接口
 */
public class AudioServiceHelper {

    /**
     * Null until a connection callback runs. It is cleared on disconnect, and also when unbinding
     * leaves no tracked connection.
     */
    public static MediaListenerService audioService = null;
    /**
     * Keys are the ContextWrapper created by each bind call, so a handle can find its own proxy.
     * Weak keys let an entry drop once its wrapper is no longer reachable.
     */
    private static final WeakHashMap<Context, ServiceConnectionProxy> connections = new WeakHashMap<Context, AudioServiceHelper.ServiceConnectionProxy>();

    /**
     * Returned by bind. It holds the exact wrapper used as the map key, which unbind needs to look
     * up the proxy.
     */
    public static final class ServiceHandle {
        public ContextWrapper wrapper;

        public ServiceHandle(ContextWrapper contextWrapper) {
            wrapper = contextWrapper;
        }
    }

    /**
     * On connect it sets audioService before forwarding, and on disconnect it clears it after
     * forwarding, so the wrapped callback still sees the old value while it runs.
     */
    public static final class ServiceConnectionProxy implements ServiceConnection {
        private final Context appContext;
        private final ServiceConnection delegate;

        public ServiceConnectionProxy(ServiceConnection delegate, Context appContext) {
            this.delegate = delegate;
            this.appContext = appContext;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioService = MediaListenerService.Stub.asInterface(service);
            if (null != delegate) {
                delegate.onServiceConnected(className, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            if (null != delegate) {
                delegate.onServiceDisconnected(className);
            }
            audioService = null;
        }
    }

    /**
     * bindService is given flags 0, so it depends on the startService call just above to create
     * the service. When binding fails it returns null and records nothing, but the started service
     * is not stopped.
     */
    public static ServiceHandle bind(Context context, ServiceConnection conn) {
        ContextWrapper contextWrapper = new ContextWrapper(context);
        Intent intent = new Intent(contextWrapper, AudioService.class);
        contextWrapper.startService(intent);
        ServiceConnectionProxy connProxy = new ServiceConnectionProxy(conn, contextWrapper.getApplicationContext());
        if (contextWrapper.bindService(new Intent().setClass(contextWrapper, AudioService.class), connProxy, 0)) {
            connections.put(contextWrapper, connProxy);
            return new ServiceHandle(contextWrapper);
        }
        return null;
    }

    /**
     * The map entry is removed before unbinding, so a second call with the same handle finds no
     * proxy and does nothing. The service is also stopped.
     */
    public static void unbind(ServiceHandle handle) {
        if (null != handle) {
            ContextWrapper wrapper = handle.wrapper;
            ServiceConnectionProxy connProxy = connections.remove(wrapper);
            if (null != connProxy) {
                wrapper.unbindService(connProxy);
                wrapper.stopService(new Intent().setClass(wrapper, AudioService.class));
                if (connections.isEmpty()) {
                    audioService = null;
                }
            }
        }
    }

    /**
     * When unbound, the call only starts a bind; the play request itself is not kept.
     */
    public static void play() {
        try {
            if (audioService != null) {
                audioService.play();
            } else {
                FmPlayerManager.getInstance().bindService();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns 0 both when unbound and when the remote call throws.
     */
    public static int getPlaybackState() {
        try {
            if (audioService != null) {
                return audioService.getPlaybackState();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public static void seekTo(int position) {
        try {
            if (audioService != null) {
                audioService.seekTo(position);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Forwards to the service's pause. FmPlayerManager calls it as the toggle action while audio
     * is playing.
     */
    public static void resume() {
        try {
            if (audioService != null) {
                audioService.pause();
            } else {
                FmPlayerManager.getInstance().bindService();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns false when unbound or on RemoteException or IllegalStateException; other runtime
     * exceptions propagate.
     */
    public static boolean isPlaying() {
        if (audioService != null) {
            try {
                return audioService.isPlaying();
            } catch (RemoteException e) {
            } catch (IllegalStateException e) {
            }
        }
        return false;
    }

    public static int getDuration() {
        if (audioService != null) {
            try {
                return audioService.getDuration();
            } catch (RemoteException e) {
            } catch (IllegalStateException e) {
            }
        }
        return 0;
    }

    /**
     * Logs how long openFile took, in uptime milliseconds. When unbound, source and title are
     * dropped and only a bind is started.
     */
    public static void playSource(String source, String title) {
        if (audioService != null) {
            try {
                long startTime = SystemClock.uptimeMillis();
                audioService.openFile(source, title);
                Functions.log("FMLIFEI", String.valueOf(SystemClock.uptimeMillis() - startTime));
            } catch (RemoteException e) {
            }
        } else {
            FmPlayerManager.getInstance().bindService();
        }
    }

    /**
     * Null when unbound or on RemoteException. playTrack compares this value with the new url to
     * choose between opening a source and resuming.
     */
    public static String getCurrentUrl() {
        if (audioService != null) {
            try {
                return audioService.getDataSource();
            } catch (RemoteException e) {
            }
        }
        return null;
    }

    public static void setArtwork(byte[] bytes) {
        if (audioService != null) {
            try {
                audioService.setArtwork(bytes);
            } catch (RemoteException e) {
            }
        } else {
            FmPlayerManager.getInstance().bindService();
        }
    }

    /**
     * Does nothing when unbound, and remote failures are ignored.
     */
    public static void stop() {
        if (audioService != null) {
            try {
                audioService.stop();
            } catch (RemoteException e) {
            }
        }
    }
}
