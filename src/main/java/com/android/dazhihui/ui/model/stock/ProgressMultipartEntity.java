/*
 * Wraps a multipart HTTP entity so that writing it out reports a running byte count and can be
 * stopped partway. writeTo gives the parent entity a CountingOutputStream built around the real
 * stream and the listener set beforehand. Every byte the parent writes passes through that stream,
 * which raises a per-stream counter and passes the new total to the listener. Cancellation is a
 * single static volatile flag shared by all instances. So cancel() stops every transfer in
 * progress, and enable() must be called before the next transfer can proceed.
 */
package com.android.dazhihui.ui.model.stock;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {
    /**
     * Static and volatile so that a cancel() from any thread is seen by the write loops of every
     * instance; it stays set until enable() clears it.
     */
    private static volatile boolean mCancel = false;
    private ProgressListener listener;

    public interface ProgressListener {
        void transferred(long bytes);
    }

    public static void enable() {
        mCancel = false;
    }

    public static void cancel() {
        mCancel = true;
    }

    public ProgressMultipartEntity() {
    }

    public ProgressMultipartEntity(HttpMultipartMode mode) {
        super(mode);
    }

    public ProgressMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset) {
        super(mode, boundary, charset);
    }

    /**
     * Must be set before writeTo, because the listener is captured when the counting stream is
     * created; null means no progress is reported.
     */
    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }

    public static class CountingOutputStream extends FilterOutputStream {
        private final ProgressListener listener;
        /**
         * Bytes passed through this stream since it was created; writeTo builds a new stream each
         * time, so the count restarts at zero per write.
         */
        private long transferred;

        public CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0L;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Once cancelled, the wrapped stream is closed and the call returns normally instead
            // of throwing, so the rest of the buffer is dropped silently.
            if (ProgressMultipartEntity.mCancel) {
                this.out.close();
                return;
            }
            // Writes byte by byte so progress can be reported and cancellation checked
            for (int i = off; i <= (off + len) - 1 && !ProgressMultipartEntity.mCancel; i++) {
                this.out.write(b, i, 1);
                this.transferred++;
                if (this.listener != null) {
                    this.listener.transferred(this.transferred);
                }
            }
        }

        @Override
        public void write(int b) throws IOException {
            // Same cancel handling as the array form, so single-byte writes after a cancel also
            // close the stream and return.
            if (ProgressMultipartEntity.mCancel) {
                this.out.close();
                return;
            }
            this.out.write(b);
            this.transferred++;
            if (this.listener != null) {
                this.listener.transferred(this.transferred);
            }
        }
    }
}
