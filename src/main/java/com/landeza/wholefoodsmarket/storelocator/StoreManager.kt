/*
 * Holds the latest list of stores from the stores API and passes a chosen store on to
 * CustomerStoreManager. The list is replaced whole by updateStores, which blocks on the API call.
 * Readers, such as StoreLocatorActivity, see whichever list was last assigned.
 */
package com.landeza.wholefoodsmarket.storelocator

import com.amazon.client.metrics.thirdparty.MetricsFactory
import com.landeza.wholefoodsmarket.client.mas.ApiException
import com.landeza.wholefoodsmarket.client.mas.stores.MasStoresApi
import com.landeza.wholefoodsmarket.client.mas.stores.model.StoreModel
import com.landeza.wholefoodsmarket.metrics.MetricsHelper
import com.landeza.wholefoodsmarket.store.CustomerStoreManager

import javax.inject.Inject
import javax.inject.Singleton

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The stores the customer can choose from, loaded from the stores API, and the choice of one.
 */
@Singleton
class StoreManager @Inject constructor(
    private val masStoresApi: MasStoresApi,
    private val customerStoreManager: CustomerStoreManager,
    private val metricsFactory: MetricsFactory
) {
    private val LOGGER: Logger = LoggerFactory.getLogger(StoreManager::class.java)

    /**
     * Volatile because updateStores may write the list on one thread while others read it; each
     * write replaces the list reference as a whole.
     */
    @Volatile
    var stores: List<StoreModel> = emptyList()
        private set

    /**
     * Loads all stores; on failure the stores loaded before stay. Blocks, so call it off the main
     * thread.
     */
    fun updateStores() {
        try {
            // Only ApiException is caught; any other exception propagates to the caller and leaves
            // the old list in place.
            stores = masStoresApi.getAllStores(null)
            // A 0 sample on success; a failure is recorded by recordMasApiErrorPMET instead.
            MetricsHelper.recordCounter(metricsFactory, "StoreManagerUpdateStores", "Error", 0.0)
            LOGGER.debug("Loaded {} stores", stores.size)
        } catch (e: ApiException) {
            LOGGER.error("Failed to load the stores", e)
            MetricsHelper.recordMasApiErrorPMET(metricsFactory, e, "StoreManagerUpdateStores")
        }
    }

    fun selectStore(store: StoreModel) {
        // Only the bu is passed on; the rest of the StoreModel is not kept here.
        customerStoreManager.setCustomerStoreBu(store.bu)
    }
}
