/*
 * Base for loaders that reload every time they start: onStartLoading calls forceLoad, so no cached
 * result is delivered in place of a new load.
 */
package com.renrania.onehundred.util;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A loader that runs loadInBackground whenever it starts and hands the result to the callbacks'
 * onLoadFinished.
 */
public abstract class ResultLoader<T> extends AsyncTaskLoader<T> {
    public ResultLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
