package com.landeza.wholefoodsmarket.qr;

import com.amazon.client.metrics.thirdparty.MetricEvent;
import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.client.NetworkTimeout;
import com.landeza.wholefoodsmarket.dao.RegisteredKeyDao;
import com.landeza.wholefoodsmarket.datetime.DeviceClockManager;
import com.landeza.wholefoodsmarket.qr.key.KeyManager;
import com.landeza.wholefoodsmarket.qr.key.KeyRegistrationException;
import com.landeza.wholefoodsmarket.qr.key.RegisteredKey;
import com.landeza.wholefoodsmarket.qr.key.RegisteredKeyStoreException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QRScanCodeProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(QRScanCodeProvider.class);

    private RegisteredKeyDao registeredKeyDao;
    private DeviceClockManager deviceClockManager;
    private QRScanCodeBuilder scanCodeBuilder;
    private final KeyManager keyManager;
    private MetricsFactory metricsFactory;

    /**
     * Static handle to whichever provider was constructed last; each new construction replaces it.
     */
    private static QRScanCodeProvider instance;

    public QRScanCodeProvider(RegisteredKeyDao registeredKeyDao, DeviceClockManager deviceClockManager,
                              QRScanCodeBuilder qrCodeBuilder, KeyManager keyManager, MetricsFactory metricsFactory) {

        this.registeredKeyDao = registeredKeyDao;
        this.deviceClockManager = deviceClockManager;
        this.scanCodeBuilder = qrCodeBuilder;
        this.keyManager = keyManager;
        this.metricsFactory = metricsFactory;
        // getInstance depends on this assignment, so it throws until one provider exists.
        instance = this;
    }

    /**
     * Create the current QR Code. Retrieves a cached key and generates a new key if no key exists and the network is available.
     *
     * @throws RegisteredKeyStoreException if a key exists and cannot be retrieved.
     * @throws NeedsNetworkException       if a key doesn't exist and no network is available
     */
    public String generateScanCode() throws RegisteredKeyStoreException, NeedsNetworkException {

        MetricEvent metric = metricsFactory.createMetricEvent("WfmMobileAndroid-release", "GenerateQRScanCode");
        // Both counters start at 0 so every recorded event reports them, even when nothing is
        // missing.
        metric.addCounter("ExpiredKeyAtGenerationTime", 0.0);
        metric.addCounter("MissingKeyAtGenerationTime", 0.0);
        RegisteredKey key = registeredKeyDao.getKey();

        // The expiry check uses estimated server time, not the device clock. A key is still used
        // at exactly its expiration second.
        if (key != null && deviceClockManager.getEstimatedServerTimeSeconds() > key.getExpirationTimeEpochSecond()) {
            LOGGER.debug("Deleting expired key {}", key);
            key = null;
            // Deleting first means a failed registration below cannot fall back to the expired
            // key.
            registeredKeyDao.deleteKey();
            metric.addCounter("ExpiredKeyAtGenerationTime", 1.0);
        }

        if (key == null) {
            LOGGER.warn("No unexpired key present");
            metric.addCounter("MissingKeyAtGenerationTime", 1.0);
            try {
                // assume we have a network connection, register the key
                key = keyManager.registerKey(NetworkTimeout.SHORT_TIMEOUT);
            } catch (KeyRegistrationException e) {
                // if we were unable to register a key then exception and say we need the user to connect
                key = registeredKeyDao.getKey();
                if (key == null) {
                    throw new NeedsNetworkException(e);
                }
            }
        }

        // Not reached when NeedsNetworkException is thrown, so those attempts record no metric.
        metricsFactory.record(metric);

        LOGGER.debug("using key {}", key);

        // Server time is read again here, so the code uses the moment of building, not the moment
        // of the expiry check.
        return scanCodeBuilder.build(key, deviceClockManager.getEstimatedServerTimeSeconds());
    }


    /**
     * Returns the most recently constructed provider.
     *
     * @throws IllegalStateException if no provider has been constructed yet
     */
    public static QRScanCodeProvider getInstance() {
        if (instance == null) {
            throw new IllegalStateException("uninitialized");
        }
        return instance;
    }


}
