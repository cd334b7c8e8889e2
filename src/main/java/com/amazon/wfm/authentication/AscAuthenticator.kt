/*
 * Reports whether a MAP account is signed in and, if one is, fetches an access token scoped to
 * this app's package.
 */
package com.amazon.wfm.authentication

import android.content.Context
import android.os.Bundle

import com.amazon.identity.auth.device.api.MAPAccountManager
import com.amazon.identity.auth.device.api.MAPCallbackErrorException
import com.amazon.identity.auth.device.api.TokenKeys
import com.amazon.identity.auth.device.api.TokenManagement

import java.util.concurrent.ExecutionException

/**
 * Context is used only by the default arguments, so a caller can pass its own account manager,
 * token manager or package name.
 */
class AscAuthenticator constructor(
    context: Context,
    private val mapAccountManager: MAPAccountManager = MAPAccountManager(context),
    private val tokenManagement: TokenManagement = TokenManagement(context),
    private val packageName: String = context.applicationContext.packageName
) {

    fun isAuthenticated(): Boolean {
        return !mapAccountManager.account.isNullOrEmpty()
    }

    @Throws(MAPCallbackErrorException::class, InterruptedException::class, ExecutionException::class)
    fun getAccessToken(): String? {
        if (!isAuthenticated()) {
            return null
        }
        val key: String = TokenKeys.getAccessTokenKeyForPackage(packageName)
        // get() blocks the calling thread until the token request completes, and its failures
        // surface as the declared exceptions.
        val result: Bundle = tokenManagement
            .getToken(mapAccountManager.account, key, null, null)
            .get()
        // Null when the returned bundle holds no value_key entry.
        return result.getString("value_key")
    }
}
