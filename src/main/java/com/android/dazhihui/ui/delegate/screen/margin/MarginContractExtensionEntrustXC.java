/*
 * Shows a margin contract extension screen: the user picks a date range in a popup, the fragment
 * fetches matching contracts from the trade server page by page, the user ticks contracts,
 * confirms, and a batch extension request is sent. Creation runs bindViews, then setupViews, then
 * initData, which sets a default range from TradeSession.getDate(0) to getDate(30), builds the
 * popup without showing it and requests the first page. handleResponse tells list replies from
 * extension replies by comparing the request object with listRequest or extendRequest. List
 * replies fill items and rowData in parallel, and the adapter and detail screen rely on both lists
 * sharing the same index. Paging state (startIndex, pageSize, loadedCount, totalCount,
 * hasMorePages) is shared by the pull-up listener, the query button and the post-extension reload.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.delegate.screen.TradeTextNew;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;


/**
 * MarginContractExtensionEntrustXC
 * 融资融券合约展期委托
 */
public class MarginContractExtensionEntrustXC extends TradeTabViewBaseFragment {


	/**
	 * Inflated layout, later also used as the anchor the date popup is shown against.
	 */
	private View rootView;


	private TextView dateShowView; //日期显示

	private DzhRefreshListView refreshListView;  //刷新列表
	private ListView listView; //展示列表

	private ImageView noRecordView; //无记录图片
	private TextView tipsView;//底部提示
	private ImageView allSelectView; //全部选择
	private Button contractButton; //展期按钮

	private PopupWindow timePopup; //选择时间的弹出菜单
	private LinearLayout startDateLayout,endDateLayout; //开始/结束日期布局
	private Button queryButton; //查询
	private TextView startDateText;
	private TextView endDateText;   //显示的日期描述
	/**
	 * Calendar parts with one-based months, kept in step with startDate/endDate so each picker
	 * dialog opens on the current choice.
	 */
	private int startYear,startMonth, startDay, endYear,endMonth, endDay; //选择的起止日期
	//默认查询的时间段
	private String startDate = null;
	private String endDate = null;

	/**
	 * selectedCount and selectedIds are filled together by the extend button and read by
	 * submitExtension; startIndex is the row offset sent with the next list request.
	 */
	private int selectedCount = 0, startIndex = 0;
	public int pageSize = 20;
	private List<String> selectedIds = new ArrayList<String>();
	private List<ContractItem> items = new ArrayList<ContractItem>();
	private boolean allSelected; //全部选择
	private ContractAdapter adapter;
	// 分页加载相关
	protected int totalCount = -1;
	/**
	 * Only consulted when the server returned no total (totalCount == -1); true when the last page
	 * came back full.
	 */
	private boolean hasMorePages;
	/**
	 * Rows requested so far, starting at one full first page of 20; the next page begins at this
	 * offset.
	 */
	int loadedCount = pageSize;



	//展示清单需要
	private String[] displayNames;
	private String[] fieldKeys;
	/**
	 * One formatted string array per entry in items, in the same order, with one cell per entry in
	 * displayNames.
	 */
	private List<String[]> rowData = new ArrayList<String[]>();

	private String filterValue;
	// 请求
	private TradeRequest listRequest;
	/**
	 * Kept so handleResponse can match a reply to the request that produced it by reference.
	 */
	private TradeRequest extendRequest;

