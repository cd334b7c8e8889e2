package com.amazon.weblab.mobile.service.ratelimiter;

import android.os.SystemClock;
import android.util.Log;

import com.amazon.weblab.mobile.MobileWeblabMetricNames;
import com.amazon.weblab.mobile.metrics.MobileWeblabMetricTask;
import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;
import com.amazon.weblab.mobile.service.IServiceProxy;
import com.amazon.weblab.mobile.service.InternalServerErrorException;
import com.amazon.weblab.mobile.service.MobileWeblabGetTreatmentAssignmentResponse;
import com.amazon.weblab.mobile.service.ServiceCallStatus;
import com.amazon.weblab.mobile.service.ThrottledServiceCallException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class implements {@link ServiceProxyGetAssignmentRateLimiter#getTreatmentAssignments(SessionInfo,
 * CustomerInfo, Collection)} by checking what was the last network status and it's timestamp, then
 * it chooses a {@link RequestRatePolicy} that bases itself on the application state and what the
 * last request resulted in. <p>
 * It never rejects {@link ServiceProxyGetAssignmentRateLimiter#recordTrigger(TreatmentAssignment,
 * SessionInfo, CustomerInfo)} requests
 */
public final class ServiceProxyGetAssignmentRateLimiter implements IServiceProxy {
    private final IServiceProxy mServiceProxy;
    private final List<RequestRatePolicy> mRequestRatePolicies = new ArrayList<>();
    private RequestRatePolicy mCurrentPolicy;
    private final String mClientIdentifier;
    protected RequestHistory mGetTreatmentAssignmentHistoryEntries;

    /**
     * Create a new service proxy rate limiter with the given set of policies
     *
     * @param requestRatePolicies the ordered set of rate limit policies that this rate limiter
     *                            service proxy will operate with
     * @param clientIdentifier        the unique identifier for the client that is using the Service proxy
     */
    ServiceProxyGetAssignmentRateLimiter(IServiceProxy serviceProxy, List<RequestRatePolicy>
            requestRatePolicies, String clientIdentifier) {
        mServiceProxy = serviceProxy;
        mClientIdentifier = clientIdentifier;
        initializePolicies(requestRatePolicies);
        initializeHistoryEntries();
    }

    /**
     * Since order matters, we need to have an explicit definition of a list of policies. Use this
     * one in production code.
     */
    private static List<RequestRatePolicy> createRatePoliciesOrderedByPriority() {
        // Earlier entries win in updateRateLimitPolicy, so exponential backoff takes priority over
        // the throttling policy.
        List<RequestRatePolicy> policies = new ArrayList<>(2);
        policies.add(new ExponentialBackoffRequestRatePolicy());
        policies.add(new ThrottledRequestRatePolicy());
        return policies;
    }

    public ServiceProxyGetAssignmentRateLimiter(IServiceProxy serviceProxy, String clientIdentifier) {
        this(serviceProxy, createRatePoliciesOrderedByPriority(), clientIdentifier);
    }

    /**
     * Wrapper call for {@link IServiceProxy#getTreatmentAssignments(SessionInfo, CustomerInfo,
     * Collection)}
     *
     * @throws IllegalArgumentException             if a paramer is null
     * @throws MobileWeblabException                if the current policy rejected the request or the
     *                                              service call failed.
     */
    @Override
    public synchronized MobileWeblabGetTreatmentAssignmentResponse getTreatmentAssignments(SessionInfo sessionInfo,
                                                                                           CustomerInfo customerInfo,
                                                                                           Collection<String> weblabs)
            throws MobileWeblabException {
        validateParams(sessionInfo, customerInfo, weblabs);
        // Judged against the policy chosen after the previous call, not this one; the first
        // request always meets the allow-all fallback.
        evaluateIfRequestIsAllowed(sessionInfo, customerInfo, weblabs);
        return makeRequestAndUpdatePolicy(sessionInfo, customerInfo, weblabs);
    }

