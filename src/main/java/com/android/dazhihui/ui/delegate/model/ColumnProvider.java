package com.android.dazhihui.ui.delegate.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Candidate [name key, code key] pairs for a list's title and code, tried in order: the first pair
 * whose fields a row has is used.
 */
public class ColumnProvider {
    private final List<String[]> keyPairs = new ArrayList<String[]>();

    public ColumnProvider add(String nameKey, String codeKey) {
        keyPairs.add(new String[]{nameKey, codeKey});
        return this;
    }

    /** The pairs not tried yet. */
    public List<String[]> getKeyPairs() {
        return keyPairs;
    }

    /** Takes the next pair to try. */
    public String[] nextKeyPair() {
        return keyPairs.remove(0);
    }
}
