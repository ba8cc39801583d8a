/*
 * Runs a landscape camera screen that captures one side of an ID card and hands the result back to
 * the caller. The side comes from the comma-separated img_type, where 4 is the portrait side and 5
 * is the emblem side. The camera view delivers JPEG bytes to onMyJpegCallback, which decodes and
 * crops them; an album pick (request code 2) supplies a bitmap without cropping. Either way
 * postStoragePhoto watermarks and saves the image, and mHandler switches the screen to a zoomable
 * review via onPhotoFinish. In review the main button's tag changes to recognize. Pressing it
 * returns the file path, puts the base64 image into IDJsonObj for the H5 module, or uploads the
 * file for OCR and merges the recognized fields into IDJsonObj. When the portrait side is done and
 * img_type still lists the emblem side, the first two characters are dropped and onReload starts
 * the second capture; otherwise postSendH5Message sends IDJsonObj and the activity finishes one
 * second later.
 */
package com.jalvirex.account.v4.mobile.account.activitys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.util.ResourceUtil;
import com.google.gson.Gson;
import com.jalvirex.account.v4.android.common.Constant;
import com.jalvirex.account.v4.android.common.TkStatisticAgentHelper;
import com.jalvirex.account.v4.android.widget.AlphaImageView;
import com.jalvirex.account.v4.mobile.account.data.IdentityCard;
import com.jalvirex.account.v4.mobile.account.requests.UploadFileRequest;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.common.StatisticEvent;
import com.jalvirex.fxc.open.base.common.TKStatisticEventHelper;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.DirectoryLoader;
import com.jalvirex.fxc.open.base.tools.FileUploadHelper;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.OpenJpegCallback;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.widget.OpenPhotoView;
import com.jalvirex.fxc.open.base.widget.photoview.PhotoView;
import com.jalvirex.fxc.open.base.widget.photoview.PhotoViewAttacher;
import com.android.dazhihui.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OpenJpegCallback so the camera view registered in initViews passes each captured JPEG
 * to onMyJpegCallback.
 */
public class IdentityPhotoActivity extends OpenAcBaseActivity implements OpenJpegCallback {

    /**
     * Intent extra key read in initData; its value selects between RESULT_TYPE_OCR and
     * RESULT_TYPE_PHOTO.
     */
    public static final String RESULT_TYPE = "result_type";
    /**
     * With this type, the recognize button either sends the base64 image to H5 or uploads the
     * photo for OCR, depending on transformer.getIsAppUpload().
     */
    public static final int RESULT_TYPE_OCR = 0;
    /**
     * With this type, the recognize button only returns the saved file path to the caller through
     * returnImg.
     */
    public static final int RESULT_TYPE_PHOTO = 1;

    private OpenPhotoView       photoView;
    private Button              takePhoto;
    private TextView            selectPhoto;
    private Button              back;
    private TextView            noticeTitleView, noticeTipView;
    private PhotoView           idCard;
    private TextView            reload;
    private ImageView           touxiang;
    private ImageView           guohui;
    private AlphaImageView      rotationPhoto;

    /**
     * Built in initData from the external SD card path plus the VIDEO_SAVE_PATH system config
     * value, and passed to PictureUtils.saveBitmap as the target directory.
     */
    private String              PATH;                                                          // 照片保存目录
    private Bitmap              idCardBM;                                                      //查看的bitmap
    private PhotoViewAttacher   mAttacher;                                                     //图片操作类
    /**
     * Static comma list of sides still to capture, such as "4,5". returnToH5 and onOCRResult cut
     * the first two characters after the portrait side, leaving "5" for the next round.
     */
    protected static String     img_type;                                                      // 记录传入的值
    private int                 actionType          = RESULT_TYPE_OCR;                         //结果类型
    private FileUploadHelper    mHelper;                                                       //上传工具
    /**
     * True only when transformer's action is "phone". In that mode, cancelling the album, pressing
     * reload or calling onReload closes the activity instead of returning to the camera.
     */
    private boolean             isSelectPhotoAction;
    /**
     * Saved image path taken from MSG_SELECT_SUCCESS. It is read by returnImg and uploadImg, so it
     * stays null until a photo has been saved.
     */
    private String              photoFilePath;
    /**
     * First entry of img_type, set by dispatchImageType. Every branch on it treats "4" as the
     * portrait side, and everything else (or exactly "5") as the emblem side.
     */
    private String              currentImageType    = "4";
    /**
     * Saved file name of the form userId_type.jpg, for example "123_4.jpg" for user 123 and the
     * portrait side. Capturing the same side again overwrites the same name.
     */
    private String              filename;
    /**
     * Tag values stored on takePhoto; its click handler compares the tag to ACTION_TAKE_PHOTO to
     * decide whether to shoot or to submit.
     */
    private static final String ACTION_TAKE_PHOTO   = "0";
    private static final String ACTION_RECOGNIZE_PHOTO = "1";
    /**
     * Degrees turned by the current rotation, added in steps of 1.5 and reset to 0 by rotaLoop at
     * each multiple of 90.
     */
    private float               rotateCount         = 0;                                       //图片旋转的角度
    /**
     * Filled step by step with fields from both sides, and only sent in postSendH5Message.
     * onReload does not clear it, so the portrait side's fields are still there while the emblem
     * side is captured.
     */
    private JSONObject          IDJsonObj           = new JSONObject();                        //需要传给h5的json对象
    /**
     * Data-URI form of the image under review, set in onPhotoFinish and copied into frontBase64 or
     * backBase64. Being static, it persists until onDestroy sets it to null.
     */
    protected static String     base64Str;                                                     //图片转换base64之后的字符串
    
