/*
 * Lists fund agreements the user has not signed or has already signed, fetched page by page with
 * trade query 12382 and shown in a list that loads more rows when pulled from the end. init wires
 * the views, listeners and intent extras. onResume, a tab switch or a code search clears the list
 * and requests the first page of 20 rows. Pulling from the end asks for 10 more rows while more
 * seem to exist. handleResponse appends the parsed rows, keeps the paging key and, when the first
 * returned fund code equals the code the caller passed in, opens that agreement's detail screen
 * and closes this one. The paging fields are shared by the refresh listener, requestData and the
 * response and timeout handlers.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.domain.FundCommitmentData;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.perf.monitor.time.log.TimeLogger;

import java.util.ArrayList;

/**
 * Acts as the click listener for both tabs and the search button, and as listener and callback for
 * the header, which takes its title and style from configureHeader.
 */
public class FundsCommitment extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback  {
	
	private View unsignView;
	private View signView;
	private EditText codeEdit;
	private Button searchButton;
	private TextView unsignTab;
	private TextView signTab;
	private LinearLayout unsignLayout;
	private LinearLayout signLayout;
	//标题栏
	private DzhHeader header;
	//标题
	private String title;
	//请求对象
	private TradeRequest request;
	//基金代码
	private String searchCode;
	//传入的基金代码标识
	private String appropriatenessMark;
	//1：未签署协议  2：已签署协议 默认为未签署协议
	private int commitType = 1;
	//传入的1026字段值
	private String transferCode;
	//协议数据列表
	private ArrayList<FundCommitmentData> dataList;
	//ListView实例
	private ListView listView;
	//下拉刷新列表控件
	private DzhRefreshListView refreshListView;
	//协议数据适配器
	private CommitmentAdapter adapter;
	//每页最大请求数量
	public int pageSize = 20;
	//起始位置
	private int startIndex = 0;
	//查询服务的起始位（分页查询用）
	private String pageKey;
	//无记录提示
	private ImageView noRecordView;
	//协议总条数
	protected int totalCount = -1;
	//加载状态标识
    private boolean hasMore;
    //加载个数控制位置
    int loadedCount = pageSize;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// The order matters: setListeners assigns listView, which initData then uses in
		// setAdapter.
		setContentView(R.layout.funds_commitment_activity);
		findViews();
		setListeners();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs every time the screen comes back to the front, for example after a detail screen,
		// so the list is fetched again each time.
		reloadFirstPage();
	}

	/** 清除上次数据，准备下次的加载: empties the list and requests the first page again. */
	private void reloadFirstPage() {
		// Resets paging to a first request of 20 rows: startIndex 0, loadedCount 20 and no
		// pageKey. totalCount and hasMore keep their old values until the next response sets them.
		dataList.clear();
		pageSize = 20;
		startIndex = 0;
		loadedCount = pageSize;
		pageKey = null;
		adapter.notifyDataSetChanged();
		//无记录提示默认为不显示
		noRecordView.setVisibility(View.GONE);
		requestData();
	}
	
	private void requestData(){
		QueryResult qr = TradeSession.createQuery("12382");
		// A code passed in by the caller replaces searchCode on every request, so it also
		// overrides the search box and the code cleared by a tab switch.
		if(!TextUtils.isEmpty(appropriatenessMark)) {
			searchCode = appropriatenessMark;
		}
		// Null values are sent as empty strings, so every request carries all five fields. pageKey
		// is empty on a first page.
		qr.put("6002", searchCode == null ? "" : searchCode)//基金代码
		.put("1863", commitType)//协议类型->1：未签署，2：已签署
		.put("1206", startIndex)//起始位
		.put("1277", pageSize)//最大请求数
		.put("1972", pageKey == null ? "" : pageKey);//请求服务的起始位（分页查询用）
		// Field 1026 is added only when the caller passed str1026.
		if(!TextUtils.isEmpty(transferCode)) {
			qr.put("1026", transferCode);   //传入的1026字段值
		}
		Packet packet = new Packet(qr.build());
		request = new TradeRequest(new Packet[]{packet});
		// The request is stored in a field so that handleResponse and handleTimeout act only on
		// the latest query.
		registRequestListener(request);
		sendRequest(request, true);
		TimeLogger.log("committime", "start");
	}
	
	private void findViews(){
		signView = findViewById(R.id.v_sign);
		unsignView = findViewById(R.id.v_unsign);
		signTab = (TextView) findViewById(R.id.tv_sign);
		unsignTab = (TextView) findViewById(R.id.tv_unsign);
		signLayout = (LinearLayout) findViewById(R.id.lay_sign);
		unsignLayout = (LinearLayout) findViewById(R.id.lay_unsign);
		header = (DzhHeader) findViewById(R.id.header);
		searchButton = (Button) findViewById(R.id.btn_codesearch);
		codeEdit = (EditText) findViewById(R.id.edit_code);
		refreshListView = (DzhRefreshListView) findViewById(R.id.listView);
		noRecordView = (ImageView) findViewById(R.id.norecord);
	}

	private void setListeners() {
		signLayout.setOnClickListener(this);
		unsignLayout.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		//设置刷新模式
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		//设置下拉刷新列表数据加载的接口
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A totalCount of -1 is treated as "no total given", and hasMore then decides.
				// Otherwise loadedCount is compared with the total. Example with totalCount 35:
				// after the first page loadedCount is 20, so a pull asks from 20 and sets
				// loadedCount to 30. The next pull asks from 30 and sets it to 40. A further pull
				// finds 40 not below 35 and sends nothing.
				if (totalCount == -1) {
					if (hasMore) {//加载更多
						pageSize = 10;
						// loadedCount counts rows requested, not rows received. It moves ahead
						// before the request and is moved back by pageSize on failure or timeout.
						startIndex = loadedCount;
						loadedCount += pageSize;
						requestData();
					} else {
						// No request is sent, so the pull indicator is closed after 100 ms here
						// instead of by handleResponse.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshListView.onRefreshComplete();
							}
						}, 100L);
					}

				} else {
					if (loadedCount < totalCount) {//加载更多
						pageSize = 10;
						startIndex = loadedCount;
						loadedCount += pageSize;
						requestData();
					} else {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshListView.onRefreshComplete();
							}
						}, 100L);
					}

				}
			}
		});
		// The inner ListView is the view that receives the adapter in initData.
		listView = refreshListView.getRefreshableView();
	}
	
	private void initData(){
		dataList = new ArrayList<FundCommitmentData>();
		adapter = new CommitmentAdapter(this);
		listView.setAdapter(adapter);
		//接收用户传递的数据
		Bundle bundle = getIntent().getExtras();
		// The extras str1026, title and approriateness_code_mark are each optional. Any that is
		// absent leaves its field null.
		if (bundle != null) {
			transferCode = bundle.getString("str1026");
			title = bundle.getString("title");
			appropriatenessMark = bundle.getString("approriateness_code_mark");
		}
		header.setup(this, this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Skips a tap on the tab that is already active. Example: with commitType 1, tapping
		// lay_unsign does nothing, while tapping lay_sign switches to 2 and reloads. The search
		// button always reloads.
		if((commitType != 1 || id != R.id.lay_unsign) && (commitType != 2 || id != R.id.lay_sign)){
			if (id == R.id.lay_unsign) {
				commitType = 1;
				// Switching tabs drops any searched code, so the new tab lists every code unless
				// the caller passed a code.
				searchCode = null;
				unsignView.setVisibility(View.VISIBLE);
				signView.setVisibility(View.GONE);
				signTab.setTextColor(Color.parseColor("#666666"));
				unsignTab.setTextColor(Color.parseColor("#1688fd"));
			} else if (id == R.id.lay_sign) {
				commitType = 2;
				searchCode = null;
				unsignView.setVisibility(View.GONE);
				signView.setVisibility(View.VISIBLE);
				unsignTab.setTextColor(Color.parseColor("#666666"));
				signTab.setTextColor(Color.parseColor("#1688fd"));
			} else if (id == R.id.btn_codesearch) {
				// Search keeps the current tab. Empty input sends an empty code.
				searchCode = codeEdit.getText().toString();
			}
			
			reloadFirstPage();
		}
	}

	@Override
	public void handleResponse(Request2 request2, Response2 response) {
		super.handleResponse(request2, response);
		// The pull indicator is closed for every response, including responses to other requests.
		refreshListView.onRefreshComplete();
		Packet packet = ((TradeResponse) response).getPacket();
		if(!Packet.showFailToastIfNull(packet, this)) return;
		if (request2 == request) {
			TimeLogger.log("committime", "end");
			QueryResult qr = QueryResult.parse(packet.getData()); 
			if(!qr.isSuccess()){
				// Undoes this request's advance of loadedCount, so the next pull asks for the same
				// start index again.
				loadedCount -= pageSize;
				noRecordView.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged(); 
				showMessage(qr.getMessage());							//提示服务器返回的错误信息
			} else {
				//返回记录总数
				totalCount = qr.getInt("1289");
				int reco = qr.getRowCount();
				if (totalCount == -1) {
					// A full page is read as a sign that more rows may follow. Example: with
					// pageSize 10, a reply of 10 rows sets hasMore, while 7 rows clears it.
					if (reco == pageSize){
						hasMore = true;   //设置加载状态为加载更多
					} else {
						hasMore = false;   //设置加载状态为没有更多
					}
				}
				// An empty page shows the no-record image even when earlier pages already filled
				// the list.
				if (reco == 0) {
					noRecordView.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				} else {
					// The paging key comes from the last row when the session flag is set, and
					// from the first row otherwise. It goes back as field 1972 in the next
					// request.
					if (AppConfig.isSessionFlag() == true) {
						pageKey = qr.getString(reco - 1, "1972");
					} else {
						pageKey = qr.getString(0, "1972");
					}
					for(int i = 0; i < reco; i++){
						FundCommitmentData data = new FundCommitmentData();
						//基金代码
						data.setFundCode(Functions.nonNull(qr.getString(i, "1090")));
						//基金名称
						data.setFundName(Functions.nonNull(qr.getString(i, "1091")));
						//签约机构
						data.setQsName(Functions.nonNull(qr.getString(i, "1089")));
						//签约机构代码
						data.setQsCode(Functions.nonNull(qr.getString(i, "1115")));
						//适用类型
						data.setQsType(Functions.nonNull(qr.getString(i, "1261")));
						//协议编号
						data.setAgreementNum(Functions.nonNull(qr.getString(i, "1866")));
						//基金风险等级
						data.setRiskLevel(Functions.nonNull(qr.getString(i, "1336")));
						//风险提示
						data.setTips(Functions.nonNull(qr.getString(i, "1865")));
						//基金基本信息
						data.setGeneralInfo(Functions.nonNull(qr.getString(i, "1867")));
						//调用参数
						data.setCallArg(Functions.nonNull(qr.getString(i, "1800")));
						dataList.add(data);
					}
					
					//返回的首条基金代码与传入的一致时直接跳转至协议页面
					if(reco > 0 && Functions.nonNull(appropriatenessMark).equals(Functions.nonNull(qr.getString(0, "1090")))) {
						Bundle bundle = new Bundle();
						FundCommitmentData data = dataList.get(0);
						// An agreement number of 1 opens the single-agreement screen. Any other
						// value opens the multi-agreement screen with the title and the current
						// tab type.
						if(Functions.toInt(data.getAgreementNum()) == 1){
							bundle.putSerializable("data", data);
							startScreen(FundsSingleCommitmentDetail.class, bundle);
						} else {
							bundle.putSerializable("data", data);
							bundle.putString("title", title);
							bundle.putInt("type", commitType);
							startScreen(FundsCommitmentDetail.class, bundle);
						}
						finish();
					}
					adapter.notifyDataSetChanged();
				}
			}
		} 
	}
	
	/**
	 * 超时处理
	 */
	@Override
	public void handleTimeout(Request2 request2) {
		super.handleTimeout(request2);
		refreshListView.onRefreshComplete();
		// Timeouts of other requests leave the paging count as it is.
		if (request2 == request) {
			loadedCount -= pageSize;
		}
	}
	
	//普通列表数据适配器
	class CommitmentAdapter extends BaseAdapter{
		Context ctx;
		public CommitmentAdapter(Context c){
			ctx = c;
		}
		@Override
		public int getCount() {
			// The adapter reads dataList directly, so every change to the list must be followed by
			// notifyDataSetChanged.
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(R.layout.fund_commitment_item, null);
				holder.fundNameText = (TextView) convertView.findViewById(R.id.tv_fundName);
				holder.fundCodeText = (TextView) convertView.findViewById(R.id.tv_fundCode);
				holder.qsNameText = (TextView) convertView.findViewById(R.id.tv_qsName);
				holder.agreementNumText = (TextView) convertView.findViewById(R.id.tv_agreementNum);
				holder.riskLevelText = (TextView) convertView.findViewById(R.id.tv_risklevel);
				holder.qsTypeText = (TextView) convertView.findViewById(R.id.tv_qsType);
				holder.readButton = (Button) convertView.findViewById(R.id.btn_read);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			FundCommitmentData data = dataList.get(position);
			holder.fundNameText.setText(data.getFundName());
			holder.fundCodeText.setText("("+data.getFundCode()+")");
			holder.qsNameText.setText(data.getQsName());
			holder.qsTypeText.setText(data.getQsType());
			holder.agreementNumText.setText(data.getAgreementNum());
			holder.riskLevelText.setText(data.getRiskLevel());
			
			// The button label follows the current tab: "view agreement" for signed agreements,
			// "sign now" otherwise.
			if(commitType == 2){
				holder.readButton.setText("查看协议");
			} else {
				holder.readButton.setText("立即签署");
			}

			// A new listener is set on each bind, so a recycled row always opens the data at its
			// current position.
			holder.readButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					FundCommitmentData data = dataList.get(position);
					if(Functions.toInt(data.getAgreementNum()) == 1){
						bundle.putSerializable("data", data);
						if(commitType == 2){
							// For signed agreements the single-agreement screen gets isneedsign
							// set to false. Unsigned ones leave the flag out.
							bundle.putBoolean("isneedsign", false);
						}
						startScreen(FundsSingleCommitmentDetail.class, bundle);
					} else {
						bundle.putSerializable("data", data);
						bundle.putString("title", title);
						bundle.putInt("type", commitType);
						startScreen(FundsCommitmentDetail.class, bundle);
					}
				}
			});
			return convertView;
		}
		
	}
	
	class ViewHolder{
		TextView fundNameText;
		TextView fundCodeText;
		TextView qsNameText;
		TextView qsTypeText;
		TextView riskLevelText;
		TextView agreementNumText;
		Button readButton;
	}

	@Override
	public boolean onHeaderButtonClick(View v) {
		
		Integer tag = (Integer) v.getTag();
		// A tag of 0 closes the screen. Other tags are ignored, and false is returned in every
		// case.
		if(tag == 0){
			finish();
		}
		return false;
	}

	@Override
	public void configureHeader(Context ctx, DzhHeader.HeaderConfig config) {
		String str = title;
		config.style = 40;
		// The title comes from the extras read in initData and is null when none was passed.
		config.title = str;
		config.listener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {
		// Replaces the header reference found in findViews with the one given by the header
		// itself.
		this.header = header;
		
	}
	
	

}
