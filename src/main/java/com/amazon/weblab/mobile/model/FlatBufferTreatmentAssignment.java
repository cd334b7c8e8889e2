/*
 * Adapts a flatbuffer Assignment to TreatmentAssignment by reading every value from the buffer on
 * each call instead of copying it into the inherited fields. The superclass constructor rejects a
 * null or empty name.
 */
package com.amazon.weblab.mobile.model;

import com.amazon.weblab.mobile.model.flatbuffer.Assignment;

public class FlatBufferTreatmentAssignment extends TreatmentAssignment{

    private final Assignment mAssignment;

    public FlatBufferTreatmentAssignment(Assignment assignment) {
        super(assignment.name());
        mAssignment = assignment;
    }

    @Override
    public boolean canTrigger(){
        return mAssignment.canTrigger();
    }

    @Override
    public String getVersion(){
        return mAssignment.version();
    }

    @Override
    public boolean isLocked(){
        return mAssignment.isLocked();
    }

    @Override
    public String getTreatment(){
        return mAssignment.treatment();
    }

    @Override
    public Long getDateModified(){
        // Seconds become milliseconds, so 90 becomes 90,000, and the long literal keeps the
        // multiplication in long arithmetic.
        return mAssignment.cacheInsertionSecs() * 1000L;
    }

    @Override
    public Long getSuggestedExpiration() {
        return mAssignment.expirationSecs() * 1000L;
    }

    @Override
    public long getKeepInCacheDateInMillis() {
        return mAssignment.cacheInsertionSecs();
    }
}
