/*
 * Opens a trade URL either as a PDF or as a web page. launch sends URLs ending in .pdf to
 * PDFActivity under the PDF_URL extra, and starts this screen with every other URL under B_URL.
 * init reads B_URL back, configures the WebView with JavaScript and zoom on and password saving
 * off, and loads the URL. Any TLS certificate error cancels the load, and the header callbacks do
 * nothing.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.stock.PDFActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

import java.util.Locale;

public class TradeBrowser extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private WebView web;

    private String url;

    class TradeWebViewClient extends WebViewClient {
        TradeWebViewClient() {
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Pages whose certificate fails validation are never loaded
            sslErrorHandler.cancel();
        }
    }

    public static void launch(DelegateBaseActivity activity, String url) {
        // Lower-casing with the default locale makes the check case-insensitive, so "report.PDF"
        // also goes to PDFActivity.
        if (url.toLowerCase(Locale.getDefault()).endsWith(".pdf")) {
            Intent intent = new Intent();
            intent.putExtra("PDF_URL", url);
            intent.setClass(activity, PDFActivity.class);
            activity.startActivity(intent);
            // Returning here keeps a PDF URL from also opening this browser screen.
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("B_URL", url);
        activity.startScreen(TradeBrowser.class, extras);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.trade_browser);
        Intent data = getIntent();
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // When the intent has no extras, url stays null and that null is what loadUrl
                // receives below.
                this.url = extras.getString("B_URL");
            }
        }
        this.web = (WebView) findViewById(R.id.web);
        this.web.setWebViewClient(new TradeWebViewClient());
        this.web.setScrollBarStyle(33554432);
        this.web.getSettings().setJavaScriptEnabled(true);
        this.web.getSettings().setBuiltInZoomControls(true);
        this.web.getSettings().setSupportZoom(true);
        // Keeps the WebView from storing passwords typed into page forms.
        this.web.getSettings().setSavePassword(false);
        // JavaScript is enabled above, so these named bridge objects are removed to keep page
        // script from reaching them.
        this.web.removeJavascriptInterface("searchBoxJavaBridge_");
        this.web.removeJavascriptInterface("accessibility");
        this.web.removeJavascriptInterface("accessibilityTraversal");
        this.web.loadUrl(this.url);
    }

    public void onHeaderTabSelected(int index) {
    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        // Returning false reports the header click as not handled by this screen.
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
    }

    @Override
    public void setHeader(DzhHeader header) {
    }
}
