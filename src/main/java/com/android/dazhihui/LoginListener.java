/*
 * Callback interface that receives START_LOGIN and END_LOGIN login state changes.
 */
package com.android.dazhihui;

public interface LoginListener {
    enum LoginState {
        START_LOGIN, END_LOGIN,
    }

    void onLoginStateChanged(LoginState state);
}
