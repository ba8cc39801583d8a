/*
 * Turns the integer K data into the indicator lines the pane draws. compute() first divides
 * closes, highs and lows by 10^decimal to get real prices. It then branches on the name, reads
 * that indicator's parameter array from IndicatorSettings, and builds the lines with the shared
 * helpers, each of which returns an array as long as its input. The constructor builds a title
 * only when parameters are passed; VOL, RSI, BIAS and W&R pass null and put their periods in the
 * labels.
 */
package com.android.dazhihui.ui.widget.stockchart;

import com.android.dazhihui.IndicatorSettings;

/**
 * One indicator of the K-line's pane (VOL, MACD, KDJ, RSI, BIAS, CCI, W&R, BOLL, DMA), computed
 * from the K data (rows {date, open, high, low, close}, prices scaled by 10^decimal) and the
 * volumes with the parameters stored in IndicatorSettings, by the usual formulas. Moving averages
 * over fewer bars than their period average the bars there are. lines[l][i] is line l at bar i,
 * prices in real units; the line at barLine (-1 none) is drawn as bars from zero. The title names
 * the parameters that the line labels do not.
 */
final class KLineIndicators {

    final String name;
    final String title;
    final String[] labels;
    final double[][] lines;
    final int barLine;
    /** Decimals of the values shown. */
    final int digits;

    private KLineIndicators(String name, int[] params, String[] labels, double[][] lines, int barLine, int digits) {
        this.name = name;
        StringBuilder title = new StringBuilder();
        // Parameters {12, 26, 9} would give the title "MACD(12,26,9)".
        for (int p = 0; params != null && p < params.length; p++) {
            title.append(p == 0 ? name + "(" : ",").append(params[p]);
        }
        this.title = params == null ? "" : title.append(")").toString();
        this.labels = labels;
        this.lines = lines;
        this.barLine = barLine;
        this.digits = digits;
    }

