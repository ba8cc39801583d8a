package com.android.dazhihui.network;

import com.android.dazhihui.net.Request2;

/**
 * Single-method callback that receives a Request2.
 */
public interface PacketListener {
    void onPacket(Request2 request2);
}
