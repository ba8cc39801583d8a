package com.android.dazhihui.util;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.screen.ScreenState;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number/price formatting of the quote screens and the text drawing helpers of the chart views.
 *
 * Prices and other decimals come from the quote server as integers scaled by 10^decimals
 * (formatDecimal(long, int) / formatPrice). Large counts come packed into one int
 * (decodeAmount): values below 2^30 stand as they are; otherwise the top two bits hold an
 * exponent e and the value is (low 30 bits) * 16^e. Signed packed values (unpackSignedLong)
 * keep the sign and use bits 29-30 of the magnitude for e above 2^29.
 *
 * Text anchors of drawText/drawLabel are the MIDP Graphics ones: HCENTER 1, VCENTER 2, LEFT 4,
 * RIGHT 8, TOP 16, BOTTOM 32, BASELINE 64 (20 = TOP|LEFT, 24 = TOP|RIGHT, 17 = TOP|HCENTER, ...).
 */
public class NumberFormatter {

    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    private static final int RISE_COLOR = 0xFFFF3B30;
    private static final int FALL_COLOR = 0xFF18B24A;
    private static final int BLACK_THEME_EVEN_COLOR = 0xFFFFFFFF;
    private static final int WHITE_THEME_EVEN_COLOR = 0xFF333333;

