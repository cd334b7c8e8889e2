/*
 * Dagger factory that hands out the module's AppUpdateApi, reachable through get() on an instance
 * made by create() or through the static helper with any ApiModule.
 */
package com.landeza.wholefoodsmarket.dependencyinjection;

import com.landeza.wholefoodsmarket.client.mas.s3.api.AppUpdateApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiModule_ProvideAppUpdateApiFactory implements Factory<AppUpdateApi> {
  private final ApiModule module;

  public ApiModule_ProvideAppUpdateApiFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public AppUpdateApi get() {
    // No caching here: each get() asks the module again.
    return provideAppUpdateApi(module);
  }

  public static ApiModule_ProvideAppUpdateApiFactory create(ApiModule module) {
    return new ApiModule_ProvideAppUpdateApiFactory(module);
  }

  /** Proxies {@link ApiModule#provideAppUpdateApi()}. */
  public static AppUpdateApi provideAppUpdateApi(ApiModule module) {
    // A null from the module is turned into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideAppUpdateApi());
  }
}
