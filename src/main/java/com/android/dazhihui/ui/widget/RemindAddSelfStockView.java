package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;

/**
 * The "add self stocks" prompt shown instead of an empty self-stock list; it carries the id
 * homeview_remindaddselfstock_layout, by which the self-stock page opens the stock search.
 */
public class RemindAddSelfStockView extends LinearLayout {

    public RemindAddSelfStockView(Context context) {
        this(context, null);
    }

    public RemindAddSelfStockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setId(R.id.homeview_remindaddselfstock_layout);
        setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        setPadding(0, pad, 0, pad);
        TextView text = new TextView(context);
        text.setText("+ 添加自选股");
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setTextColor(Color.rgb(0x3d, 0x8f, 0xf0));
        addView(text);
    }
}
