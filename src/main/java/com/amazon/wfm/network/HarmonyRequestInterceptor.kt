package com.amazon.wfm.network

import com.amazon.wfm.authentication.AscAuthenticator
import com.amazon.wfm.exception.NotAuthenticatedException

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the signed-in customer's access token to every Harmony request; with no customer signed in
 * the request is not sent and [NotAuthenticatedException] is thrown.
 */
internal class HarmonyRequestInterceptor(private val ascAuthenticator: AscAuthenticator) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val accessToken = ascAuthenticator.getAccessToken() ?: throw NotAuthenticatedException()
        return chain.proceed(
            chain.request().newBuilder().header(ACCESS_TOKEN_HEADER, accessToken).build()
        )
    }

    companion object {
        private const val ACCESS_TOKEN_HEADER = "x-amz-access-token"
    }
}
