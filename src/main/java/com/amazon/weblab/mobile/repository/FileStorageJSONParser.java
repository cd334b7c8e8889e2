/*
 * Saves session info, treatment assignments and the app version as one JSON object, and reads them
 * back. For writing, the no-argument constructor starts an empty root, each put method replaces
 * one top-level key and returns this so calls can be chained, and toString gives the text to
 * store. For reading, the string constructor parses stored text, and each get method returns null
 * when its top-level key is absent. All methods share the single mRoot object, so a put is visible
 * to later gets on the same instance.
 */
package com.amazon.weblab.mobile.repository;

import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * A responsible class to create the JSON storage files to be backed up permanently on disk.
 */
class FileStorageJSONParser
{
    /**
     * The first, fourth and fifth keys are top-level; the rest are nested fields. Both writers and
     * readers use these constants, so renaming one changes the stored key, and text stored under
     * the old name is then reported as absent.
     */
    private static final String JSON_SESSION_INFO                               = "session_info";
    private static final String JSON_SESSION_SESSION_ID                         = "session_id";
    private static final String JSON_SESSION_MARKETPLACE_ID                    = "marketplace_id";
    private static final String JSON_TREATMENT_ASSIGNMENTS                      = "treatment_assignments";
    private static final String JSON_APP_VERSION_ID                             = "app_version";
    private static final String JSON_TREATMENT_ASSIGNMENT_WEBLAB                = "weblab";
    private static final String JSON_TREATMENT_ASSIGNMENT_TREATMENT             = "treatment";
    private static final String JSON_TREATMENT_ASSIGNMENT_CAN_TRIGGER           = "can_trigger";
    private static final String JSON_TREATMENT_ASSIGNMENT_DATE_MODIFIED         = "date_modified";
    private static final String JSON_TREATMENT_ASSIGNMENT_IS_LOCKED             = "is_locked";
    private static final String JSON_TREATMENT_ASSIGNMENT_SUGGESTED_EXPIRATION  = "suggested_expiration";
    private static final String JSON_TREATMENT_ASSIGNMENT_VERSION               = "version";
    private static final String JSON_TREATMENT_ASSIGNMENT_KEEP_IN_CACHE_DATE_IN_MILLIS   = "keep_in_cache_date_in_millis";

    /**
     * Root object that every put modifies and every get reads.
     */
    private JSONObject          mRoot;

    FileStorageJSONParser()
    {
        mRoot = new JSONObject();
    }

    /**
     * Throws JSONException if the text is not a JSON object; the keys themselves are only checked
     * when a getter runs.
     */
    FileStorageJSONParser(final String json) throws JSONException
    {
        mRoot = new JSONObject(json);
    }

    FileStorageJSONParser putSessionInfo(SessionInfo sessionInfo) throws IllegalArgumentException, JSONException
    {
        if (sessionInfo == null)
        {
            throw new IllegalArgumentException("sessionInfo cannot be null");
        }

        // In org.json a put with a null value removes the key, so a null session or marketplace id
        // is left out and getSessionInfo later fails on getString.
        JSONObject jsonSessionInfoObject = new JSONObject();
        jsonSessionInfoObject.put(JSON_SESSION_SESSION_ID, sessionInfo.getSessionId());
        jsonSessionInfoObject.put(JSON_SESSION_MARKETPLACE_ID, sessionInfo.getMarketplaceId());

        // Replaces any session_info stored earlier on this instance.
        mRoot.put(JSON_SESSION_INFO, jsonSessionInfoObject);
        return this;
    }

    FileStorageJSONParser putTreatmentAssignments(Collection<TreatmentAssignment> treatmentAssignments) 
            throws IllegalArgumentException, JSONException
    {
        if (treatmentAssignments == null)
        {
            throw new IllegalArgumentException("treatmentAssignments cannot be null");
        }

        // Entries keep the collection's iteration order; an empty collection gives an empty array,
        // which reads back as an empty map, not null.
        JSONArray jsonArray = new JSONArray();
        for (TreatmentAssignment treatmentAssignment : treatmentAssignments)
        {
            JSONObject jsonTreatmentAssignmentObject = new JSONObject();
            jsonTreatmentAssignmentObject.put(JSON_TREATMENT_ASSIGNMENT_CAN_TRIGGER, treatmentAssignment.canTrigger());
            jsonTreatmentAssignmentObject.put(JSON_TREATMENT_ASSIGNMENT_DATE_MODIFIED, 
                    treatmentAssignment.getDateModified());
            jsonTreatmentAssignmentObject.put(JSON_TREATMENT_ASSIGNMENT_SUGGESTED_EXPIRATION, 
                    treatmentAssignment.getSuggestedExpiration());
            jsonTreatmentAssignmentObject.put(JSON_TREATMENT_ASSIGNMENT_IS_LOCKED, treatmentAssignment.isLocked());
            jsonTreatmentAssignmentObject.put(JSON_TREATMENT_ASSIGNMENT_TREATMENT, treatmentAssignment.getTreatment());
            jsonTreatmentAssignmentObject.put(JSON_TREATMENT_ASSIGNMENT_VERSION, treatmentAssignment.getVersion());
            jsonTreatmentAssignmentObject.put(JSON_TREATMENT_ASSIGNMENT_WEBLAB, treatmentAssignment.getWeblabName());
            jsonTreatmentAssignmentObject.put(JSON_TREATMENT_ASSIGNMENT_KEEP_IN_CACHE_DATE_IN_MILLIS, 
                    treatmentAssignment.getKeepInCacheDateInMillis());

            jsonArray.put(jsonTreatmentAssignmentObject);
        }

        // Replaces any earlier array; entries are not merged.
        mRoot.put(JSON_TREATMENT_ASSIGNMENTS, jsonArray);
        return this;
    }

