/*
 * Wraps the generated stores client in an injectable singleton and passes each call straight
 * through, so callers depend on this class rather than on how the client is built.
 */
package com.landeza.wholefoodsmarket.client.mas.stores

import com.landeza.wholefoodsmarket.client.mas.ApiException
import com.landeza.wholefoodsmarket.client.mas.stores.api.StoresApi
import com.landeza.wholefoodsmarket.client.mas.stores.model.FindStoreForDeliveryRequestModel
import com.landeza.wholefoodsmarket.client.mas.stores.model.FindStoreForDeliveryResponseModel
import com.landeza.wholefoodsmarket.client.mas.stores.model.StoreModel

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MasStoresApi @Inject constructor(private val api: StoresApi) {

  /**
   * Any ApiException from the client propagates unchanged, because nothing here catches it or
   * retries.
   */
  @Throws(ApiException::class)
  fun findStoreForDelivery(model: FindStoreForDeliveryRequestModel): FindStoreForDeliveryResponseModel {
    return api.findStoreForDelivery(model)
  }

  @Throws(ApiException::class)
  fun getAllStores(modifiedPastDate: String?): List<StoreModel> {
    // modifiedPastDate is forwarded as it is, including when it is null.
    return api.getAllStores(modifiedPastDate)
  }
}
