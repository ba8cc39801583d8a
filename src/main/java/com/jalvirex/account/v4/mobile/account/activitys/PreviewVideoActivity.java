/*
 * Previews a recorded video file and lets the user go back, re-record or upload it. The file path,
 * module name, start time and length arrive as intent extras; a first-frame thumbnail is laid over
 * a SurfaceView sized to the frame's aspect ratio. One MediaPlayer field is shared by the play,
 * pause and stop helpers, the surface callbacks and onDestroy. The play button's Boolean tag holds
 * the playing state that every handler reads or resets. Upload reads and Base64-encodes the file
 * on a worker thread, then sends it as message 60031 on the UI thread and finishes with RESULT_OK.
 */
package com.jalvirex.account.v4.mobile.account.activitys;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.tools.Base64Utils;
import com.android.dazhihui.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频预览页面
 */
public class PreviewVideoActivity extends OpenAcBaseActivity {

    private View previewBack;
    private TextView uploadVideo;
    private TextView reloadVideo;
    private ImageView playVideo;
    private TextView playText;
    private SurfaceView mPreviewSV;    // 预览SurfaceView
    private ImageView mPreviewIV;       // 第一帧的缩略图
    private SurfaceHolder mPreviewSH;   // 预览 holder，用于播放视频
    /**
     * Stays null until the first tap on play; stopVideo and onDestroy release it and set it back
     * to null, so the next play builds a fresh player.
     */
    private MediaPlayer player;
    /**
     * Path from the intent, used by the existence check, the thumbnail retriever, the player and
     * the upload.
     */
    private String fileName = null;
    private String moduleName;
    /**
     * Passed through unchanged into the upload JSON as start_time.
     */
    private String video_start;
    /**
     * Defaults to 0 when the extra is absent and is copied into the upload JSON as video_length.
     */
    private int video_length;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Keeps the screen on while the preview is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroy() {
        // Frees the player if the screen closes while it still exists, for example after a pause,
        // since only stopVideo releases it otherwise.
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fxc_kh_activity_new_video_preview;
    }

    @Override
    public void findViews() {
        previewBack = findViewById(R.id.tv_back_preview);
        uploadVideo = (TextView) findViewById(R.id.fxc_kh_single_video_upload);
        reloadVideo = (TextView) findViewById(R.id.fxc_kh_single_video_reload);
        playVideo = (ImageView) findViewById(R.id.fxc_kh_single_video_play_btn);
        playText = (TextView) findViewById(R.id.tv_preview);
        mPreviewSV = (SurfaceView) findViewById(R.id.sv_video_preview_video);
        mPreviewIV = (ImageView) findViewById(R.id.iv_video_preview_image);
    }

    @Override
    protected void initData() {
        super.initData();
        moduleName = getIntent().getStringExtra("moduleName");
        video_start = getIntent().getStringExtra("start_time");
        video_length = getIntent().getIntExtra("video_length", 0);
        fileName = getIntent().getStringExtra("fileName");
        // A missing file returns result 1, the same code as the re-record button, so the caller is
        // asked to record again.
        if (!(new File(fileName).exists())) {
            Common.tips(this, "视频录制失败，请重试");
            setResult(1);
            finish();
        }
    }

