/*
 * Runs the video stage of a witness. initData reads the seat id and registers this screen for the
 * SDK's base, text and transfer events, and initViews shows the seat's tips and opens audio and
 * video. Seat commands, the seat leaving, a lost link, the hang-up button and the screen's
 * destruction all end in endWitness. Its flag ensures a single report, teardown and finish.
 */
package com.jalvirex.fxc.anychat.activities;

import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.thinkive.framework.config.ConfigManager;
import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatTextMsgEvent;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.tools.MyLogger;

/**
 * The two-way video witness with the agent (seat) the queue (AnyChatApplyWitnessActivityNew)
 * found in the AnyChat room: the customer's camera and microphone are opened, the seat's video is
 * shown, the seat's words (staffTips, then its TEXT_MSG text messages) are shown. The seat ends the
 * witness with a command of tk_config.xml sent as a buffer; the result goes to H5 as message 60051
 * (postResultToH5) with videoFlag 0 passed (CHECK_SUCCESS), 1 failed (CHECK_FAILED), 2 rejected
 * (CHECK_REJECT), 3 ended for another reason (seat left / forced quit / network, camera or video
 * problem, link lost, customer hung up), and the screen closes.
 */
public class AnyChatVideoWitnessActivityNew extends OpenAcBaseActivity implements AnyChatBaseEvent,
        AnyChatTextMsgEvent, AnyChatTransDataEvent {

    public static final int VIDEO_FLAG_PASSED = 0;
    public static final int VIDEO_FLAG_FAILED = 1;
    public static final int VIDEO_FLAG_REJECTED = 2;
    public static final int VIDEO_FLAG_ENDED = 3;

    private SurfaceView mLocalView;
    private SurfaceView mRemoteView;
    private TextView mMessageView;
    private View mLeave;

    private AnyChatCoreSDK mVideoSDK;
    private int mSeatId;
    private boolean mFinished;

    @Override
    protected int getLayoutId() {
        return R.layout.fxc_kh_v3_new_video_chat;
    }

    @Override
    protected void findViews() {
        mLocalView = (SurfaceView) findViewById(R.id.sv_local);
        mRemoteView = (SurfaceView) findViewById(R.id.sv_remote);
        mMessageView = (TextView) findViewById(R.id.tv_text_msg);
        mLeave = findViewById(R.id.btn_leave);
    }

    @Override
    protected void initData() {
        super.initData();
        // Without a transformer the seat id is 0, which openVideo reads as no seat, so only the
        // local camera and microphone are opened.
        mSeatId = transformer == null ? 0 : transformer.getSeatId();
        mVideoSDK = AnyChatCoreSDK.getInstance(this);
        mVideoSDK.SetBaseEvent(this);
        mVideoSDK.SetTextMessageEvent(this);
        mVideoSDK.SetTransDataEvent(this);
    }

    @Override
    protected void initViews() {
        String staffTips = getIntent().getStringExtra("staffTips");
        // Empty or missing tips leave the layout's own text. Text messages are later appended
        // below whatever is shown.
        if (!TextUtils.isEmpty(staffTips)) {
            mMessageView.setText(staffTips);
        }
        // The leave control may not be a TextView in every layout, so its label is set only when
        // it is one.
        if (mLeave instanceof TextView) {
            ((TextView) mLeave).setText("挂断");
        }
        openVideo();
    }

    @Override
    protected void setListeners() {
        mLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The configured leave command is sent to the seat first so it learns the customer
                // hung up. With no value configured, the screen just ends with flag 3.
                String leave = ConfigManager.getInstance().getSystemConfigValue("USER_LEAVE_ROOM");
                if (!TextUtils.isEmpty(leave)) {
                    mVideoSDK.TransBuffer(mSeatId, leave.getBytes(), leave.getBytes().length);
                }
                endWitness(VIDEO_FLAG_ENDED, "用户挂断");
            }
        });
    }

    /** Opens the customer's camera and microphone and the seat's, and shows the seat's video. */
    private void openVideo() {
        // -1 addresses the local user, whose camera and microphone are switched on (1) before the
        // seat's.
        mVideoSDK.UserCameraControl(-1, 1);
        mVideoSDK.UserSpeakControl(-1, 1);
        if (mSeatId != 0) {
            mVideoSDK.UserCameraControl(mSeatId, 1);
            mVideoSDK.UserSpeakControl(mSeatId, 1);
            // The seat's stream is drawn into the remote surface by binding that surface to a
            // render slot and assigning the slot to the seat id.
            int index = mVideoSDK.mVideoHelper.bindVideo(mRemoteView.getHolder());
            mVideoSDK.mVideoHelper.SetVideoUser(index, mSeatId);
        }
        mLocalView.getHolder().setKeepScreenOn(true);
    }

    public int getSeatId() {
        return mSeatId;
    }

    /** Reports the result to H5 (60051), closes the video and the screen (once). */
    private void endWitness(int videoFlag, String reason) {
        // Several paths can end the witness in turn (a seat command, then its leaving, then
        // onDestroy), so only the first call reports and tears down.
        if (mFinished) {
            return;
        }
        mFinished = true;
        postResultToH5(videoFlag, reason);
        closeVideo();
        finish();
    }

    /**
     * Switches off the local camera and microphone (0), then leaves the room, logs out and
     * releases the SDK.
     */
    private void closeVideo() {
        if (mVideoSDK != null) {
            mVideoSDK.UserCameraControl(-1, 0);
            mVideoSDK.UserSpeakControl(-1, 0);
            mVideoSDK.LeaveRoom(-1);
            mVideoSDK.Logout();
            mVideoSDK.Release();
        }
    }

    private boolean matchesConfigValue(String data, String configName) {
        String code = ConfigManager.getInstance().getSystemConfigValue(configName);
        // An unset or empty config value never matches, so a blank command cannot end the witness.
        return !TextUtils.isEmpty(code) && code.equals(data);
    }

    @Override
    public void OnAnyChatTransBuffer(int dwUserid, byte[] buf, int len) {
        // The length is capped at the array size: len 12 with an 8-byte buffer reads 8 bytes. trim
        // drops padding around the command, and the bytes are decoded with the platform's default
        // charset.
        String data = new String(buf, 0, Math.min(len, buf.length)).trim();
        MyLogger.e("asos", "收到坐席指令：" + data);
        // Checked in order, and the first matching config value wins; unknown commands are only
        // logged.
        if (matchesConfigValue(data, "CHECK_SUCCESS")) {
            Toast.makeText(this, "见证成功", Toast.LENGTH_LONG).show();
            endWitness(VIDEO_FLAG_PASSED, "");
        } else if (matchesConfigValue(data, "CHECK_FAILED")) {
            endWitness(VIDEO_FLAG_FAILED, "见证失败");
        } else if (matchesConfigValue(data, "CHECK_REJECT")) {
            endWitness(VIDEO_FLAG_REJECTED, "见证被驳回");
        } else if (matchesConfigValue(data, "SEAT_FORCE_QUIT")) {
            String confirm = ConfigManager.getInstance().getSystemConfigValue("USER_CONFIRM_QUIT");
            // Before ending on a forced quit, the configured confirmation is sent as a text
            // message; this is skipped when it is not configured.
            if (!TextUtils.isEmpty(confirm)) {
                mVideoSDK.SendTextMessage(-1, 0, confirm);
            }
            endWitness(VIDEO_FLAG_ENDED, "坐席结束了见证");
        } else if (matchesConfigValue(data, "SEAT_LEAVE_ROOM")) {
            endWitness(VIDEO_FLAG_ENDED, "坐席离开了房间");
        } else if (matchesConfigValue(data, "NETWORK_PROBLEM")) {
            endWitness(VIDEO_FLAG_ENDED, "网络问题");
        } else if (matchesConfigValue(data, "CAMERA_REASON")) {
            endWitness(VIDEO_FLAG_ENDED, "摄像头问题");
        } else if (matchesConfigValue(data, "VIDEO_PROBLEM")) {
            endWitness(VIDEO_FLAG_ENDED, "视频问题");
        }
    }

    @Override
    public void OnAnyChatTextMessage(int dwFromUserid, int dwToUserid, boolean bSecret, String message) {
        String marker = ConfigManager.getInstance().getSystemConfigValue("TEXT_MSG");
        // Only messages starting with the TEXT_MSG marker are shown, with the marker removed: with
        // marker "T:", the text "T:hi" appends a new line "hi".
        if (message != null && !TextUtils.isEmpty(marker) && message.startsWith(marker)) {
            mMessageView.append("\n" + message.substring(marker.length()));
        }
    }

    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {
    }

    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
    }

    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
    }

    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
        // Only the seat leaving counts; other users entering or leaving are ignored.
        if (!bEnter && dwUserId == mSeatId) {
            endWitness(VIDEO_FLAG_ENDED, "坐席离开了房间");
        }
    }

    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
        Toast.makeText(this, "网络连接断开，请您重新发起视频见证", Toast.LENGTH_LONG).show();
        endWitness(VIDEO_FLAG_ENDED, "网络连接断开");
    }

    @Override
    public void OnAnyChatTransFile(int dwUserid, String filename, String tempfilepath, int filesize, int wParam, int lParam, int dwTaskId) {
    }

    @Override
    public void OnAnyChatTransBufferEx(int dwUserid, byte[] buf, int len, int wParam, int lParam, int dwTaskId) {
    }

    @Override
    public void OnAnyChatSDKFilterData(byte[] buf, int len) {
    }

    @Override
    protected void onDestroy() {
        // A rotation or other configuration change destroys the screen without ending the witness.
        // A real destroy ends it with flag 3 unless it has already ended.
        if (!isChangingConfigurations()) {
            endWitness(VIDEO_FLAG_ENDED, "用户挂断");
        }
        super.onDestroy();
        // Unhooking after super.onDestroy stops further SDK callbacks from reaching this destroyed
        // screen.
        if (mVideoSDK != null) {
            mVideoSDK.removeEvent(this);
        }
    }
}
