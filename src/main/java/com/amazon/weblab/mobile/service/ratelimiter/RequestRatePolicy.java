package com.amazon.weblab.mobile.service.ratelimiter;

import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.SessionInfo;

import java.util.Collection;

/**
 * A rule of {@link ServiceProxyGetAssignmentRateLimiter} for when assignment requests may reach the
 * service, chosen from what the latest requests resulted in.
 */
interface RequestRatePolicy {

    /**
     * @return true if the request may be sent now
     */
    boolean allowRequest(SessionInfo sessionInfo, CustomerInfo customerInfo, Collection<String> weblabs,
                         RequestHistory activityHistory);

    /**
     * @return how many of the latest requests this policy looks at
     */
    int historySizeRequired();

    /**
     * @return true if the latest requests call for this policy
     */
    boolean isPolicyApplicable(RequestHistory activityHistory);
}
