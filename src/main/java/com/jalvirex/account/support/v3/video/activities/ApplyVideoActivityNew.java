/*
 * Runs the waiting screen of a video witness request: it keeps the screen bright, sets up the
 * AnyChat helper and polls the server through three daemon timers. Each timer task only posts a
 * message code to a main-thread Handler, which then builds a Parameter and starts the matching
 * request with startTask. Staff polling starts in onCreate, while queue counting, acceptance
 * polling, fetching the server config and connectServer are public entry points not triggered
 * anywhere in this class. The flags isStaffTask, isQueryQueue and isTaskScheduled stop a timer
 * from being scheduled twice and tell timerCancel which ones to stop. Room entry ends either in
 * VideoActivityNew or in finishing with an error report.
 */
package com.jalvirex.account.support.v3.video.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.compatible.Parameter;
import com.jalvirex.account.support.v3.account.activitys.OpenAcBaseActivity;
import com.jalvirex.account.support.v3.account.base.JalvirexVideoPlugin;
import com.jalvirex.fxc.anychat.AnychatVideoHelper;
import com.jalvirex.fxc.anychat.EnterRoomEventListener;
import com.jalvirex.fxc.anychat.constants.VideoWitnessOption;
import com.jalvirex.account.support.v3.video.requests.ApplyVideoRequest;
import com.jalvirex.account.support.v3.video.requests.CancelQueueRequest;
import com.jalvirex.account.support.v3.video.requests.CheckApplyAcceptedRequest;
import com.jalvirex.account.support.v3.video.requests.GetServerConfigRequest;
import com.jalvirex.account.support.v3.video.requests.GetStaffRequest;
import com.jalvirex.account.support.v3.video.requests.QueryQueueCountRequest;
import com.android.dazhihui.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 发起并申请视频见证页面
 */
public class ApplyVideoActivityNew extends OpenAcBaseActivity {

    /**
     * Message codes posted to mHandler; each selects one branch of handleMessage. Nothing in this
     * class posts MSG_GET_ROOM, so it arrives through the handler that getmHandler returns.
     */
    public static final int MSG_GET_ROOM = 0x001; // 访问视频服务器的连接信息
    public static final int MSG_POLLING = 0x002; // 轮询的结果响应
    public static final int MSG_QUERY_QUEUE = 0x003; //查询排队的响应事件
    public static final int MSG_GET_STAFF = 0x004; // 请求获取坐席信息

    /**
     * The "0" and "" defaults are replaced in onCreate by intent extras, and getStringExtra gives
     * null when an extra is missing.
     */
    private String mUserId = "0";
    private int mSeatId = 0;
    private String mOrgId = "0";
    private String mUserName = "";
    /**
     * Static so other classes can read the session values; each onCreate overwrites them, and
     * every request here sends jsessionid and url.
     */
    public static String jsessionid; // session id
    public static String url; // cookie 地址
    public static String netWorkStatus;//网络状态
    public static ApplyVideoActivityNew applyVideoActivity; // 静态实例，在onCreate中赋值，供外部获取当前页面

    private Handler mHandler; // 处理任务线程的handler对象

    /**
     * mTimer and staffTimer start as unused daemon timers and are replaced with fresh ones when
     * scheduled, because a cancelled java.util.Timer throws IllegalStateException on any new
     * schedule.
     */
    private Timer mTimer = new Timer(true); // 轮询定时器
    private Timer staffTimer = new Timer(true);
    /**
     * Stays null until startQueryQueue runs, which is why MSG_GET_ROOM checks it before
     * cancelling.
     */
    private Timer mQueueTimer; // 查询排队定时器

    private TimerTask mTimerTask, mQueryQueueTask, mGetStaffTask; // 轮询任务

    /**
     * Each flag is true while its timer is scheduled; timerCancel clears the ones it stops.
     */
    private boolean isTaskScheduled = false; // 轮询任务是否已经分派
    /**
     * Once set to true from outside this class, the MSG_POLLING ticks stop sending acceptance
     * checks even though the timer keeps firing.
     */
    private boolean isPollingSuccess = false; // 轮询的结果是否成功
    private boolean isQueryQueue = false; // 是否在执行查询排队的任务
    private boolean isStaffTask = false;//是否在执行获取坐席任务

    private Dialog noticeDialog;

