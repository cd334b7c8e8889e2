/*
 * Turns app counters, timers, errors, log lines and clickstream page views into Minerva
 * MetricEvents and passes them to one lazily built client. Counter, timer and error calls all go
 * through recordEvent, using the metric's schema id and its group id. Log and clickstream calls
 * build their events against the fixed AppLog and Clickstream schemas. Each event is filled on the
 * caller's thread, and only the record call runs in a coroutine on the IO dispatcher, with the
 * shared callback. flush and shutdown also reach the client through getClient.
 */
package com.landeza.wholefoodsmarket.minerva

import android.os.Build

import com.amazon.minerva.client.thirdparty.api.AmazonMinervaAndroidClientBuilder
import com.amazon.minerva.client.thirdparty.api.AmazonMinervaV2
import com.amazon.minerva.client.thirdparty.api.MetricEvent
import com.landeza.wholefoodsmarket.WFMApplication
import com.landeza.wholefoodsmarket.util.AndroidUtils

import java.time.Instant
import java.time.format.DateTimeFormatter
import java.util.Locale

import javax.inject.Inject
import javax.inject.Singleton

import kotlin.random.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * One injected instance serves the whole app, so every caller shares the cached client and the
 * callback.
 */
@Singleton
class WfmMinervaManager @Inject constructor(private val application: WFMApplication) {

    /**
     * Stays null until the first getClient call and is reused after that.
     */
    var minervaClient: AmazonMinervaV2? = null

    val callback = CustomCallback()
    val region = "us-east-1"
    val deviceType = "YOUR_DEVICE_TYPE"
    val osType = "Android"
    /**
     * Read once at construction, and only recordLog sends it; recordEvent sends osType and
     * appVersion but not osVersion.
     */
    val osVersion = Build.VERSION.RELEASE

    /**
     * The first call builds the client with the region, device type, OAuth provider and both
     * verifiers; later calls return the cached instance.
     */
    fun getClient(): AmazonMinervaV2 {

        if (minervaClient == null) {

            minervaClient = AmazonMinervaAndroidClientBuilder.standard(application)
                .withRegion(region)
                .withDeviceType(deviceType)
                .withOAuthProvider(MAPOAuthProvider(application))
                .withChildProfileVerifier(WfmChildProfileVerifier())
                .withUserControlVerifier(WfmUserControlVerifier())
                .buildV2()
        }

        return minervaClient!!
    }

    /**
     * Recomputed on every read, so each event asks AndroidUtils for the version again.
     */
    val appVersion: String
        get() {

            return AndroidUtils.getAppVersionName(application)
        }

    fun recordEvent(
        groupId: String,
        schemaId: String,
        methodName: String,
        eventName: String,
        value: Long
    ) {

        val event = MetricEvent(groupId, schemaId)

        event.addString("methodName", methodName)
        event.addString("eventName", eventName)
        event.addLong("val", value)
        event.addString("osType", osType)
        event.addString("appVersion", appVersion)

        // The event is complete before launch, so only the record call leaves the caller's thread.
        GlobalScope.launch(Dispatchers.IO) {
            getClient().record(event, callback)
        }
    }

    /**
     * A null metric records nothing; otherwise this records one Count event whose val is 1.
     */
    fun recordCounter(metric: WfmMinervaMetric?) {

        if (metric == null) return

        recordEvent(
            groupId = metric.schema.group.id,
            schemaId = metric.schema.id,
            methodName = metric.methodName,
            eventName = WfmMinervaEventNames.Count,
            value = 1L
        )
    }

    /**
     * The elapsed milliseconds go into the event's val field under the Time event name.
     */
    fun recordTimer(metric: WfmMinervaMetric?, timeInMillis: Long) {

        if (metric == null) return

        recordEvent(
            groupId = metric.schema.group.id,
            schemaId = metric.schema.id,
            methodName = metric.methodName,
            eventName = WfmMinervaEventNames.Time,
            value = timeInMillis
        )
    }

    /**
     * errVal.value becomes the val field under the Error event name.
     */
    fun recordError(metric: WfmMinervaMetric?, errVal: ErrorValue) {

        if (metric == null) return

        recordEvent(
            groupId = metric.schema.group.id,
            schemaId = metric.schema.id,
            methodName = metric.methodName,
            eventName = WfmMinervaEventNames.Error,
            value = errVal.value
        )
    }

    fun log(methodName: String, type: WfmMinervaLogType, message: String) {

        recordLog(methodName, type.value, message)
    }

    /**
     * refLink goes into ref1, and ref2 falls back to N/A.
     */
    fun log(methodName: String, type: WfmMinervaLogType, message: String, refLink: String?) {

        recordLog(methodName, type.value, message, refLink)
    }

