/*
 * Shows a trading account's capital summaries as a three-page swipeable flow. It shows the
 * account's holdings either in a TableLayoutGroup (list mode 0) or in a ListView with expandable
 * rows (any other mode). Loading is a chain: requestCapital sends query 11104, and handleResponse
 * fills three DelegateInfo summaries from that reply; once per refresh cycle it then issues
 * requestHoldings (query 11146), whose reply becomes sorted, colored rows. Both views offer buy,
 * sell and quote actions for a holding, and buy and sell are routed by market type either to tabs
 * of the hosting TradeCommonStock activity or to separate screens. refreshData, called from onShow
 * and onResume, clears the shown rows and restarts the chain.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.model.DelegateInfo;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtEntrust;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeFragmentActivity;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.flip.CircleFlowIndicator;
import com.android.dazhihui.ui.widget.flip.ViewFlow;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * The hosting activity must be a TradeCommonStock, because the buy and sell paths cast
 * getActivity() to it without checking.
 */
public class CapitalHoldActivity extends DelegateBaseFragment
{
  /**
   * Pixels the table content was scrolled so the popup could fit under the last row; onDismiss
   * scrolls back by this amount and resets it to 0.
   */
  public int popupOffset;
  private View rootView;
  private PopupWindow popupWindow;
  private TableLayoutGroup oldTable;
  private ViewFlow capitalFlow;
  private CircleFlowIndicator flowIndicator;
  private ListView holdingList;
  private CapitalAdapter capitalAdapter;
  private HoldingAdapter holdingAdapter;
  private TradeRequest capitalRequest;
  private TradeRequest holdingRequest;
  private int capitalCount;
  private int holdingCount;
  private int totalCount;
  private DelegateInfo capitalSummary0;
  private DelegateInfo capitalSummary1;
  private DelegateInfo capitalSummary2;
  /**
   * Used outside mode 0 only: one String[] per holding, indexed like columnKeys. It is created in
   * onCreateView, so it stays null in mode 0.
   */
  private Vector<String[]> holdingRows;
  /**
   * Used outside mode 0 only: one text color per entry of holdingRows at the same index, added
   * after the rows have been sorted.
   */
  private Vector<Integer> holdingColors;
  private RelativeLayout rl;
  private ImageView moneyPicture;
  private TextView moneyText;
  private String[] headerColumns;
  private String[] columnKeys;
  /**
   * Position of the list row whose quick menu is open, or -1 for none. It is read by
   * HoldingAdapter.getView and toggled by RowClickListener.
   */
  private int selectedRow = -1;
  private String selectedCode;
  private String selectedAccount;
  private String selectedStock;
  /**
   * True until the first capital reply of a refresh cycle arrives. That reply sends the holdings
   * query and clears the flag, so later capital replies do not query holdings again.
   */
  private boolean shouldRequestHoldings = true;
  /**
   * Set by the transfer button so that onResume reloads everything after the user returns from the
   * transfer screen.
   */
  private boolean refreshOnResume = false;
  /**
   * Gate checked by refreshData; onShow and onResume set it to true before calling.
   */
  private boolean needRefresh = true;
  private LinearLayout ll_table;
  private int pageIndex = 0;

  public CapitalHoldActivity()
  {
    // Defaults used outside mode 0: eight blank headers but eleven keys. HoldingAdapter shows
    // entries 0 to 7 of each row, and RowClickListener reads entries 8, 9 and 10, which hold the
    // values of keys 1036, 1019 and 1021.
    this.headerColumns = new String[] { "", "", "", "", "", "", "", "" };
    this.columnKeys = new String[] { "1037", "1065", "1064", "1320", "1060", "1061", "1062", "1181", "1036", "1019", "1021" };

    this.holdingRequest = null;
  }

  /**
   * Builds the views for the active list mode, wires the capital flow, then starts the first load.
   * Because shouldRequestHoldings starts out true, the reply to requestCapital(true) also triggers
   * the holdings query.
   */
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.rootView = inflater.inflate(R.layout.xc_layout_chicang, container, false);

    this.capitalFlow = ((ViewFlow)this.rootView.findViewById(R.id.xc_viewpage));
    this.flowIndicator = ((CircleFlowIndicator)this.rootView.findViewById(R.id.xc_indic_viewpage));
    this.holdingList = ((ListView)this.rootView.findViewById(R.id.xc_listView));
    this.moneyPicture = ((ImageView)this.rootView.findViewById(R.id.moneyPicture));
    this.moneyText = ((TextView)this.rootView.findViewById(R.id.moneyText));
    this.rl = ((RelativeLayout)this.rootView.findViewById(R.id.rl));

    this.moneyPicture.setBackgroundResource(R.drawable.c_china);
    this.moneyText.setText("");

