/*
 * Puts a single hint line to the left of the hide button, white on the black skin and dark grey
 * otherwise.
 */
package com.android.thinkive.framework.keyboard2.header;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** Header of the warning-setting keyboard: a hint line. */
public class WarnKeyboardHeader extends BaseKeyHeader {

    private final TextView mTitle;

    public WarnKeyboardHeader(Context context) {
        super(context);
        mTitle = new TextView(context);
        mTitle.setText("请输入预警价格");
        mTitle.setGravity(Gravity.CENTER_VERTICAL);
        mTitle.setPadding(dp(15), 0, 0, 0);
        build(mTitle);
        // Repeated because the base constructor skinned the bar before mTitle existed.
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
