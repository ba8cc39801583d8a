/*
 * Reads one framed packet from the connection's input stream in two calls. handlerPacketHeader
 * fills exactly the header length reported by the subclass's handler, parses it and stores the
 * body length in mDataLen. handlerPacketBody then reads exactly that many bytes and hands them to
 * the same handler. Subclasses supply the handler through getPacketHandler, so it must be set up
 * before reading starts.
 */
package com.android.thinkive.framework.network.socket.state;

import com.android.thinkive.framework.network.packet.handler.IPacketHandler;
import com.android.thinkive.framework.network.socket.ConnectManager;
import com.android.thinkive.framework.util.ArrayUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * 告诉 manager 连接的状态 并可以持有 manager 的引用 但尽量不要影响主类的流程
 */
public abstract class BaseConnectState implements IConnectState {
	IPacketHandler packetHandler;
	/**
	 * Body length from the last parsed header; handlerPacketBody relies on handlerPacketHeader
	 * having set it first.
	 */
	int mDataLen;

	@Override
	public int handlerPacketHeader(String headFlag, ConnectManager connectManager)
			throws IOException {
		packetHandler = getPacketHandler();
		InputStream inStream = connectManager.getInputStream();
		int readlength = 0;
		int headerLength = packetHandler.returnHeaderLength();
		ByteBuffer buffer = ByteBuffer.allocate(headerLength);
		byte[] data = new byte[headerLength];
		int haveReadLength = 0;
		// Loops over partial reads, each time asking only for the bytes still missing: with a
		// 20-byte header, a 12-byte read is followed by an 8-byte request, then the loop stops at
		// 20.
		while ((readlength = inStream.read(data)) != -1) {
			data = ArrayUtil.cutArray(data, 0, readlength);
			buffer.put(data);

			haveReadLength += readlength;
			if (haveReadLength == headerLength)
				break;
			data = new byte[headerLength - haveReadLength];
		}
		// 流已结束，包头不完整
		if (readlength == -1)
			return readlength;
		packetHandler.parseHeaderData(buffer.array());
		mDataLen = packetHandler.returnDataLength();
		return readlength;
	}

	@Override
	public int handlerPacketBody(ConnectManager connectManager)
			throws Exception {
		packetHandler = getPacketHandler();
		int readlength = 0;
		// 检查数据长度异常
		if ((mDataLen + "").length() > 8) {
			throw new Exception("数据包包体长度太大！");
		}
		if (mDataLen <= 0)
			throw new Exception("数据包包体长度为0!");
		byte[] data = new byte[mDataLen];
		ByteBuffer buffer = ByteBuffer.allocate(mDataLen);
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
		// Flip so the handler reads from position 0 up to mDataLen.
		buffer.flip();

		packetHandler.parseBodyData(buffer, null);
		return readlength;
	}

	public abstract IPacketHandler getPacketHandler();

}
