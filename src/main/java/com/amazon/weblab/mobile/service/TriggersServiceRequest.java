/*
 * Builds the request that tells the service which treatments were shown. The base class supplies
 * the session, customer and client parameters; this class adds the triggers path, a JSON
 * content-type header and a body with one entry per treatment. The collection given at
 * construction is stored as passed and read only when the payload is built.
 */
package com.amazon.weblab.mobile.service;

import android.net.Uri;

import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;
import com.amazon.weblab.mobile.settings.IMobileWeblabClientAttributes;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Triggers service request: tells the service which treatments the customer was shown. The
 * service answers No Content, or OK with its own assignments of the weblabs it allocates otherwise.
 */
class TriggersServiceRequest extends ServiceRequest {
    private static final String JSON_CONTENT_TYPE = "application/json";
    private static final String CONTENT_TYPE_KEY = "content-type";
    private static final String TRIGGER_PATH = "triggers/v2";
    private static final String TRIGGERS = "Triggers";
    private static final String WEBLAB = "Weblab";
    private static final String TREATMENT = "Treatment";
    private static final String ALLOCATION_VERSION = "AllocationVersion";

    private final Collection<TreatmentAssignment> mTreatments;

    TriggersServiceRequest(final IMobileWeblabClientAttributes clientAttributes,
                           final SessionInfo sessionInfo,
                           final CustomerInfo customerInfo,
                           final Collection<TreatmentAssignment> treatments) {
        super(clientAttributes, sessionInfo, customerInfo);
        // An empty collection is refused here, so a request is never built with an empty Triggers
        // array.
        if (treatments == null || treatments.isEmpty()) {
            throw new IllegalArgumentException("Treatments can't be null or empty.");
        }
        mTreatments = treatments;
    }

    @Override
    void appendParamToUrl(final Uri.Builder uriBuilder) {
        // The base parameters are appended before the path. The path is appended as already
        // encoded, so its slash stays a path separator.
        super.appendParamToUrl(uriBuilder);
        uriBuilder.appendEncodedPath(TRIGGER_PATH);
    }

    @Override
    Map<String, String> getHttpHeaders() {
        Map<String, String> headers = super.getHttpHeaders();
        // Added to the base class's headers so that the service reads the body as JSON.
        headers.put(CONTENT_TYPE_KEY, JSON_CONTENT_TYPE);
        return headers;
    }

    @Override
    String constructPayload() throws MobileWeblabException {
        try {
            // {"Triggers":[{"Weblab":"A_1","Treatment":"T1","AllocationVersion":"3"}]}
            JSONArray triggers = new JSONArray();
            // Entries follow the collection's iteration order. For example, two treatments give a
            // Triggers array of two objects, each holding a weblab name, a treatment and an
            // allocation version.
            for (TreatmentAssignment treatment : mTreatments) {
                triggers.put(new JSONObject()
                        .put(WEBLAB, treatment.getWeblabName())
                        .put(TREATMENT, treatment.getTreatment())
                        .put(ALLOCATION_VERSION, treatment.getVersion()));
            }
            return new JSONObject().put(TRIGGERS, triggers).toString();
        } catch (JSONException e) {
            // JSON errors are wrapped in the client's checked exception, so callers catch a single
            // exception type.
            throw new MobileWeblabException("Cannot generate JSON object.", e);
        }
    }
}
