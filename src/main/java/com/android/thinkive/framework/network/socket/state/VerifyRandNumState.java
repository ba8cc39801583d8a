/*
 * Connection state that sends a VerifyRandNumPacket built from the client and server random
 * numbers. It then reads the reply through a VerifyRandNumPacketHandler given the client number
 * and the key taken from the sent packet.
 */
package com.android.thinkive.framework.network.socket.state;

import com.android.thinkive.framework.network.packet.VerifyRandNumPacket;
import com.android.thinkive.framework.network.packet.handler.IPacketHandler;
import com.android.thinkive.framework.network.packet.handler.VerifyRandNumPacketHandler;
import com.android.thinkive.framework.network.socket.ConnectManager;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class VerifyRandNumState extends BaseConnectState {
	VerifyRandNumPacketHandler packetHandler;
	String mClientRandNum;
	String mServerRandNum;
	String mEncryptKey;

	public VerifyRandNumState(String clientRandNum, String serverRandNum) {
		mClientRandNum = clientRandNum;
		mServerRandNum = serverRandNum;
	}

	/**
	 * None of the declared crypto or IO exceptions is caught here; they reach the caller.
	 */
	@Override
	public void request(ConnectManager connectManager) throws IOException,
			InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		VerifyRandNumPacket packet = new VerifyRandNumPacket(mClientRandNum,
				mServerRandNum, connectManager);
		packet.sendPacket(connectManager.getOutputStream());

		// The key is read only after sendPacket, and the handler is built with it; until request
		// runs, getPacketHandler returns null.
		mEncryptKey = packet.getEncryptKey();
		packetHandler = new VerifyRandNumPacketHandler(connectManager,
				mClientRandNum, mEncryptKey);
	}

	@Override
	public IPacketHandler getPacketHandler() {
		return packetHandler;
	}

}
