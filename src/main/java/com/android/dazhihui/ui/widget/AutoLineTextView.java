/*
 * Draws a main string wrapped character by character across as many lines as the measured width
 * needs, with an optional separately styled string right-aligned on the baseline of the last line.
 * The setters store the text and paint settings and cache the single-line widths; onMeasure turns
 * them into the lines array through splitLines and countLines and sizes the view with
 * computeHeight; onDraw then paints that array. Because onDraw reads the array filled during
 * measuring, a measure pass has to come before the first draw.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;

/**
 * 自动换行的TextView,按字断行
 */
public class AutoLineTextView extends View {

    /**
     * Filled by splitLines during onMeasure and read by onDraw; entries stay null when the text
     * runs out before the chosen line count is reached.
     */
    private String[] lines;// 每行要显示的文本
    private String text = "";
    private String rightText = "";// 右边可以单独控制的文本
    private TextPaint textPaint = new TextPaint();
    private TextPaint rightPaint = new TextPaint();// 单独控制右边文字大小和颜色
    private float rightTextWidth;
    /**
     * Width of the whole main text on one line in textPaint; each setter that changes the text or
     * its size refreshes it, and measuring, splitting and the outline box all read it.
     */
    private float mainTextWidth;
    private boolean outlined = false;// 主要文本是否要加框
    /**
     * When above zero, splitLines uses this count as is, skipping both the measured count and
     * maxLines.
     */
    public int fixedLines = 0;// 固定行数，大于0时生效
    public int lineSpacing = 10;
    public int maxLines = 0;// 最大行数，大于0时生效

    private int rightGap = 0; // 右边文本与主文本之间预留的间距

    public AutoLineTextView(Context context) {
        super(context);
        init(context, null);
    }

