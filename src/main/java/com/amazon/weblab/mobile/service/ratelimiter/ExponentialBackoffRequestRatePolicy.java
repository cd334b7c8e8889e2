package com.amazon.weblab.mobile.service.ratelimiter;

import android.os.SystemClock;

import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.service.ServiceCallStatus;

import java.util.Collection;
import java.util.Iterator;

/**
 * Applies after a failed request (an error or a server error): the next request waits one second
 * after the last failure, and the wait doubles with each further failure in a row, up to five
 * minutes.
 */
class ExponentialBackoffRequestRatePolicy implements RequestRatePolicy {
    private static final long INITIAL_BACKOFF_MILLIS = 1000L;
    private static final long MAX_BACKOFF_MILLIS = 5L * 60L * 1000L;
    /**
     * Failures in a row counted at most; 2^9 seconds is past the maximum wait.
     */
    private static final int HISTORY_SIZE = 10;

    @Override
    public boolean allowRequest(SessionInfo sessionInfo, CustomerInfo customerInfo, Collection<String> weblabs,
                                RequestHistory activityHistory) {
        int failures = 0;
        Iterator<GetTreatmentAssignmentEntry> entries = activityHistory.newestFirst();
        while (entries.hasNext() && isFailure(entries.next())) {
            failures++;
        }
        if (failures == 0) {
            return true;
        }
        final long backoff = Math.min(INITIAL_BACKOFF_MILLIS << (failures - 1), MAX_BACKOFF_MILLIS);
        return SystemClock.elapsedRealtime() - activityHistory.getLatestEntry().getElapsedRealtime() >= backoff;
    }

    @Override
    public int historySizeRequired() {
        return HISTORY_SIZE;
    }

    @Override
    public boolean isPolicyApplicable(RequestHistory activityHistory) {
        GetTreatmentAssignmentEntry latest = activityHistory.getLatestEntry();
        return latest != null && isFailure(latest);
    }

    private static boolean isFailure(final GetTreatmentAssignmentEntry entry) {
        return entry.getServiceCallStatus() == ServiceCallStatus.ERROR
                || entry.getServiceCallStatus() == ServiceCallStatus.INTERNAL_SERVER_ERROR;
    }
}
