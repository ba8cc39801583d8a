/*
 * Takes a headshot with the front camera, saves it compressed, uploads it, and can send the
 * uploaded image for face verification before routing the user to video recording or a witness
 * screen. A tap on the take button asks photoView for a picture, and the JPEG bytes come back
 * through onMyJpegCallback. There they are decoded and saved on the main thread, and a handler
 * message switches the buttons to retake and submit. Submit calls uploadImg, which may chain into
 * faceVerify, and both end in showMyFaceResult or a tip followed by a retake. initData must set
 * PATH and filename before the first capture, and onStop, onRestart and finish close and reopen
 * the camera around the activity's life.
 */
package com.jalvirex.account.v4.mobile.account.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.network.ResponseListener;
import com.jalvirex.account.v4.mobile.account.requests.FaceVerifyRequest;
import com.jalvirex.account.v4.mobile.account.requests.UploadFileRequest;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.DirectoryLoader;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.OpenJpegCallback;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.widget.CommonAlertDialog;
import com.jalvirex.fxc.open.base.widget.OpenPhotoView;
import com.android.dazhihui.R;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OpenJpegCallback so that photoView hands each captured JPEG back to onMyJpegCallback.
 */
public class FaceVerifyActivity extends OpenAcBaseActivity implements
		OpenJpegCallback {

	private ImageView mQrLineView;
	private OpenPhotoView photoView;
	private RelativeLayout bottomLay;
	private View faceResultView;
	private Button takePhoto, recordResultBtn, tryAgainResultBtn;
	private TextView reload, submitPhoto, notice, noticeResult;

	/**
	 * Set true when a capture has been decoded and saved, and cleared on retake, capture failure
	 * and finish.
	 */
	private boolean hasPhoto;
	/**
	 * Path returned when the compressed image is saved; uploadImg refuses to upload while it is
	 * empty.
	 */
	private String photoFilePath;
	/**
	 * Built once in initData from the user id and image type, so user "u1" with type "3" gives
	 * "u1_3.jpg", and every retake saves under that same name.
	 */
	private String filename;
	/**
	 * Latest capture as a JPEG data URI; static, so it is shared by every instance of this
	 * activity.
	 */
	private static String base64Str;
	/**
	 * Save directory: external SD card path followed by the VIDEO_SAVE_PATH config value.
	 */
	private String PATH;

	protected static final int MSG_FACE_VERIFY_FAILED = 8;
	protected static final int MSG_FACE_VERIFY_SUCCESS = 9;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fxc_kh_activity_face_verify;
	}

	@Override
	protected void findViews() {
		mQrLineView = (ImageView) findViewById(R.id.fxc_kh_picture_scan_line);
		photoView = (OpenPhotoView) findViewById(R.id.fxc_kh_face_verify_sv);
		takePhoto = (Button) findViewById(R.id.fxc_kh_face_verify_take_photo);
		reload = (TextView) findViewById(R.id.fxc_kh_face_verify_reload);
		submitPhoto = (TextView) findViewById(R.id.fxc_kh_face_verify_submit_photo);
		notice = (TextView) findViewById(R.id.fxc_kh_face_verify_notice);
		bottomLay = (RelativeLayout) findViewById(R.id.fxc_kh_face_verify_take_lay);
	}

	@Override
	protected void initData() {
		super.initData();
		// transformer comes from the base class and holds the user id, URLs and request
		// parameters; without it nothing below can be built, so the screen closes.
		if (transformer == null) {
			Common.tips(this, "数据异常");
			this.finish();
			return;
		}
		try {
			PATH = DirectoryLoader.getExtSDCardPath()
					+ ConfigManager.getInstance().getSystemConfigValue(
					"VIDEO_SAVE_PATH");
		} catch (IOException e) {
			Toast.makeText(FaceVerifyActivity.this, "启动拍照失败，请检查是否开启SD卡读写权限",
					Toast.LENGTH_SHORT).show();
			this.finish();
		}
		filename = transformer.getUserId() + "_" + transformer.getImgType()
				+ ".jpg";
	}

	@Override
	protected void initViews() {
		// Selects the front camera and routes captured frames to onMyJpegCallback.
		photoView.setCamera_Orientation(OpenPhotoView.FRONT_CAMERA);
		photoView.setMyJpegCallback(this);
		// Start in cancel mode, so the left button closes the screen until a photo exists.
		reload.setTag("cancel");
	}

	@Override
	protected void setListeners() {
		takePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTakePhoto(); // 点击拍照按钮
			}
		});

		reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the button's mode. It is "cancel" until a capture succeeds, and
				// the button then closes the screen. Handler message MSG_SELECT_SUCCESS sets it to
				// "reload", and the button then retakes the photo.
				if (reload.getTag().equals("cancel")) {
					FaceVerifyActivity.this.finish();
				} else {
					onReload(); // 重拍
				}
			}
		});

		submitPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hide every capture control and show the waiting notice while the upload and
				// verification run.
				takePhoto.setVisibility(View.GONE);
				reload.setVisibility(View.GONE);
				notice.setVisibility(View.VISIBLE);
				submitPhoto.setVisibility(View.GONE);
				uploadImg(); // 提交拍照结果

			}
		});
	}

	private void onTakePhoto() {
		// Disabled so a second tap cannot trigger another capture; onRefreshViewState enables it
		// again.
		takePhoto.setEnabled(false);
		photoView.takePicture();
	}

	/**
	 * Restores the capture state: take and cancel visible, scan line, notice and submit hidden.
	 */
	private void onRefreshViewState() {
		bottomLay.setVisibility(View.VISIBLE);
		mQrLineView.setVisibility(View.GONE);
		takePhoto.setVisibility(View.VISIBLE);
		reload.setVisibility(View.VISIBLE);
		reload.setText("取消");
		reload.setTag("cancel");
		notice.setVisibility(View.GONE);
		submitPhoto.setVisibility(View.GONE);
		takePhoto.setEnabled(true);
	}

	private void onReload() {
		// Restart the camera preview before resetting the buttons so the user sees a live image
		// again.
		photoView.startPreView();
		onRefreshViewState();
		hasPhoto = false;
	}

	private void uploadImg() {
		// No saved file to send, so skip the request and go straight back to capture.
		if (TextUtils.isEmpty(photoFilePath)) {
			Common.tips(this, "图片路径异常!");
			onReload();
		} else {
			HashMap<String, String> map = transformer.createParameterMap();
			map.put("image_type", "otherimg");
			map.put("fileUploadUrl", transformer.getUrl());
			map.put("filePath", photoFilePath);
			map.put("fileUploadKey", transformer.getFileUploadKey());
			map.put("fileName", filename);
			// The scan line runs for the whole upload and any face check; each failure path and
			// showMyFaceResult clear it.
			startScanAnimation();
			startTask(new UploadFileRequest(map,
					new ResponseListener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								// A missing error_no defaults to -1 and is treated as a failure.
								int errorNo = response
										.optInt("error_no", -1);
								String errorInfo = response.optString(
										"error_info", "上传大头照失败!");
								if (errorNo == 0) {
									JSONArray array = response
											.getJSONArray("results");
									// Only the first result is read; a missing results array
									// throws JSONException, and the catch below only stops the
									// animation.
									JSONObject obj = array.getJSONObject(0);
									String key = obj.optString("secret");
									String imgPath = obj.optString("filepath");
									// With face checking on ("1"), the server's secret and file
									// path go to faceVerify; any other value shows the pass result
									// directly.
									if (transformer.getIsFace().equals("1")) {
										faceVerify(key, imgPath);
									} else {
										showMyFaceResult("1");
									}
								} else {
									mQrLineView.clearAnimation();
									Common.tips(FaceVerifyActivity.this,
											errorInfo);
									onReload();
								}
							} catch (JSONException e) {
								mQrLineView.clearAnimation();
								e.printStackTrace();
							}
						}

						@Override
						public void onErrorResponse(Exception error) {
							mQrLineView.clearAnimation();
							Common.tips(FaceVerifyActivity.this, "网络异常了，请重试！");
							onReload();
						}
					}));
		}
	}

	/**
	 * 启动扫描线动画
	 */
	private void startScanAnimation() {
		mQrLineView.setVisibility(View.VISIBLE);
		ScaleAnimation animation;
		// Scales only the height, from 0 to full, around the view's top-left corner, so the line
		// grows downward over 2000 ms and restarts without end.
		animation = new ScaleAnimation(1.0f, 1.0f, 0f, 1.0f);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.RESTART);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(2000);
		mQrLineView.startAnimation(animation);
	}

	private void faceVerify(String... values) {
		// Expects the image secret key at index 0 and the image path at index 1.
		if (values == null || values.length < 2) {
			showFaceFairNotice("图片参数异常!");
			return;
		}
		HashMap<String, String> params = transformer.createParameterMapFace();
		params.put("url", transformer.getUrl());
		params.put("img_secret_key", values[0]);
		params.put("img_path", values[1]);
		startTask(new FaceVerifyRequest(params,
				new ResponseListener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						MyLogger.e(response.toString());
						// error_no 0 reads pass_flag, -999 is a login timeout, and any other code
						// shows the failure dialog with the server's message.
						int errorNo = response.optInt("error_no", -1);
						String error_info = response.optString("error_info",
								"人脸识别验证失败!");
						if (errorNo == 0) {
							try {
								JSONArray array = response
										.getJSONArray("results");
								JSONObject obj = array.getJSONObject(0);
								String passFlag = obj.optString("pass_flag");
								showMyFaceResult(passFlag);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (-999 == errorNo) {
							// The plugin manager may handle the timeout itself; only when it
							// returns false does this screen show its own logout dialog.
							if (!TKOpenPluginManager._notifyLoginTimeout(
									FaceVerifyActivity.this,
									transformer.getUrl())) {
								showLogoutNoticeDialog(-999, error_info);
							}
						} else {
							showFaceFairNotice(error_info);
						}
					}

					@Override
					public void onErrorResponse(Exception error) {
						mQrLineView.clearAnimation();
						Common.tips(FaceVerifyActivity.this, "网络异常了，请重试！");
						onReload();
					}
				}));
	}

	/** 提示大头照规则框 */
	public void showFaceFairNotice(String msg) {
		// An empty server message falls back to the default no-valid-face text.
		if (TextUtils.isEmpty(msg)) {
			msg = "亲，您拍摄的大头照没有有效的人脸哦！";
		}
		CommonAlertDialog
				.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
					@Override
					public boolean onClick(DialogInterface dialog, int which) {
						// Only button value 24 closes the screen; the listener returns true for
						// every button.
						switch (which) {
							case 24:
								FaceVerifyActivity.this.finish();
								break;
						}
						return true;
					}
				});
		CommonAlertDialog.showDialog(FaceVerifyActivity.this, msg, "确定", null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs the finish override, which releases the camera, before the event reaches the
		// base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		// Release the camera before the activity goes away.
		photoView.close();
		hasPhoto = false;
		super.finish();
	}

	@Override
	protected void onRestart() {
		// Both branches reopen the front camera, but the capture controls are reset only when the
		// result panel is not showing, so a visible result stays on screen.
		if (faceResultView != null && faceResultView.getVisibility() == View.VISIBLE) {
			photoView.open(OpenPhotoView.FRONT_CAMERA);
		} else {
			photoView.open(OpenPhotoView.FRONT_CAMERA);
			onRefreshViewState();
		}
		super.onRestart();
	}

	@Override
	protected void onStop() {
		// Paired with onRestart, which reopens the camera when the user returns.
		photoView.close();
		super.onStop();
	}

	@Override
	public void onMyJpegCallback(final byte[] data, Camera camera) {
		// 拍照后回调,该data为byte[]
		if (data == null) {
			// A null capture is reported through MSG_SELECT_FAILED, which shows a tip and restores
			// the capture controls.
			mHandler.sendEmptyMessage(MSG_SELECT_FAILED);
		} else {
			// mHandler was built without a Looper while the activity was being created, so it is
			// bound to the main thread. Decoding, compressing and saving therefore run there, and
			// MSG_SELECT_SUCCESS then switches the buttons to the retake and submit state.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// IMG_SIZE must hold an integer for parseInt; it is the size target passed to
					// the quality compression below.
					int imgSize = Integer.parseInt(ConfigManager.getInstance()
							.getSystemConfigValue("IMG_SIZE"));
					//根据图片资源压缩大小
					Bitmap cameraBmp = PictureUtils.getSmallBitmap(data, 666, 666);
					// The data URI is built from the downscaled bitmap, not from the raw capture
					// bytes.
					base64Str = "data:image/jpg;base64," + BitmapUtils.bitmapToBase64(cameraBmp);
					//图片指定大小压缩
					photoFilePath = PictureUtils.qualityCompressAndSaveBitmap(cameraBmp, imgSize, PATH, filename);
					mHandler.sendEmptyMessage(MSG_SELECT_SUCCESS);
				}
			});
		}
	}

	/**
	 * Created with no Looper argument, so messages and posted runnables run on the thread that
	 * built the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SELECT_SUCCESS:
					// Switch the left button into retake mode and offer submit in place of take.
					hasPhoto = true;
					reload.setTag("reload");
					reload.setText("重拍");
					submitPhoto.setVisibility(View.VISIBLE);
					takePhoto.setVisibility(View.GONE);
					break;
				case MSG_SELECT_FAILED:
					Common.tips(FaceVerifyActivity.this, "拍取大头照失败,请重试!");
					// Return to capture state after a failed capture.
					onReload();
					hasPhoto = false;
					break;
			}
		}
	};

	/**
	 * 显示人脸识别反馈 passFlag="1":可以录制单向视频 passFlag="0":转视频见证
	 *
	 * @param passFlag
	 */
	private void showMyFaceResult(final String passFlag) {
		// Runs the view changes on the UI thread whichever thread the response callback arrives
		// on.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bottomLay.setVisibility(View.GONE);
				mQrLineView.clearAnimation();
				mQrLineView.setVisibility(View.GONE);
				// The result panel is inflated and laid over the content once; later results reuse
				// it and make it visible again.
				if (faceResultView == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					faceResultView = inflater.inflate(
							R.layout.fxc_kh_layout_face_result, null);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					addContentView(faceResultView, params);
					noticeResult = (TextView) faceResultView
							.findViewById(R.id.fxc_kh_face_result_notice);
					recordResultBtn = (Button) faceResultView
							.findViewById(R.id.fxc_kh_face_result_record);
					tryAgainResultBtn = (Button) faceResultView
							.findViewById(R.id.fxc_kh_face_result_try_again);
					faceResultView.setVisibility(View.VISIBLE);
				} else {
					faceResultView.setVisibility(View.VISIBLE);
				}
				// "1" offers video recording, "0" offers customer service plus a retry, and any
				// other flag leaves the panel's text and buttons as they were.
				if (passFlag.equals("1")) {
					noticeResult.setText("这些年过去,您还是一如既往的美\n接下来请您自助完成一段录制");
					Drawable selected = getResources().getDrawable(
							R.drawable.fxc_kh_single_verify_success);
					selected.setBounds(0, 0, selected.getMinimumWidth(),
							selected.getMinimumHeight());
					noticeResult.setCompoundDrawables(null, selected, null, null);
					recordResultBtn.setText("录制视频");
					recordResultBtn.setVisibility(View.VISIBLE);
					tryAgainResultBtn.setVisibility(View.INVISIBLE);
					recordResultBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Close the camera before opening the recording screen, which receives
							// the same transformer.
							FaceVerifyActivity.this.photoView.close();
							Intent intent = new Intent(
									FaceVerifyActivity.this,
									OneWayVideoActivity.class);
							intent.putExtra(
									BaseConstant.INTENT_TRANS_PARAMS,
									transformer);
							startActivity(intent);
							FaceVerifyActivity.this.finish();
						}
					});

				} else if (passFlag.equals("0")) {
					noticeResult.setText("这些您动刀次数过多,系统已无法识别");
					Drawable selected = getResources().getDrawable(
							R.drawable.fxc_kh_single_verify_fair);
					selected.setBounds(0, 0, selected.getMinimumWidth(),
							selected.getMinimumHeight());
					noticeResult.setCompoundDrawables(null, selected, null, null);
					recordResultBtn.setText("联系客服");
					tryAgainResultBtn.setText("再试一次");
					recordResultBtn.setVisibility(View.VISIBLE);
					tryAgainResultBtn.setVisibility(View.VISIBLE);
					recordResultBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							FaceVerifyActivity.this.photoView.close();
							Intent intent = new Intent();
							// The witness screen is opened by class name string, with the
							// transformer passed along.
							intent.setClassName(FaceVerifyActivity.this,
									"com.jalvirex.fxc.anychat.activities.AnyChatApplyWitnessActivityNew");
							intent.putExtra(
									BaseConstant.INTENT_TRANS_PARAMS,
									transformer);
							startActivity(intent);
							FaceVerifyActivity.this.finish();
						}
					});
				}
				// Retry is bound whatever the flag: it hides the panel and restarts the capture
				// flow.
				tryAgainResultBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						faceResultView.setVisibility(View.GONE);
						onReload();
					}
				});

			}
		});
	}

}
