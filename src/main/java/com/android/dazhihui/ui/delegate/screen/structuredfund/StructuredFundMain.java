/*
 * Shows a structured-fund holdings table together with cash figures and launches trading screens
 * from it. loadData sends a capital query, and handleResponse fills the usable and withdrawable
 * money views from its answer and then asks the base fragment for the table query, which
 * prepareRequest extends. onColumnsReady reorders the returned rows by fund code and regroups them
 * by summed 1065 value. It then copies each row into funds as an array laid out by columnKeys.
 * formatCell totals two columns while cells are formatted, and processRows shows those totals. The
 * menu buttons, and the popup that a row click opens, start buy, sell, split, merge, subscribe,
 * redeem or quote screens, passing slices of funds and the column indices the target screens read
 * them by.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.graphics.Color;
import android.view.Gravity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.controller.AppController;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.stock.StockChartScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.CommonUtils;
import com.android.dazhihui.util.Functions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * One click listener serves all eight menu buttons, telling them apart by view id; the popup
 * buttons get their own listener per row click.
 */
public class StructuredFundMain extends TradeTableBaseFragment
  implements View.OnClickListener
{
  // orders fund rows by the code column (index 3)
  public static final Comparator<String[]> CODE_COMPARATOR = new Comparator<String[]>()
  {
    @Override
    public int compare(String[] first, String[] second)
    {
      // A null or short first row sorts before anything, and a valid first row sorts after a null
      // or short second row.
      if ((first != null) && (first.length >= 2))
      {
        if ((second == null) || (second.length < 2))
          return 1;
        // The difference is cut to int, so codes less than 1 apart compare equal; 150001.7 against
        // 150001.2 gives (int)0.5 = 0.
        return (int)(CommonUtils.parseDoubleOrZero(first[3]) - CommonUtils.parseDoubleOrZero(second[3]));
      }
      return -1;
    }
  };
  /**
   * Negative scroll applied to fit the popup under the last row; set only in that case and cleared
   * by the dismiss listener after scrolling back.
   */
  private int scrollOffset;
  /**
   * Built on the first row click and reused after that, with its child views cached as tags on the
   * content view.
   */
  private PopupWindow quickPopup = null;
  /**
   * Kept so handleResponse can tell the capital reply from the table replies by reference.
   */
  private TradeRequest capitalRequest = null;
  /**
   * Running sums rebuilt on each result: cleared in onColumnsReady, added to in formatCell and
   * shown by processRows.
   */
  protected float totalFund = 0.0F;
  protected float totalBalance = 0.0F;

  /**
   * Array positions here fix the layout of every funds entry and the indices passed to the split
   * and merge screens: 0 is 1019 (accountCodePos), 1 is 6111 (motherCodePos, scodeMother), 3 is
   * 1090 (codePos), 4 is 1091 (codeNamePos), 5 is 1021, 6 is 6116 (mother or son test) and 8 is
   * 1060 (havePos).
   */
  private String[] columnKeys = { "1019", "6111", "6128", "1090", "1091", "1021", "6116", "1065", "1060", "1064" };
  /**
   * Only read in this class and passed on as the typefund extra; the shown code never changes it.
   */
  private Boolean typeFund = true;
  private TextView totalFundView;
  private TextView totalBalanceView;
  private TextView canUsedMoneyView;
  private TextView canGetMoneyView;
  private LinearLayout menuBuy;
  private LinearLayout menuSell;
  private LinearLayout menuCancel;
  private LinearLayout menuQuery;
  private LinearLayout menuMerge;
  private LinearLayout menuSplit;
  private LinearLayout menuSubscribe;
  private LinearLayout menuRedeem;
  /**
   * Rebuilt from the regrouped result in onColumnsReady, in the same row order, so a table
   * position indexes it directly in the popup handlers.
   */
  private Vector<String[]> funds;

  // groups rows by fund code (6111), groups ordered by their summed 1065 value, largest first
  public List<Hashtable<String, String>> groupByFundCode(List<Hashtable<String, String>> rows)
  {
    // Null input gives null and empty input gives an empty list; all other input comes back with
    // every row placed exactly once.
    if (rows == null)
      return null;
    List<Hashtable<String, String>> result = new ArrayList<Hashtable<String, String>>();
    if (rows.isEmpty())
      return result;
    // Distinct codes are taken only where neighbouring rows differ, so the input is expected to be
    // sorted by 6111 already. The array is sized for the case where every row has its own code.
    // For codes A, A, B, codes becomes [A, B] and lastCode ends at 1.
    String[] codes = new String[rows.size()];
    HashMap<String, Double> sums = new HashMap<String, Double>();
    codes[0] = Functions.nonNull(rows.get(0).get("6111"));
    int lastCode = 0;
    for (int i = 0; i < rows.size(); i++)
      if ((i < rows.size() - 1) && (!Functions.nonNull(rows.get(i).get("6111")).equals(Functions.nonNull(rows.get(i + 1).get("6111")))))
      {
        lastCode++;
        codes[lastCode] = Functions.nonNull(rows.get(i + 1).get("6111"));
      }
    for (int i = 0; i < lastCode + 1; i++)
    {
      double sum = 0.0D;
      // An empty 1065 counts as zero, while a non-numeric one makes Double.parseDouble throw. A
      // null 6111 becomes the empty code through nonNull, so such rows form one group.
      for (int j = 0; j < rows.size(); j++)
        if (codes[i].equals(Functions.nonNull(rows.get(j).get("6111"))))
          sum += Double.parseDouble(TextUtils.isEmpty(rows.get(j).get("1065")) ? "0" : rows.get(j).get("1065"));
      sums.put(codes[i], Double.valueOf(sum));
    }
    List<Map.Entry<String, Double>> entries = new ArrayList<Map.Entry<String, Double>>(sums.entrySet());
    // Sorts the per-code sums descending, so for A rows of 100 and 50 and a B row of 200, B (200)
    // comes before A (150). Equal sums keep the HashMap's iteration order.
    Collections.sort(entries, new Comparator<Map.Entry<String, Double>>()
    {
      @Override
      public int compare(Map.Entry<String, Double> first, Map.Entry<String, Double> second)
      {
        return second.getValue().compareTo(first.getValue());
      }
    });
    for (int i = 0; i < entries.size(); i++)
    {
      String code = entries.get(i).getKey();
      // Collects the rows of one code in their input order, so the fund-type order set in
      // onColumnsReady holds inside each group.
      for (int j = 0; j < rows.size(); j++)
      {
        if (code.equals(Functions.nonNull(rows.get(j).get("6111"))))
        {
          result.add(rows.get(j));
          continue;
        }
        if (j == rows.size() - 1)
          break;
      }
    }
    return result;
  }

  /**
   * Index 6 holds the 6116 value by the columnKeys layout, and "1" marks a mother fund;
   * getSonFunds keeps the rest, so each row lands in exactly one list. Entries are never null
   * because onColumnsReady stores "-" when a value cannot be read.
   */
  public Vector<String[]> getMotherFunds(Vector<String[]> fundRows)
  {
    Vector<String[]> motherFunds = new Vector<String[]>();
    for (int i = 0; i < fundRows.size(); i++)
      if (fundRows.get(i)[6].equals("1"))
        motherFunds.add(fundRows.get(i));
    return motherFunds;
  }

  private void initViews(View view)
  {
    this.totalFundView = ((TextView)view.findViewById(R.id.total_fund));
    this.totalBalanceView = ((TextView)view.findViewById(R.id.total_balance));
    this.canUsedMoneyView = ((TextView)view.findViewById(R.id.can_used_money));
    this.canGetMoneyView = ((TextView)view.findViewById(R.id.can_get_money));
    this.menuBuy = ((LinearLayout)view.findViewById(R.id.fund_menu_mairu));
    this.menuSell = ((LinearLayout)view.findViewById(R.id.fund_menu_maichu));
    this.menuCancel = ((LinearLayout)view.findViewById(R.id.fund_menu_chedan));
    this.menuQuery = ((LinearLayout)view.findViewById(R.id.fund_menu_chaxun));
    this.menuMerge = ((LinearLayout)view.findViewById(R.id.fund_menu_hebing_structured));
    this.menuSplit = ((LinearLayout)view.findViewById(R.id.fund_menu_chaifen_structured));
    this.menuSubscribe = ((LinearLayout)view.findViewById(R.id.fund_menu_shengou_structured));
    this.menuRedeem = ((LinearLayout)view.findViewById(R.id.fund_menu_shuhui_structured));
    // For this market flag two column header labels are replaced with other text.
    if (AppConfig.getMarketFlag() == 8606)
    {
      ((TextView)view.findViewById(R.id.value_fund)).setText("市值");
      ((TextView)view.findViewById(R.id.yingkui_fund)).setText("盈亏");
    }
    // For this market flag the subscribe button is hidden, and llEmpty is made invisible, so it
    // still takes up its space.
    if (AppConfig.getMarketFlag() == 8659)
    {
      this.menuSubscribe.setVisibility(View.GONE);
      view.findViewById(R.id.llEmpty).setVisibility(View.INVISIBLE);
    }
    this.menuBuy.setOnClickListener(this);
    this.menuSell.setOnClickListener(this);
    this.menuCancel.setOnClickListener(this);
    this.menuQuery.setOnClickListener(this);
    this.menuMerge.setOnClickListener(this);
    this.menuSplit.setOnClickListener(this);
    this.menuSubscribe.setOnClickListener(this);
    this.menuRedeem.setOnClickListener(this);
    // Created here, so onInitViews must run before onColumnsReady fills it.
    this.funds = new Vector<String[]>();
  }

  private void showQuickEntrust(final int position)
  {
    TextView buyText;
    TextView sellText;
    TextView splitText;
    TextView quoteText;
    ImageView buyIcon;
    ImageView sellIcon;
    ImageView splitIcon;
    ImageView quoteIcon;
    LinearLayout quoteLayout;
    LinearLayout splitLayout;
    LinearLayout sellLayout;
    LinearLayout buyLayout;
    // The first call inflates the layout and stores each child under its own id as a tag, so later
    // calls fetch them with getTag instead of searching the view tree again.
    if (this.quickPopup == null)
    {
      this.quickPopup = new PopupWindow(getActivity());
      LinearLayout contentLayout = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.trade_structured_fund_quick_entrust_layout, null);
      buyLayout = (LinearLayout)contentLayout.findViewById(R.id.ll_buy);
      sellLayout = (LinearLayout)contentLayout.findViewById(R.id.ll_sell);
      splitLayout = (LinearLayout)contentLayout.findViewById(R.id.ll_fc);
      quoteLayout = (LinearLayout)contentLayout.findViewById(R.id.ll_hq);
      buyText = (TextView)contentLayout.findViewById(R.id.tv_buy);
      sellText = (TextView)contentLayout.findViewById(R.id.tv_sell);
      splitText = (TextView)contentLayout.findViewById(R.id.tv_fc);
      quoteText = (TextView)contentLayout.findViewById(R.id.tv_hq);
      buyIcon = (ImageView)contentLayout.findViewById(R.id.iv_buy);
      sellIcon = (ImageView)contentLayout.findViewById(R.id.iv_sell);
      splitIcon = (ImageView)contentLayout.findViewById(R.id.iv_fc);
      quoteIcon = (ImageView)contentLayout.findViewById(R.id.iv_hq);
      contentLayout.setTag(R.id.ll_buy, buyLayout);
      contentLayout.setTag(R.id.ll_sell, sellLayout);
      contentLayout.setTag(R.id.ll_fc, splitLayout);
      contentLayout.setTag(R.id.ll_hq, quoteLayout);
      contentLayout.setTag(R.id.tv_buy, buyText);
      contentLayout.setTag(R.id.tv_sell, sellText);
      contentLayout.setTag(R.id.tv_fc, splitText);
      contentLayout.setTag(R.id.tv_hq, quoteText);
      contentLayout.setTag(R.id.iv_buy, buyIcon);
      contentLayout.setTag(R.id.iv_sell, sellIcon);
      contentLayout.setTag(R.id.iv_fc, splitIcon);
      contentLayout.setTag(R.id.iv_hq, quoteIcon);
      this.quickPopup.setContentView(contentLayout);
      this.quickPopup.setBackgroundDrawable(new BitmapDrawable());
      // One row high plus 30 and as wide as the table, so the popup sits over a single row.
      this.quickPopup.setWidth(this.tableLayout.getWidth());
      this.quickPopup.setHeight(this.tableLayout.getContentHeight() + 30);
      this.quickPopup.setOutsideTouchable(true);
      this.quickPopup.setFocusable(true);
      this.quickPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
      {
        @Override
        public void onDismiss()
        {
          // undo the scroll made to fit the popup under the last row
          if (StructuredFundMain.this.scrollOffset != 0)
          {
            StructuredFundMain.this.tableLayout.scrollContent(0, -StructuredFundMain.this.scrollOffset);
            StructuredFundMain.this.scrollOffset = 0;
          }
          StructuredFundMain.this.tableLayout.invalidate();
        }
      });
    }
    else
    {
      LinearLayout contentView = (LinearLayout)this.quickPopup.getContentView();
      buyLayout = (LinearLayout)contentView.getTag(R.id.ll_buy);
      sellLayout = (LinearLayout)contentView.getTag(R.id.ll_sell);
      splitLayout = (LinearLayout)contentView.getTag(R.id.ll_fc);
      quoteLayout = (LinearLayout)contentView.getTag(R.id.ll_hq);
      buyText = (TextView)contentView.getTag(R.id.tv_buy);
      sellText = (TextView)contentView.getTag(R.id.tv_sell);
      splitText = (TextView)contentView.getTag(R.id.tv_fc);
      quoteText = (TextView)contentView.getTag(R.id.tv_hq);
      buyIcon = (ImageView)contentView.getTag(R.id.iv_buy);
      sellIcon = (ImageView)contentView.getTag(R.id.iv_sell);
      splitIcon = (ImageView)contentView.getTag(R.id.iv_fc);
      quoteIcon = (ImageView)contentView.getTag(R.id.iv_hq);
    }
    // The popup's labels and actions depend on this row's 1021 and 6116 values; the click listener
    // captures them.
    final Hashtable fundInfo = getRowData(position);
    final String market = Functions.nonNull((String)fundInfo.get("1021"));
    final String fundType = Functions.nonNull((String)fundInfo.get("6116"));
    // Market "2" with type "1" shows subscribe, redeem and split without quote, market "3" with
    // type "1" shows buy, sell, split and quote, and type "2" or "3" shows merge in the split
    // slot. Other combinations keep the labels from the previous call, and their buy, sell and
    // split clicks start nothing.
    if ((market.equals("2")) && (fundType.equals("1")))
    {
      quoteLayout.setVisibility(View.GONE);
      buyText.setText("申购");
      buyIcon.setBackgroundResource(R.drawable.fund_gou);
      sellText.setText("赎回");
      sellIcon.setBackgroundResource(R.drawable.fund_shu);
      splitText.setText("分拆");
      splitIcon.setBackgroundResource(R.drawable.fund_chai);
    }
    else if ((market.equals("3")) && (fundType.equals("1")))
    {
      buyText.setText("买入");
      buyIcon.setBackgroundResource(R.drawable.wt_buy);
      sellText.setText("卖出");
      sellIcon.setBackgroundResource(R.drawable.wt_sell);
      splitText.setText("分拆");
      splitIcon.setBackgroundResource(R.drawable.fund_chai);
      quoteText.setText("行情");
      quoteIcon.setBackgroundResource(R.drawable.wt_hq);
      quoteLayout.setVisibility(View.VISIBLE);
    }
    else if ((fundType.equals("2")) || (fundType.equals("3")))
    {
      buyText.setText("买入");
      buyIcon.setBackgroundResource(R.drawable.wt_buy);
      sellText.setText("卖出");
      sellIcon.setBackgroundResource(R.drawable.wt_sell);
      splitText.setText("合并");
      splitIcon.setBackgroundResource(R.drawable.fund_he);
      quoteText.setText("行情");
      quoteIcon.setBackgroundResource(R.drawable.wt_hq);
      quoteLayout.setVisibility(View.VISIBLE);
    }
    View.OnClickListener entrustListener = new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView)
      {
        int id = clickedView.getId();
        Bundle bundle = new Bundle();
        // The code comes from 1090 and the account from 1019; only the sell path passes the
        // account on.
        String code = Functions.nonNull((String)fundInfo.get("1090"));
        String account = Functions.nonNull((String)fundInfo.get("1019"));
        if (id == R.id.ll_buy)
        {
          if ((market.equals("2")) && (fundType.equals("1")))
          {
            bundle.putString("scode", code);
            bundle.putString("tag", "shengou");
            StructuredFundMain.this.startScreen(StructuredFundShengouOrShuhui.class, bundle);
          }
          else if (((market.equals("3")) && (fundType.equals("1"))) || (fundType.equals("2")) || (fundType.equals("3")))
          {
            bundle.putString("scode", code);
            bundle.putInt("type", 0);
            bundle.putBoolean("typefund", StructuredFundMain.this.typeFund.booleanValue());
            StructuredFundMain.this.startScreen(StructuredFundCommonActivity.class, bundle);
          }
        }
        else if (id == R.id.ll_sell)
        {
          if ((market.equals("2")) && (fundType.equals("1")))
          {
            bundle.putString("scode", code);
            bundle.putString("tag", "shuhui");
            StructuredFundMain.this.startScreen(StructuredFundShengouOrShuhui.class, bundle);
          }
          else if (((market.equals("3")) && (fundType.equals("1"))) || (fundType.equals("2")) || (fundType.equals("3")))
          {
            bundle.putString("scode", code);
            bundle.putString("saccount", account);
            bundle.putInt("type", 1);
            bundle.putBoolean("typefund", StructuredFundMain.this.typeFund.booleanValue());
            StructuredFundMain.this.startScreen(StructuredFundCommonActivity.class, bundle);
          }
        }
        else if (id == R.id.ll_fc)
        {
          if (((market.equals("2")) && (fundType.equals("1"))) || ((market.equals("3")) && (fundType.equals("1"))))
          {
            // Both lists are sorted with CODE_COMPARATOR, and the index extras match the
            // columnKeys layout, so the split screen can read code, name, mother code and holding
            // from each array. scodeMother is the clicked row's 6111 value.
            Vector<String[]> motherFunds = StructuredFundMain.this.getMotherFunds(StructuredFundMain.this.funds);
            Collections.sort(motherFunds, StructuredFundMain.CODE_COMPARATOR);
            bundle.putSerializable("fundmother", motherFunds);
            Vector<String[]> sonFunds = StructuredFundMain.this.getSonFunds(StructuredFundMain.this.funds);
            Collections.sort(sonFunds, StructuredFundMain.CODE_COMPARATOR);
            bundle.putSerializable("fundson", sonFunds);
            bundle.putInt("codePos", 3);
            bundle.putInt("codeNamePos", 4);
            bundle.putInt("accountTypePos", 5);
            bundle.putInt("motherCodePos", 1);
            bundle.putInt("motherNamePos", 2);
            bundle.putInt("havePos", 8);
            bundle.putInt("accountCodePos", 0);
            bundle.putString("scodeMother", StructuredFundMain.this.funds.get(position)[1]);
            bundle.putString("tag", "chaifen");
            StructuredFundMain.this.startScreen(StructuredFundSplitOrMerge.class, bundle);
          }
          else if ((fundType.equals("2")) || (fundType.equals("3")))
          {
            Vector<String[]> sonFunds = StructuredFundMain.this.getSonFunds(StructuredFundMain.this.funds);
            Collections.sort(sonFunds, StructuredFundMain.CODE_COMPARATOR);
            bundle.putSerializable("fundson", sonFunds);
            bundle.putInt("codePos", 3);
            bundle.putInt("codeNamePos", 4);
            bundle.putInt("accountTypePos", 5);
            bundle.putInt("motherCodePos", 1);
            bundle.putInt("motherNamePos", 2);
            bundle.putInt("havePos", 8);
            bundle.putInt("accountCodePos", 0);
            bundle.putString("scodeMother", StructuredFundMain.this.funds.get(position)[1]);
            bundle.putString("tag", "hebing");
            StructuredFundMain.this.startScreen(StructuredFundSplitOrMerge.class, bundle);
          }
        }
        else if (id == R.id.ll_hq)
        {
          // The app-wide stock list is replaced by this single fund at index 0, so the chart
          // screen opens on it.
          AppController.getInstance().getStockList().clear();
          String name = StructuredFundMain.this.funds.get(position)[4];
          // Market "3" gets an SH prefix and "2" an SZ prefix, and any other market leaves the
          // code bare; code 150001 in market "2" becomes SZ150001.
          String stockCode = market.equals("3") ? "SH" + code : market.equals("2") ? "SZ" + code : code;
          StockVo stockVo = new StockVo(name, stockCode, 1, false);
          AppController.getInstance().getStockList().add(stockVo);
          AppController.getInstance().setStockIndex(0);
          bundle.putParcelable("stock_vo", stockVo);
          StructuredFundMain.this.startScreen(StockChartScreen.class, bundle);
        }
        // The popup closes after any click, including clicks for which no screen was started.
        if (StructuredFundMain.this.quickPopup != null)
          StructuredFundMain.this.quickPopup.dismiss();
      }
    };
    buyLayout.setOnClickListener(entrustListener);
    sellLayout.setOnClickListener(entrustListener);
    splitLayout.setOnClickListener(entrustListener);
    quoteLayout.setOnClickListener(entrustListener);
    // space left below the clicked row; scroll the table up when the popup does not fit
    int spaceBelow = this.tableLayout.getHeight() - this.tableLayout.getHeaderHeight() - (this.tableLayout.getContentHeight() * (position + 1) + this.tableLayout.getScrllY());
    if (spaceBelow < this.tableLayout.getContentHeight())
    {
      if (position == this.tableLayout.getDataModel().size() - 1)
        this.scrollOffset = (spaceBelow - this.tableLayout.getContentHeight());
      this.tableLayout.scrollContent(0, spaceBelow - this.tableLayout.getContentHeight());
      this.tableLayout.invalidate();
      spaceBelow = this.tableLayout.getContentHeight();
    }
    // The negative y offset lifts the popup from the table's bottom edge to the clicked row, 30
    // pixels higher still.
    this.quickPopup.showAsDropDown(this.tableLayout, 0, -spaceBelow - 30);
  }

  /**
   * Without a trade login nothing is sent, and because the table query is only requested from
   * handleResponse, loadData then loads nothing.
   */
  public void requestCapital()
  {
    if (TradeSession.isLoggedIn())
    {
      QueryResult query = TradeSession.createQuery("11104").put("1028", "0").put("1234", "0");
      Packet[] packets = { new Packet(query.build()) };
      this.capitalRequest = new TradeRequest(packets);
      registRequestListener(this.capitalRequest);
      // The request is registered before it is sent so that its reply reaches handleResponse.
      sendRequestWithDialog(this.capitalRequest, true);
    }
  }

  @Override
  public void loadData()
  {
    requestCapital();
  }

  @Override
  public int getCellColor(QueryResult result, int row, int column)
  {
    // Each cell of a row is colored by that row's 1064 value: black at zero, red above and the
    // bule_color resource below. An empty value counts as zero, and a non-numeric one throws.
    String value = result.getString(row, "1064");
    double profit = Double.parseDouble(TextUtils.isEmpty(value) ? "0" : value);
    if (profit == 0.0D)
      return Color.BLACK;
    if (profit > 0.0D)
      return Color.RED;
    return getResources().getColor(R.color.bule_color);
  }

  @Override
  public String formatCell(String key, String value)
  {
    // Float sums of 1065 and 1064 accumulate over every cell of these columns that is formatted
    // after the last reset.
    if ("1065".equals(key))
      this.totalFund += Float.parseFloat(TextUtils.isEmpty(value) ? "0" : value);
    else if ("1064".equals(key))
      this.totalBalance += Float.parseFloat(TextUtils.isEmpty(value) ? "0" : value);
    return null;
  }

  @Override
  public List<TableLayoutGroup.TableRow2> processRows(List<TableLayoutGroup.TableRow2> rows, QueryResult result)
  {
    // The pattern has no required integer digit, so 0.5 shows as ".5" and 3.14159 as "3.14". The
    // totals shown are whatever formatCell has added up by the time this runs.
    DecimalFormat format = new DecimalFormat(".##");
    this.totalFundView.setText(String.valueOf(format.format(this.totalFund)));
    this.totalBalanceView.setText(String.valueOf(format.format(this.totalBalance)));
    return super.processRows(rows, result);
  }

  @Override
  public void handleResponse(Request2 request, Response2 response)
  {
    // The base class handles the reply first; the capital-specific handling below runs only for
    // capitalRequest and only when showFailToastIfNull returns true.
    super.handleResponse(request, response);
    Packet packet = ((TradeResponse)response).getPacket();
    if ((packet != null) && (request == this.capitalRequest) && (Packet.showFailToastIfNull(packet, getActivity())))
    {
      QueryResult result = QueryResult.parse(packet.getData());
      // The table query is always sent after a checked capital response, whether or not the
      // capital result is ok. loadData therefore chains both queries.
      requestData(true);
      if (!result.isSuccess())
      {
        // A failed capital reply only shows its message, centered, and leaves the money views as
        // they were.
        Toast toast = Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
      }
      else
      {
        int rowCount = result.getRowCount();
        if (rowCount > 0)
        {
          // use the row whose 1415 field is "1", else the first row
          int row = 0;
          while (true)
          {
            if (row >= rowCount)
            {
              row = 0;
              break;
            }
            String flag = result.getString(row, "1415");
            if ((flag != null) && (flag.equals("1")))
              break;
            row++;
          }
          String usableMoney = result.getString(row, "1078");
          String withdrawableMoney = result.getString(row, "1079");
          // A missing value clears the view instead of passing null to setText.
          this.canUsedMoneyView.setText(usableMoney == null ? "" : usableMoney);
          this.canGetMoneyView.setText(withdrawableMoney == null ? "" : withdrawableMoney);
          return;
        }
      }
    }
  }

  @Override
  public QueryResult prepareRequest(QueryResult query)
  {
    // Extra keys added to every table query before the base fragment sends it.
    query.put("1206", "").put("1277", "").put("1972", "").put("2315", "0");
    return query;
  }

  @Override
  public void onClick(View view)
  {
    // Buy, sell, cancel and query open the same screen with type 0, 1, 2 and 4, and every button
    // starts its screen with request code 0.
    int id = view.getId();
    Intent intent = new Intent();
    Bundle bundle = new Bundle();
    if (id == R.id.fund_menu_mairu)
    {
      bundle.putInt("type", 0);
      bundle.putBoolean("typefund", this.typeFund.booleanValue());
      intent.setClass(getActivity(), StructuredFundCommonActivity.class);
      intent.putExtras(bundle);
      startActivityForResult(intent, 0);
    }
    else if (id == R.id.fund_menu_maichu)
    {
      bundle.putInt("type", 1);
      bundle.putBoolean("typefund", this.typeFund.booleanValue());
      intent.setClass(getActivity(), StructuredFundCommonActivity.class);
      intent.putExtras(bundle);
      startActivityForResult(intent, 0);
    }
    else if (id == R.id.fund_menu_chedan)
    {
      bundle.putInt("type", 2);
      bundle.putBoolean("typefund", this.typeFund.booleanValue());
      intent.setClass(getActivity(), StructuredFundCommonActivity.class);
      intent.putExtras(bundle);
      startActivityForResult(intent, 0);
    }
    else if (id == R.id.fund_menu_chaxun)
    {
      bundle.putInt("type", 4);
      bundle.putBoolean("typefund", this.typeFund.booleanValue());
      intent.setClass(getActivity(), StructuredFundCommonActivity.class);
      intent.putExtras(bundle);
      startActivityForResult(intent, 0);
    }
    else if (id == R.id.fund_menu_hebing_structured)
    {
      // Merge gets only the son funds, with the same index extras as the popup but no preselected
      // mother code.
      Vector<String[]> sonFunds = getSonFunds(this.funds);
      Collections.sort(sonFunds, CODE_COMPARATOR);
      bundle.putSerializable("fundson", sonFunds);
      bundle.putInt("codePos", 3);
      bundle.putInt("codeNamePos", 4);
      bundle.putInt("accountTypePos", 5);
      bundle.putInt("motherCodePos", 1);
      bundle.putInt("motherNamePos", 2);
      bundle.putInt("havePos", 8);
      bundle.putInt("accountCodePos", 0);
      bundle.putString("tag", "hebing");
      intent.setClass(getActivity(), StructuredFundSplitOrMerge.class);
      intent.putExtras(bundle);
      startActivityForResult(intent, 0);
    }
    else if (id == R.id.fund_menu_chaifen_structured)
    {
      // Split gets both lists, and like merge it passes no scodeMother.
      Vector<String[]> motherFunds = getMotherFunds(this.funds);
      Collections.sort(motherFunds, CODE_COMPARATOR);
      bundle.putSerializable("fundmother", motherFunds);
      Vector<String[]> sonFunds = getSonFunds(this.funds);
      Collections.sort(sonFunds, CODE_COMPARATOR);
      bundle.putSerializable("fundson", sonFunds);
      bundle.putInt("codePos", 3);
      bundle.putInt("codeNamePos", 4);
      bundle.putInt("accountTypePos", 5);
      bundle.putInt("motherCodePos", 1);
      bundle.putInt("motherNamePos", 2);
      bundle.putInt("havePos", 8);
      bundle.putInt("accountCodePos", 0);
      bundle.putString("tag", "chaifen");
      intent.setClass(getActivity(), StructuredFundSplitOrMerge.class);
      intent.putExtras(bundle);
      startActivityForResult(intent, 0);
    }
    else if (id == R.id.fund_menu_shengou_structured)
    {
      // Subscribe passes an empty bundle.
      intent.setClass(getActivity(), StructuredFundEntrustTabMain.class);
      intent.putExtras(bundle);
      startActivityForResult(intent, 0);
    }
    else if (id == R.id.fund_menu_shuhui_structured)
    {
      bundle.putString("tag", "shuhui");
      intent.setClass(getActivity(), StructuredFundShengouOrShuhui.class);
      intent.putExtras(bundle);
      startActivityForResult(intent, 0);
    }
  }

  @Override
  public void onColumnsReady(QueryResult result, String[] headers, int rowCount)
  {
    // The totals are summed cell by cell in formatCell, so they are cleared here for each new
    // result. Otherwise they would accumulate across refreshes.
    this.totalFund = 0.0F;
    this.totalBalance = 0.0F;
    // Arrays.asList gives a fixed-size list, so the exchange sort below swaps rows with set.
    List list = Arrays.asList(result.getRows());
    // order rows by fund code descending, equal codes by fund type ascending
    for (int i = 0; i < list.size() - 1; i++)
    {
      for (int j = i + 1; j < list.size(); j++)
      {
        String code = Functions.nonNull((String)((Hashtable)list.get(i)).get("6111"));
        String type = Functions.nonNull((String)((Hashtable)list.get(i)).get("6116"));
        String otherCode = Functions.nonNull((String)((Hashtable)list.get(j)).get("6111"));
        String otherType = Functions.nonNull((String)((Hashtable)list.get(j)).get("6116"));
        if ((code.equals("")) || (otherCode.equals("")))
          continue;
        if (CommonUtils.parseDoubleOrZero(otherCode) - Double.valueOf(code).doubleValue() == 0.0D)
        {
          if (CommonUtils.parseDoubleOrZero(otherType) - Double.valueOf(type) >= 0.0D)
            continue;
          Hashtable swap = (Hashtable)list.get(i);
          list.set(i, list.get(j));
          list.set(j, swap);
          continue;
        }
        if (CommonUtils.parseDoubleOrZero(otherCode) - Double.valueOf(code).doubleValue() <= 0.0D)
          continue;
        Hashtable swap = (Hashtable)list.get(i);
        list.set(i, list.get(j));
        list.set(j, swap);
      }
    }
    // Grouping keeps every row exactly once, so the new array holds as many rows as the sorted
    // list.
    List<Hashtable<String, String>> grouped = groupByFundCode(list);
    Hashtable[] rows = new Hashtable[grouped.size()];
    for (int i = 0; i < grouped.size(); i++)
      rows[i] = grouped.get(i);
    result.setRows(rows);
    this.funds.removeAllElements();
    // Reads rowCount rows of the regrouped result in order. A value that cannot be read or trimmed
    // becomes "-", so no entry is ever null.
    for (int i = 0; i < rowCount; i++)
    {
      String[] values = new String[this.columnKeys.length];
      for (int j = 0; j < this.columnKeys.length; j++)
        try
        {
          values[j] = result.getString(i, this.columnKeys[j]).trim();
        }
        catch (Exception e)
        {
          values[j] = "-";
        }
      this.funds.add(values);
    }
  }

  @Override
  public void onInitViews()
  {
    // initViews runs after setContent, and funds exists only from that point on.
    View view = LayoutInflater.from(getActivity()).inflate(R.layout.trade_structured_fund_capital, null);
    setContent(view);
    initViews(view);
  }

  @Override
  public void onRowClick(TableLayoutGroup.TableRow2 row, int position, String[] headers, String[] values)
  {
    // The table position also indexes funds, which is built in the same row order.
    showQuickEntrust(position);
  }

  /**
   * The complement of getMotherFunds: any 6116 other than "1", including "-", counts as a son
   * fund.
   */
  public Vector<String[]> getSonFunds(Vector<String[]> fundRows)
  {
    Vector<String[]> sonFunds = new Vector<String[]>();
    for (int i = 0; i < fundRows.size(); i++)
      if (!fundRows.get(i)[6].equals("1"))
        sonFunds.add(fundRows.get(i));
    return sonFunds;
  }
}
