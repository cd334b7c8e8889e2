/*
 * Supplies an OAuth access token to the metrics transport. It looks up the device's signed-in
 * account and asks token management for this package's access-token key.
 */
package com.landeza.wholefoodsmarket.minerva

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.amazon.identity.auth.device.api.MAPAccountManager
import com.amazon.identity.auth.device.api.TokenKeys
import com.amazon.identity.auth.device.api.TokenManagement
import com.amazon.minerva.client.thirdparty.transport.OAuthProvider

class MAPOAuthProvider(private val mContext: Context) : OAuthProvider {
    @Throws(Exception::class)
    override fun getAccessToken(): String {
        val accountManager =
            MAPAccountManager(mContext)
        val account = accountManager.account

        // An empty or null account ends in an exception, the path the log message labels as
        // unauthenticated metrics.
        if (TextUtils.isEmpty(account)) {
            Log.i("getAccessToken", "==> Cannot get Access Token, will use Unauthenticated Metrics")
            throw Exception("Cannot get access token")
        }
        val token = TokenManagement(mContext)
        val accessTokenFuture = token.getToken(
            account,
            TokenKeys.getAccessTokenKeyForPackage(mContext.packageName), null, null
        )
        // get() waits for the token future to finish before the bundle is read.
        val accessToken = accessTokenFuture.get() as Bundle
        Log.i("getAccessToken", "==> Got Access Token for Authenticated Metrics")
        // A missing value_key makes !! throw NullPointerException.
        return accessToken.getString("value_key")!!
    }
}
