/*
 * Shows one pull-to-refresh list whose header, section labels, adapters and request packets all
 * depend on a menu type (0 to 3) read from the fragment arguments in onCreateView. initViews
 * builds a header plus one label row and one adapter per title inside a MergeAdapter, then
 * requestData sends a one-off request and registers a periodic one, both built by buildRequest for
 * the same menu type. handleResponse decodes reply packets of types 2990, 3213 and 3215 and posts
 * each decoded list to handler with the label index as msg.what. The handler then gives the list
 * to the matching adapter and, for menu types 0 and 2, caches it in menuSubscribe for
 * openStockDetail. Sort header clicks change sortField and sortOrder, then send the requests
 * again.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.PacketWriter;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.Stock2955Vo;
import com.android.dazhihui.ui.model.stock.Stock3213Vo;
import com.android.dazhihui.ui.model.stock.Stock3215Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.adapter.MergeAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketHLTBaseAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketHLTHangqingAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketHLTListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketHLTbiduiAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberFormatter;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Vector;

/**
 * titles, showMoreFlags, showJumpFlags, jumpTexts, labelLayouts, menuSubscribe, rootView and
 * adapterListener are inherited, and the request helpers (sendRequest, setAutoRequest,
 * startAutoRequest) come from the superclass as well.
 */
