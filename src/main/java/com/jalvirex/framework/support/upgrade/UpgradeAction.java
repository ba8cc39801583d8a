package com.jalvirex.framework.support.upgrade;

/** What an upgrade dialog can ask of the upgrade manager. */
public interface UpgradeAction {

    void startDownload();

    void cancelDownload();
}
