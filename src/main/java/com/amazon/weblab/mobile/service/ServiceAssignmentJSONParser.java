package com.amazon.weblab.mobile.service;

import android.util.Log;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ServiceAssignmentJSONParser {

    private static final String ALLOCATION_VERSION = "AllocationVersion";
    private static final String TREATMENT = "Treatment";
    private static final String ASSIGNMENTS = "Assignments";
    private static final String MAY_TRIGGER = "MayTrigger";
    private static final String INVALID_WEBLABS = "InvalidWeblabs";

    /**
     * Builds a service assignment from its JSON representation
     *
     * @param weblab
     *      The weblab whose assignment is described by {@code assignment}
     * @param assignment
     *      The assignment response
     * @return
     *      A ServiceAssignment instance
     * @throws JSONException
     *      When there's a parsing error
     */
    private static ServiceAssignment unwrapAssignment(String weblab, JSONObject assignment) throws JSONException {

        String allocationVersion = null;
        // A missing key and a JSON null both leave the value as null. Non-string values are
        // converted with toString, so a numeric version 3 becomes "3".
        if(assignment.has(ALLOCATION_VERSION) && !assignment.isNull(ALLOCATION_VERSION)) {
            allocationVersion = assignment.get(ALLOCATION_VERSION).toString();
        }

        String assignedTreatment = null;
        if(assignment.has(TREATMENT) && !assignment.isNull(TREATMENT)) {
            assignedTreatment = assignment.get(TREATMENT).toString();
        }

        // MayTrigger is required. If it is absent or not a boolean, a JSONException is thrown, and
        // parse rethrows it as an IOException.
        boolean mayTrigger = assignment.getBoolean(MAY_TRIGGER);

        return new ServiceAssignment(weblab, assignedTreatment, allocationVersion, mayTrigger);
    }

    /**
     * Parses a JSON payload containing weblab assignments.
     *
     * @param body
     *           The JSON payload to parse.
     * @param weblabClientIdentifier
     *           The identifier of the weblab client.
     * @return Map<String, ServiceAssignment> assignments parsed from the specified body, keyed by weblab name.
     * @throws java.io.IOException
     *             When the body can't be parsed as expected.
     */
    static Map<String, ServiceAssignment> parse(String body, String weblabClientIdentifier) throws IOException {

        if (body == null) {
            // A null body yields an empty map rather than an exception. That map is immutable,
            // unlike the HashMap returned on success.
            return Collections.emptyMap();
        }

        Map<String, ServiceAssignment> assignments;

        try {
            assignments = new HashMap<>();
            JSONObject content = new JSONObject(body);

            /* Invalid weblabs are stored as unassigned and logged. */
            JSONObject invalidWeblabsList = content.getJSONObject(INVALID_WEBLABS);
            Iterator<String> invalidWeblabsIterator = invalidWeblabsList.keys();

            while(invalidWeblabsIterator.hasNext()) {
                String key = invalidWeblabsIterator.next();
                String value = invalidWeblabsList.getString(key);

                // An invalid weblab is stored with a null treatment, a null version and
                // may-trigger set to false. Its value is only logged.
                assignments.put(key, new ServiceAssignment(key, null, null, false));

                Log.e("MWAC", "[ERROR] Invalid weblab detected: " + key + " - " + value);
            }

            /* Process valid WebLabs, stores them in a map */
            JSONObject assignmentList = content.getJSONObject(ASSIGNMENTS);
            Iterator<String> assignmentIterator = assignmentList.keys();

            while(assignmentIterator.hasNext()){
                String key = assignmentIterator.next();
                // Every value under Assignments must itself be a JSON object. One malformed entry
                // makes the whole parse fail with an IOException.
                JSONObject value = assignmentList.getJSONObject(key);
                assignments.put(key, unwrapAssignment(key, value));
            }

        } catch (JSONException jsonEx) {
            // All JSON errors are converted to an IOException carrying the original cause, so
            // callers handle one exception type. No partial map is returned.
            throw new IOException("Error parsing JSON.", jsonEx);
        }

        return assignments;
    }
}
