package com.landeza.wholefoodsmarket.datetime;

import android.os.StrictMode;

import com.amazon.client.metrics.thirdparty.MetricEvent;
import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.authentication.AuthenticationManager;
import com.landeza.wholefoodsmarket.cache.WebUpdateHeader;
import com.landeza.wholefoodsmarket.client.CharlieRESTClient;
import com.landeza.wholefoodsmarket.client.GetServerTimestampCall;
import com.landeza.wholefoodsmarket.metrics.MetricsConstants;
import com.landeza.wholefoodsmarket.time.TimeInSecondsProvider;
import com.landeza.wholefoodsmarket.util.NoNetworkException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns the stored device-minus-server offset into an estimated server time, and refreshes that
 * offset from the server's timestamp call.
 */
public class DeviceClockManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceClockManager.class);

    private final CharlieRESTClient charlieRESTClient;
    private final MetricsFactory metricsFactory;
    private final AuthenticationManager authenticationManager;
    private final DeviceClockOffsetDao deviceClockOffsetDao;
    private final TimeInSecondsProvider timeProvider;

    public DeviceClockManager(CharlieRESTClient charlieRESTClient,
                              MetricsFactory metricsFactory,
                              AuthenticationManager authenticationManager,
                              DeviceClockOffsetDao deviceClockOffsetDao,
                              TimeInSecondsProvider timeProvider) {
        this.charlieRESTClient = charlieRESTClient;
        this.metricsFactory = metricsFactory;
        this.authenticationManager = authenticationManager;
        this.deviceClockOffsetDao = deviceClockOffsetDao;
        this.timeProvider = timeProvider;
    }

    /**
     * Get the estimated current server epoch time in seconds, using the stored delta between the
     * device clock and the server clock.
     */
    public int getEstimatedServerTimeSeconds() {
        // A stored offset that was never written reads back as 0 here, so the device clock is
        // returned unchanged.
        int offsetInSeconds = deviceClockOffsetDao.getDeviceClockOffset().getDeviceTimeSecondsAheadOfServerTime();

        // Offset is device minus server, so subtracting it gives server time. Device at 1000 with
        // offset 30 gives 1030.
        return timeProvider.currentTimeSeconds() - offsetInSeconds;
    }

    /**
     * Record the time delta between the server time and the device time.  This method is meant to be invoked off the UI thread.
     */
    public void updateEstimatedServerTime() {
        // Reports this method to StrictMode because it makes a blocking network call and writes to
        // the store.
        StrictMode.noteSlowCall("UpdateEstimatedServerTime should not be called on the main " +
                "thread.");

        MetricEvent metricEvent = metricsFactory.createMetricEvent("WfmMobileAndroid-release", "DeviceClockOffset");

        boolean isUserAuthenticated = authenticationManager.isAuthenticated();
        // Set before the early return, so unauthenticated calls still emit the event with only
        // this counter set.
        metricEvent.addCounter(MetricsConstants.AUTHENTICATED, isUserAuthenticated ? 1 : 0);

        if (!isUserAuthenticated) {
            LOGGER.debug("User is not authenticated, do not update offset");

            metricsFactory.record(metricEvent);
            return;
        }

        // Starts Error at 0 so that a successful call reports an explicit zero.
        metricEvent.addCounter("Error", 0);

        try {
            // Any exception here, including NoNetworkException, leaves the stored offset
            // unchanged.
            GetServerTimestampCall.Response response = charlieRESTClient.getServerTimestamp(new GetServerTimestampCall.Request());

            /* The server epoch value is returned in seconds.  Get the device epoch value in seconds
             * and compute the difference.  */
            int deviceEpochSecondsAheadOfServerTimeSeconds = timeProvider.currentTimeSeconds() - response.getServerEpochSecond();

            // Keeps the response's update headers with the offset so the DAO can store refresh
            // time and frequency.
            DeviceClockOffset deviceClockOffset = new DeviceClockOffset(deviceEpochSecondsAheadOfServerTimeSeconds,
                    WebUpdateHeader.fromWithHeaders(response));

            /* Compute the last device clock offset in order to record the change in seconds
             * from our old estimated time to the new estimated time. */
            int previousDeviceEpochSecondsAheadOfServerTimeSeconds = deviceClockOffsetDao.getDeviceClockOffset().getDeviceTimeSecondsAheadOfServerTime();
            // The previous value must be read before this write, or the change computed below
            // would always be 0.
            deviceClockOffsetDao.putDeviceClockOffset(deviceClockOffset);
            LOGGER.debug("Updated device clock offset to {}.", deviceClockOffset);
            // Recorded even when the offset has not changed.
            metricEvent.addCounter("OffsetTime", deviceEpochSecondsAheadOfServerTimeSeconds);
            /* Since the differences are computed in seconds, our change is also in seconds. */
            int deviceClockOffsetChangeInSeconds = previousDeviceEpochSecondsAheadOfServerTimeSeconds - deviceEpochSecondsAheadOfServerTimeSeconds;

            /*
             * Only meaningful when we have a change and know a previous value.
             */
            if (previousDeviceEpochSecondsAheadOfServerTimeSeconds != 0 && deviceClockOffsetChangeInSeconds != 0) {
                // A previous value of 0 is treated as no previous value, so a true zero offset
                // also suppresses the change metric. Old 30, new 25 records 5.
                metricEvent.addCounter(MetricsConstants.DEVICE_CLOCK_OFFSET_CHANGE, deviceClockOffsetChangeInSeconds);
            }
        } catch (Exception e) {
            LOGGER.error("Unable to get an updated device clock offsetInMs value", e);

            if (e instanceof NoNetworkException) {
                // With no network only NoConnection is raised to 1, and Error stays 0.
                metricEvent.addCounter("NoConnection", 1);
            } else {
                metricEvent.addCounter("Error", 1);
            }
        } finally {
            // Runs on success and on failure, so every authenticated call records exactly one
            // event.
            metricsFactory.record(metricEvent);
        }
    }
}
