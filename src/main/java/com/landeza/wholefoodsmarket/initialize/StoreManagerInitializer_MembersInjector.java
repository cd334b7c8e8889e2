/*
 * Dagger members injector that fills the store manager field of a store manager initializer from a
 * provider.
 */
package com.landeza.wholefoodsmarket.initialize;

import com.landeza.wholefoodsmarket.storelocator.StoreManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StoreManagerInitializer_MembersInjector implements MembersInjector<StoreManagerInitializer> {
  private final Provider<StoreManager> storeManagerProvider;

  public StoreManagerInitializer_MembersInjector(Provider<StoreManager> storeManagerProvider) {
    this.storeManagerProvider = storeManagerProvider;
  }

  public static MembersInjector<StoreManagerInitializer> create(Provider<StoreManager> storeManagerProvider) {
    return new StoreManagerInitializer_MembersInjector(storeManagerProvider);
  }

  @Override
  public void injectMembers(StoreManagerInitializer instance) {
    // Asks the provider on every injection, so whether injected instances share a store manager
    // depends on how the provider is scoped.
    injectStoreManager(instance, storeManagerProvider.get());
  }

  public static void injectStoreManager(StoreManagerInitializer instance, StoreManager storeManager) {
    // Writes the field directly, so that field must stay non-private.
    instance.storeManager = storeManager;
  }
}
