package com.amazon.weblab.mobile.service.ratelimiter;

import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.service.ServiceCallStatus;

import java.util.Collection;

/**
 * An entry of {@link ServiceProxyGetAssignmentRateLimiter#getTreatmentAssignments(SessionInfo,
 * CustomerInfo, Collection)} to be stored in the history and be used by {@link RequestRatePolicy}s
 */
class GetTreatmentAssignmentEntry {
    private final SessionInfo mSessionInfo;
    private final CustomerInfo mCustomerInfo;
    private final Collection<String> mWeblabs;
    private final ServiceCallStatus mServiceCallStatus;
    private final long mElapsedRealtime;

    /**
     * Creates a new entry with the given information.
     *
     *  @param sessionInfo       Services session info.
     *  @param customerInfo      Information about the customer.
     *  @param weblabs           A collection of weblab-names for which the mapped treatment will be returned.
     *  @param serviceCallStatus The status of the service call.
     *  @param elapsedRealtime   The elapsed-realtime for which this entry was logged.
     */
    GetTreatmentAssignmentEntry(SessionInfo sessionInfo, CustomerInfo customerInfo,
                                Collection<String> weblabs, ServiceCallStatus serviceCallStatus, long elapsedRealtime) {
        mSessionInfo = sessionInfo;
        mCustomerInfo = customerInfo;
        // The collection is stored as given, not copied, so later changes by the caller show up in
        // the entry and in its hash.
        mWeblabs = weblabs;
        mServiceCallStatus = serviceCallStatus;
        mElapsedRealtime = elapsedRealtime;
    }

    public SessionInfo getSessionInfo() {
        return mSessionInfo;
    }

    public CustomerInfo getCustomerInfo() {
        return mCustomerInfo;
    }

    public Collection<String> getWeblabs() {
        return mWeblabs;
    }

    public ServiceCallStatus getServiceCallStatus() {
        return mServiceCallStatus;
    }

    public long getElapsedRealtime() {
        return mElapsedRealtime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        GetTreatmentAssignmentEntry that = (GetTreatmentAssignmentEntry) o;

        // The cheap primitive field is compared first so most mismatches exit before the object
        // comparisons. All fields must be non-null, or equals and hashCode throw.
        if (mElapsedRealtime != that.mElapsedRealtime) { return false; }
        if (!mSessionInfo.equals(that.mSessionInfo)) { return false; }
        if (!mCustomerInfo.equals(that.mCustomerInfo)) { return false; }
        if (!mWeblabs.equals(that.mWeblabs)) { return false; }
        // Identity comparison, so the status is treated as an enum-like value.
        return mServiceCallStatus == that.mServiceCallStatus;

    }

    @Override
    public int hashCode() {
        int result = mSessionInfo.hashCode();
        result = 31 * result + mCustomerInfo.hashCode();
        result = 31 * result + mWeblabs.hashCode();
        result = 31 * result + mServiceCallStatus.hashCode();
        // Folds the high 32 bits into the low ones, the same way Long.hashCode does, so timestamps
        // differing only in high bits still hash apart.
        result = 31 * result + (int) (mElapsedRealtime ^ (mElapsedRealtime >>> 32));
        return result;
    }
}
