package com.landeza.wholefoodsmarket.store;

import com.google.common.base.Optional;
import com.google.common.primitives.Ints;
import com.landeza.wholefoodsmarket.Events;
import com.landeza.wholefoodsmarket.cache.CacheProvider;
import com.landeza.wholefoodsmarket.util.DataStore;
import com.landeza.wholefoodsmarket.util.RouteConstructor;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The store the customer chose, by its business unit number (bu). The bu is kept in the data store,
 * so it outlives the app; the store's details page is kept in the content cache.
 */
public class CustomerStoreManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(CustomerStoreManager.class);

    private final CacheProvider cacheProvider;
    private final EventBus eventBus;

    public CustomerStoreManager(CacheProvider cacheProvider, EventBus eventBus) {
        this.cacheProvider = cacheProvider;
        this.eventBus = eventBus;
    }

    /**
     * @return the chosen store's bu, absent while none is chosen
     */
    public Optional<Integer> getCustomerStoreBu() {
        final String storeBu = DataStore.getString(DataStore.CUSTOMER_PREFFERED_STORE);
        return Optional.fromNullable(storeBu == null ? null : Ints.tryParse(storeBu));
    }

    /**
     * Keeps the store, fetches its details page into the cache and, when the store changed, tells
     * the listeners that all pages' data changed.
     */
    public void setCustomerStoreBu(int bu) {
        final Optional<Integer> previousBu = getCustomerStoreBu();
        DataStore.putString(DataStore.CUSTOMER_PREFFERED_STORE, String.valueOf(bu));
        cacheProvider.prefetchContent(RouteConstructor.constructStoreDetailsRoute(bu));
        if (!previousBu.equals(Optional.of(bu))) {
            LOGGER.info("customer store changed to {}", bu);
            eventBus.post(new Events.DataChangeEvent(true));
        }
    }
}