    /** The indicator of this name, or null for a name the pane does not draw (MA, an unknown one). */
    static KLineIndicators compute(String name, int[][] k, long[] volumes, int decimal) {
        IndicatorSettings settings = IndicatorSettings.getInstance();
        int n = k.length;
        // The volumes are not scaled; only prices are converted.
        double scale = Math.pow(10, decimal);
        double[] close = new double[n];
        double[] high = new double[n];
        double[] low = new double[n];
        for (int i = 0; i < n; i++) {
            close[i] = k[i][4] / scale;
            high[i] = k[i][2] / scale;
            low[i] = k[i][3] / scale;
        }
        if ("VOL".equals(name)) {
            int[] p = settings.getVolParams();
            double[] vol = new double[n];
            // Volumes missing or shorter than the K data leave the remaining bars at zero.
            for (int i = 0; i < n && volumes != null && i < volumes.length; i++) {
                vol[i] = volumes[i];
            }
            double[][] lines = new double[p.length + 1][];
            String[] labels = new String[p.length + 1];
            lines[0] = vol;
            labels[0] = "VOL";
            for (int j = 0; j < p.length; j++) {
                lines[j + 1] = ma(vol, p[j]);
                labels[j + 1] = "MA" + p[j];
            }
            return new KLineIndicators(name, null, labels, lines, 0, 0);
        } else if ("MACD".equals(name)) {
            int[] p = settings.getMacdParams();
            // DIF is the short EMA minus the long EMA, and DEA is the EMA of DIF. The MACD bar
            // line (index 2) is twice their gap and is shown with one decimal more than the
            // prices.
            double[] shortEma = ema(close, p[0]);
            double[] longEma = ema(close, p[1]);
            double[] dif = new double[n];
            for (int i = 0; i < n; i++) {
                dif[i] = shortEma[i] - longEma[i];
            }
            double[] dea = ema(dif, p[2]);
            double[] macd = new double[n];
            for (int i = 0; i < n; i++) {
                macd[i] = 2 * (dif[i] - dea[i]);
            }
            return new KLineIndicators(name, p, new String[] { "DIF", "DEA", "MACD" },
                    new double[][] { dif, dea, macd }, 2, decimal + 1);
        } else if ("KDJ".equals(name)) {
            int[] p = settings.getKdjParams();
            double[] hh = hhv(high, p[0]);
            double[] ll = llv(low, p[0]);
            double[] rsv = new double[n];
            for (int i = 0; i < n; i++) {
                // RSV is where the close sits in the high-low range of the last p[0] bars, from 0
                // to 100; a flat range counts as 50. With a high of 12, a low of 10 and a close of
                // 11.5, RSV is 75.
                rsv[i] = hh[i] == ll[i] ? 50 : (close[i] - ll[i]) / (hh[i] - ll[i]) * 100;
            }
            // K and D are smoothed from a start of 50; J = 3K - 2D can leave the 0..100 range.
            double[] kk = sma(rsv, p[1], 50);
            double[] d = sma(kk, p[2], 50);
            double[] j = new double[n];
            for (int i = 0; i < n; i++) {
                j[i] = 3 * kk[i] - 2 * d[i];
            }
            return new KLineIndicators(name, p, new String[] { "K", "D", "J" }, new double[][] { kk, d, j }, -1, 2);
        } else if ("RSI".equals(name)) {
            int[] p = settings.getRsiParams();
            double[] up = new double[n];
            double[] move = new double[n];
            // Bar 0 has no previous close, so its up and move values stay 0.
            for (int i = 1; i < n; i++) {
                up[i] = Math.max(close[i] - close[i - 1], 0);
                move[i] = Math.abs(close[i] - close[i - 1]);
            }
            double[][] lines = new double[p.length][n];
            String[] labels = new String[p.length];
            for (int j = 0; j < p.length; j++) {
                double[] a = sma(up, p[j], 0);
                double[] b = sma(move, p[j], 0);
                for (int i = 0; i < n; i++) {
                    // The smoothed rise as a percentage of the smoothed absolute move, or 50 when
                    // prices have not moved. With 0.3 and 0.4 the result is 75.
                    lines[j][i] = b[i] == 0 ? 50 : a[i] / b[i] * 100;
                }
                labels[j] = "RSI" + p[j];
            }
            return new KLineIndicators(name, null, labels, lines, -1, 2);
        } else if ("BIAS".equals(name)) {
            int[] p = settings.getBiasParams();
            double[][] lines = new double[p.length][n];
            String[] labels = new String[p.length];
            for (int j = 0; j < p.length; j++) {
                double[] avg = ma(close, p[j]);
                for (int i = 0; i < n; i++) {
                    // The percentage distance of the close from its moving average.
                    lines[j][i] = (close[i] - avg[i]) / avg[i] * 100;
                }
                labels[j] = "BIAS" + p[j];
            }
            return new KLineIndicators(name, null, labels, lines, -1, 2);
        } else if ("CCI".equals(name)) {
            int[] p = settings.getCciParams();
            double[] tp = new double[n];
            for (int i = 0; i < n; i++) {
                tp[i] = (high[i] + low[i] + close[i]) / 3;
            }
            double[] avg = ma(tp, p[0]);
            double[] cci = new double[n];
            for (int i = 0; i < n; i++) {
                double dev = 0;
                // The mean absolute deviation of the typical prices in the window from the current
                // bar's average; CCI is 0 when they are all equal.
                int from = Math.max(0, i - p[0] + 1);
                for (int t = from; t <= i; t++) {
                    dev += Math.abs(tp[t] - avg[i]);
                }
                dev /= i - from + 1;
                cci[i] = dev == 0 ? 0 : (tp[i] - avg[i]) / (0.015 * dev);
            }
            return new KLineIndicators(name, p, new String[] { "CCI" }, new double[][] { cci }, -1, 2);
        } else if ("W&R".equals(name)) {
            int[] p = settings.getWrParams();
            double[] hh = hhv(high, p[0]);
            double[] ll = llv(low, p[0]);
            double[] wr = new double[n];
            for (int i = 0; i < n; i++) {
                wr[i] = hh[i] == ll[i] ? 0 : (hh[i] - close[i]) / (hh[i] - ll[i]) * 100;
            }
            return new KLineIndicators(name, null, new String[] { "W&R" + p[0] }, new double[][] { wr }, -1, 2);
        } else if ("BOLL".equals(name)) {
            int[] p = settings.getBollParams();
            double[] mid = ma(close, p[0]);
            double[] upper = new double[n];
            double[] lower = new double[n];
            for (int i = 0; i < n; i++) {
                int from = Math.max(0, i - p[0] + 1);
                double sum = 0;
                for (int t = from; t <= i; t++) {
                    sum += (close[t] - mid[i]) * (close[t] - mid[i]);
                }
                // Population deviation (divided by the bar count), with the bands p[1] deviations
                // from the middle line.
                double std = Math.sqrt(sum / (i - from + 1));
                upper[i] = mid[i] + p[1] * std;
                lower[i] = mid[i] - p[1] * std;
            }
            return new KLineIndicators(name, p, new String[] { "MID", "UPPER", "LOWER" },
                    new double[][] { mid, upper, lower }, -1, decimal);
        } else if ("DMA".equals(name)) {
            int[] p = settings.getDmaParams();
            // DIF is MA(p[0]) minus MA(p[1]); AMA is the p[2]-bar average of DIF.
            double[] a = ma(close, p[0]);
            double[] b = ma(close, p[1]);
            double[] dif = new double[n];
            for (int i = 0; i < n; i++) {
                dif[i] = a[i] - b[i];
            }
            return new KLineIndicators(name, p, new String[] { "DIF", "AMA" },
                    new double[][] { dif, ma(dif, p[2]) }, -1, decimal + 1);
        }
        // MA and any name not matched above reach here.
        return null;
    }

