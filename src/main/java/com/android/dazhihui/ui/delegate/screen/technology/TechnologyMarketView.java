/*
 * Shows a live quote panel: the latest price, change amount and change ratio tinted by direction,
 * two header fields, and up to five of the latest trades, newest first. The view is an Observer:
 * update receives a StockQuote or null, keeps it and redraws through setData. resetValues fills
 * every field with the "--" placeholder. bindPriceClick lets a tap on the price copy it into an
 * EditText supplied by the caller.
 */
package com.android.dazhihui.ui.delegate.screen.technology;

import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberFormatter;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.util.StockNumberFormat;
import com.android.dazhihui.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class TechnologyMarketView extends LinearLayout implements Observer {

    /**
     * Read from resources in initView before resetValues runs, because resetValues and setData
     * both use it.
     */
    private int greenColor;
    private StockQuote technologyMarket;
    private int grayColor = Color.GRAY;
    private int redColor = Color.RED;
    /**
     * Pattern ".#" gives at most one fractional digit and drops it when it is zero, so 1.0 prints
     * as "1".
     */
    private DecimalFormat priceFormat = new DecimalFormat(".#");
    private TextView curPriceView;
    private TextView gainView;
    private TextView ratioView;
    private TextView buyView; //买入
    private TextView sellView; //卖出
    /**
     * timeViews and countViews are parallel: row i pairs a trade time with its volume.
     */
    private TextView[] timeViews;
    private TextView[] countViews;

    public TechnologyMarketView(Context context) {
        super(context);
        initView();
    }

    /**
     * bindViews must run before resetValues, which writes to the bound views, and the inflate must
     * run before bindViews so the ids can be found.
     */
    private void initView() {
        greenColor = getResources().getColor(R.color.dzh_green);
        LayoutInflater.from(getContext()).inflate(R.layout.technology_trade_market_layout, this);
        bindViews();
        resetValues();
    }

    /**
     * A type of 0 gives the buy background and any other value the sell background; a tap copies
     * the shown price unless it is empty or the "--" placeholder.
     */
    public void bindPriceClick(final int type, final EditText etPrice) {
        if (type == 0) { // 买入
            curPriceView.setBackgroundResource(R.drawable.xc_buy);
        } else {
            curPriceView.setBackgroundResource(R.drawable.xc_sell);
        }
        curPriceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String curPriceStr = curPriceView.getText().toString();
                if (!TextUtils.isEmpty(curPriceStr) && !"--".equals(curPriceStr)) {
                    etPrice.setText(curPriceStr);
                }
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data == null || data instanceof StockQuote) {
            if (data == null) {
                technologyMarket = null;
            } else {
                technologyMarket = (StockQuote) data;
                setData(technologyMarket);
            }
        }
    }

    public StockQuote getTechnologyMarket() {
        return technologyMarket;
    }

    private void setData(StockQuote stock) {
        if (stock == null) {
            return;
        }

        // A direction of -1 paints green, 0 gray and 1 red; any other value leaves the previous
        // colors in place.
        switch (stock.getChangeDirection()) {
            case -1:
                curPriceView.setTextColor(greenColor);
                gainView.setTextColor(greenColor);
                ratioView.setTextColor(greenColor);
                break;
            case 0:
                curPriceView.setTextColor(grayColor);
                gainView.setTextColor(grayColor);
                ratioView.setTextColor(grayColor);
                break;
            case 1:
                curPriceView.setTextColor(redColor);
                gainView.setTextColor(redColor);
                ratioView.setTextColor(redColor);
                break;
        }
        curPriceView.setText(stock.getLatestPriceText());
        gainView.setText(stock.getChangeAmount());
        ratioView.setText(stock.getChangeRatio());

        String stockName = stock.getStockName();
        // For a suspended quote the text goes through StockNumberFormat.formatAmountText, but the
        // "--" placeholder is kept as is.
        if (!"--".equals(stockName) && stock.isSuspended()) {
            stockName = StockNumberFormat.formatAmountText(stockName);
        }
        buyView.setText(stockName);

        String stockCode = stock.getStockCode();
        if (!"--".equals(stockCode) && stock.isSuspended()) {
            stockCode = StockNumberFormat.formatAmountText(stockCode);
        }
        sellView.setText(stockCode);

        // 成交明细，从最新一笔开始倒序显示
        List<int[]> priceLevels = stock.getPriceLevels(); //成交时分
        // A null list leaves all five trade rows showing whatever they held before.
        if (priceLevels != null) {
            String tempStr;
            for (int i = 0; i < timeViews.length; i++) {

                // Rows run newest first: row i reads element size-1-i. With three entries, row 0
                // shows index 2, row 2 shows index 0, and rows 3 and 4 get "--". Each int[] holds
                // time at [0], volume at [1] and a side flag at [2].
                if (i < priceLevels.size()) {
                    int itempos = priceLevels.size() - i - 1;
                    timeViews[i].setText(NumberFormatter.formatTime(priceLevels.get(itempos)[0])); //时间

                    tempStr = Functions.formatVolume(priceLevels.get(itempos)[1]);
                    if (!"--".equals(tempStr) && stock.isSuspended()) {
                        tempStr = StockNumberFormat.formatAmountText(tempStr);
                    }
                    tempStr = formatVolume(tempStr);
                    countViews[i].setText(tempStr); //成交量
                    // A side flag of 0 paints the volume green; any other value paints it red.
                    if (priceLevels.get(itempos)[2] == 0) {
                        countViews[i].setTextColor(greenColor);//买卖方向
                    } else {
                        countViews[i].setTextColor(redColor);//买卖方向
                    }
                } else {
                    timeViews[i].setText("--");
                    countViews[i].setText("--");
                    countViews[i].setTextColor(grayColor);
                }
            }
        }
    }

    /**
     * Text that parses as a long is shortened: 10000 up to 99999999 becomes tenths of 万 (25600
     * gives 2.56, shown as "2.6万"), and 100000000 or more becomes whole 亿 by integer division
     * (350000000 gives "3亿"). Values below 10000 are returned unchanged, and so is any text that
     * does not parse, such as "--", since the catch swallows the exception.
     */
    private String formatVolume(String tempstr) {
        try {

            long volume = Long.parseLong(tempstr);

            if (volume >= 10000 && volume < 100000000) {
                tempstr = priceFormat.format(volume * 1f / 10000) + "万";
            } else if (volume >= 100000000) {
                tempstr = volume / 100000000 + "亿";
            }

        } catch (Exception e) {
        }
        return tempstr;
    }

    /**
     * Unlike setData, this gives the two header fields fixed colors: red for the first and green
     * for the second.
     */
    public void resetValues() {
        curPriceView.setText("--");
        curPriceView.setTextColor(grayColor);
        gainView.setText("--");
        gainView.setTextColor(grayColor);
        ratioView.setText("--");
        ratioView.setTextColor(grayColor);
        buyView.setText("--");
        buyView.setTextColor(redColor);
        sellView.setText("--");
        sellView.setTextColor(greenColor);

        for (int i = 0; i < timeViews.length; i++) {
            timeViews[i].setText("--");
            timeViews[i].setTextColor(grayColor);
            countViews[i].setText("--");
            countViews[i].setTextColor(grayColor);
        }
    }

    private void bindViews() {
        curPriceView = (TextView) findViewById(R.id.tvCurPrice);
        gainView = (TextView) findViewById(R.id.tvGain);
        ratioView = (TextView) findViewById(R.id.tvRatio);

        buyView = (TextView) findViewById(R.id.tvBuy);
        sellView = (TextView) findViewById(R.id.tvSell);

        // Exactly five rows; setData and resetValues loop over timeViews.length and use the same
        // index for countViews, so both arrays must stay the same length.
        timeViews = new TextView[5];
        countViews = new TextView[5];

        timeViews[0] = (TextView) findViewById(R.id.tvTime1);
        timeViews[1] = (TextView) findViewById(R.id.tvTime2);
        timeViews[2] = (TextView) findViewById(R.id.tvTime3);
        timeViews[3] = (TextView) findViewById(R.id.tvTime4);
        timeViews[4] = (TextView) findViewById(R.id.tvTime5);
        countViews[0] = (TextView) findViewById(R.id.tvCount1);
        countViews[1] = (TextView) findViewById(R.id.tvCount2);
        countViews[2] = (TextView) findViewById(R.id.tvCount3);
        countViews[3] = (TextView) findViewById(R.id.tvCount4);
        countViews[4] = (TextView) findViewById(R.id.tvCount5);
    }
}
