/*
 * Shows a market index summary row that can be swapped for a DpIndexFrameWidget. init inflates the
 * layout, binds its views and registers this widget as the frame widget's data receiver and hidden
 * listener. updateData fills the row and show brings the row back. Tapping the row hides it and
 * shows the frame widget. start, pause and stop only forward to the frame widget.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.R;

public class DPIndexWidget extends RelativeLayout implements View.OnClickListener,
        DpIndexFrameWidget.DataReceiverListener, DpIndexFrameWidget.HiddenListener {

    private TextView price;
    private TextView name;
    private TextView zd;
    private TextView zdf;
    private ImageView indexImage;
    private LinearLayout container;
    private ScreenState colorTheme = ScreenState.BLACK;
    /** 大盘指数分时图 */
    private DpIndexFrameWidget frameWidget;

    public DPIndexWidget(Context context) {
        super(context);
        init(context);
    }

    public DPIndexWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DPIndexWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout params given to addView apply: full width and
        // the height of the content.
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.dp_index_widget_layout, null);
        this.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        bindViews(view);
        bindClick();
        // Must run after bindViews, since frameWidget is null until then.
        frameWidget.setDpIndexDataReceiverListener(this);
        frameWidget.setDpIndexHiddenListener(this);
    }

    private void bindViews(View view) {
        frameWidget = (DpIndexFrameWidget) view.findViewById(R.id.dp_index_min);
        indexImage = (ImageView) view.findViewById(R.id.index_img);
        container = (LinearLayout) view.findViewById(R.id.ll_dp_index);
        name = (TextView) view.findViewById(R.id.name);
        price = (TextView) view.findViewById(R.id.price);
        zd = (TextView) view.findViewById(R.id.zd);
        zdf = (TextView) view.findViewById(R.id.zdf);
        indexImage = (ImageView) view.findViewById(R.id.index_img);
    }

    private void bindClick() {
        container.setOnClickListener(this);
    }

    public void start() {
        // Forwarded only when the layout supplied the frame widget; the same guard is used in
        // pause and stop.
        if (frameWidget != null) {
            frameWidget.start();
        }
    }

    public void pause() {
        if (frameWidget != null) {
            frameWidget.pause();
        }
    }

    public void stop() {
        if (frameWidget != null) {
            frameWidget.stop();
        }
    }

    @Override
    public void updateData(String name, String price, String zd, String zdf, int color) {
        this.name.setText(name);
        this.price.setText(price);
        this.price.setTextColor(color);
        this.zd.setText(zd);
        this.zd.setTextColor(color);
        this.zdf.setText(zdf);
        this.zdf.setTextColor(color);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_dp_index) {
            // Swaps the summary row for the frame widget; show is the callback that reverses this.
            container.setVisibility(View.GONE);
            frameWidget.show();
        }
    }

    @Override
    public void show() {
        container.setVisibility(View.VISIBLE);
    }
}
