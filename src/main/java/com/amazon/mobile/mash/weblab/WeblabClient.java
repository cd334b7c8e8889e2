package com.amazon.mobile.mash.weblab;

/**
 * Gives the treatment of a weblab (an experiment) and records that a customer was exposed to it.
 */
public interface WeblabClient {

    /**
     * @return the treatment assigned for the weblab, recording a trigger for it
     */
    String getTreatmentAndRecordTrigger(String key);

    /**
     * Records that the customer was exposed to the weblab.
     */
    void recordTrigger(String key);

    /**
     * @return the treatment assigned for the weblab, without recording a trigger
     */
    String getTreatmentAssignment(String key);
}
