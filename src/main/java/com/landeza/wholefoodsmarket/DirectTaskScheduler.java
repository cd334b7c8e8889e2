/*
 * Gives TaskScheduler a Guava direct executor service, so submitted tasks run on the submitting
 * thread.
 */
package com.landeza.wholefoodsmarket;

import com.google.common.util.concurrent.MoreExecutors;
import com.landeza.wholefoodsmarket.concurrency.TaskScheduler;

public class DirectTaskScheduler extends TaskScheduler {
    public DirectTaskScheduler() {
        super(MoreExecutors.newDirectExecutorService());
    }
}
