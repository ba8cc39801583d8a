/*
 * Copies one packaged asset into the app's internal files directory under the same relative name
 * and returns the absolute path of the copy. It returns null when the file cannot be created or an
 * I/O step throws. Any earlier copy is deleted first, so each call writes a fresh file, and a
 * short toast reports either a finished copy or a failed create.
 */
package com.android.jalvirex.framework.hotfix;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsFileUtil {

    public static String copyAssetToCache(Context context, String assetRelPath) {
        File file = context.getFilesDir();
        if (!file.exists()) {
            file.mkdirs();
        }
        // assetRelPath serves as both the asset name and the target path under the files
        // directory; parent folders inside it are not created here, so a nested name makes
        // createNewFile throw and null is returned.
        File jarFile = new File(file, assetRelPath);
        if (jarFile.exists()) {
            jarFile.delete();
        }

        String jarPath = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            if (jarFile.createNewFile()) {
                in = context.getAssets().open(assetRelPath);
                out = new FileOutputStream(jarFile);
                int i = -1;
                // The buffer is sized from available() but clamped to at least one byte, so read
                // never gets an empty array; the loop copies until -1, so a low estimate only
                // means more passes.
                byte[] buffer = new byte[Math.max(in.available(), 1)];
                while ((i = in.read(buffer)) != -1) {
                    out.write(buffer, 0, i);
                }
                Toast.makeText(context, "加载成功", Toast.LENGTH_SHORT).show();
                // jarPath is set only after the whole copy loop finishes, so any exception earlier
                // leaves the result null.
                jarPath = jarFile.getAbsolutePath();
            } else {
                Toast.makeText(context, "创建失败", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return jarPath;
    }
}
