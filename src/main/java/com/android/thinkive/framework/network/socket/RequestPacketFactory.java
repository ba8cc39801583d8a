/*
 * Builds the outgoing packet for a request from the socket type held in the request bean. It
 * follows the same type grouping as PacketHandlerFactory: the eight quotation types share
 * QuotationRequestPacket, and five other types each map to their own class.
 */
package com.android.thinkive.framework.network.socket;

import com.android.thinkive.framework.network.packet.COrderRequestPacket;
import com.android.thinkive.framework.network.packet.IPacket;
import com.android.thinkive.framework.network.packet.InfoRequestPacket;
import com.android.thinkive.framework.network.packet.QuotationRequestPacket;
import com.android.thinkive.framework.network.packet.RequestPacket;
import com.android.thinkive.framework.network.packet.TKSocketRequestPacket;
import com.android.thinkive.framework.network.packet.TTradeRequestPacket;
import com.android.thinkive.framework.network.packet.TradeRequestPacket;

/**
 *
 * 描述：根据不同的请求类型和所要请求的内容创建报文
 *
 */
public class RequestPacketFactory {
	
	/**
	 * Only the T_TRADE and TK_SOCKET packets also take the ConnectManager. An unlisted socket type
	 * returns null, so the caller must check before sending.
	 */
	public static IPacket createRequestPacket(ConnectManager connectManager,SocketRequestBean socketRequestBean) {
		RequestPacket packet = null;
		SocketType socketType = socketRequestBean.getSocketType();
		if (socketType == SocketType.A 
				|| socketType == SocketType.BF
				|| socketType == SocketType.HK
				|| socketType == SocketType.HK_2
				|| socketType == SocketType.A_2
				|| socketType == SocketType.BF_2
				|| socketType == SocketType.BF_3
				|| socketType == SocketType.INDEX) {
			packet = new QuotationRequestPacket(socketRequestBean);
		} else if (socketType == SocketType.INFO) {
			packet = new InfoRequestPacket(socketRequestBean);
		} else if (socketType == SocketType.TRADE) {
			packet = new TradeRequestPacket(socketRequestBean);
		} else if (socketType == SocketType.C_ORDER) {
			packet = new COrderRequestPacket(socketRequestBean);
		} else if (socketType == SocketType.T_TRADE) {
			packet = new TTradeRequestPacket(connectManager,socketRequestBean);
		} else if (socketType == SocketType.TK_SOCKET) {
			packet = new TKSocketRequestPacket(connectManager, socketRequestBean);
		}
	    return packet;
	}
}
