/*
 * Lets the user switch three push message settings and shows each one as an on or off switch
 * image. init reads the current flags from the ServerConnectionManager singleton to draw the
 * switches, and onClick flips one flag and redraws only that switch. On every stop,
 * sendSelfStockQuery is called if new-stock push is supported, so that call happens when the
 * screen is left rather than on each tap.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class MessageCenterSettingScreen extends BaseActivity implements View.OnClickListener,
        DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {

    private DzhHeader header;
    private ImageView selfStockToggle;
    private ImageView warnStockToggle;
    private ImageView publicMessageToggle;
    /**
     * Shared settings object; the switch images only mirror its flags and keep no state of their
     * own.
     */
    private ServerConnectionManager settings = ServerConnectionManager.getInstance();

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.message_center_setting);
        header = (DzhHeader) findViewById(R.id.title);
        selfStockToggle = (ImageView) findViewById(R.id.setting_self_stock_toggle);
        warnStockToggle = (ImageView) findViewById(R.id.setting_warn_stock_toggle);
        publicMessageToggle = (ImageView) findViewById(R.id.setting_public_message_toggle);
        header.setup(this, this);
        header.setOnHeaderButtonClickListener(this);
        selfStockToggle.setOnClickListener(this);
        warnStockToggle.setOnClickListener(this);
        publicMessageToggle.setOnClickListener(this);
        // Each image is drawn from the stored flag, so the screen opens showing the saved choice.
        if (settings.isPushSelfStock()) {
            selfStockToggle.setImageResource(R.drawable.setting_switch_on);
        } else {
            selfStockToggle.setImageResource(R.drawable.setting_switch_off);
        }

        if (settings.isPushStockWarn()) {
            warnStockToggle.setImageResource(R.drawable.setting_switch_on);
        } else {
            warnStockToggle.setImageResource(R.drawable.setting_switch_off);
        }

        if (settings.isPushBullet()) {
            publicMessageToggle.setImageResource(R.drawable.setting_switch_on);
        } else {
            publicMessageToggle.setImageResource(R.drawable.setting_switch_off);
        }
    }

    @Override
    protected void onStop() {
        // Runs on every stop, so both leaving the screen and moving it to the background trigger
        // the query when it is supported.
        if (AppConfig.isSupportPushNewStock()) {
            ServerConnectionManager.getInstance().sendSelfStockQuery();
        }
        super.onStop();
    }

    @Override
    public boolean onHeaderButtonClick(View button) {
        // Header buttons carry their action id as an Integer tag. Tag 0 closes the screen, other
        // tags do nothing, and the click is always reported as handled.
        int id = (Integer) button.getTag();
        switch (id) {
            case 0:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.title = getString(R.string.push_setting);
    }

    @Override
    public void setHeader(DzhHeader header) {

    }

    @Override
    public void onClick(View v) {
        // Each branch writes the inverse of the current flag and draws the matching image, so the
        // switch and the stored setting stay in step.
        if (v.getId() == R.id.setting_self_stock_toggle) {
            if (settings.isPushSelfStock()) {
                settings.setPushSelfStock(false);
                selfStockToggle.setImageResource(R.drawable.setting_switch_off);
            } else {
                settings.setPushSelfStock(true);
                selfStockToggle.setImageResource(R.drawable.setting_switch_on);
            }
        } else if (v.getId() == R.id.setting_warn_stock_toggle) {
            if (settings.isPushStockWarn()) {
                settings.setPushStockWarn(false);
                warnStockToggle.setImageResource(R.drawable.setting_switch_off);
            } else {
                settings.setPushStockWarn(true);
                warnStockToggle.setImageResource(R.drawable.setting_switch_on);
            }
        } else if (v.getId() == R.id.setting_public_message_toggle) {
            if (settings.isPushBullet()) {
                settings.setPushBullet(false);
                publicMessageToggle.setImageResource(R.drawable.setting_switch_off);
            } else {
                settings.setPushBullet(true);
                publicMessageToggle.setImageResource(R.drawable.setting_switch_on);
            }
        }

    }
}
