/*
 * Dagger factory that builds a ClickstreamMetricsHelper by passing the WFMApplication, taken from
 * its provider, to BaseModule. The static helper lets callers that already hold an application
 * skip the provider.
 */
package com.landeza.wholefoodsmarket.dependencyinjection;

import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.metrics.ClickstreamMetricsHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BaseModule_ProvideClickstreamMetricsHelperFactory implements Factory<ClickstreamMetricsHelper> {
  private final BaseModule module;
  /**
   * Queried lazily, once per get(), rather than in the constructor.
   */
  private final Provider<WFMApplication> applicationProvider;

  public BaseModule_ProvideClickstreamMetricsHelperFactory(BaseModule module, Provider<WFMApplication> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ClickstreamMetricsHelper get() {
    // Fetches the application and then asks the module, each time get() runs; no result is kept.
    return provideClickstreamMetricsHelper(module, applicationProvider.get());
  }

  public static BaseModule_ProvideClickstreamMetricsHelperFactory create(BaseModule module, Provider<WFMApplication> applicationProvider) {
    return new BaseModule_ProvideClickstreamMetricsHelperFactory(module, applicationProvider);
  }

  /** Proxies {@link BaseModule#provideClickstreamMetricsHelper(WFMApplication)}. */
  public static ClickstreamMetricsHelper provideClickstreamMetricsHelper(BaseModule module, WFMApplication application) {
    // If the module yields null, NullPointerException is thrown instead of returning it.
    return Preconditions.checkNotNullFromProvides(module.provideClickstreamMetricsHelper(application));
  }
}
