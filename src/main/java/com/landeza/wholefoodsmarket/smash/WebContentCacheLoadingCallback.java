/*
 * Callback for a cache load that also holds the content it was asked to load, so the handlers can
 * use its URL.
 */
package com.landeza.wholefoodsmarket.smash;

import com.landeza.wholefoodsmarket.cache.CacheableContent;
import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;

public abstract class WebContentCacheLoadingCallback extends CancellableCallback<CacheableContent> {

    /**
     * Set once in the constructor and read back through getContentToLoad.
     */
    private CacheableContent contentToLoad;

    public WebContentCacheLoadingCallback(CacheableContent contentToLoad){
        super();
        this.contentToLoad = contentToLoad;
    }

    public CacheableContent getContentToLoad(){
        return contentToLoad;
    }

}