    /**
     * Rotates idCard by one degree and then continues through rotaLoop, which removes this
     * runnable from mHandler once a 90-degree turn completes.
     */
    private Runnable            rotateRunnable;                                                //旋转循环
    
    @Override
    public void onCreate( Bundle savedInstanceState ){
        // The views used below must already be found, and the listeners set, by the time
        // super.onCreate returns, since this method reads the fields and calls performClick on
        // them.
        super.onCreate( savedInstanceState );
        MyLogger.e( "IdentityPhotoActivity onCreate" );

        /** 判断是否要直接从相册选择图片 */
        if ( transformer != null && !TextUtils.isEmpty( transformer.getAction() ) && transformer.getAction().equals( "phone" ) ) {
            // Album-only mode hides the camera preview and the capture tips and sets the button to
            // recognize, so the picked image goes straight to review.
            isSelectPhotoAction = true;
            photoView.setVisibility( View.GONE );
            idCard.setVisibility( View.VISIBLE );
            reload.setVisibility( View.GONE );
            noticeTitleView.setVisibility( View.INVISIBLE );
            noticeTipView.setVisibility( View.INVISIBLE );
            touxiang.setVisibility( View.GONE );
            guohui.setVisibility( View.GONE );
            takePhoto.setText( "识别" );
            takePhoto.setTag( ACTION_RECOGNIZE_PHOTO );
            selectPhoto.setVisibility( View.GONE );
            // Opens the picker at once through the album button's listener; performClick runs that
            // listener even though the button was just hidden.
            selectPhoto.performClick();
        }
    }

    @Override
    protected int getLayoutId(){
        // Locks landscape before the layout is returned. The crop fractions in displayPhoto are
        // applied to the frame this orientation produces.
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
        return R.layout.fxc_kh_activity_identity_photo;
    }

    @Override
    protected void findViews(){
        photoView = (OpenPhotoView)findViewById( R.id.fxc_kh_takephoto_surface );
        takePhoto = (Button)findViewById( R.id.fxc_kh_takephoto_btn_takephoto );
        selectPhoto = (TextView)findViewById( R.id.fxc_kh_takephoto_btn_selectphoto );
        back = (Button)findViewById( R.id.fxc_kh_takephoto_btn_back );
        noticeTitleView = (TextView)findViewById( R.id.fxc_kh_takephoto_tv_notice1 );
        noticeTipView = (TextView)findViewById( R.id.fxc_kh_takephoto_tv_notice2 );
        idCard = (PhotoView)findViewById( R.id.fxc_kh_iv_takePhoto_idCard );
        reload = (TextView)findViewById( R.id.fxc_kh_takephoto_btn_reload );
        touxiang = (ImageView)findViewById( R.id.fxc_kh_takephoto_img_touxiang );
        guohui = (ImageView)findViewById( R.id.fxc_kh_takephoto_img_guohui );
        rotationPhoto = (AlphaImageView)findViewById( R.id.fxc_kh_takephoto_btn_rotation );
    }

    @Override
    protected void initViews(){
        photoView.setCamera_Orientation( OpenPhotoView.BEHIND_CAMERA );
        // Routes the camera's JPEG result to onMyJpegCallback. The tag starts the main button in
        // capture mode.
        photoView.setMyJpegCallback( IdentityPhotoActivity.this );
        takePhoto.setTag( ACTION_TAKE_PHOTO );
        // Without a transformer, the album button and lock tips keep their layout defaults;
        // initData then shows an error and finishes.
        if ( transformer == null ) {
            return;
        }
        // The album button is shown only for the strings "true" or "1"; any other value, including
        // null, hides it.
        if ( "true".equals( transformer.getIsAlbum() ) || "1".equals( transformer.getIsAlbum() ) ) {
            selectPhoto.setVisibility( View.VISIBLE );
        } else {
            selectPhoto.setVisibility( View.GONE );
        }
        setLockTips( transformer.getLockTips() );
    }

