/*
 * Plain message holder pairing an integer event code with an arbitrary data object, both public
 * and mutable.
 */
package com.drateto.a.eventbus;

class BaseMessage {

	public BaseMessage() {
	}

	public BaseMessage(int event, Object data) {
		this.event = event;
		this.data = data;
	}

	public int event;
	public Object data;

	@Override
	public String toString() {
		return "BaseMessage [event=" + event + ", data=" + data + "]";
	}

}
