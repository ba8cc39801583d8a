/*
 * Stand-in for the vendor analytics SDK (com.jalvirex.analytics, "TkStatisticAgent"), which no
 * registry serves: the called members only. Events are kept in memory (logged), nothing is sent.
 */
package com.jalvirex.analytics.message;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;

/** H5 analytics message 50400: logged by the stand-in, answered as done. */
public class Message50400 implements IMessageHandler {
    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        android.util.Log.d("TkStatisticAgent", "50400 " + appMessage.getContent());
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
