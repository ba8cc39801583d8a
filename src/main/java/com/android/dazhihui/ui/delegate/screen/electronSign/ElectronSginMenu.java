/*
 * Shows a list built from a trade query and opens a signing screen for the row the user picks.
 * init reads the mark id, name and action from the intent extras and sets up the header and list;
 * onStart sends the query each time the screen starts, and only while the trade session is logged
 * in. handleResponse keeps the returned rows in results, which the list adapter and the click
 * listener both index by position. If exactly one row comes back, its detail opens at once, a
 * single time per instance, and for action 1 the menu then closes.
 */
package com.android.dazhihui.ui.delegate.screen.electronSign;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.Hashtable;

/**
 * 电子签约
 */
public class ElectronSginMenu extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
	private ListView listView;

	/**
	 * 菜单名称
	 */
	private String[] menuNames;

	/**
	 * 菜单值
	 */
	private String[] menuValues;

	/**
	 * 表头
	 */
	private DzhHeader header;

	/**
	 * 菜单ID
	 */
	private int markId;

	/**
	 * 菜单
	 */
	private MenuAdapter adapter;

	private String markName;

	private int markAction;

	TradeRequest request;

	/**
	 * Rows from the latest successful reply, in list order; null until one arrives.
	 */
	private Hashtable<String, String>[] results;

	/**
	 * Set after the single-row auto-open so that the queries sent by later onStart calls never
	 * open the detail again.
	 */
	private boolean detailOpened;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			markId = bundle.getInt("mark_id");
			markName = bundle.getString("mark_name");
			markAction = bundle.getInt("mark_action");
		}
		setContentView(R.layout.trademenu_layout);
		header = (DzhHeader) findViewById(R.id.addTitle);
		header.setup(this, this);

		listView = (ListView) findViewById(R.id.TradeMenu_ListView);
		listView.setOnItemClickListener(itemClickListener);
		loadMenuNames();
	}

	/**
	 * Stops with a message, and opens nothing, when field 1863 is "1" or field 1871 is "0".
	 * Otherwise it copies the row's fields, each made non-null by Functions.nonNull, into the
	 * bundle keys that CashBaoElectronSign reads.
	 */
	private void openSignDetail(Hashtable<String, String> map) {
		String lastQuestion = Functions.nonNull(map.get("1863"));
		if(lastQuestion.equals("1")){
			showMessage("");
			return ;
		}
		String score = Functions.nonNull(map.get("1871"));
		if(score.equals("0")){
			showMessage("");
			return ;
		}
		String accountType = Functions.nonNull(map.get("1021"));
		Functions.nonNull(map.get("1862"));
		Functions.nonNull(map.get("1043"));
		String signType = Functions.nonNull(map.get("1819"));
		String fundCode = Functions.nonNull(map.get("1090"));
		String fundCompany = Functions.nonNull(map.get("1115"));
		String protocol = Functions.nonNull(map.get("1864"));
		String promptText = Functions.nonNull(map.get("1865"));
		Functions.nonNull(map.get("1866"));
		String document = Functions.nonNull(map.get("1867"));
		String callARG = Functions.nonNull(map.get("1800"));
		String tLimits = Functions.nonNull(map.get("6007"));
		String captital =	Functions.nonNull(map.get("6008"));

		Bundle bundle = new Bundle();
		bundle.putInt("id_Mark", markId);
		bundle.putString("id_fundcode", fundCode);
		bundle.putString("id_fundcompany", fundCompany);
		bundle.putString("id_document", document);
		bundle.putString("id_callARG", callARG);
		bundle.putString("id_protocol", protocol);
		bundle.putString("id_prompttext", promptText);
		bundle.putString("id_signtype", signType);
		bundle.putString("id_accounttype", accountType);
		bundle.putString("id_limits", tLimits);
		bundle.putString("id_captial", captital);
		startScreen(CashBaoElectronSign.class, bundle);
	}

	private void openDetail(Object object){
		Hashtable<String, String> map = (Hashtable<String, String>) object;
		// The switch has only a default branch, so every mark id goes to openSignDetail.
		switch (markId) {

			default:
				openSignDetail(map);
				break;
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Ignores taps that come before any reply has filled results, or whose position is
			// past the stored rows.
			if (results == null || position >= results.length) {
				return;
			}
			Hashtable<String, String> map = results[position];
			openDetail(map);
		}
	};


	protected void requestMenu(boolean bln) {
		if (!TradeSession.isLoggedIn()) {
			return;
		}

		QueryResult queryResult = null;

		// Only mark 12376 builds a query. It sets field 1026 to "8" for action 1 and to "1" for
		// action 2, and leaves it unset for any other action.
		switch (markId) {
			case 12376:
				queryResult = TradeSession.createQuery(String.valueOf(markId));
				if (1 == markAction) {
					queryResult.put("1026", "8");
				} else if (2 == markAction) {
					queryResult.put("1026", "1");
				}
				break;
		}


		Packet pk = new Packet(queryResult.build());
		Packet[] pks = {pk};
		// Replaces the stored request, so handleResponse only accepts the reply to the most recent
		// send.
		request = new TradeRequest(pks);
		registRequestListener(request);
		sendRequest(request, bln);
	}


	@Override
	public void onStart() {
		super.onStart();
		requestMenu(true);
	}


	public void onTabSelected(int switchId) {

	}

	@Override
	public void handleResponse(Request2 request, Response2 response) {
		super.handleResponse(request, response);
		Packet inPacket = ((TradeResponse) response).getPacket();

		if (!Packet.showFailToastIfNull(inPacket, this)) {
			return;
		}
		// Replies to earlier requests fail this identity check and are dropped, for example the
		// reply to an older query sent from onStart.
		if (request == this.request) {
			QueryResult queryResult = QueryResult.parse(inPacket.getData());
			if (!queryResult.isSuccess()) {
				showMessage(queryResult.getMessage());
				return;
			} else {

				// An empty result leaves the current results and adapter unchanged.
				if (queryResult.getRowCount() > 0) {

					results = queryResult.getRows();
					if (results == null) {
						return;
					}
					// One label per row, taken from field 1862; a missing value gives an empty
					// string, so positions stay aligned with results.
					String[] banks = new String[results.length];
					for (int i = 0; i < banks.length; i++) {
						banks[i] = Functions.nonNull(results[i].get("1862"));
					}
					// Example: a first reply with one row opens it and sets detailOpened. Coming
					// back later re-queries, and a second one-row reply only refreshes the list.
					if (banks.length == 1 && !detailOpened) {
						detailOpened = true;
						this.openDetail(results[0]);
						// For action 1 the menu closes once the detail is opened; for other
						// actions the list is still filled so the user can return to it.
						if (1 == markAction) {
							this.finish();
						}
					}
					adapter = new MenuAdapter(this, banks);
					listView.setAdapter(adapter);
				}
			}

		}
	}

	/**
	 * For mark 12376 it loads the column pair for "12377": the first array becomes the names and
	 * the second the values.
	 */
	private void loadMenuNames() {
		switch (markId) {
			case 12376:
				String[][] ztNames = QueryCodeBuilder.loadColumnPair("12377");
				menuNames = ztNames[0];
				menuValues = ztNames[1];
				break;
		}
	}

	@Override
	public boolean onHeaderButtonClick(View v) {
		// Expects the header button's tag to be an Integer; tag 0 closes the screen, and the click
		// is always reported as handled.
		int id = (Integer) v.getTag();
		switch (id) {
			case 0:
				finish();
				break;

			default:
				break;
		}
		return true;
	}


	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig conf) {
		conf.style = 40;
		// The title is the mark_name extra, which is null when no extras were passed.
		conf.title = markName;
		conf.listener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	protected void applyTheme(ScreenState state) {
		super.applyTheme(state);
		// Redraws the header so it picks up the new theme.
		header.refresh();
	}


	/**
	 * Adapter that shows one label per string and reuses row views through a holder kept in the
	 * view's tag.
	 */
	class MenuAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private String[] items;

		public MenuAdapter(Context ctx, String[] items) {
			inflater = LayoutInflater.from(ctx);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.ui_expandable_child3, null);
				viewHolder = new ItemViewHolder();
				viewHolder.label = (TextView) convertView.findViewById(R.id.child_tv);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ItemViewHolder) convertView.getTag();
			}

			// The text is set on every call because a recycled row still holds the previous row's
			// label.
			viewHolder.label.setText(items[position]);
			return convertView;
		}

		class ItemViewHolder {
			TextView label;
			ImageView icon;
		}
	}

}