    /**
     * Missing references are written as the text N/A, so ref1 and ref2 are present on every log
     * event.
     */
    fun recordLog(
        methodName: String,
        type: String,
        message: String,
        ref1: String? = null,
        ref2: String? = null
    ) {

        val event = MetricEvent(WfmMinervaSchemas.AppLog.group.id, WfmMinervaSchemas.AppLog.id)

        event.addString("methodName", methodName)
        event.addString("message", message)
        event.addString("osType", osType)
        event.addString("osVersion", osVersion)
        event.addString("appVersion", appVersion)
        event.addString("logType", type)
        event.addString("ref1", ref1 ?: "N/A")
        event.addString("ref2", ref2 ?: "N/A")

        GlobalScope.launch(Dispatchers.IO) {
            getClient().record(event, callback)
        }
    }

    /**
     * Goes through getClient, so it builds a client if none exists yet.
     */
    fun shutdown() {

        getClient().shutdown()
    }

    fun flush() {

        getClient().flush()
    }

    /**
     * Arguments are passed by position: pageTypeId fills the third slot, and subPageType,
     * pageAction and refMarker stay null.
     */
    fun recordClickStreamMetric(pageType: String, pageTypeId: String?) {

        recordClickStreamMetric(pageType, null, pageTypeId, null)
    }

    fun recordClickStreamMetric(pageType: String, pageTypeId: String?, pageAction: String?) {

        recordClickStreamMetric(pageType, null, pageTypeId, pageAction)
    }

    /**
     * Unlike log events, null optional fields are left out of the event here rather than written
     * as N/A.
     */
    fun recordClickStreamMetric(
        pageType: String,
        subPageType: String? = null,
        pageTypeId: String? = null,
        pageAction: String? = null,
        refMarker: String? = null
    ) {

        val event = MetricEvent(WfmMinervaSchemas.Clickstream.group.id, WfmMinervaSchemas.Clickstream.id)

        val userContextManager = application.authenticationManager
        // When this is null, the event carries no customerId field.
        val userId = userContextManager.expectedAccount

        event.addString("requestId", generateClickstreamRequestID())
        event.addString("startTime", getClickstreamStartTime())
        event.addString("endTime", getClickstreamEndTime())
        event.addString("ip", clientIpAddress)
        event.addString("marketplaceID", marketplaceid)
        if (userId != null) {
            event.addString("customerId", userId)
        }
        event.addString("pageType", pageType)
        if (subPageType != null) {
            event.addString("subPageType", subPageType)
        }
        if (pageTypeId != null) {
            event.addString("pageTypeId", pageTypeId)
        }
        if (pageAction != null) {
            event.addString("pageAction", pageAction)
        }
        if (refMarker != null) {
            event.addString("refMarker", refMarker)
        }
        event.addString("hitType", pageHit)
        event.addString("teamName", teamName)
        event.addString("siteVariant", siteVariant)

        GlobalScope.launch(Dispatchers.IO) {
            // The session id is read inside the coroutine, so it is the value at record time on
            // the IO thread, with N/A written when it is null.
            val sessionId = userContextManager.sessionId
            event.addString("sessionId", sessionId ?: "N/A")
            getClient().record(event, callback)
        }
    }

    val clientIpAddress: String
        get() = AndroidUtils.getClientIpAddress(application)

    // Pads the millisecond timestamp to 20 characters with random uppercase letters in front.
    fun generateClickstreamRequestID(): String {
        val timestamp = System.currentTimeMillis().toString()
        // A 13-digit timestamp gives 7 letters plus 13 digits. If the timestamp had 20 or more
        // digits, the range would be empty and no letters would be added.
        val randomStringLength = 20 - timestamp.length
        val randomString = (1..randomStringLength)
            .map { "ABCDEFGHIJKLMNOPQRSTUVWXYZ"[Random.nextInt(26)] }
            .joinToString("")

        return randomString + timestamp
    }

    fun getClickstreamStartTime(): String {
        val instant = Instant.now()
        // Seconds plus fraction, printed to three decimals with a decimal point, e.g.
        // 1700000000.123, whatever the default locale.
        val epochSeconds = instant.epochSecond.toDouble() + (instant.nano / 1_000_000_000.0)
        return String.format(Locale.US, "%.3f", epochSeconds)
    }

    /**
     * ISO_INSTANT prints the instant in UTC with a trailing Z, unlike the numeric start time. The
     * two times come from separate Instant.now calls.
     */
    fun getClickstreamEndTime(): String {
        val currentDate = Instant.now()
        val formatter = DateTimeFormatter.ISO_INSTANT
        return formatter.format(currentDate)
    }

    /**
     * These constants are sent unchanged with every clickstream event.
     */
    val marketplaceid = "AKBI94W7B4CEC"
    val pageHit = "pageHit"
    val teamName = "wfm-pam-dev"
    val siteVariant = "Android"
}
