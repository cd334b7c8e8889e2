package com.landeza.wholefoodsmarket;

import com.landeza.wholefoodsmarket.cache.CacheableContent;
import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;

/**
 * Callback for loading cached content. Keeps the content that was requested, which holds the url
 * that was attempted to load.
 */
abstract class WebContentCacheLoadingCallback extends CancellableCallback<CacheableContent> {

    /**
     * This holds the original request so that failure and cancel handlers can still report which
     * url was attempted, even when no result arrives.
     */
    private CacheableContent contentToLoad;

    public WebContentCacheLoadingCallback(CacheableContent contentToLoad){
        this.contentToLoad = contentToLoad;
    }

    public CacheableContent getContentToLoad(){
        return this.contentToLoad;
    }
}
