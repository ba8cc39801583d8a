package com.android.thinkive.framework.keyboard2.header;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;

/**
 * The bar above a custom keyboard (built in code): subclasses fill it; each has on its right a
 * "完成" button with id tk_keyboard_hide_btn, which the keyboard wires to close itself.
 */
public abstract class BaseKeyHeader {

    protected final Context mContext;
    protected final LinearLayout mView;
    protected final TextView mHideButton;
    protected boolean isBlackSkin;
    private final int mHeight;

    protected BaseKeyHeader(Context context) {
        mContext = context;
        mHeight = dp(40);
        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.HORIZONTAL);
        mView.setGravity(Gravity.CENTER_VERTICAL);
        mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeight));
        mHideButton = new TextView(context);
        mHideButton.setId(R.id.tk_keyboard_hide_btn);
        mHideButton.setText("完成");
        mHideButton.setGravity(Gravity.CENTER);
        mHideButton.setPadding(dp(15), 0, dp(15), 0);
        applySkin();
    }

    protected int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
    }

    /** Adds the content of the bar (left part), then the hide button. */
    protected void build(View content) {
        mView.removeAllViews();
        mView.addView(content, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        mView.addView(mHideButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void setBlackSkinEnable(boolean blackSkin) {
        isBlackSkin = blackSkin;
        applySkin();
    }

    protected void applySkin() {
        mView.setBackgroundColor(isBlackSkin ? Color.parseColor("#ff2c2c2e") : Color.parseColor("#fff2f2f2"));
        mHideButton.setTextColor(isBlackSkin ? Color.WHITE : Color.parseColor("#ff1e88e5"));
    }

    public View getView() {
        return mView;
    }

    /** Height of the bar in pixels. */
    public int getHeight() {
        return mHeight;
    }
}
