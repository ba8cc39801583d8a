/*
 * Connection state that sends the stored account and password in an AuthPacket, then reads the
 * reply through an AuthPacketHandler, with framing inherited from BaseConnectState.
 */
package com.android.thinkive.framework.network.socket.state;

import com.android.thinkive.framework.network.packet.AuthPacket;
import com.android.thinkive.framework.network.packet.handler.AuthPacketHandler;
import com.android.thinkive.framework.network.packet.handler.IPacketHandler;
import com.android.thinkive.framework.network.socket.ConnectManager;

import java.io.IOException;

public class BuildAuthState extends BaseConnectState {
	/**
	 * Shadows the base field; this is what getPacketHandler returns, and it stays null until
	 * request runs.
	 */
	AuthPacketHandler packetHandler;
	ConnectManager mConnectManager;
	String mAccount;
	String mPwd;

	public BuildAuthState(ConnectManager mConnectManager, String account,
			String pwd) {
		this.mConnectManager = mConnectManager;
		mAccount = account;
		mPwd = pwd;
	}

	@Override
	public void request(ConnectManager connectManager) throws IOException {
		AuthPacket authPacket = new AuthPacket(mAccount, mPwd);
		authPacket.sendPacket(connectManager.getOutputStream());
		packetHandler = new AuthPacketHandler(connectManager);
	}

	@Override
	public IPacketHandler getPacketHandler() {
		return packetHandler;
	}

}
