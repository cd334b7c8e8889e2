/*
 * Dagger factory for MetricsFactory: get() takes the WFMApplication from its provider and has
 * BaseModule create the metrics factory from it. The static helper covers callers that already
 * hold an application.
 */
package com.landeza.wholefoodsmarket.dependencyinjection;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.WFMApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BaseModule_ProvideMetricsFactoryFactory implements Factory<MetricsFactory> {
  private final BaseModule module;
  /**
   * Queried only when get() runs, not when this factory is built.
   */
  private final Provider<WFMApplication> applicationProvider;

  public BaseModule_ProvideMetricsFactoryFactory(BaseModule module, Provider<WFMApplication> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public MetricsFactory get() {
    // Provider and module are called again on every invocation; no instance is kept here.
    return provideMetricsFactory(module, applicationProvider.get());
  }

  public static BaseModule_ProvideMetricsFactoryFactory create(BaseModule module, Provider<WFMApplication> applicationProvider) {
    return new BaseModule_ProvideMetricsFactoryFactory(module, applicationProvider);
  }

  /** Proxies {@link BaseModule#provideMetricsFactory(WFMApplication)}. */
  public static MetricsFactory provideMetricsFactory(BaseModule module, WFMApplication application) {
    // A null from the module is turned into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideMetricsFactory(application));
  }
}