    FileStorageJSONParser putApplicationVersion(String appVersion) throws IllegalArgumentException, JSONException
    {
        // An empty version is rejected as well as null, so a stored app_version is never blank.
        if (appVersion == null || appVersion.isEmpty())
        {
            throw new IllegalArgumentException("appVersion cannot be null nor empty");
        }

        mRoot.put(JSON_APP_VERSION_ID, appVersion);
        return this;
    }

    @Override
    public String toString()
    {
        return mRoot.toString();
    }

    SessionInfo getSessionInfo() throws JSONException
    {
        // An absent key gives null; a present but malformed value throws JSONException from
        // getJSONObject or getString instead.
        if (!mRoot.has(JSON_SESSION_INFO))
        {
            return null;
        }

        JSONObject jsonSessionInfo = mRoot.getJSONObject(JSON_SESSION_INFO);

        return new SessionInfo(jsonSessionInfo.getString(JSON_SESSION_SESSION_ID),
                jsonSessionInfo.getString(JSON_SESSION_MARKETPLACE_ID));
    }

    Map<String, TreatmentAssignment> getTreatmentAssignments(String weblabClientIdentifier) throws JSONException
    {
        if (!mRoot.has(JSON_TREATMENT_ASSIGNMENTS))
        {
            return null;
        }

        // Keyed by weblab name, so if two entries share a name the later one in the array wins.
        Map<String, TreatmentAssignment> treatmentAssignments = new HashMap<String, TreatmentAssignment>();

        JSONArray jsonTreatmentArray = mRoot.getJSONArray(JSON_TREATMENT_ASSIGNMENTS);
        JSONObject jsonTreatementAssignment;

        for (int i = 0; i < jsonTreatmentArray.length(); ++i)
        {
            jsonTreatementAssignment = jsonTreatmentArray.getJSONObject(i);

            // optLong returns 0 when the field is missing or not numeric, and 0 is then treated as
            // unset: an entry stored without it gets the read time, for example 1000 if the clock
            // reads 1000 ms, so its cache period starts now.
            long keepInCacheTime = jsonTreatementAssignment.optLong(JSON_TREATMENT_ASSIGNMENT_KEEP_IN_CACHE_DATE_IN_MILLIS);
            if (keepInCacheTime == 0)
            {
                keepInCacheTime = System.currentTimeMillis();
            }

            // Every other field is required; a missing or unconvertible one makes get* throw
            // JSONException, and the whole read fails, not just this entry.
            TreatmentAssignment assignment = new TreatmentAssignment(jsonTreatementAssignment.getString(JSON_TREATMENT_ASSIGNMENT_WEBLAB),
                                                                     jsonTreatementAssignment.getString(JSON_TREATMENT_ASSIGNMENT_TREATMENT),
                                                                     jsonTreatementAssignment.getString(JSON_TREATMENT_ASSIGNMENT_VERSION),
                                                                     jsonTreatementAssignment.getLong(JSON_TREATMENT_ASSIGNMENT_DATE_MODIFIED),
                                                                     jsonTreatementAssignment.getLong(JSON_TREATMENT_ASSIGNMENT_SUGGESTED_EXPIRATION),
                                                                     jsonTreatementAssignment.getBoolean(JSON_TREATMENT_ASSIGNMENT_CAN_TRIGGER),
                                                                     keepInCacheTime);

            // The lock flag is not a constructor argument, so it is applied after construction.
            assignment.setLocked(jsonTreatementAssignment.getBoolean(JSON_TREATMENT_ASSIGNMENT_IS_LOCKED));
            treatmentAssignments.put(assignment.getWeblabName(), assignment);
        }

        return treatmentAssignments;
    }

    String getApplicationVersion() throws JSONException
    {
        // Null signals an absent version; putApplicationVersion never writes an empty one.
        if (!mRoot.has(JSON_APP_VERSION_ID))
        {
            return null;
        }

        return mRoot.getString(JSON_APP_VERSION_ID);
    }
}
