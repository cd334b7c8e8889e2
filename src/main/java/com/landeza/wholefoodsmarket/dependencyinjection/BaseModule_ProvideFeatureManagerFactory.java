/*
 * Dagger factory for FeatureManager that obtains the WFMApplication from a provider and lets
 * BaseModule build the manager from it. A caller holding an application can use the static helper
 * directly.
 */
package com.landeza.wholefoodsmarket.dependencyinjection;

import com.landeza.wholefoodsmarket.FeatureManager;
import com.landeza.wholefoodsmarket.WFMApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BaseModule_ProvideFeatureManagerFactory implements Factory<FeatureManager> {
  private final BaseModule module;
  /**
   * Consulted only inside get(), so it is resolved late.
   */
  private final Provider<WFMApplication> applicationProvider;

  public BaseModule_ProvideFeatureManagerFactory(BaseModule module, Provider<WFMApplication> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public FeatureManager get() {
    // Each call fetches the application and asks the module again; nothing persists between calls.
    return provideFeatureManager(module, applicationProvider.get());
  }

  public static BaseModule_ProvideFeatureManagerFactory create(BaseModule module, Provider<WFMApplication> applicationProvider) {
    return new BaseModule_ProvideFeatureManagerFactory(module, applicationProvider);
  }

  /** Proxies {@link BaseModule#provideFeatureManager(WFMApplication)}. */
  public static FeatureManager provideFeatureManager(BaseModule module, WFMApplication application) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(module.provideFeatureManager(application));
  }
}
