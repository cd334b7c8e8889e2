/*
 * Hands objects the application already holds to the Dagger graph by reading each one off the
 * bound WFMApplication. None of these providers is scoped, so Dagger calls them on every request.
 * Each call reads the matching application property, so consumers get whatever object that
 * property returns at the time.
 */
package com.landeza.wholefoodsmarket.dependencyinjection

import com.amazon.client.metrics.thirdparty.MetricsFactory
import com.landeza.wholefoodsmarket.FeatureManager
import com.landeza.wholefoodsmarket.WFMApplication
import com.landeza.wholefoodsmarket.authentication.AuthenticationManager
import com.landeza.wholefoodsmarket.metrics.ClickstreamMetricsHelper
import com.landeza.wholefoodsmarket.store.CustomerStoreManager
import com.landeza.wholefoodsmarket.util.ForcedAppUpdateUtility
import com.landeza.wholefoodsmarket.weblab.WeblabManager

import dagger.Module
import dagger.Provides

import org.greenrobot.eventbus.EventBus

@Module
class BaseModule {

  @Provides
  fun provideEventBus(application: WFMApplication): EventBus = application.eventBus

  @Provides
  fun provideMetricsFactory(application: WFMApplication): MetricsFactory = application.metricsFactory

  @Provides
  fun provideClickstreamMetricsHelper(application: WFMApplication): ClickstreamMetricsHelper = application.clickstreamMetricsHelper

  @Provides
  fun provideAuthenticationManager(application: WFMApplication): AuthenticationManager = application.authenticationManager

  @Provides
  fun provideWeblabManager(application: WFMApplication): WeblabManager = application.weblabManager

  @Provides
  fun provideFeatureManager(application: WFMApplication): FeatureManager = application.featureManager

  @Provides
  fun provideForcedAppUpdateUtility(application: WFMApplication): ForcedAppUpdateUtility = application.forcedAppUpdateUtility

  @Provides
  fun provideCustomerStoreManager(application: WFMApplication): CustomerStoreManager = application.customerStoreManager
}
