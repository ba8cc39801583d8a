/*
 * Sends QuotePack payloads instead of PacketWriter packets, in PROTOCOL_SPECIAL mode with a
 * 15-second timeout. Its encode writes, for each pack, the function id, a fixed 2 and the payload
 * length as shorts through a DataBuffer, followed by the payload. A header byte precedes every
 * frame, and none of the session or screen packets that PacketRequest adds are written.
 */
package com.android.dazhihui.net;

import com.android.dazhihui.ui.delegate.model.DataBuffer;
import com.android.dazhihui.ui.delegate.model.QuotePack;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

public class QuotePackRequest extends PacketRequest {
	private List<QuotePack> quotePacks = new ArrayList();

	public QuotePackRequest(QuotePack[] quotePackArray) {
		super();
		if (quotePackArray != null) {
			int m = quotePackArray.length;
			for (int k = 0; k < m; k++) {
				this.quotePacks.add(quotePackArray[k]);
			}
		}
		// pending counts the quote packs, so hasPending reflects them.
		this.pending = this.quotePacks.size();
		this.mode = RequestMode.PROTOCOL_SPECIAL;
		setTimeout(15000L);
	}

	public byte[] encode() {
		DataBuffer dataBuffer = new DataBuffer();
		dataBuffer.writeByte(this.header);
		for (int i = 0; i < this.quotePacks.size(); i++) {
			QuotePack quotePack = this.quotePacks.get(i);
			dataBuffer.writeShort(quotePack.getFuncId());
			dataBuffer.writeShort(2);
			dataBuffer.writeShort(quotePack.getBytes().length);
			dataBuffer.writeBytes(quotePack.getBytes());
			if (i < this.quotePacks.size() - 1) {
				dataBuffer.writeByte(this.header);
			}
			Functions.log("Protocol", "" + quotePack.getFuncId() + " QuotePack");
		}
		return dataBuffer.toByteArray();
	}

	public List<QuotePack> getQuotePacks() {
		return this.quotePacks;
	}
}
