/*
 * Callback with two onResult overloads, one taking a tick detail item and one taking a tick item.
 */
package com.drateto.a.listener;

import com.drateto.a.quote.TickDetailItem;
import com.drateto.a.quote.TickItem;

public interface ResultListener extends BaseListener {

	void onResult(TickDetailItem item);
	void onResult(TickItem item);
}