    /**
     * Simply passes the parameters through to the mService proxy when recording a trigger for a user.
     *
     * @param treatmentAssignment the treatment assignent service response computed in the past.
     * @param sessionInfo         the session info object for the service to record this trigger.
     * @param customerInfo        the customer info for which this trigger is being recorded.
     * @return MobileWeblabTriggerResult describing the response from the weblab service on success.
     */
    @Override
    public MobileWeblabTriggerResult recordTrigger(TreatmentAssignment treatmentAssignment,
                                                   SessionInfo sessionInfo, CustomerInfo customerInfo) throws MobileWeblabException {
        // Not rate limited and not recorded in the history, so triggers never affect which policy
        // applies.
        return mServiceProxy.recordTrigger(treatmentAssignment, sessionInfo, customerInfo);
    }

    /**
     * Initializes the request history with a size of the elements with the highest require size of all
     * the policies
     */
    private void initializeHistoryEntries() {
        // Starts at zero, so with only the fallback policy the history is created with capacity 0.
        int maxCapacityRequired = 0;
        for (RequestRatePolicy requestRatePolicy : mRequestRatePolicies) {
            maxCapacityRequired = Math.max(maxCapacityRequired,
                    requestRatePolicy.historySizeRequired());
        }
        mGetTreatmentAssignmentHistoryEntries = new RequestHistory(maxCapacityRequired);
    }

    /**
     * Adds the provided policies but we add another one as a fallback. This {@link
     * AllowAllRequestRatePolicy} policy will be used when no other policies where applied. It is also
     * not a real policy - no need to add metrics etc..
     */
    private void initializePolicies(List<RequestRatePolicy> requestRatePolicies) {
        // The fallback is appended last so it is only chosen when no supplied policy applies.
        mRequestRatePolicies.addAll(requestRatePolicies);
        // We ensure that we always have a policy to use as a fallback
        RequestRatePolicy fallbackPolicy = new AllowAllRequestRatePolicy();
        mRequestRatePolicies.add(fallbackPolicy);
        // Starting on the fallback lets every request through until the first call has been
        // recorded.
        mCurrentPolicy = fallbackPolicy;
    }

    /**
     * Validates the incoming parameters
     *
     * @param sessionInfo  the current session info
     * @param customerInfo the customer info for which the treatements will be recovered.
     * @param weblabs      the list of weblabs for which the treatements will be recovered.
     */
    private void validateParams(SessionInfo sessionInfo, CustomerInfo customerInfo,
                                Collection<String> weblabs) {
        if (sessionInfo == null) {
            throw new IllegalArgumentException("Session can't be null");
        }
        if (customerInfo == null) {
            throw new IllegalArgumentException("Customer info can't be null");
        }
        if (weblabs == null) {
            throw new IllegalArgumentException("Weblab list can't be null");
        }
    }

    /**
     * Determines if the request can be fulfilled by the current rate limiting policy.
     *
     * @param sessionInfo  the current session info
     * @param customerInfo the customer info that will be asked about
     * @param weblabs      the weblabs which the treatment will be asked about
     * @throws MobileWeblabException if the request was rejected by a policy
     */
    private void evaluateIfRequestIsAllowed(SessionInfo sessionInfo, CustomerInfo customerInfo,
                                            Collection<String> weblabs) throws MobileWeblabException {
        // A rejection throws before any service call, so rejected requests never enter the history
        // and cannot move the policy.
        if (mCurrentPolicy != null &&
                !mCurrentPolicy.allowRequest(sessionInfo, customerInfo, weblabs,
                        mGetTreatmentAssignmentHistoryEntries)) {
            Log.d("MobileWeblabAndroidClient", mCurrentPolicy.getClass().getSimpleName() + " rejected the " +
                    "request");
            // The literal string "null" is passed where the metric call takes its second argument.
            MobileWeblabMetricTask.logErrorMetric(MobileWeblabMetricNames.policyDeniedRequest(mCurrentPolicy.getClass().getSimpleName()), "null", mClientIdentifier);
            throw new MobileWeblabException(mCurrentPolicy.getClass().getSimpleName() + " rejected " +
                    "the request");
        } else if (mCurrentPolicy != null && mCurrentPolicy.getClass() != AllowAllRequestRatePolicy.class) {
            Log.d("MobileWeblabAndroidClient", mCurrentPolicy.getClass().getSimpleName() + " allowed the request");
            MobileWeblabMetricTask.logMetric(MobileWeblabMetricNames.policyAllowRequest(mCurrentPolicy.getClass().getSimpleName()), mClientIdentifier);
        }
    }

