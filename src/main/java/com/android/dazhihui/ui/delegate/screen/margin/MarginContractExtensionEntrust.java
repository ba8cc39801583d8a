/*
 * Lists margin contracts that can be extended, lets the user tick rows and submits an extension
 * request for the ticked contracts. onCreateView binds the views, sets up the table and sends the
 * first list query. handleResponse tells replies apart by comparing them with the three stored
 * request fields. List replies fill the table page by page and keep a position cursor for the next
 * page. The confirm button gathers the checked rows into selectedContractIds and selectedCount. It
 * then shows one or more dialogs, chosen by market flag, and either starts the appropriateness
 * flow or calls submitExtension directly.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.app.DatePickerDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.domain.TipJson;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.widget.AgreementDialog2;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.CommonUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.SettingsStore;
import com.android.dazhihui.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MarginContractExtensionEntrust extends TradeTabViewBaseFragment implements AppropriatenessFlow.FlowListener{
	
	private LinearLayout startDateLayout;
	private LinearLayout endDateLayout;
	private TextView startDateText;
	private TextView endDateText;
	protected TableLayoutGroup tableLayout;
	private Button queryButton;
	private Button confirmButton;
	private Button chooseAllButton;
	private Button reverseAllButton;
	/**
	 * Date parts are kept with a 1-based month, so the date pickers are opened with month - 1 and
	 * their results are shifted back by 1.
	 */
	private int startYear;
	private int startMonth;
	private int startDay;
	private int endYear;
	private int endMonth;
	private int endDay;
	/**
	 * Each request is kept so handleResponse can match an incoming reply by reference; a new query
	 * replaces the field, so only the latest request of each kind is recognised.
	 */
	private TradeRequest listRequest;
	private TradeRequest contractQueryRequest;
	private TradeRequest extendRequest;
	/**
	 * headerNames and fieldKeys are parallel arrays from column pair "12953": index j of both
	 * describes the same table column.
	 */
	private String[] headerNames;
	private String[] fieldKeys;
	/**
	 * 20 rows for the first page or a refresh, 10 rows for each later page loaded by scrolling.
	 */
	public int pageSize = 20;
	private int startIndex = 0;
	/**
	 * Cursor taken from field "1972" of the last list reply and sent back as "1972"; resetTable
	 * sets it to null so the next query sends an empty cursor.
	 */
	private String positionKey;
	private TableLayoutGroup.TableRow2 selectedItem;
	private int selectedRow;
	/**
	 * Read from the intent extra "sdxjym" and sent as field "6225" when the extension is submitted
	 * directly from a confirm dialog.
	 */
	private String extraValue;
	/**
	 * Only consulted while totalCount is -1; true when the last page came back exactly full, which
	 * suggests another page exists.
	 */
	private boolean hasMore;
	/**
	 * Rebuilt on every confirm click; submitExtension reads the first selectedCount ids, so the
	 * count and the list must grow together.
	 */
	private int selectedCount = 0;
	private List<String> selectedContractIds = new ArrayList<String>();
	protected int flag = 0;
	/**
	 * Set from field "1289" of each list reply; -1 means the server gave no total, which makes
	 * onLoadMore rely on hasMore instead.
	 */
	protected int totalCount = -1;
	public String[][] tableData = null;
	public int[][] tableColors = null;
	/**
	 * 起始日期
	 */
	private String startDate = "";
	/**
	 * 结束日期	
	 */
	private String endDate = "";
	/**
	 * 提示信息
	 */
	private String noticeText = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view ;
		if(AppConfig.getMarketFlag() == 8628){
			view = inflater.inflate(R.layout.margin_contract_extension_entrust_datong, null);
		}else{
			view = inflater.inflate(R.layout.margin_contract_extension_entrust, null);
		}
		
		bindViews(view);
		initTable();
		queryList(true);
		super.onInitData();
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// 当前适当性流程已完成时，继续下一个流程
		if (AppConfig.isNewAppropriateness() && AppropriatenessFlow.getInstance().isCallbackCurrent(this)
				&& AppropriatenessFlow.getInstance().isNavigatedAway()) {
                AppropriatenessFlow.getInstance().advance();
	    }
	}
	
	private void bindViews(View view) {
		tableLayout = (TableLayoutGroup)view.findViewById(R.id.tableLayout);
		startDateLayout = (LinearLayout)view.findViewById(R.id.ll_start_date);
		endDateLayout = (LinearLayout)view.findViewById(R.id.ll_end_date);
		queryButton = (Button)view.findViewById(R.id.btn_query);
		startDateText = (TextView)view.findViewById(R.id.tv_start_date);
		endDateText = (TextView)view.findViewById(R.id.tv_end_date);
		chooseAllButton = (Button)view.findViewById(R.id.chooseAll);
		reverseAllButton = (Button)view.findViewById(R.id.reverseAll);
		// Under gt flag 10 or market 8662 the date row is hidden, and queryList also blanks both
		// dates, so the list is not limited by date. Otherwise the btn_zq button acts as confirm
		// and the confirmButton view is hidden. The click listener accepts both ids.
		if (AppConfig.getMarginGtFlag() == 10 || AppConfig.getMarketFlag() == 8662) {
			confirmButton = (Button)view.findViewById(R.id.confirmButton);
			LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.contractExtension_DateLayout);
			linearLayout.setVisibility(View.GONE);
		}else {
			confirmButton = (Button)view.findViewById(R.id.btn_zq);
			Button btnzq = (Button)view.findViewById(R.id.confirmButton);
			btnzq.setVisibility(View.GONE);
		}
		
		
	}
	private void initTable(){
		//数据的获取
		Bundle bundle = getActivity().getIntent().getExtras();
		if(bundle!=null){
			extraValue = bundle.getString("sdxjym");
		}
		//起始日期
		startDate = TradeSession.getDate(0);
		// Under market 8659 the start date is 10 days before today instead of today; the end date
		// is always 30 days ahead.
		if (AppConfig.getMarketFlag() == 8659) {
			startDate = TradeSession.getDate(-10);
		}
		startYear = Integer.parseInt(startDate.substring(0, 4));
		startMonth = Integer.parseInt(startDate.substring(4, 6));
		startDay = Integer.parseInt(startDate.substring(6, 8));
		startDateText.setText(startYear+"-"+startMonth+"-"+startDay);
		
		//结束日期
		endDate = TradeSession.getDate(30);
		endYear = Integer.parseInt(endDate.substring(0, 4));
		endMonth = Integer.parseInt(endDate.substring(4, 6));
		endDay = Integer.parseInt(endDate.substring(6, 8));
		endDateText.setText(endYear+"-"+endMonth+"-"+endDay);
		
		String[][] sort = QueryCodeBuilder.loadColumnPair("12953");
		headerNames = sort[0];
		fieldKeys = sort[1];
		// A single empty column is used as a fallback so the table setup and the per-column loops
		// never meet a null array.
		if (headerNames == null || fieldKeys == null) {
			headerNames = new String[]{""};
			fieldKeys = new String[]{""};
		}
		tableLayout.setCanCheck(true);
        tableLayout.setHeaderColumn(headerNames);
        tableLayout.setPullDownLoading(false);
        tableLayout.setColumnClickable(null);
        tableLayout.setContinuousLoading(false);
        tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setDrawHeaderSeparateLine(false);
        tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
        tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        tableLayout.setLeftPadding(25);
        tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        tableLayout.setFirstColumnColorDifferent(true);
        
        tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
			@Override
			public void onRowClick(TableLayoutGroup.TableRow2 item, int row) {
				// The clicked row is stored before showRowDetail runs, because showRowDetail reads
				// selectedRow and selectedItem rather than its argument.
				selectedRow = row;
				selectedItem = item;
				showRowDetail(row);
			}
			@Override
			public void onRowLongClick(TableLayoutGroup.TableRow2 item) {
			}

			@Override
			public void onColumnClick(int row) {
			}
		});
        tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
			@Override
			public void onLoadMore(int index) {
				// totalCount of -1 means the server reported no total, so whether the last page
				// was full decides if another page is requested.
				if (totalCount == -1) {
					if (hasMore) {
						pageSize = 10;
						startIndex = index;
						queryList(false);
					} else {
						tableLayout.finishLoading();
					}
				} else {
					if (index >= totalCount) {
                        tableLayout.finishLoading();
                    } else {
                    	// Later pages are requested 10 rows at a time, starting at the row index
                    	// the table asks for.
                    	pageSize = 10;
                        startIndex = index;
                    }
                    queryList(false);
				}
			}

			@Override
			public void onRefresh() {
				// A pull refresh goes back to the first page of 20 without showing the progress
				// dialog.
				pageSize = 20;
                startIndex = 0;
                queryList(false);
			}
		});
        
        queryButton.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
		startDateLayout.setOnClickListener(clickListener);
		endDateLayout.setOnClickListener(clickListener);
		chooseAllButton.setOnClickListener(clickListener);
		reverseAllButton.setOnClickListener(clickListener);
	}

	//弹出数据详情window
	private void showRowDetail(int row) {
		int mode = AppConfig.getListShowMode();
		// In list mode 0 a click outside the current data model is ignored; other modes skip this
		// bounds check.
		if (mode == 0) {
			if (selectedRow >= 0 && selectedRow < tableLayout.getDataModel().size()) {
			} else {
				return;
			}
		}
		final String[] items = selectedItem.values;
		if (items == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		// Builds one "header:<tab>value" line per column. It indexes headerNames and the row
		// values by fieldKeys.length, so all three arrays are expected to have the same length, as
		// the rows built in handleResponse do.
		int len = fieldKeys.length;
		for (int i = 0; i < len; i++) {
			sb.append(headerNames[i]).append(":\t").append(items[i]).append("\n");
		}
		final CommonDialog dialog = new CommonDialog();
    	dialog.setMessage("");
		dialog.setContentText(sb.toString());
    	dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
			@Override
			public void onListener() {
				dialog.dismiss();
			}
		});
    	dialog.setCancelButton(getString(R.string.cancel), null);
    	dialog.showDialog(getActivity());
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			int vId = v.getId();
			if (vId == R.id.btn_query) {
				// Both dates are eight-digit yyyyMMdd strings, so string order matches date order.
				// When both are blanked (gt flag 10 or market 8662) they compare equal and the
				// query goes ahead.
				if(startDate.compareTo(endDate)>0){
					showMessage("\u3000\u3000起始日期不能比结束日期晚。");
				}else{
					refresh();
				}
			} else if (vId == R.id.btn_zq || vId == R.id.confirmButton) {
				// Walks every table row and, for each checked row, adds field "1921" to the total
				// (unparseable values count as zero). It builds a summary block from "1037", the
				// "1621" deadline (not under 8662) and "1911", with "6188" added under 8628 when
				// it is non-empty. A blank line ends each contract, and the "1800" contract id is
				// collected.
				selectedCount = 0;
				selectedContractIds.clear();
				StringBuilder sb = new StringBuilder();
				double amount = 0;
				for (int i = 0; i < tableLayout.getDataModel().size(); i++) {
					if (tableLayout.isChecked(i) == true) {
						Hashtable<String, String> map = getRowData(i);
						amount += CommonUtils.parseDoubleOrZero(Functions.nonNull(map.get("1921")));
						sb.append("").append(Functions.nonNull(map.get("1037"))).append("\n");
						if (AppConfig.getMarketFlag() != 8662) {
							sb.append("归还截止日期: ").append(Functions.nonNull(map.get("1621"))).append("\n");
						}
						if (AppConfig.getMarketFlag() == 8628 && !TextUtils.isEmpty(Functions.nonNull(map.get("6188")))) {
							sb.append("").append(Functions.nonNull(map.get("1911"))).append("\n");
							sb.append("展期后负债到期日期: ").append(Functions.nonNull(map.get("6188"))).append("\n\n");
						}else {
							sb.append("").append(Functions.nonNull(map.get("1911"))).append("\n\n");
						}
						selectedContractIds.add(Functions.nonNull(map.get("1800")));
						selectedCount++;
					}
				}
				String content = "";
				// Under market 8624 the count and summed amount are put straight in front of the
				// per-contract summary, with no separator.
				if (AppConfig.getMarketFlag() == 8624){
					content += selectedCount+""+amount+"";
				}
				
				content += sb.toString();
				SpannableStringBuilder spannable = new SpannableStringBuilder();
				// Under 8661 a fixed notice is appended and coloured red. The span starts where
				// indexOf finds the notice and runs for its length, so only the notice is
				// coloured.
				if (AppConfig.getMarketFlag() == 8661) {
					String text = "提示：本人申请合约展期，如合约利息未偿还，委托贵公司清算时扣划，如预留资金不够清算时扣划，同意不足部分从清算后（次日）转为融资负债并计收利息\n";
					content += text;
					spannable = new SpannableStringBuilder(content);
					int pos = content.indexOf(text);
					int len = text.length();
					spannable.setSpan(new ForegroundColorSpan(Color.RED), pos, pos+len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				// With nothing ticked only a toast is shown and no request is built.
				if (selectedCount == 0) {
					showToast("请选择您要展期的合约");
				}else{
					// Markets 8646, 8621 and 8626 go straight to the confirm dialog, and so does
					// 8660 after the tip text is chosen. The others first show a tip dialog whose
					// confirm opens the red-notice dialog under 8661 or the plain confirm dialog
					// otherwise.
					if (AppConfig.getMarketFlag() == 8646 || AppConfig.getMarketFlag() == 8621
							|| AppConfig.getMarketFlag() == 8626) {
						showConfirmDialog(content);
					}else {
						Resources resources = getResources();
						String tip = resources.getString(R.string.margin_contract_tip);
						if (AppConfig.getMarketFlag()==8628) {
							tip = resources.getString(R.string.margin_contract_tip1);
						}else if (AppConfig.getMarketFlag()==8624) {
							tip = resources.getString(R.string.nanjing_margin_contract_tip1);
						}
						if (AppConfig.getMarketFlag() == 8660) {
							showConfirmDialog(content);
							return;
						}
						final CommonDialog dialog = new CommonDialog();
				    	dialog.setMessage("");
					    dialog.setContentText(tip);
					    final SpannableStringBuilder spannableStringBuilder = spannable;
					    final String content_info = content;
				    	dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
							@Override
							public void onListener() {
								dialog.dismiss();
								if (AppConfig.getMarketFlag() == 8661) {
									showSpannableConfirmDialog(spannableStringBuilder);
								}else {
									showConfirmDialog(content_info);
								}
							}
						});
				    	dialog.setCancelButton(getString(R.string.cancel), null);
				    	dialog.showDialog(getActivity());
					}
				}
			} else if (vId == R.id.ll_start_date) {
				// The picker month is 0-based while startMonth is 1-based, hence the subtraction.
				new DatePickerDialog(getActivity(), 3, startDateListener, 
						startYear, startMonth - 1, startDay).show();
			} else if (vId == R.id.ll_end_date) {
				new DatePickerDialog(getActivity(), 3, endDateListener, 
						endYear, endMonth - 1, endDay).show();
			}else if (vId == R.id.chooseAll) {
				//点击全选
				tableLayout.setAllChecked(true);
			}else if (vId == R.id.reverseAll) {
				//点击反选
				tableLayout.invertChecked();
			}
		}
	};
	
	private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int arg1, int arg2, int arg3) {
			startYear = arg1;
			startMonth = arg2 + 1;
			startDay = arg3;
			startDateText.setText(new StringBuilder().append(startYear).append("-").append(startMonth).append("-").append(startDay));
			// The arithmetic gives a zero-padded eight-digit string: month 3, day 7 add 307, so
			// the result ends in "0307", the same yyyyMMdd form that initTable parses and that the
			// query comparison relies on.
			startDate = "" + (startYear * 10000 + startMonth * 100 + startDay);
		}
	};

	private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int arg1, int arg2, int arg3) {
			endYear = arg1;
			endMonth = arg2 + 1;
			endDay = arg3;
			endDateText.setText(new StringBuilder().append(endYear).append("-").append(endMonth).append("-").append(endDay));
			// Same conversion as the start date, so the two strings stay comparable.
			endDate = "" + (endYear * 10000 + endMonth * 100 + endDay);
		}
	};
	
	/**
	 * On confirm under 8646 the agreement tip dialog is shown next. Otherwise, if new
	 * appropriateness is on and the market is not 8660, the flow is reset and started with this
	 * fragment as listener, and its onShowMessage callback submits the extension. If not, the
	 * extension is submitted at once with extraValue.
	 */
	public void showConfirmDialog(String content) {
		final CommonDialog dialog = new CommonDialog();
    	dialog.setMessage("");
	    dialog.setContentText(content);
    	dialog.setConfirmButton("", new CommonDialog.DialogListener() {
			@Override
			public void onListener() {
				if (AppConfig.getMarketFlag() == 8646) {
					showTipDialog();
				}else {
					if (AppConfig.isNewAppropriateness() && AppConfig.getMarketFlag()!=8660) {
						AppropriatenessFlow.getInstance().reset();
						AppropriatenessFlow.getInstance().startFlow(getActivity(), MarginContractExtensionEntrust.this, "", null, null, "9", "7", "0");
					}else {
						submitExtension(extraValue);
					}
					dialog.dismiss();
				}
			}
		});
    	dialog.setCancelButton(getString(R.string.cancel), null);
    	dialog.showDialog(getActivity());
	}
	
	/**
	 * 以带颜色的文字显示合约展期确认内容
	 * @param spannable
	 */
	private void showSpannableConfirmDialog(SpannableStringBuilder spannable) {
		final CommonDialog dialog = new CommonDialog();
    	dialog.setMessage("");
	    dialog.setContentSpannable(spannable);
    	dialog.setConfirmButton("", new CommonDialog.DialogListener() {
			@Override
			public void onListener() {
				if (AppConfig.getMarketFlag() == 8646) {
					showTipDialog();
				}else {
					if (AppConfig.isNewAppropriateness() && AppConfig.getMarketFlag()!=8660) {
						AppropriatenessFlow.getInstance().reset();
						AppropriatenessFlow.getInstance().startFlow(getActivity(), MarginContractExtensionEntrust.this, "", null, null, "9", "7", "0");
					}else {
						submitExtension(extraValue);
					}
					dialog.dismiss();
				}
			}
		});
    	dialog.setCancelButton(getString(R.string.cancel), null);
    	dialog.showDialog(getActivity());
	}
	
	/**
	 * 加载tips提示内容，并显示协议对话框
	 */
	private void showTipDialog() {
		// Reads stored tip JSON and takes the info and flag id of the first "hyzq" entry of the
		// first list item. Any parse error or missing nested element is logged and leaves both
		// empty, and the agreement dialog is still shown.
		SettingsStore sharedPreferences = SettingsStore.getInstance(getActivity());
		String tipData = sharedPreferences.getYyzString("");
		List<TipJson> tipsList = null;
		String content = "";
		String flagId = "";
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<TipJson>>(){}.getType();
			tipsList = gson.fromJson(tipData, type);
			if (tipsList != null && tipsList.size() > 0) {
				content = tipsList.get(0).getData().getHyzq().get(0).getInfo();
				flagId = tipsList.get(0).getData().getHyzq().get(0).getFlag_id();
			}
		}catch (Exception e){
			Functions.logException(e);
		}
		AgreementDialog2 tipDialog = new AgreementDialog2();
		tipDialog.setMessage(flagId);
		tipDialog.setContentText(content);
		tipDialog.setCancelButton("", null);
		tipDialog.setConfirmButton("", new CommonDialog.DialogListener() {
			@Override
			public void onListener() {
				// Here the direct path submits with null, so field "6225" is left out of the
				// request, unlike the confirm dialogs which pass extraValue.
				if (AppConfig.isNewAppropriateness()) {
    				AppropriatenessFlow.getInstance().reset();
    				AppropriatenessFlow.getInstance().startFlow(getActivity(), MarginContractExtensionEntrust.this, "", null, null, "9", "7", "0");
    			} else {
    				submitExtension(null);
    			}
				
			}
		});
		tipDialog.showDialog(getActivity());
	}
	
	/**
	 * 查询
	 */
	public void refresh(){
		resetTable();
		queryList(true);
	}
	/**
	 * 展期
	 * @param extraValue
	 */
	private void submitExtension(String extraValue){
		// Builds one "18404" batch request with selectedCount rows. Each row carries a contract id
		// as "1800" plus constant "1552" = "1" and "2315" = "0". Field "6225" is set only for a
		// non-null value.
		QueryResult query = TradeSession.createQuery("18404");
		if (extraValue != null) {
			query.put("6225", extraValue);
		}
		query.beginBatch(selectedCount);
		for (int i = 0; i < selectedCount; i++) {
			query.beginRow(i);
			query.put("1800", selectedContractIds.get(i))
			     .put("1552", "1")
			     .put("2315", "0");
			query.endRow(i);
		}
		query.endBatch(selectedCount);
		Packet[] packets = { new Packet(query.build()) };
		extendRequest = new TradeRequest(packets);
		registRequestListener(extendRequest);
		sendRequestWithDialog(extendRequest,true);
	}
	/*
	 * 初始化操作
	 */
	public void resetTable(){
		// Puts paging back to its first-page state; the table rows and the cursor must be cleared
		// together, or the next page would be placed after stale rows.
		tableLayout.clearData();
		startIndex = 0;
		pageSize = 20;
		positionKey = null;
		tableLayout.postInvalidate();
	}
	/*
	 * 查询合约展期信息
	 */
	public void queryList(boolean show){
		// Nothing is sent when no trade session is logged in.
		if(TradeSession.isLoggedIn()) {
			if (AppConfig.getMarginGtFlag() == 10 || AppConfig.getMarketFlag() == 8662) {
				startDate = "";
				endDate = "";
			}
			// Sends the date range ("1022"/"1023"), the start index ("1206"), the page size
			// ("1277") and the cursor ("1972"). Markets 8628 and 8662 also send "1010" = 1.
			QueryResult query = TradeSession.createQuery("12952")
					.put("1022",startDate).put("1023",endDate)
					.put("1206", startIndex).put("1277", pageSize);
			query.put("1972", positionKey == null ? "" : positionKey);
			if (AppConfig.getMarketFlag()==8628 || AppConfig.getMarketFlag() == 8662) {
				query.put("1010", 1);	
			}
	        
	        
	        Packet[] reqs = {new Packet(query.build())};
	        listRequest = new TradeRequest(reqs);
		    registRequestListener(listRequest);
            sendRequestWithDialog(listRequest,show);
		}
	}
	@Override
	public void handleResponse(Request2 request, Response2 response) {
    	super.handleResponse(request, response);
    	if(response == null){
    		return;
    	}
    	if(request == listRequest){
    		Packet data = ((TradeResponse) response).getPacket();
    		if (!Packet.showFailToastIfNull(data, getActivity()))
    			return;
    		QueryResult query = QueryResult.parse(data.getData());
    		if (!query.isSuccess()) {
				String note = query.getMessage();
				showMessage(note);
				return;
			}
    		totalCount = query.getInt("1289");
    		// The table is only filled in list mode 0; in other modes the reply only updates
    		// totalCount.
    		if (AppConfig.getListShowMode() == 0) {
        		int num = query.getRowCount();
        		// The no-record background appears only when the reply is empty and the table is
        		// already empty, so an empty later page keeps the rows already shown.
        		if (num == 0 && tableLayout.getDataModel().size() == 0) {
					tableLayout.setBackgroundResource(R.drawable.norecord);
        		} else {
					tableLayout.setBackgroundColor(getResources().getColor(R.color.white));
        			if (totalCount == -1) {
						if (num == pageSize) {
							hasMore = true;
						} else {
							hasMore = false;
						}
        			}
        			
        			if (num > 0) {
        				// With the session flag set, the cursor comes from the last row of the
        				// page; otherwise it comes from the first row.
        				if (AppConfig.isSessionFlag()) {
        					positionKey = query.getString(num - 1, "1972");
        				}else {
        					positionKey = query.getString(0, "1972");
        				}
         				List<TableLayoutGroup.TableRow2> list = new ArrayList<TableLayoutGroup.TableRow2>();
        				for (int i = 0; i < num; i++) {
        					TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
        					String[] value = new String[headerNames.length];
        					int[] colors = new int[headerNames.length];
        					for (int j = 0; j < headerNames.length; j++) {
        						try {
                                    // Any failure while reading a cell puts "--" in that cell, so
                                    // one bad field does not abort the whole page.
                                    value[j] = query.getString(i, fieldKeys[j]).trim();
                                    if (value[j] == null) {
										value[j] = "--";
                                    }
                                } catch (Exception e) {
									value[j] = "--";
                                }

        						// Row colour comes from field "1026": missing gives black, "0"
        						// gives red, any other value gives the bule_color resource. It is
        						// computed inside the column loop, so every cell of a row gets the
        						// same colour.
        						String compare = query.getString(i, "1026");
        						int color = 0xff000000;
        						if (compare == null) {
        						    color = 0xff000000;
                                } else if (compare.equals("0")) {
									color = 0xffff0000;
        						} else {
									color = getResources().getColor(R.color.bule_color);
        						}
						     value[j] = TradeSession.formatValue(fieldKeys[j], value[j]);
                             colors[j] = color;
        					} 
        					row.values = value;
        					row.colors = colors;
        					list.add(row);
        				}
        				// The page is placed at startIndex, so a later page is appended after the
        				// rows already loaded, while index 0 replaces them.
        				saveQueryResult(query,startIndex);
        				tableLayout.refreshData(list, startIndex);
        			}
        		}
        	}

    	}else if (request == extendRequest) {
			Packet data = ((TradeResponse) response).getPacket();
			QueryResult query = QueryResult.parse(data.getData());
			// Failures are shown as a centred toast.
			if(!query.isSuccess()){
				Toast toast = Toast.makeText(getActivity(), query.getMessage(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// On success the message joins "1273" from the first row with "6147" from every row
			// whose "6146" is 0. The list is then reloaded from page one and the submitted ids are
			// dropped.
			String content = query.getString(0, "1273") + "\n";
			for(int i = 0; i < query.getRowCount(); i++){
				if(query.getInt(i, "6146") == 0){
					content += query.getString(i, "6147") + "\n";
				}
			}
			showMessage(content);
			//查询展期合约
			refresh();
			selectedContractIds.clear();
		}else if (request == contractQueryRequest) {
			Packet data = ((TradeResponse) response).getPacket();
			QueryResult query = QueryResult.parse(data.getData());
			if(!query.isSuccess()){
				Toast toast = Toast.makeText(getActivity(), query.getMessage(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// The notice is cached in noticeText, so queryNotice can show it again later without
			// another request.
			noticeText = query.getString(0, "1208");
			showMessage(noticeText);
		}
	}
	
	@Override
	public void handleTimeout(Request2 request) {
		super.handleTimeout(request);
		showToast("网络请求超时");
	}
	
	/**
	 * Shows the cached notice when there is one. Otherwise it sends query "12992" without a
	 * progress dialog, and the reply fills the cache in handleResponse.
	 */
	public void queryNotice(){
		if (TradeSession.isLoggedIn()) {
			if (!TextUtils.isEmpty(noticeText)) {
				showMessage(noticeText);
			}else {
				QueryResult query = TradeSession.createQuery("12992")
						.put("1026", "1")
						.put("1206", "")
						.put("1277", "")
						.put("2315", "0");
				Packet[] reqs = {new Packet(query.build())};
				contractQueryRequest = new TradeRequest(reqs);
				registRequestListener(contractQueryRequest);
				sendRequestWithDialog(contractQueryRequest,false);
			}
		}
	}

	@Override
	public void onPass(String route) {
		// A null route shows nothing.
		if (route != null) {
			showMessage(route);
		}
	}
	
	@Override
	public void initCategory() {
		// When the flow cannot finish, the user is told the check was interrupted and the flow is
		// reset, so a later confirm starts afresh.
		showMessage("网络或接口异常，适当性检查中断");
		AppropriatenessFlow.getInstance().reset();
	}
	@Override
	public void onShowMessage(String message) {
		// The message from the appropriateness flow is sent as field "6225" in place of
		// extraValue.
		submitExtension(message);
	}
}
