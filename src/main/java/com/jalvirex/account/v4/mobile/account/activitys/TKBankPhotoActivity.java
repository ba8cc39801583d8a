/*
 * Lets the user photograph a bank card in landscape with an embedded camera view, or pick one from
 * the gallery, and sends the picture back to a web module as base64. A camera shot arrives in
 * onMyJpegCallback, is decoded (downscaled when large), cropped by displayPhoto and passed to
 * postStoragePhoto; a gallery pick goes from onActivityResult to postStoragePhoto with no crop.
 * postStoragePhoto writes the JPEG to one fixed file, and mHandler turns the saved path into the
 * preview through onPhotoFinish. Upload reads that file back, posts it as message 60038 to
 * moduleName, and finishes after 800 ms. The camera is opened in onResume and closed in onPause,
 * finish and onDestroy.
 */
package com.jalvirex.account.v4.mobile.account.activitys;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.tools.Base64Utils;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.DirectoryLoader;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.OpenJpegCallback;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.widget.OpenPhotoView;
import com.android.dazhihui.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡拍照上传
 */
public class TKBankPhotoActivity extends OpenAcBaseActivity implements OpenJpegCallback {

	private OpenPhotoView photoView;

	private ImageView photoBox;
	private Button takePhoto;
	private ImageButton selectPhoto;
	private ImageButton back;
	
	private TextView noticeTitleView;

	/**
	 * Set only by mHandler on a successful save; postSendH5Message reads the upload from this
	 * path.
	 */
	private String photoFilePath;

	private boolean isAlbum;
	private RelativeLayout previewLayout;
	private ImageView idCard;
	private Bitmap bankImage;
	/**
	 * Static, so every instance shares it; onDestroy resets it to null.
	 */
	protected static String base64Str;
	private TextView reload;
	private TextView upload;

