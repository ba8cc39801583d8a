/*
 * Keeps a stock's trade-by-trade deal details in two lists of int[5] rows. The push list is filled
 * lazily from the stock's stored list or through addMinDealData. The history list is decoded by
 * parse from server packets, and each page goes in front of the pages already held. position holds
 * the origin reported by the last parsed page: it is -1 after clear and 0 once the server has no
 * more history. The count and request methods combine these lists with Stock3320Vo sizes,
 * depending on whether the stock has stored 20 or more deals and whether an aggregate auction is
 * running.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.util.NumberFormatter;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

/** 历史数据类 */
public class StockHistoryDealDetailVo {
	/**
	 * 日志Tag
	 */
	public static final String TAG = "MinDetail";

	/**
	 * 上次推送回来的数据的第一条成交明细的position 注意：第一次传0过来，表示要更多历史数据
	 * 如果该position位是0，表示历史数据结束
	 */
	private int position;

	/**
	 * 推送数据 (主要从3320 中取得)
	 */
	private List<int[]> pushData;

	/**
	 * 历史数据
	 */
	private List<int[]> historyData;

	/**
	 * Source of the previous close used for price colors, of the stored deal list and of the
	 * Stock3320Vo sizes used by the counts.
	 */
	private StockVo stockVo;

	/** 当前的颜色主题 */
	private ScreenState lookFace;

	/** 是否接受了更历史数据(开关：1，接受，0，不接受) */
	private boolean acceptHistoryData;

	/**
	 * The lists are created before clear runs, because clear empties them, sets position to -1 and
	 * turns off storing in stockVo.
	 */
	StockHistoryDealDetailVo(StockVo vo) {
		this.stockVo = vo;
		pushData = new ArrayList<int[]>();
		historyData = new ArrayList<int[]>();

		lookFace = ServerConnectionManager.getInstance().getColorTheme();

		clear();
	}

	public void clear() {
		acceptHistoryData = false;
		position = -1;
		historyData.clear();
		pushData.clear();
		stockVo.setStoreMinDealData(false);
	}

	/**
	 * The packet holds one type byte, an int origin and a short count, then per entry an int time,
	 * an int flag and an int volume, plus one extra int that is skipped when the type is 1. Each
	 * row is time, price, volume, a price color against the previous close and a direction color;
	 * the method returns true even when decoding fails.
	 */
	public boolean parse(byte[] buf, boolean acceptHistory) {
		PacketReader reader = new PacketReader(buf);
		int tmpStatus = 0;
		int tmpNum = 0, tmpOrigin, tmpCurPrice;
		List<int[]> tmpHistory = new ArrayList<int[]>();
		try {
			int qType;
			qType = reader.readByte();
			tmpOrigin = reader.readInt();
			tmpNum = reader.readShort();
			Functions.log(TAG, String.format("position:%d,num:%d,lastPosition:%d", tmpOrigin, tmpNum, this.position));
			for (int i = 0; i < tmpNum; i++) {
				// prepare
				int[] data = new int[5];
				int time, cur, vol;
				int flag;
				// get value
				time = reader.readInt();
				flag = reader.readInt();
				// 最高位为涨跌标记，其余为价格
				tmpStatus = flag >> 31;
				cur = flag & 0x7FFFFFFF;
				vol = reader.readInt();
				// qType为1时每条多一个字段，跳过
				if (qType == 1)
					reader.readInt();
				// 添加
				data[0] = time;
				data[1] = cur;
				data[2] = vol;
				Functions.log(TAG, String.format("time:%d,price:%d,vol:%d", time, cur, vol));
				// 处理背景颜色
				data[3] = NumberFormatter.getPriceColor(cur, stockVo.getCp());
				// 处理数字颜色
				if (tmpStatus == 0) {
					data[4] = -11753174;
				} else {
					data[4] = -1099463;
				}
				tmpHistory.add(data);
			}
			reader.close();
			// Rows are gathered in tmpHistory first, so an exception partway through leaves
			// historyData and position unchanged.
			if (!tmpHistory.isEmpty()) {
				historyData.addAll(0, tmpHistory);
			}
			// Once history is accepted, pushData is emptied and getLatestData stops copying from
			// stockVo, so only addMinDealData fills it afterwards.
			if (acceptHistory) {
				acceptHistoryData = true;
				stockVo.setStoreMinDealData(true);
				pushData.clear();
			}
			position = tmpOrigin;

		} catch (Exception e) {
			e.printStackTrace();
		}

		lookFace = ServerConnectionManager.getInstance().getColorTheme();
		return true;
	}

