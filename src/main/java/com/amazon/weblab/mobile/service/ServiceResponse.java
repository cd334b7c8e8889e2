package com.amazon.weblab.mobile.service;

import com.amazon.weblab.mobile.settings.Interval;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * What the weblab service answered: the assignments in the body, and how long they stay valid
 * (the max-age of the Cache-Control header).
 */
class ServiceResponse {
    private static final String CACHE_CONTROL_HEADER = "Cache-Control";
    private static final String MAX_AGE = "max-age=";

    private final Map<String, ServiceAssignment> mAssignments;
    private final Interval mTtl;

    /**
     * A response without a body.
     */
    ServiceResponse(final Map<String, List<String>> headers) {
        mAssignments = Collections.emptyMap();
        mTtl = readTtl(headers);
    }

    /**
     * @throws IOException if the payload is not the service's JSON
     */
    ServiceResponse(final Map<String, List<String>> headers, final String payload,
                    final String weblabClientIdentifier) throws IOException {
        mAssignments = ServiceAssignmentJSONParser.parse(payload, weblabClientIdentifier);
        mTtl = readTtl(headers);
    }

    Map<String, ServiceAssignment> getAssignments() {
        return mAssignments;
    }

    /**
     * @return the time to live the service gave, or null if it gave none
     */
    Interval getTtl() {
        return mTtl;
    }

    private static Interval readTtl(final Map<String, List<String>> headers) {
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            // The status line comes under a null key; header names are case-insensitive.
            if (!CACHE_CONTROL_HEADER.equalsIgnoreCase(header.getKey())) {
                continue;
            }
            for (String value : header.getValue()) {
                for (String directive : value.split(",")) {
                    directive = directive.trim();
                    if (directive.startsWith(MAX_AGE)) {
                        try {
                            return new Interval(Long.parseLong(directive.substring(MAX_AGE.length())), TimeUnit.SECONDS);
                        } catch (NumberFormatException e) {
                            return null;
                        }
                    }
                }
            }
        }
        return null;
    }
}
