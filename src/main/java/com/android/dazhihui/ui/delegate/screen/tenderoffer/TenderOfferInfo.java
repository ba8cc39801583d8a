/*
 * Shows a list of tender offer records for a logged-in trade session and lets the user filter them
 * by name with a search box. The list is fetched once when the view is created. onCreateView
 * inflates the layout, binds the views, sends the query and then attaches the listeners.
 * handleResponse turns each returned row into a RowItem, skipping codes excluded by the configured
 * tender offer mode, and hands the list to TenderOfferAdapter. The adapter shows the first two
 * values as title and subtitle and the rest as label/value pairs, some hidden until the row's
 * arrow is tapped, while NameFilter narrows rows as the user types.
 */
package com.android.dazhihui.ui.delegate.screen.tenderoffer;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

public class TenderOfferInfo extends DelegateBaseFragment {
	private View rootView;
	private ListView listView;
	private RelativeLayout searchLayout;
	private EditText searchEdit;
	private ImageView clearButton;
	/**
	 * Kept so handleResponse can tell the reply to this query from replies to any other request
	 * routed to this fragment.
	 */
	private TradeRequest searchRequest = null;
	/**
	 * Stays null until the first non-empty response, so typing before data arrives filters
	 * nothing.
	 */
	private TenderOfferAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.trade_tender_offer_info_layout, container, false);
		findViews();
		sendQuery();
		setupListeners();
		return rootView;
	}

	private void setupListeners() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Both the fling and the touch-scroll states hide the soft keyboard, so starting
				// to scroll the list dismisses the keyboard opened by the search field; the idle
				// state leaves it alone.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 手滑动屏幕，开始快速滑动屏幕
					((InputMethodManager) getActivity().getSystemService(""))
							.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 手滑动屏幕
					((InputMethodManager) getActivity().getSystemService(""))
							.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					break;

				default:
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filtering runs asynchronously and its result replaces the adapter's displayed
				// rows in publishResults rather than here.
				if(adapter!=null){
					adapter.getFilter().filter(s);
				}
				// The clear button is visible only while the search text is non-empty.
				if(s.length()>0){
					clearButton.setVisibility(View.VISIBLE);
				}else{
					clearButton.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting empty text triggers onTextChanged again, which filters with an empty
				// constraint, restoring the full snapshot, and hides the clear button.
				searchEdit.setText("");
			}
		});
	}

	private void findViews() {
		listView=(ListView) rootView.findViewById(R.id.lv);
		searchLayout=(RelativeLayout) rootView.findViewById(R.id.rl_search);
		searchEdit=(EditText) rootView.findViewById(R.id.et_search);
		clearButton=(ImageView) rootView.findViewById(R.id.img_clear);
	}

	private void sendQuery() {
		// When no trade session is logged in, nothing is sent and the list stays empty.
		if (TradeSession.isLoggedIn()) {
			QueryResult result = TradeSession.createQuery("").put("", "");
			Packet[] packets = { new Packet(result.build()) };
			searchRequest = new TradeRequest(packets);
			// The same QueryResult used to build the packet is attached to the request as its
			// data.
			searchRequest.setData(result);
			// Registering the request routes its reply, timeout or network error back to the
			// overrides below.
			registRequestListener(searchRequest);
			sendRequestWithDialog(this.searchRequest, true);
		}

	}

	@Override
	public void handleResponse(Request2 request, Response2 response) {
		super.handleResponse(request, response);
		// A null response ends handling only after the base class has already seen it.
		if (response == null) {
			return;
		}
		Packet packet = ((TradeResponse) response).getPacket();
		// Rows are parsed only when this check returns true.
		boolean success = Packet.showFailToastIfNull(packet, getActivity());
		if (success) {
			QueryResult result = QueryResult.parse(packet.getData());
			if (request == this.searchRequest) {
				if (!result.isSuccess()) {
					showMessage(result.getMessage());
					return;
				}
				// An empty result shows a message and leaves the search layout's visibility
				// unchanged.
				if (result.getRowCount() > 0) {
					searchLayout.setVisibility(View.VISIBLE);
					// Row 0 holds the column titles shown as labels and row 1 the keys used to
					// read each column from the result; if either is missing the response is
					// dropped.
					String[][] tableHeader = QueryCodeBuilder.loadColumnPair("");
					String[] titleKey = tableHeader[0];
					String[] titleValue = tableHeader[1];
					if (titleKey == null || titleValue == null) {
						return;
					}
					List<RowItem> list=new ArrayList<RowItem>();
					for (int i = 0; i < result.getRowCount(); i++) {
						String code = Functions.nonNull(result.getString(i, ""));
						
						// Modes 3 and 2 consult different exclusion checks on the row's code; any
						// other mode keeps every row.
						if (AppConfig.getTenderOfferType() == 3
								&& TenderOfferExchanges.isExcludedInModeThree(code)) {
							continue;
						}
						if (AppConfig.getTenderOfferType() == 2
								&& TenderOfferExchanges.isExcludedInModeTwo(code)) {
							continue;
						}
						// Values are stored in the order of titleValue, each raw value formatted
						// for its key by TradeSession.formatValue.
						String[] values=new String[titleValue.length];
                        for(int j=0;j<titleValue.length;j++){
                        values[j] = Functions.nonNull(result.getString(i, titleValue[j]));
            			values[j] = TradeSession.formatValue(titleValue[j], values[j]);
                        }
						// The name is used only by NameFilter for matching, not for display.
						String fundName=Functions.nonNull(result.getString(i, ""));
						RowItem item=new RowItem(values);
						item.name=fundName;
						list.add(item);
					}
					// The adapter is created once with the first response's titles; later
					// responses reuse it and only replace its rows.
					if(adapter==null){
						adapter = new TenderOfferAdapter(titleKey);
						listView.setAdapter(adapter);
					}
					adapter.setItems(list);
				} else {
					showMessage("");
				}
			}
		}
	}

	@Override
	public void netException(Request2 request, Exception exception) {
		super.netException(request, exception);
		showMessage("");
	}

	@Override
	public void handleTimeout(Request2 timeoutRequest) {
		super.handleTimeout(timeoutRequest);
		showMessage("");
	}

	/**
	 * The expanded flag lives on the row rather than the view, so getView can restore it when a
	 * recycled view shows this row.
	 */
	class RowItem {
		String[] values;
		String name;
		boolean expanded;

		public RowItem(String[] values) {
			this.values = values;
			expanded = false;
		}

	}

	static class ViewHolder {
		TextView title;
		TextView subtitle;
		ImageView arrowIcon;
		LinearLayout showContainer;
		LinearLayout hiddenContainer;
		TextView[] nameViews;
		TextView[] sourceViews;
	}

	/**
	 * items is the list currently displayed; originalItems is the snapshot that filtering always
	 * starts from.
	 */
	class TenderOfferAdapter extends BaseAdapter implements Filterable {
		private LayoutInflater inflater;
		private List<RowItem> items = new ArrayList<RowItem>();
		private List<RowItem> originalItems = null;
		private final Object lock = new Object();
		private NameFilter filter;

		final String[] columnTitles;
		/**
		 * These fields are reassigned on every getView call and only carry values within that
		 * call.
		 */
		ViewHolder holder;
		ExpandClickListener clickListener;
		RowItem currentItem;

		public TenderOfferAdapter(String[] columnTitles) {
			this.columnTitles = columnTitles;
			inflater = LayoutInflater.from(TenderOfferInfo.this.getActivity());
		}

		public void setItems(List<RowItem> items) {
			this.items = items;
			notifyDataSetChanged();
		}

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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view gets its own ExpandClickListener stored in a tag keyed by the arrow's id,
			// so a recycled view reuses that listener and only updates its position and holder.
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.trade_tender_offer_info_item_layout, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.tv_1);
				holder.subtitle = (TextView) convertView.findViewById(R.id.tv_2);
				holder.arrowIcon = (ImageView) convertView.findViewById(R.id.iv);
				clickListener = new ExpandClickListener();
				holder.arrowIcon.setOnClickListener(clickListener);
				convertView.setTag(holder.arrowIcon.getId(), clickListener);
				holder.showContainer = (LinearLayout) convertView.findViewById(R.id.ll_show);
				holder.hiddenContainer = (LinearLayout) convertView.findViewById(R.id.ll_gone);
				// The first two titles are the title and subtitle, so the rest form label/value
				// pairs; with 10 titles there are 8 pairs, indices 0–4 in the shown container and
				// 5–7 in the hidden one.
				View[] views = new View[columnTitles.length - 2];
				holder.nameViews = new TextView[columnTitles.length - 2];
				holder.sourceViews = new TextView[columnTitles.length - 2];
				for (int i = 0; i < views.length; i++) {
					views[i] = inflater.inflate(R.layout.trade_tender_offer_info_text_layout, null);
					holder.nameViews[i] = (TextView) views[i].findViewById(R.id.tv_name);
					holder.sourceViews[i] = (TextView) views[i].findViewById(R.id.tv_source);
					// the first five columns are always shown, the rest only when expanded
					if (i <= 4) {
						holder.showContainer.addView(views[i]);
					} else {
						holder.hiddenContainer.addView(views[i]);
					}
				}
				// With 7 or fewer titles there are at most five pairs, all in the shown container,
				// so there is nothing to expand and the arrow is hidden.
				if (columnTitles.length <= 7) {
					holder.arrowIcon.setVisibility(View.GONE);
				} else {
					holder.arrowIcon.setVisibility(View.VISIBLE);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				clickListener = (ExpandClickListener) convertView.getTag(holder.arrowIcon.getId());
			}

			// The arrow and hidden container are set from the row's own state, undoing whatever
			// the recycled view showed before.
			currentItem = (RowItem) items.get(position);
			if (currentItem.expanded) {
				holder.arrowIcon.setImageResource(R.drawable.list_arrow_up_selector);
				holder.hiddenContainer.setVisibility(View.VISIBLE);
			} else {
				holder.arrowIcon.setImageResource(R.drawable.list_arrow_down_selector);
				holder.hiddenContainer.setVisibility(View.GONE);
			}

			holder.title.setText(currentItem.values[0]);
			holder.subtitle.setText(currentItem.values[1]);
			// Labels and values are both offset by 2 to skip the title and subtitle.
			for (int i = 0; i < columnTitles.length - 2; i++) {
				holder.nameViews[i].setText(columnTitles[i + 2]);
				holder.sourceViews[i].setText(currentItem.values[i + 2]);
			}

			// Rebinding the listener makes a tap toggle the row now shown in this view.
			clickListener.position = position;
			clickListener.holder = holder;
			return convertView;
		}

		@Override
		public Filter getFilter() {
			// One filter instance is created lazily and reused for every search.
			if (filter == null) {
				filter = new NameFilter();
			}
			return filter;
		}

		/**
		 * Filters rows whose name starts with, contains, or has a word starting with the typed text.
		 */
		private class NameFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();

				// The snapshot is taken only on the first filter call, so every later search
				// filters the rows present at that moment.
				if (originalItems == null) {
					synchronized (lock) {
						originalItems = new ArrayList<RowItem>(items);
					}
				}

				// A null or empty constraint returns a copy of the whole snapshot.
				if (prefix == null || prefix.length() == 0) {
					List<RowItem>list = null;
					synchronized (lock) {
						list = new ArrayList<RowItem>(originalItems);

					}
					results.values = list;
					results.count = list.size();
				} else {
					// Matching is case-insensitive because both the typed text and each name are
					// lowercased.
					String prefixString = prefix.toString().toLowerCase();

					final List<RowItem> values;
					synchronized (lock) {
						values = new ArrayList<RowItem>(originalItems);
					}

					final int count = values.size();
					final List<RowItem> newValues = new ArrayList<RowItem>();

					for (int i = 0; i < count; i++) {
						final RowItem value = values.get(i);
						String valueName = value.name.toLowerCase();

						// A row matches when its lowercased name contains the typed text anywhere,
						// so "ab" matches "cab".
						if (valueName.startsWith(prefixString) || valueName.indexOf(prefixString) != -1) {
							newValues.add(value);

						} else {
							final String[] words = valueName.split(" ");
							for (String word : words) {
								if (word.startsWith(prefixString)) {
									newValues.add(value);
									break;
								}
							}
						}
					}

					results.values = newValues;
					results.count = newValues.size();
				}
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// The displayed list is replaced by the filter result; zero matches invalidate the
				// data set instead of just notifying a change.
				items = (List<RowItem>) results.values;

				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}

			}
		}

		/**
		 * A tap flips the row's expanded flag and updates the bound view directly, without a data
		 * set notification.
		 */
		class ExpandClickListener implements View.OnClickListener {
			int position;
			ViewHolder holder;

			@Override
			public void onClick(View v) {
				if (items.get(position).expanded) {
					holder.hiddenContainer.setVisibility(View.GONE);
					holder.arrowIcon.setImageResource(R.drawable.list_arrow_down_selector);
					items.get(position).expanded = false;
				} else {
					holder.hiddenContainer.setVisibility(View.VISIBLE);
					holder.arrowIcon.setImageResource(R.drawable.list_arrow_up_selector);
					items.get(position).expanded = true;
				}

			}
		}

	}

}
