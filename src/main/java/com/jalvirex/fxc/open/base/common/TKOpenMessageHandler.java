package com.jalvirex.fxc.open.base.common;

import android.content.Context;

import com.android.thinkive.framework.fragment.BaseWebFragment;
import com.android.thinkive.framework.message.AppMessage;

/** The host app's handler of H5 messages the plug-in does not handle; null = not handled. */
public interface TKOpenMessageHandler {
    String handlerMessage(Context context, AppMessage appMessage, BaseWebFragment fragment);
}
