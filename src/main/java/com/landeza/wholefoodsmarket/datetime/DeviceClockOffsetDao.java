package com.landeza.wholefoodsmarket.datetime;

import com.landeza.wholefoodsmarket.cache.WebUpdateHeader;
import com.landeza.wholefoodsmarket.util.DataStore;

/**
 * Store the time delta between the server clock and the device clock.
 * The device clock may be ahead of the server time or it may be behind
 * the server time.
 *  deviceClockOffsetInSeconds = DeviceTime - ServerTime
 *
 * Therefore, it follows that:
 *  serverTime = deviceTime - deviceClockOffsetInSeconds
 */
public class DeviceClockOffsetDao {

    /**
     * The key name says millis, but the value stored under it is seconds.
     */
    private static final String DEVICE_CLOCK_OFFSET_MILLIS = "deviceClockOffsetMillis";
    private static final String DEVICE_CLOCK_OFFSET_UPDATE_FREQUENCY = "DeviceClockOffsetUpdateFrequency";
    private static final String DEVICE_CLOCK_OFFSET_LAST_REFRESH = "DeviceClockOffsetLastRefresh";

    /**
     * Lazy singleton with no synchronization, so concurrent first calls can each create an
     * instance. All state lives in DataStore, not in this object.
     */
    private static DeviceClockOffsetDao instance;

    public static DeviceClockOffsetDao getInstance() {
        if (instance == null) {
            instance = new DeviceClockOffsetDao();
        }
        return instance;
    }

    private DeviceClockOffsetDao() { }


    public void putDeviceClockOffset(DeviceClockOffset deviceClockOffset) {
        // Expiration time is not stored, so the offset read back from getDeviceClockOffset lacks
        // whatever the response carried.
        DataStore.putLong(DEVICE_CLOCK_OFFSET_UPDATE_FREQUENCY, deviceClockOffset.getUpdateFrequencySeconds());
        DataStore.putLong(DEVICE_CLOCK_OFFSET_LAST_REFRESH, deviceClockOffset.getLastRefreshTimeEpochSecond());
        DataStore.putInt(DEVICE_CLOCK_OFFSET_MILLIS, deviceClockOffset.getDeviceTimeSecondsAheadOfServerTime());
    }

    /**
     * Rebuilds the object from the three stored keys. Before any put, this reads whatever
     * DataStore returns for missing keys, which DeviceClockManager treats as an offset of 0.
     */
    public DeviceClockOffset getDeviceClockOffset() {
        return new DeviceClockOffset(DataStore.getInt(DEVICE_CLOCK_OFFSET_MILLIS),
                new WebUpdateHeader.Builder()
                        .withLastRefreshEpochSecond(DataStore.getLong(DEVICE_CLOCK_OFFSET_LAST_REFRESH))
                        .withUpdateFrequencySeconds(DataStore.getLong(DEVICE_CLOCK_OFFSET_UPDATE_FREQUENCY))
                .build());
    }
}
