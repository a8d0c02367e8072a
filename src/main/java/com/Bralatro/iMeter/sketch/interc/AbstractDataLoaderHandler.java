/*
 * Defines a paged loading contract: a handler fetches the first batch with getValues and later
 * batches with getNext. It reports results, loading and reload state through DataLoadedCallback.
 */
package com.Bralatro.iMeter.sketch.interc;

import android.view.View;

import java.util.ArrayList;

public interface AbstractDataLoaderHandler<T> {
    interface DataLoadedCallback<T> {
        public View getReloadingView();

        public void dataLoaded(ArrayList<T> data);

        public void showLoading(boolean isShow);

        public void showReloading(boolean isShow);
    }

    public void getValues(DataLoadedCallback<T> callback);
    public void getNext(DataLoadedCallback<T> callback);
    public boolean isLoading();
    public int getMaxItems();
}
