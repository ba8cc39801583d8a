/*
 * Runs a reservation screen for a cash product with a table of records and an edit form. On init
 * it loads column headers and field keys for "12311", configures the table and sends a list query.
 * Each successful reply is turned into table rows, saved and shown; on the first filled reply, row
 * 0 is copied into the form and bizId is set from it. Tapping a row copies that row into the form
 * instead. Confirm checks the amount and product code, then shows a dialog titled with the
 * intent's "name_Mark" value, and confirming sends a submit request. handleResponse tells the two
 * request kinds apart by identity against queryRequest and submitRequest.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CashBaoQuickCash1 extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {

	private DzhHeader header;
	private EditText stockCodeEdit, stockNameEdit, amountEdit;
	private TextView operateText, dateText, canText, stateText;
	private EditText canEdit, regiEdit;
	private Spinner stateSpinner;
	private ScrollView scrollView;
	private TableRow amountRow, canRow, dateRow, stateRow, regiRow;
	private Button confirmButton;
	private TableLayoutGroup tableLayout;
	/**
	 * Parallel to fieldKeys: column j shows header headerNames[j] and takes its value from field
	 * fieldKeys[j] of each reply row.
	 */
	private String[] headerNames;
	private String[] fieldKeys;
	/**
	 * Taken from field "1115" of row 0 on the first fill and sent with every submit.
	 */
	private String bizId;
	private TradeRequest submitRequest, queryRequest;
	private String markName;
	/**
	 * Set to 20 by a pull-down refresh and to 10 by load-more.
	 */
	private int pageSize = 20;
	private int pageIndex = 0;
	private int startIndex = 0;
	private byte cachedFlag = 1;

	protected boolean enabledFlag = true;
	/** 当前页实际返回的条数 */
	protected int recordCount = 0;
	protected int pageCount = 0;
	protected int totalCount = 0;
	public String[][] tableCache = null;
	public int[][] colorCache = null;
	private boolean dataLoaded;
	/**
	 * Set to true once in init and cleared by fillFromAccount, so the automatic fill from row 0
	 * happens only once.
	 */
	private boolean needFill = false;
	/**
	 * Index of the tapped row, passed to getRowData by fillFromRow.
	 */
	private int selectedRow;
	private TableLayoutGroup.TableRow2 selectedRowItem;

	@Override
	public void init(Bundle bundle) {
		// Without extras, markName stays null, and both the header title and the dialog message
		// receive null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			markName = extras.getString("name_Mark");
		}
		// Index 0 holds the display headers and index 1 the matching reply field keys; both must
		// have the same length because the row loop indexes fieldKeys by header position.
		String[][] columnPairs = QueryCodeBuilder.loadColumnPair("12311");
		headerNames = columnPairs[0];
		fieldKeys = columnPairs[1];
		setContentView(R.layout.trade_cashbao_quickcash1);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		stockCodeEdit = (EditText) findViewById(R.id.StockCodeEdit);
		stockNameEdit = (EditText) findViewById(R.id.StockNameEdit);
		amountEdit = (EditText) findViewById(R.id.AmountEdit);
		stateSpinner = (Spinner) findViewById(R.id.StateEdit);
		canEdit = (EditText) findViewById(R.id.CanEdit);
		operateText = (TextView) findViewById(R.id.OperateText);
		dateText = (TextView) findViewById(R.id.DateText);
		canText = (TextView) findViewById(R.id.canTv);
		stateText = (TextView) findViewById(R.id.stateTv);
		regiEdit = (EditText) findViewById(R.id.RegiEdit);
		amountRow = (TableRow) findViewById(R.id.AmountRow);
		dateRow = (TableRow) findViewById(R.id.DateRow);
		stateRow = (TableRow) findViewById(R.id.StateRow);
		canRow = (TableRow) findViewById(R.id.CanRow);
		regiRow = (TableRow) findViewById(R.id.RegiRow);
		confirmButton = (Button) findViewById(R.id.Button01);
		scrollView = (ScrollView) findViewById(R.id.sv);
		// Posted so that the scroll runs after the view has been laid out.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, 100);
			}
		});
		tableLayout = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout);
		tableLayout.setHeaderColumn(headerNames);
		tableLayout.setPullDownLoading(false);
		tableLayout.setColumnClickable(null);
		tableLayout.setContinuousLoading(false);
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
		tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {

			@Override
			public void onLoadMore(int index) {
				// Loading stops once the requested index reaches the server total: with totalCount
				// 15, index 15 finishes, while index 10 queries again.
				if (index >= totalCount) {
					tableLayout.finishLoading();
				} else {
					pageSize = 10;
					requestLimit();
				}
			}

			// 下拉刷新
			@Override
			public void onRefresh() {
				pageSize = 20;
				pageIndex = 0;
				requestLimit();
			}
		});

		tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {

			@Override
			public void onColumnClick(int i) {

			}

			@Override
			public void onRowLongClick(TableLayoutGroup.TableRow2 tableRow) {

			}

			@Override
			public void onRowClick(TableLayoutGroup.TableRow2 checkBox, int id) {
				selectedRow = id;
				selectedRowItem = checkBox;
				fillFromRow();
			}
		});

		// Set before the first query so that its reply fills the form.
		needFill = true;
		initListeners();
		requestLimit();
	}

	private void initListeners() {
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in order, so when both fields are empty only the amount message
				// appears.
				if (amountEdit.getText().toString().equals("")) {
					showMessage("\t\t预约份额不能为空");
				} else if (stockCodeEdit.getText().toString().equals("")) {
					showMessage("\t\t产品代码不能为空");
				} else {
					showConfirmDialog();
				}
			}
		});
		if (AppConfig.getMarketFlag() == 8626) {
			operateText.setText("");
		}
	}

	/**
	 * Builds one line each for code, name, regiEdit, canEdit and amount, each behind an empty
	 * label, and ends with the confirm question.
	 */
	public String buildConfirmText() {
		StringBuilder buf = new StringBuilder();
		buf.append("").append(stockCodeEdit.getText().toString()).append("\n");
		buf.append("").append(stockNameEdit.getText().toString()).append("\n");
		buf.append("").append(regiEdit.getText().toString()).append("\n");
		buf.append("").append(canEdit.getText().toString()).append("\n");
		buf.append("").append(amountEdit.getText().toString()).append("\n");
		buf.append("是否确认设置？");
		return buf.toString();
	}

	private void showConfirmDialog() {
		String message = buildConfirmText();
		CommonDialog dialog = new CommonDialog();
		dialog.setMessage(markName);
		dialog.setContentText(message);
		dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {

			@Override
			public void onListener() {
				submitQuickCash();
			}
		});
		// A null listener means cancel only closes the dialog.
		dialog.setCancelButton(getString(R.string.cancel), null);
		dialog.showDialog(this);
	}

	private void submitQuickCash() {
		String amountWithSeparator = Functions.nonNull(amountEdit.getText()
				.toString());
		// The product code is taken from the edit field, so a code typed by hand is sent even if
		// it came from no table row.
		QueryResult query = TradeSession.createQuery("12888").put("1115", bizId)
				.put("1090", stockCodeEdit.getText().toString())
				.put("1040", amountWithSeparator).put("1114", "")
				.put("1041", "").put("1026", "");
		Packet rPacket = new Packet(query.build());
		submitRequest = new TradeRequest(new Packet[] {rPacket});
		registRequestListener(submitRequest);
		sendRequest(submitRequest, true);
	}

	private void requestLimit() {
		// String.valueOf(12310) yields "12310", the same list query on each load or refresh.
		QueryResult query = TradeSession.createQuery(String.valueOf(12310));
		Packet rPacket = new Packet(query.build());
		queryRequest = new TradeRequest(new Packet[] {rPacket});
		registRequestListener(queryRequest);
		sendRequest(queryRequest, true);
	}

	/** 首次加载后用第一行数据填充输入框 */
	private void fillFromAccount() {
		if (needFill) {
			needFill = false;
			Hashtable<String, String> curLine = getRowData(0);
			String stockCode = Functions.nonNull(curLine.get("1090"));
			String stockName = Functions.nonNull(curLine.get("1091"));
			String buyOut = Functions.nonNull(curLine.get("1026"));
			String state = Functions.nonNull(curLine.get("1089"));
			String remain = Functions.nonNull(curLine.get("1098"));
			bizId = Functions.nonNull(curLine.get("1115"));
			String scmj = Functions.nonNull(curLine.get("1448"));
			String myrl = Functions.nonNull(curLine.get("1984"));
			stockCodeEdit.setText(stockCode);
			stockNameEdit.setText(stockName);
			regiEdit.setText(state);
			// When field "1098" is empty, field "1984" is shown instead; the same fallback is used
			// in fillFromRow.
			if (TextUtils.isEmpty(remain)) {
				canEdit.setText(myrl);
			} else {
				canEdit.setText(remain);
			}
		}
	}

	public void fillFromRow() {
		// Clears the previous amount so it is not carried over to a newly chosen row.
		clearAmount();
		Hashtable<String, String> curLine = getRowData(selectedRow);
		String stockCode = Functions.nonNull(curLine.get("1090"));
		String stockName = Functions.nonNull(curLine.get("1091"));
		String state = Functions.nonNull(curLine.get("1089"));
		String remain = Functions.nonNull(curLine.get("1098"));
		String scmj = Functions.nonNull(curLine.get("1448"));
		String myrl = Functions.nonNull(curLine.get("1984"));
		stockCodeEdit.setText(stockCode);
		stockNameEdit.setText(stockName);
		regiEdit.setText(state);
		if (TextUtils.isEmpty(remain)) {
			canEdit.setText(myrl);
		} else {
			canEdit.setText(remain);
		}
	}

	private void clearAmount() {
		if (amountEdit != null) {
			amountEdit.setText("");
		}

	}

	@Override
	public void handleResponse(Request2 request, Response2 baseRes) {
		super.handleResponse(request, baseRes);
		TradeResponse response = (TradeResponse) baseRes;
		Packet dataPacket = response.getPacket();
		if (Packet.showFailToastIfNull(dataPacket, this)) {
			if (request == queryRequest) {
				QueryResult result = QueryResult.parse(dataPacket.getData());
				if (!result.isSuccess()) {
					showMessage(result.getMessage());
					return;
				}
				dataLoaded = true;
				// Read from field "1289"; onLoadMore compares against this total.
				totalCount = result.getInt("1289");
				recordCount = result.getRowCount();
				// The no-record background is shown only when the reply is empty and the table
				// already holds no rows; an empty reply with rows present leaves those rows and
				// only resets the background.
				if (recordCount == 0 && tableLayout.getDataModel().size() <= 0) {// 初次查询或下拉刷新没有数据
					tableLayout.setBackgroundResource(R.drawable.norecord);
				} else {
					tableLayout.setBackgroundResource(R.drawable.white_shadow_bg);
					List<TableLayoutGroup.TableRow2> tableRows = new ArrayList<TableLayoutGroup.TableRow2>();
					@SuppressWarnings("unused")
					StringBuilder buf = new StringBuilder();
					if (recordCount > 0) {
						for (int i = 0; i < recordCount; i++) {
							TableLayoutGroup.TableRow2 tableRow = new TableLayoutGroup.TableRow2();
							String[] data = new String[headerNames.length];
							int[] colors = new int[headerNames.length];
							for (int j = 0; j < headerNames.length; j++) {
								try {
									// A missing or failing field becomes "-" before formatValue is
									// applied.
									data[j] = result.getString(i, fieldKeys[j]).trim();
								} catch (Exception e) {
									data[j] = "-";
								}
								data[j] = TradeSession.formatValue(fieldKeys[j], data[j]);
								colors[j] = getResources().getColor(R.color.list_header_text_color);
							}
							tableRow.values = data;
							tableRow.colors = colors;
							tableRows.add(tableRow);
						}
						// The result is saved and the table refreshed under the same pageIndex.
						saveQueryResult(result, pageIndex);
						tableLayout.refreshData(tableRows, pageIndex);
						// Runs after the rows are saved and shown; the needFill guard makes it act
						// only on the first non-empty reply.
						fillFromAccount();
					}
				}
			} else if (request == submitRequest) {
				QueryResult result = QueryResult.parse(dataPacket.getData());
				if (!result.isSuccess()) {
					showMessage(result.getMessage());
				} else {
					// The success text comes from row 0, field "1208"; unlike the other screen,
					// the list is not reloaded afterwards.
					showMessage(result.getString(0, "1208"));
				}
			}
		}
	}

	@Override
	public boolean onHeaderButtonClick(View view) {
		// Tag 0 closes the screen; every tag returns false.
		int tag = ((Integer) view.getTag()).intValue();
		if (tag == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		String BranchName = markName;
		config.style = 40;
		config.title = BranchName;
		config.listener = this;
	}

	@Override
	public void setHeader(DzhHeader view) {
		header = view;
	}

	@Override
	protected void applyTheme(ScreenState screenState) {
		super.applyTheme(screenState);
		header.refresh();
	}
}
