/*
 * Loads a set of IDs from a hidden ".dzh_ids.dat" file, one ID per line, preferring the copy on
 * external storage and falling back to the one under the app's data directory. Each line becomes
 * both key and value of the returned map, so duplicate lines collapse into one entry. A missing
 * file yields an empty map rather than an error.
 */
package com.android.dazhihui.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

public class IdStore {
    private static IdStore instance = null;

    private IdStore() {
    }

    public static IdStore getInstance() {
        if (instance == null)
            instance = new IdStore();
        return instance;
    }

    private boolean fileExists(String filePath) {
        return new File(filePath).exists();
    }

    private boolean isExternalStorageMounted() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        return Environment.getExternalStorageState().equals("mounted");
    }

    public Map<String, String> loadIdMap(Context context) {
        Object idMap = new HashMap();
        String idsPath = File.separator + ".ids" + File.separator + ".dzh_ids.dat";
        if (isExternalStorageMounted()) {
            String path = Environment.getExternalStorageDirectory().getPath() + idsPath;
            // When external storage is mounted but has no file, the copy under the app's data
            // directory is read instead.
            if (fileExists(path)) {
                return readIdFile(path);
            } else {
                path = "/data/data/" + context.getPackageName() + idsPath;
                return readIdFile(path);
            }
        } else {
            String path = "/data/data/" + context.getPackageName() + idsPath;
            return readIdFile(path);
        }
    }

    private Map<String, String> readIdFile(String path) {
        HashMap<String, String> result = new HashMap<String, String>();
        if (fileExists(path)) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(path));
                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    result.put(line, line);
                }
            } catch (Exception e) {
                // A read error is only logged, so any lines read before it stay in the returned
                // map.
                Functions.logException(e);
            } finally {
                CommonUtils.closeStream(br);
            }
        }
        return result;
    }
}
