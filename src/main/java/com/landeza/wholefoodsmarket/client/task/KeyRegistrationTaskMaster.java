/*
 * Hands out a new KeyRegistrationTask for each callback, all sharing the KeyManager given at
 * construction. One master can therefore start any number of registrations, each reporting to its
 * own callback.
 */
package com.landeza.wholefoodsmarket.client.task;

import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;
import com.landeza.wholefoodsmarket.qr.key.KeyManager;
import com.landeza.wholefoodsmarket.qr.key.RegisteredKey;
import com.landeza.wholefoodsmarket.util.TaskMaster;

public class KeyRegistrationTaskMaster implements TaskMaster<KeyRegistrationTask, RegisteredKey> {

    private KeyManager keyManager;

    public KeyRegistrationTaskMaster(KeyManager keyManager) {
        this.keyManager = keyManager;
    }

    @Override
    public KeyRegistrationTask newTask(CancellableCallback<RegisteredKey> callback) {
        return new KeyRegistrationTask(callback, keyManager);
    }
}
