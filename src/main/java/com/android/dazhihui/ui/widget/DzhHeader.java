/*
 * Builds a screen's title bar from a HeaderConfig that the owner's HeaderCallback fills: setup
 * hands the callback the header, then refresh asks it for a fresh config, and build clears the
 * three slot layouts and recreates their children for the current theme. Clicks on the side
 * buttons go to onClick, which passes them to the first listener it finds and closes the Activity
 * for an unhandled back button. The title given with setTitle, the checked tab index and the
 * refreshing flag live outside the config, so refresh can run at any time, for example after a
 * theme switch, without losing them.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.screen.ScreenState;

import java.util.ArrayList;
import java.util.List;

/**
 * The title bar of a screen. The owner calls setup(context, callback): the callback fills a
 * HeaderConfig (configureHeader) and receives the header (setHeader). HeaderConfig.style is a set of
 * flags telling which parts are shown; every button carries an Integer tag that the
 * OnHeaderItemListener receives:
 * <ul>
 * <li>1 app logo on the left (tag 0), 4 menu button on the left (tag 0: the main screens open the
 * side menu; lookFaceIcon is its picture, else it shows 菜单),
 * 8 back button on the left (tag 0; closes the screen when the listener does not handle it)</li>
 * <li>32 title, 64 title with a drop-down list (popupAdapter / popupItemClickListener)</li>
 * <li>512 refresh button (tag 2, turns into a spinner while refreshing), 2048 icon button (tag 2,
 * refreshDrawable), 8192 search/right icon button (tag 3, rightIcon; the search icon shows 搜索), 16384 right text button
 * (tag 3, rightText), 262144 decision button (tag 5, decisionDrawable)</li>
 * </ul>
 * In tab mode (setupTabs) the middle shows one checkable tab per name instead of the title.
 */
public class DzhHeader extends RelativeLayout implements View.OnClickListener {
    /**
     * Each style is a single bit. They are combined with | and build tests each with &, so
     * STYLE_BACK | STYLE_TITLE | STYLE_REFRESH (8 + 32 + 512 = 552) gives a back button, a title
     * and a refresh button.
     */
    public static final int STYLE_LOGO = 1;
    public static final int STYLE_LOOKFACE = 4;
    public static final int STYLE_BACK = 8;
    public static final int STYLE_TITLE = 32;
    public static final int STYLE_TITLE_POPUP = 64;
    public static final int STYLE_REFRESH = 512;
    public static final int STYLE_ICON = 2048;
    public static final int STYLE_SEARCH = 8192;
    public static final int STYLE_RIGHT_TEXT = 16384;
    public static final int STYLE_DECISION = 262144;

    /**
     * addButton stores these as Integer tags. Back, menu and logo all share TAG_LEFT, but build
     * adds at most one of them.
     */
    public static final int TAG_LEFT = 0;
    public static final int TAG_REFRESH = 2;
    public static final int TAG_RIGHT = 3;
    public static final int TAG_DECISION = 5;

    /**
     * What a screen fills in configureHeader.
     */
    public static class HeaderConfig {
        public String title;
        public int style;
        public OnHeaderItemListener listener;
        public Drawable rightIcon;
        public String rightText;
        public Drawable refreshDrawable;
        public Drawable decisionDrawable;
        public Drawable lookFaceIcon;
        /**
         * Both default to true, so a config that never sets them shows the drop-down arrow and the
         * refresh button whenever the style asks for them.
         */
        public boolean showIndicator = true;
        public boolean showRefresh = true;
        public ListAdapter popupAdapter;
        public AdapterView.OnItemClickListener popupItemClickListener;
    }

    public interface HeaderCallback {
        void configureHeader(Context context, HeaderConfig config);

        void setHeader(DzhHeader header);
    }

