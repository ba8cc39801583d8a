/*
 * Connection state that sends an AES packet built for the socket type, then parses the reply with
 * an AESPacketHandler using the header and body reading inherited from BaseConnectState.
 */
package com.android.thinkive.framework.network.socket.state;

import com.android.thinkive.framework.network.packet.AESPacket;
import com.android.thinkive.framework.network.packet.handler.AESPacketHandler;
import com.android.thinkive.framework.network.packet.handler.IPacketHandler;
import com.android.thinkive.framework.network.socket.ConnectManager;

import java.io.IOException;

public class BuildAESState extends BaseConnectState {
	AESPacketHandler packetHandler;
	ConnectManager connectManager;

	public BuildAESState(ConnectManager connectManager) {
		this.connectManager = connectManager;
	}

	@Override
	public void request(ConnectManager connectManager) throws IOException {
		AESPacket packet = new AESPacket(connectManager.getSocketType());
		packet.sendPacket(connectManager.getOutputStream());
		// Created only after sending, so getPacketHandler returns null until request has run.
		packetHandler = new AESPacketHandler(connectManager);
	}

	@Override
	public IPacketHandler getPacketHandler() {
		return packetHandler;
	}
}
