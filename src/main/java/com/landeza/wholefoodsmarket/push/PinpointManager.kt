/*
 * Turns incoming push data maps that carry a campaign id into system notifications that open
 * StartupActivity, then records counters and a clickstream event. handleDataMessage first gates on
 * isPinpointDataMessage and builds the launch intent. It takes a fresh number from the shared
 * notifyId counter, used as both the PendingIntent request code and the notification id, and picks
 * the channel through getChannelId from the deeplink. setNotifyId seeds that counter and each
 * getNotifyId call advances it.
 */
package com.landeza.wholefoodsmarket.push

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.amazon.client.metrics.thirdparty.MetricsFactory
import com.google.common.base.Strings
import com.landeza.wholefoodsmarket.R
import com.landeza.wholefoodsmarket.StartupActivity
import com.landeza.wholefoodsmarket.WFMApplication
import com.landeza.wholefoodsmarket.applinks.AppLinkUtils
import com.landeza.wholefoodsmarket.metrics.ClickstreamMetricsHelper
import com.landeza.wholefoodsmarket.metrics.MetricsHelper

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PinpointManager
@Inject constructor(private val application: WFMApplication,
                    private val metricsFactory: MetricsFactory,
                    private val clickstreamMetricsHelper: ClickstreamMetricsHelper) {
    private val pinpointKeyCampaignId = "pinpoint.campaign.campaign_id"
    private val pinpointKeyDeeplink = "pinpoint.deeplink"
    private val pinpointKeyTitle = "pinpoint.notification.title"
    private val pinpointKeyBody = "pinpoint.notification.body"
    private val deeplinkUrlParamChannelId = "channel_id"
    // Starts at 0, so the first id handed out is 1 unless setNotifyId seeded it first.
    private var notifyId: Int = 0  // used to uniquely identify notifications

    fun setNotifyId(notifyId: Int) {
        this.notifyId = notifyId
    }

    // Pre-increments before returning: after setNotifyId(5), the next call returns 6 and leaves 6
    // stored.
    fun getNotifyId(): Int {
        return ++notifyId
    }

    // True only when the campaign id key is present with a non-empty value; a missing key or ""
    // means the message is not handled here.
    fun isPinpointDataMessage(data: Map<String, String>): Boolean {
        return Strings.isNullOrEmpty(data.get(pinpointKeyCampaignId)).not()
    }

    fun handleDataMessage(data: Map<String, String>) {
        if (!isPinpointDataMessage(data)) {
            return
        }

        val campaignId = data.get(pinpointKeyCampaignId)
        val deeplink = data.get(pinpointKeyDeeplink)
        // NEW_TASK lets an application context start the activity, and CLEAR_TASK makes
        // StartupActivity the root of a fresh task; the deeplink extra is added only when
        // non-empty.
        val intent = Intent(application, StartupActivity::class.java).apply {
            this.putExtra("id", campaignId)
            if (deeplink.isNullOrEmpty().not()) {
                this.putExtra("deeplink", deeplink)
            }
            this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        // One id per notification, as its PendingIntent's request code too, so each keeps its extras.
        val id = getNotifyId()
        // FLAG_UPDATE_CURRENT replaces the extras if a PendingIntent with the same request code
        // already exists.
        val pending = PendingIntent.getActivity(application, id, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val notificationChannelId = getChannelId(deeplink )
        val builder = NotificationCompat.Builder(application, notificationChannelId)
                .setSmallIcon(R.drawable.ic_push)
                .setContentTitle(data.get(pinpointKeyTitle))
                .setContentText(data.get(pinpointKeyBody))
                .setContentIntent(pending)
                .setAutoCancel(true)
        val manager = NotificationManagerCompat.from(application)
        manager.notify(id, builder.build())

        // Record Metrics
        MetricsHelper.recordCounter(metricsFactory, "ShowPinpointNotification", "Count", 1.0)
        // The campaign id itself serves as the counter name, giving one counter per campaign
        // beside the overall "Count".
        MetricsHelper.recordCounter(metricsFactory, "ShowPinpointNotification", campaignId, 1.0)
        clickstreamMetricsHelper.logAppEvent("PushNotification", "ShowPinpointNotification", campaignId, false)
    }

    // channel_id in the query is used only if it matches one of the map's values. Otherwise the
    // URI path is looked up among the map's keys, so "/x?channel_id=unknown" falls back to the
    // entry for "/x". A null or empty deeplink, or an unmapped path, gives "PushCategoryGeneral".
    fun getChannelId(deeplinkUrl: String?): String {
        var channelId = "PushCategoryGeneral" // default value if none is present

        // Custom channel id logic
        if (!Strings.isNullOrEmpty(deeplinkUrl)) {
            val uri = Uri.parse(deeplinkUrl)
            val channelIdParam = uri.getQueryParameter(deeplinkUrlParamChannelId)
            if (!Strings.isNullOrEmpty(channelIdParam) && AppLinkUtils.PATH_CHANNEL_MAP.values.contains(channelIdParam)) {
                channelId = channelIdParam!!
            } else {
                var path = uri.path
                if (path != null) {
                    channelId = AppLinkUtils.PATH_CHANNEL_MAP.get(path) ?: "PushCategoryGeneral"
                }
            }
        }
        return channelId
    }
}
