/*
 * Screen for picking a held repurchase position and either repurchasing it early right away or
 * booking an early repurchase for a chosen date. The init sequence reads an optional pre-selected
 * product from the intent, binds the views and sends a holdings query whose code depends on which
 * of the two mode rows is selected. The response fills the row lists shown by HoldAdapter in a
 * drop-down. Tapping a row copies that row's fields into the activity's string fields, and
 * confirming sends an immediate or scheduled request built from those fields. The flags select and
 * selectOrder hold the current mode and are set as a pair, so at most one is true after any click.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.helper.DatePickerPopup;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.CommonUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * Acts as its own click, header-button and header-config listener, so every view in the layout
 * routes back into onClick here.
 */
public class OfferRepurchaseAdvanceActivity extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
	
	private DzhHeader header;
	private RelativeLayout productRl;
	private TextView productTv;
	private ImageView showIv;
	private TextView markRateTv;
	private TextView repurchaseAmountTitleTv;
	private TextView repurchaseAmountTv;
	private RelativeLayout selectRl;
	private ImageView checkIv;
	private RelativeLayout selectOrderRl;
	private ImageView checkOrderIv;
	private RelativeLayout selectDateRl;
	private TextView orderDateTv;
	private Button confirmBtn;
	private ImageView imgNothing;
	private ListView holdList;
	
	/**
	 * holdData is the list the adapter draws, and holdOutData keeps the full set of loaded rows;
	 * both hold the same map objects, so editing a map changes both lists.
	 */
	private HoldAdapter holdAdapter;
	private ArrayList<Hashtable<String, String>> holdData;
	private ArrayList<Hashtable<String, String>> holdOutData;
	/**
	 * Mode flags: select means immediate early repurchase and selectOrder means scheduled;
	 * holdRequest and the confirm flow branch on them.
	 */
	private boolean select;
	private boolean selectOrder;
	private Calendar calendar;
	private String title;
	private String name_Mark;
	private String code_mark;
	private String mark_rate;
	private String mark_start_date;
	private String mark_end_date;
	private String repurchase_amount;
	private String holdNum;
	private String account;
	private String rachid;
	private String cjdate;
	private String cjid;
	private String tradenum;
	private String owtdate;
	private String xiweiid;
	private String callback;
	private LinearLayout listLl;
	private SimpleDateFormat sdfSend;
	private LinearLayout clickLl;
	/**
	 * True only when the intent supplied both a name and a code; while true, switching mode keeps
	 * that product instead of clearing it.
	 */
	private boolean hasProduct;

	private String repurchaseAmountTitle = "";

	private String repurchaseAmountText = "";

	private String repurchaseAmountName = "";
	/**
	 * Each send replaces one of these references, and handleResponse compares the incoming request
	 * against them by identity to decide how to parse the reply.
	 */
	TradeRequest holdRequest;
	TradeRequest cancelRequest;
	TradeRequest oderRequest;
	private String[] columns;
	private String[] values;

	private boolean isRepurchaseNum;

	/**
	 * The amount label and the row key for the amount are fixed at construction, before init runs:
	 * for market flags 8661 or 8635 the amount comes from key "1040" and is shown as a quantity,
	 * otherwise it comes from key "1044" and is shown in yuan.
	 */
	public OfferRepurchaseAdvanceActivity(){
		if(AppConfig.getMarketFlag() == 8661 || AppConfig.getMarketFlag() == 8635) {
			repurchaseAmountTitle = "可购数量";
			repurchaseAmountText = "数量";
			repurchaseAmountName = "1040";
			isRepurchaseNum = true;
		} else {
			repurchaseAmountTitle = "可购回金额(元)";
			repurchaseAmountText = "金额";
			repurchaseAmountName = "1044";
			isRepurchaseNum = false;
		}
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.offerrepurchase_advance_layout);

		// Order matters: initData creates the lists and the adapter, bindViews resolves the views,
		// and initView then uses both to attach the adapter and send the first query.
		initData();
		bindViews();
		initView();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			// The "" defaults keep every field non-null when extras exist; without extras the
			// fields stay null, which fillInfo and the checks that use TextUtils.isEmpty still
			// accept.
			title = extras.getString("title", "");
			// 提前购回传过来的
			name_Mark = extras.getString("name_Mark", "");
			code_mark = extras.getString("code_mark", "");
			// Both name and code must be non-empty for the product to count as pre-selected.
			if(!TextUtils.isEmpty(code_mark) && !TextUtils.isEmpty(name_Mark)) {
				hasProduct = true;
			}
			mark_rate = extras.getString("mark_rate", "");
			mark_start_date = extras.getString("mark_start_date", "");
			mark_end_date = extras.getString("mark_end_date", "");
			repurchase_amount = extras.getString("repurchase_amount", "");
			holdNum = extras.getString("num", "");
			account = extras.getString("account", "");
			rachid = extras.getString("tradeid", "");
			cjdate = extras.getString("cjdate", "");
			cjid = extras.getString("cjid", "");
			tradenum = extras.getString("tradenum", "");

			owtdate = extras.getString("owtdate", "");
			xiweiid = extras.getString("xiweiid", "");
			callback = extras.getString("callback", "");
		}
		// 持仓列表
		String[][] pair = QueryCodeBuilder.loadColumnPair(String.valueOf(12199));
		// Both halves of the column pair fall back to empty arrays, so later code can read their
		// length without a null check.
		columns = pair[0];
		values = pair[1];
		if(columns == null) {
			columns = new String[0];
		}
		if(values == null) {
			values = new String[0];
		}
		holdData = new ArrayList<>();
		holdOutData = new ArrayList<>();
		holdAdapter = new HoldAdapter();
		sdfSend = new SimpleDateFormat("yyyyMMdd");
		calendar = Calendar.getInstance();
	}

	/**
	 * 绑定控件
	 */
	private void bindViews() {
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		productRl = (RelativeLayout) findViewById(R.id.product_rl);
		productTv = (TextView) findViewById(R.id.product_tv);
		showIv = (ImageView) findViewById(R.id.show_iv);
		markRateTv = (TextView) findViewById(R.id.advance_rate_tv);
		repurchaseAmountTitleTv = (TextView) findViewById(R.id.all_tv0);
		repurchaseAmountTv = (TextView) findViewById(R.id.all_tv);
		selectRl = (RelativeLayout) findViewById(R.id.select_rl);
		checkIv = (ImageView) findViewById(R.id.check_iv);
		selectOrderRl = (RelativeLayout) findViewById(R.id.order_select_rl);
		checkOrderIv = (ImageView) findViewById(R.id.order_check_iv);
		selectDateRl = (RelativeLayout) findViewById(R.id.select_date_rl);
		orderDateTv = (TextView) findViewById(R.id.order_date_tv);
		// The tip text under the form depends on the same mode as the amount label chosen in the
		// constructor.
		if(isRepurchaseNum){
			TextView view = (TextView) findViewById(R.id.advance_tip_tv);
			view.setText(getResources().getString(R.string.offerrepurchase_advance_tip3));
		}else {
			TextView tipWord = (TextView) findViewById(R.id.advance_tip_tv);
			tipWord.setText(getResources().getString(R.string.offerrepurchase_advance_tip));
		}
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		imgNothing = (ImageView) findViewById(R.id.img_nothing);
		holdList = (ListView) findViewById(R.id.hold_list);
		listLl = (LinearLayout) findViewById(R.id.list_ll);
		clickLl = (LinearLayout) findViewById(R.id.click_ll);
	}

	private void initView() {
		// 显示持仓
		showIv.setOnClickListener(this);
		// 选择提前购回

		selectRl.setOnClickListener(this);
		// 选择提前购回预约

		selectOrderRl.setOnClickListener(this);
		// The screen starts in immediate mode, so the first holdRequest uses the immediate-mode
		// query code.
		select = true;
		selectOrder = false;
		setSelect();
		holdRequest(false);
		selectDateRl.setVisibility(View.GONE);

		selectDateRl.setOnClickListener(this);

		confirmBtn.setOnClickListener(this);

		clickLl.setOnClickListener(this);
		holdList.setAdapter(holdAdapter);
		this.repurchaseAmountTitleTv.setText(repurchaseAmountTitle);
		// 输入产品代码，决定是否改变持仓列表的状态

		productTv.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Nothing to restore until a holdings reply has filled holdOutData.
				if(holdOutData == null || holdOutData.size() == 0) {
					return;
				}
				// In either branch holdData is rebuilt as a full copy of holdOutData before the
				// adapter is refreshed.
				if(TextUtils.isEmpty(productTv.getText().toString())){
					holdData.clear();
					for (Hashtable<String,String> map : holdOutData){
						holdData.add(map);
					}
				} else {
					holdData.clear();
					for (Hashtable<String,String> map : holdOutData) {
						holdData.add(map);
					}
				}
				holdAdapter.notifyDataSetChanged();
			}
		});
		// Shows the product passed in by the intent, if any, before the user taps a row.
		fillInfo(name_Mark, code_mark, repurchase_amount, mark_rate);
	}
		
	/**
	 * 填充产品信息
	 */
	private void fillInfo(String name_Mark, String code_mark, String amount, String rate) {
		// The product line is written only when both parts are present, so a partial product
		// leaves the previous text in place. The rate always gets a percent sign: "3.5" shows
		// "3.5%", and an empty rate shows "--%".
		if(!TextUtils.isEmpty(name_Mark) && !TextUtils.isEmpty(code_mark)) {
			productTv.setText(name_Mark + " " + code_mark);
		}
		repurchaseAmountTv.setText(amount);
		markRateTv.setText((TextUtils.isEmpty(rate) ? "--" : rate) + "%");
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.show_iv) {
			// 显示持仓列表
			if(listLl.getVisibility() != View.VISIBLE) {
				showListView();
			} else {
				listLl.setVisibility(View.GONE);
			}
		} else if(id == R.id.select_rl) {
			// 选择提前购回
			selectOrder = false;
			// Work happens only when switching from the other mode: the product is cleared unless
			// it came from the intent, the drop-down is closed, and the rows are reloaded with the
			// new mode's query code. Tapping the mode that is already active only redraws the
			// radio images.
			if(!select) {
				if(!hasProduct) {
					clearProduct();
				}
				listLl.setVisibility(View.GONE);
				select = true;
				holdData.clear();
				holdOutData.clear();
				holdRequest(false);
			}
			setSelect();
		} else if(id == R.id.order_select_rl) {
			// 选择预约购回
			select = false;
			// Same switch in the other direction; select was set false first, so holdRequest picks
			// the scheduled-mode query code.
			if(!selectOrder) {
				if(!hasProduct) {
					clearProduct();
				}
				listLl.setVisibility(View.GONE);
				selectOrder = true;
				holdData.clear();
				holdOutData.clear();
				holdRequest(false);
			}
			setSelect();
			
		} else if(id == R.id.confirm_btn) {
			selectConfirmBtn();

		} else if(id == R.id.select_date_rl) {
			// 日历控件
			selectDate();
		} else if(id == R.id.click_ll) {
			// 点击空白隐藏持仓列表
			listLl.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新选中状态
	 */
	private void setSelect() {
		// The date row is visible only in scheduled mode, since only the scheduled request carries
		// a date.
		if(select) {
			checkIv.setImageResource(R.drawable.point_sel);
		} else {
			checkIv.setImageResource(R.drawable.point_nor);
		}
		if(selectOrder) {
			checkOrderIv.setImageResource(R.drawable.point_sel);
			selectDateRl.setVisibility(View.VISIBLE);
		} else {
			checkOrderIv.setImageResource(R.drawable.point_nor);
			selectDateRl.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示持仓列表
	 */
	private void showListView() {
		listLl.setVisibility(View.VISIBLE);
		holdAdapter.notifyDataSetChanged();
	}

	/**
	 * 预约日期
	 */
	private void selectDate() {
		// An end date is required. It is set from the tapped row's "1598" field or from the
		// intent.
		if(TextUtils.isEmpty(mark_end_date)) {
			showToast("到期日期为空");
			return;
		}
		DatePickerPopup dialog = new DatePickerPopup(this);
		dialog.setTipsText("设置日期");
		dialog.setDimBackground(true);
		String date = orderDateTv.getText().toString();
		if(!TextUtils.isEmpty(date)) {
			// Expects text in year-month-day form separated by dashes. The month is reduced by one
			// because Calendar months start at zero, and a part that won't parse becomes 0.
			// calendar is a shared field, so it keeps the last date set here.
			String[] split = date.split("-");
			if(split.length >= 3) {
				calendar.set(CommonUtils.parseIntOrZero(split[0]), CommonUtils.parseIntOrZero(split[1]) - 1,
						CommonUtils.parseIntOrZero(split[2]));
			}
			dialog.setMinDate(calendar);
		}
		dialog.setDateRange(CommonUtils.toCalendar("", 1), null);
		dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Undoes the dimming that setDimBackground(true) applies while the popup is shown.
				dialog.setWindowAlpha(1f);
			}
		});
		dialog.setDateListener(new DatePickerPopup.DateSelectListener() {
			@Override
			public void onDateSelected(String date) {
				// The chosen date goes straight into the text view, which orderRequest later
				// splits on "-".
				orderDateTv.setText(date);
			}
		});
		dialog.show(orderDateTv);
	}

	public void showToast(String info) {
		Toast toast = Toast.makeText(this, info, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 点击确认提前/预约提前购回的系列操作
	 */
	private void selectConfirmBtn() {
		// A product must be shown before either mode can proceed. Scheduled mode also needs a
		// date.
		if(TextUtils.isEmpty(productTv.getText().toString())) {
			showToast("请选择产品");
			return;
		}
		if(select || selectOrder) {
			if(selectOrder) {
				if(TextUtils.isEmpty(orderDateTv.getText().toString())) {
					showToast("请选择日期");
					return;
				}
			}
			CommonDialog dialog = new CommonDialog();

			StringBuilder info = new StringBuilder();
			// The immediate-mode dialog holds only the tip and the question; scheduled mode also
			// lists the product, amount, date and rate.
			if(select) {
				dialog.setMessage("温馨提示");
			} else if(selectOrder) {
				dialog.setMessage("确认预约购回");
				info.append("产品：\t").append(productTv.getText().toString()).append("\n");
				info.append(repurchaseAmountText +"：\t").append(repurchaseAmountTv.getText().toString()).append("\n");
				info.append("预约时间：\t").append(orderDateTv.getText().toString()).append("\n");
				info.append("提前购回利率：\t").append(CommonUtils
						.formatPercent(mark_rate)).append("\n");
			}
			info.append("\n").append(getResources().getString(R.string.offerrepurchase_advance_tip2)).append("\n");
			if(select) {
				info.append("\n").append("是否仍需要提前购回?");
			} else if(selectOrder) {
				info.append("\n").append("是否仍需要预约提前购回?");
			}
			dialog.setContentText(info.toString());
			dialog.setConfirmButton(getResources().getString(R.string.confirm), new CommonDialog.DialogListener() {
				@Override
				public void onListener() {
					// The request is built before clearProduct runs, because both send methods
					// read the product fields and sendCancelRequest also checks productTv. Moving
					// clearProduct first would send empty values or nothing at all.
					if(select) {
						sendCancelRequest();
					} else if(selectOrder) {
						orderRequest();
					}
					clearProduct();
				}
			});
			dialog.setCancelButton(getResources().getString(R.string.cancel), null);
			dialog.showDialog(this);
		} else {
			showToast("请选择操作");
		}
	}

	/**
	 * 持仓请求
	 */
	public void holdRequest(boolean status) {
		// Sends nothing when no trade session is logged in, so the list keeps whatever it showed
		// before. The listener is registered before sending so the reply reaches handleResponse.
		if (TradeSession.isLoggedIn()) {
			// Immediate mode queries code 12198 and scheduled mode queries 12202, so the rows
			// differ between modes.
			QueryResult request = TradeSession.createQuery(select?String.valueOf(12198):String.valueOf(12202));
			Packet pk = new Packet(request.build());
			holdRequest = new TradeRequest(new Packet[] { pk });
			registRequestListener(holdRequest);
			sendRequest(holdRequest, status);
		}
	}

	/**
	 * 提前购回
	 */
	private void sendCancelRequest() {
		if(!TextUtils.isEmpty(productTv.getText())) {
			// Every value here comes from the last tapped row or the intent; after clearProduct
			// they are all "".
			QueryResult queryResult = TradeSession.createQuery(String.valueOf(12200))
					.put("1038", mark_start_date).put("1221", holdNum).put("1036", code_mark).put("1019", account).put("1684", mark_rate).put("1042", rachid)
					.put("1046", cjdate).put("1050", cjid).put("1040", tradenum).put("1800", callback);
			Packet pack = new Packet(queryResult.build());
			cancelRequest = new TradeRequest(new Packet[] { pack });
			registRequestListener(cancelRequest);
			sendRequest(cancelRequest, true);
		}
	}

	/**
	 * 预约提前购回
	 */
	private void orderRequest() {
		String date = orderDateTv.getText().toString();
		// Turns the dash-separated date from the picker into parts and sends them formatted with
		// the pattern yyyyMMdd under key "1287".
		String[] dateArray = date.split("-");
		QueryResult queryResult = TradeSession.createQuery(String.valueOf(12204))
				.put("1038", mark_start_date).put("1221", holdNum).put("1039", owtdate).put("1059", xiweiid).put("1287",
						CommonUtils.formatDateParts(dateArray, "yyyyMMdd")).put("1040", tradenum).put("1800", callback);
		Packet pack = new Packet(queryResult.build());
		oderRequest = new TradeRequest(new Packet[] { pack });
		registRequestListener(oderRequest);
		sendRequest(oderRequest, true);
	}

	/**
	 * 数据回调
	 */
	@Override
	public void handleResponse(Request2 r, Response2 response) {
		super.handleResponse(r, response);
		if(r instanceof TradeRequest) {
			Packet pack = ((TradeResponse) response).getPacket();
			// A null packet means no reply body, and the user gets a connection-failure toast.
			if(pack == null) {
				Toast toast = Toast.makeText(this, "　　连接失败，请重试!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				if(Packet.showFailToastIfNull(pack, this)) {
					// Because each send overwrites the field, a late reply to an earlier hold
					// request no longer matches and is ignored.
					if(r == holdRequest) {
						final QueryResult queryResult = QueryResult.parse(pack.getData());
						if(!queryResult.isSuccess()) {
							showMessage(queryResult.getMessage());
							return;
						}
						int length = queryResult.getRowCount();
						// With zero rows the empty-state image replaces the list, and this branch
						// leaves holdData and holdOutData unchanged.
						if(length == 0) {
							imgNothing.setVisibility(View.VISIBLE);
							holdList.setVisibility(View.GONE);
						} else {
							imgNothing.setVisibility(View.GONE);
							holdList.setVisibility(View.VISIBLE);
							holdData.clear();
							holdOutData.clear();
							if(length > 0) {
								// Column keys are taken from row 0 and used for every row. Each
								// value is trimmed and stored under its key.
								String[] keys = queryResult.getKeys(0);
								for(int i = 0; i < length; i++) {
									Hashtable<String, String> map = new Hashtable<>();
									for(int j = 0; j < keys.length; j++) {
										String text = queryResult.getString(i, keys[j]);
										String key = keys[j];
										map.put(key, Functions.nonNull(text).trim());
									}
									// The same map is added to both lists so the text watcher can
									// restore holdData from holdOutData.
									holdData.add(map);
									holdOutData.add(map);
								}
								holdAdapter.notifyDataSetChanged();
							}
						}
					} else if(r == cancelRequest) {
						QueryResult queryResult = QueryResult.parse(pack.getData());
						if(!queryResult.isSuccess()) {
							showMessage(queryResult.getMessage());
							return;
						}
						// On success the reply's row 0 field "1042" is shown as the order number.
						showMessage("赎回成功," + "委托编号为:" + Functions.nonNull(queryResult.getString(0, "1042")));
					} else if(r == oderRequest) {
						QueryResult queryResult = QueryResult.parse(pack.getData());
						if(!queryResult.isSuccess()) {
							showMessage(queryResult.getMessage());
							return;
						}
						// The scheduled reply is read the same way, through field "1042" of row 0.
						showMessage("赎回成功," + "委托编号为:" + Functions.nonNull(queryResult.getString(0, "1042")));
					}
				}
			}
		}
	}

	private void clearProduct() {
		// Resets hasProduct as well, so later mode switches clear the product too. Every request
		// field is reset to "", so a new row must be tapped before confirming again.
		hasProduct = false;
		productTv.setText("");
		repurchaseAmountTv.setText("");
		orderDateTv.setText("");
		markRateTv.setText("");
		this.name_Mark = "";
		this.code_mark = "";
		this.mark_rate = "";
		this.mark_start_date = "";
		this.mark_end_date = "";
		this.repurchase_amount = "";
		this.holdNum = "";
		this.account = "";
		this.rachid = "";
		this.cjdate = "";
		this.cjid = "";
		this.tradenum = "";
		this.owtdate = "";
		this.xiweiid = "";
		this.callback = "";
	}

	class HoldAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return holdData.size();
		}

		@Override
		public Object getItem(int position) {
			return holdData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through the tag holder. A new click listener is set on each bind so
		 * it captures the current row's map, not the row the view was first made for.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HoldItemHolder holder;
			if(convertView == null) {
				convertView = LayoutInflater.from(OfferRepurchaseAdvanceActivity.this).inflate(R.layout.hold_item, null);
				holder = new HoldItemHolder();
				holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
				holder.codeTv = (TextView) convertView.findViewById(R.id.code_tv);
				holder.rateTv = (CustomTextView) convertView.findViewById(R.id.rate_tv);
				holder.rateTv2 = (CustomTextView) convertView.findViewById(R.id.rate_tv2);
				holder.dayTv = (CustomTextView) convertView.findViewById(R.id.day_tv);
				holder.dayTv.setTextSize(16.0f);
				convertView.setTag(holder);
			} else {
				holder = (HoldItemHolder) convertView.getTag();
			}
			final Hashtable<String, String> map = holdData.get(position);
			// Looks up the product by the row's code. The second rate is written only when the
			// lookup returns a map, and the same map later supplies the rate for the request.
			Hashtable<String, String> mappro = OfferRepurchaseMainFragment.getProduct(map.get("1036"));
			if(mappro != null) {
				holder.rateTv2.setText(CommonUtils.emptyToDash(CommonUtils.formatPercent(mappro.get("1684"))));
			}
			holder.nameTv.setText(CommonUtils.emptyToDash(map.get("1037")));
			holder.codeTv.setText(CommonUtils.emptyToDash(map.get("1036")));
			holder.rateTv.setText(CommonUtils.emptyToDash(CommonUtils.formatPercent(map.get("1683"))));
			holder.dayTv.setText(CommonUtils.emptyToDash(map.get("1598")));
			final Hashtable<String, String> mapFinal = mappro;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a row copies its fields into the activity. The amount uses the key
					// chosen in the constructor. hasProduct becomes false, so a later mode switch
					// clears this choice.
					hasProduct = false;
					name_Mark = CommonUtils.emptyToDash(map.get("1037"));
					code_mark = CommonUtils.emptyToDash(map.get("1036"));
					mark_start_date = map.get("1038");
					mark_end_date = map.get("1598");
					repurchase_amount = map.get(repurchaseAmountName);
					holdNum = Functions.nonNull(map.get("1221"));
					account = Functions.nonNull(map.get("1019"));
					rachid = Functions.nonNull(map.get("1042"));
					cjdate = Functions.nonNull(map.get("1046"));
					cjid = Functions.nonNull(map.get("1050"));
					tradenum = Functions.nonNull(map.get("1040"));
					owtdate = Functions.nonNull(map.get("1039"));
					xiweiid = Functions.nonNull(map.get("1059"));
					callback = Functions.nonNull(map.get("1800"));
					// The rate field and the summary panel are updated only when the product
					// lookup succeeded; otherwise the other fields change but the panel still
					// shows the previous product.
					if(mapFinal != null) {
						mark_rate = mapFinal.get("1684");
						fillInfo(name_Mark, code_mark, repurchase_amount, mapFinal.get("1684"));
					}
					listLl.setVisibility(View.GONE);
				}

			});
			return convertView;
		}
	}

	class HoldItemHolder {
		TextView nameTv;
		TextView codeTv;
		CustomTextView rateTv;
		CustomTextView rateTv2;
		CustomTextView dayTv;
	}

	@Override
	public boolean onHeaderButtonClick(View v) {
		// Only the button tagged 0 closes the screen. Returning false leaves the click unconsumed.
		if((Integer) v.getTag() == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void configureHeader(Context content, DzhHeader.HeaderConfig config) {
		// The title comes from the intent extras read in initData, so it stays null if no extras
		// were passed.
		config.title = title;
		config.style = 40;
		config.listener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	protected void applyTheme(ScreenState ins) {
		super.applyTheme(ins);
		// Redraws the header after the base class applies the new theme.
		header.refresh();
	}

}
