/*
 * Shows an agreement dialog with confirm and cancel buttons and a tick box, and passes confirm on
 * only once the box is ticked while it is visible. addItems, called before the content view is
 * built, turns each title into a clickable underlined row. Each row's view id is its index, and
 * its tags hold the title, the content and a URL flag. Opening a row greys it and marks it read in
 * checkedMap. onContentViewCreated shows the tip view when rows exist and wires the tick box,
 * which, when checking is required and rows exist, can be ticked only after every row has been
 * opened.
 */
package com.android.dazhihui.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.FullScreenDialogActivity;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 协议对话框
 */
public class AgreementDialog2 extends CommonDialog {
    private String tipText;
    protected String hintText;
    /**
     * Optional prompts shown in place of the built-in text; a null or empty value falls back to
     * the built-in message.
     */
    private String checkMessage;
    private String unreadMessage;

    /**
     * When false, the first tap on the tick area ticks the box whether or not any row was opened.
     */
    private boolean checkRequired = true;
    /**
     * Read at click time, so it can change after the rows are built; it sends row content to
     * FullScreenDialogActivity instead of BrowserActivity or a nested dialog.
     */
    private boolean fullScreen = false;
    private boolean checkVisible = true;

    protected ImageView checkImage;
    protected LinearLayout checkLayout;
    private TextView tipView;
    protected TextView hintView;
    /**
     * Nothing in this class sets it back to false, so tapping the tick area again leaves the box
     * ticked.
     */
    protected boolean checked;

    /**
     * Stays true until addItems builds rows; while true the box ticks without any reading and the
     * tip view keeps its laid-out visibility.
     */
    private boolean plainList = true;
    private List<TextView> itemViews = new ArrayList<TextView>();
    /**
     * Keyed by row index; an entry is false until that row is opened, and the tick rule needs
     * every entry to be true.
     */
    private Map<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();

