/*
 * Shows a single stock's deep buy and sell order queues in a scrolling list, with a popup of
 * per-order volumes for any tapped price level. Loading starts in init with a static-data request;
 * its response sets the price scale and previous close, then starts two polls on the shared
 * handler. Message 0 polls the queue every 3000 ms and message 1 polls the latest price. Queue
 * responses are decoded natively into buyQueue and sellQueue, compared with the per-price volume
 * caches to get deltas, then filtered and flattened by refreshQueue into QueueAdapter as sell rows
 * followed by buy rows. A row tap sends an order-detail request whose response fills
 * PopupVolumeAdapter.
 */
package com.android.dazhihui.ui.screen.stock;

import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberFormatter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.jni.DzhNative;
import com.android.dazhihui.net.BaseRequest;
import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.PacketWriter;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.FixedPopupWindow;
import com.android.dazhihui.ui.widget.stockchart.StockChartHeaderTitleView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every network reply comes back through handleResponse, which tells the replies apart by
 * comparing the request against the four request fields.
 */
public class ThousandsTradeQueueScreen extends BaseActivity {

  private View headerLayout;
  private StockChartHeaderTitleView stockHeader;
  private ListView queueListView;
  private QueueAdapter queueAdapter;

  // 筛选相关
  private ImageView backButton;
  private TextView filterButton;
  private View filterButtonLayout;
  private FrameLayout filterLayout;
  private EditText filterEdit;
  private TextView filterReset;
  private TextView filterConfirm;

  private static final String SHOW_DETAIL_TIP_KEY = "showDetailTip";
  private static final String THOUSANDS_TRADE_QUEUE_TIPS_NAME = "ThousandsTradeQueueTips";

  private View listHeader;// listview头部 盛放明细提示
  private ImageView resetImage;

  /**
   * Pixel sizes read once in init: horizontal inset of the detail popup and the border width used
   * in popup height and offset math.
   */
  private int horizontalPadding, borderPx;
  private String stockCode, stockName;
  /**
   * Raw integer prices from the dynamic and static replies. While either is 0, refreshHeaderPrice
   * leaves the header price alone.
   */
  private int latestPrice, prevClose;
  /**
   * Each row holds five ints: price, volume, change in volume since the previous poll, order count
   * and queue number. Buy row i is queue -(i+1); sell row 0 is the highest sell queue number.
   */
  private int[][] buyQueue;
  private int[][] sellQueue;

  /**
   * The reply router in handleResponse matches on these references, so each send must replace the
   * field before the reply arrives.
   */
  PacketRequest requestStatic, requestDynamic, requestQueue, requestEntrust;
  /**
   * Decimal places for the header price, overwritten by the static reply.
   */
  private int priceScale = 2;
  /**
   * Decimal places sent in the queue and detail replies. It is used when formatting prices in the
   * list and in the popup tip.
   */
  private int volumeDecimals = 2;

  // 筛选
  private int filterVolume = 0;
  // 明细

  private FixedPopupWindow popupWindow;
  RelativeLayout popupRoot;
  private RelativeLayout popupContent;

  private TextView topTipView;// 明细提示
  private TextView bottomTipView;
  private GridView volumeGrid;
  private PopupVolumeAdapter popupAdapter;

  /**
   * Row highlighted in QueueAdapter while the detail popup is open. The popup's dismiss listener
   * sets it back to -1.
   */
  private int selectedIndex = -1;// 所在明细的下标

