package com.amazon.weblab.mobile.service;

import com.amazon.weblab.mobile.model.TreatmentAssignment;

import java.util.Map;

public class MobileWeblabGetTreatmentAssignmentResponse {

    /**
     * The treatments assignments
     */
    private Map<String, TreatmentAssignment> mTreatmentAssignments;

    /**
     * Creates a new instance
     *
     * @param assignmentMap
     *      The assignments retrieved by a response
     */
    public MobileWeblabGetTreatmentAssignmentResponse(Map<String, TreatmentAssignment> assignmentMap) {
        // The map is stored as passed, so later changes the caller makes to it are visible through
        // the getter. A null map is kept as null.
        mTreatmentAssignments = assignmentMap;
    }

    /**
     * Returns the treatment assignments
     *
     * @return The treatment assignments
     */
    public Map<String, TreatmentAssignment> getTreatmentAssignments() { return mTreatmentAssignments; }
}
