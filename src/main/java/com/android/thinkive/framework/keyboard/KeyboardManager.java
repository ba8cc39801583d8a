package com.android.thinkive.framework.keyboard;

import android.app.Activity;
import android.text.Editable;
import android.widget.EditText;

import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.keyboard2.KeyboardService;
import com.android.thinkive.framework.keyboard2.OnKeyCodeInterceptor;
import com.android.thinkive.framework.keyboard2.OnKeyboardResultsListener;
import com.android.thinkive.framework.keyboard2.TkKeyboardManager;

/**
 * The framework's secure keyboard for one field (KeyboardTools.initKeyBoard): shows the custom
 * keyboard of a TkKeyboardManager type for the field, types into it, and is the keyboard "in use"
 * (getInstance) while shown, so that back can close it first. Theme 2 is the black skin.
 */
public class KeyboardManager {

    /** setTheme value of the black skin. */
    public static final short THEME_BLACK = 2;

    private static KeyboardManager sShowing;

    private final Activity mActivity;
    private final EditText mInput;
    private final short mType;
    private boolean mBlackSkin;

    public KeyboardManager(Activity activity, EditText input, short type) {
        mActivity = activity;
        mInput = input;
        mType = type;
    }

    /** The keyboard showing now, or null. */
    public static KeyboardManager getInstance() {
        return sShowing;
    }

    /** Drawable name of the iOS keyboards' header icon (tk_config.xml item "iOSKeyboardIcon"), or null. */
    public static String getConfig_iOSKeyboardIcon() {
        return ConfigManager.getInstance().getSystemConfigValue("iOSKeyboardIcon");
    }

    public void setTheme(short theme) {
        mBlackSkin = theme == THEME_BLACK;
    }

    /** Shows the keyboard; its keys type into the field (at the cursor). */
    public void show() {
        TkKeyboardManager.builder(mActivity)
                .initBlackSkinEnable(mBlackSkin)
                .setOnKeyCodeInterceptor(new OnKeyCodeInterceptor() {
                    @Override
                    public boolean onKeyInterceptor(int switchKeyboXmlId, int tag, Editable editable, int start, int end) {
                        if (mInput == null) {
                            return false;
                        }
                        Editable text = mInput.getText();
                        int cursor = mInput.getSelectionStart();
                        if (tag == -5) {
                            if (cursor > 0) {
                                text.delete(cursor - 1, cursor);
                            }
                            return true;
                        } else if (tag == -2) {
                            text.clear();
                            return true;
                        }
                        return false;
                    }
                })
                .setOnKeyboardResultsListener(new OnKeyboardResultsListener() {
                    @Override
                    public void onKeyboardResults(int tag, String keyStr) {
                        if (tag == -3 || tag == -4) {
                            if (sShowing == KeyboardManager.this) {
                                sShowing = null;
                            }
                        } else if (mInput != null && keyStr != null && keyStr.length() > 0) {
                            int cursor = Math.max(0, mInput.getSelectionStart());
                            mInput.getText().insert(cursor, keyStr);
                        }
                    }
                })
                .bindingKeyboard(null, mType);
        sShowing = this;
    }

    public boolean isShowing() {
        return sShowing == this && KeyboardService.hasShowUserKeyBoard;
    }

    public void dismiss() {
        if (sShowing == this) {
            sShowing = null;
        }
        TkKeyboardManager.builder(mActivity).close();
    }
}