    @Override
    protected void initData(){
        MyLogger.e( "IdentityPhotoActivity initData()" );
        super.initData();
        // Every later step reads transformer, so a missing one ends the activity here.
        if(transformer == null){
            Common.tips( this, "数据异常" );
            finish();
            return;
        }

        // Defaults to RESULT_TYPE_OCR when the caller passes no extra.
        actionType = getIntent().getIntExtra( RESULT_TYPE, RESULT_TYPE_OCR );
        // Copies the WebView cookies for transformer.getUrl() into the upload helper. uploadImg
        // later uses that same URL as fileUploadUrl.
        mHelper = FileUploadHelper.getInstance( this );
        mHelper.syncCookies(Common.getWebViewCookieStrings( this, transformer.getUrl() ), transformer.getUrl() );

        //获取的手机扩展存储卡的路径
        try {
            // The directory is the concatenation of both parts, so the config value must supply
            // its own separator between the SD path and the folder.
            PATH = DirectoryLoader.getExtSDCardPath() + ConfigManager.getInstance().getSystemConfigValue( "VIDEO_SAVE_PATH" );
        } catch ( IOException e ) {
            Toast.makeText( this, "启动拍照失败，请检查是否开启SD卡读写权限", Toast.LENGTH_SHORT ).show();
            finish();
        }
        img_type = transformer.getImgType();
        // Sets currentImageType, filename and the side-specific tips before any photo is taken,
        // because the click handlers and save path depend on them.
        dispatchImageType( img_type );
        /** 循环旋转图片 */
        rotateRunnable = new Runnable() {
            @Override
            public void run() {
                // Steps one degree per run and hands control to rotaLoop, which decides whether to
                // stop.
                idCard.setRotationBy( 1f );
                rotaLoop();
            }
        };
    }

    /**
     * 根据传入参数的imgType，分别加载文件命名，拍照界面的提示，数据统计事件
     * @param imageTypes String, 以逗号分隔，4 表示身份证人像面；5 表示身份证国徽面；取第一个作为当前拍摄的类型
     */
    private void dispatchImageType( String imageTypes ) {
        // For example, "4,5" gives type {"4","5"}, so the portrait side is shot first; "5" alone
        // gives only the emblem side.
        String[] type = imageTypes.split( "," );
        currentImageType = type[ 0 ];
        MyLogger.e( "IdentityPhotoActivity  dispatchImageType currentImageType = " + currentImageType );
        // The file name uses only the current side, so each side gets its own file under PATH.
        filename = transformer.getUserId() + "_" + currentImageType + ".jpg";
        // One or two entries are accepted; a list with three or more entries shows the error tip
        // and closes the screen.
        if ( type.length > 0 && type.length <= 2 ) {
            // Only 4 and 5 are known sides; any other number reaches the default branch and
            // finishes the activity.
            switch ( Integer.parseInt( currentImageType ) ) {
                case 4:
                    noticeTitleView.setText( "拍摄身份证人像照片" );
                    noticeTipView.setText( "请将身份证人像面置于框内，尽可能对齐边缘" );
                    // The overlay frame matches the side: touxiang is shown for the portrait side
                    // and guohui for the emblem side.
                    touxiang.setVisibility( View.VISIBLE );
                    guohui.setVisibility( View.GONE );
                    TKStatisticEventHelper.getInstance().onEvent( StatisticEvent.IDCARD_FRONT_START, createEventParams( null ) );
                    // 数据统计
                    TkStatisticAgentHelper.visitPage( "tk.fxcstkkh.app.3.1002" );
                    break;
                case 5:
                    noticeTitleView.setText( "拍摄身份证国徽照片" );
                    noticeTipView.setText( "请将身份证国徽面置于框内，尽可能对齐边缘" );
                    touxiang.setVisibility( View.GONE );
                    guohui.setVisibility( View.VISIBLE );
                    TKStatisticEventHelper.getInstance().onEvent( StatisticEvent.IDCARD_BACK_START, createEventParams( null ) );
                    // 数据统计
                    TkStatisticAgentHelper.visitPage( "tk.fxcstkkh.app.3.1004" );
                    break;
                default:
                    Common.tips( this, "数据异常" );
                    finish();
            }
        } else {
            Common.tips( this, "数据异常" );
            finish();
        }
    }

