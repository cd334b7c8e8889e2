/*
 * Turns weblab assignment and trigger calls into service requests, sends them through one
 * ServiceClient, and maps the responses onto treatment assignments and trigger results.
 * getTreatmentAssignments asks the base path for the session's marketplace, rejects an empty
 * answer, and stamps each returned weblab with a store date and an expiry taken from the response
 * TTL or the configured default. recordTrigger first checks a RequestFilterCache keyed by session,
 * customer and treatment, so a repeat inside a cached window succeeds without a call; otherwise it
 * triggers the treatment and then each piggyback treatment from the global state. A trigger
 * response whose assignments name the weblab is treated as an allocation mismatch and passed to
 * the listener. In both paths a failure bumps a counter and a success records elapsed nanoseconds.
 */
package com.amazon.weblab.mobile.service;

import android.util.Log;

import com.amazon.weblab.mobile.experimental.PlatformWeblabsGlobalState;
import com.amazon.weblab.mobile.metrics.IMobileWeblabMetricClient;
import com.amazon.weblab.mobile.metrics.Metrics;
import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;
import com.amazon.weblab.mobile.settings.IMobileWeblabClientAttributes;
import com.amazon.weblab.mobile.settings.IMobileWeblabRuntimeConfiguration;
import com.amazon.weblab.mobile.settings.Interval;
import com.amazon.weblab.mobile.settings.MobileWeblabServiceEndpoint;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * This class provides the implementation of communicating with Weblab Service.
 *
 */
class ServiceProxy implements IServiceProxy {

    /**
     * Receives the mismatch notifications from recordTriggerImpl; never null once constructed.
     */
    private ITriggerRequestListener mListener;
    private IMobileWeblabClientAttributes mAttributes;
    private IMobileWeblabMetricClient mMetricClient;
    /**
     * Used by constructTreatmentMap whenever the service response carries no TTL.
     */
    private Interval mDefaultTtl;
    private MobileWeblabServiceEndpoint mEndpointType;
    /**
     * One client is shared by every assignment and trigger call, built with the retry count from
     * the runtime configuration.
     */
    private ServiceClient mClient;
    private BasePathProvider mBasePathProvider;
    /**
     * Shared across all triggers; an entry suppresses repeat triggers for the same session,
     * customer and treatment until it expires.
     */
    private RequestFilterCache mRequestFilterCache;

    /**
     * Everything is validated before any field is set, and the weblab map and TTL are checked here
     * because constructTreatmentMap reads them without null checks; the factory passes listener
     * first, so argument order differs between the two.
     */
    ServiceProxy(final IMobileWeblabClientAttributes attr,
                 final IMobileWeblabRuntimeConfiguration runtimeConf,
                 final ITriggerRequestListener listener,
                 final IMobileWeblabMetricClient metricClient) {

        if (listener == null) {
            throw new IllegalArgumentException("listener can't be null.");
        }
        if (attr == null) {
            throw new IllegalArgumentException("attr can't be null.");
        }
        if (attr.getWeblabs() == null) {
            throw new IllegalArgumentException("weblab map in attr can't be null.");
        }
        if (runtimeConf == null) {
            throw new IllegalArgumentException("runtimeConf can't be null.");
        }
        if (runtimeConf.getTtl() == null) {
            throw new IllegalArgumentException("ttl in runtimeConf can't be null.");
        }
        if (runtimeConf.getEndpoint() == null) {
            throw new IllegalArgumentException("endpoint in runtimeConf can't be null.");
        }
        if (metricClient == null) {
            throw new IllegalArgumentException("metricClient can't be null.");
        }

        mListener = listener;
        mAttributes = attr;
        mDefaultTtl = runtimeConf.getTtl();
        mEndpointType = runtimeConf.getEndpoint();
        mMetricClient = metricClient;
        mRequestFilterCache = new RequestFilterCache(mAttributes.getIdentifier());
        mBasePathProvider = new BasePathProvider();
        mClient = new ServiceClient(runtimeConf.getNetworkRetries(),
                                    mAttributes.getIdentifier());
    }

