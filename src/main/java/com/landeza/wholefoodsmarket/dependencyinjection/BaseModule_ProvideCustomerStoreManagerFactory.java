/*
 * Dagger factory for CustomerStoreManager: get() resolves the WFMApplication through its provider
 * and passes it to BaseModule. The static helper does the same for a caller that supplies the
 * application itself.
 */
package com.landeza.wholefoodsmarket.dependencyinjection;

import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.store.CustomerStoreManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BaseModule_ProvideCustomerStoreManagerFactory implements Factory<CustomerStoreManager> {
  private final BaseModule module;
  /**
   * Its get() is deferred until this factory's own get() runs.
   */
  private final Provider<WFMApplication> applicationProvider;

  public BaseModule_ProvideCustomerStoreManagerFactory(BaseModule module, Provider<WFMApplication> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public CustomerStoreManager get() {
    // The provider and the module are both consulted on every call; this factory holds no manager.
    return provideCustomerStoreManager(module, applicationProvider.get());
  }

  public static BaseModule_ProvideCustomerStoreManagerFactory create(BaseModule module, Provider<WFMApplication> applicationProvider) {
    return new BaseModule_ProvideCustomerStoreManagerFactory(module, applicationProvider);
  }

  /** Proxies {@link BaseModule#provideCustomerStoreManager(WFMApplication)}. */
  public static CustomerStoreManager provideCustomerStoreManager(BaseModule module, WFMApplication application) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(module.provideCustomerStoreManager(application));
  }
}
