package com.android.thinkive.framework.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Stream to text. */
public class ConvertUtils {

    /** The whole stream as text in the charset (null on a read error). */
    public static String inputStream2String(InputStream is, String charsetName) {
        if (is == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), charsetName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
