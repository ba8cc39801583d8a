/*
 * Runs the client side of a video witnessing session on the AnyChat SDK. It reads session settings
 * from the launching Intent, registers itself for SDK connection, text and transparent-buffer
 * events, and shows the local and remote cameras on two SurfaceViews. Two daemon Timers post codes
 * to a main-thread Handler: one drives a 31-second wait countdown and a once-a-second check that
 * binds each camera surface, and the other refreshes up and down rates every 800 ms. Transparent
 * buffers are either handed to a plugin callback or matched against configured codes that toast,
 * broadcast, echo a code back and, for all but one code, end the session. Session-ending paths
 * call finishVideo, and the lifecycle callbacks stop and restart audio and video, with isPaused
 * keeping the status check idle in between.
 */
package com.jalvirex.account.support.v3.video.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.compatible.Parameter;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.network.ResponseListener;
import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatTextMsgEvent;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.jalvirex.account.support.v3.account.activitys.OpenAcBaseActivity;
import com.jalvirex.account.support.v3.account.base.JalvirexVideoPlugin;
import com.jalvirex.account.support.v3.video.config.ConfigService;
import com.jalvirex.account.support.v3.video.requests.LogoutRequest;
import com.jalvirex.account.support.v3.video.requests.QueryOccupationNumberrRequest;
import com.android.dazhihui.R;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivityNew extends OpenAcBaseActivity implements View.OnClickListener, AnyChatBaseEvent, AnyChatTextMsgEvent, AnyChatTransDataEvent
{
    /**
     * Obtained in initSDK; every camera, speaker, surface binding and TransBuffer call in this
     * class goes through it, and finishVideo releases it.
     */
    public AnyChatCoreSDK mVideoSDK;

    /**
     * Created in onCreate on the main thread, so the timer tasks, which run on Timer threads, only
     * post codes here and all view and SDK work happens on the main thread: 0 runs
     * CheckVideoStatus, 1 advances the countdown, 2 refreshes the rates.
     */
    private Handler mHandler;

    /**
     * Filled from Intent extras; only the exact string "0" hides the service number or the rate
     * labels, and only the exact string "true" starts the occupation-number query.
     */
    private String isHiddenServiceName, isHiddenCleanTip, isHiddenUpDown, isShowOccupationNumber;

    private String custId, securitiesName;

    /**
     * Set by getNetStaus; because they are floats, a division result of 12 is shown as "12.0".
     */
    private float userdown, userup;

    /**
     * Set after the first link-close toast, so later link-close events stay silent.
     */
    private boolean ifShow;

    /**
     * True between onPause and onResume; CheckVideoStatus returns at once while it is set.
     */
    boolean isPaused = false;

    /**
     * Set just before a transparent-buffer branch calls finishVideo, so the onPause that follows
     * finish() sends no camera or speaker calls to the SDK that finishVideo has already released.
     */
    boolean isFinish = false;

    // 自己视频是否已打开
    private boolean isSelfVideoOpened = false;

    // 对方视频是否已打开
    private boolean isOtherVideoOpened = false;

    /**
     * The countdown, the once-a-second status check and the 800 ms rate poll; each only posts a
     * code to mHandler.
     */
    private TimerTask mAlertTask, mTimerTask, netTask;

    /**
     * Daemon timer for both the countdown and the status check; after finishVideo cancels it, it
     * accepts no new tasks.
     */
    private Timer mTimer = new Timer(true);

    /**
     * Separate daemon timer for the rate poll; it is cancelled in finishVideo and again in
     * onDestroy, and the second cancel has no effect.
     */
    private Timer netTimer = new Timer(true);

    /**
     * Decremented before it is shown, so the first tick shows 30 and the tick 31 seconds after
     * scheduling reaches 0 and shows the busy prompt.
     */
    private int mSeconds = 31;// 倒计时秒数

    private TextView mLeave, mNoticeMsg, tv_custName, tv_custId, tv_occupationNumber;

    private TextView mMsgContent;

    private TextView userup_str, userdown_str;

    private View msgLayout;

    private ScrollView scrollView;

    private RelativeLayout scrollViewContent;

    private String url;

    private String jsessionid;

    private SurfaceView myView;

    private SurfaceView otherView;

    /**
     * Remote user id. It starts from the "user_id" extra, or 0 when that is absent, which keeps
     * CheckVideoStatus from binding the remote view, and each room entry or leave event replaces
     * it.
     */
    private int mUserID;

    /**
     * String id from the "mUserId" extra, used only for the logout request; it is separate from
     * the int mUserID.
     */
    private String mUserId;

    /**
     * When non-null, it is sent once to the room in initVideoLayout as part of the device trace.
     */
    private String netWorkStatus;

    /**
     * Set to "1" when the countdown expires; from then on each unpaused status check rewrites the
     * notice text.
     */
    private String mTextMsgFlag = "";

    /**
     * Acquired in onResume and released in onPause, alongside the keep-screen-on window flag set
     * in onCreate.
     */
    PowerManager.WakeLock wakeLock = null;

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fxc_kh_v3_new_video_chat);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ON_AFTER_RELEASE makes the release in onPause reset the user-activity timer, so the
        // screen does not go dark at once.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "VideoActivity");

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mUserID = getIntent().getIntExtra("user_id", 0);
        mUserId = getIntent().getStringExtra("mUserId");
        custId = getIntent().getStringExtra("custId");
        securitiesName = getIntent().getStringExtra("securitiesName");
        isShowOccupationNumber = getIntent().getStringExtra("isShowOccupationNumber");

        netWorkStatus = getIntent().getStringExtra("netWorkStatus");
        // url and jsessionid are passed unchanged to the occupation-number query and the logout
        // request.
        url = getIntent().getStringExtra("url");
        jsessionid = getIntent().getStringExtra("jsessionid");

        // 是否显示客服号
        isHiddenServiceName = getIntent().getStringExtra("isHiddenServiceName");
        isHiddenCleanTip = getIntent().getStringExtra("isHiddenCleanTip");
        // 是否显示上下行码率
        isHiddenUpDown = getIntent().getStringExtra("isHiddenUpDown");

        userup_str = (TextView) findViewById(R.id.userup_text);
        userdown_str = (TextView) findViewById(R.id.userdown_text);

        msgLayout = (View) findViewById(R.id.msg_layout);
        mMsgContent = (TextView) findViewById(R.id.tv_message_content);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        scrollViewContent = (RelativeLayout) findViewById(R.id.scrollViewContent);

        mNoticeMsg = (TextView) findViewById(R.id.tv_text_msg);
        mLeave = (TextView) findViewById(R.id.btn_leave);
        tv_custName = (TextView) findViewById(R.id.tv_custName);// 客户姓名
        tv_custId = (TextView) findViewById(R.id.tv_custId);// 客服号

        tv_custId.setText("客服号：" + custId);
        tv_occupationNumber = (TextView) findViewById(R.id.tv_occupationNumber); //职业编号
        mLeave.setOnClickListener(this);

        // INVISIBLE keeps the hidden views' layout space, so the views around them do not move.
        if ("0".equals(isHiddenServiceName))
        {
            tv_custId.setVisibility(View.INVISIBLE);
        }
        if ("0".equals(isHiddenUpDown))
        {
            userup_str.setVisibility(View.INVISIBLE);
            userdown_str.setVisibility(View.INVISIBLE);
        }

        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Countdown tick. Once the SDK reports exactly one online user the wait ends;
                // otherwise the prompt counts down to the busy message.
                if (msg.what == 1)
                {
                    mSeconds--;
                    mNoticeMsg.setText("等待坐席进入房间(" + mSeconds + "秒)");
                    int[] users = mVideoSDK.GetOnlineUser();
                    if(users != null){
                    	Log.e("````````````````", users.length+"");
                        // A count other than one, such as zero or two, leaves the countdown
                        // running.
                        if (users.length == 1)
                        {
                            // Only the countdown task is cancelled, so the once-a-second
                            // CheckVideoStatus task keeps running on mTimer.
                            mAlertTask.cancel();
                            mNoticeMsg.setText("视频见证中，请不要随意挂断");
                            return;
                        }
                    }
                    // For example, when mSeconds goes from 1 to 0 the busy prompt is shown and the
                    // countdown stops.
                    if (mSeconds < 1)
                    {
                        mTextMsgFlag = "1";
                        mNoticeMsg.setText("坐席繁忙请点击断开连接，等待系统重新分配客服人员");
                        mAlertTask.cancel();
                    }
                }
                else if (msg.what == 0)
                {
                    CheckVideoStatus();
                }
                else if(msg.what==2){
                    getNetStaus();
                }
                super.handleMessage(msg);
            }
        };

        // This task is scheduled at the end of initVideoLayout, so the countdown starts only after
        // the views and camera are set up.
        mAlertTask = new TimerTask()
        {
            @Override
            public void run()
            {
                if (mHandler != null)
                {
                    mHandler.sendEmptyMessage(1);
                }
            }
        };

        // initSDK must run first, because initVideoLayout uses mVideoSDK for the device trace and
        // camera selection.
        initSDK();
        initVideoLayout();

        if(!TextUtils.isEmpty(isShowOccupationNumber) && isShowOccupationNumber.equals("true")){
            queryOccupationNumber();
        }

        // 检查绑定视频情况
        mTimerTask = new TimerTask()
        {

            @Override
            public void run()
            {
                if (mHandler != null)
                {
                    mHandler.sendEmptyMessage(0);
                }
            }
        };
        // The first status check comes 1 s after creation and then every second, sharing mTimer
        // with the countdown.
        mTimer.schedule(mTimerTask, 1000, 1000);

        // 查询网络状态
        netTask = new TimerTask()
        {

            @Override
            public void run()
            {
                if (mHandler != null)
                {
                    mHandler.sendEmptyMessage(2);
                }
            }
        };
        // The rate poll starts immediately and repeats every 800 ms until netTimer is cancelled.
        netTimer.schedule(netTask, 0, 800);
    }

    /**
     * Asks the server for the occupation number of the party identified by custId, sent as uid2,
     * and shows it when a non-empty value comes back.
     */
    private void queryOccupationNumber() {
        Parameter parameter = new Parameter();
        parameter.addParameter("jsessionid", jsessionid);
        parameter.addParameter("uid2", custId);
        parameter.addParameter("url", url);

        startTask(new QueryOccupationNumberrRequest(parameter, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optInt yields 0 when error_no is missing, so such a response is handled as
                // success.
                int errorNo = response.optInt("error_no");
                if(errorNo == 0){
                    try{
                        // An empty results array, or a first entry without "email", throws
                        // JSONException, which is only logged, so the label keeps its layout
                        // state.
                        JSONArray resultsArray = response.getJSONArray("results");
                        JSONObject object = resultsArray.getJSONObject(0);
                        final String occupationNumber = object.getString("email");
                        if(!TextUtils.isEmpty(occupationNumber)){
                            // runOnUiThread makes the label update run on the main thread,
                            // whatever thread delivers the response.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tv_occupationNumber.setText("职业编号：" + occupationNumber);
                                    tv_occupationNumber.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Errors are ignored, and the label keeps its layout state.
            @Override
            public void onErrorResponse(Exception e) {

            }
        }));
    }

    @Override
    protected String getCookieUrl()
    {
        // Returns the same "url" extra that onCreate stores in url.
        return getIntent().getStringExtra("url");
    }

    /**
     * These base-class hooks are left empty; every view lookup and listener is set up in onCreate.
     */
    @Override
    protected void findViews()
    {

    }

    @Override
    protected void setListeners()
    {

    }

    @Override
    protected void initData()
    {

    }

    @Override
    protected void initViews()
    {

    }

    /**
     * Binds each side's video to its SurfaceView once, guarded by the two opened flags. refreshAV
     * and a link close reset those flags, so the next tick binds again.
     */
    private void CheckVideoStatus()
    {
        if (isPaused)
        {
            return;
        }
        // 显示对方摄像头
        if (!isOtherVideoOpened && mUserID != 0)
        {
            // The remote side is bound as soon as its camera state is non-zero; an mUserID of 0
            // means no remote user is known yet.
            if (mVideoSDK.GetCameraState(mUserID) != 0)
            {
                SurfaceHolder surfaceHolder = otherView.getHolder();
                // The fixed canvas size from the remote video's dimensions is applied only when
                // option 83 is not 5; with 5, the view is bound through mVideoHelper elsewhere.
                if (AnyChatCoreSDK.GetSDKOptionInt(83) != 5)
                {
                    // 设置固定的画布尺寸
                    surfaceHolder.setFormat(PixelFormat.RGB_565);
                    surfaceHolder.setFixedSize(mVideoSDK.GetUserVideoWidth(mUserID), mVideoSDK.GetUserVideoHeight(mUserID));
                }
                Surface targetSurface = surfaceHolder.getSurface();
                mVideoSDK.SetVideoPos(mUserID, targetSurface, 0, 0, 0, 0);// 设置视频显示位置
                isOtherVideoOpened = true;
            }
        }

        // 显示自己的摄像头
        if (!isSelfVideoOpened)
        {
            // The local side waits for camera state 2 and a non-zero width, so setFixedSize never
            // gets a zero width from this branch.
            if (mVideoSDK.GetCameraState(-1) == 2)
            {
                if (mVideoSDK.GetUserVideoWidth(-1) != 0)
                {
                    SurfaceHolder surfaceHolder = myView.getHolder();
                    if (AnyChatCoreSDK.GetSDKOptionInt(83) != 5)
                    {
                        // 设置固定的画布尺寸
                        surfaceHolder.setFormat(PixelFormat.RGB_565);
                        surfaceHolder.setFixedSize(mVideoSDK.GetUserVideoWidth(-1), mVideoSDK.GetUserVideoHeight(-1));
                    }
                    Surface targetSurface = surfaceHolder.getSurface();
                    mVideoSDK.SetVideoPos(-1, targetSurface, 0, 0, 0, 0);// 设置视频显示位置
                    isSelfVideoOpened = true;
                }
            }
        }
        // After the countdown has timed out, this replaces the busy prompt with the in-progress
        // text on every tick.
        if (mTextMsgFlag.equals("1"))
        {
            mNoticeMsg.setText("视频见证中，请不要随意挂断");
        }

    }

    /**
     * Reuses an existing instance and registers this activity for base, text-message and
     * transparent-data events, so the OnAnyChat callbacks below reach it.
     */
    private void initSDK()
    {
        if (mVideoSDK == null)
        {
            mVideoSDK = AnyChatCoreSDK.getInstance(this);
        }
        mVideoSDK.SetBaseEvent(this);
        mVideoSDK.mSensorHelper.InitSensor(this);
        mVideoSDK.SetTextMessageEvent(this);
        mVideoSDK.SetTransDataEvent(this);
    }

    private void initVideoLayout()
    {

        String model = Build.MODEL;
        String brand = Build.MANUFACTURER;

        if (null != netWorkStatus)
        {
            // The trace has the form "SYS:10010|<manufacturer> <model>|<netWorkStatus>" and is
            // sent to -1 with its full byte length.
            String netTrace = "SYS:10010" + "|" + brand + " " + model + "|" + netWorkStatus;
            mVideoSDK.TransBuffer(-1, netTrace.getBytes(), netTrace.getBytes().length);
        }

        myView = (SurfaceView) findViewById(R.id.sv_local);
        otherView = (SurfaceView) findViewById(R.id.sv_remote);

        // The remote view is transparent and drawn on top, so it overlays the local view.
        otherView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        otherView.setZOrderOnTop(true);

        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3)
        {
            // With option 95 equal to 3, the SDK's camera helper receives the local surface's
            // lifecycle callbacks.
            myView.getHolder().addCallback(AnyChatCoreSDK.mCameraHelper);
        }

        if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5)
        {
            // With option 83 equal to 5, the remote surface is bound to the video helper for
            // mUserID here, and again in onResume and on room entry.
            int index = mVideoSDK.mVideoHelper.bindVideo(otherView.getHolder());
            mVideoSDK.mVideoHelper.SetVideoUser(index, mUserID);
        }

        otherView.getHolder().setKeepScreenOn(true);
        // Clicks on myView go to onClick, which acts only on btn_leave.
        myView.setOnClickListener(this);

        if (ConfigService.LoadConfig(this).videoOverlay != 0)
        {
            myView.getHolder().setType(3);
        }
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3)
        {
            // Capture index 1 is chosen only when the helper reports more than one camera.
            if (AnyChatCoreSDK.mCameraHelper.GetCameraNumber() > 1)
            {
            	// 默认打开前置摄像头
                AnyChatCoreSDK.mCameraHelper.SelectVideoCapture(1);
            }
        }
        else
        {
            // 有多个摄像头时，遍历选择前置摄像头
            String[] strVideoCaptures = mVideoSDK.EnumVideoCapture();
            // Picks the first device whose name contains "Front" (case-sensitive); with one device
            // or no match, the default capture stays.
            if (strVideoCaptures != null && strVideoCaptures.length > 1)
            {
                for (int i = 0; i < strVideoCaptures.length; i++)
                {
                    String strDevices = strVideoCaptures[i];
                    if (strDevices.indexOf("Front") >= 0)
                    {
                        mVideoSDK.SelectVideoCapture(strDevices);
                        break;
                    }
                }
            }
        }
        // The countdown's first tick comes 1 s from here, then one each second.
        mTimer.schedule(mAlertTask, 1000, 1000);

    }

    // 获取网络状态码率
    private void getNetStaus()
    {
        // The up rate reads the local side (-1) and the down rate reads the remote mUserID, each
        // divided by 1000 for the KB/S labels.
        userup = (mVideoSDK.QueryUserStateInt(-1, 9) / 1000);
        userdown = (mVideoSDK.QueryUserStateInt(mUserID, 9) / 1000);

        try
        {
            userup_str.setText("上行：" + userup + "KB/S");
            userdown_str.setText("下行：" + userdown + "KB/S");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Turns camera and speaker on for both sides and clears the opened flags, so CheckVideoStatus
     * binds the surfaces again on its next tick.
     */
    private void refreshAV()
    {
        mVideoSDK.UserCameraControl(mUserID, 1);
        mVideoSDK.UserSpeakControl(mUserID, 1);
        mVideoSDK.UserCameraControl(-1, 1);
        mVideoSDK.UserSpeakControl(-1, 1);
        isOtherVideoOpened = false;
        isSelfVideoOpened = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Rebinds the remote surface after a pause when option 83 is 5, before refreshAV reopens
        // audio and video.
        if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5)
        {
            int index = mVideoSDK.mVideoHelper.bindVideo(otherView.getHolder());
            mVideoSDK.mVideoHelper.SetVideoUser(index, mUserID);
        }
        refreshAV();
        // isPaused is cleared after refreshAV, so status checks resume with freshly reset flags.
        isPaused = false;
        wakeLock.acquire();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        isPaused = true;
        // 暂停双方音视频
        if (!isFinish)
        {
            // The same four calls as refreshAV, with 0, turn both sides' camera and speaker off.
            mVideoSDK.UserCameraControl(mUserID, 0);
            mVideoSDK.UserSpeakControl(mUserID, 0);
            mVideoSDK.UserCameraControl(-1, 0);
            mVideoSDK.UserSpeakControl(-1, 0);
        }
        if(wakeLock != null){
            wakeLock.release();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clears the callback held by the plugin singleton, so it no longer decides how
        // transparent buffers are handled.
        JalvirexVideoPlugin.getInstance().setVideoCallback(null);
        netTimer.cancel();
    }

    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess)
    {

    }

    @Override
    public void OnAnyChatEnterRoomMessage(int roomid, int errorcode)
    {
    }

    @Override
    public void OnAnyChatLinkCloseMessage(int iErrorCode)
    {
        // The toast appears only on the first link close for this activity.
        if (!ifShow)
        {
            Toast.makeText(VideoActivityNew.this, "网络连接异常", Toast.LENGTH_LONG).show();
            ifShow = true;
        }
        // Stops only the sides that were bound and clears their flags, so a later status check can
        // bind them again.
        if (isOtherVideoOpened)
        {
            mVideoSDK.UserCameraControl(mUserID, 0);
            mVideoSDK.UserSpeakControl(mUserID, 0);
            isOtherVideoOpened = false;
        }
        if (isSelfVideoOpened)
        {
            mVideoSDK.UserCameraControl(-1, 0);
            mVideoSDK.UserSpeakControl(-1, 0);
            isSelfVideoOpened = false;
        }
    }

    @Override
    public void OnAnyChatLoginMessage(int userid, int errorcode)
    {

    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId)
    {
        // Any change in online users turns both sides back on and forces the surfaces to be
        // rebound.
        refreshAV();
    }

    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter)
    {
        // mUserID follows the user in each event, on leaving as well as entering.
        mUserID = dwUserId;
        if (!bEnter)
        {
            // Stops the leaving user's camera and speaker; finishVideo then ends the session
            // without setting isFinish.
            mVideoSDK.UserCameraControl(dwUserId, 0);
            mVideoSDK.UserSpeakControl(dwUserId, 0);
            isOtherVideoOpened = false;
            Toast.makeText(VideoActivityNew.this, "座席端网络连接异常", Toast.LENGTH_LONG).show();
            finishVideo();
        }
        else
        {
            mUserID = dwUserId;
            // Enables the entering user's camera and speaker; refreshAV below repeats this for
            // both sides and resets the opened flags.
            mVideoSDK.UserCameraControl(dwUserId, 1);
            mVideoSDK.UserSpeakControl(dwUserId, 1);
            if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5)
            {
                int index = mVideoSDK.mVideoHelper.bindVideo(otherView.getHolder());
                mVideoSDK.mVideoHelper.SetVideoUser(index, mUserID);
            }
            refreshAV();
        }

    }

    @Override
    public void OnAnyChatTextMessage(int dwFromUserid, int dwToUserid, boolean bSecret, String message)
    {
        // Only messages that start with the configured TEXT_MSG prefix are shown, and replace
        // removes every occurrence of the prefix, not only the leading one.
        if (message.startsWith((ConfigManager.getInstance().getSystemConfigValue("TEXT_MSG"))))
        {
            String msg = message.replace(ConfigManager.getInstance().getSystemConfigValue("TEXT_MSG"), "");
            msgLayout.setVisibility(View.VISIBLE);
            // Each message is followed by a blank line, then the view scrolls to the newest entry.
            mMsgContent.append(msg);
            mMsgContent.append("\n\n");
            scrollToBottom(scrollView, scrollViewContent);
        }
    }

    /**
     * Posts to a new Handler on the calling thread's looper, so the scroll runs after the current
     * message, once the appended text has had a chance to be laid out.
     */
    public static void scrollToBottom(final View scroll, final View inner)
    {
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (scroll == null || inner == null)
                {
                    return;
                }

                // For example, content 1500 high in a 600-high scroll view gives 900; content 400
                // high gives -200, which is clamped to 0.
                int offset = inner.getMeasuredHeight() - scroll.getHeight();
                if (offset < 0)
                {
                    offset = 0;
                }
                scroll.scrollTo(0, offset);
            }
        });
    }

    @Override
    public void OnAnyChatTransFile(int dwUserid, String filename, String tempfilepath, int filesize, int wParam, int lParam, int dwTaskId)
    {

    }

    /**
     * Decodes the buffer, then either hands it to the plugin callback or matches it against
     * configured codes; every path except SEAT_REFRESH_IE ends the session.
     */
    @Override
    public void OnAnyChatTransBuffer(int dwUserid, byte[] buf, int len)
    {
        String data;
        // Only securitiesName "lianxun" decodes as GBK, and other values use the platform default
        // charset; on an encoding failure, data is null.
        if (!TextUtils.isEmpty(securitiesName) && securitiesName.equals("lianxun"))
        {
            try
            {
                data = new String(buf, "gbk");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                data = null;
            }
        }
        else
        {
            data = new String(buf);
        }

        Log.e("asos", "收到聊天消息：" + data);
        
        // 如果有接口回调，则触发接口回调事件
        if (JalvirexVideoPlugin.getInstance().getVideoCallback() != null)
        {
            // With a callback set, the text goes to it whatever its content, and the session then
            // ends.
            Log.e("asos", "收到透明消息：触发回调");
            JalvirexVideoPlugin.getInstance().getVideoCallback().onVideoFinish(data);
            isFinish = true;
            finishVideo();
        }
        else
        {
            // Each code is compared against the whole message, in this order, and the first exact
            // match wins.
            if (data.equals(ConfigManager.getInstance().getSystemConfigValue("CHECK_SUCCESS")))
            {
                Toast.makeText(VideoActivityNew.this, "见证成功", Toast.LENGTH_LONG).show();
                // CHECK_SUCCESS and CHECK_REJECT broadcast the received text as the message;
                // CHECK_FAILED broadcasts null.
                sendTextBroadcast(ConfigManager.getInstance().getSystemConfigValue("CHECK_SUCCESS"), data);
                isFinish = true;
                finishVideo();
            }
            else if (data.equals(ConfigManager.getInstance().getSystemConfigValue("CHECK_FAILED")))
            {
                Toast.makeText(VideoActivityNew.this, "见证失败", Toast.LENGTH_LONG).show();
                sendTextBroadcast(ConfigManager.getInstance().getSystemConfigValue("CHECK_FAILED"), null);
                // Echoes the failure code back to the room before closing.
                mVideoSDK.TransBuffer(-1, ConfigManager.getInstance().getSystemConfigValue("CHECK_FAILED").getBytes(), ConfigManager.getInstance().getSystemConfigValue("CHECK_FAILED")
                        .getBytes().length);
                isFinish = true;
                finishVideo();
            }
            else if (data.equals(ConfigManager.getInstance().getSystemConfigValue("SEAT_LEAVE_ROOM")))
            {
                Toast.makeText(VideoActivityNew.this, "坐席已离开房间，请重新申请见证", Toast.LENGTH_LONG).show();
                isFinish = true;
                finishVideo();
            }
            else if (data.equals(ConfigManager.getInstance().getSystemConfigValue("SEAT_REFRESH_IE")))
            {
                // Only a toast is shown, and the session stays open.
                Toast.makeText(VideoActivityNew.this, "坐席正在刷新界面，请稍后...", Toast.LENGTH_LONG).show();
            }
            else if (data.equals(ConfigManager.getInstance().getSystemConfigValue("SEAT_FORCE_QUIT")))
            {
                // The confirmation is sent before finishVideo() leaves the room and releases the
                // SDK.
                Toast.makeText(VideoActivityNew.this, "坐席退出房间", Toast.LENGTH_LONG).show();
                mVideoSDK.SendTextMessage(-1, 0, ConfigManager.getInstance().getSystemConfigValue("USER_CONFIRM_QUIT"));
                isFinish = true;
                finishVideo();
            }
            else if (data.equals(ConfigManager.getInstance().getSystemConfigValue("CHECK_REJECT")))
            {
                Toast.makeText(VideoActivityNew.this, "资料异常或不完整,请重新填写资料", Toast.LENGTH_LONG).show();
                sendTextBroadcast(ConfigManager.getInstance().getSystemConfigValue("CHECK_REJECT"), data);
                mVideoSDK.TransBuffer(-1, ConfigManager.getInstance().getSystemConfigValue("CHECK_REJECT").getBytes(), ConfigManager.getInstance().getSystemConfigValue("CHECK_REJECT")
                        .getBytes().length);
                isFinish = true;
                finishVideo();
            }
            else if(data.equals(ConfigManager.getInstance().getSystemConfigValue("NETWORK_PROBLEM"))){
            	Toast.makeText(VideoActivityNew.this, "网络异常，请您选择较好的网络进行视频见证", Toast.LENGTH_LONG).show();
            	
            	// 回传网络异常消息
            	mVideoSDK.TransBuffer(-1, ConfigManager.getInstance().getSystemConfigValue("NETWORK_PROBLEM").getBytes(), ConfigManager.getInstance().getSystemConfigValue("NETWORK_PROBLEM")
                        .getBytes().length);
                isFinish = true;
                finishVideo();
            }
            else if(data.equals(ConfigManager.getInstance().getSystemConfigValue("CAMERA_REASON"))){
            	Toast.makeText(VideoActivityNew.this, "由于缺少摄像头或麦克风等设备,无法进行视频见证,请更换或者安装设备后再进行开户申请", Toast.LENGTH_LONG).show();
            	
            	mVideoSDK.TransBuffer(-1, ConfigManager.getInstance().getSystemConfigValue("CAMERA_REASON").getBytes(), ConfigManager.getInstance().getSystemConfigValue("CAMERA_REASON")
                        .getBytes().length);
                isFinish = true;
                finishVideo();
            }
            else if(data.equals(ConfigManager.getInstance().getSystemConfigValue("VIDEO_PROBLEM"))){
            	Toast.makeText(VideoActivityNew.this, "视频录制异常,坐席视频录制出现异常,请稍后再试", Toast.LENGTH_LONG).show();
                mVideoSDK.TransBuffer(-1, ConfigManager.getInstance().getSystemConfigValue("VIDEO_PROBLEM").getBytes(), ConfigManager.getInstance().getSystemConfigValue("VIDEO_PROBLEM")
                        .getBytes().length);
                isFinish = true;
                finishVideo();
            }
            else
            {
                // Any unmatched text is reported as a failure, with the text attached.
                sendTextBroadcast(ConfigManager.getInstance().getSystemConfigValue("CHECK_FAILED"), data);
                // 消息含两个以上冒号分段时，回传前两段
                String[] split = data.split(":");
                // For example, "a:b:c" sends "a:b", while "a:b" has only two parts and sends
                // nothing.
                if (split != null && split.length > 2)
                {
                    String emailStatus = split[0] + ":" + split[1];
                    mVideoSDK.TransBuffer(-1, emailStatus.getBytes(), emailStatus.getBytes().length);
                }
                isFinish = true;
                finishVideo();
            }

        }

    }

    @Override
    public void OnAnyChatTransBufferEx(int dwUserid, byte[] buf, int len, int wParam, int lParam, int dwTaskId)
    {

    }

    @Override
    public void OnAnyChatSDKFilterData(byte[] buf, int len)
    {

    }

    @Override
    public void onClick(View v)
    {
        // Only btn_leave reacts; other clicks routed here, such as myView's, are ignored.
        if (v.getId() == R.id.btn_leave)
        {
            showLeaveVideoAlert();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed and asks for confirmation instead of closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            showLeaveVideoAlert();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 断开视频连接时弹出。
     */
    private void showLeaveVideoAlert()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定要挂断视频见证吗！");
        // Confirming calls leaveVideo; cancelling only dismisses the dialog.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                leaveVideo();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 用户主动离开视频，通知坐席关闭界面。
     */
    private void leaveVideo()
    {
        // Tells the room the user is leaving before the logout request and teardown.
        String content = ConfigManager.getInstance().getSystemConfigValue("USER_LEAVE_ROOM");
        mVideoSDK.TransBuffer(-1, content.getBytes(), content.getBytes().length);

        Parameter parameter = new Parameter();
        // mUserId is a String, so String.valueOf passes it through, and a missing extra becomes
        // the text "null".
        parameter.addParameter("user_id", String.valueOf(mUserId));
        parameter.addParameter("url", url);
        parameter.addParameter("jsessionid", jsessionid);
        // ext_type is forwarded only when the launching Intent carries it.
        if (getIntent().hasExtra("ext_type"))
        {
            parameter.addParameter("ext_type", getIntent().getStringExtra("ext_type"));
        }

        // The request is started and finishVideo follows at once, without waiting for the
        // response.
        startTask(new LogoutRequest(this, parameter));

        finishVideo();
    }

    /**
     * 关闭视频资源
     */
    private void finishVideo()
    {
        try
        {
            // Teardown order is timers, then room, then login, then SDK. Exceptions are swallowed
            // so that finish() always runs.
            mTimer.cancel();
            // After cancel, neither timer accepts new tasks, so this instance cannot restart its
            // polls.
            netTimer.cancel();
            mVideoSDK.LeaveRoom(-1);
            mVideoSDK.Logout();
            mVideoSDK.Release();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * setPackage limits delivery to this app's package; "data" carries the code and "message" the
     * text, along with the launching Intent's moduleName.
     */
    private void sendTextBroadcast(String type, String data)
    {
        Intent mIntent = new Intent("com.jalvirex.mobile.video");
        mIntent.setPackage(getPackageName());
        mIntent.putExtra("data", type);
        mIntent.putExtra("message", data);
        mIntent.putExtra("moduleName", getIntent().getStringExtra("moduleName"));
        sendBroadcast(mIntent);
    }

}
