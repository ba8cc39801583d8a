/*
 * Shows a paged table of server query results for one trade function id taken from the intent
 * extras, and runs a follow-up request for a row the user confirms. On init, readIntentExtras
 * picks the column titles and keys, then the views, the optional date range and the optional code
 * search are set up; onResume then loads the first page. sendQueryRequest builds one packet per
 * function id, and handleResponse fills the table, sometimes opening the signing screen by itself.
 * A row click goes through onRowClicked to a dialog, a popup menu or a text screen; confirming
 * calls confirmAction, and a successful follow-up request reloads the list. The paging fields, the
 * server total and the selected row are shared across these callbacks.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.TradeText;
import com.android.dazhihui.ui.delegate.screen.otc.OtcSession;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Acts as its own header listener and callback: configureHeader titles the header with the menu
 * name, and the header button whose tag is 0 closes the screen.
 */
public class CashBaoQuirys
  extends DelegateBaseActivity
  implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback
{
  /**
   * Made visible only for function 12314 with markType 1, where it opens a new reservation; it
   * also anchors the reservation popup menu.
   */
  private Button actionButton;
  /**
   * When non-null, it is sent under key "6002" for function 12382, and it is matched against the
   * first result row's "1090" value to open the signing screen without a click.
   */
  private String appropriatenessCode;
  /**
   * The four follow-up request fields are compared by identity in handleResponse to route their
   * responses; each is replaced by the next request of its kind.
   */
  private TradeRequest balanceRequest;
  /**
   * endYear, endMonth and endDay hold the end picker's state, with the month zero-based as
   * DatePicker reports it; they start from today's calendar date.
   */
  private int endDay;
  private EditText endDateEdit;
  private int endMonth;
  private int endYear;
  private Button codeSearchButton;
  private EditText codeEdit;
  private LinearLayout historySearchLayout;
  private EditText startDateEdit;
  private TradeRequest fundRequest;
  private boolean cancelMark;
  private DzhHeader header;
  /**
   * When true, the date range row is shown and its dates feed the 12454, 12456 and 12976 queries.
   */
  private boolean historyMark;
  /**
   * Read from "id_Mark"; it selects the columns, the query built in sendQueryRequest, the
   * row-click route and the confirm action.
   */
  private int functionId;
  /**
   * Defaults to "0" when the extra is absent; "2" lets a single-row result open the signing screen
   * by itself, and "1" marks the OTC account in the row dialogs.
   */
  private String idType;
  /**
   * Filled from the code box by the search button and sent under "6002" only for function 12382
   * when code search is on.
   */
  private String searchCode = "";
  /**
   * Consulted only while the server total is unknown (-1): true when the last page came back full,
   * so another page may exist.
   */
  private boolean hasMore;
  /**
   * headerKeys and headerTitles are parallel arrays of the same length; column j shows the value
   * of headerKeys[j] under headerTitles[j].
   */
  private String[] headerKeys;
  private String[] headerTitles;
  LinearLayout historyLayout;
  private boolean isGgtOpen;
  private boolean extraFlag;
  private int ggtType;
  /**
   * A non-blank value is put under key "1026" last, after any other "1026" value, in the 12376 and
   * 12382 queries.
   */
  private String extraCode = null;
  protected int loadedCount;
  /**
   * A value of 1 turns on the reservation features of 12314 and the confirmation dialog of 12300.
   */
  private int markType;
  private TradeRequest agreementRequest;
  private TradeRequest withdrawRequest;
  /**
   * The latest list request; responses, network errors and timeouts for it are recognised by
   * identity, so a reply to an older list request matches none of the branches.
   */
  private TradeRequest queryRequest;
  /**
   * 20 rows for the first page or a refresh, 10 for each load-more page.
   */
  private int pageSize;
  /**
   * Set after each successful list response and cleared when the date query sends; while it is
   * false, pressing the date query button sends nothing.
   */
  private boolean pendingQuery;
  private Button queryButton;
  private boolean codeQueryMark;
  protected int recordCount;
  private String menuName;
  private int protocolType;
  private String codeMark;
  protected boolean autoLoad;
  private String endDate;
  /**
   * Offset of the page being requested, sent under "1206" and used as the insert position for the
   * rows that come back.
   */
  private int startPosition;
  private String startDate;
  private int startYear;
  private int startMonth;
  private int startDay;
  /**
   * Counts date queries sent through the query button; at 0, initDateFields writes the default
   * dates into the edit boxes instead of reading them.
   */
  private int historyQueryCount;
  /**
   * When it equals 12316, row clicks and confirms take the withdraw path whatever the function id.
   */
  private int tradeType;
  /**
   * Index of the last clicked row; it stays 0 until a click, so the signing screen opened from
   * handleResponse reads the first row.
   */
  private int selectedRow;
  private TableLayoutGroup.TableRow2 selectedRowData;
  private TableLayoutGroup tableLayout;
  /**
   * -1 means the server total is unknown; otherwise it holds the count read from key "1289" and
   * bounds loading more.
   */
  protected int totalRecords;
  public String[][] dataRows;
  public int[][] dataColors;
  
  /**
   * Sets the paging defaults: the first request asks for 20 rows from offset 0, and the total
   * stays unknown until a response arrives.
   */
  public CashBaoQuirys()
  {
    this.startPosition = 0;
    this.pageSize = 20;
    this.autoLoad = true;
    this.recordCount = 0;
    this.loadedCount = 0;
    this.totalRecords = -1;
    this.dataRows = ((String[][])null);
    this.dataColors = ((int[][])null);
  }
  
  @Override
  public void init(Bundle savedInstanceState)
  {
    setContentView(R.layout.trade_tianfufund_query);
    readIntentExtras();
    initViews();
    initDateFields();
    initCodeSearch();
  }
  
