package com.amazon.weblab.mobile;

import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult;

import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * A registered weblab: its treatment for the current session and customer, and the trigger that
 * records the customer was shown it.
 */
public interface IMobileWeblab {

    String getName();

    /**
     * Records, in the background, that the customer was shown the weblab's treatment.
     */
    Future<MobileWeblabTriggerResult> recordTrigger() throws RejectedExecutionException;

    /**
     * @return the treatment the service assigned, or the lock or default treatment
     */
    String getTreatmentAssignment();

    IMobileWeblabTreatmentAndTriggerResult getTreatmentAndRecordTrigger() throws RejectedExecutionException;
}
