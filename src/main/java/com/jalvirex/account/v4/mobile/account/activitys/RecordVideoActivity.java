/*
 * Records a video from the front camera with microphone audio into one fixed MP4 file in a
 * configured folder on external storage, then passes that file to a preview screen. onCreate
 * builds the output path and checks permissions and microphone state. The SurfaceView callbacks
 * drive the camera: it is opened and previewed on create, the frame is resized on change, and
 * everything is torn down on destroy. The start button configures the shared MediaRecorder against
 * the unlocked camera and starts a one-second timer that advances mTimeCount, enables stop and
 * stops automatically at the maximum. openCamera must run before initConfig, because it sets the
 * video size and frame rate that the recorder uses.
 */
package com.jalvirex.account.v4.mobile.account.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.util.FileUtil;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.tools.AudioRecordUtils;
import com.jalvirex.fxc.open.base.tools.DirectoryLoader;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.android.dazhihui.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class RecordVideoActivity extends OpenAcBaseActivity {

    /**
     * Dot shown left of the timer text while recording; its bounds are set in initData because
     * setCompoundDrawables draws with the drawable's own bounds.
     */
    private Drawable redPoint;

    /**
     * Both limits count timer ticks, so they are seconds; the intent defaults are 10 and 20.
     */
    private int recordMinTime;
    private int recordMaxTime;

    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private MediaRecorder recorder;

    /**
     * External storage root plus the configured folder; it stays null if building it throws.
     */
    private String path = null;
    /**
     * Every recording overwrites this same path/openAccount.mp4 file, and startRecording deletes
     * any older copy first.
     */
    private String videoFileName;
    private View tvBack;

    private Button startRecord, stopRecord;
    private TextView recordTimeTv;
    private ProgressBar progressBar;
    private Timer mTimer;
    private RecordTimerTask mRecordTimerTask;

    private TextView noticeTv;
    private String readString;
    private String moduleName;
    private String start_time;
    /**
     * Elapsed seconds, reset in startRecording and incremented on the UI thread by
     * RecordTimerTask; it is sent to the preview as video_length.
     */
    private int mTimeCount;

    //! 转过来的时候界面的显示大小
    private int exVideoWidth;
    /**
     * Target size in portrait terms; getExpectedSize swaps it to match the camera's landscape
     * sizes.
     */
    private int exVideoHeight;

    //! 设置预览的界面大小
    private static final int DEFAULT_VIDEO_WIDTH = 1080;
    private static final int DEFAULT_VIDEO_HEIGHT = 1920;
    /**
     * Chosen preview size in camera (landscape) orientation, used as the recorded video size and
     * in adjustPreviewSize; both stay 0 until openCamera sets them.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * -1 means no supported rate was found, so initConfig leaves the frame rate unset.
     */
    private int defaultVideoFrameRate = -1;

    private static final int PREVIEW_CODE = 100;

    /**
     * Created lazily in initConfig and reset after each stop so it can be reconfigured;
     * releaseRecord releases it and sets it to null, which the timer task also treats as "not
     * recording".
     */
    private MediaRecorder mMediaRecorder;
    private Camera mCamera;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置全屏、支持透明通道
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // If the external path cannot be resolved, the user is warned and the activity finishes
        // before any microphone test or permission check runs.
        try {
            path = DirectoryLoader.getExtSDCardPath() + ConfigManager.getInstance().getSystemConfigValue("VIDEO_SAVE_PATH");
            File folder = new File(path);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            videoFileName = path + "/openAccount" + ".mp4";
        } catch (IOException e) {
            //可能无sd卡，无法创建文件
            Toast.makeText(this, "启动视频失败，请检查是否开启SD卡读写权限", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The throwaway microphone recording runs before checkPermission queries the recorder
        // state.
        recordTestAudio();
        checkPermission();
    }


    /**
     * Records to test.amr and stops at once; nothing is kept. Prepare or start failures are only
     * logged. stop() throws a RuntimeException when no data was captured, and that is caught so
     * that release and the file deletion still run.
     */
    private void recordTestAudio(){
        MediaRecorder mRecorder=null ;
        try{
            String testFilePath = path + "/test.amr";
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            mRecorder.setOutputFile(testFilePath);

            try {
                mRecorder.prepare();
                mRecorder.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mRecorder.release();

            File file = new File(testFilePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Checks that the package holds RECORD_AUDIO and CAMERA and finishes if either is missing;
     * only when both are held does it ask AudioRecordUtils whether the microphone can actually be
     * opened.
     */
    private void checkPermission() {
        PackageManager pm = getPackageManager();
        boolean hasAudioPermission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.RECORD_AUDIO", getApplicationContext().getPackageName()));
        boolean hasCameraPermission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.CAMERA", getApplicationContext().getPackageName()));
        if (!hasAudioPermission || !hasCameraPermission) {
            Toast.makeText(this, "请授予相机和录音权限,否则不能进行录制！", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Any state other than the two checked here lets the activity continue.
            int state = AudioRecordUtils.getRecordState();
            // 1：麦克风权限未开启；2：麦克风被占用
            if (state == AudioRecordUtils.STATE_NO_PERMISSION) {
                Toast.makeText(this, "打开麦克风失败，请检查麦克风权限是否开启", Toast.LENGTH_SHORT).show();
                finish();
            } else if (state == AudioRecordUtils.STATE_BUSY) {
                Toast.makeText(this, "打开麦克风失败，请检查麦克风是否被占用", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fxc_kh_activity_new_video_record;
    }

    @Override
    public void findViews() {
        tvBack = findViewById(R.id.tv_back);
        noticeTv = (TextView) findViewById(R.id.fxc_kh_single_video_notice_text);
        startRecord = (Button) findViewById(R.id.fxc_kh_single_video_record);
        stopRecord = (Button) findViewById(R.id.fxc_kh_single_video_stop);

        mSurfaceView = (SurfaceView) findViewById(R.id.fxc_kh_single_video_surfaceview);
        recordTimeTv = (TextView) findViewById(R.id.fxc_kh_single_video__record_time);
        progressBar = (ProgressBar) findViewById(R.id.fxc_kh_single_video_progressBar);
    }

    @Override
    protected void initData() {
        super.initData();
        moduleName = getIntent().getStringExtra("moduleName");
        recordMaxTime = getIntent().getIntExtra("longestTime", 20);
        recordMinTime = getIntent().getIntExtra("shortestTime", 10);
        readString = getIntent().getStringExtra("readString");

        // 转过来的界面大小
        exVideoWidth = getIntent().getIntExtra("videoWidth", DEFAULT_VIDEO_WIDTH);
        exVideoHeight = getIntent().getIntExtra("videoHeight", DEFAULT_VIDEO_HEIGHT);

        // An empty or missing readString falls back to the built-in text, so initViews always has
        // text to show.
        if (TextUtils.isEmpty(readString)) {
            readString = "我自愿开立证券账户。";
        }
        //自定义一个小点
        redPoint = getResources().getDrawable(R.drawable.fxc_kh_single_video_recording_point);
        redPoint.setBounds(0, 0, redPoint.getMinimumWidth(), redPoint.getMinimumHeight());
    }

    @Override
    protected void initViews() {
        startRecord.setVisibility(View.VISIBLE);
        stopRecord.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(readString)) {
            noticeTv.setText(readString);
        }
        mSurfaceHolder = mSurfaceView.getHolder();// 取得holder
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                MyLogger.e("surfaceCreated");
                try {
                    // The camera is only reopened when it is null, which is the case on first show
                    // and after surfaceDestroyed has released it.
                    if (null == mCamera) {
                        openCamera();
                    }
                    if (null != mCamera) {
                        mCamera.setPreviewDisplay(mSurfaceHolder);
                        mCamera.startPreview();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Common.tips(RecordVideoActivity.this, "打开相机失败");
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int weith, int height) {
                MyLogger.e("surfaceChanged");
                // This relies on openCamera having set mVideoWidth and mVideoHeight in
                // surfaceCreated, which runs before surfaceChanged.
                adjustPreviewSize();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                MyLogger.e("surfaceDestroyed");
                // Losing the surface stops any recording, releases the recorder and camera, and
                // returns the buttons to their idle state.
                stop();
            }
        });
        mSurfaceHolder.setKeepScreenOn(true);

        // The progress bar counts seconds, so one timer tick equals one step.
        progressBar.setMax(recordMaxTime);
        progressBar.setProgress(0);
    }

    @Override
    public void setListeners() {
        //返回键
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the recorder is released here; the camera is released by surfaceDestroyed
                // when the window goes away.
                releaseRecord();
                finish();
            }
        });
        //开始录制
        startRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecording();
            }
        });
        //点击停止
        stopRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so that a second tap cannot stop and launch the preview twice.
                stopRecord.setEnabled(false);
                stopRecording();

                // The preview receives the fixed file path; onActivityResult deletes that file
                // whatever the preview returns.
                Intent intent = new Intent(RecordVideoActivity.this, PreviewVideoActivity.class);
                intent.putExtra("moduleName", moduleName);
                intent.putExtra("start_time", start_time);
                intent.putExtra("video_length", mTimeCount);
                intent.putExtra("fileName", videoFileName);

                startActivityForResult(intent, PREVIEW_CODE);
            }
        });
    }

    /**
     * Returns the screen to its idle look: start button visible, timer at zero without the dot,
     * and progress empty.
     */
    private void onReloadUIState() {
        //record button
        startRecord.setVisibility(View.VISIBLE);
        stopRecord.setVisibility(View.GONE);
        recordTimeTv.setText("00:00:00");
        recordTimeTv.setCompoundDrawables(null, null, null, null);//去除刷新标签前的小红点点
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
    }

    private void startRecording() {
        // Removes the previous take so that the recorder writes a fresh file at the same path.
        if (!TextUtils.isEmpty(videoFileName)) {
            File file = new File(videoFileName);
            if (file.exists()) {
                file.delete();
            }
        }

        // The start time is taken in the device locale at the moment of the tap and passed on as
        // start_time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        start_time = formatter.format(new Date(System.currentTimeMillis()));
        mTimeCount = 0;
        recordTimeTv.setCompoundDrawables(redPoint, null, null, null);
        recordTimeTv.setText("00:00:00");

        progressBar.setMax(recordMaxTime);
        progressBar.setProgress(0);

        //切换button和开始录制
        startRecord.setVisibility(View.GONE);
        stopRecord.setVisibility(View.VISIBLE);
        // Stop stays disabled until the timer task reaches recordMinTime.
        stopRecord.setEnabled(false);


        // Any failure while configuring the recorder or the timer tears everything down and closes
        // the screen.
        try {
            initConfig();

            // A daemon timer whose first tick comes one second after start and then every second.
            mTimer = new Timer(true);
            mRecordTimerTask = new RecordTimerTask();
            mTimer.schedule(mRecordTimerTask, 1000, 1000);
        } catch (Exception e) {
            e.printStackTrace();
            Common.tips(this, "录制异常，请重试！");
            stop();
            finish();
        }
    }

    @SuppressLint("NewApi")
    private void initConfig() throws IOException {
        // A recorder that has been reset after an earlier take is reused; a new one is created
        // only after releaseRecord has set it to null.
        if (null == mMediaRecorder) {
            mMediaRecorder = new MediaRecorder();
        }
        // The camera must be unlocked before setCamera so that MediaRecorder can drive it;
        // releaseCameraResource locks it again.
        if (null != mCamera) {
            mCamera.unlock();
            mMediaRecorder.setCamera(mCamera);
        }

        // MediaRecorder needs this order: sources before output format, format before encoders and
        // size, and prepare before start.
        mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // The listed device models get the AAC_ELD audio encoder; all others use plain AAC.
        if (Build.MODEL.equals("PE-TL00M") || Build.MODEL.equals("PE-UL00")||Build.MODEL.equals("PE-CL00")||Build.MODEL.equals("HM NOTE 1LTETD")) {
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC_ELD);
        } else {
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        // Audio is encoded at 48 kbps and sampled at 16 kHz.
        mMediaRecorder.setAudioEncodingBitRate(48000);
        mMediaRecorder.setAudioSamplingRate(16000);
        // The orientation hint is the opposite of the display orientation set in openCamera: 90
        // here for the listed models (270 for display), and 270 for all others (90 for display).
        if (Build.MODEL.equals("N9180") || Build.MODEL.equals("U9180")) {
            mMediaRecorder.setOrientationHint(90);//因为打开摄像头时是横屏，所以需要旋转一下
        } else {
            mMediaRecorder.setOrientationHint(270);//因为打开摄像头时是横屏，所以需要旋转一下，录制后的转屏
        }
           /*
        设置每秒钟捕获的帧数。视频编码比特率决定了压缩视频的质量。更高的比特率意味着编码解码器在压缩过程中将尝试为视频提供更多的细节。
        默认值是系统自动提供的，但我们可以手动设置。 */
        mMediaRecorder.setVideoSize(mVideoWidth, mVideoHeight);
        // 10 * 16 * 1024 = 163,840 bits per second.
        mMediaRecorder.setVideoEncodingBitRate(10 * 16 * 1024);

        if (defaultVideoFrameRate != -1) {
            mMediaRecorder.setVideoFrameRate(defaultVideoFrameRate);
        }
        // Output goes to the fixed path; prepare throws IOException if the file cannot be opened,
        // and startRecording catches it.
        mMediaRecorder.setOutputFile(videoFileName);
        mMediaRecorder.prepare();
        mMediaRecorder.start();
    }

    /**
     * Runs on the Timer thread and posts each tick to the UI thread, so mTimeCount and the views
     * are only touched on the main thread.
     */
    class RecordTimerTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null recorder means it has already been released, so the tick is ignored.
                    if (mMediaRecorder == null) {
                        return;
                    }
                    mTimeCount++;
                    // Examples: 7 gives "00:00:07", 45 gives "00:00:45", 65 gives min 1 sec 5
                    // "00:01:05", and 75 gives "00:01:15".
                    if (mTimeCount < 60) {
                        if (mTimeCount < 10) {
                            recordTimeTv.setText("00:00:0" + mTimeCount);
                        } else {
                            recordTimeTv.setText("00:00:" + mTimeCount);
                        }
                    } else {
                        int secCount = mTimeCount % 60;
                        int minCount = mTimeCount / 60;
                        if (secCount < 10) {
                            recordTimeTv.setText("00:0" + minCount + ":" + "0" + secCount);
                        } else {
                            recordTimeTv.setText("00:0" + minCount + ":" + secCount);
                        }
                    }
                    // Progress is capped at recordMaxTime, which is the bar's maximum.
                    if (mTimeCount <= recordMaxTime) {
                        progressBar.setProgress(mTimeCount);
                    }
                    // With a minimum of 10, stop first becomes enabled on the tenth tick.
                    stopRecord.setEnabled(mTimeCount >= recordMinTime);
                    // Fires once, because the click path calls stopRecording, which cancels the
                    // timer before another tick can arrive.
                    if (mTimeCount == recordMaxTime) {
                        //到达最长录制时间，自动停止
                        stopRecord.performClick();
                    }
                }
            });
        }
    }

    /**
     * The timer is cancelled first so that no tick runs against a stopped recorder. stop() then
     * reset() leave the recorder ready for initConfig, and errors from stop are only logged. The
     * recorder is not released here.
     */
    private void stopRecording() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mRecordTimerTask != null) {
            mRecordTimerTask.cancel();
        }
        if (mMediaRecorder != null) {
            // stop recording and release camera
            try {
                mMediaRecorder.stop(); // stop the recording
                mMediaRecorder.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 打开相机
     * 得到前置摄像头
     */
    private boolean openFrontCamera() {
        // Returns true once a camera is open. On a single-camera device it opens the default
        // camera without checking which way it faces; otherwise it opens the first front-facing
        // one, or returns false with mCamera still null when none exists. An exception shows a tip
        // and returns false.
        try {
            int numberOfCameras = Camera.getNumberOfCameras();
            //如果只有一个摄像头（可能没有前置摄像头）就用这个，否则用前置
            if (numberOfCameras == 1) {
                mCamera = Camera.open();
            } else {
                MyLogger.e("camera numbers = " + numberOfCameras);
                for (int camIdx = 0; camIdx < Camera.getNumberOfCameras(); camIdx++) {
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(camIdx, cameraInfo);
                    //可能有多个前置摄像头，返回第一个前置摄像头，
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        mCamera = Camera.open(camIdx);
                        return true;
                    }
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Common.tips(this, "相机打开失败,请检查手机拍照权限");
            return false;
        }
        return true;
    }


    @SuppressLint("NewApi")
    public void openCamera() {
        try {
            // Any camera already held is released before a new one is opened.
            releaseCameraResource();

            boolean isOpnFrontCamera = openFrontCamera();
            // If no suitable camera is found, the screen is closed.
            if (!isOpnFrontCamera) {
                finish();
                return;
            }
            if (mCamera != null) {

                // The preview is rotated 270 for the listed models and 90 for all others, matching
                // the inverse recorder hint in initConfig.
                if (Build.MODEL.equals("N9180") || Build.MODEL.equals("U9180")) {
                    mCamera.setDisplayOrientation(270);//因为打开摄像头是横屏，所以需要旋转一下
                } else {
                    mCamera.setDisplayOrientation(90);//因为打开摄像头是横屏，所以需要旋转一下
                }

                Camera.Parameters param = mCamera.getParameters();
                // Prefers 15 fps when it is supported, otherwise the first listed rate. For
                // example, [30, 24, 15] gives 15 and [30, 24] gives 30. The value is only stored
                // for the recorder.
                List<Integer> frameRates = param.getSupportedPreviewFrameRates();
                if (frameRates != null && frameRates.size() > 0) {
                    boolean flag = false;
                    for (int index = 0; index < frameRates.size(); index++) {
                        if (frameRates.get(index) == 15) {
                            flag = true;
                        }
                    }
                    if (flag) {
                        defaultVideoFrameRate = 15;
                    } else {
                        defaultVideoFrameRate = frameRates.get(0);
                    }
                }

                Camera.Parameters parameters = mCamera.getParameters();
                // Picture and preview sizes are both chosen against the same portrait target.
                int[] pictureExpectedSize = getExpectedSize(parameters.getSupportedPictureSizes(), exVideoWidth, exVideoHeight);
                parameters.setPictureSize(pictureExpectedSize[0], pictureExpectedSize[1]);
                // 设置预览view 的宽高, 与录像一致
                int[] previewExpectedSize = getExpectedSize(parameters.getSupportedPreviewSizes(), exVideoWidth, exVideoHeight);
                parameters.setPreviewSize(previewExpectedSize[0], previewExpectedSize[1]);

                // The recorded video uses exactly the preview size, so that preview and output
                // match.
                mVideoWidth = previewExpectedSize[0];
                mVideoHeight = previewExpectedSize[1];

                mCamera.setParameters(parameters);
            }
        } catch (Exception e) {
            // Any camera setup failure releases the recorder, tells the user and closes the
            // screen.
            e.printStackTrace();
            releaseRecord();
            Common.tips(this, "无法启动相机服务，请您检测下相机状态和相机权限！");
            finish();
        }
    }

    // 相机尺寸为横屏，宽对应期望的高，高对应期望的宽
    private int[] getExpectedSize(List<Camera.Size> sizeList, int expW, int expH) {
        // Looks for a size whose width equals expH and height equals expW and returns it at once;
        // otherwise it returns the size with the smallest average absolute difference. For a
        // 1080x1920 target it looks for 1920x1080. Given [1280x720, 1920x1088], the scores are
        // (640+360)/2=500 and (0+8)/2=4, so 1920x1088 wins. An empty list makes get(0) throw,
        // which openCamera catches.
        int optimal;
        int otherX;
        int otherY;
        optimal = 0;
        int optimalVar = Integer.MAX_VALUE;
        int[] result = null;

        for (int index = 0; index < sizeList.size(); index++) {
            if (sizeList.get(index).width == expH && sizeList.get(index).height == expW) {
                result = new int[]{expH, expW};
                return result;
            }
            otherX = Math.abs(sizeList.get(index).width - expH);
            otherY = Math.abs(sizeList.get(index).height - expW);
            // Integer division plus strict < means near ties go to the earlier entry; sums of 0
            // and 1 both score 0.
            if ((otherX + otherY) / 2 < optimalVar) {
                optimalVar = (otherX + otherY) / 2;
                optimal = index;
            }
        }
        result = new int[]{sizeList.get(optimal).width, sizeList.get(optimal).height};

        return result;
    }


    /**
     * Order matters: stop the recording, release the recorder, then lock and release the camera,
     * and only then reset the UI.
     */
    private void stop() {
        stopRecording();
        releaseRecord();
        releaseCameraResource();

        onReloadUIState();
    }

    /**
     * The preview surface is detached before release, and the field is set to null so that
     * initConfig builds a fresh recorder next time.
     */
    public void releaseRecord() {
        try {
            if (null != mMediaRecorder) {
                mMediaRecorder.setPreviewDisplay(null);
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * lock() takes the camera back from MediaRecorder before preview is stopped and the camera
     * released; the null lets surfaceCreated reopen it later.
     */
    public void releaseCameraResource() {
        if (null != mCamera) {
            mCamera.lock();
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Makes the frame as wide as the screen and as tall as the video's aspect ratio needs, plus 5
     * px. Because camera sizes are landscape, a 1920x1080 preview on a 1080 px wide screen gives
     * 1920*1080/1080+5 = 1925 px.
     */
    public void adjustPreviewSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float screenWidth = dm.widthPixels;
        RelativeLayout frame = (RelativeLayout) findViewById(R.id.frame_local_area);
        ViewGroup.LayoutParams localFrame = frame.getLayoutParams();

        float scaleFactor = mVideoWidth * screenWidth / mVideoHeight + 5;

        localFrame.width = (int) screenWidth;
        localFrame.height = (int) scaleFactor;
        frame.setLayoutParams(localFrame);
    }

    private void deleteVideo(){
        FileUtil.deleteFile(new File(videoFileName));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For the preview request the file is always deleted; the screen finishes only on OK or
        // CANCELED, and any other result leaves it open.
        if (requestCode == PREVIEW_CODE) {
            deleteVideo();
            if (resultCode == Activity.RESULT_OK||resultCode==Activity.RESULT_CANCELED) {
                finish();
            }
        }
    }


}
