/*
 * Each getter returns the same constant colour string on every call: the keyboard background, a
 * key at rest, a pressed key and the not-pressed state.
 */
package com.android.thinkive.framework.keyboard2;

/** Colours (#AARRGGBB) of the keyboard's black skin. */
public class KeyboardBlackSkin {

    public String getKeyboardBgColor() {
        return "#ff1c1c1e";
    }

    public String getKeyNormalBgColor() {
        return "#ff3a3a3c";
    }

    public String getKeyPressedBgColor() {
        return "#ff636366";
    }

    public String getNotPressedStateBgColor() {
        return "#ff2c2c2e";
    }
}
