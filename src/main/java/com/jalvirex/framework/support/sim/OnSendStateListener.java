package com.jalvirex.framework.support.sim;

/** Outcome of an SMS sent by SendSmsHelper. */
public interface OnSendStateListener {
    /** No SMS permission. */
    void onNorPermiss();

    void onSucceed();

    void onFailed();

    /** The send has ended (after onSucceed/onFailed). */
    void onComplete();
}
