/*
 * A thin wrapper over a HashMap of string names to values. Adding an existing name overwrites it,
 * a missing name reads as null, and getParams returns the live map, not a copy.
 */
package com.android.thinkive.framework.compatible;

import java.util.HashMap;

/** Request parameters of the old (v3) requests. */
public class Parameter {

    private final HashMap<String, String> mParams = new HashMap<String, String>();

    public void addParameter(String name, String value) {
        mParams.put(name, value);
    }

    public String getString(String name) {
        return mParams.get(name);
    }

    public void removeParameter(String name) {
        mParams.remove(name);
    }

    public HashMap<String, String> getParams() {
        return mParams;
    }
}
