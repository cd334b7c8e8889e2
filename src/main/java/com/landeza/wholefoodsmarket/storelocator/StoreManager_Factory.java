/*
 * Dagger factory for StoreManager that holds one provider per constructor argument. get() pulls a
 * fresh value from each provider and calls the constructor through newInstance. The factory keeps
 * no instance of its own, so any single shared instance has to come from whatever scoping wraps
 * it.
 */
package com.landeza.wholefoodsmarket.storelocator;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.client.mas.stores.MasStoresApi;
import com.landeza.wholefoodsmarket.store.CustomerStoreManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory that builds a StoreManager from its three providers.
 */
public final class StoreManager_Factory implements Factory<StoreManager> {
  private final Provider<MasStoresApi> masStoresApiProvider;

  private final Provider<CustomerStoreManager> customerStoreManagerProvider;

  private final Provider<MetricsFactory> metricsFactoryProvider;

  public StoreManager_Factory(Provider<MasStoresApi> masStoresApiProvider,
      Provider<CustomerStoreManager> customerStoreManagerProvider,
      Provider<MetricsFactory> metricsFactoryProvider) {
    this.masStoresApiProvider = masStoresApiProvider;
    this.customerStoreManagerProvider = customerStoreManagerProvider;
    this.metricsFactoryProvider = metricsFactoryProvider;
  }

  /**
   * Every call builds a new StoreManager and calls each provider again.
   */
  @Override
  public StoreManager get() {
    return newInstance(masStoresApiProvider.get(), customerStoreManagerProvider.get(),
        metricsFactoryProvider.get());
  }

  /**
   * Static entry point that wraps the three providers; it builds nothing until get() is called.
   */
  public static StoreManager_Factory create(Provider<MasStoresApi> masStoresApiProvider,
      Provider<CustomerStoreManager> customerStoreManagerProvider,
      Provider<MetricsFactory> metricsFactoryProvider) {
    return new StoreManager_Factory(masStoresApiProvider, customerStoreManagerProvider,
        metricsFactoryProvider);
  }

  /**
   * Static way to call the constructor directly with ready values, bypassing the providers.
   */
  public static StoreManager newInstance(MasStoresApi masStoresApi,
      CustomerStoreManager customerStoreManager, MetricsFactory metricsFactory) {
    return new StoreManager(masStoresApi, customerStoreManager, metricsFactory);
  }
}
