package com.jalvirex.account.support.v3.account.base;

/**
 * The v3 video witness plug-in: holds the app's callback for the witness result. When one is set,
 * the video screens report to it (onError with the reason, onVideoFinish with the agent's result
 * command) instead of showing toasts and broadcasts.
 */
public class JalvirexVideoPlugin {

    /** The app's callback of a video witness. */
    public interface VideoCallback {
        void onError(String message);

        void onVideoFinish(String data);
    }

    private static final JalvirexVideoPlugin sInstance = new JalvirexVideoPlugin();

    private VideoCallback mVideoCallback;

    public static JalvirexVideoPlugin getInstance() {
        return sInstance;
    }

    public VideoCallback getVideoCallback() {
        return mVideoCallback;
    }

    public void setVideoCallback(VideoCallback videoCallback) {
        mVideoCallback = videoCallback;
    }
}
