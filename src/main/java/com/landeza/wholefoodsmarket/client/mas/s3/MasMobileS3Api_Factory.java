/*
 * Dagger factory that produces a MasMobileS3Api from two injected providers, one for the
 * app-update API and one for the andon-cord API. get() asks each provider for a value on every
 * call and hands both to newInstance, so any reuse of those values depends on how the providers
 * are scoped; create only stores the providers without resolving them.
 */
package com.landeza.wholefoodsmarket.client.mas.s3;

import com.landeza.wholefoodsmarket.client.mas.s3.api.AndonCordApi;
import com.landeza.wholefoodsmarket.client.mas.s3.api.AppUpdateApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MasMobileS3Api_Factory implements Factory<MasMobileS3Api> {
    private final Provider<AppUpdateApi> appUpdateApiProvider;
    private final Provider<AndonCordApi> andonCordApiProvider;

    public MasMobileS3Api_Factory(Provider<AppUpdateApi> appUpdateApiProvider, Provider<AndonCordApi> andonCordApiProvider) {
        this.appUpdateApiProvider = appUpdateApiProvider;
        this.andonCordApiProvider = andonCordApiProvider;
    }

    @Override
    public MasMobileS3Api get() {
        // Provider order matches the MasMobileS3Api constructor order: app update first, andon
        // cord second.
        return newInstance(this.appUpdateApiProvider.get(),
                this.andonCordApiProvider.get());
    }

    public static MasMobileS3Api_Factory create(Provider<AppUpdateApi> appUpdateApiProvider,
                                                Provider<AndonCordApi> andonCordApiProvider) {
        return new MasMobileS3Api_Factory(appUpdateApiProvider, andonCordApiProvider);
    }

    public static MasMobileS3Api newInstance(AppUpdateApi appUpdateApi, AndonCordApi andonCordApi) {
        return new MasMobileS3Api(appUpdateApi, andonCordApi);
    }
}
