package com.android.thinkive.framework.network;

/** Where an answer may be kept: not at all, in memory or on disk; *ANDUPDATE also asks the server again. */
public enum CacheType {
    NONE, MEMORY, DISK, MEMORYANDUPDATE, DISKANDUPDATE
}
