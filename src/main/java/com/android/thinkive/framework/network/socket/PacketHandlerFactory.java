/*
 * Chooses the response handler for a socket type. The eight quotation types share
 * QuotationPacketHandler, while INFO, TRADE, C_ORDER, T_TRADE and TK_SOCKET each get their own
 * class. Any other type yields null, so callers must handle a missing handler.
 */
package com.android.thinkive.framework.network.socket;

import com.android.thinkive.framework.network.packet.handler.COrderPacketHandler;
import com.android.thinkive.framework.network.packet.handler.InfoPacketHandler;
import com.android.thinkive.framework.network.packet.handler.QuotationPacketHandler;
import com.android.thinkive.framework.network.packet.handler.ResponsePacketHandler;
import com.android.thinkive.framework.network.packet.handler.TKSocketPacketHandler;
import com.android.thinkive.framework.network.packet.handler.TTradePacketHandler;
import com.android.thinkive.framework.network.packet.handler.TradePacketHandler;

/**
 *
 * 描述：创建PacketHandler
 *
 */
public class PacketHandlerFactory {
	
	/**
	 * The T_TRADE and TK_SOCKET handlers receive the ConnectManager in their constructors, and
	 * every non-null handler also gets it through setConnectManager before returning.
	 */
	public static ResponsePacketHandler createPacketHandler(ConnectManager connectManager,SocketType socketType) {
		ResponsePacketHandler packetHandler = null;
		if (socketType == SocketType.A 
				|| socketType == SocketType.BF
				|| socketType == SocketType.HK
				|| socketType == SocketType.HK_2
				|| socketType == SocketType.A_2
				|| socketType == SocketType.BF_2
				|| socketType == SocketType.BF_3
				|| socketType == SocketType.INDEX) {
			packetHandler = new QuotationPacketHandler();
			packetHandler.setConnectManager(connectManager);
		} else if (socketType == SocketType.INFO) {
			packetHandler = new InfoPacketHandler();
		} else if (socketType == SocketType.TRADE) {
			packetHandler = new TradePacketHandler();
		} else if (socketType == SocketType.C_ORDER) {
			packetHandler = new COrderPacketHandler();
		} else if (socketType == SocketType.T_TRADE) {
			packetHandler = new TTradePacketHandler(connectManager);
		} else if (socketType == SocketType.TK_SOCKET) {
			packetHandler = new TKSocketPacketHandler(connectManager);
		}
		// The null check keeps unlisted socket types from failing here; they return null instead.
		if(packetHandler != null){
			packetHandler.setConnectManager(connectManager);
		}
		
		return packetHandler;
	}
}
