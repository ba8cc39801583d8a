/*
 * Activity that opens an account at a registration institution by querying function 12898 twice in
 * sequence. While `queryType` is "2", the response fills a spinner with institution names and a
 * parallel code array. The query type then switches to "1", and later responses fill a paged table
 * whose columns come from the 12899 column pair. Confirm sends function 12900 with the chosen
 * code. A result code of 0 offers a dialog that opens the risk-evaluation screen with an
 * institution code. The `mark_type` extra decides field 1026 in both requests and the header
 * title. The `submitting` flag blocks duplicate submissions until a reply, timeout or network
 * error.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.TradeAccountManager;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.helper.TradeOrder;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

public class OtcInstitutionGuoSheng extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback{

	private DzhHeader header;
	private TableLayoutGroup table;
	/**
	 * These arrays are parallel: table column j shows the title `headerTitles[j]` and the value of
	 * result field `fieldKeys[j]`.
	 */
	private String[] headerTitles, fieldKeys;
	private EditText clientCodeEdit, accountEdit;
	private Button confirmButton, cancelButton;
	private Spinner institutionSpinner;
	/**
	 * Entry i is the code for spinner item i. The array stays null until a list response with at
	 * least one row.
	 */
	private String[] institutionCodes;

	/**
	 * `queryRequest` is reused for both the list query and the table query, so `queryType` tells
	 * their responses apart.
	 */
	private TradeRequest queryRequest, submitRequest;

	/**
	 * A refresh sets these to 20 and 0; load-more sets 10 and the requested start id. `pageStart`
	 * is the offset handed to `table.refreshData`.
	 */
	private int pageSize = 20;
	private int pageStart = 0;
	
	/**
	 * `rowCount` is the row count of the last successful 12898 response. `totalCount` is read from
	 * field 1289 and bounds load-more.
	 */
	protected int rowCount = 0, unusedCount = 0, totalCount = 0;
	public String[][] tableData = null;
	public int[][] colorData = null;

	/**
	 * The value "2" fetches the institution list. After that response it becomes "1" for good, so
	 * later refreshes reload only the table.
	 */
	private String queryType = "2";
	/**
	 * The spinner listener updates this index; it is 0 until a selection event.
	 */
	private int selectedIndex = 0;

	private boolean markType = false;

	private boolean submitting = false;

	@Override
	public void init(Bundle savedInstanceState) {
		// `readExtras` runs first so `markType` is set before the header is set up and before
		// `loadList` reads it.
		super.init(savedInstanceState);
		setContentView(R.layout.trade_otc_reginstitutions);
		this.readExtras();
		this.bindViews();
		this.setupTable();
		this.setListeners();
		this.loadList();
	}

	/**
	 * 读取跳转时的传值
	 */
	private void readExtras() {
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			markType = extras.getBoolean("mark_type", false);
		}
	}

	/**
	 * 初始化控件
	 */
	private void bindViews() {
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setOnHeaderButtonClickListener(this);
		header.setup(this, this);

		clientCodeEdit = (EditText) findViewById(R.id.et_khdm);
		TradeOrder tradeOrder = TradeAccountManager.getInstance().getCurrentOrder();
		// Both the client-code and asset-account fields show the current order's stock code.
		clientCodeEdit.setText(tradeOrder.getStockCode());

		accountEdit = (EditText) findViewById(R.id.et_zczh);
		accountEdit.setText(tradeOrder.getStockCode());
		
		institutionSpinner = (Spinner) findViewById(R.id.sp_djjg);
		institutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				selectedIndex = position;
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});

		confirmButton = (Button) findViewById(R.id.btn_add);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
	}

	/**
	 * 初始化表格
	 */
	private void setupTable() {
		table = (TableLayoutGroup) findViewById(R.id.institutionstable_tableLayout);

		String[][] columnArray = QueryCodeBuilder.loadColumnPair("12899");
		headerTitles = columnArray[0];
		fieldKeys = columnArray[1];
		table.setHeaderColumn(headerTitles);
		table.setPullDownLoading(false);
		table.setColumnClickable(null);
		table.setContinuousLoading(true);
		table.setHeaderBackgroundColor(this.getResources().getColor(
				R.color.list_backgroud_color));
		table.setDrawHeaderSeparateLine(false);
		table.setHeaderTextColor(this.getResources().getColor(
				R.color.list_header_text_color));
		table.setHeaderFontSize(this.getResources().getDimension(
				R.dimen.font_smaller));
		table.setHeaderHeight((int) this.getResources().getDimension(
				R.dimen.dip30));
		table.setLeftPadding(25);
		table.setRowHighLightBackgroudDrawable(this.getResources().getDrawable(
				R.drawable.highlight_pressed_trade));
		table.setListDivideDrawable(this.getResources().getDrawable(
				R.drawable.list_trade_division));
		table.setStockNameColor(this.getResources().getColor(
				R.color.list_header_text_color));

	}

	/**
	 * 请求数据
	 */
	private void loadList() {
		// Nothing is sent when not logged in. Field 1011 carries `queryType`, and 1026 is "1" in
		// mark mode, otherwise "2".
		if (TradeSession.isLoggedIn()) {
			QueryResult query = TradeSession.createQuery("12898");
			query.put("1011", this.queryType);
			query.put("2315", "2");

			if (markType) {
				query.put("1026", "1");
			} else {
				query.put("1026", "2");
			}
			Packet[] p = { new Packet(query.build()) };
			queryRequest = new TradeRequest(p);
			this.registRequestListener(queryRequest);
			this.sendRequest(queryRequest);
		}
	}

	private void submit() {
		// `submitting` is set after the send. Only the submission's response, timeout or network
		// error clears it.
		if (submitting) {
			Toast toast = Toast.makeText(OtcInstitutionGuoSheng.this,
					"　　委托请求正在发送中，请稍后点击。", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			QueryResult query = TradeSession.createQuery("12900");
			// The confirm listener has already checked that `institutionCodes` is loaded before
			// calling this.
			query.put("6110", institutionCodes[selectedIndex]);
			query.put("1010", "1");
			query.put("2315", "2");
			if (markType) {
				query.put("1026", "1");
			} else {
				query.put("1026", "2");
			}
			Packet[] p = { new Packet(query.build()) };
			submitRequest = new TradeRequest(p);
			OtcInstitutionGuoSheng.this.registRequestListener(submitRequest);
			OtcInstitutionGuoSheng.this.sendRequest(submitRequest, true);
			submitting = true;
		}
	}

	/**
	 * 初始化控件的监听事件
	 */
	private void setListeners() {
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The institution list must have loaded with at least one row; otherwise a message
				// is shown instead of submitting.
				if (institutionCodes == null
						|| institutionCodes[selectedIndex] == null) {
					showMessage("");
				} else {
					submit();
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OtcInstitutionGuoSheng.this.finish();
			}
		});

		table.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {

			@Override
			public void onLoadMore(int startId) {
				// Loading stops once the start id reaches the server total. For example, with
				// `totalCount` 25, a start of 25 finishes loading, while a start of 20 loads from
				// 20 with page size 10.
				if (startId >= totalCount) {
					table.finishLoading();
				} else {
					pageSize = 10;
					pageStart = startId;
					loadList();
				}
			}
			
			@Override
			public void onRefresh() {
				pageSize = 20;
				pageStart = 0;
				loadList();
			}
		});

		table.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
			
			@Override
			public void onColumnClick(int row) {
				
			}
			
			@Override
			public void onRowSelected(TableLayoutGroup.TableRow2 title) {
				
			}
			
			@Override
			public void onRowClick(TableLayoutGroup.TableRow2 clickRow, int num) {
				
			}
		});
	}

	@Override
	public void handleResponse(Request2 request, Response2 response) {
		super.handleResponse(request, response);
		if (request == queryRequest) {
			Packet packet = ((TradeResponse) response).getPacket();
			boolean pass = Packet.showFailToastIfNull(packet, this);
			if (pass) {
				QueryResult result = QueryResult.parse(packet.getData());
				if (result.isSuccess()) {
					rowCount = result.getRowCount();
					// List mode: codes come from 6110 and names from 3195, with nulls replaced by
					// "". The table query then follows even when no rows came back.
					if (queryType.equals("2")) {
						if (rowCount > 0) {
							institutionCodes = null;
							institutionCodes = new String[rowCount];
							String[] institutions = new String[rowCount];
							for (int i = 0; i < rowCount; i++) {
								institutionCodes[i] = result
										.getString(i, "6110");
								if (institutionCodes[i] == null) {
									institutionCodes[i] = "";
								}
								institutions[i] = result.getString(i,
										"3195");
								if (institutions[i] == null) {
									institutions[i] = "";
								}
							}
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									OtcInstitutionGuoSheng.this, android.R.layout.simple_spinner_item, institutions);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							institutionSpinner.setAdapter(adapter);
						}
						queryType = "1";
						loadList();
					} else {
						// Table mode: with no rows and an empty table, the no-record background is
						// shown. Otherwise each cell is trimmed and formatted by
						// `TradeSession.formatValue`, and the page is placed at `pageStart`.
						totalCount = result.getInt("1289");
						if (rowCount == 0
								&& table.getDataModel().size() == 0) {
							table.setBackgroundResource(R.drawable.norecord);
						} else if (rowCount > 0) {
							List<TableLayoutGroup.TableRow2> model = new ArrayList<TableLayoutGroup.TableRow2>();
							for (int i = 0; i < rowCount; i++) {
								TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
								String[] column = new String[headerTitles.length];
								int[] textColor = new int[headerTitles.length];
								for (int j = 0; j < headerTitles.length; j++) {
									try {
										column[j] = result.getString(i,
												fieldKeys[j]).trim();
										if (column[j] == null) {
											column[j] = "--";
										}
									} catch (Exception e) {
										// If `getString` returns null, `trim` throws, and this
										// catch stores "--" before the value is formatted.
										column[j] = "--";
									}
									column[j] = TradeSession.formatValue(
											fieldKeys[j], column[j]);
									textColor[j] = getResources().getColor(
											R.color.list_header_text_color);
								}
								row.data = column;
								row.colors = textColor;
								model.add(row);
							}
							table.refreshData(model, pageStart);
						}
					}
				}
			}
		}

		if (request == submitRequest) {
			Packet packet = ((TradeResponse) response).getPacket();
			boolean pass = Packet.showFailToastIfNull(packet, this);
			// `submitting` is cleared for every submission response, including failed ones.
			submitting = false;
			if (pass) {
				QueryResult result = QueryResult.parse(packet.getData());
				if (result.isSuccess()) {
					String message = result.getString(0, "1208");
					int code = result.getInt(0, "1580");
					// The response carries message 1208, result code 1580 and institution code
					// 6110. A null message becomes "".
					final String otcCode = Functions.nonNull(result.getString(0, "6110"));
					if (message == null) {
						message = "";
					}
					// Code 0 opens the confirmation dialog. Any other code shows the message
					// through `showMessage(message, true)`.
					if (code == 0) {
						CommonDialog dialog = new CommonDialog();
						dialog.setMessage(getResources().getString(R.string.warn));
						dialog.setContentText(message);
						dialog.setConfirmButton(
								getResources().getString(R.string.confirm),
								new CommonDialog.DialogListener() {

									@Override
									public void onListener() {
										Bundle bundle = new Bundle();
										bundle.putInt("type", 7);
										// The risk-evaluation screen opens with type 7. Under new
										// appropriateness rules, the code returned by the server
										// is passed; otherwise the code at the spinner's selected
										// index is passed. This screen then finishes.
										if(AppConfig.isNewAppropriateness()){
											bundle.putString("otcinstitutioncode", otcCode);
										}else{
											bundle.putString("otcinstitutioncode", institutionCodes[selectedIndex]);
										}
										startScreen(RiskEvaluationNew.class, bundle);
										finish();
									}
								});
						dialog.setCancelButton(
								getResources().getString(R.string.cancel),
								null);
						dialog.showDialog(OtcInstitutionGuoSheng.this);
					} else {
						this.showMessage(message, true);
					}
				} else {
					showMessage(result.getMessage());
				}
			}
		}
	}

	@Override
	public boolean onHeaderButtonClick(View v) {
		// A header button tagged 0 closes the screen; the method returns false for every tag.
		switch ((Integer) v.getTag()) {
		case 0:
			finish();
			break;
		default:
			break;
		}
		return false;
	}
	
	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
		headerConfig.style = 16424;
		// The title is the financial account-opening string in mark mode and the fixed
		// registration-institution title otherwise.
		if(markType){
			headerConfig.title = getResources().getString(R.string.Financial_LCKH);
		}else{
			headerConfig.title = "登记机构开户";
		}
		headerConfig.listener = this;
	}

	@Override
	public void setHeader(DzhHeader dzhHeader) {
		this.header = dzhHeader;
	}

	@Override
	protected void applyTheme(ScreenState screenState) {
		super.applyTheme(screenState);
		// The header is redrawn after the base class applies the new theme.
		header.refresh();
	}
	
	@Override
	public void handleTimeout(Request2 request) {
		super.handleTimeout(request);
		// The activity reacts only while it is the tracked current activity. A submission timeout
		// clears `submitting` and shows a toast; other requests call `promptError(1)`.
		if (this == ActivityTracker.getInstance().getCurrentActivity()) {
			if (request == this.submitRequest) {
				this.submitting = false;
				Toast toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				this.promptError(1);
			}
		}
	}
	
	@Override
	public void netException(Request2 request, Exception e) {
		super.netException(request, e);
		// Network errors mirror timeouts, except that requests other than the submission call
		// `promptError(9)`.
		if (this == ActivityTracker.getInstance().getCurrentActivity()) {
			if (request == this.submitRequest) {
				this.submitting = false;
				Toast toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				this.promptError(9);
			}
		}
	}
}
