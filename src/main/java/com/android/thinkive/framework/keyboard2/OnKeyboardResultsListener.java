package com.android.thinkive.framework.keyboard2;

/** Told each key the keyboard handled and the text it typed ("" for keys that type nothing). */
public interface OnKeyboardResultsListener {

    void onKeyboardResults(int tag, String keyStr);
}
