/*
 * Captures a head photo with the front camera, or picks one from the gallery, then shrinks it,
 * saves it as a JPEG and passes the result to the H5 page. initData builds the save directory and
 * file name from config and transformer and copies the WebView cookies into the upload helper. A
 * captured or picked image fills base64Str and photoFilePath; uploadImg then either sends the
 * base64 text straight to H5 or uploads the file and forwards the returned secret and filepath.
 * The reply goes out through postSendH5Message as an AppMessage, and the screen closes shortly
 * afterwards. The reload button's tag and mHandler's messages move the UI between preview,
 * captured and submitting states.
 */
package com.jalvirex.account.v4.mobile.account.activitys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.google.gson.Gson;
import com.jalvirex.account.v4.android.common.Constant;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.data.FileUploadResponse;
import com.jalvirex.fxc.open.base.logger.Logger;
import com.jalvirex.fxc.open.base.okhttp.callback.StringCallback;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.DirectoryLoader;
import com.jalvirex.fxc.open.base.tools.FileUploadHelper;
import com.jalvirex.fxc.open.base.tools.OpenJpegCallback;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.widget.OpenPhotoView;
import com.android.dazhihui.R;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OpenJpegCallback so that photoView delivers the bytes of each captured picture to
 * onMyJpegCallback.
 */
public class HeadShotActivity extends OpenAcBaseActivity implements OpenJpegCallback {

    /**
     * Directory the compressed JPEG is saved into: the external SD path followed by the
     * VIDEO_SAVE_PATH config value, set once in initData.
     */
    private String PATH;
    private OpenPhotoView photoView;
    private Button takePhoto;
    private ImageView mQrLineView;
    private TextView reload; // 取消、重拍
    private TextView submitPhoto;
    private TextView notice;
    private RelativeLayout bottomLay;
    /**
     * Set true by MSG_SELECT_SUCCESS and cleared by onReload, MSG_SELECT_FAILED and finish.
     */
    private boolean hasPhoto;

    private String photoFilePath; // 图片的路径
    /**
     * Static, so every instance of this screen shares it; it holds a data URI, the prefix
     * "data:image/jpg;base64," followed by the encoded bitmap, and H5 receives it in both upload
     * modes.
     */
    private static String base64Str; // 图片的base64格式
    private String filename; // 图片名称

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the action is "phone", the gallery picker opens as soon as the screen is created,
        // and its result comes back to onActivityResult under request code 2.
        if (transformer != null && !TextUtils.isEmpty(transformer.getAction()) && transformer.getAction().equals("phone")) {
            albumSelect();
        }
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

        if (transformer == null) {
            Common.tips(this, "数据异常");
            finish();
            return;
        }
        try {
            String extSdCardDir = DirectoryLoader.getExtSDCardPath();
            // Plain concatenation: an SD path "/sd" with a config value "/img/" gives "/sd/img/",
            // so the config value must supply its own separators.
            PATH = extSdCardDir + ConfigManager.getInstance().getSystemConfigValue("VIDEO_SAVE_PATH");
        } catch (IOException e) {
            Toast.makeText(this, "启动拍照失败，请检查是否开启SD卡读写权限", Toast.LENGTH_SHORT).show();
            finish();
        }
        // For example, user id "42" and image type "3" give "42_3.jpg"; every capture on this
        // screen reuses the same name.
        filename = transformer.getUserId() + "_" + transformer.getImgType() + ".jpg";

