package com.android.thinkive.framework.network;

/** How a framework request travels: HTTP post or framework socket. */
public enum ProtocolType {
    HTTP, SOCKET
}
