/*
 * Builds its layout in code: a header, a container filling the space left, and a button at the
 * bottom, then puts a BrowserFragment with the intent's extras into that container; both ways out
 * set a result before finishing, so the caller can tell them apart.
 */
package com.android.dazhihui.ui.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * The day's notice shown before trading (AppropriatenessDialogHelper): the page "nexturl" titled
 * "names", read in a BrowserFragment. "我知道了" answers RESULT_READ (100) and the flow goes on;
 * back or the header's back button answers RESULT_CANCEL (2).
 */
public class TodayTipActivity extends BaseActivity implements DzhHeader.HeaderCallback, DzhHeader.OnHeaderItemListener {
    public static final int RESULT_READ = 100;
    public static final int RESULT_CANCEL = 2;
    /**
     * A fixed id for the content container, so the fragment manager can put a restored
     * BrowserFragment back into it after the activity is recreated.
     */
    private static final int CONTENT_ID = 0x7f0b0f02;
    private String title;

    @Override
    protected void init(Bundle savedInstanceState) {
        // With no extras an empty Bundle stands in, so the title is null and the header shows an
        // empty title.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        this.title = extras.getString("names");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        DzhHeader header = new DzhHeader(this);
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (48 * getResources().getDisplayMetrics().density)));
        FrameLayout content = new FrameLayout(this);
        content.setId(CONTENT_ID);
        // A height of 0 with weight 1 makes the content take whatever the header and the button
        // leave.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        Button read = new Button(this);
        read.setText("我知道了");
        read.setGravity(Gravity.CENTER);
        read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_READ);
                finish();
            }
        });
        root.addView(read, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        header.setup(this, this);
        // After recreation the saved fragment is already restored into CONTENT_ID; adding another
        // would stack a second copy.
        if (getSupportFragmentManager().findFragmentById(CONTENT_ID) == null) {
            getSupportFragmentManager().beginTransaction().add(CONTENT_ID, BrowserFragment.newInstance(extras)).commit();
        }
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
        config.title = this.title == null ? "" : this.title;
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        // The tag is compared as a boxed Integer, so a view with no tag or another tag falls
        // through to false.
        if (Integer.valueOf(DzhHeader.TAG_LEFT).equals(view.getTag())) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Set before super, which finishes the activity, so this is the result the caller
        // receives.
        setResult(RESULT_CANCEL);
        super.onBackPressed();
    }
}
