/*
 * Shows a waiting screen while a customer's video-witness request waits in a server queue, then
 * hands off to AnyChatVideoWitnessActivityNew once an agent is in the video room. Polling starts
 * in onCreate: mHandler receives MSG_POLLING and calls sendApplyRequest while hasMatched is false.
 * onSendApplyResult updates the notice views from queue_location and calls postQueueRequest, which
 * schedules the next poll so that polls start about Pooling_Period apart. A matched response
 * supplies "ip:port:room", which drives the AnyChat callback chain: connect, then login, then
 * enter room, then gotoWitness with the first online user. Each stage reports a step through
 * recordVideoStepRequest, and every failure or exit path goes through finishWithVideo to tear down
 * the SDK session. The shared transformer carries user, room and seat data between the stages and
 * on to the next activity.
 */
package com.jalvirex.fxc.anychat.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.network.ResponseListener;
import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.android.dazhihui.R;
import com.jalvirex.fxc.anychat.constants.AnyChatConfigService;
import com.jalvirex.fxc.anychat.constants.AnyChatConstantSetting;
import com.jalvirex.fxc.anychat.requests.ApplyVideoRequest;
import com.jalvirex.fxc.anychat.requests.CancelQueueRequest;
import com.jalvirex.fxc.anychat.requests.RecordStepRequest;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.StatusBarUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AnyChatApplyWitnessActivityNew extends OpenAcBaseActivity implements AnyChatBaseEvent {

    /**
     * The Constant MSG_POLLING.
     */
    static final int MSG_POLLING = 51;
    /**
     * Sent with a WAIT_SEAT_TIMEOUT delay when the room is entered empty; removed when a user
     * joins, otherwise its arrival ends the screen.
     */
    static final int MSG_WAIT_SEAT_TIMEOUT = 52;

    /**
     * The Constant Pooling_Period.
     */
    static final long Pooling_Period = 4000;
    /**
     * Milliseconds to wait for the agent to join the room before giving up.
     */
    public static final int WAIT_SEAT_TIMEOUT = 21000;
    /**
     * Takes one %s, filled with the queue position.
     */
    private static String NOTICE_APPLY_POSITION = "您当前排在第%s位";
    /**
     * Set in enterRoom to the room number as a string and handed on to the witness activity in
     * gotoWitness.
     */
    private String customId;

    private TextView holdDown;
    private View ivBack;

    //等待动画
    private ImageView videoLoading;

    private TextView queueStateNotice;
    private TextView queueCountNotice;
    private TextView tvLoadingCount;
    private View loadingSeatsIcon;
    private View titleBar;

    private PowerManager.WakeLock wakeLock;
    /**
     * Extra request fields taken from the launching intent; may be null, so every use checks it
     * first.
     */
    private HashMap<String, String> queueParams;
    private int mSeatId = 0;

    private AnyChatCoreSDK mVideoSDK;

    /**
     * Becomes true once the server reports queue position 0; mHandler then ignores any poll that
     * was already scheduled, so no further apply request is sent.
     */
    boolean hasMatched = false;

    /**
     * staff_tips from the matching response, forwarded to the witness activity as the "staffTips"
     * extra.
     */
    private String mStaffTips;
    /**
     * Default label for the agent, replaced in initData when the transformer supplies one.
     */
    private String serviceTipName = "坐席";

    /**
     * Substitutes serviceTipName into the single %s of a template; for example, the template
     * "等待%s进入，请稍候..." becomes the same text with the agent label inserted where %s stood.
     */
    private String formatWithServiceTip(String s) {
        return String.format(s, serviceTipName);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme colour is applied to the title bar and the status bar only when non-empty;
        // Color.parseColor throws on a string it cannot parse.
        String mainColor = transformer.getMainColor();
        if (!TextUtils.isEmpty(mainColor)) {

            titleBar.setBackgroundColor(Color.parseColor(mainColor));
            StatusBarUtil.setTranslucentStatus(this);
            StatusBarUtil.setRootViewFitsSystemWindows(this, true);
            StatusBarUtil.setStatusBarColor(this, Color.parseColor(mainColor));

        }
        // Resets the match flag, then schedules the first poll.
        hasMatched = false;
        startPooling();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fxc_kh_v4_new_activity_apply_video;
    }

    @Override
    protected void findViews() {
        titleBar = findViewById(R.id.title);
        holdDown = findViewById(R.id.fxc_kh_two_way_hold_down);
        ivBack = findViewById(R.id.iv_back);
        queueStateNotice = findViewById(R.id.tv_witnessing_hint);
        queueCountNotice = findViewById(R.id.tv_queue_count_hint);
        tvLoadingCount = findViewById(R.id.tv_video_loading_count);
        this.loadingSeatsIcon = this.findViewById(R.id.tv_video_loading_seats);
        videoLoading = findViewById(R.id.iv_video_loading);
    }

    @Override
    protected void setListeners() {
        holdDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelQueueRequest();
                finishWithVideo();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelQueueRequest();
                finishWithVideo();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // The wake lock keeps the screen bright while waiting; it is created here, acquired in
        // onStart and released in onStop, so initData must run before onStart.
        PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        this.wakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, "SingleWayVideoActivity");
        // Unchecked cast of the serialized extra; the result is null when the intent carries no
        // such extra.
        queueParams = ((HashMap<String, String>) getIntent().getSerializableExtra("intent_all_params"));
        if (transformer.getServiceTipString() != null) {
            serviceTipName = transformer.getServiceTipString();
        }
        // Runs after serviceTipName is set, so the SDK is ready before any poll can reach the
        // connect stage.
        initSDK();
    }

    @Override
    protected void initViews() {
        queueStateNotice.setText(formatWithServiceTip("正在为您连接%s,请耐心等候..."));
        queueCountNotice.setVisibility(View.GONE);
        tvLoadingCount.setVisibility(View.GONE);
        loadingSeatsIcon.setVisibility(View.VISIBLE);
        // Rotates about the view's centre, one turn every 2000 ms, with -1 meaning repeat forever.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        rotate.setDuration(2000); //设置动画持续周期
        rotate.setRepeatCount(-1); //设置重复次数
        rotate.setFillAfter(true); //动画执行完后是否停留在执行完的状态
        rotate.setStartOffset(10); //执行前的等待时间

        videoLoading.setAnimation(rotate);
    }


    private void initSDK() {
        // Registers this activity as the SDK's base event receiver, so the connect, login and room
        // callbacks below arrive here.
        this.mVideoSDK = AnyChatCoreSDK.getInstance(this);
        mVideoSDK.SetBaseEvent(this);
        mVideoSDK.mSensorHelper.InitSensor(this);
        if (AnyChatConfigService.initConfig().useARMv6Lib != 0) {
            AnyChatCoreSDK.SetSDKOptionInt(17, 1);
        }
        mVideoSDK.InitSDK(Build.VERSION.SDK_INT, 0);

        if (!TextUtils.isEmpty(transformer.getAppId())) {
            AnyChatCoreSDK.SetSDKOptionString(0x12c, transformer.getAppId());
        }
        AnyChatConstantSetting.SDKOptionConfig();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the release in onStop.
        wakeLock.acquire();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void startPooling() {
        // First poll fires 200 ms after creation; later polls are scheduled by postQueueRequest.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                mHandler.sendEmptyMessage(MSG_POLLING);
            }
        }, 200);
    }

    /**
     * 发送申请到排队
     */
    public void sendApplyRequest() {
        MyLogger.e("asos", "发送见证请求");
        // queueParams is merged first, so the user_id, branch_id, user_name and biz_type values
        // set below overwrite matching keys from it. level and origin get defaults only when the
        // transformer's value is empty, and those defaults also overwrite any queueParams value.
        final HashMap<String, String> parameter = transformer.createParameterMap();
        if (queueParams != null) parameter.putAll(queueParams);
        if (!TextUtils.isEmpty(transformer.getUserId())) parameter.put("user_id", transformer.getUserId());
        if (!TextUtils.isEmpty(transformer.getOrgId())) parameter.put("branch_id", transformer.getOrgId());
        if (TextUtils.isEmpty(transformer.getLevel())) {
            parameter.put("level", "0");
        }
        if (!TextUtils.isEmpty(transformer.getUserName())) parameter.put("user_name", transformer.getUserName());
        if (TextUtils.isEmpty(transformer.getOrigin())) {
            parameter.put("origin", "1");
        }
        if (!TextUtils.isEmpty(transformer.getBizType())) parameter.put("biz_type", transformer.getBizType());

        // Start time for the round trip measured in onSendApplyResult, which sets the next poll
        // delay.
        requestTimeStamp = System.currentTimeMillis();
        startTask(new ApplyVideoRequest(parameter, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // A missing error_no reads as -1 and takes the generic error branch.
                int errorNo = jsonObject.optInt("error_no", -1);
                if (errorNo == 0) {
                    onSendApplyResult(jsonObject);
                } else if (-999 == errorNo) {
                    // On -999 the plugin manager's login-timeout hook is tried first with the
                    // request's "url" value; the local "not logged in" dialog appears only if that
                    // hook returns false.
                    if (!(TKOpenPluginManager._notifyLoginTimeout(AnyChatApplyWitnessActivityNew.this, parameter.get("url")))) {
                        showLogoutNoticeDialog(-999, "您还未登录");
                    }
                } else {
                    // Other server errors show error_info, or a default message, and close the
                    // screen; network failures below do the same.
                    String tips = jsonObject.optString("error_info", "501301:服务器异常了，请稍后重试！");
                    Common.tips(AnyChatApplyWitnessActivityNew.this, tips);
                    finish();
                }
            }

            @Override
            public void onErrorResponse(Exception e) {
                Common.tips(AnyChatApplyWitnessActivityNew.this, "网络异常了，请检查网络后重试！");
                finish();
            }
        }));
    }

    long requestTimeStamp;
    long responseTimeStamp;

    /**
     * Reads only the first element of "results"; a missing array or element throws JSONException,
     * which the catch turns into a tip and finish().
     */
    private void onSendApplyResult(JSONObject jsonObject) {

        responseTimeStamp = System.currentTimeMillis();
        long timeMills = responseTimeStamp - requestTimeStamp;
        MyLogger.e("asos", "当次请求耗时 ：" + timeMills + "ms");

        try {
            JSONObject resultObj = jsonObject.getJSONArray("results").getJSONObject(0);

            // Only the exact string "true" counts as staff present; any other value, including a
            // missing field, shows the busy text and keeps polling.
            String hasStaff = resultObj.optString("staff_exist", "false");
            if (hasStaff.equals("true")) {
                String queueLocation = resultObj.optString("queue_location");
                if (!TextUtils.isEmpty(queueLocation)) {

                    int queueLoc = Integer.parseInt(queueLocation);
                    // queue_location codes: -1 means waiting for agent confirmation, -999 means
                    // agent busy, 0 means matched, and any other number is a queue position. For
                    // example, "3" shows position 3 and polls again.
                    if (queueLoc == -1) { //坐席确认中
                        queueStateNotice.setText(formatWithServiceTip("正在等待%s确认,请稍候..."));
                        queueCountNotice.setVisibility(View.GONE);
                        tvLoadingCount.setVisibility(View.GONE);
                        loadingSeatsIcon.setVisibility(View.VISIBLE);
                        postQueueRequest(timeMills);
                    } else if (queueLoc == -999) { //坐席忙碌中
                        queueStateNotice.setText(formatWithServiceTip("%s忙碌中，请稍候..."));
                        queueCountNotice.setVisibility(View.GONE);
                        tvLoadingCount.setVisibility(View.GONE);
                        loadingSeatsIcon.setVisibility(View.VISIBLE);
                        postQueueRequest(timeMills);
                    } else if (queueLoc == 0) { //坐席已确认
                        hasMatched = true;
                        String roomInfo = resultObj.optString("server_roomNo", "0");
                        String staffTips = resultObj.optString("staff_tips");
                        // Expects "ip:port:room"; for example, "host:8906:1234" gives ip "host",
                        // port 8906 and room 1234. The default "0" splits into one part, so it
                        // takes the abort path.
                        final String[] roomInfoArr = roomInfo.split(":");
                        if (roomInfoArr.length < 3) {//for security.not crash!
                            recordVideoStepRequest("房间号解析异常!");
                            Common.tips(this, "房间号解析异常,请重新发起见证!");
                            finish();
                            return;
                        }
                        recordVideoStepRequest("1");
                        queueStateNotice.setText("正在进入视频房间，请稍候...");
                        queueCountNotice.setVisibility(View.GONE);
                        tvLoadingCount.setVisibility(View.GONE);
                        loadingSeatsIcon.setVisibility(View.VISIBLE);
                        String ip = roomInfoArr[0];
                        int port = Integer.valueOf(roomInfoArr[1]);
                        int roomName = Integer.valueOf(roomInfoArr[2]);
                        // Stored in the transformer because OnAnyChatLoginMessage reads it back
                        // later to enter the room.
                        transformer.setmRoomId(roomName);
                        mStaffTips = staffTips;
                        // Only starts the connection; login and room entry happen in the SDK
                        // callbacks.
                        connectServer(ip, port);
                        MyLogger.e("ip : " + ip + "port : " + port + "roomName : " + roomName);
                    } else { //在队列里
                        queueStateNotice.setText("正在排队中...");
                        queueCountNotice.setVisibility(View.VISIBLE);
                        tvLoadingCount.setVisibility(View.VISIBLE);
                        loadingSeatsIcon.setVisibility(View.GONE);
                        // The same position is shown both in the notice sentence and in the count
                        // view.
                        queueCountNotice.setText(String.format(NOTICE_APPLY_POSITION, String.valueOf(queueLoc)));
                        tvLoadingCount.setText(queueLoc + "");
                        //设置 轮询
                        postQueueRequest(timeMills);
                    }

                } else {
                    Common.tips(this, "排队数据异常，请重新发起见证！");
                    finish();
                }
            } else {
                queueStateNotice.setText(formatWithServiceTip("%s忙碌中，请稍等…"));
                queueCountNotice.setVisibility(View.GONE);
                tvLoadingCount.setVisibility(View.GONE);
                loadingSeatsIcon.setVisibility(View.VISIBLE);
                //设置 轮询
                postQueueRequest(timeMills);
            }


        } catch (JSONException e) {
            e.printStackTrace();
            Common.tips(this, "排队出现异常，请重新发起见证！");
            finish();
        }
    }


    private void postQueueRequest(long timeMills) {
        // Delay equals Pooling_Period minus the round trip. For example, a 1500 ms request waits
        // 2500 ms, so requests start 4000 ms apart. A round trip of 4000 ms or more, or a negative
        // one, polls at once.
        if (timeMills < Pooling_Period && timeMills >= 0) {
            final long delRemainingMills = Pooling_Period - timeMills;
            MyLogger.e("asos", "计算出当次排队时间间隔为：" + delRemainingMills);
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    mHandler.sendEmptyMessage(MSG_POLLING);
                }
            }, delRemainingMills);
        } else {
            MyLogger.e("asos", "无需间隔直接排队timeMills == " + timeMills);
            mHandler.sendEmptyMessage(MSG_POLLING);
        }
    }

    /**
     * 连接服务器
     */
    private void connectServer(String ip, int port) {
        mVideoSDK.Connect(ip, port);
    }

    /**
     * 进入房间
     */
    private void enterRoom(int roomId) {
        // Room 0 is treated as missing: only a toast is shown, and no room callback or timeout
        // follows from here.
        if (roomId == 0) {
            Toast.makeText(this, "房间号为空", Toast.LENGTH_SHORT).show();
        } else {
            customId = String.valueOf(roomId);
            this.mVideoSDK.EnterRoom(roomId, "0");
        }
    }


    /**
     * Takes the given user id as the agent seat and stores it with customId in the transformer
     * before launching the witness screen. It ends with plain finish(), so this path does not
     * leave the room or release the SDK.
     */
    private void gotoWitness(int userId) {
        mSeatId = userId;
        Intent intent = new Intent(this, AnyChatVideoWitnessActivityNew.class);
        transformer.setSeatId(mSeatId);
        transformer.setCustomId(customId);
        intent.putExtra("staffTips", mStaffTips);
        intent.putExtra(BaseConstant.INTENT_TRANS_PARAMS, transformer);
        startActivity(intent);
        finish();
    }

    /**
     * Tells the server to drop this customer from the queue; it runs before every user-initiated
     * exit. Unlike the apply request, queueParams is merged last here, so it overwrites user_id,
     * branch_id and biz_type, and biz_type defaults to "1". Server errors are only logged and
     * network errors are ignored.
     */
    public void cancelQueueRequest() {
        MyLogger.e("取消排队");
        HashMap<String, String> map = transformer.createParameterMap();
        map.put("user_id", transformer.getUserId());
        map.put("branch_id", transformer.getOrgId());
        if (!TextUtils.isEmpty(transformer.getBizType())) {
            map.put("biz_type", transformer.getBizType());
        } else {
            map.put("biz_type", "1");
        }
        if (queueParams != null) map.putAll(queueParams);
        startTask(new CancelQueueRequest(map, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                int errorNo = jsonObject.optInt("error_no", -1);
                String tips = jsonObject.optString("error_info", "501302:服务器异常了！");
                if (errorNo != 0) {
                    MyLogger.e(tips);
                }
            }

            @Override
            public void onErrorResponse(Exception e) {

            }
        }));
    }

    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {
        Log.e("asos", "OnAnyChatConnectMessage --- bSuccess == " + String.valueOf(bSuccess));


        // On a successful connection, logs in with "user" plus the user id; each outcome of the
        // connect stage reports its own step.
        if (bSuccess) {
            this.mVideoSDK.Login("user" + transformer.getUserId(), "123456");
            recordVideoStepRequest("4");
        } else {
            Common.tips(this, "连接视频服务器失败,请稍后重试!");

            recordVideoStepRequest("3");
            finishWithVideo();
        }
    }

    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
        Log.e("asos", "OnAnyChatLoginMessage --- dwUserId == " + dwUserId + " dwErrorCode == " + dwErrorCode);
        if (dwErrorCode == 0) {
            // Uses the room id stored by onSendApplyResult; the room result arrives in
            // OnAnyChatEnterRoomMessage.
            enterRoom(transformer.getmRoomId());
            recordVideoStepRequest("6");
        } else {
            Common.tips(this, "登录视频服务器失败,请稍后重试! dwErrorCode = " + dwErrorCode);
            recordVideoStepRequest("5");
            finishWithVideo();
        }
    }

    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
        Log.e("asos", "OnAnyChatEnterRoomMessage --- dwRoomId == " + dwRoomId + " dwErrorCode == " + dwErrorCode);
        if (dwErrorCode == 0) {
            // An empty list means the agent has not joined yet, so the wait timeout starts;
            // otherwise the first listed user is taken as the agent.
            int[] nOnLIneUsers = mVideoSDK.GetOnlineUser();
            Log.e("asos", "nOnLIneUsers.length :" + nOnLIneUsers.length);
            if (nOnLIneUsers.length == 0) {
                Log.e("asos", "nOnLIneUsers.length == 0, 等待坐席进入房间");

                queueStateNotice.setText(formatWithServiceTip("等待%s进入，请稍候..."));
                queueCountNotice.setVisibility(View.GONE);
                tvLoadingCount.setVisibility(View.GONE);
                loadingSeatsIcon.setVisibility(View.VISIBLE);

                mHandler.sendEmptyMessageDelayed(MSG_WAIT_SEAT_TIMEOUT, WAIT_SEAT_TIMEOUT);

            } else {
                gotoWitness(nOnLIneUsers[0]);
                recordVideoStepRequest("8");
            }

        } else {
            recordVideoStepRequest("7");
            Toast.makeText(this, "进入视频房间失败,请稍后重试! dwErrorCode = " + dwErrorCode, Toast.LENGTH_SHORT).show();
            finishWithVideo();
        }
    }

    private void finishWithVideo(){
        releaseVideo();
        finish();
    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
        Log.e("asos","OnAnyChatOnlineUserMessage --- dwUserNum == " + dwUserNum + " dwRoomId == " + dwRoomId);
    }

    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
        Log.e("asos","OnAnyChatUserAtRoomMessage --- dwUserId == " + dwUserId + " bEnter == " + bEnter);
        // A user leaving is treated as a lost connection and ends the screen.
        if (!bEnter) {
            Toast.makeText(AnyChatApplyWitnessActivityNew.this, "网络连接断开，请您重新发起视频见证", Toast.LENGTH_LONG).show();
            finishWithVideo();
            return;
        }
        // When a user joins, the pending wait timeout is cancelled before handing off, so it
        // cannot finish the next flow.
        int[] nOnLIneUsers = mVideoSDK.GetOnlineUser();
        if(nOnLIneUsers.length > 0){
            mHandler.removeMessages(MSG_WAIT_SEAT_TIMEOUT);
            gotoWitness(nOnLIneUsers[0]);
            recordVideoStepRequest("8");
        }
    }

    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
        // A closed link ends the screen with the same message as a user leaving.
        Toast.makeText(AnyChatApplyWitnessActivityNew.this, "网络连接断开，请您重新发起视频见证", Toast.LENGTH_LONG).show();
        finishWithVideo();
    }

    /**
     * Serialises polls and the seat timeout on the thread that created the activity; the posted
     * Runnables only forward MSG_POLLING into this switch.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_POLLING:
                    // Discards polls that were scheduled before the match arrived.
                    if (!hasMatched) {
                        sendApplyRequest();
                    }
                    break;
                case MSG_WAIT_SEAT_TIMEOUT:
                    Common.tips(AnyChatApplyWitnessActivityNew.this, formatWithServiceTip("%s未进入房间，请稍后再试"));
                    finishWithVideo();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Fire-and-forget report of a stage outcome to the server; both the response and any error are
     * ignored, so a failed report never blocks the flow.
     */
    public void recordVideoStepRequest(final String stepDesc) {
        final HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("user_id", transformer.getUserId());
        paramMap.put("branch_id", transformer.getOrgId());
        paramMap.put("biz_type", transformer.getBizType());
        paramMap.put("url", transformer.getUrl());
        paramMap.put("step_desc", stepDesc);

        startTask(new RecordStepRequest(paramMap, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
            }

            @Override
            public void onErrorResponse(Exception e) {
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyLogger.e(AnyChatApplyWitnessActivityNew.class.getSimpleName() + "  onDestroy()");
        // removeCallbacksAndMessages(null) also drops the delayed Runnables posted by startPooling
        // and postQueueRequest, so no apply request or timeout runs after destroy.
        mHandler.removeMessages(MSG_POLLING);
        mHandler.removeCallbacksAndMessages(null);
        if (mVideoSDK != null) {
            //使用事件释放方法
            try {
                // If removeEvent is not present on the SDK class at runtime, the NoSuchMethodError
                // falls back to clearing the base event listener.
                mVideoSDK.removeEvent(this);
            } catch (NoSuchMethodError e) {
                mVideoSDK.SetBaseEvent(null);
            }
        }
    }

    /**
     * 释放视频资源
     */
    private void releaseVideo() {

        // Leaves the room, logs out and releases the SDK, in that order; it is reached through
        // finishWithVideo on every failure and cancel path, but not on the hand-off in
        // gotoWitness.
        if (mVideoSDK != null) {
            mVideoSDK.LeaveRoom(-1);
            mVideoSDK.Logout();
            mVideoSDK.Release();
            MyLogger.e(AnyChatApplyWitnessActivityNew.class.getSimpleName() + "  mVideoSDK.Release()");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The Back key does the same as the hold-down and back buttons: it cancels the queue
        // entry, releases the video session and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelQueueRequest();
            finishWithVideo();
            result = true;

        } else {
            result = super.onKeyDown(keyCode, event);

        }

        return result;
    }
}
