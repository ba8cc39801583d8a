package com.android.dazhihui.ui.delegate.screen.newstock;

/**
 * Told by NewRobotHelper whether the new-stock robot's agreement is already signed.
 */
public interface NewRobotListener {
    void onNewRobotEvent(NewRobotHelper.NewRobotEvent event);
}
