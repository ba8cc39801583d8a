/*
 * Shows the program list of one finance column. setupViews reads the column title from the
 * arguments and sends a program request through MusicHelper, keeping the returned request so
 * handleResponse can match replies by reference. A program reply is parsed from JSON into
 * FinanceMusic items, and only items whose column name equals the title are kept. refreshList then
 * sorts them and either creates or updates the adapter. The activity reaches this fragment through
 * requestPrograms for its refresh button and through getAdapter for music broadcasts.
 */
package com.pelnotra.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.dazhihui.net.RawResponse;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.StringRequest;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.util.CommonUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnotra.FinanceProgramAdapter;
import com.pelnotra.model.FinanceMusic;
import com.pelnotra.model.MusicListResponse;
import com.pelnotra.util.MusicHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FinanceProgramFragment extends TradeTabViewBaseFragment {
	
	private String title;
	
	private LinearLayout emptyLayout;
	
	private ListView listView;
	
	private FinanceProgramAdapter adapter;
	
	private List<FinanceMusic> programs;
	
	/**
	 * Requests are kept so that handleResponse can match a reply by identity. Each requestPrograms
	 * call replaces programRequest, so a reply to an older request no longer matches.
	 */
	private StringRequest initialRequest;
	
	private StringRequest programRequest;
	
	private StringRequest searchRequest;
	
	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer,
			Bundle mBundle) {
		
		View tabPage = mInflater.inflate(R.layout.fp_layout, null);
		initViews(tabPage);
		// setupViews needs the views that initViews looks up, and it sends the first program
		// request.
		setupViews();
		
		super.onInitData();
		return tabPage;
	}
	
	private void initViews(View view) {
		
		emptyLayout = (LinearLayout) view.findViewById(R.id.norecord_ll);
		listView = (ListView) view.findViewById(R.id.fp_listview);
	}
	
	private void setupViews() {
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View footerView = inflater.inflate(R.layout.fm_footer_view, null);
		listView.addFooterView(footerView);
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			// The title, empty by default, decides which programs the list shows.
			title = bundle.getString("title", "");
		}
		
		emptyLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		requestPrograms();
	}

	/**
	 * Until the first program reply arrives the adapter is null, so this only refreshes the base
	 * class.
	 */
	@Override
	public void refresh() {
		
		super.refresh();
		if (adapter != null) {
			adapter.refresh();
			adapter.notifyDataSetChanged();
		}
	}
	
	public FinanceProgramAdapter getAdapter() {
		
		return adapter;
	}
	
	public void requestPrograms() {
		
		// The same helper builds the search request with type 2 and parameters. The object it
		// returns is what handleResponse compares against.
		programRequest = MusicHelper.createRequest(1, null, this);
	}
	
	public void requestSearch(Map<String, String> params) {
		
		searchRequest = MusicHelper.createRequest(2, params, this);
	}
	
	@Override
	public void handleResponse(Request2 request, Response2 result) {

		// Only raw responses are handled, and replies to initialRequest and searchRequest are
		// ignored.
		if (result instanceof RawResponse) {
			if (request == initialRequest) {
				
			} else if (request == programRequest) {
				RawResponse response = (RawResponse) result;
				if (response == null) {
					// fall back to the cached programs of this column
					for (int i = 0; i < FMMain.columnMusicMap.size(); i++) {
						// The cache is scanned key by key. If no key equals the title, programs
						// keeps its previous value, possibly null, and refreshList then does
						// nothing.
						if (FMMain.columnMusicMap.keyAt(i).equals(title)) {
							programs = FMMain.columnMusicMap.valueAt(i);
							break;
						}
					}
					refreshList();
				} else {
					// The body is decoded with the platform default charset.
					String str = new String(response.getBytes());
					Functions.log("request900107", "content = " + str);
					// Gson returns null for an empty body, and in that case the current list is
					// left unchanged.
					MusicListResponse musicList = new Gson().fromJson(str, new TypeToken<MusicListResponse>(){}.getType());
					if (musicList != null && musicList.getData() != null) {
						int size = musicList.getData().size();
						programs = new ArrayList<FinanceMusic>();
						for (int i = 0; i < size; i++) {
							MusicListResponse.MusicItem item = musicList.getData().get(i);
							FinanceMusic programItem = new FinanceMusic();
							programItem.id = item.getId();
							programItem.columnId = item.getColumnId();
							programItem.columnName = Functions.nonNull(item.getColumnName());
							programItem.title = Functions.nonNull(item.getName());
							programItem.author = Functions.nonNull(item.getAuthor());
							programItem.imageUrl = Functions.nonNull(item.getImageUrl());
							// The numeric duration and its display text both come from the same
							// raw value.
							programItem.duration = CommonUtils.parseIntOrZero(item.getDuration());
							programItem.durationText = MusicHelper.format(item.getDuration());
							programItem.publishTime = item.getPublishTime();
							programItem.date = MusicHelper.format(programItem.publishTime);
							programItem.url = Functions.nonNull(item.getPlayUrl());
							programItem.summary = Functions.nonNull(item.getSummary());
							programItem.listenCount = item.getPlayCount();
							programItem.fileUrl = Functions.nonNull(item.getFileUrl());
							programItem.fileSize = Functions.nonNull(item.getFileSize());
							// localPath is built last because the helper receives the whole item,
							// with every other field already filled.
							programItem.localPath = MusicHelper.buildLocalPath(programItem);
							// Items from other columns are dropped. Because null names became
							// empty strings, an empty title keeps only items whose column name is
							// empty.
							if (programItem.columnName.equals(title)) {
								programs.add(programItem);
							}
						}
						// Any reply that parses into data replaces programs, even when nothing
						// matched, which leaves an empty list.
						refreshList();
					}
				}
			} else if (request == searchRequest) {
				
			}
		}
	}
	
	private void refreshList() {
		
		if (programs != null) {
			// The list is sorted in place before display, so the adapter shows it in sorted order.
			MusicHelper.sortList(programs, 1);
			if (adapter == null) {
				// The first non-null list creates the adapter, and later lists are swapped into
				// it.
				adapter = new FinanceProgramAdapter(getActivity(), this, programs);
				listView.setAdapter(adapter);
			} else {
				adapter.setMusicList(programs);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
}
