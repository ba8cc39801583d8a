/*
 * Drives the self-selected stock home screen: a header, a top index strip, a pull-to-refresh
 * expandable list of the user's own stocks and recently browsed stocks, and a long-press popup for
 * trading, pinning, adding and deleting. A weakly held Handler runs two message chains. Message 0
 * builds and sends batched 2990 quote requests. Message 2 re-registers a 2978 push subscription
 * for the visible codes and reschedules itself. handleResponse decodes both packet types into
 * SelfSelectedStockManager and then tells the adapter to refresh. Lifecycle and page-visibility
 * callbacks start and stop these chains, the top ticker, the orientation policy and account sync.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.PacketWriter;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.push.ActivityTracker;
import com.android.dazhihui.db.DatabaseManager;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.manager.DataManager;
import com.android.dazhihui.ui.model.stock.JsonHDItem;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.adapter.OptionalHomeViewAdapter;
import com.android.dazhihui.ui.model.stock.adapter.OptionalHomeViewAdapter.SortMode;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.AlertFragmentDialog;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.HomeListView;
import com.android.dazhihui.ui.widget.IndexBoard;
import com.android.dazhihui.ui.widget.IndexTopLayout;
import com.android.dazhihui.ui.widget.RemindAddSelfStockView;
import com.android.dazhihui.ui.widget.SelfStockSortMenuLayout;
import com.android.dazhihui.ui.widget.refreshView.HomeView;
import com.android.dazhihui.ui.widget.refreshView.HomeViewRefreshLayout;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.SettingsStore;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Lifecycle callbacks, page visibility, network responses and header clicks all post to the shared
 * handler, so that quote requests and push polling are restarted or cancelled from one place.
 */
