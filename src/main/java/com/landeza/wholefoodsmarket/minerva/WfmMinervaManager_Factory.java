/*
 * Dagger factory that builds a WfmMinervaManager from the application. Each get call asks the
 * provider for the application and constructs a new manager through the static newInstance; create
 * only wraps the provider and builds nothing yet.
 */
package com.landeza.wholefoodsmarket.minerva;

import com.landeza.wholefoodsmarket.WFMApplication;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WfmMinervaManager_Factory implements Factory<WfmMinervaManager> {
  private final Provider<WFMApplication> applicationProvider;

  public WfmMinervaManager_Factory(Provider<WFMApplication> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public WfmMinervaManager get() {
    // Nothing is cached here, so every call returns a separate manager.
    return newInstance(applicationProvider.get());
  }

  public static WfmMinervaManager_Factory create(Provider<WFMApplication> applicationProvider) {
    return new WfmMinervaManager_Factory(applicationProvider);
  }

  public static WfmMinervaManager newInstance(WFMApplication application) {
    return new WfmMinervaManager(application);
  }
}
