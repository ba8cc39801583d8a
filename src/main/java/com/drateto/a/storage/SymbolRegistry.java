package com.drateto.a.storage;

import android.text.TextUtils;

import com.drateto.core.model.symbol.SymbolInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The HK symbols open to the Shanghai/Shenzhen links, read from the stored participant list
 * (AppSettings.getAllHkParticipant: "symbol=EXCHANGE" entries separated by ',').
 */
public class SymbolRegistry {
    private static SymbolRegistry instance;

    private SymbolRegistry() {
    }

    public static synchronized SymbolRegistry getInstance() {
        if (instance == null) {
            instance = new SymbolRegistry();
        }
        return instance;
    }

    /** The links the symbol is open to; empty when it is open to none. */
    public List<SymbolInfo> findSymbols(String symbol) {
        List<SymbolInfo> found = new ArrayList<SymbolInfo>();
        String all = AppSettings.getInstance().getAllHkParticipant();
        if (TextUtils.isEmpty(all) || symbol == null) {
            return found;
        }
        for (String entry : all.split(",")) {
            String[] pair = entry.split("=", 2);
            if (pair.length == 2 && symbol.equalsIgnoreCase(pair[0].trim())) {
                found.add(new SymbolInfo(pair[0].trim(), pair[1].trim()));
            }
        }
        return found;
    }
}
