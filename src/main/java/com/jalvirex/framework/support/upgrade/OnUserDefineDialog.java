package com.jalvirex.framework.support.upgrade;

/**
 * An app's own upgrade dialogs. Each method shows its dialog and returns true when the default
 * dialog (UpgradeDefaultDialogManager) should be shown instead.
 */
public interface OnUserDefineDialog {

    boolean onShowInfoDialog(VersionBaseInfo versionBaseInfo, NewUpgradeManager.UpgradeMode upgradeMode, UpgradeAction upgradeAction);

    boolean onDownloadDialog(ProgressInfo progressInfo, NewUpgradeManager.DownLoadState downLoadState,
                             NewUpgradeManager.UpgradeMode upgradeMode, UpgradeAction upgradeAction);

    boolean onInstallDialog(NewUpgradeManager.InstallState installState);
}
