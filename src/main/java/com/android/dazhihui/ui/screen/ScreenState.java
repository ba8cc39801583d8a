package com.android.dazhihui.ui.screen;

import com.android.dazhihui.ServerConnectionManager;

/**
 * Colour theme (look) of the screens: BLACK (dark) or WHITE (light).
 * The current theme is held by ServerConnectionManager (colorTheme); its code is the value
 * ServerConnectionManager.applyColorTheme(int) reads: 0 = BLACK, 1 = WHITE.
 */
public enum ScreenState {
    BLACK(0),
    WHITE(1);

    private final int screenCode;

    ScreenState(int screenCode) {
        this.screenCode = screenCode;
    }

    /**
     * The theme the screens show now.
     */
    public static ScreenState getInstance() {
        ScreenState current = ServerConnectionManager.getInstance().getColorTheme();
        return current == null ? BLACK : current;
    }

    /**
     * Code of this theme, as sent in the 2946 screen packet and read by applyColorTheme(int).
     */
    public int getScreenCode() {
        return screenCode;
    }
}
