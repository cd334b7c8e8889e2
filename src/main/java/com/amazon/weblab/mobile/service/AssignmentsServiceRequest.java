/*
 * Builds the HTTP request that asks the service for the assignments of a set of weblab names, on
 * top of the common ServiceRequest setup. It adds the assignments path to the base URL, marks the
 * body as JSON and turns the stored names into the body. The constructor rejects a missing or
 * empty name collection.
 */
package com.amazon.weblab.mobile.service;

import android.net.Uri;

import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.settings.IMobileWeblabClientAttributes;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Assignments service request.
 */
class AssignmentsServiceRequest extends ServiceRequest {
    private final static String JSON_CONTENT_TYPE = "application/json";
    private static final String CONTENT_TYPE_KEY = "content-type";
    private static final String WEBLAB_PARAM = "wl[]";
    private static final String ASSIGNMENT_PATH = "assignments/v2";
    private static final String WEBLABS = "Weblabs";

    private Collection<String> mWeblabs;

    /**
     *
     * @param clientAttributes mobile weblab client attributes
     * @param sessionInfo session info
     * @param customerInfo customer info
     * @param weblabs weblab names for the given service request
     */
    AssignmentsServiceRequest(final IMobileWeblabClientAttributes clientAttributes,
                              final SessionInfo sessionInfo,
                              final CustomerInfo customerInfo,
                              final Collection<String> weblabs) {
        super(clientAttributes, sessionInfo, customerInfo);
        // An empty collection is refused here, so the payload always lists at least one weblab.
        if (weblabs == null || weblabs.isEmpty()) {
            throw new IllegalArgumentException("Weblabs can't be null or empty.");
        }
        mWeblabs = weblabs;
    }

    void appendParamToUrl(Uri.Builder uriBuilder) {
        // The base parameters are appended first and the assignments path after them;
        // appendEncodedPath keeps the slash in "assignments/v2" as a path separator.
        super.appendParamToUrl(uriBuilder);
        uriBuilder.appendEncodedPath(ASSIGNMENT_PATH);
    }

    @Override
    Map<String, String> getHttpHeaders() {
        Map<String, String> headers = super.getHttpHeaders();
        // The base headers are extended rather than replaced, and put overwrites any content-type
        // the base already set.
        headers.put(CONTENT_TYPE_KEY, JSON_CONTENT_TYPE);
        return headers;
    }

    String constructPayload() throws MobileWeblabException {
        try {
            // For the names A and B the payload is {"Weblabs":["A","B"]}.
            JSONArray weblabs = new JSONArray(mWeblabs);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(WEBLABS, weblabs);
            return jsonObject.toString();
        } catch (JSONException e) {
            // Wrapping the JSONException means callers only have to handle MobileWeblabException.
            throw new MobileWeblabException("Cannot generate JSON object.", e);
        }
    }
}
