/*
 * Decides from a response's epoch-second timestamps, compared against the injected clock, whether
 * cached web content needs a refresh or has expired. A null response counts as both.
 */
package com.landeza.wholefoodsmarket.util;

import com.landeza.wholefoodsmarket.client.HasWebUpdateInfo;
import com.landeza.wholefoodsmarket.time.TimeInSecondsProvider;

public class WebUpdateHeaderInterpreter {
    private TimeInSecondsProvider timeInSecondsProvider;

    public WebUpdateHeaderInterpreter(final TimeInSecondsProvider timeInSecondsProvider) {
        this.timeInSecondsProvider = timeInSecondsProvider;
    }

    public boolean shouldRefresh(final HasWebUpdateInfo responseObj) {
        // Also true when the last refresh lies in the future. With last 1000 and frequency 60, now
        // 1061 triggers a refresh but now 1060 does not.
        return (responseObj == null)
                || ((responseObj.getUpdateFrequencySeconds() + responseObj.getLastRefreshTimeEpochSecond())
                < timeInSecondsProvider.currentTimeSeconds())
                || (responseObj.getLastRefreshTimeEpochSecond()
                > timeInSecondsProvider.currentTimeSeconds());
    }

    public boolean hasExpired(final HasWebUpdateInfo responseObj) {
        return responseObj == null || responseObj.getExpirationTimeEpochSecond() < timeInSecondsProvider.currentTimeSeconds();
    }
}
