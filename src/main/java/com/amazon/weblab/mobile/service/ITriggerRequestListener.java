package com.amazon.weblab.mobile.service;

import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;

import java.util.Map;

/**
 * Told when the service rejected a trigger because it allocates the weblab differently.
 */
public interface ITriggerRequestListener {

    /**
     * @param assignments the service's assignments of the rejected weblabs, by weblab name
     */
    void notifyMismatchAllocation(SessionInfo sessionInfo, CustomerInfo customerInfo,
                                  Map<String, TreatmentAssignment> assignments);
}
