/*
 * Decodes an intraday minute-bar packet into a QuoteBean: the packet's "it" field gives the quote
 * time, the market string gives rows of bars plus an optional row holding pre-settlement and
 * pre-close prices. New bars are merged into a per-security cache kept by ChartRouter, and the
 * cache is dropped when its last bar falls on another day. The merged list sets the quote's
 * maximum volume and base price, is cached again, and then gets filler bars so that every minute
 * from session start to the current minute appears. Every time is a numeric string: its first
 * eight characters identify the day, the next four give the hhmm minute.
 */
package com.drateto.quote2;

import android.text.TextUtils;

import com.drateto.core.KlineBar;
import com.drateto.core.TradingHours;
import com.drateto.core.TradingSession;
import com.drateto.log.DebugLog;
import com.drateto.core.response.chart.QuoteBean;
import com.drateto.a.storage.ChartRouter;
import com.drateto.tcp.Packet;
import com.drateto.core.util.ChartMath;
import com.drateto.util.Base93;

import java.util.concurrent.CopyOnWriteArrayList;

public class QuoteParser {
	/**
	 * Gives the meaning of each field position in a bar row: index 0 is volume, index 1 the
	 * datetime, and any later fields are ignored.
	 */
	private static String[] quotes = { "tradeVolume" , "datetime"};



	public static QuoteBean parseQuote(Packet packet, String securityId,String marketcode, String time_unit ){

		QuoteBean kCandleStick = new QuoteBean();

		// Later steps take substrings (0, 8) and (8, 12) of this value, so it must have at least
		// twelve characters.
		kCandleStick.datetime = Base93.getDecodeNumber(packet.fields.get("it"));

		// Without known session bounds the quote returns with only datetime set, and neither the
		// cache nor the bars are touched.
		int[] diffTime = getStdTime(marketcode, time_unit);
		if (diffTime == null)
			return kCandleStick;

		kCandleStick.currentTime = String.valueOf(diffTime[2]);

		// When the market string is empty the quote keeps no bars and the cache is left as it was.
		if (!TextUtils.isEmpty(packet.market)) {
			CopyOnWriteArrayList<KlineBar> candleSticks;
	        String preSettlement = "0";
	        String preClosingPrice = "0";


			String[] split = packet.market.split(Separators.sectionSeparator);
			if (split.length != 0) {
				candleSticks = new CopyOnWriteArrayList<KlineBar>();

				// The second section is optional; its first row holds the pre-settlement and then
				// the pre-close price, each Base93-decoded and formatted, and each stays "0" when
				// absent.
				String stdChg[] = split.length > 1 ? split[1].split(Separators.rowSeparator) : new String[0];
				if(stdChg!=null&&stdChg.length>0){
					String stdChgField[] = stdChg[0].split(Separators.subSeparator);
					if(stdChgField!=null){
						if(stdChgField.length>0){
							String he =stdChgField[0];
							String De2d = Base93.getDecodeNumber(he);
					        preSettlement =   ChartMath.formatPrice(De2d, marketcode, time_unit);
						}
						if(stdChgField.length>1){
							preClosingPrice =  ChartMath.formatPrice( Base93.getDecodeNumber(stdChgField[1]), marketcode, time_unit);
						}
					}
				}

			    String[] candlesData = split[0].split(Separators.rowSeparator);

				for (String candleStickStr : candlesData) {
					if (TextUtils.isEmpty(candleStickStr))
						continue;

					 String fields[] = candleStickStr.split(Separators.subSeparator);
					KlineBar newCandleStick = new KlineBar();

				   // Reads at most as many fields as quotes names, so a row with only a volume
				   // still yields a bar without a datetime.
				   int fixCount = 0;
				   if ((fields.length < quotes.length))
					   fixCount = fields.length;
				   else
					   fixCount=quotes.length;

					for (int i = 0; i < fixCount; i++) {
						newCandleStick.isIntraday = true;
						// Every bar carries the session's pre-settlement as closePrice and the
						// pre-close as referencePrice; computeSummary later reads the first bar's
						// closePrice as the base price.
						newCandleStick.closePrice=preSettlement;
						newCandleStick.referencePrice=preClosingPrice;
						applyField(quotes[i], fields[i], newCandleStick, marketcode, time_unit);
					}

				    candleSticks.add(newCandleStick);
				}
			} else {
				candleSticks = null;
			}

			// Cached bars from another day are dropped
			CopyOnWriteArrayList<KlineBar> temp = ChartRouter.getInstance().getCachedChartBars(securityId);
	        if ((temp != null) && (!temp.isEmpty())){
	          // Only the day part of the times is compared, so cached bars from earlier in the
	          // same day are kept.
	          if (!kCandleStick.datetime.substring(0, 8).equals(temp.get(temp.size() - 1).datetime.substring(0, 8))) {
	            ChartRouter.getInstance().clearCachedChartBars(securityId);
	            temp = null;
	          }
	        }
	        if (temp != null && temp.size() > 0)
	        {
	          if ((candleSticks != null) && (candleSticks.size() != 0))
	        	  candleSticks = mergeTicks(temp, candleSticks);
	          else
	        	  candleSticks = new CopyOnWriteArrayList<KlineBar>(temp);
	        }


	        kCandleStick.bars = candleSticks;
	        if (kCandleStick.bars != null && !kCandleStick.bars.isEmpty()) {
	          computeSummary(kCandleStick, kCandleStick.bars);
	        }
	        diffTime = getStdTime(marketcode, time_unit);
			// The bars are cached before fillMissingMinutes runs, so filler bars never enter the
			// cache and later merges see only bars from packets.
			if (kCandleStick.bars != null)
				ChartRouter.getInstance().putCachedChartBars(securityId, new CopyOnWriteArrayList<KlineBar>(kCandleStick.bars));

	        // An exception while padding is logged and the quote is still returned with whatever
	        // bars it then holds.
	        try{
	          if (diffTime != null)
	            fillMissingMinutes(kCandleStick, diffTime[0], diffTime[1], preSettlement, preClosingPrice);
	        }catch (Exception e) {
				DebugLog.logException(e);
			}
	     }
		return kCandleStick;
	}

