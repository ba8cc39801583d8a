package com.android.thinkive.framework.keyboard2;

import android.view.View;

import com.android.thinkive.framework.keyboard2.header.BaseKeyHeader;

/** Told when a bound field gains or loses the keyboard, with the keyboard's header. */
public interface OnFocusChangeListener {

    void onFocusChange(View v, boolean hasFocus, BaseKeyHeader headView);
}
