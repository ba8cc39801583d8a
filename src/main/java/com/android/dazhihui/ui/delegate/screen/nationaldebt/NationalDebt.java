/*
 * Home page fragment for national debt reverse repurchase. It first shows the balance passed in
 * the "money" argument, and each queryBalance call replaces it with the available amount from a
 * balance query. A click starts another screen, opens an info page in BrowserActivity, or, for
 * cancel and query, asks the host activity to switch pages through OnMenuSwitchListener, so the
 * host must implement that interface.
 */
package com.android.dazhihui.ui.delegate.screen.nationaldebt;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

/**
 * 国债逆回购首页
 * 
 *
 */
public class NationalDebt extends DelegateBaseFragment implements View.OnClickListener {

	private View rootView;

	private TradeRequest balanceRequest; // 资金余额查询请求
	private TextView helpView; // 规则说明
	private TextView introduceView; // 品种简介
	private TextView moneyView; // 可用余额
	private Button cancelButton;// 撤单
	private Button queryButton;// 查询
	/**
	 * Balance text from the "money" argument, shown until a query reply overwrites it; null when
	 * no arguments were given.
	 */
	private String money;
	private Button varietyButton; // 查询交易品种
	private Button transactionsButton; // 国债逆回购交易
	/**
	 * Both URLs are handed to BrowserActivity under the "nexturl" key.
	 */
	private final String rulesUrl = "https://mnews.example/wap/style/other/nhg/guozhai-rules.html";// 规则说明
																							// url
	private final String introUrl = "https://mnews.example/wap/style/other/nhg/guozhai-intro.html";// 品种简介
																								// url

	@Override
	public void readArguments() {
		Bundle argumentsBundle = getArguments();
		if (argumentsBundle != null) {
			money = argumentsBundle.getString("money");
		}
	}

	/**
	 * 获取Activity的回调
	 */
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException unless the host activity implements
		// OnMenuSwitchListener; the cancel and query buttons call through this field.
		callback = (OnMenuSwitchListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.trade_nationaldebt, null);
		initViews();
		bindListeners();
		return rootView;
	}

	private void initViews() {

		helpView = (TextView) rootView.findViewById(R.id.tv_help);
		introduceView = (TextView) rootView.findViewById(R.id.tv_introduce);
		moneyView = (TextView) rootView.findViewById(R.id.tv_money);
		cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
		queryButton = (Button) rootView.findViewById(R.id.btn_query);
		varietyButton = (Button) rootView.findViewById(R.id.btn_variety);
		transactionsButton = (Button) rootView.findViewById(R.id.btn_transactions);

		moneyView.setText(money);

	}

	private void bindListeners() {
		helpView.setOnClickListener(this);
		introduceView.setOnClickListener(this);
		queryButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		varietyButton.setOnClickListener(this);
		transactionsButton.setOnClickListener(this);

	}

	/**
	 * 查询可用余额
	 */
	public void queryBalance() {
		// Without a logged-in trade session nothing is sent, and the shown balance stays as it
		// was.
		if (TradeSession.isLoggedIn()) { // 验证用户是否登录
			QueryResult result = TradeSession.createQuery("11104") // 功能号
					.put("1028", "0")
					.put("1234", "1");
			// 6098 = "1" is added for every market flag except 8682.
			if (AppConfig.getMarketFlag() != 8682) {
				result.put("6098", "1");
			}

			Packet[] requests_frontgz = new Packet[] { new Packet(result.build()) };
			balanceRequest = new TradeRequest(requests_frontgz);
			registRequestListener(balanceRequest);
			sendRequestWithDialog(balanceRequest, false);
		}
	}

	@Override
	public void handleResponse(Request2 request, Response2 response) {
		super.handleResponse(request, response);
		// isAdded keeps a reply that arrives after the fragment is detached, or before it is
		// added, from touching its views.
		if (response == null || !isAdded()) {
			return;
		}
		if (request == balanceRequest) {
			Packet data = ((TradeResponse) response).getPacket();
			if (!Packet.showFailToastIfNull(data, getActivity())) {
				return;
			}

			QueryResult result = QueryResult.parse(data.getData());
			if (!result.isSuccess()) {
				Toast toast = Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				int count = result.getRowCount();
				// With zero rows the shown balance is left unchanged.
				if (count > 0) {
					// 取首条1415为"1"的记录，没有则取第一条
					int recordIndex = 0;
					// Example: 1415 values "0", "1", "1" select row 1; if no row has "1", row 0 is
					// used.
					for (int i = 0; i < count; i++) {
						String isScience = result.getString(i, "1415");
						if (isScience != null && isScience.equals("1")) {
							recordIndex = i;
							break;
						}
					}

					String availableAmount = Functions.nonNull(result.getString(recordIndex, "1078"));
					// An empty 1078 value is shown as "--".
					moneyView.setText(TextUtils.isEmpty(availableAmount) ? "--" : availableAmount);
				}
			}
		}
	}

	private OnMenuSwitchListener callback;

	/**
	 * Implemented by the host activity; this fragment sends 1 for cancel and 2 for query.
	 */
	public interface OnMenuSwitchListener {
		void onMenuSwitch(int gotoWhere);
	}

	@Override
	public void onClick(View v) {
	    // Dispatches on the view id; ids not listed here are ignored.
	    int id = v.getId();
        if (id == R.id.btn_transactions) {
			Bundle bd = new Bundle();
			bd.putInt("inletType", 0);

			startScreen(TransactionLending.class);

		} else if (id == R.id.btn_cancel) {
			callback.onMenuSwitch(1);

		} else if (id == R.id.btn_query) {
			callback.onMenuSwitch(2);

		} else if (id == R.id.btn_variety) {
			startScreen(NationalDebtTradingVariety.class);

		} else if (id == R.id.tv_introduce) {
			Bundle bd = new Bundle();
			bd.putString("nexturl", introUrl);
			startScreen(BrowserActivity.class, bd);

		} else if (id == R.id.tv_help) {
			Bundle bd = new Bundle();
			bd.putString("nexturl", rulesUrl);
			startScreen(BrowserActivity.class, bd);
		}
    }
}
