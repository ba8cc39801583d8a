package com.jalvirex.framework.support.bus;

/** An event of TkBus: its number, its data and the bus that carried it. */
public class TkBusEvent {
    private String eventNo;
    private Object data;
    private String busType;

    public TkBusEvent() {
    }

    public TkBusEvent(String eventNo, Object data) {
        this.eventNo = eventNo;
        this.data = data;
    }

    public String getEventNo() {
        return eventNo;
    }

    public Object getData() {
        return data;
    }

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }
}