  @Override
  protected void init(Bundle savedInstanceState) {
    horizontalPadding = getResources().getDimensionPixelOffset(R.dimen.dip5);
    borderPx = getResources().getDimensionPixelOffset(R.dimen.dip1);
    setContentView(R.layout.thousands_trade_queue_screen);
    headerLayout = findViewById(R.id.header_layout);
    queueListView = (ListView) findViewById(R.id.trade_queue_listview);
    stockHeader = (StockChartHeaderTitleView) findViewById(R.id.stock_info);
    stockHeader.setShowPrice(true);
    filterButton = (TextView) findViewById(R.id.shaixuan_bt);
    filterButtonLayout = findViewById(R.id.shaixuan_bt_layout);
    // Toggles the filter panel. When it opens, the current threshold is prefilled with the cursor
    // at the end, or the field is left empty when the filter is off (0).
    filterButtonLayout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (filterLayout.getVisibility() == View.VISIBLE) {
          toggleKeyboard(false, filterEdit);
          filterLayout.setVisibility(View.GONE);
        } else {
          filterLayout.setVisibility(View.VISIBLE);
          if (filterVolume > 0) {
            filterEdit.setText(String.valueOf(filterVolume));
            filterEdit.setSelection(filterEdit.getText().length());
          } else {
            filterEdit.setText("");
            filterEdit.setHint("请输入数字");
          }
          toggleKeyboard(true, filterEdit);
        }
      }
    });
    listHeader = findViewById(R.id.listview_header);
    resetImage = (ImageView) findViewById(R.id.reset_image);
    resetImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        scrollToCenter();
      }
    });
    backButton = (ImageView) findViewById(R.id.trade_queue_back_img);
    // Back first closes an open filter panel, the same as onBackPressed, and only finishes the
    // screen when the panel is hidden.
    backButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (filterLayout.getVisibility() == View.VISIBLE) {
          toggleKeyboard(false, filterEdit);
          filterLayout.setVisibility(View.GONE);
        } else {
          finish();
        }
      }
    });
    queueAdapter = new QueueAdapter(this);
    queueListView.setAdapter(queueAdapter);
    // A tap sends a detail request for that price and opens the popup straight away. The reply
    // fills the grid later.
    queueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
        ArrayList<int[]> items = queueAdapter.getItems();
        if (items != null && position < items.size()) {
          int scount = queueAdapter.getSellCount();
          // Rows before sellCount are sells (type 0) and the rest are buys (type 1). This matches
          // the order refreshQueue builds.
          int type = position < scount ? 0 : 1;
          requestEntrustDetail(items.get(position)[0], type);
          selectedIndex = position;
          // Labels count outward from the sell/buy boundary. For example, with 10 sell rows,
          // position 0 is 卖10, position 9 is 卖1 and position 10 is 买1.
          String tips = (type == 0 ? "卖" + (scount - position) : "买" + (position - scount + 1))
              + "(" + NumberFormatter.formatPrice(items.get(position)[0], volumeDecimals)
              + ")队列明细 " + Functions.formatVolume(items.get(position)[3])
              + "笔";
          // The grid has 4 columns, so rows = ceil(order count / 4). For example, 9 orders give 3
          // rows and 8 orders give 2.
          int rows =
              (items.get(position)[3] % 4 == 0 ? items.get(position)[3] / 4
                  : (items.get(position)[3] / 4 + 1));
          showDetailPopup(v, tips, rows);
        }
      }
    });
    filterLayout = (FrameLayout) findViewById(R.id.shaixuan_layout);
    filterLayout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        toggleKeyboard(false, filterEdit);
        filterLayout.setVisibility(View.GONE);
      }
    });

    filterEdit = (EditText) findViewById(R.id.shaixuan_edittext);
    filterReset = (TextView) findViewById(R.id.shaixuan_reset);
    // Reset turns the filter off and recentres the list on the boundary.
    filterReset.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        filterVolume = 0;
        filterEdit.setText("");
        filterEdit.setHint("请输入数字");
        refreshQueue(true);
      }
    });
    filterConfirm = (TextView) findViewById(R.id.shaixuan_confirm);
    // Empty or non-numeric input makes Integer.valueOf throw, so filter stays 0 and the filter is
    // cleared. A negative number is stored but acts as off, because every check uses filterVolume
    // > 0.
    filterConfirm.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        toggleKeyboard(false, filterEdit);
        filterLayout.setVisibility(View.GONE);
        int filter = 0;
        try {
          Integer newFilterVolume = Integer.valueOf(filterEdit.getText().toString());
          filter = newFilterVolume;
        } catch (Exception ignore) {
        }
        filterVolume = filter;
        refreshQueue(true);
      }
    });
    initPopup();

    // With no non-empty code extra, no request is sent and no polling starts from this method.
    // onResume still arms message 0.
    Intent intent = getIntent();
    if (intent != null && intent.getExtras() != null) {
      stockCode = getIntent().getExtras().getString("code");
      stockName = getIntent().getExtras().getString("name");

      stockHeader.setStockInfo(stockName, stockCode);
    }
    if (!TextUtils.isEmpty(stockCode)) {
      requestStaticData();
    }
  }

  // 明细弹层提示
  public void showDetailTipPopup() {
    try {
      // The tip shows only once per install. The flag in this preferences file is set right after
      // the first showing.
      SharedPreferences sp = getSharedPreferences(THOUSANDS_TRADE_QUEUE_TIPS_NAME, MODE_PRIVATE);
      boolean show = sp.getBoolean(SHOW_DETAIL_TIP_KEY, false);
      if (!show) {
        FixedPopupWindow tipPopup = new FixedPopupWindow();
        tipPopup.setBackgroundDrawable(new ColorDrawable(0));
        tipPopup.setFocusable(true);
        tipPopup.setOutsideTouchable(true);
        RelativeLayout rootView = new RelativeLayout(this);
        ImageView arrowImg = new ImageView(this);
        arrowImg.setId(arrowImg.hashCode());
        arrowImg.setImageDrawable(getResources().getDrawable(
            R.drawable.icon_tip_arrow_up));
        RelativeLayout.LayoutParams params =
            new RelativeLayout.LayoutParams(
                getResources().getDimensionPixelOffset(R.dimen.dip19),
                getResources().getDimensionPixelOffset(R.dimen.dip9));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootView.addView(arrowImg, params);

        int paddingH = getResources().getDimensionPixelOffset(R.dimen.dip10);
        int paddingV = getResources().getDimensionPixelOffset(R.dimen.dip8);
        TextView textView = new TextView(this);
        textView.setId(textView.hashCode());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setText("点击每一条都有明细哦!");
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(paddingH, paddingV, paddingH, paddingV);
        textView.setBackgroundResource(R.drawable.tip_popuwindow_bg);
        params =
            new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, arrowImg.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = -getResources().getDimensionPixelOffset(R.dimen.dip1);
        rootView.addView(textView, params);

        rootView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT));
        rootView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipPopup.setHeight(rootView.getMeasuredHeight());
        tipPopup.setWidth(rootView.getMeasuredWidth());

        tipPopup.setBackgroundDrawable(new ColorDrawable(0));
        tipPopup.setContentView(rootView);
        // x offset centres the measured bubble under listHeader, and y drops it a fixed distance
        // below.
        tipPopup.showAsDropDown(listHeader,
            ((listHeader.getWidth() - rootView.getMeasuredWidth()) / 2),
            getResources().getDimensionPixelOffset(R.dimen.dip25));

        sp.edit().putBoolean(SHOW_DETAIL_TIP_KEY, true).commit();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Opening focuses the field and forces the keyboard up. Closing hides it for the field's window,
   * or toggles the soft input when no view is given.
   */
  public void toggleKeyboard(Boolean openKeyboard, View editText) {
    InputMethodManager imm =
        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    if (openKeyboard) {
      editText.requestFocus();
      imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    } else {
      if (editText == null) {
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
      } else {
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
      }

    }
  }

  // 刷新显示队列
  private void refreshQueue(boolean scrollToCenter) {
    // The filter button label always reflects the threshold, even when there is no data yet to
    // rebuild.
    if (filterVolume > 0) {
      filterButton.setText(">" + filterVolume + "手");
    } else {
      filterButton.setText("筛选");
    }
    // With no data yet, returns before touching the adapter, so the one-time tip is also not
    // shown.
    if (buyQueue == null && sellQueue == null) {
      return;
    } else {
      ArrayList<int[]> buys = new ArrayList<int[]>();
      ArrayList<int[]> sells = new ArrayList<int[]>();
      if (buyQueue != null && buyQueue.length > 0) {
        for (int[] item : buyQueue) {
          if (filterVolume > 0) {
            // Rows with queue number 1 to 3 are always kept. For example, with threshold 500,
            // queue 5 with volume 300 is dropped, while queue 2 with volume 100 stays.
            if (item[1] > filterVolume || item[4] < 4) {
              buys.add(item);
            }
          } else {
            buys.add(item);
          }
        }
      }
      if (sellQueue != null && sellQueue.length > 0) {
        for (int[] item : sellQueue) {
          if (filterVolume > 0) {
            if (item[1] > filterVolume || item[4] < 4) {
              sells.add(item);
            }
          } else {
            sells.add(item);
          }
        }
      }
      // Sells come first, so sells.size() is the index of the first buy row. QueueAdapter and
      // scrollToCenter depend on this.
      ArrayList<int[]> items = new ArrayList<int[]>();
      items.addAll(sells);
      items.addAll(buys);
      queueAdapter.setItems(items, sells.size());
      if (scrollToCenter) {
        // Posted instead of called directly, so the scroll runs after this message, once the list
        // has handled the new adapter data.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            scrollToCenter();
          }
        }, 0);
      }
    }
    showDetailTipPopup();
  }

  // 设置队列数据
  private void setQueueData(int[][] buyQueue, int[][] sellQueue) {
    // A reply with neither side keeps the previous queues on screen. Auto-centring happens only on
    // the first data, and only if the user has not scrolled down.
    if (buyQueue == null && sellQueue == null) {
      return;
    } else {
      // 首次有数据时滚动到中间
      boolean toScrollCenter =
          (this.buyQueue == null && this.sellQueue == null && queueListView.getFirstVisiblePosition() <= 0);

      this.buyQueue = buyQueue;
      this.sellQueue = sellQueue;

      refreshQueue(toScrollCenter);
    }
  }

  @Override
  protected void onResume() {
    // Restarts the queue poll 3000 ms after resume. Message 1 is re-armed only by
    // requestDynamicData itself.
    handler.removeMessages(0);
    handler.sendEmptyMessageDelayed(0, 3000);
    super.onResume();
  }

  @Override
  protected void onStop() {
    // Stops both polling loops while the screen is not visible.
    handler.removeMessages(0);
    handler.removeMessages(1);
    super.onStop();
  }

  @Override
  public void onBackPressed() {
    if (filterLayout.getVisibility() == View.VISIBLE) {
      toggleKeyboard(false, filterEdit);
      filterLayout.setVisibility(View.GONE);
    } else {
      finish();
    }
  }

  // 初始化明细弹层
  private void initPopup() {
    // Builds the detail popup once. A tip bar sits at the top or the bottom, with a 4-column grid
    // of order volumes between them, inside a bordered box.
    popupWindow = new FixedPopupWindow();
    popupWindow.setBackgroundDrawable(new ColorDrawable(0));

    popupWindow.setFocusable(true);
    popupWindow.setOutsideTouchable(true);
    popupWindow.setWidth(LayoutParams.MATCH_PARENT);
    popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
    // 提示文案
    topTipView = new TextView(this);
    topTipView.setId(topTipView.hashCode());
    topTipView.setGravity(Gravity.CENTER);
    topTipView.setTextColor(0xff666666);
    topTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
    topTipView.setBackgroundColor(0xfff0f0f5);

    popupRoot = new RelativeLayout(this);
    popupRoot.setPadding(horizontalPadding, 0, horizontalPadding, 0);

    popupContent = new RelativeLayout(this);
    popupContent.setBackgroundResource(R.drawable.thousands_trade_pop_bg);
    popupContent.setPadding(borderPx, borderPx, borderPx, borderPx);
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT);
    popupRoot.addView(popupContent, params);
    RelativeLayout.LayoutParams tipParams =
        new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
            getResources().getDimensionPixelOffset(R.dimen.dip25));
    tipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    popupContent.addView(topTipView, tipParams);
    // 提示文案
    bottomTipView = new TextView(this);
    bottomTipView.setId(bottomTipView.hashCode());
    bottomTipView.setGravity(Gravity.CENTER);
    bottomTipView.setTextColor(0xff666666);
    bottomTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
    bottomTipView.setBackgroundColor(0xfff0f0f5);
    bottomTipView.setVisibility(View.GONE);
    tipParams =
        new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
            getResources().getDimensionPixelOffset(R.dimen.dip25));
    tipParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    popupContent.addView(bottomTipView, tipParams);
    // 列表
    volumeGrid = new GridView(this);
    volumeGrid.setGravity(Gravity.CENTER);
    volumeGrid.setHorizontalSpacing(0);
    volumeGrid.setVerticalSpacing(0);
    volumeGrid.setNumColumns(4);
    volumeGrid.setSelector(android.R.color.transparent);
    volumeGrid.setScrollbarFadingEnabled(false);
    RelativeLayout.LayoutParams listParams =
        new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT);
    // The grid sits between the two tip bars, so the hidden one (GONE) leaves no gap.
    listParams.addRule(RelativeLayout.ABOVE, bottomTipView.getId());
    listParams.addRule(RelativeLayout.BELOW, topTipView.getId());
    popupContent.addView(volumeGrid, listParams);
    popupAdapter = new PopupVolumeAdapter(this);
    volumeGrid.setAdapter(popupAdapter);
    popupWindow.setContentView(popupRoot);
    // Clears the row highlight when the popup closes by any means.
    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        selectedIndex = -1;
        queueAdapter.notifyDataSetChanged();
      }
    });
  }

  // 明细弹层
  private void showDetailPopup(View anchorView, String tips, int rows) {
    // Both the popup and a selected row must exist. The item click sets selectedIndex before
    // calling here.
    if (popupWindow == null || selectedIndex == -1) {
      return;
    }
    queueAdapter.notifyDataSetChanged();
    // Empties the grid so volumes from an earlier price level are not shown before the new reply
    // arrives.
    popupAdapter.setVolumes(null);
    int[] location = new int[2];
    anchorView.getLocationOnScreen(location);
    // Height is capped at 4 grid rows, so longer order lists scroll inside the grid.
    if (rows > 4) {
      rows = 4;
    }
    // Height = one tip bar + 30dp per row + top and bottom border. For example, 3 rows give dip25
    // + 3·dip30 + 2·borderPx.
    int popHeight =
        getResources().getDimensionPixelOffset(R.dimen.dip25) * 1
            + getResources().getDimensionPixelOffset(R.dimen.dip30) * rows
            + borderPx * 2;
    // 根据条目位置判断，显示在上面还是在下面
    if (location[1] > (queueListView.getHeight() / 5 * 4)) {
      // A row whose screen y is below four fifths of the list height gets the popup above it, with
      // the tip at the bottom. The offset -popHeight - anchor height + borderPx lifts it from the
      // default below-anchor spot to just over the row.
      bottomTipView.setText(tips);
      bottomTipView.setVisibility(View.VISIBLE);
      topTipView.setVisibility(View.GONE);
      popupContent.setLayoutParams(new RelativeLayout.LayoutParams(
          LayoutParams.MATCH_PARENT, popHeight));
      popupWindow.showAsDropDown(anchorView, 0, -popHeight
          - anchorView.getHeight() + borderPx);
    } else {
      topTipView.setText(tips);
      topTipView.setVisibility(View.VISIBLE);
      bottomTipView.setVisibility(View.GONE);
      popupContent.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
          popHeight));
      popupWindow.showAsDropDown(anchorView, 0, -borderPx);
    }

  }

  // 将买卖分界处滚动到列表中间
  private void scrollToCenter() {
    // Places the first buy row about mid-screen. For example, with first 0, last 10 and sellCount
    // 20, the span 10 is even, so pos = 20 - 5 = 15. With span 9, pos = 20 - 4 - 1 = 15. Negative
    // results clamp to 0.
    int firstVisible = queueListView.getFirstVisiblePosition();
    int lastVisible = queueListView.getLastVisiblePosition();
    int additionPos = 1;
    // 1. 如果middle是偶数，中间的位置在中间
    if (((lastVisible - firstVisible) % 2 == 0)) {
      additionPos = 0;
    }
    // 2. 如果middle是奇数，计算取值得位置
    int pos = queueAdapter.getSellCount() - (lastVisible - firstVisible) / 2 - additionPos;
    // 3. 如果小于0，取0
    pos = pos < 0 ? 0 : pos;
    // listview scroll到position
    queueListView.setSelection(pos);
  }

  // 定时刷新队列和动态数据
  private Handler handler = new Handler() {
    // Message 0 polls the queue and message 1 polls the dynamic price. Each request method re-arms
    // its own message.
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 0:
          // 请求买卖队列数据
          requestQueueData();
          break;
        case 1:
          // 请求动态数据
          requestDynamicData();
          break;
        default:
          break;
      }
    };
  };

  // 买卖明细数据
  private void requestQueueData() {
    // For market flag 8646 the request is marked SZMARKET. Function 1000 with the stock code is
    // wrapped inside a 3012 packet.
    requestQueue = new PacketRequest();
    if (AppConfig.getMarketFlag() == 8646) {
      requestQueue.setMarketType(BaseRequest.MarketType.SZMARKET);
    }
    requestQueue.setTag("千档买卖队列——3012 1000买卖队列");
    PacketWriter writer = new PacketWriter(3012);
    writer.writeByte(2);
    PacketWriter wr = new PacketWriter(1000);
    wr.writeString(stockCode);
    writer.writePacketWithInts(wr, 0, 0);
    requestQueue.addPacket(writer);
    registRequestListener(requestQueue);
    sendRequest(requestQueue);
    // Removing before re-sending keeps a single pending poll, even when both onResume and a
    // previous poll have queued one.
    handler.removeMessages(0);
    handler.sendEmptyMessageDelayed(0, 3000);
  }

  // 委托明细数据
  private void requestEntrustDetail(int price, int type) {
    // The detail reply is matched only through this field, so a second tap replaces it and an
    // earlier reply is then ignored.
    this.requestEntrust = new PacketRequest();
    if (AppConfig.getMarketFlag() == 8646) {
      requestEntrust.setMarketType(BaseRequest.MarketType.SZMARKET);
    }
    requestEntrust.setTag("千档买卖队列——3012 1001委托明细");
    PacketWriter writer = new PacketWriter(3012);
    writer.writeByte(2);
    PacketWriter wr = new PacketWriter(1001);
    wr.writeString(stockCode);
    wr.writeInt(price);
    wr.writeByte(type);
    writer.writePacketWithInts(wr, 0, 0);
    requestEntrust.addPacket(writer);
    registRequestListener(requestEntrust);
    sendRequest(requestEntrust);
  }

  // 静态数据刷新
  private void requestStaticData() {
    // Re-sent by netException and handleTimeout until it succeeds, because the queue and price
    // polls start only from its reply.
    requestStatic = new PacketRequest();
    requestStatic.setTag("千档买卖队列——2939静态数据");
    PacketWriter writer = new PacketWriter(2939);
    writer.writeString(stockCode);
    requestStatic.addPacket(writer);
    registRequestListener(requestStatic);
    sendRequest(requestStatic);
  }

  // 动态数据刷新
  private void requestDynamicData() {
    requestDynamic = new PacketRequest();
    requestDynamic.setTag("千档买卖队列——2940动态数据");
    PacketWriter writer = new PacketWriter(2940);
    writer.writeString(stockCode);
    requestDynamic.addPacket(writer);
    registRequestListener(requestDynamic);
    // After sending, message 1 is re-armed so the price refreshes again in 3000 ms.
    setAutoRequest(requestDynamic);
    sendRequest(requestDynamic);
    handler.removeMessages(1);
    handler.sendEmptyMessageDelayed(1, 3000);
  }

  private void refreshHeaderPrice() {
    // Skips the update until both the previous close and a latest price have arrived.
    if (prevClose == 0 || latestPrice == 0) {
      return;
    }
    String priceText = NumberFormatter.formatPrice(latestPrice, priceScale);
    // Equal prices show a fixed "0.00" change instead of a formatted difference.
    String changeText = (latestPrice == prevClose ? "0.00" : NumberFormatter.formatChange(latestPrice, prevClose, priceScale));
    String percentText = NumberFormatter.formatChangeRatio(latestPrice, prevClose);
    // "--" is left bare. Negative and "0.00" ratios only get "%". Others get a "+" too, so "1.23"
    // becomes "+1.23%".
    if (!percentText.equals("--")) {
      if (percentText.contains("-") || percentText.equals("0.00")) {
        percentText = percentText + "%";
      } else {
        if (!percentText.equals("-")) {
          percentText = "+" + percentText + "%";
        }
      }
    }
    stockHeader.setPriceInfo(priceText, percentText, changeText);
  }

  @Override
  public void handleResponse(Request2 request, Response2 response) {
    // Non-packet replies and empty payloads are dropped before any request matching.
    PacketResponse pResponse = response instanceof PacketResponse ? (PacketResponse) response : null;
    if (pResponse == null) {
      return;
    }
    PacketResponse.Packet packet = pResponse.getPacket();
    byte[] data = packet == null || packet.data == null ? null : packet.data;
    if (data == null || data.length <= 0)
      return;
    if (request == requestStatic) {
      PacketReader reader = new PacketReader(data);
      reader.readString();
      reader.readString();
      // These eight values are read in wire order. Index 0 is a type byte, index 1 the price scale
      // and index 3 the previous close. The reads that follow skip over fields this screen does
      // not use.
      int[] fields = new int[] { reader.readByte(), reader.readByte(), reader.readShort(), reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt() };

      priceScale = fields[1];
      reader.readByte();
      reader.readInt();
      reader.readByte();
      reader.readShort();
      prevClose = fields[3];
      // For types 7, 8, 17 and 5 the last int replaces the previous close unless it is 0.
      if (fields[0] == 7 || fields[0] == 8 || fields[0] == 17 || fields[0] == 5) {
        // 这几种类型在最后一个字段非零时改用该字段
        prevClose = fields[7] != 0 ? fields[7] : fields[3];
      }
      reader.close();
      // Both polls start only here, after the price scale and previous close are known.
      requestQueueData();
      requestDynamicData();
    } else if (request == requestDynamic) {
      PacketReader reader = new PacketReader(data);
      // latestPrice is the first int after the count byte. When the count is 1 there are three
      // extra ints. The trailing pairs are read as (int, int) pairs.
      int askBidCount = reader.readByte();

      latestPrice = reader.readInt();
      reader.readInt();
      reader.readInt();
      reader.readInt();
      reader.readInt();
      reader.readInt();
      reader.readInt();
      reader.readInt();
      reader.readInt();

      if (askBidCount == 1) {
        reader.readInt();
        reader.readInt();
        reader.readInt();
      }
      reader.readShort();
      int askBidLeave = Math.max(reader.readShort(), 0);

      int[] askBidLeaveInts = new int[askBidLeave * 2];
      for (int i = 0; i < askBidLeave; ++i) {
        askBidLeaveInts[i * 2] = reader.readInt();
        askBidLeaveInts[i * 2 + 1] = reader.readInt();
      }

      reader.close();
      refreshHeaderPrice();
    } else if (request == requestQueue) {
      PacketReader reader = new PacketReader(data);
      // Reply header: a byte, the function id, two shorts and an int. Only function 1000 carries
      // queue data, and only when the next int is positive.
      reader.readByte();
      int funcId = reader.readShort();
      reader.readShort();
      reader.readShort();
      reader.readInt();
      if (funcId == 1000) {
        if (reader.readInt() > 0) {
          String code = reader.readString();
          volumeDecimals = reader.readByte();
          // The first 13 bytes of bs are overwritten with the stock code (at most 12 bytes) and
          // the volume-decimals byte before bs goes to the native decoder.
          byte[] bs = reader.readRemaining(13);
          byte[] codeBytes = code.getBytes();
          System.arraycopy(codeBytes, 0, bs, 0, Math.min(codeBytes.length, 12));
          bs[12] = (byte) volumeDecimals;
          reader.close();
          byte[] result = DzhNative.getInstance().qxpkBuySell(bs);
          if (result != null) {
            PacketReader wReader = new PacketReader(result);
            try {
              // Decoded layout: 12 leading bytes, a byte, the buy count, the sell count, then
              // 16-byte records of queue number, price, volume and order count.
              wReader.readBytes(12);
            } catch (Exception e) {
            }
            wReader.readByte();
            int buyCount = wReader.readInt();
            int sellCount = wReader.readInt();
            // 每条队列占16字节，数量不能超过数据本身能容纳的条数
            if (buyCount < 0 || sellCount < 0
                || (long) buyCount + sellCount > result.length / 16) {
              wReader.close();
              return;
            }
            // Each queue is a [count][5] matrix. Rows whose queue number never appears in the
            // records stay all zero.
            int[][] buyQueue = (int[][]) Array.newInstance(int.class, new int[] { buyCount, 5 });// 买队列(按顺序) 价格,总数量,差量,委托笔数, 队列号
            int[][] sellQueue = (int[][]) Array.newInstance(int.class, new int[] { sellCount, 5 });// 卖队列 价格,总数量,差量,委托笔数, 队列号
            if (buyCache == null) {
              buyCache = new HashMap<Integer, Integer>();
            }
            if (sellCache == null) {
              sellCache = new HashMap<Integer, Integer>();
            }
            // Negative queue numbers are buys and positive ones are sells. Numbers outside
            // -buyCount..-1 and 1..sellCount, including 0, are skipped, so every index stays in
            // range.
            for (int i = 0; i < (buyCount + sellCount); i++) {
              int queno = wReader.readInt();
              int price = wReader.readInt();
              int volume = wReader.readInt();
              int entrustCount = wReader.readInt();
              if (queno < 0 ? queno < -buyCount : (queno < 1 || queno > sellCount)) {
                continue;
              }
              if (queno < 0) {// 买
                // The delta is the change from the last volume seen at the same price. For
                // example, 500 before and 700 now gives +200, and a price seen for the first time
                // gives 0. Sell row index is sellCount - queno, so queue sellCount lands at 0 and
                // queue 1 at the end.
                int cha = 0;
                Integer lastVolume = buyCache.get(price);
                if (lastVolume != null) {
                  cha = volume - lastVolume;
                }
                buyCache.put(price, volume);
                buyQueue[Math.abs(queno) - 1][0] = price;
                buyQueue[Math.abs(queno) - 1][1] = volume;
                buyQueue[Math.abs(queno) - 1][2] = cha;
                buyQueue[Math.abs(queno) - 1][3] = entrustCount;
                buyQueue[Math.abs(queno) - 1][4] = Math.abs(queno);// 队列号
              } else {// 卖
                int cha = 0;
                Integer lastVolume = sellCache.get(price);
                if (lastVolume != null) {
                  cha = volume - lastVolume;
                }
                sellCache.put(price, volume);
                // 队列号最大的卖队列放在第0位
                sellQueue[sellCount - queno][0] = price;
                sellQueue[sellCount - queno][1] = volume;
                sellQueue[sellCount - queno][2] = cha;
                sellQueue[sellCount - queno][3] = entrustCount;
                sellQueue[sellCount - queno][4] = queno;// 队列号
              }
            }
            // Caches keep every price ever seen. Once either passes maxCacheSize entries, it is
            // rebuilt from the current queue only, so older prices lose their history.
            if (buyCache != null) {// 如果缓存的量超过上限，就用当前队列重建
              if (buyCache.size() > maxCacheSize) {
                buyCache = new HashMap<Integer, Integer>();
                if (buyQueue != null && buyQueue.length > 0) {
                  for (int i = 0; i < buyQueue.length; i++) {
                    buyCache.put(buyQueue[i][0], buyQueue[i][1]);
                  }
                }
              }
            }
            if (sellCache != null) {// 如果缓存的量超过上限，就用当前队列重建
              if (sellCache.size() > maxCacheSize) {
                sellCache = new HashMap<Integer, Integer>();
                if (sellQueue != null && sellQueue.length > 0) {
                  for (int i = 0; i < sellQueue.length; i++) {
                    sellCache.put(sellQueue[i][0], sellQueue[i][1]);
                  }
                }
              }
            }
            // Reached only on a valid decode. A null result or bad counts leave the previous
            // queues in place.
            setQueueData(buyQueue, sellQueue);
            wReader.close();
          }
        }
      }
    } else if (request == requestEntrust) {
      PacketReader reader = new PacketReader(data);
      // Same header as the queue reply. Function 1001 carries the order-volume list for one price
      // level.
      reader.readByte();
      int funcId = reader.readShort();
      reader.readShort();
      reader.readShort();
      reader.readInt();
      if (funcId == 1001) {
        if (reader.readInt() > 0) {
          reader.readString();
          volumeDecimals = reader.readByte();
          reader.readInt();
          reader.readByte();
          int specSize = reader.readInt();
          int code = reader.readShort();
          byte[] codeData = reader.readAllBytes();

          // specSize counts one leading entry that is not a volume, so the volume count is
          // specSize - 1, never below 0.
          int volumeCount = Math.max(specSize - 1, 0);
          int[] volumes;
          if (code == 1) {
            // Encoding 1 is decoded natively, with element 0 skipped. The copy is limited to what
            // both the count and the decoded array allow.
            int[] decoded = DzhNative.getInstance().qxpkWtDetail(codeData);
            volumes = new int[Math.max(Math.min(volumeCount, decoded.length - 1), 0)];
            System.arraycopy(decoded, 1, volumes, 0, volumes.length);
          } else {
            // Otherwise the data is raw ints after one leading int, limited to what fits. For
            // example, 20 bytes with specSize 10 give min(9, 4) = 4 volumes.
            volumeCount = Math.min(volumeCount, Math.max((codeData.length - 4) / 4, 0));
            volumes = new int[volumeCount];
            PacketReader wReader = new PacketReader(codeData);
            wReader.readInt();
            for (int i = 0; i < volumeCount; i++) {
              volumes[i] = wReader.readInt();
            }
            wReader.close();
          }
          popupAdapter.setVolumes(volumes);
        }
      }
    }
  }

  @Override
  public void netException(Request2 request, Exception arg1) {
    // Only the static request is retried here. The two polls retry through their handler timers.
    if (requestStatic == request) {
      requestStaticData();
    }
  }

  @Override
  public void handleTimeout(Request2 request) {
    if (requestStatic == request) {
      requestStaticData();
    }
  }

  @Override
  protected void applyTheme(ScreenState state) {
    // Only the header background changes with the theme: dark grey for BLACK, blue for any other
    // state.
    if (state == ScreenState.BLACK) {
      headerLayout.setBackgroundColor(0xff2e3036);
    } else {
      headerLayout.setBackgroundColor(0xff294683);
    }
  }

  /**
   * Entry limit checked after each queue reply, before a cache is rebuilt.
   */
  private int maxCacheSize = 1000;// 最大缓存
  /*
   * 买队价量,key是价格 value是数量,用于下一次的对比 复制缓存，防止没有值
   */
  private HashMap<Integer, Integer> buyCache = new HashMap<Integer, Integer>();

  /**
   * Same price-to-volume map as buyCache, for the sell side.
   */
  private HashMap<Integer, Integer> sellCache = new HashMap<Integer, Integer>();

  /**
   * Displays the flattened queue. sellCount marks where sell rows end and buy rows begin, and it
   * is always replaced together with the list through setItems.
   */
  public class QueueAdapter extends BaseAdapter {
    private ArrayList<int[]> items;

    /**
     * 卖队列的个数
     */
    private int sellCount;
    private LayoutInflater inflater;

    public QueueAdapter(Context context) {
      inflater = LayoutInflater.from(context);
    }

    /**
     * 设置数据
     *
     * @param items
     *          数据
     * @param sellCount
     *          卖队列数量
     */
    public void setItems(ArrayList<int[]> items, int sellCount) {
      this.items = items;
      this.sellCount = sellCount;
      notifyDataSetChanged();
    }

    public ArrayList<int[]> getItems() {
      return items;
    }

    public int getSellCount() {
      return sellCount;
    }

    @Override
    public int getCount() {
      return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
      return items != null && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
      QueueRowHolder holder;
      // Rows are recycled through a holder stored in the view's tag.
      if (null == convertView) {
        convertView = inflater.inflate(R.layout.thousands_trade_queue_list_item, null);
        holder = new QueueRowHolder();
        holder.dividerTop = convertView.findViewById(R.id.divider_top);
        holder.content = convertView.findViewById(R.id.content);
        holder.sideText = (TextView) convertView.findViewById(R.id.text1);
        holder.priceText = (TextView) convertView.findViewById(R.id.text2);
        holder.volumeText = (TextView) convertView.findViewById(R.id.text3);
        holder.deltaText = (TextView) convertView.findViewById(R.id.text4);
        holder.countText = (TextView) convertView.findViewById(R.id.text5);
        convertView.setTag(holder);
      } else {
        holder = (QueueRowHolder) convertView.getTag();
      }
      // Every bound row sets its background, so a recycled view cannot keep an old highlight.
      if (selectedIndex == position) {
        holder.content.setBackgroundResource(R.drawable.thousands_trade_pop_bg);
      } else {
        holder.content.setBackgroundDrawable(new ColorDrawable(0));
      }

      // Side label plus queue number, for example 卖3 or 买1.
      if (position < sellCount) {
        holder.sideText.setText("卖" + items.get(position)[4]);
      } else {
        holder.sideText.setText("买" + items.get(position)[4]);
      }
      // The divider appears only above the first buy row, and only when sell rows exist above it.
      if (position == sellCount && sellCount != 0) {
        holder.dividerTop.setVisibility(View.VISIBLE);
      } else {
        holder.dividerTop.setVisibility(View.GONE);
      }
      holder.priceText.setText(NumberFormatter.formatPrice(items.get(position)[0], volumeDecimals));
      int color = NumberFormatter.getPriceColor(items.get(position)[0], prevClose);
      holder.priceText.setTextColor(color);
      holder.volumeText.setText(Functions.formatVolume(items.get(position)[1]));
      // A zero delta is left blank. Positive deltas get an explicit "+" and both signs are
      // coloured by sign.
      if (items.get(position)[2] != 0) {
        if (items.get(position)[2] > 0) {
          holder.deltaText.setText("+" + Functions.formatVolume(items.get(position)[2]));
        } else {
          holder.deltaText.setText(Functions.formatVolume(items.get(position)[2]));
        }
        holder.deltaText.setTextColor(NumberFormatter.getSignColor(items.get(position)[2]));
      } else {
        holder.deltaText.setText("");
      }
      holder.countText.setText(Functions.formatVolume(items.get(position)[3]));
      return convertView;
    }

    class QueueRowHolder {
      View dividerTop;// 分割线
      View content;// 根view
      TextView sideText;// 买卖标志
      TextView priceText;// 委托价
      TextView volumeText;// 委托量
      TextView deltaText;// 差量
      TextView countText;// 委托笔数
    }
  }

  /**
   * Fills the popup grid with one cell per order volume. A null array shows an empty grid.
   */
  public class PopupVolumeAdapter extends BaseAdapter {
    private int[] volumes;
    private LayoutInflater inflater;

    public PopupVolumeAdapter(Context context) {
      inflater = LayoutInflater.from(context);
    }

    public void setVolumes(int[] volumes) {
      this.volumes = volumes;
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return volumes == null ? 0 : volumes.length;
    }

    @Override
    public Object getItem(int position) {
      return volumes != null && position < volumes.length ? Integer.valueOf(volumes[position]) : null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
      PopupVolumeHolder holder;
      if (null == convertView) {
        convertView = inflater.inflate(R.layout.thousands_trade_queue_pop_item, null);
        holder = new PopupVolumeHolder();
        holder.text = (TextView) convertView.findViewById(R.id.text);
        convertView.setTag(holder);
      } else {
        holder = (PopupVolumeHolder) convertView.getTag();
      }
      // Shows the volume divided by 100 with integer division. For example, 12345 shows as 123.
      holder.text.setText(String.valueOf(volumes[position] / 100));
      return convertView;
    }

    class PopupVolumeHolder {
      TextView text;// 内容
    }
  }
}
