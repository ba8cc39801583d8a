/*
 * Holds two ordered lists of option entries, one shown and one hidden. They are stored in the
 * DatabaseManager under the keys "OPTION_PARAMS_SET" and "OPTION_PARAMS_DEL", and the packaged
 * resource arrays are used when either key is missing. One lazily created instance is shared
 * through getInstance. saveOptions and resetToDefaults both update the in-memory arrays first and
 * then write both keys.
 */
package com.android.dazhihui;

import android.content.Context;

import com.android.dazhihui.db.DatabaseManager;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OptionSettings {
    /**
     * Fifteen entries; the getter returns this array itself, so a caller's writes change it for
     * every later caller.
     */
    private final Boolean[] defaultFlags = {false, false, true, true, false, true, true, true, false, false, false, false, false, false, false};
    private String[] allOptions;
    private Context context;
    private String[] hideOptions;
    /**
     * The volatile field lets the check outside the lock in getInstance see a fully built
     * instance.
     */
    private static volatile  OptionSettings instance;
    private String[] showOptions;

    public  Boolean[] getDefaultFlags() {
        return this.defaultFlags;
    }

    OptionSettings(Context c) {
        this.context = c;
        load();
    }

    public static OptionSettings getInstance() {
        if (instance == null) {
            synchronized (OptionSettings.class) {
                if (instance == null) {
                    instance = new OptionSettings(DzhApplication.getInstance().getApplicationContext());
                }
            }
        }
        return instance;
    }

    private void load() {
        DatabaseManager dbm = DatabaseManager.getInstance();
        this.showOptions = dbm.getStringArray("OPTION_PARAMS_SET");
        this.hideOptions = dbm.getStringArray("OPTION_PARAMS_DEL");
        this.allOptions = this.context.getResources().getStringArray(R.array.option_setting_all);
        dbm.close();
        // If either key is missing, both lists are replaced, so a stored show list without a hide
        // list is lost.
        if (this.showOptions == null || this.hideOptions == null) {
            resetToDefaults();
        }
    }

    public void resetToDefaults() {
        this.showOptions = this.context.getResources().getStringArray(R.array.option_setting_show);
        this.hideOptions = this.context.getResources().getStringArray(R.array.option_setting_hide);
        DatabaseManager dbm = DatabaseManager.getInstance();
        dbm.putStringArray("OPTION_PARAMS_SET", this.showOptions);
        dbm.putStringArray("OPTION_PARAMS_DEL", this.hideOptions);
        dbm.close();
    }

    public List<String> getShowOptions() {
        // A fresh ArrayList is returned, so a caller can edit it freely; nothing is persisted
        // until saveOptions is called.
        return new ArrayList<>(Arrays.asList(this.showOptions));
    }

    public List<String> getHideOptions() {
        return new ArrayList<>(Arrays.asList(this.hideOptions));
    }

    public void saveOptions(List<String> shows, List<String> hides) {
        // Both lists must be non-null; their contents are copied into new arrays.
        this.showOptions = shows.toArray(new String[shows.size()]);
        this.hideOptions = hides.toArray(new String[hides.size()]);
        DatabaseManager dbm = DatabaseManager.getInstance();
        dbm.putStringArray("OPTION_PARAMS_SET", this.showOptions);
        dbm.putStringArray("OPTION_PARAMS_DEL", this.hideOptions);
        dbm.close();
    }

    public String[]getAllOptions() {
        return this.allOptions;
    }
}
