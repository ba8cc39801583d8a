/*
 * Requests adjustment factors for one symbol from the "pb" market's "/xrStock" path at version
 * "v2". AdjustFactorParser turns the reply into an AdjustResult for the callback.
 */
package com.drateto.request;

import com.drateto.core.DeviceInfo;
import com.drateto.a.quote.error.ErrorInfo;
import com.drateto.quote2.AdjustFactorParser;
import com.drateto.core.response.AdjustResult;
import com.drateto.core.response.ChartCallback;
import com.drateto.tcp.ErrorReplyHandler;
import com.drateto.tcp.Packet;

/**
 * 取得除權息資訊.
 */
public class XrStockLoader extends BaseRequest
{
	public void requestXrStock(String symbol, final ChartCallback callback)
	{
		ErrorReplyHandler replyHandler = new ErrorReplyHandler()
		{
			@Override
			public void onResult(ErrorInfo errInfo)
			{
				deliverResponse(callback, errInfo);
			}

			@Override
			public void onPacket(Packet pk)
			{
				AdjustResult result = new AdjustResult();

				// A reply without a market payload still produces a callback, carrying an empty
				// AdjustResult.
				if (pk.market != null)
				{
					result = AdjustFactorParser.parseAdjust(pk.market);
				}

				callback.onResult(result);
			}
		};

		sendWithVersion("pb", "/xrStock", new String[][]
		{
			{ "Token", DeviceInfo.locationHeader },
			{ "Symbol", symbol }
		}, replyHandler, "v2");
	}
}
