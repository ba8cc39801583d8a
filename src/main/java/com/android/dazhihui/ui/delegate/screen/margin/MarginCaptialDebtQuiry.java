/*
 * Shows margin-account debt figures as a tabbed name/value list, one tab per group of fields.
 * initData loads paired titles and codes into rows and finds the rows that start each group.
 * buildTabs then makes one tab per group, and sendRequest sends one trade query when a session is
 * logged in. handleResponse fills the shared values map, keyed by field code, from the first
 * record of the reply and shows the first group. Tab clicks rebuild the list adapter from rows and
 * values, so initData must run before buildTabs and before any response arrives.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.DzhHeader.HeaderCallback;
import com.android.dazhihui.ui.widget.DzhHeader.HeaderConfig;
import com.android.dazhihui.ui.widget.DzhHeader.OnHeaderItemListener;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.HashMap;

//融资融券负债查询
public class MarginCaptialDebtQuiry extends DelegateBaseActivity implements OnHeaderItemListener, HeaderCallback{

	private DzhHeader header;
	private LinearLayout topFrame;
	private ListView listView;
	/**
	 * Kept so handleResponse can drop replies to any other request that reaches this screen.
	 */
	private TradeRequest request;

	/**
	 * Index i holds the TextView for tab number i + 1, in the order buildTabs added them.
	 */
	private ArrayList<TextView> tabViews;

	private String[] titles, codes;
	/** 每组的起始行 */
	private ArrayList<Integer> groupStarts;

	/**
	 * Field code to display value, refilled on each successful response; getGroupRows reads it by
	 * code, so fields with no reply yet give null values.
	 */
	private HashMap<String, String> values;
	/**
	 * Each entry is {code, title}, in the same order as the loaded column pairs; group-start rows
	 * are headers, not data.
	 */
	private String[][] rows;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.margin_captial_debt_quiry);

		// Must run before buildTabs, which reads groupStarts to decide how many tabs to create.
		initData();

		header = (DzhHeader) this.findViewById(R.id.mainmenu_upbar);
		header.setup(this,this);

		topFrame = (LinearLayout) this.findViewById(R.id.TopFrame);
		listView = (ListView) this.findViewById(R.id.ListView);

		buildTabs();
		sendRequest();
	}

	/** 分析显示项并分组 */
	private void initData() {
		values = new HashMap<String, String>();
		groupStarts = new ArrayList<Integer>();
		tabViews = new ArrayList<TextView>();

		String[][] tempColumnNames = QueryCodeBuilder.loadColumnPair("");

		titles = tempColumnNames[0];
		codes = tempColumnNames[1];

		rows = new String[titles.length][2];
		for (int i = 0; i < titles.length; i++) {
			rows[i][0] = codes[i];
			rows[i][1] = titles[i];
		}

		// A row whose code equals the current marker starts a new group, and the marker then
		// advances by one as a decimal integer, so header codes must appear in increasing numeric
		// order to be found.
		String groupId = "";
		for (int i = 0; i < titles.length; i++) {
			if (rows[i][0].equals(groupId)) {
				groupStarts.add(i);
				groupId = String.valueOf(Integer.parseInt(groupId) + 1);
			}
		}
	}

	/** 创建页签 */
	private void buildTabs() {
		int count = groupStarts.size();
		for (int i = 0; i < count; i++) {
			// Tab numbers are 1-based; each click listener captures its own copy.
			final int tabNo = i + 1;
			TextView item = new TextView(this);
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.1f);
			item.setLayoutParams(layoutParams);
			item.setGravity(Gravity.CENTER);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(tabNo);
				}
			});
			item.setText(getGroupTitle(tabNo));
			topFrame.addView(item);
			tabViews.add(item);
			// Only the first tab starts highlighted, matching the group that handleResponse shows
			// by default.
			if (i == 0) {
				item.setTextColor(getResources().getColor(R.color.bule_color));
				item.setTextSize(18);
			} else {
				item.setTextColor(Color.BLACK);
				item.setTextSize(15);
			}
		}
	}

	/** 切换页签 */
	private void selectTab(int tabNo) {
		int groupNo = tabNo - 1;
		// Highlighting is skipped for tab numbers below 1; getGroupRows then returns null and the
		// list shows no rows.
		if (groupNo >= 0) {
			for (int i = 0; i < tabViews.size(); i++) {
				if (i == groupNo) {
					tabViews.get(i).setTextColor(getResources().getColor(
							R.color.bule_color));
					tabViews.get(i).setTextSize(18);
				} else {
					tabViews.get(i).setTextColor(Color.BLACK);
					tabViews.get(i).setTextSize(15);
				}
			}
		}

		String[][] datas = getGroupRows(tabNo);
		DebtListAdapter datalistAdapter = new DebtListAdapter(this, datas);
		listView.setAdapter(datalistAdapter);
	}

	/** 发送请求包 */
	private void sendRequest() {
		// Without a logged-in session no request goes out, and the list stays empty.
		if (!TradeSession.isLoggedIn()) {
			return;
		} else {
			QueryResult result = TradeSession.createQuery("").put("", "");

			Packet packet = new Packet(result.build());
			Packet[] packets = { packet };
			this.request = new TradeRequest(packets);
			registRequestListener(this.request);
			this.sendRequest(this.request, true);
		}
	}

	/** 返回数据包 */
	@Override
	public void handleResponse(Request2 request, Response2 response) {
		super.handleResponse(request, response);
		if (request != this.request) {
			return;
		}
		Packet packet = ((TradeResponse) response).getPacket();
		if (!Packet.showFailToastIfNull(packet, this)) {
			showMessage("");
			return;
		}
		QueryResult result = QueryResult.parse(packet.getData());
		if (!result.isSuccess()) {
			showMessage(result.getMessage());
			return;
		}

		// Only record 0 of the reply is read; a field missing from it is stored as an empty
		// string, so every code in rows gets an entry.
		if (rows != null) {
			values.clear();
			for (int i = 0; i < rows.length; i++) {
				String value;
				if (result.getString(0, rows[i][0]) == null) {
					value = "";
				} else {
					value = result.getString(0, rows[i][0]);
				}
				values.put(rows[i][0], value);
			}
		}

		// 添加默认显示
		String[][] datas = getGroupRows(1);
		DebtListAdapter datalistAdapter = new DebtListAdapter(this, datas);
		listView.setAdapter(datalistAdapter);
	}

	/** 网络异常 */
	@Override
	public void netException(Request2 request, Exception e) {
		super.netException(request, e);
		// The error is only shown while this activity is in the foreground.
		if (this == ActivityTracker.getInstance().getTopActivity()) {
			promptError(9);
		}
	}

	/** 超时 */
	@Override
	public void handleTimeout(Request2 request) {
		super.handleTimeout(request);
		if (this == ActivityTracker.getInstance().getTopActivity()) {
			promptError(1);
		}
	}

	/**
	 * @param tabNo
	 *            页签序号(从1开始)
	 * @return 对应页签的列表数据
	 */
	private String[][] getGroupRows(int tabNo) {
		String[][] groupRows = null;
		int count = groupStarts.size();
		// Out-of-range tab numbers give null, which the adapter treats as zero rows.
		if (tabNo < 1 || tabNo - 1 >= count) {
			return groupRows;
		}
		int stat = groupStarts.get(tabNo - 1);
		int end = (tabNo >= count) ? rows.length : groupStarts.get(tabNo);
		// The header row itself is skipped. For example, with groupStarts {0, 4} and 10 rows, tab
		// 1 gives stat 0, end 4, length 3 (rows 1 to 3), and tab 2 gives stat 4, end 10, length 5
		// (rows 5 to 9).
		int length = end - stat - 1;
		groupRows = new String[length][2];

		for (int i = 0; i < length; i++) {
			// Output column 0 is the title and column 1 is the value looked up by code.
			groupRows[i][0] = rows[stat + i + 1][1];
			groupRows[i][1] = values.get(rows[stat + i + 1][0]);
		}

		return groupRows;
	}

	private String getGroupTitle(int tabNo) {
		String groupTitle = "";

		int count = groupStarts.size();
		if (tabNo < 1 || tabNo - 1 >= count) {
			return groupTitle;
		}
		int start = groupStarts.get(tabNo - 1);
		// The tab label is the title of the group's header row.
		groupTitle = rows[start][1];
		return groupTitle;
	}

	@Override
	public void configureHeader(Context context, HeaderConfig config) {
		config.style = 40;
		config.title = "";
		config.listener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	protected void applyTheme(ScreenState ss){
		super.applyTheme(ss);
		header.refresh();
	}

	@Override
	public boolean onHeaderButtonClick(View v) {
		// Tag 0 closes the screen; the click is reported as handled for every tag.
		switch ((Integer) v.getTag()) {
		case 0:
			this.finish();
			break;
		}
		return true;
	}

	public class DebtListAdapter extends BaseAdapter {

		private String[][] rows;
		private Context context;
		private LayoutInflater inflater;

		public DebtListAdapter(Context c, String[][] rows) {
			this.context = c;
			inflater = LayoutInflater.from(this.context);
			this.rows = rows;
		}

		@Override
		public int getCount() {
			// A null row array, as from an out-of-range tab, shows as an empty list.
			return this.rows != null ? this.rows.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return rows != null ? rows[position] : 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Each new view gets a holder with its two text views stored as its tag, so recycled
			// views skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.margin_item1, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.TextView01);
				holder.valueView = (TextView) convertView
						.findViewById(R.id.TextView02);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (null != rows[position]) {
				String name = rows[position][0];
				String value = rows[position][1];
				// A null name or value leaves the view's current text as it is.
				if (name != null) {
					holder.nameView.setText(name);
				}
				if (value != null) {
					holder.valueView.setText(value);
				}
			}
			return convertView;
		}

		private class ViewHolder {
			TextView nameView;
			TextView valueView;
		}
	}

}
