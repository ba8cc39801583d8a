/*
 * Process-wide singleton that turns stock codes into the market codes sent as permis with chart
 * requests, and turns those market codes into the lower-case routing codes used as request
 * targets. HK codes are resolved by scanning the base class's fixed index orders against
 * disabledIndexes. The stored dce, zce and shsz levels and the user-token value choose the level
 * suffixes.
 */
package com.drateto.market;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.a.eventbus.EventBus;
import com.drateto.a.eventbus.SimpleMessage;
import com.drateto.log.DebugLog;
import com.drateto.core.model.symbol.SymbolInfo;
import com.drateto.a.storage.SymbolRegistry;
import com.drateto.tcp.NetworkManager;
import com.drateto.tcp.PushRouter;
import com.drateto.core.util.ChartMath;

import java.util.List;

public final class AppInfo extends MarketConfigBase {
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile AppInfo instance;

    private AppInfo() {
        // Sets the fe, gi, zce and dce levels to 1. The shsz level and the cff setting were
        // already stored by the base constructor.
        setAllLevels(DEFAULT_LEVEL);
    }

    public static AppInfo getInstance() {
        if (instance == null) {
            synchronized (AppInfo.class) {
                if (instance == null) {
                    instance = new AppInfo();
                }
            }
        }
        return instance;
    }

    /**
     * Takes the text after the first dot, or the whole code when there is no dot, and maps it to
     * an upper-case market code. Returns null for empty input or an unrecognised user token.
     * Example: 600000.sh with user token 1 and no option match gives sh, then shl1, then SHL1.
     */
    public String toMarketCode(String code) {
        String res = null;
        if (!TextUtils.isEmpty(code)) {
            String lowerCase = code.toLowerCase().trim();
            final String suffix = lowerCase.contains(".") ? lowerCase.substring(lowerCase.indexOf(".") + 1) : lowerCase;
            if (DEFAULT_CODE_HK.equals(suffix)) {
                // HK codes are resolved from the HK index sets, with the code passed as given
                // rather than lower-cased.
                res = getCodeForSymbol(code);
            } else if (DCE.equals(suffix)) {
                res = DCE;
                // A dce level of 2 gives DCE2. Any other stored level, including null, gives DCE1.
                res = "2".equals(getDceLevel()) ? res + "2" : res + "1";
            } else if (ZCE.equals(suffix)) {
                res = ZCE;
                res = "2".equals(getZceLevel()) ? res + "2" : res + "1";
            } else {
                res = (suffix.equals("uk") || suffix.contains("dr")) ? SH_MARKET : suffix;

                if (ChartMath.isOption(lowerCase)) {
                    res = SH_OPT;
                } else {
                    // Only sh and sz gain a level suffix. Any token other than 1 or 2 yields null,
                    // which fetchChartLine treats as no permission.
                    if (DeviceInfo.getUserToken().equals("2")) {
                        res = (res.equalsIgnoreCase(SH_MARKET) || res.equalsIgnoreCase(SZ_MARKET))
                                ? res + "l2" : res;
                    } else if (DeviceInfo.getUserToken().equals("1")) {
                        res = (res.equalsIgnoreCase(SH_MARKET) || res.equalsIgnoreCase(SZ_MARKET))
                                ? res + "l1" : res;
                    } else {
                        res = null;
                    }
                }
            }
            res = res == null ? null : res.toUpperCase();
        }

        return res;
    }

    /**
     * Returns HK10 when the hk10 index is in disabledIndexes. Otherwise it takes the first member
     * found in the level-1 order and in the level-2 order, and returns the code at the lower
     * index, or null if neither order has a member. Example after construction, with [5, 6]:
     * level-1 finds 5 and level-2 finds 6, so the result is HK1.
     */
    public String getBestCode() {
        if (!disabledIndexes.contains(hk10Index)) {
            int h5Idx = allCodes.length;
            for (int i = 0; i < level1Indexes.length; i++) {
                if (disabledIndexes.contains(level1Indexes[i])) {
                    h5Idx = level1Indexes[i];
                    break;
                }
            }
            int s5Idx = allCodes.length;
            for (int i = 0; i < level2Indexes.length; i++) {
                if (disabledIndexes.contains(level2Indexes[i])) {
                    s5Idx = level2Indexes[i];
                    break;
                }
            }
            final int i5 = Math.min(h5Idx, s5Idx);
            return (i5 != 0 && i5 != allCodes.length) ? allCodes[i5].toUpperCase() : null;
        }

        return HK10.toUpperCase();
    }


    public String getCodeSuffix(String code) {
        String res = code.toLowerCase().trim();
        if (res.contains(".")) {
            res = res.substring(res.indexOf(".") + 1);
        }
        return res;
    }

