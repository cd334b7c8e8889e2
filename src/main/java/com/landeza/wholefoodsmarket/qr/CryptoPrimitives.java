/*
 * Wraps a native library's ECC key-pair, signing and public-key encoding routines behind
 * CryptoProvider, and records one metric event for each key-pair creation, signing or encoding
 * call. Each of those wrappers calls its native counterpart and counts a null result (or, for
 * encoding, an empty one) as an error. It then builds an event tagged with the operation name,
 * Android SDK level and CPU architecture, records it through the shared MetricsFactory, and
 * returns the native result unchanged. Splitting a key pair into its halves goes straight to
 * native code with no metric.
 */
package com.landeza.wholefoodsmarket.qr;

import android.os.Build;

import com.amazon.client.metrics.thirdparty.MetricEvent;
import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.smashactions.LogMetricTimer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CryptoPrimitives implements CryptoProvider {

    static {
        // Runs once when the class is initialised; if the library cannot be loaded, initialisation
        // fails and later uses of the class fail too.
        System.loadLibrary("crypto-helper");
    }

    private MetricsFactory metricsFactory;
    private static final Logger LOGGER = LoggerFactory.getLogger(LogMetricTimer.class);

    public CryptoPrimitives(MetricsFactory metricsFactory) {
        this.metricsFactory = metricsFactory;
    }

    public byte[] createEccKeyPair() {

        byte[] result = createOpenSslEccKeyPair();
        int errorCount = 0;

        // The error count is 1 only for a null result, and the null is still returned, so callers
        // must check it themselves.
        if (result == null) {
            LOGGER.debug("Key Pair generation failed. Native method returned null");
            errorCount = 1;
        }

        MetricEvent metric = createMetricEvent("CreateOpenSSLKeyPair", errorCount);
        metricsFactory.record(metric);
        return result;
    }

    private native byte[] createOpenSslEccKeyPair();

    public native byte[] getPublic(byte[] keyPair);

    public native byte[] getPrivate(byte[] keyPair);

    public byte[] signMessage(byte[] message, byte[] privateKey, String signMessageCaller) {

        // Delegates to the private two-argument native overload; the caller label only tags the
        // metric.
        byte[] result = signMessage(message, privateKey);
        int errorCount = 0;

        if (result == null) {
            LOGGER.debug("Signing message failed. Native method returned null");
            errorCount = 1;
        }

        MetricEvent metric = createMetricEvent("SignMessage", errorCount);
        metric.addString("SignMessageCaller", signMessageCaller);
        metricsFactory.record(metric);
        return result;
    }

    private native byte[] signMessage(byte[] message, byte[] privateKey);

    public String getEncodedPublicKey(byte[] publicKey, String getEncodedPublicKeyCaller) {

        String result = getEncodedPublicKey(publicKey);
        int errorCount = 0;

        // An empty string, not null, marks native failure for encoding.
        if (result.isEmpty()) {
            LOGGER.debug("Encoding public key failed. Native method returned an empty string");
            errorCount = 1;
        }

        MetricEvent metric = createMetricEvent("GetEncodedPublicKey", errorCount);
        metric.addString("GetEncodedPublicKeyCaller", getEncodedPublicKeyCaller);
        metricsFactory.record(metric);
        return result;
    }

    private native String getEncodedPublicKey(byte[] publicKey);

    private MetricEvent createMetricEvent(String operationName, int errorCount){

        // Every event uses the same service name, and the operation name tells key-pair, signing
        // and encoding events apart; Error is always 0 or 1.
        MetricEvent metric = metricsFactory.createMetricEvent("WfmMobileAndroid-release", operationName);
        metric.addString("AndroidSdkVersion", Integer.toString(Build.VERSION.SDK_INT));
        metric.addString("AndroidProcessorArch", System.getProperty("os.arch"));
        metric.addCounter("Error", errorCount);

        return metric;
    }
}
