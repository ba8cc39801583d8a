/*
 * Carries one message between modules as four plain text fields; every field is null until its
 * setter runs and nothing is checked or parsed here, so the param text keeps whatever format
 * sender and receiver agree on.
 */
package com.android.thinkive.framework.module;

/** Module-to-module message: action, source/target module and a parameter text. */
public class ModuleMessage {
    private String action;
    private String fromModule;
    private String toModule;
    private String param;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getFromModule() {
        return fromModule;
    }

    public void setFromModule(String fromModule) {
        this.fromModule = fromModule;
    }

    public String getToModule() {
        return toModule;
    }

    public void setToModule(String toModule) {
        this.toModule = toModule;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
