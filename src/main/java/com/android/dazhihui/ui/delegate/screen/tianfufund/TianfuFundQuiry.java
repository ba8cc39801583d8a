/*
 * Shows a paged trade query table for one of two query kinds picked by the "mark_id" extra: 12344,
 * a list that can offer a cancel action, or 12346, a history list with a start and end date. init
 * reads the extras, builds the header and table, sets up the date bar and sends the first query.
 * handleResponse turns each response into table rows placed at startIndex, and scrolling to the
 * end sends the next page from a new startIndex. A row click either opens a cancel confirmation
 * that submits request 12348 and then reloads from the first page, or opens a text detail screen.
 * The needReload flag lets the date query button send a new query only after the previous query
 * has been answered or has failed.
 */
package com.android.dazhihui.ui.delegate.screen.tianfufund;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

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
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * 查询界面
 *
 */
public class TianfuFundQuiry extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {

    private DzhHeader header;						// 头部栏
    /**
     * Title used for the header bar and as the heading of the cancel confirmation dialog.
     */
    private String markName;
	/**
	 * Query kind from the intent; only 12344 and 12346 get columns and request fields, and any
	 * other value leaves headerNames and fieldKeys null.
	 */
	private int markId;
	/**
	 * Parallel to fieldKeys: index j of both arrays describes the same table column, so the two
	 * must keep the same length and order.
	 */
	private String[] headerNames;
	private String[] fieldKeys;

	private TableLayoutGroup tableLayout;

	/** 每次获取记录数 ， 进行分页*/
	private int pageSize = 20;
	/**
	 * Offset of the first record of the page being requested; it is also the position where
	 * refreshData and saveQueryResult place that page.
	 */
	private int startIndex = 0;			// 获取第几条的记录
    protected boolean autoLoad = true;
    /**
     * Number of rows in the latest response.
     */
    protected int recordCount = 0;
    protected int pageCount = 0;
    /**
     * Only consulted while totalCount is -1; true when the last page came back full, which is
     * taken to mean more rows may follow.
     */
    private boolean hasMore;
    private boolean showCancel;				// 是否显示撤单
    /**
     * -1 means no total is known, and paging then falls back to hasMore; otherwise it holds field
     * 1289 of the latest successful query response.
     */
    protected int totalCount = -1;				// 总记录数

    /**
     * Set together with selectedItem by the table's row click callback just before onRowClicked
     * runs.
     */
    private int selectedRow;
    private TableLayoutGroup.TableRow2 selectedItem;

    /** 是否需要重新加载*/
    private boolean needReload;

	
	public String[][] rowData = null;
	public int[][] rowColors = null;

    /**
     * Both requests are kept so handleResponse, netException and handleTimeout can tell responses
     * apart by object identity.
     */
    private TradeRequest queryRequest;			// 查询
    private TradeRequest submitRequest;			// 提交

    //日期
    private EditText startDateEdit;
    private EditText endDateEdit;
    private Button queryButton;
    private LinearLayout dateLayout;

    /**
     * Picker state; months are zero-based, as DatePicker and Calendar use them, and are shifted by
     * one only when written as text.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;
    
    /**
     * Eight-character year, month, day strings sent with the 12346 query.
     */
    private String startDate;
    private String endDate;
    /**
     * Counts accepted query button presses; initDateViews fills in the default date range only
     * while it is still 0.
     */
    private int queryCount = 0;
    LinearLayout searchLayout;