    public AutoLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AutoLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        textPaint.setAntiAlias(true);
        rightPaint.setAntiAlias(true);
        // The resource dimension replaces the field's initial 10, so that value never survives
        // construction.
        lineSpacing = getResources().getDimensionPixelSize(R.dimen.dip3);
    }

    public void setText(String text) {
        this.text = text;
        mainTextWidth = textPaint.measureText(this.text);
        this.requestLayout();
    }

    /**
     * Color does not change any size, so a redraw is enough and no new layout is requested.
     */
    public void setTextColor(int color) {
        textPaint.setColor(color);
        this.invalidate();
    }

    public void setTextSize(float fontSize) {
        textPaint.setTextSize(fontSize);
        mainTextWidth = textPaint.measureText(text);
        this.requestLayout();
    }

    public void setMainText(String text, float size, int color) {
        textPaint.setColor(color);
        textPaint.setTextSize(size);
        this.text = text;
        mainTextWidth = textPaint.measureText(this.text);
        this.requestLayout();
    }

    public void setRightText(String text, float size, int color) {
        if (rightPaint == null) {
            rightPaint = new TextPaint();
        }
        rightPaint.setColor(color);
        rightPaint.setTextSize(size);
        rightText = text;
        rightTextWidth = rightPaint.measureText(rightText);
        // The 30 px gap is reserved only when the right text has width, so empty right text adds
        // no space.
        if (rightTextWidth == 0) {
            rightGap = 0;
        } else {
            rightGap = 30;
        }
        this.requestLayout();
    }

    public void setOutlined(boolean outlined) {
        this.outlined = outlined;
        this.requestLayout();
        this.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Desired width keeps everything on one line plus gap and padding, rounded up; for example
        // 240 + 40 + 30 + 8 + 8 gives 326.
        int desiredWidth = (int) Math.ceil(Math.max(mainTextWidth + rightTextWidth + rightGap + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth()));
        int width = resolveSize(desiredWidth, widthMeasureSpec);
        // Splitting uses the resolved width minus the horizontal padding.
        lines = splitLines(width - getPaddingLeft() - getPaddingRight());
        int height = computeHeight(lines.length) + getPaddingTop() + getPaddingBottom();
        if (outlined) {
            // Two extra pixels of height are added while the outline box is on.
            height += 2;
        }
        int desiredHeight = Math.max(height, getSuggestedMinimumHeight());
        height = resolveSize(desiredHeight, heightMeasureSpec);
        this.setMeasuredDimension(width, height);
    }

    /**
     * 计算文本行的总高度
     *
     * @param lineCount 行数
     */
    private int computeHeight(int lineCount) {
        float totalHeight = 0;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Line height runs from ascent to descent, so font leading is not included.
        float textHeight = fm.descent - fm.ascent;
        // n lines give n * textHeight + (n - 1) * lineSpacing; three lines of 20 px with spacing 3
        // give 66.
        for (int i = 0; i < lineCount; i++) {
            if (i == 0) {
                totalHeight += textHeight;
            } else {
                // 加上行间距
                totalHeight += lineSpacing + textHeight;
            }
        }
        // 向上取整，避免出现半个像素的情况
        return (int) Math.ceil(totalHeight);
    }

    /**
     * Unlike a plain EXACTLY/AT_MOST clamp with state bits, this returns just the size: AT_MOST
     * 300 with desired 326 gives 300, EXACTLY gives the spec size, UNSPECIFIED gives the desired
     * size.
     */
    public static int resolveSize(int desiredSize, int measureSpec) {
        int result = desiredSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                // 取期望大小与可用大小中的较小者
                result = Math.min(desiredSize, specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float x = getPaddingLeft();
        // Starting at minus the ascent puts the top of the first line's glyphs at the top padding
        // edge.
        float y = -fm.ascent;

        for (int i = 0; i < lines.length; i++) {
            if (i == 0) {
                y += getPaddingTop();
            }
            if (i != 0) {
                y += lineSpacing;
            }
            if (lines[i] != null) {
                if (outlined) {
                    Paint.FontMetrics tp = textPaint.getFontMetrics();
                    textPaint.setStyle(Paint.Style.STROKE);
                    // The box spans mainTextWidth, the single-line width of the whole text, around
                    // each line from ascent to descent; the style goes back to FILL so the text
                    // itself is filled.
                    canvas.drawRect(x, y + tp.ascent, x + mainTextWidth, y + tp.descent, textPaint);

                    textPaint.setStyle(Paint.Style.FILL);
                    canvas.drawText(lines[i], x, y, textPaint);
                } else {
                    canvas.drawText(lines[i], x, y, textPaint);
                }
            }
            // The right text shares the last line's baseline and is right-aligned inside the
            // padding, even when that line's entry is null.
            if (i == lines.length - 1) {
                rightPaint.getFontMetrics();
                rightPaint.setStyle(Paint.Style.FILL);
                canvas.drawText(rightText, getWidth() - getPaddingRight() - rightTextWidth, y, rightPaint);
            }
            y += textHeight;
        }
    }

    /**
     * 将字符串分割为具有特定宽度的多个行
     *
     * @param width 特定宽度
     */
    private String[] splitLines(float width) {
        String[] lines;
        int lineCount;
        if (fixedLines > 0) {
            lineCount = fixedLines;
        } else {
            // First estimate from total width, e.g. (240 + 40 + 30) / 100 rounds up to 4.
            lineCount = (int) Math.ceil((mainTextWidth + rightTextWidth + rightGap) / width);
            if (lineCount == 1) {
                // A single line keeps the whole text, with no room reserved and no ellipsis.
                return new String[]{text};
            }

            // Breaking on whole characters leaves space unused at line ends, so the stricter count
            // from countLines can raise the estimate.
            lineCount = Math.max(lineCount, countLines(width));
            if (maxLines > 0) {
                // 最大行不能超过
                lineCount = lineCount > maxLines ? maxLines : lineCount;
            }
        }
        lines = new String[lineCount];

        int start = 0;
        int end = 1;
        int endTemp;
        int line = 0;
        int length = text.length();
        // Grows end one character at a time; once text[start, end) is too wide it backs off one
        // character, stores the line, and the next line starts at the character that did not fit.
        while (start < length && line != lineCount) {
            // 最后一行要给右边文本和省略号留出位置
            float lineWidth = line == lineCount - 1
                    ? width - rightTextWidth - rightGap - textPaint.measureText("...")
                    : width;

            if (textPaint.measureText(text, start, end) > lineWidth) {
                end--;
                lines[line] = (String) text.subSequence(start, end);
                if (line == lineCount - 1) {
                    // An overflowing last line gets "..." and, as line now equals lineCount, the
                    // loop stops with the rest of the text dropped.
                    lines[line] = lines[line] + "...";
                }
                line++;
                endTemp = end;
            } else {
                endTemp = end;
                // On a fit, end is set back to start so the next step keeps the same line start
                // while end moves one character further.
                end = start;
            }
            if (endTemp == length) {
                // Reaching the end of the text stores the remaining tail as the current line.
                lines[line] = (String) text.subSequence(end, endTemp);
                break;
            }
            // 加入下一个字
            start = end;
            end = endTemp + 1;
        }
        return lines;
    }

    /**
     * 按与 splitLines 相同的断行方式计算完整显示文本所需的行数
     */
    private int countLines(float width) {
        // Counts full-width lines greedily until the remainder fits in the narrower last-line
        // width; with 20 px characters, width 100 and "..." at 15, a 240 px text takes 5 + 5
        // characters and then 2, giving 3.
        float lastWidth = width - rightTextWidth - rightGap - textPaint.measureText("...");
        int length = text.length();
        int start = 0;
        int count = 1;
        while (start < length && textPaint.measureText(text, start, length) > lastWidth) {
            int end = start + 1;
            while (end < length && textPaint.measureText(text, start, end + 1) <= width) {
                end++;
            }
            start = end;
            count++;
        }
        return count;
    }

}
