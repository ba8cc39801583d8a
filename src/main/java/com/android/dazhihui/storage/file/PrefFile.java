/*
 * Keeps small values as private files of the app through openFileInput and openFileOutput.
 * readBytes returns a file's whole content, and writeString replaces a file's content with a
 * string's UTF-8 bytes. Errors are logged, never thrown.
 */
package com.android.dazhihui.storage.file;

import android.content.Context;

import com.android.dazhihui.util.Functions;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/** Small values kept as private files of the app (one file per name). */
public class PrefFile {

    /** Contents of the file, or null when there is none. */
    public static byte[] readBytes(Context context, String name) {
        FileInputStream in = null;
        try {
            in = context.openFileInput(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (FileNotFoundException e) {
            return null;
        } catch (Exception e) {
            Functions.logException(e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    Functions.logException(e);
                }
            }
        }
    }

    public static void writeString(Context context, String name, String value) {
        FileOutputStream out = null;
        try {
            // MODE_PRIVATE overwrites any existing content of the file.
            out = context.openFileOutput(name, Context.MODE_PRIVATE);
            // A null value writes an empty file, so readBytes later returns a zero-length array
            // rather than null.
            out.write((value == null ? "" : value).getBytes("UTF-8"));
        } catch (Exception e) {
            Functions.logException(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    Functions.logException(e);
                }
            }
        }
    }
}