	@Override
	public void init(Bundle savedInstanceState) {
		
		setContentView(R.layout.trade_tianfufund_query);
		
		readIntentExtras();			// 读取传入参数
		initHeaderAndTable();		// 初始化头部标题栏和表格
		initDateViews();
		
		queryHistory(true);
	}
	 /**
	  * Binds the header and the table, styles the table and wires its paging and row click
	  * callbacks to queryHistory and onRowClicked.
	  */
	 private void initHeaderAndTable() {
		 header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
			header.setup(this, this);
			
			searchLayout = (LinearLayout)findViewById(R.id.historysearch_layout01);
			
	        tableLayout = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout_h);
	        // 设置头
	        tableLayout.setHeaderColumn(headerNames);
	        // 下拉加载，不启用
	        tableLayout.setPullDownLoading(false);
	        // 禁止换列排序功能
	        tableLayout.setColumnClickable(null);
	        // 下滑到尾部即自动加载下一页
	        tableLayout.setContinuousLoading(true);
	        // 设置header背景颜色
	        tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
	        // 设置header不绘制分割线
	        tableLayout.setDrawHeaderSeparateLine(false);
	        // 设置列头文字颜色
	        tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
	        // 设置headers标题字号
	        tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
	        // 设置headers标题高度,不设置与系统相关，不统一
	        tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
	        // 设置第一列缩进宽度
	        tableLayout.setLeftPadding(25);
	        // 设置选中行背景
	        tableLayout.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
	        // 设置列头分割线图标
	        tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
	        // 设置行分割线图标
	        tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
	        // 设置股票名称颜色
	        tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
	        
	         // 设置下拉或者上拉加载接口
	        tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
				@Override
				public void onLoadMore(int startIndex) {
					// With no known total, paging goes on only while the last page was full. With
					// a total, for example totalCount 45 and startIndex 40, a further 10 rows are
					// fetched from offset 40; at startIndex 45 the loading indicator is just
					// closed.
					if(totalCount == -1){
						if(hasMore){
							// Later pages ask for 10 rows while the first page asks for 20, so
							// hasMore is always judged against the size of the page just
							// requested.
							pageSize = 10;
			            	TianfuFundQuiry.this.startIndex = startIndex;
			            	queryHistory(false);
						}else{
							tableLayout.finishLoading();
						}
					} else if(startIndex >= totalCount) {
						tableLayout.finishLoading();
					} else {
						pageSize = 10;
						TianfuFundQuiry.this.startIndex = startIndex;
						queryHistory(false);
					}
				}

