/*
 * Runs an Android screen for placing a three-board order that names a counterparty seat, a
 * counterparty holder and a deal agreement number, in buy or sell mode by the screenId extra.
 * Typing a six-digit code sends a stock-info trade query. Its reply selects the holder account,
 * may prefill the price, and then requests the snapshot and order-book packets. A RefreshTask
 * thread wakes every half second and re-sends the order-book request and the price-reference query
 * (which fills the available count), driven by tick counters that the UI code resets. Submitting
 * shows a confirm dialog, may run the appropriateness flow for buys, and then sends the order.
 * handleResponse dispatches each reply by comparing request objects, while currentRequestId
 * remembers the last request kind for error texts and the back key.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.PacketWriter;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.DataBuffer;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.CommonDialog.DialogListener;
import com.android.dazhihui.ui.widget.DropDownEditTextView3;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DrawUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;

/**
 * Acts as the appropriateness FlowListener (onPass, initCategory, onShowMessage) and as the header
 * listener and callback; screen set-up runs from init rather than onCreate.
 */
public class OrderWithEachOtherEntrustNew extends DelegateBaseActivity
	implements AppropriatenessFlow.FlowListener, DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {//新三板对价委托
	private String intentStockName;//接收传过来的股票名称
	private final int screenMode = 1;

	/**
	 * 8 selects the buy label, button style, price-reference code and order code; 9 selects the
	 * sell ones; other values still get the sell label.
	 */
	private int screenId; // 进入当前委托界面的Id
	private String initialStockCode = null; // 从行情报价界面带过来的股票代码
	private String initialAccount = null; // 从行情报价界面带过来的股票账户
	private String actionName = ""; // 买入/卖出
	/**
	 * A row of TradeSession.accounts, refreshed by getSelectedAccount before each request that
	 * uses it; [0] is sent as the market and [1] as the holder number.
	 */
	private String[] accountInfo; // 所选的股东账号信息
	private DzhHeader header;// 标题栏
	private LinearLayout layoutAvailableCount;// 可买/可卖数量布局
	private TextView availableCountLabel;// 可卖数量／可买数量
	private EditText availableCountEdit;// 可买(卖)数量
	private DropDownEditTextView3 accountSpinner; //股东账号下拉按钮
    private TextView textTradeType;// 转让方式
    private TextView textLayer;// 层级
    private TextView textStockName;// 名称
    private TextView textStockAccount;// 证券账户
    private TextView textSeatNo;// 席位编号
    // 委托报价页
	private TextView textPrevClose, textLatestPrice, textHighPrice, textLowPrice;
	private TextView textBuy1Price, textBuy1Num, textBuy2Price, textBuy2Num, textBuy3Price, textBuy3Num;
	private TextView textSell1Price, textSell1Num, textSell2Price, textSell2Num, textSell3Price, textSell3Num;
	private LinearLayout layoutLatestPrice, layoutHighPrice, layoutLowPrice, layoutBuy1, layoutBuy2, layoutBuy3;
	private LinearLayout layoutSell1, layoutSell2, layoutSell3;
	// 委托表单页
	private EditText stockCodeEdit,// 股票代码
	quantityEdit,// 数量
	priceEdit; // 价格
	private ImageView numReduceButton, numAddButton, priceReduceButton, priceAddButton;// 减少、增加数量
	// 减少、增加价格
	private EditText seatEdit;//对方席位
	private EditText shareholderEdit;// 对方股东
	private EditText contractNumEdit;// 成交约定号
	private TextView operateNumText;// 买入/卖出数量文本
	private Button operateButton;// 买入/卖出按钮
	private Button clearButton;
	
	/**
	 * Created and started in initData; its public counters are written from the UI thread and read
	 * by the thread's own loop.
	 */
	private RefreshTask refreshTask;// 定时器刷新任务对象，目前500ms执行一次
	/**
	 * Starts true so initData starts the thread on first entry; onDestroy sets it back to true,
	 * which ends the thread's loop.
	 */
	private boolean destroyed = true;// 刷新线程是否已停止
	
	// 指令对象
	PacketRequest packetRequest;// 请求行情快照及五档指令
	private TradeRequest stockInfoRequest = null;// 请求股票信息指令
	private TradeRequest priceCalcRequest;// 请求证券委托价格参考数据指令
	private TradeRequest entrustRequest = null;// 请求股票委托指令
	private TradeRequest accountListRequest;// 获取股东代码指令
	/**
	 * Holds 11102, 12124 or 12526 for the last request of those kinds sent, or -1; netException
	 * picks its message from it, and while it is 12526 the back key is intercepted.
	 */
	private int currentRequestId = -1;// 当前网络请求的ID
	
	/**
	 * True only when AppConfig.getMarketFlag() equals 8661; it makes price decimals follow the
	 * quote's scale and moves price auto-fill from the stock-info reply to the order-book reply.
	 */
	private boolean isSpecialVersion = false; // 是否为指定版本

	// 获取股票信息后初始化信息
	private String stockCode = ""; // 当前股票代码
	private String exchangeType;// 交易所类型
	/**
	 * Raw integer price from the snapshot, with priceScale implied decimals; formatPrice turns it
	 * into display text and getCompareColor compares against it.
	 */
	private int prevClose;// 当前股票的昨日收市价
	private int priceScale; // 当前股票行情价格的小数位数
	/**
	 * Drives the price +/- step: 3 gives 0.001, 2 or anything else gives 0.01. Non-special
	 * versions take it from the stock-info reply header, the special version from priceScale.
	 */
	private int priceDecimals = 2; // 委托价格显示的小数位数
	private String latestPriceText; // 最新价
	private String quotePrice = "";

	/**
	 * Reset to true by resetQuote and cleared once a default price has been written, so later user
	 * edits are not overwritten; while true, every price edit requests the price-reference data at
	 * once.
	 */
	private boolean autoFillPrice = true; // 是否需要自动填写报价一栏
	private String spareText = "";
	private String spareText2 = "";
	/**
	 * Set after the snapshot reply is parsed, so later order-book polls skip the snapshot packet;
	 * resetQuote clears it.
	 */
	private boolean hasQuoteData = false; // 是否已经请求数据成功
    
	// 股东账号及席位列表
	String[][] brokerList;
	
	/**
	 * Order matters: views are bound before initData writes to them, and initData creates
	 * refreshTask before resetQuote writes refreshTask.queryPending. clearInputs runs before
	 * setListeners, so emptying the code here does not fire the code watcher, which is why
	 * resetQuote is called explicitly.
	 */
	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.order_eachother_layout_new);
		bindViews();
		initData();
		clearInputs();
		resetQuote();
		setListeners();
		requestAccountList();
	}

	@Override
	public void onResume() {
		super.onResume();
		// When the appropriateness flow belongs to this screen and had navigated to another page,
		// coming back here advances it to its next step.
		if (AppConfig.isNewAppropriateness() && AppropriatenessFlow.getInstance().isCallbackCurrent(this)
				 && AppropriatenessFlow.getInstance().isNavigatedAway()) {
			AppropriatenessFlow.getInstance().advance();
		}
	}

	private void bindViews() {
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        textStockName=(TextView)findViewById(R.id.stock_name_text);
        accountSpinner=(DropDownEditTextView3)findViewById(R.id.account_spinner1);
		availableCountEdit=(EditText)findViewById(R.id.et_ava_count);// 可买/可卖数量
		
		availableCountLabel=(TextView)findViewById(R.id.tv_ava_count_name);// 可买/可卖
		layoutAvailableCount=(LinearLayout)findViewById(R.id.ll_ava_count);// 可买/可卖布局
		
		stockCodeEdit=(EditText)findViewById(R.id.stock_code_et);// 股票代码
		textTradeType=(TextView)findViewById(R.id.tv_zrfs);// 转让方式
		textLayer=(TextView)findViewById(R.id.tv_cj);// 层级
		quantityEdit=(EditText)findViewById(R.id.stock_operate_et);// 数量
		priceEdit=(EditText)findViewById(R.id.price_et);// 价格
		
		numReduceButton=(ImageView)findViewById(R.id.num_reduce_btn);// 减小数量
		numAddButton=(ImageView)findViewById(R.id.num_add_btn);// 增加数量
		priceReduceButton=(ImageView)findViewById(R.id.price_reduce_btn);// 减小价格
		priceAddButton=(ImageView)findViewById(R.id.price_add_btn);// 增加价格
		contractNumEdit=(EditText)findViewById(R.id.contract_num_et);// 成交约定号
		seatEdit=(EditText)findViewById(R.id.other_xiwei_et);// 对方席位
		shareholderEdit=(EditText)findViewById(R.id.other_account_et);// 对方股东号
		
		operateNumText=(TextView)findViewById(R.id.operate_num_text);// 买入卖出文本
		operateButton=(Button)findViewById(R.id.operate_btn);//买入卖出按钮
		clearButton=(Button)findViewById(R.id.clear_btn);// 重置按钮
		
		textPrevClose=(TextView)findViewById(R.id.tv_xy);
		textLatestPrice=(TextView)findViewById(R.id.tv_zj); // 最新价
		textHighPrice=(TextView)findViewById(R.id.tv_zg); // 最高价
		textLowPrice=(TextView)findViewById(R.id.tv_zd); // 最低价
		
		// 买入价格，买入数量（买卖共三档）
		textBuy1Price=(TextView)findViewById(R.id.tv_buy1_price);
		textBuy1Num=(TextView)findViewById(R.id.tv_buy1_num);
		textBuy2Price=(TextView)findViewById(R.id.tv_buy2_price);
		textBuy2Num=(TextView)findViewById(R.id.tv_buy2_num); 
		textBuy3Price=(TextView)findViewById(R.id.tv_buy3_price);
		textBuy3Num=(TextView)findViewById(R.id.tv_buy3_num);
       
		textSell1Price=(TextView)findViewById(R.id.tv_sell1_price);// 卖价
		textSell1Num=(TextView)findViewById(R.id.tv_sell1_num);// 卖量
		textSell2Price=(TextView)findViewById(R.id.tv_sell2_price);
		textSell2Num=(TextView)findViewById(R.id.tv_sell2_num);
		textSell3Price=(TextView)findViewById(R.id.tv_sell3_price);
		textSell3Num=(TextView)findViewById(R.id.tv_sell3_num);
		
		layoutLatestPrice=(LinearLayout)findViewById(R.id.ll_zj);
		layoutHighPrice=(LinearLayout)findViewById(R.id.ll_zg);
		layoutLowPrice=(LinearLayout)findViewById(R.id.ll_zd);
		layoutBuy1=(LinearLayout)findViewById(R.id.ll_buy1);
		layoutBuy2=(LinearLayout)findViewById(R.id.ll_buy2);
		layoutBuy3=(LinearLayout)findViewById(R.id.ll_buy3);
		layoutSell1=(LinearLayout)findViewById(R.id.ll_sell1);
		layoutSell2=(LinearLayout)findViewById(R.id.ll_sell2);
		layoutSell3=(LinearLayout)findViewById(R.id.ll_sell3);
		
		textStockAccount=(TextView)findViewById(R.id.tv_stockAccount);// 证券账户
		textSeatNo=(TextView)findViewById(R.id.tv_xiwei);// 席位
	}

	// 初始化数据
	private void initData() {
		if(AppConfig.getMarketFlag()==8661){
			isSpecialVersion=true;
		}
		// The thread is started only while destroyed is true, which holds on first entry, so the
		// loop begins once.
		refreshTask=new RefreshTask();
		if (destroyed) {
			refreshTask.start();// 定时启动任务
			destroyed=false;
		}
		// The extras are read without a null check, so the screen must be opened with a bundle
		// carrying screenId and the stock fields.
		Bundle bundle=getIntent().getExtras();
		screenId=bundle.getInt("screenId"); // 当前界面Id
		initialStockCode=bundle.getString("scode"); // 传过来的股票代码
		initialAccount=bundle.getString("saccount");// 传过来的股票账户
		intentStockName=bundle.getString("name");// 传过来的股票名称
		 // 当前是买入还是卖出
		actionName=(screenId==8)? "买入":"卖出";
		operateNumText.setText(actionName+"数量");
		
		header.setup(this,this);
		//股东账号
		ArrayList<String> darray=new ArrayList<String>(); //股东账号列表
		// Each spinner entry is market name plus holder number, in the order of
		// TradeSession.accounts, so a spinner position doubles as an index into that array.
		if (TradeSession.accounts!=null) {// 当前用户的账户信息
			for (int i=0;i<TradeSession.accounts.length;i++) {
				darray.add((TradeSession.getMarketName(TradeSession.accounts[i][0])+" "
									+ TradeSession.accounts[i][1]));
			}
		}
		accountSpinner.setVisibility(View.VISIBLE);
		accountSpinner.setEditable(false);
		accountSpinner.setData(darray, 0, true);//股票账号及类型信息
		if(actionName!=null){// 买入/卖出按钮
            operateButton.setText(actionName);
		}
		if(screenId==8){
			operateButton.setBackgroundResource(R.drawable.wt_button_buy);// 买入按钮背景
		}else{
			operateButton.setBackgroundResource(R.drawable.wt_button_sell);// 卖出按钮背景
		}
		// Only screens 8 and 9 show the available-count row; the label changes between buy and
		// sell wording.
		if(screenId==8){ // 买入
			//设置可买数量
			layoutAvailableCount.setVisibility(View.VISIBLE);
			availableCountLabel.setText("可买数量");
		}
		else if(screenId==9){// 卖出
			//设置可卖
			layoutAvailableCount.setVisibility(View.VISIBLE);
			availableCountLabel.setText("可卖数量");
		}
	}
	
	/**
	 * 获取证券账户
	 */
	private void requestAccountList() {
		// The reply fills brokerList and then refreshes the seat and holder labels for the
		// selected account.
		QueryResult request = TradeSession.createQuery("11154");
		Packet dsPacket=new Packet(request.build());
		Packet[] packets=new Packet[1];
		packets[0]=dsPacket;
		
		accountListRequest = new TradeRequest(packets);
		registRequestListener(accountListRequest);
		sendRequest(accountListRequest);
	}

	//设置监听器
	private void setListeners() {
		// Clears only the code and counterparty fields; emptying the code fires the code watcher,
		// which also resets the quote, price and quantity.
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearInputs();
			}
		});
        // accountSpinner中选择一股东账户
        accountSpinner.setOnItemChangeListener(new DropDownEditTextView3.OnItemChangeListener()
		{
			@Override
			public void onItemChange(String text, int position)
			{
				updateBrokerInfo(position);
			}
		});
        // 操作按钮
		operateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// All five fields must be non-empty and the code exactly six characters before
					// the confirm dialog opens; the price field is not checked here.
					if (stockCodeEdit.getText().length()==0
							||contractNumEdit.getText().length()==0
							||quantityEdit.getText().length()==0
							||seatEdit.getText().length()==0
							||shareholderEdit.getText().length()==0) {
						showMessage("　　股票代码、成交约定号、对方席位、对方股东号、数量都必须填写。");
						return;
					}
					if (stockCodeEdit.getText().length() !=6) {
						showMessage("　　股票代码须为完整 6 位。");
						return;
					}
					showConfirmDialog();
			}
		});
		// 委托价格
		priceEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// With auto-fill still on and a stock name known, each price change asks for the
				// price reference immediately. Otherwise, on the buy screen only, it rearms
				// RefreshTask: priceTicks goes back to 0 and the loop fires at 4 ticks of 500 ms,
				// so the request follows about two seconds after the last keystroke.
				if (autoFillPrice && s.length() > 0 &&textStockName.getText().toString().length() > 0 ) {
					requestPriceCalc();
				} else if (screenId == 8 && s.length() > 0 && textStockName.getText().toString().length() > 0) {
                    refreshTask.priceTicks = 0;// 延时请求委托价格参考数据
					refreshTask.pricePending = true;
				}
			}
		});
		// 减少数量
		numReduceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when a six-digit code has a loaded name and the quantity field is not
				// empty.
				if(stockCode.length()==6
						&& textStockName.getText().toString()!=null
						&& !textStockName.getText().toString().equals("")
						&& quantityEdit.getText().toString()!=null
						&& !quantityEdit.getText().toString().equals("")){
					int num=DrawUtil.parseIntSafe(quantityEdit.getText().toString());
					// Codes starting 83, 43, 82 or 87 step by 1000 shares, others by 100; a
					// decrease happens only if it stays at or above zero, so 500 with step 1000
					// stays 500 and 1500 becomes 500.
					if(stockCode.substring(0, 2).equals("83") || stockCode.substring(0, 2).equals("43") ||
							stockCode.substring(0, 2).equals("82") || stockCode.substring(0, 2).equals("87")){
						if (num>=1000) {
							quantityEdit.setText(""+(num-1000));
						}
					}else{
						if (num>=100) {
							quantityEdit.setText(""+(num-100));
						}
					}
				}
			}
		});
		// 增加数量
		numAddButton.setOnClickListener(new View.OnClickListener() {// 增加数量
			@Override
			public void onClick(View v) {
				if(stockCode.length()==6
						&& textStockName.getText().toString()!=null
						&& !textStockName.getText().toString().equals("")){
					if(quantityEdit.getText().toString()!=null && !quantityEdit.getText().toString().equals("")){
						int num=DrawUtil.parseIntSafe(quantityEdit.getText().toString());
						if(stockCode.substring(0, 2).equals("83") || stockCode.substring(0, 2).equals("43") ||
								stockCode.substring(0, 2).equals("82") || stockCode.substring(0, 2).equals("87")){
							quantityEdit.setText(""+(num+1000));
						}else{
							quantityEdit.setText(""+(num+100));
						}
					}else{
						// An empty quantity starts at one step, 1000 or 100, instead of adding to
						// zero.
						if(stockCode.substring(0, 2).equals("83") || stockCode.substring(0, 2).equals("43") ||
								stockCode.substring(0, 2).equals("82") || stockCode.substring(0, 2).equals("87")){
							quantityEdit.setText("1000");
						}else{
							quantityEdit.setText("100");
						}
					}
				}
			}
		});
		// 减少价格
		priceReduceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(stockCode.length()==6
						&& textStockName.getText().toString()!=null
						&& !textStockName.getText().toString().equals("")){
					if(priceEdit.getText().toString()!=null && !priceEdit.getText().toString().equals("")){
						double value =DrawUtil.parseDoubleSafe(priceEdit.getText().toString());
						// Lowers only a positive price; at two decimals 0.01 becomes 0.00, and
						// 0.00 is then left unchanged.
						if(value>0){
							switch (priceDecimals) {
							case 2:
								priceEdit.setText(DrawUtil.formatDecimal(value - 0.01, "0.00"));
								break;
							case 3:
								priceEdit.setText(DrawUtil.formatDecimal(value - 0.001, "0.000"));
								break;
							default:
								priceEdit.setText(DrawUtil.formatDecimal(value - 0.01, "0.00"));
								break;
							}
						}
					}
				}
			}
		});
		// 增加价格
		priceAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(stockCode.length()==6
						&& textStockName.getText().toString()!=null
						&& !textStockName.getText().toString().equals("")){
					if(priceEdit.getText().toString()!=null && !priceEdit.getText().toString().equals("")){
						double value =DrawUtil.parseDoubleSafe(priceEdit.getText().toString());
						switch (priceDecimals) {
						case 2:
							priceEdit.setText(DrawUtil.formatDecimal(value + 0.01, "0.00"));
							break;
						case 3:
							priceEdit.setText(DrawUtil.formatDecimal(value + 0.001, "0.000"));
							break;
						default:
							priceEdit.setText(DrawUtil.formatDecimal(value + 0.01, "0.00"));
							break;
						}
					}else{
						// An empty price starts at 0.01 whatever priceDecimals is.
						priceEdit.setText("0.01");
					}
				}
			}
		});
		// 开始监听股票代码变化
        stockCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		// The initial code is set before the watcher below is attached, so the lookup is started
		// directly here and not through a text change.
		if(initialStockCode !=null){
			stockCodeEdit.setText(initialStockCode);
			stockCode =initialStockCode;
			requestStockQuote();
		}
		stockCodeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A full six-digit code stores stockCode, sends the stock-info query and hides the
				// keyboard; any other length, such as deleting one digit, wipes the quote, price
				// and quantity through resetQuote.
				if (s.length() ==6) {
					stockCode =s.toString();
					requestStockQuote();
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(stockCodeEdit.getWindowToken(), 0);
				} else {
					resetQuote();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
        // Tapping a quote row copies its shown price into the price field unless it holds the --
        // placeholder; the price watcher then reacts just as it does for typed input.
        layoutLatestPrice.setOnClickListener(new View.OnClickListener() {//最新价点击，将其赋值给委托价格
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(textLatestPrice.getText().toString()) && !"--".equals(textLatestPrice.getText().toString())) {
					priceEdit.setText(textLatestPrice.getText().toString());
				}
			}
		});
        layoutHighPrice.setOnClickListener(new View.OnClickListener() {//最高价点击，将其赋值给委托价格
 			@Override
 			public void onClick(View v) {
 				if (!TextUtils.isEmpty(textHighPrice.getText().toString()) && !"--".equals(textHighPrice.getText().toString())) {
 					priceEdit.setText(textHighPrice.getText().toString());
 				}
 			}
 		});
        layoutLowPrice.setOnClickListener(new View.OnClickListener() {//最低价点击，将其赋值给委托价格
 			@Override
 			public void onClick(View v) {
 				if (!TextUtils.isEmpty(textLowPrice.getText().toString()) && !"--".equals(textLowPrice.getText().toString())) {
 					priceEdit.setText(textLowPrice.getText().toString());
 				}
 			}
 		});
        layoutBuy1.setOnClickListener(new View.OnClickListener() {//买一点击，将其赋值给委托价格
 			@Override
 			public void onClick(View v) {
 				if (!TextUtils.isEmpty(textBuy1Price.getText().toString()) && !"--".equals(textBuy1Price.getText().toString())) {
 					priceEdit.setText(textBuy1Price.getText().toString());
 				}
 			}
 		});
        layoutBuy2.setOnClickListener(new View.OnClickListener() {//买二点击，将其赋值给委托价格
 			@Override
 			public void onClick(View v) {
 				if (!TextUtils.isEmpty(textBuy2Price.getText().toString()) && !"--".equals(textBuy2Price.getText().toString())) {
 					priceEdit.setText(textBuy2Price.getText().toString());
 				}
 			}
 		});
        layoutBuy3.setOnClickListener(new View.OnClickListener() {//买三点击，将其赋值给委托价格
 			@Override
 			public void onClick(View v) {
 				if (!TextUtils.isEmpty(textBuy3Price.getText().toString()) && !"--".equals(textBuy3Price.getText().toString())) {
 					priceEdit.setText(textBuy3Price.getText().toString());
 				}
 			}
 		});
        layoutSell1.setOnClickListener(new View.OnClickListener() {//卖一点击，将其赋值给委托价格
 			@Override
 			public void onClick(View v) {
 				if (!TextUtils.isEmpty(textSell1Price.getText().toString()) && !"--".equals(textSell1Price.getText().toString())) {
 					priceEdit.setText(textSell1Price.getText().toString());
 				}
 			}
 		});
        layoutSell2.setOnClickListener(new View.OnClickListener() {//卖二点击，将其赋值给委托价格
 			@Override
 			public void onClick(View v) {
 				if (!TextUtils.isEmpty(textSell2Price.getText().toString()) && !"--".equals(textSell2Price.getText().toString())) {
 					priceEdit.setText(textSell2Price.getText().toString());
 				}
 			}
 		});
        layoutSell3.setOnClickListener(new View.OnClickListener() {//卖三点击，将其赋值给委托价格
 			@Override
 			public void onClick(View v) {
 				if (!TextUtils.isEmpty(textSell3Price.getText().toString()) && !"--".equals(textSell3Price.getText().toString())) {
 					priceEdit.setText(textSell3Price.getText().toString());
 				}
 			}
 		});
	}

	@Override
	public void onPass(String encrypt) {
		// The appropriateness flow has finished: any message it returned is shown and the form is
		// cleared.
		if (encrypt != null) {
			showMessage(encrypt);
		}
		clearInputs();
	}

	@Override
	public void initCategory() {
		// Called by the flow when its check cannot complete; no order is sent.
		showMessage("网络或接口异常，适当性检查中断");
	}

	@Override
	public void onShowMessage(String content) {
		// The flow hands back confirmation content, which submitEntrust sends with the order as
		// the confirmation flag.
		submitEntrust(content);
	}

	// 委托确认对话框
	private void showConfirmDialog() {
		String contentText="股东账号:"+accountSpinner.getCurrentItem().toString()+"\n";//股票账号
		     contentText+="股票名称:"+textStockName.getText().toString()+"\n";//股票名称
		     contentText+="股票代码:"+stockCodeEdit.getText().toString()+"\n";//股票代码
		     contentText+="委托数量:"+quantityEdit.getText().toString()+"\n";
		     contentText+="委托价格:"+priceEdit.getText().toString()+"\n";
		     
		final CommonDialog dialog = new CommonDialog();
		dialog.setMessage(actionName+"确认");
		dialog.setContentText(contentText);
		dialog.setConfirmButton(getString(R.string.confirm), new DialogListener() {
			@Override
			public void onListener() {
				// Only buys under the new appropriateness check go through the flow, using the
				// selected account's market and holder number; the flow later calls onShowMessage
				// to submit. Sells and the old check submit at once without a flag.
				if (screenId==8 && AppConfig.isNewAppropriateness()) {
					accountInfo = getSelectedAccount();
					AppropriatenessFlow.getInstance().reset();
					AppropriatenessFlow.getInstance().startFlow(OrderWithEachOtherEntrustNew.this,
							OrderWithEachOtherEntrustNew.this,
							stockCodeEdit.getText().toString(),
							accountInfo[0],
							accountInfo[1],
							"11",
							"28",
							"0");				
				} else {
					submitEntrust(null);
				}
			}
		});
		
		dialog.setCancelButton(getString(R.string.cancel), new DialogListener() {
			@Override
			public void onListener() {
			}
		});
		dialog.showDialog(this);
	}
	
	/**
	 * Leaves price and quantity as they are; those are cleared by resetQuote, which runs through
	 * the code watcher once the code drops below six characters.
	 */
	private void clearInputs() {
		stockCodeEdit.setText("");
		seatEdit.setText("");
		shareholderEdit.setText("");
		contractNumEdit.setText("");
	}
	
	/**
	 * 重置股票行情数据
	 */
	private void resetQuote() {
		// Besides blanking the views, this stops order-book polling by clearing queryPending and
		// re-enables price auto-fill for the next stock.
		stockCode = "";// 清空股票代码
		textStockName.setText("");// 清除股票名称
		priceEdit.setText("");// 委托价格
		quantityEdit.setText("");// 数量
		hasQuoteData = false;
		latestPriceText = null;
		priceScale = 0;
		prevClose = 0;
		availableCountEdit.setText("");// 可买数量/可卖数量
		autoFillPrice = true;// 是否自动填写委托价格一栏
		refreshTask.queryPending = false;
		
		textTradeType.setText(""); // 转让方式
		textLayer.setText(""); // 层级信息
		
	    textLatestPrice.setText("--"); // 最新价
		textLatestPrice.setTextColor(Color.GRAY);
		textPrevClose.setText("--");
		textPrevClose.setTextColor(Color.GRAY);
		textHighPrice.setText("--"); // 最高价
		textHighPrice.setTextColor(Color.GRAY);
		textLowPrice.setText("--"); // 最低价
		textLowPrice.setTextColor(Color.GRAY);
		
		textBuy1Price.setText("--"); // 买1(委买)
		textBuy1Num.setText("--");
		textBuy1Price.setTextColor(Color.GRAY);
        
		textBuy2Num.setText("--"); // 买2
		textBuy2Price.setText("--");
		textBuy2Price.setTextColor(Color.GRAY);
		
		textBuy3Num.setText("--"); // 买3
		textBuy3Price.setText("--");
		textBuy3Price.setTextColor(Color.GRAY);
        
		textSell1Price.setText("--"); // 卖1
		textSell1Price.setTextColor(Color.GRAY);
		textSell1Num.setText("--");
		textSell2Price.setText("--"); // 卖2
		textSell2Price.setTextColor(Color.GRAY);
	    
		textSell2Num.setText("--");
		textSell3Price.setText("--"); // 卖3
		textSell3Price.setTextColor(Color.GRAY);

		textSell3Num.setText("--");
	}
	
	private String[] getSelectedAccount() {
		int selected = accountSpinner.getSelectedItemPosition();
		// Returns the accounts row at the spinner position, which lines up with the list built in
		// initData; with no accounts it returns three empty strings so callers can still read [0]
		// and [1].
		return TradeSession.accounts.length==0?new String[]{"","",""}:TradeSession.accounts[selected];
	}
	
    /**
     * 查询股票信息
     */
    public void requestStockQuote()// 查询股票数据
	{
		// stockCode starts as an empty string and is only ever assigned non-null values here, so
		// this check lets every call through; the query is sent without a progress dialog.
		if (stockCode !=null) {
			currentRequestId=11102; // 查询股票信息信号
			// 发送查询股票信息
			QueryResult request = TradeSession.createQuery("11102")
					.put("1003", "0").put("1036", stockCode);
			Packet dsPacket=new Packet(request.build());
			Packet[] packets=new Packet[1];
			packets[0]=dsPacket;
			stockInfoRequest = new TradeRequest(packets);
			registRequestListener(stockInfoRequest);
			sendRequest(stockInfoRequest, false);
		}
	}

    /**
	 * 请求个股快照及五档行情
	 * @param useProgressDialog true 显示进度条，false不显示进度条
	 */
    public void requestQuoteDetail(boolean useProgressDialog) {
		// Needs a logged-in session and an exchangeType already set by the stock-info reply; both
		// callers, handleResponse and the armed RefreshTask, run after that reply.
		if (TradeSession.isLoggedIn() && stockCode != null) {
			String code = stockCode;
			// Market types 9 and 10 get an SO prefix, so 830001 is sent as SO830001.
			if (exchangeType.trim().equals("9") || exchangeType.trim().equals("10")) {
				code = "SO" + code;
			}
			PacketWriter[] packets;
			// The first request after a reset carries both the snapshot 2939 and the order book
			// 2940; once the snapshot has been parsed, only 2940 is polled.
			if(!hasQuoteData) {
			    packets = new PacketWriter[2];
				packets[0] = new PacketWriter(2939);// 个股快照
				packets[0].writeString(code);
				packets[1] = new PacketWriter(2940);// 个股五档行情
				packets[1].writeString(code);
			} else {
				packets = new PacketWriter[1];
				packets[0] = new PacketWriter(2940);
				packets[0].writeString(code);
			}
			packetRequest = new PacketRequest(packets);
			registRequestListener(packetRequest);
			sendRequest(packetRequest, useProgressDialog);
			// Resetting the counter here means RefreshTask polls again ten ticks, about five
			// seconds, after each request.
			refreshTask.queryTicks = 0;//Restart counting
		}
	}

    /**
     * 证券委托价格参考数据请求
     */
    public void requestPriceCalc()// 证券委托价格参考数据请求
	{
    	// The reply fills the available count. The entrust code depends on the screen, and any
    	// screen other than 8 or 9 returns without sending. pricePending is cleared first so the
    	// timer does not repeat the request, and an empty price field is sent as an empty price.
    	accountInfo = getSelectedAccount();
		if (stockCode !=null && stockCode.length()==6 && accountInfo != null) {
			currentRequestId=12124;
			refreshTask.pricePending=false;
			String price="";
			if (priceEdit.getText().toString().length()>0) {
				price=priceEdit.getText().toString();
			}
			String entrustNo ="";
			switch(screenId){
			case 8:
				entrustNo ="78";
				break;
			case 9:
				entrustNo ="79";
				break;
			default:
				return;
			}
			// 发送委托价格参考数据请求
			QueryResult request = TradeSession.createQuery("12124")
					.put("1026", entrustNo)
					.put("1021", accountInfo[0])
					.put("1019", accountInfo[1])
					.put("1036", stockCode)
					.put("1041", price);
			Packet dsPacket=new Packet(request.build());
			Packet[] packets=new Packet[1];
			packets[0]=dsPacket;
			priceCalcRequest = new TradeRequest(packets);
			registRequestListener(priceCalcRequest);
			sendRequest(priceCalcRequest,false);
		}
	}

    /**
     * 提交委托信息
     * @param rcFlag 不为空时随请求一同提交的确认标记
     */
    public void submitEntrust(String rcFlag) {
		// Set before sending so a back press or a network error while the order is in flight is
		// reported as an order that may already have gone through.
		currentRequestId = 12526;
		accountInfo = getSelectedAccount();
		String code = stockCodeEdit.getText().toString();
		String price = priceEdit.getText().toString();
		String count = quantityEdit.getText().toString();
		String entrustNo ="";
		// Screen 9 uses the sell code; a screen other than 8 or 9 sends an empty code.
		switch(screenId){
		case 8:
			entrustNo ="89";
			break;
		case 9:
			entrustNo ="90";
			break;
		}
		QueryResult request = TradeSession.createQuery("12526")
				.put("1026", entrustNo)
				.put("1021", accountInfo[0])
				.put("1019", accountInfo[1])
				.put("1036", code)//股票代码
				.put("1041", price)//委托价格
				.put("1040", count)//委托数量
				.put("1059", seatEdit.getText().toString())//对方席位
				.put("1347", contractNumEdit.getText().toString())//成交约定号
				.put("2324", shareholderEdit.getText().toString())//对方股东代码
				.put("2325", "")
				.put("1024", "");
		// The confirmation flag from the appropriateness flow is added only when one was passed
		// in.
		if (rcFlag != null) {
			request.put("6225", rcFlag);
		}
		Packet dsPacket=new Packet(request.build());
		Packet[] packets=new Packet[1];
		packets[0]=dsPacket;
		entrustRequest = new TradeRequest(packets);
		registRequestListener(entrustRequest);
		sendRequest(entrustRequest, true);
		// Runs after the request has been built from the fields, so the values sent are
		// unaffected; emptying the code also resets the quote through the code watcher.
		clearInputs();
	}

	@Override
	public void handleResponse(Request2 aRequest, Response2 aResponse) {
		// Keeps 12526 while an order is outstanding and this reply belongs to another request, so
		// the back-key guard and network-error text stay right; every other reply resets the id to
		// -1.
		if (currentRequestId != 12526 || aRequest == entrustRequest) {
			currentRequestId = -1;
		}
		super.handleResponse(aRequest, aResponse);
		if (aResponse != null) {
			if (aResponse instanceof PacketResponse) {
				PacketResponse pResponse = (PacketResponse)aResponse;
				PacketResponse.Packet packet = pResponse.getPacket();
				if (packet != null) {
					// Snapshot fields are read in wire order, so every skipped read must stay even
					// when its value is unused; dropping or reordering one shifts every later
					// field.
					if (packet.type == 2939) {// 个股快照
						byte[] buffer = packet.data;
						if (buffer != null && buffer.length > 0) {
							PacketReader reader = new PacketReader(buffer);
							reader.readString();
							String stockName = reader.readString();// 股票名称
							reader.readByte();
							priceScale = reader.readByte();// 小数位数
						    reader.readShort();
						    prevClose = reader.readInt();// 昨日收盘价
						    reader.readInt();
						    reader.readInt();
						    reader.readInt();
						    reader.readInt();
						    reader.readInt();
						    reader.readByte();
						    reader.readInt();
						    int layer=reader.readByte(); //层级
						    int reservedFlag=reader.readShort();//标志位
						    reader.readInt();
							reader.readString();
							reader.readShort();
							int tradeType=reader.readByte();//交易品种类型
							reader.close();
							
							//补充层级，所属品种
							if(layer==1){
								textLayer.setText("基础层");
							}
							else if(layer==2){
								textLayer.setText("创新层");
							}
							else if(layer==3){
								textLayer.setText("精选层");
							}
							
							if(tradeType==84){//协议
								textTradeType.setText("协议");
							}else if(tradeType==77){//做市
								textTradeType.setText("做市");
							}else if(tradeType==66){//集合竞价+连续竞价
								textTradeType.setText("集合竞价+连续竞价");
							}else if(tradeType==67){//集合竞价
								textTradeType.setText("集合竞价");
							}else if(tradeType==48){//其他 
								textTradeType.setText("其他");
							}
							
							// 标志位第13位决定显示是或否
							if(layer==1||layer==2){
								boolean flag=((reservedFlag >>> 13) & 0x00000001)==1?true:false;
								textPrevClose.setText(flag?"是":"否");
							}
							textStockName.setText(stockName);
							if (isSpecialVersion) { // 指定版本
								priceDecimals=priceScale;
							}
							hasQuoteData=true;
						}
						return;
					} else if (packet.type == 2940) {// 个股五档

						byte[] buffer = packet.data;
						if (buffer != null && buffer.length > 0) {
							PacketReader reader = new PacketReader(buffer);
							// When the header flag is 1, three extra ints follow the fixed block
							// and are skipped before the level count.
							int reportHeadFlag = reader.readByte();
							int latestPrice = reader.readInt();// 最新价
							reader.readInt();
							int highPrice = reader.readInt();// 最高价
							int lowPrice = reader.readInt();// 最低价
							reader.readInt();
							reader.readInt();
							reader.readInt();
							reader.readInt();
							reader.readInt();
							if (reportHeadFlag == 1) {
								reader.readInt();
								reader.readInt();
								reader.readInt();
							}
							//长度
							reader.readShort();
							// Levels come sells first in reverse, then buys: with length 10,
							// indices 4, 3, 2 are sell 1 to 3 and 5, 6, 7 are buy 1 to 3. Only
							// three levels per side are shown, and fewer when length is below 6.
							int length = reader.readShort();// 档位数量，前半为卖盘（倒序），后半为买盘
							String[] prices = new String[length];
							String[] volumes = new String[length];
							int[] colors = new int[length];
							for (int i = 0; i < length; i++) {
								int price = reader.readInt();
								int volume = reader.readInt();
								prices[i] = formatPrice(price, priceScale);
								volumes[i]= "" + volume;
								// Colors compare against prevClose from the snapshot; if no
								// snapshot has been parsed it is 0, so every positive price is
								// red.
								colors[i] = getCompareColor(price, prevClose);
							}
							reader.close();
							if (stockCode !=null) {
								for (int i=0;i<length/2;i++) {
									switch (i) {
										case 0: // 买1卖1
											textSell1Price.setText(prices[length / 2 - 1 - i]);
											textSell1Num.setText(volumes[length / 2 - 1 - i]); 
											textSell1Price.setTextColor(colors[length / 2 - 1 - i]);
											textBuy1Price.setText(prices[length/2+i]);
											textBuy1Num.setText(volumes[length/2+i]);
											textBuy1Price.setTextColor(colors[length/2+i]);
											break;
										case 1:// 买2卖2
											textSell2Price.setText(prices[length / 2 - 1 - i]);
											textSell2Num.setText(volumes[length / 2 - 1 - i]);
											textSell2Price.setTextColor(colors[length / 2 - 1 - i]);
											textBuy2Price.setText(prices[length/2+i]);
											textBuy2Num.setText(volumes[length/2+i]);  
											textBuy2Price.setTextColor(colors[length/2+i]);
											break;
										case 2:// 买3卖3
											textSell3Price.setText(prices[length / 2 - 1 - i]);
											textSell3Num.setText(volumes[length / 2 - 1 - i]);
											textSell3Price.setTextColor(colors[length / 2 - 1 - i]);
											textBuy3Price.setText(prices[length/2+i]);
											textBuy3Num.setText(volumes[length/2+i]);  
											textBuy3Price.setTextColor(colors[length/2+i]);
											break;
										default:
											break;
									}
								}
								latestPriceText = formatPrice(latestPrice, priceScale);
								textLatestPrice.setText(latestPriceText);
								textLatestPrice.setTextColor(getCompareColor(latestPrice, prevClose));
								textHighPrice.setText(formatPrice(highPrice, priceScale));// 最高价
								textHighPrice.setTextColor(getCompareColor(highPrice, prevClose));
								textLowPrice.setText(formatPrice(lowPrice, priceScale));// 最低价
								textLowPrice.setTextColor(getCompareColor(lowPrice, prevClose));
								
								// Special version only: if the price field is still empty, it is
								// filled once from the latest price and the previous close through
								// TradeSession.pickDefaultPrice, and auto-fill then stops.
								if (autoFillPrice && isSpecialVersion) {// 指定版本自动填写委托价格
									if (priceEdit.getText().toString().length()==0) {
										quotePrice =latestPriceText;
										String prevPriceText = formatPrice(prevClose, priceScale);
										String priceText = TradeSession.pickDefaultPrice(actionName,"","", quotePrice, prevPriceText);
										priceEdit.setText(priceText);
										autoFillPrice = false;
									}
								}
							}
						}
						return;
					}
				}
			}

			if (aResponse instanceof TradeResponse) {
				Packet packet = ((TradeResponse) aResponse).getPacket();
				// The trade reply is handled only when this helper returns true for the packet.
				if (Packet.showFailToastIfNull(packet, this)) {
					if (aRequest == stockInfoRequest) {// 查询股票信息
						QueryResult request=QueryResult.parse(packet.getData());
						String result=DataBuffer.bytesToString(packet.getData());
						// A failed query blanks the name, and that keeps the +/- buttons and the
						// price watcher inactive.
						if (!request.isSuccess()) { //查询股票信息
							textStockName.setText("");//股票名称
						} else if (request.getRowCount()!=0 && !request.getString(0, "1036").equals("")) { //请求股票信息有返回	
							String market = request.getString(0, "1021");
							
							// With the post-rule-change config on, a market that is not a
							// three-board market gets a blocking dialog and nothing else is
							// filled.
							if(AppConfig.isSupportNewThreeMarketAfterRuleChange20180501()
									&& !Functions.isThreeTradeMarket(market)){
								requestNotSupported();
								return;
							}
							
							// 股票账户列表选择到当前股票的股票账户
							boolean isFound = false;
							for (int i=0; i<TradeSession.accounts.length; i++) {
								if (TradeSession.accounts[i][0].equals(market)) {
									String accountType = TradeSession.accounts[i][2];
									boolean isATypeAccount = (accountType != null && accountType.equals("1"));
									if (isATypeAccount) {
										accountSpinner.setData(accountSpinner.getDataList(), i, true);
										isFound = true;
										break;
									} else {
										accountSpinner.setData(accountSpinner.getDataList(), i, true);
									}
								}
							}
							if (!isFound) {
								for (int i=0; i<TradeSession.accounts.length; i++) {
									if (TradeSession.accounts[i][0].equals(market)) {
										accountSpinner.setData(accountSpinner.getDataList(), i, true);
										break;
									}
								}
							}
							if (initialAccount != null && !initialAccount.equals("")) {
								for (int j=0; j<TradeSession.accounts.length; j++) {
									if (initialAccount.equals(TradeSession.accounts[j][1])) {
										accountSpinner.setData(accountSpinner.getDataList(), j, true);
										break;
									}
								}
							}
							exchangeType = request.getString(0, "1021");
							textStockName.setText(request.getString(0, "1037"));
							if (!isSpecialVersion) {// 不是指定版本
								// Non-special versions read the price decimals from header 3801; a
								// missing or unparsable value keeps 2.
								String accountMode= request.getHeaderValue(result, "3801");// 价格小数位数
								int decimals =2;
								if (accountMode != null) {
									try {
										decimals =Integer.parseInt(accountMode);
									} catch(Exception ignored){
									}
								}
								priceDecimals = decimals;
								// Once auto-fill has already happened, the method returns here, so
								// the quote request and the polling start below run only while
								// auto-fill is still on.
								if (!autoFillPrice){ // 是否自动填写委托价格
									return;
								}
								// With an empty price, values from the reply are formatted with
								// the decimals above and pickDefaultPrice chooses one for the
								// action. Setting the text fires the price watcher while
								// autoFillPrice is still true and the name is already set, so the
								// price reference is requested at once, before auto-fill is
								// switched off.
								if (priceEdit.getText().toString().length()==0) {
									String modifyHigh =TradeSession.formatPrice(request.getString(0, "1181"), decimals);
									String modifyLow =TradeSession.formatPrice(request.getString(0, "1178"), decimals);
									String modifyHighValue = TradeSession.normalizePrice(modifyHigh);
									String modifyLowValue = TradeSession.normalizePrice(modifyLow);
									quotePrice =modifyHighValue;
									String bidText =TradeSession.formatPrice(request.getString(0, "1156"), decimals);
									String askText =TradeSession.formatPrice(request.getString(0, "1167"), decimals);
									String priceText =TradeSession.pickDefaultPrice(actionName, bidText, askText,
                                            modifyHighValue, modifyLowValue);
									priceEdit.setText(priceText);
									autoFillPrice = false;
								}
							}
							//请求快照及五档行情
							requestQuoteDetail(false);
							//开始定时刷新五档行情
							refreshTask.queryTicks = 0;
							refreshTask.queryPending = true;
						}
					} else if (aRequest == accountListRequest) {// 获取市场账号
						QueryResult request11152=QueryResult.parse(packet.getData());
						if (!request11152.isSuccess()) {
							showMessage(request11152.getMessage());
						} else {
							int size =request11152.getRowCount();
							if (size > 0) {
								brokerList = new String[size][3];
								for (int i=0;i<size;i++) {
									brokerList[i][0] = Functions.nonNull(request11152.getString(i, "1021")); // 市场类别
									brokerList[i][1] = Functions.nonNull(request11152.getString(i, "1019")); // 股东号
									brokerList[i][2] = Functions.nonNull(request11152.getString(i, "1059")); // 席位号
								}
								// 按当前选中的账户更新席位、股东号
								updateBrokerInfo(accountSpinner.getSelectedItemPosition());
							}
						}
					} else if (aRequest == priceCalcRequest) { // 证券委托价格参考数据
						QueryResult request = QueryResult.parse(packet.getData());
						if (request.isSuccess() && request.getRowCount() > 0) { // 证券委托价格参考数据不为空
							String BuyOrderAmount =request.getString(0, "1462","");// 可买/可卖数量
							availableCountEdit.setText(BuyOrderAmount);
						}
					} else if (aRequest == entrustRequest) { // 委托响应
						// The form is cleared again when the reply arrives; on success the message
						// quotes the contract number from the first row.
						clearInputs();
						QueryResult request12522=QueryResult.parse(packet.getData());
						if (!request12522.isSuccess()) {// 委托响应
							showMessage(request12522.getMessage());
						} else {
							showMessage("　　委托请求提交成功。合同号为："+request12522.getString(0, "1042"));
						}
					}
				}
			}
		}
	}
	
	/*
	 * 添加账号、证券账户信息
	 */
	private void updateBrokerInfo(int isel) {
		// Does nothing until both the session accounts and brokerList exist, leaving the labels as
		// they were. Only accounts whose market is 9 or 10 are looked up, by market and holder
		// number together; any other account, or no match, shows -- in both labels.
		if (TradeSession.accounts != null && brokerList !=null && brokerList.length > 0) {
			boolean isFound =false;
			for (int i=0;i<brokerList.length;i++) {
				if ((TradeSession.accounts[isel][0].equals("9")
						|| TradeSession.accounts[isel][0].equals("10"))
						&& brokerList[i][0].equals(TradeSession.accounts[isel][0])
						&& brokerList[i][1].equals(TradeSession.accounts[isel][1])) {
					textStockAccount.setText(brokerList[i][1]);
					textSeatNo.setText(brokerList[i][2]);
					isFound =true;
					break;
				}
			}
			if (!isFound) {
				textStockAccount.setText("--");
				textSeatNo.setText("--");
			}
		}
	}
	
	private void requestNotSupported() { // 提示交易所不支持当前证券交易业务
		// Not cancelable; confirming empties the code field, and the code watcher then resets the
		// quote.
		CommonDialog dialog = new CommonDialog();
		dialog.setContentText("交易所不支持当前证券交易业务。");
		dialog.setConfirmButton("确定", new DialogListener() {
			@Override
			public void onListener() {
				stockCodeEdit.setText("");
			}
		});
		dialog.setCancelable(false);
		dialog.showDialog(this);
	}

	/**
	 * 任何请求网络异常的情况处理
	 */
	@Override
	public void netException(Request2 aRequest, Exception error) {
		super.netException(aRequest, error);
		// The message depends on the last request id, not on aRequest: stock-info and
		// price-reference failures report a lost connection, an order failure asks the user to
		// check today's orders, and any other id shows nothing extra.
		switch (currentRequestId) {
			case 11102://查询股票信息
			case 12124:
				showErrorOnUi("网络中断，请设置网络连接");
				break;
			case 12526: // 股票委托
				showErrorOnUi("请求超时，请查询当日委托，确认是否成功提交 ");
				break;
		}

		currentRequestId = -1;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops RefreshTask: its loop ends at the next condition check, at most one 500 ms sleep
		// later.
		destroyed=true;
	}

	// 在UI线程给用户报错
	private void showErrorOnUi(final String error) {
		// Posts the message to the UI thread so it can be called from whichever thread reports the
		// network error.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showMessage(error);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key opens the search screen and still falls through to the superclass
		// handling below.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			startScreen(SearchStockScreen.class);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While an order is in flight, the back key only shows a reminder and returns false
			// without passing the key to the superclass.
			if (currentRequestId == 12526) {
				showMessage("委托请求已发送，请查询当日委托，确认是否成功提交", true);
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// 价格升跌的颜色改变
	private int getCompareColor(int val1, int val2) {
		// A value above the reference is red, an equal one gray, and a lower one the dzh_green
		// color resource.
		if (val1 > val2) {
			return Color.RED;
		}else if (val1 == val2) {
			return Color.GRAY;
		} else {
			return getResources().getColor(R.color.dzh_green);
		}
	}
	
	// 根据精度化简价格
	public String formatPrice(int value, int decimal) {
		// Puts a decimal point decimal places from the right and zero-pads so a leading digit
		// always exists: (1234, 2) gives 12.34, (5, 2) pads to 005 and gives 0.05, and (1234, 0)
		// gives 1234. Zero shows as --, and the sign is dropped, so -150 at 2 gives 1.50.
		if (value == 0) {
			return "--";
		}else {
			String price = String.valueOf(Math.abs(value));
			while (price.length() <= decimal) {
				price = "0" + price;
			}
			if (decimal != 0) {
				price = price.substring(0, price.length() - decimal) + "."
						+ price.substring(price.length() - decimal);
			}
			return price;
		}
	}
	
    // 每0.5秒触发一次
    class RefreshTask extends Thread {
		/**
		 * Counts 500 ms ticks since the last rearm; a price request fires when it reaches 4 while
		 * pricePending is set.
		 */
		public int priceTicks = 0; // 价格计时器
		public boolean pricePending = false;// 价格计时器是否等待中
		
		public int queryTicks = 0;// 5档计时器
		/**
		 * Set after a successful stock-info reply and cleared by resetQuote; while true the order
		 * book is re-requested every ten ticks.
		 */
		public boolean queryPending = false;// 5档实时数据是否等待中
		
		@Override
		public void run() {
			// Checks come before the sleep and increments after it, so after a counter is reset to
			// 0 the price request fires after four sleeps (about 2 s) and the order book after ten
			// (about 5 s). requestPriceCalc clears pricePending, so it fires once per arming,
			// while requestQuoteDetail resets queryTicks, so it repeats. Both requests run on this
			// thread.
			while(!destroyed) {
				if (pricePending) {
					if (priceTicks == 4) {
						requestPriceCalc();
					}
				}
				if(queryPending){
					if (queryTicks == 10) {
						requestQuoteDetail(false);
					}
				}
				try {
					//每0.5秒一次
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Functions.logError("EntrustNew", e.toString());
				}
				priceTicks++;
				queryTicks++;
			}
		}
	}
	
	@Override
	public boolean onHeaderButtonClick(View view) {
		// Header button tagged 0 closes the screen; the click is never reported as consumed.
		if ((Integer) view.getTag() == 0) {
			this.finish();
		}
		return false;
	}
	
	@Override
	public void configureHeader(Context aty, DzhHeader.HeaderConfig config) {
		// The title is the stock name passed in the intent, not the name loaded later from the
		// quote.
		String title = intentStockName;
		config.style = 40;
		config.title = title;
		config.listener = this;
	}

	
	@Override
	public void setHeader(DzhHeader dzhHeader) {
		header = dzhHeader;
	}
	
	@Override
	protected void applyTheme(ScreenState screenState) {
		super.applyTheme(screenState);
		// Redraws the header so it picks up the new theme after the superclass has applied it.
		header.refresh();
	}
}
