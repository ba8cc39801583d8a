/*
 * Splash screen: it shows the cached ad picture if it decodes, otherwise the app name as large
 * centred text. Then it asks for the phone-state and storage permissions through PermissionHelper.
 * The activity forwards onResume, permission results and activity results to the helper, which
 * reports back through the PermissionCallback methods. Once the helper reports a result, services
 * start and next() chooses between the consent screen and the redirect target, then finishes this
 * activity.
 */
package com.android.dazhihui.dzh;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.AdManager;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.db.DatabaseManager;
import com.android.dazhihui.ui.delegate.helper.RedirectRouter;
import com.android.dazhihui.ui.delegate.helper.RedirectServiceData;
import com.android.dazhihui.ui.screen.PrivateAgreement;
import com.android.dazhihui.util.PermissionHelper;
import com.android.dazhihui.util.SettingsStore;

import java.util.List;

/**
 * 启动界面 (the splash ad cached on an earlier start, else the app's name): asks for the phone-state and
 * storage permissions, starts the services, shows the consent screen on first run and hands over to
 * InitScreen, which starts the connections.
 */
public class dzh extends Activity implements PermissionHelper.PermissionCallback {

    private PermissionHelper permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        byte[] ad = AdManager.getInstance().getCachedPicture();
        // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, so a damaged
        // cached ad falls back to the text splash, the same as having no ad.
        Bitmap picture = ad == null ? null : BitmapFactory.decodeByteArray(ad, 0, ad.length);
        if (picture != null) {
            ImageView splash = new ImageView(this);
            splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
            splash.setImageBitmap(picture);
            setContentView(splash);
        } else {
            TextView splash = new TextView(this);
            splash.setText(R.string.app_name);
            splash.setTextSize(28);
            splash.setGravity(Gravity.CENTER);
            setContentView(splash);
        }
        // The helper is created only after the content view is set, and onResume relies on it
        // already existing, which holds because onCreate always runs first.
        permissionHelper = new PermissionHelper(this, new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, this);
        permissionHelper.requestPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the helper check the permissions again when the user returns, for example from the
        // system settings.
        permissionHelper.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The system delivers the permission answer here, and only the helper interprets it.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        permissionHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPermissionsResult(boolean granted, int requestCode) {
        // The granted flag is not looked at: services start and the flow moves on on every result
        // the helper reports.
        DzhApplication.getInstance().startServices();
        next();
    }

    /** Without them the app can't run: the helper's dialog sends the user to the settings or quits. */
    @Override
    public void onPermissionsDenied(List<String> deniedPermissions) {
        // The helper's dialog is shown with only the permissions that were denied.
        permissionHelper.showPermissionDialog(deniedPermissions);
    }

    /** First run (no consent stored) goes through PrivateAgreement, which comes back to InitScreen. */
    private void next() {
        DatabaseManager db = DatabaseManager.getInstance();
        // Consent counts only when the stored value is exactly 1. A missing key reads as 0 and
        // leads to the agreement screen.
        boolean agreed = db.getInt("YSXY", 0) == 1;
        // The database handle is closed right after the one read.
        db.close();
        if (agreed) {
            startActivity(RedirectRouter.resolveIntent(new RedirectServiceData(this, 1)));
        } else {
            Intent intent = new Intent(this, PrivateAgreement.class);
            // The extra is true only when a non-empty TIP_JSON string has been stored.
            intent.putExtra("isExsitContent",
                    !TextUtils.isEmpty(SettingsStore.getInstance(this).getYyzString("TIP_JSON")));
            startActivity(intent);
        }
        // Finishing on both routes keeps the splash out of the back stack.
        finish();
    }
}