    /** Text size of the chart texts (px, 14sp). */
    public static int defaultTextSize;
    /** Text size used for labels (px). */
    public static int fontWidth;
    /** Height of one text line of defaultTextSize (px). */
    public static int fontHeight;
    /** Height of a table line: text height plus spacing (px). */
    public static int lineHeight;

    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                Resources.getSystem().getDisplayMetrics());
        defaultTextSize = Math.max(1, (int) size);
        fontWidth = defaultTextSize;
        paint.setTextSize(defaultTextSize);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        fontHeight = Math.max(defaultTextSize, metrics.descent - metrics.ascent);
        lineHeight = fontHeight + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                Resources.getSystem().getDisplayMetrics());
        paint.setColor(0xFF999999);
    }

    // ---------------------------------------------------------------- decimals

    /** value with the given number of decimals, rounded half up ("12.35"). */
    public static String formatDecimal(double value, int decimals) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "--";
        }
        if (decimals < 0) {
            decimals = 0;
        }
        return new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /** A value scaled by 10^decimals shown with that many decimals: (1234, 2) -> "12.34". */
    public static String formatDecimal(long scaled, int decimals) {
        if (decimals <= 0) {
            return String.valueOf(scaled);
        }
        return BigDecimal.valueOf(scaled, decimals).toPlainString();
    }

    /** Price sent scaled by 10^decimals; "--" for no price (0). */
    public static String formatPrice(long price, int decimals) {
        if (price == 0) {
            return "--";
        }
        return formatDecimal(price, decimals);
    }

    public static String formatPrice(double price, int decimals) {
        return formatDecimal(price, decimals);
    }

    // ---------------------------------------------------------------- packed counts

    /** Expands a count packed into an int (see the class comment). */
    public static long decodeAmount(int packed) {
        if (packed >= 0 && packed < (1 << 30)) {
            return packed;
        }
        int exponent = (packed >>> 30) & 0x3;
        long mantissa = packed & 0x3FFFFFFF;
        return mantissa << (4 * exponent);
    }

    /** Expands a signed packed count (see the class comment). */
    public static long unpackSignedLong(int packed) {
        boolean negative = packed < 0;
        long magnitude = Math.abs((long) packed);
        long value;
        if (magnitude < (1L << 29)) {
            value = magnitude;
        } else {
            int exponent = (int) ((magnitude >>> 29) & 0x3);
            value = (magnitude & 0x1FFFFFFF) << (4 * exponent);
        }
        return negative ? -value : value;
    }

    /** A packed count as text. */
    public static String formatNumber(int packed) {
        return String.valueOf(decodeAmount(packed));
    }

    public static String formatNumber(long value) {
        return String.valueOf(value);
    }

    /** A value scaled by 10^decimals as text. */
    public static String formatNumber(long value, int decimals) {
        return formatDecimal(value, decimals);
    }

    // ---------------------------------------------------------------- changes and rates

    private static String signed(String text, boolean positive) {
        return positive ? "+" + text : text;
    }

    /** Change of a price against the reference, both scaled by 10^decimals: "+0.12". */
    public static String formatChange(long price, long reference, int decimals) {
        if (price == 0 || reference == 0) {
            return "--";
        }
        long diff = price - reference;
        return signed(formatDecimal(diff, decimals), diff > 0);
    }

    /** Change rate of value against reference in percent, unsigned when it rises: "1.23%", "-1.23%". */
    public static String formatChangeRate(long value, long reference) {
        String ratio = formatChangeRatio(value, reference);
        return "--".equals(ratio) ? ratio : ratio + "%";
    }

    /** The same rate signed and with "%": "+1.23%", "-1.23%", "0.00%" (no "+" when it rounds to 0.00); "--" without a price. */
    public static String formatSignedChangeRate(long value, long reference) {
        String ratio = formatChangeRatio(value, reference);
        return "--".equals(ratio) ? ratio : signed(ratio, value > reference && !"0.00".equals(ratio)) + "%";
    }

    /** The same rate as a bare number ("1.23", "-1.23", "0.00"), for callers that add the sign and "%" themselves. */
    public static String formatChangeRatio(long value, long reference) {
        if (value == 0 || reference == 0) {
            return "--";
        }
        return formatDecimal((value - reference) * 100.0d / reference, 2);
    }

    /** A rate sent in hundredths of a percent (123 -> "1.23"; the lists add the "%"). */
    public static String formatRate(long hundredths) {
        return formatDecimal(hundredths, 2);
    }

    /** A rate in hundredths of a percent ("-1.23"; the lists add "+" and "%"); "--" while the stock has no price ("--"). */
    public static String formatRate(long hundredths, String priceText) {
        if (priceText == null || priceText.length() == 0 || priceText.startsWith("--")) {
            return "--";
        }
        return formatDecimal(hundredths, 2);
    }

    /** Range (difference) relative to the reference in percent, unsigned sign kept: "3.21%". */
    public static String formatAmplitude(long difference, long reference) {
        if (reference == 0) {
            return "--";
        }
        return formatDecimal(Math.abs(difference) * 100.0d / reference, 2) + "%";
    }

    /** Share of part in total in percent: "12.34%". */
    public static String formatRatio(long part, long total) {
        return formatRatio(part, total, 2);
    }

    public static String formatRatio(long part, long total, int decimals) {
        if (total == 0) {
            return "--";
        }
        return formatDecimal(part * 100.0d / total, decimals) + "%";
    }

    /** P/E ratio sent in hundredths; "--" while there is no price or the ratio is negative/0. */
    public static String formatPe(long peHundredths, String priceText) {
        if (peHundredths <= 0 || priceText == null || priceText.startsWith("--")) {
            return "--";
        }
        return formatDecimal(peHundredths, 2);
    }

    /** Time of day sent as HHmm (930) or HHmmss (93005): "09:30". */
    public static String formatTime(long time) {
        long hhmm = time > 9999 ? time / 100 : time;
        long hour = hhmm / 100;
        long minute = hhmm % 100;
        return (hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute;
    }

    /** Latest price of the after-hours (STAR market) trading, sent in hundredths. */
    public static String formatClosePrice(long price) {
        return formatPrice(price, 2);
    }

    // ---------------------------------------------------------------- colours

    private static int evenColor() {
        return ServerConnectionManager.getInstance().getColorTheme() == ScreenState.WHITE
                ? WHITE_THEME_EVEN_COLOR : BLACK_THEME_EVEN_COLOR;
    }

    /** Red when value is above reference, green below, the theme's text colour when equal or 0. */
    public static int getPriceColor(long value, long reference) {
        if (value == 0 || value == reference) {
            return evenColor();
        }
        return value > reference ? RISE_COLOR : FALL_COLOR;
    }

    /** As getPriceColor for numbers given as text (texts that are no number: even colour). */
    public static int getPriceColor(String value, String reference) {
        try {
            BigDecimal a = new BigDecimal(value.trim());
            BigDecimal b = new BigDecimal(reference.trim());
            int result = a.compareTo(b);
            return result == 0 || a.signum() == 0 ? evenColor() : (result > 0 ? RISE_COLOR : FALL_COLOR);
        } catch (Exception e) {
            return evenColor();
        }
    }

    /** Red for positive, green for negative, the theme's text colour for 0. */
    public static int getSignColor(long value) {
        if (value == 0) {
            return evenColor();
        }
        return value > 0 ? RISE_COLOR : FALL_COLOR;
    }

    /** A colour taken for the other theme: the even (text) colour is swapped, rise/fall colours stay. */
    public static int convertColor(ScreenState theme, int color) {
        if (theme == ScreenState.WHITE && color == BLACK_THEME_EVEN_COLOR) {
            return WHITE_THEME_EVEN_COLOR;
        } else if (theme == ScreenState.BLACK && color == WHITE_THEME_EVEN_COLOR) {
            return BLACK_THEME_EVEN_COLOR;
        }
        return color;
    }

    // ---------------------------------------------------------------- drawing

    private static void drawAnchored(Canvas canvas, String text, float x, float y, int anchor) {
        if (canvas == null || text == null) {
            return;
        }
        float width = paint.measureText(text);
        if ((anchor & HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & RIGHT) != 0) {
            x -= width;
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        if ((anchor & TOP) != 0) {
            y -= metrics.ascent;
        } else if ((anchor & BOTTOM) != 0) {
            y -= metrics.descent;
        } else if ((anchor & VCENTER) != 0) {
            y -= (metrics.ascent + metrics.descent) / 2;
        }
        canvas.drawText(text, x, y, paint);
    }

    /** Draws text of the given size at (x, y) placed by the anchor, in the current text colour. */
    public static void drawText(Canvas canvas, String text, int x, int y, int anchor, int textSize) {
        synchronized (paint) {
            paint.setTextSize(textSize);
            drawAnchored(canvas, text, x, y, anchor);
        }
    }

    /** As drawText, shrinking the text size until the text fits maxWidth. */
    public static void drawText(Canvas canvas, String text, int x, int y, int anchor, int textSize, int maxWidth) {
        synchronized (paint) {
            float size = textSize;
            paint.setTextSize(size);
            while (text != null && size > 6 && paint.measureText(text) > maxWidth) {
                size -= 1;
                paint.setTextSize(size);
            }
            drawAnchored(canvas, text, x, y, anchor);
        }
    }

    /** Draws a label in the given colour (it stays the text colour of later drawText calls). */
    public static void drawLabel(Canvas canvas, String text, int x, int y, int color, int textSize, int anchor) {
        synchronized (paint) {
            paint.setColor(color);
            paint.setTextSize(textSize);
            drawAnchored(canvas, text, x, y, anchor);
        }
    }
}
