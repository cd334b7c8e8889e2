/*
 * Dagger factory supplying a ForcedAppUpdateUtility: BaseModule builds it from the WFMApplication,
 * which get() pulls from a provider. The static helper accepts the application directly and
 * applies the same null check.
 */
package com.landeza.wholefoodsmarket.dependencyinjection;

import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.util.ForcedAppUpdateUtility;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BaseModule_ProvideForcedAppUpdateUtilityFactory implements Factory<ForcedAppUpdateUtility> {
  private final BaseModule module;
  /**
   * Read lazily inside get(), so the application is not required when the factory is created.
   */
  private final Provider<WFMApplication> applicationProvider;

  public BaseModule_ProvideForcedAppUpdateUtilityFactory(BaseModule module, Provider<WFMApplication> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ForcedAppUpdateUtility get() {
    // Gets the application first, then the utility; both steps repeat on every call, since this
    // factory caches neither result.
    return provideForcedAppUpdateUtility(module, applicationProvider.get());
  }

  public static BaseModule_ProvideForcedAppUpdateUtilityFactory create(BaseModule module, Provider<WFMApplication> applicationProvider) {
    return new BaseModule_ProvideForcedAppUpdateUtilityFactory(module, applicationProvider);
  }

  /** Proxies {@link BaseModule#provideForcedAppUpdateUtility(WFMApplication)}. */
  public static ForcedAppUpdateUtility provideForcedAppUpdateUtility(BaseModule module, WFMApplication application) {
    // If the module returns null, NullPointerException is thrown here.
    return Preconditions.checkNotNullFromProvides(module.provideForcedAppUpdateUtility(application));
  }
}
