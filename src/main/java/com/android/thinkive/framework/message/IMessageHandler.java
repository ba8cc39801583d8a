package com.android.thinkive.framework.message;

import android.content.Context;

/** Handles one H5/native message id; answers the JSON return string. */
public interface IMessageHandler {
    String handlerMessage(Context context, AppMessage appMessage);
}
