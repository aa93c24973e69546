package com.activeandroid;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.activeandroid.query.From;

import java.util.List;

/**
 * Stand-in for ActiveAndroid's ModelLoader: an androidx loader of a From's rows that loads again whenever the
 * table is saved to, deleted from or notified through Cache.notifyChanged.
 */
public class ModelLoader<T extends Model> extends AsyncTaskLoader<List<T>> {

    private final From from;
    private final String table;
    private List<T> data;

    public ModelLoader(Context context, From from) {
        super(context);
        this.from = from;
        this.table = Cache.getTableName(from.getType());
    }

    @Override
    public List<T> loadInBackground() {
        return from.execute();
    }

    @Override
    public void deliverResult(List<T> data) {
        this.data = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        Cache.register(table, this, true);
        if (data != null) {
            deliverResult(data);
        }
        if (data == null || takeContentChanged()) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        data = null;
        Cache.register(table, this, false);
    }
}
