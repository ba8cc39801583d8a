/*
 * Turns a comma-separated header list into one StringListPair whose items are the trimmed names
 * and whose secondaryItems hold, at the same index, the value that the current server's entries
 * map gives each name.
 */
package com.drateto.quote2;

import com.drateto.core.ServerHolder;
import com.drateto.core.StringListPair;
import com.drateto.a.storage.AppSettings;

import java.util.ArrayList;
import java.util.Hashtable;

public class FieldLookup {
	private static final String[] idKeyAliases = { "id", "corp", "corporation" };
    public static ArrayList<StringListPair> parseColumns(String headersString) {
        // Null or empty input yields null, not an empty list; any other input always yields a list
        // holding exactly one pair.
        if (null==headersString || headersString.length()==0) return null;

        String[] headerStrings = headersString.trim().split(",");
        ArrayList<StringListPair> headers = new ArrayList<StringListPair>();

        StringListPair headerPair = new StringListPair();
        headerPair.secondaryItems = new ArrayList<String>(headerStrings.length);
        headerPair.items = new ArrayList<String>(headerStrings.length);

        // Installs the participant from AppSettings the first time, so the lookup below has a
        // current server to read.
        if (ServerHolder.getCurrent() == null) {
            ServerHolder.setCurrent(AppSettings.getInstance().getAllHkParticipant());
        }
        Hashtable<String, String> symbolsDictionary = ServerHolder.getCurrent().entries;
        for (int i = 0, headersLength = headerStrings.length; i < headersLength; i++) {
            headerPair.items.add(i, headerStrings[i].trim());

            if (symbolsDictionary == null) {
                headerPair.secondaryItems.add(i, "");
            } else {
                // A name missing from the map, like a missing map, gets an empty string, so both
                // lists always stay the same length; e.g. "a, b" with only b mapped gives items
                // [a, b] and secondaryItems ["", b's value].
                headerPair.secondaryItems.add(i, ((null == symbolsDictionary.get(headerStrings[i].trim())) ? "" : symbolsDictionary.get(headerStrings[i].trim())));
            }
        }

        headers.add(headerPair);
        return headers;
    }
}
