/*
 * Lists the entries returned by a trade query and lets the user cancel one after a confirmation
 * dialog. init reads the title and creates the items list, then wires the header and
 * pull-to-refresh list, loads column labels and keys, and sends the first query. handleResponse
 * tells query replies from cancel replies by comparing against the two stored request objects. A
 * non-empty query reply replaces the contents of items, keyed by column key, which CancelAdapter
 * draws as expandable cards. A successful cancel, or header button tag 3, resets the paging
 * counters and queries again.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Hashtable;

public class OfferRepurchaseCancelActivity extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
	private DzhHeader header;
	private LayoutInflater inflater;
	private String title;
	protected DzhRefreshListView refreshList;
	/**
	 * Paging state: the first page uses 20, later pulls move nextStart on by 10, and a pull loads
	 * more only while nextStart < totalCount. With totalCount 35, the first pull sets startIndex
	 * 20 and nextStart 30, and the second sets 30 and 40. A third pull finds 40 not below 35 and
	 * only ends the spinner.
	 */
	public int pageSize = 20;
	private int startIndex = 0;
	protected int nextStart = 20;
	private int totalCount;
	private ListView listView;
	/**
	 * Rows shown by CancelAdapter. Each Hashtable maps a column key from keys to its formatted
	 * value and is also what confirmCancel and submitCancel receive.
	 */
	private ArrayList<Hashtable<String, String>> items;
	private CancelAdapter adapter;
	/**
	 * Indexed together, so labels[i] is shown as the name for the value stored under keys[i].
	 */
	private String[] labels, keys;
	/**
	 * Kept so that handleResponse, netException and handleTimeout can match a reply by reference.
	 * Each send replaces the earlier object.
	 */
	private TradeRequest queryRequest;
	private TradeRequest cancelRequest;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.offerrepurchase_cancel_layout);
		readIntent();
		initViews();
		loadLabels();
		loadList(true);
	}
	
	private void readIntent() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// If there are no extras, title stays null. The "" default applies only when a bundle
			// exists but has no usable "title".
			title = bundle.getString("title","");
		}
		items = new ArrayList<Hashtable<String, String>>();
	}

	private void initViews() {
		inflater = LayoutInflater.from(this);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		refreshList = (DzhRefreshListView) findViewById(R.id.cardlist_listview);
		setupRefresh();
	}
	
	private void loadLabels() {
		// Row 0 of the returned pair holds the labels and row 1 holds the matching keys.
		String[][] label_key_pair = QueryCodeBuilder.loadColumnPair(String.valueOf(12287));
		labels = label_key_pair[0];
		keys = label_key_pair[1];
	}
	
	private void setupRefresh() {
		refreshList.setScrollingWhileRefreshingEnabled(true);
		// Only a pull from the end of the list fires onRefresh, so the gesture works as load-more
		// rather than reload.
		refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (nextStart < totalCount) {
					pageSize = 10;
					startIndex = nextStart;
					nextStart = nextStart + pageSize;
					loadList(true);
				}
				else {
					// When there is nothing more to load, the spinner is still cleared, 100 ms
					// later through a Handler, so the pull does not stay in the refreshing state.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							refreshList.onRefreshComplete();
						}
					}, 100);
				}
			}
		});
		listView = (ListView) refreshList.getRefreshableView();
		adapter = new CancelAdapter();
		listView.setAdapter(adapter);
	}
	
	private void loadList(boolean isShowProgress) {
			// Each call builds a fresh query and replaces queryRequest, so handleResponse matches
			// only the reply to the latest query. isShowProgress is passed straight to
			// sendRequest.
			QueryResult result = TradeSession.createQuery(String.valueOf(12286));
			Packet packets[] = {new Packet(result.build())};
			queryRequest = new TradeRequest(packets);
			registRequestListener(queryRequest);
			sendRequest(queryRequest, isShowProgress);
	}
	
	private void submitCancel(Hashtable<String, String> item) {
		// Missing values become non-null through Functions.nonNull. Only the "1042" and "1800"
		// fields of the chosen row go into the cancel query.
		String codeStr = Functions.nonNull(item.get("1042"));
		String bathcNoStr = Functions.nonNull(item.get("1800"));
		QueryResult result = TradeSession.createQuery(String.valueOf(12288))
				.put("1042", codeStr)
				.put("1800", bathcNoStr);
		Packet packets[] = {new Packet(result.build())};
		cancelRequest = new TradeRequest(packets);
		registRequestListener(cancelRequest);
		sendRequest(cancelRequest, true);
	}
	
	private void confirmCancel(final Hashtable<String, String> item) {
		// The dialog body has one "label:\tvalue" line per column, then the confirmation question.
		// Values in item were formatted when parsed and go through formatValue again here.
		StringBuilder data = new StringBuilder();
		for (int i =0; i < keys.length; i++) {
			data.append(labels[i] + ":\t").append(TradeSession.formatValue(keys[i], item.get(keys[i]))).append("\n");
		};
		data.append("你确认吗？").append("\n");
		
		CommonDialog dialog = new CommonDialog();
		dialog.setMessage("撤单");
		dialog.setContentText(data.toString());
		// The cancel request is sent only from the confirm button. The cancel button gets a null
		// listener, so no action is attached to it.
		dialog.setConfirmButton(getResources().getString(R.string.confirm), new CommonDialog.DialogListener() {
			@Override
			public void onListener() {
				submitCancel(item);
			}
		});
		dialog.setCancelButton(getString(R.string.cancel), null);
		dialog.showDialog(this);
	}

	@Override
	public void handleResponse(Request2 request, Response2 response) {
		super.handleResponse(request, response);
		// Called for every reply, including cancel replies, because a pull may still be showing
		// its spinner.
		refreshList.onRefreshComplete();
		Packet packet = ((TradeResponse)response).getPacket();

		if (Packet.showFailToastIfNull(packet, this)) {
		QueryResult result = QueryResult.parse(packet.getData());
		
		// Replies to requests that have since been replaced match neither stored object and are
		// ignored.
		if (request == queryRequest) {
			if (!result.isSuccess()) {
				showMessage(result.getMessage());
			}
			else {
				// totalCount feeds the load-more check in onRefresh.
				totalCount = result.getInt("1289");
				int item_count = result.getRowCount();
				// With zero rows only the background changes, and items keeps whatever it already
				// held.
				if (item_count == 0) {
					listView.setBackgroundResource(R.drawable.norecord);
				}
				else {
					// Earlier rows are dropped, so each non-empty reply replaces the list instead
					// of adding to it.
					items.clear();
					for (int i = 0; i < item_count; i++) {
						Hashtable<String, String> item = new Hashtable<String, String>();
						for ( int j = 0; j < keys.length; j++) {
							// Each cell is trimmed, with "" when absent, then formatted for its
							// key. Only the columns in keys are kept.
							item.put(keys[j], TradeSession.formatValue(keys[j], result.getString(i, keys[j], "").trim()));
						}
						items.add(item);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
		else if (request == cancelRequest) {
			if (!result.isSuccess()) {
				showMessage(result.getMessage());
			}
			else {
				// The message shows the "1208" value from the first row of the reply, and then the
				// list restarts from the first page.
				showMessage("赎回成功,委托编号为:" + result.getString(0, "1208", ""));
				resetAndReload();
			}
		}
		}
	}
	
	/**
	 * Empties the visible list at once and restores the starting paging values (start 0, 20 rows,
	 * next start 20) before querying again with progress shown.
	 */
	private void resetAndReload() {
		items.clear();
		adapter.notifyDataSetChanged();
		startIndex = 0;
		pageSize = 20;
		nextStart = 20;
		loadList(true);
	}
	
	@Override
	public void netException(Request2 request, Exception exception) {
	    super.netException(request, exception);
	    // Only a failed query stops the spinner here, because a pull is tied only to query
	    // requests.
	    if (request == queryRequest) {
	    	refreshList.onRefreshComplete();
	    }
	  }

	  @Override
	  public void handleTimeout(Request2 request) {
	    super.handleTimeout(request);
	    if (request == queryRequest) {
	    	refreshList.onRefreshComplete();
	    }
	  }

	  @Override
	public boolean onHeaderButtonClick(View view) {
		// Header buttons carry an Integer tag: 0 closes the screen and 3 reloads from the start.
		// Any other tag does nothing.
		int id = (Integer) view.getTag();
		if (id == 0) {
			finish();
		}
		else if (id == 3) {
			resetAndReload();
		}
		return false;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.title = title;
		config.style = 8232;
		config.rightIcon = this.getResources().getDrawable(
				R.drawable.icon_refresh);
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

	  /**
	   * Draws each item as a card. The title comes from "1037" and "1036", the first four pair
	   * views sit in the visible layouts, and any further ones go into a collapsible section.
	   */
	  class CancelAdapter extends BaseAdapter{
		    /**
		     * Shared fields that each getView call overwrites. They point at the row being bound
		     * only during that call.
		     */
		    CancelItemHolder holder;
			ArrowToggleListener clickListener;
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.offerrepurchase_cancel_item, null);
					holder = new CancelItemHolder();
					holder.titleView = (TextView) convertView.findViewById(R.id.title_tv);
					holder.showLayout =  (LinearLayout) convertView.findViewById(R.id.ll_show);
					holder.showLayout1 =  (LinearLayout) convertView.findViewById(R.id.ll_show1);
					holder.showLayout2 =  (LinearLayout) convertView.findViewById(R.id.ll_show2);
					holder.hiddenLayout = (LinearLayout) convertView.findViewById(R.id.ll_gone);
					holder.hiddenLayout1 = (LinearLayout) convertView.findViewById(R.id.ll_gone1);
					holder.hiddenLayout2 = (LinearLayout) convertView.findViewById(R.id.ll_gone2);
					holder.sendButton = (Button) convertView.findViewById(R.id.send_btn);
					holder.arrowView = (ImageView) convertView.findViewById(R.id.iv);
					// One name/value view is made per label, only when a row is first inflated.
					// Indexes 0–3 go to the visible layouts and later ones to the hidden layouts,
					// split by even and odd index. With 6 labels: 0 and 2 go to showLayout1, 1 and
					// 3 to showLayout2, 4 to hiddenLayout1 and 5 to hiddenLayout2.
					View[] showViews = new View[labels.length];
					holder.nameViews = new TextView[labels.length];
					holder.sourceViews = new TextView[labels.length];
					for (int i = 0; i < showViews.length; i++) {
						showViews[i] = inflater.inflate(R.layout.info_query_item, null);
						holder.nameViews[i] = (TextView) showViews[i].findViewById(R.id.tv_name);
						holder.sourceViews[i] = (TextView) showViews[i].findViewById(R.id.tv_source);
						if (i < 4) {
							if (i % 2 == 0) {
								holder.showLayout1.addView(showViews[i]);
							}
							else {
								holder.showLayout2.addView(showViews[i]);
							}
						}
						else {
							if (i % 2 == 0) {
								holder.hiddenLayout1.addView(showViews[i]);
							}
							else {
								holder.hiddenLayout2.addView(showViews[i]);
							}
						}
					}
					// With 4 labels or fewer nothing goes into the hidden layouts, so the arrow is
					// hidden.
					if (labels.length < 5) {
							holder.arrowView.setVisibility(View.GONE);
						} else {
							holder.arrowView.setVisibility(View.VISIBLE);
						}
					clickListener = new ArrowToggleListener();
					holder.arrowView.setOnClickListener(clickListener);
					holder.showLayout.setOnClickListener(clickListener);
					holder.hiddenLayout.setOnClickListener(clickListener);
					// The listener is stored as a keyed tag under the arrow's id, and the holder
					// as the plain tag, so a recycled row gets both back.
					convertView.setTag(holder.arrowView.getId(), clickListener);
					convertView.setTag(holder);
				}
				else {
					holder = (CancelItemHolder) convertView.getTag();
					clickListener = (ArrowToggleListener) convertView.getTag(holder.arrowView.getId());
				}
				
				// expanded lives in the holder, so it belongs to the recycled view and not to the
				// data position. A view reused for another row keeps its earlier expand state.
				if (holder.expanded) {
					holder.arrowView.setImageResource(R.drawable.list_arrow_up_selector);
					holder.hiddenLayout.setVisibility(View.VISIBLE);
				} else {
					holder.arrowView.setImageResource(R.drawable.list_arrow_down_selector);
					holder.hiddenLayout.setVisibility(View.GONE);
				}
				
				final Hashtable<String, String> item = items.get(position);
				holder.titleView.setText(item.get("1037") + " " + item.get("1036"));
				
				// index is the next free pair view and moves on only for shown columns. The
				// isEmpty checks on the literals are false, so the test is just whether keys[i] is
				// "1037" or "1036", which are skipped because they are in the title. With keys
				// [1037, 1036, A, B], pairs 0 and 1 show A and B, and pairs 2 and 3 stay hidden.
				int index = 0;
				for (int i = 0; i < labels.length; i++) {
					holder.nameViews[i].setVisibility(View.GONE);
					holder.sourceViews[i].setVisibility(View.GONE);
					if (TextUtils.isEmpty("1037")|| !"1037".equals(keys[i])) {
						if (TextUtils.isEmpty("1036")|| !"1036".equals(keys[i])) {
							if (index < labels.length) {
								holder.nameViews[index].setVisibility(View.VISIBLE);
								holder.sourceViews[index].setVisibility(View.VISIBLE);
								holder.nameViews[index].setText(labels[i]+"：");
								String sourceString = Functions.nonNull(TradeSession.formatValue(keys[i], item.get(keys[i])));
								// Blank values are shown as "--".
								String source = (sourceString.trim().equals("") ? "--" : sourceString);
								holder.sourceViews[index].setText(source);
							}
							index++;
						}
					}
				}
				//赎回
				holder.sendButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmCancel(item);
					}
				});
				// Rebinding position and holder on every call keeps the toggle working on the
				// holder this view uses now.
				clickListener.position = position;
				clickListener.holder = holder;
				return convertView;
			}
	    }
		    
	  /**
	   * expanded starts false, so newly inflated rows are collapsed.
	   */
	  class CancelItemHolder {
			TextView titleView;
			TextView[] nameViews;
			TextView[] sourceViews;
			LinearLayout showLayout;
			LinearLayout showLayout1;
			LinearLayout showLayout2;
			LinearLayout hiddenLayout;
			LinearLayout hiddenLayout1;
			LinearLayout hiddenLayout2;
			ImageView arrowView;
			boolean expanded;
			Button sendButton;
		}
	  
	  /**
	   * Shows or hides the hidden section and flips holder.expanded, so later getView calls redraw
	   * the same state for that view.
	   */
	  class ArrowToggleListener implements View.OnClickListener {
			int position;
			CancelItemHolder holder;
			
			@Override
			public void onClick(View v) {
				if (holder.expanded) {
					holder.hiddenLayout.setVisibility(View.GONE);
					holder.arrowView.setImageResource(R.drawable.list_arrow_down_selector);
					holder.expanded=false;
				}else {
					holder.hiddenLayout.setVisibility(View.VISIBLE);
					holder.arrowView.setImageResource(R.drawable.list_arrow_up_selector);
					holder.expanded=true;
				}
			}
		}
}