    /**
     * Scans hk10, hka1 and hkd1 in that order. With the [5, 6] left by construction it returns
     * null.
     */
    public String getDefaultCode() {
        String defaultCode = null;
        for (int i = 0; i < fallbackIndexes.length; i++) {
            if (disabledIndexes.contains(fallbackIndexes[i])) {
                defaultCode = allCodes[fallbackIndexes[i]];
                defaultCode = toUpperCode(defaultCode);
                break;
            }
        }
        return defaultCode;
    }

    /**
     * Returns null when the symbol is empty or disabledIndexes is empty. For dotted symbols the
     * registry is consulted: no match falls back to getDefaultCode, one match picks the level-1 or
     * level-2 order by whether its exchange is SHHK, and several matches use getBestCode.
     */
    public String getCodeForSymbol(String symbol) {
        String codeName = null;
        if (!TextUtils.isEmpty(symbol) && !disabledIndexes.isEmpty()) {
            if (symbol.contains(".")) {
                List<SymbolInfo> openSymbols = SymbolRegistry.getInstance().findSymbols(symbol);
                codeName = openSymbols == null || openSymbols.isEmpty()
                        ? getDefaultCode()
                        : openSymbols.size() == 1
                          ? ("SHHK".equals(openSymbols.get(0).getExchange())
                             ? getFirstLevel1Code()
                             : getFirstEnabledCode())
                          : getBestCode();
            } else {
                switch (symbol) {
                    case "HKAH":
                    case "HKAHG":
                    case "HKTong":
                    case "SZHK":
                    case "HKUA2301":
                        codeName = getBestCode();
                        break;
                    case "HKHGT":
                    case "HKSGT":
                        codeName = "l1";
                        break;
                    default:
                        codeName = getDefaultCode();
                        break;
                }
            }
            codeName = codeName == null ? null : codeName.toUpperCase();
        }
        return codeName;
    }

    public String getCffSetting(){
        return settings.get("cff");
    }


    /**
     * Maps a market code in any case to a lower-case routing code, or to null for empty input.
     * Example: SHL1 with token 1 lowers to shl1 and is stripped to sh. SZHK5 loses every sz,
     * matches hk5 at index 1 and returns hk5.
     */
    public String  toLegacyCode(String code) {

        String legacyCode = null;
        if (!TextUtils.isEmpty(code)) {
            final String lowerCase = code.toLowerCase();
            if (lowerCase.contains(DEFAULT_CODE_HK)) {
                final int hkIndex = indexOfUnprefixed(lowerCase);
                if (hkIndex != -1) {
                    legacyCode = allCodes[hkIndex];
                }
            } else if (lowerCase.equals(GB) || L1.equals(lowerCase)) {
                legacyCode = PB;
            } else if (lowerCase.equals(SH_OPT)) {
                legacyCode = SH_MARKET;
            } else if (lowerCase.equals(GI) || lowerCase.equals(FE)) {
                legacyCode = GF;
            } else if (lowerCase.contains("dce") || lowerCase.contains("zce")) {
                legacyCode = "cf";
            } else {
                legacyCode = lowerCase.replace("shszv", "");

                if (DeviceInfo.getUserToken().equals("2")) {
                    legacyCode = (legacyCode.equalsIgnoreCase(SH_MARKET) || legacyCode.equalsIgnoreCase(SZ_MARKET))
                            ? legacyCode + "l2" : legacyCode;
                } else if (DeviceInfo.getUserToken().equals("1")) {
                    // replace removes every l1, not just the trailing one. With a token other than
                    // 1 or 2 the lowered code is kept.
                    legacyCode = (legacyCode.endsWith("l1"))
                            ? legacyCode.replace("l1", "") : legacyCode;
                }
            }
        }
        return legacyCode;
    }

    /**
     * Accepts only a single 1 or 2 that differs from the current shsz level. Anything else is
     * ignored, and this is still returned for chaining.
     */
    public AppInfo setLevel(String level) {
        // 判断等级
        if (!TextUtils.isEmpty(level) && !level.equals(getLevel()) && level.matches("[1-2]{1}")) {
            try {
                // The level is stored first, so it stays changed even if the refresh or the post
                // throws and the exception is only logged.
                settings.put(SH_SZ, level);
                NetworkManager.getInstance().refreshLevelStatus();
                DebugLog.logInfo("AppInfo", "AppInfo:setLevel: [level]=" + level);
                EventBus.getDefault().post(new SimpleMessage(6, ""), PushRouter.class);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
        return this;
    }

    public String getLevel() {
        return settings.get(SH_SZ);
    }



    /**
     * Leaves shsz alone; only setLevel changes it.
     */
    public AppInfo setAllLevels(String level) {
        // 判断等级

        if (!TextUtils.isEmpty(level) && level.matches("[1-2]{1}")) {

            settings.put(FE, level);
            settings.put(GI, level);
            settings.put(ZCE, level);
            settings.put(DCE, level);

        }
        return this;
    }

    public String getDceLevel() {
        return settings.get(DCE);
    }

    public String getZceLevel() {
        return settings.get(ZCE);
    }
}
