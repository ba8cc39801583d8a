/*
 * Shows a pageable table of rows returned by trade queries, filtered by an optional five-character
 * code and, when the date row is visible, by a start and end date. The first query is deferred
 * until the layout's first pre-draw, when the intent extras are read. After that, typing a full
 * code, pressing a query button, checking a radio button or scrolling for more rows each builds a
 * query packet. The packet is sent through the inherited request machinery and handled in
 * handleResponse, which turns result rows into table rows using the current header column codes.
 * Tapping a row returns fields of that row to the caller and finishes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.TableLayoutGroup.TableRow2;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class BehaviorInfo extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback
{

  private DzhHeader header;
  private TableLayoutGroup tableLayout;

  private RadioButton behaviorRadio1, behaviorRadio2, behaviorRadio3, behaviorRadio4;
  /**
   * Set from the last response only while totalCount is -1: true when that page held exactly
   * pageSize rows, which onLoadMore takes as a sign that more rows may follow.
   */
  private boolean pageFull;
  /**
   * Selects the query path: empty means queryAll, otherwise queryByBussType. It is also stored as
   * a request's user data and compared on response, so a response is applied only if this value
   * has not changed since it was sent.
   */
  private String bussType;
  private String inputCode;
  private EditText codeInput;
  private Button codeButton;

  /**
   * Row count asked for in the next query: 20 for a first or reset page, 10 for each later page.
   */
  private int pageSize = 20;
  private int pageOffset = 0;
  private int pageIndex = 0;

  private int clickedRow;
  private TableRow2 clickedItem;
  private int mode;
  private LinearLayout timePickerLayout;
  private LinearLayout startDateLayout;
  private LinearLayout endDateLayout;
  private TextView startDateText;
  private TextView endDateText;
  private Button queryButton;
  private int startYear;
  private int startMonth;
  private int startDay;
  private int endYear;
  private int endMonth;
  private int endDay;
  /**
   * Day offsets handed to TradeSession.getDate to build the default start and end dates. Each
   * result is then parsed as an eight-digit yyyymmdd string.
   */
  private final int endDayOffset = 0;
  private final int startDayOffset = -6;
  private String startDateStr = "";
  private String endDateStr = "";
  private String accountType;
  private String accountCode;
  protected int recordCount = 0;
  /**
   * Starts at -1 and is overwritten from column "1289" of any response with rows; onLoadMore
   * treats -1 as no known total and falls back to pageFull.
   */
  protected int totalCount = -1;

  /**
   * Both requests are kept so that handleResponse can recognise its own responses by identity.
   */
  private TradeRequest detailRequest;

  private TradeRequest listRequest;

  private String[][] columnNames = null;
  private int[][] columnSizes = null;
  /**
   * Display names and field codes of the table columns, loaded together by initHeaders or
   * refreshHeaders. handleResponse walks headerNames.length entries of headerCodes, so the two
   * arrays must stay paired.
   */
  private String[] headerNames;
  private String[] headerCodes;

  @Override
  public void init(Bundle savedInstanceState) {
    setContentView(R.layout.hgt_behaviorinfo_layout);
    initViews();
    initListeners();
  }

  /**
   * Guards the pre-draw listener so the intent extras are read and the first query sent only once.
   */
  private boolean initialized = false;
  private View lineView;

  private void initViews() {
    header = (DzhHeader) findViewById(R.id.behaviorInfo_mainmenu_upbar);
    header.setup(this, this);
    behaviorRadio1 = (RadioButton) findViewById(R.id.behavior_bt1);
    behaviorRadio2 = (RadioButton) findViewById(R.id.behavior_bt2);
    behaviorRadio3 = (RadioButton) findViewById(R.id.behavior_bt3);
    behaviorRadio4 = (RadioButton) findViewById(R.id.behavior_bt4);
    lineView = findViewById(R.id.behaviorInfo_line);
    lineView.setVisibility(View.VISIBLE);
    codeInput = (EditText) findViewById(R.id.behaviorInfo_inputCodeEdt);
    codeButton = (Button) findViewById(R.id.behaviorInfo_inputCodeBtn);
    timePickerLayout = (LinearLayout) findViewById(R.id.timePickerLayout);
    // queryButton is only assigned inside initDateViews, so in the second branch initDateViews
    // must run before the button is hidden. Under any other market flag the date row and code
    // button keep their layout defaults and the date fields stay empty.
    if (AppConfig.getMarketFlag() == 8661) {
      codeButton.setVisibility(View.GONE);
      timePickerLayout.setVisibility(View.VISIBLE);
      initDateViews();
    } else if (AppConfig.getMarketFlag() == 8615) {
      codeButton.setVisibility(View.VISIBLE);
      timePickerLayout.setVisibility(View.VISIBLE);
      initDateViews();
      queryButton.setVisibility(View.GONE);
    }
    tableLayout = (TableLayoutGroup) findViewById(R.id.behaviorInfo_framelayout);
    tableLayout.setHeaderColumn(headerNames);
    tableLayout.setPullDownLoading(false);
    tableLayout.setColumnClickable(null);
    tableLayout.setContinuousLoading(true);
    tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
    tableLayout.setDrawHeaderSeparateLine(false);
    tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
    tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
    tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
    tableLayout.setLeftPadding(25);
    tableLayout.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
    tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
    tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
    tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
    // The table reports how many rows it already holds as moreCount, which becomes the offset of
    // the next page. For example, with totalCount 35 a call with 30 asks for 10 more rows from
    // offset 30, while a call with 35 ends loading.
    tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {

      @Override
      public void onLoadMore(int moreCount) {
        // Without a known total, keep paging only while the last page came back full.
        if (totalCount == -1) {
          if (pageFull) {
            pageSize = 10;
            pageOffset = moreCount;
            if (bussType.equals("")) {
              queryAll();
            } else {
              queryByBussType();
            }
          } else {
            tableLayout.finishLoading();
          }
        }
        else if (moreCount >= totalCount) {
          tableLayout.finishLoading();
        }
        else {
          pageSize = 10;
          pageOffset = moreCount;
          if (bussType.equals("")) {
            queryAll();
          } else {
            queryByBussType();
          }
        }
      }

      @Override
      public void onRefresh() {
        pageSize = 20;
        pageOffset = 0;
        if (bussType.equals("")) {
          queryAll();
        } else {
          queryByBussType();
        }
      }
    });
    tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
      @Override
      public void onColumnClick(int col) {

      }

      @Override
      public void onRowSelected(TableRow2 row) {

      }

      @Override
      public void onRowClick(TableRow2 row, int rowid) {
        // The row index and row are kept in fields so returnSelection can read the row's data.
        clickedRow = rowid;
        clickedItem = row;
        returnSelection();
      }
    });
    // The first query runs once, when the layout is about to be drawn.
    lineView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        if (!initialized) {
          pageSize = 20;
          initialized = true;
          readIntentExtras();
        }
        return true;
      }
    });
    // The five-character limit is what lets the watcher below treat length 5 as a complete code.
    codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
    codeInput.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only a complete five-character code fires a search. The keyboard is hidden, the list is
        // cleared and the header set matching the query path is loaded before sending, so incoming
        // rows are read with the right column codes.
        if (s.length() == 5) {
          inputCode = s.toString();
          InputMethodManager imm = (InputMethodManager) BehaviorInfo.this.getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
          resetList();
          if (bussType.equals("")) {
            initHeaders();
            queryAll();
          } else {
            refreshHeaders();
            queryByBussType();
          }
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
  }

  private void initDateViews() {
    startDateLayout = (LinearLayout) findViewById(R.id.ll_start_date);
    endDateLayout = (LinearLayout) findViewById(R.id.ll_end_date);
    startDateText = (TextView) findViewById(R.id.tv_start_date);
    endDateText = (TextView) findViewById(R.id.tv_end_date);
    queryButton = (Button) findViewById(R.id.btn_query);
    // The yyyymmdd string is split by position into year, month and day; the label shows them
    // unpadded with dashes, while startDateStr keeps the eight-digit form that the queries send
    // and compare.
    startDateStr = TradeSession.getDate(startDayOffset);
    startYear = Integer.parseInt(startDateStr.substring(0, 4));
    startMonth = Integer.parseInt(startDateStr.substring(4, 6));
    startDay = Integer.parseInt(startDateStr.substring(6, 8));
    startDateText.setText(startYear + "-" + startMonth + "-" + startDay);
    endDateStr = TradeSession.getDate(endDayOffset);
    endYear = Integer.parseInt(endDateStr.substring(0, 4));
    endMonth = Integer.parseInt(endDateStr.substring(4, 6));
    endDay = Integer.parseInt(endDateStr.substring(6, 8));
    endDateText.setText(endYear + "-" + endMonth + "-" + endDay);

    queryButton.setOnClickListener(clickListener);
    startDateLayout.setOnClickListener(clickListener);
    endDateLayout.setOnClickListener(clickListener);
  }

  private void readIntentExtras() {
    Bundle bundle = getIntent().getExtras();
    // getExtras is used without a null check, so the caller must supply the extras bundle.
    mode = bundle.getInt("sh_sz_type");
    accountType = bundle.getString("AccountType");
    accountCode = bundle.getString("AccountCode");
    // When mode is 1, the radio labels are cleared; under the other market flag the third radio is
    // also hidden.
    if (mode == 1) {
      if (AppConfig.getMarketFlag() == 8661) {
        behaviorRadio1.setText("");
        behaviorRadio2.setText("");
        behaviorRadio3.setText("");
        behaviorRadio4.setText("");
      } else {
        behaviorRadio3.setVisibility(View.GONE);
        behaviorRadio1.setText("");
        behaviorRadio2.setText("");
        behaviorRadio4.setText("");
      }
    }
    bussType = "";
    inputCode = bundle.getString("code");
    // Setting a five-character code fires the text watcher, which runs the query itself. That is
    // why the direct query below runs only when the code is missing or shorter than five.
    if (inputCode != null && inputCode.length() == 5) {
      codeInput.setText(inputCode);
      codeInput.setSelection(codeInput.getText().length());
    }
    if (inputCode == null || inputCode.length() < 5) {
      if (bussType.equals("")) {
        initHeaders();
        queryAll();
      } else {
        refreshHeaders();
        queryByBussType();
      }
    }

  }

  private void queryByBussType() {
    // A missing account type or account code stops the search with a message and sends nothing.
    if (accountType == null || accountCode == null) {
      showMessage("没有股东账号，无法完成搜索。");
    } else {
      // The eight-digit yyyymmdd strings compare as text in date order, so a start string greater
      // than the end string means the start date is later and the query is refused.
      if (timePickerLayout.getVisibility() == View.VISIBLE) {
        if (startDateStr.compareTo(endDateStr) > 0) {
          showMessage("　　起始日期不能比结束日期晚。");
          return;
        }
      }
      // The field's text is used only when it is exactly five characters; anything shorter is sent
      // as an empty code.
      inputCode = codeInput.getText().toString();
      if (inputCode == null || inputCode.length() != 5) {
        inputCode = "";
      }
      QueryResult queryResult =
          TradeSession.createQuery("12818").put("1021", accountType).put("1019", accountCode)
              .put("1036", inputCode).put("1206", pageOffset).put("1277", pageSize)
              .put("1022", startDateStr).put("1023", endDateStr).put("1738", bussType).put("2315", "3");
      // Account type "21" gives flag 1 and any other type gives 0; GgtTradeMenu.applyAccountType
      // then adjusts the query with that flag.
      int n = accountType.equals("21") ? 1 : 0;
      GgtTradeMenu.applyAccountType(n, queryResult);
      Packet packet = new Packet(queryResult.build());
      TradeRequest tradeRequest = new TradeRequest(new Packet[] { packet });
      listRequest = tradeRequest;
      // The business type at send time is attached as user data so handleResponse can drop the
      // response if the selection has since changed.
      tradeRequest.setUserData(bussType);
      registRequestListener(listRequest);
      sendRequest(listRequest, true);
    }
  }

  /**
   * Same checks and fields as queryByBussType but uses the other query number, sends no business
   * type, and tags the request with an empty string so its response matches while bussType is
   * empty.
   */
  private void queryAll() {
    if (accountType == null || accountCode == null) {
      showMessage("没有股东账号，无法完成搜索。");
    } else {
      if (timePickerLayout.getVisibility() == View.VISIBLE) {
        if (startDateStr.compareTo(endDateStr) > 0) {
          showMessage("　　起始日期不能比结束日期晚。");
          return;
        }
      }
      inputCode = codeInput.getText().toString();
      if (inputCode == null || inputCode.length() != 5) {
        inputCode = "";
      }
      QueryResult queryResult =
          TradeSession.createQuery("12816").put("1021", accountType).put("1019", accountCode)
              .put("1036", inputCode).put("1206", pageOffset).put("1277", pageSize)
              .put("1022", startDateStr).put("1023", endDateStr).put("2315", "3");
      int n = accountType.equals("21") ? 1 : 0;
      GgtTradeMenu.applyAccountType(n, queryResult);
      Packet packet = new Packet(queryResult.build());
      detailRequest = new TradeRequest(new Packet[] { packet });
      detailRequest.setUserData("");
      registRequestListener(detailRequest);
      sendRequest(detailRequest);
    }
  }

  private void initListeners() {
    codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
    codeInput.setHint("");
    codeInput.setHintTextColor(Color.GRAY);
    codeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onQueryClicked();
      }
    });
    behaviorRadio1.setOnCheckedChangeListener(behaviorCheckListener);
    behaviorRadio2.setOnCheckedChangeListener(behaviorCheckListener);
    behaviorRadio3.setOnCheckedChangeListener(behaviorCheckListener);
    behaviorRadio4.setOnCheckedChangeListener(behaviorCheckListener);
  }

  /**
   * The bounds check ignores taps on a row index outside the current data model. The row's "1036"
   * and "6034" values are returned under "code" and "behaviorCode" with result code 100, and the
   * row's "1738" value falls back to the current bussType when empty.
   */
  public void returnSelection() {
    if (clickedRow >= 0 && clickedRow <= tableLayout.getDataModel().size() - 1) {
      Hashtable<String, String> data = getRowData(clickedRow);

      String stockCode = Functions.nonNull(data.get("1036"));
      String behaviorCode = Functions.nonNull(data.get("6034"));
      String tempBussType = Functions.nonNull(data.get("1738"));
      if (tempBussType.equals("")) {
        tempBussType = bussType;
      }
      Intent intent = new Intent();
      intent.putExtra("code", stockCode);
      intent.putExtra("behaviorCode", behaviorCode);
      intent.putExtra("bussType", tempBussType);
      setResult(100, intent);
      finish();
    }
  }

  /**
   * Shared by the code button and the date-row query button: hides the keyboard, clears the list
   * and restarts paging before querying with the current filters.
   */
  private void onQueryClicked() {
    inputCode = codeInput.getText().toString();
    InputMethodManager imm =
        (InputMethodManager) BehaviorInfo.this.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
    resetList();
    if (bussType.equals("")) {
      queryAll();
    } else {
      queryByBussType();
    }
  }

  /**
   * Paging goes back to offset 0 and a 20-row page so the next response fills the table from the
   * top.
   */
  private void resetList() {
    tableLayout.clearData();
    pageOffset = 0;
    pageIndex = 0;
    pageSize = 20;
    tableLayout.postInvalidate();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return true;
  }

  @Override
  public boolean onHeaderButtonClick(View item) {
    // Only the header item tagged 0 closes the screen; false is returned in every case.
    if ((Integer) item.getTag() == 0) {
      this.finish();
    }
    return false;
  }

  @Override
  public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
    String title="";
    if(AppConfig.getMarketFlag()==8615){
      title="公司通知信息";
    }else{
      title="公司行为信息";
    }
    config.style = 40;
    config.title = title;
    config.listener = this;
  }

  @Override
  protected void applyTheme(ScreenState oldState) {
    super.applyTheme(oldState);
    header.refresh();
  }

  @Override
  public void setHeader(DzhHeader header) {
    this.header = header;
  }

  public void onPageSelected(int index) {

  }

  @Override
  public void handleResponse(Request2 request, Response2 response) {
    super.handleResponse(request, response);
    TradeResponse tRes = (TradeResponse) response;
    Packet packet = tRes.getPacket();
    // The response is processed only when Packet.showFailToastIfNull returns true, and only for
    // this screen's own list or detail request.
    if (Packet.showFailToastIfNull(packet, this)) {
      if (request == listRequest || request == detailRequest) {
        QueryResult result = QueryResult.parse(packet.getData());
        if (result.isSuccess()) {
          // Ignore responses that belong to a previously selected business type.
          if (request.getUserData().toString().equals(bussType)) {
            recordCount = result.getRowCount();
            // An empty result on an empty table shows the no-record background. An empty later
            // page leaves the rows already shown in place.
            if (recordCount == 0 && tableLayout.getDataModel().size() <= 0) {
              tableLayout.setBackgroundResource(R.drawable.norecord);
            } else {
              tableLayout.setBackgroundResource(R.drawable.white_shadow_bg);
              List<TableRow2> tableRowList = new ArrayList<TableRow2>();
              StringBuilder timeBuilder = new StringBuilder();
              if (recordCount > 0) {
                // The total is read only when rows came back. When it is -1, pageFull records
                // whether the page was full, e.g. 20 rows for a pageSize of 20 sets it true and 7
                // rows sets it false.
                totalCount = result.getInt("1289");
                if (totalCount == -1) {
                  if (recordCount == pageSize) {
                    pageFull = true;
                  } else {
                    pageFull = false;
                  }
                }
                for (int iColumn, i = 0; i < recordCount; i++) {
                  TableRow2 tableRow2 = new TableRow2();
                  String[] tmpTexts = new String[headerNames.length];
                  int[] tmpColors = new int[headerNames.length];
                  for (iColumn = 0; iColumn < headerNames.length; iColumn++) {
                    // A cell that throws while being read or trimmed is shown as "-"; every cell,
                    // including "-", is then passed through TradeSession.formatValue with its
                    // column code.
                    try {
                      tmpTexts[iColumn] = result.getString(i, headerCodes[iColumn]).trim();
                    } catch (Exception e) {
                      tmpTexts[iColumn] = "-";
                    }
                    tmpTexts[iColumn] = TradeSession.formatValue(headerCodes[iColumn], tmpTexts[iColumn]);
                    tmpColors[iColumn] = getResources().getColor(R.color.list_header_text_color);
                  }
                  tableRow2.values = tmpTexts;
                  tableRow2.colors = tmpColors;
                  tableRowList.add(tableRow2);
                }
                // The rows are saved and placed at pageOffset, so a later page is added after the
                // rows the table already holds instead of replacing them.
                saveQueryResult(result, pageOffset);
                tableLayout.refreshData(tableRowList, pageOffset);
              }
            }
          }
        } else {
          showMessage(result.getMessage());
        }
      }
    }

  }

  private CompoundButton.OnCheckedChangeListener behaviorCheckListener = new CompoundButton.OnCheckedChangeListener() {

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // Only the newly checked button acts; the one being unchecked also fires with isChecked
      // false and is ignored. refreshHeaders runs first, and the second button then swaps to the
      // initHeaders set to match queryAll.
      if (isChecked) {
        resetList();
        refreshHeaders();
        if (buttonView.getId() == R.id.behavior_bt1) {
          bussType = "";
          queryByBussType();
        } else if (buttonView.getId() == R.id.behavior_bt2) {
          bussType = "";
          initHeaders();
          queryAll();
        } else if (buttonView.getId() == R.id.behavior_bt3) {
          bussType = "";
          queryByBussType();
        } else if (buttonView.getId() == R.id.behavior_bt4) {
          bussType = "";
          queryByBussType();
        }
      }
    }
  };

  private void initHeaders() {
      // Column names come from index 0 and field codes from index 1 of the pair loaded for
      // "12817", the set used with queryAll responses.
      String[][] headers = QueryCodeBuilder.loadColumnPair("12817");
      headerNames = headers[0];
      headerCodes = headers[1];
      tableLayout.setHeaderColumn(headerNames);
      tableLayout.postInvalidate();
  }

  private void refreshHeaders() {
    // Loads the "12819" column pair used with queryByBussType responses.
    String[][] headers = QueryCodeBuilder.loadColumnPair("12819");
    headerNames = headers[0];
    headerCodes = headers[1];
    tableLayout.setHeaderColumn(headerNames);
    tableLayout.postInvalidate();
  }

  private View.OnClickListener clickListener = new View.OnClickListener() {
    public void onClick(View v) {
      int id = v.getId();
      if (id == R.id.btn_query) {
        onQueryClicked();
      } else if (id == R.id.ll_start_date) {
        // DatePickerDialog takes a zero-based month, so one is subtracted from the stored month
        // here and added back in the date listeners.
        new DatePickerDialog(BehaviorInfo.this, 0x00000003, startDateListener, startYear, startMonth - 1, startDay).show();
      } else if (id == R.id.ll_end_date) {
        new DatePickerDialog(BehaviorInfo.this, 0x00000003, endDateListener, endYear, endMonth - 1, endDay).show();
      }
    }
  };

  private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {

    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
      startYear = year;
      startMonth = (monthOfYear + 1);
      startDay = dayOfMonth;
      startDateText.setText(startYear + "-" + startMonth + "-" + startDay);
      // year * 10000 + month * 100 + day builds the eight-digit yyyymmdd form; for instance month
      // 3, day 7 adds 307 after the year times 10000. This is the same form the queries send and
      // compare.
      startDateStr = "" + (startYear * 10000 + startMonth * 100 + startDay);
    }
  };

  private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {

    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
      endYear = year;
      endMonth = (monthOfYear + 1);
      endDay = dayOfMonth;
      endDateText.setText(endYear + "-" + endMonth + "-" + endDay);
      // Rebuilds endDateStr in the same eight-digit form, so the start-after-end check in the
      // query methods keeps comparing like with like.
      endDateStr = "" + (endYear * 10000 + endMonth * 100 + endDay);
    }
  };
}