    /** Simple moving average over the last `period` values (fewer at the start). */
    static double[] ma(double[] x, int period) {
        double[] out = new double[x.length];
        double sum = 0;
        for (int i = 0; i < x.length; i++) {
            sum += x[i];
            if (i >= period) {
                sum -= x[i - period];
            }
            // The window holds fewer values at the start. For 2, 4, 6 with period 2 the result is
            // 2, 3, 5.
            out[i] = sum / Math.min(i + 1, period);
        }
        return out;
    }

    /** Exponential moving average, weight 2 / (period + 1), starting at the first value. */
    private static double[] ema(double[] x, int period) {
        double[] out = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            // With 10, 13 and period 2 the weight is 2/3, giving 10 and then 10 + 2*3/3 = 12.
            out[i] = i == 0 ? x[0] : out[i - 1] + 2 * (x[i] - out[i - 1]) / (period + 1);
        }
        return out;
    }

    /** Smoothed average with weight 1 / period, starting from `first`. */
    private static double[] sma(double[] x, int period, double first) {
        double[] out = new double[x.length];
        double last = first;
        for (int i = 0; i < x.length; i++) {
            // With period 3 from 50, an input of 80 gives (2*50 + 80)/3 = 60.
            last = ((period - 1) * last + x[i]) / period;
            out[i] = last;
        }
        return out;
    }

    private static double[] hhv(double[] x, int period) {
        double[] out = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            out[i] = x[i];
            // Highest of the last period values, including bar i; the start of the data has fewer
            // values to compare.
            for (int t = Math.max(0, i - period + 1); t < i; t++) {
                out[i] = Math.max(out[i], x[t]);
            }
        }
        return out;
    }

    private static double[] llv(double[] x, int period) {
        double[] out = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            out[i] = x[i];
            // Lowest of the last period values, including bar i, over the same window as hhv.
            for (int t = Math.max(0, i - period + 1); t < i; t++) {
                out[i] = Math.min(out[i], x[t]);
            }
        }
        return out;
    }
}
