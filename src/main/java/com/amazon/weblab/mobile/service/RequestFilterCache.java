package com.amazon.weblab.mobile.service;

import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Utility class for avoiding trigger request spam
 */
public class RequestFilterCache {

    /**
     * Cache max size.
     */
    private static final int CACHE_MAX_SIZE = 500;

    /**
     * The default expiration time for a request in milliseconds.
     */
    private static final int EXPIRATION_TIME_MILLISECONDS = 60000;

    /**
     * The default expiration time for a request in seconds.
     */
    public static final int EXPIRATION_TIME_SECONDS = EXPIRATION_TIME_MILLISECONDS / 1000;

    /**
     * Used to store the sent requests to WebLab.
     */
    private Map<String /* key */, Long /* expiration time */> requestsMap = null;

    /**
     * This project identifier
     */
    private String weblabClientIdentifier;

    /**
     * Defines the expiration date in milliseconds to regular trigger request
     */
    private int triggerExpirationDate;

    /**
     * Creates a new instance with a specific expiration time for TriggerRequests
     *
     * @param weblabClientIdentifier
     *          Identifies this weblab client; must not be null nor empty.
     * @param triggerExpirationDate
     *          Specifies the expiration time in milliseconds for TriggerRequest
     */
    protected RequestFilterCache(String weblabClientIdentifier, int triggerExpirationDate) {
        // An empty or null identifier is rejected up front, so every instance is guaranteed a
        // non-empty identifier.
        if (weblabClientIdentifier == null || weblabClientIdentifier.isEmpty()){
            throw new IllegalArgumentException("weblabClientIdentifier can't be null nor empty");
        }
        this.weblabClientIdentifier = weblabClientIdentifier;
        // This value is in milliseconds, but it is truncated to whole seconds when it is used. For
        // example, 1500 becomes 1 s, and anything under 1000 becomes 0, which makes the entry
        // expire immediately.
        this.triggerExpirationDate = triggerExpirationDate;
        // The map is wrapped so that individual get and put calls can run concurrently. Iterating
        // over it still needs an explicit lock, as toString does. Capacity is bounded at 500 keys.
        requestsMap = Collections.synchronizedMap(new LRUCache<>(CACHE_MAX_SIZE));
    }

    /**
     * Creates a new default instance.
     *
     * @param weblabClientIdentifier
     *            Identifies this weblab client; must not be null nor empty.
     */
    public RequestFilterCache(String weblabClientIdentifier) {
        // With the default of 60000 ms, each trigger entry lives for 60000 / 1000 = 60 seconds.
        this(weblabClientIdentifier, EXPIRATION_TIME_MILLISECONDS);
    }

    /**
     * Creates a string key based on the information about the request.
     *
     * @param sessionInfo
     *            Specifies the session information associated with this request
     * @param customerInfo
     *            Specifies the customer information associated with this request
     * @param treatmentAssignment
     *            The treatment assignment
     * @return A string key based on the information about the request.
     */
    private String createKey(SessionInfo sessionInfo, CustomerInfo customerInfo, TreatmentAssignment treatmentAssignment) {
        // The parts are concatenated with no separator between them. A null session or a null
        // directed id contributes "", so a call without them produces a shorter key than the same
        // call with them. The treatment assignment must be non-null, because its getters are
        // called unconditionally.
        return new StringBuilder()
                .append(sessionInfo == null ? "" : sessionInfo.getSessionId())
                .append((customerInfo != null && customerInfo.getDirectedId() != null) ? customerInfo.getDirectedId() : "")
                .append(treatmentAssignment.getWeblabName())
                .append(treatmentAssignment.getTreatment())
                .toString();
    }

    /**
     * Checks if a request based on the information provided as arguments was recently done to WebLab by verifying
     * that the signature of the request hasn't expired.
     *
     * @param sessionInfo
     *            Specifies the session information associated with this request
     * @param customerInfo
     *            Specifies the customer information associated with this request
     * @param treatmentAssignment
     *            The treatment assignment
     * @return true if a request based on the information provided as arguments was recently done to WebLab and the
     *         signature of this request has not expired.
     */
    public boolean isCacheHit(SessionInfo sessionInfo, CustomerInfo customerInfo, TreatmentAssignment treatmentAssignment) {
        String key = createKey(sessionInfo, customerInfo, treatmentAssignment);
        // An entry that has expired is not removed here. It stays in the map until it is
        // overwritten or pushed out by the size bound.
        final Long expirationTime = requestsMap.get(key);

        boolean result = false;

        if (expirationTime == null) {

            result = false;

        } else {

            // The comparison is strict, so an entry whose expiration time equals the current
            // millisecond already counts as expired.
            result = System.currentTimeMillis() < expirationTime;
        }

        return result;
    }

    /**
     * Adds the request signature to the request cache map.
     *
     * @param sessionInfo
     *            Specifies the session information associated with this request
     * @param customerInfo
     *            Specifies the customer information associated with this request
     * @param treatmentAssignment
     *            The treatment assignment
     */
    public void addTriggerRequest(SessionInfo sessionInfo, CustomerInfo customerInfo, TreatmentAssignment treatmentAssignment) {
        // triggerExpirationDate is in milliseconds, the delta is expected in seconds
        addTriggerRequest(sessionInfo, customerInfo, treatmentAssignment, triggerExpirationDate / 1000L);
    }

    /**
     * Adds the request signature to the request cache map.
     *
     * @param sessionInfo
     *            Specifies the session information associated with this request
     * @param customerInfo
     *            Specifies the customer information associated with this request
     * @param treatmentAssignment
     *            The treatment assignment
     * @param expirationDeltaInSeconds
     *            specifies the delta in seconds from current time in when the request signature will expire.
     */
    public void addTriggerRequest(SessionInfo sessionInfo, CustomerInfo customerInfo,
                                  TreatmentAssignment treatmentAssignment, long expirationDeltaInSeconds) {
        String key = createKey(sessionInfo, customerInfo, treatmentAssignment);
        // Re-adding the same key resets its expiration instead of extending it. A delta of 0 or
        // less stores a time that is already past, so the entry never counts as a hit.
        requestsMap.put(key, System.currentTimeMillis() + (expirationDeltaInSeconds * 1000));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {

        StringBuilder stringBuilder = new StringBuilder();

        // Iterating over a synchronized map's key set requires holding the map's own lock. Without
        // it, concurrent puts could cause a ConcurrentModificationException.
        synchronized (requestsMap) {
            Set<String> keySet = requestsMap.keySet();

            if (keySet.isEmpty()) {
                return "Empty map";
            }

            for (String key : keySet) {
                stringBuilder.append(key).append(" ");
            }
        }

        return stringBuilder.toString();
    }
}
