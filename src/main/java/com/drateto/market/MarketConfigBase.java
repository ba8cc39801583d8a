/*
 * Holds the HK code table and the per-market settings that AppInfo reads. allCodes fixes each
 * code's index, and the constructor finds those indexes and builds three fixed scan orders from
 * them. disabledIndexes keeps a sorted set of indexes that the scan methods test in those orders.
 * enableSymbol, disableSymbol and refresh move indexes in or out of that set according to
 * isAuthorized and the priority codes, and enabledSymbols records which priority codes were taken
 * out of it.
 */
package com.drateto.market;

import android.text.TextUtils;

import com.drateto.a.eventbus.EventBus;
import com.drateto.a.storage.AppSettings;
import com.drateto.tcp.PushRouter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MarketConfigBase {

    protected static final String HK1 = "hk1";
    protected static final String DEFAULT_LEVEL = "1";
    protected static final String DEFAULT_CODE_HK = "hk";
    protected static final String SH_MARKET = "sh";
    protected static final String SZ_MARKET = "sz";

    protected static final String GI = "gi";
    protected static final String FE = "fe";
    protected static final String GF = "gf";
    protected static final String DCE = "dce";
    protected static final String ZCE = "zce";
    protected static final String PB = "pb";
    protected static final String GB = "gb";

    protected static final String SH_SZ = "shsz";
    protected static final String SH_OPT = "shopt";
    protected static final String L1 = "l1";
    protected static final String HK10 = "hk10";
    protected static final String HK5 = "hk5";
    protected static final String SZHK5 = "szhk5";
    protected static final String HKA1 = "hka1";
    protected static final String HKD1 = "hkd1";
    protected static final String SZHK1 = "szhk1";

    protected String[] defaultSymbols = {"hk1", "szhk1"};

    protected final String[] allCodes = new String[]{
            HK10, HK5, SZHK5, HKA1, HKD1, HK1, SZHK1
    };

    protected final String[] priorityCodes = new String[]{
            HK10, HK5, SZHK5
    };

    /**
     * Used as a set: each key maps to itself.
     */
    private ConcurrentHashMap<String, String> enabledSymbols = new ConcurrentHashMap<>();
    /**
     * Fixed-size list view over priorityCodes, used only for contains checks and iteration.
     */
    private List<String> priorityList = Arrays.asList(priorityCodes);
    int hk10Index;
    int hk5Index;
    int szhk5Index;
    int hka1Index;
    int hkd1Index;
    int hk1Index;
    int szhk1Index;

    protected final Integer[] fallbackIndexes;
    protected final Integer[] level1Indexes;
    protected final Integer[] level2Indexes;
    protected SortedIntegerList<Integer> disabledIndexes;
    protected Map<String, String> settings;

    protected MarketConfigBase() {
        for (int i = 0; i < allCodes.length; i++) {
            String code = allCodes[i];
            switch (code) {
                case HK10:
                    hk10Index = i;
                    break;
                case HK5:
                    hk5Index = i;
                    break;
                case SZHK5:
                    szhk5Index = i;
                    break;
                case HKA1:
                    hka1Index = i;
                    break;
                case HKD1:
                    hkd1Index = i;
                    break;
                case HK1:
                    hk1Index = i;
                    break;
                case SZHK1:
                    szhk1Index = i;
                    break;
            }
        }
        // With the current allCodes order these are {0, 3, 4}, {0, 1, 3, 5, 4} and {0, 2, 3, 6,
        // 4}. Each array is scanned front to back, so its order is the priority.
        fallbackIndexes = new Integer[]{hk10Index, hka1Index, hkd1Index};
        level1Indexes = new Integer[]{hk10Index, hk5Index, hka1Index, hk1Index, hkd1Index};
        level2Indexes = new Integer[]{hk10Index, szhk5Index, hka1Index, szhk1Index, hkd1Index};

        disabledIndexes = new SortedIntegerList<>();

        settings = new HashMap<>();
        settings.put(SH_SZ, DEFAULT_LEVEL);
        settings.put("cff","cff1");

        // Runs last, after settings and disabledIndexes exist. It reaches AppSettings through
        // isAuthorized.
        disableDefaults();
    }

    private void disableDefaults() {
        // hk1 and szhk1 are not priority codes, so enableSymbol passes each to disableSymbol. This
        // leaves disabledIndexes as [5, 6] and posts two change events.
        for (String symbol : defaultSymbols) {
            enableSymbol(symbol);
        }
    }

    private void notifyChanged() {
        EventBus.getDefault().post("", PushRouter.class);
    }

    /**
     * Only an unauthorized call for a priority code removes its index. Every other call, including
     * any call while authorized, adds the index instead. Example: unauthorized hk5 removes 1, but
     * hk1 adds 5.
     */
    protected synchronized MarketConfigBase enableSymbol(String symbol) {
        if (!isAuthorized() && priorityList.contains(symbol)) {
            enabledSymbols.put(symbol, symbol);
            int index = indexOfCode(symbol);
            if (index != -1) {
                disabledIndexes.remove(Integer.valueOf(index));
            }
        } else {
            disableSymbol(symbol);
        }
        return this;
    }

    protected void disableSymbol(String symbol) {
        int index = indexOfCode(symbol);
        // Unknown or already present indexes do nothing, so repeated calls post no extra event.
        if (index != -1 && !disabledIndexes.contains(index)) {
            disabledIndexes.add(index);
            enabledSymbols.remove(symbol);
            notifyChanged();
        }
    }

    public boolean isAuthorized() {
        // Putting the literal first keeps a null isc value from throwing.
        return "y".equals(AppSettings.getInstance().getIsc());
    }

    protected int indexOfCode(String symbol) {
        int idx = -1;
        for (int i = 0; i < allCodes.length; i++) {
            if (symbol.equals(allCodes[i])) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    public synchronized MarketConfigBase refresh() {
        if (isAuthorized()) {
            // disableSymbol removes entries during this loop. The ConcurrentHashMap iterator is
            // weakly consistent and does not throw ConcurrentModificationException.
            for (Map.Entry<String, String> symbol : enabledSymbols.entrySet()) {
                disableSymbol(symbol.getKey());
            }
        } else {
            restorePriority();
        }
        return this;
    }

    protected int indexOfUnprefixed(String lowerCase) {
        // Removes every sz before the lookup, so szhk5 resolves to the index of hk5.
        return indexOfCode(lowerCase.replace("sz", ""));
    }



    protected void restorePriority() {
        for (String symbol : priorityList) {
            int index = indexOfCode(symbol);
            // Only codes whose index was actually present are recorded. Unlike disableSymbol, no
            // change event is posted.
            if (index != -1 && disabledIndexes.remove(Integer.valueOf(index))) {
                enabledSymbols.put(symbol, symbol);
            }
        }
    }

    protected String getFirstEnabledCode() {
        String code = null;
        for (int i = 0; i < level2Indexes.length; i++) {
            if (disabledIndexes.contains(level2Indexes[i])) {
                code = allCodes[level2Indexes[i]];
                code = toUpperCode(code);
                break;
            }
        }
        return code;
    }

    protected String toUpperCode(String code) {
       return  TextUtils.isEmpty(code) ? null : code.toUpperCase();
    }
    /**
     * Same as getFirstEnabledCode, but over the level-1 order, which has hk5 and hk1 where level-2
     * has szhk5 and szhk1.
     */
    protected String getFirstLevel1Code() {
        String code = null;
        for (int i = 0; i < level1Indexes.length; i++) {
            if (disabledIndexes.contains(level1Indexes[i])) {
                code = allCodes[level1Indexes[i]];
                code = toUpperCode(code);
                break;
            }
        }
        return code;
    }
}
