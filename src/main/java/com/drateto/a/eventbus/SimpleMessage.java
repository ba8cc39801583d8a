/*
 * BaseMessage subtype that adds no fields and carries only an event code and data.
 */
package com.drateto.a.eventbus;

public class SimpleMessage extends BaseMessage {

    public SimpleMessage() {
    }

    public SimpleMessage(int event, Object data) {
        super(event,data);
    }
}
