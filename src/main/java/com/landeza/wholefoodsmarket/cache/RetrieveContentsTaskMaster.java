/*
 * Builds a new RetrieveContentsTask for each callback, and all of these tasks share the one
 * CacheProvider given at construction.
 */
package com.landeza.wholefoodsmarket.cache;

import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;
import com.landeza.wholefoodsmarket.util.TaskMaster;

import java.util.ArrayList;

public class RetrieveContentsTaskMaster implements TaskMaster<RetrieveContentsTask, ArrayList<CacheableContent>> {

    private CacheProvider provider;

    public RetrieveContentsTaskMaster(CacheProvider provider) {
        this.provider = provider;
    }

    @Override
    public RetrieveContentsTask newTask(CancellableCallback<ArrayList<CacheableContent>> callback) {
        // A new instance is created on every call, so no task is reused between requests.
        return new RetrieveContentsTask(callback, this.provider);
    }
}
