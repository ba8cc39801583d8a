/*
 * Message for an HTTP result: the event code and data from BaseMessage, plus a success flag and
 * description and code fields that callers set directly.
 */
package com.drateto.a.eventbus;

public class HttpMessage extends BaseMessage {

	public boolean success;
	public String description;
	public int code;

	public HttpMessage(int event, boolean success) {
		super(event, null);
		this.success = success;
	}

	public HttpMessage(int event, boolean success, Object data) {
		super(event, data);
		this.success = success;
	}

	@Override
	public String toString() {
		return "HttpMessage{" +
				"success=" + success +
				", description='" + description + '\'' +
				", code='" + code + '\'' +
				'}';
	}
}
