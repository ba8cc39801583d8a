/*
 * Wraps the code and message passed to onError in an ErrorInfo and hands it to onResult, so
 * subclasses handle errors in one method.
 */
package com.drateto.tcp;

import com.drateto.a.quote.error.ErrorInfo;

public abstract class ErrorReplyHandler extends AbstractCallback {
	
	@Override
	public final void onError(int code, String msg) {
		ErrorInfo info = new ErrorInfo();
		info.setErrCode(code).setMessage(msg);
		onResult(info);
	}
	
	public abstract void onResult(ErrorInfo error);
}
