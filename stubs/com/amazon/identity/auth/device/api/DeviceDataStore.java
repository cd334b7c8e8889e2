package com.amazon.identity.auth.device.api;

import android.content.Context;

/**
 * Stand-in for the sign-in SDK's device data (the SDK is not served): "Device Serial Number" is a
 * serial made once per install, "DeviceType" the stand-in's own device type; other keys fail.
 */
public class DeviceDataStore {

    static final String DEVICE_TYPE = "LocalDeviceType";

    private final LocalAccountStore store;

    private DeviceDataStore(Context context) {
        this.store = new LocalAccountStore(context);
    }

    public static DeviceDataStore getInstance(Context context) {
        return new DeviceDataStore(context);
    }

    public String getValue(String key) throws DeviceDataStoreException {
        if ("Device Serial Number".equals(key)) {
            return store.getDeviceSerialNumber();
        }
        if ("DeviceType".equals(key)) {
            return DEVICE_TYPE;
        }
        throw new DeviceDataStoreException("No device value " + key);
    }
}
