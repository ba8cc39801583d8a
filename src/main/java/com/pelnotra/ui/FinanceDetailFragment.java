/*
 * Shows a track's intro, taken from the 'intruduce' argument, as a text page with its header
 * hidden and each paragraph indented. bindView fills the view before onInitData is called. The
 * indent comes from placing a two-character '【】' marker before every paragraph and colouring each
 * marker transparent.
 */
package com.pelnotra.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class FinanceDetailFragment extends TradeTabViewBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.trade_text, null);

        bindView(rootView);
        super.onInitData();
        return rootView;
    }

    private void bindView(View rootView) {
        DzhHeader header = (DzhHeader) rootView.findViewById(R.id.addTitle);
        header.setVisibility(View.GONE);
        TextView infoTv = (TextView) rootView.findViewById(R.id.show);
        infoTv.setTextSize(18);
        infoTv.setTextColor(getResources().getColor(R.color.list_time));

        Bundle bundle = getArguments();
        String intruduce = "暂无详情介绍";
        if (bundle != null) {
            // The default text is used when the key is missing.
            intruduce = bundle.getString("intruduce", "暂无详情介绍");
        }
        // Markers go at the start and after every CRLF, so 'A\r\nB' becomes '【】A\r\n【】B'. Text
        // with only LF breaks gets a marker at the start only.
        String info = "【】" + intruduce.trim().replace("\r\n", "\r\n" + "【】");
        SpannableStringBuilder strSpan = new SpannableStringBuilder(info);
        // 将每段开头的【】标记设为透明
        while (info.contains("【】")) {
            int intStart = info.indexOf("【】");
            if (intStart >= info.length()) {
                break;
            }
            strSpan.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), intStart, intStart + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            info = replaceRange(info, intStart, intStart + 2);
        }

        infoTv.setText(strSpan);
    }

    private String replaceRange(String s, int start, int end) {
        StringBuffer strBf = new StringBuffer(s);
        strBf.replace(start, end, "==");
        return strBf.toString();
    }

}
