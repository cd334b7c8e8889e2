/*
 * Builds the two updater events, both under the Updater component, each carrying a Count counter
 * of 1 plus one timer. Success events take common attributes and the network type as custom
 * entries and record retries and download time; failure events add error type, code and message
 * and record latency.
 */
package com.amazon.amazonbundlestoreandroid.metrics;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.amazonbundlestoreandroid.metrics.ABSMetricsConstants.DCMComponentNames;
import com.amazon.amazonbundlestoreandroid.metrics.ABSMetricsConstants.EventConstants;
import com.amazon.amazonbundlestoreandroid.metrics.ABSMetricsConstants.EventNames;
import com.amazon.amazonbundlestoreandroid.util.SessionSharedPrefs;
import com.amazon.amazonbundlestoreandroid.util.Utilities;

import java.util.HashMap;
import java.util.Map;

public class MetricsEventCreator {
    public static ABSMetricsEvent getUpdateSuccessfulEvent(int installedBundleVersion, Context context, long downloadTimeInMilliseconds) {
        SessionSharedPrefs sessionSharedPrefs = SessionSharedPrefs.getInstance();
        String eventName;
        // An installed version above the stored bundle version code is reported as a rollback.
        if (installedBundleVersion > sessionSharedPrefs.getBundleVersionCode()) {
            eventName = EventNames.ROLLBACK_SUCCESSFUL;
        } else {
            eventName = EventNames.UPDATE_SUCCESSFUL;
        }

        ABSMetricsEvent absMetricsEvent = new ABSMetricsEvent(eventName, DCMComponentNames.UPDATER);
        // The map returned by addCommonAttributes is used, and the connection type is put after,
        // so it is the last write for that key.
        Map<String, Object> connectionType = Utilities.addCommonAttributes(new HashMap<String, Object>());
        connectionType.put(EventConstants.CONNECTION_TYPE, Utilities.getNetworkType(context));
        absMetricsEvent.setCustomEntries(connectionType);

        Map<String, Double> counterEntries = new HashMap<String, Double>();
        //As 'Count' is a counter entry.
        counterEntries.put(EventConstants.COUNT, 1.0);
        // The retry count is read from the session at event creation and stored as a double
        // counter.
        counterEntries.put(EventConstants.NO_OF_RETRIES, ((double) sessionSharedPrefs.getNoOfRetries()));
        absMetricsEvent.setCounterEntries(counterEntries);

        Map<String, Double> timerEntries = new HashMap<String, Double>();
        timerEntries.put(EventConstants.DOWNLOAD_TIME, ((double) downloadTimeInMilliseconds));
        absMetricsEvent.setTimerEntries(timerEntries);
        return absMetricsEvent;
    }

    public static ABSMetricsEvent getUpdateFailureEvent(Context context, String errorMessage,
                                                        String errorType, int errorResponseCode, long latency) {
        ABSMetricsEvent absMetricsEvent = new ABSMetricsEvent(EventNames.FAILURE, DCMComponentNames.UPDATER);

        Map<String, Object> updateFailureEntries = new HashMap<String, Object>();
        updateFailureEntries.put(EventConstants.TYPE, errorType);
        // Add network type
        updateFailureEntries.put(EventConstants.CONNECTION_TYPE, Utilities.getNetworkType(context));

        // Stored as a boxed Integer; the connector converts it to text when recording.
        updateFailureEntries.put(EventConstants.ERROR_RESPONSE_CODE, errorResponseCode);
        updateFailureEntries.put(EventConstants.ERROR_MESSAGE,
                !TextUtils.isEmpty(errorMessage) ? errorMessage : "no errorMessage");

        // Add common dimensions
        updateFailureEntries = Utilities.addCommonAttributes(updateFailureEntries);
        absMetricsEvent.setCustomEntries(updateFailureEntries);

        // Initialize counter map
        Map<String, Double> counterEntries = new HashMap<String, Double>();
        counterEntries.put(EventConstants.COUNT, 1.0);
        // The message itself also becomes a counter key, e.g. timeout gives counters Count=1.0 and
        // timeout=1.0, while an empty message leaves only Count.
        if (!TextUtils.isEmpty(errorMessage)) {
            counterEntries.put(errorMessage, 1.0);
        }
        absMetricsEvent.setCounterEntries(counterEntries);

        // Initialize timer map
        Map<String, Double> timerEntries = new HashMap<String, Double>();
        timerEntries.put(EventConstants.TIME, ((double) latency));
        absMetricsEvent.setTimerEntries(timerEntries);
        return absMetricsEvent;
    }
}
