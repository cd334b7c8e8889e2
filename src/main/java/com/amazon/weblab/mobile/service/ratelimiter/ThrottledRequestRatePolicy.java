/*
 * Rate-limit rule chosen when the latest assignment request was throttled. It refuses requests
 * until a minute of elapsed real time has passed since that request.
 */
package com.amazon.weblab.mobile.service.ratelimiter;

import android.os.SystemClock;

import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.service.ServiceCallStatus;

import java.util.Collection;

/**
 * Applies after the service throttled a request: no request is sent for a minute after it.
 */
class ThrottledRequestRatePolicy implements RequestRatePolicy {
    private static final long THROTTLED_WAIT_MILLIS = 60L * 1000L;

    @Override
    public boolean allowRequest(SessionInfo sessionInfo, CustomerInfo customerInfo, Collection<String> weblabs,
                                RequestHistory activityHistory) {
        GetTreatmentAssignmentEntry latest = activityHistory.getLatestEntry();
        // A request is allowed when there is no history. The time since boot is unaffected by
        // changes to the wall clock. For example, after a request throttled at 10,000 ms, a
        // request at 69,999 ms is refused and one at 70,000 ms is sent.
        return latest == null
                || SystemClock.elapsedRealtime() - latest.getElapsedRealtime() >= THROTTLED_WAIT_MILLIS;
    }

    @Override
    public int historySizeRequired() {
        // Only the latest request matters to this rule.
        return 1;
    }

    @Override
    public boolean isPolicyApplicable(RequestHistory activityHistory) {
        GetTreatmentAssignmentEntry latest = activityHistory.getLatestEntry();
        return latest != null && latest.getServiceCallStatus() == ServiceCallStatus.THROTTLED;
    }
}
