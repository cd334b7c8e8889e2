/*
 * Dagger factory for PinpointManager that holds three providers: one for the application, one for
 * the metrics factory and one for the clickstream helper. On each call, get asks the providers for
 * values in that order. It passes them to the static newInstance, which calls the constructor with
 * the same argument order. create only wraps the providers and builds nothing yet.
 */
package com.landeza.wholefoodsmarket.push;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.metrics.ClickstreamMetricsHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PinpointManager_Factory implements Factory<PinpointManager> {
  private final Provider<WFMApplication> applicationProvider;

  private final Provider<MetricsFactory> metricsFactoryProvider;

  private final Provider<ClickstreamMetricsHelper> clickstreamMetricsHelperProvider;

  public PinpointManager_Factory(Provider<WFMApplication> applicationProvider,
      Provider<MetricsFactory> metricsFactoryProvider,
      Provider<ClickstreamMetricsHelper> clickstreamMetricsHelperProvider) {
    this.applicationProvider = applicationProvider;
    this.metricsFactoryProvider = metricsFactoryProvider;
    this.clickstreamMetricsHelperProvider = clickstreamMetricsHelperProvider;
  }

  @Override
  public PinpointManager get() {
    // Nothing is cached, so two get calls make two managers from whatever the providers return at
    // that moment.
    return newInstance(applicationProvider.get(), metricsFactoryProvider.get(), clickstreamMetricsHelperProvider.get());
  }

  public static PinpointManager_Factory create(Provider<WFMApplication> applicationProvider,
      Provider<MetricsFactory> metricsFactoryProvider,
      Provider<ClickstreamMetricsHelper> clickstreamMetricsHelperProvider) {
    return new PinpointManager_Factory(applicationProvider, metricsFactoryProvider, clickstreamMetricsHelperProvider);
  }

  public static PinpointManager newInstance(WFMApplication application,
      MetricsFactory metricsFactory, ClickstreamMetricsHelper clickstreamMetricsHelper) {
    return new PinpointManager(application, metricsFactory, clickstreamMetricsHelper);
  }
}
