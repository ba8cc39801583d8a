/*
 * Defines the request contract: listener, started and finished state, user data, stored data and
 * an optional callback; BaseRequest implements it.
 */
package com.android.dazhihui.net;

public abstract interface Request2{
	public abstract void setListener(RequestListener listener);
	public abstract boolean isStarted();
	public abstract void setUserData(Object data);
	public abstract void setFinished(boolean finished);
	public abstract Callback getCallback();
	public abstract void runCallback();
	public abstract Object getData();
	public abstract Object getUserData();
}
