/*
 * Handles traffic once a connection is up: request starts the heartbeat and request threads plus
 * two timers, and each packet then goes through handlerPacketHeader and handlerPacketBody. A "TH"
 * head flag marks a heartbeat whose fixed-size header is read and discarded, so the body step does
 * nothing. Otherwise a fresh handler from PacketHandlerFactory parses the header, and the body is
 * matched to its request by flow number and parsed, usually on a new thread.
 */
package com.android.thinkive.framework.network.socket.state;

import com.android.thinkive.framework.network.packet.handler.IPacketHandler;
import com.android.thinkive.framework.network.packet.handler.ResponsePacketHandler;
import com.android.thinkive.framework.network.socket.ConnectManager;
import com.android.thinkive.framework.network.socket.PacketHandlerFactory;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.thinkive.framework.network.socket.SocketType;
import com.android.thinkive.framework.util.ArrayUtil;
import com.jalvirex.framework.support.util.TKAppUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectSuccessState extends BaseConnectState {
	ResponsePacketHandler packetHandler;
	/**
	 * Set by the header step and read by the body step, so the two must run in that order for each
	 * packet.
	 */
	boolean isHeartPacket;

	ConnectManager connectManager;
	/**
	 * Latest thread count reported by TKAppUtil; it starts at 0, so the first body is parsed on a
	 * new thread.
	 */
	private int threadCount = 0;

	public ConnectSuccessState(ConnectManager connectManager) {
		this.connectManager = connectManager;
	}

	@Override
	public int handlerPacketHeader(String headFlag, ConnectManager connectManager)
			throws IOException {
		int readlength = 0;
		InputStream inStream = connectManager.getInputStream();
		byte[] data;
		// Heartbeat headers are 12 bytes for T_TRADE, TK_SOCKET and BF_3 and 8 bytes for any other
		// type.
		if (connectManager.getSocketType() == SocketType.T_TRADE
				|| connectManager.getSocketType() == SocketType.TK_SOCKET
				|| connectManager.getSocketType() == SocketType.BF_3) {
			data = new byte[12];
		} else {
			data = new byte[8];
		}

		if (headFlag.equals("TH")) {
			int recLen = data.length;
			int haveReadLength = 0;
			// Bytes are read and dropped; isHeartPacket turns true only once the full length has
			// arrived.
			while ((readlength = inStream.read(data)) != -1) {

				haveReadLength += readlength;
				if (haveReadLength == recLen) {
					isHeartPacket = true;
					break;
				}
				data = new byte[recLen - haveReadLength];

			}
		} else {
			isHeartPacket = false;

			// A new handler for every non-heartbeat packet, so header fields from one response do
			// not carry over to the next.
			packetHandler = PacketHandlerFactory.createPacketHandler(
					connectManager, connectManager.getSocketType());
			int headerLength = packetHandler.returnHeaderLength();
			ByteBuffer buffer = ByteBuffer.allocate(headerLength);
			data = new byte[headerLength];
			int haveReadLength = 0;
			while ((readlength = inStream.read(data)) != -1) {
				data = ArrayUtil.cutArray(data, 0, readlength);
				buffer.put(data);

				haveReadLength += readlength;
				if (haveReadLength == headerLength)
					break;
				data = new byte[headerLength - haveReadLength];
			}
			// 只有读满包头才解析
			if (readlength != -1) {
				packetHandler.parseHeaderData(buffer.array());
				mDataLen = packetHandler.returnDataLength();
			}
		}
		// Returns -1 if the stream ended early, otherwise the size of the last read.
		return readlength;
	}

	@Override
	public int handlerPacketBody(ConnectManager connectManager)
			throws IOException, JSONException {
		int readlength = 0;
		if (!isHeartPacket) {
			int responseCode = packetHandler.getResponseCode();
			// The flow number from the header picks the pending request this body answers.
			SocketRequestBean socketRequestBean = connectManager
					.getRequest(packetHandler.getFlowNo());

			if (mDataLen > 0) {// 正常响应
				// 长度超过8位的包体不处理
				if ((mDataLen + "").length() <= 8) {
					byte[] data = new byte[mDataLen];
					ByteBuffer buffer = ByteBuffer.allocate(mDataLen);
					// The handler then reads multi-byte values from this buffer in little-endian
					// order.
					buffer.order(ByteOrder.LITTLE_ENDIAN);

					int haveReadLength = 0;
					while ((readlength = connectManager.getInputStream().read(data)) != -1) {
						data = ArrayUtil.cutArray(data, 0, readlength);
						buffer.put(data);
						haveReadLength += readlength;
						if (haveReadLength == mDataLen)
							break;
						data = new byte[mDataLen - haveReadLength];
					}
					// 流已结束，包体不完整
					if (readlength == -1)
						return readlength;
					buffer.flip(); // 开启buffer的读取

					parseContent(packetHandler, buffer, socketRequestBean,
							responseCode);
				} else {
					// 跳过不处理的包体，保持流与包头对齐
					byte[] skipData = new byte[8192];
					int remain = mDataLen;
					while (remain > 0
							&& (readlength = connectManager.getInputStream().read(
									skipData, 0, Math.min(skipData.length, remain))) != -1) {
						remain -= readlength;
					}
				}
			} else {// 异常响应
				// An empty body becomes a -101 error result, given under both key styles with an
				// empty results array, and passed to the callback.
				JSONObject object = new JSONObject();
				object.put("error_no", "-101");
				object.put("error_info", "服务器返回数据为空！");
				object.put("errorNo", "-101");
				object.put("errorInfo", "服务器返回数据为空！");
				object.put("results", new JSONArray());
				packetHandler.responseCallBack(socketRequestBean, object,
						responseCode);
			}
		}
		return readlength;
	}

	@Override
	public void request(ConnectManager connectManager) {
		connectManager.buildHeartThread();
		connectManager.buildRequestThread();
		connectManager.buildTimer();
		connectManager.buildRouteCheckTimer();
	}

	private void parseContent(final ResponsePacketHandler packetHandler,
			final ByteBuffer bodyBuffer,
			final SocketRequestBean socketRequestBean, final int responseCode) {
		// 线程数较少时在新线程中解析，否则在当前线程解析
		if (threadCount < 470) {
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					// Parse errors are swallowed here, so they never reach the read loop.
					try {
						packetHandler.parseBodyData(bodyBuffer,
								socketRequestBean);
					} catch (Throwable e) {
					}
					try {
						threadCount = Integer.parseInt(TKAppUtil
								.getCurrentThreadCount());
					} catch (Throwable e) {
					}
				}
			});
			thread.start();
		} else {
			try {
				packetHandler.parseBodyData(bodyBuffer, socketRequestBean);
			} catch (Throwable e) {
			}
			try {
				threadCount = Integer.parseInt(TKAppUtil
						.getCurrentThreadCount());
			} catch (Throwable e) {
			}
		}

	}

	@Override
	public IPacketHandler getPacketHandler() {
		return packetHandler;
	}
}
