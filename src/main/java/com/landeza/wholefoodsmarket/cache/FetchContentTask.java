/*
 * Looks up the cached content for one URL off the UI thread through the CacheProvider, and passes
 * the callback to the ExceptionHandlingAsyncTask superclass.
 */
package com.landeza.wholefoodsmarket.cache;

import com.google.common.base.Optional;
import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;
import com.landeza.wholefoodsmarket.concurrency.ExceptionHandlingAsyncTask;

public class FetchContentTask extends ExceptionHandlingAsyncTask<String, Void, CacheableContent> {
    private CacheProvider provider;

    public FetchContentTask(CancellableCallback<CacheableContent> callback, CacheProvider provider) {
        super(callback);

        this.provider = provider;
    }

    @Override
    protected CacheableContent doInBackgroundInternal(String... params) throws Exception {
        // Only the first parameter is used, and a null or empty parameter array gives a null
        // result instead of a placeholder.
        if (params != null && params.length > 0) {
            String url = params[0];
            // When the provider has nothing for the URL, the result is a placeholder holding that
            // URL, null content and a WebHeader whose times are all 0.
            return Optional.fromNullable(this.provider.getContent(url)).or(new CacheableContent(url, null, new WebHeader()));
        }
        else {
            return null;
        }
    }
}
