package com.android.dazhihui.util;


/**
 * Singleton that holds the number display mode (default or alternate)
 * and formats prices, volumes, amounts and ratios according to it.
 */
public class StockNumberFormat {

    // ---- Mode constants -------------------------------------------------------

    /** Default mode */
    private static final int MODE_DEFAULT = 0;
    /** Alternate mode */
    private static final int MODE_ALT = 1;

    // ---- Singleton ------------------------------------------------------------

    private static final StockNumberFormat instance = new StockNumberFormat();

    /**
     * 0 selects the default formatting and 1 the alternate. Because there is one shared instance,
     * a change applies to every caller.
     */
    private int mode = MODE_DEFAULT;

    private StockNumberFormat() {
    }

    private void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Update mode from a preference string flag.
     * @param flag "1" for the default mode, anything else for the alternate mode
     */
    public void setModeByFlag(String flag) {
        // "1" selects the default mode, and any other string, empty included, selects the
        // alternate. A null flag throws NullPointerException.
        setMode(flag.equals("1") ? 0 : 1);
    }

    public static StockNumberFormat getInstance() {
        return instance;
    }

    public static boolean isDefaultMode() {
        return getInstance().mode == MODE_DEFAULT;
    }

    public static boolean isAltMode() {
        return getInstance().mode == MODE_ALT;
    }

    // ---- Formatting methods ---------------------------------------------------

    /**
     * Format a price value.
     * - default mode: price / 100 formatted to 2 decimal places
     * - alternate mode: raw price formatted to 1 decimal place
     */
    public static String formatPrice(float price) {
        if (isDefaultMode()) {
            // The default mode reads price in hundredths, so 1234 is shown as 12.34.
            return NumberFormatter.formatDecimal(price / 100.0f, 2);
        }
        return NumberFormatter.formatDecimal(price, 1);
    }

    /**
     * Format a count value.
     * - default mode: UnitFormatter.formatVolumeText(String.valueOf(count), isDepth, false)
     * - alternate mode: Functions.formatVolume(count)
     */
    public static String formatCount(int count, boolean isDepth) {
        if (isDefaultMode()) {
            return UnitFormatter.formatVolumeText(String.valueOf(count), isDepth, false);
        }
        return Functions.formatVolume(count);
    }

    /**
     * Format a volume/amount string.
     * - default mode: UnitFormatter.formatVolumeText(value, true, false)
     * - alternate mode: UnitFormatter.formatLargeNumber(value)
     */
    public static String formatAmountText(String value) {
        if (isDefaultMode()) {
            return UnitFormatter.formatVolumeText(value, true, false);
        }
        return UnitFormatter.formatLargeNumber(value);
    }

    /**
     * Format a long amount.
     * - default mode: UnitFormatter.formatPriceValue(amount)
     * - alternate mode: UnitFormatter.formatWan(amount)
     */
    public static String formatTurnover(long amount) {
        if (isDefaultMode()) {
            return UnitFormatter.formatPriceValue(amount);
        }
        return UnitFormatter.formatWan(amount);
    }

    /**
     * Format a value with unit suffix, rounding in the default mode.
     */
    public static String formatWithUnit(String value, boolean isVolume) {
        if (isDefaultMode()) {
            return UnitFormatter.formatVolumeText(value, isVolume, true);
        }
        return Functions.formatVolume(value);
    }

    /**
     * Format with unit suffix; in the default mode values up to 5 digits stay plain decimals.
     */
    public static String formatWithUnitBase(String value, boolean isVolume) {
        if (isDefaultMode()) {
            // Threshold 5 makes 5-digit values plain decimals, so 12345 becomes 123.45.
            // formatWithUnit gives 123.5 for the same value through the rounded 5-digit branch of
            // formatVolumeText.
            return UnitFormatter.formatThresholdText(value, isVolume, false, 5);
        }
        return Functions.formatVolume(value);
    }

    /**
     * Format a large long value.
     */
    public static String formatLargeValue(long value) {
        if (isDefaultMode()) {
            return UnitFormatter.formatUnits(value);
        }
        return Functions.formatVolume(value);
    }

    /**
     * Format a ratio/percentage value.
     */
    public static String formatRatio(int ratioBasis) {
        if (isDefaultMode()) {
            // Zero is returned as "0" rather than a two-decimal form. Otherwise 1234 becomes
            // 12.34.
            if (ratioBasis == 0) return "0";
            return NumberFormatter.formatDecimal(ratioBasis / 100.0f, 2);
        }
        // The alternate mode shows the raw integer, not divided by 100.
        return String.valueOf(ratioBasis);
    }
}
