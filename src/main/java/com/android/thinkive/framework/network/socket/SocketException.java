/*
 * Exception for socket failures that carries either an ExceptionType or a numeric response code,
 * depending on which constructor is used.
 */
package com.android.thinkive.framework.network.socket;

/**
 *
 * 描述：Socket异常
 *
 */

public class SocketException extends Exception {

	public enum ExceptionType { DATA, NETWORK, IO, DEFAULT, VERIFY_CERTIFICATE }

	private ExceptionType mExceptionType;

	/**
	 * Stays -1 unless the code constructor or setResponseCode sets it; likewise, mExceptionType
	 * stays null unless its own constructor sets it.
	 */
	private int responseCode = -1; //操作码
	public SocketException(String message) {
		super(message);
	}

	/**
	 * Translates certain codes before storing them. For example, -100001 becomes -991, and both
	 * -100000 and -100004 become -995. Any other code is kept as given.
	 */
	public SocketException(String message, int code) {
		super(message);
		if (code == -100000) {
			code = -995;
		} else if (code == -100001) {
			code = -991;
		} else if (code == -100002) {
			code = -993;
		} else if (code == -100003) {
			code = -992;
		} else if (code == -100004) {
			code = -995;
		} else if (code == -100007) {
			code = -990;
		} else if (code == -100008) {
			code = -994;
		}
		this.responseCode = code;
	}

	public SocketException(String message, ExceptionType exceptionType) {
		super(message);
		mExceptionType = exceptionType;
	}

	public SocketException(Throwable cause) {
		super(cause);
	}

	public SocketException(String message, Throwable cause) {
		super(message, cause);
	}

	public ExceptionType getExceptionType() {
		return mExceptionType;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

}