    private static TreatmentAssignment createTreatmentAssignment(final String weblab,
                                                                 final String treatment,
                                                                 final String version,
                                                                 final Long storeDate,
                                                                 final Long storeExpiration,
                                                                 final boolean mayTrigger) {

        // Every assignment built by this proxy gets 0L as the last TreatmentAssignment argument.
        return new TreatmentAssignment(weblab, treatment, version, storeDate, storeExpiration, mayTrigger, 0L);
    }

    /**
     * Only weblabs that were requested and also appear in the service map reach the result; extra
     * weblabs in the service map are dropped, and requested ones the service omitted are simply
     * absent.
     */
    private MobileWeblabGetTreatmentAssignmentResponse constructTreatmentMap(final Collection<String> weblabs,
                                                                             final Map<String, ServiceAssignment> serviceAssignmentMap,
                                                                             final Interval ttl)
    throws MobileWeblabException {

        // Store date and expiry are computed once, so every assignment in one response shares
        // them; for example a 30-minute TTL gives storeExpiration = now + 1,800,000 ms.
        Interval ttlInterval = ttl == null ? mDefaultTtl : ttl;
        long storeDate = System.currentTimeMillis();
        long storeExpiration = storeDate + ttlInterval.convertTo(TimeUnit.MILLISECONDS);

        Map<String, TreatmentAssignment> assignmentsMap =
                new HashMap<String, TreatmentAssignment>(serviceAssignmentMap.size());
        for (final String weblab : weblabs) {
            if (serviceAssignmentMap.containsKey(weblab)) {
                ServiceAssignment serviceAssignment = serviceAssignmentMap.get(weblab);
                String version = serviceAssignment.getVersion();
                String treatment = serviceAssignment.getTreatment();

                // With no treatment the version becomes the Default marker; with a treatment but
                // no version it becomes the Locked marker; when both are present the service's
                // version is kept.
                if (treatment == null || version == null) {
                    version = (treatment == null
                                ? "com.amazon.weblab.mobile.version.Default"
                                : "com.amazon.weblab.mobile.version.Locked");
                }

                // Use the treatment from the service. If there is none, fall back to the default treatment from the attributes.
                treatment = treatment != null ? treatment : mAttributes.getWeblabs().get(weblab);

                // When neither the service nor the attributes supply a treatment, the weblab is
                // left out instead of stored with a null treatment.
                if (treatment != null) {    // Ignore the invalid treatment
                    boolean mayTrigger = serviceAssignment.getMayTrigger();
                    assignmentsMap.put(weblab,
                                       createTreatmentAssignment(weblab,
                                                                 treatment,
                                                                 version,
                                                                 storeDate,
                                                                 storeExpiration,
                                                                 mayTrigger));
                }
            }
        }
        return new MobileWeblabGetTreatmentAssignmentResponse(assignmentsMap);
    }

