/*
 * Builds a log text piece by piece with chained calls.
 */
package com.android.thinkive.framework.util.logger;

/** StringBuilder for multi-line logs. */
public class LogBuilder {

    private final StringBuilder mBuilder = new StringBuilder();

    public LogBuilder append(Object o) {
        mBuilder.append(o);
        return this;
    }

    public LogBuilder appendln(Object o) {
        // Each call ends its text with a newline, including the last one.
        mBuilder.append(o).append('\n');
        return this;
    }

    @Override
    public String toString() {
        return mBuilder.toString();
    }
}
