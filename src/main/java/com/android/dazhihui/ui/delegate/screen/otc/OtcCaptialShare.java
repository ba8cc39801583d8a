/*
 * Shows a counter-stock asset screen with a summary grid for one currency and a paged table of
 * holdings. init wires three currency buttons, builds the table columns and the two-column label
 * grid, then sends only the summary request. A successful summary response fills the grid values
 * and, the first time only, triggers the list request through refreshView. Later list pages come
 * from the table's loading callbacks. The paging fields (pageStart, pageSize, remoteTotal,
 * reachedEnd) are shared between those callbacks and the list-response handler. Responses are
 * routed by comparing the request with the latest headerRequest or listRequest, so a reply to a
 * request that has since been replaced matches neither branch.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.util.AppConfig;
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
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 柜台股资产界面
 */
public class OtcCaptialShare extends DelegateBaseActivity
		implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
	/** 头部 */
	private DzhHeader header;
	/**
	 * There is one button and one indicator per currency. The selected pair gets selectedColor and
	 * the selected drawable, and the other two get normalColor and a white background.
	 */
	private Button rmbButton;
	private ImageView rmbIndicator;
	private Button dollarButton;
	private ImageView dollarIndicator;
	private Button hkButton;
	private ImageView hkIndicator;

	/** 表格，包括表头和表格内容 */
	private TableLayoutGroup table;
	/** 表头Key——键 */
	private String[] headerNames;
	/** 表头Key——值 */
	private String[] columnKeys;

	/** 表格是否继续加载 */
	protected boolean autoLoad = true;
	/** 列表总长度 */
	protected int itemCount = 0;
	/** 页面大小 */
	private int pageSize = AppConfig.getInstance().getPageSize();
	/** 页开始索引 */
	private int pageStart = 0;
	/** 列表选择索引 */
	protected int selectedIndex = 0;
	/** 远程总条目数 */
	protected int remoteTotal = -1;
	/** 本次返回的条目数 */
	private int totalCount = 0;
	/** 选中的颜色值 */
	private int selectedColor;
	/** 一般的颜色值 */
	private int normalColor;
	/** 币种参数，0为人民币，1为美元，2为港币 */
	private int currentType = 0;

	/**
	 * Each holds the latest request sent. handleResponse, netException and handleTimeout compare
	 * the incoming request against these by reference.
	 */
	private TradeRequest headerRequest = null;
	private TradeRequest listRequest = null;

	/** 当前行，显示当前行的详情 */
	private TableLayoutGroup.TableRow2 currentRow;
	/** 当前试图中行的序号，即选中的标位 */
	private int currentRowIndex;

	/** 左侧表格，表头 */
	private LinearLayout leftTitle;
	/** 左侧表格，标签 */
	TextView[] leftLabels;
	/** 左侧表格，标签值 */
	TextView[] rightLabels;
	/** 左侧表格，自动表格 */
	private TableLayout autoTable;
	/** 标签名称 */
	private String[] labelNames;
	/** 标签键值 */
	private String[] labelKeys;

	/**
	 * Used only while remoteTotal is -1. It is true when the last page came back full, and
	 * onLoadMore asks for another page only then.
	 */
	private boolean reachedEnd;
	/** 是否解析到价格 */
	private boolean hasDecimal = false;
	/** 价格颜色 */
	int priceColorValue;
	/** 是否需要请求列表 */
	private boolean needRefresh = false;
	/** 已自动请求列表的次数 */
	private int refreshCount = 0;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_otcstock);

		header = (DzhHeader) findViewById(R.id.addTitle);
		header.setOnHeaderButtonClickListener(this);
		header.setup(this, this);

		rmbButton = (Button) findViewById(R.id.funkstock_rmb_button);
		rmbIndicator = (ImageView) findViewById(R.id.funkstock_rmb_indicator);
		dollarButton = (Button) findViewById(R.id.funkstock_doller_button);
		dollarIndicator = (ImageView) findViewById(R.id.funkstock_doller_indicator);
		hkButton = (Button) findViewById(R.id.funkstock_hk_button);
		hkIndicator = (ImageView) findViewById(R.id.funkstock_hk_indicator);

		leftTitle = (LinearLayout) findViewById(R.id.funkstock_left_title);
		leftTitle.setVisibility(View.GONE);

		// 获取选中的颜色值和一般的颜色值
		Resources resources = getResources();
		selectedColor = resources.getColor(R.color.sub_title_text_selected_color);
		normalColor = resources.getColor(R.color.sub_title_text_color);

		rmbButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// currentType must be set before requestSummary, because the request reads it when
				// it is built.
				currentType = 0;
				requestSummary();
				rmbButton.setTextColor(selectedColor);
				rmbIndicator.setBackgroundResource(R.drawable.text_bg_selected_title);
				dollarButton.setTextColor(normalColor);
				dollarIndicator.setBackgroundColor(Color.WHITE);
				hkButton.setTextColor(normalColor);
				hkIndicator.setBackgroundColor(Color.WHITE);
			}
		});

		dollarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentType = 1;
				requestSummary();
				dollarButton.setTextColor(selectedColor);
				rmbButton.setTextColor(normalColor);
				hkButton.setTextColor(normalColor);
				rmbIndicator.setBackgroundColor(Color.WHITE);
				dollarIndicator.setBackgroundResource(R.drawable.text_bg_selected_title);
				hkIndicator.setBackgroundColor(Color.WHITE);
			}
		});

		hkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentType = 2;
				requestSummary();
				hkButton.setTextColor(selectedColor);
				rmbButton.setTextColor(normalColor);
				dollarButton.setTextColor(normalColor);
				rmbIndicator.setBackgroundColor(Color.WHITE);
				dollarIndicator.setBackgroundColor(Color.WHITE);
				hkIndicator.setBackgroundResource(R.drawable.text_bg_selected_title);
			}
		});

		table = (TableLayoutGroup) findViewById(R.id.funkstock_tableLayout);

		// The result holds display names at index 0 and data keys at index 1. headerNames[j] and
		// columnKeys[j] describe the same column throughout this class.
		String[][] strings = QueryCodeBuilder.loadColumnPair("12697");
		headerNames = strings[0];
		columnKeys = strings[1];

		table.setHeaderColumn(headerNames);
		table.setPullDownLoading(false);
		table.setColumnClickable(null);
		table.setContinuousLoading(true);
		table.setHeaderBackgroundColor(getResources().getColor(R.color.list_backgroud_color));
		table.setDrawHeaderSeparateLine(false);
		table.setHeaderTextColor(getResources().getColor(R.color.list_header_text_color));
		table.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
		table.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
		table.setLeftPadding(25);
		table.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
		table.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
		table.setStockNameColor(getResources().getColor(R.color.list_header_text_color));

		table.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
			/** 下一页 */
			@Override
			public void onLoadMore(int next) {
				// When the server gave no total, loading continues only after a full page. When a
				// total is known, it stops at the end. For example, with remoteTotal 25, next 20
				// requests 10 rows from row 20, while next 30 just calls finishLoading.
				if (remoteTotal == -1) {
					if (reachedEnd) {
						pageSize = 10;
						pageStart = next;
						requestList(false);
					} else {
						table.finishLoading();
					}
				} else {
					if (next >= remoteTotal) {
						table.finishLoading();
					} else {
						pageSize = 10;
						pageStart = next;
						requestList(false);
					}
				}
			}

			/** 重新加载 */
			@Override
			public void onRefresh() {
				// A refresh restarts from row 0 with a larger first page of 20.
				pageSize = 20;
				pageStart = 0;
				requestList(false);
			}
		});

		table.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {

			@Override
			public void onColumnClick(int index) {

			}

			@Override
			public void onRowSelected(TableLayoutGroup.TableRow2 rowItem) {

			}

			@Override
			public void onRowClick(TableLayoutGroup.TableRow2 rowItem, int index) {
				// These are stored before onRowClick because showRowDetail reads currentRow.
				currentRow = rowItem;
				currentRowIndex = index;
				OtcCaptialShare.this.onRowClick();
			}
		});

		// The initial highlight matches currentType 0, the first currency.
		rmbButton.setTextColor(selectedColor);
		dollarButton.setTextColor(normalColor);
		hkButton.setTextColor(normalColor);
		rmbIndicator.setBackgroundResource(R.drawable.text_bg_selected_title);
		dollarIndicator.setBackgroundColor(Color.WHITE);
		hkIndicator.setBackgroundColor(Color.WHITE);

		autoTable = (TableLayout) findViewById(R.id.auto_table);
		initTable();

		// Only the summary is requested here. The list request follows from the summary response
		// through refreshView.
		requestSummary();
	}

	/** 初始化左侧表格 */
	private void initTable() {
		String[][] strings = QueryCodeBuilder.loadColumnPair("11105");
		labelNames = strings[0];
		labelKeys = strings[1];

		// leftLabels show the names and rightLabels the values, both indexed in parallel with
		// labelKeys and labelNames.
		leftLabels = new TextView[labelKeys.length];
		rightLabels = new TextView[labelKeys.length];
		for (int i = 0; i < labelKeys.length; i++) {
			TextView label = new TextView(this);
			label.setTextColor(Color.BLACK);
			label.setTextSize(14);
			label.setGravity(Gravity.LEFT);
			label.setPadding(10, 5, 10, 5);
			leftLabels[i] = label;

			label = new TextView(this);
			label.setTextColor(Color.BLACK);
			label.setTextSize(14);
			label.setGravity(Gravity.LEFT);
			label.setPadding(10, 5, 10, 5);
			rightLabels[i] = label;
		}

		// rows is the ceiling of half the label count. For example, 5 labels give 3 rows, with the
		// last row holding a single name/value pair.
		int rows = 0;
		if (labelKeys.length % 2 == 0) {
			rows = labelKeys.length / 2;
		} else {
			rows = labelKeys.length / 2 + 1;
		}

		TableRow[] tableRows = new TableRow[rows];

		// 每行放两组标签
		for (int i = 0; i < rows; i++) {
			TableRow tr = new TableRow(this);
			tableRows[i] = tr;

			for (int j = 0; j < 2; j++) {
				// This bound check keeps the second slot of the last row empty when the label
				// count is odd.
				if (i * 2 + j < labelKeys.length) {
					TextView leftTV = leftLabels[i * 2 + j];
					TextView rightTV = rightLabels[i * 2 + j];
					if (leftTV != null) {
						tr.addView(leftTV);
						leftTV.setText(labelNames[i * 2 + j]);
					}
					if (rightTV != null) {
						tr.addView(rightTV);
						rightTV.setText("");
					}
				}
			}
		}

		for (int j = 0; j < rows; j++) {
			autoTable.addView(tableRows[j]);
		}
	}

	/** 汇总请求 */
	public void requestSummary() {
		// When the session is not logged in, nothing is sent and the grid keeps its current text.
		if (TradeSession.isLoggedIn()) {
			// The currency choice is sent as the decimal string of currentType, for example "1"
			// for the second button.
			QueryResult queryItem = TradeSession.createQuery("11104").put("1028", currentType + "").put("1234", "");
			Packet[] requests = { new Packet(queryItem.build()), };
			headerRequest = new TradeRequest(requests);
			registRequestListener(headerRequest);
			sendRequest(headerRequest, true);
		}
	}

	/** 请求列表 */
	public void requestList(boolean showProgress) {
		if (TradeSession.isLoggedIn()) {
			// pageStart and pageSize are read here, so callers set them first, as onLoadMore and
			// onRefresh do.
			QueryResult queryItem = TradeSession.createQuery("12696").put("1206", pageStart).put("1277", pageSize).put("2315", "");
			Packet[] requests = { new Packet(queryItem.build()), };
			listRequest = new TradeRequest(requests);
			registRequestListener(listRequest);
			sendRequest(listRequest, showProgress);
		}
	}

	public void showError(String msg) {
		CommonDialog commonDialog = new CommonDialog();
		commonDialog.setMessage(getString(R.string.warn));
		commonDialog.setContentText(msg);
		commonDialog.setConfirmButton(getString(R.string.confirm), null);
		commonDialog.showDialog(this);
	}

	@Override
	public void handleResponse(Request2 request, Response2 response) {
		super.handleResponse(request, response);
		TradeResponse tradeResponse = (TradeResponse) response;
		Packet packet = tradeResponse.getPacket();
		// The packet is processed only when this call returns true.
		if (Packet.showFailToastIfNull(packet, this)) {
			if (request == headerRequest) {
				QueryResult queryResult = QueryResult.parse(packet.getData());
				// On failure the values are cleared and the method returns before needRefresh is
				// set, so a failed summary never triggers the list request.
				if (!queryResult.isSuccess()) {
					showError(queryResult.getMessage());
					for (TextView temp : rightLabels) {
						temp.setText("");
					}
					return;
				}

				// itemCount also gates showRowDetail, so row details open only after a summary
				// that returned at least one row.
				itemCount = queryResult.getRowCount();
				if (itemCount > 0) {
					// 查找匹配的行号，找不到时取第一行
					int index = 0;
					for (int i = 0; i < itemCount; i++) {
						String s = queryResult.getString(i, "");
						if (s != null && s.equals("")) {
							index = i;
							break;
						}
					}

					for (int i = 0, length = labelKeys.length; i < length; i++) {
						String s = "";
						if (labelKeys[i].equals("")) {
							s = TradeSession.formatValue(labelKeys[i], queryResult.getString(index, labelKeys[i]));
						} else {
							s = queryResult.getString(index, labelKeys[i]);
						}
						// The colour is reset on every fill, so the values always show in black.
						rightLabels[i].setTextColor(Color.BLACK);
						rightLabels[i].setText(s);
					}
				} else {
					for (TextView temp : rightLabels) {
						temp.setText("");
					}
				}
				// This is set on both the rows and no-rows paths, so the first successful summary
				// always leads to one list request.
				needRefresh = true;
				refreshView();
			}

			if (request == listRequest) {
				QueryResult queryResult = QueryResult.parse(packet.getData());
				if (!queryResult.isSuccess()) {
					showError(queryResult.getMessage());
					return;
				}

				totalCount = queryResult.getRowCount();
				// The norecord background appears only when this page is empty and the table has
				// no earlier rows. An empty later page leaves the existing rows and adds nothing.
				if (totalCount == 0 && table.getDataModel().size() <= 0) {
					table.setBackgroundResource(R.drawable.norecord);
				} else {
					table.setBackgroundColor(getResources().getColor(android.R.color.white));
					if (totalCount > 0) {
						// remoteTotal is re-read on every page. A value of -1 switches onLoadMore
						// to the full-page test below.
						remoteTotal = queryResult.getInt("1289");
						if (remoteTotal == -1) {
							// For example, with pageSize 10, a 10-row page sets reachedEnd so
							// another page is tried, while a 7-row page clears it and loading
							// stops.
							if (totalCount == pageSize) {
								reachedEnd = true;
							} else {
								reachedEnd = false;
							}
						}

						List<TableLayoutGroup.TableRow2> list = new ArrayList<TableLayoutGroup.TableRow2>();
						for (int i = 0, count = totalCount; i < count; i++) {
							TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
							String[] localData = new String[headerNames.length];
							int[] stocks = new int[headerNames.length];
							for (int j = 0; j < headerNames.length; j++) {
								try {
									localData[j] = queryResult.getString(i, columnKeys[j]).trim();
									if (localData[j] == null) {
										localData[j] = "";
									}
								} catch (Exception e) {
									// Any exception while reading a cell leaves that cell empty
									// instead of dropping the row.
									localData[j] = "";
								}

								if (columnKeys[j].equals("") && !localData[j].equals("")) {
									try {
										double price = Double.parseDouble(localData[j]);
										priceColorValue = priceColor(price);
										hasDecimal = true;
									} catch (NumberFormatException e) {
										Functions.logException(e);
									}
								}
								// Every cell, including empty ones, is passed through formatValue
								// with its column key.
								localData[j] = TradeSession.formatValue(columnKeys[j], localData[j]);
							}

							for (int j = 0; j < headerNames.length; j++) {
								// All cells of the row get the same header text colour.
								stocks[j] = getResources().getColor(R.color.list_header_text_color);
							}
							row.data = localData;
							row.colors = stocks;
							list.add(row);
						}

						// The same pageStart is used for both calls, so the stored result and the
						// table rows share one offset. onRefresh's 0 replaces from the top, and
						// onLoadMore's next appends.
						saveQueryResult(queryResult, pageStart);
						table.refreshData(list, pageStart);
					}
				}
			}
		}
	}

	@Override
	public void netException(Request2 request, Exception e) {
		super.netException(request, e);
		// A failed list request must end the table's loading state, or further onLoadMore calls
		// would not arrive. The error prompt appears only when this activity is in front.
		if (request == listRequest) {
			table.finishLoading();
		}
		if (this == ActivityTracker.getInstance().getCurrentActivity()) {
			promptError(9);
		}
	}

	@Override
	public void handleTimeout(Request2 request) {
		super.handleTimeout(request);
		// This handles the same cases as netException, for a timeout.
		if (request == listRequest) {
			table.finishLoading();
		}
		if (this == ActivityTracker.getInstance().getCurrentActivity()) {
			promptError(1);
		}
	}

	/** <0为绿,=0为灰,>0为红 */
	private int priceColor(double value) {
		// The values are ARGB colours. For example, 1.5 gives red, -0.2 gives green, and 0 gives
		// grey.
		return value > 0 ? 0xFFFF2323 : value < 0 ? 0xFF3AA34E : 0xFF7D7D7D;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key opens the stock search screen, and the event is still passed on to the
		// base class.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			startScreen(SearchStockScreen.class);
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 刷新界面 */
	private void refreshView() {
		if (refreshCount == 0 && needRefresh) {
			requestList(false);
			needRefresh = false;
			refreshCount++;
		}
		// The table is invalidated on every call, even when no list request is sent.
		table.postInvalidate();
	}

	public void showRowDetail() {
		if (itemCount == 0) {
			return;
		}

		// Each cell in currentRow.data pairs with headerNames at the same index. The text is a
		// newline, the column name, then the value, repeated per column, and it is handed to
		// TradeText under "str".
		String[] strings = currentRow.data;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < strings.length; i++) {
			String str = strings[i];
			if (str == null) {
				str = "";
			}
			sb.append("\n").append(headerNames[i]).append("").append(str);
		}

		Bundle bundle = new Bundle();
		bundle.putString("str", sb.toString());
		startScreen(TradeText.class, bundle);
	}

	public void onRowClick() {
		showRowDetail();
	}

	@Override
	public boolean onHeaderButtonClick(View v) {
		// Only tag 0 is handled, and it finishes the activity. This method returns true, where
		// OtcAccountGuoSheng's returns false.
		int id = ((Integer) v.getTag()).intValue();
		switch (id) {
		case 0:
			finish();
			break;
		}
		return true;
	}

	@Override
	public void configureHeader(Context ctx, DzhHeader.HeaderConfig config) {
		config.style = 40;
		config.title = "";
	}

	@Override
	public void setHeader(DzhHeader header) {
	}

	@Override
	protected void applyTheme(ScreenState state) {
		super.applyTheme(state);
		header.refresh();
	}
}
