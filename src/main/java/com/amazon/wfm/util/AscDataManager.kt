/*
 * Supplies a recognition token in three tiers. A stored token refreshed within the last day is
 * returned directly; otherwise the token is fetched from the Harmony client using the key store's
 * public key and the marketplace id, then saved together with the current time. If the fetch
 * fails, a stored token refreshed within 30 days is returned; otherwise
 * TokenCannotBeFetchedException wraps the fetch error. Counters report 0.0 for success and 1.0 for
 * failure, and timers report elapsed milliseconds. clearCachedData drops the stored token and
 * deletes the key pair.
 */
package com.amazon.wfm.util

import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.amazon.wfm.asc.AscMetricReporter
import com.amazon.wfm.exception.TokenCannotBeFetchedException
import com.amazon.wfm.network.AscHarmonyClient
import java.io.IOException
import java.net.UnknownHostException
import java.security.GeneralSecurityException
import java.util.Calendar

class AscDataManager constructor(
    context: Context,
    private val keyStore: AscKeyStore,
    private val ascHarmonyClient: AscHarmonyClient,
    private val marketplaceId: String,
    private val securedStorage: AscSecuredStorage,
    private val metricReporter: AscMetricReporter
) {
    /**
     * 30 × 86_400_000 = 2_592_000_000 ms; this exceeds Int, so the Long type of SECOND_IN_MILLIS
     * is required.
     */
    private val tokenLifespanAllowed = DAY_IN_MILLIS * 30 // Token lifespan is 30 days
    private val tokenFreshnessAllowed = DAY_IN_MILLIS // Acceptable window for freshness is 1 day

    internal fun getRecognitionToken(): String {
        // The start time is reset before the network call, so that timer excludes the time spent
        // on the storage lookup.
        var startTime = SystemClock.elapsedRealtime()
        try {
            if (recognitionTokenFresh()) {
                securedStorage.getRecognitionToken()?.let {
                    if (it.isNotEmpty()) {
                        metricReporter.recordCounter(
                            "GetFreshStoredRecognitionToken",
                            "Error",
                            0.0
                        )
                        metricReporter.recordTimer(
                            "GetFreshStoredRecognitionToken",
                            (SystemClock.elapsedRealtime() - startTime).toDouble()
                        )
                        return it
                    }
                }
                // Reached when the token is fresh by date but stored as null or empty; control
                // falls through to the network fetch.
                metricReporter.recordCounter(
                    "GetFreshStoredRecognitionToken",
                    "Error",
                    1.0
                )
            }
        } catch (e: Exception) {
            metricReporter.recordCounter(
                "AscDataManager.GetRecognitionToken",
                "GetStoredRecognitionTokenFailure",
                1.0
            )
        }

        startTime = SystemClock.elapsedRealtime()
        try {
            val recognitionToken = ascHarmonyClient.getRecognitionToken(
                keyStore.getPublicKey(),
                marketplaceId
            ).recognitionToken
            metricReporter.recordCounter("GetHarmonyRecognitionToken", "Error", 0.0)
            metricReporter.recordTimer(
                "GetHarmonyRecognitionToken",
                (SystemClock.elapsedRealtime() - startTime).toDouble()
            )
            // Failures while saving also land in the catch below and take the fallback path, even
            // though the fetch itself succeeded.
            securedStorage.saveRecognitionToken(recognitionToken)
            securedStorage.saveTokenRefreshDate(Calendar.getInstance())
            return recognitionToken
        } catch (e: Exception) {
            // A missing host is reported as "Offline" instead of "Error", and no message-based
            // metric is recorded.
            if (e is UnknownHostException)
                metricReporter.recordCounter(
                    "GetHarmonyRecognitionToken",
                    "Offline",
                    1.0
                )
            else {
                // An exception with a null message records no message-based counter.
                e.message?.let {
                    metricReporter.recordCounter(
                        "AscDataManager.GetRecognitionToken",
                        getMetricName(it),
                        1.0
                    )
                }
                metricReporter.recordCounter(
                    "GetHarmonyRecognitionToken",
                    "Error",
                    1.0
                )
            }

            // The stale-but-alive fallback applies only after a failed fetch, never before it.
            if (recognitionTokenAlive()) {
                val storedToken = securedStorage.getRecognitionToken()
                startTime = SystemClock.elapsedRealtime()
                storedToken?.let {
                    if (it.isNotEmpty()) {
                        metricReporter.recordCounter(
                            "GetAliveStoredRecognitionToken",
                            "Error",
                            0.0
                        )
                        metricReporter.recordTimer(
                            "GetAliveStoredRecognitionToken",
                            (SystemClock.elapsedRealtime() - startTime).toDouble()
                        )
                        return it
                    }
                }
                metricReporter.recordCounter("GetAliveStoredRecognitionToken", "Error", 1.0)
            }
            Log.e(TAG, Log.getStackTraceString(e))
            metricReporter.recordCounter(
                "AscDataManager.GetRecognitionToken",
                "TokenCannotBeFetchedException",
                1.0
            )
            // Wraps the network-side exception; storage errors from the first tier are not
            // included.
            throw TokenCannotBeFetchedException(e)
        }
    }

    /**
     * Replaces each non-alphanumeric character with "_" and keeps at most 290 characters, e.g.
     * "Bad key: x/1" becomes "Bad_key__x_1".
     */
    internal fun getMetricName(message: String): String {
        return "[^a-zA-Z0-9]"
            .toRegex()
            .replace(message,"_")
            .take(290)
    }

    @Throws(IOException::class, GeneralSecurityException::class)
    internal fun recognitionTokenFresh(): Boolean {
        // A missing date and a stored 0 are both treated as "never refreshed", so the method
        // returns false.
        val tokenRefreshDate = securedStorage.getTokenRefreshDateInMillis() ?: 0
        if(tokenRefreshDate == 0L) return false
        // Refreshed at 10:00 and checked at 09:00 the next day gives 23 h < 24 h, so the token is
        // fresh.
        return Calendar.getInstance().timeInMillis - tokenRefreshDate < tokenFreshnessAllowed
    }

    @Throws(IOException::class, GeneralSecurityException::class)
    internal fun recognitionTokenAlive(): Boolean {
        val tokenRefreshDate = securedStorage.getTokenRefreshDateInMillis() ?: 0
        if(tokenRefreshDate == 0L) return false
        // Uses the same date as the freshness check but with the 30-day window, so every fresh
        // token is also alive.
        return Calendar.getInstance().timeInMillis - tokenRefreshDate < tokenLifespanAllowed
    }

    @Throws(IOException::class, GeneralSecurityException::class)
    internal fun clearCachedData() {
        // The token is cleared before the key pair is deleted; an exception in the first call
        // skips the second.
        securedStorage.clearRecognitionToken()
        keyStore.deleteKeyPair()
    }

    companion object {
        private const val TAG = "AscDataManager"
        /**
         * The Long type here makes every derived constant a Long as well.
         */
        private const val SECOND_IN_MILLIS: Long = 1000
        private const val MINUTE_IN_MILLIS = SECOND_IN_MILLIS * 60
        private const val HOUR_IN_MILLIS = MINUTE_IN_MILLIS * 60
        private const val DAY_IN_MILLIS = HOUR_IN_MILLIS * 24
    }
}
