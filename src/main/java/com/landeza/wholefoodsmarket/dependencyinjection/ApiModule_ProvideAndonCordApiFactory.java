/*
 * Dagger factory for AndonCordApi: create() wraps an ApiModule, and get() or the static helper
 * asks that module for the API and rejects a null result.
 */
package com.landeza.wholefoodsmarket.dependencyinjection;

import com.landeza.wholefoodsmarket.client.mas.s3.api.AndonCordApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiModule_ProvideAndonCordApiFactory implements Factory<AndonCordApi> {
    private final ApiModule module;

    public ApiModule_ProvideAndonCordApiFactory(ApiModule module) {
        this.module = module;
    }

    @Override
    public AndonCordApi get() {
        // Goes back to the module on every call; this factory keeps no instance.
        return provideAndonCordApi(module);
    }

    public static ApiModule_ProvideAndonCordApiFactory create(ApiModule module) {
        return new ApiModule_ProvideAndonCordApiFactory(module);
    }

    /** Proxies {@link ApiModule#provideAndonCordApi()}. */
    public static AndonCordApi provideAndonCordApi(ApiModule module) {
        // Throws NullPointerException if the module method returns null.
        return Preconditions.checkNotNullFromProvides(module.provideAndonCordApi());
    }
}