	/**
	 * Directory and file name for the saved picture; every save writes the same file, so a new
	 * shot replaces the old one.
	 */
	private String PATH;
	private String filename;
	private String moduleName;
	private String mainColor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected int getLayoutId() {
		// Forces landscape before the layout is returned, so the crop ratios in displayPhoto apply
		// to a landscape frame.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) { // 如果不是横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 设置为横屏
		}
		return R.layout.fxc_kh_tack_bank_photo;
	}

	@Override
	protected void findViews() {
		photoView = (OpenPhotoView) findViewById(R.id.fxc_kh_takephoto_surface);
		photoBox = (ImageView) findViewById(R.id.fxc_kh_photograph_main_bg);
		takePhoto = (Button) findViewById(R.id.fxc_kh_takephoto_btn_takephoto);
		selectPhoto = (ImageButton) findViewById(R.id.fxc_kh_takephoto_btn_selectphoto);
		back = (ImageButton) findViewById(R.id.fxc_kh_takephoto_btn_back);
		noticeTitleView = (TextView) findViewById(R.id.fxc_kh_takephoto_tv_notice1);
		previewLayout = (RelativeLayout) findViewById(R.id.fxc_kh_takephoto_preview_layout);
		idCard = (ImageView) findViewById(R.id.fxc_kh_iv_takePhoto_bank);
		reload = (TextView) findViewById(R.id.fxc_kh_takephoto_btn_reload);
		upload = (TextView) findViewById(R.id.fxc_kh_takephoto_btn_upload);
	}

	@Override
	protected void initViews() {
		// initViews reads isAlbum and mainColor, which are only assigned in initData, so initData
		// must have run first.
		photoView.setCamera_Orientation(OpenPhotoView.BEHIND_CAMERA);
		photoView.setMyJpegCallback(this);
		if (isAlbum) {
			selectPhoto.setVisibility(View.VISIBLE);
			findViewById(R.id.tv_album).setVisibility(View.VISIBLE);
		} else {
			selectPhoto.setVisibility(View.GONE);
			findViewById(R.id.tv_album).setVisibility(View.GONE);
		}

		Drawable bankPhotoIcon = getResources().getDrawable(R.drawable.fxc_kh_bank_photograph);
		Drawable drawable = PictureUtils.setDrawableColor(bankPhotoIcon, mainColor);
		photoBox.setImageDrawable(drawable);
		Drawable uploadBackground = upload.getBackground();
		Drawable upDrawable = PictureUtils.setDrawableColor(uploadBackground, mainColor);
		upload.setBackgroundDrawable(upDrawable);
		Drawable reloadBackground = reload.getBackground();
		Drawable reDrawable = PictureUtils.setDrawableColor(reloadBackground, mainColor);
		reload.setBackgroundDrawable(reDrawable);
		reload.setTextColor(Color.parseColor(mainColor));
	}

	@Override
	protected void initData() {
		MyLogger.e("TKBankPhotoActivity initData()");
		super.initData();

		// Only the exact string "0" hides the album button; a missing extra (null) or any other
		// value shows it.
		isAlbum = !"0".equals(getIntent().getStringExtra("isAlbum"));
		moduleName = getIntent().getStringExtra("moduleName");
		mainColor = getIntent().getStringExtra("mainColor");
		try {
			// If the SD card path lookup throws IOException, the user is told and the activity
			// closes; PATH and filename then stay null.
			PATH = DirectoryLoader.getExtSDCardPath() + ConfigManager.getInstance().getSystemConfigValue("VIDEO_SAVE_PATH");
			filename = "/bankImg.jpg";

		} catch (IOException e) {
			Toast.makeText(this, "启动拍照失败，请检查是否开启SD卡读写权限", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void setListeners() {
		takePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				photoView.takePicture();
			}
		});

		selectPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 通过相册来选择照片
				Intent intent = new Intent();
				/* 开启Pictures画面Type设定为image */
				try {
					intent.setType("image/*");
					// Both the ACTION_PICK intent and the ACTION_GET_CONTENT fallback use request
					// code 2, the only code onActivityResult handles.
					intent.setAction(Intent.ACTION_PICK);
					intent.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, 2);
				} catch (ActivityNotFoundException e) {
					// Fallback for devices where no activity answers ACTION_PICK on the media
					// store URI.
					intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					startActivityForResult(intent, 2);
				}

			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onReload();
			}
		});

		upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postSendH5Message();
			}
		});

	}

	/**
	 * 通过H5插件传回拍摄的照片文件
	 */
	private void postSendH5Message() {
		// Reads the saved file rather than base64Str. If no photo was saved yet, new File(null)
		// throws NullPointerException, which the catch turns into error_no "-1".
		setLockTips("数据提交中...");
		showProgress();
		
		JSONObject data = new JSONObject();
		try {
			InputStream is = new FileInputStream(new File(photoFilePath));
			String base64 = Base64Utils.getBase64FromInputStream(is);
			//返回给h5插件调用
			data.put("error_no", "0");
			data.put("base64", "data:image/jpg;base64," + base64);
			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				//返回给h5插件调用
				data.put("error_no", "-1");
				data.put("error_info", "获取图片失败");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
		// The message is sent in both the success and the failure case, so the web side always
		// gets a reply.
		AppMessage appMessage = new AppMessage(moduleName, 60038, data);    
		MessageManager.getInstance(this).sendMessage(appMessage);

		// The 800 ms delay keeps the progress indicator up briefly before the activity closes.
		JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				dismissProgress();
				TKBankPhotoActivity.this.finish();

			}
		}, 800);
	}

	/**
	 * Called only from mHandler after a successful save. It swaps the camera view for the preview
	 * layout and keeps the decoded bitmap in bankImage so onDestroy can recycle it.
	 */
	private void onPhotoFinish(String filePath) {
		photoView.setVisibility(View.GONE);
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		bankImage = bitmap;
		// Stores the same picture as a data URI in the shared static field.
		base64Str = "data:image/jpg;base64," + BitmapUtils.bitmapToBase64(bitmap);
		previewLayout.setVisibility(View.VISIBLE);
		idCard.setImageBitmap(bitmap);
		idCard.setImageURI(Uri.fromFile(new File(filePath)));
		reload.setVisibility(View.VISIBLE);

	}

	/**
	 * Restarts the camera preview and hides the preview layout. The old bitmap is only dropped
	 * here, not recycled.
	 */
	private void onReload() {
		photoView.startPreView();
		bankImage = null;
		previewLayout.setVisibility(View.GONE);
		photoView.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			Uri photoUri;
			switch (requestCode) {
			case 2: // 相册选择
				// A result with no data or no URI, or one that cannot be decoded, ends in the
				// MSG_SELECT_FAILED tip instead of a preview.
				if (data != null && data.getData() != null) {
					photoUri = data.getData();
					System.gc();
					// Loads the picked image within 800 by 480 bounds, the same bounds used for
					// large camera shots.
					Bitmap bitmap = BitmapUtils.loadBitmapWithUri(this, photoUri, 800, 480);
					if (bitmap != null) {
						postStoragePhoto(bitmap);
					} else {
						mHandler.sendEmptyMessage(MSG_SELECT_FAILED);
						return;
					}
				} else {
					mHandler.sendEmptyMessage(MSG_SELECT_FAILED);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Crops the card area from the centre of the camera frame. For an 800 by 480 bitmap: x = 112,
	 * y = 57, width = 559, height = 366. The crop ends at 671 and 423, inside the frame. Because
	 * the start and size fractions add up to 0.839 and 0.884, the crop stays inside any frame
	 * size.
	 */
	private void displayPhoto(Bitmap bitmap) {
		// 调整截图的大小
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		int  x = (int) (bitmapWidth * (0.14));
		int  y = (int) (bitmapHeight * (0.12));
		int realWidth = (int) (bitmapWidth * (0.699));
		int realHeight = (int) (bitmapHeight * (0.764));
		Bitmap newbm = Bitmap.createBitmap(bitmap, x, y, realWidth, realHeight);
		postStoragePhoto(newbm);
	}

	/**
	 * 保存照片并通知处理结果
	 * 
	 * @param photo
	 */
	private void postStoragePhoto(final Bitmap photo) {
		// mHandler is built with the activity, so the save runs on the UI thread. The result comes
		// back as MSG_SELECT_SUCCESS (path) or MSG_SELECT_FAILED (failure).
		mHandler.post(new Runnable() {
			public void run() {
				String path = PictureUtils.saveBitmap(photo, 200, null, new String[] { PATH, filename });
				if (!TextUtils.isEmpty(path)) {
					Message message = Message.obtain();
					message.what = MSG_SELECT_SUCCESS;
					message.obj = path;
					mHandler.sendMessage(message);
				} else {
					mHandler.sendEmptyMessage(MSG_SELECT_FAILED);
				}
			}
		});
	}

	/**
	 * MSG_SELECT_SUCCESS carries the saved file path in obj. MSG_SELECT_FAILED only shows the
	 * failure tip.
	 */
	private Handler mHandler = new Handler() {
		// Runs on the thread that owns mHandler, so the view updates in onPhotoFinish happen
		// there.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SELECT_SUCCESS: // 获取图片成功
				photoFilePath = (String) msg.obj;
				onPhotoFinish(photoFilePath);
				break;
			case MSG_SELECT_FAILED: // 获取图片失败
				Common.tips(TKBankPhotoActivity.this, "获取图片失败,请重新从相册选择");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back closes the screen, and the key event is still passed to the superclass, whose
		// result is returned.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		MyLogger.e("camera activity onRestart");
		super.onRestart();
	}

	@Override
	protected void onPause() {
		MyLogger.e("camera activity onPause");
		if(photoView!=null)
		photoView.close();
		super.onPause();
	}

	@Override
	protected void onResume() {
		MyLogger.e("camera activity onResume");
		// The 88 ms delay opens the rear camera after the resume completes rather than during it.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				photoView.open(OpenPhotoView.BEHIND_CAMERA);
			}
		}, 88);
		super.onResume();
	}

	@Override
	protected void onStop() {
		MyLogger.e("camera activity onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		MyLogger.e("IdentityPhotoActivity activity onDestroy");
		super.onDestroy();
		// The camera is closed after super.onDestroy. onPause and finish also close it, so close
		// may run more than once per instance.
		if (photoView != null) {
			photoView.close();
		}
		dismissProgress();
		// Frees the pixels of the last preview bitmap. After onReload this is null, so nothing is
		// recycled.
		if (bankImage != null) {
			bankImage.recycle();
		}
		base64Str = null;

	}

	@Override
	public void finish() {
		// Closing here releases the camera as soon as the activity starts finishing, before
		// onPause runs.
		if (photoView != null) {
			photoView.close();
		}
		super.finish();
	}

	@Override
	public void onMyJpegCallback(byte[] data, Camera camera) {
		// Integer division, so a 1500-byte image logs as 1KB.
		MyLogger.e(String.format("拍照原始图片大小为:%sKB", data.length / 1024));
		Bitmap rawBitmap = null;

		// Images over 512 * 1024 = 524288 bytes are downsampled to 800 by 480 bounds; smaller ones
		// are decoded as they are. A 600 KB shot takes the first branch.
		if (data.length > 512 * 1024) {
			rawBitmap = PictureUtils.getSmallBitmap(data, 800, 480);
		} else {
			rawBitmap = PictureUtils.loadBitmapWithByte(data);
		}

		// If decoding fails, nothing is shown or saved, and the camera view stays as it is.
		if (rawBitmap != null) {
			displayPhoto(rawBitmap);
		}

		System.gc();
	}

}
