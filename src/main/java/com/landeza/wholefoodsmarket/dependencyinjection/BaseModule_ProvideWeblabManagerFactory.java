/*
 * Dagger factory for WeblabManager that passes the WFMApplication from its provider to BaseModule.
 * A caller with an application in hand can use the static helper instead.
 */
package com.landeza.wholefoodsmarket.dependencyinjection;

import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.weblab.WeblabManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BaseModule_ProvideWeblabManagerFactory implements Factory<WeblabManager> {
  private final BaseModule module;
  /**
   * Resolved per call to get(), not at construction.
   */
  private final Provider<WFMApplication> applicationProvider;

  public BaseModule_ProvideWeblabManagerFactory(BaseModule module, Provider<WFMApplication> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public WeblabManager get() {
    // Every call repeats the application lookup and the module call; the factory keeps nothing.
    return provideWeblabManager(module, applicationProvider.get());
  }

  public static BaseModule_ProvideWeblabManagerFactory create(BaseModule module, Provider<WFMApplication> applicationProvider) {
    return new BaseModule_ProvideWeblabManagerFactory(module, applicationProvider);
  }

  /** Proxies {@link BaseModule#provideWeblabManager(WFMApplication)}. */
  public static WeblabManager provideWeblabManager(BaseModule module, WFMApplication application) {
    // Throws NullPointerException if the module yields null.
    return Preconditions.checkNotNullFromProvides(module.provideWeblabManager(application));
  }
}