	// Appends newer bars to the cached ones and replaces the last cached bar when the minute matches
	private static CopyOnWriteArrayList<KlineBar> mergeTicks(CopyOnWriteArrayList<KlineBar> temp, CopyOnWriteArrayList<KlineBar> candleSticks)
	  {
	    KlineBar candleStick;
	    // The empty branch gives a last minute of -1, so every new bar would count as newer and be
	    // appended.
	    if (temp.size() > 0) {
	      candleStick = temp.get(temp.size() - 1);
	    }
	    else {
	    	candleStick = null;
	    }

	    long cacheLastMin = ChartMath.parseLong(temp.size() > 0 && candleStick != null ? candleStick.datetime : "-1");
	    for (KlineBar compStick : candleSticks)
	    {
	      long newTickMin = ChartMath.parseLong(compStick.datetime);

	      // Example: cache ending at 931 and new bars 930, 931, 932: 930 is dropped as older, 931
	      // replaces the cached last bar and 932 is appended; temp itself is changed before the
	      // copy is returned.
	      if (newTickMin > cacheLastMin)
	        temp.add(compStick);
	      else if (newTickMin == cacheLastMin)
	        temp.set(temp.size() - 1, compStick);
	    }
	    return new CopyOnWriteArrayList<KlineBar>(temp);
	  }


