/*
 * Shows a read-only list of labelled values taken from one trade query. init sets up the views,
 * then loads two parallel arrays of display names and field codes, sizes values to match, and only
 * then sends the query. handleResponse accepts only the reply to that stored request, copies the
 * first row's value for each field code into values and binds an adapter. The adapter pairs
 * accountNames and values by index, one list row per field code.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class CreditLimitQuiry extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
	
	private DzhHeader header;
	//显示名称
	private String[] accountNames = null;
	//字段代码
	private String[] accountCodes = null;
	/**
	 * Kept so handleResponse can match the reply to this request by reference.
	 */
	private TradeRequest queryRequest;
	private ListView listView = null;
	//显示的数据
	private String[] values = null;
	private CreditLimitAdapter adapter = null;
	private LayoutInflater inflater = null;
 
	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.trade_credit_limit_inquiry);
		initViews();
		initData();
		// Sent last, because the response handler writes into values, which initData sizes from
		// accountCodes.
		requestCreditLimit();
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews() {
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		listView = (ListView) findViewById(R.id.lv_credit_limit);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// Index 0 holds display names and index 1 holds field codes; name i labels code i.
		String[][] result = QueryCodeBuilder.loadColumnPair("12353");
		accountNames = result[0];
		accountCodes = result[1];
		// If either array is missing, both are replaced together by twelve-entry lists, so the two
		// always keep the same length.
		if (accountNames == null || accountCodes == null) {
			accountNames = new String[] {"", "", "", 
										"", "", 
										"", "", 
										"", "", 
										"", "", ""};
			accountCodes = new String[] {"1730", "1652", "1776", "1781", "1475", "1485", "1836", "1835", "1532", "1705", "1533", "1028"};
		}
		// One slot per field code. Each slot stays null until a successful reply fills it.
		values = new String[accountCodes.length];
		inflater = LayoutInflater.from(this);
	}
	
	/**
	 * 发送查询请求
	 */
	private void requestCreditLimit() {
		QueryResult queryResult = TradeSession.createQuery("12352");
		Packet requstPacket = new Packet(queryResult.build());
		queryRequest = new TradeRequest(new Packet[] {requstPacket});
		// The listener is registered before sending, so the reply reaches handleResponse.
		registRequestListener(queryRequest);
		sendRequest(queryRequest, true);
	}
	
	/**
	 * 绑定适配器
	 */
	private void bindAdapter() {
		if (values != null && accountNames != null) {
			adapter = new CreditLimitAdapter();
			listView.setAdapter(adapter);
		}
	}
 
	@Override
	public void handleResponse(Request2 request, Response2 response) {
		super.handleResponse(request, response);
		Packet packet = ((TradeResponse) response).getPacket();
		if (packet != null) {
			if (request == queryRequest) {
				QueryResult queryResult = QueryResult.parse(packet.getData());
				// On failure the server message is shown and values stays unchanged, so no list is
				// bound.
				if (!queryResult.isSuccess()) {
					showMessage(queryResult.getMessage());
					return;
				}
				
				//gets the number of record
				int resultNum = queryResult.getRowCount();
				if (resultNum == 0) {
					showMessage("");
				} else if (resultNum > 0) {
					// Only row 0 is read. For example, values[0] takes row 0's column "1730" when
					// that is the first code.
					for (int i = 0; i < accountCodes.length; i++) {
						values[i] = queryResult.getString(0, accountCodes[i]);
					}
					// Runs only after values is filled, and each successful reply installs a new
					// adapter.
					bindAdapter();
				}
			}
		}
	}
	
	/**
	 * header按钮的点击
	 */
	@Override
	public boolean onHeaderButtonClick(View view) {
		// Only a tag of 0 closes the screen. The method returns false in every case.
		if (((Integer) view.getTag()).intValue() == 0) {
			this.finish();
		}
		return false;
	}
	
	/**
	 * Header配置
	 */
	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
		headerConfig.title = getResources().getString(R.string.MarginCommonQueryMenu_XYSXCX);
		headerConfig.style = 40;
		headerConfig.listener = this;
	}
 
	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}
 
	@Override
	protected void applyTheme(com.android.dazhihui.ui.screen.ScreenState lifecyclePhase) {
		super.applyTheme(lifecyclePhase);
		// The header is refreshed after the base theme is applied, so it picks up the new theme.
		header.refresh();
	}
 
	/**
	 * 数据适配器
	 * */
	class CreditLimitAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			// The row count follows values, which has one entry per field code whether or not the
			// reply filled it.
			return values.length;
		}
 
		@Override
		public Object getItem(int position) {
			return values[position];
		}
 
		@Override
		public long getItemId(int position) {
			return position;
		}
 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			View view = convertView;
			// A row layout is inflated only when there is no recycled view. Its holder is stored
			// in the view's tag and reused afterwards.
			if (view == null) {
				view = inflater.inflate(R.layout.credit_adapter_layout, null);
				holder = new ItemHolder(view);
				view.setTag(holder);
			}
			holder = (ItemHolder) view.getTag();
			// Names and values are paired by position, so accountNames must be at least as long as
			// values.
			String name = accountNames[position];
			holder.setName(name);
			String data = values[position];
			holder.setData(data);
			return view;
		}
	}
	
	/**
	 * Caches one row's two text views so recycled rows skip findViewById.
	 */
	class ItemHolder {
		private CustomTextView nameText = null;
		private TextView dataText = null;
 
		public ItemHolder(View view) {
			nameText = (CustomTextView) view.findViewById(R.id.tv_name);
			dataText = (TextView) view.findViewById(R.id.tv_data);
		}
		
		public void setName(String name) {
			nameText.setText(name);
		}
		
		public void setData(String values) {
			dataText.setText(values);
		}
	}
}