	/**
	 * Only column 3 is converted; the direction colors in column 4 stay as parse set them.
	 */
	public void changeColor() {
		ScreenState the = ServerConnectionManager.getInstance().getColorTheme();

		if (the != lookFace) {
			if (!historyData.isEmpty()) {
				for (int[] m : historyData) {
					m[3] = NumberFormatter.convertColor(the, m[3]);
				}
			}
			if (!pushData.isEmpty()) {
				for (int m[] : pushData) {
					m[3] = NumberFormatter.convertColor(the, m[3]);
				}
			}
		}
	}

	/**
	 * 全部历史数据是否已收满
	 */
	public boolean haveAllHistoryData() {
		// History is complete when the server reported origin 0, or when fewer than 20 deals are
		// stored and Stock3320Vo already holds history.
		if (position == 0 || (!needRequestHistoryData() && stockVo.getStock3320Vo().getHistorySize() > 0))
			return true;
		else
			return false;
	}

	/** 是否有了历史数据 */
	public boolean haveHistoryData() {
		if ((acceptHistoryData && historyData.size() > 0)
				|| (!needRequestHistoryData() && stockVo.getStock3320Vo().getHistorySize() > 0)) {
			return true;
		} else {
			return false;
		}
	}

	/** 获得最新的成交明细 */
	public List<int[]> getLatestData() {
		// The copy happens only while pushData is empty, so repeated calls do not duplicate rows.
		if (pushData.isEmpty() && !acceptHistoryData) {
			List<int[]> minDealData = stockVo.getMinDealData();
			pushData.addAll(minDealData);
		}

		return pushData;
	}

	/** 获得历史成交明细 */
	public List<int[]> getHistoryData() {
		return historyData;
	}

	/** 3320OP_MMINDEAL 数据产生后调用此函数，将数据添加到推送数据中 */

	void addMinDealData(int[] minDealData) {
		if (pushData != null) {
			pushData.add(minDealData);
		}
	}

	/**
	 * 判断是否需要从服务器获取数据
	 */
	public boolean canRequestMoreData() {
		// Requests are allowed only with 20 or more stored deals, and then when no page has been
		// parsed yet (-1), none is held, or the last origin is positive.
		return needRequestHistoryData() && (position == -1 || historyData.isEmpty() || position > 0);
	}

	/**
	 * Example: no history held, 5 pushed rows and fewer than 20 stored deals gives 5 plus the
	 * Stock3320Vo total size.
	 */
	public int getDataCount() {
		int count;
		Stock3320Vo stock3320Vo = stockVo.getStock3320Vo();
		if (stock3320Vo.isDuringAggregateAuction()) // 集合竞价单独处理
			count = stock3320Vo.getTotalSize();
		else {
			if (historyData.isEmpty()) {
				count = getLatestData().size();
				if (!needRequestHistoryData())
					count += stock3320Vo.getTotalSize();
			} else {
				// While accepted history still has more pages, the Stock3320Vo total is left out
				// of the count.
				if (position > 0 && acceptHistoryData) {
					count = historyData.size() + getLatestData().size();
				} else {
					count = stock3320Vo.getTotalSize() + historyData.size() + getLatestData().size();
				}
			}
		}

		return count;
	}

	/**
	 * 获取最终历史数据数量
	 */
	public int getHistoryDataCount() {
		int count;
		Stock3320Vo stock3320Vo = stockVo.getStock3320Vo();
		if (stock3320Vo.isDuringAggregateAuction()) // 集合竞价单独处理
			count = stock3320Vo.getHistorySize();
		else {
			if (historyData.isEmpty()) {
				// Called only so that pushData gets filled before later reads.
				getLatestData();
				count = needRequestHistoryData() ? 0 : stock3320Vo.getHistorySize();
			} else {
				if (position > 0 && acceptHistoryData) {
					count = historyData.size();
				} else {
					count = stockVo.getStock3320Vo().getTotalSize() + historyData.size();
				}
			}
		}
		return count;
	}

	/**
	 * 判断是否需要从服务器获取数据
	 */
	private boolean needRequestHistoryData() {
		return stockVo.getMinDealData().size() >= 20;
	}

	/**
	 * @return 下次应该从哪里获取历史数据, 返回-1表示不需要获取
	 */
	public int getNextPosition() {
		// Returns -1 when no request is needed, 0 to ask for the first page, and otherwise the
		// origin of the last parsed page.
		if (!needRequestHistoryData())
			return -1;
		if (historyData.isEmpty())
			return 0;
		return position;
	}

}