	// Pads the bar list with empty bars so every minute from s up to the current minute (at most e) is present
	private static void fillMissingMinutes(QuoteBean snapshot, int s, int e, String beginPrice, String endPrice)
	{
	    // s and e are hhmm integers from getStdTime; a zero for either means no padding.
	    if ((0 == s) || (0 == e)) return;

	    String minutesSince0 = snapshot.datetime.substring(8, 12);
	    int ime = ChartMath.toInt(minutesSince0);

	    // Any seconds after the hhmm part round up to the next minute, and hh60 rolls to the next
	    // hour: 959 with seconds becomes 960, then 1000.
	    if ((snapshot.datetime.length() >= 12) && (ChartMath.toInt(snapshot.datetime.substring(12, snapshot.datetime.length())) > 0)) {
	      ime++;
	      if (String.valueOf(ime).endsWith("60")) {
	        ime += 40;
	      }
	    }
	    // The end minute never passes the session end, and a quote time before the session start
	    // adds nothing.
	    if (ime > e) {
	      ime = e;
	    }
	    int me = ime;
	    if (me < s)
	      return;


	    CopyOnWriteArrayList<KlineBar> fillingList = new CopyOnWriteArrayList<KlineBar>();


	    String yearmonthday = snapshot.datetime.substring(0, 8);

	    if (null == snapshot.bars) snapshot.bars=new CopyOnWriteArrayList<KlineBar>();

	    // With no bars, one empty bar at the session start, plus one at the current minute when
	    // that is later, carry the pre-session prices.
	    if((snapshot.bars.isEmpty()))
	    {
	      KlineBar beginCandle = new KlineBar();
	      beginCandle.isIntraday = true;
	      beginCandle.datetime = yearmonthday + String.valueOf(s);
	      beginCandle.tradeVolume = "0";
	      beginCandle.closePrice = beginPrice;
	      beginCandle.referencePrice = endPrice;
	      snapshot.bars.add(beginCandle);

	      if (me > s)
	      {
	        KlineBar endCandle = new KlineBar();
	        endCandle.isIntraday = true;
	        endCandle.datetime = yearmonthday + String.valueOf(me);
	        endCandle.tradeVolume = "0";
	        endCandle.closePrice = beginPrice;
	        endCandle.referencePrice = endPrice;
	        snapshot.bars.add(endCandle);
	      }
	    } else {

	      // A first bar not at the session start gets a filler bar inserted before it.
	      if (!snapshot.bars.get(0).datetime.substring(8, 12).equals(String.valueOf(s))) {
		          KlineBar beginCandle = new KlineBar();
		          beginCandle.isIntraday = true;
		          beginCandle.datetime = yearmonthday + String.valueOf(s);
		          beginCandle.tradeVolume = "0";
		          beginCandle.closePrice = beginPrice;
		          beginCandle.referencePrice = endPrice;
		          snapshot.bars.add(0, beginCandle);
		        }

		    // A last bar not at the current minute gets a filler after it that repeats the last
		    // bar's closePrice and referencePrice.
		    if (!snapshot.bars.get(snapshot.bars.size() - 1).datetime.substring(8, 12).equals(String.valueOf(me))) {

		        KlineBar endCandle = new KlineBar();
		        endCandle.isIntraday = true;
		        endCandle.datetime = yearmonthday + String.valueOf(me);
		        endCandle.tradeVolume = "0";
		        endCandle.closePrice = snapshot.bars.get(snapshot.bars.size() - 1).closePrice;
		        endCandle.referencePrice = snapshot.bars.get(snapshot.bars.size() - 1).referencePrice;

		        snapshot.bars.add(endCandle);
		    }
	    }

	    // Walks the bars in order and fills each gap of more than one minute; bars are assumed
	    // sorted by minute.
	    int previousMinute = s;
	    int currentMinute;
	    for (int i = 0; i < snapshot.bars.size(); i++)
	    {
	      currentMinute = ChartMath.toInt(snapshot.bars.get(i).datetime.substring(8, 12));
	      if (currentMinute - previousMinute > 1)
	      {
	        // times are hhmm values; minute hh60 rolls over to the next hour
	    	int internal = (currentMinute / 100 - previousMinute / 100) * 60 + currentMinute % 100 - previousMinute % 100 - 1;

	        for (int k = 0; k < internal; k++) {
	          KlineBar newCandleStick = new KlineBar();
	          previousMinute++;
	          // Stepping from 959 gives 960, which becomes 1000, so the 958→1002 gap fills 959,
	          // 1000 and 1001.
	          if (previousMinute % 100 == 60) {
	            previousMinute += 40;
	          }

	          newCandleStick.isIntraday = true;
	          newCandleStick.datetime = yearmonthday + String.valueOf(previousMinute);
	          newCandleStick.tradeVolume = "0";
	          // Filler bars take their prices from the real bar that ends the gap, not from the
	          // one before it.
	          newCandleStick.closePrice = snapshot.bars.get(i).closePrice;
	          newCandleStick.referencePrice = snapshot.bars.get(i).referencePrice;
	          fillingList.add(newCandleStick);
	        }

	        fillingList.add(snapshot.bars.get(i));
	      }
	      else
	      {
	        fillingList.add(snapshot.bars.get(i));
	      }
	      previousMinute = currentMinute;
	    }
	    snapshot.bars = fillingList;
	}


	/**
	 * Volumes start from 0, so a list of zero or unparsable volumes gives a maxVolume of 0; the
	 * list must be non-empty because the first bar's closePrice becomes basePrice.
	 */
	private static void computeSummary(QuoteBean kCandleStick, CopyOnWriteArrayList<KlineBar> candleSticks) {
		float maxValue = 0;
		for (int i = 0; i < candleSticks.size(); i++)
		{
			maxValue = Math.max(maxValue, ChartMath.toFloat(candleSticks.get(i).tradeVolume));
		}
		kCandleStick.maxVolume = maxValue;

		kCandleStick.basePrice = ChartMath.toFloat(candleSticks.get(0).closePrice);
	}

	private static void applyField(String nameOfField, String valueOfField, KlineBar newCandleStick, String marketcode, String time_unit) {
		// Every value is Base93-decoded first, whichever field it fills.
		String decode = Base93.getDecodeNumber(valueOfField);

		switch (nameOfField) {
		case "tradeVolume":
			// Volume is formatted by market and time unit, while the datetime keeps the decoded
			// digits as they are.
			newCandleStick.tradeVolume = ChartMath.formatVolume(decode, marketcode, time_unit);
			break;
		case "datetime":
			newCandleStick.datetime = decode;
			break;
		default:
			break;
		}

	}

	// Returns the first trading session's start and end plus the current time, or null when unknown
	private static int[] getStdTime(String marketcode, String time_unit) {
		// A session keyed by market plus time unit wins over one keyed by the market alone.
		TradingSession session = TradingHours.getSession(marketcode + time_unit);
		if (session == null) {
			session = TradingHours.getSession(marketcode);
		}
		int start;
		int end;
		if (session != null && session.timezone != null) {
			// Only the first start/end pair of the session is used, so any later session in the
			// day is ignored.
			start = ChartMath.toInt(session.timezone[0][0]);
			end = ChartMath.toInt(session.timezone[0][1]);
		} else {
			end = 0;
			start = 0;
		}
		return start != 0 && end != 0 ? new int[]{start, end, TradingHours.getCurrentTime()} : null;
	}
}
