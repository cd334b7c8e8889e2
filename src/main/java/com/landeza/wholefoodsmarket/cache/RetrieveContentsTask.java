/*
 * Loads every stored cache entry in the background from the CacheProvider, and hands the callback
 * given at construction to the superclass.
 */
package com.landeza.wholefoodsmarket.cache;

import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;
import com.landeza.wholefoodsmarket.concurrency.ExceptionHandlingAsyncTask;

import java.util.ArrayList;

public class RetrieveContentsTask extends ExceptionHandlingAsyncTask<Void, Void, ArrayList<CacheableContent>> {
    private CacheProvider provider;

    public RetrieveContentsTask(CancellableCallback<ArrayList<CacheableContent>> callback, CacheProvider provider) {
        super(callback);

        this.provider = provider;
    }

    @Override
    protected ArrayList<CacheableContent> doInBackgroundInternal(Void... params) throws Exception {
        // The parameters are ignored, and the provider's list is returned directly, without
        // filtering.
        return this.provider.retrieveAllStoredContents();
    }
}
