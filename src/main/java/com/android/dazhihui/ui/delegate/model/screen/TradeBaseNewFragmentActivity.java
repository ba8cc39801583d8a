/*
 * Builds a tabbed trade screen in code: init reads the extras, lets the subclass fill pageTitles,
 * then stacks header, optional tab row and content frame. showPage hides every built fragment and
 * shows or lazily creates the chosen one, caching it in pages under tag "page"+index; after
 * recreation init only refills that cache from the tags.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * The tab variant of TradeBaseFragmentActivity: a title bar, a row of page titles and one fragment
 * a page. The menu that starts it names the screen ("name_Mark" -> menuName, also the title);
 * initPageTitles turns the menu name into the page titles and createFragment(position) builds the
 * page at position, reading pageTitles[currentIndex]. A single page shows no tab row.
 */
public class TradeBaseNewFragmentActivity extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener,
        DzhHeader.HeaderCallback {
    /**
     * Generated once per process and used by every instance as the container of its page
     * fragments.
     */
    private static final int CONTENT_ID = View.generateViewId();
    /**
     * ARGB tab text colours: the current tab gets the first, every other tab the second.
     */
    private static final int TAB_SELECTED_COLOR = 0xFFE0322A;
    private static final int TAB_NORMAL_COLOR = 0xFF333333;

    protected String menuName = "";
    protected int category;
    protected String[] pageTitles;
    protected int currentIndex = 0;
    protected Resources resources;
    protected DzhHeader header;

    /**
     * Built fragments by page position; a missing key means the page was never created.
     */
    private final SparseArray<BaseFragment> pages = new SparseArray<BaseFragment>();
    /**
     * Stays null with one page, since buildTabs is then never called; showPage checks for this.
     */
    private TextView[] tabViews;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        this.resources = getResources();
        Bundle extras = getIntent().getExtras();
        // A missing "id_Mark" falls back to "category", then 0; without extras menuName stays
        // empty.
        if (extras != null) {
            String name = extras.getString("name_Mark");
            this.menuName = name == null ? "" : name;
            this.category = extras.getInt("id_Mark", extras.getInt("category", 0));
        }
        // Must run before the layout is built, because the page count decides whether tabs are
        // added.
        initPageTitles();
        // E.g. a menu named "Buy" with no override gives pageTitles {"Buy"} and no tab row.
        if (this.pageTitles == null) {
            this.pageTitles = new String[]{this.menuName};
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        this.header = new DzhHeader(this);
        root.addView(this.header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (this.pageTitles.length > 1) {
            root.addView(buildTabs(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        FrameLayout content = new FrameLayout(this);
        content.setId(CONTENT_ID);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        this.header.setup(this, this);
        // After recreation the fragment manager has already restored the fragments, so adding page
        // 0 again would duplicate it.
        if (savedInstanceState == null) {
            showPage(0);
        } else {
            // Refills the cache from the tags showPage set, so later switches hide and show the
            // restored fragments instead of building new ones.
            for (int i = 0; i < this.pageTitles.length; i++) {
                Fragment restored = getSupportFragmentManager().findFragmentByTag("page" + i);
                if (restored instanceof BaseFragment) {
                    pages.put(i, (BaseFragment) restored);
                }
            }
        }
    }

    private View buildTabs() {
        LinearLayout tabs = new LinearLayout(this);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        // 10 dp converted to pixels for the screen density, e.g. 20 px at density 2.0.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics());
        tabViews = new TextView[pageTitles.length];
        for (int i = 0; i < pageTitles.length; i++) {
            TextView tab = new TextView(this);
            tab.setText(pageTitles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(0, pad, 0, pad);
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(index);
                }
            });
            tabViews[i] = tab;
            // Width 0 with weight 1 splits the row evenly, e.g. three tabs take a third each.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return tabs;
    }

    /** Makes the page at index current, building its fragment the first time it is shown. */
    protected void showPage(int index) {
        if (pageTitles == null || index < 0 || index >= pageTitles.length) {
            return;
        }
        this.currentIndex = index;
        if (tabViews != null) {
            for (int i = 0; i < tabViews.length; i++) {
                tabViews[i].setTextColor(i == index ? TAB_SELECTED_COLOR : TAB_NORMAL_COLOR);
            }
        }
        // Hiding every cached page first leaves only the chosen one visible.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.size(); i++) {
            transaction.hide(pages.valueAt(i));
        }
        BaseFragment page = pages.get(index);
        // A null page from the subclass is not cached, so createFragment is asked again on the
        // next visit.
        if (page == null) {
            page = createFragment(index);
            if (page != null) {
                pages.put(index, page);
                transaction.add(CONTENT_ID, page, "page" + index);
            }
        } else {
            transaction.show(page);
        }
        // Commits even after state is saved, e.g. a tab tap racing onSaveInstanceState; such a
        // change may be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /** Sets pageTitles from menuName; left null, the screen has one page named menuName. */
    protected void initPageTitles() {
    }

    /** The fragment of the page at position (pageTitles[currentIndex]). */
    public BaseFragment createFragment(int position) {
        // A null page leaves the content frame empty.
        return null;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.title = this.menuName;
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        Object tag = v.getTag();
        // A button tagged Integer 0 closes the screen and consumes the click; other tags are left
        // to the header.
        if (tag instanceof Integer && (Integer) tag == 0) {
            finish();
            return true;
        }
        return false;
    }
}
