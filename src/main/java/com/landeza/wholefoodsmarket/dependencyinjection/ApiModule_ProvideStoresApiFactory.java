/*
 * Dagger factory for StoresApi: it keeps one ApiModule and, on each request, returns what the
 * module's provideStoresApi() gives, refusing null.
 */
package com.landeza.wholefoodsmarket.dependencyinjection;

import com.landeza.wholefoodsmarket.client.mas.stores.api.StoresApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiModule_ProvideStoresApiFactory implements Factory<StoresApi> {
  private final ApiModule module;

  public ApiModule_ProvideStoresApiFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public StoresApi get() {
    // Each call reaches the module afresh; nothing is stored between calls.
    return provideStoresApi(module);
  }

  public static ApiModule_ProvideStoresApiFactory create(ApiModule module) {
    return new ApiModule_ProvideStoresApiFactory(module);
  }

  /** Proxies {@link ApiModule#provideStoresApi()}. */
  public static StoresApi provideStoresApi(ApiModule module) {
    // Throws NullPointerException when the module returns null.
    return Preconditions.checkNotNullFromProvides(module.provideStoresApi());
  }
}
