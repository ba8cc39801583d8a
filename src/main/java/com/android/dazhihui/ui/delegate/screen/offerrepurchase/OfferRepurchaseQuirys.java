/*
 * Shows a table of trade query results for one function id taken from the launching intent, and
 * turns a tapped row into a follow-up action. init reads the intent, builds the views, shows the
 * date-range bar or the single date field where the id needs one, then sends the first list
 * request. handleResponse fills the table and tells listRequest replies apart from actionRequest
 * replies by object identity. The table's loading listener pages further through startPosition and
 * pageSize. A row tap leads either to a text screen or to a confirm dialog whose action request,
 * once it succeeds, reloads the list from the start.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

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
import java.util.Hashtable;
import java.util.List;

/**
 * Nearly every behaviour branches on functionId. The switches in initHistoryQuery,
 * initQueryActions, requestByFunction, showDetailDialog and dispatchConfirm have to agree on which
 * ids use dates, paging and which dialog.
 */
public class OfferRepurchaseQuirys extends DelegateBaseActivity implements
		DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
	protected boolean autoQuery = true;
	/**
	 * Number of rows in the most recent successful list response.
	 */
	protected int recordCount = 0;
	protected int pageIndex = 0;
	/**
	 * Row total reported by the server. -1 is the starting value, and while it stays -1 paging
	 * falls back to hasMoreData.
	 */
	protected int totalCount = -1;
	/**
	 * Rows asked for per paged request: 20 for the first page or a refresh, 10 for each load-more.
	 */
	private int pageSize = 20;
	/**
	 * Offset sent with a paged query. handleResponse also uses it as the table index where the
	 * returned rows are placed.
	 */
	private int startPosition = 0;
	private DzhHeader header;
	/**
	 * Each send replaces this field with a new request. A reply that belongs to an older request
	 * no longer matches it in handleResponse and is dropped.
	 */
	private TradeRequest listRequest;
	private TradeRequest actionRequest;
	private TableLayoutGroup tableLayout;
	/**
	 * Position and row stored by the row click listener, before any detail or copy method reads
	 * them.
	 */
	private int selectedRow;
	private TableLayoutGroup.TableRow2 selectedRowData;
	public String[][] rowValues = null;
	public int[][] rowTypes = null;
	/**
	 * Only consulted while totalCount is -1. It is true when the last page came back with exactly
	 * pageSize rows.
	 */
	private boolean hasMoreData;
	private int functionId;
	private String menuTitle;
	/**
	 * Parallel arrays: table column j shows the value read under headerKeys[j], titled
	 * headerTitles[i] of the same index.
	 */
	private String[] headerTitles = null;
	private String[] headerKeys = null;
	/**
	 * Set on every list response, success or failure, and cleared by reloadIfNeeded. While a query
	 * is still waiting for its reply, further taps on the query button send nothing.
	 */
	private boolean needRefresh;
	private LinearLayout historyLayout;
	private EditText startDateEdit;
	private EditText endDateEdit;
	private Button queryButton;
	private LinearLayout dateLayout;
	private EditText dateEdit;

	private String startDateText;
	private String endDateText;

	/**
	 * Year, zero-based month and day handed to the date pickers. The range picker and the single
	 * date field share the start* set.
	 */
	private int startYear;
	private int startMonth;
	private int startDay;
	private int endYear;
	private int endMonth;
	private int endDay;

	/**
	 * Stays 0 until the query button first passes validation. showHistoryQuery uses it to choose
	 * between default dates and the text already entered.
	 */
	private int queryCount = 0;
	private boolean extraFlag = false;
	private boolean fromSearch = false;
	private boolean isSubPage = false;
	private String stockCode = "";

	/**
	 * The order matters: readIntent sets headerTitles before initViews gives them to the table,
	 * and the views must exist before the date helpers touch them.
	 */
	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.trade_tianfufund_query);
		readIntent();
		initViews();
		initHistoryQuery();
		initQueryActions();
		requestByFunction(functionId, true);
	}

	/**
	 * Binds the header, the date widgets and the result table. It then hooks up paging and row
	 * clicks.
	 */
	private void initViews() {
		header = (com.android.dazhihui.ui.widget.DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);

		historyLayout = (LinearLayout) findViewById(R.id.historysearch_layout01);
		historyLayout.setVisibility(View.GONE);
		startDateEdit = (EditText) findViewById(R.id.historysearch_et1);
		endDateEdit = (EditText) findViewById(R.id.historysearch_et2);
		queryButton = (Button) findViewById(R.id.historysearch_button1);
		dateLayout = (LinearLayout) findViewById(R.id.date_linear);
		dateEdit = (EditText) findViewById(R.id.date_et);
		tableLayout = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout_h);
		tableLayout.setHeaderColumn(headerTitles);
		tableLayout.setPullDownLoading(false);
		tableLayout.setColumnClickable(null);
		tableLayout.setContinuousLoading(true);
		tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
		tableLayout.setDrawHeaderSeparateLine(false);
		tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
		tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
		tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
		tableLayout.setLeftPadding(25);
		tableLayout.setHeaderDivideDrawable(getResources().getDrawable(
				R.drawable.list_trade_division));
		tableLayout.setRowHighLightBackgroudDrawable(getResources().getDrawable(
				R.drawable.highlight_pressed_trade));
		tableLayout.setListDivideDrawable(getResources().getDrawable(
				R.drawable.list_trade_division));
		tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));

		// Paging example: with totalCount 25, a load-more at startIndex 20 asks for 10 rows from
		// 20, and one at startIndex 25 just ends the loading indicator. With no total, it keeps
		// loading only while the last page was full.
		tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
			@Override
			public void onLoadMore(int startIndex) {
				if (totalCount == -1) {
					if (hasMoreData) {
						pageSize = 10;
						startPosition = startIndex;
						requestByFunction(functionId, false);
					} else {
						tableLayout.finishLoading();
					}
				} else {
					if (startIndex >= totalCount) {
						tableLayout.finishLoading();
					} else {
						pageSize = 10;
						startPosition = startIndex;
						requestByFunction(functionId, false);
					}
				}
			}

			@Override
			public void onRefresh() {
				// Pull-to-refresh starts over with a first page of 20 rows.
				pageSize = 20;
				startPosition = 0;
				requestByFunction(functionId, false);
			}
		});

		tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
			@Override
			public void onRowClick(TableLayoutGroup.TableRow2 row, int position) {
				selectedRow = position;
				selectedRowData = row;
				showDetailDialog();
			}

			@Override
			public void onColumnClick(int col) {

			}

			@Override
			public void onRowLongClick(TableLayoutGroup.TableRow2 row) {

			}
		});

	}

	/**
	 * When extras are missing, functionId stays 0. The header lookups then fall back to a
	 * single-column default.
	 */
	private void readIntent() {
		Bundle args = getIntent().getExtras();
		if (args != null) {
			functionId = args.getInt("");
			menuTitle = args.getString("");
			fromSearch = args.getBoolean("", false);
			isSubPage = args.getBoolean("", false);
		}
		headerTitles = getHeaderTitlesOrDefault(functionId);
		headerKeys = getHeaderKeysOrDefault(functionId);
	}

	/**
	 * Shows the date-range bar for 12418, 12290 and 12340, and for 12202 only when the screen was
	 * opened from a search.
	 */
	private void initHistoryQuery() {
		switch (functionId) {
		case 12202:
			if (fromSearch) {
				showHistoryQuery();
			}
			break;
		case 12418:
		case 12290:
		case 12340:
			showHistoryQuery();
			break;

		default:
			break;
		}
	}

	/**
	 * Shows the single date field for 12402 and 12248, and for 12202 when it was neither opened
	 * from search nor titled with the ZDZQCX menu string.
	 */
	private void initQueryActions() {
		switch (functionId) {
		case 12202:
			if (!fromSearch && !menuTitle.equals(getString(R.string.OfferRepurchaseMenu_ZDZQCX))) {
				initDateField();
			}
			break;
		case 12402:
		case 12248:
			initDateField();
			break;
		default:
			break;
		}
	}

	/**
	 * On the first pass it fills default dates. For 12418 the range runs from the current date to
	 * TradeSession.getDate(7); for other ids it runs from TradeSession.getStartDate() to the
	 * current date. Later passes keep what the user typed.
	 */
	private void showHistoryQuery() {
		historyLayout.setVisibility(View.VISIBLE);
		if (queryCount == 0) {
			if (functionId == 12418) {
				startDateText = TradeSession.getCurrentDate();
				endDateText = TradeSession.getDate(7);
			} else {
				startDateText = TradeSession.getStartDate();
				endDateText = TradeSession.getCurrentDate();
			}
			startDateEdit.setText(startDateText);
			endDateEdit.setText(endDateText);
		} else {
			startDateText = startDateEdit.getText().toString();
			endDateText = endDateEdit.getText().toString();
		}
		startDateEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(0);
			}
		});

		endDateEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(1);
			}
		});

		queryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Validation order: both fields must be non-empty, both exactly 8 characters, and
				// start must not exceed end. For equal-length digit strings, string comparison
				// matches date order. queryCount grows even when reloadIfNeeded sends nothing.
				if (startDateEdit.getText().toString().length() == 0
						|| endDateEdit.getText().toString().length() == 0) {
					showMessage("");
				} else {
					if (startDateEdit.getText().toString().length() == 8
							&& endDateEdit.getText().toString().length() == 8) {
						if (startDateEdit.getText().toString()
								.compareTo(endDateEdit.getText().toString()) > 0) {
							showMessage("");
						} else {
							reloadIfNeeded();
							queryCount++;
						}
					} else {
						showMessage("");
					}
				}

			}
		});

		// Expects the start text to hold eight digits. The first four are the year, the next two
		// the month minus one (text 03 becomes 2, matching Calendar), and the last two the day.
		// Any other text makes substring or Integer.valueOf throw here.
		String st = startDateEdit.getText().toString().substring(0, 4);
		startYear = Integer.valueOf(st);
		st = startDateEdit.getText().toString().substring(4, 6);
		startMonth = Integer.valueOf(st) - 1;
		st = startDateEdit.getText().toString().substring(6, 8);
		startDay = Integer.valueOf(st);
		// The end picker starts at today, taken from Calendar (fields 1, 2 and 5 are YEAR, MONTH
		// and DAY_OF_MONTH), not from the end field's text.
		Calendar cal = Calendar.getInstance();
		endYear = cal.get(1);
		endMonth = cal.get(2);
		endDay = cal.get(5);
	}

	/**
	 * Fills the single date field with today and seeds the start* picker values from it. If that
	 * text cannot be parsed, it falls back to Calendar's current date.
	 */
	private void initDateField() {
		dateLayout.setVisibility(View.VISIBLE);
		String today = TradeSession.getCurrentDate();
		dateEdit.setText(today);
		dateEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(3);
			}
		});

		try {
			String st;
			st = today.substring(0, 4);
			startYear = Integer.valueOf(st);
			st = today.substring(4, 6);
			startMonth = Integer.valueOf(st) - 1;
			st = today.substring(6, 8);
			startDay = Integer.valueOf(st);
		} catch (Exception e) {
			Functions.logError("", e.toString());
			Calendar cal = Calendar.getInstance();
			startYear = cal.get(1);
			startMonth = cal.get(2);
			startDay = cal.get(5);
		}
	}

	/**
	 * Ids 12290, 12418 and 12340 always page with dates. 12202 pages only when opened from search
	 * without the ZDZQCX title. Every other id sends a plain request.
	 */
	public void requestByFunction(int funcId, boolean refresh) {
		switch (funcId) {
		case 12202:
			if (!fromSearch || menuTitle.equals(getString(R.string.OfferRepurchaseMenu_ZDZQCX))) {
				requestDefault(refresh);
			} else {
				requestWithPaging(refresh);
			}
			break;
		case 12290:
		case 12418:
		case 12340:
			requestWithPaging(refresh);
			break;
		default:
			requestDefault(refresh);
			break;
		}
	}

	/**
	 * Sends only the function id, with no dates or offsets, so one reply holds the whole list. It
	 * passes true to sendRequest whatever refresh says.
	 */
	private void requestDefault(boolean refresh) {
		QueryResult q = TradeSession.createQuery(String.valueOf(functionId));
		Packet[] packets = new Packet[] { new Packet(q.build()) };
		listRequest = new TradeRequest(packets);
		registRequestListener(listRequest);
		sendRequest(listRequest, true);
	}

	/**
	 * Rereads both date fields on every call. A load-more after the user edits the dates without
	 * pressing query therefore already uses the new dates.
	 */
	private void requestWithPaging(boolean refresh) {
		startDateText = startDateEdit.getText().toString();
		endDateText = endDateEdit.getText().toString();
		QueryResult q = TradeSession.createQuery(String.valueOf(functionId)).put("", startDateText)
				.put("", endDateText).put("", startPosition).put("", pageSize);
		Packet[] packets = new Packet[] { new Packet(q.build()) };
		listRequest = new TradeRequest(packets);
		registRequestListener(listRequest);
		sendRequest(listRequest, refresh);
	}

	/**
	 * Restarts the list at offset 0 with an emptied table, but only after a reply has arrived
	 * since the last reload.
	 */
	private void reloadIfNeeded() {
		if (needRefresh) {
			startPosition = 0;
			tableLayout.clearData();
			startDateText = startDateEdit.getText().toString();
			endDateText = endDateEdit.getText().toString();
			requestWithPaging(true);
			needRefresh = false;
		}
	}

	/**
	 * Adds one to the month because the picker values are zero-based.
	 */
	private void updateStartDate() {
		startDateEdit.setText(new StringBuilder().append(formatDatePart(startYear))
				.append(formatDatePart(startMonth + 1)).append(formatDatePart(startDay)));
	}

	private void updateEndDate() {
		endDateEdit.setText(new StringBuilder().append(formatDatePart(endYear))
				.append(formatDatePart(endMonth + 1)).append(formatDatePart(endDay)));
	}

	private void updateDateField() {
		dateEdit.setText(new StringBuilder().append(formatDatePart(startYear))
				.append(formatDatePart(startMonth + 1)).append(formatDatePart(startDay)));
	}

	private static String formatDatePart(int value) {
		return value >= 10 ? String.valueOf(value) : "" + String.valueOf(value);
	}

	/**
	 * Dialog ids 0, 1 and 3 open the start, end and single-date pickers; any other id yields null.
	 * Android creates each id's dialog once and reuses it, so the start values here apply only the
	 * first time.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		DatePickerDialog newDlg;
		switch (id) {
		case 0:
			newDlg = new DatePickerDialog(this, 3, startDateListener, startYear, startMonth, startDay);
			newDlg.setTitle("");
			dialog = newDlg;
			break;
		case 1:
			newDlg = new DatePickerDialog(this, 3, endDateListener, endYear, endMonth, endDay);
			newDlg.setTitle("");
			dialog = newDlg;
			break;
		case 3:
			newDlg = new DatePickerDialog(this, 3, dateListener, startYear, startMonth, startDay);
			newDlg.setTitle("");
			dialog = newDlg;
			break;
		}
		return dialog;
	}

	/**
	 * Stores the picked start date and writes it back into the start field.
	 */
	private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			startYear = year;
			startMonth = monthOfYear;
			startDay = dayOfMonth;
			updateStartDate();
		}
	};

	/**
	 * Same as the start listener, but for the end date and the end field.
	 */
	private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			endYear = year;
			endMonth = monthOfYear;
			endDay = dayOfMonth;
			updateEndDate();
		}
	};

	/**
	 * Writes into the shared start* values, so the single date field and the range start stay in
	 * step.
	 */
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			startYear = year;
			startMonth = monthOfYear;
			startDay = dayOfMonth;
			updateDateField();
		}
	};

	/**
	 * Tag 0 closes the screen. Other tags are ignored but still reported as handled.
	 */
	@Override
	public boolean onHeaderButtonClick(View v) {
		Integer tag = (Integer) v.getTag();
		switch (tag) {
		case 0:
			finish();
			break;
		}
		return true;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig cfg) {
		cfg.style = 40;
		cfg.title = menuTitle;
		cfg.listener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	/**
	 * Packet.showFailToastIfNull handles a missing packet before any parsing. After that, the
	 * reply goes to the branch whose request object it answers.
	 */
	@Override
	public void handleResponse(Request2 radioRequest, Response2 response) {
		super.handleResponse(radioRequest, response);
		TradeResponse tar = (TradeResponse) response;
		Packet pk = tar.getPacket();
		if (!Packet.showFailToastIfNull(pk, this)) {
			return;
		}
		if (radioRequest == listRequest) {
			QueryResult stockList = QueryResult.parse(pk.getData());
			needRefresh = true;
			if (stockList.isSuccess()) {
				totalCount = stockList.getInt("");
				recordCount = stockList.getRowCount();

				// An empty reply shows the no-record background only when the table holds no rows
				// yet. An empty later page leaves the existing rows as they are.
				if (recordCount == 0 && tableLayout.getDataModel().size() <= 0) {
					tableLayout.setBackgroundResource(R.drawable.norecord);
				} else {
					tableLayout.setBackgroundResource(R.drawable.white_shadow_bg);
					// Example: when pageSize is 10, a page of 10 rows means more may follow, and 7
					// rows means the end.
					if (totalCount == -1) {
						if (recordCount == pageSize) {
							hasMoreData = true;
						} else {
							hasMoreData = false;
						}
					}
					List<TableLayoutGroup.TableRow2> rowList = new ArrayList<TableLayoutGroup.TableRow2>();
					StringBuilder buf = new StringBuilder();

					if (recordCount > 0) {
						for (int i = 0; i < recordCount; i++) {
							TableLayoutGroup.TableRow2 tableRow = new TableLayoutGroup.TableRow2();
							String[] rowString = new String[headerTitles.length];
							int[] rowColor = new int[headerTitles.length];
							for (int j = 0; j < headerTitles.length; j++) {
								// Each cell is read by its column key. A failed read becomes an
								// empty string, and every value then goes through
								// TradeSession.formatValue for that key.
								try {
									rowString[j] = stockList.getString(i, headerKeys[j]).trim();
								} catch (Exception e) {
									rowString[j] = "";
								}
								rowString[j] = TradeSession.formatValue(headerKeys[j], rowString[j]);
								rowColor[j] = getResources().getColor(R.color.list_header_text_color);
							}
							tableRow.data = rowString;
							tableRow.colors = rowColor;
							rowList.add(tableRow);
						}
						// Rows are stored and shown at startPosition, so a load-more page is added
						// after the rows already loaded.
						saveQueryResult(stockList, startPosition);
						tableLayout.refreshData(rowList, startPosition);
					}

				}
			} else {// 查询失败
				showMessage(stockList.getMessage());
			}
		}
		else if (radioRequest == actionRequest) {
			// Action replies are parsed the same way as list replies, and a success goes to
			// handleActionResult.
			QueryResult stockList = QueryResult.parse(pk.getData());
			if (stockList.isSuccess()) {
				handleActionResult(stockList);
			} else {// 委托失败
				showMessage(stockList.getMessage());
			}
		}
	}

	/**
	 * Chooses the dialog per id. 12190 takes the alternate detail path. 12202 and 12402 copy the
	 * row when opened from search or titled ZDZQCX. 12194 copies unless it is a sub page. Unlisted
	 * ids always copy.
	 */
	public void showDetailDialog() {
		switch (functionId) {
		case 12190:
			showDetailDialogAlt();
			break;
		case 12202:
		case 12402:
			if (fromSearch || menuTitle.equals(getString(R.string.OfferRepurchaseMenu_ZDZQCX))) {
				showCopyDialog();
			} else {
				showDetailDialogSimple();
			}
			break;
		case 12286:
		case 12198:
		case 12406:
		case 12248:
			showDetailDialogSimple();
			break;
		case 12194:
			if (isSubPage) {
				showDetailDialogSimple();
			} else {
				showCopyDialog();
			}
			break;
		default:
			showCopyDialog();
			break;
		}
	}

	/**
	 * Ignores positions outside the table model. Otherwise it builds a title-value line for each
	 * column, with null values shown empty, and opens TradeText with that text under "str".
	 */
	private void showCopyDialog() {
		if (selectedRow < 0 || selectedRow > tableLayout.getDataModel().size() - 1)
			return;
		String[] rowData = selectedRowData.data;
		final StringBuffer buf = new StringBuffer();
		for (int i = 0; i < rowData.length; i++) {
			String val = rowData[i];
			if (val == null) {
				val = "";
			}
			buf.append("\n").append(headerTitles[i]).append("").append(val);
		}

		final Bundle localBundle = new Bundle();
		localBundle.putString("str", buf.toString());
		startScreen(TradeText.class, localBundle);
	}

	/**
	 * Checks each entry of temp against headerKeys and stops at the first match. Under market flag
	 * 8647 a match either sets stockCode or adds a line and may set confirmCode; other flags
	 * always add a line. confirmCode becomes the String confirm argument.
	 */
	public void showDetailDialogAlt() {
		if (selectedRow < 0 || selectedRow > tableLayout.getDataModel().size() - 1)
			return;
		String[] rowData = selectedRowData.data;
		if (rowData == null)
			return;
		stockCode = "";
		String[] temp = { "", "", "", "", "", };
		if (AppConfig.getMarketFlag() == 8647) {
			String[] tempNew = { "", "", "", "", "", "", "" };
			temp = tempNew;
		}
		final StringBuilder detailBuilder = new StringBuilder();
		String confirmCode = "";

		int truncate = headerKeys.length;
		for (int i = 0, len = temp.length; i < len; i++) {
			for (int j = 0; j < truncate; j++) {
				if (temp[i].equals(headerKeys[j])) {
					if (AppConfig.getMarketFlag() == 8647) {
						if (temp[i].equals("")) {
							stockCode = rowData[j];
						} else {
							detailBuilder.append(headerTitles[i]).append("").append(rowData[i]).append("\n");
							if (temp[i].equals("")) {
								confirmCode = rowData[j];
							}
						}
					} else {
						detailBuilder.append(headerTitles[i]).append("").append(rowData[i]).append("\n");
						if (temp[i].equals("")) {
							confirmCode = rowData[j];
						}
					}
					break;
				}
			}
		}
		detailBuilder.append("");
		// The confirm button text depends on whether the market flag is 8621.
		String okBtnText = AppConfig.getMarketFlag() == 8621 ? "" : "";

		showConfirmDialog("", detailBuilder.toString(),
				okBtnText, confirmCode);
	}

	/**
	 * Lists every column of the row and passes the Hashtable that getRowData returns for the
	 * selected position. The submit methods later read their fields from that Hashtable.
	 */
	public void showDetailDialogSimple() {
		if (selectedRow < 0 || selectedRow > tableLayout.getDataModel().size() - 1)
			return;
		String[] rowData = selectedRowData.data;
		if (rowData == null)
			return;
		final StringBuilder detailBuilder = new StringBuilder();
		for (int i = 0; i < headerKeys.length; i++) {
			detailBuilder.append(headerTitles[i]).append("").append(rowData[i]).append("\n");
		}
		detailBuilder.append("");

		Hashtable<String, String> confirmMap = getRowData(selectedRow);

		showConfirmDialog("", detailBuilder.toString(),
				"", confirmMap);
	}

	/**
	 * confirmArg is a String on the alternate path and a Hashtable on the simple path.
	 * dispatchConfirm relies on the functionId to know which type it holds. Cancel only closes the
	 * dialog.
	 */
	private void showConfirmDialog(String title, String detailMsg, String okBtnText, final Object confirmArg) {
		CommonDialog dialog = new CommonDialog();
		dialog.setMessage(title);
		dialog.setContentText(detailMsg);
		dialog.setConfirmButton(okBtnText, new CommonDialog.DialogListener() {
			@Override
			public void onListener() {
				dispatchConfirm(confirmArg);
			}
		});
		dialog.setCancelButton(getString(R.string.cancel), new CommonDialog.DialogListener() {
			@Override
			public void onListener() {

			}
		});
		dialog.showDialog(this);
	}

	/**
	 * Maps each list id to its action. Ids not listed here do nothing on confirm.
	 */
	private void dispatchConfirm(Object confirmArg) {
		switch (functionId) {
		case 12190:
			openEntrustPage(confirmArg);
			break;
		case 12194:
			submitTransfer(confirmArg);
			break;
		case 12198:
			submitCancel(confirmArg);
			break;
		case 12202:
			submitEntrust(confirmArg);
			break;
		case 12248:
			submitRepurchase(confirmArg);
			break;
		case 12286:
			submitModify(confirmArg);
			break;
		case 12402:
			submitQuery(confirmArg);
			break;
		case 12406:
			submitStatus(confirmArg);
			break;
		default:
			break;
		}
	}

	/**
	 * Passes the confirm code on. Under flag 8647 it also passes the stockCode that
	 * showDetailDialogAlt just recorded.
	 */
	private void openEntrustPage(Object confirmArg) {
		Bundle bundle = new Bundle();
		bundle.putString("", confirmArg.toString());
		if (AppConfig.getMarketFlag() == 8647) {
			bundle.putString("", stockCode);
			startScreen(OfferRepurchaseEntrustNew.class, bundle);
		} else {
			if (AppConfig.getMarketFlag() == 8621) {
				startScreen(OfferRepurchaseEntrustNew.class, bundle);
			} else {
				startScreen(OfferRepurchaseEntrustNew.class, bundle);
			}
		}
	}

	/**
	 * Each submit method builds one query from row fields, each passed through Functions.nonNull.
	 * It sends the query as actionRequest so the reply reaches handleActionResult.
	 */
	private void submitTransfer(Object confirmArg) {
		Hashtable<String, String> confirmMap = (Hashtable<String, String>) confirmArg;
		String allotstockcode = Functions.nonNull(confirmMap.get(""));
		String allotstockname = Functions.nonNull(confirmMap.get(""));
		String allotunits = Functions.nonNull(confirmMap.get(""));
		QueryResult q = TradeSession.createQuery(String.valueOf(12196)).put("", allotstockcode)
				.put("", allotstockname).put("", allotunits);
		Packet[] packets = new Packet[] { new Packet(q.build()) };
		actionRequest = new TradeRequest(packets);
		registRequestListener(actionRequest);
		sendRequest(actionRequest, true);
	}

	private void submitCancel(Object confirmArg) {
		Hashtable<String, String> confirmMap = (Hashtable<String, String>) confirmArg;
		String withdrawId = Functions.nonNull(confirmMap.get(""));
		String stockcode = Functions.nonNull(confirmMap.get(""));
		String stockname = Functions.nonNull(confirmMap.get(""));
		String secuopty = Functions.nonNull(confirmMap.get(""));
		String entrustprice = Functions.nonNull(confirmMap.get(""));
		String entrustunit = Functions.nonNull(confirmMap.get(""));
		String entrustbalance = Functions.nonNull(confirmMap.get(""));
		String refmsg = Functions.nonNull(confirmMap.get(""));
		String switchdate = Functions.nonNull(confirmMap.get(""));
		String endtime = Functions.nonNull(confirmMap.get(""));
		QueryResult q = TradeSession.createQuery(String.valueOf(12200)).put("", withdrawId)
				.put("", stockcode).put("", stockname).put("", secuopty)
				.put("", entrustprice).put("", entrustunit).put("", entrustbalance)
				.put("", refmsg).put("", switchdate).put("", endtime);
		Packet[] packets = new Packet[] { new Packet(q.build()) };
		actionRequest = new TradeRequest(packets);
		registRequestListener(actionRequest);
		sendRequest(actionRequest, true);
	}

	/**
	 * Reads the trade date from dateEdit. It is reached only on the simple path for 12202, which
	 * is exactly when initDateField showed that field.
	 */
	private void submitEntrust(Object confirmArg) {
		Hashtable<String, String> confirmMap = (Hashtable<String, String>) confirmArg;
		String stockcode = Functions.nonNull(confirmMap.get(""));
		String stockname = Functions.nonNull(confirmMap.get(""));
		String secuopty = Functions.nonNull(confirmMap.get(""));
		String entrustprice = Functions.nonNull(confirmMap.get(""));
		String entrustbalance = Functions.nonNull(confirmMap.get(""));
		String switchdate = dateEdit.getText().toString();
		QueryResult q = TradeSession.createQuery(String.valueOf(12204)).put("", stockcode)
				.put("", stockname).put("", secuopty).put("", entrustprice)
				.put("", switchdate).put("", entrustbalance);
		Packet[] packets = new Packet[] { new Packet(q.build()) };
		actionRequest = new TradeRequest(packets);
		registRequestListener(actionRequest);
		sendRequest(actionRequest, true);
	}

	/**
	 * Also takes its date from dateEdit. 12248 always shows the date field.
	 */
	private void submitRepurchase(Object confirmArg) {
		Hashtable<String, String> confirmMap = (Hashtable<String, String>) confirmArg;
		String repurstockcode = Functions.nonNull(confirmMap.get(""));
		String repurchcode = Functions.nonNull(confirmMap.get(""));
		String repurbalance = Functions.nonNull(confirmMap.get(""));
		String switchdate = dateEdit.getText().toString();
		QueryResult q = TradeSession.createQuery(String.valueOf(12250)).put("", repurstockcode)
				.put("", repurchcode).put("", switchdate).put("", repurbalance);
		Packet[] packets = new Packet[] { new Packet(q.build()) };
		actionRequest = new TradeRequest(packets);
		registRequestListener(actionRequest);
		sendRequest(actionRequest, true);
	}

	private void submitModify(Object confirmArg) {
		Hashtable<String, String> confirmMap = (Hashtable<String, String>) confirmArg;
		String Exchangetype = Functions.nonNull(confirmMap.get(""));
		String stockcode = Functions.nonNull(confirmMap.get(""));
		QueryResult q = TradeSession.createQuery(String.valueOf(12288)).put("", Exchangetype)
				.put("", stockcode);
		Packet[] packets = new Packet[] { new Packet(q.build()) };
		actionRequest = new TradeRequest(packets);
		registRequestListener(actionRequest);
		sendRequest(actionRequest, true);
	}

	/**
	 * For 12402, which always shows the date field, it sends the row values together with the
	 * chosen date.
	 */
	private void submitQuery(Object confirmArg) {
		Hashtable<String, String> confirmMap = (Hashtable<String, String>) confirmArg;
		String funcId = String.valueOf(12404);
		String switchdate = dateEdit.getText().toString();

		String stockcode = Functions.nonNull(confirmMap.get(""));
		String refmsg = Functions.nonNull(confirmMap.get(""));
		String endtime = Functions.nonNull(confirmMap.get(""));
		String entrustprice = Functions.nonNull(confirmMap.get(""));
		QueryResult q = TradeSession.createQuery(funcId).put("", stockcode).put("", refmsg)
				.put("", endtime).put("", switchdate).put("", entrustprice);

		Packet[] packets = new Packet[] { new Packet(q.build()) };
		actionRequest = new TradeRequest(packets);
		registRequestListener(actionRequest);
		sendRequest(actionRequest, true);
	}

	private void submitStatus(Object confirmArg) {
		Hashtable<String, String> confirmMap = (Hashtable<String, String>) confirmArg;
		String funcId = String.valueOf(12408);

		String stockcode = Functions.nonNull(confirmMap.get(""));
		QueryResult q = TradeSession.createQuery(funcId).put("", stockcode);

		Packet[] packets = new Packet[] { new Packet(q.build()) };
		actionRequest = new TradeRequest(packets);
		registRequestListener(actionRequest);
		sendRequest(actionRequest, true);
	}

	/**
	 * On success the message text depends on whether the reply's function id equals
	 * functionIdToKey(12200), that is "12201". Either way the list is then reloaded.
	 */
	private void handleActionResult(QueryResult q) {
		if (!q.isSuccess()) {
			showMessage(q.getMessage());
			return;
		} else {
			String msg = q.getFunctionId().equals(functionIdToKey(12200)) ? "" + q.getString(0, "")
					: "" + q.getString(0, "");
			showMessage(msg);
			refreshList();
		}
	}

	/**
	 * Empties the table and reloads the first page of 20 rows.
	 */
	private void refreshList() {
		tableLayout.clearData();
		tableLayout.clearData();
		tableLayout.postInvalidate();
		startPosition = 0;
		pageSize = 20;
		requestByFunction(functionId, true);
	}

	/**
	 * Turns a request id into its reply key by adding one, for example 12200 becomes "12201".
	 */
	public static String functionIdToKey(int functionId) {
		return String.valueOf(functionId + 1);
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// The search key opens the stock search screen, and the event still goes on to the parent
		// class.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			startScreen(SearchStockScreen.class);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Index 0 of each QueryCodeBuilder pair holds the column titles. Ids without an entry return
	 * null.
	 */
	public String[] getHeaderTitles(int functionId) {
		String[] titles;
		switch (functionId) {
		case 12190:
			titles = QueryCodeBuilder.loadColumnPair("")[0];
			break;
		case 12194:
			titles = QueryCodeBuilder.loadColumnPair("")[0];
			break;
		case 12198:
			titles = QueryCodeBuilder.loadColumnPair("")[0];
			break;
		case 12202:
			titles = QueryCodeBuilder.loadColumnPair("")[0];
			break;
		case 12206:
			titles = QueryCodeBuilder.loadColumnPair("")[0];
			break;
		case 12208:
			titles = QueryCodeBuilder.loadColumnPair("")[0];
			break;
		case 12210:
			titles = QueryCodeBuilder.loadColumnPair("")[0];
			break;

		case 12216:
			titles = QueryCodeBuilder.loadColumnPair("")[0];
			break;
		case 12214:
			titles = QueryCodeBuilder.loadColumnPair("")[0];
			break;
		case 12218:
			titles = QueryCodeBuilder.loadColumnPair("")[0];
			break;
		case 12220:
			titles = QueryCodeBuilder.loadColumnPair("")[0];
			break;
		case 12978:
			titles = QueryCodeBuilder.loadColumnPair("")[0];
			break;
		case 12248:
			titles = QueryCodeBuilder.loadColumnPair("")[0];
			break;
		case 12284:
			titles = QueryCodeBuilder.loadColumnPair("")[0];
			break;
		case 12286:
			titles = QueryCodeBuilder.loadColumnPair("")[0];
			break;
		case 12288:
			titles = QueryCodeBuilder.loadColumnPair("")[0];
			break;
		case 12290:
			titles = QueryCodeBuilder.loadColumnPair("")[0];
			break;
		case 12340:
			titles = QueryCodeBuilder.loadColumnPair("")[0];
			break;
		case 12402:
			titles = QueryCodeBuilder.loadColumnPair("")[0];
			break;
		case 12406:
			titles = QueryCodeBuilder.loadColumnPair("")[0];
			break;
		case 12410:
			titles = QueryCodeBuilder.loadColumnPair("")[0];
			break;
		case 12418:
			titles = QueryCodeBuilder.loadColumnPair("")[0];
			break;
		case 12328:
			titles = QueryCodeBuilder.loadColumnPair("")[0];
			break;
		default:
			titles = null;
			break;
		}
		return titles;
	}

	/**
	 * Index 1 of the same pairs holds the column keys, so titles and keys come from the same
	 * source for each id.
	 */
	public String[] getHeaderKeys(int functionId) {
		String[] keys;
		switch (functionId) {
		case 12190:
			keys = QueryCodeBuilder.loadColumnPair("")[1];
			break;
		case 12194:
			keys = QueryCodeBuilder.loadColumnPair("")[1];
			break;
		case 12198:
			keys = QueryCodeBuilder.loadColumnPair("")[1];
			break;
		case 12202:
			keys = QueryCodeBuilder.loadColumnPair("")[1];
			break;
		case 12206:
			keys = QueryCodeBuilder.loadColumnPair("")[1];
			break;
		case 12208:
			keys = QueryCodeBuilder.loadColumnPair("")[1];
			break;
		case 12210:
			keys = QueryCodeBuilder.loadColumnPair("")[1];
			break;

		case 12216:
			keys = QueryCodeBuilder.loadColumnPair("")[1];
			break;
		case 12214:
			keys = QueryCodeBuilder.loadColumnPair("")[1];
			break;
		case 12218:
			keys = QueryCodeBuilder.loadColumnPair("")[1];
			break;
		case 12220:
			keys = QueryCodeBuilder.loadColumnPair("")[1];
			break;
		case 12978:
			keys = QueryCodeBuilder.loadColumnPair("")[1];
			break;
		case 12248:
			keys = QueryCodeBuilder.loadColumnPair("")[1];
			break;
		case 12284:
			keys = QueryCodeBuilder.loadColumnPair("")[1];
			break;
		case 12286:
			keys = QueryCodeBuilder.loadColumnPair("")[1];
			break;
		case 12288:
			keys = QueryCodeBuilder.loadColumnPair("")[1];
			break;
		case 12290:
			keys = QueryCodeBuilder.loadColumnPair("")[1];
			break;
		case 12340:
			keys = QueryCodeBuilder.loadColumnPair("")[1];
			break;
		case 12402:
			keys = QueryCodeBuilder.loadColumnPair("")[1];
			break;
		case 12406:
			keys = QueryCodeBuilder.loadColumnPair("")[1];
			break;
		case 12410:
			keys = QueryCodeBuilder.loadColumnPair("")[1];
			break;
		case 12418:
			keys = QueryCodeBuilder.loadColumnPair("")[1];
			break;
		case 12328:
			keys = QueryCodeBuilder.loadColumnPair("")[1];
			break;
		default:
			keys = null;
			break;
		}
		return keys;
	}

	/**
	 * Replaces a null with a one-element array, so the table header and the row loops always have
	 * an array to work with.
	 */
	public String[] getHeaderTitlesOrDefault(int functionId){
		String[] titles = getHeaderTitles(functionId);
		return titles == null ? new String[]{""} : titles;
	}
	
	public String[] getHeaderKeysOrDefault(int functionId){
		String[] keys = getHeaderKeys(functionId);
		return keys == null ? new String[]{""} : keys;
	}
	
	/**
	 * Reapplies the theme to the header after the parent class has applied it.
	 */
	@Override
	protected void applyTheme(ScreenState s){
		super.applyTheme(s);
		header.refresh();
	}
}
