/*
 * Reads string values by key from a DeviceDataStore held for the wrapper's lifetime. getValue
 * passes each key straight through and lets DeviceDataStoreException reach the caller.
 */
package com.landeza.wholefoodsmarket.util;

import com.amazon.identity.auth.device.api.DeviceDataStore;
import com.amazon.identity.auth.device.api.DeviceDataStoreException;

/**
 * Thin wrapper that exposes value lookups on a {@link DeviceDataStore}.
 */
public class MapDeviceDataStoreWrapper {

    private final DeviceDataStore deviceDataStore;

    public MapDeviceDataStoreWrapper(DeviceDataStore deviceDataStore) {
        this.deviceDataStore = deviceDataStore;
    }

    public String getValue(String key) throws DeviceDataStoreException{
        return deviceDataStore.getValue(key);
    }

}
