/*
 * Builds a centred row of an optional icon and the keyboard title, placed to the left of the hide
 * button, and colours the title to match the skin.
 */
package com.android.thinkive.framework.keyboard2.header;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.thinkive.framework.keyboard.KeyboardManager;
import com.android.thinkive.framework.util.ResourceUtil;

/** Header of the iOS-style keyboards: the configured icon and the title tk_ios_keyboard_title ("安全键盘"), centred. */
public class IOSKeyboardHeader extends BaseKeyHeader {

    private final TextView mTitle;

    public IOSKeyboardHeader(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        String icon = KeyboardManager.getConfig_iOSKeyboardIcon();
        // The icon is added only when the configured name is non-empty and resolves to a drawable
        // id above zero. Otherwise the title stands alone.
        if (!TextUtils.isEmpty(icon)) {
            int iconId = ResourceUtil.getResourceID(context, "drawable", icon);
            if (iconId > 0) {
                ImageView image = new ImageView(context);
                image.setImageResource(iconId);
                content.addView(image, new LinearLayout.LayoutParams(dp(18), dp(18)));
            }
        }
        mTitle = new TextView(context);
        mTitle.setText(context.getResources().getString(R.string.tk_ios_keyboard_title));
        mTitle.setPadding(dp(5), 0, 0, 0);
        content.addView(mTitle);
        build(content);
        // Runs again here because the base constructor's call came before mTitle existed, which is
        // also why applySkin checks mTitle for null.
        applySkin();
    }

    @Override
    protected void applySkin() {
        super.applySkin();
        if (mTitle != null) {
            mTitle.setTextColor(isBlackSkin ? Color.WHITE : Color.DKGRAY);
        }
    }
}
