/*
 * Hosts a MyWebVeiw under a thin progress bar, both created in code in onCreateView, which also
 * starts the first load. Arguments are read in onCreate, so they must be set, as newInstance does,
 * before the fragment is created. Each load passes the stored url through
 * MyWebVeiw.applyThemeStyle with the current colour theme, and a theme change loads that url
 * again. The web view is destroyed and cleared in onDestroyView, after which load, reload and
 * goBack do nothing because each checks for a null view.
 */
package com.android.dazhihui.ui.screen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.dazhihui.ui.widget.MyWebVeiw;

/**
 * A web page inside a fragment. Arguments: "nexturl" the page, "names" its title, "encode_type"
 * the page's text encoding, "js" script run after each page load, "ISSHOWTITLE" whether the page's
 * own title is passed on to the activity title. The page follows the colour theme (MyWebVeiw's
 * theme parameter) and is reloaded when the fragment becomes visible after setNeedRefresh(true).
 */
public class BrowserFragment extends BaseFragment {
    protected MyWebVeiw webView;
    protected ProgressBar progressBar;
    protected String url;
    protected String title;
    protected String js;
    /**
     * Defaults to true and stays true when the ISSHOWTITLE argument is absent.
     */
    private boolean showTitle = true;
    /**
     * Set by setNeedRefresh and cleared by reload; it is checked when the page becomes visible.
     */
    private boolean needRefresh;

    public static BrowserFragment newInstance(Bundle args) {
        BrowserFragment fragment = new BrowserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static BrowserFragment newInstance(String url, String title, String js, int screenId, boolean showTitle) {
        Bundle args = new Bundle();
        args.putString("nexturl", url);
        args.putString("names", title);
        args.putString("js", js);
        args.putInt("screenId", screenId);
        args.putBoolean("ISSHOWTITLE", showTitle);
        return newInstance(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.url = args.getString("nexturl");
            this.title = args.getString("names");
            this.js = args.getString("js");
            this.showTitle = args.getBoolean("ISSHOWTITLE", this.showTitle);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // A horizontal bar 3dp high with a range of 0 to 100, so a progress value of 100 fills it.
        this.progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        this.progressBar.setMax(100);
        root.addView(this.progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (3 * getResources().getDisplayMetrics().density)));
        this.webView = new MyWebVeiw(getActivity());
        Bundle args = getArguments();
        String encode = args == null ? null : args.getString("encode_type");
        if (!TextUtils.isEmpty(encode)) {
            this.webView.getSettings().setDefaultTextEncodingName(encode);
        }
        this.webView.setWebViewLoadListener(new MyWebVeiw.WebViewLoadListener() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                BrowserFragment.this.progressBar.setProgress(progress);
                // The bar is hidden once progress reaches 100 and is shown again when a later load
                // reports lower progress.
                BrowserFragment.this.progressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // The page's own title replaces the activity title only when titles are enabled
                // and no fixed names title was given.
                if (BrowserFragment.this.showTitle && TextUtils.isEmpty(BrowserFragment.this.title)
                        && getActivity() != null && !TextUtils.isEmpty(pageTitle)) {
                    getActivity().setTitle(pageTitle);
                }
            }

            @Override
            public void onPageFinished(WebView view, String loadedUrl) {
                if (!TextUtils.isEmpty(BrowserFragment.this.js)) {
                    // Runs the script after each finished page by loading it as a javascript: URL.
                    view.loadUrl("javascript:" + BrowserFragment.this.js);
                }
            }
        });
        root.addView(this.webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        load();
        return root;
    }

    private void load() {
        if (this.webView != null && !TextUtils.isEmpty(this.url)) {
            this.webView.loadUrl(MyWebVeiw.applyThemeStyle(this.url, this.screenState));
        }
    }

    public MyWebVeiw getWebView() {
        return this.webView;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public void reload() {
        if (this.webView == null) {
            return;
        }
        this.needRefresh = false;
        // If nothing has loaded yet, the initial url is loaded. Otherwise the current page is
        // reloaded, which may differ from the initial url after navigation.
        if (TextUtils.isEmpty(this.webView.getUrl())) {
            load();
        } else {
            this.webView.reload();
        }
    }

    /**
     * Goes back in the page history, if there is one.
     */
    @Override
    public void goBack() {
        if (this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
        }
    }

    @Override
    public void onPageVisible() {
        super.onPageVisible();
        if (this.needRefresh) {
            reload();
        }
    }

    @Override
    public void setCurrentScreen(ScreenState state) {
        // Computed before the super call, so the comparison uses the theme held before this
        // change. Passing null or the same theme does not reload.
        boolean changed = state != null && state != this.screenState;
        super.setCurrentScreen(state);
        if (changed && this.webView != null && !TextUtils.isEmpty(this.url)) {
            // Loads the initial url again with the new theme style, so a page reached by
            // navigation is replaced by the first one.
            load();
        }
    }

    @Override
    public void onDestroyView() {
        if (this.webView != null) {
            // Loading is stopped before destroy, and the field is cleared so that later calls into
            // load, reload or goBack skip the dead view.
            this.webView.stopLoading();
            this.webView.destroy();
            this.webView = null;
        }
        super.onDestroyView();
    }
}
