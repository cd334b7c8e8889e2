/*
 * Coordinates background fetches of prime membership info and device key registrations, each
 * started through a debouncer that runs on a shared task scheduler. A fetched prime info goes
 * through the success callback into handleFetchedPrimeInfo. That method compares the benefits flag
 * with the stored record, posts a data change event when the two differ, and then stores the new
 * record. The most recently built client is exposed through a static accessor, which fails until a
 * constructor has run.
 */
package com.landeza.wholefoodsmarket.client;

import com.landeza.wholefoodsmarket.Events;
import com.landeza.wholefoodsmarket.client.task.GetPrimeInfoTask;
import com.landeza.wholefoodsmarket.client.task.KeyRegistrationTask;
import com.landeza.wholefoodsmarket.client.task.KeyRegistrationTaskMaster;
import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;
import com.landeza.wholefoodsmarket.concurrency.TaskScheduler;
import com.landeza.wholefoodsmarket.dao.PrimeInfoDao;
import com.landeza.wholefoodsmarket.qr.key.KeyManager;
import com.landeza.wholefoodsmarket.qr.key.RegisteredKey;
import com.landeza.wholefoodsmarket.qr.key.RegisteredKeyStoreException;
import com.landeza.wholefoodsmarket.store.CustomerStoreManager;
import com.landeza.wholefoodsmarket.util.WebUpdateHeaderInterpreter;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CharlieClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(CharlieClient.class);
    /**
     * Runs when the debounced prime info task completes. Cancellation and failures are only
     * logged, so the stored prime info stays as it was.
     */
    private final CancellableCallback<PrimeInfo> SAVE_PRIME_INFO_ON_SUCCESS = new CancellableCallback<PrimeInfo>() {
        @Override
        public void onCancel() {
            LOGGER.debug("cancelled prime info retrieval");
        }

        @Override
        public void onSuccess(PrimeInfo primeInfo) {
            handleFetchedPrimeInfo(primeInfo);
            LOGGER.debug(String.format("retrieved prime info %s", primeInfo));
        }

        @Override
        public void onException(final Exception e) {
            LOGGER.error("Failed to get prime status", e);
        }
    };
    /**
     * Saves a newly registered key through the key manager, which also asks the prime code page to
     * reload; failures and cancellation are only logged.
     */
    private final CancellableCallback<RegisteredKey> SAVE_KEY_ON_SUCCESS = new CancellableCallback<RegisteredKey>() {
        @Override
        public void onCancel() {
            LOGGER.debug("cancelled key registration");
        }

        @Override
        public void onSuccess(RegisteredKey registeredKey) {
            try {
                keyManager.saveKey(registeredKey);
            } catch (RegisteredKeyStoreException e) {
                LOGGER.error("Failed to save the registered key", e);
            }
        }

        @Override
        public void onException(final Exception e) {
            LOGGER.error("Failed to register a key", e);
        }
    };
    /**
     * Each constructor call overwrites this, so a later construction replaces the instance that
     * getInstance returns.
     */
    private static CharlieClient instance;
    private CharlieRESTClient charlieRESTClient;
    private TaskScheduler taskScheduler;
    private TaskDebouncer<PrimeInfo, GetPrimeInfoTask, GetPrimeInfoTaskMaster> primeInfoTaskDebouncer;
    private TaskDebouncer<RegisteredKey, KeyRegistrationTask, KeyRegistrationTaskMaster> keyRegistrationTaskDebouncer;
    private final KeyManager keyManager;
    private PrimeInfoDao primeInfoDao;
    private WebUpdateHeaderInterpreter webHeaderInterpreter;
    private final CustomerStoreManager storeMgr;

    private final EventBus eventBus;

    public CharlieClient(final PrimeInfoDao primeInfoDao,
                         final GetPrimeInfoTaskMaster getPrimeInfoTaskMaster,
                         final TaskScheduler taskScheduler, final CharlieRESTClient charlieRESTClient,
                         final EventBus eventBus, final WebUpdateHeaderInterpreter webHeaderInterpreter,
                         final CustomerStoreManager storeMgr, final KeyManager keyManager) {
        this.charlieRESTClient = charlieRESTClient;
        this.taskScheduler = taskScheduler;
        this.webHeaderInterpreter = webHeaderInterpreter;
        this.eventBus = eventBus;
        this.primeInfoDao = primeInfoDao;
        // The prime info debouncer wraps the injected task master, while the key debouncer builds
        // its own master from the key manager. Both share the same scheduler.
        primeInfoTaskDebouncer = new TaskDebouncer<PrimeInfo, GetPrimeInfoTask, GetPrimeInfoTaskMaster>(getPrimeInfoTaskMaster,
                taskScheduler);
        this.storeMgr = storeMgr;
        this.keyManager = keyManager;
        keyRegistrationTaskDebouncer = new TaskDebouncer<RegisteredKey, KeyRegistrationTask, KeyRegistrationTaskMaster>(
                new KeyRegistrationTaskMaster(keyManager), taskScheduler);

        instance = this;
    }


    /**
     * Throws IllegalStateException instead of returning null when no client has been constructed
     * yet.
     */
    public static CharlieClient getInstance() {
        if (null == instance) {
            throw new IllegalStateException("uninitialized");
        }
        return instance;
    }

    public void startPrimeInfoFetchSaveAndHandleChange() throws Exception {
        // A fetch starts only when the header interpreter judges the stored prime info due for a
        // refresh. Otherwise the call returns without starting a task.
        if (webHeaderInterpreter.shouldRefresh(primeInfoDao.getPrimeInfo())) {
            primeInfoTaskDebouncer.startTaskDebounced(SAVE_PRIME_INFO_ON_SUCCESS);
        }
    }

    public void waitForPrimeInfoFetchAndSave() throws Exception {
        // Stores the debounced task's result directly and skips the comparison in
        // handleFetchedPrimeInfo, so no data change event is posted on this path.
        final PrimeInfo primeInfo = primeInfoTaskDebouncer.waitForTask();
        primeInfoDao.putPrimeInfo(primeInfo);
    }

    /**
     * Registers a new device key in the background, one registration at a time, and saves it once
     * the server has accepted it.
     */
    public void startKeyRegistration() {
        keyRegistrationTaskDebouncer.startTaskDebounced(SAVE_KEY_ON_SUCCESS);
    }

    public void handleFetchedPrimeInfo(final PrimeInfo primeInfo) {
        // Only the benefits flag is compared. For example, a stored false and a fetched true post
        // one DataChangeEvent(true). A change in membership type alone, with the same flag, posts
        // nothing, but the new record is still stored.
        if (primeInfo.getHasWfmBenefits() != primeInfoDao.getPrimeInfo().getHasWfmBenefits()) {
            LOGGER.info(String.format("prime status changed to %s ", primeInfo.getPrimeMembershipType()));
            eventBus.post(new Events.DataChangeEvent(true));
        }
        // The record is written after the comparison because writing it first would make both
        // flags always match and the event would never be posted.
        primeInfoDao.putPrimeInfo(primeInfo);
    }
}
