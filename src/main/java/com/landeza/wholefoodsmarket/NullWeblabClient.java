package com.landeza.wholefoodsmarket;

import com.amazon.mobile.mash.weblab.WeblabClient;

/**
 * A WeblabClient that records nothing and always returns the same fixed treatment.
 */
public class NullWeblabClient implements WeblabClient {

    @Override
    public String getTreatmentAndRecordTrigger(String key) {
        // Every key gets the same fixed value, so callers comparing against real treatment names
        // always take their non-matching branch.
        return "String";
    }

    @Override
    public void recordTrigger(String key) {
    }


    @Override
    public String getTreatmentAssignment(String key) {
        return "String";
    }
}
