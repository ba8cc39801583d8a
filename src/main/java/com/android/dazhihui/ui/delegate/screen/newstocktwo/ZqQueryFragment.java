/*
 * Shows the user's new-stock subscriptions with their allotment and win status, and the cash
 * needed for winning lots. loadData sends one trade query when the page becomes visible, or when
 * the gotoFlag argument is true. handleResponse turns each returned row into a NewStockData and
 * sums the payment due for rows with a positive win count. It then sets the tip and the transfer
 * button, sorts the rows with buyTimeComparator and hands them to NewStockAdapter, which renders
 * each row in stages chosen by the row's tip field. The three buttons open the transfer,
 * allotment-query and win-query screens.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.domain.NewStockData;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.util.CommonUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 中签查询.
 */
public class ZqQueryFragment extends DelegateBaseFragment implements
		View.OnClickListener {

	private View rootView;
	private ListView listView;
	private NewStockAdapter adapter;
	private TextView tipText;
	private Button transferButton;
	private Button allotButton;
	private Button winButton;
	/**
	 * Holds the last query sent, so handleResponse can ignore responses to other requests by
	 * comparing references.
	 */
	private TradeRequest queryRequest = null;
	/**
	 * Read from the arguments in initList; when true, the query is sent as soon as the view is
	 * built instead of waiting for visibility.
	 */
	private boolean gotoFlag;

	/**
	 * Shared by every instance; handleResponse uses it to sort the parsed rows before they reach
	 * the adapter.
	 */
	public static final Comparator<NewStockData> buyTimeComparator = new Comparator<NewStockData>() {
		@Override
		public int compare(NewStockData object1, NewStockData object2) {

			return compareBuyTime(object1, object2);
		}

		public int compareBuyTime(NewStockData object1, NewStockData object2) {
			// The default -1 covers a null first object or buy time, whatever the second holds, so
			// two null rows also give -1. When only the second buy time is missing the result is
			// 1. Only when both buy times exist is Functions.compare used, with object2 passed
			// first, which reverses that helper's order.
			int com = -1;
			if (object1 != null && object1.getBuyTime() != null) {
				if (object2 != null && object2.getBuyTime() != null) {
					com = Functions.compare(object2.getBuyTime(),object1.getBuyTime());
				} else {
					com = 1;
				}
			}
			return com;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initViews must run before bindListeners and initList, since both use the views it finds;
		// initList may call loadData, whose response writes to tipText and the adapter.
		this.rootView = inflater.inflate(
				R.layout.fragment_zqquery, null);
		initViews();
		bindListeners();
		initList();
		return this.rootView;
	}

	/**
	 * Fragment是否对用户可见
	 * 
	 * @param isVisibleToUser
	 *            对用户是否可见
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A fresh query is sent each time the page becomes visible, so the list is refreshed on
		// every return to it.
		if (isVisibleToUser) {
			loadData();
		}
	}

	private void initViews() {
		this.listView = (ListView) this.rootView
				.findViewById(R.id.zqList);
		this.tipText = (TextView) this.rootView
				.findViewById(R.id.zqTip);
		this.transferButton = (Button) this.rootView
				.findViewById(R.id.btn_yz);
		this.allotButton = (Button) this.rootView
				.findViewById(R.id.btn_ph);
		this.winButton = (Button) this.rootView
				.findViewById(R.id.btn_zq);
	}

	private void bindListeners() {
		this.transferButton.setOnClickListener(this);
		this.allotButton.setOnClickListener(this);
		this.winButton.setOnClickListener(this);
	}

	private void initList() {
		this.adapter = new NewStockAdapter();
		this.listView.setAdapter(this.adapter);
		// Without arguments gotoFlag stays false, and loading waits for setUserVisibleHint.
		Bundle bundle = getArguments();
		if (bundle != null) {
			this.gotoFlag = bundle.getBoolean("gotoFlag", false);
			if (this.gotoFlag) {
				loadData();
			}
		}
	}

	public void loadData() {
		// Nothing is sent when not logged in, so the list keeps its previous contents.
		if (TradeSession.isLoggedIn()) {
			QueryResult result = TradeSession
					.createQuery(TradeSession.accountType == 1 ? "18418"
					: "18416");
			if (TradeSession.accountType == 0) {
				result.put("1552", "0");
			} else if (TradeSession.accountType == 1) {
				result.put("1552", "1");
			}
			Packet[] packets = { new Packet(result.build()) };
			this.queryRequest = new TradeRequest(packets);
			// The request is registered with this fragment before sending, and it stays in
			// queryRequest for the identity check in handleResponse.
			registRequestListener(this.queryRequest);
			sendRequestWithDialog(this.queryRequest, false);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_yz) {
			// Only the transfer button also records a user-action statistic.
			startScreen(TransferMenuNew.class);
			Functions.statisticsUserAction("", 1353);
		} else if (id == R.id.btn_ph) {
			startScreen(NewStockPhcx.class);
		} else if (id == R.id.btn_zq) {
			startScreen(NewStockZqcx.class);
		}
	}

	@Override
	public void handleResponse(Request2 request, Response2 response) {
		super.handleResponse(request, response);
		if (response != null) {
			// The cast treats every response delivered here as a TradeResponse; responses to other
			// requests are parsed too but dropped by the identity check below.
			Packet packet = ((TradeResponse) response).getPacket();
			QueryResult result = QueryResult.parse(packet.getData());
			if (request == this.queryRequest) {
				if (result.isSuccess()) {
					int count = result.getRowCount();
					List<NewStockData> list = new ArrayList();
					// Accumulates the field 6134 amounts of rows whose field 1060 is above zero.
					float totalZqNum = 0.0f;
					for (int i = 0; i < count; i++) {
						NewStockData data = new NewStockData();
						data.setStockCode(Functions.nonNull(result.getString(i, "1036")));
						data.setStockName(Functions.nonNull(result.getString(i, "1037")));
						data.setBuyTime(Functions.nonNull(result.getString(i, "1285")));
						data.setBuyPrice(Functions
								.nonNull(result.getString(i, "1116")));
						// Buy and win counts pass through CommonUtils.parseIntOrZero and back to
						// text, while the other fields keep the text given by Functions.nonNull.
						data.setBuyNum(""
								+ CommonUtils.parseIntOrZero(Functions.nonNull(
										result.getString(i, "1047"))));
						data.setPhTime(Functions.nonNull(result.getString(i, "1056")));
						data.setPhBegin(Functions.nonNull(result.getString(i, "1057")));
						data.setPhNum(Functions.nonNull(result.getString(i, "1058")));
						data.setZqDate(Functions.nonNull(result.getString(i, "1279")));
						data.setZqNum(""
								+ CommonUtils.parseIntOrZero(Functions.nonNull(
										result.getString(i, "1060"))));
						data.setNeedPay(Functions.nonNull(result.getString(i, "6134")));
						data.setCanUseMoney(Functions.nonNull(result
								.getString(i, "1078")));
						data.setNewStockTip(Functions.nonNull(result.getString(i,"6196")));
						data.setIsTradeDay(Functions.nonNull(result.getString(i,"6197")));
						list.add(data);
						// Example: rows with (1060 "1000", 6134 "5000") and (1060 "0", 6134
						// "3000") give totalZqNum 5000.0; the second row is still listed but adds
						// nothing.
						if (Functions.toFloat(result.getString(i, "1060")) > 0.0f) {
							totalZqNum += Functions.toFloat(result.getString(i, "6134"));
						}
					}
					// The float is appended as is, so a total of 5000 shows as "5000.0元". A zero
					// total shows the no-win tip and hides the transfer button.
					if (totalZqNum != 0.0f) {
						this.tipText.setText("今天有新股中签了！请在16:00前准备可用资金"
								+ totalZqNum + "元。");
						this.transferButton.setVisibility(View.VISIBLE);
					} else {
						this.tipText
								.setText("今日无中签新股，不需要预留可用资金");
						this.transferButton.setVisibility(View.GONE);
					}
					// Sorting runs after the total is computed; the adapter then keeps this same
					// list instance.
					Collections.sort(list, buyTimeComparator);
					this.adapter.setData(list);
				} else {
					showMessage(result.getMessage());
				}
			}
		}
	}

	/**
	 * Joins the fifth-sixth and seventh-eighth characters of an eight-character string with a
	 * dash, so "12345678" becomes "56-78"; null or any other length is returned unchanged.
	 */
	private String formatDate(String dateStr) {
		if ((dateStr == null) || (dateStr.length() != 8)) {
			return dateStr;
		}
		return dateStr.substring(4, 6) + "-" + dateStr.substring(6, 8);
	}

	/**
	 * Caches a row's views in that row's tag, so recycled rows skip findViewById.
	 */
	class StockItemHolder {
		public TextView stockName;
		public TextView stockCode;
		public TextView stockPrice;
		public TextView subscribeText;
		public TextView allotText;
		public TextView allotContent;
		public TextView winText;
		public TextView winContent;

		StockItemHolder() {
		}
	}

	class NewStockAdapter extends BaseAdapter {
		private List<NewStockData> items;

		public NewStockAdapter() {
			this.items = new ArrayList();
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return this.items.get(position);
		}

		/**
		 * Replaces the list reference rather than copying it, then asks the ListView to redraw.
		 */
		public void setData(List<NewStockData> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ZqQueryFragment.StockItemHolder holder;
			// A new row is inflated and its holder stored as the tag, while a recycled row reuses
			// that tag. Every field below must therefore be set again, or the row would show the
			// previous row's text.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.xgzq_item,
						null);
				holder = new ZqQueryFragment.StockItemHolder();
				holder.stockName = ((TextView) convertView
						.findViewById(R.id.stockName));
				holder.stockCode = ((TextView) convertView
						.findViewById(R.id.stockCode));
				holder.stockPrice = ((TextView) convertView
						.findViewById(R.id.stockPrice));
				holder.subscribeText = ((TextView) convertView
						.findViewById(R.id.tv_xgsg));
				holder.allotText = ((TextView) convertView
						.findViewById(R.id.tv_xgph));
				holder.allotContent = ((TextView) convertView
						.findViewById(R.id.tv_xgph_content));
				holder.winText = ((TextView) convertView
						.findViewById(R.id.tv_xgzq));
				holder.winContent = ((TextView) convertView
						.findViewById(R.id.tv_xgzq_content));
				convertView.setTag(holder);
			} else {
				holder = (ZqQueryFragment.StockItemHolder) convertView.getTag();
			}
			// A position past the current list returns the recycled view with whatever it already
			// held.
			if ((this.items != null) && (this.items.size() > position)) {
				NewStockData data = this.items.get(position);
				
				// All stage texts are built up front; the tip value then decides which of them are
				// shown.
				String subscribeText1 = "申购 ("
						+ ZqQueryFragment.this.formatDate(data
								.getBuyTime()) + ") : " 
						+ "已成功申购" + data.getBuyNum()
						+ "股";
				holder.subscribeText.setText(subscribeText1);
				holder.subscribeText.setTextColor(-12152338);

				String allotText1 = "预计在 ("
						+ ZqQueryFragment.this.formatDate(data
								.getPhTime()) + ") 公布配号";
				String allotText2 = "配号 ("
						+ ZqQueryFragment.this.formatDate(data
								.getPhTime())
						+ ") : " 
						+ "起始配号 : "
						+ data.getPhBegin() + "，配号数量 : "
						+ data.getPhNum();

				String winText1 = "预计在 ("
						+ ZqQueryFragment.this.formatDate(data
								.getZqDate()) + ") 可查到券商处返回中签结果";

				String winText2 = "中签 ("
						+ ZqQueryFragment.this.formatDate(data
								.getZqDate()) + ") : ";
				String winContent1 = "恭喜您中签啦！\n"
						+ ZqQueryFragment.this.formatDate(data
								.getZqDate())
						+ "日16:00前尽快确认好该股的应缴款: "
						+ data.getNeedPay() + "元。如已扣款，请忽略。";
				String winText3 = "中签 ("
						+ ZqQueryFragment.this.formatDate(data
								.getZqDate()) + ") : "
						+ "未中签！";

				holder.stockName.setText(data.getStockName());
				holder.stockCode.setText(data.getStockCode());
				holder.stockPrice.setText(data.getBuyPrice());
				// The tip selects the stage shown. 0 means both allotment and result are pending,
				// 1 means allotment numbers are out, and 2 means the result is known. An empty tip
				// or any other value leaves the allotment and win views blank.
				holder.allotText.setText("");
				holder.winText.setText("");
				holder.winContent.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(data.getNewStockTip())) {
					int _type = Integer.valueOf(data.getNewStockTip())
							.intValue();
					if (_type == 0) {
						holder.allotText.setText(allotText1);
						holder.allotText.setTextColor(-13421773);
						holder.winText.setText(winText1);
						holder.winText.setTextColor(-13421773);
						holder.winContent.setVisibility(View.GONE);
					} else if (_type == 1) {
						holder.allotText.setText(allotText2);
						holder.allotText.setTextColor(-12152338);
						holder.winText.setText(winText1);
						holder.winText.setTextColor(-13421773);
						holder.winContent.setVisibility(View.GONE);
					} else if (_type == 2) {
						holder.allotText.setText(allotText2);
						holder.allotText.setTextColor(-12152338);
						// A win count that is empty or not above zero shows the not-won text and
						// keeps winContent hidden.
						if ((!TextUtils.isEmpty(data.getZqNum()))
								&& (Functions.toFloat(data.getZqNum()) > 0.0f)) {
							holder.winText.setText(winText2);
							holder.winText.setTextColor(ZqQueryFragment.this
									.getResources().getColor(
											R.color.red));
							holder.winContent.setText(winContent1);
							holder.winContent.setTextColor(ZqQueryFragment.this
									.getResources().getColor(
											R.color.red));
							holder.winContent.setVisibility(View.VISIBLE);
						} else {
							holder.winText.setText(winText3);
							holder.winText.setTextColor(-12152338);
							holder.winContent.setVisibility(View.GONE);
						}
					}
				}
			}
			return convertView;
		}
	}
}
