/*
 * Shows a stock title as two centred single-line texts: the white name and code above, and a
 * smaller price line below that stays hidden until setShowPrice(true). setPriceInfo fills the
 * price line only while it is shown and colours it by the sign of the change rate.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The stock title of a chart screen: name and code on the first line and, when shown, the price
 * with its change rate and change on the second, coloured red for a rise and green for a fall.
 */
public class StockChartHeaderTitleView extends LinearLayout {
    private final TextView nameView;
    private final TextView priceView;
    /**
     * Gate for setPriceInfo: text offered while this is false is dropped, so enabling the price
     * line later needs a new setPriceInfo call to fill it.
     */
    private boolean showPrice;

    public StockChartHeaderTitleView(Context context) {
        this(context, null);
    }

    public StockChartHeaderTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        this.nameView = new TextView(context);
        this.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        this.nameView.setTextColor(Color.WHITE);
        this.nameView.setGravity(Gravity.CENTER);
        this.nameView.setSingleLine(true);
        addView(this.nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.priceView = new TextView(context);
        this.priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        this.priceView.setGravity(Gravity.CENTER);
        this.priceView.setSingleLine(true);
        this.priceView.setVisibility(GONE);
        addView(this.priceView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setShowPrice(boolean showPrice) {
        this.showPrice = showPrice;
        this.priceView.setVisibility(showPrice ? VISIBLE : GONE);
    }

    public void setStockInfo(String name, String code) {
        String n = name == null ? "" : name;
        String c = code == null ? "" : code;
        // Null parts count as empty, and an empty code drops the separating space: ("平安银行", null)
        // gives "平安银行".
        this.nameView.setText(c.length() == 0 ? n : n + " " + c);
    }

    public void setPriceInfo(String price, String percent, String change) {
        if (!this.showPrice) {
            return;
        }
        // Missing parts show as "--": (null, "+1.20%", "0.12") gives "--  +1.20%  0.12".
        this.priceView.setText((price == null ? "--" : price) + "  " + (percent == null ? "--" : percent)
                + "  " + (change == null ? "--" : change));
        int color = Color.LTGRAY;
        if (percent != null && percent.startsWith("+")) {
            color = 0xffff4a4a;
        } else if (percent != null && percent.startsWith("-") && !percent.equals("--")) {
            color = 0xff00b050;
        }
        this.priceView.setTextColor(color);
    }
}