    public interface OnHeaderItemListener {
        /**
         * @return true when the click was handled; an unhandled back button closes the screen
         */
        boolean onHeaderButtonClick(View view);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CompoundButton button, int index, boolean checked);
    }

    private Context context;
    private HeaderCallback callback;
    /**
     * Starts empty (style 0, nothing shown) and is replaced on every refresh. onClick and
     * showPopup read whichever config is current.
     */
    private HeaderConfig config = new HeaderConfig();
    /**
     * Takes precedence over config.listener and the callback in onClick.
     */
    private OnHeaderItemListener buttonListener;
    private OnCheckedChangeListener checkedListener;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private LinearLayout centerLayout;
    private TextView titleView;
    /** the title a screen set with setTitle (a tab's, a page's); a refresh for the theme keeps it */
    private String givenTitle;
    private View refreshButton;
    private ProgressBar refreshProgress;
    /**
     * Gates startRefreshing only. stopRefreshing clears the spinner whatever this value is.
     */
    private boolean moreRefresh;
    /**
     * Survives rebuilds because build reads it to choose between the spinner and the icon, so a
     * refresh during loading keeps the spinner.
     */
    private boolean refreshing;
    /**
     * Null or empty means title mode. It is set only through setupTabs.
     */
    private List<String> tabs;
    /**
     * Rebuilt by build from tabs. checkTab uses its size as the bound for a valid index.
     */
    private final List<RadioButton> tabButtons = new ArrayList<>();
    /**
     * Stays -1 until a tab is checked. It survives build, which checks the button at this index
     * again.
     */
    private int currentTab = -1;
    /**
     * Kept so that a second tap on the title closes the open list, and so release can dismiss it.
     */
    private ListPopupWindow popupWindow;

    public DzhHeader(Context context) {
        this(context, null);
    }

    public DzhHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DzhHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // There are three fixed slots. Left and right hug the parent's edges, and the center slot
        // is centered in the whole bar rather than between the sides, so the title stays centered
        // whatever the side buttons' widths. build only swaps the slots' children, never the slots
        // themselves.
        this.leftLayout = new LinearLayout(context);
        this.leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(CENTER_VERTICAL);
        addView(this.leftLayout, lp);
        this.rightLayout = new LinearLayout(context);
        this.rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);
        addView(this.rightLayout, lp);
        this.centerLayout = new LinearLayout(context);
        this.centerLayout.setGravity(Gravity.CENTER);
        lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(this.centerLayout, lp);
        setMinimumHeight(dp(48));
    }

    /** A layout that leaves the height open (wrap_content) gets the bar's height; the side parts fill it. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any height mode other than EXACTLY (AT_MOST for wrap_content, or UNSPECIFIED) is
        // replaced by 48dp, so on a 3.0-density screen the bar measures exactly 144 px. A layout
        // that gives an exact height keeps it.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(dp(48), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int dp(float value) {
        // Scales by the display density and truncates with the cast: at density 1.5, dp(22) = 33
        // and dp(10) = 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private boolean isWhite() {
        // Read on every build, so a theme change shows only after the next refresh.
        return ServerConnectionManager.getInstance().getColorTheme() == ScreenState.WHITE;
    }

    /**
     * Asks the callback for the configuration, hands it the header and builds the bar.
     */
    public void setup(Context context, HeaderCallback callback) {
        // Replaces the constructor's context. Buttons and the popup are created with this one, and
        // onClick finishes it when it is an Activity.
        this.context = context;
        this.callback = callback;
        if (callback != null) {
            // setHeader runs before refresh, so the callback already holds the header when
            // configureHeader is called.
            callback.setHeader(this);
        }
        refresh();
    }

    /**
     * Tab mode: the middle of the bar shows the given names as checkable tabs.
     */
    public void setupTabs(Context context, HeaderCallback callback, List<String> tabs) {
        // Must be set before setup, because setup's build decides tab mode from this list.
        this.tabs = tabs;
        setup(context, callback);
    }

    /**
     * Reads the configuration again and rebuilds and restyles the bar for the current theme; a title set with
     * setTitle stays.
     */
    public void refresh() {
        // A fresh config is made each time, so any field the callback stops setting falls back to
        // its default instead of keeping an old value.
        HeaderConfig cfg = new HeaderConfig();
        if (this.callback != null) {
            this.callback.configureHeader(this.context, cfg);
        }
        // givenTitle wins over the callback's title. setTitle(null) clears it, so the callback's
        // title is used again.
        if (this.givenTitle != null) {
            cfg.title = this.givenTitle;
        }
        this.config = cfg;
        build();
    }

    public HeaderConfig getTitleObj() {
        // Returns the live config. The next refresh replaces it, so edits last only until then,
        // and buttons that are already built do not pick them up.
        return this.config;
    }

    private void build() {
        // Every child is cleared and recreated, so views and listeners from an earlier build are
        // dropped. refreshButton and refreshProgress are nulled first so that showRefreshState
        // does nothing when this build adds no refresh button.
        int style = this.config.style;
        boolean white = isWhite();
        int textColor = white ? Color.BLACK : Color.WHITE;
        setBackgroundColor(getResources().getColor(white ? R.color.theme_white_head_bg_color : R.color.theme_black_head_bg_color));
        this.leftLayout.removeAllViews();
        this.rightLayout.removeAllViews();
        this.centerLayout.removeAllViews();
        this.tabButtons.clear();
        this.refreshButton = null;
        this.refreshProgress = null;

        // Only one left button is shown: back beats the menu button, which beats the logo. For
        // example, style 1 | 8 shows only the back button.
        if ((style & STYLE_BACK) != 0) {
            TextView back = new TextView(this.context);
            back.setText("\u2039");
            back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            back.setTextColor(textColor);
            back.setGravity(Gravity.CENTER);
            addButton(this.leftLayout, back, TAG_LEFT);
        } else if ((style & STYLE_LOOKFACE) != 0) {
            addButton(this.leftLayout, this.config.lookFaceIcon != null ? icon(this.config.lookFaceIcon)
                    : textButton(getResources().getString(R.string.header_menu), textColor), TAG_LEFT);
        } else if ((style & STYLE_LOGO) != 0) {
            // The logo is the application's own icon, taken from the package manager.
            addButton(this.leftLayout, icon(this.context.getApplicationInfo().loadIcon(this.context.getPackageManager())), TAG_LEFT);
        }

        // A non-empty tab list replaces the title entirely, even when the style asks for a title
        // or a popup.
        if (this.tabs != null && !this.tabs.isEmpty()) {
            for (int i = 0; i < this.tabs.size(); i++) {
                final int index = i;
                RadioButton tab = new RadioButton(this.context);
                // Drops the radio circle so each tab shows only its name.
                tab.setButtonDrawable(null);
                tab.setText(this.tabs.get(i));
                tab.setTextColor(textColor);
                tab.setPadding(dp(10), 0, dp(10), 0);
                // Restores the check from currentTab after a rebuild. With -1, no tab is checked.
                tab.setChecked(i == this.currentTab);
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tabs are not in a RadioGroup, so checkTab's loop is what unchecks
                        // the others. The -1 means no sub page.
                        checkTab(index, -1);
                    }
                });
                this.tabButtons.add(tab);
                this.centerLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } else if ((style & (STYLE_TITLE | STYLE_TITLE_POPUP)) != 0) {
            this.titleView = new TextView(this.context);
            this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            this.titleView.setTextColor(textColor);
            this.titleView.setSingleLine(true);
            this.titleView.setGravity(Gravity.CENTER);
            this.titleView.setText(this.config.title == null ? "" : this.config.title);
            // The title opens the list only with the popup style and an adapter. Without an
            // adapter, a popup-style title is plain text.
            if ((style & STYLE_TITLE_POPUP) != 0 && this.config.popupAdapter != null) {
                if (this.config.showIndicator) {
                    this.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                }
                this.titleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopup();
                    }
                });
            }
            this.centerLayout.addView(this.titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Each button is appended to rightLayout, so the order from left to right is decision,
        // refresh/icon, then the right text or search button.
        if ((style & STYLE_DECISION) != 0) {
            ImageView decision = icon(this.config.decisionDrawable != null ? this.config.decisionDrawable : getResources().getDrawable(R.drawable.decision_bg));
            addButton(this.rightLayout, decision, TAG_DECISION);
        }
        // STYLE_REFRESH and STYLE_ICON build the same frame, an icon under a centered 22dp
        // spinner. showRefresh = false hides it for either style.
        if ((style & (STYLE_REFRESH | STYLE_ICON)) != 0 && this.config.showRefresh) {
            FrameLayout frame = new FrameLayout(this.context);
            Drawable d = this.config.refreshDrawable != null ? this.config.refreshDrawable : getResources().getDrawable(R.drawable.icon_refresh);
            ImageView image = icon(d);
            frame.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.refreshProgress = new ProgressBar(this.context);
            this.refreshProgress.setIndeterminate(true);
            FrameLayout.LayoutParams plp = new FrameLayout.LayoutParams(dp(22), dp(22));
            plp.gravity = Gravity.CENTER;
            frame.addView(this.refreshProgress, plp);
            this.refreshProgress.setVisibility(this.refreshing ? VISIBLE : GONE);
            // The icon becomes INVISIBLE rather than GONE, so it keeps the frame's size while the
            // smaller spinner shows. showRefreshState sets the same pair of states.
            image.setVisibility(this.refreshing ? INVISIBLE : VISIBLE);
            this.refreshButton = frame;
            addButton(this.rightLayout, frame, TAG_REFRESH);
        }
        // Right text beats search when both bits are set. A null rightText still gives a
        // clickable, empty button.
        if ((style & STYLE_RIGHT_TEXT) != 0) {
            addButton(this.rightLayout, textButton(this.config.rightText == null ? "" : this.config.rightText, textColor), TAG_RIGHT);
        } else if ((style & STYLE_SEARCH) != 0) {
            Drawable search = getResources().getDrawable(R.drawable.icon_search);
            Drawable d = this.config.rightIcon != null ? this.config.rightIcon : search;
            // Drawables loaded from the same resource share a ConstantState. This is therefore
            // true when rightIcon is absent or is the stock search icon, and then the
            // header_search text is shown instead of an icon.
            boolean isSearch = d.getConstantState() != null && d.getConstantState().equals(search.getConstantState());
            addButton(this.rightLayout, isSearch ? textButton(getResources().getString(R.string.header_search), textColor) : icon(d), TAG_RIGHT);
        }
    }

    private TextView textButton(String word, int textColor) {
        TextView text = new TextView(this.context);
        text.setText(word);
        text.setTextColor(textColor);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setGravity(Gravity.CENTER);
        text.setPadding(dp(10), 0, dp(10), 0);
        return text;
    }

    private ImageView icon(Drawable d) {
        ImageView image = new ImageView(this.context);
        image.setImageDrawable(d);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        image.setPadding(dp(10), dp(10), dp(10), dp(10));
        return image;
    }

    private void addButton(LinearLayout parent, View button, int tag) {
        // The Integer tag is how onClick and OnHeaderItemListener tell the buttons apart. The 44dp
        // minimum width keeps small icons easy to tap.
        button.setTag(Integer.valueOf(tag));
        button.setOnClickListener(this);
        button.setMinimumWidth(dp(44));
        parent.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void showPopup() {
        if (this.config.popupAdapter == null) {
            return;
        }
        // A title click while the list is open closes it, so the title toggles the list.
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
            return;
        }
        this.popupWindow = new ListPopupWindow(this.context);
        this.popupWindow.setAdapter(this.config.popupAdapter);
        this.popupWindow.setAnchorView(this.titleView);
        this.popupWindow.setModal(true);
        // The list is at least 160dp wide, and wider when the title is: a 100dp title still gets a
        // 160dp list.
        this.popupWindow.setWidth(Math.max(this.titleView.getWidth(), dp(160)));
        final AdapterView.OnItemClickListener l = this.config.popupItemClickListener;
        this.popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses before forwarding, so the owner's handler runs with the list already
                // gone.
                DzhHeader.this.popupWindow.dismiss();
                if (l != null) {
                    l.onItemClick(parent, view, position, id);
                }
            }
        });
        this.popupWindow.show();
    }

    @Override
    public void onClick(View v) {
        // Listener order is: the one set with setOnHeaderButtonClickListener, then
        // config.listener, then the callback itself if it implements OnHeaderItemListener.
        OnHeaderItemListener l = this.buttonListener != null ? this.buttonListener : this.config.listener;
        if (l == null && this.callback instanceof OnHeaderItemListener) {
            l = (OnHeaderItemListener) this.callback;
        }
        boolean handled = l != null && l.onHeaderButtonClick(v);
        // Only the back button falls back to finishing the Activity. Whenever STYLE_BACK is set,
        // the tag-0 button is the back button, because back beats the menu and logo in build.
        if (!handled && Integer.valueOf(TAG_LEFT).equals(v.getTag()) && (this.config.style & STYLE_BACK) != 0
                && this.context instanceof Activity) {
            ((Activity) this.context).finish();
        }
    }

    public void setTitle(String title) {
        // Stored so later refreshes keep it. The title view is updated at once, without a rebuild.
        this.givenTitle = title;
        this.config.title = title;
        if (this.titleView != null) {
            this.titleView.setText(title == null ? "" : title);
        }
    }

    public void setOnHeaderButtonClickListener(OnHeaderItemListener listener) {
        this.buttonListener = listener;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    /**
     * Checks tab index (tab mode); the listener hears the tab checked before as unchecked, then the
     * new one as checked. subIndex (-1 for none) is the page inside the tab, which the owner keeps.
     */
    public void checkTab(int index, int subIndex) {
        // Out-of-range indices are ignored and leave currentTab as it was. This includes any call
        // made before tabs exist.
        if (index < 0 || index >= this.tabButtons.size()) {
            return;
        }
        int previous = this.currentTab;
        this.currentTab = index;
        for (int i = 0; i < this.tabButtons.size(); i++) {
            this.tabButtons.get(i).setChecked(i == index);
        }
        if (this.checkedListener != null) {
            // No unchecked event is sent when there was no previous tab or the same tab is checked
            // again. Checking 2 after 0 gives (0, false) then (2, true); checking 2 again gives
            // only (2, true).
            if (previous >= 0 && previous < this.tabButtons.size() && previous != index) {
                this.checkedListener.onCheckedChanged(this.tabButtons.get(previous), previous, false);
            }
            this.checkedListener.onCheckedChanged(this.tabButtons.get(index), index, true);
        }
    }

    public int getCurrentPostion() {
        return this.currentTab;
    }

    /**
     * With more-refresh on, the refresh button turns into a spinner between startRefreshing and
     * stopRefreshing.
     */
    public void setMoreRefresh(boolean moreRefresh) {
        this.moreRefresh = moreRefresh;
    }

    public void startRefreshing() {
        // Ignored unless setMoreRefresh(true) was called.
        if (!this.moreRefresh) {
            return;
        }
        this.refreshing = true;
        showRefreshState();
    }

    public void stopRefreshing() {
        this.refreshing = false;
        showRefreshState();
    }

    private void showRefreshState() {
        // Acts only when the current build made a refresh button. Child 0 of the frame is the icon
        // that build added first.
        if (this.refreshButton instanceof FrameLayout && this.refreshProgress != null) {
            FrameLayout frame = (FrameLayout) this.refreshButton;
            frame.getChildAt(0).setVisibility(this.refreshing ? INVISIBLE : VISIBLE);
            this.refreshProgress.setVisibility(this.refreshing ? VISIBLE : GONE);
        }
    }

    /**
     * Drops the callbacks so the owner can be collected.
     */
    public void release() {
        // After release, clicks and tab changes reach no listener, and a later refresh would find
        // no callback and build an empty bar.
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
        this.callback = null;
        this.buttonListener = null;
        this.checkedListener = null;
        this.config.listener = null;
    }
}
