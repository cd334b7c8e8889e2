/*
 * Builds FirstTimeUXManager instances for dependency injection from three providers: a feature
 * manager, a metrics factory and a clickstream helper. get() pulls a current value from each
 * provider and passes them to newInstance, which calls the constructor directly. create() only
 * wraps the providers in a new factory, so nothing is resolved until get() runs.
 */
package com.landeza.wholefoodsmarket.util.firsttimeux;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.FeatureManager;
import com.landeza.wholefoodsmarket.metrics.ClickstreamMetricsHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FirstTimeUXManager_Factory implements Factory<FirstTimeUXManager> {
    private final Provider<FeatureManager> featureMangerProvider;

    private final Provider<MetricsFactory> metricsFactoryProvider;

    private final Provider<ClickstreamMetricsHelper> clickstreamMetricsHelperProvider;

    public FirstTimeUXManager_Factory(
            Provider<FeatureManager> featureMangerProvider,
            Provider<MetricsFactory> metricsFactoryProvider,
            Provider<ClickstreamMetricsHelper> clickstreamMetricsHelperProvider) {
        this.featureMangerProvider = featureMangerProvider;
        this.metricsFactoryProvider = metricsFactoryProvider;
        this.clickstreamMetricsHelperProvider = clickstreamMetricsHelperProvider;
    }

    @Override
    public FirstTimeUXManager get() {
        // Each call resolves every provider again and constructs a new manager, so this factory
        // caches no instance.
        return newInstance(
                featureMangerProvider.get(), metricsFactoryProvider.get(), clickstreamMetricsHelperProvider.get());
    }

    public static FirstTimeUXManager_Factory create(
            Provider<FeatureManager> featureMangerProvider,
            Provider<MetricsFactory> metricsFactoryProvider,
            Provider<ClickstreamMetricsHelper> clickstreamMetricsHelperProvider) {
        return new FirstTimeUXManager_Factory(
                featureMangerProvider, metricsFactoryProvider, clickstreamMetricsHelperProvider);
    }

    /**
     * The arguments go to the constructor in this order, so this method must change whenever the
     * constructor's signature does.
     */
    public static FirstTimeUXManager newInstance(
            FeatureManager featureManager, MetricsFactory factory, ClickstreamMetricsHelper helper) {
        return new FirstTimeUXManager(featureManager, factory, helper);
    }
}
