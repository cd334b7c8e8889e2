/*
 * Makes a new GetPrimeInfoTask for every callback it is given, each bound to that callback and to
 * the one CharlieRESTClient passed at construction. A TaskDebouncer can use it as the master that
 * starts a prime info fetch when none is running.
 */
package com.landeza.wholefoodsmarket.client;

import com.landeza.wholefoodsmarket.client.task.GetPrimeInfoTask;
import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;
import com.landeza.wholefoodsmarket.util.TaskMaster;

/**
 * Builds a new GetPrimeInfoTask for each callback, all on one REST client.
 */
public class GetPrimeInfoTaskMaster implements TaskMaster<GetPrimeInfoTask, PrimeInfo> {

    private final CharlieRESTClient charlieRESTClient;

    public GetPrimeInfoTaskMaster(CharlieRESTClient charlieRESTClient) {
        this.charlieRESTClient = charlieRESTClient;
    }

    @Override
    public GetPrimeInfoTask newTask(CancellableCallback<PrimeInfo> callback) {
        return new GetPrimeInfoTask(callback, charlieRESTClient);
    }
}
