package com.amazon.wfm.asc

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.amazon.wfm.authentication.AscAuthenticator
import com.amazon.wfm.exception.MarketplaceIdNotSetException
import com.amazon.wfm.network.AscHarmonyClient
import com.amazon.wfm.network.AscRealmUtil
import com.amazon.wfm.network.AscStage
import com.amazon.wfm.qrCode.AscQrCodeFactory
import com.amazon.wfm.qrCode.QrCodeListener
import com.amazon.wfm.util.AscDataManager
import com.amazon.wfm.util.AscKeyStore
import com.amazon.wfm.util.AscSecuredStorage
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.Calendar
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * This class should be used as the main entry point for getting the ASC SDK API.
 *
 * @property context the application context.
 * @property stage the [AscStage] stage the APIs should point at.
 * @property harmonyAppType the [String] Harmony appType we are get tokens for.
 * @property marketplaceId Marketplace Id of ASC identity.
 * @property ascMetricReporter implementation of [AscMetricReporter] to report metrics.
 * @property mainThreadHandler optional, the handler to post runnables to the main thread.
 * @property coroutineDispatchers optional, the [CoroutineDispatcherProvider] to access dispatchers.
 */
class ASC(
    private val context: Context,
    private val stage: AscStage,
    private val harmonyAppType: String,
    private var marketplaceId: String,
    private val ascMetricReporter: AscMetricReporter,
    private val mainThreadHandler: Handler = Handler(Looper.getMainLooper()),
    private val coroutineDispatchers: CoroutineDispatcherProvider =
            DefaultCoroutineDispatcherProvider()
) {

    private val qrCodeUpdateInterval = 30.toDuration(DurationUnit.SECONDS)

    private val qrCodeListeners: MutableSet<QrCodeListener> = HashSet()

    private var ascQrCodeFactory: AscQrCodeFactory? = null

    private var dataManager: AscDataManager? = null

    private val getQrCodeRunnable =
            object : Runnable {
                override fun run() {
                    // Guards against a tick that was already queued when the last listener was
                    // removed.
                    if (qrCodeListeners.isEmpty()) {
                        return
                    }
                    try {
                        checkValidMarketplaceIdSet()
                    } catch (e: MarketplaceIdNotSetException) {
                        for (listener in qrCodeListeners) {
                            listener.onError(e)
                        }
                        // The loop keeps polling while the marketplace id is empty, so setting one
                        // later through setMarketplaceId resumes updates without re-adding
                        // listeners.
                        mainThreadHandler.postDelayed(this, qrCodeUpdateInterval.inWholeMilliseconds)
                        return
                    }
                    try {
                        val date = Calendar.getInstance()
                        val recognitionToken = getRecognitionToken()
                        val qrCode = getAscQrCodeFactory().getQrCode(recognitionToken, date)
                        // The next tick is scheduled before listeners are notified, so a listener
                        // that throws in onData reaches the catch below after polling is already
                        // rescheduled.
                        mainThreadHandler.postDelayed(this, qrCodeUpdateInterval.inWholeMilliseconds)
                        for (listener in qrCodeListeners) {
                            listener.onData(qrCode)
                        }
                    } catch (e: Exception) {
                        for (listener in qrCodeListeners) {
                            listener.onError(e)
                        }
                        mainThreadHandler.removeCallbacks(this)
                        mainThreadHandler.postDelayed(this, qrCodeUpdateInterval.inWholeMilliseconds)
                    }
                }
            }

    /**
     * Setter for [marketplaceId]
     */
    fun setMarketplaceId(marketplaceId: String) {
        // Cached components built for a different marketplace id are dropped so they are rebuilt
        // with the new marketplace id and realm.
        if (this.marketplaceId != marketplaceId) {
            dataManager = null
            ascQrCodeFactory = null
        }
        this.marketplaceId = marketplaceId
    }

    /**
     * Add an instance of [QrCodeListener] that will listen for Asc QR Code updates. If called with
     * the listeners set empty will start a background task that posts to a main thread [Handler],
     * once per [qrCodeUpdateInterval].
     */
    @Throws(MarketplaceIdNotSetException::class)
    fun addQrCodeListener(qrCodeListener: QrCodeListener) {
        checkValidMarketplaceIdSet()
        // Only the first listener triggers run(); adding more while polling is active reuses the
        // existing schedule, and re-adding a listener already in the set changes nothing.
        val startRunnable = qrCodeListeners.isEmpty()
        qrCodeListeners.add(qrCodeListener)
        if (startRunnable) {
            // The first run is synchronous on the caller's thread, so listeners receive the first
            // code or error before this method returns; later runs come from the main thread
            // handler.
            getQrCodeRunnable.run()
        }
    }

    /**
     * Stops sending [qrCodeListener] updates.
     */
    fun removeQrCodeListener(qrCodeListener: QrCodeListener) {
        qrCodeListeners.remove(qrCodeListener)
        if (qrCodeListeners.isEmpty()) {
            // Cancels only queued ticks; the runnable stays valid and restarts on the next
            // addQrCodeListener.
            mainThreadHandler.removeCallbacks(getQrCodeRunnable)
        }
    }

    internal fun setDataManager(dataManager: AscDataManager) {
        this.dataManager = dataManager
    }

    internal fun setQrCodeFactory(qrCodeFactory: AscQrCodeFactory) {
        this.ascQrCodeFactory = qrCodeFactory
    }

    internal fun getDataManager(): AscDataManager {
        // Built lazily on first use, so construction happens on whatever thread first asks for it.
        if (dataManager == null) {
            val harmonyClient = AscHarmonyClient(
                    context,
                    harmonyAppType,
                    AscAuthenticator(context),
                    AscRealmUtil.getRealm(marketplaceId, stage),
                    stage)
            val keyStore = AscKeyStore(context, ascMetricReporter)
            val securedStorage = AscSecuredStorage(context)
            dataManager = AscDataManager(
                    context,
                    keyStore,
                    harmonyClient,
                    marketplaceId,
                    securedStorage,
                    ascMetricReporter)
        }
        return dataManager!!
    }

    internal fun getAscQrCodeFactory(): AscQrCodeFactory {
        if (ascQrCodeFactory == null) {
            // This factory gets its own harmony client and key store, separate from those inside
            // the data manager, but shares the data manager instance.
            ascQrCodeFactory = AscQrCodeFactory(
                    context, AscHarmonyClient(
                    context,
                    harmonyAppType, AscAuthenticator(context),
                    AscRealmUtil.getRealm(marketplaceId, stage), stage),
                    AscKeyStore(context, ascMetricReporter),
                    getDataManager(),
                    ascMetricReporter)
        }
        return ascQrCodeFactory!!
    }

    /**
     * Clear all the cached Asc data managed by the ASC SDK library.
     */
    @Throws(IOException::class, GeneralSecurityException::class)
    fun clearCachedData() {
        getDataManager().clearCachedData()
    }

    /**
     * Gets an ASC QRCode.
     *
     * @param date a [Calendar] used to build the QR code.
     */
    fun getQrCode(date: Calendar): String {
        val startTimeStamp = SystemClock.elapsedRealtime()
        try {
            // The recognition token is fetched first, which records its own metrics; a failure
            // there is counted under both metric sources.
            val result = getAscQrCodeFactory().getQrCode(getRecognitionToken(), date)
            // A zero error count is recorded on success so the error rate can be computed against
            // total calls.
            ascMetricReporter.recordCounter(ASC_GET_QR_CODE, COUNTER_ERROR, 0.0)
            // Duration is in milliseconds of elapsed realtime, which is unaffected by wall clock
            // changes; it is recorded only on success.
            ascMetricReporter.recordTimer(ASC_GET_QR_CODE,
                    (SystemClock.elapsedRealtime() - startTimeStamp).toDouble())
            return result
        } catch (e: Exception) {
            ascMetricReporter.recordCounter(ASC_GET_QR_CODE, COUNTER_ERROR, 1.0)
            throw e
        }
    }

    /**
     * Gets a valid Asc Recognition Token, a token that can be used to identify the users Asc.
     */
    fun getRecognitionToken(): String {
        val startTimeStamp = SystemClock.elapsedRealtime()
        try {
            val result = getDataManager().getRecognitionToken()
            ascMetricReporter.recordCounter(ASC_GET_RECOGNITION_TOKEN,
                    COUNTER_ERROR, 0.0)
            ascMetricReporter.recordTimer(ASC_GET_RECOGNITION_TOKEN,
                    (SystemClock.elapsedRealtime() - startTimeStamp).toDouble())
            return result
        } catch (e: Exception) {
            ascMetricReporter.recordCounter(ASC_GET_RECOGNITION_TOKEN,
                    COUNTER_ERROR, 1.0)
            throw e
        }
    }

    @Throws(MarketplaceIdNotSetException::class)
    private fun checkValidMarketplaceIdSet() {
        // Only emptiness is checked; any non-empty string passes.
        if (marketplaceId.isEmpty()) {
            throw MarketplaceIdNotSetException()
        }
    }

    companion object InstanceProvider {
        private const val ASC_GET_QR_CODE: String = "ASC.GetQrCode"
        private const val ASC_GET_RECOGNITION_TOKEN: String = "ASC.GetRecognitionToken"
        private const val COUNTER_ERROR: String = "Error"

        /**
         * Exposes getInstance as a static method for Java callers; the instance uses the default
         * main thread handler and dispatchers.
         */
        @JvmStatic
        /**
         * Creates and returns an instance of [ASC].
         */
        fun getInstance(
            context: Context,
            stage: AscStage,
            harmonyAppType: String,
            marketplaceId: String,
            reporter: AscMetricReporter,
        ): ASC = ASC(context, stage, harmonyAppType, marketplaceId, reporter)
    }
}
