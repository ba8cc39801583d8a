/*
 * Each indicator's integer parameters are kept as a comma-joined string under their own key, and
 * the indicator order as a semicolon-joined string under "order". Getters parse that text back on
 * every call and fall back to the built-in defaults for anything missing or unreadable. A reset
 * removes the key, so the next read returns the defaults again. The singleton has no fields of its
 * own: all state lives in the preferences, so every instance method reads or writes them directly.
 */
package com.android.dazhihui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Parameters of the K-line indicators (MA, VOL, MACD, KDJ, RSI, W&R, DMA, BIAS, BOLL, CCI), the
 * order the indicators are listed in, and whether STAR-market after-hours trading is drawn.
 * Kept in the preferences "indicator_settings"; reset restores the usual defaults.
 */
public class IndicatorSettings {

    /**
     * Default tables are never handed out directly: read returns a clone or a copy, so callers may
     * change the array they get.
     */
    private static final int[] DEFAULT_MA = {5, 10, 20, 30, 60, 120};
    private static final int[] DEFAULT_VOL = {5, 10, 20, 30, 60, 120};
    private static final int[] DEFAULT_MACD = {12, 26, 9};
    private static final int[] DEFAULT_KDJ = {9, 3, 3};
    private static final int[] DEFAULT_RSI = {6, 12, 24};
    private static final int[] DEFAULT_WR = {10};
    private static final int[] DEFAULT_DMA = {10, 50, 10};
    private static final int[] DEFAULT_BIAS = {6, 12, 24};
    private static final int[] DEFAULT_BOLL = {20, 2};
    private static final int[] DEFAULT_CCI = {14};
    private static final String[] DEFAULT_ORDER = {"MA", "VOL", "MACD", "KDJ", "RSI", "BIAS", "CCI", "W&R", "BOLL", "DMA"};

    /**
     * Holds no state; it exists only so callers share one entry point.
     */
    private static IndicatorSettings instance;

    private IndicatorSettings() {
    }

    public static synchronized IndicatorSettings getInstance() {
        if (instance == null) {
            instance = new IndicatorSettings();
        }
        return instance;
    }

    /**
     * Looked up on every call rather than cached.
     */
    private static SharedPreferences prefs() {
        return DzhApplication.getInstance().getSharedPreferences("indicator_settings", Context.MODE_PRIVATE);
    }

    /**
     * Parses the stored text slot by slot over a copy of the defaults. The result length is
     * min(stored count, default count). For example, MA stored as "5,x,20" gives {5, 10, 20}: slot
     * 1 fails to parse and keeps its default 10. MACD stored as "12,26,9,4" gives {12, 26, 9},
     * dropping the extra value. MA stored as "8" gives just {8}. String.split drops trailing empty
     * parts, so "5,," counts as one value.
     */
    private static int[] read(String key, int[] defaults) {
        String text = prefs().getString(key, null);
        // Missing or empty text means "use defaults", so storing an empty array also reads back as
        // the defaults.
        if (text == null || text.length() == 0) {
            return defaults.clone();
        }
        String[] parts = text.split(",");
        int[] values = java.util.Arrays.copyOf(defaults, Math.min(parts.length, defaults.length));
        for (int i = 0; i < values.length; i++) {
            try {
                values[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException e) {
                // keeps the default of this slot
            }
        }
        return values;
    }

    /**
     * A null array removes the key. Any other array is joined with commas, so {12, 26, 9} is
     * stored as "12,26,9".
     */
    private static void write(String key, int[] values) {
        if (values == null) {
            prefs().edit().remove(key).apply();
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(values[i]);
        }
        prefs().edit().putString(key, sb.toString()).apply();
    }

    public int[] getMaParams() {
        return read("ma", DEFAULT_MA);
    }

    public void setMaParams(int[] values) {
        write("ma", values);
    }

    /**
     * Removing the key makes the next getMaParams return a fresh clone of DEFAULT_MA. The other
     * reset methods work the same way for their own keys.
     */
    public void resetMaParams() {
        write("ma", null);
    }

    public int[] getVolParams() {
        return read("vol", DEFAULT_VOL);
    }

    public void setVolParams(int[] values) {
        write("vol", values);
    }

    public void resetVolParams() {
        write("vol", null);
    }

    public int[] getMacdParams() {
        return read("macd", DEFAULT_MACD);
    }

    public void setMacdParams(int[] values) {
        write("macd", values);
    }

    public void resetMacdParams() {
        write("macd", null);
    }

    public int[] getKdjParams() {
        return read("kdj", DEFAULT_KDJ);
    }

    public void setKdjParams(int[] values) {
        write("kdj", values);
    }

    public void resetKdjParams() {
        write("kdj", null);
    }

    public int[] getRsiParams() {
        return read("rsi", DEFAULT_RSI);
    }

    public void setRsiParams(int[] values) {
        write("rsi", values);
    }

    public void resetRsiParams() {
        write("rsi", null);
    }

    public int[] getWrParams() {
        return read("wr", DEFAULT_WR);
    }

    public void setWrParams(int[] values) {
        write("wr", values);
    }

    public void resetWrParams() {
        write("wr", null);
    }

    public int[] getDmaParams() {
        return read("dma", DEFAULT_DMA);
    }

    public void setDmaParams(int[] values) {
        write("dma", values);
    }

    public void resetDmaParams() {
        write("dma", null);
    }

    public int[] getBiasParams() {
        return read("bias", DEFAULT_BIAS);
    }

    public void setBiasParams(int[] values) {
        write("bias", values);
    }

    public void resetBiasParams() {
        write("bias", null);
    }

    public int[] getBollParams() {
        return read("boll", DEFAULT_BOLL);
    }

    public void setBollParams(int[] values) {
        write("boll", values);
    }

    public void resetBollParams() {
        write("boll", null);
    }

    public int[] getCciParams() {
        return read("cci", DEFAULT_CCI);
    }

    public void setCciParams(int[] values) {
        write("cci", values);
    }

    public void resetCciParams() {
        write("cci", null);
    }

    /** Names of the indicators in the order the user arranged them. */
    public String[] getIndicatorOrder() {
        // Names are returned exactly as stored, with no check against the known indicators and no
        // removal of duplicates.
        String text = prefs().getString("order", null);
        if (text == null || text.length() == 0) {
            return DEFAULT_ORDER.clone();
        }
        return text.split(";");
    }

    /**
     * Names are joined with ';', so a name that contains ';' would read back as two names. An
     * empty array is stored as "", which reads back as DEFAULT_ORDER.
     */
    public void setIndicatorOrder(String[] order) {
        if (order == null) {
            prefs().edit().remove("order").apply();
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < order.length; i++) {
            if (i > 0) {
                sb.append(';');
            }
            sb.append(order[i]);
        }
        prefs().edit().putString("order", sb.toString()).apply();
    }

    /** Whether the minute chart of STAR-market stocks shows the after-hours trading part. */
    public boolean isKeChuangAfterHoursEnabled() {
        // Reads true while the key has never been stored.
        return prefs().getBoolean("kechuang_after_hours", true);
    }
}