public class OptionalStockHomeFragment extends AdvertBaseFragment implements
		View.OnClickListener, NetworkManager.ResponseListener,
		DataManager.ConfigListener, AlertFragmentDialog.AlertListener,
		DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback, HomeListView.ItemListener,
		PullToRefreshBase.OnRefreshListener<HomeView> {

	private View rootView = null;

	private SelfStockSortMenuLayout sortLayout;
	/**
	 * One request object is reused for every push registration; later rounds only swap its packet,
	 * so the response listener is registered once.
	 */
	private PacketRequest pushRequest;// 用来存放推送刷新请求的包

	/**
	 * 顶部指数布局
	 */
	private IndexTopLayout topLayout;
	/** 下拉视图布局 */
	private HomeViewRefreshLayout refreshView;
	/**
	 * 我的自选
	 */
	private PacketRequest selfStockRequest;
	private RemindAddSelfStockView remindAddLayout;

	/**
	 * Created in onActivityCreated, so methods that may run before that check it for null.
	 */
	private OptionalHomeViewAdapter adapter;
	private HomeListView listView;
	private DzhHeader header;
	/** 当前是否为下拉刷新状态(是否已经从下拉开始刷新) **/
	private boolean pullRefreshing = false;

	private boolean firstLoad = true;

	private Map<Request2, Boolean[]> stockFlags = new HashMap<Request2, Boolean[]>();

	@Deprecated
	private Vector<JsonHDItem> hdItemList = new Vector<JsonHDItem>();

	private SelfSelectedStockManager selfStockManager = SelfSelectedStockManager
			.getInstance();

	private DataManager dataManager = DataManager.getInstance();

	/**
	 * Tracks onHiddenChanged; onResume, handleTimeout and onRefreshRequest start requests only
	 * while it is true.
	 */
	private boolean visible = true;

	/**
	 * Messages 0 and 2 are the request and push-poll triggers; the start methods remove pending
	 * copies before posting, so repeated triggers collapse into one.
	 */
	private FragmentHandler handler = new FragmentHandler(this);

	/**
	 * Set only when the host context implements the listener, and cleared in onDestroy;
	 * toggleLookFace uses it to ask the host to repaint its theme.
	 */
	private SystemSetingScreen.SettingListener settingListener = null;

	private VisibilityCallback visibilityListener;

	/** The refresh interval in ms; an interval of 0 means 3 seconds. */
	private static int pollPeriodMillis() {
		int interval = DataManager.getInstance().getRefreshInterval();
		// Example: an interval of 5 gives 5000 ms, and 0 gives 3000 ms.
		return (interval == 0 ? 3 : interval) * 1000;
	}

	/**
	 * Holds the fragment only through a WeakReference, so a queued delayed message does not keep a
	 * discarded fragment reachable; each case re-reads the reference before using it.
	 */
	private static class FragmentHandler extends Handler {
		private WeakReference<OptionalStockHomeFragment> fragmentRef;

		public FragmentHandler(OptionalStockHomeFragment fragment) {
			fragmentRef = new WeakReference<OptionalStockHomeFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Dropping any other queued 0 messages before requesting means several triggers that
			// arrive close together produce a single quote request.
			case 0:
				if (fragmentRef.get() != null && fragmentRef.get().handler != null) {
					fragmentRef.get().handler.removeMessages(0);
					fragmentRef.get().requestSelfStockData();
				}
				break;
			case 2:
				if (fragmentRef.get() != null && fragmentRef.get().handler != null) {
					fragmentRef.get().pushRefreshStock();
					// Only one message-2 chain runs. It repeats every getRefreshInterval() seconds
					// (3 seconds when that is 0) until sendCancelRegister removes it.
					fragmentRef.get().handler.removeMessages(2);
					fragmentRef.get().handler.sendEmptyMessageDelayed(2, pollPeriodMillis());
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Fragment生命周期的拟定
	 * 
	 */
	private enum LifecycleStage {
		/** onCreateView */
		ONCREATEVIEW(0),
		/** onActivityCreated */
		ONACTIVITYCREATED(1),
		/** onResume */
		ONRESUME(2),
		/**onPause */
		ONPAUSE(3),
		/** onStop */
		ONSTOP(4),
		/**onDestroy */
		ONDESTORY(5);

		/**
		 * The values rise in callback order, so handleResponse and handleTimeout can compare
		 * stages numerically. For example, ONSTOP (4) > ONPAUSE (3) means the page has stopped.
		 */
		private int value;

		LifecycleStage(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * 当前Fragment生命周期阶段
	 */
	private LifecycleStage lifecycleStage = LifecycleStage.ONCREATEVIEW;

	/**
	 * Only looks up and wires views here; the adapter, listeners and polling are set up later in
	 * onActivityCreated, so the list has no adapter until then.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.optional_stock_home_fragment, container, false);

		refreshView = (HomeViewRefreshLayout) rootView
				.findViewById(R.id.home_view_refresh_layout);
		refreshView.setOnRefreshListener(this);
		refreshView.setScrollingWhileRefreshingEnabled(true);
		topLayout = refreshView.getHomeView().getTopLayout();
		topLayout.setOnClickListener(this);
		// Under market flag 7010 the top index strip is hidden; the same flag also hides the
		// quick-trade buttons in the long-press popup.
		if (AppConfig.getMarketFlag() == 7010) {
			topLayout.setVisibility(View.GONE);
		}
		sortLayout = refreshView.getHomeView().getSortLayout();
		remindAddLayout = refreshView.getHomeView()
				.getRemindAddSelfStockLayout();
		remindAddLayout.setOnClickListener(this);

		listView = refreshView.getHomeView().getHomeListView();
		/** dzh title header */
		header = (DzhHeader) rootView.findViewById(R.id.selfstock_home_header);
		header.setup(getActivity(), this);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setVerticalFadingEdgeEnabled(false);
		lifecycleStage = LifecycleStage.ONCREATEVIEW;
		return rootView;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host is adopted as settings listener only if it implements the interface; otherwise
		// theme toggles skip the host repaint.
		if (context instanceof SystemSetingScreen.SettingListener) {
			settingListener = (SystemSetingScreen.SettingListener) context;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lifecycleStage = LifecycleStage.ONACTIVITYCREATED;
		// Passing true sets SCREEN_ORIENTATION_UNSPECIFIED, so the screen may rotate; a landscape
		// rotation then reaches onConfigurationChanged.
		setOrientationLocked(true);
		adapter = new OptionalHomeViewAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setItemListener(this);
		// Each row carries its SelfStock as the view tag. The popup is built only when that exact
		// object is found in the manager's own or browse list; otherwise the long press is not
		// consumed.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				SelfStock selfStock;
				Vector<SelfStock> list;
				final Object selfStockObj = view.getTag();
				if (selfStockObj != null
						&& selfStockObj instanceof SelfStock) {
					selfStock = (SelfStock) selfStockObj;
				} else {
					return false;
				}

				// Self type 0 rows belong to the user's own list, and any other type belongs to
				// the browse list.
				if (selfStock.getSelfType() == 0) {
					list = selfStockManager.getSelfStockVector();
				} else {
					list = selfStockManager.getBrowseStockVector();
				}

				// The match is by object identity, so the resulting index is the row's position in
				// the manager's list, which may differ from its position in the adapter's order.
				child_loop: for (int i = 0; i < list.size(); i++) {
					final int index = i;
					if (list.get(i) != selfStockObj)
						continue child_loop;

					final PopupWindow popup = new PopupWindow(getActivity());
					LinearLayout editsk = (LinearLayout) LayoutInflater.from(
							getActivity()).inflate(
							R.layout.selfstock_edit_popup, null);
					final TextView tradeBuy = (TextView) editsk
							.findViewById(R.id.trade_buy_view);
					final TextView tradeSell = (TextView) editsk
							.findViewById(R.id.trade_sell_view);
					tradeBuy.setText("买入");
					tradeSell.setText("卖出");
					final View buyLine = editsk
							.findViewById(R.id.divide_line1);
					final View sellLine = editsk
							.findViewById(R.id.divide_line2);
					final View delLine = editsk
							.findViewById(R.id.divide_line3);
					final TextView del = (TextView) editsk
							.findViewById(R.id.del_view);
					final TextView remind = (TextView) editsk
							.findViewById(R.id.move_view);

					// The light and dark themes use different frame drawables, text colours and
					// divider colours.
					if (AppConfig.getMarketFlag() == 7010) {
						tradeBuy.setVisibility(View.GONE);
						tradeSell.setVisibility(View.GONE);
						buyLine.setVisibility(View.GONE);
						sellLine.setVisibility(View.GONE);
					}

					if (screenState == ScreenState.WHITE) {
						editsk.setBackgroundResource(R.drawable.kuang_white);
						del.setTextColor(getActivity().getResources().getColor(
								R.color.theme_white_stock_name));
						remind.setTextColor(getActivity().getResources()
								.getColor(R.color.theme_white_stock_name));
						buyLine.setBackgroundColor(0xffc8c8c8);
						sellLine.setBackgroundColor(0xffc8c8c8);
						delLine.setBackgroundColor(0xffc8c8c8);
					} else {
						editsk.setBackgroundResource(R.drawable.kuang);
						del.setTextColor(Color.WHITE);
						remind.setTextColor(Color.WHITE);
						buyLine.setBackgroundColor(0xff4c4c4c);
						sellLine.setBackgroundColor(0xff4c4c4c);
						delLine.setBackgroundColor(0xff4c4c4c);
					}

					// The list index is packed into an int with flags. Bit 31 means own list, and
					// bit 28 means already pinned. Example: own-list index 5 that is pinned gives
					// 0x90000005, and masking with 0x0fffffff recovers 5. A browse row keeps its
					// plain index.
					int mark = index; // 记录标记信息
					final SelfStock tag = (SelfStock) selfStockObj;
					if (tag.getSelfType() == 1) {
						remind.setText("加自选");
					} else {
						// 最高位标记为我的自选
						mark |= 0x80000000;
						// A pinned stock offers to unpin and an unpinned one offers to pin; the
						// chosen action is carried in bit 28 of the flags.
						if (tag.getPingTop()) {
							mark |= 0x10000000;
							remind.setText("取消置顶");
						} else if (!tag.getPingTop()) {
							remind.setText("置顶");
						}
					}
					// The popup's single click listener reads the packed flags, so every button
					// knows the list and position without looking the row up again.
					final int flags = mark;
					final View.OnClickListener listener = new View.OnClickListener() {
						public void onClick(View v) {
							SelfStock tag = (SelfStock) selfStockObj;
							if (v.getId() == R.id.del_view) {
								// Deletion goes through a confirmation dialog that decodes the
								// same flags.
								confirmDelete(flags);
								Functions.statisticsUserAction(tag.getCode(), 1406);
							} else if (v.getId() == R.id.move_view) {
								// Only own-list rows get pin and unpin. Browse rows use this
								// button to add the stock to the own list.
								if ((flags & 0x80000000) == 0x80000000) {
									int index = flags & 0x0fffffff;
									if (index >= 0) {
										// Works on a shallow copy. The edited list replaces the
										// stored one through setLocalSelfStockVector only after
										// the stock is moved.
										Vector<SelfStock> list = selfStockManager
												.getSelfStockVectorByShallowCopy();
										SelfStock stock = list.remove(index);
										int i = 0;
										// Both branches put the stock just after the remaining
										// pinned block, because the loop stops at the first null
										// or unpinned entry; only the flag written differs.
										// Example: pinning D in [A*, B*, C, D] removes D, finds i
										// = 2 and gives [A*, B*, D*, C]. Unpinning A* in [A*, B*,
										// C] gives [B*, A, C].
										if ((flags & 0x10000000) == 0x10000000) {
											stock.setPingTop(false);
											for (i = 0; i < list.size(); i++) {
												SelfStock object = list.get(i);
												if (object == null
														|| !object.getPingTop())
													break;
											}
										} else {
											stock.setPingTop(true);
											for (i = 0; i < list.size(); i++) {
												SelfStock object = list.get(i);
												if (object == null
														|| !object.getPingTop())
													break;
											}
										}
										list.insertElementAt(stock, i);
										selfStockManager
												.setLocalSelfStockVector(list);
										// In the alternative self-stock mode the new order is
										// pushed to the server through the 3003 sync right away.
										if (AppConfig.isAltSelfStockMode()) {
											selfStockManager
													.syncSelectedStks3003(1,
															true);
										}
									}
								} else {
									// After adding, the adapter is refreshed and message 0
									// requests quotes at once, so the new row gets prices without
									// waiting for the next poll.
									selfStockManager.addSelfStock(
											tag.getCode(), tag.getName());
									adapter.updateFromSelfStockManager();
									handler.sendEmptyMessage(0);
									Functions.statisticsUserAction(tag.getCode(), 1408);
								}
							} else if (v.getId() == R.id.trade_buy_view) {
								// The last argument of openTradeOrder picks the order side: 0 for
								// buy here and 1 for sell below.
								int tradeType = tag.getType();
								TradeSession.openTradeOrder(getActivity(), tradeType,
										tag.getCode(), null, 0);
								Functions.statisticsUserAction(tag.getCode(), 1404);
							} else if (v.getId() == R.id.trade_sell_view) {
								int tradeType = tag.getType();
								TradeSession.openTradeOrder(getActivity(), tradeType,
										tag.getCode(), null, 1);
								Functions.statisticsUserAction(tag.getCode(), 1405);
							}
							popup.dismiss();
						}
					};

					// The default popup size fits only the delete and pin buttons; the trade
					// buttons widen it to dip250.
					int dip150 = getResources().getDimensionPixelSize(
							R.dimen.dip150);
					int dip50 = getResources().getDimensionPixelSize(
							R.dimen.dip50);

					// Quick trade is turned off for type 0, and for types 1 and 16 when the code's
					// sub-type is 2, 10, 15 or 16; all other stocks get buy and sell buttons.
					int marketId = Functions.getStockSubType(tag.getCode());
					boolean disableBSS = false;
					if (tag.getType() == 0) {
						disableBSS = true;
					} else if (tag.getType() == 1
							&& (marketId == 2 || marketId == 16
									|| marketId == 15 || marketId == 10)) {
						disableBSS = true;
					} else if (tag.getType() == 16
							&& (marketId == 2 || marketId == 16
									|| marketId == 15 || marketId == 10)) {
						disableBSS = true;
					}

					if (disableBSS) {
						// 禁用快捷交易
						tradeBuy.setVisibility(View.GONE);
						tradeSell.setVisibility(View.GONE);
						buyLine.setVisibility(View.GONE);
						sellLine.setVisibility(View.GONE);
					} else {
						tradeBuy.setOnClickListener(listener);
						tradeSell.setOnClickListener(listener);
						dip150 = getResources().getDimensionPixelSize(
								R.dimen.dip250);
						dip50 = getResources().getDimensionPixelSize(
								R.dimen.dip50);
					}

					del.setOnClickListener(listener);
					remind.setOnClickListener(listener);

					// Giving the popup a non-null background, together with outside-touchable and
					// focusable, lets a touch outside or the back key dismiss it.
					popup.setBackgroundDrawable(new BitmapDrawable());
					popup.setWidth(dip150);// 设置显示的菜单的高和宽
					popup.setHeight(dip50);
					popup.setOutsideTouchable(true);
					popup.setFocusable(true);
					popup.setContentView(editsk);
					int[] location = new int[2];
					// The popup is centred horizontally on the row, at x = (rowWidth - popupWidth)
					// / 2, and raised above it by the row height plus half the popup height.
					// Example: a 1080 px row with a 750 px popup gives x = 165.
					view.getLocationOnScreen(location);
					// 设置菜单在listview的适当位置显示
					popup.showAsDropDown(view, (view.getWidth() - dip150) / 2,
							-view.getHeight() - dip50 / 2);
					// The adapter is told about each long press so it can react to the first one.
					adapter.checkFirstLongClick((SelfStock) selfStockObj);
					return true;
				}

				return false;
			}
		});
		// A child click opens the tapped stock. Own-list rows are looked up in the adapter's
		// vector, so the display order is used; browse rows are looked up in the manager's browse
		// vector.
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Object tag = v.getTag();
				if (tag != null && tag instanceof SelfStock) {
					SelfStock stock = (SelfStock) tag;
					dataManager.recordUserAction();
					/** 真正数据为childData */
					List<SelfStock> childList;
					SelfStock childData = null;
					if (stock.getSelfType() == 0) {
						childList = adapter.getSelfStockVector();
					} else {
						childList = selfStockManager.getBrowseStockVector();
					}

					// The position must fall inside the chosen list; otherwise nothing opens, but
					// the click is still consumed.
					if (childList != null && childList.size() > 0
							&& childList.size() > childPosition) {
						childData = childList.get(childPosition);
					}

					if (childData != null) {
						String code = childData.getCode();
						// Codes containing "BI" are plates and open the plate list screen instead
						// of a single stock.
						if (code.contains("BI")) {
							MarketVo marketVo = new MarketVo(childData
									.getName(), false, false, -1);

							Bundle bundle = new Bundle();
							bundle.putString("code", code);
							bundle.putParcelable("market_vo", marketVo);
							Intent intent = new Intent();
							intent.putExtras(bundle);
							intent.setClass(getActivity(),
									PlateListScreen.class);
							startActivity(intent);
						} else {
							// The whole group is converted to StockVo, so the stock screen gets
							// every neighbour and the tapped index, not just the one stock.
							Vector<StockVo> data = new Vector<StockVo>();
							for (int i = 0; i < childList.size(); i++) {
								SelfStock child = childList.get(i);
								StockVo vo = new StockVo(child.getName(), child
										.getCode(), child.getType(), child
										.isLoan(), child.getSelfLatestPrice(),
										child.getSelfGrowthRate(), child
												.getSelfUpDown());
								data.add(vo);
							}
							Bundle bundle = new Bundle();
							bundle.putParcelable("stock_vo", data
									.get(childPosition));
							StockNavigator.openStock(getActivity(), data,
									childPosition, bundle);
						}

					}
				}
				return true;
			}
		});
		// The adapter and the sort menu refer to each other through the fragment, so menu choices
		// come back through setSortMode and refreshSorted.
		adapter.setHolder(listView);
		adapter.setSelfStockSortMenuLayout(sortLayout);
		sortLayout.setOptionalStockHomeFragment(this);

		// 刷新间隔为0时默认3秒
		setAutoRequestPeriod(pollPeriodMillis());

		// Registers for config changes so that onRefreshIntervalChanged can restart push polling;
		// it is removed again in onDestroy.
		DataManager.getInstance().addConfigListener(this);

		// Whenever the network manager reports a state change while this fragment is resumed,
		// polling restarts through onRefreshRequest(true).
		pollCallback = new NetworkManager.LifecycleListener() {
			@Override
			public void onStateChanged() {
				onRefreshRequest(true);
			}
		};
	}

	/**
	 * Added to NetworkManager in onResume and removed in onPause, so it fires only while the
	 * fragment is resumed.
	 */
	private NetworkManager.LifecycleListener pollCallback;

	/**
	 * Turning the device to landscape opens a separate landscape self-stock screen instead of
	 * relaying out this fragment.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			startActivity(new Intent(getActivity(),
					SelfStockLandScapeScreen.class));
		}
	}

	/**
	 * The visible flag mirrors the hidden state, so later request triggers are skipped while the
	 * fragment is hidden.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			visible = false;
		} else {
			visible = true;
		}
		if (visibilityListener != null) {
			if (hidden) {
				visibilityListener.onHidden();
			} else {
				visibilityListener.onShown();
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Unregisters the config listener and stops the ticker before the base teardown, then releases
	 * the visibility listener and drops the host reference.
	 */
	@Override
	public void onDestroy() {
		DataManager.getInstance().removeConfigListener(this);
		stopTopTicker();
		super.onDestroy();
		if (visibilityListener != null) {
			visibilityListener.onRelease();
		}
		settingListener = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-adds the network callback removed in onPause.
		NetworkManager.getInstance().addLifecycleListener(pollCallback);
		lifecycleStage = LifecycleStage.ONRESUME;
		// Rebuilds rows from the manager first, so edits made on other screens show before fresh
		// quotes arrive.
		adapter.updateFromSelfStockManager();
		if (visible) {
			if (handler != null && getActivity() != null
					&& !getActivity().isFinishing()) {
				handler.removeMessages(0);
				// Quotes are requested 200 ms later. The push registration, at 100 ms, goes out
				// first.
				handler.sendEmptyMessageDelayed(0, 200);
			}
			handler.sendEmptyMessageDelayed(2, 100);
			// 判断是都不一致需要重新同步
			if (AppConfig.isAltSelfStockMode()) {
				// When the alternative mode flags the local and server lists as out of step, a
				// re-login is triggered and the current trade account is saved under
				// XC_NEED_SYN_SELFSTOCK. The custom mode skips syncing, and every other mode runs
				// the union sync.
				boolean isNeedSynSelfStock = selfStockManager.getIsNeedSynSelfStock();
				if (isNeedSynSelfStock) {
					ServerConnectionManager.getInstance().retryLogin();
					SettingsStore.getInstance(getActivity()).putYyzString("XC_NEED_SYN_SELFSTOCK", TradeSession.getCurrentAccount());
				}
			} else if (!AppConfig.isCustomSelfStockMode()) {
				DataManager.getInstance().getStockSync().autoSyncSelectedStks_3003_Union();
			}
			startTopTicker();
		}
		if (visibilityListener != null) {
			visibilityListener.onShown();
		}
		// An empty own list shows the "add self stock" prompt in place of the list.
		if (selfStockManager.getSelfStockVectorSize() == 0) {
			refreshView.getHomeView().setRemindAddSelfStockViewVisibility(
					View.VISIBLE);
		} else {
			refreshView.getHomeView().setRemindAddSelfStockViewVisibility(
					View.GONE);
		}
	}

	/**
	 * Writes the in-memory self stock list to the database each time the fragment stops.
	 */
	@Override
	public void onStop() {
		lifecycleStage = LifecycleStage.ONSTOP;
		if (selfStockManager != null) {
			selfStockManager.synchronizeSelfStockToDB();
		}
		super.onStop();
	}

	/**
	 * Stops everything onResume started: it removes the network callback, cancels the 2978 push
	 * and its poll chain, stops the ticker and forces portrait.
	 */
	@Override
	public void onPause() {
		lifecycleStage = LifecycleStage.ONPAUSE;
		setOrientationLocked(false);
		NetworkManager.getInstance().removeLifecycleListener(pollCallback);
		sendCancelRegister();
		stopTopTicker();
		super.onPause();
		if (visibilityListener != null) {
			visibilityListener.onHidden();
		}
	}

	/**
	 * Page-level counterpart of onPause, used when the host switches away without pausing the
	 * fragment.
	 */
	@Override
	public void onPageHidden() {
		setOrientationLocked(false);
		sendCancelRegister();
		stopTopTicker();
		super.onPageHidden();
	}

	/**
	 * Page-level counterpart of onResume. It starts the quote request after 200 ms and push
	 * polling after 500 ms, and it also checks adapter and handler for null, since it can run
	 * through refreshData.
	 */
	@Override
	public void onPageVisible() {
		setOrientationLocked(true);
		if (selfStockManager.getSelfStockVectorSize() == 0) {
			refreshView.getHomeView().setRemindAddSelfStockViewVisibility(
					View.VISIBLE);
		} else {
			refreshView.getHomeView().setRemindAddSelfStockViewVisibility(
					View.GONE);
		}
		if (adapter != null) {
			adapter.updateFromSelfStockManager();
		}

		if (handler != null) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, 200);
			}
			// Only message 2 is posted outside the activity check, so push polling restarts even
			// while the activity is finishing.
			handler.sendEmptyMessageDelayed(2, 500);
		}

		startTopTicker();
		super.onPageVisible();
		// 判断是都不一致需要重新同步
		if (AppConfig.isAltSelfStockMode()) {
			boolean isNeedSynSelfStock = selfStockManager.getIsNeedSynSelfStock();
			if (isNeedSynSelfStock) {
				ServerConnectionManager.getInstance().retryLogin();
				SettingsStore.getInstance(getActivity()).putYyzString("XC_NEED_SYN_SELFSTOCK", TradeSession.getCurrentAccount());
			}
		} else if (!AppConfig.isCustomSelfStockMode()) {
		   DataManager.getInstance().getStockSync().autoSyncSelectedStks_3003_Union();
		}
	}

	/**
	 * An explicit refresh from the host runs the full page-visible start-up.
	 */
	@Override
	public void refreshData() {
		onPageVisible();
	}

	/**
	 * Stops live pushes. Removing pending message 2 ends the poll chain, and a 2978 packet holding
	 * only a zero byte is then sent as a one-off, not kept alive.
	 */
	private void sendCancelRegister() {
		// 解除2978推送注册
		if (handler != null) {
			handler.removeMessages(2);
		}
		PacketWriter pw = new PacketWriter(2978);
		pw.setText("自选解除注册2978");
		pw.writeByte(0);
		PacketRequest pr = new PacketRequest(pw);
		pr.setMode(PacketRequest.RequestMode.NO_SCREEN);
		pr.setKeepAlive(false);
		NetworkManager.getInstance().sendRequest(pr);
		// Clears the push request stored in ActivityTracker so it is no longer held there.
		ActivityTracker.getInstance().clearPushRequest();
	}

	/**
	 * Called on each message-2 tick. It re-subscribes to pushes for the codes the adapter reports
	 * and skips the send when that list is empty.
	 */
	private void pushRefreshStock() {
		if (adapter != null) {
			Vector<String> stockCodes = adapter.getRefreshStock();
			if (stockCodes.size() > 0) {
				PacketWriter pw = new PacketWriter(2978);
				pw.writeByte(0x2);
				pw.writeInt(88070);
				pw.writeInt(88070);
				pw.writeStringVector(stockCodes);
				pw.setText("2978-自选-个股推送-" + stockCodes);
				// The first call creates and registers the request; later calls only replace its
				// packet, so one listener serves every round.
				if (pushRequest == null) {
					pushRequest = new PacketRequest(pw);
					registRequestListener(pushRequest);
				} else {
					pushRequest.replacePacket(pw);
				}
				pushRequest.setMode(PacketRequest.RequestMode.NO_SCREEN);
				// The current push request is recorded in ActivityTracker; sendCancelRegister
				// clears it.
				ActivityTracker.getInstance().setPushRequest(pushRequest);
				sendRequest(pushRequest);
			}
		}
	}

	/**
	 * 请求我的自选（每包50只）和最新浏览的行情数据
	 */
	private void requestSelfStockData() {
		// Own-list codes go in packets of 50 under sub-function 0x6b, and browse codes
		// getBrowseStockCodeVector(0, 4) go in one 0x6a packet. All of them are sent as one
		// auto-repeating request.
		if (adapter != null) {
			Vector<String> brCodes = selfStockManager.getBrowseStockCodeVector(
					0, 4);
			int size = selfStockManager.getSelfStockVectorSize();
			// With no own stocks and no browse codes, the auto request is cleared by passing null
			// and nothing is sent.
			if (size <= 0 && (brCodes == null || brCodes.size() <= 0)) {
				selfStockRequest = null;
				setAutoRequest(selfStockRequest);
			} else {
				List<PacketWriter> packetList = new ArrayList<PacketWriter>();
				if (size > 0) {
					int index = 0;
					// A do-while is safe here because size > 0 was checked. Example: 120 stocks
					// give three packets starting at index 0, 50 and 100, and the loop stops at
					// 150.
					do {
						PacketWriter pw = new PacketWriter(2990);
						pw.writeShort(0x6b);
						pw.writeInt(536904185);
						pw.writeStringVector(selfStockManager.getSelfStockCodeVector(
								index, index + 50 - 1));
						pw.setText("2955-107-自选-我的自选-index=" + index + " total="
								+ size);
						packetList.add(pw);
						index += 50;
					} while (index < size);
				}

				if (brCodes != null && brCodes.size() > 0) {
					PacketWriter pw = new PacketWriter(2990);
					pw.writeShort(0x6a);
					pw.writeInt(536904185);
					pw.writeStringVector(brCodes);
					pw.setText("2955-106-自选-最新浏览-" + brCodes);
					packetList.add(pw);
				}
				// A new request object is built on every call and set as the auto request, so it
				// replaces the previous batch's membership.
				selfStockRequest = new PacketRequest();
				selfStockRequest.setTag("2955--自选--自动包 NioRequest");
				selfStockRequest
						.setMode(PacketRequest.RequestMode.BEFRORE_LOGIN);
				registRequestListener(selfStockRequest);
				selfStockRequest.setPacketList(packetList);
				setAutoRequest(selfStockRequest);
				sendRequest(selfStockRequest);
				// Records when this request was sent.
				markRequestTime();
			}
		}
	}

	/**
	 * Always stops the header spinner, but completes the pull-to-refresh animation only when the
	 * refresh was started by a pull, and then clears that state.
	 */
	private void finishRefresh(boolean success) {
		if (header != null) {
			header.stopRefreshing();
		}
		if (pullRefreshing) {
			if (refreshView != null) {
				refreshView.completeRefresh(success);
			}
			pullRefreshing = false;
		}
	}

	@Override
	public void handleResponse(Request2 request, Response2 response) {
		// Responses that arrive after detach, or that are not packet responses, are ignored.
		if (getActivity() == null || response == null
				|| !(response instanceof PacketResponse)) {
			return;
		}
		PacketResponse pr = (PacketResponse) response;
		final PacketResponse.Packet packet = pr.getPacket();
		if (packet == null) {
			return;
		}
		// A 2990 reply ends any pull refresh as a success, even when its data is empty.
		if (packet.type == 2990) {
			finishRefresh(true);
			byte[] data = packet.data;
			if (data != null) {
				PacketReader reader = new PacketReader(data);
				// Header layout: sub-function (short), decode version (int), one skipped short,
				// then the record count (short). Each record is decoded with that version.
				int subFuncId = reader.readShort(); // 子功能号
				int version = reader.readInt();
				reader.readShort();
				int size = reader.readShort();

				if (subFuncId == 0x6b) {
					// 自选 行情数据
					if (ServerConnectionManager.getInstance().isDebuggable()) {
						Functions
								.log("selfstock", "自选 我的自选-处理返回的2955_107 hashCode=" + this);
					}
					for (int i = 0; i < size; i++) {
						SelfStock temp = new SelfStock();
						temp.decode(reader, version);
						selfStockManager.updateSelfStock(temp);
						if (topLayout != null) {
							topLayout.updateStock(temp);
						}
					}
				} else if (subFuncId == 0x6a) {
					// 自选 最新浏览返回数据
					if (ServerConnectionManager.getInstance().isDebuggable()) {
						Functions
								.log("selfstock", "自选 最新浏览-处理返回的2955_106");
					}
					for (int i = 0; i < size; i++) {
						SelfStock temp = new SelfStock();
						temp.decode(reader, version);
						selfStockManager.updateBrowseStock(temp);
						if (topLayout != null) {
							topLayout.updateStock(temp);
						}
					}
					// After browse quotes arrive, browse entries the manager treats as invalid are
					// removed.
					selfStockManager.deleteInvalidBrowserStock();
				}
				// Runs for either sub-function, once all records are in the manager.
				adapter.updateFromSelfStockManager(); // 更新自选股数据
				reader.close();
			}
		} else if (packet.type == 2978) {
			if (ServerConnectionManager.getInstance().isDebuggable()) {
				Functions.log("selfstock", "自选 处理返回的2978 hashCode=" + this);
			}
			// A push that arrives after the page has stopped (ONSTOP or ONDESTORY) triggers a
			// cancel, so the server stops sending; the packet is still applied.
			if (lifecycleStage != null
					&& lifecycleStage.getValue() > LifecycleStage.ONPAUSE.getValue()) {
				// 页面已停止时解除2978注册
				sendCancelRegister();
			}

			byte[] data = packet.data;
			if (data != null) {
				PacketReader pr2 = new PacketReader(data);
				// Only pushes whose first int is 88070, the id written in pushRefreshStock, are
				// decoded. After one skipped short and a count, each entry is a code, market and
				// type bytes, a status short and six ints.
				if (pr2.readInt() == 88070) {
					pr2.readShort();
					int len = pr2.readShort();
					for (int i = 0; i < len; i++) {
						String code = pr2.readString();
						int market = pr2.readByte();
						int type = pr2.readByte();
						int status = pr2.readShort();
						int defPrice = pr2.readInt();
						int nUpDown = pr2.readInt();
						int price = pr2.readInt();
						int pe = pr2.readInt();
						int profit = pr2.readInt();
						if (topLayout != null) {
							topLayout.updatePush(code, market, type, status, defPrice,
									nUpDown, price, pe, profit);
						}
						// 处理自选和浏览中的个股信息
						boolean exist = selfStockManager.updateSelfStock(code,
								market, type, status, price, pe, profit);
						// Each push updates the own-list entry if one exists; otherwise it is
						// applied to the browse list.
						if (!exist)
							selfStockManager.updateBrowseStock(code, market,
									type, status, price, pe, profit);

					}
					pr2.close();
					// New prices can change the order, so the list is re-sorted only when a sort
					// mode is active and the push had entries; otherwise it is just redrawn.
					if (len > 0 && adapter != null
							&& adapter.getSortMode() != SortMode.SORT_MODE_NONE) {
						adapter.requestSort();
					}
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * A failed request ends the refresh as unsuccessful; the toast appears only in debuggable
	 * builds while the fragment is visible.
	 */
	@Override
	public void netException(Request2 request, Exception exception) {
		finishRefresh(false);
		if (isVisible() && ServerConnectionManager.getInstance().isDebuggable()) {
			showToast(R.string.request_data_exception);
		}
	}

	@Override
	public void handleTimeout(Request2 request) {
		finishRefresh(false);
		if (isVisible() && ServerConnectionManager.getInstance().isDebuggable()) {
			showToast(R.string.request_data_timeout);
		}
		// A timed-out packet request is retried at once through message 0, but only while resumed
		// and visible, so stopped or hidden pages do not retry.
		if (lifecycleStage != null
				&& lifecycleStage.getValue() == LifecycleStage.ONRESUME.getValue()
				&& handler != null && isVisible() && visible
				&& (request instanceof PacketRequest)) {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * A pull sets pullRefreshing so the matching response can close the pull animation, then asks
	 * for quotes after 200 ms.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<HomeView> refreshView) {
		pullRefreshing = true;
		if (handler != null && getActivity() != null
				&& !getActivity().isFinishing()) {
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 200);
		}
	}

	/**
	 * Switches between the black and white themes. It stores the choice, updates the global theme,
	 * repaints this fragment and then asks the host to repaint.
	 */
	private void toggleLookFace() {
		DatabaseManager db = DatabaseManager.getInstance();
		if (screenState == ScreenState.BLACK) {
			ServerConnectionManager.getInstance().setColorTheme(ScreenState.WHITE);
			// The face is stored as 1 for white and 0 for black, and is written before the theme
			// is repainted.
			db.putInt("dzh_look_face", 1);
			db.close();
			screenState = ScreenState.WHITE;
		} else {
			ServerConnectionManager.getInstance().setColorTheme(ScreenState.BLACK);
			db.putInt("dzh_look_face", 0);
			db.close();
			screenState = ScreenState.BLACK;
		}
		// setCurrentScreen also sets screenState, so the value assigned above and the one applied
		// there match.
		updateCurrentScreen();
		setCurrentScreen(screenState);
		if (settingListener != null) {
			settingListener.refreshTheme();
		}
	}

	@Override
	public boolean onHeaderButtonClick(View item) {
		// Each header item's tag must be an Integer. Tag 0 selects the first tab of the host,
		// which must be a MainScreen, and tag 3 opens search. Tag 2 toggles the theme but still
		// returns false, as do unknown tags.
		int tag = (Integer) item.getTag();
		switch (tag) {
		case 0:
			((MainScreen) getActivity()).selectTab(0);
			return true;
		case 2:
			toggleLookFace();
			break;
		case 3:
			startActivity(new Intent(getActivity(), SearchStockScreen.class));
			Functions.statisticsUserAction("", 1178);
			return true;
		}
		return false;
	}

	public void loadMore() {
		header.setMoreRefresh(true);
		handler.sendEmptyMessage(1);
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	/**
	 * The header style depends on a boolean resource; only the change-look style gets the
	 * look-face icon. A search icon is always placed on the right.
	 */
	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		if (getResources().getBoolean(R.bool.header_ChangeLook)) {
			config.style = 10340;
			config.lookFaceIcon = context.getResources().getDrawable(
					R.drawable.header_skin_bg_black);
		} else {
			config.style = 8292;
		}
		config.title = "自选";
		config.rightIcon = context.getResources().getDrawable(
				R.drawable.icon_search);
		config.listener = this;
	}

	/**
	 * Has no effect under market flag 8606 or when detached. true sets
	 * SCREEN_ORIENTATION_UNSPECIFIED, and false forces portrait.
	 */
	private void setOrientationLocked(boolean locked) {
		if (getActivity() != null
				&& AppConfig.getMarketFlag() != 8606) {
			if (locked) {
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			} else {
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

	/**
	 * Starts the top strip's ticker if its view exists.
	 */
	private void startTopTicker() {
		if (topLayout != null) {
			topLayout.start();
		}
	}

	private void stopTopTicker() {
		if (topLayout != null) {
			topLayout.stop();
		}
	}

	/**
	 * 删除股票
	 * 
	 * @param position
	 */
	private void confirmDelete(final int position) {
		// The position argument uses the packed flags from the long-press menu. The high bit
		// selects the own list and picks the prompt text through getDeleteTip.
		showDialog(getString(R.string.confirm_tips), getDeleteTip(position),
				getString(R.string.confirm),
				getString(R.string.cancel), new CommonDialog.DialogListener() {
					@Override
					public void onListener() {
						// Own-list indices are masked with 0x0fffffff to drop the pin bit.
						// Example: 0x90000005 deletes own entry 5, and a plain 3 deletes browse
						// entry 3. Both branches then rebuild rows and re-request quotes.
						if ((position & 0x80000000) == 0x80000000) {
							final int index = position & 0x0fffffff;
							selfStockManager.removeSelfStockByIndex(index);
							adapter.updateFromSelfStockManager();
							handler.sendEmptyMessage(0);
						} else {
							selfStockManager.removeBrowseStockByIndex(position);
							adapter.updateFromSelfStockManager();
							handler.sendEmptyMessage(0);
						}
					}
				}, null, null);
	}

	/**
	 * Bit 31 of the packed position chooses the own-list delete message; otherwise the browse-list
	 * message is used.
	 */
	@Override
	public String getDeleteTip(int position) {
		if ((position & 0x80000000) == 0x80000000) {
			return this.getResources().getString(R.string.delete_minestock);
		} else {
			return this.getResources().getString(R.string.delete_browsestock);
		}
	}

	/**
	 * Dialog-listener path: this masks with 0x7fffffff, and only the own-list branch refreshes the
	 * adapter and re-requests quotes.
	 */
	@Override
	public void onDeleteConfirm(int position) {
		if ((position & 0x80000000) == 0x80000000) {
			selfStockManager.removeSelfStockByIndex(position & 0x7fffffff);
			adapter.updateFromSelfStockManager();
			handler.sendEmptyMessage(0);
		} else {
			selfStockManager.removeBrowseStockByIndex(position);
		}
	}

	@Override
	public void onDeleteCancel(int position) {
	}

	@Override
	public void onConfigChanged() {
	}

	/**
	 * Returns early while detached or when no theme is given. Otherwise it passes the theme to the
	 * refresh view, adapter and header, then sets the matching background colours and screenState.
	 */
	@Override
	public void setCurrentScreen(ScreenState theme) {
		super.setCurrentScreen(theme);
		if (getActivity() == null || theme == null) {
			return;
		}
		refreshView.changeTheme(theme);
		adapter.changeLookFace(theme);
		header.refresh();
		switch (theme) {
		case BLACK:
			screenState = ScreenState.BLACK;
			rootView.setBackgroundColor(getResources().getColor(
					R.color.theme_black_market_bg));
			refreshView.setBackgroundColor(getResources().getColor(
					R.color.theme_black_self_stock_bg));
			listView.setBackgroundColor(getResources().getColor(
					R.color.theme_black_self_stock_bg));
			break;
		case WHITE:
			screenState = ScreenState.WHITE;
			rootView.setBackgroundColor(getResources().getColor(
					R.color.theme_white_market_bg));
			refreshView.setBackgroundColor(getResources().getColor(
					R.color.theme_white_self_stock_bg));
			listView.setBackgroundColor(getResources().getColor(
					R.color.theme_white_self_stock_bg));
			break;
		default:
			break;
		}
	}

	/**
	 * Called by the sort menu; it does nothing until the adapter exists.
	 */
	public void setSortMode(SortMode mode) {
		if (adapter != null)
			adapter.setSortMode(mode);
	}

	/** Re-sorts and redraws the list after the sort menu changed the mode. */
	public void refreshSorted() {
		// Applies the current mode and redraws; push responses use the same call when sorting is
		// active.
		if (adapter != null)
			adapter.requestSort();
	}

	/**
	 * Falls back to no sorting and to type 0 before onActivityCreated has created the adapter.
	 */
	public SortMode getSortMode() {
		return adapter != null ? adapter.getSortMode() : SortMode.SORT_MODE_NONE;
	}

	public int getType() {
		return adapter != null ? adapter.getType() : 0;
	}

	/**
	 * Posting message 2 at once pushes right away. The handler then drops the pending tick and
	 * reschedules using the new interval.
	 */
	@Override
	public void onRefreshIntervalChanged() {
		handler.sendEmptyMessage(2);
	}

	/**
	 * Index boards that carry a tag are ignored. An untagged board opens the stock it shows, after
	 * logging which board was tapped.
	 */
	@Override
	public void onClick(View v) {
		if (v instanceof IndexBoard) {
			IndexBoard indexBoard = (IndexBoard) v;
			// A board that has a tag only returns here, before any stock is opened or logged.
			if (indexBoard.getTag() != null) {
				return;
			}
			if (v.getId() == R.id.home_left_index) {
				Functions.statisticsUserAction("", 1244);
			} else if (v.getId() == R.id.home_right_index) {
				Functions.statisticsUserAction("", 1245);
			}
			SelfStock info = indexBoard.getSelfStock();
			if (info != null) {
				StockVo vo = new StockVo(info.getName(), info.getCode(),
						info.getType(), info.isLoan());
				Bundle bundle = new Bundle();
				bundle.putParcelable("stock_vo", vo);
				StockNavigator.openStock(getActivity(), vo, bundle);
			}
		} else if (v.getId() == R.id.nullView
				|| v.getId() == R.id.homeview_remindaddselfstock_layout) {
			startActivity(new Intent(getActivity(), SearchStockScreen.class));
		} else if (v.getId() == R.id.self_stock_edit_view) {
			startActivity(new Intent(getActivity(), SelfStockEditScreen.class));
		} else if (v.getId() == R.id.self_news_btn) {
			Intent intent = new Intent(getActivity(), MoreNewsListScreen.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", "1");
			bundle.putInt("type", 2);
			bundle.putString("name", getResources().getString(
					R.string.stock_self_news));
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v.getId() == R.id.search_button) {
			startActivity(new Intent(getActivity(), SearchStockScreen.class));
			Functions.statisticsUserAction("", 1178);
		}
	}

	/**
	 * Runs only for a refresh request while both the framework and the visible flag report the
	 * fragment as shown, and then restarts the push chain after 3 seconds.
	 */
	@Override
	public void onRefreshRequest(boolean refresh) {
		if (refresh && isVisible() && visible) {
			handler.sendEmptyMessage(1);
			handler.sendEmptyMessageDelayed(2, 3000);
		}
	}
}
