/*
 * Shows one category of fund trade records in a paged table, with an optional date range for the
 * history categories. The category comes from the launching intent. initViews uses it to choose
 * the header title, the column names and codes, and whether the date row is shown. sendQuery
 * builds a request from the category, the paging fields and the dates, and handleResponse turns
 * each returned row into a TableRow2 added at pageOffset. The paging fields pageOffset, pageSize,
 * hasMoreData and canGetMoneyText are shared by the load-more listener, the query button and the
 * response handler, so all of them must agree on these values.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.android.dazhihui.ui.delegate.screen.TradeText;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.DzhHeader.HeaderCallback;
import com.android.dazhihui.ui.widget.DzhHeader.HeaderConfig;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.TableLayoutGroup.TableRow2;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

// 分级基金查询
public class StructuredFundQuery extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, HeaderCallback {
	/**
	 * Holds the most recent request; handleResponse compares by identity, so replies to earlier
	 * requests are ignored.
	 */
	private TradeRequest queryRequest;
	private TableLayoutGroup tableGroup;
	/**
	 * Row offset of the page being requested; it is also the position that refreshData places the
	 * returned rows at.
	 */
	private int pageOffset;
	/**
	 * Rows per request: resetPaging and refresh set 20, load-more sets 10, and handleResponse
	 * compares the returned row count against it.
	 */
	private int pageSize;
	private DzhHeader header;
	private String headerTitle;
	/**
	 * Category code from the intent extras, 0 when no extras are passed; it picks the columns, the
	 * request fields and the date range.
	 */
	private int category;
	private final String[] columnLabels0 = { "", "", "", "" };
	private final String[] columnLabels1 = { "", "", "",
			"" };
	private final String[] columnLabels2 = { "", "", "", "" };
	private final String[] columnLabels3 = { "", "", "", "" };
	private final String[] columnLabels4 = { "", "", "",
			"" };
	private final String[] columnLabels5 = { "", "", "", "" };
	private final String[] columnLabels6 = { "", "", "", "", "", "", "" };
	private final String[] columnLabels7 = { "", "", "", "", "", "", "" };
	private final String[] columnLabels8 = { "", "", "", "", "" };
	private final String[] columnLabels9 = { "", "", "", "", "" };
	private final String[] columnLabels10 = { "", "", "", "", "", "", "" };
	private final String[] columnLabels11 = { "", "", "", "", "", "", "" };
	private final String[] columnLabels12 = { "", "", "", "", "" };
	private final String[] columnLabels13 = { "", "", "", "", "" };
	/**
	 * Parallel arrays: entry j of the names is the column header and entry j of the codes is the
	 * field read from each result row.
	 */
	private String[] headerNames;// 列的名称
	private String[] headerCodes;// 列的代码
	private LinearLayout dateRangeLayout;
	private LinearLayout startDateLayout;
	private LinearLayout endDateLayout;
	private TextView startDateText;
	private TextView endDateText;
	private Button queryButton;
	private ImageView emptyImage;
	/**
	 * Consulted only while canGetMoneyText is -1; it is true when the last page came back full.
	 */
	private boolean hasMoreData;
	private int startYear;
	private int startMonth;
	private int startDay;
	/**
	 * Kept as an eight-digit yyyyMMdd string, because initViews cuts it at positions 4, 6 and 8
	 * and sendQuery sends it unchanged.
	 */
	private String startDateValue;
	private int endYear;
	private int endMonth;
	private int endDay;
	private String endDateValue;
	/**
	 * -1 means the total is unknown, so load-more relies on hasMoreData; any other value stops
	 * loading once the offset reaches it.
	 */
	private int canGetMoneyText = -1; // 总共取了多少条
	private LinearLayout listContainer;
	private TextView tvLabel1;
	private TextView tvLabel2;
	private TextView tvLabel3;
	private TextView tvLabel4;
	private ImageView buyOrSellImage;
	private ListView listView;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// The layout must be set before findViews, or every findViewById would return null.
		setContentView(R.layout.trade_query_layout);
		findViews();
		initViews();
		registerListeners();
		// The first page is requested as soon as the views and listeners are ready.
		sendQuery(true);
	}

	private void findViews() {
		header = (DzhHeader) findViewById(R.id.addTitle);
		dateRangeLayout = (LinearLayout) findViewById(R.id.ll_date);
		startDateLayout = (LinearLayout) findViewById(R.id.ll_start_date);
		endDateLayout = (LinearLayout) findViewById(R.id.ll_end_date);
		listContainer = (LinearLayout) findViewById(R.id.ll_table);
		tableGroup = (TableLayoutGroup) findViewById(R.id.ll_old_table);
		startDateText = (TextView) findViewById(R.id.tv_start_date);
		endDateText = (TextView) findViewById(R.id.tv_end_date);
		queryButton = (Button) findViewById(R.id.btn_query);
		tvLabel1 = (TextView) findViewById(R.id.tv_1);
		tvLabel2 = (TextView) findViewById(R.id.tv_2);
		tvLabel3 = (TextView) findViewById(R.id.tv_3);
		tvLabel4 = (TextView) findViewById(R.id.tv_4);
		listView = (ListView) findViewById(R.id.lv);
		emptyImage = (ImageView) findViewById(R.id.img_nothing);
		buyOrSellImage = (ImageView) findViewById(R.id.img_buyorsell);
	}

	// 重新从第一页开始查询
	private void resetPaging() {
		// Clearing the table together with offset 0 makes the next response start a fresh list
		// instead of appending to old rows.
		pageOffset = 0;
		pageSize = 20;
		tableGroup.clearData();
	}

	private void initViews() {
		// 获取Intent中的Bundle对象
		Bundle bundle = this.getIntent().getExtras();
		// Without extras the category stays 0, no case matches, and the one-column fallback below
		// is used.
		if (bundle != null) {
			category = bundle.getInt("category");
		}
		// 初始化标题头以及列
		switch (category) {

		case 12912:// 当日委托查询
			headerTitle = "";
			dateRangeLayout.setVisibility(View.GONE);
			buyOrSellImage.setVisibility(View.INVISIBLE);
			// loadColumnPair returns the header names at index 0 and the field codes at index 1.
			String[][] columns12 = QueryCodeBuilder.loadColumnPair("");
			headerNames = columns12[0];
			headerCodes = columns12[1];
			break;
		case 12914:// 基金当日成交查询
			headerTitle = "";
			dateRangeLayout.setVisibility(View.GONE);
			buyOrSellImage.setVisibility(View.INVISIBLE);
			String[][] columns13 = QueryCodeBuilder.loadColumnPair("");
			headerNames = columns13[0];
			headerCodes = columns13[1];
			break;
		case 12916:// 基金历史交割查询
			headerTitle = "";
			dateRangeLayout.setVisibility(View.VISIBLE);
			buyOrSellImage.setVisibility(View.INVISIBLE);
			String[][] columns10 = QueryCodeBuilder.loadColumnPair("");
			headerNames = columns10[0];
			headerCodes = columns10[1];
			break;
		case 12918:// 基金历史委托查询
			headerTitle = "";
			dateRangeLayout.setVisibility(View.VISIBLE);
			buyOrSellImage.setVisibility(View.INVISIBLE);
			String[][] columns11 = QueryCodeBuilder.loadColumnPair("");
			headerNames = columns11[0];
			headerCodes = columns11[1];
			break;
		case 12920:// 基金历史成交查询
			headerTitle = "";
			dateRangeLayout.setVisibility(View.VISIBLE);
			buyOrSellImage.setVisibility(View.INVISIBLE);
			String[][] columns8 = QueryCodeBuilder.loadColumnPair("");
			headerNames = columns8[0];
			headerCodes = columns8[1];
			break;
		}
		// Runs after headerTitle is set, because configureHeader reads headerTitle when the header
		// is set up.
		header.setup(this, this);
		// 设置时间
		if (category == 12918 || category == 12920 || category == 12916) {
			startDateValue = TradeSession.getStartDate();
			startYear = Integer.parseInt(startDateValue.substring(0, 4));
			startMonth = Integer.parseInt(startDateValue.substring(4, 6));
			startDay = Integer.parseInt(startDateValue.substring(6, 8));
			// Fields are joined without zero padding, so this text is for display only; the
			// request uses startDateValue.
			startDateText.setText(startYear + "" + startMonth + "" + startDay);
			endDateValue = TradeSession.getCurrentDate();
			endYear = Integer.parseInt(endDateValue.substring(0, 4));
			endMonth = Integer.parseInt(endDateValue.substring(4, 6));
			endDay = Integer.parseInt(endDateValue.substring(6, 8));
			endDateText.setText(endYear + "" + endMonth + "" + endDay);
		}
		// 设置TableLayoutGroup
		tableGroup.setVisibility(View.VISIBLE);
		listContainer.setVisibility(View.GONE);
		// Keeps the table and the row loop in handleResponse working with one empty column when
		// the category set no columns.
		if (headerNames == null || headerCodes == null) {
			headerNames = new String[] { "" };
			headerCodes = new String[] { "" };
		}
		tableGroup.setHeaderColumn(headerNames);
		tableGroup.setPullDownLoading(false);
		tableGroup.setColumnClickable(null);
		// Continuous loading is what makes the table call onLoadMore when it scrolls to the end.
		tableGroup.setContinuousLoading(true); //需要连续加载
		tableGroup.setHeaderBackgroundColor(this.getResources().getColor(R.color.white));
		tableGroup.setHeaderDivideDrawable(this.getResources().getDrawable(R.drawable.list_trade_division));
		tableGroup.setDrawHeaderSeparateLine(false);
		tableGroup.setHeaderTextColor(this.getResources().getColor(R.color.gray));
		tableGroup.setHeaderFontSize(this.getResources().getDimension(R.dimen.font_smaller));
		tableGroup.setHeaderHeight((int) this.getResources().getDimension(R.dimen.dip30));
		tableGroup.setLeftPadding(25);
		tableGroup.setListDivideDrawable(this.getResources().getDrawable(R.drawable.list_trade_division));
		tableGroup.setRowHighLightBackgroudDrawable(this.getResources().getDrawable(R.drawable.highlight_pressed_trade));
		tableGroup.setStockNameColor(this.getResources().getColor(R.color.list_header_text_color));
		tableGroup.setFirstColumnColorDifferent(true);
		tableGroup.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
			@Override
			public void onLoadMore(int offset) {
				// Example: with a total of 35, offset 40 ends loading, while offset 20 asks for 10
				// more rows from 20; with an unknown total only a full last page allows another
				// request.
				if (canGetMoneyText == -1) {
					if (hasMoreData) {
						pageSize = 10;
						pageOffset = offset;
						sendQuery(false);
					} else {
						tableGroup.finishLoading();
					}
				} else {
					if (offset >= canGetMoneyText) {
						tableGroup.finishLoading();
					} else {
						pageSize = 10;
						pageOffset = offset;
						sendQuery(false);
					}
				}
			}

			@Override
			public void onRefresh() {
				// Refresh restarts at offset 0 with 20 rows but keeps the current rows, so the
				// response is placed at position 0 by refreshData.
				pageSize = 20;
				pageOffset = 0;
				sendQuery(false);
			}
		});
		tableGroup.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
			@Override
			public void onColumnClick(int column) {
			}

			@Override
			public void onRowSelected(TableRow2 row) {
			}

			@Override
			public void onRowClick(TableRow2 row, int position) {
				// Positions outside the data model are ignored, so showDetail only receives rows
				// that hold data.
				if (position >= 0 && position <= tableGroup.getDataModel().size() - 1) {
					showDetail(row, position, headerNames, headerCodes);
				}
			}
		});
	}

	// 查看表格详情
	public void showDetail(final TableRow2 row, int position, final String[] headerNames2, final String[] headerCodes2) {
		// Builds one line per cell, a newline followed by the column header and the value, with
		// null values shown as empty. Rows built in handleResponse have exactly one value per
		// header, so the header index stays in range. The text is passed to TradeText under the
		// key "str".
		String[] columns = row.data;
		StringBuffer sb = new StringBuffer();
		String temp = null;
		for (int i = 0; i < columns.length; i++) {
			temp = columns[i];
			if (temp == null) {
				temp = "";
			}
			sb.append("\n").append(headerNames2[i]).append("").append(temp);
		}
		Bundle bundle = new Bundle();
		bundle.putString("str", sb.toString());
		startScreen(TradeText.class, bundle);
	}

	private void registerListeners() {
		ButtonClickListener clickListener = new ButtonClickListener();
		queryButton.setOnClickListener(clickListener);
		startDateLayout.setOnClickListener(clickListener);
		endDateLayout.setOnClickListener(clickListener);
	}

	private void sendQuery(boolean isCanCancel) {
		// When the session is not logged in, nothing is sent and the table keeps its current
		// content.
		if (TradeSession.isLoggedIn()) {
			QueryResult query = TradeSession.createQuery(category + "");
			// Every category sends its paging offset and size last; the history categories also
			// send the start and end dates. An unknown category sends only what createQuery sets.
			switch (category) {
			case 12912:
				query.put("", "").put("", "").put("", pageOffset).put("", pageSize);
				break;
			case 12914:
				query.put("", "").put("", pageOffset).put("", pageSize);
				break;
			case 12916:// 基金历史交割查询
			case 12918:// 基金历史委托查询
			case 12920:// 基金历史成交查询
				query.put("", startDateValue).put("", endDateValue).put("", "").put("", pageOffset).put("", pageSize);
				break;
			}
			Packet[] packets = new Packet[] { new Packet(query.build()) };
			queryRequest = new TradeRequest(packets);
			// The listener is registered before sending so that the reply reaches handleResponse.
			registRequestListener(queryRequest);
			sendRequest(queryRequest, isCanCancel);
		}
	}

	@Override
	public void handleResponse(Request2 request, Response2 response) {
		super.handleResponse(request, response);
		if (response != null) {
			if (request == queryRequest) {
				Packet pack = ((TradeResponse) response).getPacket();
				// The code goes on only when this helper returns true; any other outcome is left
				// to the helper.
				if (Packet.showFailToastIfNull(pack, this)) {
					QueryResult query = QueryResult.parse(pack.getData());
					if (!query.isSuccess()) {
						Toast toast = Toast.makeText(this, query.getMessage(), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						// Each successful reply replaces the total, which changes how the next
						// load-more is decided.
						canGetMoneyText = query.getInt("");
						int count = query.getRowCount();
						// The no-record background appears only when the reply is empty and the
						// table holds nothing; an empty later page keeps the rows already shown.
						if (count == 0 && tableGroup.getDataModel().size() == 0) {
							tableGroup.setBackgroundResource(R.drawable.norecord);
						} else {
							tableGroup.setBackgroundColor(this.getResources().getColor(R.color.white));
							// Example: with pageSize 10, a reply of 10 rows sets hasMoreData, and
							// 7 rows clears it.
							if (canGetMoneyText == -1) {
								if (count == pageSize) {
									hasMoreData = true;
								} else {
									hasMoreData = false;
								}
							}
							if (count > 0) {
								List<TableRow2> addData = new ArrayList<TableRow2>();
								TableRow2 row;
								for (int i = 0; i < count; i++) {
									row = new TableRow2();
									// Each row gets exactly one value and one text color per
									// header column.
									String[] values = new String[headerNames.length];
									int[] colors = new int[headerNames.length]; // 每行文字颜色
									for (int j = 0; j < headerNames.length; j++) {
										// A missing field lands in the catch and shows as empty; a
										// null value would throw on trim and land there too.
										try {
											values[j] = query.getString(i, headerCodes[j]).trim();
											if (values[j] == null) {
												values[j] = "";
											}
										} catch (Exception e) {
											values[j] = "";
										}
										// The color depends on one field of the row, so every cell
										// of a row gets the same color: red when it equals the
										// marker, otherwise the blue resource color.
										String querytemp = query.getString(i, "");
										int queryColor = 0;
										if (querytemp != null && querytemp.equals("")) {
											queryColor = Color.RED;
										} else {
											queryColor = this.getResources().getColor(R.color.bule_color);
										}
										// Formatting depends on the column code and is applied
										// after the raw value is read.
										values[j] = TradeSession.formatValue(headerCodes[j], values[j]);
										colors[j] = queryColor;
									}
									row.data = values;
									row.colors = colors;
									addData.add(row);

								}
								// The rows are placed at the offset of the page that was
								// requested, so load-more appends and offset 0 starts the list
								// again.
								tableGroup.refreshData(addData, pageOffset);
							}
						}
					}

				}
			}

		}
	}

	/**
	 * The query button restarts paging. The date rows open pickers seeded with the current values,
	 * with the month lowered by one because DatePickerDialog counts months from 0.
	 */
	class ButtonClickListener implements View.OnClickListener {
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void onClick(View arg0) {
			int viewID = arg0.getId();
			if (viewID == R.id.btn_query) {
				resetPaging();
				sendQuery(true);
			} else if (viewID == R.id.ll_start_date) {
				int old_years = startYear;
				int old_month = startMonth;
				int old_day = startDay;
				DatePickerDialog pickerDialog = new DatePickerDialog(StructuredFundQuery.this, DatePickerDialog.THEME_HOLO_LIGHT, startDateListener, startYear, startMonth - 1, startDay);
				pickerDialog.show();
			} else if (viewID == R.id.ll_end_date) {
				int old_years = endYear;
				int old_month = endMonth;
				int old_day = endDay;
				DatePickerDialog pickerDialog = new DatePickerDialog(StructuredFundQuery.this, DatePickerDialog.THEME_HOLO_LIGHT, endDateListener, endYear, endMonth - 1, endDay);
				pickerDialog.show();
			}
		}
	}

	/**
	 * Stores the month as 1-based and builds yyyyMMdd arithmetically; for example month 3 and day
	 * 7 add 307, so the month and day always fill two digits each.
	 */
	private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker dp, int years, int month, int day) {
			startYear = years;
			startMonth = month + 1;
			startDay = day;
			startDateText.setText(new StringBuilder().append(startYear).append("").append(startMonth).append("").append(startDay));
			startDateValue = "" + (startYear * 10000 + startMonth * 100 + startDay);
		}
	};
	/**
	 * Mirrors the start listener for the end date; the new value is used from the next sendQuery
	 * on.
	 */
	private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
		// 在date确定后调用
		@Override
		public void onDateSet(DatePicker dp, int years, int month, int day) {
			endYear = years;
			endMonth = month + 1;
			endDay = day;
			endDateText.setText(new StringBuilder().append(endYear).append("").append(endMonth).append("").append(endDay));
			endDateValue = "" + (endYear * 10000 + endMonth * 100 + endDay);
		}
	};
	private Calendar calendar = Calendar.getInstance();

	@Override
	public boolean onHeaderButtonClick(View v) {
		// The view tag must be an Integer; tag 0 closes the screen, other tags do nothing, and the
		// click is always reported as handled.
		switch ((Integer) v.getTag()) {
		case 0:
			finish();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void configureHeader(Context context, HeaderConfig config) {
		// The title comes from headerTitle, so this is called only after initViews has set it.
		config.style = 40;
		config.listener = this;
		config.title = headerTitle;
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	protected void applyTheme(ScreenState screenstate) {
		super.applyTheme(screenstate);
		// The header is refreshed after the base theme change so that it picks up the new theme.
		header.refresh();
	}

}
