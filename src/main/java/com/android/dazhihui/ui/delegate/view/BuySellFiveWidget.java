package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;

/**
 * Five-level order book of a trade form (五档买卖盘): sell five to sell one, then buy one to buy
 * five, each row a name, a price and a volume. The levels come from the stock's 2940 deal data
 * (price, volume pairs: the sell levels from the highest down, then the buy levels). A tap on a row
 * passes the row to the click listener with the row's price TextView as its tag.
 */
public class BuySellFiveWidget extends LinearLayout {
    private static final int LEVELS = 5;
    private static final String[] SELL_NAMES = {"卖五", "卖四", "卖三", "卖二", "卖一"};
    private static final String[] BUY_NAMES = {"买一", "买二", "买三", "买四", "买五"};

    /** rows top-down: sell five .. sell one, buy one .. buy five */
    private final LinearLayout[] rows = new LinearLayout[LEVELS * 2];
    private final TextView[] priceViews = new TextView[LEVELS * 2];
    private final TextView[] volumeViews = new TextView[LEVELS * 2];
    private View.OnClickListener clickListener;
    /** 0 buy, otherwise sell */
    private int buySellType = 0;

    public BuySellFiveWidget(Context context) {
        super(context);
        init(context);
    }

    public BuySellFiveWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        for (int i = 0; i < LEVELS * 2; i++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView name = newCell(context, Gravity.LEFT);
            name.setText(i < LEVELS ? SELL_NAMES[i] : BUY_NAMES[i - LEVELS]);
            TextView price = newCell(context, Gravity.CENTER);
            TextView volume = newCell(context, Gravity.RIGHT);
            row.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            row.addView(price, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            row.addView(volume, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            row.setTag(price);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            });
            rows[i] = row;
            priceViews[i] = price;
            volumeViews[i] = volume;
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        clear();
        setBuySellType(buySellType);
    }

    private TextView newCell(Context context, int gravity) {
        TextView tv = new TextView(context);
        tv.setGravity(gravity);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tv.setSingleLine(true);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    /** Buy (0) rows use the buy look, any other type the sell look, as the form's three-level rows do. */
    public void setBuySellType(int type) {
        this.buySellType = type;
        int bg = type == 0 ? R.drawable.xc_buy : R.drawable.xc_sell;
        for (LinearLayout row : rows) {
            row.setBackgroundResource(bg);
        }
    }

    /** Called with the tapped row; the row's tag is its price TextView. */
    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /** Shows the levels of the stock's 2940 deal data, colored against its previous close. */
    public void setStock(StockVo stock) {
        clear();
        if (stock == null) {
            return;
        }
        int[] deals = stock.get2940DealsData();
        if (deals == null) {
            return;
        }
        int levelCount = deals.length / 2;
        int half = levelCount / 2;
        int decimals = stock.getmDecimalLen();
        int cp = stock.getCp();
        for (int i = 0; i < LEVELS && i < half; i++) {
            // sell (i + 1) sits at half - 1 - i, buy (i + 1) at half + i
            int sell = half - 1 - i;
            int buy = half + i;
            show(LEVELS - 1 - i, deals[sell * 2], deals[sell * 2 + 1], decimals, cp);
            show(LEVELS + i, deals[buy * 2], deals[buy * 2 + 1], decimals, cp);
        }
    }

    private void show(int row, int price, int volume, int decimals, int cp) {
        priceViews[row].setText(formatPrice(price, decimals));
        priceViews[row].setTextColor(priceColor(price, cp));
        volumeViews[row].setText(volume == 0 ? "--" : String.valueOf(volume));
    }

    private int priceColor(int price, int cp) {
        if (price == 0 || cp == 0 || price == cp) {
            return 0xFF888888;
        }
        return price > cp ? 0xFFFF0000 : getResources().getColor(R.color.dzh_green);
    }

    private static String formatPrice(int price, int decimals) {
        if (price == 0) {
            return "--";
        }
        return java.math.BigDecimal.valueOf(price, Math.max(decimals, 0)).toPlainString();
    }

    /** Every price and volume back to "--". */
    public void clear() {
        for (int i = 0; i < LEVELS * 2; i++) {
            priceViews[i].setText("--");
            priceViews[i].setTextColor(0xFF888888);
            volumeViews[i].setText("--");
        }
    }
}