    PowerManager.WakeLock wakeLock = null;

    /**
     * For example, "123-456" gives the customer ID "123" in connectServer.
     */
    private String mRoomName; // 视频房间号，以“-”分隔，首段为客户ID
    /**
     * The same instance goes to the helper in initSDK with only the appId, and connectServer fills
     * in the address, port, room and login before entering the room.
     */
    private final VideoWitnessOption mVideoOption = new VideoWitnessOption(); // AnyChat server, room and login of this witness
    public TextView mQueueCount, witnessingHint, tvLoadingCount; // 排队数目显示和见证提示文字
    private Button mApplyVideo; // 重新申请按钮
    private ImageView videoLoading;//动画视图
    public String applyFlag = "0";
    private String user_type; // 用户类型
    private String custId; // 客户ID

    /**
     * 传递给视频页面的显示配置
     */
    private String isHiddenServiceName;
    private String isHiddenCleanTip;
    private String isHiddenUpDown;
    private String securitiesName;
    private String videoNotice;
    private String moduleName;

    public View loadingSeatsIcon;//坐席加载动画
    public boolean ifQuerySeat;
    public boolean ifCheckApplyShow;
    public boolean ifGetStaffShow;
    public boolean ifQueryQueueShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The static instance is set before anything else so that getInstance works from the first
        // line of setup.
        applyVideoActivity = this;
        setContentView(R.layout.fxc_kh_v3_new_activity_apply_video);

