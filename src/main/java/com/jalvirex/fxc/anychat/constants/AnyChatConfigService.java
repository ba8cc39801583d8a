package com.jalvirex.fxc.anychat.constants;

/** AnyChat client settings (defaults of the SDK). */
public class AnyChatConfigService {

    /** 1 = load the ARMv6 native library. */
    public int useARMv6Lib = 0;

    public static AnyChatConfigService initConfig() {
        return new AnyChatConfigService();
    }
}
