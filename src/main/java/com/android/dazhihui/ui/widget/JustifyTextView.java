/*
 * Draws a TextView's text line by line so that each wrapped line is stretched to the full content
 * width. Each character is drawn separately, with equal extra space after it. Line breaks come
 * from the view's own Layout, which is captured after each global layout pass; until then onDraw
 * draws nothing. Lines ending in a newline are drawn unstretched, and a leading two-space or
 * two-ideographic-space indent is drawn as one block before the stretched part.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * 两端对齐显示的TextView
 */
public class JustifyTextView extends TextView {
    private float startX, startY;
    private int baseY;
    private int contentWidth;

    public JustifyTextView(Context context) {
        this(context, null);
    }

    Layout layout;

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout is read here rather than in the constructor because getLayout returns null before
        // the view has been laid out; onDraw skips all drawing while layout is null.
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        layout = getLayout();
                    }
                });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so only the text drawn below appears; that is why the paint
        // is given the current text colour and drawable state by hand.
        TextPaint tp = getPaint();
        tp.setColor(getCurrentTextColor());
        tp.drawableState = getDrawableState();
        contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        String rawText = getText().toString();

        baseY = 0;

        // baseY is the first baseline: text size plus top padding. For example, 42 px text and 12
        // px padding put it at 54.
        baseY += getTextSize();
        startX = getPaddingLeft();
        startY = getPaddingTop();
        baseY += startY;
        if (layout != null) {
            Paint.FontMetrics fm = tp.getFontMetrics();
            // Line pitch is the font height rounded up, then scaled by the spacing multiplier and
            // offset by spacing add. For example, descent−ascent 18.4 gives 19, and with
            // multiplier 1.2 and add 2 gives (int)(22.8 + 2) = 24.
            int height = (int) Math.ceil(fm.descent - fm.ascent);
            height = (int) (layout.getSpacingMultiplier() * height + layout
                    .getSpacingAdd());

            for (int i = 0; i < layout.getLineCount(); i++) {
                int start = layout.getLineStart(i);
                int end = layout.getLineEnd(i);
                // Width is measured on the whole line, indent included, and passed on, so the
                // extra spacing shares out only what is left of contentWidth.
                float width = StaticLayout.getDesiredWidth(rawText, start, end,
                        getPaint());
                String line = rawText.substring(start, end);
                if (shouldJustify(line)) {
                    drawJustifiedLine(canvas, start, line, width);
                } else {
                    canvas.drawText(line, startX, baseY, tp);
                }
                baseY += height;
            }
        }
    }

    private void drawJustifiedLine(Canvas canvas, int start, String line,
                                   float width) {
        float startX = getPaddingLeft();
        if (isIndented(start, line)) {
            String indent = "  ";
            canvas.drawText(indent, startX, baseY, getPaint());
            startX += StaticLayout.getDesiredWidth(indent, getPaint());
            line = line.substring(2);
        }

        // Extra space added after each character. For example, contentWidth 300, width 280 and
        // 11 characters give 2 px. With one character the divisor is zero, but the
        // result is only added after that character is drawn.
        float dis = (contentWidth - width)
                / (line.length() - 1);
        int index = 0;
        if (line.length() > 2 && line.charAt(0) == '　' && line.charAt(1) == '　') {
            String temp = line.substring(0, 2);
            float temp_width = StaticLayout.getDesiredWidth(temp, getPaint());
            canvas.drawText(temp, startX, baseY, getPaint());
            startX += temp_width;
            index = 2;
        }
        for (int i = index; i < line.length(); i++) {
            String c = String.valueOf(line.charAt(i));
            float cw = StaticLayout.getDesiredWidth(c, getPaint());
            canvas.drawText(c, startX, baseY, getPaint());
            startX += cw + dis;
        }
    }

    private boolean isIndented(int start, String line) {
        boolean indent = line.length() > 3 && line.charAt(0) == ' '
                && line.charAt(1) == ' ';
        return indent;
    }

    /**
     * Lines whose last character is a newline end a paragraph and are drawn as they are, as are
     * empty lines.
     */
    private boolean shouldJustify(String line) {
        return line != null && line.length() != 0
                && line.charAt(line.length() - 1) != '\n';
    }
}
