/*
 * Shows the treasury reverse-repo varieties of one market at a time, in a list fed by replies to
 * 2990 packets: Shanghai uses market 3 and business code 52, Shenzhen uses market 2 and business
 * code 54. requestStocks sends a request tagged with "startPos,market". handleResponse decodes the
 * reply into NationalDebtStock rows, adding a display term name and the income on a fixed
 * principal, then refreshes the adapter. A Handler message reissues the request every 15 seconds
 * while the screen is resumed, and tapping a market tab switches market, clears the list and
 * requests again. Tapping a row either opens TransactionLending or, when launched with "lend",
 * returns the chosen stock to the caller.
 */
package com.android.dazhihui.ui.delegate.screen.nationaldebt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.PacketWriter;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.ui.delegate.domain.NationalDebtStock;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.stock.Stock2990Vo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberFormatter;
import com.android.dazhihui.R;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
* @Description 国债逆回购交易品种界面
*/
public class NationalDebtTradingVariety extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    /**
     * 沪市
     */
    private View shanghaiPanel;
    /**
     * 深市
     */
    private View shenzhenPanel;
    /**
     * Market tab titles: initData gives them their sized spans and onClick recolours the selected
     * one.
     */
    private TextView shanghaiText;
    private TextView shenzhenText;
    /**
     * Income column header, switched between the 100,000 and 1,000 principal labels so it matches
     * the principal calculateIncome uses for the current market.
     */
    private TextView profitText;
    /**
     * Clickable tab containers; onClick compares the tapped view's id against their ids.
     */
    private LinearLayout shanghaiLayout;
    private LinearLayout shenzhenLayout;
    /**
     * 品种列表
     */
    private ListView listView;
    /**
     * Renders the stocks list directly, so every change to stocks must be followed by
     * notifyDataSetChanged.
     */
    private VarietyAdapter varietyAdapter;
    /**
     * 数据
     */
    private List<NationalDebtStock> stocks = new ArrayList<>();
    /**
     * 业务码
     */
    private int businessCode = 52;
    /**
     * 市场
     */
    private int market = 3;
    /**
     * Last request sent; its user data records the market it was made for.
     */
    PacketRequest request;
    /**
     * Each what=0 message fetches the first page again and queues the next message, forming a
     * 15-second polling loop that onResume starts and onPause stops.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            requestStocks(0, false);
            scheduleRefresh();
        }
    };
    /**
     * 是否是借出界面跳转到此(用于返回时回退到借出)
     */
    private boolean lend;
    /**
     * Can also be replaced through setHeader; stopRefreshing is called on it after each packet
     * reply.
     */
    private DzhHeader header;

    /**
     * Order matters: views must be found before listeners and the adapter are attached, and the
     * first request goes out at once instead of waiting for the 15-second timer.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.nationaldebt_tradingvariety);
        initViews();
        bindListeners();
        initData();
        requestStocks(0, false);
    }

    private void initViews() {
        shanghaiPanel = findViewById(R.id.v_sh);
        shenzhenPanel = findViewById(R.id.v_sz);
        shanghaiText = (TextView) findViewById(R.id.tv_sh);
        shenzhenText = (TextView) findViewById(R.id.tv_sz);
        profitText = (TextView) findViewById(R.id.tv_profit);
        shanghaiLayout = (LinearLayout) findViewById(R.id.lay_sh);
        shenzhenLayout = (LinearLayout) findViewById(R.id.lay_sz);
        listView = (ListView) findViewById(R.id.listView);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // When true, a row tap hands its stock back with result code 1 instead of opening the
            // lending screen.
            lend = intent.getBooleanExtra("lend", false);
        }
        SpannableStringBuilder shanghaiTitle = new SpannableStringBuilder("沪市 (10万起)");
        SpannableStringBuilder shenzhenTitle = new SpannableStringBuilder("深市 (1千起)");
        // Shrinks everything after the two-character market name to 80%. "沪市 (10万起)" is 9
        // characters, so span 2..9 covers " (10万起)"; the Shenzhen title is 8 characters, hence
        // 2..8.
        shanghaiTitle.setSpan(new RelativeSizeSpan(0.8f), 2, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        shenzhenTitle.setSpan(new RelativeSizeSpan(0.8f), 2, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        shanghaiText.setText(shanghaiTitle);
        shenzhenText.setText(shenzhenTitle);
        varietyAdapter = new VarietyAdapter();
        listView.setAdapter(varietyAdapter);
    }

    /**
     * Removing any pending message first keeps at most one refresh queued, so repeated calls from
     * onClick or the header never start parallel polling loops.
     */
    private void scheduleRefresh() {
        refreshHandler.removeMessages(0);
        refreshHandler.sendEmptyMessageDelayed(0, 15 * 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling while the screen is not in the foreground; onResume restarts it.
        refreshHandler.removeMessages(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scheduleRefresh();
    }

    /**
     * Builds a 2990 packet for the current businessCode starting at startPos. The
     * "startPos,market" user data lets handleResponse drop replies for a market the user has since
     * left. Any exception while building or sending is only logged.
     */
    protected void requestStocks(int startPos, boolean showProgress) {
        try {
            PacketWriter writer = new PacketWriter(2990);
            writer.writeShort(businessCode);
            writer.writeInt(4194304);
            writer.writeByte(9);
            writer.writeByte(1);
            writer.writeShort(startPos);
            writer.writeShort(30);
            request = new PacketRequest(writer);
            request.setUserData(startPos + "," + market);
            registRequestListener(request);
            sendRequest(request, showProgress);
        } catch (Exception ex) {
            Functions.logException(ex);
        }
    }

    private void bindListeners() {
        shanghaiLayout.setOnClickListener(this);
        shenzhenLayout.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The whole stock goes under "stock" and the current market under "type", so the
                // receiver knows which market the variety belongs to.
                bundle.putSerializable("stock", (Serializable) stocks.get(position));
                bundle.putInt("type", market);
                bundle.putInt("inletType", 1);
                // Result code 1 with the bundle is how the lending screen that opened this one
                // receives the selection.
                if (!lend) {
                    startScreen(TransactionLending.class, bundle);
                } else {
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(1, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void handleResponse(Request2 request2, Response2 response2) {
        super.handleResponse(request2, response2);
        if (request2 instanceof PacketRequest) {
            PacketResponse response = (PacketResponse) response2;
            if (response != null) {
                Stock2990Vo vo = new Stock2990Vo();
                PacketResponse.Packet packet = response.getPacket();
                if (packet.type == 2990) {
                    byte[] buffer = packet.data;
                    if (buffer != null) {
                        PacketReader reader = new PacketReader(buffer);
                        int nKind = reader.readShort();
                        int nDataTypeMask = reader.readInt();
                        reader.readShort();
                        int nStockNum = reader.readShort();
                        // 忽略切换市场前发出的请求的应答
                        if (request2.getUserData() != null && Integer.valueOf(request2.getUserData().toString().split(",")[1]) != this.market) {
                            return;
                        }
                        stocks.clear();
                        for (int i = 0; i < nStockNum; i++) {
                            // One Stock2990Vo is reused for every record; its fields are copied
                            // into a new NationalDebtStock before the next decode overwrites them.
                            vo.decode(reader, nKind, nDataTypeMask);
                            NationalDebtStock stock = new NationalDebtStock();
                            stock.setStockName(vo.name);
                            stock.setStockCode(Functions.formatStockCode(vo.code));
                            stock.setShowName(formatTerm(vo.name));
                            // vo.zx is used whenever it is nonzero. vo.zshou is used only when
                            // vo.zx is 0 and vo.zshou is nonzero. If both are 0, no rate is set
                            // and the income below is computed from "0".
                            if (vo.zx == 0 && vo.zshou != 0) {
                                stock.setAnnualRate(NumberFormatter.formatDecimal(vo.zshou, vo.decLen));
                            } else if (vo.zx != 0) {
                                stock.setAnnualRate(NumberFormatter.formatDecimal(vo.zx, vo.decLen));
                            }
                            stock.setIncome10(calculateIncome(stock.getAnnualRate() == null ? "0" : stock.getAnnualRate(), vo.actual_occupy_day));
                            stocks.add(stock);
                        }
                        varietyAdapter.notifyDataSetChanged();
                        reader.close();
                    }
                }
                // Runs for every non-null packet reply, including replies of other packet types,
                // so the header's refresh indicator stops in either case.
                if (header != null) {
                    header.stopRefreshing();
                }
            }
        }
    }

    /**
     * Replaces a name with "<n>天期", taking n from the name's last three characters; for example, a
     * name ending in "182" becomes "182天期". If that number is 0, or the name is shorter than three
     * characters so substring throws, the original name is returned.
     */
    private String formatTerm(String term) {
        try {
            int termValue = Functions.toInt(term.substring(term.length() - 3, term.length()));
            if (termValue != 0) {
                term = termValue + "天期";
            }
        } catch (Exception e) {
        }
        return term;
    }

    /**
     * 按年化利率计算本金(沪市10万,深市1千)在占款天数内的收益
     */
    private String calculateIncome(String annualRate, int day) {
        // Example for market 3 with rate "2.5" and 1 day: 100000 × 2.5 = 250000, divided by 36500
        // (365 days times 100, so the rate is read as a percent) gives 6.849315068493151 at 15
        // places; times 1 day, formatted as "6.849". The principal follows the current market,
        // which matches the reply because stale replies are dropped earlier.
        int interest = market == 3 ? 100000 : 1000;
        DecimalFormat format = new DecimalFormat("0.000");
        BigDecimal annualRateBD = new BigDecimal(annualRate);
        BigDecimal interestBD = new BigDecimal(interest);
        BigDecimal dayBD = new BigDecimal(day);
        BigDecimal daysBD = new BigDecimal(36500);
        return format.format(interestBD.multiply(annualRateBD).divide(daysBD, 15, BigDecimal.ROUND_HALF_UP).multiply(dayBD).doubleValue());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ignores taps on the tab already selected: with market 3, a tap on lay_sh makes the first
        // clause false and nothing happens.
        if ((market != 3 || id != R.id.lay_sh) && (market != 2 || id != R.id.lay_sz)) {
            if (id == R.id.lay_sh) {
                market = 3;
                businessCode = 52;
                shanghaiPanel.setVisibility(View.VISIBLE);
                shenzhenPanel.setVisibility(View.GONE);
                shenzhenText.setTextColor(Color.parseColor("#ff999999"));
                shanghaiText.setTextColor(Color.parseColor("#ff508cee"));
                profitText.setText("10万收益(元)");
            } else if (id == R.id.lay_sz) {
                market = 2;
                businessCode = 54;
                shanghaiPanel.setVisibility(View.GONE);
                shenzhenPanel.setVisibility(View.VISIBLE);
                shanghaiText.setTextColor(Color.parseColor("#ff999999"));
                shenzhenText.setTextColor(Color.parseColor("#ff508cee"));
                profitText.setText("1千收益(元)");
            }
            // Clearing before the new request keeps the old market's rows, and their incomes based
            // on the other principal, off screen until the reply arrives.
            stocks.clear();
            varietyAdapter.notifyDataSetChanged();
            requestStocks(0, false);
            scheduleRefresh();
        }
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // Tag 0 closes the screen. Tag 3 forces a reload with the progress indicator and restarts
        // the timer, so the next automatic refresh comes a full 15 seconds later.
        int i = ((Integer) v.getTag()).intValue();
        if (i == 0) {
            finish();
        } else if (i == 3) {
            requestStocks(0, true);
            scheduleRefresh();
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 8232;
        config.title = "选择交易品种";
        config.rightIcon = getResources().getDrawable(R.drawable.icon_refresh);
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    /**
     * Rows come straight from stocks; the row click handler also reads stocks by position rather
     * than through getItem.
     */
    private class VarietyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return stocks.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its text views cached in a ViewHolder tag; recycled rows
            // reuse that holder, and all four texts are overwritten so no stale values remain.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(NationalDebtTradingVariety.this).inflate(R.layout.nationaldebt_variety_item, null);
                holder.annualIncomeText = (TextView) convertView.findViewById(R.id.tv_annual_income);
                holder.stockNameText = (TextView) convertView.findViewById(R.id.tv_stockName);
                holder.stockCodeText = (TextView) convertView.findViewById(R.id.tv_stockCode);
                holder.income10Text = (TextView) convertView.findViewById(R.id.tv_income10);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.stockNameText.setText(stocks.get(position).showName);
            holder.stockCodeText.setText(stocks.get(position).stockCode);
            holder.annualIncomeText.setText(stocks.get(position).annualRate);
            holder.income10Text.setText(stocks.get(position).income10);
            return convertView;
        }

        private class ViewHolder {
            private TextView stockNameText;
            private TextView stockCodeText;
            private TextView annualIncomeText;
            private TextView income10Text;
        }
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        header.refresh();
    }
}
