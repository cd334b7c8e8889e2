/*
 * Wraps an ASC instance so the app can fetch recognition tokens and QR codes, reporting each
 * outcome to Minerva and forwarding ASC's own timers and counters to the metrics factory. The
 * constructor builds ASC for the "Prod" stage with itself as the metric reporter. It also
 * registers on the application event bus so that a sign-out clears ASC's cached data.
 * refreshRecognitionToken runs getRecognitionToken on a background coroutine when the native UQR
 * feature is on and a signed-in id is stored. It passes any failure to its callback instead of
 * throwing.
 */
package com.landeza.wholefoodsmarket.qr.asc

import com.amazon.client.metrics.thirdparty.MetricsFactory
import com.amazon.wfm.asc.ASC
import com.amazon.wfm.asc.AscMetricReporter
import com.amazon.wfm.network.AscStage
import com.landeza.wholefoodsmarket.Events
import com.landeza.wholefoodsmarket.WFMApplication
import com.landeza.wholefoodsmarket.metrics.MetricsHelper
import com.landeza.wholefoodsmarket.minerva.ErrorValue
import com.landeza.wholefoodsmarket.minerva.WfmMinervaLogType
import com.landeza.wholefoodsmarket.minerva.WfmMinervaManager
import com.landeza.wholefoodsmarket.minerva.WfmMinervaMetrics
import com.landeza.wholefoodsmarket.util.DataStore

import java.io.IOException
import java.security.GeneralSecurityException
import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AscManager constructor(
        val metricsFactory: MetricsFactory,
        val application: WFMApplication,
        val minervaManager: WfmMinervaManager
) : AscMetricReporter {
    private val harmonyAppType = "WFM_APP"
    private val wfmProdMarketplaceId = "AKBI94W7B4CEC"
    private val wfmDevMarketplaceId = "A3LME0HFB219AR"
    internal var asc: ASC

    /**
     * With the literal "Prod", getAscStage returns AscStage.PROD and getMarketplaceId returns the
     * production marketplace id.
     */
    init {
        asc = ASC.getInstance(
                application,
                getAscStage("Prod"),
                harmonyAppType,
                getMarketplaceId("Prod"),
                this /* ascMetricReporter */
        )
        application.eventBus.register(this)
    }

    /**
     * Called by ASC through AscMetricReporter; arguments pass straight to MetricsHelper.
     */
    override fun recordTimer(source: String, duration: Double) {
        MetricsHelper.recordTimer(metricsFactory, source, duration)
    }

    override fun recordCounter(source: String, counter: String, value: Double) {
        MetricsHelper.recordCounter(metricsFactory, source, counter, value)
    }

    /**
     * Anything other than "Beta" or "Gamma", including "Prod" or a misspelling, maps to PROD.
     */
    fun getAscStage(stage: String): AscStage {
        return when (stage) {
            "Beta" -> AscStage.BETA
            "Gamma" -> AscStage.GAMMA
            else -> AscStage.PROD
        }
    }

    /**
     * "Gamma" and "Prod" share the production id; any other string, "Beta" included, gets the dev
     * id.
     */
    fun getMarketplaceId(stage: String): String {
        return when (stage) {
            "Gamma" -> wfmProdMarketplaceId
            "Prod" -> wfmProdMarketplaceId
            else -> wfmDevMarketplaceId
        }
    }

    @Throws(IOException::class, GeneralSecurityException::class)
    fun clearCachedData() {
        asc.clearCachedData()
    }

    /**
     * Records succeeded or failed in Minerva before returning or rethrowing, so callers still
     * receive the original exception; a null message is logged as an empty string.
     */
    fun getRecognitionToken(): String {
        try {
            val result = asc.getRecognitionToken()
            minervaManager.recordError(WfmMinervaMetrics.GetRecognitionToken, ErrorValue.succeeded)
            return result
        } catch (ex: Exception) {
            minervaManager.recordError(WfmMinervaMetrics.GetRecognitionToken, ErrorValue.failed)
            minervaManager.log(WfmMinervaMetrics.GetRecognitionToken.methodName, WfmMinervaLogType.error, ex.message.orEmpty())
            throw ex
        }
    }

    /**
     * Same record-then-rethrow pattern as getRecognitionToken; the date is passed to ASC
     * unchanged.
     */
    fun getQrCode(date: Calendar): String {
        try {
            val result = asc.getQrCode(date)
            minervaManager.recordError(WfmMinervaMetrics.GetQrCode, ErrorValue.succeeded)
            return result
        } catch (ex: Exception) {
            minervaManager.recordError(WfmMinervaMetrics.GetQrCode, ErrorValue.failed)
            minervaManager.log(WfmMinervaMetrics.GetQrCode.methodName, WfmMinervaLogType.error, ex.message.orEmpty())
            throw ex
        }

    }

    /**
     * Runs on GlobalScope with Dispatchers.Default, so it is tied to no lifecycle and the callback
     * fires on a background thread. If the feature is off or no id is stored, nothing runs and
     * onComplete is not called. The fetched token is discarded.
     */
    fun refreshRecognitionToken(onComplete: ((Exception?) -> Unit)? = null) {
        GlobalScope.launch(Dispatchers.Default) {
            if (application.featureManager.isNativeUqrEnabled && isAuthenticated()) {
                try {
                    getRecognitionToken()
                    onComplete?.invoke(null)
                } catch (e: Exception) {
                    onComplete?.invoke(e)
                }
            }
        }
    }

    fun isAuthenticated(): Boolean {
        // Only null counts as signed out; an empty stored string still counts as signed in.
        return DataStore.getString("signedInDirectedId") != null
    }

    /**
     * ASYNC mode makes EventBus deliver this on a background thread rather than the posting
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    @Throws(IOException::class, GeneralSecurityException::class)
    fun onSignOutEvent(event: Events.SignOutEvent) {
        clearCachedData()
    }
}
