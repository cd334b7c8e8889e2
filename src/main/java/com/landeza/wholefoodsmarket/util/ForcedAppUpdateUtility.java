package com.landeza.wholefoodsmarket.util;

import android.content.Intent;

import com.amazon.client.metrics.thirdparty.MetricEvent;
import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.AppUpdateActivity;
import com.landeza.wholefoodsmarket.WFMApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for the Forced App Update modal. Keeps track of whether or not the modal has been
 * shown yet to prevent it from firing twice, and also provides an easy API for launching the modal
 * using the current application context.
 */
public class ForcedAppUpdateUtility {

    private static final Logger LOGGER = LoggerFactory.getLogger(ForcedAppUpdateUtility.class);
    /**
     * This flag is set on launch and cleared only by resetUpdateState, so after one launch no
     * further modal appears until a reset.
     */
    private boolean showingForcedAppUpdateModal;
    private WFMApplication application;

    public ForcedAppUpdateUtility(final WFMApplication application) {
        this.application = application;
        showingForcedAppUpdateModal = false;
    }

    /**
     * Launches the Forced Application Update modal. The modal will not show if it is already
     * showing or the app is not in the foreground.
     */
    public void launchForcedAppUpdateModal() {
        // All text extras are null here, leaving AppUpdateActivity to supply its own defaults.
        launchForcedAppUpdateModal(null, null, null, null, true);
    }

    public void launchForcedAppUpdateModal(final String title, final String message,
                                           final String updateButtonText, final String primeCodeButtonText,
                                           final boolean showPrimecodeButton) {
        MetricsFactory metricsFactory = application.getMetricsFactory();
        MetricEvent metricEvent = metricsFactory.createMetricEvent("WfmMobileAndroid-release",
            "ForcedAppUpdateLaunched");
        // if already launching/launched, do not launch another update modal and do not record
        // metric
        // if in background do not launch modal and do not record
        if (!showingForcedAppUpdateModal && application.getAppLifecycleHandler()
            .isAppInForeground()) {
            showingForcedAppUpdateModal = true;
            LOGGER.debug("Launching the forced app update modal");
            metricEvent.addCounter("Count", 1.0);
            metricsFactory.record(metricEvent);
            final Intent intent = new Intent(application, AppUpdateActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context rather than from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("TITLE_KEY", title);
            intent.putExtra("MESSAGE_KEY", message);
            intent.putExtra("UPDATE_BUTTON_TEXT_KEY", updateButtonText);
            intent.putExtra("PRIME_CODE_BUTTON_TEXT_KEY", primeCodeButtonText);
            intent.putExtra("SHOW_PRIME_CODE_KEY", showPrimecodeButton);
            application.startActivity(intent);
        } else {
            LOGGER.debug(
                "Bypassing the launch of the forced app update from background or from"
                    + " duplication");
        }
    }

    /**
     * Resets update state to false.
     */
    public void resetUpdateState() {
        showingForcedAppUpdateModal = false;
    }
}
