package com.android.thinkive.framework.module;

import com.android.thinkive.framework.message.AppMessage;

/** A module that receives messages by name. */
public interface IModule {
    String onMessageReceive(AppMessage message);

    void onModuleMessage(ModuleMessage moduleMessage);
}
