package com.landeza.wholefoodsmarket.metrics;

import android.content.Context;

import com.amazon.client.metrics.thirdparty.ClickStreamMetricsEvent;
import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.google.common.base.Preconditions;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.minerva.ClickStreamConstantsKt;
import com.landeza.wholefoodsmarket.minerva.WfmMinervaManager;
import com.landeza.wholefoodsmarket.util.AndroidUtils;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Custom metrics helper class for clickstream
 */
public class ClickstreamMetricsHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClickstreamMetricsHelper.class);

    // Maximum lengths of values for the app event
    private static final int MAX_PAGE_ID_LENGTH = 20;
    /**
     * This limit and the data point name below are declared, but no method here uses them.
     */
    private static final int MAX_PAGE_TYPE_LENGTH = 80;

    // The name of the reference marker data point.
    private static final String REFMARKER_DATA_POINT_NAME = "ref-override";

    private final MetricsFactory metricsFactory;
    private final String appVersion;
    /**
     * Taken from the application's component when the object is built, so the application must be
     * initialized before any helper is made.
     */
    private final WfmMinervaManager minervaManager = WFMApplication.wfmInstance.appComponent.getMinervaManager();

    /**
     * Instantiates a new ClickstreamMetricsHelper instance to aid in recording Minerva metrics.
     *
     * @param context the context used for getting the app version
     * @param metricsFactory the metrics factory instance
     */
    public ClickstreamMetricsHelper(final Context context, final MetricsFactory metricsFactory) {
        // Fails fast on a null factory, though only the Minerva manager records events in the
        // methods shown.
        this.metricsFactory = Preconditions.checkNotNull(metricsFactory);

        this.appVersion = AndroidUtils.getAppVersionMetric(context);
    }


    /**
     * Logs an app event with a given name and optional pageId.
     *
     * @param eventName the name of the event to log
     * @param pageId the pageId to associate with this event
     */
    public void logAppEvent(final String eventName, @CheckForNull final String pageId) {
        logAppEvent(eventName, pageId, null, false);
    }

    /**
     * Logs an app event with a given name and optional pageId, ref marker, and prefix of pageId (to append
     * to metric).
     *
     * @param eventName the name of the event to log
     * @param pageId the pageId to associate with this event
     * @param refMarker the optional ref marker to associate with this event
     * @param shouldPrependPageIdToEvent the flag to indicate that event name should include prefix of pageId
     */
    public void logAppEvent(final String eventName,
                            @CheckForNull final String pageId,
                            @CheckForNull final String refMarker,
                            final boolean shouldPrependPageIdToEvent) {
        // The pageId is used as a prefix only when one is given, so with pageId "home" and event
        // "Tap" the name becomes "homeTap". With a null pageId the event name stays unchanged.
        logAppEvent(shouldPrependPageIdToEvent && pageId != null ? (pageId + eventName) : eventName, pageId,
                null, null, null, refMarker, null);
    }

    /**
     * Logs an app event with a given name and optional pageId and extra attributes.
     *
     * @param eventName the name of the event to log
     * @param pageId the pageId to associate with this event
     * @param attributes a map of extra attributes to attach to this event
     */
    public void logAppEvent(final String eventName,
                            @CheckForNull final String pageId,
                            @CheckForNull final Map<String, String> attributes) {
        // The attributes are passed along, but the final overload does not forward them.
        logAppEvent(eventName, pageId, null, null, null, null, attributes);
    }

    /**
     * Logs an app event with a given name, optional pageId, and extra attributes.
     *
     * @param eventName the name of the event to log
     * @param pageId the pageId to associate with this event
     * @param pageType the pageType to associate with this event
     * @param lineOfBusiness the lineOfBusiness to associate with this event
     * @param categoryName the categoryName to associate with this event
     * @param refMarker the optional ref marker to associate with this event
     * @param attributes a map of extra attributes to attach to this event
     */
    public void logAppEvent(final String eventName,
                            @Nullable final String pageId,
                            @Nullable final String pageType,
                            @Nullable final String lineOfBusiness,
                            @Nullable final String categoryName,
                            @Nullable final String refMarker,
                            @Nullable final Map<String, String> attributes) {
        // Only the event name, line of business, pageId, pageType and ref marker reach Minerva.
        // The categoryName and attributes are dropped.
        minervaManager.recordClickStreamMetric(eventName, lineOfBusiness, pageId, pageType, refMarker);
    }

    /**
     * Creates an app event with a given name and optional pageId, for the caller to record with the
     * metrics factory. A pageId longer than the limit is cut to its first 20 characters.
     *
     * @param eventName the name of the event
     * @param pageId the pageId to associate with this event
     * @return the event, carrying the pageId and the app version
     */
    public ClickStreamMetricsEvent createAppEvent(final String eventName, @CheckForNull final String pageId) {
        final ClickStreamMetricsEvent event = new ClickStreamMetricsEvent("WfmMobileAndroid-release", eventName);
        if (pageId != null) {
            event.addString("pageId", pageId.length() > MAX_PAGE_ID_LENGTH
                    ? pageId.substring(0, MAX_PAGE_ID_LENGTH) : pageId);
        }
        event.addString("appVersion", appVersion);
        return event;
    }

    /**
     * The Prime status that page metrics append to their names: "NotSignedIn", "Prime" or
     * "NonPrime".
     */
    public static String getPrimeStatusForMetric() {
        return ClickStreamConstantsKt.getPrimeStatusForMetric();
    }

}
