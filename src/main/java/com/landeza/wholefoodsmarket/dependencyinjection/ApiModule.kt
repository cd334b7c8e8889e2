/*
 * Supplies three generated API client objects to Dagger, each built with its no-argument
 * constructor and scoped @Singleton so one component shares a single instance of each.
 */
package com.landeza.wholefoodsmarket.dependencyinjection

import com.landeza.wholefoodsmarket.client.mas.s3.api.AndonCordApi
import com.landeza.wholefoodsmarket.client.mas.s3.api.AppUpdateApi
import com.landeza.wholefoodsmarket.client.mas.stores.api.StoresApi

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class ApiModule {

    @Provides
    @Singleton
    fun provideStoresApi() = StoresApi()

    @Provides
    @Singleton
    fun provideAppUpdateApi() = AppUpdateApi()

    @Provides
    @Singleton
    fun provideAndonCordApi()= AndonCordApi()
}
