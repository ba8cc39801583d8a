/*
 * Activity that reads a vote number from its launch extras, sends one trade query for it, and
 * lists the distinct vote codes in the reply. Setup runs in order: views are found, then the
 * header and vote number are set, then the request goes out. handleResponse acts only on the reply
 * to the stored request. It shows the server message on failure, a no-record background on an
 * empty result, or otherwise fills voteCodes and attaches the adapter. Tapping a row opens
 * VoteMainScreen with that code and the same vote number.
 */
package com.android.dazhihui.ui.delegate.screen.trade.vote;

import com.android.dazhihui.ui.delegate.screen.vote.VoteMainScreen;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

import java.util.Vector;

/**
 * 投票代码选择界面
 */
public class VoteCodeChoice extends DelegateBaseActivity implements
		DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {

	private DzhHeader header;
	private ListView listView;
	private LayoutInflater inflater;
	/**
	 * Read from the "num" extra; it is used in the query and passed on again when a code is
	 * tapped.
	 */
	private String voteNum; // 投票编号
	/**
	 * Stays null until a non-empty reply arrives, and the adapter reads it directly, so the
	 * adapter is attached only after this array is filled.
	 */
	private String[] voteCodes;// 投票代码
	private LinearLayout emptyView;// 无记录界面
	private TradeRequest voteRequest;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.votecodechoice);

		initViews();
		// Must follow initViews because it calls setup on the header found there, and must precede
		// requestVoteCodes because the query needs voteNum.
		initData();

		// 初始化View后，就开始请求数据
		requestVoteCodes();
	}

	/**
	 * 查找各个界面View
	 */
	private void initViews() {
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		listView = (ListView) findViewById(R.id.listview);
		emptyView = (LinearLayout) findViewById(R.id.ll);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		header.setup(this, this);
		inflater = LayoutInflater.from(this);
		Bundle bundle = getIntent().getExtras();
		// The screen must be started with extras; getExtras returns null when there are none, and
		// this line would then throw.
		voteNum = bundle.getString("num");
	}

	/**
	 * 查询可以投票的代码列表
	 */
	private void requestVoteCodes() {
		QueryResult result = TradeSession.createQuery("12882").put(
				"6075", voteNum).put("6077", 0).put("1026", "1").put(
				"2315", "0");
		Packet request[] = new Packet[] { new Packet(result.build()) };
		// Kept in a field so handleResponse can recognise this request's reply by reference.
		voteRequest = new TradeRequest(request);
		registRequestListener(voteRequest);
		sendRequest(voteRequest, true);
	}

	public void onStatusChanged(int status) {

	}

	@Override
	public void handleResponse(Request2 request, Response2 response) {
		super.handleResponse(request, response);

		// Matched by identity, so replies to any other request fall through to the base class
		// only.
		if (request == voteRequest) {
			Packet packet = ((TradeResponse) response).getPacket();
			// Parsing goes on only when this call returns true.
			if (Packet.showFailToastIfNull(packet, this)) {
				QueryResult queryResult = QueryResult.parse(packet.getData());
				if (!queryResult.isSuccess()) {
					// 投票代码查询出错
					showMessage(queryResult.getMessage());
					return;
				} else {
					int size = queryResult.getRowCount();

					// An empty result leaves the list without an adapter and only changes the
					// empty view's background.
					if (size == 0) {
						// 没有可投票代码
						emptyView.setBackgroundResource(R.drawable.norecord);
					} else {
						Vector<String> voteCodeV = new Vector<String>();
						for (int i = 0; i < size; i++) {
							String voteCode = queryResult.getString(i, "1036");
							// Blank and repeated codes are dropped after trimming, so rows "
							// 600001", "600001 " and "" yield one entry, "600001", in first-seen
							// order.
							if (voteCode != null && !voteCode.trim().equals("")
									&& !voteCodeV.contains(voteCode.trim()))
								voteCodeV.add(voteCode.trim());
						}
						// Copied into an array because the adapter and click handler index it by
						// list position.
						voteCodes = new String[voteCodeV.size()];
						for (int i = 0; i < voteCodeV.size(); i++)
							voteCodes[i] = voteCodeV.get(i)
									.toString();

						VoteCodeAdapter adapter = new VoteCodeAdapter();
						listView.setAdapter(adapter);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int index, long id) {

								Bundle bundle = new Bundle();
								// The row position equals the array index, because the adapter
								// shows voteCodes in array order.
								bundle.putString("votecode", voteCodes[index]);
								bundle.putString("num", voteNum);
								startScreen(VoteMainScreen.class, bundle);
							}
						});
					}
				}
			}
		}
	}

	@Override
	public boolean onHeaderButtonClick(View v) {
		// The header button's tag holds its index; only index 0 is handled, and it closes the
		// screen.
		int index = (Integer) v.getTag();
		switch (index) {
		case 0:
			finish();
			break;
		}
		// Returns false for every button.
		return false;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.style = 40;
		config.title = "\u6295\u7968\u4ee3\u7801\u9009\u62e9";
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

	class VoteCodeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return voteCodes.length;
		}

		@Override
		public Object getItem(int position) {
			return voteCodes[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressLint("NewApi")
		public View getView(int index, View view, ViewGroup parent) {
			// The holder is created and stored in the view's tag only when no recycled view is
			// given; recycled rows reuse it to skip findViewById.
			CodeItemHolder holder = null;
			if (view == null) {
				view = inflater.inflate(
						R.layout.vote3_item, null);
				holder = new CodeItemHolder();
				holder.label = (TextView) view.findViewById(R.id.tv);
				view.setTag(holder);
			} else {
				holder = (CodeItemHolder) view.getTag();
			}
			holder.label.setText(voteCodes[index]);
			return view;
		}

		private class CodeItemHolder {
			TextView label;
		}

	}

}
