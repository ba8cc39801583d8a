/*
 * Sends a quote request to the "/giservice/quote" path, addressed either by hostname alone or by
 * an IP prefix plus hostname. Each reply packet's market and topic fields go to a new
 * FuturesQuoteParser, and its result goes to the callback. Errors reported through the handler's
 * onResult are passed to deliverResponse with the same callback.
 */
package com.drateto.request;

import com.drateto.a.quote.error.ErrorInfo;
import com.drateto.quote.futures.FuturesQuoteParser;
import com.drateto.core.response.ChartCallback;
import com.drateto.tcp.ErrorReplyHandler;
import com.drateto.tcp.Packet;
import com.drateto.core.util.RequestSpec;

/* package */class GiQuoteLoader extends BaseRequest
{
	public void requestGiQuote(String hostname, final ChartCallback callback)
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
				// A null callback is allowed: the reply packet is then never parsed, while errors
				// still reach deliverResponse.
				if (callback != null)
				{
					FuturesQuoteParser parser = new FuturesQuoteParser();
					callback.onResult(parser.parseResult(pk.market, pk.topic));
				}
			}
		};

		RequestSpec req = new RequestSpec();
		req.setHost(hostname).setPath("/giservice/quote");
		dispatchParams(req, replyHandler);
	}
	
	/**
	 * 以指定的IP前綴與主機名稱查詢.
	 * 
	 * @param ipPrefix IP前綴
	 * @param hostname 主機名稱
	 * @param callback
	 */
	public void requestGiQuoteWithPrefix(String ipPrefix, String hostname, final ChartCallback callback)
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
				if (callback != null)
				{
					FuturesQuoteParser parser = new FuturesQuoteParser();
					callback.onResult(parser.parseResult(pk.market, pk.topic));
				}
			}
		};

		RequestSpec req = new RequestSpec();
		// Only the addressing differs from requestGiQuote; the reply handling is the same.
		req.setHostAndPrefix(ipPrefix, hostname).setPath("/giservice/quote");
		dispatchParams(req, replyHandler);
	}
}
