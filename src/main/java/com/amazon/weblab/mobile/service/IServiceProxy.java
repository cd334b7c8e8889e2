package com.amazon.weblab.mobile.service;

import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;

import java.util.Collection;

/**
 * The calls a weblab client makes to the weblab service.
 */
public interface IServiceProxy {

    /**
     * Gets the treatments of the given weblabs for the session and customer.
     */
    MobileWeblabGetTreatmentAssignmentResponse getTreatmentAssignments(SessionInfo sessionInfo,
                                                                       CustomerInfo customerInfo,
                                                                       Collection<String> weblabs)
            throws MobileWeblabException;

    /**
     * Records that the customer was shown the given treatment.
     */
    MobileWeblabTriggerResult recordTrigger(TreatmentAssignment treatment, SessionInfo sessionInfo,
                                            CustomerInfo customerInfo) throws MobileWeblabException;
}
