/*
 * Wraps a string into lines with DrawUtil.wrapText and paints them one below another in black
 * through the shared DrawUtil.mainPaint. The constructor fixes its own layout size from the
 * wrapped line count. onDraw recomputes the line height on every pass, so the text size and width
 * both follow ServerConnectionManager's font size level.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.widget.Rect2;
import com.android.dazhihui.util.DrawUtil;

import java.util.ArrayList;

public class MultiLineTextView extends View {
    private ArrayList<String> lines = new ArrayList<String>();
    private Rect2 bounds;
    private int style = 0;
    private int lineHeight = 20;

    public MultiLineTextView(Context context, String text, int style, float rate) {
        super(context);
        setText(text);
        // Line height is a sixteenth of the font size level; for example, a level of 480 gives 30
        // pixels per line. setText has already run, so lines is filled before the height below
        // uses it.
        lineHeight = ServerConnectionManager.getInstance().getFontSizeLevel() / 16;
        bounds = new Rect2();
        // Height is line count times lineHeight times rate, truncated to int; for example, 3 lines
        // at 30 pixels with rate 1.5 give 135.
        bounds.copyFrom(new Rect2(0, 0, ServerConnectionManager.getInstance().getFontSizeLevel(), (int) (lines.size() * lineHeight * rate)));

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The extra 5 pixels cover the 5-pixel top inset that onDraw adds.
        lp.height = bounds.height + 5;
        lp.width = bounds.width;
        setLayoutParams(lp);
        this.style = style;
    }

    @Override
    public void onDraw(Canvas canvas) {
        lineHeight = ServerConnectionManager.getInstance().getFontSizeLevel() / 16;
        DrawUtil.mainPaint.setTextSize(lineHeight);
        DrawUtil.mainPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < lines.size(); i++) {
            int x = bounds.x + 5;
            // Each line starts lineHeight below the previous one, offset 5 pixels from the bounds
            // origin.
            int y = bounds.y + 5 + lineHeight * i;
            String linestr = lines.get(i);
            DrawUtil.drawColoredText(linestr, x, y, 0xff000000, Paint.Align.LEFT, canvas);
        }
    }

    public void setText(String text) {
        lines.clear();
        // The wrap width is the font size level minus 10, which leaves room for the 5-pixel left
        // inset used in onDraw.
        lines = DrawUtil.wrapText(text, ServerConnectionManager.getInstance().getFontSizeLevel() - 10, ServerConnectionManager.getInstance().getFontSizeLevel() - 10);
        invalidate();
    }

}