				@Override
				public void onRefresh() {
					// Pull to refresh goes back to a first page of 20 rows from offset 0, without
					// a progress dialog.
					pageSize = 20;
					TianfuFundQuiry.this.startIndex = 0;
					queryHistory(false);
				}
	        });
	        // 监听点击数据行事件
	        tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
				@Override
				public void onRowClick(TableLayoutGroup.TableRow2 item, int index) {
					selectedRow = index;
					selectedItem = item;
					onRowClicked();
				}

				@Override
				public void onColumnClick(int column) {
				}

				@Override
				public void onRowLongClick(TableLayoutGroup.TableRow2 rowView) {
				}
	        });
		}
	 
	 /**
	     * 初始化日期栏
	     */
	    public void initDateViews(){
	    	
	        dateLayout = (LinearLayout) findViewById(R.id.historysearch_layout01);
	        startDateEdit = (EditText) findViewById(R.id.historysearch_et1);
	        endDateEdit = (EditText) findViewById(R.id.historysearch_et2);
	        queryButton = (Button) findViewById(R.id.historysearch_button1);
	        // Only the 12346 history query uses the date bar; other kinds hide it.
	        if (markId == 12346) {
	            dateLayout.setVisibility(View.VISIBLE);
	            // On first setup the range defaults to the session's start date and current date;
	            // later calls keep whatever the user has typed.
	            if(queryCount == 0){
	                startDate = TradeSession.getStartDate();
	                endDate = TradeSession.getCurrentDate();
	                startDateEdit.setText(startDate);
	                endDateEdit.setText(endDate);
	            }else{
	            	startDate = startDateEdit.getText().toString();
	                endDate = endDateEdit.getText().toString();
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
	                    // Rejects an empty field, then a field that is not 8 characters long, then
	                    // a start later than the end. Plain string comparison works for the last
	                    // check because both strings have the same fixed width and go year, month,
	                    // day from left to right.
	                    if(startDateEdit.getText().toString().length() != 0 && endDateEdit.getText().toString().length() != 0){
	                        if(startDateEdit.getText().toString().length() == 8 && endDateEdit.getText().toString().length() == 8){
	                            if(startDateEdit.getText().toString().compareTo(endDateEdit.getText().toString()) > 0){
	                                showDateError(2);
	                            }else{
	                                // reloadFirstPage does nothing while a query is still pending,
	                                // but queryCount is increased in either case.
	                                reloadFirstPage();
	                                queryCount++;
	                            }
	                        }else{
	                            showDateError(1);
	                        }
	                    }else{
	                        showDateError(0);
	                    }
	                }
	            });
	            // Seeds the start picker from the start text, turning the 1-based month in
	            // characters 4 to 6 into a 0-based one. The end picker is seeded from today's
	            // Calendar, not from the end text.
	            startYear = Integer.valueOf(startDateEdit.getText().toString().substring(0, 4));
	            startMonth = Integer.valueOf(startDateEdit.getText().toString().substring(4, 6)) - 1;
	            startDay= Integer.valueOf(startDateEdit.getText().toString().substring(6, 8));
	            final Calendar c = Calendar.getInstance();
	            endYear = c.get(Calendar.YEAR);
	            endMonth = c.get(Calendar.MONTH);
	            endDay = c.get(Calendar.DAY_OF_MONTH);
	        } else {
	            dateLayout.setVisibility(View.GONE);
	        }
	    }

	    /**
	     * needReload is set when a query response, network error or timeout arrives and is cleared
	     * here, so a second press while a query is in flight sends nothing. When it runs, it
	     * clears the table and restarts at offset 0 with the dates currently typed.
	     */
	    public void reloadFirstPage() {
	        if (needReload) {
	            startIndex = 0;
	            tableLayout.clearData();
	            startDate = startDateEdit.getText().toString();
	            endDate = endDateEdit.getText().toString();
	            queryHistory(true);
	            needReload = false;
	        }
	    }

	    /**
	     * 读取传入参数
	     */
	    private void readIntentExtras() {
	        Bundle bundle = getIntent().getExtras();
	        markId = bundle.getInt("mark_id");			
	        markName = bundle.getString("mark_name");
	        showCancel = bundle.getBoolean("mark_Cancel", false);

	        // Each query kind loads its column pair under a different code: 12344 uses "12345" and
	        // 12346 uses "12347". Element 0 of the pair holds the header names and element 1 the
	        // field keys.
	        switch (markId) {
	            case 12344:
	                String[][] currentEntrustQuery = QueryCodeBuilder.loadColumnPair("12345");
	                headerNames = currentEntrustQuery[0];
	                fieldKeys = currentEntrustQuery[1];
	                break;
	            case 12346:
	                String[][] historyEntrustQuery = QueryCodeBuilder.loadColumnPair("12347");
	                headerNames = historyEntrustQuery[0];
	                fieldKeys = historyEntrustQuery[1];
	                break;
	            default:
	                break;
	        }
	    }

	    /**
	     * 查询历史当日成交等
	     * @param dialog 是否弹出请求框
	     */
	    private void queryHistory(boolean dialog) {
	        // 发送查询请求
	        QueryResult queryResult = null;
	        // Nothing is sent unless the trade session is logged in.
	        if (TradeSession.isLoggedIn()) {
	            switch (markId){
	                case 12344:
	                    queryResult = TradeSession.createQuery(String.valueOf(markId));
	                    // Offset and page size travel under fields 1206 and 1277; in cancel mode
	                    // field 1214 is added with the value 1.
	                    queryResult.put("1206", startIndex).put("1277", pageSize);
	                    if (showCancel) {
	                        queryResult.put("1214", 1);
	                    }
	                    break;
	                case 12346:
	                    queryResult = TradeSession.createQuery(String.valueOf(markId));
	                    // The history query also carries the date range under 1022 and 1023, read
	                    // from startDate and endDate as they stand when the query is sent.
	                    queryResult.put("1022", startDate).put("1023", endDate).put("1206", startIndex).put("1277", pageSize);
	                    break;
	                default:
	                    break;
	            }

	            // queryRequest is replaced on every send, so a late response to an older query
	            // matches neither branch in handleResponse and is ignored there.
	            Packet requestPacket = new Packet(queryResult.build());
	            queryRequest = new TradeRequest(new Packet[]{requestPacket});
	            // 注册监听
	            registRequestListener(queryRequest);
	            // 发送请求
	            sendRequest(queryRequest, dialog);
	        }
	    }

	    /**
	     * 撤单提交
	     */
	    private void submitCancel() {
	        if (TradeSession.isLoggedIn()) {

	            // Reads the raw fields of the selected row from the data stored by
	            // saveQueryResult, not from the formatted table text. It copies five of them into
	            // request 12348, using an empty string for any field that is missing.
	            Hashtable<String, String> dataMap = getRowData(selectedRow);
	            String reqNum = dataMap.get("1036") == null ? "" : dataMap.get("1036");
	            String date = dataMap.get("1042") == null ? "" : dataMap.get("1042");
	            String code = dataMap.get("1019") == null ? "" : dataMap.get("1019");
	            String type12079 = dataMap.get("1021") == null ? "" : dataMap.get("1021");
	            String type = dataMap.get("1800") == null ? "" : dataMap.get("1800");
	            QueryResult data = TradeSession.createQuery("12348");
	            data.put("1036", reqNum == null ? "" : reqNum)
	                    .put("1042", date == null ? "" : date)
	                    .put("1019", code == null ? "" : code)
	                    .put("1021", type12079 == null ? "" : type12079)
	                    .put("1800", type == null ? "" : type);
	            Packet requestPacket = new Packet(data.build());
	            submitRequest = new TradeRequest(new Packet[]{requestPacket});
	            // 注册监听
	            registRequestListener(submitRequest);
	            // 发送请求
	            sendRequest(submitRequest, true);
	        }
	    }
	    /**
	     * 显示日期错误提示对话框
	     *
	     * @param errorType 错误类型
	     */
	    public void showDateError(int errorType) {
	        // Type 0 is an empty field, type 1 a date that is not 8 characters long, and any other
	        // value a start date later than the end date, matching the three calls from the query
	        // button.
	        if (errorType == 0) {
	            showMessage("\u3000\u3000起始日期和结束日期都必须填写。");
	        } else if (errorType == 1) {
	            showMessage("\u3000\u3000起始日期、结束日期未填写完整。");
	        } else {
	            showMessage("\u3000\u3000起始日期,不能比结束日期晚。");
	        }
	    }


	    /**
	     * 不足两位时补零
	     *
	     * @param date 查询时间
	     */
	    private static String padTwoDigits(int date) {
	        // Pads to at least two digits: 5 gives "05" and 12 gives "12", so a four-digit year
	        // passes through unchanged.
	        return date >= 10 ? String.valueOf(date) : "0" + String.valueOf(date);
	    }

	    /**
	     * 更新开始时间日期
	     */
	    private void updateStartDateText() {
	        // Adds 1 back to the zero-based month, so startMonth 0 with day 7 writes month "01"
	        // and day "07" after the four-digit year.
	        startDateEdit.setText(new StringBuilder().append(padTwoDigits(startYear)).append(padTwoDigits(startMonth + 1)).append(padTwoDigits(startDay)));
	    }

	    /**
	     * 更新结束时间日期
	     */
	    private void updateEndDateText() {
	        endDateEdit.setText(new StringBuilder().append(padTwoDigits(endYear)).append(padTwoDigits(endMonth + 1)).append(padTwoDigits(endDay)));
	    }

	    /**
	     * 开始时间选择监听
	     */
	    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
	        @Override
	        public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
	            // Keeps the chosen date in the fields so updateStartDateText can write it in the
	            // eight-character form the query uses.
	            startYear = year;
	            startMonth = month;
	            startDay = dayOfMonth;
	            updateStartDateText();
	        }
	    };

	    /**
	     * 结束时间选择监听
	     */
	    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
	        @Override
	        public void onDateSet(DatePicker picker, int year, int month, int day) {
	            // Stores the chosen end date and rewrites the end field in the same
	            // eight-character form.
	            endYear = year;
	            endMonth = month;
	            endDay = day;
	            updateEndDateText();
	        }
	    };

	    @Override
	    protected Dialog onCreateDialog(int id) {
	        Dialog dialog = null;
	        DatePickerDialog dpdialog;
	        // Id 0 builds the start picker and id 1 the end picker, matching the showDialog calls
	        // in initDateViews. Activity.showDialog reuses a dialog once it has been built, so the
	        // initial date passed here applies to the first build.
	        switch (id) {
	            case 0:
	                dpdialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, startDateListener,
	                        startYear,
	                        startMonth,
	                        startDay);
	                dpdialog.setTitle("请选择开始日期");
	                dialog = dpdialog;
	                break;
	            case 1:
	                dpdialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, endDateListener,
	                		endYear,
	                		endMonth,
	                		endDay);
	                dpdialog.setTitle("请选择结束日期");
	                dialog = dpdialog;
	                break;
	            default:
	                break;
	        }
	        return dialog;
	    }
	

	@Override
	public void handleResponse(Request2 requestId, Response2 baseResponse) {
		super.handleResponse(requestId, baseResponse);
		Packet response = ((TradeResponse) baseResponse).getPacket();
		// Processing goes on only when this helper returns true for the response packet.
		if (Packet.showFailToastIfNull(response, this)) {
			if (requestId == queryRequest) {
				QueryResult queryResult = QueryResult.parse(response.getData());
				// Any answer to a query, successful or not, allows the next date query.
				needReload = true;
				if (!queryResult.isSuccess()) {
					showMessage(queryResult.getMessage());
				} else {
					recordCount = queryResult.getRowCount();
					totalCount = queryResult.getInt("1289");

					// The "no record" background appears only when this page is empty and the
					// table holds no rows yet; an empty later page leaves earlier rows in place.
					if (recordCount == 0 && tableLayout.getDataModel().size() <= 0) {
						tableLayout.setBackgroundResource(R.drawable.norecord);
					} else {
						tableLayout.setBackgroundResource(R.drawable.white_shadow_bg);
						if (totalCount == -1) {
							// For example, with pageSize 10, a page of 10 rows sets hasMore and a
							// page of 7 clears it.
							if (recordCount == pageSize) {
								hasMore = true;
							} else {
								hasMore = false;
							}
						}

						List<TableLayoutGroup.TableRow2> datas = new ArrayList<TableLayoutGroup.TableRow2>();
						StringBuilder builder = new StringBuilder();
						// An empty page reaches this point only when the table already has rows;
						// it returns before refreshData, so those rows stay as they are.
						if (recordCount <= 0) {
							return;
						}
						for (int i = 0; i < recordCount; i++) {
							TableLayoutGroup.TableRow2 itemRowView = new TableLayoutGroup.TableRow2();
							// 设置每列内容
							String[] rowValues = new String[headerNames.length];
							int[] colors = new int[headerNames.length];
							// Each column is read by its field key. A read that throws becomes
							// "-", and every value is then passed through the session's per-field
							// formatting.
							for (int j = 0; j < headerNames.length; j++) {
								try {
									rowValues[j] = queryResult.getString(i, fieldKeys[j]).trim();
								} catch (Exception e) {
									rowValues[j] = "-";
								}
								rowValues[j] = TradeSession.formatValue(fieldKeys[j], rowValues[j]);
								colors[j] = getResources().getColor(R.color.list_header_text_color);
							}
							itemRowView.values = rowValues;
							itemRowView.colors = colors;
							datas.add(itemRowView);
						}
						// The raw result is stored at the same offset as the rows, so
						// getRowData(selectedRow) in submitCancel finds the record behind a
						// clicked row.
						saveQueryResult(queryResult, startIndex);
						tableLayout.refreshData(datas, startIndex);
					}
				}
			} else if (requestId == submitRequest) {
				// After a successful cancel, the message in field 1208 of row 0 is shown.
				// Confirming or cancelling that dialog both reset the offset to 0, query again
				// with a progress dialog and clear the table.
				QueryResult queryResult = QueryResult.parse(response.getData());
				if (!queryResult.isSuccess()) {
					showMessage(queryResult.getMessage());
				} else {
					recordCount = queryResult.getRowCount();
					CommonDialog commonDialog = new CommonDialog();
					commonDialog.setContentText(queryResult.getString(0, "1208"));
					commonDialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {

						@Override
						public void onListener() {

							startIndex = 0;
							queryHistory(true); // 重新查询数据，并清空列表
							tableLayout.clearData();

						}
					});

					commonDialog.onCancel(new DialogInterface() {

						@Override
						public void dismiss() {
						}

						@Override
						public void cancel() {
							// 重新查询数据，并清空列表
							startIndex = 0;
							queryHistory(true);
							tableLayout.clearData();
						}
					});
					commonDialog.showDialog(this);
				}

			}
		}
	}

	    /**
	     * 点击数据行事件
	     */
	    public void onRowClicked() {
	        // Cancel mode opens the cancel confirmation; otherwise the row opens a detail screen.
	        if (showCancel) {
	            showCancelConfirm();
	        } else {
	            showRowDetail();
	        }
	    }

	    /**
	     * 行明细
	     */
	    private void showRowDetail() {
	        // Ignores a stale index that lies outside the rows the table holds.
	        if (selectedRow >= 0 && selectedRow <= tableLayout.getDataModel().size() - 1) {
	            String[] datas = selectedItem.values;
	            final StringBuffer showValue = new StringBuffer();
	            for (int i = 0; i < datas.length; i++) {
	                String value = datas[i];
	                if (value == null) {
	                    value = "-";
	                }
	                // Each line pairs a column header with its formatted value, using "-" for
	                // null, and the whole text is passed to TradeText under the key "str".
	                showValue.append("\n").append(headerNames[i]).append(": ").append(value);
	            }
	            Bundle b = new Bundle();
	            b.putString("str",showValue.toString());
	            startScreen(TradeText.class,b);
	        }
	    }

	    /**
	     * 弹出撤单确认对话框
	     */
	    private void showCancelConfirm() {
	        // Guards against an index outside the table or a row with no values before building
	        // the confirmation text.
	        if (selectedRow < 0 || selectedRow > tableLayout.getDataModel().size() - 1) {
	            // 选择行数据好像有异常。
	            return;
	        }
	        String[] values = selectedItem.values;
	        if (values == null) {
	            // 选择行数据好像有异常。
	            return;
	        }
	        final StringBuilder message = new StringBuilder();
	        final HashMap<String, String> valueMap = new HashMap<String, String>();
	        int length = fieldKeys.length;
	        // Walks fieldKeys, so each row's values array is expected to hold at least as many
	        // entries as there are field keys.
	        for (int index = 0; index < length; index++) {
	            message.append(headerNames[index]).append(":\t").append(values[index]).append("\n");
	            valueMap.put(fieldKeys[index], values[index]);
	        }
	        message.append("");
	        CommonDialog dialog = new CommonDialog();
	        dialog.setMessage(markName);
	        dialog.setContentText(message.toString());
	        dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
	            @Override
	            public void onListener() {
	                submitCancel();
	            }
	        });
	        dialog.setCancelButton(getString(R.string.cancel), new CommonDialog.DialogListener() {
	            @Override
	            public void onListener() {
	            }
	        });
	        // Not cancelable, so only the two buttons close it, and only the confirm button sends
	        // the cancel request.
	        dialog.setCancelable(false);
	        dialog.showDialog(this);
	    }

	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // The search key opens the stock search screen and is still passed on to the default
	        // handling.
	        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
	            startScreen(SearchStockScreen.class);
	        }
	        return super.onKeyDown(keyCode, event);
	    }

	    @Override
	    public boolean onKeyUp(int keyCode, KeyEvent event) {
	        return super.onKeyUp(keyCode, event);
	    }

	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        // Returning false leaves every touch event not handled by the views unconsumed.
	        return false;
	    }

	    @Override
	    public void netException(Request2 requestId, Exception error) {
	        super.netException(requestId, error);
	        if (requestId == queryRequest) {
	            tableLayout.finishLoading();
	            needReload = true;
	        }
	        if (this == ActivityTracker.getInstance().getCurrentActivity()) {
	            promptError(9);
	        }
	    }

	    @Override
	    public void handleTimeout(Request2 requestId) {
	        super.handleTimeout(requestId);
	        if (requestId == queryRequest) {
	            tableLayout.finishLoading();
	            needReload = true;
	        }
	        if (this == ActivityTracker.getInstance().getCurrentActivity()) {
	            promptError(1);
	        }
	    }

	    @Override
	    public boolean onHeaderButtonClick(View v) {
	        // Header button tag 0 closes the screen; every other tag is consumed without action.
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
		public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
			config.style = 40;
			config.title = markName;
			config.listener = this;
		}

		@Override
		public void setHeader(DzhHeader header) {
			this.header = header;
		}
		
		@Override
	    protected void applyTheme(ScreenState screenState) {
	        super.applyTheme(screenState);
	        header.refresh();
	    }
}
