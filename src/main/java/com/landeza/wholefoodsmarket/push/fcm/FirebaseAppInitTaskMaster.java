/*
 * Factory that the debouncer uses to build init tasks: each newTask call returns a new
 * FirebaseAppInitTask bound to the given callback and to the one push notification manager that
 * all tasks share.
 */
package com.landeza.wholefoodsmarket.push.fcm;

import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;
import com.landeza.wholefoodsmarket.push.PushNotificationManager;
import com.landeza.wholefoodsmarket.util.TaskMaster;

public class FirebaseAppInitTaskMaster implements TaskMaster<FirebaseAppInitTask, Void> {
    private final PushNotificationManager pushNotificationManager;

    public FirebaseAppInitTaskMaster(PushNotificationManager pushNotificationManager) {
        this.pushNotificationManager = pushNotificationManager;
    }

    @Override
    public FirebaseAppInitTask newTask(CancellableCallback<Void> firebaseAppInitCallback) {
        return new FirebaseAppInitTask(firebaseAppInitCallback, pushNotificationManager);
    }
}
