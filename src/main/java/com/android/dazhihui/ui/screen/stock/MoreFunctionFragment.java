/*
 * Shows grouped grids of feature tiles and lets the user pick which of them go into a personal
 * function list. The grids are filled first from a cache file of earlier responses and then from a
 * network request. onCreateView builds one titled grid per entry of titles. onActivityCreated and
 * restartRequests call loadData, which parses the cached JSON and then sends the request.
 * handleResponse parses the reply and re-caches it, and parseFunctions fills groupedFunctions and
 * hands each group to its adapter. The adapters and their click handlers read and write the
 * fragment's shared selfFunctions, addedFunctions and removedFunctions lists, keeping each change
 * in SettingsStore under fixed keys.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RawResponse;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.StringRequest;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CheckImageView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.image.ImageLoader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.ObjectCache;
import com.android.dazhihui.util.SettingsStore;
import com.android.dazhihui.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreFunctionFragment extends BaseFragment implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
	private View rootView;
	private DzhHeader header;
	private LinearLayout functionContainer;
	/**
	 * These four arrays are indexed by group, share the length of titles, and are filled together
	 * in initViews, so index i always refers to titles[i].
	 */
	private GridView[] gridViews;
	private FunctionAdapter[] adapters;
	private TextView[] titleViews;
	private View[] itemViews;
	private StringRequest functionRequest;
	/**
	 * These three lists are reloaded from SettingsStore on every adapter refresh and written back
	 * on tile clicks and in saveFunctionLists.
	 */
	private List<FunctionItemInfo> selfFunctions;// 用户功能列表
	private List<FunctionItemInfo> addedFunctions;// 新增的
	private List<FunctionItemInfo> removedFunctions;// 删除的
	/**
	 * The inner lists are created once in initViews and then cleared and refilled in place,
	 * because each adapter keeps a reference to the same list object.
	 */
	private List<List<FunctionItemInfo>> groupedFunctions = new ArrayList<List<FunctionItemInfo>>();// 分组功能列表
	private Context context;
	/**
	 * The same strings serve as the group headings and as the keys of the arrays inside the data
	 * JSON object.
	 */
	private String[] titles = { "行情资讯", "交易功能" };
	/**
	 * Maps the response version string "vs" to the data object's JSON text; after a successful
	 * response it holds exactly one entry.
	 */
	private Map<String, String> cachedData = new LinkedHashMap<String, String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.more_function, null);
		initViews();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// context must be set before loadData, because parsing calls adapter setData, whose
		// notifyDataSetChanged reads SettingsStore with this context.
		context = getActivity();
		loadData();
	}

	@SuppressWarnings("unchecked")
	private void loadData() {
		// A null result means nothing is cached, so the grids stay empty until the network reply
		// arrives.
		LinkedHashMap<String, String> cache = (LinkedHashMap<String, String>) ObjectCache.readObjectFromCache(getActivity(), "/moreFunctionDate.txt");
		if (cache != null) {
			cachedData.clear();
			cachedData.putAll(cache);
			// Every cached entry is parsed in insertion order, and each parse clears the groups
			// first, so the last entry decides what is shown.
			Iterator<String> i = cachedData.keySet().iterator();
			while (i.hasNext()) {
				String key = i.next();
				JSONObject dataJson;
				try {
					dataJson = new JSONObject(cachedData.get(key));
					parseFunctions(dataJson);
				} catch (JSONException e1) {
					Functions.logException(e1);
				}

			}
		}
		// The request is sent even after a cache hit, and userData 0 is the marker handleResponse
		// checks before it parses.
		requestFunctions(AppConfig.getFunctionalAppListUrl(), 0);
	}

	// 初始化列表
	private void initViews() {
		header = (DzhHeader) rootView.findViewById(R.id.function_more_header);
		header.setup(getActivity(), this);
		functionContainer = (LinearLayout) rootView.findViewById(R.id.more_function_LinearLayout);

		gridViews = new GridView[titles.length];
		titleViews = new TextView[titles.length];
		itemViews = new View[titles.length];
		adapters = new FunctionAdapter[titles.length];
		groupedFunctions.clear();
		for (int i = 0; i < titles.length; i++) {
			RelativeLayout functionGroup = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.more_function_f, null);
			TextView title = (TextView) functionGroup.findViewById(R.id.more_function_title);
			title.setText(titles[i]);
			titleViews[i] = title;
			itemViews[i] = functionGroup;
			gridViews[i] = (GridView) functionGroup.findViewById(R.id.home_function_item_grid);
			List<FunctionItemInfo> functionList = new ArrayList<FunctionItemInfo>();
			groupedFunctions.add(functionList);
			adapters[i] = new FunctionAdapter();
			gridViews[i].setAdapter(adapters[i]);
			// The group is inserted at index i, so the visual order follows titles.
			functionContainer.addView(functionGroup, i);
		}
	}

	@Override
	public void restartRequests() {
		super.restartRequests();
		loadData();
	}

	private void requestFunctions(String url, int userData) {
		// A fresh request object replaces the field, so the identity check in handleResponse
		// accepts only the most recent request.
		functionRequest = new StringRequest();
		functionRequest.setText(url);
		functionRequest.setUserData(userData);
		registRequestListener(functionRequest);
		sendRequest(functionRequest);
	}

	@Override
	public boolean onHeaderButtonClick(View v) {
		// Tag 0 leaves this page for the bottom tab given by the "bottomIndex" argument, or tab 0
		// when there are no arguments.
		int tag = (Integer) v.getTag();
		boolean doLogic = false;
		switch (tag) {
		case 0:
			int bottomIndex = 0;
			if (getArgs() != null) {
				bottomIndex = getArgs().getInt("bottomIndex", 0);
			}
			((MainScreen) getActivity()).showPage(bottomIndex, null, bottomIndex);
			doLogic = true;
			break;
		default:
			break;
		}
		return doLogic;
	}

	@Override
	public void configureHeader(Context context, com.android.dazhihui.ui.widget.DzhHeader.HeaderConfig config) {
		config.style = 40;
		config.title = "更多";
		config.listener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	public void handleResponse(Request2 request, Response2 response) {
		if (request == functionRequest) {
			RawResponse r = (RawResponse) response;
			if (r != null) {
				try {
					// Only responses sent with userData 0 are parsed; any other value is ignored.
					if ((Integer) request.getUserData() == 0) {
						byte[] data = r.getBytes();
						String s = new String(data, "utf-8");
						// Drops any text before the first '[', e.g. "x[{...}]" becomes "[{...}]".
						// If there is no '[', substring(-1) throws and the generic catch only logs
						// it, so nothing is parsed or cached.
						s = s.substring(s.indexOf("["));
						JSONArray array = new JSONArray(s);
						JSONObject json = array.getJSONObject(0);
						JSONObject header = json.getJSONObject("header");
						// The value is not used, but a missing "error" key throws JSONException,
						// which ends handling before parsing or caching.
						header.getString("error");
						String vs = header.getString("vs");
						JSONObject dataJson = json.getJSONObject("data");
						// Failures inside parseFunctions are caught there, so the cache below is
						// still written even if the groups were only partly filled.
						parseFunctions(dataJson);
						cachedData.clear();
						// Clearing first keeps only the newest version's data in the cache file.
						cachedData.put(vs, dataJson.toString());
						ObjectCache.writeObjectToCache(getActivity(), "/moreFunctionDate.txt", (LinkedHashMap<String, String>) cachedData);
					}
				} catch (UnsupportedEncodingException e1) {
					Functions.logException(e1);
				} catch (Exception e) {
					Functions.logException(e);
				}
			}
		}
	}

	// 解析 功能数据
	private void parseFunctions(JSONObject data) {
		try {
			for (int i = 0; i < titles.length; i++) {
				// A missing group key throws, and the catch below logs it; the earlier groups keep
				// their new data and saveFunctionLists is skipped.
				JSONArray array = data.getJSONArray(titles[i]);
				groupedFunctions.get(i).clear();
				for (int j = 0; j < array.length(); j++) {
					JSONObject functionJson = array.getJSONObject(j);
					FunctionItemInfo function = new FunctionItemInfo();
					function.setCompversion(functionJson.getString("compversion"));
					function.setSgamer(functionJson.getString("sgamer"));
					function.setFunname(functionJson.getString("funname"));
					function.setLinkurl(functionJson.getString("linkurl"));
					function.setImgurl(functionJson.getString("imgurl"));
					function.setLinktype(functionJson.getString("linktype"));
					function.setFunid(functionJson.getString("funid"));
					// Items whose funid the client does not support are dropped here, so they
					// never reach the adapter or the containment checks.
					if (Functions.isFunctionSupported(function.getFunid())) {// 对数据进行过滤,客户端不存在的 功能 过滤掉
						groupedFunctions.get(i).add(function);
					}
				}
				// setData triggers the adapter's notifyDataSetChanged, which also reloads the
				// three user lists from SettingsStore.
				adapters[i].setData(groupedFunctions.get(i));
			}
			// Runs only after every group parsed, pruning the added and removed lists against the
			// fresh groups.
			saveFunctionLists(groupedFunctions);
		} catch (Exception e) {
			Functions.logException(e);
		}
	}

	// 在缓存中保存功能列表
	private void saveFunctionLists(List<List<FunctionItemInfo>> functions) {
		// 移除不在功能列表中的新增项和删除项
		if (addedFunctions != null) {
			// Iterating backwards keeps the not yet visited indexes valid while entries are
			// removed.
			for (int i = addedFunctions.size() - 1; i >= 0; i--) {
				FunctionItemInfo addItem = addedFunctions.get(i);
				if (!containsFunction(addItem, functions)) {
					addedFunctions.remove(addItem);
				}
			}
		}
		if (removedFunctions != null) {
			for (int i = removedFunctions.size() - 1; i >= 0; i--) {
				FunctionItemInfo addItem = removedFunctions.get(i);
				if (!containsFunction(addItem, functions)) {
					removedFunctions.remove(addItem);
				}
			}
		}
		SettingsStore.getInstance(context).putFunctionList("USER_SELF_DATE", selfFunctions);
		SettingsStore.getInstance(context).putFunctionList("USER_SELF_ADD_DATE", addedFunctions);
		SettingsStore.getInstance(context).putFunctionList("USER_SELF_DEL_DATE", removedFunctions);
	}

	// 遍历查找分组列表中是否存在item
	private boolean containsFunction(FunctionItemInfo function, List<List<FunctionItemInfo>> functions) {
		boolean contained = false;
		for (int i = 0; i < functions.size(); i++) {
			for (int j = 0; j < functions.get(i).size(); j++) {
				if (functions.get(i).get(j).getFunid() != null) {
					if (functions.get(i).get(j).getFunid().equals(function.getFunid())) {
						contained = true;
						// This break leaves only the inner loop; the outer loop keeps scanning,
						// but contained stays true.
						break;
					}
				}
			}
		}
		return contained;
	}

	/**
	 * Timeouts and network errors are ignored, so whatever the cache produced stays on screen.
	 */
	@Override
	public void handleTimeout(Request2 request) {

	}

	@Override
	public void netException(Request2 request, Exception e) {

	}

	@Override
	public void setCurrentScreen(ScreenState theme) {
		super.setCurrentScreen(theme);
		if (getActivity() != null) {
			// The super call above still runs for a null theme; only the local restyling is
			// skipped.
			if (theme == null) {
				return;
			}
			if (header != null) {
				header.refresh();
			}
			// setTheme also triggers notifyDataSetChanged, so a theme change reloads the user
			// lists and redraws every tile.
			for (FunctionAdapter adapter : adapters) {
				adapter.setTheme(theme);
			}

			switch (theme) {
			case WHITE:
				if (rootView != null) {
					rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_white_fun_more_bg));
				}
				for (View itemView : itemViews) {
					itemView.setBackgroundColor(Color.WHITE);
				}
				for (TextView title : titleViews) {
					title.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_white_fun_more_bg));
					title.setTextColor(getActivity().getResources().getColor(R.color.theme_white_fun_more_title_text));
				}
				break;
			case BLACK:
				if (rootView != null) {
					rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_black_fun_more_title_bg));
				}
				for (View itemView : itemViews) {
					itemView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_black_fun_more_item_bg));
				}
				for (TextView title : titleViews) {
					title.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_black_fun_more_title_bg));
					title.setTextColor(getActivity().getResources().getColor(R.color.theme_black_fun_more_title_text));
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void pauseRequests() {
		super.pauseRequests();
		// Pausing switches the host to the bottom tab from "bottomIndex", just as header button 0
		// does; the cast needs the host activity to be a MainScreen.
		int bottomIndex = 0;
		if (getArgs() != null) {
			bottomIndex = getArgs().getInt("bottomIndex", 0);
		}
		((MainScreen) getActivity()).showPage(bottomIndex, null, bottomIndex);
	}

	class FunctionAdapter extends BaseAdapter {
		private List<FunctionItemInfo> data;
		private ScreenState theme;

		public void setData(List<FunctionItemInfo> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		public void setTheme(ScreenState theme) {
			this.theme = theme;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Reports zero items until setData has been called.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			if (data != null && data.size() > position) {
				return data.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public void notifyDataSetChanged() {
			// Overridden so that every refresh, from setData or setTheme, replaces the shared
			// lists with the copies stored in SettingsStore. The click handler stores each change
			// at once, so the two stay in step.
			addedFunctions = SettingsStore.getInstance(context).getFunctionList("USER_SELF_ADD_DATE", FunctionItemInfo.class);
			removedFunctions = SettingsStore.getInstance(context).getFunctionList("USER_SELF_DEL_DATE", FunctionItemInfo.class);
			// 读取首页存在的功能数据
			if (SettingsStore.getInstance(context).getFunctionBoolean("USER_EDIT_DATA", false)) {
				selfFunctions = SettingsStore.getInstance(context).getFunctionList("USER_LATEST_DATA", FunctionItemInfo.class);
			} else {
				selfFunctions = SettingsStore.getInstance(context).getFunctionList("USER_SELF_DATE", FunctionItemInfo.class);
			}
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View function;
			if (data == null || position >= data.size()) {
				return null;
			}
			final ViewHolder holder;
			// Reuses a recycled view and its holder when available, so every visible property must
			// be set again below.
			if (convertView == null) {
				holder = new ViewHolder();
				function = LayoutInflater.from(context).inflate(R.layout.function_gridview_item, null);
				holder.itemContainer = function.findViewById(R.id.ll_item);
				holder.titleText = (TextView) function.findViewById(R.id.text);
				holder.checkImage = (CheckImageView) function.findViewById(R.id.image);
				holder.checkImage.setCheckImageVisibility(View.GONE);
				holder.bottomLine = function.findViewById(R.id.bottom_line);
				holder.rightLine = function.findViewById(R.id.right_line);
				function.setTag(holder);
			} else {
				function = convertView;
				holder = (ViewHolder) function.getTag();
			}
			if (theme == ScreenState.WHITE) {
				holder.bottomLine.setVisibility(View.GONE);
				holder.rightLine.setVisibility(View.GONE);
				holder.itemContainer.setBackgroundResource(R.drawable.bg_white);
				holder.titleText.setTextColor(getResources().getColor(R.color.light_black_text_color));
			} else {
				holder.bottomLine.setVisibility(View.VISIBLE);
				holder.rightLine.setVisibility(View.VISIBLE);
				holder.itemContainer.setBackgroundResource(R.drawable.function_icon_selector);
				holder.titleText.setTextColor(getResources().getColor(R.color.theme_white_main_screen_tab_text_old));
			}
			holder.checkImage.setImage(getResources().getDrawable(R.drawable.icon));
			holder.checkImage.setNewVisible(false);
			holder.checkImage.setCheckImageVisibility(View.VISIBLE);
			holder.titleText.setText(data.get(position).getFunname());
			holder.titleText.setVisibility(View.VISIBLE);
			// The key joins the trimmed funid and funname, e.g. "12" and " Quotes" give
			// "12Quotes". If the server's item map holds it and editing defaults is unsupported,
			// the tile is locked. If it is held but editing is supported, the flag keeps whatever
			// this possibly recycled view already had.
			String keyString = data.get(position).getFunid().trim() + data.get(position).getFunname().trim();
			if (ServerConnectionManager.getInstance().getFunctionItems().containsKey(keyString)) {
				if (!AppConfig.isSupportEditHomepageDefaultFunction()) {
					holder.checkImage.setCanCheck(false);
				}
			} else {
				holder.checkImage.setCanCheck(true);
			}
			// isAdded true means the tile is not yet in selfFunctions and a click would add it.
			// The loop flips it to false when a matching funid is found.
			holder.checkImage.setIsAdded(true);
			for (FunctionItemInfo selfFunction : selfFunctions) {
				if (!TextUtils.isEmpty(selfFunction.getFunid()) && selfFunction.getFunid().equals(data.get(position).getFunid())) {
					holder.checkImage.setIsAdded(false);
					break;
				}
			}
			if (data.get(position).isNew()) {
				holder.checkImage.setNewVisible(true);
			} else {
				holder.checkImage.setNewVisible(false);
			}
			// A non-numeric funid is logged and treated as 0 when looking up the icon.
			int funid = 0;
			try {
				funid = Integer.parseInt(data.get(position).getFunid());
			} catch (Exception e1) {
				Functions.logException(e1);
			}
			// A nonzero resource id selects a bundled icon; otherwise the image is loaded from the
			// item's imgurl.
			int resId = Functions.getFunctionIcon(funid);
			if (resId != 0) {
				holder.checkImage.setImage(context.getResources().getDrawable(resId));
			} else {
				ImageLoader.getInstance(getActivity()).displayImage(data.get(position).getImgurl(), holder.checkImage.getImageView());
			}
			// The listener is rebuilt on every getView, so it always uses this call's holder and
			// position.
			function.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (holder.checkImage.getCanCheck()) {
						if (holder.checkImage.getIsAdded()) {
							// Adding is refused once selfFunctions holds eleven or more items,
							// e.g. with 11 saved, a twelfth tap only shows the hint.
							if (selfFunctions.size() >= 11) {
								showToast(R.string.add_the_function_button_hints);
								return;
							} else {
								holder.checkImage.setIsAdded(false);
								selfFunctions.add(data.get(position));
								addedFunctions.add(data.get(position));
								SettingsStore.getInstance(context).putFunctionList("USER_SELF_DATE", selfFunctions);
								SettingsStore.getInstance(context).putFunctionList("USER_SELF_ADD_DATE", addedFunctions);
								// Undoes an earlier removal of the same funid, so one function is
								// not listed as both added and removed.
								for (int i = 0; i < removedFunctions.size(); i++) {
									if (!TextUtils.isEmpty(removedFunctions.get(i).getFunid()) && removedFunctions.get(i).getFunid().equals(data.get(position).getFunid())) {
										removedFunctions.remove(i);
										break;
									}
								}
								SettingsStore.getInstance(context).putFunctionList("USER_SELF_DEL_DATE", removedFunctions);
							}
						} else {
							holder.checkImage.setIsAdded(true);
							// Removes only the first match by funid from the self and added lists,
							// then records the item as removed.
							for (int i = 0; i < selfFunctions.size(); i++) {
								if (!TextUtils.isEmpty(selfFunctions.get(i).getFunid()) && selfFunctions.get(i).getFunid().equals(data.get(position).getFunid())) {
									selfFunctions.remove(i);
									break;
								}
							}
							for (int i = 0; i < addedFunctions.size(); i++) {
								if (!TextUtils.isEmpty(addedFunctions.get(i).getFunid()) && addedFunctions.get(i).getFunid().equals(data.get(position).getFunid())) {
									addedFunctions.remove(i);
									break;
								}
							}
							removedFunctions.add(data.get(position));
							SettingsStore.getInstance(context).putFunctionList("USER_SELF_DEL_DATE", removedFunctions);
							SettingsStore.getInstance(context).putFunctionList("USER_SELF_ADD_DATE", addedFunctions);
							SettingsStore.getInstance(context).putFunctionList("USER_SELF_DATE", selfFunctions);
						}
						// Written on every accepted click. USER_EDIT_DATA is set only when editing
						// defaults is supported, and only then does notifyDataSetChanged read this
						// list back.
						SettingsStore.getInstance(context).putFunctionList("USER_LATEST_DATA", selfFunctions);
						if (AppConfig.isSupportEditHomepageDefaultFunction()) {
							SettingsStore.getInstance(context).putFunctionBoolean("USER_EDIT_DATA", true);
						}
					}
				}
			});
			return function;
		}

		/**
		 * Caches the view lookups of one tile so that recycled views skip findViewById.
		 */
		class ViewHolder {
			private View itemContainer;
			private TextView titleText;
			private CheckImageView checkImage;
			private View bottomLine;
			private View rightLine;
		}

	}

}
