/*
 * Dagger Factory that builds a ForcedAppUpdateManager from four providers. get() asks each
 * provider for a value and passes them, in constructor order, to newInstance, which calls the
 * manager's constructor. create() wraps the providers in a new factory, and newInstance builds a
 * manager directly from values. Nothing is cached here, so each get() constructs a new manager.
 */
package com.landeza.wholefoodsmarket.util;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.client.mas.s3.MasMobileS3Api;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ForcedAppUpdateManager_Factory implements Factory<ForcedAppUpdateManager> {
  private final Provider<MasMobileS3Api> masMobileS3ApiProvider;

  private final Provider<ForcedAppUpdateUtility> forcedAppUpdateUtilityProvider;

  private final Provider<WFMApplication> applicationProvider;

  private final Provider<MetricsFactory> metricsFactoryProvider;

  public ForcedAppUpdateManager_Factory(
      Provider<MasMobileS3Api> masMobileS3ApiProvider,
      Provider<ForcedAppUpdateUtility> forcedAppUpdateUtilityProvider,
      Provider<WFMApplication> applicationProvider,
      Provider<MetricsFactory> metricsFactoryProvider) {
    this.masMobileS3ApiProvider = masMobileS3ApiProvider;
    this.forcedAppUpdateUtilityProvider = forcedAppUpdateUtilityProvider;
    this.applicationProvider = applicationProvider;
    this.metricsFactoryProvider = metricsFactoryProvider;
  }

  @Override
  public ForcedAppUpdateManager get() {
    // The providers are resolved only at this point, not when the factory is built, so their
    // values are obtained lazily on each call.
    return newInstance(
        masMobileS3ApiProvider.get(),
        forcedAppUpdateUtilityProvider.get(),
        applicationProvider.get(),
        metricsFactoryProvider.get());
  }

  public static ForcedAppUpdateManager_Factory create(
      Provider<MasMobileS3Api> masMobileS3ApiProvider,
      Provider<ForcedAppUpdateUtility> forcedAppUpdateUtilityProvider,
      Provider<WFMApplication> applicationProvider,
      Provider<MetricsFactory> metricsFactoryProvider) {
    return new ForcedAppUpdateManager_Factory(
        masMobileS3ApiProvider,
        forcedAppUpdateUtilityProvider,
        applicationProvider,
        metricsFactoryProvider);
  }

  public static ForcedAppUpdateManager newInstance(
      MasMobileS3Api masMobileS3Api,
      ForcedAppUpdateUtility forcedAppUpdateUtility,
      WFMApplication application,
      MetricsFactory metricsFactory) {
    // The argument order must stay in step with the ForcedAppUpdateManager constructor. If that
    // constructor changes, newInstance, get() and the provider fields all need the same change.
    return new ForcedAppUpdateManager(
        masMobileS3Api, forcedAppUpdateUtility, application, metricsFactory);
  }
}
