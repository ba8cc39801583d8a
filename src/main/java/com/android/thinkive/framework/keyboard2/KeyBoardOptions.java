package com.android.thinkive.framework.keyboard2;

/** How a bound keyboard is shown: hasTopSwitchSysKeyboard adds a bar to switch to the system keyboard. */
public class KeyBoardOptions {
    public boolean hasTopSwitchSysKeyboard;
}