    /**
     * Does the actual service request then updates the rate limiting policy based on the result of
     * the request.
     *
     * @param sessionInfo  the current session info
     * @param customerInfo the customer info that will be asked about
     * @param weblabs      the weblabs which the treatment will be asked about
     * @return the mobile weblab treatment service response
     * @throws MobileWeblabException for any client-side or mobile weblab processing error.
     */
    private MobileWeblabGetTreatmentAssignmentResponse makeRequestAndUpdatePolicy(
            SessionInfo sessionInfo, CustomerInfo customerInfo, Collection<String> weblabs)
            throws MobileWeblabException {
        // Starts as ERROR so any exception other than the two caught below, including runtime
        // ones, is recorded as ERROR.
        ServiceCallStatus serviceCallStatus = ServiceCallStatus.ERROR;
        try {
            MobileWeblabGetTreatmentAssignmentResponse result = mServiceProxy.getTreatmentAssignments
                    (sessionInfo, customerInfo, weblabs);
            serviceCallStatus = ServiceCallStatus.SUCCESSFUL;
            return result;
        } catch (ThrottledServiceCallException throttledServiceCallException) {
            serviceCallStatus = ServiceCallStatus.THROTTLED;
            throw throttledServiceCallException;
        } catch (InternalServerErrorException serverErrorException) {
            serviceCallStatus = ServiceCallStatus.INTERNAL_SERVER_ERROR;
            throw serverErrorException;
        } finally {
            // In finally so every outcome, successful or failed, is recorded and re-evaluated
            // before the result or exception reaches the caller.
            mGetTreatmentAssignmentHistoryEntries.addEntry(new GetTreatmentAssignmentEntry(sessionInfo,
                    customerInfo, weblabs, serviceCallStatus, SystemClock.elapsedRealtime()));
            // Must run after addEntry so the policies see the call that just finished.
            updateRateLimitPolicy();
        }
    }

    /**
     * Selects the most important policy that should be applied (based on the order that it was added
     * into the policies list) and switches to it.
     */
    private void updateRateLimitPolicy() {
        // Stops at the first applicable policy in list order. The fallback always applies, so one
        // policy is always picked, and the applied metric is logged after every call.
        for (RequestRatePolicy ratePolicy : mRequestRatePolicies) {
            if (ratePolicy.isPolicyApplicable(mGetTreatmentAssignmentHistoryEntries)) {
                mCurrentPolicy = ratePolicy;
                MobileWeblabMetricTask.logMetric(MobileWeblabMetricNames.policyApplied(mCurrentPolicy.getClass().getSimpleName()), mClientIdentifier);
                Log.d("MobileWeblabAndroidClient", mCurrentPolicy.getClass().getSimpleName() + " policy was applied");
                break;
            }
        }
    }

    /**
     * A policy that will return true for any request.
     */
    private static class AllowAllRequestRatePolicy implements RequestRatePolicy {
        @Override
        public boolean allowRequest(SessionInfo sessionInfo, CustomerInfo customerInfo, Collection<String> weblabs, RequestHistory activityHistory) {
            return true;
        }

        @Override
        public int historySizeRequired() {
            // Needs no history, so it never raises the shared history capacity.
            return 0;
        }

        @Override
        public boolean isPolicyApplicable(RequestHistory activityHistory) {
            return true;
        }
    }
}
