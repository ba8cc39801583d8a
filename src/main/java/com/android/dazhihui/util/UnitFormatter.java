/*
 * Turns integer strings and longs into short display text with 万, 亿 and 万亿 units.
 * formatVolumeText, formatThresholdText, formatPriceValue and formatUnits read their input as
 * hundredths, while formatLargeNumber and formatWan work on whole values. The two text methods
 * pick a branch from the input's digit count and cut digits off its string form; when isOrgFund is
 * set they first add half of the lowest kept place, so the cut rounds half up instead of
 * truncating. trimTrailingZeros drops zeros after a decimal point and is used by several of the
 * others.
 */
package com.android.dazhihui.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Number formatting helpers with Chinese units (万/亿).
 */
class UnitFormatter {
    /**
     * Used only by formatLargeNumber. ".#" keeps at most one decimal and omits the point for whole
     * results, rounding HALF_EVEN by default, e.g. 12345 gives 1.2345 and then "1.2".
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat(".#");

    /**
     * Formats a value given in hundredths with units chosen by its digit count;
     * isOrgFund rounds half up before truncating.
     */
    static String formatVolumeText(String currentValue, boolean needZero, boolean isOrgFund) {
        // The branch is chosen from the string length, which counts a leading minus sign. "0" is
        // returned as is, and text that Long.valueOf rejects is logged and returned unchanged.
        long value;
        if (!"0".equals(currentValue)) {
            int length = currentValue.length();
            try {
                value = Long.valueOf(currentValue).longValue();
                // Up to four characters: shown as hundredths with two decimals, rounding HALF_UP,
                // e.g. "1230" gives "12.30", or "12.3" when needZero trims zeros.
                if (length < 5) {
                    DecimalFormat format = new DecimalFormat();
                    format.applyPattern("0.00");
                    format.setRoundingMode(RoundingMode.HALF_UP);
                    String text = format.format(1.0d * ((double) value) / 100.0d);
                    if (needZero) {
                        text = trimTrailingZeros(text);
                    }
                    currentValue = text;
                } else {
                    StringBuffer stringBuffer;
                    if (length == 5) {
                        // Five digits: the last two are cut and the first of them kept as one
                        // decimal, e.g. "12345" gives "123.4", or "123.5" after isOrgFund adds 5.
                        // Only this branch returns early after needZero trimming, e.g. "12300"
                        // gives "123".
                        long absInit = value + ((long) (!isOrgFund ? 0 : 5));
                        String text = String.valueOf(absInit);
                        stringBuffer = new StringBuffer(text);
                        stringBuffer.delete(text.length() - 2, text.length());
                        int endIndex = stringBuffer.length();
                        stringBuffer.append(".").append(text.substring(endIndex, endIndex + 1));
                        if (needZero) {
                            return trimTrailingZeros(stringBuffer.toString());
                        }
                    } else if (length == 6) {
                        // Six digits: both hundredths digits are cut, e.g. "123456" gives "1234",
                        // or "1235" with the +50 rounding.
                        long absInit2 = value + ((long) (isOrgFund ? 50 : 0));
                        stringBuffer = new StringBuffer(String.valueOf(absInit2));
                        stringBuffer.delete(stringBuffer.length() - 2, stringBuffer.length());
                    } else if (length <= 8) {
                        // Seven or eight digits: cutting six digits divides the hundredths by
                        // 1,000,000, giving 万 with two decimals taken from the cut text, e.g.
                        // "1234567" gives "1.23万".
                        long absInit3 = value + (isOrgFund ? 5000 : 0);
                        String text = String.valueOf(absInit3);
                        stringBuffer = new StringBuffer(text);
                        stringBuffer.delete(text.length() - 6, text.length());
                        int endIndex2 = stringBuffer.length();
                        stringBuffer.append(".").append(text.substring(endIndex2, endIndex2 + 2));
                        stringBuffer.append("万");
                    } else if (length == 9) {
                        // Nine digits keep one decimal, e.g. "123456789" gives "123.4万"; ten
                        // digits keep none, e.g. "1234567890" gives "1234万".
                        long absInit4 = value + (isOrgFund ? 50000 : 0);
                        String text = String.valueOf(absInit4);
                        stringBuffer = new StringBuffer(text);
                        stringBuffer.delete(text.length() - 6, text.length());
                        int endIndex3 = stringBuffer.length();
                        stringBuffer.append(".").append(text.substring(endIndex3, endIndex3 + 1));
                        stringBuffer.append("万");
                    } else if (length == 10) {
                        long absInit5 = value + (isOrgFund ? 500000 : 0);
                        stringBuffer = new StringBuffer(String.valueOf(absInit5));
                        stringBuffer.delete(stringBuffer.length() - 6, stringBuffer.length());
                        stringBuffer.append("万");
                    } else if (length <= 12) {
                        // From eleven digits, ten are cut to reach 亿, e.g. "12345678901" gives
                        // "1.23亿"; thirteen digits keep one decimal and fourteen keep none.
                        long absInit6 = value + (isOrgFund ? 50000000 : 0);
                        String text = String.valueOf(absInit6);
                        stringBuffer = new StringBuffer(text);
                        stringBuffer.delete(text.length() - 10, text.length());
                        int endIndex4 = stringBuffer.length();
                        stringBuffer.append(".").append(text.substring(endIndex4, endIndex4 + 2));
                        stringBuffer.append("亿");
                    } else if (length == 13) {
                        long absInit7 = value + (isOrgFund ? 500000000 : 0);
                        String text = String.valueOf(absInit7);
                        stringBuffer = new StringBuffer(text);
                        stringBuffer.delete(text.length() - 10, text.length());
                        int endIndex5 = stringBuffer.length();
                        stringBuffer.append(".").append(text.substring(endIndex5, endIndex5 + 1));
                        stringBuffer.append("亿");
                    } else if (length == 14) {
                        long absInit8 = value + (isOrgFund ? 5000000000L : 0);
                        stringBuffer = new StringBuffer(String.valueOf(absInit8));
                        stringBuffer.delete(stringBuffer.length() - 10, stringBuffer.length());
                        stringBuffer.append("亿");
                    } else {
                        // Fifteen or more digits cut fourteen for 万亿 with two decimals, e.g.
                        // "123456789012345" gives "1.23万亿".
                        long absInit9 = value + (isOrgFund ? 500000000000L : 0);
                        String text = String.valueOf(absInit9);
                        stringBuffer = new StringBuffer(text);
                        stringBuffer.delete(text.length() - 14, text.length());
                        int endIndex6 = stringBuffer.length();
                        stringBuffer.append(".").append(text.substring(endIndex6, endIndex6 + 2));
                        stringBuffer.append("万亿");
                    }
                    // needZero has no effect from six digits up, so these decimals keep their
                    // zeros, e.g. "1200000" gives "1.20万".
                    currentValue = stringBuffer.toString();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return currentValue;
    }

    /**
     * Formats a large number to Chinese units (万/亿).
     */
    static String formatLargeNumber(String value) {
        try {
            long absVal = Long.parseLong(value);
            // Values below 10,000, negatives included, come back unchanged, and so does text that
            // fails to parse.
            if (absVal >= 10000 && absVal < 100000000) {
                return decimalFormat.format(((float) absVal) * 1.0f / 10000.0f) + "万";
            } else if (absVal >= 100000000) {
                // 亿 uses integer division with no decimals, e.g. 250000000 gives "2亿".
                return (absVal / 100000000) + "亿";
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Trim trailing zeros: "1.00" -> "1", "1.50" -> "1.5", "10.0" -> "10"
     */
    private static String trimTrailingZeros(String str) {
        if (str != null && str.indexOf(".") > 0) {
            // The reluctant pattern is anchored at the end, so it still removes every trailing
            // zero. The dot check leaves integers such as "100" intact, and a string starting with
            // "." is not touched.
            str = str.replaceAll("0+?$", "");
            // A point left bare once the zeros are gone is removed too.
            str = str.replaceAll("[.]$", "");
        }
        return str;
    }

    /**
     * Divides by 100, formats to 2 decimal places and trims zeros; "-" for 0.
     */
    static String formatPriceValue(long value) {
        if (value == 0) {
            return "-";
        } else if (value >= 100000) {
            // Large value, no decimals: e.g. 1234567 -> 12345 (value/100)
            return String.valueOf(value / 100);
        } else {
            DecimalFormat format = new DecimalFormat();
            format.applyPattern("0.00");
            format.setRoundingMode(RoundingMode.HALF_UP);
            // Below 100000, negatives included, the value gets two decimals rounded HALF_UP and is
            // then trimmed, e.g. 12340 gives "123.4" and -150000 gives "-1500".
            return trimTrailingZeros(format.format(1.0d * ((double) value) / 100.0d));
        }
    }

    /**
     * Formats in 万 if large enough; "-" for 0.
     */
    static String formatWan(long num) {
        if (num == 0) {
            return "-";
        }
        // Below 100000 the number is shown whole, e.g. 99999 stays "99999"; from there it is
        // truncated to 万, e.g. 123456 gives "12万".
        return num >= 100000 ? (num / 10000) + "万" : String.valueOf(num);
    }

    /**
     * Formats a value given in hundredths with appropriate units.
     */
    static String formatUnits(long value) {
        String numStr = String.valueOf(value);
        // value is in hundredths, and every negative falls into this first branch.
        if (value < 10000) {
            // Two decimals, then trimmed, e.g. 1250 gives "12.5".
            return trimTrailingZeros(NumberFormatter.formatDecimal(((double) value) * 1.0d / 100.0d, 2));
        } else if (value < 100000.0d) {
            // Each higher decade keeps one decimal fewer: one decimal below 100000, none below
            // 1000000.
            return NumberFormatter.formatDecimal(((double) value) * 1.0d / 100.0d, 1);
        } else if (value < 1000000.0d) {
            return NumberFormatter.formatDecimal(((double) value) * 1.0d / 100.0d, 0);
        } else if (value < 1.0E8d) {
            // From 1,000,000 hundredths the value is shown in 万, keeping two, one, then zero
            // decimals by decade; e.g. 12345678 is shown as 12.345678 with two decimals.
            return NumberFormatter.formatDecimal((((double) value) * 1.0d / 10000.0d) / 100.0d, 2) + "万";
        } else if (value < 1.0E9d) {
            return NumberFormatter.formatDecimal((((double) value) * 1.0d / 10000.0d) / 100.0d, 1) + "万";
        } else if (value < 1.0E10d) {
            return NumberFormatter.formatDecimal((((double) value) * 1.0d / 10000.0d) / 100.0d, 0) + "万";
        } else if (numStr.length() < 13) {
            // From 1e10 hundredths the unit is 亿, and the decimal count follows the digit count:
            // two for eleven or twelve digits, one for thirteen, none for more.
            return NumberFormatter.formatDecimal((((((double) value) / 10000.0d) / 10000.0d) / 100.0d) * 1.0d, 2) + "亿";
        } else if (numStr.length() == 13) {
            return NumberFormatter.formatDecimal((((((double) value) / 10000.0d) / 10000.0d) / 100.0d) * 1.0d, 1) + "亿";
        } else {
            return NumberFormatter.formatDecimal((((((double) value) / 10000.0d) / 10000.0d) / 100.0d) * 1.0d, 0) + "亿";
        }
    }

    /**
     * Format volume with threshold-based unit display: values with at most
     * thresholdLength digits are shown as plain decimals.
     */
    static String formatThresholdText(String currentValue, boolean needZero, boolean isOrgFund, int thresholdLength) {
        StringBuffer stringBuffer;
        // Same digit-count scheme as formatVolumeText, except that the plain-decimal case reaches
        // up to thresholdLength characters and there is no separate five-digit case. With
        // thresholdLength 5, "12345" gives "123.45".
        if (!"0".equals(currentValue)) {
            int length = currentValue.length();
            try {
                long value = Long.valueOf(currentValue).longValue();
                if (length <= thresholdLength) {
                    DecimalFormat format = new DecimalFormat();
                    format.applyPattern("0.00");
                    format.setRoundingMode(RoundingMode.HALF_UP);
                    String text = format.format(1.0d * ((double) value) / 100.0d);
                    if (needZero) {
                        text = trimTrailingZeros(text);
                    }
                    currentValue = text;
                } else {
                    // The remaining branches mirror formatVolumeText, and needZero trims only in
                    // the plain-decimal case above.
                    if (length == 6) {
                        long absInit2 = value + ((long) (isOrgFund ? 50 : 0));
                        stringBuffer = new StringBuffer(String.valueOf(absInit2));
                        stringBuffer.delete(stringBuffer.length() - 2, stringBuffer.length());
                    } else if (length <= 8) {
                        long absInit3 = value + (isOrgFund ? 5000 : 0);
                        String text = String.valueOf(absInit3);
                        stringBuffer = new StringBuffer(text);
                        stringBuffer.delete(text.length() - 6, text.length());
                        int endIndex2 = stringBuffer.length();
                        stringBuffer.append(".").append(text.substring(endIndex2, endIndex2 + 2));
                        stringBuffer.append("万");
                    } else if (length == 9) {
                        long absInit4 = value + (isOrgFund ? 50000 : 0);
                        String text = String.valueOf(absInit4);
                        stringBuffer = new StringBuffer(text);
                        stringBuffer.delete(length - 6, length);
                        int endIndex3 = stringBuffer.length();
                        stringBuffer.append(".").append(text.substring(endIndex3, endIndex3 + 1));
                        stringBuffer.append("万");
                    } else if (length == 10) {
                        long absInit5 = value + (isOrgFund ? 500000 : 0);
                        stringBuffer = new StringBuffer(String.valueOf(absInit5));
                        stringBuffer.delete(length - 6, length);
                        stringBuffer.append("万");
                    } else if (length <= 12) {
                        long absInit6 = value + (isOrgFund ? 50000000 : 0);
                        String text = String.valueOf(absInit6);
                        stringBuffer = new StringBuffer(text);
                        stringBuffer.delete(length - 10, length);
                        int endIndex4 = stringBuffer.length();
                        stringBuffer.append(".").append(text.substring(endIndex4, endIndex4 + 2));
                        stringBuffer.append("亿");
                    } else if (length == 13) {
                        long absInit7 = value + (isOrgFund ? 500000000 : 0);
                        String text = String.valueOf(absInit7);
                        stringBuffer = new StringBuffer(text);
                        stringBuffer.delete(length - 10, length);
                        int endIndex5 = stringBuffer.length();
                        stringBuffer.append(".").append(text.substring(endIndex5, endIndex5 + 1));
                        stringBuffer.append("亿");
                    } else if (length == 14) {
                        long absInit8 = value + (isOrgFund ? 5000000000L : 0);
                        stringBuffer = new StringBuffer(String.valueOf(absInit8));
                        stringBuffer.delete(length - 10, length);
                        stringBuffer.append("亿");
                    } else {
                        long absInit9 = value + (isOrgFund ? 500000000000L : 0);
                        String text = String.valueOf(absInit9);
                        stringBuffer = new StringBuffer(text);
                        stringBuffer.delete(length - 14, length);
                        int endIndex6 = stringBuffer.length();
                        stringBuffer.append(".").append(text.substring(endIndex6, endIndex6 + 2));
                        stringBuffer.append("万亿");
                    }
                    currentValue = stringBuffer.toString();
                }
            } catch (NumberFormatException e2) {
                e2.printStackTrace();
            }
        }
        // "0" and text that Long.valueOf rejects come back unchanged.
        return currentValue;
    }
}