    @Override
    public MobileWeblabGetTreatmentAssignmentResponse getTreatmentAssignments(final SessionInfo sessionInfo,
                                                                              final CustomerInfo customerInfo,
                                                                              final Collection<String> weblabs)
    throws MobileWeblabException {

        // An empty collection returns an empty response before sessionInfo is checked, so a null
        // sessionInfo passes in that case; a null collection fails here with a
        // NullPointerException.
        if (weblabs.isEmpty()) {
            return new MobileWeblabGetTreatmentAssignmentResponse(Collections.<String, TreatmentAssignment> emptyMap());
        }
        if (sessionInfo == null) {
            throw new IllegalArgumentException("sessionInfo can't be null.");
        }
        final String TAG = "MWAC";
        final long start = System.nanoTime();

        // The base path depends on both the session's marketplace and the configured endpoint
        // type.
        String basePath = mBasePathProvider.getBasePath(sessionInfo.getMarketplaceId(), mEndpointType);

        ServiceRequest request = new AssignmentsServiceRequest(mAttributes,
                sessionInfo,
                customerInfo,
                weblabs);

        MobileWeblabGetTreatmentAssignmentResponse response;
        try {
            // The inner try wraps IOException in MobileWeblabException; the outer one counts every
            // failure, including the empty-result exception below, and rethrows it unchanged.
            try {
                ServiceResponse serviceResponse = mClient.invoke(basePath, request);

                final Map<String, ServiceAssignment> serviceTreatmentMap = serviceResponse.getAssignments();

                // An empty map is treated as a failure exactly like a missing one.
                if (serviceTreatmentMap == null || serviceTreatmentMap.isEmpty()) {
                    Log.e(TAG,
                          "Service doesn't return assignments.");
                    throw new MobileWeblabException("Service doesn't return assignments.");
                }

                Log.i(TAG,
                      "Successfully retrieved " +  serviceTreatmentMap.size() + " assignments from the service.");
                response = constructTreatmentMap(weblabs,
                                                 serviceTreatmentMap,
                                                 serviceResponse.getTtl());
            } catch (final IOException e) {
                Log.e(TAG,
                      "Exception retrieving assignments from service.",
                      e);
                throw new MobileWeblabException(e);
            }
        } catch (final Throwable e) {
            mMetricClient.recordCounter(Metrics.WMCGetTreatmentAssignmentsFailure, 1);
            throw e;
        }
        // Reached only on success, since every failure path rethrows above, so the timer never
        // includes failed calls.
        mMetricClient.recordTimer(Metrics.WMCGetTreatmentAssignmentsInvokeTime, System.nanoTime() - start, true);
        return response;
    }


    @Override
    public MobileWeblabTriggerResult recordTrigger(final TreatmentAssignment treatment,
                                                   final SessionInfo sessionInfo,
                                                   final CustomerInfo customerInfo)
    throws MobileWeblabException {

        if (treatment == null) {
            throw new IllegalArgumentException("treatment can't be null.");
        }
        if (sessionInfo == null) {
            throw new IllegalArgumentException("sessionInfo can't be null.");
        }
        // A hit returns SUCCESSFUL with no service call, and the piggyback treatments are not sent
        // either.
        if (mRequestFilterCache.isCacheHit(sessionInfo,
                                           customerInfo,
                                           treatment)) {
            return MobileWeblabTriggerResult.SUCCESSFUL;
        }
        //  add a 60s cache entry before the actual call to avoid calls in between
        mRequestFilterCache.addTriggerRequest(sessionInfo,
                                              customerInfo,
                                              treatment,
                                              60L);
        //  record triggers
        MobileWeblabTriggerResult rv = this.recordTriggerImpl(treatment,
                                                              sessionInfo,
                                                              customerInfo);
        // Piggyback treatments go out only after the main trigger succeeds, skip the filter cache,
        // and have their results ignored; an exception from any of them propagates and discards
        // rv, and the 60-second entry added earlier stays in the cache whenever a call throws.
        List<TreatmentAssignment> piggybackTreatments = PlatformWeblabsGlobalState.getTreatmentsToTrigger();
        if (piggybackTreatments != null) {
            for (final TreatmentAssignment piggybackTreatment : piggybackTreatments) {
                this.recordTriggerImpl(piggybackTreatment,
                                       sessionInfo,
                                       customerInfo);
            }
        }

        return rv;
    }


    private Map<String, TreatmentAssignment> constructRecordTriggerMap(final MobileWeblabGetTreatmentAssignmentResponse respAssignment) {

        // Returns the response's map as is; used to hand the listener the reassigned treatment.
        return respAssignment.getTreatmentAssignments();
    }

