package com.android.dazhihui.ui.delegate.model.screen;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

/**
 * A trade screen showing one fragment under a title bar. The extras name the query function
 * ("id_Mark" -> category), the page kind ("mark_type" -> createFragment's argument) and the
 * title ("name_Mark"); readExtras reads further extras of a subclass.
 */
public class TradeBaseFragmentActivity extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener,
        DzhHeader.HeaderCallback {
    private static final int CONTENT_ID = View.generateViewId();

    protected int category;
    protected int markType;
    protected String title = "";
    protected DzhHeader header;
    protected BaseFragment fragment;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.category = extras.getInt("id_Mark", extras.getInt("category", 0));
            this.markType = extras.getInt("mark_type", 1);
            String name = extras.getString("name_Mark");
            this.title = name == null ? "" : name;
            readExtras(extras);
        } else {
            this.markType = 1;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        this.header = new DzhHeader(this);
        root.addView(this.header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(this);
        content.setId(CONTENT_ID);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // the quantity keypad the hosted order screens look up in their host
        getLayoutInflater().inflate(R.layout.trade_quantity_keyboard, root);
        // The secure keyboard the pages' code fields use (SecureKeyboardHelper looks it up in the
        // activity while the page is still being built), hidden until a field asks for it.
        KeyboardView keyboard = new KeyboardView(this, null);
        keyboard.setId(R.id.keyboard_view);
        keyboard.setVisibility(View.GONE);
        root.addView(keyboard);
        ImageView keyboardHide = new ImageView(this);
        keyboardHide.setId(R.id.keyboard_login_hide);
        keyboardHide.setVisibility(View.GONE);
        root.addView(keyboardHide);
        setContentView(root);
        this.header.setup(this, this);
        this.fragment = createFragment(this.markType);
        if (this.fragment != null && savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(CONTENT_ID, this.fragment).commit();
        }
    }

    /** Reads the subclass's own extras. */
    public void readExtras(Bundle bundle) {
    }

    /** The fragment for the page kind ("mark_type"). */
    public BaseFragment createFragment(int markType) {
        return null;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.title = this.title;
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Integer && (Integer) tag == 0) {
            finish();
            return true;
        }
        return false;
    }
}
