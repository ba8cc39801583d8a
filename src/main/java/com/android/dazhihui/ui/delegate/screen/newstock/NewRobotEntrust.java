/*
 * Schedules a new-share subscription order for a chosen time of day, inside a trade tab fragment.
 * On refresh it clears the code field and sends an apply-info query; its response stores a
 * per-market limit for market types "3" and "2", then sends a listing query whose rows fill the
 * table. Picking a row, or typing a six-character code (which sends a stock-info query), fills the
 * name, price, date and a maximum amount: the smaller of the row's own limit and the stored market
 * limit. Submit picks a holder account for the current market type, asks for confirmation in a
 * dialog and sends the entrust request. All four requests return through handleResponse, which
 * tells them apart by comparing the response's request with the stored request fields by
 * reference.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

public class NewRobotEntrust extends TradeTabViewBaseFragment {

	private Button submitButton;
	private TextView timeView;
	private TextView priceView;
	private EditText countInput;
	private TableLayoutGroup tableList;

	private EditText stockCodeInput;
	private TextView stockNameView;
	private TextView dateView;
	private ImageView selectImage;
	private TextView manualView;
	private TextView applyHintView;
	private TextView tipView;
	private SelfPopwindow tipPopWindow;
	private TextView maxAmountView;
	private Button fullCountButton;
	private ImageView gotoImage;
	// 查询委托表头
	private String[] headerNames;
	/**
	 * Parallel to headerNames: table column j shows the result value stored under columnKeys[j],
	 * and both arrays come from the same column-pair load.
	 */
	private String[] columnKeys;

	private int pageSize = 20;
	private int pageNo = 0;
	private int pendingCount = 0;
	/**
	 * Row count of the latest listing response.
	 */
	private int recordCount = 0;
	/**
	 * Value under key 1289 of the latest listing response that had rows.
	 */
	private int sequence = 0;

	/**
	 * Each request field keeps the last request of its kind so handleResponse can match a response
	 * by reference; a newer request of the same kind replaces it.
	 */
	TradeRequest applyRequest;  //新股信息
	TradeRequest stockRequest;  //证券信息(股票选择)
	TradeRequest entrustRequest; //申购委托
	private TradeRequest holdingRequest; //委托查询
    private TimePickerDialog timePickerDialog = null;

	private String stockCode;
	private String accountCode;
	/**
	 * Only "3" and "2" select a stored market limit. clearForm resets this to "3", while a row
	 * click or a stock-info response overwrites it with the value under key 1021.
	 */
	private String marketType = "3"; // 默认代码市场为上海
	/**
	 * Null after clearForm, "-" when no limit could be computed, otherwise a string with any
	 * decimal part cut off; the full-count button and the over-limit warning both read it.
	 */
	private String maxApplyAmount;   //股票可申购的上限数量
	/**
	 * Filled from the apply-info response for rows whose 1003 value is "3" or "2"; while a value
	 * is still empty, pickLowerPrice returns null and the shown limit becomes "-".
	 */
	private String shMaxAmount = "";
	private String szMaxAmount = "";

	/**
	 * A row click sets this before writing the code text, so the text watcher consumes it instead
	 * of querying; clearForm also resets it.
	 */
	private boolean skipTimeCheck = false;  //代码由列表选中填入时，跳过一次股票信息查询


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parseArguments(getArguments());
		View view = inflater.inflate(R.layout.trade_new_robot_entrust, null);

		initViews(view);
		bindListeners(view);
		super.loadData();//加载数据

		return view;
	}

	@Override
	public void refresh() {
		// Emptying the code text fires the watcher, whose non-six-length branch resets the whole
		// form before the new apply-info query goes out.
		clearStockInput();
		requestApplyInfo();
	}

	/**
	 * 解析传递过来的参数
	 *
	 * @param arguments
	 */
	private void parseArguments(Bundle arguments) {
	}

	//initialize views
	private void initViews(View view) {
		applyHintView = (TextView) view.findViewById(R.id.tv_sged);
		stockCodeInput = (EditText) view.findViewById(R.id.et_stockcode);
		stockNameView = (TextView) view.findViewById(R.id.tv_stockname);
		priceView = (TextView) view.findViewById(R.id.tv_price);
		gotoImage = (ImageView) view.findViewById(R.id.img_goto);
		dateView = (TextView) view.findViewById(R.id.tv_date);
		timeView = (TextView) view.findViewById(R.id.tv_time);
		selectImage = (ImageView) view.findViewById(R.id.img_select);
		countInput = (EditText) view.findViewById(R.id.et_count);
		fullCountButton = (Button) view.findViewById(R.id.bt_fullcount);
		maxAmountView = (TextView) view.findViewById(R.id.tv_ava_count);
		submitButton = (Button) view.findViewById(R.id.btn);
		tipView = (TextView) view.findViewById(R.id.tv_tip);
		manualView = (TextView) view.findViewById(R.id.tv_manual);

		tableList = (TableLayoutGroup) view.findViewById(R.id.ll_table);

		// Index 0 of the loaded pair holds the column titles and index 1 the matching result keys.
		String[][] columnPair = QueryCodeBuilder.loadColumnPair("18013");
		headerNames = columnPair[0];
		columnKeys = columnPair[1];

		tableList.setHeaderColumn(headerNames);
		tableList.setPullDownLoading(false);
		tableList.setColumnClickable(null); // 设置哪几列能够排序
		// Reaching the bottom only ends the loading state in onLoadMore; no next-page request is
		// sent, so the table holds what the listing responses gave.
		tableList.setContinuousLoading(true);// 设置滚到底自动加载下一页
        tableList.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        tableList.setDrawHeaderSeparateLine(false);
        tableList.setHeaderTextColor(getResources().getColor(R.color.gray));
        tableList.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        tableList.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        tableList.setLeftPadding(25);  //设置左侧第一列字体距左侧的距离
        tableList.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        tableList.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableList.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableList.setStockNameColor(getResources().getColor(R.color.list_header_text_color));

		tableList.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {

			@Override
			public void onColumnClick(int pos) { }

			@Override
			public void onRowLongClick(TableLayoutGroup.TableRow2 row) { }

			@Override
			public void onRowClick(TableLayoutGroup.TableRow2 row, int ColItem) {
				// Set before stockCodeInput.setText so the watcher skips the stock-info query,
				// because the row already carries the needed values; accountCode is cleared so
				// submit picks an account for the row's market again.
				skipTimeCheck = true;
				accountCode = null;
				Hashtable<String, String> selectData = getRowData(ColItem);

				// A row pick always resets the order time to 10:30, whatever was chosen before.
				timeView.setText("10:30");
					String codeText = selectData.get("1036");
					stockCodeInput.setText(codeText == null ? "" : codeText);
                    String maxNumStr = selectData.get("2323");
                    marketType = selectData.get("1021");
					String val = selectData.get("1037");
					stockNameView.setText(val == null ? "" : val);
					val = selectData.get("1116");
					priceView.setText(val == null ? "" : val);
					val = selectData.get("1285");
					dateView.setText(val == null ? "" : val);

					// Example: a row limit of "5000.00" and shMaxAmount "3000" for market "3"
					// gives "3000"; a row limit of "2000.00" gives "2000.00", which the split on
					// the dot cuts to "2000".
					String origMaxApply = "";
					if(marketType.equals("3")){
						origMaxApply = shMaxAmount;
					}else if(marketType.equals("2")){
						origMaxApply = szMaxAmount;
					}
					maxApplyAmount = pickLowerPrice(maxNumStr, origMaxApply);
					if(maxApplyAmount == null){
						maxApplyAmount = "-";
					}else if(maxApplyAmount.contains(".")){
						maxApplyAmount = maxApplyAmount.split("\\.")[0];
					}
					maxAmountView.setText(getResources().getString(R.string.new_robot_apply_max_amount,maxApplyAmount));
			}

		});

		tableList.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore(int firstItemPos) {
				tableList.finishLoading();
			}
		});

	}

	/**
	 * 绑定监听事件
	 */
	private boolean bindListeners(final View finalView) {

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				submitEntrust();
			}
		});

		gotoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				Bundle data = new Bundle();
				Intent intent = new Intent();
				data.putString("nexturl", AppConfig.getTradeNewStockAnalyseUrl());
				data.putString("names", getResources().getString(R.string.new_stock_analyse));
				intent.putExtras(data);
				intent.setClass(getActivity(), BrowserActivity.class);
				startActivity(intent);

			}
		});

		selectImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
                // The dialog is built lazily on the first tap, and showTimePicker only creates it,
                // so show must still be called afterwards.
                if (timePickerDialog == null){
					showTimePicker();
				}
				timePickerDialog.show();
			}
		});

		tipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is built and shown on the first tap; later taps toggle the same
				// window.
				if (tipPopWindow == null){
					showApplyHint( finalView);
				}else {
					tipPopWindow.toggle(finalView);
				}


			}
		});

		manualView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				data.putString("name_Mark", getString(R.string.TradeHeaderMenu_NewStock));
				data.putInt("mark_type", 4660);
				((BaseActivity)getActivity()).startScreen(NewStockFragmentActivity.class, data);
			}
		});

		fullCountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A "-" limit fills an empty count instead of the dash; a null limit after
				// clearForm is passed to setText as it is.
				countInput.setText("-".equals(maxApplyAmount) ? "" : maxApplyAmount);
			}
		});

		stockCodeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Exactly six characters count as a complete code; any other length, including
				// deleting a single character, clears the whole form and the stored code.
				if (s.length() == 6) {
					stockCode = s.toString();
					if (skipTimeCheck){
						skipTimeCheck = false;
					}else {
						requestStockInfo();
					}
				} else {
					clearForm();
				}
			}
		});

		return true;
	}

    /**
     * Starts at the current local hour and minute in 24-hour mode; a picked time replaces the
     * shown time only when isInTradeTime accepts it, otherwise a message is shown and the dialog
     * stays up.
     */
    private void showTimePicker() {
        TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int h, int m) {
                // Joins hour and minute with a colon, the same shape as the 09:30 and 15:00 bounds
                // it is compared against.
                String timeText = TradeSession.formatPart(h)+":"+TradeSession.formatPart(m);
				if(isInTradeTime(timeText)){
                    timeView.setText(timeText);
                    timePickerDialog.dismiss();
				}else{
					showMessage("");
                }

            }
        };

        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        timePickerDialog = new TimePickerDialog(
                getActivity(), timePickerListener, hour, minute, true);
        timePickerDialog.setTitle("请选择在 9:31--14:59 之间下单，以免下单不成功");
    }

	/**
	 * Compares the picked time with 09:30 and 15:00 as calendar instants; both bounds are
	 * exclusive, so exactly 09:30 or 15:00 returns false.
	 */
	private boolean isInTradeTime(String time){
		DateFormat df = new SimpleDateFormat("");
		Calendar curr=Calendar.getInstance();
		Calendar start=Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		try {
			curr.setTime(df.parse(time));
			start.setTime(df.parse("09:30"));
			end.setTime(df.parse("15:00"));
		} catch (ParseException e) {
			System.err.println("");
		}
		int res1 = curr.compareTo(start);
		int res2 = curr.compareTo(end);
		if(res1>0&&res2<0) {
			return true;
		}else {
			return false;
		}
	}

	private void showApplyHint(final View finalView){
		TextView view = (TextView)LayoutInflater.from(getActivity()).inflate(R.layout.newstock_tip_popwin, null);
		int pad10 =Functions.dipToPx(getActivity(), 10.0F);
		view.setPadding(pad10,0,pad10,0);
		view.setText(getResources().getString(R.string.new_robot_apply_hint));
		tipPopWindow = new SelfPopwindow(getActivity());
		tipPopWindow.addBottomView(view);
		tipPopWindow.setTitle("");
		tipPopWindow.toggle(finalView);
	}

	/**
	 * 清空表单
	 */
	private void clearForm(){
		stockNameView.setText("");
		priceView.setText("");
		countInput.setText("");
		dateView.setText("");
		maxAmountView.setText(getResources().getString(R.string.new_robot_apply_max_amount,"-"));
		marketType = "3";
		accountCode = null;
		stockCode = null;
		maxApplyAmount = null;
        skipTimeCheck = false;
	}

	/**
	 * 清除股票代码输入框
	 */
	private void clearStockInput(){
		// Setting empty text here fires the watcher, which also runs clearForm.
		stockCodeInput.setText("");
		applyHintView.setText("");
	}

	/**
	 * 选择相应代码市场的股东帐号并确认委托
	 */
	private void submitEntrust() {

		if (stockCode == null || priceView.getText().toString().equals("") || countInput.getText().toString().equals("")) {
			showMessage("");
			return;
		}
		// Each entry is read as market type, account and flag; walking from the last entry and
		// stopping at the first flagged match means the flagged match with the highest index wins.
		for (int i = TradeSession.accounts.length - 1; i >= 0; i--) {
			if (TradeSession.accounts[i][0].equals(marketType)) {
				//如果主帐号可用，选择主帐号
				if("1".equals(TradeSession.accounts[i][2])){
					accountCode = TradeSession.accounts[i][1];
					break;
				}
				//股东帐号可能有多个，没有可用主帐号时取数组中最靠前的一个
				accountCode = TradeSession.accounts[i][1];
			}
		}

		if (accountCode == null) {
			showMessage("  未匹配到对应的股东账号");
			return;
		}
		if(countInput.getText().toString().equals("0")){
			showMessage("  非法的委托数量");
			return;
		}

		String msgText = "";

		// Only a real numeric limit is compared; when subtract gives a positive result the warning
		// line is added, but the order can still be confirmed.
		if (maxApplyAmount != null && !maxApplyAmount.equals("") && !maxApplyAmount.equals("-")){
			String amount = countInput.getText().toString().equals("") ? "0" : countInput.getText().toString();
			int result = Functions.subtract(amount, maxApplyAmount).intValue();
			if (result > 0){
				msgText = "申购数量大于可申购上限，埋单可能不成功。\n";
			}
		}

		String contentText = "" + accountCode + ""
				+ stockCode + "" + stockNameView.getText().toString() + ""
				+ countInput.getText().toString() + "" + dateView.getText().toString()
				+ "" + timeView.getText().toString() + "" + priceView.getText().toString()
				+ "\n" + msgText + "";

        CommonDialog dialog = new CommonDialog();
        dialog.setMessage("");
		dialog.setContentText(contentText);
		dialog.setConfirmButton("", new CommonDialog.DialogListener() {
			@Override
			public void onListener() {
				// The request is built from the form before the code is cleared, so the reset that
				// the watcher then performs does not change what was sent.
				sendEntrustRequest();
				stockCodeInput.setText("");
			}
		});
		dialog.setCancelButton(getString(R.string.cancel),null);
		dialog.showDialog(getActivity());

    }

	/**
	 * 请求新股申购信息
	 */
	private void requestApplyInfo(){

		// An accountType of 1 selects query 12558 and any other value 12556; the response fills
		// the two per-market limits and then triggers the listing query.
		QueryResult queryResult = TradeSession.createQuery( TradeSession.accountType == 1? "12558":"12556");

		Packet[] packets = new Packet[]{new Packet(queryResult.build())};
		applyRequest = new TradeRequest(packets);
		registRequestListener(applyRequest);
		sendRequestWithDialog(applyRequest, true);
	}

	/**
	 * 请求股票信息
	 */
	private void requestStockInfo() {
		// Guarded so the query is only sent for a logged-in session with a complete code; the
		// row-click path never reaches here.
		if (TradeSession.isLoggedIn() && stockCode != null && stockCode.length() >= 6) {
			QueryResult queryResult = TradeSession.createQuery("18012")
					.put("1036", stockCode)
					.put("1206", "0")
					.put("1277", "1")
					.put("2315", "0")
					.put("1972", "");

			Packet[] packets = new Packet[]{new Packet(queryResult.build())};
			stockRequest = new TradeRequest(packets);
			registRequestListener(stockRequest);
			sendRequestWithDialog(stockRequest, true);
		}
	}

	/**
	 * 请求委托查询
	 */
	private void requestHoldingList() {
		if (TradeSession.isLoggedIn()) {
			// Reuses query 18012 with blank filter values, and its rows fill the table.
			QueryResult queryResult = TradeSession.createQuery("18012")
					.put("1036", "")
					.put("1206", "")
					.put("1277", "")
					.put("2315","0")
					.put("1972","");

			Packet[] packets = new Packet[] { new Packet(queryResult.build()) };
			holdingRequest = new TradeRequest(packets);
			registRequestListener(holdingRequest);
			sendRequestWithDialog(holdingRequest, true);
		}
	}

	/**
	 * Returns the input with the smaller numeric value, keeping its original text, and the first
	 * input on a tie. It returns null when either input is null or empty, or when either fails to
	 * parse, because res is only set after both parses succeed.
	 */
	private String pickLowerPrice(String priceStr1, String priceStr2){
		String res = null;
		if (priceStr1 != null && !priceStr1.equals("") && priceStr2 != null && !priceStr2.equals(""))
			try {
				double val1 = Double.parseDouble(priceStr1);
				double val2 = Double.parseDouble(priceStr2);
				res = priceStr2;
				if (val1> val2){
					res = priceStr2;
				}else{
					res = priceStr1;
				}
			}catch (Exception e){
				//nothing to do;
			}
		return res;
	}

	/**
	 * 委托下单
	 */
	private void sendEntrustRequest() {
		// The count falls back to "0" when empty, although submitEntrust already refuses an empty
		// count before the dialog.
		if (TradeSession.isLoggedIn() && stockCode != null && stockCode.length() >= 6 && accountCode != null) {
			String amount = countInput.getText().toString().equals("") ? "0" : countInput.getText().toString();
			QueryResult queryResult = TradeSession.createQuery("18004")
					.put("1021", marketType) // 市场代码
					.put("1019", accountCode) // 股东代码
					.put("9030", ServerConnectionManager.getInstance().getDeviceId())
					.put("1036", stockCode) // 股票代码
					.put("1041", priceView.getText().toString()) // 委托价格
					.put("1040", amount) // 委托数量
					.put("6106", dateView.getText().toString()) // 日期
					.put("6107", timeView.getText().toString().replace(":", "") + "00"); // 时间

			Packet[] packets = new Packet[]{new Packet(queryResult.build())};
			entrustRequest = new TradeRequest(packets);
			registRequestListener(entrustRequest);
			sendRequestWithDialog(entrustRequest, true);
		}
	}


	@Override
	public void handleResponse(Request2 request,Response2 response) {
		super.handleResponse(request, response);
		Packet packet = ((TradeResponse)response).getPacket();
		if (Packet.showFailToastIfNull(packet, getActivity())) {
			// Rows with other type values are ignored, and a market missing from the response
			// keeps its previous limit; the listing query is only sent after a successful response
			// here, so the limits are stored before any row can be clicked.
			if(request == applyRequest){
				QueryResult queryResult = QueryResult.parse(packet.getData());
				if (!queryResult.isSuccess()) {

					Toast toast = Toast.makeText(getActivity(), queryResult.getMessage(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					int itemCount = queryResult.getRowCount();
					if (itemCount > 0){
						for (int i =0 ; i< itemCount; i++){
							String codeType = queryResult.getString(i, "1003") == null? "": queryResult.getString(i, "1003").trim();
							String applyAmount = queryResult.getString(i, "6138")== null? "": queryResult.getString(i, "6138").trim();
							if(codeType.equals("3")){
								shMaxAmount = applyAmount;
							}else if(codeType.equals("2")){
								szMaxAmount = applyAmount;
							}
						}
					}
					applyHintView.setText(getResources().getString(R.string.new_stock_apply_max_hint,shMaxAmount,szMaxAmount));
					requestHoldingList();
				}
			}
			else if (request == stockRequest) {
				QueryResult queryResult = QueryResult.parse(packet.getData());
				if (!queryResult.isSuccess()) {

					Toast toast = Toast.makeText(getActivity(), queryResult.getMessage(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					int itemCount = queryResult.getRowCount();
					if (itemCount > 0) {
						// Unlike the row-click path, the date here goes through
						// Functions.formatDate and the code field is left untouched.
						marketType = queryResult.getString(0, "1021");
                        String maxNumStr = queryResult.getString(0,"2323");
						String origMaxApply = "";
						if(marketType.equals("3")){
							origMaxApply = shMaxAmount;
						}else if(marketType.equals("2")){
							origMaxApply = szMaxAmount;
						}
						dateView.setText(Functions.formatDate(queryResult.getString(0, "1285")));
						String val = queryResult.getString(0, "1037");
						stockNameView.setText(val == null ? "" : val);
						val = queryResult.getString(0, "1116");
						priceView.setText(val == null ? "" : val);

						maxApplyAmount = pickLowerPrice(maxNumStr, origMaxApply);
						if(maxApplyAmount == null){
							maxApplyAmount = "-";
						}else if(maxApplyAmount.contains(".")){
							maxApplyAmount = maxApplyAmount.split("\\.")[0];
						}
						maxAmountView.setText(getResources().getString(R.string.new_robot_apply_max_amount,maxApplyAmount));

					}
				}
			}
			else if (request == entrustRequest) {
				QueryResult queryResult = QueryResult.parse(packet.getData());
				if (!queryResult.isSuccess()) {
					showMessage(queryResult.getMessage());
				} else {
					if (queryResult.getRowCount() > 0) {
						String reference = queryResult.getString(0, "1042");
						showMessage("");
					}
				}
			}else if(request == holdingRequest){
				QueryResult queryResult = QueryResult.parse(packet.getData());
				if (!queryResult.isSuccess()) {
					showMessage(queryResult.getMessage());
				} else {
					recordCount = queryResult.getRowCount();
					// The empty-state background is used only when the response has no rows and
					// the table holds none already; zero rows with older data switches the
					// background but leaves the old rows, because no refresh is made.
					if (recordCount == 0 && tableList.getDataModel().size() <= 0) {
						tableList.setBackgroundResource(R.drawable.norecord);
					} else {
						tableList.setBackgroundResource(R.drawable.white_shadow_bg);// 设置为有背影的背景图
						TableLayoutGroup.TableRow2 row;
						List<TableLayoutGroup.TableRow2> data = new ArrayList<>();
						if (recordCount > 0) {
							sequence = queryResult.getInt("1289");
							for (int i = 0; i < recordCount; i++) {
								row = new TableLayoutGroup.TableRow2();
								String[] values = new String[headerNames.length];
								int[] colors = new int[headerNames.length];
								for (int j = 0; j < headerNames.length; j++) {
									try {
										// A missing key makes trim throw, so the cell becomes "-"
										// before formatValue runs on it.
										values[j] = queryResult.getString(i, columnKeys[j]).trim();
									} catch (Exception e) {
										values[j] = "-";
									}
									values[j] = TradeSession.formatValue(columnKeys[j], values[j]);
									colors[j] = getResources().getColor(R.color.list_header_text_color);
								}
								row.values = values;
								row.colors = colors;
								data.add(row);
							}
							// The rows are saved and shown under pageNo, which stays 0 here, so
							// each listing response is handed over as the first page.
							saveQueryResult(queryResult, pageNo);
							tableList.refreshData(data, pageNo);
						}
					}
				}
			}

		}
	}

}