    // 页面初始化
    @Override
    protected void initViews() {
        mPreviewSH = mPreviewSV.getHolder();
        mPreviewSH.addCallback(new SurfaceHolder.Callback() {
            // These two values belong to this one callback and carry the playback position across
            // a surface being destroyed and recreated.
            int position = 0;
            boolean stopped = false;

            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                if (player != null) {
                    player.setDisplay(mPreviewSH);
                    // A player stopped in surfaceDestroyed cannot start again until it is reset
                    // and prepared, so it is rebuilt here and sought to the saved spot. For
                    // example, stopped at 4200 ms, it is sought to 4200 and the next tap on play
                    // resumes there. It does not start on its own.
                    if (stopped) {
                        stopped = false;
                        try {
                            player.reset();
                            player.setDataSource(fileName);
                            player.prepare();
                            player.seekTo(position);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                if (player != null) {
                    // Only a playing player is stopped; a paused one only gets the new display
                    // attached when the surface returns.
                    if (player.isPlaying()) {
                        // 如果是正在播放的话，记录下当前播放位置，并且停止播放
                        position = player.getCurrentPosition();
                        player.stop();
                        stopped = true;
                        // The tag goes back to false so the next tap calls playVideo, which starts
                        // the re-prepared player.
                        playVideo.setTag(false);
                        playVideo.setImageResource(R.drawable.tk_kh_record_video_ic_play);
                        playText.setText("点击预览");
                    }
                }
            }
        });
        mPreviewSH.setKeepScreenOn(true);
        // 初始化视频第一帧的缩略图
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(fileName);
            // Takes the sync frame closest to 1 microsecond, which is the frame at the start of
            // the clip.
            Bitmap bmp = retr.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            mPreviewIV.setImageBitmap(bmp);
            mPreviewIV.setVisibility(View.VISIBLE);
            // The size change waits for layout, because the view's height is not known yet.
            reMeasuredImageSize(bmp);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs in finally so the retriever is released even when setDataSource throws.
                retr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void setListeners() {
        // 返回按钮点击监听
        previewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopVideo();
                // Result codes: 0 for back, 1 for re-record (and for a missing file), RESULT_OK
                // after upload.
                setResult(0);
                finish();
            }
        });
        uploadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releases the player before the file is read for upload.
                stopVideo();
                postWitnessResultToH5();
            }
        });
        reloadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopVideo();
                setResult(1);
                finish();
            }
        });
        playVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 播放按钮的点击监听，根据当前状态进入播放或者暂停。
                Boolean tag = (Boolean) playVideo.getTag();
                if (tag == null || !tag) {
                    // 如果未播放，则按钮显示暂停图标，启动播放事件。
                    mPreviewIV.setVisibility(View.GONE);
                    // 按扭样式变化
                    playVideo.setTag(true);
                    playVideo.setImageResource(R.drawable.tk_kh_record_video_ic_stop);
                    playText.setText("点击暂停");
                    // 视频开始播放
                    playVideo();
                } else {
                    pauseVideo();
                }
            }
        });
    }


    /**
     * Creates and prepares the player on first use, bound to the preview surface. Later calls
     * reuse it, so start resumes after a pause or after the surface was rebuilt. After completion,
     * start replays from the beginning.
     */
    private void playVideo() {
        // 播放视频
        if (player == null) {
            // 初始化视频播放对象，并且设置播放完毕后的监听。
            player = new MediaPlayer();
            player.reset();
            player.setDisplay(mPreviewSH);
            try {
                player.setDataSource(fileName);
                player.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When playback ends, the thumbnail and the play button come back, but the player is
            // kept for replay.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // 显示出缩略图，初始化播放按钮状态，停止播放。
                    mPreviewIV.setVisibility(View.VISIBLE);
                    playVideo.setTag(false);
                    playVideo.setImageResource(R.drawable.tk_kh_record_video_ic_play);
                    playText.setText("点击预览");
                }
            });
        }
        player.start();
    }

    /**
     * Unlike stopVideo, this keeps the player and its position and leaves the thumbnail hidden, so
     * the next tap resumes from the same frame.
     */
    private void pauseVideo() {
        // 暂停视频，初始化状态显示
        playVideo.setTag(false);
        playVideo.setImageResource(R.drawable.tk_kh_record_video_ic_play);
        playText.setText("点击预览");
        if (player != null) {
            // 停止播放
            player.pause();
        }
    }

    /**
     * Tears the player down fully and restores the thumbnail; it is called before each of the
     * three exit buttons.
     */
    private void stopVideo() {
        // 停止视频播放
        playVideo.setTag(false);
        playVideo.setImageResource(R.drawable.tk_kh_record_video_ic_play);
        mPreviewIV.setVisibility(View.VISIBLE);
        playText.setText("点击预览");
        if (player != null) {
            player.reset();
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * 重新设置视频和图片的大小
     */
    private void reMeasuredImageSize(final Bitmap bitmap) {
        mPreviewIV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the resize runs once, on the first layout.
                mPreviewIV.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                //重新计算图片
                float scale = bitmap.getWidth() / (float) bitmap.getHeight();
                float height = mPreviewIV.getHeight();
                float width = scale * height;
                RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) mPreviewIV.getLayoutParams();
                imageParams.width = (int) (width + 0.5F);
                imageParams.height = (int) (height + 0.5F);
                mPreviewIV.setLayoutParams(imageParams);

                // The SurfaceView gets the same size so the video plays exactly where the
                // thumbnail sat.
                RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) mPreviewSV.getLayoutParams();
                videoParams.width = (int) (width + 0.5F);
                videoParams.height = (int) (height + 0.5F);
                mPreviewSV.setLayoutParams(videoParams);
            }
        });
    }

    /**
     * 大字段数据上传至H5处理
     */
    private void postWitnessResultToH5() {

        // The labelled block lets a missing file leave early. An empty path or a missing file does
        // nothing: no progress, no message, no result.
        login:
        if (!TextUtils.isEmpty(fileName)) {
            File loacalFile = new File(fileName);
            if (!loacalFile.exists()) {
                break login;
            }

            setLockTips("数据提交中...");
            showProgress();
            // The whole file is read and encoded off the UI thread; the message, progress and
            // finish steps go back to it through runOnUiThread.
            new Thread() {
                public void run() {

                    final JSONObject jsonObj = new JSONObject();
                    try {
                        InputStream inputStream = new FileInputStream(fileName);
                        // The whole video is held in memory as one Base64 string.
                        String imageBase64 = Base64Utils.getBase64FromInputStream(inputStream);

                        jsonObj.put("error_no", "0");
                        jsonObj.put("start_time", video_start);
                        jsonObj.put("video_length", video_length);
                        // Stored as a data URI with the mp4 media type.
                        jsonObj.put("videoBase64", "data:video/mp4;base64," + imageBase64);
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            // On a read failure the payload carries error_no -1 and error_info,
                            // yet it is still sent and the screen still finishes with RESULT_OK.
                            jsonObj.put("error_no", "-1");
                            jsonObj.put("error_info", "读取视频文件失败");
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    }
                    PreviewVideoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppMessage message = new AppMessage(
                                    TextUtils.isEmpty(moduleName) ? BaseConstant.OPEN_MODEL_NAME : moduleName,
                                    60031,
                                    jsonObj);

                            MessageManager.getInstance(PreviewVideoActivity.this).sendMessage(message);

                            dismissProgress();
                            setResult(RESULT_OK);
                            finish();
                        }
                    });

                }
            }.start();
        }
    }

}
