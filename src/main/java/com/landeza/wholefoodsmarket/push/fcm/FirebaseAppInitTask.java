/*
 * Background task whose only work is to initialize the Firebase SDK through the push notification
 * manager; the callback given to it is handed to the base class.
 */
package com.landeza.wholefoodsmarket.push.fcm;

import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;
import com.landeza.wholefoodsmarket.concurrency.ExceptionHandlingAsyncTask;
import com.landeza.wholefoodsmarket.push.PushNotificationManager;

public class FirebaseAppInitTask extends ExceptionHandlingAsyncTask<Void, Void, Void> {
    private final PushNotificationManager pushNotificationManager;

    public FirebaseAppInitTask(CancellableCallback<Void> firebaseAppInitCallback, PushNotificationManager pushNotificationManager) {
        super(firebaseAppInitCallback);
        this.pushNotificationManager = pushNotificationManager;
    }

    @Override
    protected Void doInBackgroundInternal(Void... params) {
        pushNotificationManager.initFirebaseSDK();
        return null;
    }
}
