/*
 * Holds how many seconds the device clock runs ahead of the server clock, negative when it runs
 * behind, together with a web update header. The refresh frequency, last refresh and expiration
 * times required by HasWebUpdateInfo are not stored here but read straight from that header.
 */
package com.landeza.wholefoodsmarket.datetime;

import com.google.common.base.Joiner;
import com.landeza.wholefoodsmarket.cache.WebUpdateHeader;
import com.landeza.wholefoodsmarket.client.HasWebUpdateInfo;

/**
 * Track the time delta between the device clock and the server clock in seconds.
 */
public class DeviceClockOffset implements HasWebUpdateInfo {

    private int deviceTimeSecondsAheadOfServerTime;
    private WebUpdateHeader webUpdateHeader;

    /**
     * The Integer argument is unboxed into the int field, so passing null throws
     * NullPointerException at this point.
     */
    public DeviceClockOffset(Integer deviceTimeSecondsAheadOfServerTime, WebUpdateHeader webUpdateHeader) {
        this.deviceTimeSecondsAheadOfServerTime = deviceTimeSecondsAheadOfServerTime;
        this.webUpdateHeader = webUpdateHeader;
    }

    @Override
    public long getUpdateFrequencySeconds() {
        // Delegates to the header, so each of these three getters needs a non-null header.
        return webUpdateHeader.getUpdateFrequencySeconds();
    }

    @Override
    public long getLastRefreshTimeEpochSecond() {
        return webUpdateHeader.getLastRefreshTimeEpochSecond();
    }

    @Override
    public long getExpirationTimeEpochSecond() {
        return webUpdateHeader.getExpirationTimeEpochSecond();
    }

    public int getDeviceTimeSecondsAheadOfServerTime() {
        return deviceTimeSecondsAheadOfServerTime;
    }

    @Override
    public String toString() {
        // Joins offset and header with an underscore, substituting "null" for a missing header, so
        // an offset of 10 with a null header prints "10_null".
        return Joiner.on("_").useForNull("null").join(deviceTimeSecondsAheadOfServerTime, webUpdateHeader);
    }
}
