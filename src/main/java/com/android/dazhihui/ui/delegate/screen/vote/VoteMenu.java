/*
 * Shows the vote menu with three image entries and sends each tap to a screen. The password
 * service entry is made visible only for the listed market flags from AppConfig. Voting opens the
 * meeting choice screen. The result query opens VoteResultScreen for flag 8617, or
 * TradeQueryActivity with query extras for any other flag.
 */
package com.android.dazhihui.ui.delegate.screen.vote;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;

public class VoteMenu extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback{
    private DzhHeader header;
    private ImageView voteImage, voteQueryImage, passwordServiceImage;


    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        this.setContentView(R.layout.votemenu_layout);
        this.bindViews();
        this.showPasswordService();
        this.setListeners();
    }

    private void bindViews() {
        this.header = (DzhHeader)this.findViewById(R.id.addTitle);
        this.voteImage = (ImageView)this.findViewById(R.id.img_vote);
        this.voteQueryImage = (ImageView)this.findViewById(R.id.img_vote_query);
        this.passwordServiceImage = (ImageView)this.findViewById(R.id.img_password_service);
    }

    // The password service entry is only shown for these market flags
    private void showPasswordService() {
        // Visibility is only ever raised here; for any other flag the entry keeps the visibility
        // set by the layout.
        if (AppConfig.getMarketFlag() == 8662 || AppConfig.getMarketFlag() == 8657 || AppConfig.getMarketFlag() == 8660 || AppConfig.getMarketFlag() == 8628 || AppConfig.getMarketFlag() == 8646 || AppConfig.getMarketFlag() == 8659 || AppConfig.getMarketFlag() == 8626 || AppConfig.getMarketFlag() == 8617) {

            this.passwordServiceImage.setVisibility(View.VISIBLE);
        }

    }

    private void setListeners() {
        this.voteImage.setOnClickListener(this);
        this.voteQueryImage.setOnClickListener(this);
        this.passwordServiceImage.setOnClickListener(this);
        // The header is set up together with the click listeners, after bindViews has found it.
        this.header.setup(this, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_vote) {
            this.startScreen(VoteShareholderMeetingChioceScreen.class);
        } else if (id == R.id.img_vote_query) {
            if (AppConfig.getMarketFlag() == 8617) {
                this.startScreen(VoteResultScreen.class);
            } else {
                // These extras pass a query id, a type and a title to TradeQueryActivity; 12886 is
                // also the category that VoteResultScreen gives its first vote tab.
                Bundle ids = new Bundle();
                ids.putInt("id_Mark", 12886);
                ids.putInt("mark_type", 1);
                ids.putString("name_Mark", "网络投票结果查询");
                this.startScreen(TradeQueryActivity.class, ids);
            }
        } else if (id == R.id.img_password_service) {
            this.startScreen(PasswordService.class);
        }
    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        // Only the header button tagged 0 is acted on, and it finishes the menu; false is always
        // returned.
        if ((Integer)view.getTag() == 0) {
            this.finish();
        }

        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // The title comes from a string resource rather than a literal.
        String machineTitle = this.getResources().getString( R.string.TradeMenu_VoteShareholderMeeting);
        config.style = 40;
        config.title = machineTitle;
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        this.header.refresh();
    }
}