    this.ll_table = ((LinearLayout)this.rootView.findViewById(R.id.ll_table));
    this.oldTable = ((TableLayoutGroup)this.rootView.findViewById(R.id.ll_old_table));
    // Mode 0 uses the table with a column layout loaded for query 11147. Any other mode uses the
    // ListView together with the default keys from the constructor.
    if (AppConfig.getListShowMode() == 0) {
      this.ll_table.setVisibility(View.GONE);
      this.oldTable.setVisibility(View.VISIBLE);
      String[][] colPair = QueryCodeBuilder.loadColumnPair("11147");
      this.headerColumns = colPair[0]; this.columnKeys = colPair[1];
      // If either array of the loaded pair is null, one blank column is used so the table still
      // has a header and keys of equal length.
      if (this.headerColumns == null || this.columnKeys == null) {
        this.headerColumns = new String[] { "" };
        this.columnKeys = new String[] { "" };
      } else {
        reorderColumns();
      }
      this.oldTable.setHeaderColumn(this.headerColumns);
      this.oldTable.setPullDownLoading(false);
      this.oldTable.setLoadingDown(false);
      this.oldTable.setColumnClickable(null);
      this.oldTable.setContinuousLoading(true);
      this.oldTable.setHeaderBackgroundColor(getResources().getColor(R.color.white));
      this.oldTable.setDrawHeaderSeparateLine(false);
      this.oldTable.setHeaderTextColor(getResources().getColor(R.color.gray));
      this.oldTable.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
      this.oldTable.setHeaderHeight((int)getResources().getDimension(R.dimen.dip30));
      this.oldTable.setLeftPadding(25);
      this.oldTable.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
      this.oldTable.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
      this.oldTable.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
      this.oldTable.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
      this.oldTable.setFirstColumnColorDifferent(true);
      this.oldTable.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener()
      {
        public void onColumnClick(int column) {
        }

        public void onRowSelected(TableLayoutGroup.TableRow2 row)
        {
        }

        public void onRowClick(TableLayoutGroup.TableRow2 row, int position) {
          // Only positions inside the table's data model open the popup. The row's code, account,
          // name and market, filled in by handleResponse, are handed to showPopupMenu.
          if ((position >= 0) && (position < CapitalHoldActivity.this.oldTable.getDataModel().size())) {
            String[] rowData = row.data;
            String mCode = row.code;
            String mAccount = row.account;
            String stockName = row.name;
            String marketId = row.market;

            CapitalHoldActivity.this.showPopupMenu(mCode, stockName, mAccount, position, marketId);
          }
        }
      });
   }else {
      this.ll_table.setVisibility(View.VISIBLE);
      this.oldTable.setVisibility(View.GONE);
      this.holdingColors = new Vector();
      this.holdingRows = new Vector();

      this.holdingAdapter = new HoldingAdapter(getActivity());
      this.holdingList.setAdapter(this.holdingAdapter);
    }
    // The capital flow always has three pages, one per summary type.
    this.capitalAdapter = new CapitalAdapter(getActivity());
    this.capitalFlow.setAdapter(this.capitalAdapter);
    this.capitalFlow.setFlowIndicator(this.flowIndicator);
    // The flag image follows the visible page: pages 0, 1 and 2 each set their own drawable, and
    // any other position leaves the image unchanged.
    this.capitalFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener()
     {
       public void onSwitched(View view, int position) {
         if (position == 0) {
           CapitalHoldActivity.this.moneyPicture.setBackgroundResource(R.drawable.c_china);
           CapitalHoldActivity.this.moneyText.setText(""); }
         else if (position == 1) {
           CapitalHoldActivity.this.moneyPicture.setBackgroundResource(R.drawable.us);
           CapitalHoldActivity.this.moneyText.setText(""); }
         else if (position == 2) {
           CapitalHoldActivity.this.moneyPicture.setBackgroundResource(R.drawable.c_hk);
           CapitalHoldActivity.this.moneyText.setText(""); }
       }
     });
    updateCurrentScreen();
    requestCapital(true);

    return this.rootView;
  }

  // Drops the 1036 and 1037 columns and puts 1037 back as the first column.
  private void reorderColumns() {
      if (this.headerColumns == null || this.columnKeys == null) {
        return;
      }

      int cmjgIndex = -1; int cmjeIndex = -1;

      for (int i = 0; i < this.columnKeys.length; i++) {
        if (this.columnKeys[i].equals("1036")) {
          cmjgIndex = i;
        }

        if (this.columnKeys[i].equals("1037")) {
          cmjeIndex = i;
        }

      }

      // Nothing changes unless both key 1036 and key 1037 are present.
      if ((cmjeIndex == -1) || (cmjgIndex == -1)) {
        return;
      }

      List columnList = new ArrayList();
      String[] headers = this.headerColumns;
      for (String column : headers) {
        columnList.add(column);
      }

      List keyList = new ArrayList();
      String[] keys = this.columnKeys;
      for (String key : keys) {
        keyList.add(key);
      }

      // The larger index is removed first so the smaller index still points at the same element.
      // For keys [1036, 1037, 1065], index 1 goes first and then index 0, leaving [1065].
      if (cmjeIndex > cmjgIndex) {
        columnList.remove(cmjeIndex);
        keyList.remove(cmjeIndex);

        columnList.remove(cmjgIndex);
        keyList.remove(cmjgIndex);
      } else {
        columnList.remove(cmjgIndex);
        keyList.remove(cmjgIndex);

        columnList.remove(cmjeIndex);
        keyList.remove(cmjeIndex);
      }

      // Continuing that example, 1037 is prepended with a blank header, giving [1037, 1065]. The
      // value of 1036 is still carried on each table row as its code.
      columnList.add(0, "");
      keyList.add(0, "1037");

      this.headerColumns = ((String[])columnList.toArray(new String[columnList.size()]));
      this.columnKeys = ((String[])keyList.toArray(new String[keyList.size()]));
    }

  /**
   * Orders list rows by the numeric value of entry 1, from high to low; outside mode 0 that entry
   * holds key 1065. For rows "12.5" and "3" it returns Double.compare(3, 12.5) = -1, so the 12.5
   * row comes first.
   */
  public static final Comparator<String[]> numericRowComparator = new Comparator<String[]>() {
    public int compare(String[] row1, String[] row2) {
      int numericalResult = 1;

      // A valid row1 compared with a null or one-entry row2 returns 1. A null or one-entry row1
      // returns -1 and sorts ahead of its partner.
      if ((row1 != null) && (row1.length >= 2)) {
        if ((row2 != null) && (row2.length >= 2)) {
          numericalResult = Double.compare(Functions.toNumber(row2[1]), Functions.toNumber(row1[1]));
        }
      }
      else {
        numericalResult = -1;
      }

      return numericalResult;
    }
  };

  /**
   * Opens the buy, sell and quote popup over the tapped table row. The popup is built once and
   * reused, but its three click handlers are replaced on every call so that they capture this
   * row's code, account, name and market.
   */
  public void showPopupMenu(String mCode, String stockName, String mAccount, int row, String marketId) {
    final String marketId2 = marketId;
    final String mCode2 = mCode;
    final String mAccount2 = mAccount;
    final String stockName2 = stockName;
    LinearLayout layout;
    if (this.popupWindow == null) {
      this.popupWindow = new PopupWindow(getActivity());
      layout = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.trade_quick_entrust_layout, null);
      this.popupWindow.setContentView(layout);
      this.popupWindow.setBackgroundDrawable(new BitmapDrawable());

      // Width and height are set only when the popup is first built. The height is one row plus 30
      // pixels.
      this.popupWindow.setWidth(this.oldTable.getWidth());
      this.popupWindow.setHeight(this.oldTable.getContentHeight() + 30);

      this.popupWindow.setOutsideTouchable(true);
      this.popupWindow.setFocusable(true);
      // On dismiss, any scroll added to fit the popup under the last row is undone, and the table
      // is then redrawn.
      this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
      {

        public void onDismiss()
        {
          if (CapitalHoldActivity.this.popupOffset != 0) {
            CapitalHoldActivity.this.oldTable.scrollContent(0, -CapitalHoldActivity.this.popupOffset);
            CapitalHoldActivity.this.popupOffset = 0;
          }

          CapitalHoldActivity.this.oldTable.invalidate();
        }
      });
    }
    else
    {
      layout = (LinearLayout)this.popupWindow.getContentView();
    }



    LinearLayout festBuy = (LinearLayout)layout.findViewById(R.id.tv_festbuy);
    LinearLayout festSell = (LinearLayout)layout.findViewById(R.id.tv_festsell);
    LinearLayout HQ = (LinearLayout)layout.findViewById(R.id.tv_hq);

    // Every choice dismisses the popup first. The quote choice opens the stock page under the full
    // code built from code and market, then finishes the hosting activity.
    View.OnClickListener btnClick = new View.OnClickListener()
     {
      public void onClick(View v) {
        int vId = v.getId();
        if (CapitalHoldActivity.this.popupWindow != null)
          CapitalHoldActivity.this.popupWindow.dismiss();
        Bundle bl = new Bundle();
        Resources resources = CapitalHoldActivity.this.getResources();
        if (vId == R.id.tv_festbuy) {
          CapitalHoldActivity.this.isBuyAction = true;

          CapitalHoldActivity.this.navigateToBuy(bl, resources, marketId2, mCode2, mAccount2);
        }
        else if (vId == R.id.tv_festsell) {
          CapitalHoldActivity.this.isBuyAction = false;

          CapitalHoldActivity.this.navigateToSell(bl, resources, marketId2, mCode2, mAccount2);
        }
        else if (vId == R.id.tv_hq) {
          Bundle bunde = new Bundle();
          String stockCode = Functions.getFullCode(mCode2, marketId2);
          StockVo stockVo = new StockVo(stockName2, stockCode, 1, false);
          bunde.putParcelable("stock_vo", stockVo);
          StockNavigator.openStock(CapitalHoldActivity.this.getActivity(), stockVo, bunde);
          CapitalHoldActivity.this.getActivity().finish();
        }
      } } ;
    festBuy.setOnClickListener(btnClick);
    festSell.setOnClickListener(btnClick);
    HQ.setOnClickListener(btnClick);

    // Free space below the tapped row: table height minus header height minus the row's bottom
    // edge, which is row height times (row + 1) plus the scroll offset. With height 600, a
    // 30-pixel header, 60-pixel rows, row 7 and no scroll, this gives 600 - 30 - 480 = 90.
    int layoutHeight = this.oldTable.getHeight() - this.oldTable.getHeaderHeight() - (this.oldTable.getContentHeight() * (row + 1) + this.oldTable.getScrllY());
    // When less than one row of space remains, the content is scrolled by the shortfall and the
    // space is treated as exactly one row. With 20 pixels free and 60-pixel rows, the content
    // moves by -40. Only for the last row is that shift kept in popupOffset for onDismiss to undo.
    if (layoutHeight < this.oldTable.getContentHeight()) {
      if (row == this.oldTable.getDataModel().size() - 1) {
        this.popupOffset = (layoutHeight - this.oldTable.getContentHeight());
      }
      this.oldTable.scrollContent(0, layoutHeight - this.oldTable.getContentHeight());
      this.oldTable.invalidate();
      layoutHeight = this.oldTable.getContentHeight();
    }
    // The negative offset lifts the popup from the table's bottom edge by the free space plus 30
    // pixels, which matches the popup height of one row plus 30.
    this.popupWindow.showAsDropDown(this.oldTable, 0, -layoutHeight - 30);
  }

  private boolean isBuyAction = false;

  /**
   * Routes a buy by the market type from Functions.getMarketType. Types 2 to 5, and every type
   * without its own case, switch the host TradeCommonStock to tab 0 with the stock code. Types 9
   * and 10 open the three-trade screen when it is supported. Types 17 and 21 open GgtEntrust with
   * sh_sz_type 0 or 1. An unsupported market only shows a message.
   */
  private void navigateToBuy(Bundle bl, Resources resources, String marketId, String mCode, String mAccount) { int marketType = Functions.getMarketType(marketId);
    switch (marketType) {
    case 2:
    case 3:
    case 4:
    case 5:
      ((TradeCommonStock)getActivity()).stockCode = mCode;
      ((TradeCommonStock)getActivity()).selectTab(0);
      break;
    case 9:
    case 10:
      if (!AppConfig.isSupportNewThreeBan()) {
        showMessage("现有交易功能暂不支持新三板交易");
      } else if (AppConfig.isSupportNewThreeMarketAfterRuleChange20180501()) {
        bl.putInt("screenId", 0);
        bl.putInt("id_Mark", 22032);
        bl.putInt("mark_type", 9);
        bl.putString("name_Mark", resources.getString(R.string.ThreeTradeMenu_XJMR));
        bl.putString("scode", mCode);
        bl.putString("saccount", mAccount);
        startScreen(ThreeTradeFragmentActivity.class, bl);
      } else {
        bl.putInt("screenId", 0);
        bl.putInt("id_Mark", 11146);
        bl.putInt("mark_type", 2);
        bl.putString("name_Mark", resources.getString(R.string.ThreeTradeMenu_XJMR));
        bl.putString("scode", mCode);
        bl.putString("saccount", mAccount);
        startScreen(ThreeTradeFragmentActivity.class, bl);
      }

      break;
    // For types 17 and 21, GgtEntrust gets type 0 for a buy; navigateToSell passes 1.
    case 17:
      if (!AppConfig.isSupportTradeGgt()) {
        showMessage("现有交易功能暂不支持沪港通交易");
      } else {
        bl.putString("codes", mCode);
        bl.putString("saccount", mAccount);
        bl.putInt("type", 0);
        bl.putInt("sh_sz_type", 0);
        startScreen(GgtEntrust.class, bl);
      }
      break;
    case 21:
      if (!AppConfig.isSupportTradeSgt()) {
        showMessage("现有交易功能暂不支持深港通交易");
      } else {
        bl.putString("codes", mCode);
        bl.putString("saccount", mAccount);
        bl.putInt("type", 0);
        bl.putInt("sh_sz_type", 1);
        startScreen(GgtEntrust.class, bl);
      }
      break;
    case 6:
    case 7:
    case 8:
    case 11:
    case 12:
    case 13:
    case 14:
    case 15:
    case 16:
    case 18:
    case 19:
    case 20:
    // Every listed case falls into the default branch and takes the same tab-0 path as types 2 to
    // 5.
    default:
      ((TradeCommonStock)getActivity()).stockCode = mCode;
      ((TradeCommonStock)getActivity()).selectTab(0);
    }
  }

  /**
   * Mirrors navigateToBuy with the sell values: tab 1, screenId 1 and GgtEntrust type 1. On the
   * tab path it also hands the account to the host.
   */
  private void navigateToSell(Bundle bl, Resources resources, String marketId, String mCode, String mAccount) { int marketType = Functions.getMarketType(marketId);
    switch (marketType) {
    case 2:
    case 3:
    case 4:
    case 5:
      ((TradeCommonStock)getActivity()).stockCode = mCode;
      ((TradeCommonStock)getActivity()).account = mAccount;
      ((TradeCommonStock)getActivity()).selectTab(1);
      break;
    case 9:
    case 10:
      if (!AppConfig.isSupportNewThreeBan()) {
        showMessage("现有交易功能暂不支持新三板交易");
      } else if (AppConfig.isSupportNewThreeMarketAfterRuleChange20180501()) {
        bl.putInt("screenId", 1);
        bl.putInt("id_Mark", 22032);
        bl.putInt("mark_type", 9);
        bl.putString("name_Mark", resources.getString(R.string.ThreeTradeMenu_XJMC));
        bl.putString("scode", mCode);
        bl.putString("saccount", mAccount);
        startScreen(ThreeTradeFragmentActivity.class, bl);
      } else {
        bl.putInt("screenId", 1);
        bl.putInt("id_Mark", 11146);
        bl.putInt("mark_type", 2);
        bl.putString("scode", mCode);
        bl.putString("saccount", mAccount);
        bl.putString("name_Mark", resources.getString(R.string.ThreeTradeMenu_XJMC));

        startScreen(ThreeTradeFragmentActivity.class, bl);
      }

      break;
    case 17:
      if (!AppConfig.isSupportTradeGgt()) {
        showMessage("现有交易功能暂不支持沪港通交易");
      } else {
        bl.putString("codes", mCode);
        bl.putString("saccount", mAccount);
        bl.putInt("type", 1);
        bl.putInt("sh_sz_type", 0);
        startScreen(GgtEntrust.class, bl);
      }
      break;
    case 21:
      if (!AppConfig.isSupportTradeSgt()) {
        showMessage("现有交易功能暂不支持深港通交易");
      } else {
        bl.putString("codes", mCode);
        bl.putString("saccount", mAccount);
        bl.putInt("type", 1);
        bl.putInt("sh_sz_type", 1);
        startScreen(GgtEntrust.class, bl);
      }
      break;
    case 6:
    case 7:
    case 8:
    case 11:
    case 12:
    case 13:
    case 14:
    case 15:
    case 16:
    case 18:
    case 19:
    case 20:
    default:
      ((TradeCommonStock)getActivity()).stockCode = mCode;
      ((TradeCommonStock)getActivity()).account = mAccount;
      ((TradeCommonStock)getActivity()).selectTab(1);
    }
  }

  /**
   * Sends the capital query 11104 only when a trade session is logged in; otherwise nothing
   * happens and no reply arrives. Registering the request routes its reply to handleResponse,
   * where it is matched by identity against capitalRequest.
   */
  public void requestCapital(boolean showDialog)
  {
    if (TradeSession.isLoggedIn()) {
      QueryResult query = TradeSession.createQuery("11104");
      query = query.put("1028", "").put("1234", "1");
      Packet[] packets = { new Packet(query.build()) };
      this.capitalRequest = new TradeRequest(packets);

      registRequestListener(this.capitalRequest);
      sendRequestWithDialog(this.capitalRequest, showDialog);
    }
  }

  /**
   * Sends the holdings query 11146 under the same login check. It replaces holdingRequest, so only
   * the newest request's reply is handled as holdings.
   */
  public void requestHoldings(boolean showDialog) {
    if (TradeSession.isLoggedIn()) {
      QueryResult query = TradeSession.createQuery("11146");
      query = query.put("1019", "").put("1036", "").put("1206", "").put("1277", "");
      Packet[] packets = { new Packet(query.build()) };
      this.holdingRequest = new TradeRequest(packets);

      registRequestListener(this.holdingRequest);
      sendRequestWithDialog(this.holdingRequest, showDialog);
    }
  }

  /**
   * Dispatches by comparing the request with the two stored request objects. A reply that matches
   * neither is left to the superclass.
   */
  public void handleResponse(Request2 request, Response2 response)
  {
    super.handleResponse(request, response);

    if (request == this.capitalRequest) {
      Packet packet = ((TradeResponse)response).getPacket();
      if (Packet.showFailToastIfNull(packet, getActivity())) {
        // The holdings query is sent as soon as a capital packet arrives, before that packet's
        // success is checked, so a failed capital query still leads to holdings being loaded.
        if (this.shouldRequestHoldings) {
          requestHoldings(true);
        }
        this.shouldRequestHoldings = false;

        QueryResult query = QueryResult.parse(packet.getData());

        // On failure, the server's message is shown centered, and the summaries and the adapter
        // are left as they were.
        if (!query.isSuccess()) {
          Toast toast = Toast.makeText(getActivity(), query.getMessage(), Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
          return;
        }

        this.capitalCount = query.getRowCount();
        // With no rows, the summaries keep their previous objects. These are null before any data
        // arrives, and the pages then show "--".
        if (this.capitalCount > 0) {
          this.capitalSummary0 = new DelegateInfo();
          this.capitalSummary1 = new DelegateInfo();
          this.capitalSummary2 = new DelegateInfo();

          // Rows are read from the end; a row with 1415 = "1" fixes the summary of its type.
          boolean dflt0 = false; boolean dflt1 = false; boolean dflt2 = false;
          // For each of the types "0", "1" and "2", every row overwrites that type's summary until
          // a row flagged "1" in key 1415 has been copied. So the result is the highest-index
          // flagged row, or, when no row is flagged, the lowest-index row of that type. Example:
          // type-0 rows at 4, 2 and 0 with only row 2 flagged; row 4 is copied, row 2 replaces it
          // and sets the flag, and row 0 is skipped. Rows of any other type are ignored.
          for (int ii = this.capitalCount - 1; ii >= 0; ii--) {
            String type = query.getString(ii, "1028");
            String label = query.getString(ii, "1087");
            String value = query.getString(ii, "1065");
            String key = query.getString(ii, "1064");
            String extra = query.getString(ii, "1078");
            String message = query.getString(ii, "1079");

            if ((type.equals("0")) && (!dflt0)) {
              String df = query.getString(ii, "1415");

              this.capitalSummary0.setLabel(label);
              this.capitalSummary0.setValue(value);
              this.capitalSummary0.setKey(key);
              this.capitalSummary0.setExtra(extra);
              this.capitalSummary0.setMessage(message);

              if ((df != null) && (df.equals("1"))) {
                dflt0 = true; } else {
                dflt0 = false;
              }
            }
            else if ((type.equals("1")) && (!dflt1)) {
              String df = query.getString(ii, "1415");

              this.capitalSummary1.setLabel(label);
              this.capitalSummary1.setValue(value);
              this.capitalSummary1.setKey(key);
              this.capitalSummary1.setExtra(extra);
              this.capitalSummary1.setMessage(message);

              if ((df != null) && (df.equals("1"))) {
                dflt1 = true; } else {
                dflt1 = false;
              }
            }
            else if ((type.equals("2")) && (!dflt2)) {
              String df = query.getString(ii, "1415");

              this.capitalSummary2.setLabel(label);
              this.capitalSummary2.setValue(value);
              this.capitalSummary2.setKey(key);
              this.capitalSummary2.setExtra(extra);
              this.capitalSummary2.setMessage(message);

              if ((df != null) && (df.equals("1"))) {
                dflt2 = true; } else {
                dflt2 = false;
              }
            }
          }
        }
        // Rebinding makes CapitalAdapter.getView read the summary fields again for all three
        // pages.
        this.capitalAdapter.notifyDataSetChanged();
      }
    }

    if (request == this.holdingRequest) {
      Packet packet = ((TradeResponse)response).getPacket();
      if (Packet.showFailToastIfNull(packet, getActivity())) {
        QueryResult query = QueryResult.parse(packet.getData());

        if (!query.isSuccess()) {
          Toast toast = Toast.makeText(getActivity(), query.getMessage(), Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
        } else {
          this.holdingCount = query.getRowCount();
          this.totalCount = query.getInt("1289");
          if (AppConfig.getListShowMode() == 0) {
            int counts = query.getRowCount();
            // The no-record background appears only when the reply is empty and the table holds
            // nothing. An empty reply while rows are shown leaves the table unchanged.
            if ((counts == 0) && (this.oldTable.getDataModel().size() == 0))
              this.oldTable.setBackgroundResource(R.drawable.norecord);
            else {
              this.oldTable.setBackgroundColor(Color.WHITE);
              if (counts > 0) {
                // sortColumn is reset, then set to the index of key 1065 if that column exists.
                // The comparator reads this shared field, so it must be set before sorting.
                this.sortColumn = -1;
                List rowList = new ArrayList();
                for (int i = 0; i < counts; i++) {
                  TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
                  // Each row gets one cell per header, filled from the key at the same index.
                  String[] rowData = new String[this.headerColumns.length];
                  int[] colors = new int[this.headerColumns.length];
                  for (int j = 0; j < this.headerColumns.length; j++) {
                    try {
                      // A value that fails to load becomes "--".
                      rowData[j] = query.getString(i, this.columnKeys[j]).trim();
                      if (rowData[j] == null)
                        rowData[j] = "--";
                    }
                    catch (Exception ex) {
                      rowData[j] = "--";
                    }
                    if (this.columnKeys[j].equals("1065")) {
                      this.sortColumn = j;
                    }
                    // The color depends only on key 1064 of the row, so every cell in a row gets
                    // the same color. A positive value gives -65536 (Color.RED); zero or a missing
                    // value gives -16777216 (Color.BLACK). A negative value gives the bule_color
                    // resource, or 0 if the fragment is not attached.
                    int color = 0;
                    String priceChange = query.getString(i, "1064");
                    if ((priceChange != null) && (Functions.toNumber(priceChange) > 0.0D)) {
                      color = -65536;
                    } else if ((priceChange == null) || (Functions.toNumber(priceChange) >= 0.0D)) {
                      color = -16777216;
                    } else if (isAdded()) {
                      color = getResources().getColor(R.color.bule_color);
                    }
                    // Formatting happens after the color has been chosen. The formatted text is
                    // both what the table shows and what tableRowComparator parses.
                    rowData[j] = TradeSession.formatValue(this.columnKeys[j], rowData[j]);
                    colors[j] = color;
                  }
                  // Code, market, name and account come from keys 1036, 1021, 1037 and 1019, with
                  // null mapped to "". These are the values onRowClick passes to showPopupMenu.
                  String mCode = query.getString(i, "1036");
                  String marketId = query.getString(i, "1021");
                  String stockName = query.getString(i, "1037");
                  String mAccount = query.getString(i, "1019");

                  row.data = rowData;
                  row.colors = colors;
                  if (mCode == null) mCode = "";
                  row.code = mCode;
                  if (stockName == null) stockName = "";
                  row.name = stockName;
                  if (marketId == null) marketId = "";
                  row.market = marketId;
                  if (mAccount == null) mAccount = "";
                  row.account = mAccount;
                  rowList.add(row);
                }
                // When key 1065 is present, rows are ordered from high to low by that column;
                // otherwise the reply order is kept.
                if (this.sortColumn != -1) {
                  Collections.sort(rowList, this.tableRowComparator);
                }

                this.oldTable.refreshData(rowList, 0);
              }
            }
          } else {
            this.holdingAdapter.setSelectedRow(this.totalCount);
            // Outside mode 0, the no-record background depends only on the reply being empty.
            if (this.holdingCount == 0)
              this.holdingList.setBackgroundResource(R.drawable.norecord);
            else {
              this.holdingList.setBackgroundColor(Color.WHITE);
              if (this.holdingCount > 0) {
                for (int i = 0; i < this.holdingCount; i++) {
                  // Each list row keeps one string per key in columnKeys, so its positions follow
                  // the constructor's key order. Values of key 1320 get a "%" suffix, and missing
                  // values become "".
                  String[] s = new String[this.columnKeys.length];
                  for (int j = 0; j < this.columnKeys.length; j++) {
                    if (this.columnKeys[j].equals("1320")) {
                      s[j] = (query.getString(i, this.columnKeys[j]) == null ? "" : query.getString(i, this.columnKeys[j]) + "%");
                    } else {
                      s[j] = (query.getString(i, this.columnKeys[j]) == null ? "" : query.getString(i, this.columnKeys[j]));
                    }
                  }
                  this.holdingRows.add(s);
                }

                // Rows are sorted before the colors are built, so holdingColors lines up with the
                // sorted order.
                Collections.sort(this.holdingRows, numericRowComparator);

                // Entry 2, the value of key 1064, sets the row color. "--" or null counts as 0 and
                // gives black, and a positive value gives red. A negative value gives the
                // bule_color resource when the fragment is attached, and black otherwise.
                for (int i = 0; i < this.holdingRows.size(); i++) {
                  String value = this.holdingRows.get(i)[2];
                  if ((value == null) || (value.equals("--")))
                    value = "0";
                  double data = Functions.toNumber(value);
                  int color = -16777216;
                  if (isAdded()) {
                    color = getResources().getColor(R.color.bule_color);
                  }
                  if (data == 0.0D) {
                    color = -16777216;
                  } else if (data > 0.0D) {
                    color = -65536;
                  }

                  this.holdingColors.add(new Integer(color));
                }
              }

              // Rebinding redraws the list from the two vectors, which now hold the same number of
              // entries.
              this.holdingAdapter.notifyDataSetChanged();
            }
          }
        }
      }
    } } 
  /**
   * Supplies the three pages of the capital flow. Page n shows capitalSummary n, or "--" in every
   * field while that summary is null.
   */
  class CapitalAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    public CapitalAdapter(Context context) { this.inflater = LayoutInflater.from(context); }

    public int getCount()
    {
      return 3;
    }

    public Object getItem(int position) {
      return Integer.valueOf(position);
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) { CapitalViewHolder holder;
        if (convertView == null) {
          holder = new CapitalViewHolder();

          convertView = this.inflater.inflate(R.layout.xc_layout_capital, null);

          holder.capitalText = ((TextView)convertView.findViewById(R.id.capital_text));
          holder.transferButton = ((Button)convertView.findViewById(R.id.transfer_button));
          holder.valueText = ((TextView)convertView.findViewById(R.id.value_text));
          holder.profitText = ((TextView)convertView.findViewById(R.id.profit_text));
          holder.availableText = ((TextView)convertView.findViewById(R.id.avaliable_text));
          holder.takeText = ((TextView)convertView.findViewById(R.id.take_text));

          convertView.setTag(holder);
        } else {
          holder = (CapitalViewHolder)convertView.getTag();
        }

        DelegateInfo summary = null;
        if (position == 0) summary = CapitalHoldActivity.this.capitalSummary0;
        else if (position == 1) summary = CapitalHoldActivity.this.capitalSummary1;
        else if (position == 2) summary = CapitalHoldActivity.this.capitalSummary2;


        holder.transferButton.setText("");
        if (summary != null) {
          holder.capitalText.setText(Functions.nonNull(summary.getLabel()));
          holder.valueText.setText(Functions.nonNull(summary.getValue()));
          holder.profitText.setText(Functions.nonNull(summary.getKey()));
          holder.availableText.setText(Functions.nonNull(summary.getExtra()));
          holder.takeText.setText(Functions.nonNull(summary.getMessage()));
        }
        else {
          holder.capitalText.setText("--");
          holder.valueText.setText("--");
          holder.profitText.setText("--");
          holder.availableText.setText("--");
          holder.takeText.setText("--");
        }

        // The transfer button opens TransferMenuNew and sets refreshOnResume, so the figures
        // reload when the fragment resumes. A new listener is set on every bind.
        holder.transferButton.setOnClickListener(new View.OnClickListener()
         {
           public void onClick(View v) {
             CapitalHoldActivity.this.refreshOnResume = true;
             CapitalHoldActivity.this.startScreen(TransferMenuNew.class);
             Functions.statisticsUserAction("", 1353);
           }
         });
        return convertView;
      } 
    /**
     * The holder is kept in the page view's tag, so a recycled page skips the view lookups.
     */
    class CapitalViewHolder { TextView capitalText;
      Button transferButton;
      TextView valueText;
      TextView profitText;
      TextView availableText;
      TextView takeText;
   }
   }

   /**
    * One click handler shared by the row content and the three menu buttons of a single list row
    * view. Because row views are recycled, HoldingAdapter.getView points it at the current
    * position through setRowIndex before each bind.
    */
   class RowClickListener implements View.OnClickListener {
    int rowIndex;

    RowClickListener() {
    }
    public void setRowIndex(int index) { this.rowIndex = index; }

    public void onClick(View v)
    {
      int vId = v.getId();
      // Tapping the row content opens this row's menu, or closes it if it is already open.
      if (vId == R.id.xc_list_content) {
        if (CapitalHoldActivity.this.selectedRow != this.rowIndex)
          CapitalHoldActivity.this.selectedRow = this.rowIndex;
        else
          CapitalHoldActivity.this.selectedRow = -1;
      }
      else if (vId == R.id.tv_festbuy) {
        // Buy and sell take code and account from entries 8 and 9 of the row, then switch the host
        // to tab 0 or tab 1.
        CapitalHoldActivity.this.selectedCode = ((String[])CapitalHoldActivity.this.holdingRows.get(this.rowIndex))[8];
        CapitalHoldActivity.this.selectedAccount = ((String[])CapitalHoldActivity.this.holdingRows.get(this.rowIndex))[9];
        ((TradeCommonStock)CapitalHoldActivity.this.getActivity()).stockCode = CapitalHoldActivity.this.selectedCode;
        ((TradeCommonStock)CapitalHoldActivity.this.getActivity()).account = CapitalHoldActivity.this.selectedAccount;
        ((TradeCommonStock)CapitalHoldActivity.this.getActivity()).selectTab(0);
      }
      else if (vId == R.id.tv_festsell) {
        CapitalHoldActivity.this.selectedCode = ((String[])CapitalHoldActivity.this.holdingRows.get(this.rowIndex))[8];
        CapitalHoldActivity.this.selectedAccount = ((String[])CapitalHoldActivity.this.holdingRows.get(this.rowIndex))[9];
        ((TradeCommonStock)CapitalHoldActivity.this.getActivity()).stockCode = CapitalHoldActivity.this.selectedCode;
        ((TradeCommonStock)CapitalHoldActivity.this.getActivity()).account = CapitalHoldActivity.this.selectedAccount;
        ((TradeCommonStock)CapitalHoldActivity.this.getActivity()).selectTab(1);
      }
      else if (vId == R.id.tv_hq) {
        Bundle bunde = new Bundle();
        // The quote page uses the full code built from entries 8 and 10, with the name in entry 0.
        // The host activity is then finished.
        String stockCode = Functions.getFullCode(((String[])CapitalHoldActivity.this.holdingRows.get(this.rowIndex))[8], ((String[])CapitalHoldActivity.this.holdingRows.get(this.rowIndex))[10]);
        if ((stockCode.startsWith("0")) || (stockCode.startsWith("1")) || (stockCode.startsWith("2")) || (stockCode.startsWith("3")) || (stockCode.startsWith("4")))
        {
          stockCode = "" + stockCode;
        } else {
          stockCode = "" + stockCode;
        }
        CapitalHoldActivity.this.selectedStock = ((String[])CapitalHoldActivity.this.holdingRows.get(this.rowIndex))[0];
        StockVo stockVo = new StockVo(CapitalHoldActivity.this.selectedStock, stockCode, 1, false);
        bunde.putParcelable("stock_vo", stockVo);
        StockNavigator.openStock(CapitalHoldActivity.this.getActivity(), stockVo, bunde);
        CapitalHoldActivity.this.getActivity().finish();
      }
      // Rebinding shows or hides each row's menu according to the new selectedRow.
      CapitalHoldActivity.this.holdingAdapter.notifyDataSetChanged();

      // When the last row's menu opens, the list is moved to that row with setSelection.
      if ((CapitalHoldActivity.this.selectedRow != -1) && (CapitalHoldActivity.this.selectedRow == CapitalHoldActivity.this.holdingRows.size() - 1)) {
        CapitalHoldActivity.this.holdingList.setSelection(CapitalHoldActivity.this.selectedRow);
      }

      // When the last row's menu closes, rl is invalidated 100 ms later through refreshHandler.
      if (CapitalHoldActivity.this.selectedRow == -1)
        if (this.rowIndex == CapitalHoldActivity.this.holdingRows.size() - 1)
          CapitalHoldActivity.this.refreshHandler.sendEmptyMessageDelayed(0, 100L);
    }
   }

  /**
   * Binds holdingRows and holdingColors to the list. Both vectors must have the same size, because
   * getCount counts holdingRows while getView indexes holdingColors at the same position.
   */
  class HoldingAdapter extends BaseAdapter
  {
    /**
     * Set from handleResponse; getView decides which menu to show from the fragment's selectedRow,
     * not from this field.
     */
    private int selectedRow;
    private LayoutInflater inflater;

    public HoldingAdapter(Context context)
    {
      this.inflater = LayoutInflater.from(context);
    }

    public void setSelectedRow(int row) {
      this.selectedRow = row;
    }

    public int getCount() {
      return CapitalHoldActivity.this.holdingRows.size();
    }

    public Object getItem(int position) {
      return CapitalHoldActivity.this.holdingRows.get(position);
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
      HoldingViewHolder holder;
      CapitalHoldActivity.RowClickListener listClick;
      if (convertView == null) {
        holder = new HoldingViewHolder();

        convertView = this.inflater.inflate(R.layout.xc_layout_listview_item, null);
        holder.listContent = ((LinearLayout)convertView.findViewById(R.id.xc_list_content));
        holder.data0Name = ((TextView)convertView.findViewById(R.id.xcData0name));
        holder.data0Value = ((TextView)convertView.findViewById(R.id.xcData0value));
        holder.data1Value1 = ((TextView)convertView.findViewById(R.id.xcData1value1));
        holder.data1Value2 = ((TextView)convertView.findViewById(R.id.xcData1value2));
        holder.data2Value1 = ((TextView)convertView.findViewById(R.id.xcData2value1));
        holder.data2Value2 = ((TextView)convertView.findViewById(R.id.xcData2value2));
        holder.data3Value1 = ((TextView)convertView.findViewById(R.id.xcData3value1));
        holder.data3Value2 = ((TextView)convertView.findViewById(R.id.xcData3value2));
        holder.festMenu = ((LinearLayout)convertView.findViewById(R.id.ll_festmenu));
        holder.festBuy = ((LinearLayout)convertView.findViewById(R.id.tv_festbuy));
        holder.festSell = ((LinearLayout)convertView.findViewById(R.id.tv_festsell));
        holder.quote = ((LinearLayout)convertView.findViewById(R.id.tv_hq));

        // Each new row view gets one RowClickListener, stored in a tag keyed by the menu's view id
        // so that a recycled view can get it back.
        listClick = new CapitalHoldActivity.RowClickListener();
        holder.listContent.setOnClickListener(listClick);
        holder.festBuy.setOnClickListener(listClick);
        holder.festSell.setOnClickListener(listClick);
        holder.quote.setOnClickListener(listClick);
        convertView.setTag(holder);
        convertView.setTag(holder.festMenu.getId(), listClick);
      } else {
        holder = (HoldingViewHolder)convertView.getTag();
        listClick = (CapitalHoldActivity.RowClickListener)convertView.getTag(holder.festMenu.getId());
      }

      // The index must be updated on every bind, because a recycled view may now show a different
      // row.
      listClick.setRowIndex(position);

      holder.data0Name.setText(((String[])CapitalHoldActivity.this.holdingRows.get(position))[0]);
      holder.data0Value.setText(((String[])CapitalHoldActivity.this.holdingRows.get(position))[1]);
      holder.data1Value1.setText(((String[])CapitalHoldActivity.this.holdingRows.get(position))[2]);
      holder.data1Value2.setText(((String[])CapitalHoldActivity.this.holdingRows.get(position))[3]);
      holder.data2Value1.setText(((String[])CapitalHoldActivity.this.holdingRows.get(position))[4]);
      holder.data2Value2.setText(((String[])CapitalHoldActivity.this.holdingRows.get(position))[5]);
      holder.data3Value1.setText(((String[])CapitalHoldActivity.this.holdingRows.get(position))[6]);
      holder.data3Value2.setText(((String[])CapitalHoldActivity.this.holdingRows.get(position))[7]);

      // Every text in the row uses the row's single color.
      holder.data0Name.setTextColor(((Integer)CapitalHoldActivity.this.holdingColors.get(position)).intValue());
      holder.data0Value.setTextColor(((Integer)CapitalHoldActivity.this.holdingColors.get(position)).intValue());
      holder.data1Value1.setTextColor(((Integer)CapitalHoldActivity.this.holdingColors.get(position)).intValue());
      holder.data1Value2.setTextColor(((Integer)CapitalHoldActivity.this.holdingColors.get(position)).intValue());
      holder.data2Value1.setTextColor(((Integer)CapitalHoldActivity.this.holdingColors.get(position)).intValue());
      holder.data2Value2.setTextColor(((Integer)CapitalHoldActivity.this.holdingColors.get(position)).intValue());
      holder.data3Value1.setTextColor(((Integer)CapitalHoldActivity.this.holdingColors.get(position)).intValue());
      holder.data3Value2.setTextColor(((Integer)CapitalHoldActivity.this.holdingColors.get(position)).intValue());

      // Only the selected row shows its buy, sell and quote menu.
      if ((CapitalHoldActivity.this.selectedRow != -1) && (position == CapitalHoldActivity.this.selectedRow))
      {
        holder.festMenu.setVisibility(View.VISIBLE);
      } else {
        holder.festMenu.setVisibility(View.GONE);
      }

      return convertView;
    }

    class HoldingViewHolder {
      TextView data0Name;
      TextView data0Value;
      TextView data1Value1;
      TextView data1Value2;
      TextView data2Value1;
      TextView data2Value2;
      TextView data3Value1;
      TextView data3Value2;
      LinearLayout listContent;
      LinearLayout festMenu;
      LinearLayout festBuy;
      LinearLayout festSell;
      LinearLayout quote;
    }
  }

  /**
   * Reloads only when the views of the active mode exist: the table in mode 0, or the two list
   * vectors in mode 1. Before onCreateView they are null and nothing is sent.
   */
  public void onShow() {
    super.onShow();
    if (((AppConfig.getListShowMode() == 1) && (this.holdingRows != null) && (this.holdingColors != null)) || ((AppConfig.getListShowMode() == 0) && (this.oldTable != null))) {
      this.needRefresh = true;
      refreshData(true);
    }
  }

  public void onResume()
  {
    super.onResume();

      // Only a return from the transfer screen triggers this reload, and the flag is cleared
      // afterwards.
      if (this.refreshOnResume) {
        this.needRefresh = true;
        refreshData(true);
        this.refreshOnResume = false;
      }
    }

  /**
   * Clears the selection and the shown rows, re-arms shouldRequestHoldings and sends the capital
   * query; the reply to that query then loads the holdings again.
   */
  public void refreshData(boolean showDialog)
  {

      if (!this.needRefresh) {
        return;
      }
      this.selectedRow = -1;
      this.shouldRequestHoldings = true;

      if (AppConfig.getListShowMode() == 0) {
        this.oldTable.clearData();
      } else {
        // Both vectors are cleared together, which keeps them the same size as HoldingAdapter
        // requires.
        this.holdingColors.removeAllElements();
        this.holdingRows.removeAllElements();
        this.holdingAdapter.notifyDataSetChanged();
      }
      requestCapital(showDialog);
    }

  /**
   * Handler on the main looper; any message it receives just redraws rl.
   */
  Handler refreshHandler = new Handler() {
    public void handleMessage(Message msg) {
      CapitalHoldActivity.this.rl.invalidate();
    }
  };
  /**
   * Index of the table column that tableRowComparator sorts by, or -1 when that column is absent.
   * It is set in handleResponse.
   */
  private int sortColumn;

  /**
   * Orders table rows from high to low by the numeric value at sortColumn. When the left row has
   * no data it returns -1; when only the right row lacks data it returns 1.
   */
  public Comparator<TableLayoutGroup.TableRow2> tableRowComparator = new Comparator()
  {
    public int compare(Object lhs, Object rhs)
    {
      return compareRows((TableLayoutGroup.TableRow2)lhs, (TableLayoutGroup.TableRow2)rhs);
    }

    public int compareRows(TableLayoutGroup.TableRow2 rowLeft, TableLayoutGroup.TableRow2 rowRight) {
      int result = 1;
      if ((rowLeft.data != null) && (rowLeft.data.length >= CapitalHoldActivity.this.sortColumn)) {
        if ((rowRight.data != null) && (rowRight.data.length >= CapitalHoldActivity.this.sortColumn)) {
          result = Double.compare(Functions.toNumber(rowRight.data[CapitalHoldActivity.this.sortColumn]), Functions.toNumber(rowLeft.data[CapitalHoldActivity.this.sortColumn]));
        }
      }
      else result = -1;

      return result;
    }
  };
}
