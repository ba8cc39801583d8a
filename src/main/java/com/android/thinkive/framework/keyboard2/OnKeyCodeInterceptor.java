package com.android.thinkive.framework.keyboard2;

import android.text.Editable;

/** Sees each key first; returning true keeps the keyboard from handling it. */
public interface OnKeyCodeInterceptor {

    boolean onKeyInterceptor(int switchKeyboXmlId, int tag, Editable editable, int start, int end);
}
