/*
 * Plays the video at the "mediaUrl" extra in a VideoView under a title bar, optionally with a
 * playback controller. The playback position is saved on pause and restored on resume, so playback
 * continues after the activity returns. Completion, errors and preparation come through one
 * VideoListener, which records whether the video reached its end. On destroy, that outcome is
 * posted as an AppMessage to the module named by the "modelName" extra, or to the default open
 * module.
 */
package com.jalvirex.account.v4.android.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.account.v4.android.widget.MediaController;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.android.dazhihui.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerActivity extends AppCompatActivity{
	private VideoView videoView;
	private TextView mTitleView;
	private ImageView mBack;
	private View mTitleBar;
	private View progressBar;
	private MediaController mController;
	private int progress = 0;//当前播放位置
	private String mTitle = "";
	private String mMediaUrl = "";
	private int isAutoClose;
	private int isHiddenProgress;
	private String modelName;
	private boolean isCompletion = false;
	/**
	 * Ties the title bar to the controller, so it hides and shows together with the playback
	 * controls.
	 */
	private MediaController.MediaControllerListener mediaControllerListener = new MediaController.MediaControllerListener() {
		@Override
		public void onHide() {
			mTitleBar.setVisibility(View.GONE);
		}

		@Override
		public void onShow() {
			mTitleBar.setVisibility(View.VISIBLE);
		}
	};


	/**
	 * Result values that onDestroy passes to onFinishVideo.
	 */
	private static final int VIDEO_UNCOMPLET = 0;
	private static final int VIDEO_COMPLET = 1;

	class VideoListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// The flag is read in onDestroy. With isAutoClose at 1, which is the default, the
			// activity closes as soon as the video ends.
			isCompletion = true;
            if (isAutoClose == 1) {
            	finish();
            }
		}


		//视频播放出错时回调函数
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// The toast shows the extra error code. Returning true marks the error as handled, so
			// the completion callback is not run and isCompletion stays false.
			Toast.makeText(VideoPlayerActivity.this, "["+ extra +"]视频播放失败!", Toast.LENGTH_SHORT).show();
			return true;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			// The loading indicator stays visible until the player is ready.
			progressBar.setVisibility(View.GONE);

		}
	}

	private VideoListener videoListener = new VideoListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitle = getIntent().getStringExtra("title");
		mMediaUrl = getIntent().getStringExtra("mediaUrl");
		// Auto-close defaults to on (1) and hiding the controller defaults to off (0).
		isAutoClose = getIntent().getIntExtra("isAutoClose",1);
		isHiddenProgress = getIntent().getIntExtra("isHiddenProgress",0);
		modelName = getIntent().getStringExtra("modelName");
		// With no URL, no views are created, so the lifecycle methods check videoView. onDestroy still
		// reports result 0.
		if (TextUtils.isEmpty(mMediaUrl)) {
         Toast.makeText(VideoPlayerActivity.this, "视频地址不能为空", Toast.LENGTH_SHORT).show();
		 finish();
		} else {
			setContentView(R.layout.fxc_kh_video_player);
			videoView = (VideoView) findViewById(R.id.videoView);
			mTitleView = (TextView) findViewById(R.id.title);
			mTitleBar = findViewById(R.id.video_title_bar);
			mTitleView.setText(mTitle);
			mBack = (ImageView) findViewById(R.id.back);

			progressBar = findViewById(R.id.progressBar);
			mBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// The controller is created unless isHiddenProgress is 1. Without it, the title bar is
			// never hidden.
			if (isHiddenProgress != 1) {
				mController = new MediaController(this);
				videoView.setMediaController(mController);
				mController.setMediaControllerListener(mediaControllerListener);
			}
			// start is called right away; playback begins once the player finishes preparing.
			videoView.setVideoURI(Uri.parse(mMediaUrl));
			videoView.requestFocus();
			videoView.setOnErrorListener(this.videoListener);
			videoView.setOnCompletionListener(this.videoListener);
			videoView.setOnPreparedListener(this.videoListener);
			videoView.start();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if(videoView !=null){
			// The position in milliseconds is saved so onResume can seek back to it.
			progress = videoView.getCurrentPosition();
			videoView.pause();//暂停播放
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(videoView !=null){
			// On the first resume progress is 0, so playback starts from the beginning.
			videoView.seekTo(progress); //从上次中断位置继续播放
			videoView.resume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(videoView !=null){
			videoView.stopPlayback();
		}


		// Reports 1 only if playback reached its end. Leaving early or a playback error reports 0.
		onFinishVideo(isCompletion ? VIDEO_COMPLET : VIDEO_UNCOMPLET);
	}

	private void onFinishVideo(final int result) {
		// Posted to the framework handler, so the message is sent after this activity has finished
		// destroying.
		JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("result", result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String toModelName = BaseConstant.OPEN_MODEL_NAME;
				if (modelName != null) {
					toModelName = modelName;
				}
				AppMessage message = new AppMessage(toModelName, 50281, jsonObject);
				MessageManager.getInstance(VideoPlayerActivity.this).sendMessage(message);
			}
		});
	}
}