        // 同步cookie
        String cookieString = Common.getWebViewCookieStrings(this, transformer.getUrl());
        // Gives the OkHttp upload the same cookies the WebView holds for the upload URL.
        FileUploadHelper.getInstance(this).syncCookies(cookieString, transformer.getUrl());
    }

    @Override
    protected void initViews() {
        photoView.setCamera_Orientation(OpenPhotoView.FRONT_CAMERA);
        photoView.setMyJpegCallback(this);

        // The screen starts in cancel mode, so the left button closes it until a photo has been
        // taken.
        reload.setTag("cancel");
    }

    @Override
    protected void setListeners() {

        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTakePhoto();
            }
        });

        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag, not the label, picks the action: "cancel" closes the screen, "reload"
                // discards the shot and restarts the preview. The tag is set to "reload" only by
                // handler message MSG_SELECT_SUCCESS.
                if (reload.getTag().equals("cancel")) {
                    //触发取消事件
                    finish();
                } else {
                    onReload();
                }
            }
        });

        submitPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides every action button before uploading, so the user can neither retake nor
                // submit a second time while the request runs.
                takePhoto.setVisibility(View.GONE);
                reload.setVisibility(View.GONE);
                notice.setText(" ");
                notice.setVisibility(View.VISIBLE);
                submitPhoto.setVisibility(View.GONE);
                uploadImg();
            }
        });
    }

    //从相册选择图片
    private void albumSelect() {
        Intent intent = new Intent();
        try {
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Request code 2 is the only code onActivityResult handles; if no app answers
            // ACTION_PICK, the fallback asks with ACTION_GET_CONTENT under the same code.
            startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException e) {
            Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentIntent.setType("image/*");
            startActivityForResult(contentIntent, 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    if (data != null && data.getData() != null) {
                        // Loads a downscaled bitmap bounded by 800 and 480, keeping memory use and
                        // upload size small.
                        final Bitmap bitmap = BitmapUtils.loadBitmapWithUri(this, data.getData(), 800, 480);
                        if (bitmap == null) {
                            mHandler.sendEmptyMessage(MSG_SELECT_FAILED);
                            return;
                        } else {
                            // Restarts the preview and resets the buttons before the posted
                            // runnable uploads, so a failed upload leaves the screen ready to
                            // capture again.
                            onReload();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // IMG_SIZE must hold an integer string; Integer.parseInt
                                    // throws NumberFormatException otherwise.
                                    int fileSize = Integer.parseInt(ConfigManager.getInstance()
                                            .getSystemConfigValue("IMG_SIZE"));
                                    base64Str = "data:image/jpg;base64," + BitmapUtils.bitmapToBase64(bitmap);
                                    photoFilePath = PictureUtils.qualityCompressAndSaveBitmap(bitmap,fileSize, PATH, filename);
                                    // A gallery pick is uploaded at once, skipping the submit
                                    // button that a camera capture waits for.
                                    uploadImg();
                                }
                            });
                        }
                    } else {
                        mHandler.sendEmptyMessage(MSG_SELECT_FAILED);
                    }
                    break;
            }
        } else {
            // Both branches act the same: any result other than RESULT_OK shows the tip and closes
            // the screen.
            if (resultCode == RESULT_CANCELED) {
                Common.tips(this, "请选择照片或者拍照");
                finish();
            } else {
                Common.tips(this, "请选择照片或者拍照");
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onTakePhoto() {
        // Stays disabled until onRefreshViewState enables it again, so a second tap cannot start
        // another takePicture while one is still pending.
        takePhoto.setEnabled(false);
        photoView.takePicture();
    }

    /**
     * Restores the capture state: shutter and cancel button visible, notice and submit hidden, and
     * the reload tag back to "cancel".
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
        photoView.startPreView();
        onRefreshViewState();
        hasPhoto = false;
    }

    // 后台获取影像资料配置后，不进行上传，base64发送给H5进行上传
    private void returnToH5() {
        JSONObject data = new JSONObject();
        try {
            data.put("base64", base64Str);
            postSendH5Message(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void uploadImg() {
        // An IsAppUpload value of 0 means the app does not upload and hands only the base64 text
        // to H5; any other value uploads the saved file.
        if (transformer.getIsAppUpload() == 0) {
            returnToH5();
        } else {
            // An empty path means the compress-and-save step produced no file, so the user is sent
            // back to the preview.
            if (TextUtils.isEmpty(photoFilePath)) {
                Common.tips(this, "图片路径异常!");
                onReload();
            } else {
                //初始化文件上传参数
                HashMap<String, String> params = transformer.createParameterMap();
                //图片类型param
                params.put("image_type", "otherimg");
                //图片的path
                params.put("filePath", photoFilePath);
                //拼接文件上传地址
                params.put("fileUploadUrl", transformer.getUrl());
                //文件路径
                params.put("filePath", photoFilePath);
                //文件属性
                params.put("fileUploadKey", transformer.getFileUploadKey());
                //文件名称
                params.put("fileName", filename);

                FileUploadHelper instance = FileUploadHelper.getInstance(this);
                instance.doFileUploadWithOkHttp(params, new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        setLockTips("影像上传中，请稍后...");
                        showProgress();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissProgress();
                        Common.tips(HeadShotActivity.this, "网络异常了，请重试！");
                        onReload();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        //解析返回成功得到密级和文件Id，拟定好json数据，通知H5页面
                        Logger.json(response);
                        Gson gson = new Gson();
                        FileUploadResponse baseResult = gson.fromJson(response, FileUploadResponse.class);
                        String error_no = baseResult.getError_no();
                        String error_info = baseResult.getError_info();
                        // An error_no of "0" marks success, and only the first entry of results is
                        // read for secret and filepath.
                        if (error_no.equals("0")) {
                            //上传成功
                            FileUploadResponse imgUploadResult = baseResult.getResults().get(0);
                            //返回的密级文件ID
                            String secret = imgUploadResult.getSecret();
                            //返回的文件Id
                            String filepath = imgUploadResult.getFilepath();
                            //响应结果
                            JSONObject data = new JSONObject();
                            try {
                                data.put("secret", secret);
                                data.put("filepath", filepath);
                                data.put("base64", base64Str);
                                // The progress shown here is not dismissed in this branch;
                                // postSendH5Message's delayed task closes it together with the
                                // screen.
                                postSendH5Message(data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            //上传失败
                            dismissProgress();
                            // On a server-reported failure the progress and the scan-line
                            // animation are stopped, the server's error_info is shown and the
                            // preview restarts.
                            mQrLineView.clearAnimation();
                            Common.tips(HeadShotActivity.this, error_info);
                            onReload();
                        }
                    }
                });
            }
        }
    }

    private void postSendH5Message(JSONObject data) {
        setLockTips("影响资料上传完成,数据提交中...");
        showProgress();
        //message消息回传
        AppMessage appMessage = new AppMessage(transformer.getModuleName(), Constant.FUNCTION_60050,
                data);
        // Delivers the data to the page module named by the transformer under function number
        // FUNCTION_60050.
        MessageManager.getInstance(this).sendMessage(appMessage);
        // Keeps the progress on screen for 1888 ms after sending, then dismisses it and closes the
        // activity through the framework's shared handler.
        JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                finish();
            }

        }, 1888);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity at once, so the camera is closed through finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键
            finish();//结束Activity
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Closing the camera inside finish releases it on every exit path, whether cancel, back,
        // failed pick or the delayed close after sending.
        photoView.close();
        hasPhoto = false;
        super.finish();
    }

    // 重新回到页面时打开前置相机并恢复界面状态
    @Override
    protected void onRestart() {
        // Reopens the front camera that onStop closed and puts the buttons back into capture
        // state.
        photoView.open(OpenPhotoView.FRONT_CAMERA);
        onRefreshViewState();
        super.onRestart();
    }

    // 离开页面时关闭相机
    @Override
    protected void onStop() {
        photoView.close();
        super.onStop();
    }

    @Override
    public void onMyJpegCallback(final byte[] data, Camera camera) {
        // Null data counts as a failed capture and restarts the preview through MSG_SELECT_FAILED.
        if (data == null) {
            mHandler.sendEmptyMessage(MSG_SELECT_FAILED);
        } else {
            // Decoding, encoding and saving run on the main thread via mHandler;
            // MSG_SELECT_SUCCESS is sent only after photoFilePath is set.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    int fileSize = Integer.parseInt(ConfigManager.getInstance()
                            .getSystemConfigValue("IMG_SIZE"));
                    // Decodes the JPEG bytes into a bitmap bounded by 800 and 480, the same bounds
                    // used for gallery images.
                    Bitmap bitmap = PictureUtils.getSmallBitmap(data, 800, 480);
                    base64Str = "data:image/jpg;base64," + BitmapUtils.bitmapToBase64(bitmap);

                    photoFilePath = PictureUtils.qualityCompressAndSaveBitmap(bitmap,fileSize, PATH, filename);
                    mHandler.sendEmptyMessage(MSG_SELECT_SUCCESS);
                }
            });
        }
    }

    /**
     * MSG_SELECT_SUCCESS means a photo was captured and saved, switching to the retake/submit
     * state; MSG_SELECT_FAILED means the capture or pick failed and restarts the preview.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread that created mHandler, so these view changes and the posted
            // capture runnables run in the order they were sent.
            switch (msg.what) {
                case MSG_SELECT_SUCCESS:
                    hasPhoto = true;
                    reload.setTag("reload");
                    reload.setText("重拍");
                    submitPhoto.setVisibility(View.VISIBLE);
                    takePhoto.setVisibility(View.GONE);
                    break;

                case MSG_SELECT_FAILED:
                    Common.tips(HeadShotActivity.this, "获取大头照失败,请重试!");
                    // The tip comes first, then onReload restarts the preview and resets the
                    // buttons to capture state.
                    onReload();
                    hasPhoto = false;
                    break;
            }
        }
    };
}
