/*
 * Inflate stream over the given input, using the default Inflater that InflaterInputStream creates
 * and ends itself on close.
 */
package com.android.dazhihui.ui.delegate.model.compress;

import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * 交易包解压(inflate)，与 CompressOutputStream 相对。
 */
public class DecompressInputStream extends InflaterInputStream {
    public DecompressInputStream(InputStream in) {
        super(in);
    }
}
