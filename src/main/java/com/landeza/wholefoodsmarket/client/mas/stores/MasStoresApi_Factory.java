/*
 * Dagger factory for MasStoresApi. Dagger calls get(), which takes a StoresApi from the provider
 * and passes it to the MasStoresApi constructor through newInstance.
 */
package com.landeza.wholefoodsmarket.client.mas.stores;

import com.landeza.wholefoodsmarket.client.mas.stores.api.StoresApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory that builds a MasStoresApi from the StoresApi provider.
 */
public final class MasStoresApi_Factory implements Factory<MasStoresApi> {
  private final Provider<StoresApi> apiProvider;

  public MasStoresApi_Factory(Provider<StoresApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public MasStoresApi get() {
    // Asks the provider again on every call, and nothing here caches the result, so each get()
    // builds a new MasStoresApi.
    return newInstance(apiProvider.get());
  }

  public static MasStoresApi_Factory create(Provider<StoresApi> apiProvider) {
    return new MasStoresApi_Factory(apiProvider);
  }

  /**
   * Builds directly from a StoresApi already in hand, without going through a provider.
   */
  public static MasStoresApi newInstance(StoresApi api) {
    return new MasStoresApi(api);
  }
}
