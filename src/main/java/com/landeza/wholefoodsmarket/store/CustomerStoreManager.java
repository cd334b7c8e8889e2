/*
 * Keeps the customer's chosen store as its business unit number. The number is saved as a string
 * in DataStore and parsed back on each read; a value that is missing or does not parse reads as
 * absent. Setting a store also prefetches its details route into the content cache and, only on a
 * change, posts a DataChangeEvent on the event bus. getCustomerStoreAsync reads that cached or
 * fetched details page and parses it into a StoreModel for the callback.
 */
package com.landeza.wholefoodsmarket.store;

import com.google.common.base.Optional;
import com.google.common.primitives.Ints;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.landeza.wholefoodsmarket.Events;
import com.landeza.wholefoodsmarket.cache.CacheProvider;
import com.landeza.wholefoodsmarket.cache.CacheableContent;
import com.landeza.wholefoodsmarket.client.mas.stores.model.StoreModel;
import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;
import com.landeza.wholefoodsmarket.concurrency.NoOpCallback;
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
        // Stored as a string; it is null before any store has been set.
        final String storeBu = DataStore.getString(DataStore.CUSTOMER_PREFFERED_STORE);
        // Ints.tryParse returns null for text that is not an int, e.g. "10153" gives 10153 and
        // "abc" gives absent.
        return Optional.fromNullable(storeBu == null ? null : Ints.tryParse(storeBu));
    }

    /**
     * Keeps the store, fetches its details page into the cache and, when the store changed, tells
     * the listeners that all pages' data changed.
     */
    public void setCustomerStoreBu(int bu) {
        // Read before the write below; after the write it would always equal bu.
        final Optional<Integer> previousBu = getCustomerStoreBu();
        DataStore.putString(DataStore.CUSTOMER_PREFFERED_STORE, String.valueOf(bu));
        // Prefetches on every call, even when the store has not changed.
        cacheProvider.prefetchContent(RouteConstructor.constructStoreDetailsRoute(bu));
        // Optional compares by value: absent, or 7, against 12 counts as a change, while 12
        // against 12 does not.
        if (!previousBu.equals(Optional.of(bu))) {
            LOGGER.info("customer store changed to {}", bu);
            eventBus.post(new Events.DataChangeEvent(true));
        }
    }

    /**
     * Hands the chosen store, from its details page (the cached copy, else downloaded), to the
     * callback on the main thread; calls nothing while no store is chosen.
     */
    public void getCustomerStoreAsync(final CancellableCallback<StoreModel> callback) {
        // When no store is set the method returns without calling the callback at all, so a caller
        // must not wait for a reply in that case.
        final Optional<Integer> bu = getCustomerStoreBu();
        if (!bu.isPresent()) {
            return;
        }
        cacheProvider.getContent(RouteConstructor.constructStoreDetailsRoute(bu.get()), new NoOpCallback<CacheableContent>() {
            @Override
            public void onSuccess(CacheableContent details) {
                try {
                    // Only a JsonParseException is turned into onException here; any other
                    // exception thrown by the parse or by the callback is not caught here.
                    callback.onSuccess(new Gson().fromJson(details.getContent(), StoreModel.class));
                } catch (JsonParseException e) {
                    LOGGER.error("bad details of store {}", bu.get(), e);
                    callback.onException(e);
                }
            }

            @Override
            public void onException(Exception e) {
                callback.onException(e);
            }
        });
    }
}