	//点击事件
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Handles the popup's query button and both date rows.
			int id = v.getId();
			if (id == R.id.btn_query) {
				// Dates are eight-digit yyyyMMdd strings, so plain string comparison orders them
				// by date; an inverted range only shows a message and leaves the popup open.
				if (startDate.compareTo(endDate) > 0) {
					showMessage("　　起始日期不能比结束日期晚。");
				} else {
					timePopup.dismiss();
					updateDateText();
					// A new range restarts paging from row 0 with a 20-row page, so the reply
					// replaces the list instead of extending it.
					startIndex = 0;
					pageSize = 20;
					loadedCount = pageSize;
					requestContractList();
				}
			} else if (id == R.id.ll_start_date) {
				// DatePickerDialog takes zero-based months, hence startMonth - 1.
				new DatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT, startDateListener, startYear, startMonth - 1, startDay).show();
			} else if (id == R.id.ll_end_date) {
				new DatePickerDialog(getActivity() ,AlertDialog.THEME_HOLO_LIGHT, endDateListener,endYear,endMonth-1,endDay).show();
			}
		}
	};


	//日期选择回调
	private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			startYear = year;
			// The picker reports months from zero; for example month 2 with day 5 becomes
			// startMonth 3, and 3*100+5 puts 0305 in the last four digits of startDate.
			startMonth = month + 1;
			startDay = day;
			startDateText.setText(startYear + "-" + startMonth + "-" + startDay);
			startDate = (startYear*10000+startMonth*100+startDay)+"";
		}
	};
	private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			endYear = year;
			endMonth = month + 1;
			endDay = day;
			endDateText.setText(endYear + "-" + endMonth + "-" + endDay);
			endDate = (endYear*10000+endMonth*100+endDay) + "";
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order matters: setupViews reads views found by bindViews, and initData needs the
		// listView that setupViews takes from the refresh list.
		rootView = inflater.inflate(R.layout.margin_contractextension_xiangcai, null);

		bindViews(rootView);
		setupViews();
		initData();
		super.onInitData();
		return rootView;
	}

	private void bindViews(View rootView){
		dateShowView = rootView.findViewById(R.id.date_show_tv);
		refreshListView = rootView.findViewById(R.id.listView);
		noRecordView = rootView.findViewById(R.id.norecordIv);
		tipsView = rootView.findViewById(R.id.tipsTv);
		allSelectView = rootView.findViewById(R.id.allSelectIv);
		contractButton = rootView.findViewById(R.id.contractBtn);
	}

	private void setupViews(){

		refreshListView.setScrollingWhileRefreshingEnabled(true);
		// Only pulling up from the end is enabled, which triggers loading the next page rather
		// than a reload.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Without a total from the server, the size of the last page decides whether more
				// rows exist.
				if (totalCount == -1) {// 上次没有返回总数
					if (hasMorePages) {
						pageSize = 10;
						// Later pages hold 10 rows; for example after the first 20, startIndex
						// becomes 20 and loadedCount 30.
						startIndex = loadedCount;
						loadedCount += pageSize;
						requestContractList();
					} else {
						// With nothing more to load, the refresh indicator is still closed, after
						// a short post to the main looper so it is not closed while it is still
						// opening.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshListView.onRefreshComplete();
							}
						}, 100);
					}
				} else {
					if (loadedCount < totalCount) {
						pageSize = 10;
						startIndex = loadedCount;
						loadedCount += pageSize;
						requestContractList();
					} else {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshListView.onRefreshComplete();
							}
						}, 100);
					}
				}
			}
		});

		listView = refreshListView.getRefreshableView();
		//底部提示文字
		tipsView.setText(getResources().getString(R.string.extension_tips_xiangcai));
		//全选
		allSelectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles every loaded item together; rows loaded later start unselected.
				if (!allSelected) {
					allSelected = true;
					allSelectView.setImageResource(R.drawable.check_select);

					for (int i = 0; i < items.size(); i++) {
						items.get(i).selected = true;
					}
				} else {
					allSelected = false;
					allSelectView.setImageResource(R.drawable.check_unselect);
					for (int i = 0; i < items.size(); i++) {
						items.get(i).selected = false;
					}
				}
				// Redraws the rows so their check icons follow the new selection.
				adapter.notifyDataSetChanged();

			}
		});

		//展期
		contractButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Rebuilt from scratch on each press so the confirmation text, the id list and the
				// count all describe the same selected items.
				selectedCount = 0;
				selectedIds.clear();
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < items.size(); i++) {
					ContractItem item = items.get(i);
					if (item.selected) {
						builder.append("").append(item.stockName).append("\n");
						builder.append("归还截止日期: ").append(item.endDate).append("\n");
						builder.append("").append(item.contractNum).append("\n\n");
						selectedIds.add(item.contractId);
						selectedCount++;
					}
				}

				String message = "" + builder.toString();

				// An empty selection only shows a toast and nothing is sent.
				if (selectedCount == 0) {
					showToast("请选择您要展期的合约");
				} else {
					showConfirmDialog(message);
				}
			}
		});
	}

	private void initData() {
		// Column labels and field keys for the detail view come back as two parallel arrays.
		String[][] pair = QueryCodeBuilder.loadColumnPair("12953");
		displayNames = pair[0];
		fieldKeys = pair[1];
		// A missing pair falls back to one empty column, so later loops over these arrays still
		// have a length to use.
		if (displayNames == null || fieldKeys == null) {
			displayNames = new String[]{""};
			fieldKeys = new String[]{""};
		}
		// The default range must be set before setupTimePopup and updateDateText, which both slice
		// these strings by position.
		startDate = TradeSession.getDate(0);
		endDate = TradeSession.getDate(30);
		// Builds the popup and its date texts without showing it, so the picker listeners have
		// text views to write to.
		setupTimePopup(false);
		updateDateText(); //更新时间
		adapter = new ContractAdapter();
		listView.setAdapter(adapter);
		requestContractList();
	}

	//获取弹窗
	public void setupTimePopup(boolean show) {
		// The popup is built only once; later calls only show it.
		if (this.timePopup == null) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.margin_extension_selecttime, null);

			this.startDateLayout = layout.findViewById(R.id.ll_start_date);
			this.endDateLayout = layout.findViewById(R.id.ll_end_date);
			this.queryButton = layout.findViewById(R.id.btn_query);
			this.startDateText = layout.findViewById(R.id.tv_start_date);
			this.endDateText = layout.findViewById(R.id.tv_end_date);

			// Splits the yyyyMMdd strings into year, month and day to seed the picker dialogs and
			// labels.
			this.startYear = Integer.parseInt(startDate.substring(0, 4));
			this.startMonth = Integer.parseInt(startDate.substring(4, 6));
			this.startDay = Integer.parseInt(startDate.substring(6, 8));
			this.startDateText.setText(startYear + "-" + startMonth + "-" + startDay);
			this.endYear = Integer.parseInt(endDate.substring(0, 4));
			this.endMonth = Integer.parseInt(endDate.substring(4, 6));
			this.endDay = Integer.parseInt(endDate.substring(6, 8));
			this.endDateText.setText(endYear + "-" + endMonth + "-" + endDay);

			this.queryButton.setOnClickListener(clickListener);
			this.startDateLayout.setOnClickListener(clickListener);
			this.endDateLayout.setOnClickListener(clickListener);

			// Restarts the connection manager's trade timer when the popup is first built.
			ServerConnectionManager.getInstance().cancelTradeTimer();
			ServerConnectionManager.getInstance().startTradeTimer();

			this.timePopup = new PopupWindow(getActivity());
			this.timePopup.setContentView(layout);
			// -2 is WRAP_CONTENT, so the popup sizes itself to its layout.
			this.timePopup.setWidth(-2);
			this.timePopup.setHeight(-2);
			this.timePopup.setFocusable(true);
			this.timePopup.setOutsideTouchable(true);
			this.timePopup.update();

			//半透明背景
			ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.half_transparent));
			this.timePopup.setBackgroundDrawable(dw);
			// Dismissing the popup in any way restores full window opacity set by setWindowAlpha.
			this.timePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					MarginContractExtensionEntrustXC.this.setWindowAlpha(1.0F);
				}
			});
		}
		// Dims the screen to 0.7 alpha while the popup is shown, 210 pixels below the top of the
		// root view.
		if (show) {
			setWindowAlpha(0.7F);
			this.timePopup.showAtLocation(rootView, Gravity.TOP, 0, 1 *
					210);
		}

	}

	public void setWindowAlpha(float alpha) {
		// Changes the alpha of the whole activity window, not just this fragment, and adds
		// FLAG_DIM_BEHIND.
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = alpha;
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		getActivity().getWindow().setAttributes(lp);
	}

	//确认事件的 dialog
	public void showConfirmDialog(String message) {
		CommonDialog dialog =  new CommonDialog();
		dialog.setMessage("");
		dialog.setContentText(message);
		// Confirming submits the selection gathered by the extend button, then closes the dialog.
		dialog.setConfirmButton("", new CommonDialog.DialogListener() {
			@Override
			public void onListener() {
				submitExtension();
				dialog.dismiss();
			}
		});
		dialog.setCancelButton(getString(R.string.cancel),null);
		dialog.showDialog(getActivity());
	}



	private void updateDateText() {

		// Shows the current query range in the header, parsed from the yyyyMMdd strings with
		// leading zeros dropped.
		int startYear = Integer.parseInt(startDate.substring(0, 4));
		int startMonth = Integer.parseInt(startDate.substring(4, 6));
		int startDay = Integer.parseInt(startDate.substring(6, 8));
		int endYear = Integer.parseInt(endDate.substring(0, 4));
		int endMonth = Integer.parseInt(endDate.substring(4, 6));
		int endDay = Integer.parseInt(endDate.substring(6, 8));
		dateShowView.setText(
				startYear + "-" + startMonth + "-" + startDay + "" + endYear + "-" + endMonth + "-" + endDay);
	}


	@Override
	public void onPageHidden() {
		super.onPageHidden();
		// Closes the date popup when the page is hidden so it does not stay over another page.
		if (timePopup != null) {
			this.timePopup.dismiss();
		}
	}
	private void requestContractList() {

		// Nothing is sent when no trade session is logged in.
		if (TradeSession.isLoggedIn()) {
			QueryResult result = TradeSession.createQuery(String.valueOf(12952));

			// The range, the paging offset and page size, and the filter go into the query under
			// these keys; a null filter is sent as an empty string.
			result.put("1022", startDate);
			result.put("1023", endDate);
			// 分页
			result.put("1206", startIndex);
			result.put("1277", pageSize);
			result.put("1972", filterValue == null ? "" : filterValue);


			Packet[]	packets = new Packet[] { new Packet(result.build()) };
			listRequest = new TradeRequest(packets);
			// The listener is registered before sending so the reply comes back to handleResponse.
			registRequestListener(listRequest);
			sendRequestWithDialog(listRequest, true);
		}
	}

	private void submitExtension() {

		QueryResult result = TradeSession.createQuery("18404");

		// One batch row per selected contract; selectedCount must match selectedIds, which the
		// extend button guarantees by filling both together.
		result.beginBatch(selectedCount);
		// 每条选中的合约一行
		for (int i = 0; i < selectedCount; i++) {
			result.beginRow(i);
			result.put("1800", selectedIds.get(i));//合约id
			result.put("1552", "1");
			result.put("2315","0");
			result.endRow(i);
		}
		result.endBatch(selectedCount);
		Packet[] packets = new Packet[] { new Packet(result.build()) };

		// Logs the built request text.
		Functions.log("" + result.toString());

		this.extendRequest = new TradeRequest(packets);
		registRequestListener(this.extendRequest);
		this.sendRequestWithDialog(this.extendRequest, true);
	}

	@Override
	public void handleResponse(Request2 request, Response2 response) {
		// The refresh indicator is closed for every reply, before any checks, so a failed page
		// does not leave it spinning.
		super.handleResponse(request, response);
		this.refreshListView.onRefreshComplete();
		if (response != null) {
			if (request == this.listRequest) {
				Packet packet = ((TradeResponse)response).getPacket();
				// This call returns false for a null packet, in which case nothing more is done.
				if (Packet.showFailToastIfNull(packet, this.getActivity())) {
					QueryResult result = QueryResult.parse(packet.getData());
					if (!result.isSuccess()) {
						Toast toast = Toast.makeText(this.getActivity(), result.getMessage(), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						// A failed list query hides the list and shows the no-record image, even
						// if earlier pages were on screen.
						this.noRecordView.setVisibility(View.VISIBLE);
						this.listView.setVisibility(View.GONE);
					} else {
						int size = result.getRowCount();
						// The total is read again from each reply; -1 is treated as no total
						// given.
						this.totalCount = result.getInt("1289");
						Functions.log("totalCount = " + this.totalCount);
						Functions.log("" + result.toString());

						// Only an empty first page shows the no-record state; an empty later page
						// keeps the rows already loaded.
						if (size <= 0 && this.startIndex == 0) {
							this.noRecordView.setVisibility(View.VISIBLE);
							this.listView.setVisibility(View.GONE);
						} else {
							// For example, a full page of 10 rows when 10 were asked for sets
							// hasMorePages, while 7 rows clears it.
							if (this.totalCount == -1) {
								if (size == this.pageSize) {
									this.hasMorePages = true;
								} else {
									this.hasMorePages = false;
								}
							}

							// A reply for offset 0 replaces both lists; any other offset appends
							// to them.
							if (this.startIndex == 0) {
								this.items.clear();
								this.rowData.clear();
							}
							this.noRecordView.setVisibility(View.GONE);
							this.listView.setVisibility(View.VISIBLE);

							for (int i = 0; i < size; ++i) {
								ContractItem item = this.new ContractItem();
								item.selected = false;
								item.stockName = result.getString(i, "1037").trim();//证券名称
								item.stockCode = result.getString(i, "1036").trim();//证券代码
								item.contractNum = result.getString(i, "1911").trim();//合约编号
								item.endDate = result.getString(i, "1621").trim();//归还截止日期
								item.openDate = result.getString(i, "1133").trim();//开仓日期
								item.notPayMoney = result.getString(i, "1918").trim();//未付本金
								item.notPayInterest = result.getString(i, "1921").trim();//未付利息
								item.contractId = result.getString(i, "1800").trim();//合约id

								this.items.add(item);
								String[] data = new String[this.displayNames.length];

								// Each detail cell is read by its field key; a read that throws
								// becomes "--", and every value then goes through
								// TradeSession.formatValue for its key.
								for (int j = 0; j < this.displayNames.length; ++j) {
									try {
										data[j] = result.getString(i, this.fieldKeys[j]).trim();
										if (data[j] == null) {
											data[j] = "--";
										}
									} catch (Exception e) {
										data[j] = "--";
									}

									data[j] = TradeSession.formatValue(this.fieldKeys[j], data[j]);
								}

								this.rowData.add(data);
							}

							this.adapter.notifyDataSetChanged();
						}
					}
				}
			} else if (request == this.extendRequest) {//展期的响应
				// Reply to a submitted extension batch.
				Packet packet = ((TradeResponse)response).getPacket();
				if (!Packet.showFailToastIfNull(packet, this.getActivity())) {
					return;
				}
				QueryResult result = QueryResult.parse(packet.getData());
				if (!result.isSuccess()) {
					Toast toast = Toast.makeText(this.getActivity(), result.getMessage(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					// The reply text starts with field 1273 of row 0, then adds field 6147 of each
					// row whose field 6146 is 0.
					String message = result.getString(0, "1273") + "\n";

					for (int i = 0; i < result.getRowCount(); ++i) {
						int errorNo = result.getInt(i, "6146");
						if (errorNo == 0) {
							message = message + result.getString(i, "6147") + "\n";
						}
					}

					this.showMessage(message);
					// After a successful extension the list is reloaded from the first 20 rows, so
					// the new items come back unselected.
					this.startIndex = 0;
					this.pageSize = 20;
					this.loadedCount = this.pageSize;
					this.requestContractList();
					this.selectedIds.clear();
				}
			}
		}
	}
	@Override
	public void handleTimeout(Request2 request) {
		// A timeout also closes the refresh indicator.
		super.handleTimeout(request);
		this.refreshListView.onRefreshComplete();
	}

	@Override
	public void netException(Request2 request, Exception e) {
		// A network error also closes the refresh indicator.
		super.netException(request, e);
		this.refreshListView.onRefreshComplete();
	}

	/**
	 * Builds one "label: value" line per cell, with the label from the second argument and null
	 * cells shown as "-", and opens TradeTextNew with the text under the "str" key; the third
	 * argument is not read.
	 */
	public void showRowDetail(String[] rowData, String[] keys, String[] values) {
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < rowData.length; ++i) {
			String value = rowData[i];
			if (value == null) {
				value = "-";
			}

			// Loops over the row's length, which equals displayNames.length because each row is
			// built with that length.
			sb.append("\n").append(keys[i] + ": " + value);
		}

		Bundle bundle = new Bundle();
		bundle.putString("str", sb.toString());
		this.startScreen(TradeTextNew.class, bundle);
	}


	/**
	 * One contract row as shown in the list; selected is the tick state read by the extend and
	 * select-all buttons.
	 */
	class ContractItem {
		boolean selected;
		String stockName;//证券名称
		String stockCode;//证券代码
		String contractNum;//合约编号
		String endDate;
		String openDate;//开仓日期
		String notPayMoney;//未付本金
		String notPayInterest;
		String contractId;//合约id
	}

	/**
	 * Holds the row's views so a recycled row need not look them up again.
	 */
	class ViewHolder {
		RelativeLayout titleLayout;
		ImageView selectView;
		TextView nameView;
		RelativeLayout detailLayout;
		TextView contractNumView;
		TextView endDateView;
		TextView openDateView;
		TextView notPayMoneyView;
		TextView notPayInterestView;
	}

	/**
	 * Draws items into list rows; item count and order come directly from the fragment's items
	 * list.
	 */
	class ContractAdapter extends BaseAdapter {
		ContractAdapter() {
		}

		@Override
		public int getCount() {
			return MarginContractExtensionEntrustXC.this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return MarginContractExtensionEntrustXC.this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return (long)position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MarginContractExtensionEntrustXC.ViewHolder holder;
			// New rows are inflated and have their views stored in the tag; recycled rows reuse
			// the holder.
			if (convertView == null) {
				holder = MarginContractExtensionEntrustXC.this.new ViewHolder();
				convertView = LayoutInflater.from(MarginContractExtensionEntrustXC.this.getActivity()).inflate(R.layout.magincontract_item, null);

				holder.titleLayout = (RelativeLayout)convertView.findViewById(R.id.titleRL);
				holder.selectView = (ImageView)convertView.findViewById(R.id.selectIv);
				holder.nameView = (TextView)convertView.findViewById(R.id.nameTv);
				holder.detailLayout = (RelativeLayout)convertView.findViewById(R.id.detailsRL);
				holder.contractNumView = (TextView)convertView.findViewById(R.id.contract_num_tv2);
				holder.endDateView = (TextView)convertView.findViewById(R.id.end_date_tv2);
				holder.openDateView = (TextView)convertView.findViewById(R.id.open_date_tv2);
				holder.notPayMoneyView = (TextView)convertView.findViewById(R.id.not_pay_money_tv2);
				holder.notPayInterestView = (TextView)convertView.findViewById(R.id.not_pay_interest_tv2);
				convertView.setTag(holder);
			} else {
				holder = (MarginContractExtensionEntrustXC.ViewHolder)convertView.getTag();
			}

			// Listeners are set again on each bind so a recycled row acts on the item at its
			// current position.
			final MarginContractExtensionEntrustXC.ContractItem item = MarginContractExtensionEntrustXC.this.items.get(position);
			final ViewHolder holderAlias = holder;
			// Tapping the title flips this item's selection and updates its icon directly, without
			// redrawing the list.
			holder.titleLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item.selected = !item.selected;
					if (item.selected) {
						holderAlias.selectView.setImageResource(R.drawable.check_select);
					} else {
						holderAlias.selectView.setImageResource(R.drawable.check_unselect);
					}

				}
			});
			// Tapping the details uses the same position in rowData, which holds because both
			// lists are filled together.
			holder.detailLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MarginContractExtensionEntrustXC.this.showRowDetail(MarginContractExtensionEntrustXC.this.rowData.get(position), MarginContractExtensionEntrustXC.this.displayNames, MarginContractExtensionEntrustXC.this.fieldKeys);
				}
			});
			// The icon is set from the item on every bind, since a recycled row may still show
			// another item's state.
			if (item.selected) {
				holder.selectView.setImageResource(R.drawable.check_select);
			} else {
				holder.selectView.setImageResource(R.drawable.check_unselect);
			}

			holder.nameView.setText(item.stockName + "(" + item.stockCode + ")");
			holder.contractNumView.setText(item.contractNum);
			holder.endDateView.setText(item.endDate);
			holder.openDateView.setText(item.openDate);
			holder.notPayMoneyView.setText(item.notPayMoney);
			holder.notPayInterestView.setText(item.notPayInterest);
			return convertView;
		}
	}


}
