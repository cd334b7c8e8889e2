/*
 * Coordinates refreshing and clearing of locally cached app data. A full refresh checks for a
 * network connection, then refreshes the signed-in user's prime info through the client, and then
 * refreshes the cache provider's contents. The constructor stores itself in a static field, so
 * getInstance works only after an instance has been built, and it then returns the most recently
 * constructed one. Sign-in takes a separate path that forces all cached content to refresh before
 * blocking on the prime info fetch.
 */
package com.landeza.wholefoodsmarket.service;

import android.content.Context;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.cache.CacheProvider;
import com.landeza.wholefoodsmarket.cache.ForceCacheRefresher;
import com.landeza.wholefoodsmarket.client.CharlieClient;
import com.landeza.wholefoodsmarket.dao.PrimeInfoDao;
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;
import com.landeza.wholefoodsmarket.util.AndroidUtils;
import com.landeza.wholefoodsmarket.util.DataStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CachedDataManager {
    private final static Logger LOGGER = LoggerFactory.getLogger(CachedDataManager.class);

    private final CacheProvider cacheProvider;
    private final PrimeInfoDao primeInfoDao;
    private final CharlieClient charlieClient;
    private final ForceCacheRefresher forceCacheRefresher;
    private final MetricsFactory metricsFactory;
    private final Context context;

    private static CachedDataManager instance;

    public CachedDataManager(CharlieClient charlieClient,
                             CacheProvider cacheProvider,
                             PrimeInfoDao primeInfoDao,
                             ForceCacheRefresher forceCacheRefresher,
                             Context context,
                             MetricsFactory metricsFactory) {
        this.charlieClient = charlieClient;
        this.cacheProvider = cacheProvider;
        this.primeInfoDao = primeInfoDao;
        this.forceCacheRefresher = forceCacheRefresher;
        // Assigned on every construction, so a later instance replaces an earlier one for all
        // getInstance callers.
        instance = this;
        this.metricsFactory = metricsFactory;
        this.context = context;
    }

    /**
     * Throws IllegalStateException instead of returning null when no instance has been constructed
     * yet.
     */
    public static CachedDataManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("CachedDataManager is uninitialized");
        }
        return instance;
    }

    public void refreshAllData() {
        // When offline, only a NoConnection counter of 1.0 is recorded, and neither user data nor
        // content is touched.
        if (!AndroidUtils.hasActiveNetworkConnection(context)) {
            MetricsHelper.recordCounter(metricsFactory, "CachedDataRefresh", "NoConnection", 1.0);
            return;
        }

        refreshUserData();
        refreshContent();
    }

    public void refreshUserData() {
        if (isSignedIn()) {
            // Failures are logged and swallowed, so refreshAllData still goes on to
            // refreshContent.
            try {
                charlieClient.startPrimeInfoFetchSaveAndHandleChange();
            } catch (Exception ex) {
                LOGGER.error("failed to refresh prime info", ex);
            }
        }
    }

    public void fetchDataOnSignIn() {
        //force refresh all cached content so it is fresh on first load
        forceCacheRefresher.forceRefreshAllCachedContent();
        // Runs after the forced cache refresh; any exception is only logged, so sign-in continues
        // even if prime status cannot be fetched.
        try {
            charlieClient.waitForPrimeInfoFetchAndSave();
        } catch (Exception ex) {
            LOGGER.error("failed to get prime status or register key on sign in", ex);
        }
    }

    public void refreshContent() {
        LOGGER.debug("Refreshing content");
        cacheProvider.refreshContents();
    }

    public void clearAllContents() {
        cacheProvider.clearAllContents();
    }

    private boolean isSignedIn() {
        // A user counts as signed in when a non-null value is stored under the signedInDirectedId
        // key.
        return DataStore.getString("signedInDirectedId") != null;
    }
}
