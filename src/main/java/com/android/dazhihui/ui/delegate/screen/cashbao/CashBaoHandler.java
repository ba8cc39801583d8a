/*
 * Runs one trade screen that lists rows from a query, copies a chosen row into a form, and sends
 * one of several operations picked by the id_Mark extra. init reads the extras, picks the table
 * columns, sets up the form for that operation and sends the first list query; reloadList sends
 * the same query again after each successful operation. Row clicks and the first list reply with
 * rows fill the edit boxes, and the confirm button shows a summary dialog before onConfirmed sends
 * the matching request. handleResponse tells replies apart by comparing the incoming request with
 * the TradeRequest fields, so each field must hold the latest request of its kind. For ids 12296
 * and 22030 the send can go through AppropriatenessFlow, whose onShowMessage callback sends the
 * request with the value it returns.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Acts as the activity, as the listener of the appropriateness flow and as the header's click
 * listener and config callback, so all of these call back into this one instance.
 */
public class CashBaoHandler  extends DelegateBaseActivity
implements AppropriatenessFlow.FlowListener, DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback{
	  private String titleName;
	  private EditText stockCodeEdit;
	  private EditText stockNameEdit;
	  private EditText amountEdit;
	  private EditText dateEdit;
	  private EditText regiEdit;
	  private EditText canEdit;
	  private Spinner stateSpinner;
	  private TableRow amountRow;
	  private TableRow dateRow;
	  private TableRow stateRow;
	  private TableRow canRow;
	  private TableRow regiRow;
	  private TextView operateText;
	  private TextView dateText;
	  private TextView canText;
	  private TextView stateText;
	  private Button confirmButton;
	  private DzhHeader header;
	  /**
	   * One field per request kind; handleResponse matches a reply by reference against these, so
	   * a reply to an earlier request of the same kind matches only while no newer one has been
	   * stored.
	   */
	  private TradeRequest queryRequest;
	  private TradeRequest listRequest;
	  private TradeRequest buyRequest;
	  private int businessId;
	  private TableLayoutGroup tableLayout;
	  private String[] headerColumns;
	  private String[] fieldKeys;
	  /**
	   * Paging values used when a list reply is stored and shown: 20 rows for a refresh or the
	   * first page, 10 for each load-more.
	   */
	  private int pageSize = 20;
	  /**
	   * Row offset where the next list reply is placed in the table and in the stored query
	   * result; reset to 0 by onRefresh and reloadList.
	   */
	  private int startIndex = 0;
	  /**
	   * Table index of the last clicked row; it stays 0 until a click, so requests built from
	   * getRowData(selectedIndex) use the first row by default.
	   */
	  private int selectedIndex;
	  private TableLayoutGroup.TableRow2 selectedRow;
	  /**
	   * Second routing value from the query_Mark extra; it can override the column set and the
	   * list query chosen by businessId.
	   */
	  private int queryMark;
	  private boolean responseReceived;

	  /**
	   * Each pair holds a spinner label at index 0 and the code sent to the server at index 1; the
	   * spinner is filled from this array, so a spinner position indexes the same pair.
	   */
	  public final String[][] stateOptions = {{ "", "0" }, { "", "1" }};

	  /**
	   * Same label and code layout as stateOptions, used only for id 12492, both to build its
	   * spinner and to read the chosen code.
	   */
	  public final String[][] signStateOptions = {{ "", "0" }, { "", "1" }};

	  protected boolean enabled = true;
	  protected int recordCount = 0;
	  protected int pageIndex = 0;
	  /**
	   * Total row count reported by a list reply under key 1289; onLoadMore stops loading once the
	   * requested start index reaches it.
	   */
	  protected int totalCount = 0;
	  private TradeRequest recordRequest;
	  private TradeRequest entrustRequest;
	  private int pageOffset = 0;
	  private byte flag = 1;
	  public String[][] rowValues = (String[][])null;

	  public int[][] rowIndices = (int[][])null;

	  /**
	   * Set in init so that only the first successful list reply with rows copies row 0 into the
	   * form; fillFormFromResponse clears it and reloadList never sets it again.
	   */
	  private boolean needFill = false;
	  /**
	   * Set when the user accepts the open-or-sign prompt and leaves for another screen, so
	   * onResume resends the check request on return; cleared when the prompt is cancelled.
	   */
	  private boolean resumeRefresh = false;

	  private TradeRequest submitRequest;
	  private TradeRequest modifyRequest;
	  private TradeRequest redeemRequest;
	  private TradeRequest signRequest;
	  private TradeRequest cancelRequest;
	  private ScrollView scrollView;

	  private TradeRequest checkRequest = null;

	  private TradeRequest fundCompanyRequest = null;

	  /**
	   * Date picker seed values; they are parsed from dateEdit with the month made zero-based, as
	   * DatePickerDialog expects.
	   */
	  private int year;
	  private int month;
	  private int day;

	  /**
	   * Reads the routing extras, chooses the column set, wires views and the table, builds the
	   * operation form, then sends the first list query; the extras must be read first because
	   * every later step branches on them.
	   */
	  @Override
	  public void init(Bundle savedInstanceState)
	  {
	    Bundle extras = getIntent().getExtras();
	    if (extras != null) {
	      this.businessId = extras.getInt("id_Mark");
	      this.queryMark = extras.getInt("query_Mark");
	      this.titleName = extras.getString("name_Mark");
	    }
	    // The column set is picked in two steps and the queryMark step runs last, so it wins:
	    // businessId 12296 with queryMark 12318 ends on set 12319, not 12297.
	    String[][] columnPair = QueryCodeBuilder.loadColumnPair("12301");
	    if (this.businessId == 12296)
	      columnPair = QueryCodeBuilder.loadColumnPair("12297");
	    if (this.queryMark == 12318)
	      columnPair = QueryCodeBuilder.loadColumnPair("12319");
	    else if (this.queryMark == 12294)
	      columnPair = QueryCodeBuilder.loadColumnPair("12295");
	    // Row 0 of the pair holds the header labels and row 1 the reply keys; handleResponse reads
	    // column j of each row with fieldKeys[j], so both arrays must have the same length.
	    this.headerColumns = columnPair[0];
	    this.fieldKeys = columnPair[1];
	    setContentView(R.layout.trade_cashbao_handler);
	    this.header = ((DzhHeader)findViewById(R.id.mainmenu_upbar));
	    this.header.setup(this, this);
	    this.stockCodeEdit = ((EditText)findViewById(R.id.StockCodeEdit));
	    this.stockNameEdit = ((EditText)findViewById(R.id.StockNameEdit));
	    this.amountEdit = ((EditText)findViewById(R.id.AmountEdit));
	    this.dateEdit = ((EditText)findViewById(R.id.DateEdit));
	    this.stateSpinner = ((Spinner)findViewById(R.id.StateEdit));
	    this.canEdit = ((EditText)findViewById(R.id.CanEdit));
	    this.operateText = ((TextView)findViewById(R.id.OperateText));
	    this.dateText = ((TextView)findViewById(R.id.DateText));
	    this.canText = ((TextView)findViewById(R.id.canTv));
	    this.stateText = ((TextView)findViewById(R.id.stateTv));
	    this.regiEdit = ((EditText)findViewById(R.id.RegiEdit));
	    this.amountRow = ((TableRow)findViewById(R.id.AmountRow));
	    this.dateRow = ((TableRow)findViewById(R.id.DateRow));
	    this.stateRow = ((TableRow)findViewById(R.id.StateRow));
	    this.canRow = ((TableRow)findViewById(R.id.CanRow));
	    this.regiRow = ((TableRow)findViewById(R.id.RegiRow));
	    this.confirmButton = ((Button)findViewById(R.id.Button01));
	    this.scrollView = ((ScrollView)findViewById(R.id.sv));
	    // Posted to the view's queue so the scroll to y = 100 runs after layout; before layout the
	    // ScrollView has no content height to scroll through.
	    this.scrollView.post(new Runnable()
	    {
	      @Override
	      public void run()
	      {
	        CashBaoHandler.this.scrollView.scrollTo(0, 100);
	      }
	    });
	    this.tableLayout = ((TableLayoutGroup)findViewById(R.id.entrustable_tableLayout));
	    this.tableLayout.setHeaderColumn(this.headerColumns);
	    this.tableLayout.setPullDownLoading(false);
	    this.tableLayout.setColumnClickable(null);
	    this.tableLayout.setContinuousLoading(false);
	    this.tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
	    this.tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
	    this.tableLayout.setDrawHeaderSeparateLine(false);
	    this.tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
	    this.tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
	    this.tableLayout.setHeaderHeight((int)getResources().getDimension(R.dimen.dip30));
	    this.tableLayout.setLeftPadding(25);
	    this.tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
	    this.tableLayout.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
	    this.tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
	    this.tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
	    // Both callbacks only update the paging values; the next list reply is then placed at
	    // startIndex.
	    this.tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener()
	    {
	      @Override
	      public void onLoadMore(int startIdx) {
	        // Example: with totalCount 25, a load-more from index 25 ends the loading indicator,
	        // while one from index 20 asks for 10 rows starting at 20.
	        if (startIdx >= CashBaoHandler.this.totalCount) {
	          CashBaoHandler.this.tableLayout.finishLoading();
	        } else {
	          CashBaoHandler.this.pageSize = 10;
	          CashBaoHandler.this.startIndex = startIdx;
	        }
	      }
	      @Override
	      public void onRefresh() {
	        CashBaoHandler.this.pageSize = 20;
	        CashBaoHandler.this.startIndex = 0;
	      }
	    });
	    this.tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener()
	    {
	      @Override
	      public void onColumnClick(int scrollTop)
	      {
	      }

	      @Override
	      public void onRowClick(TableLayoutGroup.TableRow2 row, int rowIndex)
	      {
	        // Row and index are stored before onRowClicked runs, because it and every later send
	        // read the row through selectedIndex.
	        CashBaoHandler.this.selectedIndex = rowIndex;
	        CashBaoHandler.this.selectedRow = row;
	        CashBaoHandler.this.onRowClicked();
	      }

	      @Override
	      public void onRowLongClick(TableLayoutGroup.TableRow2 row)
	      {
	      }
	    });
	    // Must be set before the first list request goes out so its reply fills the form.
	    this.needFill = true;
	    setupView();
	    // Same choice as in reloadList: id 12296 or queryMark 12294 lists with query 12294,
	    // queryMark 12318 with 12318, and any other case with 12300.
	    if (this.businessId == 12296)
	      sendEntrustRequest();
	    else if (this.queryMark == 12318)
	      sendRecordRequest();
	    else if (this.queryMark == 12294)
	      sendEntrustRequest();
	    else
	      sendListRequest();
	  }

	  @Override
	  protected void onResume()
	  {
	    super.onResume();
	    // After returning from the sign or open-account screen the eligibility check runs again,
	    // so a submit blocked earlier can go on.
	    if (this.resumeRefresh) {
	      sendCheckRequest();
	    }

	    // Moves the appropriateness flow to its next step only when this screen is its current
	    // callback and the flow had sent the user to another screen.
	    if ((this.businessId == 12296) && (AppConfig.isNewAppropriateness()) && (AppropriatenessFlow.getInstance().isCallbackCurrent(this)) && (AppropriatenessFlow.getInstance().isNavigatedAway()))
	    {
	      AppropriatenessFlow.getInstance().advance();
	    }
	  }

	  /**
	   * Builds the form for the business id; an id with no branch keeps the layout as inflated and
	   * gets no confirm click handler.
	   */
	  private void setupView() {
	    if (this.businessId == 12296)
	      setupSubmitView();
	    else if (this.businessId == 12304)
	      setupSaveView();
	    else if (this.businessId == 12306)
	      setupModifyView();
	    else if (this.businessId == 12312)
	      setupDateView();
	    else if (this.businessId == 12492)
	      setupSignStateView();
	    else if (this.businessId == 22030) {
	      setupCancelView();
	    }
	    // A new submit screen starts with a reset appropriateness flow so no earlier flow state
	    // carries over.
	    if (this.businessId == 12296)
	    {
	      AppropriatenessFlow.getInstance().reset();
	    }
	  }

	  /**
	   * Hides date, state and available-amount rows and seeds the date field with today's session
	   * date.
	   */
	  private void setupSubmitView()
	  {
	    this.dateRow.setVisibility(View.GONE);
	    this.stateRow.setVisibility(View.GONE);
	    this.canRow.setVisibility(View.GONE);
	    initDateField();
	    if (AppConfig.getMarketFlag() == 8665) {
	      this.confirmButton.setText("");
	    }
	    else {
	      this.confirmButton.setText("");
	    }
	    // For market flag 8628 the amount row is hidden and confirm goes straight to the dialog;
	    // every other market needs a non-empty amount first.
	    if (AppConfig.getMarketFlag() == 8628)
	    {
	      this.amountRow.setVisibility(View.GONE);
	      this.confirmButton.setOnClickListener(new View.OnClickListener()
	      {
	        @Override
	        public void onClick(View v) {
	          CashBaoHandler.this.showConfirmDialog();
	        }
	      });
	    }
	    else this.confirmButton.setOnClickListener(new View.OnClickListener()
	    {
	      @Override
	      public void onClick(View v) {
	        // Empty amount shows a message that the amount may not be empty instead of opening the
	        // confirm dialog.
	        if (CashBaoHandler.this.amountEdit.getText().toString().equals(""))
	          CashBaoHandler.this.showMessage("\t\t额度不能为空");
	        else
	          CashBaoHandler.this.showConfirmDialog();
	      }
	    });
	  }

	  /**
	   * Shows the registration row and a state spinner built from the labels of stateOptions;
	   * confirm needs a non-empty amount.
	   */
	  private void setupSaveView()
	  {
	    this.regiRow.setVisibility(View.VISIBLE);
	    this.dateRow.setVisibility(View.GONE);
	    // Spinner items are copied in order, so spinner position i matches stateOptions[i].
	    String[] spinnerItems = new String[this.stateOptions.length];

	    for (int i = 0; i < spinnerItems.length; i++) {
	      spinnerItems[i] = this.stateOptions[i][0];
	    }
	    ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, spinnerItems);

	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	    this.stateSpinner.setAdapter(adapter);

	    this.confirmButton.setText("");
	    this.confirmButton.setOnClickListener(new View.OnClickListener()
	    {
	      @Override
	      public void onClick(View v) {
	        // An empty amount shows a message that the retained amount may not be empty.
	        if (CashBaoHandler.this.amountEdit.getText().toString().equals(""))
	          CashBaoHandler.this.showMessage("\t\t保留金额不能为空");
	        else
	          CashBaoHandler.this.showConfirmDialog();
	      }
	    });
	  }

	  /**
	   * The amount is shown but not focusable here, since fillFormFromResponse fills it from the
	   * row and the modify request takes its values from the row rather than the box.
	   */
	  public void setupModifyView()
	  {
	    this.regiRow.setVisibility(View.VISIBLE);
	    this.dateRow.setVisibility(View.GONE);
	    this.canRow.setVisibility(View.GONE);
	    this.stateRow.setVisibility(View.GONE);
	    this.amountEdit.setFocusable(false);
	    this.operateText.setText("");
	    this.confirmButton.setText("");
	    this.confirmButton.setOnClickListener(new View.OnClickListener()
	    {
	      @Override
	      public void onClick(View v) {
	        CashBaoHandler.this.showConfirmDialog();
	      }
	    });
	  }

	  /**
	   * Sets up a redeem form whose date defaults to one day after the session date and can be
	   * changed through the picker dialog.
	   */
	  private void setupDateView()
	  {
	    this.operateText.setText("");
	    this.canRow.setVisibility(View.GONE);
	    this.dateText.setText("预约取款日期");
	    // addDaysToDate returns the initial empty value when parsing fails, and the later
	    // substring calls then throw and are caught.
	    String date = addDaysToDate(TradeSession.getCurrentDate(), 1);
	    this.dateEdit.setText(date);
	    this.dateEdit.setOnClickListener(new View.OnClickListener()
	    {
	      @Override
	      public void onClick(View v) {
	        CashBaoHandler.this.showDialog(1);
	      }
	    });
	    // Expects four year digits, two month digits and two day digits at the start of the text;
	    // a month part of 03 is stored as 2. On any failure the earlier year, month and day stay,
	    // which are 0 if never set.
	    try {
	      this.year = Integer.valueOf(this.dateEdit.getText().toString().substring(0, 4)).intValue();
	      this.month = (Integer.valueOf(this.dateEdit.getText().toString().substring(4, 6)).intValue() - 1);
	      this.day = Integer.valueOf(this.dateEdit.getText().toString().substring(6, 8)).intValue();
	    }
	    catch (Exception e) {
	    }
	    this.stateRow.setVisibility(View.GONE);

	    // This is the same view as confirmButton, looked up again by id.
	    Button bt = (Button)findViewById(R.id.Button01);
	    bt.setText("");
	    bt.setOnClickListener(new View.OnClickListener()
	    {
	      @Override
	      public void onClick(View v) {
	        if (TextUtils.isEmpty(CashBaoHandler.this.amountEdit.getText().toString()))
	          CashBaoHandler.this.showMessage("");
	        else
	          CashBaoHandler.this.showConfirmDialog();
	      }
	    });
	  }

	  /**
	   * Sign form: shows the registration row, builds the spinner from signStateOptions and hides
	   * the state row for market flag 8626.
	   */
	  private void setupSignStateView() {
	    this.regiRow.setVisibility(View.VISIBLE);
	    this.dateRow.setVisibility(View.GONE);
	    this.canText.setText("");
	    this.operateText.setText("");
	    this.stateText.setText("");

	    String[] spinnerItems = new String[this.signStateOptions.length];

	    for (int i = 0; i < spinnerItems.length; i++) {
	      spinnerItems[i] = this.signStateOptions[i][0];
	    }
	    ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, spinnerItems);

	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	    this.stateSpinner.setAdapter(adapter);
	    // Hiding the row matches sendSignRequest, which sends code 1 for this market whatever the
	    // spinner shows.
	    if (AppConfig.getMarketFlag() == 8626)
	    {
	      this.stateRow.setVisibility(View.GONE);
	    }

	    this.confirmButton.setText("");
	    this.confirmButton.setOnClickListener(new View.OnClickListener()
	    {
	      @Override
	      public void onClick(View v) {
	        // Confirm needs at least one row in the table and a non-empty amount, checked in that
	        // order.
	        if (CashBaoHandler.this.tableLayout.getDataModel().size() <= 0)
	        {
	          CashBaoHandler.this.showMessage("");
	        }
	        else if (CashBaoHandler.this.amountEdit.getText().toString().equals(""))
	          CashBaoHandler.this.showMessage("");
	        else
	          CashBaoHandler.this.showConfirmDialog();
	      }
	    });
	  }

	  /**
	   * Cancel form: same two checks as the sign form on confirm, with the state row hidden since
	   * no state is sent.
	   */
	  private void setupCancelView() {
	    this.regiRow.setVisibility(View.VISIBLE);
	    this.dateRow.setVisibility(View.GONE);
	    this.canText.setText("");
	    this.operateText.setText("");
	    this.stateRow.setVisibility(View.GONE);

	    this.confirmButton.setText("");
	    this.confirmButton.setOnClickListener(new View.OnClickListener()
	    {
	      @Override
	      public void onClick(View v) {
	        if (CashBaoHandler.this.tableLayout.getDataModel().size() <= 0)
	        {
	          CashBaoHandler.this.showMessage("");
	        }
	        else if (CashBaoHandler.this.amountEdit.getText().toString().equals(""))
	          CashBaoHandler.this.showMessage("");
	        else
	          CashBaoHandler.this.showConfirmDialog();
	      }
	    });
	  }

	  /**
	   * Summary of code, name, amount and date, ending with a question asking the user to confirm
	   * the setting.
	   */
	  public String buildSubmitConfirmText()
	  {
	    StringBuilder sb = new StringBuilder();
	    sb.append("").append(this.stockCodeEdit.getText().toString()).append("\n");
	    sb.append("").append(this.stockNameEdit.getText().toString()).append("\n");
	    sb.append("").append(this.amountEdit.getText().toString()).append("\n");
	    sb.append("").append(this.dateEdit.getText().toString()).append("\n");

	    sb.append("是否确认设置？");
	    return sb.toString();
	  }

	  /**
	   * Short summary without amount or date, used for market flag 8628 where the amount row is
	   * hidden.
	   */
	  public String buildSimpleSubmitConfirmText() {
	    StringBuilder sb = new StringBuilder();
	    sb.append("").append(this.stockCodeEdit.getText().toString()).append("\n");
	    sb.append("").append(this.stockNameEdit.getText().toString()).append("\n");

	    sb.append("是否确认设置？");
	    return sb.toString();
	  }

	  public String buildSaveConfirmText()
	  {
	    StringBuilder sb = new StringBuilder();
	    sb.append("").append(this.stockCodeEdit.getText().toString()).append("\n");
	    sb.append("").append(this.stockNameEdit.getText().toString()).append("\n");
	    // The spinner was filled from stateOptions, so its selected position picks the label of
	    // the same pair.
	    sb.append("").append(this.stateOptions[this.stateSpinner.getSelectedItemPosition()][0]).append("\n");
	    return sb.toString();
	  }

	  /**
	   * Summary ending with a note that ending the contract before the dividend date earns only
	   * the demand deposit rate for that period.
	   */
	  public String buildModifyConfirmText()
	  {
	    StringBuilder sb = new StringBuilder();
	    sb.append("").append(this.stockCodeEdit.getText().toString()).append("\n");
	    sb.append("").append(this.stockNameEdit.getText().toString()).append("\n");
	    sb.append("").append(this.amountEdit.getText().toString()).append("\n");
	    sb.append("分红日前解约当期只能享受活期利率。");
	    return sb.toString();
	  }

	  /**
	   * Summary that includes the chosen withdrawal date.
	   */
	  public String buildRedeemConfirmText()
	  {
	    StringBuilder sb = new StringBuilder();
	    sb.append("").append(this.stockCodeEdit.getText().toString()).append("\n");
	    sb.append("").append(this.stockNameEdit.getText().toString()).append("\n");
	    sb.append("").append(this.amountEdit.getText().toString()).append("\n");
	    sb.append("预约取款日期:\t").append(this.dateEdit.getText().toString()).append("\n");
	    return sb.toString();
	  }

	  /**
	   * Code and name share one line; the available value comes from canEdit and the state label
	   * from signStateOptions.
	   */
	  private String buildSignConfirmText() {
	    StringBuilder sb = new StringBuilder();
	    sb.append("").append(this.stockCodeEdit.getText().toString() + " " + this.stockNameEdit.getText().toString()).append("\n");
	    sb.append("").append(this.canEdit.getText().toString()).append("\n");
	    sb.append("").append(this.amountEdit.getText().toString()).append("\n");
	    sb.append("").append(this.signStateOptions[this.stateSpinner.getSelectedItemPosition()][0]).append("\n");
	    return sb.toString();
	  }

	  /**
	   * Summary of code, name, available value and amount for the cancel operation.
	   */
	  private String buildCancelSummary() {
	    StringBuilder sb = new StringBuilder();
	    sb.append("").append(this.stockCodeEdit.getText().toString()).append("\n");
	    sb.append("").append(this.stockNameEdit.getText().toString()).append("\n");
	    sb.append("").append(this.canEdit.getText().toString()).append("\n");
	    sb.append("").append(this.amountEdit.getText().toString()).append("\n");
	    return sb.toString();
	  }

	  /**
	   * Picks the summary text by business id and the market flag and shows it in a dialog titled
	   * with the screen name; only the confirm button goes on to onConfirmed.
	   */
	  private void showConfirmDialog() {
	    String text = null;
	    if (this.businessId == 12296) {
	      if (AppConfig.getMarketFlag() == 8628)
	        text = buildSimpleSubmitConfirmText();
	      else
	        text = buildSubmitConfirmText();
	    }
	    else if (this.businessId == 12304)
	      text = buildSaveConfirmText();
	    else if (this.businessId == 12306)
	      text = buildModifyConfirmText();
	    else if (this.businessId == 12312)
	      text = buildRedeemConfirmText();
	    else if (this.businessId == 12492)
	      text = buildSignConfirmText();
	    else if (this.businessId == 22030) {
	      text = buildCancelSummary();
	    }

	    // The text stays null when the business id has none of the listed values.
	    CommonDialog dialog = new CommonDialog();
	    dialog.setMessage(this.titleName);
	    dialog.setContentText(text);
	    dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
	      @Override
	      public void onListener() {
	        CashBaoHandler.this.onConfirmed();
	      }
	    });
	    dialog.setCancelButton(getString(R.string.cancel), null);
	    dialog.showDialog(this);
	  }

	  /**
	   * Sends the request for the current business id; ids 12296 and 22030 may defer sending to
	   * the appropriateness flow or to the eligibility check.
	   */
	  private void onConfirmed()
	  {
	    if (this.businessId == 12296) {
	      // For market flag 8628 the submit waits for the eligibility reply in handleResponse,
	      // which may prompt for signing or account opening before it submits.
	      if (AppConfig.getMarketFlag() == 8628) {
	        sendCheckRequest();
	        return;
	      }
	      // With the flow on, onShowMessage sends the request later; otherwise it is sent at once
	      // with no flow value.
	      if (AppConfig.isNewAppropriateness()) {
	        AppropriatenessFlow.getInstance().startFlow(this, this, this.stockCodeEdit.getText().toString(), null, null, "8", "3", "2");
	      }
	      else {
	        sendSubmitRequest(null);
	        clearAmountField();
	      }
	    } else if (this.businessId == 12304) {
	      sendBuyRequest();
	      clearAmountField();
	    } else if (this.businessId == 12306) {
	      sendModifyRequest();
	      clearAmountField();
	    } else if (this.businessId == 12312) {
	      sendRedeemRequest();
	      clearAmountField();
	    } else if (this.businessId == 12492) {
	      // Sign also clears code, name, registration and available fields, so the next sign needs
	      // a new row click.
	      sendSignRequest();
	      clearAmountField();
	      clearFields();
	    } else if (this.businessId == 22030) {
	      // Cancel follows the same flow-or-direct rule as submit, with onShowMessage sending it
	      // later when the flow is on.
	      if (AppConfig.isNewAppropriateness()) {
	        AppropriatenessFlow.getInstance().startFlow(this, this, this.stockCodeEdit.getText().toString(), null, null, "8", "3", "2");
	      }
	      else {
	        sendCancelRequest(null);
	        clearAmountField();
	        clearFields();
	      }
	    }
	  }

	  /**
	   * Seeds dateEdit with the session date, opens the picker on click and parses the same year,
	   * month and day values as setupDateView.
	   */
	  private void initDateField()
	  {
	    String today = TradeSession.getCurrentDate();
	    this.dateEdit.setText(today);
	    this.dateEdit.setOnClickListener(new View.OnClickListener()
	    {
	      @Override
	      public void onClick(View v) {
	        CashBaoHandler.this.showDialog(1);
	      }
	    });
	    // The month is stored zero-based for the picker; a parse failure is ignored and leaves the
	    // earlier values.
	    try {
	      this.year = Integer.valueOf(this.dateEdit.getText().toString().substring(0, 4)).intValue();
	      this.month = (Integer.valueOf(this.dateEdit.getText().toString().substring(4, 6)).intValue() - 1);
	      this.day = Integer.valueOf(this.dateEdit.getText().toString().substring(6, 8)).intValue();
	    }
	    catch (Exception e) {
	    }
	  }

	  /**
	   * Writes year, month and day back into dateEdit as one string with no separators, each part
	   * formatted by TradeSession.formatPart.
	   */
	  private void updateDateText() {
	    StringBuilder sb = new StringBuilder();
	    sb.append(TradeSession.formatPart(this.year));
	    sb.append(TradeSession.formatPart(this.month));
	    sb.append(TradeSession.formatPart(this.day));
	    this.dateEdit.setText(sb.toString());
	  }

	  private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
	    @Override
	    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	      // Adds one to the picker's zero-based month so updateDateText writes the month as a
	      // calendar number.
	      CashBaoHandler.this.year = year;
	      CashBaoHandler.this.month = (monthOfYear + 1);
	      CashBaoHandler.this.day = dayOfMonth;
	      CashBaoHandler.this.updateDateText();
	    }
	  };

	  /**
	   * Creates the date picker for dialog id 1, seeded with the stored year, month and day; any
	   * other id gives null.
	   */
	  @Override
	  protected Dialog onCreateDialog(int id)
	  {
	    Dialog dialog = null;
	    switch (id) {
	    case 1:
	      DatePickerDialog dpd = new DatePickerDialog(this, 
	        3, this.dateSetListener, this.year, this.month, this.day);
	      // For market flag 8659 dates before the session calendar's current time cannot be
	      // picked.
	      if (AppConfig.getMarketFlag() == 8659)
	      {
	        // setMinDate on the dialog's DatePicker exists from API level 11, so older devices
	        // skip the limit.
	        if (Build.VERSION.SDK_INT >= 11) {
	          long todaydate = TradeSession.getCalendar().getTime().getTime();

	          dpd.getDatePicker().setMinDate(todaydate);
	        }
	      }
	      dialog = dpd;
	      dialog.setTitle("请选择 保留日期");
	      break;
	    }
	    return dialog;
	  }

	  /**
	   * Empties the table and resets its scroll, then asks for the first page again with the same
	   * query choice as init.
	   */
	  private void reloadList() {
	    this.tableLayout.clearData();
	    this.tableLayout.resetScroll();
	    this.tableLayout.postInvalidate();
	    // Paging goes back to row 0 and 20 rows so the new reply replaces the list from the top.
	    this.startIndex = 0;
	    this.pageSize = 20;
	    if (this.businessId == 12296)
	      sendEntrustRequest();
	    else if (this.queryMark == 12318)
	      sendRecordRequest();
	    else if (this.queryMark == 12294)
	      sendEntrustRequest();
	    else
	      sendListRequest();
	  }

	  /**
	   * Asks for the value shown in canEdit; the reply reaches the queryRequest branch of
	   * handleResponse, which writes it only while canEdit is visible.
	   */
	  private void sendSignStatusQuery()
	  {
	    QueryResult vo = TradeSession.createQuery(String.valueOf(11104)).put("1028", "").put("1234", "1");

	    Packet packet = new Packet(vo.build());
	    this.queryRequest = new TradeRequest(new Packet[] { packet });
	    registRequestListener(this.queryRequest);
	    sendRequest(this.queryRequest, true);
	  }

	  /**
	   * List queries carry no extra fields; the three of them differ only in the query id and the
	   * field that holds the request.
	   */
	  private void sendListRequest() {
	    QueryResult vo = TradeSession.createQuery(String.valueOf(12300));

	    Packet packet = new Packet(vo.build());
	    this.listRequest = new TradeRequest(new Packet[] { packet });
	    registRequestListener(this.listRequest);
	    sendRequest(this.listRequest, true);
	  }

	  private void sendRecordRequest() {
	    QueryResult vo = TradeSession.createQuery(String.valueOf(12318));

	    Packet packet = new Packet(vo.build());
	    this.recordRequest = new TradeRequest(new Packet[] { packet });
	    registRequestListener(this.recordRequest);
	    sendRequest(this.recordRequest, true);
	  }

	  private void sendEntrustRequest() {
	    QueryResult vo = TradeSession.createQuery(String.valueOf(12294));

	    Packet packet = new Packet(vo.build());
	    this.entrustRequest = new TradeRequest(new Packet[] { packet });
	    registRequestListener(this.entrustRequest);
	    sendRequest(this.entrustRequest, true);
	  }

	  /**
	   * Submit uses key 1115 from the selected row, code and amount from the form and a fixed 1
	   * for key 1026; the date is read but not sent.
	   */
	  private void sendSubmitRequest(String padok)
	  {
	    String fundCode = Functions.nonNull((String)getRowData(this.selectedIndex).get("1115"));

	    String stockCode = this.stockCodeEdit.getText().toString();
	    String date = this.dateEdit.getText().toString();

	    QueryResult vo = TradeSession.createQuery(String.valueOf(12296)).put("1115", fundCode).put("1090", stockCode).put("1026", "1").put("1737", this.amountEdit.getText().toString());

	    // A non-null flow value from the appropriateness flow is added under key 6225; the direct
	    // path passes null and leaves the key out.
	    if (padok != null) {
	      vo.put("6225", padok);
	    }
	    Packet packet = new Packet(vo.build());
	    this.submitRequest = new TradeRequest(new Packet[] { packet });
	    registRequestListener(this.submitRequest);
	    sendRequest(this.submitRequest, true);
	  }

	  /**
	   * Modify takes all three values from the selected row, so the amount box has no effect on
	   * this request.
	   */
	  private void sendModifyRequest() {
	    Hashtable row = getRowData(this.selectedIndex);
	    QueryResult vo = TradeSession.createQuery(String.valueOf(12306)).put("1042", Functions.nonNull((String)row.get("1042"))).put("1090", Functions.nonNull((String)row.get("1090"))).put("1800", Functions.nonNull((String)row.get("1800")));

	    Packet packet = new Packet(vo.build());
	    this.modifyRequest = new TradeRequest(new Packet[] { packet });
	    registRequestListener(this.modifyRequest);
	    sendRequest(this.modifyRequest, true);
	  }

	  /**
	   * Redeem mixes form values (amount, date, code) with row values under keys 1800 and 1186.
	   */
	  private void sendRedeemRequest() {
	    Hashtable row = getRowData(this.selectedIndex);
	    QueryResult vo = TradeSession.createQuery(String.valueOf(12312)).put("1192", this.amountEdit.getText().toString()).put("1287", this.dateEdit.getText().toString()).put("1800", Functions.nonNull((String)row.get("1800"))).put("1090", this.stockCodeEdit.getText().toString()).put("1026", "").put("1186", Functions.nonNull((String)row.get("1186")));

	    Packet packet = new Packet(vo.build());
	    this.redeemRequest = new TradeRequest(new Packet[] { packet });
	    registRequestListener(this.redeemRequest);
	    sendRequest(this.redeemRequest, true);
	  }

	  /**
	   * Sign sends the code of the chosen spinner state, read from signStateOptions by position.
	   */
	  private void sendSignRequest() {
	    Hashtable row = getRowData(this.selectedIndex);
	    QueryResult vo = TradeSession.createQuery(String.valueOf(12492)).put("1090", Functions.nonNull((String)row.get("1090"))).put("1115", Functions.nonNull((String)row.get("1115"))).put("1092", this.amountEdit.getText().toString()).put("1583", this.signStateOptions[this.stateSpinner.getSelectedItemPosition()][1]);

	    // The later put for key 1583 replaces the spinner value, so market flag 8626 always sends
	    // 1.
	    if (AppConfig.getMarketFlag() == 8626)
	    {
	      vo.put("1583", "1");
	    }

	    Packet packet = new Packet(vo.build());
	    this.signRequest = new TradeRequest(new Packet[] { packet });
	    registRequestListener(this.signRequest);
	    sendRequest(this.signRequest, true);
	  }

	  /**
	   * Row values under keys 1090 and 1115 are sent under keys 6002 and 6003, together with the
	   * amount and the optional flow value.
	   */
	  private void sendCancelRequest(String padok) {
	    Hashtable row = getRowData(this.selectedIndex);
	    QueryResult vo = TradeSession.createQuery(String.valueOf(22030)).put("6002", Functions.nonNull((String)row.get("1090"))).put("6003", Functions.nonNull((String)row.get("1115"))).put("1044", this.amountEdit.getText().toString());

	    if (padok != null) vo.put("6225", padok);
	    Packet packet = new Packet(vo.build());
	    this.cancelRequest = new TradeRequest(new Packet[] { packet });
	    registRequestListener(this.cancelRequest);
	    sendRequest(this.cancelRequest, true);
	  }

	  /**
	   * Eligibility check for the code in stockCodeEdit; the reply decides whether to prompt for
	   * signing or account opening or to go on with the submit.
	   */
	  public void sendCheckRequest()
	  {
	    QueryResult vo = TradeSession.createQuery("12796");

	    vo.put("1026", "1").put("1090", this.stockCodeEdit.getText().toString()).put("2315", "2");

	    Packet packet = new Packet(vo.build());
	    this.checkRequest = new TradeRequest(new Packet[] { packet });
	    registRequestListener(this.checkRequest);
	    sendRequest(this.checkRequest, true);
	  }

	  /**
	   * Looks up the given fund company; a successful reply with rows opens TipActivity for direct
	   * account opening.
	   */
	  public void sendFundCompanyRequest(String fundCompanyCode)
	  {
	    QueryResult vo = TradeSession.createQuery("11924");

	    vo.put("1115", fundCompanyCode).put("1011", "");

	    Packet packet = new Packet(vo.build());
	    this.fundCompanyRequest = new TradeRequest(new Packet[] { packet });
	    registRequestListener(this.fundCompanyRequest);
	    sendRequest(this.fundCompanyRequest, true);
	  }

	  /**
	   * Buy takes registration and name from the selected row, code and amount from the form and
	   * the state code from the spinner position.
	   */
	  private void sendBuyRequest()
	  {
	    Hashtable row = getRowData(this.selectedIndex);

	    String regi = Functions.nonNull((String)row.get("1042"));
	    String fundName = Functions.nonNull((String)row.get("1800"));
	    String radio = this.stateOptions[this.stateSpinner.getSelectedItemPosition()][1];
	    String fundCode = this.stockCodeEdit.getText().toString();
	    QueryResult vo = TradeSession.createQuery(String.valueOf(12304)).put("1042", regi).put("1026", radio).put("1800", fundName).put("1090", fundCode).put("1737", this.amountEdit.getText().toString());

	    Packet packet = new Packet(vo.build());
	    this.buyRequest = new TradeRequest(new Packet[] { packet });
	    registRequestListener(this.buyRequest);
	    sendRequest(this.buyRequest, true);
	  }

	  /**
	   * Copies row 0 of the reply into the form once and adds per-operation extras: amount for
	   * modify, maximum for sign, a status query for cancel and either a status query or the
	   * available amount for save.
	   */
	  private void fillFormFromResponse() {
	    if (this.needFill) {
	      this.needFill = false;
	      // Row 0 is read because no row has been clicked yet at this point; the stored query
	      // result must already be saved, which handleResponse does just before calling here.
	      Hashtable row = getRowData(0);

	      String code = Functions.nonNull((String)row.get("1090"));
	      String name = Functions.nonNull((String)row.get("1091"));

	      String state = Functions.nonNull((String)row.get("1026"));
	      String regi = Functions.nonNull((String)row.get("1089"));
	      String amount = Functions.nonNull((String)row.get("1098"));

	      this.stockCodeEdit.setText(code);

	      this.stockNameEdit.setText(name);
	      this.regiEdit.setText(regi);
	      if (this.businessId == 12306)
	      {
	        this.amountEdit.setText(amount);
	      } else if (this.businessId == 12492) {
	        String maxAmount = Functions.nonNull((String)row.get("1448"));
	        this.canEdit.setText(maxAmount);
	      } else if (this.businessId == 22030) {
	        sendSignStatusQuery();
	        AppropriatenessFlow.getInstance().reset();
	      } else if (this.businessId == 12304) {
	        // For market flags 8659 and 8675 the save screen asks the server for the available
	        // value only when its title matches a given menu string resource; all other cases use
	        // key 1098 of the row.
	        if ((AppConfig.getMarketFlag() == 8659) || (AppConfig.getMarketFlag() == 8675))
	        {
	          if (this.titleName.equals(getString(R.string.CashBaoMenu_XJBZTWH)))
	            sendSignStatusQuery();
	          else
	            this.canEdit.setText(amount);
	        }
	        else this.canEdit.setText(amount);
	      }

	      // Selects the spinner entry whose code equals the row's state under key 1026; if none
	      // match, the selection is left as it was, and on duplicates the last match wins.
	      int len = 0;

	      if (this.businessId == 12492) {
	        len = this.signStateOptions.length;
	        for (int j = 0; j < len; j++) {
	          if (state.equals(this.signStateOptions[j][1]))
	            this.stateSpinner.setSelection(j);
	        }
	      }
	      else {
	        len = this.stateOptions.length;
	        for (int i = 0; i < len; i++) {
	          if (state.equals(this.stateOptions[i][1])) {
	            this.stateSpinner.setSelection(i);
	          }
	        }
	      }
	      // For query mark 12318 the available field shows key 1078 of the row, written after the
	      // branches above so it replaces their value.
	      if (this.queryMark == 12318) {
	        String maxAmount = Functions.nonNull((String)row.get("1078"));
	        this.canEdit.setText(maxAmount);

	        String date = Functions.nonNull((String)row.get("1287"));
	      }
	    }
	  }

	  /**
	   * Clears the amount, then copies code and name of the clicked row; sign also fills the
	   * available value and registration, cancel fills registration and asks for the sign status.
	   */
	  public void onRowClicked() {
	    clearAmountField();
	    Hashtable row = getRowData(this.selectedIndex);

	    String stockCode = Functions.nonNull((String)row.get("1090"));
	    String stockName = Functions.nonNull((String)row.get("1091"));
	    this.stockCodeEdit.setText(stockCode);
	    this.stockNameEdit.setText(stockName);
	    if (this.businessId == 12492)
	    {
	      String sgdw = Functions.nonNull((String)row.get("1448"));
	      String regi = Functions.nonNull((String)row.get("1089"));
	      this.canEdit.setText(sgdw);
	      this.regiEdit.setText(regi);
	    } else if (this.businessId == 22030) {
	      AppropriatenessFlow.getInstance().reset();

	      String regi = Functions.nonNull((String)row.get("1089"));
	      this.regiEdit.setText(regi);
	      sendSignStatusQuery();
	    }
	    if (this.businessId == 12296)
	      AppropriatenessFlow.getInstance().reset();
	  }

	  /**
	   * Clears the amount box unless the screen title equals a given menu string resource, for
	   * which an entered amount is kept after sending.
	   */
	  private void clearAmountField()
	  {
	    if ((this.amountEdit != null) && (!this.titleName.equals(getString(R.string.CashBaoMenu_XJBJY)))) {
	      this.amountEdit.setText("");
	    }
	  }

	  /**
	   * Empties every form field that onRowClicked or fillFormFromResponse fill, so a row must be
	   * picked again before the next operation.
	   */
	  private void clearFields() {
	    this.regiEdit.setText("");
	    this.stockCodeEdit.setText("");
	    this.stockNameEdit.setText("");
	    this.canEdit.setText("");
	    this.amountEdit.setText("");
	  }

	  /**
	   * Lets the base class handle the reply first, then routes it by the request instance and
	   * parses the packet data as a QueryResult in each branch.
	   */
	  @Override
	  public void handleResponse(Request2 request, Response2 response)
	  {
	    super.handleResponse(request, response);
	    Packet packet = ((TradeResponse)response).getPacket();
	    // When the packet is null a failure toast is shown and handling stops here.
	    if (!Packet.showFailToastIfNull(packet, this)) {
	      return;
	    }
	    // The three list queries share one handler, so they must return the same column keys as
	    // fieldKeys.
	    if ((request == this.listRequest) || (request == this.recordRequest) || (request == this.entrustRequest))
	    {
	      QueryResult vo = QueryResult.parse(packet.getData());
	      if (!vo.isSuccess()) {
	        showMessage(vo.getMessage());
	      } else {
	        this.responseReceived = true;

	        // Total count under key 1289 drives the end of load-more; recordCount is the number of
	        // rows in this page only.
	        this.totalCount = vo.getInt("1289");
	        this.recordCount = vo.getRowCount();
	        // The empty background shows only when this page has no rows and the table holds none;
	        // an empty page after earlier pages keeps the list and adds nothing.
	        if ((this.recordCount == 0) && (this.tableLayout.getDataModel().size() <= 0)) {
	          this.tableLayout.setBackgroundResource(R.drawable.norecord);
	        } else {
	          this.tableLayout.setBackgroundResource(R.drawable.white_shadow_bg);
	          List rowList = new ArrayList();
	          StringBuilder sb = new StringBuilder();
	          int j;
	          if (this.recordCount > 0) {
	            for (int i = 0; i < this.recordCount; i++) {
	              TableLayoutGroup.TableRow2 tr = new TableLayoutGroup.TableRow2();
	              String[] detail = new String[this.headerColumns.length];
	              int[] color_detail = new int[this.headerColumns.length];
	              for (j = 0; j < this.headerColumns.length; j++) {
	                // A missing or failing field becomes a dash, so each row has exactly one cell
	                // per header column.
	                try {
	                  detail[j] = vo.getString(i, this.fieldKeys[j]).trim();
	                }
	                catch (Exception e) {
	                  detail[j] = "-";
	                }
	                // Formatting runs on every cell by its field key, dashes included, and all
	                // cells get the same text colour.
	                detail[j] = TradeSession.formatValue(this.fieldKeys[j], detail[j]);
	                color_detail[j] = getResources().getColor(R.color.list_header_text_color);
	              }
	              tr.data = detail;
	              tr.colors = color_detail;
	              rowList.add(tr);
	            }

	            // The reply is stored at startIndex before the table refresh and before
	            // fillFormFromResponse, which reads row 0 through getRowData.
	            saveQueryResult(vo, this.startIndex);

	            this.tableLayout.refreshData(rowList, this.startIndex);
	            fillFormFromResponse();
	          }
	        }
	      }
	    } else if ((request == this.modifyRequest) || (request == this.redeemRequest) || (request == this.buyRequest) || (request == this.submitRequest) || (request == this.signRequest))
	    {
	      // For modify, redeem, buy, submit and sign a success shows the message under key 1208
	      // and reloads the list from the top; a failure shows the server message and keeps the
	      // list.
	      QueryResult vo = QueryResult.parse(packet.getData());
	      if (!vo.isSuccess()) {
	        showMessage(vo.getMessage());
	      } else {
	        showMessage(vo.getString(0, "1208"));
	        reloadList();
	      }
	    } else if (request == this.queryRequest) {
	      // Status query reply: failures are ignored, and the value under key 1079 becomes empty
	      // when missing and is written only while canEdit is on screen.
	      QueryResult vo = QueryResult.parse(packet.getData());
	      if (vo.isSuccess()) {
	        String v = vo.getString(0, "1079");
	        if (v == null) v = "";
	        if (this.canEdit.isShown())
	          this.canEdit.setText(v);
	      }
	    }
	    else if (request == this.cancelRequest) {
	      // Cancel is handled like the other operations: message under key 1208 and a reload on
	      // success.
	      QueryResult vo = QueryResult.parse(packet.getData());
	      if (!vo.isSuccess()) {
	        showMessage(vo.getMessage());
	      }
	      else {
	        showMessage(vo.getString(0, "1208"));
	        reloadList();
	      }
	    } else if (request == this.checkRequest)
	    {
	      // Eligibility reply; with no rows nothing happens and the submit is not sent.
	      QueryResult vo = QueryResult.parse(packet.getData());
	      if (!vo.isSuccess()) {
	        showMessage(vo.getMessage());
	      }
	      else {
	        int rowcount = vo.getRowCount();
	        if (rowcount > 0) {
	          String bankNo = vo.getString(0, "6090", "");
	          String companyCode = vo.getString(0, "1115", "");
	          // Missing flags default to 1, so only an explicit 0 after trimming counts as not yet
	          // opened or not yet signed.
	          String khRepeat = vo.getString(0, "6041", "1");
	          String signRepeat = vo.getString(0, "6154", "1");
	          boolean needOpen = khRepeat.trim().equals("0");
	          boolean needSign = signRepeat.trim().equals("0");
	          // If either step is missing a prompt is shown; the text names both steps, only
	          // signing, or only account opening.
	          if ((needOpen) || (needSign)) {
	            String sb = "";
	            if ((needOpen) && (needSign))
	              sb = "亲爱的用户，现金宝签约需先签署电子签名约定书和办理基金开户，当前您未签署电子签名约定书也未办理基金开户，您需要办理电子签名约定书 ";
	            else if (needSign)
	              sb = "亲爱的用户，现金宝签约需先签署电子签名约定书和办理基金开户，当前您未签署电子签名约定书，您需要办理电子签名约定书 ";
	            else if (needOpen) {
	              sb = "亲爱的用户，现金宝签约需先签署电子签名约定书和办理基金开户，当前您未办理基金开户，您需要办理未办理基金开户 ";
	            }

	            // The prompt cannot be dismissed by back or outside touch, so the user must pick
	            // one of its two buttons.
	            CommonDialog dialogEx = new CommonDialog();
	            dialogEx.setMessage("");
	            dialogEx.setContentText(sb);
	            dialogEx.setCancelButton("", new CommonDialog.DialogListener() {
	              @Override
	              public void onListener() {
	                CashBaoHandler.this.resumeRefresh = false;
	              }
	            });
	            dialogEx.setConfirmButton("", new CommonDialog.DialogListener() {
	              @Override
	              public void onListener() {
	                // Marks the screen to resend the check on resume; signing takes precedence, so
	                // when both steps are missing the account opening step waits until after the
	                // check runs again.
	                CashBaoHandler.this.resumeRefresh = true;
	                Bundle bundle;
	                if (needSign) {
	                  bundle = new Bundle();
	                  bundle.putInt("id_Mark", 12376);
	                  bundle.putString("name_Mark", CashBaoHandler.this.getResources().getString(R.string.CashBaoMenu_DZQMHDS));
	                  bundle.putString("str1026", "0");
	                  CashBaoHandler.this.startScreen(CashBaoQuirys.class, bundle);
	                }
	                else if (needOpen) {
	                  // The company code comes from key 1115 of the eligibility reply; the lookup
	                  // reply then opens the account screen.
	                  CashBaoHandler.this.sendFundCompanyRequest(companyCode);
	                }
	              }
	            });
	            dialogEx.setCancelable(false);
	            dialogEx.showDialog(this);
	          }
	          else if (AppConfig.isNewAppropriateness()) {
	            // With both steps done the submit goes on as in onConfirmed: through the
	            // appropriateness flow when on, else sent at once.
	            AppropriatenessFlow.getInstance().startFlow(this, this, this.stockCodeEdit.getText().toString(), null, null, "8", "3", "2");
	          }
	          else {
	            sendSubmitRequest(null);
	            clearAmountField();
	          }
	        }
	      }
	    }
	    else if (request == this.fundCompanyRequest) {
	      // Company lookup reply: on success with rows the company code and name open TipActivity
	      // with type 6 and directopen set.
	      QueryResult vo = QueryResult.parse(packet.getData());
	      if (!vo.isSuccess()) {
	        showMessage(vo.getMessage());
	      }
	      else if (vo.getRowCount() > 0) {
	        String companyCode = vo.getString(0, "1115", "");
	        String companyName = vo.getString(0, "1089", "");

	        Bundle bd = new Bundle();
	        bd.putInt("type", 6);
	        bd.putBoolean("directopen", true);
	        bd.putString("fundcompanycode", companyCode);
	        bd.putString("fundcompanyname", companyName);

	        startScreen(TipActivity.class, bd);
	      }
	    }
	  }

	  /**
	   * Header buttons carry an Integer tag; tag 0 closes the screen, and every click returns
	   * false.
	   */
	  @Override
	  public boolean onHeaderButtonClick(View v)
	  {
	    // The tag must be a non-null Integer, or this cast throws.
	    int id = ((Integer)v.getTag()).intValue();
	    switch (id) {
	    case 0:
	      finish();
	      break;
	    }
	    return false;
	  }

	  /**
	   * Uses header style 40 with the screen name as title and this activity as click listener.
	   */
	  @Override
	  public void configureHeader(Context activity, DzhHeader.HeaderConfig config)
	  {
	    config.style = 40;
	    config.title = this.titleName;
	    config.listener = this;
	  }

	  /**
	   * Keeps the header handed over by the widget so applyTheme refreshes that instance.
	   */
	  @Override
	  public void setHeader(DzhHeader header)
	  {
	    this.header = header;
	  }

	  /**
	   * Parses startDate with sdf, adds toAdd days and formats the result with the same formatter,
	   * so input and output share one pattern.
	   */
	  public static String addDaysToDate(String startDate, int toAdd) {
	    String dateFormat = "";
	    SimpleDateFormat sdf = new SimpleDateFormat("");
	    try {
	      Date date = sdf.parse(startDate);
	      Calendar cd = Calendar.getInstance();
	      cd.setTime(date);
	      // Field 5 is Calendar.DATE, so toAdd counts whole days and the month or year rolls over
	      // as needed.
	      cd.add(5, toAdd);
	      dateFormat = sdf.format(cd.getTime());
	    } catch (Exception e) {
	      // Any parse or format failure is logged and the initial value of dateFormat is returned.
	      Functions.logException(e);
	    }
	    return dateFormat;
	  }

	  /**
	   * After the base theme change the header redraws itself to match.
	   */
	  @Override
	  protected void applyTheme(ScreenState screenState) {
	    super.applyTheme(screenState);
	    this.header.refresh();
	  }

	/**
	 * Shows the returned text when there is one and clears the amount; no request is sent here.
	 */
	@Override
	public void onPass(String padok)
	{
		if (padok != null) {
	        showMessage(padok);
	      }
	      clearAmountField();
		
	}

	  // AppropriatenessFlow.FlowListener methods
	  @Override
	  public void initCategory() {
	    // Shows a message that a network or interface error interrupted the suitability check.
	    showMessage("网络或接口异常，适当性检查中断");
	  }

	  /**
	   * Sends the deferred submit or cancel with the flow value added under key 6225; cancel then
	   * also clears the form, the same as its direct path.
	   */
	  @Override
	  public void onShowMessage(String padok) {
	    if (this.businessId == 12296) {
	      sendSubmitRequest(padok);
	      clearAmountField();
	    } else if (this.businessId == 22030) {
	      sendCancelRequest(padok);
	      clearAmountField();
	      clearFields();
	    }
	  }
}