        // 保持屏幕常亮
        PowerManager pMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Only created here; onResume acquires it and onPause releases it, so the screen is held
        // bright only while the page is in front. ON_AFTER_RELEASE keeps the screen on a little
        // longer after each release.
        wakeLock = pMgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, "ApplyVideoActivity");

        // 初始化SDK
        initSDK();

        // These extras must be read before the first request, because getStaff in this method
        // already sends mOrgId, jsessionid and url.
        mUserId = getIntent().getStringExtra("user_id");
        mOrgId = getIntent().getStringExtra("org_id");
        mUserName = getIntent().getStringExtra("user_name");
        jsessionid = getIntent().getStringExtra("jsessionid");
        url = getIntent().getStringExtra("url");

        videoNotice = getIntent().getStringExtra("videoNotice");
        securitiesName = getIntent().getStringExtra("securitiesName");
        moduleName = getIntent().getStringExtra("moduleName");
        netWorkStatus = getIntent().getStringExtra("netWorkStatus");

        // Left null when the extra is absent, and the TextUtils.isEmpty checks then leave
        // user_type out of the requests.
        if(getIntent().hasExtra("user_type")) {
            user_type = getIntent().getStringExtra("user_type");
        }

        isHiddenServiceName = getIntent().getStringExtra("isHiddenServiceName");
        isHiddenCleanTip = getIntent().getStringExtra("isHiddenCleanTip");
        isHiddenUpDown = getIntent().getStringExtra("isHiddenUpDown");

        // Created in onCreate on the main thread, so this Handler runs on the main looper. Timer
        // threads post here so that requests and UI changes all happen on the main thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_GET_ROOM:
                    {
                        // Tasks and the queue timer may not exist yet when polling never started,
                        // so the cancels sit in a try/catch. Cancelling a Timer also drops its
                        // scheduled tasks.
                        try{
                            mTimer.cancel();
                            if (mQueueTimer != null) {
                                mQueueTimer.cancel();
                            }
                            mQueryQueueTask.cancel();
                            mTimerTask.cancel();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        // With acceptance polling and queue counting stopped, this asks for the
                        // video server settings.
                        getServerConfig();
                    }
                    break;
                    case MSG_POLLING:
                    {
                        // Skips the check once a success has been recorded, so a late timer tick
                        // sends nothing.
                        if (!isPollingSuccess()) {
                            checkIfRequestAccepted();
                        }
                    }
                    break;
                    case MSG_QUERY_QUEUE:
                        queryQueueCount();
                        break;
                    case MSG_GET_STAFF:
                        // No break here; control falls into default, which only breaks, so nothing
                        // more happens.
                        getStaff();
                    default:
                        break;
                }
            }
        };

        mQueueCount = (TextView) findViewById(R.id.tv_queue_count_hint);
        mApplyVideo = (Button) findViewById(R.id.btn_apply_video);
        witnessingHint = (TextView) findViewById(R.id.tv_witnessing_hint);
        videoLoading = (ImageView) findViewById(R.id.iv_video_loading);
        tvLoadingCount = (TextView) findViewById(R.id.tv_video_loading_count);
        loadingSeatsIcon = (View) findViewById(R.id.tv_video_loading_seats);


        // Retrying does the same as the back key: it leaves the queue on the server, releases the
        // video and closes this page.
        mApplyVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 重新申请视频见证
                cancelQueueRequest();
                finishWithVideo(true);
            }
        });

        // One staff request goes out right away, and queryStaff then repeats it every 4 s starting
        // with no delay.
        getStaff();
        queryStaff();
        // Both flags start false so that startPolling can schedule its timer the first time it is
        // called.
        setPollingSuccess(false); // 初始化轮询标志位
        setTaskScheduled(false);



        //发起申请后进入此页面添加动画
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);//以自身中心旋转
        // Linear interpolation keeps the speed constant: one full turn every 2000 ms, repeated
        // without end, pivoting on the view's center.
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(2000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setFillAfter(true);
        animation.setStartOffset(10);
        // setAnimation only attaches the animation, which then runs when the view is drawn.
        // onDestroy clears it.
        videoLoading.setAnimation(animation);
    }

    @Override
    protected String getCookieUrl() {
        // Reads the extra each time instead of the static url, which another instance may have
        // overwritten.
        return getIntent().getStringExtra("url");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each acquire here is matched by the release in onPause, so the lock's reference count
        // stays balanced across resume and pause cycles.
        wakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The lock is created in onCreate before onResume runs, so this check only matters if
        // creation failed.
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    public static ApplyVideoActivityNew getInstance() { // 获取类实例

        // The same as returning the field: null before onCreate and after this instance's
        // onDestroy.
        return applyVideoActivity != null ? applyVideoActivity : null;
    }

    /**
     * 初始化AnyChat SDK
     */
    private void initSDK() {
        // The appId must be set before initSDK, because the option object is handed to the helper
        // at that point.
        mVideoOption.setAppId(getIntent().getStringExtra("appId"));
        AnychatVideoHelper.getInstance().initSDK(this, mVideoOption);
    }

    /**
     * 启动轮询
     */
    public void startPolling() {
        Log.i("","开始轮询");
        // Calling it again while scheduled does nothing, so there is only one polling timer until
        // timerCancel clears the flag.
        if (!isTaskScheduled) {
            mTimer = new Timer(true);
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_POLLING);
                    }
                }
            };
            // A delay of 0 and a period of 4000 ms mean the first acceptance check fires at once,
            // then one every 4 s.
            mTimer.schedule(mTimerTask, 0, 4000);
            isTaskScheduled = true;
        }
    }

    /**
     * 启动查询排队
     */
    public void startQueryQueue() {
        Log.i("","查询排队");
        // Same guard as startPolling, using isQueryQueue.
        if (!isQueryQueue) {
            mQueueTimer = new Timer(true);
            mQueryQueueTask = new TimerTask() {
                @Override
                public void run() {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_QUERY_QUEUE);
                    }
                }
            };
            // The first queue count is requested at once, then one every 4 s.
            mQueueTimer.schedule(mQueryQueueTask, 0, 4000);
            isQueryQueue = true;
        }
    }

    private void getStaff() {

        Parameter paramter = new Parameter();
        // The org ID is sent under the key branch_no for this request, but as org_id for the queue
        // requests.
        paramter.addParameter("branch_no", String.valueOf(mOrgId));
        paramter.addParameter("jsessionid", jsessionid);
        paramter.addParameter("url", url);

        // ext_type is forwarded only when the launching intent carries it; every request here
        // except cancelQueueRequest follows this pattern.
        if (getIntent().hasExtra("ext_type")) {
            paramter.addParameter("ext_type", getIntent().getStringExtra("ext_type"));
        }

        GetStaffRequest getStaffRequest = new GetStaffRequest(this, paramter);
        startTask(getStaffRequest);
    }

    /**
     * 查询排队数目
     */
    private void queryQueueCount() {

        Parameter paramter = new Parameter();
        paramter.addParameter("org_id", String.valueOf(mOrgId));
        paramter.addParameter("user_id", String.valueOf(mUserId));
        paramter.addParameter("jsessionid", jsessionid);
        paramter.addParameter("url", url);

        if (getIntent().hasExtra("ext_type")) {
            paramter.addParameter("ext_type", getIntent().getStringExtra("ext_type"));
        }

        QueryQueueCountRequest queryQueueCountRequest = new QueryQueueCountRequest(this, paramter);
        startTask(queryQueueCountRequest);
    }

    /**
     * 发起视频见证请求
     */
    public void sendApplyRequest() {
        // 构造视频请求参数
        Parameter paramter = new Parameter();
        // level is always "1" and origin always "android" for requests from this page.
        paramter.addParameter("user_id", mUserId);
        paramter.addParameter("nick_name", mUserName);
        paramter.addParameter("org_id", mOrgId);
        paramter.addParameter("level", "1");
        paramter.addParameter("origin", "android");

        if (!TextUtils.isEmpty(user_type)) {
            paramter.addParameter("user_type", user_type);
        }
        paramter.addParameter("jsessionid", jsessionid);
        paramter.addParameter("url", url);
        if (getIntent().hasExtra("ext_type")) {
            paramter.addParameter("ext_type", getIntent().getStringExtra("ext_type"));
        }
        ApplyVideoRequest applyVideoRequest = new ApplyVideoRequest(this, paramter);
        startTask(applyVideoRequest);
    }

    /**
     * 检查视频申请是否已被受理
     */
    private void checkIfRequestAccepted() {

        // The applicant is identified by user_id only; org_id is not sent with this check.
        Parameter paramter = new Parameter();
        paramter.addParameter("user_id", mUserId);
        paramter.addParameter("jsessionid", jsessionid);
        paramter.addParameter("url", url);
        if (getIntent().hasExtra("ext_type")) {
            paramter.addParameter("ext_type", getIntent().getStringExtra("ext_type"));
        }

        CheckApplyAcceptedRequest checkApplyAcceptedRequest = new CheckApplyAcceptedRequest(this, paramter);
        startTask(checkApplyAcceptedRequest);
    }

    /**
     * 轮询的结果响应，获取视频服务器的相关信息
     */
    private void getServerConfig() {

        Parameter paramter = new Parameter();
        // user_type is included only when non-empty, just as in sendApplyRequest.
        paramter.addParameter("user_id", mUserId);

        if (!TextUtils.isEmpty(user_type)) {
            paramter.addParameter("user_type", user_type);
        }

        paramter.addParameter("jsessionid", jsessionid);
        paramter.addParameter("url", url);
        if (getIntent().hasExtra("ext_type")) {
            paramter.addParameter("ext_type", getIntent().getStringExtra("ext_type"));
        }

        GetServerConfigRequest getServerConfigRequest = new GetServerConfigRequest(this, paramter);
        startTask(getServerConfigRequest);
    }

    /**
     * 连接视频服务器
     *
     * @param svr_addr
     * @param svr_port
     */
    public void connectServer(String svr_addr, int svr_port) {
        // The fields are checked in order; the first empty one shows a toast and returns without
        // touching the helper.
        if (TextUtils.isEmpty(svr_addr)) {
            Toast.makeText(this, "视频服务器IP不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(mRoomName)) {
            Toast.makeText(this, "视频房间号不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(mUserId)) {
            Toast.makeText(this, "视频用户ID不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // Only the text before the first "-" is kept; a room name with no "-" gives the whole
            // name.
            custId  = mRoomName.split("-")[0];//获取客户ID
            Log.e("connectServer", "connectServer");
            // The listener is set before startEnterRoom so that callbacks from this entry attempt
            // reach this page.
            AnychatVideoHelper.getInstance().setEnterRoomEventListener(enterRoomListener);
            mVideoOption.setVideoIp(svr_addr);
            mVideoOption.setVideoPort(svr_port);
            mVideoOption.setRoomName(mRoomName);
            mVideoOption.setLoginName(mUserId);
            AnychatVideoHelper.getInstance().startEnterRoom();
        }
    }

    public Handler getmHandler() {
        return mHandler;
    }

    public Button getmApplyVideo() {
        return mApplyVideo;
    }

    public boolean isQueryQueue() {
        return isQueryQueue;
    }

    public void setQueryQueue(boolean isQueryQueue) {
        this.isQueryQueue = isQueryQueue;
    }

    public boolean isTaskScheduled() {
        return isTaskScheduled;
    }

    public void setTaskScheduled(boolean isTaskScheduled) {
        this.isTaskScheduled = isTaskScheduled;
    }

    public boolean isPollingSuccess() {
        return isPollingSuccess;
    }

    public void setPollingSuccess(boolean isPollingSuccess) {
        this.isPollingSuccess = isPollingSuccess;
    }

    public void setmRoomName(String roomName) {
        this.mRoomName = roomName;
    }

    /**
     * isRelease is false only in onEnterRoomSuccess; the back key, the retry button, the notice
     * dialog and every failure callback pass true.
     */
    public void finishWithVideo(boolean isRelease) {
        AnychatVideoHelper.getInstance().releaseVideo(isRelease);
        // Detaching the listener keeps later room events from reaching this finished page.
        AnychatVideoHelper.getInstance().setEnterRoomEventListener(null);
        finish();
    }

    /**
     * Receives the results of startEnterRoom: success hands the session over, and each failure
     * closes this page and reports a message.
     */
    EnterRoomEventListener enterRoomListener = new EnterRoomEventListener() {
        // The seat's leave, text and buffer messages only matter in the video screen.
        @Override
        public void onUserLeaveRoom(boolean inService) {
        }

        @Override
        public void onTextMessage(String message) {
        }

        @Override
        public void onTransMessage(String message) {
        }

        @Override
        public void onWaitingSeatEnterRoom(int countDown) {
            // A long toast shows on each waiting callback; countDown is not used.
            Toast.makeText(ApplyVideoActivityNew.this, "正在等待坐席确认，请稍等...", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onEnterRoomSuccess(int userId) {
            // The seat's AnyChat userId goes to VideoActivityNew as the int extra "user_id", while
            // the applicant's ID goes as "mUserId".
            mSeatId = userId;
            Intent intent = new Intent(ApplyVideoActivityNew.this, VideoActivityNew.class);
            intent.putExtra("user_id", mSeatId);
            intent.putExtra("mUserId", mUserId);
            intent.putExtra("netWorkStatus", netWorkStatus);
            intent.putExtra("custId", custId);
            intent.putExtra("url", url);
            intent.putExtra("jsessionid", jsessionid);
            intent.putExtra("isShowOccupationNumber", getIntent().getStringExtra("isShowOccupationNumber"));

            // 传递显示配置
            intent.putExtra("isHiddenServiceName", isHiddenServiceName);
            intent.putExtra("isHiddenCleanTip", isHiddenCleanTip);
            intent.putExtra("isHiddenUpDown", isHiddenUpDown);
            intent.putExtra("securitiesName", securitiesName);
            intent.putExtra("videoNotice", videoNotice);
            intent.putExtra("moduleName", moduleName);

            if(getIntent().hasExtra("ext_type")){
                intent.putExtra("ext_type", getIntent().getStringExtra("ext_type"));
            }
            startActivity(intent);
            // Finishing after startActivity hands the room to VideoActivityNew, passing false to
            // releaseVideo.
            finishWithVideo(false);
        }

        @Override
        public void onConnectClose(int errorCode) {
            // The bracketed number tells the failures apart: [1] connect failed, [2] login failed,
            // [3] room entry failed, [4] connection closed.
            finishWithVideo(true);
            // A registered plugin callback receives the error instead of a toast; otherwise the
            // toast uses this activity's context even though finish was already called.
            if (JalvirexVideoPlugin.getInstance().getVideoCallback() != null) {
                JalvirexVideoPlugin.getInstance().getVideoCallback().onError("[4]视频连接失败，请您重新发起视频见证！");
            } else {
                Toast.makeText(ApplyVideoActivityNew.this, "[4]视频连接失败，请您重新发起视频见证！", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onConnectFailed() {
            finishWithVideo(true);
            if (JalvirexVideoPlugin.getInstance().getVideoCallback() != null) {
                JalvirexVideoPlugin.getInstance().getVideoCallback().onError("[1]视频连接失败，请您重新发起视频见证");
            } else {
                Toast.makeText(ApplyVideoActivityNew.this, "[1]视频连接失败，请您重新发起视频见证", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onLoginFailed() {
            finishWithVideo(true);
            if (JalvirexVideoPlugin.getInstance().getVideoCallback() != null) {
                JalvirexVideoPlugin.getInstance().getVideoCallback().onError("[2]视频连接失败，请您重新发起视频见证！");
            } else {
                Toast.makeText(ApplyVideoActivityNew.this, "[2]视频连接失败，请您重新发起视频见证！", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onEnterRoomFailed() {
            finishWithVideo(true);
            if (JalvirexVideoPlugin.getInstance().getVideoCallback() != null) {
                JalvirexVideoPlugin.getInstance().getVideoCallback().onError("[3]视频连接失败，请您重新发起视频见证！");
            } else {
                Toast.makeText(ApplyVideoActivityNew.this, "[3]视频连接失败，请您重新发起视频见证！", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onWaitingSeatTimeout() {
            // Waiting for a seat timed out; there is no numeric prefix, and the message says all
            // seats are busy.
            finishWithVideo(true);
            if (JalvirexVideoPlugin.getInstance().getVideoCallback() != null) {
                JalvirexVideoPlugin.getInstance().getVideoCallback().onError("坐席繁忙，请您重新发起视频见证！");
            } else {
                Toast.makeText(ApplyVideoActivityNew.this, "坐席繁忙，请您重新发起视频见证！", Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        /**销毁的时候取消定时任务并清除动画**/
        timerCancel();
        videoLoading.clearAnimation();
        // The static reference is cleared only if it still points here, so a newer instance set by
        // its own onCreate is kept.
        if (applyVideoActivity == this) {
            applyVideoActivity = null;
        }
    };

    /**
     * 关闭定时任务**/
    public void timerCancel(){
        try {
            // Each timer is stopped only if its flag is set, since its task field may still be
            // null otherwise; any exception is logged and the remaining cancels are skipped.
            if(isStaffTask){
                staffTimer.cancel();
                mGetStaffTask.cancel();
                isStaffTask = false;
            }
            if(isQueryQueue){
                mQueueTimer.cancel();
                mQueryQueueTask.cancel();
                isQueryQueue = false;
            }
            if(isTaskScheduled){
                mTimer.cancel();
                mTimerTask.cancel();
                isTaskScheduled = false;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    };

    /**
     * 在主线程执行空任务**/
    public  void notifyThread(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    };

    /**
     * 重置状态（当前无操作）**/
    public void resetStatus() {


    }

    /**
     * Description:定时查询坐席
     */
    public void queryStaff() {
        // A new Timer is created on each start because timerCancel may have cancelled the old one,
        // and cancelled timers refuse new tasks.
        if (!isStaffTask) {
            mGetStaffTask = new TimerTask() {
                @Override
                public void run() {
                    Log.i("", "查询坐席");
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_GET_STAFF);
                    }
                }
            };
            staffTimer = new Timer(true);
            // The first staff query is posted at once, then one every 4 s.
            staffTimer.schedule(mGetStaffTask, 0, 4000);
            isStaffTask = true;
        }
    }

    /**
     * 监听返回按钮,点击返回按钮释放视频
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed (true), so the default back handling never runs; all other keys
        // go to the superclass.
        boolean result = true;//默认返回true
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelQueueRequest();
            // 返回重置视频见证申请
            finishWithVideo(true);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 取消排队的请求
     */
    public void cancelQueueRequest() {
        Log.e("anyChat", "取消排队");
        Parameter param = new Parameter();

        // Unlike the other requests, no ext_type is added here.
        param.addParameter("user_id", String.valueOf(mUserId));
        param.addParameter("org_id", String.valueOf(mOrgId));
        param.addParameter("jsessionid", jsessionid);
        param.addParameter("url", url);

        CancelQueueRequest cancelQueueRequest = new CancelQueueRequest(this, param);
        startTask(cancelQueueRequest);
    }

    /**
     * 显示需要重新登录的提示框
     */
    public void showNoticeDialog() {
        // Shown when the session has expired; pressing OK releases the video and closes the page.
        AlertDialog.Builder builder = new AlertDialog.Builder(ApplyVideoActivityNew.this);
        builder.setTitle("提示");
        builder.setMessage("因为客户端长时间没有操作，您需要重新登陆！");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finishWithVideo(true);
            }
        });
        // The dialog is kept in noticeDialog after it is shown.
        noticeDialog = builder.create();
        noticeDialog.show();
    }
}
