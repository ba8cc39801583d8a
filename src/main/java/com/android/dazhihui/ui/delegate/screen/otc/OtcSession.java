/*
 * Holds process-wide static session state, an account string and a logged-in flag, which start as
 * null and false.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

public class OtcSession {
    public static String currentAccount = null;
    public static boolean loggedIn = false;
}
