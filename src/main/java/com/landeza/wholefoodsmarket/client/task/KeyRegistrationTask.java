package com.landeza.wholefoodsmarket.client.task;

import com.landeza.wholefoodsmarket.client.NetworkTimeout;
import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;
import com.landeza.wholefoodsmarket.concurrency.ExceptionHandlingAsyncTask;
import com.landeza.wholefoodsmarket.qr.key.KeyManager;
import com.landeza.wholefoodsmarket.qr.key.KeyRegistrationException;
import com.landeza.wholefoodsmarket.qr.key.RegisteredKey;

/**
 * Registers a key through a {@link KeyManager} in the background without saving it locally,
 * reporting the result to the callback.
 */
public class KeyRegistrationTask extends ExceptionHandlingAsyncTask<Void, Void, RegisteredKey> {

    private final KeyManager keyManager;

    public KeyRegistrationTask(CancellableCallback<RegisteredKey> callback, KeyManager keyManager) {
        super(callback);
        this.keyManager = keyManager;
    }

    @Override
    protected RegisteredKey doInBackgroundInternal(Void... voids) throws KeyRegistrationException {
        // This runs off the main thread with the default network timeout. A
        // KeyRegistrationException is passed to the callback by the base task rather than thrown
        // to the caller.
        return keyManager.registerKeyWithoutLocalSave(NetworkTimeout.DEFAULT_TIMEOUT);
    }
}