    /**
     * This method performs the actual trigger call to the service, and does not do any checking to see if the
     * call should be performed or not.
     *
     * @param treatment the treatment to trigger
     * @param sessionInfo the session info
     * @param customerInfo the customer info
     * @return the result of the trigger call
     * @throws MobileWeblabException if the call to the service fails
     */
    private MobileWeblabTriggerResult recordTriggerImpl(final TreatmentAssignment treatment,
                                                        final SessionInfo sessionInfo,
                                                        final CustomerInfo customerInfo)
    throws MobileWeblabException {

        long start = System.nanoTime();
        MobileWeblabTriggerResult triggerResult = null;
        final String baseUrl = mBasePathProvider.getBasePath(sessionInfo.getMarketplaceId(), mEndpointType);

        // Each trigger request carries exactly one treatment, so piggyback triggers cost one
        // service call each.
        final Set<TreatmentAssignment> treatments = Collections.singleton(treatment);

        ServiceRequest request = new TriggersServiceRequest(mAttributes,
                sessionInfo,
                customerInfo,
                treatments);

        try {
            try {
                final ServiceResponse serviceResponse = mClient.invoke(baseUrl, request);

                // A response TTL records the trigger in the filter cache again with the service's
                // window in seconds; a TTL that converts to 0 seconds falls back to 60.
                if (serviceResponse != null && serviceResponse.getTtl() != null) {
                    Interval ttl = serviceResponse.getTtl();
                    long duration = ttl.convertTo(TimeUnit.SECONDS);

                    mRequestFilterCache.addTriggerRequest(sessionInfo,
                                                          customerInfo,
                                                          treatment,
                                                          duration == 0 //  assign default TTL
                                                            ? 60L //  in case duration is 0
                                                            : duration);
                }

                // check allocation
                Map<String, ServiceAssignment> serviceAssignmentMap =
                        serviceResponse == null ? null : serviceResponse.getAssignments();
                // A null response, a null map or a map without this weblab all count as
                // SUCCESSFUL; only the weblab's presence in the returned assignments marks a
                // mismatch.
                if (serviceAssignmentMap != null && serviceAssignmentMap.containsKey(treatment.getWeblabName())) {
                    triggerResult = MobileWeblabTriggerResult.REJECTED_FOR_ALLOCATION_MISMATCH;
                } else {
                    triggerResult = MobileWeblabTriggerResult.SUCCESSFUL;
                }

                if (triggerResult == MobileWeblabTriggerResult.REJECTED_FOR_ALLOCATION_MISMATCH) {
                    Collection<String> weblabNames = Collections.singleton(treatment.getWeblabName());
                    MobileWeblabGetTreatmentAssignmentResponse respAssignment = null;
                    // serviceResponse is non-null here because the mismatch branch needs a
                    // non-null map; the resulting map may still be empty if no treatment resolves,
                    // and the listener is notified anyway.
                    respAssignment = constructTreatmentMap(weblabNames,
                                                           serviceResponse.getAssignments(),
                                                           serviceResponse.getTtl());
                    mListener.notifyMismatchAllocation(sessionInfo,
                                                       customerInfo,
                                                       constructRecordTriggerMap(respAssignment));//  trigger valid=false
                }
            } catch (final IOException e) {
                // Both exception kinds are wrapped so callers see only MobileWeblabException; the
                // outer catch still counts them as failures.
                throw new MobileWeblabException(e);
            } catch (final UriTooLongException e) {
                throw new MobileWeblabException(e);
            }
        } catch (final Throwable e) {
            // Counts any failure from this single trigger call, including listener exceptions,
            // then rethrows it unchanged.
            mMetricClient.recordCounter(Metrics.WMCRecordTriggerFailure, 1);
            throw e;
        }
        // Timed per call, so a recordTrigger with piggyback treatments records one timer entry for
        // each successful request.
        mMetricClient.recordTimer(Metrics.WMCRecordTriggerInvokeTime, System.nanoTime() - start, true);
        return triggerResult;
    }
}
