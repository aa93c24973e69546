package com.cynorio.ui.loader;

import android.os.Handler;
import android.os.Looper;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

/**
 * Loader callbacks that hold a result back while isWait() is true and deliver it once it turns false.
 */
public abstract class WaitingLoaderCallbacks<D> implements LoaderManager.LoaderCallbacks<D> {
    private static final int RETRY_DELAY = 100;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public abstract boolean isWait();

    public abstract void onLoadFinished(D data);

    @Override
    public void onLoadFinished(Loader<D> loader, final D data) {
        if (isWait())
            handler.postDelayed(() -> onLoadFinished(loader, data), RETRY_DELAY);
        else
            onLoadFinished(data);
    }

    @Override
    public void onLoaderReset(Loader<D> loader) {
    }
}