    @Override
    protected void setListeners(){

        /** 拍照和识别按钮 */
        takePhoto.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                // The tag, not the button text, decides the action. ACTION_TAKE_PHOTO shoots;
                // ACTION_RECOGNIZE_PHOTO submits the reviewed image.
                if ( takePhoto.getTag().equals( ACTION_TAKE_PHOTO ) ) {
                    // Disabled until the photo is handled: onPhotoFinish and the MSG_SELECT_FAILED
                    // branch both enable it again, which blocks a second takePicture while one is
                    // pending.
                    takePhoto.setEnabled( false );
                    photoView.takePicture();
                    if ( currentImageType.equals( "4" ) ) {
                        TKStatisticEventHelper.getInstance().onEvent( StatisticEvent.IDCARD_FRONT_TAKE_PHOTO, createEventParams( null ) );
                        // 数据统计
                        TkStatisticAgentHelper.onEvent( "tk.fxcstkkh.app.3.1014", "2", "tk.fxcstkkh.app.3.205", null );
                    } else {
                        TKStatisticEventHelper.getInstance().onEvent( StatisticEvent.IDCARD_BACK_TAKE_PHOTO, createEventParams( null ) );
                        // 数据统计
                        TkStatisticAgentHelper.onEvent( "tk.fxcstkkh.app.3.1016", "2", "tk.fxcstkkh.app.3.207", null );
                    }
                    
                } else {

                    if ( currentImageType.equals( "4" ) ) {
                        TKStatisticEventHelper.getInstance().onEvent( StatisticEvent.IDCARD_FRONT_TAKE_COMMIT, createEventParams( null ) );
                        // 数据统计
                        TkStatisticAgentHelper.onEvent( "tk.fxcstkkh.app.3.1014", "2", "tk.fxcstkkh.app.3.205", null );
                    } else {
                        TKStatisticEventHelper.getInstance().onEvent( StatisticEvent.IDCARD_BACK_COMMIT, createEventParams( null ) );
                        // 数据统计
                        TkStatisticAgentHelper.onEvent( "tk.fxcstkkh.app.3.1022", "2", "tk.fxcstkkh.app.3.213", null );
                    }
                    //直接返回图片路径，或交给H5，或上传识别
                    if ( actionType == RESULT_TYPE_PHOTO ) {
                        returnImg();
                    } else {
                        if(transformer.getIsAppUpload() == 0){
                            returnToH5();
                        }else{
                            uploadImg();
                        }
                    }
                }
            }

        } );

        selectPhoto.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                // Tries the media-store picker first. If no app handles ACTION_PICK, the catch
                // falls back to a generic content chooser; both use request code 2, which
                // onActivityResult expects.
                Intent intent = new Intent();
                try {
                    intent.setType( "image/*" );
                    intent.setAction( Intent.ACTION_PICK );
                    intent.setData( MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
                    startActivityForResult( intent, 2 );
                } catch ( ActivityNotFoundException e ) {
                    Intent photoPickerIntent = new Intent( Intent.ACTION_GET_CONTENT );
                    photoPickerIntent.setType( "image/*" );
                    startActivityForResult( photoPickerIntent, 2 );
                }

                if ( currentImageType.equals( "4" ) ) {
                    TKStatisticEventHelper.getInstance().onEvent( StatisticEvent.IDCARD_FRONT_TAKE_ALBUM, createEventParams( null ) );
                    // 数据统计
                    TkStatisticAgentHelper.onEvent( "tk.fxcstkkh.app.3.1013", "2", "tk.fxcstkkh.app.3.204", null );
                } else {
                    TKStatisticEventHelper.getInstance().onEvent( StatisticEvent.IDCARD_BACK_TAKE_ALBUM, createEventParams( null ) );
                    // 数据统计
                    TkStatisticAgentHelper.onEvent( "tk.fxcstkkh.app.3.1019", "2", "tk.fxcstkkh.app.3.210", null );
                }
            }

        } );

        rotationPhoto.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {//旋转照片
                // Starts a 90-degree stepped turn. The button stays unclickable until rotaLoop
                // reaches the next multiple of 90, so turns cannot overlap.
                rotaLoop();//旋转
                rotationPhoto.setClickable( false );
            }
        } );

        back.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                if ( currentImageType.equals( "4" ) ) {
                    TKStatisticEventHelper.getInstance().onEvent( StatisticEvent.IDCARD_FRONT_TAKE_CANCEL, createEventParams( null ) );
                    // 数据统计
                    TkStatisticAgentHelper.onEvent( "tk.fxcstkkh.app.3.1012", "2", "tk.fxcstkkh.app.3.203", null );
                } else {
                    TKStatisticEventHelper.getInstance().onEvent( StatisticEvent.IDCARD_BACK_TAKE_CANCEL, createEventParams( null ) );
                    // 数据统计
                    TkStatisticAgentHelper.onEvent( "tk.fxcstkkh.app.3.1018", "2", "tk.fxcstkkh.app.3.209", null );
                }
                // Ends the screen without setting a result, after logging the cancel event for the
                // current side.
                finish();
            }

        } );

        reload.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                if ( currentImageType.equals( "4" ) ) {
                    TKStatisticEventHelper.getInstance().onEvent( StatisticEvent.IDCARD_FRONT_TAKE_RELOAD, createEventParams( null ) );
                    // 数据统计
                    TkStatisticAgentHelper.onEvent( "tk.fxcstkkh.app.3.1014", "2", "tk.fxcstkkh.app.3.205", null );
                } else {
                    TKStatisticEventHelper.getInstance().onEvent( StatisticEvent.IDCARD_BACK_TAKE_RELOAD, createEventParams( null ) );
                    // 数据统计
                    TkStatisticAgentHelper.onEvent( "tk.fxcstkkh.app.3.1014", "2", "tk.fxcstkkh.app.3.205", null );
                }
                // Passes the current img_type so dispatchImageType restores the tips and filename
                // for the same side.
                onReload( img_type );
            }

        } );
    }

    /** 旋转循环 */
    private void rotaLoop() {
        // Each pass adds 1.5 degrees after 10 ms. From 0, sixty steps give exactly 90.0, since 1.5
        // and its multiples up to 90 are exact in float. The check then resets the count and
        // enables the button, so one turn takes about 600 ms.
        if ( rotateCount != 0 && ( rotateCount % 90 ) == 0 ) {//如果不是第一次点击，并且旋转角度是90度的整数倍，以它为基数重新开始计算
            rotateCount = 0;
            rotationPhoto.setClickable( true );
            mHandler.removeCallbacks( rotateRunnable );
        } else {
            // Each step posts a new runnable through mHandler instead of looping in place, so the
            // UI redraws between steps.
            mHandler.postDelayed( new Runnable() {

                @Override
                public void run() {
                    rotateCount += 1.5;
                    idCard.setRotationBy( 1.5f );
                    rotaLoop();
                }
            }, 10 );
        }
    }

    /** 处理相册返回的数据 */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // Only request code 2, the album picker, is handled; other request codes with RESULT_OK
        // fall through to the base class.
        if ( resultCode == RESULT_OK ) {
            switch ( requestCode ) {
                case 2:
                    // A missing URI or an undecodable image shows the "get picture failed" tip
                    // through MSG_SELECT_FAILED.
                    if ( data == null || data.getData() == null ) {
                        mHandler.sendEmptyMessage( MSG_SELECT_FAILED );
                        break;
                    }
                    // Loads the picked image scaled toward 800 by 480. Album images skip the crop
                    // in displayPhoto and go straight to watermarking and saving.
                    Bitmap bitmap = BitmapUtils.loadBitmapWithUri( this, data.getData(), 800, 480 );
                    if ( bitmap == null ) {
                        mHandler.sendEmptyMessage( MSG_SELECT_FAILED );
                        return;
                    }
                    postStoragePhoto( bitmap );
                    break;
            }
        } else if ( isSelectPhotoAction ) {
            finish();
        }
        super.onActivityResult( requestCode, resultCode, data );
    }

    //剪切拍摄出来的照片
    private void displayPhoto( Bitmap bitmap ) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Keeps the central frame of the shot. Because 0.134 + 0.699 and 0.136 + 0.764 are both
        // under 1, the window always fits. For 1600 by 1200 it starts at (214, 163) and is 1118 by
        // 916.
        bitmap = Bitmap.createBitmap( bitmap, (int)( w * 0.134 ), (int)( h * 0.136 ), (int)( w * 0.699 ), (int)( h * 0.764 ) );
        postStoragePhoto( bitmap );
    }

    /**
     * 加水印并存储剪切的图片
     */
    private void postStoragePhoto( final Bitmap bitmap ) {
        // Queues the save onto mHandler's thread instead of running it in the caller; the outcome
        // comes back as MSG_SELECT_SUCCESS or MSG_SELECT_FAILED.
        mHandler.post( new Runnable() {

            @Override
            public void run() {
                Bitmap watermarkBmp = null;
                String watermarkImgName = transformer.getWatermarkImgName();
                if ( !TextUtils.isEmpty( watermarkImgName ) ) {
                    // Drawable lookups use names without an extension, so "mark.png" is looked up
                    // as "mark".
                    if ( watermarkImgName.lastIndexOf( "." ) != -1 ) {
                        watermarkImgName = watermarkImgName.substring( 0, watermarkImgName.lastIndexOf( "." ) );
                    }
                    int resourceID = ResourceUtil.getResourceID( IdentityPhotoActivity.this, "drawable", watermarkImgName );
                    watermarkBmp = BitmapFactory.decodeResource( getResources(), resourceID );
                } else {
                    // Without a configured watermark name, the bundled watermark drawable is used.
                    watermarkBmp = BitmapFactory.decodeResource( getResources(), R.drawable.fxc_kh_takephoto_watermark );
                }
                // Hands the image, watermark, directory and file name to PictureUtils.saveBitmap
                // and takes back the saved path.
                String thumbFilePath = PictureUtils.saveBitmap( bitmap, watermarkBmp, PATH, filename );
                // An empty path means saving failed. MSG_SELECT_FAILED shows the failure tip instead
                // of a preview.
                if ( !TextUtils.isEmpty( thumbFilePath ) ) {
                    Message msg = Message.obtain();
                    msg.what = MSG_SELECT_SUCCESS;
                    msg.obj = thumbFilePath;
                    mHandler.sendMessage( msg );
                } else {
                    mHandler.sendEmptyMessage( MSG_SELECT_FAILED );
                }
            }
        } );
    }

    /**
     * Created during field initialization, so it binds to the thread that builds the activity. The
     * save runnable, rotation steps and delayed camera open all run through it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage( Message msg ) {
            // MSG_SELECT_SUCCESS carries the saved file path and switches to preview.
            // MSG_SELECT_FAILED only shows a failure tip.
            switch ( msg.what ) {
                case MSG_SELECT_SUCCESS:
                    // Stores the saved path first, because returnImg and uploadImg read it later.
                    photoFilePath = (String)msg.obj;
                    onPhotoFinish( photoFilePath );
                    break;
                case MSG_SELECT_FAILED:
                    // Restarts the preview and enables the button again, so the user can retry
                    // after a failed decode or save.
                    photoView.startPreView();
                    takePhoto.setEnabled( true );
                    Common.tips( IdentityPhotoActivity.this, "获取图片失败,请重新从相册选择" );
                    break;
            }
        }
    };

    /**
     * Registered in onPhotoFinish and does nothing on matrix changes.
     */
    private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {
        @Override
        public void onMatrixChanged( RectF rect ) {

        }
    }

    /**
     * Registered in onPhotoFinish; both tap callbacks do nothing.
     */
    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

        @Override
        public void onPhotoTap( View view, float x, float y ) {

        }

        @Override
        public void onOutsidePhotoTap() {

        }
    }

    private class SingleFlingListener implements PhotoViewAttacher.OnSingleFlingListener{

        @Override
        public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY ) {
            // Reports every fling on the review image as handled.
            return true;
        }
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        switch ( keyCode ) {
            case KeyEvent.KEYCODE_BACK:
                // The back key closes the screen through finish, which also closes the camera.
                finish();
                break;
        }
        return super.onKeyDown( keyCode, event );
    }

    @Override
    protected void onRestart() {
        MyLogger.e( "camera activity onRestart" );
        super.onRestart();
    }

    @Override
    protected void onPause() {
        MyLogger.e( "camera activity onPause" );
        // 预览状态下关闭相机
        if ( photoView != null && idCard != null && idCard.getVisibility() != View.VISIBLE ) {
            photoView.close();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        MyLogger.e( "camera activity onResume" );
        // Mirrors onPause: the rear camera is reopened 88 ms after resume only when the user is
        // not reviewing a photo.
        if ( idCard.getVisibility() != View.VISIBLE ) {
            mHandler.postDelayed( new Runnable() {

                @Override
                public void run() {
                    photoView.open( OpenPhotoView.BEHIND_CAMERA );
                }
            }, 88 );
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        MyLogger.e( "camera activity onStop" );
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        MyLogger.e( "IdentityPhotoActivity activity onDestroy" );
        super.onDestroy();
        // Releases the camera, bitmap, attacher and rotation animation in turn. Each is
        // null-checked because the activity can end before some were created.
        if ( photoView != null )
            photoView.close();
        dismissProgress();
        if ( idCardBM != null )
            idCardBM.recycle();
        if ( mAttacher != null )
            mAttacher.cleanup();
        if ( rotationPhoto != null ) {
            rotationPhoto.cancelAlphaAnim();
        }
        // Clears the static image string so a later instance does not see this one's data.
        base64Str = null;
        // 数据统计
        TkStatisticAgentHelper.visitPageFinish();
    }

    @Override
    public void finish() {
        // Closes the camera before finishing, so it is released even before onPause runs.
        if ( photoView != null )
            photoView.close();
        super.finish();
    }

    /***************拍照相关**************************/
    @Override
    public void onMyJpegCallback( byte[] data, Camera camera ) {
        // Logs the size in whole KB, for example 700 for 716800 bytes.
        MyLogger.e( String.format( "拍照原始图片大小为:%sKB", data.length / 1024 ) );
        Bitmap bitmap = null;
        // Above 512 KB (524288 bytes) the JPEG is decoded with downsampling toward 800 by 480;
        // smaller data is decoded at full size.
        if ( data.length > 512 * 1024 ) {
            bitmap = PictureUtils.getSmallBitmap( data, 800, 480 );
        } else {
            bitmap = PictureUtils.loadBitmapWithByte( data );
        }
        if ( bitmap != null ) {
            // Successful decodes go to displayPhoto for cropping; a null bitmap shows the failure
            // tip and restarts the preview.
            displayPhoto( bitmap );
        } else {
            mHandler.sendEmptyMessage( MSG_SELECT_FAILED );
        }
        System.gc();
    }

    /**
     * 照相结束
     * 完成后设置按钮功能
     */
    private void onPhotoFinish( String filePath ) {
        // 数据统计
        TkStatisticAgentHelper.visitPageFinish();

        photoView.setVisibility( View.GONE );
        // Reads the bitmap back from the saved, watermarked file, so the base64 and the preview
        // match what was stored.
        idCardBM = BitmapFactory.decodeFile( filePath );
        base64Str = "data:image/jpg;base64," + BitmapUtils.bitmapToBase64( idCardBM );
        idCard.setImageBitmap( idCardBM );
        // Sets the image from the file URI after the bitmap; the attacher created next adds zoom
        // and pan to idCard.
        idCard.setImageURI( Uri.fromFile( new File( filePath ) ) );
        mAttacher = new PhotoViewAttacher( idCard );
        mAttacher.setOnMatrixChangeListener( new MatrixChangeListener() );
        mAttacher.setOnPhotoTapListener( new PhotoTapListener() );
        mAttacher.setOnSingleFlingListener( new SingleFlingListener() );
        idCard.setVisibility( View.VISIBLE );
        // Reload stays hidden in album-only mode, where retaking is not offered.
        reload.setVisibility( isSelectPhotoAction ? View.GONE : View.VISIBLE );
        noticeTitleView.setVisibility( View.INVISIBLE );
        noticeTipView.setVisibility( View.INVISIBLE );
        touxiang.setVisibility( View.GONE );
        guohui.setVisibility( View.GONE );
        takePhoto.setText( "识别" );
        // Switches the main button to submit mode; its next click runs the output choice in
        // setListeners.
        takePhoto.setTag( ACTION_RECOGNIZE_PHOTO );

        // 埋点
        if ( currentImageType.equals( "4" ) ) {
            TkStatisticAgentHelper.visitPage( "tk.fxcstkkh.app.3.1003" );
        } else {
            TkStatisticAgentHelper.visitPage( "tk.fxcstkkh.app.3.1005" );
        }
        selectPhoto.setVisibility( View.GONE );
        // Re-enables the button that was disabled when the picture was taken.
        takePhoto.setEnabled( true );
    }

    /**
     * 重新拍照
     * 完成后设置按钮
     */
    private void onReload( String img_type ) {
        // Album-only mode has no camera screen to return to, so reload closes the activity.
        if ( isSelectPhotoAction ) {
            this.finish();//如果是直接从相册选择的，则需要关闭此activity
            return;
        }
        photoView.startPreView();
        // Uses the possibly shortened img_type, so after the portrait side "5" sets the emblem
        // tips and filename.
        dispatchImageType( img_type );//重置所有界面的信息
        noticeTitleView.setVisibility( View.VISIBLE );
        noticeTipView.setVisibility( View.VISIBLE );
        idCardBM = null;
        reload.setVisibility( View.INVISIBLE );
        takePhoto.setText( "拍照" );
        takePhoto.setTag( ACTION_TAKE_PHOTO );
        if ( "true".equals( transformer.getIsAlbum() ) || "1".equals( transformer.getIsAlbum() ) ) {
            selectPhoto.setVisibility( View.VISIBLE );
        } else {
            selectPhoto.setVisibility( View.GONE );
        }
        rotationPhoto.setVisibility( View.INVISIBLE );
        // After 500 ms the review image is hidden and the camera view shown again, which returns
        // onPause and onResume to camera handling.
        mHandler.postDelayed( new Runnable() {

            @Override
            public void run() {
                idCard.setVisibility( View.GONE );
                photoView.setVisibility( View.VISIBLE );
            }
        }, 500 );
        // Expects mAttacher from an earlier onPhotoFinish; every caller reaches here only after a
        // photo has been reviewed.
        mAttacher.cleanup();
        rotationPhoto.cancelAlphaAnim();
    }

    /** 直接返回图片路径，结束捕获调用 */
    private void returnImg() {
        Intent intent = new Intent();
        // The caller reads the saved image under the "filePath" extra.
        intent.putExtra( "filePath", photoFilePath );
        setResult( RESULT_OK, intent );
        finish();
    }

    /** 将图片的base64返回给H5 */
    private void returnToH5() {
        try {
            // Example: for img_type "4,5", the portrait side stores frontBase64, img_type becomes
            // "5" and capture restarts for the emblem side. For img_type "4", the message is sent
            // right away.
            if ( currentImageType.equals( "4" ) ) {
                IDJsonObj.put( "frontBase64", base64Str );
                if ( img_type.length() > 2 ) {
                    img_type = img_type.substring( 2 );
                    onReload( img_type );
                } else {
                    postSendH5Message();
                }
            } else if ( currentImageType.equals( "5" ) ) {
                // The emblem side is always last, so its base64 completes IDJsonObj and the
                // message is sent.
                IDJsonObj.put( "backBase64", base64Str );
                postSendH5Message();
            }

        } catch ( JSONException e ) {
            e.printStackTrace();
        }
    }

    /** 图片上报，并提交到ocr进行识别 */
    private void uploadImg(){
        // Without a saved path there is nothing to upload, so the screen shows an error and
        // closes.
        if(TextUtils.isEmpty( photoFilePath )){
            Common.tips( IdentityPhotoActivity.this, "图片路径异常,请重试!" );
            finish();
            return;
        }
        // Starts from transformer's parameter map and adds the side, the OCR flag and the upload
        // target.
        HashMap<String, String> params = transformer.createParameterMap();
        if ( currentImageType.equals( "4" ) ) {
            params.put( "image_type", "idfrontimg" );
        } else {
            params.put( "image_type", "idbackimg" );
        }
        params.put( "is_ocr", "1" );
        params.put( "fileUploadUrl", transformer.getUrl());
        params.put( "filePath", photoFilePath );
        params.put( "fileUploadKey", transformer.getFileUploadKey() );
        params.put( "fileName", filename );
        // Both callbacks dismiss the progress indicator before handling the result.
        startTask(new UploadFileRequest( params, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse( JSONObject response ) {
                dismissProgress();
                onOCRResult( response.toString() );
            }
            @Override
            public void onErrorResponse( Exception error ) {
                dismissProgress();
                Common.tips( IdentityPhotoActivity.this, "网络异常了，请重试！" );
                Map<String, String> ee = createEventParams( "网络异常了，请重试！" );
                if ( currentImageType.equals( "4" ) ) {
                    TKStatisticEventHelper.getInstance().onEvent( StatisticEvent.IDCARD_FRONT_UPLOAD_RESULT, ee );
                } else {
                    TKStatisticEventHelper.getInstance().onEvent( StatisticEvent.IDCARD_BACK_UPLOAD_RESULT, ee );
                }
            }
        } ));
    }

    /**
     * ocr识别之后的结果，如果是-999，表示session失效，需要重新登录
     * 否则根据识别的结果，处理界面和拼接返回的json数据
     */
    private void onOCRResult( String data ) {
        // Parses the whole response into IdentityCard; its error number and info drive the
        // branches below, and a zero code means success.
        IdentityCard ic = new Gson().fromJson( data, IdentityCard.class );
        String code = ic.getError_no();
        String msg = ic.getError_info();
        // Code -999 shows the login dialog and skips all side-specific handling.
        if ( "-999".equals( code ) ) {
            // 返回值为-999，提示用户重新登录
            showLogoutNoticeDialog( -999, "您还未登录" );
        } else if ( currentImageType.equals( "4" ) ) {
            if ( "0".equals( code ) ) {
                // Only the first result is read for the portrait side's fields.
                IdentityCard identityCardFront = ic.getResults().get( 0 );
                try {
                    IDJsonObj.put( "errorNo", "0" );
                    IDJsonObj.put( "idNo", identityCardFront.getIdno() );
                    IDJsonObj.put( "custName", identityCardFront.getCustname() );
                    IDJsonObj.put( "native", identityCardFront.getNativeAdress() );
                    IDJsonObj.put( "birthday", identityCardFront.getBirthday() );
                    IDJsonObj.put( "ethnicName", identityCardFront.getEthnicname() );
                    IDJsonObj.put( "frontBase64", base64Str );
                    IDJsonObj.put( "frontFilePath", identityCardFront.getFilepath() );
                    IDJsonObj.put( "frontSecret", identityCardFront.getSecret() );
                    IDJsonObj.put( "userSex", identityCardFront.getSex() );
                } catch ( JSONException e ) {
                    e.printStackTrace();
                }
                // For img_type "4", the data is sent at once. For "4,5", the tip is shown,
                // img_type becomes "5" and capture restarts for the emblem side.
                if ( img_type.length() == 1 ) {
                    postSendH5Message();
                } else {
                    Common.tips( this, "识别成功" );
                    if ( img_type.length() > 2 ) {
                        img_type = img_type.substring( 2 );
                        onReload( img_type );
                    }
                }
                TKStatisticEventHelper.getInstance().onEvent( StatisticEvent.IDCARD_FRONT_UPLOAD_RESULT, createEventParams( null ) );
            } else {
                Common.tips( this, msg );
                // On recognition failure the server message is shown and the same side is captured
                // again with the unchanged img_type.
                onReload( img_type );
                TKStatisticEventHelper.getInstance().onEvent( StatisticEvent.IDCARD_FRONT_UPLOAD_RESULT, createEventParams( msg ) );
            }
        } else if ( currentImageType.equals( "5" ) ) {
            if ( "0".equals( code ) ) {
                IdentityCard identityCardBack = ic.getResults().get( 0 );
                try {
                    IDJsonObj.put( "errorNo", "0" );
                    IDJsonObj.put( "policeOrg", identityCardBack.getPoliceorg() );
                    IDJsonObj.put( "idbeginDate", identityCardBack.getIdbegindate() );
                    IDJsonObj.put( "idendDate", identityCardBack.getIdenddate() );
                    IDJsonObj.put( "backBase64", base64Str );
                    IDJsonObj.put( "backFilePath", identityCardBack.getFilepath() );
                    IDJsonObj.put( "backSecret", identityCardBack.getSecret() );
                } catch ( JSONException e ) {
                    e.printStackTrace();
                }
                // Emblem-side success always sends IDJsonObj, which by now also holds any
                // portrait-side fields from earlier.
                postSendH5Message();
                TKStatisticEventHelper.getInstance().onEvent( StatisticEvent.IDCARD_BACK_UPLOAD_RESULT, createEventParams( msg ) );
            } else {
                Common.tips( this, msg );
                // Failure on the emblem side retakes only the emblem side, keeping the portrait
                // data already in IDJsonObj.
                onReload( img_type );
                TKStatisticEventHelper.getInstance().onEvent( StatisticEvent.IDCARD_BACK_UPLOAD_RESULT, createEventParams( msg ) );
            }
        }
    }

    /**
     * 创建要传递给数据统计的自定义参数，需要传递进来的extParams中的所有值加上各自对应的键名称
     * @param event_err 错误信息
     * @return 统计参数
     */
    private Map<String, String> createEventParams( String event_err ) {
        Map<String, String> map = null;
        // Copies the ext params into a new map, so adding event_err does not change transformer's
        // own map. A null event_err marks a success event.
        map = ( transformer.getExtParams() != null ) ? new HashMap<String, String>( transformer.getExtParams() ) : new HashMap<String, String>();
        map.put( "event_err", event_err );
        return map;
    }
    
    /** 要通知给H5的东西 */
    private void postSendH5Message() {
        // Shows a locking progress with a submit tip while the message is handed to the module.
        setLockTips( "数据提交中..." );
        showProgress();
        // Sends IDJsonObj to transformer's module under function code 60050.
        AppMessage message = new AppMessage( transformer.getModuleName(), Constant.FUNCTION_60050, IDJsonObj );
        MessageManager.getInstance( this ).sendMessage( message );
        // Dismisses the progress and finishes after 1000 ms, posted on the framework's handler
        // instead of mHandler.
        JalvirexInitializer.getInstance().getHandler().postDelayed( new Runnable() {

            @Override
            public void run() {
                dismissProgress();
                finish();
            }
        }, 1000 );
    }

    /**
     * 横竖屏变化，可以自己在此做横竖屏的处理
     */
    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
        // No orientation handling is added here; the base class handles the change.
        super.onConfigurationChanged( newConfig );
    }
}