public class MarketHLTFragment extends MarketBaseFragment {
   private DzhRefreshListView refreshListView;
   private ListView listView;
   LinearLayout topCanyuLayout;
   LinearLayout topTitleLayout;
   LinearLayout closeLayout;
   TextView topShuomingText;
   TextView topCanyuText;
   TextView titleNameText;
   TextView titleZhesuanText;
   TextView titleJichuText;
   TextView titleYijiaText;
   /**
    * Holds 0 or 1 and is set only through updateSortArrow; 1 shows the zfpx arrow, any other value
    * the dfpx arrow.
    */
   public int sortOrder = 0;
   /**
    * Holds 1, 4 or 6, one value per sortable header column; the default 1 belongs to
    * titleZhesuanText. It and sortOrder reach the server only through buildBiduiRequest, so for
    * other menu types a sort click only moves the arrow and re-sends the same request.
    */
   public int sortField = 1;
   /**
    * Read in onCreateView; it picks the titles, the header visibility, the adapter class, the
    * request builder and the handler branch, so all of them must agree for a given value.
    */
   private int menuType;
   /**
    * Sized to titles.length in onCreateView and filled in initViews; index j is both label j and
    * the msg.what that handler uses for that label.
    */
   protected MarketListAdapter[] adapters;
   protected MergeAdapter mergeAdapter = null;
   /**
    * singleRequest and autoRequest are replaced on each requestData call; handleResponse,
    * netException and handleTimeout match replies by object identity, so replies to an earlier
    * pair are ignored.
    */
   private PacketRequest singleRequest;
   private PacketRequest autoRequest;
   /**
    * Compared with the first short of a 2990 reply: a reply typed 71 is posted for label 0 and one
    * typed 100 for label 1.
    */
   protected int[] requestTypes = new int[]{71, 100};
   protected MarketBaseFragment.LabelClickListener labelClickListener;
   /**
    * handleResponse compares the first short of each 3215 reply against these two values.
    */
   protected int[] baseTypes = new int[]{4, 3};
   /**
    * Handler() binds to the looper of the thread that constructs the fragment, so adapter updates
    * run there whatever thread delivers the response. The switch goes by menuType, not by packet
    * type, so each posted list must hold the element class that the menu's adapter expects:
    * MarketStockVo for 0 and 2, Stock3213Vo for 1, Stock3215Vo for 3.
    */
   protected Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         int key = msg.what;
         switch (MarketHLTFragment.this.menuType) {
            case 0:
               ArrayList rows = (ArrayList)msg.obj;
               // This cache is what openStockDetail reads when a row is tapped; it is overwritten
               // on every reply for the same key.
               MarketHLTFragment.this.menuSubscribe.put(key, rows);
               // msg.what is the label index. With menuType 0 there is one label, so a type-100
               // reply posted as 1 equals titles.length: it is stored in menuSubscribe but never
               // given to an adapter.
               if(key != MarketHLTFragment.this.titles.length && MarketHLTFragment.this.adapters != null && key < MarketHLTFragment.this.adapters.length) {
                  MarketHLTFragment.this.adapters[key].setData(rows, MarketHLTFragment.this.adapters[key]);
               }
               break;
            // Unlike cases 0 and 2, this branch and case 3 do not write menuSubscribe.
            case 1:
               ArrayList bh = (ArrayList)msg.obj;
               // The cast holds because createAdapter returns a MarketHLTbiduiAdapter for every
               // label when menuType is 1.
               if(key != MarketHLTFragment.this.titles.length && MarketHLTFragment.this.adapters != null && key < MarketHLTFragment.this.adapters.length) {
                  ((MarketHLTbiduiAdapter)MarketHLTFragment.this.adapters[key]).setData3213(bh, MarketHLTFragment.this.adapters[key]);
               }
               break;
            case 2:
               ArrayList hq = (ArrayList)msg.obj;
               MarketHLTFragment.this.menuSubscribe.put(key, hq);
               if(key != MarketHLTFragment.this.titles.length && MarketHLTFragment.this.adapters != null && key < MarketHLTFragment.this.adapters.length) {
                  MarketHLTFragment.this.adapters[key].setData(hq, MarketHLTFragment.this.adapters[key]);
               }
               break;
            case 3:
               ArrayList baseData = (ArrayList)msg.obj;
               // The cast holds because createAdapter returns a MarketHLTBaseAdapter for every
               // label when menuType is 3.
               if(key != MarketHLTFragment.this.titles.length && MarketHLTFragment.this.adapters != null && key < MarketHLTFragment.this.adapters.length) {
                  ((MarketHLTBaseAdapter)MarketHLTFragment.this.adapters[key]).setData3215(baseData, MarketHLTFragment.this.adapters[key]);
               }
         }

      }
   };

   /**
    * Writes the menu type into the caller's bundle itself, under the "menu_type" key that
    * onCreateView reads, and attaches that bundle as the arguments; the bundle must not be null.
    */
   public static MarketHLTFragment newInstance(Bundle bundle, int menuType) {
      MarketHLTFragment f = new MarketHLTFragment();
      bundle.putInt("menu_type", menuType);
      f.setArguments(bundle);
      return f;
   }

   /**
    * These defaults match menuType 0; onCreateView replaces them. showMoreFlags may be longer than
    * titles because only indices below titles.length are read.
    */
   public MarketHLTFragment() {
      this.titles = new String[]{"沪伦通CDR"};
      this.showMoreFlags = new boolean[]{true, true};
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle bundle = this.getArguments();
   }

   /**
    * Bundle.getInt returns 0 when "menu_type" is missing, giving the menu 0 layout. A value
    * outside 0 to 3 keeps the one-title defaults from the constructor. The label and adapter
    * arrays are sized after the switch so that their lengths equal the chosen titles.length, which
    * the handler's key < adapters.length check depends on.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.rootView = inflater.inflate(R.layout.market_hlt_layout, null);
      this.menuType = this.getArguments().getInt("menu_type");
      switch (this.menuType) {
         case 0:
            this.titles = new String[]{"沪伦通CDR"};
            this.showMoreFlags = new boolean[]{true, true};
            break;
         case 1:
            this.titles = new String[]{"CDR比对", "GDR比对"};
            this.showMoreFlags = new boolean[]{true, true};
            break;
         case 2:
            this.titles = new String[]{"CDR关联证券", "GDR关联证券"};
            this.showMoreFlags = new boolean[]{true, true};
            break;
         case 3:
            this.titles = new String[]{"沪市股", "伦敦股"};
            this.showMoreFlags = new boolean[]{false, false};
            // Only menu 3 sets showJumpFlags and jumpTexts, both with two entries, which passes
            // the equal-length test in createLabelView.
            this.showJumpFlags = new boolean[]{true, true};
            this.jumpTexts = new String[]{"立即开户", "立即开户"};
      }

      this.labelLayouts = new RelativeLayout[this.titles.length];
      this.mergeAdapter = new MergeAdapter();
      this.adapters = new MarketListAdapter[this.titles.length];
      // initViews ends by sending the first request, so rootView must be set before this call.
      this.initViews(inflater);
      return this.rootView;
   }

   /**
    * Rows appear in this order: header, then for each title its label row followed by its
    * adapter's rows. Label j and adapters[j] therefore share index j.
    */
   private void initViews(LayoutInflater inflater) {
      this.refreshListView = (DzhRefreshListView)this.rootView.findViewById(R.id.dzh_listview);
      this.refreshListView.setScrollingWhileRefreshingEnabled(true);
      // A pull-down calls requestData, which also replaces the periodic request; the spinner is
      // closed by stopRefreshDelayed when the next response of any kind arrives.
      this.refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
         @Override
         public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            MarketHLTFragment.this.requestData();
         }
      });
      this.listView = this.refreshListView.getRefreshableView();
      View header = inflater.inflate(R.layout.market_hlt_layout_header, null);
      this.topCanyuLayout = (LinearLayout)header.findViewById(R.id.market_top_canyu);
      this.topTitleLayout = (LinearLayout)header.findViewById(R.id.market_top_title);
      this.closeLayout = (LinearLayout)header.findViewById(R.id.market_close);
      this.topShuomingText = (TextView)header.findViewById(R.id.market_top_shuoming);
      this.topCanyuText = (TextView)header.findViewById(R.id.market_top_canyu_text);
      this.titleNameText = (TextView)header.findViewById(R.id.title_name);
      this.titleZhesuanText = (TextView)header.findViewById(R.id.title_zhesuan);
      this.titleJichuText = (TextView)header.findViewById(R.id.title_jichu);
      this.titleYijiaText = (TextView)header.findViewById(R.id.title_yijia);
      this.bindClickListeners();
      // Menus 0 and 3 hide the title row and the explanation text and keep the canyu bar. Menu 1
      // hides the canyu bar, shows the explanation and renames the zhesuan column. Menu 2 hides
      // only the explanation.
      if(this.menuType != 0 && this.menuType != 3) {
         if(this.menuType == 1) {
            this.topCanyuLayout.setVisibility(View.GONE);
            this.topShuomingText.setVisibility(View.VISIBLE);
            this.titleZhesuanText.setText("DR报价");
         } else {
            this.topShuomingText.setVisibility(View.GONE);
         }
      } else {
         this.topTitleLayout.setVisibility(View.GONE);
         this.topShuomingText.setVisibility(View.GONE);
      }

      // The header is added before setAdapter, which older ListView versions require for header
      // views to be shown.
      this.listView.addHeaderView(header);

      for(int j = 0; j <= this.titles.length - 1; ++j) {
         this.labelLayouts[j] = this.createLabelView(j, inflater);
         this.mergeAdapter.addView(this.labelLayouts[j]);
         MarketListAdapter adapter = this.createAdapter(j);
         this.adapters[j] = adapter;
         this.mergeAdapter.addAdapter(adapter);
      }

      this.listView.setAdapter(this.mergeAdapter);
      this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
            // Position 0 is the header view.
            if(position >= 1) {
               int subscribeIndex = position - 1;
            }

         }
      });
      // Runs only after the adapters exist, so replies that arrive early still find adapters[key]
      // set.
      this.requestData();
   }

   /**
    * Called on every response, including auto-refresh ones. onRefreshComplete runs 100 ms later.
    */
   public void stopRefreshDelayed() {
      (new Handler()).postDelayed(new Runnable() {
         @Override
         public void run() {
            MarketHLTFragment.this.refreshListView.onRefreshComplete();
         }
      }, 100L);
   }

   /**
    * All three sort headers follow one rule: moving to another column resets sortOrder to 0, and
    * each tap then flips it. Example: sortField 1 and sortOrder 0; tapping jichu sets field 4 and
    * order 1; tapping jichu again gives 0; tapping zhesuan then resets and gives 1 again.
    */
   public void bindClickListeners() {
      this.closeLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            MarketHLTFragment.this.topCanyuLayout.setVisibility(View.GONE);
         }
      });
      this.titleZhesuanText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if(MarketHLTFragment.this.sortField != 1) {
               MarketHLTFragment.this.sortOrder = 0;
            }

            MarketHLTFragment.this.sortField = 1;
            // The flipped value is stored by updateSortArrow, which also re-sends the requests.
            int newSortOder = MarketHLTFragment.this.sortOrder == 1?0:1;
            MarketHLTFragment.this.updateSortArrow(MarketHLTFragment.this.titleZhesuanText, newSortOder);
         }
      });
      this.titleJichuText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if(MarketHLTFragment.this.sortField != 4) {
               MarketHLTFragment.this.sortOrder = 0;
            }

            MarketHLTFragment.this.sortField = 4;
            int newSortOder = MarketHLTFragment.this.sortOrder == 1?0:1;
            MarketHLTFragment.this.updateSortArrow(MarketHLTFragment.this.titleJichuText, newSortOder);
         }
      });
      this.titleYijiaText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if(MarketHLTFragment.this.sortField != 6) {
               MarketHLTFragment.this.sortOrder = 0;
            }

            MarketHLTFragment.this.sortField = 6;
            int newSortOder = MarketHLTFragment.this.sortOrder == 1?0:1;
            MarketHLTFragment.this.updateSortArrow(MarketHLTFragment.this.titleYijiaText, newSortOder);
         }
      });
      this.topCanyuLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Opens a fixed web page through StockNavigator with no extra arguments.
            StockNavigator.openUrl("https://mnews.broker.example/wap/style/hlt/qs-info.html", MarketHLTFragment.this.getActivity(), null, null);
         }
      });
   }

   /**
    * Stores the order first so that buildBiduiRequest, called from requestData below, writes the
    * new value.
    */
   public void updateSortArrow(TextView textView, int newSortOrder) {
      this.sortOrder = newSortOrder;
      Drawable dfpx_arrow = this.getResources().getDrawable(R.drawable.head_dfpx_arrow);
      Drawable zfpx_arrow = this.getResources().getDrawable(R.drawable.head_zfpx_arrow);
      if(newSortOrder == 1) {
         // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
         // size first; without this the arrow would not be drawn.
         zfpx_arrow.setBounds(0, 0, zfpx_arrow.getMinimumWidth(), zfpx_arrow.getMinimumHeight());
         textView.setCompoundDrawables(null, null, zfpx_arrow, null);
      } else {
         dfpx_arrow.setBounds(0, 0, dfpx_arrow.getMinimumWidth(), dfpx_arrow.getMinimumHeight());
         textView.setCompoundDrawables(null, null, dfpx_arrow, null);
      }

      // Only the tapped column keeps an arrow; an id that matches none of the three columns clears
      // nothing.
      this.clearOtherArrows(textView.getId());
      this.requestData();
   }

   public void clearOtherArrows(int id) {
      if(id == R.id.title_jichu) {
         this.titleZhesuanText.setCompoundDrawables(null, null, null, null);
         this.titleYijiaText.setCompoundDrawables(null, null, null, null);
      } else if(id == R.id.title_zhesuan) {
         this.titleJichuText.setCompoundDrawables(null, null, null, null);
         this.titleYijiaText.setCompoundDrawables(null, null, null, null);
      } else if(id == R.id.title_yijia) {
         this.titleZhesuanText.setCompoundDrawables(null, null, null, null);
         this.titleJichuText.setCompoundDrawables(null, null, null, null);
      }

   }

   /**
    * Each label gets its own LabelClickListener for index i on its name, more icon and jump bar;
    * the labelClickListener field keeps only the listener of the label created last.
    */
   @Override
   protected RelativeLayout createLabelView(int i, LayoutInflater inflater) {
      RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.market_hlt_label_layout, null);
      TextView textView = (TextView)layout.findViewById(R.id.indexName);
      ImageView moreView = (ImageView)layout.findViewById(R.id.moreTv);
      TextView jumpView = (TextView)layout.findViewById(R.id.jump_bar);
      this.labelClickListener = new MarketBaseFragment.LabelClickListener(i);
      textView.setOnClickListener(this.labelClickListener);
      moreView.setOnClickListener(this.labelClickListener);
      jumpView.setOnClickListener(this.labelClickListener);
      if(this.showMoreFlags != null && this.showMoreFlags.length > i) {
         // INVISIBLE keeps the icon's space; the jump bar uses GONE and gives its space up.
         moreView.setVisibility(this.showMoreFlags[i]?View.VISIBLE:View.INVISIBLE);
      }

      // The jump bar is set only when both arrays exist and have equal length; otherwise it keeps
      // the state from the label layout.
      if(this.showJumpFlags != null && this.showJumpFlags.length > i && this.jumpTexts != null && this.jumpTexts.length == this.showJumpFlags.length) {
         jumpView.setText(this.jumpTexts[i]);
         jumpView.setVisibility(this.showJumpFlags[i]?View.VISIBLE:View.GONE);
      }

      textView.setText(this.titles[i]);
      return layout;
   }

   /**
    * Only label 0 in menu 0 opens anything: the market list screen for the market looked up by
    * name, with child 0 selected and sequenceID 1. Every other label and menu combination does
    * nothing here.
    */
   @Override
   public void openMoreList(int labNo) {
      Bundle bundle = new Bundle();
      switch (labNo) {
         case 0:
            if(this.menuType == 0) {
               MarketVo bh = MarketManager.get().getMarketVo("沪伦通");
               bh.setCurrentChild(0);
               bundle.putParcelable("market_vo", bh);
               bundle.putInt("sequenceID", 1);
               Intent intentCDR = new Intent(this.getActivity(), MarketListScreenActivity.class);
               MarketManager.get().setStatisticsUserAction("", "沪伦通CDR更多");
               intentCDR.putExtras(bundle);
               this.startActivity(intentCDR);
            } else if(this.menuType == 1) {
               ;
            }
      }

   }

   /**
    * The adapter class depends on menuType alone, not on i, so every label in one menu uses the
    * same class; the casts in handler rely on this. Unknown menu types fall back to
    * MarketHLTListAdapter.
    */
   @Override
   protected MarketListAdapter createAdapter(int i) {
      switch (this.menuType) {
         case 0:
            return new MarketHLTListAdapter(null, this.getActivity(), this.adapterListener);
         case 1:
            return new MarketHLTbiduiAdapter(null, this.getActivity(), this.adapterListener);
         case 2:
            return new MarketHLTHangqingAdapter(null, this.getActivity(), this.adapterListener);
         case 3:
            return new MarketHLTBaseAdapter(null, this.getActivity(), this.adapterListener);
         default:
            return new MarketHLTListAdapter(null, this.getActivity(), this.adapterListener);
      }
   }

   @Override
   public void refresh() {
      super.refresh();
      this.requestData();
   }

   /**
    * The view scrolls to the top only when it becomes visible, but data is requested on both
    * visible and hidden changes.
    */
   @Override
   public void onShowChanged(boolean isVisibilityToUser) {
      if(this.rootView != null && isVisibilityToUser) {
         this.rootView.scrollTo(0, 0);
      }

      this.requestData();
   }

   /**
    * Sends an immediate request and then sets up a separate periodic one, both built from the
    * current menu type, sortField and sortOrder. Both carry userData true until their first reply
    * or failure; netException uses this to show at most one toast per request object.
    */
   @Override
   public void requestData() {
      super.requestData();
      this.singleRequest = this.buildRequest();
      this.singleRequest.setUserData(Boolean.valueOf(true));
      this.singleRequest.setTag("CDR----单次包 NioRequest");
      this.registRequestListener(this.singleRequest);
      this.sendRequest(this.singleRequest);
      // The refresh interval is taken in seconds; 0 becomes 5, so the period is 5000 ms. For
      // example, an interval of 3 gives 3000 ms.
      int period = AppConfig.getInstance().getRefreshInterval();
      if(period == 0) {
         period = 5;
      }

      this.setAutoRequestPeriod(period * 1000);
      this.autoRequest = this.buildRequest();
      this.autoRequest.setTag("CDR-----自动包  NioRequest");
      this.autoRequest.setUserData(Boolean.valueOf(true));
      this.registRequestListener(this.autoRequest);
      // Replaces the previous periodic request; replies to the old object no longer match the
      // identity checks below.
      this.setAutoRequest(this.autoRequest);
      this.startAutoRequest();
      this.onRequestSent();
   }

   // Builds the request matching the current menu type.
   public PacketRequest buildRequest() {
      PacketRequest nioRequest = null;
      switch (this.menuType) {
         case 0:
            nioRequest = this.buildHltRequest();
            break;
         case 1:
            nioRequest = this.buildBiduiRequest();
            break;
         case 2:
            nioRequest = this.buildHangqingRequest();
            break;
         case 3:
            nioRequest = this.buildBaseRequest();
      }

      return nioRequest;
   }

   /**
    * Builds a single 2990 packet: short requestTypes[0] (71), int 0, bytes 1 and 0, then shorts 0
    * and 20. Its reply is decoded by the 2990 branch of handleResponse and posted for label 0.
    */
   public PacketRequest buildHltRequest() {
      PacketWriter[] writers = new PacketWriter[2];
      writers[0] = new PacketWriter(2990);
      writers[0].writeShort(this.requestTypes[0]);
      writers[0].writeInt(0);
      writers[0].writeByte(1);
      writers[0].writeByte(0);
      writers[0].writeShort(0);
      writers[0].writeShort(20);
      writers[0].setText("CDR系列");
      return new PacketRequest(writers[0]);
   }

   /**
    * Builds a 3213 packet: short 71, shorts 0 and 20, then sortField and sortOrder as bytes. Only
    * w[0] goes into the request, and a reply typed 71 is posted for label 0.
    */
   public PacketRequest buildBiduiRequest() {
      PacketWriter[] w = new PacketWriter[2];
      w[0] = new PacketWriter(3213);
      w[0].writeShort(71);
      w[0].writeShort(0);
      w[0].writeShort(20);
      w[0].writeByte(this.sortField);
      w[0].writeByte(this.sortOrder);
      w[0].setText("CDR比对系列");
      w[1] = new PacketWriter(2990);
      w[1].setText("沪伦通");
      return new PacketRequest(w[0]);
   }

   /**
    * Both writers are sent in one request: a 3214 body that mirrors the 2990 layout of
    * buildHltRequest with its first byte 0, followed by a 2990 writer with no body fields.
    */
   public PacketRequest buildHangqingRequest() {
      PacketWriter[] writers = new PacketWriter[2];
      writers[0] = new PacketWriter(3214);
      writers[0].writeShort(this.requestTypes[0]);
      writers[0].writeInt(0);
      writers[0].writeByte(0);
      writers[0].writeByte(0);
      writers[0].writeShort(0);
      writers[0].writeShort(20);
      writers[0].setText("CDR系列");
      writers[1] = new PacketWriter(2990);
      writers[1].setText("GDR系列");
      return new PacketRequest(writers);
   }

   /**
    * Both 3215 writers are identical except for the first short, 4 or 3; handleResponse routes
    * each reply by that short through baseTypes, so changing either value here means changing
    * baseTypes as well.
    */
   public PacketRequest buildBaseRequest() {
      PacketWriter[] writers = new PacketWriter[2];
      writers[0] = new PacketWriter(3215);
      writers[0].writeShort(4);
      writers[0].writeShort(0);
      writers[0].writeShort(20);
      writers[0].writeByte(0);
      writers[0].writeByte(1);
      writers[0].setText("CDR基础券--沪市");
      writers[1] = new PacketWriter(3215);
      writers[1].writeShort(3);
      writers[1].writeShort(0);
      writers[1].writeShort(20);
      writers[1].writeByte(0);
      writers[1].writeByte(1);
      writers[1].setText("CDR基础券--伦敦");
      return new PacketRequest(writers);
   }

   /**
    * Every call ends the refresh spinner, even for requests this fragment does not own.
    */
   @Override
   public void handleResponse(Request2 baseRequest, Response2 baseResponse) {
      this.stopRefreshDelayed();

      try {
         if(baseRequest == this.autoRequest || baseRequest == this.singleRequest) {
            // Clearing userData means a later failure of this same request object shows no toast.
            baseRequest.setUserData(Boolean.valueOf(false));
            PacketResponse response = (PacketResponse)baseResponse;
            if(response != null) {
               PacketResponse.Packet pcket = response.getPacket();
               Log.e("niu", "返回--");
               if(pcket != null) {
                  Log.e("niu", "返回--" + pcket.type);
                  if(pcket.type == 2990) {
                     // Reply layout: short type, int realTimeFlags, one skipped short, short row
                     // count, then the rows, each decoded by Stock2955Vo for that type and those
                     // flags.
                     PacketReader reader = new PacketReader(pcket.data);
                     int type = reader.readShort();
                     int realTimeFlags = reader.readInt();
                     reader.readShort();
                     int dataCount = reader.readShort();
                     ArrayList<MarketStockVo> data = new ArrayList<>();
                     if(type == this.requestTypes[0] || type == this.requestTypes[1]) {
                        // One Stock2955Vo decodes each row in turn; its current field values are
                        // handed to a new MarketStockVo each time round the loop.
                        Stock2955Vo stockVo = new Stock2955Vo();

                        for(int index = 0; index < dataCount; ++index) {
                           MarketStockVo marketStockVo = new MarketStockVo();
                           stockVo.decode(reader, type, realTimeFlags);
                           marketStockVo.setStockCode(stockVo.code);
                           marketStockVo.setStockName(stockVo.name);
                           marketStockVo.setDecl(stockVo.decLen);
                           marketStockVo.setZs(stockVo.zshou);
                           marketStockVo.setZxData(stockVo.zx);
                           marketStockVo.setCje(stockVo.cje);
                           marketStockVo.setType(stockVo.type);
                           marketStockVo.ggss = stockVo.ggsm;
                           // Sign handling: "--" is kept as it is, "-1.23" becomes "-1.23%", and
                           // "1.23" becomes "+1.23%".
                           String fiveZf = NumberFormatter.formatRate(stockVo.zsu, NumberFormatter.formatPrice(stockVo.zx, stockVo.decLen));
                           if(fiveZf.trim().equals("--")) {
                              marketStockVo.setFiveZf(fiveZf);
                           } else if(fiveZf.contains("-")) {
                              marketStockVo.setFiveZf(fiveZf + "%");
                           } else {
                              marketStockVo.setFiveZf("+" + fiveZf + "%");
                           }

                           marketStockVo.setLoanable(stockVo.isLoanable);
                           // Comparing 10000 + zsu with 10000 makes the color depend only on the
                           // sign of zsu; for example, zsu -50 gives 9950 against 10000.
                           marketStockVo.setFiveColor(NumberFormatter.getPriceColor(10000 + stockVo.zsu, 10000));
                           // Net capital flow: inflow minus outflow, signed.
                           String je = Functions.formatVolume(stockVo.drzjlr - stockVo.drzjlc);
                           // Any text without a minus sign gets a leading plus, including the
                           // formatted value of a zero net flow.
                           if(!je.contains("-")) {
                              je = "+" + je;
                           }

                           marketStockVo.setJe(je);
                           marketStockVo.setJeColor(NumberFormatter.getSignColor(stockVo.drzjlr - stockVo.drzjlc));
                           String str_hsl = NumberFormatter.formatRate(stockVo.hs);
                           if(str_hsl.trim().equals("--")) {
                              marketStockVo.setHsl(str_hsl);
                           } else {
                              marketStockVo.setHsl(str_hsl + "%");
                           }

                           // Every row gets the same fixed color for its turnover rate.
                           marketStockVo.setHslColor(-857518);
                           data.add(marketStockVo);
                        }

                        // The reader is closed before the rows are posted, and the other branch
                        // also closes it for unmatched types.
                        reader.close();
                        if(type == this.requestTypes[0]) {
                           this.postStockList(0, data);
                        }

                        if(type == this.requestTypes[1]) {
                           this.postStockList(1, data);
                        }
                     } else {
                        reader.close();
                     }
                  } else if(pcket.type == 3213) {
                     PacketReader reader = new PacketReader(pcket.data);
                     // The 3213 header is short type, two skipped shorts, then short count. Rows
                     // are decoded whatever the type, but only type 71 is posted, to label 0.
                     int type = reader.readShort();
                     reader.readShort();
                     reader.readShort();
                     int count = reader.readShort();
                     ArrayList<Stock3213Vo> arrayList3213 = new ArrayList<>();

                     for(int i = 0; i < count; ++i) {
                        Stock3213Vo vo = new Stock3213Vo();
                        vo.decode(reader);
                        arrayList3213.add(vo);
                     }

                     reader.close();
                     if(type == 71) {
                        this.postStock3213List(0, arrayList3213);
                     }
                  } else if(pcket.type == 3215) {
                     PacketReader reader = new PacketReader(pcket.data);
                     int type = reader.readShort();
                     reader.readShort();
                     reader.readShort();
                     int count = reader.readShort();
                     // baseTypes[0] (4) goes to label 0 and baseTypes[1] (3) to label 1. This
                     // order must match the titles set for menuType 3 and the writer order in
                     // buildBaseRequest.
                     if(type == this.baseTypes[0] || type == this.baseTypes[1]) {
                        ArrayList<Stock3215Vo> arrayList3215 = new ArrayList<>();

                        for(int i = 0; i < count; ++i) {
                           Stock3215Vo vo = new Stock3215Vo();
                           vo.decode(reader);
                           arrayList3215.add(vo);
                        }

                        reader.close();
                        if(type == this.baseTypes[0]) {
                           this.postStock3215List(0, arrayList3215);
                        }

                        if(type == this.baseTypes[1]) {
                           this.postStock3215List(1, arrayList3215);
                        }
                     } else {
                        reader.close();
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Boolean.valueOf(true) always returns the cached Boolean.TRUE, so the identity test matches
    * userData set through Boolean.valueOf. A toast appears only if this request object has not yet
    * had a reply or failure.
    */
   @Override
   public void netException(Request2 baseRequest, Exception exception) {
      super.netException(baseRequest, exception);
      if(baseRequest == this.autoRequest || baseRequest == this.singleRequest) {
         if(baseRequest.getUserData() == Boolean.valueOf(true)) {
            this.showToast(R.string.request_data_exception);
         }

         // Resetting userData means repeated failures of the same periodic request show only one
         // toast.
         baseRequest.setUserData(Boolean.valueOf(false));
      }

   }

   /**
    * Resets the same flag as netException but shows nothing, so a timeout also stops a later toast
    * for this request object.
    */
   @Override
   public void handleTimeout(Request2 baseRequest) {
      super.handleTimeout(baseRequest);
      if(baseRequest == this.autoRequest || baseRequest == this.singleRequest) {
         if(baseRequest.getUserData() == Boolean.valueOf(true)) {
            ;
         }

         baseRequest.setUserData(Boolean.valueOf(false));
      }

   }

   /**
    * obtainMessage takes a pooled Message carrying the label index and the list; the adapter
    * update happens when the handler processes it. postStock3213List and postStock3215List do the
    * same for their row types.
    */
   private void postStockList(int what, ArrayList<MarketStockVo> rows) {
      Message msg = this.handler.obtainMessage(what, rows);
      this.handler.sendMessage(msg);
   }

   private void postStock3213List(int what, ArrayList<Stock3213Vo> rows) {
      Message msg = this.handler.obtainMessage(what, rows);
      this.handler.sendMessage(msg);
   }

   private void postStock3215List(int what, ArrayList<Stock3215Vo> rows) {
      Message msg = this.handler.obtainMessage(what, rows);
      this.handler.sendMessage(msg);
   }

   /**
    * The tag goes only to the superclass; this method always opens the same fixed page.
    */
   @Override
   public void openPromotionPage(int tag) {
      super.openPromotionPage(tag);
      StockNavigator.openUrl("http://tg.broker.example/qudaotb.php?type=393&DZHSPECIAL=61", this.getActivity(), null, null);
   }

   /**
    * Does nothing without a theme or an attached activity. Adapters and label rows are restyled
    * for every theme, but header colors change only for BLACK and WHITE.
    */
   @Override
   public void applyTheme(ScreenState theme) {
      super.applyTheme(theme);
      if(theme != null && this.getActivity() != null) {
         int i;
         if(this.adapters != null) {
            i = 0;

            while(i < this.adapters.length) {
               // adapters is created in onCreateView and filled in initViews, so once it is
               // non-null every slot holds an adapter.
               this.adapters[i].changeLookFace(theme);
               ++i;
            }
         }

         if(this.labelLayouts != null) {
            RelativeLayout[] layouts = this.labelLayouts;
            int length = layouts.length;

            for(i = 0; i < length; ++i) {
               RelativeLayout labelLayout = layouts[i];
               // The label divider is hidden in every theme, not only in the two handled below.
               labelLayout.findViewById(R.id.divider).setVisibility(View.GONE);
               TextView textView = (TextView)labelLayout.findViewById(R.id.indexName);
               if(theme == ScreenState.WHITE) {
                  textView.setTextColor(this.getActivity().getResources().getColor(R.color.theme_black_self_stock_label_name));
               } else {
                  textView.setTextColor(this.getActivity().getResources().getColor(R.color.theme_black_market_list_label_name));
               }
            }
         }

         switch (theme) {
            case BLACK:
               // rootView is set only in onCreateView, right before initViews assigns the header
               // views, so this check keeps the header views from being used before they exist.
               if(this.rootView != null) {
                  this.topCanyuLayout.setBackgroundColor(-15657958);
                  this.topShuomingText.setBackgroundColor(-15657958);
                  this.topCanyuText.setTextColor(-10066330);
                  this.topShuomingText.setTextColor(-10066330);
                  this.titleNameText.setTextColor(-10066330);
                  this.titleZhesuanText.setTextColor(-10066330);
                  this.titleJichuText.setTextColor(-10066330);
                  this.titleYijiaText.setTextColor(-10066330);
                  if(this.refreshListView != null) {
                     this.refreshListView.setBackgroundColor(this.getActivity().getResources().getColor(R.color.theme_black_market_bg_color));
                  }

                  if(this.listView != null) {
                     this.listView.setDivider(this.getActivity().getResources().getDrawable(R.drawable.theme_black_list_divider_line));
                     this.listView.setBackgroundColor(this.getActivity().getResources().getColor(R.color.theme_black_market_bg_color));
                  }
               }
               break;
            case WHITE:
               if(this.rootView != null) {
                  this.topCanyuLayout.setBackgroundColor(-986891);
                  this.topShuomingText.setBackgroundColor(-986891);
                  this.topCanyuText.setTextColor(-8616044);
                  this.topShuomingText.setTextColor(-8616044);
                  this.titleNameText.setTextColor(-8616044);
                  this.titleZhesuanText.setTextColor(-8616044);
                  this.titleJichuText.setTextColor(-8616044);
                  this.titleYijiaText.setTextColor(-8616044);
                  if(this.refreshListView != null) {
                     this.refreshListView.setBackgroundColor(this.getActivity().getResources().getColor(R.color.theme_white_market_bg));
                  }

                  if(this.listView != null) {
                     this.listView.setDivider(this.getActivity().getResources().getDrawable(R.drawable.theme_white_list_divider_line));
                     this.listView.setBackgroundColor(this.getActivity().getResources().getColor(R.color.theme_white_market_bg));
                  }
               }
               break;
            default:
               break;
         }

      }
   }

   /**
    * labelIndex is checked against menuSubscribe.size(), and childIndex only against the row
    * count. Every row of the label becomes a StockVo, so the stock screen receives the whole list
    * plus the tapped position. For example, 20 cached rows and childIndex 3 give a Vector of 20,
    * with the fourth entry also put in the bundle.
    */
   @Override
   public void openStockDetail(int tag, int labelIndex, int childIndex) {
      if(labelIndex >= 0 && labelIndex < this.menuSubscribe.size()) {
         ArrayList<MarketStockVo> amv = this.menuSubscribe.get(labelIndex);
         if(amv != null && childIndex < amv.size()) {
            Vector<StockVo> stocks = new Vector<>();

            for(int i = 0; i < amv.size(); ++i) {
               stocks.add(new StockVo(amv.get(i).getStockName(), amv.get(i).getStockCode(), amv.get(i).getType(), amv.get(i).isLoanable(), amv.get(i).getZx(), amv.get(i).getZf(), amv.get(i).getZd()));
            }

            Bundle bundle = new Bundle();
            // The tapped stock goes into the bundle under "stock_vo" as well as being picked out
            // of the Vector by childIndex.
            bundle.putParcelable("stock_vo", stocks.get(childIndex));
            StockNavigator.openStock(this.getActivity(), stocks, childIndex, bundle);
         }
      }

   }
}
