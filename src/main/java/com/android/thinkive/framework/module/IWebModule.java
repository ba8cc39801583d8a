package com.android.thinkive.framework.module;

import com.android.thinkive.framework.message.AppMessage;

/** A module backed by an H5 page: messages to it are passed on to the page. */
public interface IWebModule extends IModule {
    void sendMessageByWebModule(AppMessage message);
}
