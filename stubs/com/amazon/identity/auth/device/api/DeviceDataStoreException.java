package com.amazon.identity.auth.device.api;

/**
 * Stand-in for the sign-in SDK's device data failure (the SDK is not served).
 */
public class DeviceDataStoreException extends Exception {

    DeviceDataStoreException(String message) {
        super(message);
    }
}
