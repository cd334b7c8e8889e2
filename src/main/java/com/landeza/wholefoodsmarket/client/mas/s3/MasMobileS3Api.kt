package com.landeza.wholefoodsmarket.client.mas.s3

import com.landeza.wholefoodsmarket.client.mas.ApiDecodeException
import com.landeza.wholefoodsmarket.client.mas.ApiException
import com.landeza.wholefoodsmarket.client.mas.s3.api.AndonCordApi
import com.landeza.wholefoodsmarket.client.mas.s3.api.AppUpdateApi
import com.landeza.wholefoodsmarket.client.mas.s3.model.AndonCordManifest
import com.landeza.wholefoodsmarket.client.mas.s3.model.AppUpdateManifest

import javax.inject.Inject
import javax.inject.Singleton

/**
 * A simple api object for the mobile manifest APIs.
 *
 * @property appUpdateApi - a valid instance of the {@link AppUpdateApi}.
 * @property andonCordApi - a valid instance of the {@link AndonCordApi}.
 * @property basePath - a valid fully qualified base path for the APIs (the setting [BASE_PATH_PROPERTY]).
 */
@Singleton
class MasMobileS3Api
@Inject constructor(
    private val appUpdateApi: AppUpdateApi,
    private val andonCordApi: AndonCordApi
) {

    private val basePath = System.getProperty(BASE_PATH_PROPERTY, "https://backend.example/mobile")

    // Both clients share one base path, set here so every request resolves under the same root.
    init {
        // set base paths on the api clients
        appUpdateApi.apiClient.basePath = basePath
        andonCordApi.apiClient.basePath = basePath
    }

    /**
     * @return an instance of {@link AppUpdateManifest}.
     * @throws ApiException - If there was API call failure.
     * @throws ApiDecodeException - If unable to decode a complete, and minimal AppUpdateManifest
     */
    @Throws(ApiException::class)
    fun getAppUpdateManifest(): AppUpdateManifest {
        // The file name is resolved against the base path set in init.
        val manifest = appUpdateApi.getAppUpdateManifest("update-android-manifest.json")

        // ensure the decoded json is there.
        return if (manifest?.minVersion?.patch!= null && manifest.nagVersion?.patch!= null ) {
            manifest
        } else {
            throw ApiDecodeException()
        }
    }

    /**
     * @return an instance of {@link AndonCordManifest}.
     * @throws ApiException - If there was API call failure.
     */
    @Throws(ApiException::class)
    fun getAndonCordManifest(): AndonCordManifest {
        // Unlike the update manifest, this result is returned without any field check, so callers
        // get whatever was decoded.
        return andonCordApi.getAndonCordManifest("andon-cord-manifest.json")
    }

    companion object {
        const val BASE_PATH_PROPERTY = "mas.s3.url"
    }
}
