/*
 * Parses a response of rows and sub-separated key/value pairs into a Client whose entries table
 * maps each key to its value; any parse error is logged and the partly filled Client is still
 * returned.
 */
package com.drateto.quote2;

import android.text.TextUtils;

import com.drateto.log.DebugLog;
import com.drateto.core.model.Client;

import java.util.Hashtable;

public class KeyValueParser {
    private static final String[] idKeyAliases = {"id", "corporation"};
    public static Client parseKeyValues(String responseString) {
        Client client = new Client();
        try {
            // Empty or null input skips parsing, so the Client comes back without a table created
            // here.
            if (!TextUtils.isEmpty(responseString))
            {
                client.entries = new Hashtable<String, String>();
                String[] responseStrings = responseString.split(Separators.rowSeparator);
                for (int i = 0; i < responseStrings.length; i++) {
                    String[] pair = responseStrings[i].split(Separators.subSeparator);
                    if(pair == null || pair.length == 0)continue;
                    // The key part may join several codes with underscores, and each code gets the
                    // same value: a row "x_y", sub separator, "5" stores x→5 and y→5; a later row
                    // with the same code overwrites the earlier value.
                    String[] codes = pair[0].split("_");
                    if (codes != null && codes.length != 0) {
                        for (String code : codes) {
                            try {
                                // A row with no value part, such as a bare key whose trailing
                                // empty value split drops, stores an empty string.
                                if (pair.length > 1)
                                    client.entries.put(code, pair[1]);
                                else
                                    client.entries.put(code, "");
                            } catch (Exception ex) {
                                DebugLog.logException(ex);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return client;
    }


}
