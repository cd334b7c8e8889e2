/*
 * Runs Firebase App SDK initialization off the calling thread through a TaskDebouncer. The task
 * master makes each FirebaseAppInitTask, which calls the push notification manager, and the
 * debouncer starts that task on the given scheduler.
 */
package com.landeza.wholefoodsmarket.push.fcm;

import com.landeza.wholefoodsmarket.client.TaskDebouncer;
import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;
import com.landeza.wholefoodsmarket.concurrency.TaskScheduler;
import com.landeza.wholefoodsmarket.push.PushNotificationManager;

/**
 * Starts Firebase App SDK initialization in the background, debouncing repeated requests.
 */

public class FirebaseAppInitManager {
    private final TaskDebouncer<Void, FirebaseAppInitTask, FirebaseAppInitTaskMaster> firebaseAppInitTaskDebouncer;

    public FirebaseAppInitManager(PushNotificationManager pushNotificationManager, TaskScheduler taskScheduler) {
        firebaseAppInitTaskDebouncer = new TaskDebouncer<>(new FirebaseAppInitTaskMaster(pushNotificationManager), taskScheduler);
    }

    /**
     * The callback is passed through unchanged and receives the outcome of the init task.
     */
    public void initializeAsync(CancellableCallback firebaseAppInitCallback) {
        firebaseAppInitTaskDebouncer.startTaskDebounced(firebaseAppInitCallback);
    }
}
