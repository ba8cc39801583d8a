/*
 * Builds a screen in code with a fixed-height header over a frame that hosts a BrowserFragment,
 * and passes the intent extras to the fragment as its arguments. The header takes its title from
 * the names extra. When that extra is empty, titles the fragment sets through setTitle go to the
 * header instead. Back presses and the header's left button step back through the web history
 * before leaving the screen.
 */
package com.android.dazhihui.ui.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * The in-app web page screen: a header with the title ("names") and a BrowserFragment showing
 * "nexturl"; every extra is handed on to the fragment. Back goes back in the page history first.
 */
public class BrowserActivity extends BaseActivity implements DzhHeader.HeaderCallback, DzhHeader.OnHeaderItemListener {
    /**
     * Id of the content frame, used both to add the fragment and to find it again.
     */
    private static final int CONTENT_ID = 0x7f0b0f01;
    private DzhHeader header;
    private BrowserFragment fragment;
    private String title;

    @Override
    protected void init(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        this.title = extras.getString("names");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        this.header = new DzhHeader(this);
        // The header height is 48dp converted to pixels, and the content frame takes the remaining
        // height through weight 1.
        root.addView(this.header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (48 * getResources().getDisplayMetrics().density)));
        FrameLayout content = new FrameLayout(this);
        content.setId(CONTENT_ID);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        this.header.setup(this, this);
        // After the activity is recreated, the fragment manager restores the fragment into this
        // frame. So it is looked up first, and a new one is added only when none exists, which
        // avoids two stacked pages.
        this.fragment = (BrowserFragment) getSupportFragmentManager().findFragmentById(CONTENT_ID);
        if (this.fragment == null) {
            this.fragment = BrowserFragment.newInstance(extras);
            getSupportFragmentManager().beginTransaction().add(CONTENT_ID, this.fragment).commit();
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
        this.header = header;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // A fixed title from the extras wins; the page's title shows only when names was missing
        // or empty.
        if (this.header != null && (this.title == null || this.title.length() == 0)) {
            this.header.setTitle(title == null ? "" : title.toString());
        }
    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        if (Integer.valueOf(DzhHeader.TAG_LEFT).equals(view.getTag())) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    protected void applyTheme(ScreenState state) {
        super.applyTheme(state);
        if (this.header != null) {
            this.header.refresh();
        }
    }

    @Override
    public void onBackPressed() {
        if (this.fragment != null && this.fragment.getWebView() != null && this.fragment.getWebView().canGoBack()) {
            this.fragment.goBack();
            return;
        }
        super.onBackPressed();
    }
}
