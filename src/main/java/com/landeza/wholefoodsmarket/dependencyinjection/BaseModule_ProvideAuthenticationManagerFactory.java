/*
 * Dagger factory for AuthenticationManager that pairs a BaseModule with a provider of the
 * WFMApplication. On get() it pulls the application from that provider and passes it to the
 * module, while the static helper accepts an application directly.
 */
package com.landeza.wholefoodsmarket.dependencyinjection;

import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.authentication.AuthenticationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BaseModule_ProvideAuthenticationManagerFactory implements Factory<AuthenticationManager> {
  private final BaseModule module;
  /**
   * Read only inside get(), not at construction, so the application need not exist yet when
   * create() runs.
   */
  private final Provider<WFMApplication> applicationProvider;

  public BaseModule_ProvideAuthenticationManagerFactory(BaseModule module, Provider<WFMApplication> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AuthenticationManager get() {
    // The application and the manager are both requested anew on every call; this factory caches
    // neither.
    return provideAuthenticationManager(module, applicationProvider.get());
  }

  public static BaseModule_ProvideAuthenticationManagerFactory create(BaseModule module, Provider<WFMApplication> applicationProvider) {
    return new BaseModule_ProvideAuthenticationManagerFactory(module, applicationProvider);
  }

  /** Proxies {@link BaseModule#provideAuthenticationManager(WFMApplication)}. */
  public static AuthenticationManager provideAuthenticationManager(BaseModule module, WFMApplication application) {
    // A null manager from the module becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(module.provideAuthenticationManager(application));
  }
}
