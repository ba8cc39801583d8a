package com.jalvirex.fxc.anychat.constants;

import com.bairuitech.anychat.AnyChatCoreSDK;

/** The SDK options the witness sets after InitSDK: video capture driver and rendering. */
public class AnyChatConstantSetting {

    /** BRAC_SO_LOCALVIDEO_CAPDRIVER */
    public static final int SO_LOCALVIDEO_CAPDRIVER = 83;
    /** BRAC_SO_VIDEOSHOW_DRIVERCTRL */
    public static final int SO_VIDEOSHOW_DRIVERCTRL = 95;

    /** Java camera capture (driver 3) and Java video rendering (5). */
    public static void SDKOptionConfig() {
        AnyChatCoreSDK.SetSDKOptionInt(SO_VIDEOSHOW_DRIVERCTRL, 3);
        AnyChatCoreSDK.SetSDKOptionInt(SO_LOCALVIDEO_CAPDRIVER, 5);
    }
}
