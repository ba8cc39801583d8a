/*
 * Shows the rows of one trade query, chosen by the integer "category" from the launching intent,
 * either as a paged TableLayoutGroup (AppConfig list mode 0) or as a ListView with a loading
 * footer (any other mode). init binds the views, then setupByCategory picks the title, column
 * headers, response field ids and which date, currency and code-search controls appear, and then
 * the first request is sent. requestData and requestByCode build a QueryResult from TradeSession
 * with category-specific fields, wrap it in a Packet and send it as a TradeRequest. handleResponse
 * parses only the reply to the latest request and appends rows either to the table or to the
 * rows/rowColors vectors that QueryAdapter renders. The paging state (pageOffset, pageSize,
 * totalCount, hasMore) is shared between the response handler and the load-more and scroll
 * listeners that ask for the next page.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.util.AppConfig;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

/**
 * Activity that also acts as its own header callback and header button listener.
 */
public class MarginQuery extends DelegateBaseActivity implements
		DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
	private DzhHeader header;

	/**
	 * Holds the most recently sent request. handleResponse drops any response whose request is not
	 * this one, so a late reply to an earlier query or page is ignored once a newer request has
	 * gone out.
	 */
	private TradeRequest request = null;
	private String title;
	/**
	 * Updated only when field 1289 of a response gives -1. It is then true when the last page came
	 * back full, and that is the only sign that another page exists.
	 */
	private boolean hasMore;
	private LinearLayout dateLayout;
	private LinearLayout startDateLayout;
	private LinearLayout endDateLayout;
	private LinearLayout listLayout;
	private LinearLayout currencyLayout;
	private Spinner currencySpinner;
	private TableLayoutGroup tableGroup;
	private TextView startDateText2;
	private Button queryButton;
	private TextView label1;
	private TextView label2;
	private TextView label3;
	private TextView label4;
	private TextView endDateText;
	private ListView listView;
	private ImageView emptyImage;
	private ImageView buySellImage;
	private RelativeLayout codeSearchLayout;
	private EditText codeEdit;
	private Button codeSearchButton;

	/**
	 * Start date parts with a 1-based month. startDateText holds the same date as yyyyMMdd digits
	 * for request field 1022. The end fields below mirror this for field 1023.
	 */
	private int startYear;
	private int startMonth;
	private int startDay;
	private String startDateText;
	private int endYear;
	private int endMonth;
	private int endDay;
	private String endDateStr;
	/**
	 * Table-mode paging: pageOffset is the row index sent as field 1206, and pageSize is the row
	 * count sent as field 1277. The first page and each refresh use 20 rows; later pages use 10.
	 */
	private int pageOffset;
	private int pageSize = 20;
	private String[] headerNames;
	private String[] fieldKeys;
	private LayoutInflater inflater;
	private QueryAdapter adapter;
	/**
	 * Parallel vectors for list mode: rows.get(i) holds the column texts of row i and
	 * rowColors.get(i) holds its text colour. The size of rows is also the offset for the next
	 * list request.
	 */
	private Vector<String[]> rows;
	private Vector<Integer> rowColors;
	/**
	 * Drives every branch below. It stays 0 when the intent has no extras, and then no switch case
	 * matches.
	 */
	private int category;
	/**
	 * Four captions that are copied into label1..label4 above the list in list mode.
	 */
	private String[] labels;
	private final String[] labelsOpen = { "", "", "", "" };
	private final String[] labelsDone = { "", "", "", "" };
	private final String[] labelsOrders = { "", "", "", "" };
	private final String[] labelsTrades = { "", "", "", "" };
	private final String[] labelsRepay = { "", "", "", "" };
	private final String[] labelsShares = { "", "", "", "" };
	private final String[] openHeaders = { "", "", "", "", "",
			"", "" };
	/**
	 * Response field ids read per column in list mode for 12138. Their order must match the seven
	 * slots that QueryAdapter.getView fills for this category.
	 */
	private final String[] openFieldIds = { "1037", "1039", "1041", "1048",
			"1040", "1047", "1043" };
	private final String[] doneHeaders = { "", "", "", "", "",
			"", "" };
	private final String[] doneKeys = { "stock_name", "entrust_time",
			"entrust_price", "business_price", "entrust_amount",
			"business_amount", "entrust_status" };
	private final String[] dealHeaders = { "", "", "", "", "" };
	/**
	 * List-mode field ids for 12142, filling the five slots of the deal item layout.
	 */
	private final String[] dealFieldIds = { "1037", "1046", "1048", "1047",
			"1049" };
	private final String[] dealKeys = { "stock_name", "business_time",
			"business_price", "business_amount", "business_balance" };
	private final String[] orderHeaders = { "", "", "", "", "",
			"", "" };
	/**
	 * List-mode field ids for 12144, filling seven slots like 12138.
	 */
	private final String[] orderFieldIds = { "1037", "1038", "1041", "1048",
			"1040", "1047", "1043" };
	private final String[] orderKeys = { "stock_name", "entrust_date",
			"entrust_price", "business_price", "entrust_amount",
			"business_amount", "entrust_status" };
	private final String[] tradeHeaders = { "", "", "", "", "" };
	/**
	 * List-mode field ids for 12146. Slot 4 is overwritten in handleResponse by the product of
	 * slots 2 and 3 (fields 1048 and 1047).
	 */
	private final String[] tradeFieldIds = { "1037", "1045", "1048", "1047",
			"1049" };
	private final String[] tradeKeys = { "stock_name", "business_time",
			"business_price", "occur_amount", "business_balance" };
	private final String[] repayHeaders = { "", "", "", "", "" };
	/**
	 * List-mode field ids for 12510, filling five slots.
	 */
	private final String[] repayFieldIds = { "1045", "1037", "1036", "1057",
			"1058" };
	private final String[] shareHeaders = { "", "", "stock_code",
			"start_no", "occur_amount" };
	private final String[] shareFieldIds = { "", "", "", "" };
	/**
	 * List-mode field ids for 12522, filling the four slots of its item layout.
	 */
	private final String[] shareFieldIdsAlt = { "1279", "1037", "1036",
			"1047" };

	private final String[] shareKeys = { "init_date", "", "stock_code",
			"occur_amount" };
	/**
	 * Stays -1 until a response arrives. After that it is field 1289 of the latest successful
	 * response, compared with row positions to decide whether more pages exist. If the server
	 * sends -1, the code falls back to the full-page test with hasMore.
	 */
	private int totalCount = -1;
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Spinner entries for category 12412. The selected position indexes back into this array to
	 * get the name passed to TradeSession.toCurrencyCode.
	 */
	public static final String[] currencyNames = { "", "", "" };

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_query_layout);

		// Order matters: setupByCategory uses the bound views, and in list mode it creates the
		// rows vectors and the adapter that the scroll listener and requestData read.
		bindViews();
		setupByCategory();
		bindListeners();
		requestData(true);
	}

	private void bindViews() {
		header = (DzhHeader) findViewById(R.id.addTitle);
		dateLayout = (LinearLayout) findViewById(R.id.ll_date);
		startDateLayout = (LinearLayout) findViewById(R.id.ll_start_date);
		endDateLayout = (LinearLayout) findViewById(R.id.ll_end_date);
		listLayout = (LinearLayout) findViewById(R.id.ll_table);
		currencyLayout = (LinearLayout) findViewById(R.id.ll_bz);
		currencySpinner = (Spinner) findViewById(R.id.sp_bz);
		tableGroup = (TableLayoutGroup) findViewById(R.id.ll_old_table);
		startDateText2 = (TextView) findViewById(R.id.tv_start_date);
		endDateText = (TextView) findViewById(R.id.tv_end_date);
		queryButton = (Button) findViewById(R.id.btn_query);
		label1 = (TextView) findViewById(R.id.tv_1);
		label2 = (TextView) findViewById(R.id.tv_2);
		label3 = (TextView) findViewById(R.id.tv_3);
		label4 = (TextView) findViewById(R.id.tv_4);
		listView = (ListView) findViewById(R.id.lv);
		emptyImage = (ImageView) findViewById(R.id.img_nothing);
		buySellImage = (ImageView) findViewById(R.id.img_buyorsell);
		codeSearchLayout = (RelativeLayout) findViewById(R.id.rl_codesearch);
		codeEdit = (EditText) findViewById(R.id.et_code);
		codeSearchButton = (Button) findViewById(R.id.btn_codesearch);
	}

	/**
	 * Prepares for a new query. Table mode returns to offset 0 with 20 rows and empties the table.
	 * List mode replaces the vectors, so the next requestData offset is 0, and removes then
	 * re-adds the footer so one copy is shown even after a response has removed it.
	 */
	private void resetList() {
		if (AppConfig.getListShowMode() == 0) {
			pageOffset = 0;
			pageSize = 20;
			tableGroup.clearData();
		} else {
			rows = new Vector<String[]>();
			rowColors = new Vector<Integer>();
			listView.removeFooterView(adapter.getFooterView());
			listView.addFooterView(adapter.getFooterView());
		}
	}

	/**
	 * Reads the category and sets up the title, columns and visible controls for it. The header
	 * and column choice must finish before the table header or list adapter is built at the end of
	 * this method.
	 */
	private void setupByCategory() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			category = bundle.getInt("category");
		}
		switch (category) {
		case 12138:
			title = "";
			buySellImage.setVisibility(View.INVISIBLE);
			labels = labelsOpen;
			headerNames = openHeaders;
			// For the six categories with local arrays, table mode replaces the built-in headers
			// with a header/field-id pair from QueryCodeBuilder, keyed by the category plus one
			// (12138 loads "12139"). list[0] holds the headers and list[1] the field ids. List
			// mode keeps the local field-id array.
			if (AppConfig.getListShowMode() == 0) {
				String[][] list = QueryCodeBuilder
						.loadColumnPair("12139");
				headerNames = list[0];
				fieldKeys = list[1];
			} else {
				fieldKeys = openFieldIds;
			}

			break;
		case 12142:
			title = "";
			buySellImage.setVisibility(View.INVISIBLE);
			labels = labelsDone;
			headerNames = dealHeaders;
			if (AppConfig.getListShowMode() == 0) {
				String[][] list = QueryCodeBuilder
						.loadColumnPair("12143");
				headerNames = list[0];
				fieldKeys = list[1];
			} else {
				fieldKeys = dealFieldIds;
			}

			break;
		case 12144:
			title = "";
			buySellImage.setVisibility(View.INVISIBLE);
			labels = labelsOrders;
			headerNames = orderHeaders;
			if (AppConfig.getListShowMode() == 0) {
				String[][] list = QueryCodeBuilder
						.loadColumnPair("12145");
				headerNames = list[0];
				fieldKeys = list[1];
			} else {
				fieldKeys = orderFieldIds;
			}

			break;
		case 12146:
			title = "";
			buySellImage.setVisibility(View.INVISIBLE);
			labels = labelsTrades;
			headerNames = tradeHeaders;
			if (AppConfig.getListShowMode() == 0) {
				String[][] list = QueryCodeBuilder
						.loadColumnPair("12147");
				headerNames = list[0];
				fieldKeys = list[1];
			} else {
				fieldKeys = tradeFieldIds;
			}

			break;
		case 12510:
			title = "";
			buySellImage.setVisibility(View.GONE);
			labels = labelsRepay;
			headerNames = repayHeaders;
			if (AppConfig.getListShowMode() == 0) {
				String[][] list = QueryCodeBuilder
						.loadColumnPair("12511");
				headerNames = list[0];
				fieldKeys = list[1];
			} else {
				fieldKeys = repayFieldIds;
			}

			break;
		case 12522:
			title = "";
			buySellImage.setVisibility(View.GONE);
			labels = labelsShares;
			headerNames = shareFieldIds;
			if (AppConfig.getListShowMode() == 0) {
				String[][] list = QueryCodeBuilder
						.loadColumnPair("12523");
				headerNames = list[0];
				fieldKeys = list[1];
			} else {
				fieldKeys = shareFieldIdsAlt;
			}

			break;
		// The remaining categories load their column pair in both modes, again keyed by category
		// plus one. With no dedicated item layout, list mode shows them through the header: value
		// fallback in QueryAdapter.getView.
		case 12028:
			title = "\u672a\u507f\u8fd8\u878d\u8d44\u8d1f\u503a";
			buySellImage.setVisibility(View.GONE);
			String[][] list = QueryCodeBuilder
					.loadColumnPair("12029");
			headerNames = list[0];
			fieldKeys = list[1];
			break;
		case 12126:
			title = "\u672a\u507f\u8fd8\u878d\u8d44\u8d1f\u503a";
			buySellImage.setVisibility(View.GONE);
			String[][] list2 = QueryCodeBuilder
					.loadColumnPair("12127");
			headerNames = list2[0];
			fieldKeys = list2[1];
			break;
		case 12322:
			title = "\u5df2\u507f\u8fd8\u878d\u8d44\u8d1f\u503a";
			buySellImage.setVisibility(View.GONE);
			String[][] list3 = QueryCodeBuilder
					.loadColumnPair("12323");
			headerNames = list3[0];
			fieldKeys = list3[1];
			break;
		case 12324:
			title = "\u5df2\u507f\u8fd8\u878d\u5238\u8d1f\u503a";
			buySellImage.setVisibility(View.GONE);
			String[][] list4 = QueryCodeBuilder
					.loadColumnPair("12325");
			headerNames = list4[0];
			fieldKeys = list4[1];
			break;
		case 12412:
			title = "";
			buySellImage.setVisibility(View.GONE);
			String[][] list5 = QueryCodeBuilder
					.loadColumnPair("12413");
			headerNames = list5[0];
			fieldKeys = list5[1];
			break;
		case 12148:
			title = "";
			buySellImage.setVisibility(View.GONE);
			String[][] list6 = QueryCodeBuilder
					.loadColumnPair("12149");
			headerNames = list6[0];
			fieldKeys = list6[1];
			break;
		case 12152:
			title = "";
			buySellImage.setVisibility(View.GONE);
			String[][] list7 = QueryCodeBuilder
					.loadColumnPair("12153");
			headerNames = list7[0];
			fieldKeys = list7[1];
			break;
		case 12154:
			title = "";
			buySellImage.setVisibility(View.GONE);
			String[][] list8 = QueryCodeBuilder
					.loadColumnPair("12155");
			headerNames = list8[0];
			fieldKeys = list8[1];
			break;
		}

		// configureHeader copies the title field into the header config, so the switch above
		// assigns title before the header is set up with this activity as its callback.
		header.setup(this, this);
		// These are the same categories whose requests in requestData send the date range as
		// fields 1022 and 1023. The date fields are therefore initialised only where they are
		// sent.
		if ((category == 12146) || (category == 12144)
				|| (category == 12510) || (category == 12522)
				|| (category == 12148) || (category == 12412)
				|| (category == 12322) || (category == 12324)) {
			this.dateLayout.setVisibility(View.VISIBLE);
			// TradeSession dates are read as yyyyMMdd: characters 0-3 give the year, 4-5 the month
			// and 6-7 the day. parseInt drops leading zeros, so a month of "05" is shown as 5 in
			// the year-month-day label.
			this.startDateText = TradeSession.getStartDate();
			this.startYear = Integer.parseInt(this.startDateText
					.substring(0, 4));
			this.startMonth = Integer.parseInt(this.startDateText.substring(
					4, 6));
			this.startDay = Integer.parseInt(this.startDateText.substring(
					6, 8));
			this.startDateText2.setText(this.startYear + "-"
					+ this.startMonth + "-" + this.startDay);
			this.endDateStr = TradeSession.getCurrentDate();
			this.endYear = Integer.parseInt(this.endDateStr.substring(0, 4));
			this.endMonth = Integer.parseInt(this.endDateStr.substring(4, 6));
			this.endDay = Integer.parseInt(this.endDateStr.substring(6, 8));
			this.endDateText.setText(this.endYear + "-" + this.endMonth
					+ "-" + this.endDay);
		} else {
			this.dateLayout.setVisibility(View.GONE);
		}
		// For 12412 the currency picker appears only when loginAccount is "1". This matches
		// requestData, which reads the spinner only in that case and otherwise sends "9".
		if(category == 12412){
			if(TradeLoginInfo.loginAccount.equals("0")){
				currencyLayout.setVisibility(View.GONE);
			}else if(TradeLoginInfo.loginAccount.equals("1")){
				currencyLayout.setVisibility(View.VISIBLE);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item,
						currencyNames);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				currencySpinner.setAdapter(adapter);
			}
		}
		// Only 12152 and 12154 show the code search, and requestByCode adds fields only for these
		// two.
		if ((category == 12154) || (category == 12152)) {
			codeSearchLayout.setVisibility(View.VISIBLE);
		}

		// mode 0 shows a table, otherwise a list with a footer view
		if (AppConfig.getListShowMode() == 0) {
			tableGroup.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);

			// Fallback for a category with no column pair, such as 0. One blank column lets
			// setHeaderColumn and the per-column loops in handleResponse run on arrays of length
			// one.
			if (headerNames == null || fieldKeys == null) {
				headerNames = new String[] { "" };
				fieldKeys = new String[] { "" };
			}

			tableGroup.setHeaderColumn(headerNames);
			tableGroup.setPullDownLoading(false);
			tableGroup.setColumnClickable(null);
			tableGroup.setContinuousLoading(true);
			tableGroup
					.setHeaderBackgroundColor(getResources().getColor(
							R.color.white));
			tableGroup.setHeaderDivideDrawable(getResources().getDrawable(
					R.drawable.list_trade_division));
			tableGroup.setDrawHeaderSeparateLine(false);
			tableGroup.setHeaderTextColor(getResources().getColor(
					R.color.gray));
			tableGroup.setHeaderFontSize(getResources().getDimension(
					R.dimen.font_smaller));
			tableGroup.setHeaderHeight((int) getResources().getDimension(
					R.dimen.dip30));

			tableGroup.setLeftPadding(25);
			tableGroup.setListDivideDrawable(getResources().getDrawable(
					R.drawable.list_trade_division));
			tableGroup.setRowHighLightBackgroudDrawable(getResources()
					.getDrawable(R.drawable.highlight_pressed_trade));
			tableGroup.setStockNameColor(getResources().getColor(
					R.color.list_header_text_color));
			tableGroup.setFirstColumnColorDifferent(true);
			tableGroup.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {

				@Override
				public void onLoadMore(int pageIndex) {
					// With no server total, the next page is fetched only if the last response was
					// full. With a total, pageIndex is compared with it: for a total of 30,
					// pageIndex 30 ends loading, while pageIndex 20 asks for 10 rows starting at
					// 20.
					if (totalCount == -1) {
						if (hasMore) {
							pageSize = 10;
							pageOffset = pageIndex;
							requestData(false);
						} else {
							tableGroup.finishLoading();
						}
					} else {
						if (pageIndex >= totalCount) {
							tableGroup.finishLoading();
						} else {
							pageSize = 10;
							pageOffset = pageIndex;
							requestData(false);
						}
					}
				}

				@Override
				public void onRefresh() {
					// A refresh reloads from the first row with the initial 20-row size. It also
					// passes false as the dialog argument to sendRequest.
					pageSize = 20;
					pageOffset = 0;
					requestData(false);
				}
			});

			tableGroup.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {

				@Override
				public void onColumnClick(int col) {
				}

				@Override
				public void onRowClick(TableLayoutGroup.TableRow2 row, int col) {
				}

				@Override
				public void onRowSelected(TableLayoutGroup.TableRow2 row) {
				}
			});
		} else {
			tableGroup.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);
			// List mode shows the four captions only when the category set a label array.
			if (labels != null) {
				label1.setText(labels[0]);
				label2.setText(labels[1]);
				label3.setText(labels[2]);
				label4.setText(labels[3]);
			}
			rows = new Vector<String[]>();
			rowColors = new Vector<Integer>();
			// inflater must be set before the adapter is built, because QueryAdapter inflates its
			// footerView with it in a field initialiser.
			inflater = LayoutInflater.from(this);
			adapter = new QueryAdapter(category);
			listView.addFooterView(adapter.getFooterView());
			listView.setAdapter(adapter);
			emptyImage.setVisibility(View.GONE);
		}
	}

	private void bindListeners() {
		ButtonClickListener listener = new ButtonClickListener();
		queryButton.setOnClickListener(listener);
		startDateLayout.setOnClickListener(listener);
		endDateLayout.setOnClickListener(listener);
		codeSearchButton.setOnClickListener(listener);

		// Scroll-driven paging is installed only for list mode 1. Table mode pages through the
		// onLoadMore callback set up in setupByCategory.
		if (AppConfig.getListShowMode() == 1) {
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				// loads the next page once the list stops at its last row
				@Override
				public void onScrollStateChanged(AbsListView arg0, int arg1) {
					// Fires only when scrolling stops with the last item visible;
					// AbsListView.getCount includes the footer. With a total: 40 rows plus the
					// footer give a count of 41 and a last visible position of 40. Since 41 < 45
					// for a total of 45, the next 20 rows are requested from offset 40.
					// adapter.getOffset holds that total.
					if (arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						if (totalCount == -1) {
							if ((arg0.getLastVisiblePosition() == arg0
									.getCount() - 1)
									&& hasMore) {
								requestData(false);
							}
						} else {
							if (arg0.getLastVisiblePosition() == arg0.getCount() - 1
									&& (arg0.getLastVisiblePosition() + 1) < adapter
											.getOffset()) {
								requestData(false);
							}
						}
					}

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
		}
	}

	/**
	 * Routes clicks from the query button, the code search button and both date rows by view id.
	 */
	class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_query) {
				resetList();
				requestData(true);
			} else if (id == R.id.btn_codesearch) {
				// Codes shorter than six characters only raise a toast and send nothing. Longer
				// codes reset the list and query that code.
				if (codeEdit.getText().toString().length() < 6) {
					showToast("");
				} else {
					resetList();
					requestByCode(codeEdit.getText().toString());
				}
			} else if (id == R.id.ll_start_date) {
				// DatePickerDialog months are 0-based, so the stored 1-based month is reduced by
				// one here and the listener adds one back.
				new DatePickerDialog(MarginQuery.this,
						DatePickerDialog.THEME_HOLO_LIGHT,
						startDateListener, startYear, startMonth - 1, startDay)
						.show();
			} else if (id == R.id.ll_end_date) {
				new DatePickerDialog(MarginQuery.this,
						DatePickerDialog.THEME_HOLO_LIGHT,
						endDateListener, endYear, endMonth - 1, endDay).show();
			}
		}
	}

	private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			startYear = year;
			startMonth = month + 1;
			startDay = day;
			startDateText2.setText(new StringBuilder().append(startYear)
					.append("-").append(startMonth).append("-").append(startDay));
			// Rebuilds the yyyyMMdd digits arithmetically: year*10000 + month*100 + day. For
			// example, month 3 and day 7 add 307, which gives the zero-padded "0307" tail after a
			// four-digit year. The new date is used only by the next request.
			startDateText = "" + (startYear * 10000 + startMonth * 100 + startDay);
		}
	};

	private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			endYear = year;
			endMonth = month + 1;
			endDay = day;
			endDateText.setText(new StringBuilder().append(endYear).append("-")
					.append(endMonth).append("-").append(endDay));
			// Same yyyyMMdd rebuild for the end date used as field 1023.
			endDateStr = "" + (endYear * 10000 + endMonth * 100 + endDay);
		}

	};

	/**
	 * Sends nothing unless TradeSession reports a login. The offset and size come from
	 * pageOffset/pageSize in table mode. In list mode they are the number of rows already held and
	 * a fixed 20, so each list request continues after the last row received.
	 */
	private void requestData(boolean dialog) {
		if (TradeSession.isLoggedIn()) {
			int offset = 0;
			int size = 0;
			if (AppConfig.getListShowMode() == 0) {
				offset = pageOffset;
				size = pageSize;
			} else {
				offset = rows.size();
				size = 20;
			}

			// The query is created under the category number as text. The switch then adds the
			// fields that category needs; an unmatched category sends only what createQuery sets.
			QueryResult query = TradeSession
					.createQuery(new StringBuilder().append(category)
							.toString());
			switch (category) {
			case 12510:
				query.put("1022", startDateText).put("1023", endDateStr)
						.put("1206", offset).put("1277", size);
				break;
			case 12138:
				query.put("1206", offset).put("1277", size).put("1036", "")
						.put("1026", "2");
				break;
			case 12142:
				query.put("1206", offset).put("1277", size).put("1036", "")
						.put("1026", "2").put("1217", 1);
				break;
			case 12144:
				query.put("1022", startDateText).put("1023", endDateStr)
						.put("1206", offset).put("1277", size);
				break;
			case 12146:
				query.put("1022", startDateText).put("1023", endDateStr)
						.put("1206", offset).put("1277", size);
				break;
			case 12522:
				query.put("1022", startDateText).put("1023", endDateStr)
						.put("1206", offset).put("1277", size);
				break;
			case 12028:
				query.put("1206", offset).put("1277", size).put("1019", "")
						.put("1036", "");
				break;
			case 12126:
				query.put("1206", offset).put("1277", size).put("1028", "0");
				break;
			case 12322:
				query.put("1022", startDateText).put("1023", endDateStr)
						.put("1036", "").put("1206", offset).put("1277", size);
				break;
			case 12324:
				query.put("1022", startDateText).put("1023", endDateStr)
						.put("1036", "").put("1206", offset).put("1277", size);
				break;
			case 12412:
				// Sent as field 1028. It is "9" unless loginAccount is "1", in which case the
				// spinner's name is mapped through toCurrencyCode.
				String currency = "9";
				if(TradeLoginInfo.loginAccount.equals("1")){
					int pos = currencySpinner.getSelectedItemPosition();
					currency = TradeSession.toCurrencyCode(currencyNames[pos]);
				}
				query.put("1022", startDateText).put("1023", endDateStr)
						.put("1206", offset).put("1277", size)
						.put("1028", currency + "");
				break;
			case 12148:
				query.put("1022", startDateText).put("1023", endDateStr)
						.put("1206", offset).put("1277", size)
						.put("1028", 0);
				break;
			case 12152:
				query.put("1206", offset).put("1277", size);
				break;
			case 12154:
				query.put("1206", offset).put("1277", size);
				break;
			}
			// The request is kept in the field so handleResponse can recognise the reply to this
			// request.
			Packet outPcks[] = { new Packet(query.build()) };

			request = new TradeRequest(outPcks);
			registRequestListener(request);
			sendRequest(request, dialog);
		}
	}

	/**
	 * Asks for a single row (offset 0, size 1) matching the code in field 1036, always with the
	 * dialog flag true. Paging fields are not touched; the caller resets the list first.
	 */
	private void requestByCode(String code) {
		if (TradeSession.isLoggedIn()) {
			QueryResult query = TradeSession
					.createQuery(new StringBuilder().append(category)
							.toString());
			switch (category) {
			case 12152:
				query.put("1036", code).put("1206", 0).put("1277", 1);
				break;
			case 12154:
				query.put("1036", code).put("1206", 0).put("1277", 1);
				break;
			}
			Packet[] outPcks = { new Packet(query.build()) };

			request = new TradeRequest(outPcks);
			registRequestListener(request);
			sendRequest(request, true);
		}
	}

	@Override
	public void handleResponse(Request2 r, Response2 response) {
		super.handleResponse(r, response);
		// Only the reply to the latest request is processed. super.handleResponse runs for every
		// response.
		if ((response != null) && (r == request)) {
			TradeResponse resp = (TradeResponse) response;
			Packet packet = resp.getPacket();
			// Processing continues only when showFailToastIfNull returns true.
			if (Packet.showFailToastIfNull(packet, this)) {

				QueryResult qr = QueryResult.parse(packet.getData());

				// A failed query shows the server message in a centred toast and leaves the rows
				// already shown unchanged.
				if (!qr.isSuccess()) {
					Toast toast = Toast.makeText(this, qr.getMessage(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {

					int count = qr.getRowCount();
					// Overwritten on every successful response, so the paging listeners always see
					// the latest total.
					totalCount = qr.getInt("1289");
					// Without a total, a full page means more may follow. In table mode, a
					// pageSize of 10 with 10 rows returned sets hasMore, while 7 rows clears it.
					// List mode compares with 20, its fixed request size.
					if (totalCount == -1) {
						if (AppConfig.getListShowMode() == 0) {
							if (count == pageSize) {
								hasMore = true;
							} else {
								hasMore = false;
							}
						} else {
							if (count == 20) {
								hasMore = true;
							} else {
								hasMore = false;
							}
						}
					}
					if (AppConfig.getListShowMode() == 0) {
						int realRows = qr.getRowCount();
						// The no-record background appears only when this page is empty and the
						// table holds nothing yet. An empty later page leaves earlier rows shown.
						if ((realRows == 0)
								&& (tableGroup.getDataModel().size() == 0)) {
							tableGroup
									.setBackgroundResource(R.drawable.norecord);
						} else {
							tableGroup
									.setBackgroundColor(getResources()
											.getColor(R.color.white));
							if (realRows > 0) {
								List<TableLayoutGroup.TableRow2> rowList = new ArrayList<TableLayoutGroup.TableRow2>();
								for (int i = 0; i < realRows; i++) {
									TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
									// One cell per header. fieldKeys comes from the same pair as
									// headerNames and must have at least as many entries.
									String[] columns = new String[headerNames.length];
									int[] colors = new int[headerNames.length];
									for (int j = 0; j < headerNames.length; j++) {
										// Any exception while reading or trimming a cell turns
										// that cell into "--".
										try {
											columns[j] = qr.getString(i,
													fieldKeys[j]).trim();
											if (columns[j] == null) {
												columns[j] = "--";
											}
										} catch (Exception e) {
											columns[j] = "--";
										}
										// Row colour comes from field 1026. Null gives opaque
										// black (-16777216 is 0xFF000000), "0" gives opaque red
										// (-65536 is 0xFFFF0000), and any other value gives the
										// bule_color resource. Every cell of the row gets the same
										// colour.
										String buyOrSell = qr.getString(i,
												"1026");
										int color = -16777216;
										if (buyOrSell == null) {
											color = -16777216;
										} else if (buyOrSell.equals("0")) {
											color = -65536;
										} else {
											color = getResources().getColor(
													R.color.bule_color);
										}
										// formatValue runs after the "--" substitution and is
										// keyed by the column's field id.
										columns[j] =
												TradeSession.formatValue(fieldKeys[j], columns[j]);
										colors[j] = color;
									}
									row.values = columns;
									row.colors = colors;
									rowList.add(row);
								}
								// pageOffset tells the table at which row index the new rows
								// begin.
								tableGroup.refreshData(rowList, pageOffset);
							}
						}
					} else {

						// The adapter's offset stores the server total that the scroll listener
						// compares against.
						adapter.setOffset(totalCount);
						// If nothing has ever arrived, the empty image replaces the list and the
						// footer is removed, so no further scroll requests show the loading
						// footer.
						if (count == 0 && rows.size() == 0) {
							emptyImage.setVisibility(View.VISIBLE);
							listView.removeFooterView(adapter.getFooterView());
						} else {
							emptyImage.setVisibility(View.INVISIBLE);
							// The footer goes once the rows held plus this page reach the total:
							// for a total of 45, 40 + 5 >= 45 removes it.
							if (rows.size() + count >= totalCount) {
								listView.removeFooterView(adapter
										.getFooterView());
							}
							if (count > 0) {
								for (int i = 0; i < count; i++) {
									String[] columns = new String[fieldKeys.length];
									for (int j = 0; j < fieldKeys.length; j++) {
										// In list mode a missing value becomes an empty string,
										// unlike the "--" used in table mode.
										columns[j] = qr.getString(i,
												fieldKeys[j]) == null ? ""
												: qr.getString(i,
														fieldKeys[j]);
									}
									String buyOrSell = qr.getString(i, "1026");
									int color = 0;
									// Only "0" gives red. Null or any other value gives
									// bule_color, and getView uses the red value to choose the buy
									// icon.
									if (buyOrSell != null
											&& buyOrSell.equals("0")) {
										color = -65536;
									} else {
										color = getResources().getColor(
												R.color.bule_color);
									}
									// For 12146, slot 4 is replaced by slot 2 times slot 3 rounded
									// to two decimals, for example "10.5" and "3" give "31.50".
									if (category == 12146) {
										columns[4] = multiplyScaled(
												columns[2], columns[3])
												.toString();
									}
									rows.add(columns);
									rowColors.add(new Integer(color));
								}
							}
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	/**
	 * Renders the outer rows/rowColors vectors. The category is fixed per adapter, so every
	 * recycled convertView has the layout and holder type of the branch that created it.
	 */
	class QueryAdapter extends BaseAdapter {
		/**
		 * Holds the server total from handleResponse, not a row position.
		 */
		private int offset = 0;
		private View footerView = inflater
				.inflate(R.layout.trade_list_footer, null);
		private int category;

		public QueryAdapter(int category) {
			this.category = category;
		}

		public View getFooterView() {
			return footerView;
		}

		public void setOffset(int offset) {
			this.offset = offset;
		}

		public int getOffset() {
			return offset;
		}

		public int getCount() {
			return rows.size();
		}

		public Object getItem(int position) {
			return rows.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Seven-column item with a buy/sell icon for 12138 and 12144. The holder is cached in
			// the view tag, so findViewById runs only when a row view is first inflated.
			if (category == 12138 || category == 12144) {
				EntrustItemHolder holder = null;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.trade_query_wt_item,
							null);
					holder = new EntrustItemHolder();
					holder.text1 = (TextView) convertView.findViewById(R.id.tv_1);
					holder.text2 = (TextView) convertView.findViewById(R.id.tv_2);
					holder.text3 = (TextView) convertView.findViewById(R.id.tv_3);
					holder.text4 = (TextView) convertView.findViewById(R.id.tv_4);
					holder.text5 = (TextView) convertView.findViewById(R.id.tv_5);
					holder.text6 = (TextView) convertView.findViewById(R.id.tv_6);
					holder.text7 = (TextView) convertView.findViewById(R.id.tv_7);
					holder.image = (ImageView) 
									convertView.findViewById(R.id.img_buyorsell);
					convertView.setTag(holder);
				} else {
					holder = (EntrustItemHolder) convertView.getTag();
				}

				holder.text1.setText(rows.get(position)[0]);
				holder.text2.setText(rows.get(position)[1]);
				holder.text3.setText(rows.get(position)[2]);
				holder.text4.setText(rows.get(position)[3]);
				holder.text5.setText(rows.get(position)[4]);
				holder.text6.setText(rows.get(position)[5]);
				holder.text7.setText(rows.get(position)[6]);
				holder.text1.setTextColor(rowColors.get(position).intValue());
				holder.text2.setTextColor(rowColors.get(position).intValue());
				holder.text3.setTextColor(rowColors.get(position).intValue());
				holder.text4.setTextColor(rowColors.get(position).intValue());
				holder.text5.setTextColor(rowColors.get(position).intValue());
				holder.text6.setTextColor(rowColors.get(position).intValue());
				holder.text7.setTextColor(rowColors.get(position).intValue());
				// Rows coloured opaque red (field 1026 equal to "0") get the buy icon; all others
				// get the sell icon.
				if (rowColors.get(position).intValue() == -65536) {
					holder.image
							.setBackgroundResource(R.drawable.wt_buy_small);
				} else {

					holder.image
							.setBackgroundResource(R.drawable.wt_sell_small);
				}

			} else if (category == 12142 || category == 12146) {
				DealItemHolder holder = null;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.trade_query_cj_item,
							null);
					holder = new DealItemHolder();
					holder.text1 = (TextView) convertView.findViewById(R.id.tv_1);
					holder.text2 = (TextView) convertView.findViewById(R.id.tv_2);
					holder.text3 = (TextView) convertView.findViewById(R.id.tv_3);
					holder.text4 = (TextView) convertView.findViewById(R.id.tv_4);
					holder.text5 = (TextView) convertView.findViewById(R.id.tv_5);
					holder.image = (ImageView) convertView
							.findViewById(R.id.img_buyorsell);
					convertView.setTag(holder);
				} else {
					holder = (DealItemHolder) convertView.getTag();
				}
				holder.text1.setText(rows.get(position)[0]);
				holder.text2.setText(rows.get(position)[1]);
				holder.text3.setText(rows.get(position)[2]);
				holder.text4.setText(rows.get(position)[3]);
				holder.text5.setText(rows.get(position)[4]);
				holder.text1.setTextColor(rowColors.get(position).intValue());
				holder.text2.setTextColor(rowColors.get(position).intValue());
				holder.text3.setTextColor(rowColors.get(position).intValue());
				holder.text4.setTextColor(rowColors.get(position).intValue());
				holder.text5.setTextColor(rowColors.get(position).intValue());
				if (rowColors.get(position).intValue() == -65536) {
					holder.image
							.setBackgroundResource(R.drawable.wt_buy_small);
				} else {
					holder.image
							.setBackgroundResource(R.drawable.wt_sell_small);
				}

			} else if (category == 12510) {
				ShareItemHolder holder = null;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.trade_query_xgps_item,
							null);
					holder = new ShareItemHolder();
					holder.text1 = (TextView) convertView.findViewById(R.id.tv_1);
					holder.text2 = (TextView) convertView.findViewById(R.id.tv_2);
					holder.text3 = (TextView) convertView.findViewById(R.id.tv_3);
					holder.text4 = (TextView) convertView.findViewById(R.id.tv_4);
					holder.text5 = (TextView) convertView.findViewById(R.id.tv_5);
					convertView.setTag(holder);
				} else {
					holder = (ShareItemHolder) convertView.getTag();
				}
				holder.text1.setText(rows.get(position)[0]);
				holder.text2.setText(rows.get(position)[1]);
				holder.text3.setText(rows.get(position)[2]);
				holder.text4.setText(rows.get(position)[3]);
				holder.text5.setText(rows.get(position)[4]);

			} else if (category == 12522) {
				RepayItemHolder holder = null;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.trade_query_xgzq_item,
							null);
					holder = new RepayItemHolder();
					holder.text1 = (TextView) convertView.findViewById(R.id.tv_1);
					holder.text2 = (TextView) convertView.findViewById(R.id.tv_2);
					holder.text3 = (TextView) convertView.findViewById(R.id.tv_3);
					holder.text4 = (TextView) convertView.findViewById(R.id.tv_4);
					convertView.setTag(holder);
				} else {
					holder = (RepayItemHolder) convertView.getTag();
				}
				holder.text1.setText(rows.get(position)[0]);
				holder.text2.setText(rows.get(position)[1]);
				holder.text3.setText(rows.get(position)[2]);
				holder.text4.setText(rows.get(position)[3]);
			} else {
				// the other categories have no item layout: each column under its header
				if (convertView == null) {
					convertView = new TextView(MarginQuery.this);
				}
				StringBuilder text = new StringBuilder();
				// Stops at the shorter of the row and the header list. Each pair becomes "header:
				// value" on its own line.
				for (int j = 0; j < rows.get(position).length && j < headerNames.length; j++) {
					text.append(j == 0 ? "" : "\n").append(headerNames[j]).append(": ").append(rows.get(position)[j]);
				}
				((TextView) convertView).setText(text.toString());
			}

			return convertView;
		}
	}

	/**
	 * View holders kept in the convertView tag so the child views are looked up once per inflated
	 * row.
	 */
	private class EntrustItemHolder {
		TextView text1;
		TextView text2;
		TextView text3;
		TextView text4;
		TextView text5;
		TextView text6;
		TextView text7;
		ImageView image;

	}

	private class DealItemHolder {
		TextView text1;
		TextView text2;
		TextView text3;
		TextView text4;
		TextView text5;
		ImageView image;

	}

	private class RepayItemHolder {
		TextView text1;
		TextView text2;
		TextView text3;
		TextView text4;
	}

	private class ShareItemHolder {
		TextView text1;
		TextView text2;
		TextView text3;
		TextView text4;
		TextView text5;
	}

	/**
	 * Exact product rounded to two decimals with ROUND_UP, which rounds away from zero: 1.231
	 * times 1 gives 1.24. new BigDecimal throws NumberFormatException for text that is not a
	 * number.
	 */
	public BigDecimal multiplyScaled(String a, String b) {
		return new BigDecimal(a).multiply(new BigDecimal(b)).setScale(2,
				BigDecimal.ROUND_UP);
	}

	@Override
	public boolean onHeaderButtonClick(View item) {
		// The header item's tag must be an Integer. Tag 0 closes the screen, and every tag reports
		// the click as handled.
		int sign = ((Integer) item.getTag()).intValue();
		switch (sign) {
		case 0:
			finish();
			return true;
		}
		return true;
	}

	@Override
	public void configureHeader(Context ctx, final DzhHeader.HeaderConfig hdr) {
		// Passes the title chosen in setupByCategory and registers this activity for header button
		// clicks.
		hdr.style = 40;
		hdr.listener = this;
		hdr.title = title;
	}

	@Override
	public void setHeader(DzhHeader hdr) {
		// Replaces the header found in bindViews with the one the header hands back.
		this.header = hdr;
	}

	@Override
	protected void applyTheme(ScreenState screenState) {
		super.applyTheme(screenState);
		// Redraws the header after the base class applies the new screen state.
		header.refresh();
	}
}
