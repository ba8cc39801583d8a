package com.android.dazhihui.ui.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelnotra.ui.FMMain;

/**
 * Opened by a tap on one of the app's notifications; extra "notificationId" tells which. 21 is the
 * FM player's notification (AudioService), which opens the FM screen.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int notificationId = getIntent().getIntExtra("notificationId", 0);
        if (notificationId == 21) {
            Intent intent = new Intent(this, FMMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
    }
}
