/*
 * Callback interface that hands a ServerConfig to the implementer through onMessage.
 */
package com.drateto.a.listener;

import com.drateto.core.ServerConfig;

public interface MessageListener extends BaseListener {

	public void onMessage(ServerConfig status);
}