    /**
     * Shared by every row that addItems builds; opening a row always marks it read, even when its
     * content opens in another screen.
     */
    private View.OnClickListener itemClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // addItems set each row's id to its index, so the id indexes itemViews and checkedMap
            // directly.
            int id = view.getId();
            itemViews.get(id).setTextColor(AgreementDialog2.this.getResources().getColor(R.color.text_gray));
            checkedMap.put(id, true);
            // The third tag is the row's Boolean URL flag from addItems: true means the second tag
            // is a URL to open, false means it is text to show.
            if (((Boolean) view.getTag(R.id.tag_third)).booleanValue()) {
                // For URL rows, full-screen mode sends type 1 with only the URL, while
                // BrowserActivity also receives the title as names.
                if (fullScreen) {
                    Intent intent = new Intent(getActivity(), FullScreenDialogActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "1");
                    bundle.putString("nexturl", view.getTag(R.id.tag_second).toString());
                    if (8635 == AppConfig.getMarketFlag()) {
                        bundle.putString("encode_type", "GBK");
                    }
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    return;
                }
                Intent intent = new Intent(getActivity(), BrowserActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("names", view.getTag(R.id.tag_first).toString());
                bundle.putString("nexturl", view.getTag(R.id.tag_second).toString());
                if (8635 == AppConfig.getMarketFlag()) {
                    bundle.putString("encode_type", "GBK");
                }
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                return;
            }
            // For text rows, full-screen mode sends type 0 with the title and text; otherwise a
            // nested dialog shows them.
            if (fullScreen) {
                Intent intent = new Intent(getActivity(), FullScreenDialogActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "0");
                bundle.putString("title", view.getTag(R.id.tag_first).toString());
                bundle.putString("str", view.getTag(R.id.tag_second).toString());
                if (8635 == AppConfig.getMarketFlag()) {
                    bundle.putString("encode_type", "GBK");
                }
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                return;
            }
            showAgreement(view.getTag(R.id.tag_first).toString(), view.getTag(R.id.tag_second).toString());
        }
    };

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        return inflater.inflate(R.layout.basedialog_layout2, null);
    }

    @Override
    public void onContentViewCreated(View contentView) {
        checkLayout = (LinearLayout) contentView.findViewById(R.id.check_ll);
        checkImage = (ImageView) contentView.findViewById(R.id.imgCheck);
        hintView = (TextView) contentView.findViewById(R.id.tvHint);
        tipView = (TextView) contentView.findViewById(R.id.tvTip);
        // The tip view is made visible only when addItems built rows; it is never hidden here.
        if (!plainList) {
            tipView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(hintText)) {
            hintView.setText(hintText);
        }
        if (!TextUtils.isEmpty(tipText)) {
            tipView.setText(tipText);
        }
        // The hint, tip and visibility values are read once, here, so their setters must be called
        // before the content view is created.
        if (checkVisible) {
            checkLayout.setVisibility(View.VISIBLE);
        } else {
            checkLayout.setVisibility(View.GONE);
        }

        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkRequired) {
                    checked = true;
                    checkImage.setBackgroundResource(R.drawable.news_comment_cbox_checked);
                } else if (plainList) {
                    checked = true;
                    checkImage.setBackgroundResource(R.drawable.news_comment_cbox_checked);
                } else {
                    // every agreement item must have been opened before the box can be ticked
                    boolean flag = true;
                    // Example: with three rows where only rows 0 and 2 were opened, entry 1 is
                    // false, so the box stays unticked and the unread prompt appears.
                    for (Map.Entry<Integer, Boolean> entry : checkedMap.entrySet()) {
                        if (!entry.getValue().booleanValue()) {
                            flag = false;
                            break;
                        }
                    }
                    if (flag) {
                        checked = true;
                        checkImage.setBackgroundResource(R.drawable.news_comment_cbox_checked);
                    } else {
                        showAgreement("提示", TextUtils.isEmpty(unreadMessage) ? "经检测您还未阅读完以上协议,请按顺序依次阅读" : unreadMessage);
                    }
                }
            }
        });
    }

    public void setCheckRequired(boolean required)
    {
        this.checkRequired = required;
    }

    public void setTipText(String value)
    {
        this.tipText = value;
    }

    public void setFullScreen(boolean value)
    {
        this.fullScreen = value;
    }

    public void setCheckVisible(boolean flag) {
        checkVisible = flag;
    }

    public void setCheckMessage(String s) {
        checkMessage = s;
    }

    public void setUnreadMessage(String s) {
        unreadMessage = s;
    }

    @Override
    public void onButtonClick(View view) {
        // Without a confirmListener, a confirm tap just dismisses the dialog, and the tick is not
        // checked.
        if (view.getId() == R.id.confirm) {
            if (confirmListener != null) {
                // With the box hidden, confirm always goes through. Setting keepOpen makes the
                // last step skip dismiss, so the user can still tick the box after reading the
                // prompt.
                if (checkVisible && !checked) {
                    keepOpen = true;
                    showAgreement("提示", TextUtils.isEmpty(checkMessage) ? "阅读完以上协议,请打勾“" + hintView.getText().toString() + "”" : checkMessage);
                } else {
                    confirmListener.onListener();
                }
            }
        } else if (view.getId() == R.id.cancel) {
            if (cancelListener != null) {
                cancelListener.onListener();
            }
        }
        // keepOpen is cleared so that the next button tap dismisses the dialog as usual.
        if (keepOpen) {
            keepOpen = false;
        } else {
            dismiss();
        }
    }

    public void addItems(Context context, String titles[], String contents[], boolean fullScreenFlags[]) {
        // fullScreenFlags must hold at least titles.length entries. Empty titles, or titles and
        // contents of different lengths, add nothing and leave plainList true.
        if (titles.length > 0 && titles.length == contents.length) {
            plainList = false;
            LinearLayout linearlayout = new LinearLayout(context);
            linearlayout.setOrientation(LinearLayout.VERTICAL);

            for (int i = 0; i < titles.length; i++) {
                TextView textView = new TextView(context);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                // The id doubles as the row index that the click listener and checkedMap use.
                textView.setId(i);
                textView.setTag(R.id.tag_first, titles[i]);
                textView.setTag(R.id.tag_second, contents[i]);
                textView.setTag(R.id.tag_third, fullScreenFlags[i]);
                textView.setOnClickListener(itemClickListener2);
                textView.setTextColor(context.getResources().getColor(R.color.contract_color));
                textView.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.dip20), context.getResources().getDimensionPixelOffset(R.dimen.dip10), context.getResources().getDimensionPixelOffset(R.dimen.dip20), context.getResources().getDimensionPixelOffset(R.dimen.dip10));
                // Flag 8 is Paint.UNDERLINE_TEXT_FLAG. setFlags replaces every paint flag, so
                // anti-aliasing is switched back on in the next line.
                textView.getPaint().setFlags(8);
                textView.getPaint().setAntiAlias(true);
                textView.setClickable(true);
                textView.setText(titles[i]);
                itemViews.add(textView);
                linearlayout.addView(textView);
                // Each row starts unread; a later addItems call adds new rows and resets the same
                // indices to unread.
                checkedMap.put(i, false);
            }
            setCustomView(linearlayout);
        }
    }

    protected void showAgreement(String title, String content)
    {
        // Opens a separate CommonDialog on top of this one, with the title as its message and one
        // confirm button that has no listener.
        CommonDialog commondialog = new CommonDialog();
        commondialog.setMessage(title);
        commondialog.setContentText(content);
        commondialog.setConfirmButton("确认", null);
        commondialog.showDialog(getActivity());
    }

    public void setHintText(String s)
    {
        hintText = s;
    }

    public boolean isChecked()
    {
        return checked;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Width is 90% of the display width, with wrap-content height (-2). Example: a
            // 1080-pixel-wide display gives a 972-pixel dialog.
            dialog.getWindow().setLayout((int)((double)metrics.widthPixels * 0.9D), -2);
        }
    }
}
