/*
 * Only TYPER changes how HTextView animates; every other value fades in.
 */
package com.jalvirex.fxc.open.base.widget.htextview;

/** Animation of HTextView. */
public enum HTextViewType {
    SCALE, EVAPORATE, FALL, PIXELATE, ANVIL, SPARKLE, LINE, TYPER, RAINBOW
}
