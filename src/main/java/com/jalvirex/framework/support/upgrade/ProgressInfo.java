package com.jalvirex.framework.support.upgrade;

/** Progress of an upgrade download as the dialogs show it. */
public class ProgressInfo {
    /** total size as text ("1.20MB") */
    public String totalSize;
    /** received size as text */
    public String finishedSize;
    /** 0..100 */
    public int progressValue;
    /** "42%" */
    public String percent;
}
