/*
 * Builds a row of three equal-width tabs to the left of the header's hide button and keeps the
 * index of the selected tab. The selected tab is drawn in blue and the others in grey. A tap
 * selects the tab first, so getCurrentIndex and the colours are already current when the listener
 * runs. clickItem alone selects a tab without telling the listener.
 */
package com.android.thinkive.framework.keyboard2.header;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Header of the futures keyboards: tabs 英文 (0), 数字 (1), 符号 (2); a tap selects the tab and tells the listener. */
public class ComKeyboardHeader extends BaseKeyHeader {

    /** Told the index of the tab tapped. */
    public interface OnClickListener {
        void onClick(int i);
    }

    private static final String[] TABS = {"英文", "数字", "符号"};

    private final TextView[] mTabs = new TextView[TABS.length];
    private int mCurrentIndex;
    private OnClickListener mOnClickListener;

    public ComKeyboardHeader(Context context) {
        super(context);
        LinearLayout tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < TABS.length; i++) {
            final int index = i;
            TextView tab = new TextView(context);
            tab.setText(TABS[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickItem(index);
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(index);
                    }
                }
            });
            mTabs[i] = tab;
            // Width 0 with weight 1 splits the tab row into equal thirds.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        build(tabs);
        // Tab 0 starts selected, with no listener call.
        clickItem(0);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /** Selects a tab (without telling the listener). */
    public void clickItem(int index) {
        mCurrentIndex = index;
        applySkin();
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    @Override
    protected void applySkin() {
        super.applySkin();
        // The base constructor calls applySkin before this class's fields are assigned, so mTabs
        // is still null on that first call.
        if (mTabs == null) {
            return;
        }
        for (int i = 0; i < mTabs.length; i++) {
            if (mTabs[i] != null) {
                int normal = isBlackSkin ? Color.LTGRAY : Color.DKGRAY;
                mTabs[i].setTextColor(i == mCurrentIndex ? Color.parseColor("#ff1e88e5") : normal);
            }
        }
    }
}
