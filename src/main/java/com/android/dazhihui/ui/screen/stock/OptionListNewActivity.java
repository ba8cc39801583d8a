/*
 * Shows the option chains of one underlying stock: a quote strip for the stock on top and an
 * expandable list below, with one group per option id. Opening, each resume and each header
 * refresh send a 2939+2940 quote request and a 3203 request; the 3203 reply fills itemIds and the
 * list's groups. That reply then asks for the first group's 3202 detail and arms refreshHandler,
 * which re-requests the 3202 detail of every id each refreshInterval using the shared sortType,
 * sortOrder and sortDirection. The 2940 price is formatted with preClosePrice and priceDigits
 * taken from the 2939 reply, so the two replies depend on each other. Each 3202 reply carries its
 * option id as user data and replaces that group's rows.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.OptionSettings;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.PacketWriter;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.model.stock.Stock3202Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.OptionListView;
import com.android.dazhihui.ui.widget.OptionSetting;
import com.android.dazhihui.util.NumberFormatter;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

public class OptionListNewActivity extends BaseActivity implements
		View.OnClickListener, DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {

	/**
	 * Called by the list on a child row tap; a true isRengou makes the listener below open the
	 * row's buy-side code and name, false the sell-side ones.
	 */
	public interface ChildClickListener {
		void onChildClick(int groupId, int position, boolean isRengou);
	}

	/**
	 * Receives the tapped column header, whose title and sortState are mapped onto the three sort
	 * fields.
	 */
	public interface HeaderChildClickListener {
		void onHeaderChildClick(OptionListView.HeaderItem headerItem);
	}

	/**
	 * Each request field is overwritten on every send; replies are routed by packet type and user
	 * data, not by comparing against these fields.
	 */
	private PacketRequest quoteRequest;
	private PacketRequest optionIdsRequest;
	private PacketRequest optionDetailRequest;
	private DzhHeader header;
	private String stockCode;
	private String stockName;
	private int refreshInterval;
	private View rootView;
	/**
	 * Filled from the 2939 reply and passed as the second argument to formatPrice and formatChange
	 * when a 2940 price arrives.
	 */
	private int preClosePrice;
	/**
	 * Chosen in the 2939 reply and used for change rate, change and price color; it stays 0 until
	 * that reply arrives.
	 */
	private int priceDigits;
	/**
	 * Last price from a 2940 reply; applyTheme also reads it to recolor the price views when the
	 * theme changes.
	 */
	private int latestPrice;
	private View middleLayout;
	private TextView stockNameView;
	private TextView stockCodeView;
	private TextView currentPriceView;
	private TextView raiseDownPointView;
	private TextView raiseDownPercentageView;
	private ImageView headerIcon;
	private LinearLayout bottomBsLayout;
	private ImageView settingButton;

	// 期权
	private int sortType;
	/**
	 * Together with sortType, these values are written as three bytes into every 3202 request. The
	 * defaults 1/1/0 are restored by resetSortDefaults.
	 */
	private int sortOrder;
	private int sortDirection;
	private OptionListView optionListView;
	private ExpandableListView.OnGroupClickListener groupClickListener;
	private ChildClickListener childClickListener;
	private HeaderChildClickListener headerChildClickListener;
	/**
	 * Null until the first 3203 reply arrives. Its index equals the group position, so group
	 * clicks and refresh ticks look ids up by position; the null checks below skip work before
	 * then.
	 */
	List<Integer> itemIds;

	public OptionListNewActivity() {
		super();
		header = null;
		sortType = 1;
		sortOrder = 1;
		sortDirection = 0;
	}

	@Override
	public void init(Bundle bundle) {
		setContentView(R.layout.option_new_list_fragment);
		rootView = findViewById(R.id.root_view);
		header = (DzhHeader) findViewById(R.id.title_layout);
		header.setOnHeaderButtonClickListener(this);
		middleLayout = findViewById(R.id.middle_layout);
		settingButton = (ImageView) findViewById(R.id.setting);
		settingButton.setOnClickListener(this);
		middleLayout.setOnClickListener(this);
		stockNameView = (TextView) findViewById(R.id.stock_name_view);
		stockCodeView = (TextView) findViewById(R.id.stock_code_view);
		currentPriceView = (TextView) findViewById(R.id.current_price_view);
		raiseDownPointView = (TextView) findViewById(R.id.raise_down_point_view);
		raiseDownPercentageView = (TextView) findViewById(R.id.raise_down_percentage);
		headerIcon = (ImageView) findViewById(R.id.header_iv);
		bottomBsLayout = (LinearLayout) findViewById(R.id.bottom_bs_layout);
		// stockCode and stockName come from the stock_vo parcel when present, otherwise from the
		// code and name strings. Without extras, both stay null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			StockVo stockvo = extras.getParcelable("stock_vo");
			if (stockvo != null) {
				stockCode = stockvo.getCode();
				stockName = stockvo.getName();
				stockvo.getType();
			} else {
				stockCode = extras.getString("code");
				stockName = extras.getString("name");
				extras.getInt("type");
			}
			extras.getInt("option_type");
		}
		header.setup(this, this);
		optionListView = (OptionListView) findViewById(R.id.option_list_table);
		groupClickListener = new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Only a collapsed group, which is about to open, triggers a detail request.
				// Returning false leaves the expand and collapse to the list itself.
				if (!optionListView.getmListView().isGroupExpanded(
						groupPosition)) {
					// 执行异步请求
					requestOptionDetail(itemIds.get(groupPosition), sortType,
							sortOrder, sortDirection);
					// Removing before re-posting keeps a single pending tick, so the next full
					// refresh comes one interval after the tap instead of piling up timers.
					refreshHandler.removeMessages(222);
					refreshHandler.sendEmptyMessageDelayed(222, refreshInterval);
				}
				return false;
			}
		};
		optionListView.setOnGroupClickListener(groupClickListener);

		childClickListener = new ChildClickListener() {
			@Override
			public void onChildClick(int groupId, int position, boolean flag) {
				// Rows are indexed by group and then by position; the row's type goes into the
				// StockVo so the stock screen knows what kind of security it opens.
				int type = optionListView.getChList().get(groupId).get(position).type;
				String code;
				String name;
				if (flag) {
					code = optionListView.getChList().get(groupId)
							.get(position).code_buy;
					name = optionListView.getChList().get(groupId)
							.get(position).name_buy;
				} else {
					code = optionListView.getChList().get(groupId)
							.get(position).code_sell;
					name = optionListView.getChList().get(groupId)
							.get(position).name_sell;
				}
				Bundle bundle = new Bundle();
				bundle.putString("code", code);
				bundle.putString("name", name);
				StockVo stockVo = new StockVo(name, code, type, false);
				StockNavigator.openStock(OptionListNewActivity.this, stockVo, bundle);
			}
		};
		optionListView.setOnChrildClickListener(childClickListener);

		headerChildClickListener = new HeaderChildClickListener() {
			@Override
			public void onHeaderChildClick(OptionListView.HeaderItem headerItem) {
				// A title that matches none of these, or a null header, keeps the previous
				// sortType. For example, tapping 成交量 with sortState 4 gives sortType 8, sortOrder
				// 1, sortDirection 1.
				if (headerItem != null && headerItem.title.equals("最新价")) {
					sortType = 2;
				} else if (headerItem != null
						&& headerItem.title.equals("涨跌幅%")) {
					sortType = 3;
				} else if (headerItem != null
						&& headerItem.title.equals("历史波动率")) {
					sortType = 5;
				} else if (headerItem != null
						&& headerItem.title.equals("隐波率")) {
					sortType = 6;
				} else if (headerItem != null
						&& headerItem.title.equals("持仓量")) {
					sortType = 7;
				} else if (headerItem != null
						&& headerItem.title.equals("成交量")) {
					sortType = 8;
				} else if (headerItem != null
						&& headerItem.title.equals("成交额")) {
					sortType = 9;
				}

				// sortState 1 to 4 map to the (order, direction) pairs (0,0), (1,0), (0,1) and
				// (1,1); any other state keeps the previous pair.
				if (headerItem != null) {
					if (headerItem.sortState == 1) {
						sortOrder = 0;
						sortDirection = 0;
					} else if (headerItem.sortState == 2) {
						sortOrder = 1;
						sortDirection = 0;
					} else if (headerItem.sortState == 3) {
						sortOrder = 0;
						sortDirection = 1;
					} else if (headerItem.sortState == 4) {
						sortOrder = 1;
						sortDirection = 1;
					}
				}
				// 执行异步请求
				if (itemIds != null) {
					// An immediate tick re-requests every group with the new sort and restarts the
					// periodic cycle; nothing is sent before the ids are known.
					refreshHandler.removeMessages(222);
					refreshHandler.sendEmptyMessage(222);
				}
			}
		};
		optionListView.setmOnHeaderChrildClickListener(headerChildClickListener);

		// 加载显示的指标
		loadOptionList();
		// The configured interval is in seconds and converted to milliseconds, and 0 falls back to
		// 5000 ms. This must run before requestQuote, which uses it as the auto-request period.
		refreshInterval = AppConfig.getInstance()
				.getRefreshInterval() * 1000;
		if (refreshInterval == 0)
			refreshInterval = 5000;
		requestQuote();
		requestOptionIds();
		applyTheme(screenState);
	}

	/**
	 * Builds one HeaderItem per entry of getAllOptions. Clickability comes from the flag at the
	 * same index, so the flag array must be at least as long. visible is set to true only when the
	 * title also appears in the show list. For example, a column missing from the user's show list
	 * keeps HeaderItem's default visibility.
	 */
	public void loadOptionList() {
		String[] allArray = OptionSettings.getInstance().getAllOptions();
		Boolean[] boolArray = OptionSettings.getInstance().getDefaultFlags();
		List<String> showList = OptionSettings.getInstance().getShowOptions();
		List<OptionListView.HeaderItem> headerItemList = new ArrayList<OptionListView.HeaderItem>();
		OptionListView.HeaderItem item = null;
		for (int i = 0; i < allArray.length; i++) {
			item = new OptionListView.HeaderItem();
			item.title = allArray[i];
			item.clickable = boolArray[i];
			for (int j = 0; j < showList.size(); j++) {
				if (item.title.equals(showList.get(j))) {
					item.visible = true;
					break;
				}
			}
			headerItemList.add(item);
		}
		optionListView.setmHeader(headerItemList);
		optionListView.refreshLayout();
	}

	/**
	 * The 3203 reply triggered here rebuilds itemIds and the groups, then re-arms the detail
	 * timer.
	 */
	private void refreshAll() {
		requestQuote();
		requestOptionIds();
		showProgress();
	}

	public void showProgress() {
		if (header != null) {
			header.startRefreshing();
		}
	}

	public void hideProgress() {
		if (header != null) {
			header.stopRefreshing();
		}
	}

	/**
	 * One request carries both the 2939 and the 2940 packet for stockCode. Registering it as the
	 * auto request with period refreshInterval lets the base class resend it, which keeps the
	 * quote strip current without refreshHandler.
	 */
	private void requestQuote() {
		PacketWriter packetWriter = new PacketWriter(2939);
		packetWriter.writeString(stockCode);
		PacketWriter packetWriter2 = new PacketWriter(2940);
		packetWriter2.writeString(stockCode);
		quoteRequest = new PacketRequest(new PacketWriter[] { packetWriter,
				packetWriter2 });
		quoteRequest
				.setTag("OptionListNewActivity PROTOCOL_2939、PROTOCOL_2940");
		registRequestListener(quoteRequest);
		setAutoRequest(quoteRequest);
		sendRequest(quoteRequest);
		this
				.setAutoRequestPeriod(refreshInterval);
		showProgress();
	}

	/**
	 * The 3203 reply lists the option ids; handleResponse turns them into groups.
	 */
	private void requestOptionIds() {
		PacketWriter packetWriter = new PacketWriter(3203);
		packetWriter.writeString(stockCode);
		optionIdsRequest = new PacketRequest(new PacketWriter[] { packetWriter });
		optionIdsRequest.setTag("OptionListNewActivity PROTOCOL_3203");
		registRequestListener(optionIdsRequest);
		sendRequest(optionIdsRequest);
		showProgress();
	}

	/**
	 * The packet holds the stock code, the option id, a fixed int, the three sort values as bytes
	 * and then two shorts (0 and 50). The option id is stored as user data so the 3202 reply can
	 * be matched to its group.
	 */
	private void requestOptionDetail(int optionId, int sort, int order,
			int orderType) {
		PacketWriter packetWriter = new PacketWriter(3202);
		packetWriter.writeString(stockCode);
		packetWriter.writeInt(optionId);
		packetWriter.writeInt(-1206876713);
		packetWriter.writeByte(sort);
		packetWriter.writeByte(order);
		packetWriter.writeByte(orderType);
		packetWriter.writeShort(0);
		packetWriter.writeShort(50);
		optionDetailRequest = new PacketRequest(new PacketWriter[] { packetWriter });
		optionDetailRequest.setUserData(optionId);
		registRequestListener(optionDetailRequest);
		sendRequest(optionDetailRequest);
		showProgress();
	}

	@Override
	public void handleResponse(Request2 request2, Response2 response2) {
		PacketResponse responseData = (PacketResponse) response2;
		// The spinner stops on any non-null response, even while other requests sent together with
		// it are still pending.
		if (responseData != null) {
			hideProgress();
			PacketResponse.Packet returnData = responseData.getPacket();
			if (returnData != null) {
				if (returnData.type == 2939) {
					byte[] data = returnData.data;
					if (data != null) {
						try {
							PacketReader packetReader = new PacketReader(data);
							String pStockCode = packetReader.readString();
							String pStockName = packetReader.readString();
							// A reply for another code is dropped before any view changes, so a
							// stale reply cannot overwrite this stock's strip.
							if (!pStockCode.equals(stockCode)) {
								packetReader.close();
								return;
							}
							stockCode = pStockCode;
							stockName = pStockName;
							// The title is taken from the reply only while the header title is
							// still empty. A BUNDLE_OPTION_TITLE or an earlier name therefore
							// stays.
							if (TextUtils.isEmpty(header.getTitleObj().title)) {
								header.getTitleObj().title = stockName;
								header.setTitle(stockName);
							}
							stockNameView.setText(stockName);
							// An exchange prefix is stripped for display, for example SH123456 is
							// shown as 123456. Other codes are shown unchanged.
							if (stockCode.startsWith("SH")
									|| stockCode.startsWith("SZ")) {
								stockCodeView.setText(stockCode.substring(2));
							} else {
								stockCodeView.setText(stockCode);
							}
							// Fields must be read in wire order; the values that are discarded are
							// read only to move the reader to the next field.
							int type = packetReader.readByte();
							preClosePrice = packetReader.readByte();
							packetReader.readShort();
							int isPriceDigits = packetReader.readInt();
							packetReader.readInt();
							packetReader.readInt();
							NumberFormatter.decodeAmount(packetReader.readInt());
							int isPriceDigits2 = packetReader.readInt();
							packetReader.close();
							// For types 7, 8 and 17, the later digits field wins unless it is 0;
							// all other types use the first one.
							if (type == 7 || type == 8 || type == 17) {
								if (isPriceDigits2 != 0) {
									priceDigits = isPriceDigits2;
								} else {
									priceDigits = isPriceDigits;
								}
							} else {
								priceDigits = isPriceDigits;
							}
					}catch (Exception e1) {
						e1.printStackTrace();
					}
					}
				} else if (returnData.type == 2940) {// 行情
					byte[] data = returnData.data;
					if (data != null) {
						try {
							PacketReader packetReader = new PacketReader(data);
							// Only the int after the leading byte is used; the remaining ints are
							// read and discarded.
							packetReader.readByte();
							int price = packetReader.readInt();
							packetReader.readInt();
							packetReader.readInt();
							packetReader.readInt();
							packetReader.readInt();
							packetReader.readInt();
							packetReader.readInt();
							packetReader.readInt();
							packetReader.close();
							latestPrice = price;
							String currentPrice = NumberFormatter.formatPrice(latestPrice,
									preClosePrice);
							String raiseDownPercentage = NumberFormatter.formatChangeRate(
									latestPrice, priceDigits);
							String raiseDownPoint = NumberFormatter.formatChange(
									latestPrice, priceDigits, preClosePrice);
							currentPriceView.setText(currentPrice);
							raiseDownPointView.setText(raiseDownPoint);
							raiseDownPercentageView
									.setText(raiseDownPercentage);
							if (ServerConnectionManager.getInstance()
									.getColorTheme() == ScreenState.BLACK) {
								int color = NumberFormatter.getPriceColor(latestPrice,
										priceDigits);
								currentPriceView.setTextColor(color);
								raiseDownPointView.setTextColor(color);
								raiseDownPercentageView.setTextColor(color);
							} else {
								int color = NumberFormatter.getPriceColor(latestPrice,
										priceDigits);
								currentPriceView.setTextColor(color);
								raiseDownPointView.setTextColor(color);
								raiseDownPercentageView.setTextColor(color);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				} else if (returnData.type == 3203) {// 获取期权Ids
					byte[] data = returnData.data;
					if (data != null) {
						PacketReader packetReader = new PacketReader(data);
						// A short count is followed by that many int ids. The list is cleared
						// rather than replaced, so the group positions follow the new reply's
						// order.
						int countNum = packetReader.readShort();
						if (itemIds == null) {
							itemIds = new ArrayList<Integer>();
						} else {
							itemIds.clear();
						}
						for (int index = 0; index < countNum; index++) {
							int optionId = packetReader.readInt();
							itemIds.add(optionId);
						}
						packetReader.close();
						// 得到数据成功以后， 一定要添加分组
						optionListView.setGroupKeys(itemIds);
						// With zero ids, no detail request is sent and the timer is not re-armed
						// here.
						if (itemIds.size() > 0) {
							// 执行异步请求
							requestOptionDetail(itemIds.get(0), sortType,
									sortOrder, sortDirection);
							refreshHandler.removeMessages(222);
						    refreshHandler.sendEmptyMessageDelayed(222, refreshInterval);
						}
					}
				} else if (returnData.type == 3202) {// 期权列表
					byte[] data = returnData.data;
					if (data != null) {
						PacketReader packetReader = new PacketReader(data);
						// The leading int is handed to each Stock3202Vo.decode. A short is skipped
						// and the row count follows, so the rows must be decoded in order from the
						// same reader.
						int position = packetReader.readInt();
						packetReader.readShort();
						int countNum = packetReader.readShort();
						List<Stock3202Vo> stock3202VoList = new ArrayList<Stock3202Vo>();
						for (int index = 0; index < countNum; index++) {
							Stock3202Vo stock3202Vo = new Stock3202Vo();
							stock3202Vo.decode(packetReader, position);
							stock3202VoList.add(stock3202Vo);
						}
						packetReader.close();
						// The user data is the option id set in requestOptionDetail. A reply
						// without it is decoded but shown nowhere.
						if (request2.getUserData() != null) {
							int id = ((Integer) request2.getUserData());
							optionListView.updateGroupItems(id, stock3202VoList);
						}
					}
				}
			}
		}
	}

	/**
	 * A BUNDLE_OPTION_TITLE extra wins; when it is missing or empty, the stock name is used.
	 */
	@Override
	public void configureHeader(Context ctx, DzhHeader.HeaderConfig hc) {
		Bundle bundle = getIntent().getExtras();
		String title = "";
		if (bundle != null) {
			title = bundle.getString("BUNDLE_OPTION_TITLE");
		}
		hc.title = TextUtils.isEmpty(title) ? stockName : title;
		hc.style = 8744;
		hc.showIndicator = false;
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Request code 111 is matched in onActivityResult, which then rebuilds the columns.
		if (id == R.id.setting) {
			startActivityForResult(new Intent(this, OptionSetting.class), 111);
		} else if (id == R.id.middle_layout) {
			Bundle bundle = new Bundle();
			bundle.putString("code", stockCode);
			bundle.putString("name", stockName);
			StockNavigator.openStock(this, new StockVo(stockName, stockCode, -1, false), bundle);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code reloads the columns and resets the sort. No request is sent; the next
		// refresh tick uses the default sort.
		if (requestCode == 111) {
			loadOptionList();
			resetSortDefaults();
		}
	}

	private void resetSortDefaults() {
		sortType = 1;
		sortOrder = 1;
		sortDirection = 0;
	}

	@Override
	public boolean onHeaderButtonClick(View v) {
		// The tag must be an Integer: 3 opens search, 2 refreshes and 0 closes the screen. Other
		// tags do nothing, but the click is still reported as handled.
		switch ((Integer) v.getTag()) {
		case 3:
			startActivity(new Intent(OptionListNewActivity.this,
					SearchStockScreen.class));
			break;
		case 2:
			refreshAll();
			break;
		case 0:
			finish();
			break;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume sends the quote and id requests again; the 3203 reply re-arms the timer that
		// onPause removed.
		refreshAll();
	}

	@Override
	protected void onPause() {
		// Dropping pending ticks stops the detail requests while the screen is not visible; they
		// start again from onResume.
		if (refreshHandler != null) {
			refreshHandler.removeMessages(222);
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (refreshHandler != null) {
			refreshHandler.removeMessages(222);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (refreshHandler != null) {
			refreshHandler.removeMessages(222);
		}
		super.onDestroy();
	}

	/**
	 * Both themes recolor the same views and differ only in colors and drawables. The price colors
	 * are recomputed from latestPrice and priceDigits, so they match the last quote. The rootView
	 * check guards the views that init finds.
	 */
	@Override
	protected void applyTheme(ScreenState screenState) {
		super.applyTheme(screenState);
		if (screenState != null) {
			switch (screenState) {
			case BLACK:
				if (header != null) {
					header.refresh();
				}
				if (rootView != null) {
					rootView.setBackgroundColor(-14671838);
					stockNameView
							.setTextColor(-2960685);
					stockCodeView
							.setTextColor(-2960685);
					headerIcon.setImageResource(R.drawable.hk_queue_more);

					int txtColor = NumberFormatter.getPriceColor(latestPrice,
							priceDigits);
					currentPriceView.setTextColor(txtColor);
					raiseDownPointView.setTextColor(txtColor);
					raiseDownPercentageView.setTextColor(txtColor);
					bottomBsLayout
							.setBackgroundResource(R.drawable.option_rengou_rengu_ll_black);
					settingButton.setImageResource(R.drawable.set);
				}
				if (optionListView != null) {
					optionListView.applyTheme(screenState);
				}
				break;
			case WHITE:
				if (header != null) {
					header.refresh();
				}
				if (rootView != null) {
					rootView.setBackgroundColor(-1118482);
					stockNameView
							.setTextColor(-13421773);
					stockCodeView
							.setTextColor(-13421773);
					headerIcon.setImageResource(R.drawable.arrow_right_hui);

					int txtColor = NumberFormatter.getPriceColor(latestPrice,
							priceDigits);
					currentPriceView.setTextColor(txtColor);
					raiseDownPointView.setTextColor(txtColor);
					raiseDownPercentageView.setTextColor(txtColor);
					bottomBsLayout
							.setBackgroundResource(R.drawable.option_rengou_rengu_ll_white);
					settingButton.setImageResource(R.drawable.set_option);
				}
				if (optionListView != null) {
					optionListView.applyTheme(screenState);
				}
				break;
			default:
				break;
			}
		}
	}

	// Periodically re-requests the detail list of every option group
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each tick requests the detail of every group, not only the expanded ones, so the
			// network load grows with the number of option ids.
			switch (msg.what) {
			case 222:
				if (itemIds != null) {
					for (int i = 0; i < itemIds.size(); i++) {
						requestOptionDetail(itemIds.get(i), sortType,
								sortOrder, sortDirection);
					}
				}
				// The handler re-posts itself, so ticks go on every refreshInterval until a
				// lifecycle method removes message 222.
				refreshHandler.removeMessages(222);
				refreshHandler.sendEmptyMessageDelayed(222, refreshInterval);
				break;
			}
		};
	};
}
