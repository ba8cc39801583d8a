/*
 * Measures the round trip to a host by sending a request with no parameters to "/v1/service/ping".
 * The milliseconds between sending and a reply packet are reported in a PingResult.
 */
package com.drateto.request;

import com.drateto.a.quote.error.ErrorInfo;
import com.drateto.core.response.ChartCallback;
import com.drateto.core.response.PingResult;
import com.drateto.tcp.ErrorReplyHandler;
import com.drateto.tcp.Packet;

/**
 * Ping Service, 檢查是否可連線主機.
 */
public class PingChecker extends BaseRequest
{
	private final String tag = PingChecker.class.getSimpleName();

	/**
	 * PING SERVER
	 * 
	 * @param hostname
	 *            主機名稱
	 * @param callback
	 */
	public void ping(String hostname, final ChartCallback callback)
	{
		// The start time is taken before send, so the elapsed time covers the whole round trip.
		final long startTime = System.currentTimeMillis();

		ErrorReplyHandler replyHandler = new ErrorReplyHandler()
		{
			@Override
			public void onPacket(Packet pk)
			{
				PingResult result = new PingResult();

				// Any exception thrown here, including one from a null callback, is printed and
				// not passed on.
				try
				{
					long endTime = System.currentTimeMillis();
					result.elapsed = endTime - startTime;
					callback.onResult(result);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onResult(ErrorInfo errInfo)
			{
				deliverResponse(callback, errInfo);
			}
		};

		send(hostname, "/v1/service/ping", null, replyHandler);
	}
}
