package com.android.thinkive.framework.network.packet;

import java.io.IOException;
import java.io.OutputStream;

/** A packet the client writes to a framework socket. */
public interface IPacket {

    void sendPacket(OutputStream outputStream) throws IOException;
}
