/*
 * Shows a full-screen dialog whose body is either plain text in a scroll view or a web page,
 * chosen by the extras of the launching intent. onCreate inflates the layout, binds the views,
 * reads the extras to pick and fill one body, then makes both buttons close the activity. The
 * header is shown only when a title is passed, and this activity serves as its callback and its
 * listener.
 */
package com.android.dazhihui.ui.screen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.R;

public class FullScreenDialogActivity extends Activity implements DzhHeader.HeaderCallback, DzhHeader.OnHeaderItemListener {
    private Button cancelButton;
    private Button confirmButton;
    private TextView contentText;
    private DzhHeader header;
    /**
     * URL loaded into the web view when type is "1".
     */
    private String nextUrl;
    private ScrollView scrollView;
    /**
     * Text shown in the scroll view when type is "0".
     */
    private String content;
    private String encodeType;
    private String title;
    private String type;
    private MyWebVeiw webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_dialog_layout);
        // Views must be bound before initData, which uses every view field and would throw on null
        // fields if the order were swapped.
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        this.header = (DzhHeader) findViewById(R.id.addTitle);
        this.webView = (MyWebVeiw) findViewById(R.id.webview);
        this.scrollView = (ScrollView) findViewById(R.id.content_sv);
        this.contentText = (TextView) findViewById(R.id.content);
        this.confirmButton = (Button) findViewById(R.id.confirm);
        this.cancelButton = (Button) findViewById(R.id.cancel);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing type key defaults to "0", so text mode is the fallback; if there are no
            // extras at all, every field stays null.
            this.type = bundle.getString("type", "0");
            this.title = bundle.getString("title", "");
            this.nextUrl = bundle.getString("nexturl", "");
            this.content = bundle.getString("str", "");
            this.encodeType = bundle.getString("encode_type");
        }
        // A null or empty title hides the header and skips its setup.
        if (TextUtils.isEmpty(this.title)) {
            this.header.setVisibility(ScrollView.GONE);
        } else {
            this.header.setup(this, this);
            this.header.setVisibility(ScrollView.VISIBLE);
        }
        // Without an encoding extra, the web view keeps its default text encoding.
        if (!TextUtils.isEmpty(this.encodeType)) {
            this.webView.getSettings().setDefaultTextEncodingName(this.encodeType);
        }
        // type "0" shows plain text, type "1" loads a web page
        if (!TextUtils.isEmpty(this.type)) {
            if (this.type.equals("0")) {
                this.webView.setVisibility(ScrollView.GONE);
                this.scrollView.setVisibility(ScrollView.VISIBLE);
                if (!TextUtils.isEmpty(this.content)) {
                    this.contentText.setText(this.content);
                }
            } else if (this.type.equals("1")) {
                this.scrollView.setVisibility(ScrollView.GONE);
                this.webView.setVisibility(ScrollView.VISIBLE);
                if (!TextUtils.isEmpty(this.nextUrl)) {
                    this.webView.loadUrl(this.nextUrl);
                }
            }
        }
    }

    private void initListeners() {
        // Both buttons only finish the activity without setting a result, so the caller cannot
        // tell which one was pressed.
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FullScreenDialogActivity.this.finish();
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FullScreenDialogActivity.this.finish();
            }
        });
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        headerConfig.style = 32;
        headerConfig.title = this.title;
        headerConfig.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        // Replaces the header field with the instance handed in.
        this.header = header;
    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        // Header button clicks do nothing here; false is returned for every click.
        return false;
    }
}
