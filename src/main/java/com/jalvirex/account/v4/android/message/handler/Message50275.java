/*
 * Handles an app message that asks to play a video: it reads the title, the media URL and two
 * display flags from the message content, starts VideoPlayerActivity with them as extras, and
 * returns a framework reply. Code 1 only means the activity was started, not that playback
 * succeeded.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.account.v4.android.ui.VideoPlayerActivity;

import org.json.JSONObject;

/**
 * 播放视频文件
 */
public class Message50275 implements IMessageHandler {
    /**
     * Holds the context of the latest call and is overwritten on every message.
     */
    Activity mMainActivity;

    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        // The caller's context must be an Activity; any other Context throws ClassCastException
        // here.
        mMainActivity = (Activity) context;
        String result;
        JSONObject content = appMessage.getContent();
        String title = content.optString("title");
        //视频文件地址
        String mediaUrl = content.optString("mediaUrl");
        //视频播放完成后是否自动关闭
        int isAutoClose = content.optInt("isAutoClose",1);
        //是否隐藏进度条
        int isHiddenProgress = content.optInt("isHiddenProgress",0);
        // modelName is optional, so an absent key passes an empty string to the player.
        String modelName = content.optString("modelName");

        // optString yields an empty string for a missing key, so an absent title or URL both land
        // here with error -5027501, although its text mentions only the URL.
        if(mediaUrl.isEmpty() || title.isEmpty()){
            result = MessageManager.getInstance(context).buildMessageReturn(-5027501, "视频文件地址不能为空", null);
        }else{
            Intent intent = new Intent(mMainActivity, VideoPlayerActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("mediaUrl", mediaUrl);
            intent.putExtra("isAutoClose", isAutoClose);
            intent.putExtra("isHiddenProgress", isHiddenProgress);
            intent.putExtra("modelName", modelName);
            mMainActivity.startActivity(intent);
            result = MessageManager.getInstance(context).buildMessageReturn(1, null, null);
        }
        return result;
    }
}