  /**
   * Only when code search is on; the button stores the typed code and reloads from the first page
   * with the loading dialog.
   */
  private void initCodeSearch()
  {
    if (this.codeQueryMark)
    {
      findViewById(R.id.rl_codesearch).setVisibility(View.VISIBLE);
      this.codeEdit = ((EditText)findViewById(R.id.et_code));
      this.codeSearchButton = ((Button)findViewById(R.id.btn_codesearch));
      this.codeSearchButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          CashBaoQuirys.this.searchCode = CashBaoQuirys.this.codeEdit.getText().toString();
          CashBaoQuirys.this.reloadData(true);
        }
      });
    }
  }
  
  private void initViews()
  {
    this.header = ((DzhHeader)findViewById(R.id.mainmenu_upbar));
    // Function 12382 refreshes the header before setup; the other ids only run setup.
    if (this.functionId == 12382) {
      this.header.refresh();
    }
    this.header.setup(this, this);
    this.historyLayout = ((LinearLayout)findViewById(R.id.historysearch_layout01));
    this.tableLayout = ((TableLayoutGroup)findViewById(R.id.entrustable_tableLayout_h));
    this.tableLayout.setHeaderColumn(this.headerTitles);
    this.tableLayout.setPullDownLoading(false);
    this.tableLayout.setColumnClickable(null);
    this.tableLayout.setContinuousLoading(true);
    this.tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
    this.tableLayout.setDrawHeaderSeparateLine(false);
    this.tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
    this.tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
    this.tableLayout.setHeaderHeight((int)getResources().getDimension(R.dimen.dip30));
    this.tableLayout.setLeftPadding(25);
    this.tableLayout.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
    this.tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
    this.tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
    this.tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
    // Paging: with a known total, more rows are requested only while start is below it. For
    // example, with totalRecords 45, a start of 20 or 40 requests 10 more rows, and a start of 45
    // stops loading. With an unknown total, the hasMore flag from the last response decides.
    this.tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener()
    {
      @Override
      public void onLoadMore(int start)
      {
        if (CashBaoQuirys.this.totalRecords == -1)
        {
          if (CashBaoQuirys.this.hasMore)
          {
            CashBaoQuirys.this.pageSize = 10;
            CashBaoQuirys.this.startPosition = start;
            CashBaoQuirys.this.sendQueryRequest(false);
          }
          else
          {
            CashBaoQuirys.this.tableLayout.finishLoading();
          }
        }
        else if (start >= CashBaoQuirys.this.totalRecords) {
          CashBaoQuirys.this.tableLayout.finishLoading();
        } else {
          CashBaoQuirys.this.pageSize = 10;
          CashBaoQuirys.this.startPosition = start;
          CashBaoQuirys.this.sendQueryRequest(false);
        }
      }
      
      @Override
      public void onRefresh()
      {
        CashBaoQuirys.this.pageSize = 20;
        CashBaoQuirys.this.startPosition = 0;
        CashBaoQuirys.this.sendQueryRequest(false);
      }
    });
    this.tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener()
    {
      @Override
      public void onColumnClick(int columnIndex) {}
      
      @Override
      public void onRowSelected(TableLayoutGroup.TableRow2 selectedRow) {}
      
      // The index and row are stored before routing, because the dialogs, confirmAction and the
      // row readers all read them later.
      @Override
      public void onRowClick(TableLayoutGroup.TableRow2 newSelectRow, int index)
      {
        CashBaoQuirys.this.selectedRow = index;
        CashBaoQuirys.this.selectedRowData = newSelectRow;
        CashBaoQuirys.this.onRowClicked();
      }
    });
    initActionButton();
  }
  
  /**
   * Only function 12314 with markType 1 gets a visible action button; for every other id it keeps
   * its layout default.
   */
  private void initActionButton()
  {
    this.actionButton = ((Button)findViewById(R.id.Button01));
    switch (this.functionId)
    {
    case 12314: 
      if (this.markType == 1)
      {
        this.actionButton.setVisibility(View.VISIBLE);
        this.actionButton.setText("");
        this.actionButton.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            CashBaoQuirys.this.openReserveScreen();
          }
        });
      }
      break;
    }
  }
  
  /**
   * Both dates default to the current session date; in history mode the start date comes from
   * TradeSession.getStartDate.
   */
  public void initDateFields()
  {
    this.historySearchLayout = ((LinearLayout)findViewById(R.id.historysearch_layout01));
    this.startDateEdit = ((EditText)findViewById(R.id.historysearch_et1));
    this.endDateEdit = ((EditText)findViewById(R.id.historysearch_et2));
    this.queryButton = ((Button)findViewById(R.id.historysearch_button1));
    this.startDate = TradeSession.getCurrentDate();
    this.endDate = TradeSession.getCurrentDate();
    if (this.historyMark)
    {
      this.startDate = TradeSession.getStartDate();
      this.historySearchLayout.setVisibility(View.VISIBLE);
      if (this.historyQueryCount == 0)
      {
        this.startDateEdit.setText(this.startDate);
        this.endDateEdit.setText(this.endDate);
      }
      else
      {
        this.startDate = this.startDateEdit.getText().toString();
        this.endDate = this.endDateEdit.getText().toString();
      }
      this.startDateEdit.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          CashBaoQuirys.this.showDialog(0);
        }
      });
      this.endDateEdit.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          CashBaoQuirys.this.showDialog(1);
        }
      });
      this.queryButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // Validation order: either box empty gives error 0, then both must be exactly 8
          // characters (else error 1). Because the eight-digit strings are fixed width, string
          // comparison follows date order, so start after end gives error 2.
          if ((CashBaoQuirys.this.startDateEdit.getText().toString().length() == 0) || (CashBaoQuirys.this.endDateEdit.getText().toString().length() == 0)) {
            CashBaoQuirys.this.showInputError(0);
          } else if ((CashBaoQuirys.this.startDateEdit.getText().toString().length() == 8) && (CashBaoQuirys.this.endDateEdit.getText().toString().length() == 8))
          {
            if (CashBaoQuirys.this.startDateEdit.getText().toString().compareTo(CashBaoQuirys.this.endDateEdit.getText().toString()) > 0) {
              CashBaoQuirys.this.showInputError(2);
            } else {
              // The counter goes up even when refreshIfPending sends nothing because no list
              // response has arrived yet.
              CashBaoQuirys.this.refreshIfPending();
              CashBaoQuirys.this.historyQueryCount++;
            }
          }
          else
          {
            CashBaoQuirys.this.showInputError(1);
          }
        }
      });
      // Dates are in yyyyMMdd form; the picker months are zero-based
      this.startYear = Integer.valueOf(this.startDateEdit.getText().toString().substring(0, 4)).intValue();
      // These parse calls need the start text to hold at least eight digits, which the default
      // start date and the 8-character check provide.
      this.startMonth = (Integer.valueOf(this.startDateEdit.getText().toString().substring(4, 6)).intValue() - 1);
      this.startDay = Integer.valueOf(this.startDateEdit.getText().toString().substring(6, 8)).intValue();
      // The end picker is seeded from today's calendar date, not from the end text box.
      Calendar calendar = Calendar.getInstance();
      this.endYear = calendar.get(Calendar.YEAR);
      this.endMonth = calendar.get(Calendar.MONTH);
      this.endDay = calendar.get(Calendar.DAY_OF_MONTH);
    }
    else
    {
      this.historySearchLayout.setVisibility(View.GONE);
    }
  }
  
  /**
   * Restarts the list at offset 0 with the dates from the boxes, keeping the current pageSize,
   * which is 10 after a load-more. The flag is cleared so a second press does nothing until the
   * next successful list response.
   */
  public void refreshIfPending()
  {
    if (this.pendingQuery)
    {
      this.startPosition = 0;
      this.tableLayout.clearData();
      this.startDate = this.startDateEdit.getText().toString();
      this.endDate = this.endDateEdit.getText().toString();
      sendQueryRequest(true);
      this.pendingQuery = false;
    }
  }
  
  /**
   * Clears and rewinds the table, then asks for the first 20 rows. It runs on every resume, after
   * a code search, and without the dialog after a successful follow-up request.
   */
  private void reloadData(boolean showLoading)
  {
    this.tableLayout.clearData();
    this.tableLayout.resetScroll();
    this.tableLayout.postInvalidate();
    this.startPosition = 0;
    this.pageSize = 20;
    sendQueryRequest(showLoading);
  }
  
  private void readIntentExtras()
  {
    Bundle bundle = getIntent().getExtras();
    this.functionId = bundle.getInt("id_Mark");
    this.menuName = bundle.getString("name_Mark");
    
    this.idType = bundle.getString("id_type");
    // Missing string extras get defaults here, so the later equals calls on idType and codeMark
    // have a value to work on.
    if (this.idType == null) {
      this.idType = "0";
    }
    this.codeMark = bundle.getString("code_mark");
    if (this.codeMark == null) {
      this.codeMark = "";
    }
    this.appropriatenessCode = bundle.getString("approriateness_code_mark");
    this.cancelMark = bundle.getBoolean("cancel_Mark", false);
    this.historyMark = bundle.getBoolean("History_Mark", false);
    this.codeQueryMark = bundle.getBoolean("Code_query_Mark", false);
    this.markType = bundle.getInt("mark_type", 0);
    this.tradeType = bundle.getInt("trade_trade");
    this.isGgtOpen = bundle.getBoolean("isggtopen", false);
    this.ggtType = bundle.getInt("sh_sz_type");
    this.protocolType = bundle.getInt("protocoltype");
    this.extraFlag = bundle.getBoolean("", false);
    this.extraCode = bundle.getString("str1026");
    String[][] itemsKeys;
    // Each function id loads the column pair stored under the next id number; 12314 and 12316
    // share one. Ids not listed leave headerTitles and headerKeys unset.
    switch (this.functionId)
    {
    case 12294: 
      itemsKeys = QueryCodeBuilder.loadColumnPair("12295");
      this.headerTitles = itemsKeys[0];
      this.headerKeys = itemsKeys[1];
      break;
    case 12298: 
      itemsKeys = QueryCodeBuilder.loadColumnPair("12299");
      this.headerTitles = itemsKeys[0];
      this.headerKeys = itemsKeys[1];
      break;
    case 12300: 
      itemsKeys = QueryCodeBuilder.loadColumnPair("12301");
      this.headerTitles = itemsKeys[0];
      this.headerKeys = itemsKeys[1];
      break;
    case 12302: 
      itemsKeys = QueryCodeBuilder.loadColumnPair("12303");
      this.headerTitles = itemsKeys[0];
      this.headerKeys = itemsKeys[1];
      break;
    case 12310: 
      itemsKeys = QueryCodeBuilder.loadColumnPair("12311");
      this.headerTitles = itemsKeys[0];
      this.headerKeys = itemsKeys[1];
      break;
    case 12314: 
    case 12316: 
      itemsKeys = QueryCodeBuilder.loadColumnPair("12317");
      this.headerTitles = itemsKeys[0];
      this.headerKeys = itemsKeys[1];
      break;
    case 12376: 
      itemsKeys = QueryCodeBuilder.loadColumnPair("12377");
      this.headerTitles = itemsKeys[0];
      this.headerKeys = itemsKeys[1];
      break;
    case 12382: 
      itemsKeys = QueryCodeBuilder.loadColumnPair("12383");
      this.headerTitles = itemsKeys[0];
      this.headerKeys = itemsKeys[1];
      break;
    case 12454: 
      itemsKeys = QueryCodeBuilder.loadColumnPair("12455");
      this.headerTitles = itemsKeys[0];
      this.headerKeys = itemsKeys[1];
      break;
    case 12456: 
      itemsKeys = QueryCodeBuilder.loadColumnPair("12457");
      this.headerTitles = itemsKeys[0];
      this.headerKeys = itemsKeys[1];
      break;
    case 12520: 
      itemsKeys = QueryCodeBuilder.loadColumnPair("12521");
      this.headerTitles = itemsKeys[0];
      this.headerKeys = itemsKeys[1];
      break;
    case 12976: 
      itemsKeys = QueryCodeBuilder.loadColumnPair("12977");
      this.headerTitles = itemsKeys[0];
      this.headerKeys = itemsKeys[1];
    }
  }
  
  /**
   * Sends nothing while the trade session is not logged in; each request carries the offset under
   * "1206" and the page size under "1277".
   */
  private void sendQueryRequest(boolean useRequestDialog)
  {
    Packet packet = null;
    if (TradeSession.isLoggedIn())
    {
      QueryResult queryResult = null;
      switch (this.functionId)
      {
      case 12294: 
      case 12298: 
      case 12300: 
      case 12302: 
      case 12310: 
      case 12314: 
      case 12520: 
        queryResult = TradeSession.createQuery(String.valueOf(this.functionId));
        queryResult.put("1206", this.startPosition);
        queryResult.put("1277", this.pageSize);
        break;
      case 12316: 
        // Function 12316 queries the list under id "12314", while its columns come from "12317".
        queryResult = TradeSession.createQuery("12314");
        queryResult.put("1206", this.startPosition);
        queryResult.put("1277", this.pageSize);
        break;
      case 12376: 
        queryResult = TradeSession.createQuery(String.valueOf(this.functionId));
        queryResult.put("1206", this.startPosition);
        queryResult.put("1277", this.pageSize);
        // How the "1026" value is chosen: GGT open with protocolType 0 gives "0"; otherwise
        // ggtType 0 gives "4", 1 gives "9", and any other value adds none. If GGT is not open,
        // extraFlag gives "5"; otherwise the market flag decides. For example, GGT open,
        // protocolType 2 and ggtType 1 give "9".
        if (this.isGgtOpen)
        {
          if (this.protocolType == 0) {
            queryResult.put("1026", "0");
          } else if (this.ggtType != 0) {
            if (this.ggtType == 1) {
              queryResult.put("1026", "9");
            }
          } else {
            queryResult.put("1026", "4");
          }
        }
        else if (this.extraFlag)
        {
          queryResult.put("1026", "5");
        }
        else
        {
          switch (AppConfig.getMarketFlag())
          {
          case 8606: 
          case 8621: 
          case 8657: 
          case 8661: 
          case 8662: 
            queryResult.put("1026", "0");
            break;
          case 8626: 
            queryResult.put("1026", "6");
            break;
          case 8665: 
            if (this.protocolType == 0) {
              queryResult.put("1026", "0");
            } else {
              queryResult.put("1026", "");
            }
            break;
          default: 
            queryResult.put("1026", "");
          }
        }
        if ((this.extraCode != null) && (this.extraCode.trim().length() > 0)) {
          queryResult.put("1026", this.extraCode);
        }
        break;
      case 12382: 
        queryResult = TradeSession.createQuery(String.valueOf(this.functionId));
        queryResult.put("1206", this.startPosition);
        queryResult.put("1277", this.pageSize);
        // With code search on, only the typed code goes under "6002". A special broker adds "1026"
        // and codeMark only when idType is "2", and market flag 8606 adds "1026" alone.
        if (this.codeQueryMark)
        {
          queryResult.put("6002", this.searchCode);
        }
        else if (AppConfig.isSpecialBroker())
        {
          if (this.idType.equals("2"))
          {
            queryResult.put("1026", "4");
            queryResult.put("6002", this.codeMark);
          }
        }
        else if (AppConfig.getMarketFlag() == 8606) {
          queryResult.put("1026", "4");
        }
        if ((this.extraCode != null) && (this.extraCode.trim().length() > 0)) {
          queryResult.put("1026", this.extraCode);
        }
        // Put last, after any earlier "6002" value, including the typed code.
        if (this.appropriatenessCode != null) {
          queryResult.put("6002", this.appropriatenessCode);
        }
        break;
      case 12454: 
        queryResult = TradeSession.createQuery(String.valueOf(this.functionId));
        // The date-range queries send the start and end dates under "1022" and "1023" as the
        // yyyyMMdd text taken from the boxes or the defaults.
        queryResult.put("1022", this.startDate);
        queryResult.put("1023", this.endDate);
        queryResult.put("1206", this.startPosition);
        queryResult.put("1277", this.pageSize);
        queryResult.put("1214", "");
        break;
      case 12456: 
        queryResult = TradeSession.createQuery(String.valueOf(this.functionId));
        queryResult.put("1022", this.startDate);
        queryResult.put("1023", this.endDate);
        queryResult.put("1206", this.startPosition);
        queryResult.put("1277", this.pageSize);
        break;
      case 12976: 
        queryResult = TradeSession.createQuery(String.valueOf(this.functionId));
        queryResult.put("1022", this.startDate);
        queryResult.put("1023", this.endDate);
        queryResult.put("1206", this.startPosition);
        queryResult.put("1277", this.pageSize);
        break;
      }
      // The request is kept in queryRequest before sending, so handleResponse, netException and
      // handleTimeout can pick out list replies.
      packet = new Packet(queryResult.build());
      TradeRequest triggerStockRequest = new TradeRequest(new Packet[] { packet });
      this.queryRequest = triggerStockRequest;
      registRequestListener(triggerStockRequest);
      sendRequest(triggerStockRequest, useRequestDialog);
    }
  }
  
  /**
   * Runs when a confirmation dialog is accepted; it sends a follow-up request or opens the signing
   * screen for the selected row. Ids not listed do nothing.
   */
  private void confirmAction()
  {
    if (this.tradeType == 12316)
    {
      sendWithdrawRequest();
    }
    else
    {
      switch (this.functionId)
      {
      case 12300: 
        sendFundQuery();
        break;
      case 12314: 
        sendAgreementRequest();
        break;
      case 12316: 
        sendWithdrawRequest();
        break;
      case 12376: 
      case 12382: 
        openSignScreen();
        break;
      case 12520: 
        sendBalanceRequest();
      }
    }
  }
  
  /**
   * If the row's "1871" value is "0", only a message is shown. Otherwise the row's fields are
   * passed to CashBaoElectronSign. The extra flags chosen depend, in order, on GGT being open,
   * extraFlag, and the menu name.
   */
  private void openSignScreen()
  {
    Hashtable<String, String> row = getRowData(this.selectedRow);
    String status本人是否已签委托协议 = Functions.nonNull(row.get("1871"));
    if (status本人是否已签委托协议.equals("0")) {
      showMessage("");
    } else {
      String ZhanghaoType = Functions.nonNull(row.get("1021"));
      Functions.nonNull(row.get("1862"));
      Functions.nonNull(row.get("1043"));
      String SignType = Functions.nonNull(row.get("1819"));
      String FundCode = Functions.nonNull(row.get("1090"));
      String Fundcompany = Functions.nonNull(row.get("1115"));
      String Agreement = Functions.nonNull(row.get("1864"));
      String Promotiontext = Functions.nonNull(row.get("1865"));
      Functions.nonNull(row.get("1866"));
      String WendangYanma = Functions.nonNull(row.get("1867"));
      String CallArg = Functions.nonNull(row.get("1800"));
      
      Bundle bundle = new Bundle();
      bundle.putInt("id_Mark", this.functionId);
      bundle.putString("id_fundcode", FundCode);
      bundle.putString("id_fundcompany", Fundcompany);
      bundle.putString("id_document", WendangYanma);
      bundle.putString("id_callARG", CallArg);
      bundle.putString("id_protocol", Agreement);
      bundle.putString("id_prompttext", Promotiontext);
      bundle.putString("id_signtype", SignType);
      bundle.putString("id_accounttype", ZhanghaoType);
      bundle.putString("id_type", this.idType);
      if (this.isGgtOpen)
      {
        bundle.putInt("sh_sz_type", this.ggtType);
        bundle.putString("name_Mark", this.menuName);
        bundle.putBoolean("isggtopen", true);
      }
      else if (this.extraFlag)
      {
        bundle.putString("name_Mark", this.menuName);
        bundle.putBoolean("", this.extraFlag);
      }
      else if (this.menuName.equals(getResources().getString(R.string.CashBaoMenu_JHZCGLJHDZHT)))
      {
        bundle.putBoolean("", true);
      }
      else if (this.menuName.equals(getResources().getString(R.string.TradeMenu_FinancialAgreement)))
      {
        bundle.putString("name_Mark", this.menuName);
      }
      startScreen(CashBaoElectronSign.class, bundle);
      // This screen closes after opening the signing screen, except for the financial agreement
      // menu, which stays underneath and reloads on return.
      if (!this.menuName.equals(getResources().getString(R.string.TradeMenu_FinancialAgreement)))
      {
        finish();
      }
    }
  }
  
  /**
   * Opens CashBaoReserve with id_Mark 1 and the selected reservation's date, call argument and
   * fund code; openReserveScreen uses id_Mark 0 with no row data.
   */
  private void openModifyScreen()
  {
    Hashtable<String, String> row = getRowData(this.selectedRow);
    String date = Functions.nonNull(row.get("1287"));
    String callArg = Functions.nonNull(row.get("1800"));
    String fundcode = Functions.nonNull(row.get("1090"));
    Functions.nonNull(row.get("1186"));
    Bundle bundle = new Bundle();
    bundle.putString("id_callARG", callArg);
    bundle.putString("id_fundcode", fundcode);
    bundle.putString("id_DATE", date);
    bundle.putInt("id_Mark", 1);
    bundle.putString("name_Mark", "");
    startScreen(CashBaoReserve.class, bundle);
  }
  
  private void openReserveScreen()
  {
    Bundle bundle = new Bundle();
    bundle.putInt("id_Mark", 0);
    bundle.putString("name_Mark", "");
    startScreen(CashBaoReserve.class, bundle);
  }
  
  /**
   * The cancel menu item goes through the same confirmation dialog as a row click; confirming then
   * calls sendAgreementRequest for function 12314.
   */
  private void onCancelMenu()
  {
    showRowDialog();
  }
  
  /**
   * Sends function 12306 with the selected row's "1042", "1090" and "1800" values; the reply is
   * handled in handleResponse's follow-up branch.
   */
  private void sendFundQuery()
  {
    String id = String.valueOf(12306);
    Hashtable<String, String> row = getRowData(this.selectedRow);
    String FundCode = Functions.nonNull(row.get("1090"));
    String callArg = Functions.nonNull(row.get("1800"));
    String Operator = Functions.nonNull(row.get("1042"));
    QueryResult queryResult = TradeSession.createQuery(id).put("1042", Operator).put("1090", FundCode).put("1800", callArg);
    Packet packet = new Packet(queryResult.build());
    TradeRequest fundQueryRequest = new TradeRequest(new Packet[] { packet });
    this.fundRequest = fundQueryRequest;
    registRequestListener(fundQueryRequest);
    sendRequest(fundQueryRequest, true);
  }
  
  /**
   * Sends function 12312 with a fixed "1026" value of "2" plus five fields copied from the
   * selected row.
   */
  private void sendAgreementRequest()
  {
    String id = String.valueOf(12312);
    Hashtable<String, String> row = getRowData(this.selectedRow);
    String WeituoBeizhu = Functions.nonNull(row.get("1192"));
    String FundCode = Functions.nonNull(row.get("1090"));
    String callArg = Functions.nonNull(row.get("1800"));
    String enturstTime = Functions.nonNull(row.get("1287"));
    String reserveAmount = Functions.nonNull(row.get("1186"));
    QueryResult queryResult = TradeSession.createQuery(id).put("1026", "2").put("1287", enturstTime).put("1192", WeituoBeizhu).put("1090", FundCode).put("1186", reserveAmount).put("1800", callArg);
    Packet packet = new Packet(queryResult.build());
    TradeRequest agreementRequest = new TradeRequest(new Packet[] { packet });
    this.agreementRequest = agreementRequest;
    registRequestListener(agreementRequest);
    sendRequest(agreementRequest, true);
  }
  
  /**
   * Sends function 12316 keyed by the selected row's fund company, fund code and call argument.
   */
  private void sendWithdrawRequest()
  {
    String id = String.valueOf(12316);
    Hashtable<String, String> row = getRowData(this.selectedRow);
    String FundCode = Functions.nonNull(row.get("1090"));
    String callArg = Functions.nonNull(row.get("1800"));
    String Fundcompany = Functions.nonNull(row.get("1115"));
    QueryResult queryResult = TradeSession.createQuery(id).put("1115", Fundcompany).put("1090", FundCode).put("1800", callArg);
    Packet packet = new Packet(queryResult.build());
    TradeRequest withdrawRequest = new TradeRequest(new Packet[] { packet });
    this.withdrawRequest = withdrawRequest;
    registRequestListener(withdrawRequest);
    sendRequest(withdrawRequest, true);
  }
  
  /**
   * Sends function 12008 with only the row's "1800" value; despite the local variable's name, the
   * request is stored in balanceRequest.
   */
  private void sendBalanceRequest()
  {
    String id = String.valueOf(12008);
    Hashtable<String, String> row = getRowData(this.selectedRow);
    String callArg = Functions.nonNull(row.get("1800"));
    QueryResult queryResult = TradeSession.createQuery(id).put("1800", callArg);
    Packet packet = new Packet(queryResult.build());
    TradeRequest withdrawRequest = new TradeRequest(new Packet[] { packet });
    this.balanceRequest = withdrawRequest;
    registRequestListener(withdrawRequest);
    sendRequest(withdrawRequest, true);
  }
  
  /**
   * Flag 0 means a box is empty, flag 1 means a box is not 8 characters, and any other value means
   * the start is after the end.
   */
  public void showInputError(int errorFlag)
  {
    if (errorFlag == 0) {
      showMessage("　　起始日期和结束日期都必须填写。");
    } else if (errorFlag == 1) {
      showMessage("　　起始日期、结束日期未填写完整。");
    } else {
      showMessage("　　起始日期,不能比结束日期晚。");
    }
  }
  
  /**
   * Pads single digits, for example 7 becomes "07", while 12 and a four-digit year pass through
   * unchanged.
   */
  private static String padTwoDigits(int value)
  {
    return value >= 10 ? String.valueOf(value) : "0" + String.valueOf(value);
  }
  
  private void updateStartDateText()
  {
    // The picker's zero-based month is shifted back, so month index 8 and day 3 write "09" and
    // "03" after the year.
    this.startDateEdit.setText(new StringBuilder().append(padTwoDigits(this.startYear)).append(padTwoDigits(this.startMonth + 1)).append(padTwoDigits(this.startDay)));
  }
  
  private void updateEndDateText()
  {
    this.endDateEdit.setText(new StringBuilder().append(padTwoDigits(this.endYear)).append(padTwoDigits(this.endMonth + 1)).append(padTwoDigits(this.endDay)));
  }
  
  /**
   * The picker values are stored before rewriting the box, so the fields match the text the query
   * button later reads.
   */
  private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener()
  {
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day)
    {
      CashBaoQuirys.this.startYear = year;
      CashBaoQuirys.this.startMonth = month;
      CashBaoQuirys.this.startDay = day;
      CashBaoQuirys.this.updateStartDateText();
    }
  };
  private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener()
  {
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day)
    {
      CashBaoQuirys.this.endYear = year;
      CashBaoQuirys.this.endMonth = month;
      CashBaoQuirys.this.endDay = day;
      CashBaoQuirys.this.updateEndDateText();
    }
  };
  
  @Override
  public void onResume()
  {
    super.onResume();
    // Reloading on every resume also refreshes the list after returning from the signing or
    // reservation screens.
    reloadData(true);
  }
  
  /**
   * Id 0 builds the start picker and id 1 the end picker, each seeded from its stored fields;
   * other ids return null. Activity.showDialog caches a dialog per id, so each picker is built
   * only on its first show.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog result = null;
    switch (id)
    {
    case 0: 
      result = new DatePickerDialog(this, this.startDateListener, this.startYear, this.startMonth, this.startDay);
      ((DatePickerDialog)result).setTitle("请选择开始日期");
      break;
    case 1: 
      result = new DatePickerDialog(this, this.endDateListener, this.endYear, this.endMonth, this.endDay);
      ((DatePickerDialog)result).setTitle("请选择结束日期");
    }
    return result;
  }
  
  @Override
  public void handleResponse(Request2 request, Response2 response2)
  {
    // The base class handles the response first; the rest runs only when
    // Packet.showFailToastIfNull returns true for the packet.
    super.handleResponse(request, response2);
    Packet response = ((TradeResponse)response2).getPacket();
    if (Packet.showFailToastIfNull(response, this)) {
      if (request == this.queryRequest)
      {
        QueryResult result = QueryResult.parse(response.getData());
        if (!result.isSuccess())
        {
          showMessage(result.getMessage());
        }
        else
        {
          // The flag is set before the rows are processed, so the date query button works again
          // once any successful list reply has arrived.
          this.pendingQuery = true;
          this.totalRecords = result.getInt("1289");
          this.recordCount = result.getRowCount();
          // The "no record" background appears only when this page and the whole table are both
          // empty; an empty load-more page leaves the rows already shown.
          if ((this.recordCount == 0) && (this.tableLayout.getDataModel().size() <= 0))
          {
            this.tableLayout.setBackgroundResource(R.drawable.norecord);
          }
          else
          {
            this.tableLayout.setBackgroundResource(R.drawable.white_shadow_bg);
            if (this.totalRecords == -1) {
              // For example, a load-more of 10 that returns 10 rows sets hasMore, while 7 rows
              // clears it and stops later loading.
              if (this.recordCount == this.pageSize) {
                this.hasMore = true;
              } else {
                this.hasMore = false;
              }
            }
            List<TableLayoutGroup.TableRow2> dataModel = new ArrayList<>();
            if (this.recordCount > 0)
            {
              int i = 0;
              while (i < this.recordCount)
              {
                TableLayoutGroup.TableRow2 dataRow = new TableLayoutGroup.TableRow2();
                String[] rowData = new String[this.headerTitles.length];
                int[] rowColor = new int[this.headerTitles.length];
                int j = 0;
                while (j < this.headerTitles.length)
                {
                  try
                  {
                    // A missing or failing cell becomes "-" before formatting, so one bad field
                    // does not drop the row.
                    rowData[j] = result.getString(i, this.headerKeys[j]).trim();
                  }
                  catch (Exception e)
                  {
                    rowData[j] = "-";
                  }
                  rowData[j] = TradeSession.formatValue(this.headerKeys[j], rowData[j]);
                  rowColor[j] = getResources().getColor(R.color.list_header_text_color);
                  
                  j++;
                }
                dataRow.data = rowData;
                dataRow.colors = rowColor;
                dataModel.add(dataRow);
                
                i++;
              }
              // The raw result is saved with its start position, alongside the table rows added at
              // the same position.
              saveQueryResult(result, this.startPosition);
              this.tableLayout.refreshData(dataModel, this.startPosition);
            }
            // A single-row result opens the signing screen at once when idType is "2" or GGT is
            // open.
            boolean openSignInterface = (this.recordCount == 1) && ((this.idType.equals("2")) || (this.isGgtOpen));
            if (openSignInterface) {
              openSignScreen();
            }
            // For 12382, the signing screen also opens when the first row's "1090" value equals
            // the appropriateness code, with a null code taken as nonNull makes it.
            if ((this.recordCount > 0) && (this.functionId == 12382))
            {
              String WeishangjianBiaodihao = Functions.nonNull(this.appropriatenessCode);
              String biaodihao = Functions.nonNull(result.getString(0, "1090"));
              if (WeishangjianBiaodihao.equals(biaodihao)) {
                openSignScreen();
              }
            }
          }
        }
      }
      else if ((request == this.fundRequest) || (request == this.withdrawRequest) || (request == this.agreementRequest) || (request == this.balanceRequest))
      {
        // Follow-up replies show the first row's "1208" message on success and then reload the
        // list without the loading dialog.
        QueryResult fundResult = QueryResult.parse(response.getData());
        if (!fundResult.isSuccess())
        {
          showMessage(fundResult.getMessage());
        }
        else
        {
          showMessage(fundResult.getString(0, "1208"));
          reloadData(false);
        }
      }
    }
  }
  
  /**
   * Routes a row click. For example, 12300 with markType 1 asks for confirmation before the 12306
   * request, while markType 0 only shows the row as text. 12314 with markType 1 shows the popup
   * menu. 12382 under market flag 8661 with the financial agreement menu shows the warning dialog.
   */
  public void onRowClicked()
  {
    if (this.tradeType == 12316)
    {
      showRowDialog();
    }
    else
    {
      switch (this.functionId)
      {
      case 12300: 
        if (this.markType == 1) {
          showRowDialog();
        } else {
          showTradeText();
        }
        break;
      case 12314: 
        if (this.markType == 1) {
          showReserveMenu();
        } else {
          showTradeText();
        }
        break;
      case 12316: 
        showRowDialog();
        break;
      case 12376: 
        showRowDialog();
        break;
      case 12382: 
        if ((AppConfig.getMarketFlag() == 8661) && (this.menuName.equals(getResources().getString(R.string.TradeMenu_FinancialAgreement)))) {
          showWarnDialog();
        } else {
          showRowDialog();
        }
        break;
      case 12520: 
        showDetailDialog();
        break;
      default: 
        showTradeText();
      }
    }
  }
  
  /**
   * Ignores clicks outside the current table rows or without raw data, then lists five of the
   * row's raw fields; confirming runs confirmAction, which sends 12008 for function 12520.
   */
  public void showDetailDialog()
  {
    if ((this.selectedRow < 0) || (this.selectedRow > this.tableLayout.getDataModel().size() - 1)) {
      return;
    }
    Hashtable<String, String> row = getRowData(this.selectedRow);
    if (row == null) {
      return;
    }
    String BaodanriqiFWM = Functions.nonNull(row.get("1038"));
    String BaodanshijianFWM = Functions.nonNull(row.get("1039"));
    String JijinmingchengFWM = Functions.nonNull(row.get("1090"));
    String JijindaimaFWM = Functions.nonNull(row.get("1091"));
    String BaodanjineZhangjiaFWM = Functions.nonNull(row.get("1111"));
    String GongxuFangshiFWM = Functions.nonNull(row.get("1027"));
    StringBuilder tip = new StringBuilder();
    tip.append("").append(":\t").append(BaodanriqiFWM).append("\n");
    tip.append("").append(":\t").append(BaodanshijianFWM).append("\n");
    tip.append("").append(":\t").append(JijinmingchengFWM + JijindaimaFWM).append("\n");
    tip.append("").append(":\t").append(BaodanjineZhangjiaFWM).append("\n");
    tip.append("").append(":\t").append(GongxuFangshiFWM).append("\n");
    CommonDialog dialog = new CommonDialog();
    dialog.setMessage(this.menuName);
    dialog.setContentText(tip.toString());
    dialog.setCancelable(false);
    dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener()
    {
      @Override
      public void onListener()
      {
        CashBaoQuirys.this.confirmAction();
      }
    });
    dialog.setCancelButton(getString(R.string.cancel), null);
    dialog.showDialog(this);
  }
  
  /**
   * Lists the row's formatted cells, as shown in the table, under their column titles, one per
   * line with a leading newline, and opens them in TradeText.
   */
  private void showTradeText()
  {
    if ((this.selectedRow < 0) || (this.selectedRow > this.tableLayout.getDataModel().size() - 1)) {
      return;
    }
    String[] rowData = this.selectedRowData.data;
    StringBuffer content = new StringBuffer();
    for (int i = 0; i < rowData.length; i++)
    {
      String value = rowData[i];
      if (value == null) {
        value = "-";
      }
      content.append("\n").append(this.headerTitles[i]).append(": ").append(value);
    }
    Bundle bundle = new Bundle();
    bundle.putString("str", content.toString());
    startScreen(TradeText.class, bundle);
  }
  
  private void showRowDialog()
  {
    if ((this.selectedRow < 0) || (this.selectedRow > this.tableLayout.getDataModel().size() - 1)) {
      return;
    }
    Hashtable<String, String> row = getRowData(this.selectedRow);
    if (row == null) {
      return;
    }
    // A "1863" value of "1" stops here with a message, after marking the OTC account when idType
    // is "1".
    String fundcompanyCode = Functions.nonNull(row.get("1863"));
    if (fundcompanyCode.equals("1")) {
      if (this.idType.equals("1")) {
        OtcSession.currentAccount = "1";
      }
      showMessage("");
    } else {
      String[] rowData = this.selectedRowData.data;
      if (rowData != null)
      {
        // Each column's formatted cell is listed as title and value; confirming runs confirmAction
        // for the selected row.
        StringBuilder tip = new StringBuilder();
        HashMap<String, String> paramsMap = new HashMap<>();
        int len = this.headerKeys.length;
        for (int i = 0; i < len; i++)
        {
          tip.append(this.headerTitles[i]).append(":\t").append(rowData[i]).append("\n");
          paramsMap.put(this.headerKeys[i], rowData[i]);
        }
        tip.append("");
        CommonDialog dialog = new CommonDialog();
        dialog.setMessage(this.menuName);
        dialog.setContentText(tip.toString());
        dialog.setCancelable(false);
        dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener()
        {
          @Override
          public void onListener()
          {
            CashBaoQuirys.this.confirmAction();
          }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showDialog(this);
      }
    }
  }
  
  /**
   * Same "1863" check as showRowDialog; otherwise it shows a warning naming the row's "1090"
   * value, and confirming runs confirmAction.
   */
  private void showWarnDialog()
  {
    Hashtable<String, String> row = getRowData(this.selectedRow);
    
    if (row == null) {
      return;
    }
    String fundcompanyCode = Functions.nonNull(row.get("1863"));
    if (fundcompanyCode.equals("1")) {
      if (this.idType.equals("1")) {
        OtcSession.currentAccount = "1";
      }
      showMessage("");
    } else {
      CommonDialog dialog = new CommonDialog();
      dialog.setMessage(getString(R.string.warn));
      dialog.setContentText("" + row.get("1090") + "");
      dialog.setCancelable(false);
      dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener()
      {
        @Override
        public void onListener()
        {
          CashBaoQuirys.this.confirmAction();
        }
      });
      dialog.setCancelButton(getString(R.string.cancel), null);
      dialog.showDialog(this);
    }
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Key code 84 opens the stock search screen, and the event is still passed on to the base
    // class.
    if (keyCode == 84)
    {
      startScreen(SearchStockScreen.class);
    }
    return super.onKeyDown(keyCode, event);
  }
  
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    return super.onKeyUp(keyCode, event);
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // Touches that reach the activity itself are never consumed here.
    return false;
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    boolean result = true;
    MenuInflater inflater = getMenuInflater();
    // Only the 12314 reservation view with markType 1 has an options menu; returning false keeps
    // Android from showing one.
    if ((this.functionId == 12314) && (this.markType == 1)) {
      inflater.inflate(R.menu.trade_cashbao_reserve, menu);
    } else {
      result = false;
    }
    return result;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Shared by the options menu and the row popup; every item is reported as handled.
    onMenuItemSelected(item.getItemId());
    return true;
  }
  
  /** A reservation's row offers the menu's 修改 and 撤销 over 新增预约 (the screen has no action bar for the options menu). */
  private void showReserveMenu()
  {
    PopupMenu popup = new PopupMenu(this, this.actionButton);
    popup.inflate(R.menu.trade_cashbao_reserve);
    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
    {
      @Override
      public boolean onMenuItemClick(MenuItem item)
      {
        return CashBaoQuirys.this.onOptionsItemSelected(item);
      }
    });
    popup.show();
  }
  
  /**
   * Menu items act only for function 12314: modify opens the reservation editor, and cancel asks
   * for confirmation.
   */
  public void onMenuItemSelected(int itemId)
  {
    if (this.functionId == 12314) {
      if (itemId == R.id.menu_modify) {
        openModifyScreen();
      } else if (itemId == R.id.menu_cancel) {
        onCancelMenu();
      }
    }
  }
  
  @Override
  public void netException(Request2 request, Exception exception)
  {
    // Only a failed list request ends the table's loading state, so paging can retry. The error
    // prompt appears only while this activity is the tracker's current one.
    super.netException(request, exception);
    if (request == this.queryRequest) {
      this.tableLayout.finishLoading();
    }
    if (this == ActivityTracker.getInstance().getCurrentActivity()) {
      promptError(9);
    }
  }
  
  @Override
  public void handleTimeout(Request2 request)
  {
    // Same handling as netException, with a different prompt code for timeouts.
    super.handleTimeout(request);
    if (request == this.queryRequest) {
      this.tableLayout.finishLoading();
    }
    if (this == ActivityTracker.getInstance().getCurrentActivity()) {
      promptError(1);
    }
  }
  
  @Override
  public boolean onHeaderButtonClick(View v)
  {
    // Tag 0 closes the screen; every header click is reported as handled.
    switch (((Integer)v.getTag()).intValue())
    {
    case 0: 
      finish();
    }
    return true;
  }
  
  @Override
  public void configureHeader(Context context, DzhHeader.HeaderConfig config)
  {
    config.style = 40;
    config.title = this.menuName;
    config.listener = this;
  }
  
  @Override
  public void setHeader(DzhHeader header)
  {
    this.header = header;
  }
  
  @Override
  protected void applyTheme(ScreenState state)
  {
    super.applyTheme(state);
    // The header is set up in initViews, and it is refreshed so it follows the new theme.
    this.header.refresh();
  }
}
