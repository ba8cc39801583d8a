package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.android.dazhihui.ui.screen.BaseActivity;

/**
 * A special report ("专题", news entries of type "2"): the entries the report's link ("url")
 * lists, shown as a news list (NewsListFragment).
 */
public class NewsSpecialReportScreen extends BaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(this);
        content.setId(android.R.id.primary);
        setContentView(content);
        if (getSupportFragmentManager().findFragmentByTag("report") == null) {
            Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            getSupportFragmentManager().beginTransaction()
                    .add(content.getId(), NewsListFragment.newInstance(1, extras.getString("url"), extras.getString("name"), false),
                            "report")
                    .commitAllowingStateLoss();
        }
    }
}
