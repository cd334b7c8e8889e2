/*
 * Fetches a recognition token from the remote service. The method builds a JSON body from the app
 * type, installation id, key and realm, and posts it to the URL that AscHarmonyConfig gives for
 * this realm and stage. It decodes the reply into GetRecognitionTokenResponse. The default
 * OkHttpClient adds HarmonyRequestInterceptor, built from the same authenticator, so every call
 * made through it goes through that interceptor.
 */
package com.amazon.wfm.network

import android.content.Context
import android.util.Log

import com.amazon.wfm.authentication.AscAuthenticator
import com.amazon.wfm.exception.NetworkEmptyResponseException
import com.amazon.wfm.exception.NetworkFailureException
import com.amazon.wfm.util.AscApplicationInstallationId

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

@SuppressWarnings("WeakerAccess")
class AscHarmonyClient(
    context: Context,
    private val harmonyAppType: String,
    private val ascAuthenticator: AscAuthenticator,
    private val realm: AscRealm,
    private val stage: AscStage,
    private val applicationInstallationId: AscApplicationInstallationId =
        AscApplicationInstallationId(context),
    private val okHttpClient: OkHttpClient =
        OkHttpClient.Builder().addInterceptor(HarmonyRequestInterceptor(ascAuthenticator))
            .build()
) {
    internal fun getRecognitionToken(
            publicVerificationKey: String,
            marketplaceId: String
    ): GetRecognitionTokenResponse {
        // Inside this block operationName comes from the operation object, and it becomes the
        // x-amz-target header.
        with(AscHarmonyOperations.getRecognitionTokenOperation) {
            val url = getUrl()
            val request = GetRecognitionTokenRequest(
                tokenAppType = harmonyAppType,
                applicationInstallationId = applicationInstallationId.get(),
                publicVerificationKey = publicVerificationKey,
                realm = realm.value
            )

            val jsonMediaType = MediaType.parse("application/json")

            val requestBody =
                RequestBody.create(jsonMediaType, Json.Default.encodeToString(request))

            try {
                // execute() is synchronous and blocks the calling thread, so on Android it must
                // run off the main thread. use() closes the response on every path, including
                // return and throw.
                okHttpClient.newCall(
                    Request.Builder().url(url).header("x-amz-target", operationName).post(requestBody).build()
                ).execute().use { response ->
                    val ascOperationCallFormat = Json { ignoreUnknownKeys = true }

                    // The body is read before the status is checked, so a failure can carry the
                    // server's text.
                    val responseBody = getStringResponseBody(response.body())
                    when {
                        response.isSuccessful -> {
                            // A 2xx reply with an empty body is reported as its own exception
                            // rather than as a decode error.
                            if (responseBody.isEmpty()) {
                                throw NetworkEmptyResponseException()
                            }

                            return ascOperationCallFormat.decodeFromString<GetRecognitionTokenResponse>(responseBody)
                        }
                        else -> {
                            // isSuccessful covers only 200 to 299, so for example a 403 ends up as
                            // NetworkFailureException(403, body).
                            throw NetworkFailureException(response.code(), responseBody)
                        }
                    }
                }
            } catch (ascException: Exception) {
                // Every exception, including those thrown above, is logged and then rethrown
                // unchanged, so callers still see the original type.
                Log.e("AscOperation", Log.getStackTraceString(ascException))
                throw ascException
            }
        }
    }

    internal fun getUrl(): HttpUrl {
        // HttpUrl.parse returns null for a string that is not a valid http or https URL. The !!
        // then throws NullPointerException, which also happens for a bad system property override.
        return HttpUrl.parse(AscHarmonyConfig.endPoint(realm, stage))!!
    }
}
