/*
 * Deflate stream at a compression level the caller picks; close finishes the output, then ends the
 * Deflater, which DeflaterOutputStream leaves open when one is passed in.
 */
package com.android.dazhihui.ui.delegate.model.compress;

import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * 交易包压缩(deflate)，level 为压缩级别 0-9。
 */
public class CompressOutputStream extends DeflaterOutputStream {
    public CompressOutputStream(OutputStream out, int level) {
        super(out, new Deflater(level));
    }

    @Override
    public void close() throws java.io.IOException {
        super.close();
        def.end();
    }
}
