/*
 * Creates an ECC key pair, signs a fixed validation string with its private half, and registers
 * the encoded public key and signature with the server. The server's key id and update headers are
 * then wrapped with the private key as a RegisteredKey. registerKey runs that registration and
 * then saveKey, which stores the key through the DAO and posts a data-change event naming the
 * prime-code page URL. Each step records its own timed metric event, so a successful registerKey
 * call records three events: registration, save and the outer one. registerKeyWithoutLocalSave
 * returns a key without storing it.
 */
package com.landeza.wholefoodsmarket.qr.key;

import com.amazon.client.metrics.thirdparty.MetricEvent;
import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.google.common.base.Charsets;
import com.landeza.wholefoodsmarket.Events;
import com.landeza.wholefoodsmarket.cache.WebUpdateHeader;
import com.landeza.wholefoodsmarket.client.CharlieRESTClient;
import com.landeza.wholefoodsmarket.client.NetworkTimeout;
import com.landeza.wholefoodsmarket.client.RegisterKeyCall;
import com.landeza.wholefoodsmarket.dao.RegisteredKeyDao;
import com.landeza.wholefoodsmarket.qr.CryptoProvider;
import com.landeza.wholefoodsmarket.util.UrlBuilderUtil;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the full lifecycle of keys: creation, registration with the server and local storage.
 */
public class KeyManager {

    /**
     * Signed as UTF-8 bytes and also sent as text in the request alongside the signature.
     */
    private static final String VALIDATION_MESSAGE = "validationMessage";
    private static final Logger LOG = LoggerFactory.getLogger(KeyManager.class);
    private final CharlieRESTClient charlieRestClient;
    private final CryptoProvider cryptoPrimitives;
    private final String deviceSerialNumber;
    private final RegisteredKeyDao registeredKeyDao;
    private final EventBus eventBus;
    private final MetricsFactory metricsFactory;

    public KeyManager(CharlieRESTClient charlieRestClient, CryptoProvider cryptoPrimitives, String deviceSerialNumber, RegisteredKeyDao registeredKeyDao, EventBus eventBus, MetricsFactory metricsFactory) {
        this.charlieRestClient = charlieRestClient;
        this.cryptoPrimitives = cryptoPrimitives;
        this.deviceSerialNumber = deviceSerialNumber;
        this.registeredKeyDao = registeredKeyDao;
        this.eventBus = eventBus;
        this.metricsFactory = metricsFactory;
    }

    public RegisteredKey registerKey(NetworkTimeout timeout) throws KeyRegistrationException, RegisteredKeyStoreException {

        MetricEvent metric = metricsFactory.createMetricEvent("WfmMobileAndroid-release", "KeyManager.RegisterKey");
        metric.startTimer("Time");
        // The counter holds the whole timeout budget; for example, 2000 ms connect plus 3000 ms
        // read gives 5000.
        metric.addCounter("MaxRequestedTimeoutMilliseconds", timeout.getConnectTimeoutMs() + timeout.getReadTimeoutMs());

        RegisteredKey registeredKey = registerKeyWithoutLocalSave(timeout);
        // Saving runs only after registration returns; a KeyRegistrationException skips it.
        saveKey(registeredKey);

        metric.stopTimer("Time");
        metricsFactory.record(metric);
        return registeredKey;
    }

    public RegisteredKey registerKeyWithoutLocalSave(NetworkTimeout timeout) throws KeyRegistrationException {

        MetricEvent metric = metricsFactory.createMetricEvent("WfmMobileAndroid-release", "KeyManager.RegisterKeyWithoutLocalSave");
        metric.startTimer("Time");
        metric.addCounter("MaxRequestedTimeoutMilliseconds", timeout.getConnectTimeoutMs() + timeout.getReadTimeoutMs());
        metric.addCounter("Error", 0.0);
        // These native steps sit outside the try, so only failures from building the request, the
        // network call or the response are wrapped as KeyRegistrationException and counted in
        // Error.
        byte[] keyBytes = cryptoPrimitives.createEccKeyPair();
        final byte[] bytesToSign = VALIDATION_MESSAGE.getBytes(Charsets.UTF_8);
        byte[] signature = cryptoPrimitives.signMessage(bytesToSign, cryptoPrimitives.getPrivate(keyBytes), "RegisterKey");
        String publicKey = cryptoPrimitives.getEncodedPublicKey(cryptoPrimitives.getPublic(keyBytes), "KeyRegistrationTask");
        try {
            RegisterKeyCall.Request request = new RegisterKeyCall.Request(publicKey, signature, VALIDATION_MESSAGE, deviceSerialNumber);
            RegisterKeyCall.Response response = charlieRestClient.registerKey(request, timeout);
            // The private key is extracted again from the same key-pair bytes, while the key id
            // and update headers come from the server response.
            return new RegisteredKey(cryptoPrimitives.getPrivate(keyBytes), response.getKeyId(), WebUpdateHeader.fromWithHeaders(response));

        } catch (Exception e) {
            metric.addCounter("Error", 1.0);
            throw new KeyRegistrationException(e);

        } finally {
            // The finally block records the event whether registration succeeds or fails.
            metric.stopTimer("Time");
            metricsFactory.record(metric);
        }
    }

    public void saveKey(RegisteredKey registeredKey) throws RegisteredKeyStoreException {


        MetricEvent metric = metricsFactory.createMetricEvent("WfmMobileAndroid-release", "KeyManager.SaveKey");
        metric.startTimer("Time");
        // Storage comes first; if putKey throws, no event is posted and no metric is recorded.
        registeredKeyDao.putKey(registeredKey);

        LOG.debug("reloading prime code page with new key" + registeredKey);
        String url = UrlBuilderUtil.buildUrl("/wholefoodsapp/app/v1/content/prime-code/prime-code.html");
        eventBus.post(new Events.DataChangeEvent(new String[]{url}));
        metric.stopTimer("Time");
        metricsFactory.record(metric);

    }

}
