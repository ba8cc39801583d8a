package com.android.dazhihui.ui.delegate.model.async;

/**
 * Releases loaders and result holders that are no longer wanted, so late results are dropped.
 */
public final class LoaderRegistry {
    private LoaderRegistry() {
    }

    public static void release(AsyncLoader<?> loader) {
        if (loader != null) {
            loader.release();
        }
    }

    public static void release(ResultHolder<?> holder) {
        if (holder != null) {
            holder.release();
        }
    }
}
