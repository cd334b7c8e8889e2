package com.landeza.wholefoodsmarket.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.amazon.identity.auth.device.api.DeviceDataStore;
import com.amazon.identity.auth.device.api.DeviceDataStoreException;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.util.UUID;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to parse and retrieve items related to a customer's device identification.
 */
public class DeviceIdUtil {
    private static final Logger LOG = LoggerFactory.getLogger(DeviceIdUtil.class);

    private final MapDeviceDataStoreWrapper deviceDataStore;
    private final ContentResolver contentResolver;
    private String deviceSerialNumber;

    /**
     * Constructor which builds the util using a given context.
     */
    public DeviceIdUtil(final Context context) {
        // The single-argument constructor wires the real data store; the two-argument form lets a
        // caller pass in both dependencies directly.
        this(new MapDeviceDataStoreWrapper(DeviceDataStore.getInstance(context)),
                context.getContentResolver());
    }

    /**
     * Constructor taking the data store wrapper and content resolver to use.
     */
    public DeviceIdUtil(@Nonnull final MapDeviceDataStoreWrapper deviceDataStore,
            @Nonnull final ContentResolver contentResolver) {
        this.deviceDataStore = deviceDataStore;
        this.contentResolver = contentResolver;
    }

    /**
     * @return A String in the format of {deviceType}_{deviceSerialNumber}, or absent if
     * either part is missing
     */
    @Nonnull
    public Optional<String> getDeviceId() {
        Optional<String> deviceType = getDeviceType();
        Optional<String> deviceSerialNumber = getDeviceSerialNumber();

        if (deviceType.isPresent() && deviceSerialNumber.isPresent()) {
            // For example, type "A1" with serial "XYZ" gives "A1_XYZ".
            return Optional.of(deviceType.get() + "_" + deviceSerialNumber.get());
        } else {
            return Optional.absent();
        }
    }

    /**
     * Gets the Device Serial Number from the MAP DeviceDataStore. The value is then cached
     * internally.  Use wasDeviceSerialNumberUpdated() method to determine whether the value
     * in the cache has changed.
     */
    @Nonnull
    public Optional<String> getDeviceSerialNumber() {
        Optional<String> deviceSerialNumber;

        // Once found, the serial is served from the cache without asking the data store again;
        // only wasDeviceSerialNumberUpdated refreshes it.
        if (this.deviceSerialNumber != null) {
            deviceSerialNumber = Optional.of(this.deviceSerialNumber);
        } else {
            deviceSerialNumber = getOptionalStringFromDataStore("Device Serial Number");
            if (deviceSerialNumber.isPresent()) {
                this.deviceSerialNumber = deviceSerialNumber.get();
            }
        }
        return deviceSerialNumber;
    }

    /**
     * @return DeviceType from MAP DeviceDataStore
     */
    @Nonnull
    public Optional<String> getDeviceType() {
        return getOptionalStringFromDataStore("DeviceType");
    }

    /**
     * Determine whether the device serial number retrieved from MAP Data Store and cached
     * in this class has been updated.
     * @return True if the value in the cache was updated with a new serial number.
     *         False if the number in the cache has not been updated, or if the DSN could
     *         not be retrieved from the data store.
     */
    public boolean wasDeviceSerialNumberUpdated() {
        // The first call compares against a null cache, so it reports true whenever a serial is
        // found.
        String cachedDeviceSerialNumber = this.deviceSerialNumber;
        Optional<String> deviceSerialNumber = getOptionalStringFromDataStore("Device Serial Number");
        if (deviceSerialNumber.isPresent()) {
            this.deviceSerialNumber = deviceSerialNumber.get();
            return !Objects.equal(cachedDeviceSerialNumber, deviceSerialNumber.get());
        }
        return false;
    }

    /**
     * Returns the device serial number, or a fallback taken from the Android ID in
     * Settings.Secure, or a random UUID if that is null.
     * @return The device serial number, the Android ID or a UUID.
     */
    @Nonnull
    public String getDeviceSerialNumberWithFallback() {
        // Guava's or() takes its argument eagerly, so getFallbackDsn runs even when a serial is
        // present.
        return getDeviceSerialNumber().or(getFallbackDsn());
    }

    /**
     * Fetches and returns a fallback DSN.
     * @return Android ID or UUID in case the ANDROID_ID is null.
     */
    @Nonnull
    private String getFallbackDsn() {
        String androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            return androidId;
        }

        // A fresh UUID is made on each call, so without an Android ID the fallback differs every
        // time it is requested.
        return UUID.randomUUID().toString();
    }

    private Optional<String> getOptionalStringFromDataStore(@Nonnull final String key) {
        try {
            String value = deviceDataStore.getValue(key);
            // Empty strings are treated as missing, the same as null.
            if (value == null || value.isEmpty()) {
                return Optional.absent();
            }
            return Optional.of(value);
        } catch (final DeviceDataStoreException e) {
            LOG.info("Unable to retrieve key " + key + " from MAP data store");
            return Optional.absent();
        }
    }
}
