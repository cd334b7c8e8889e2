package com.amazon.weblab.mobile.cache;

import com.amazon.weblab.mobile.model.TreatmentAssignment;

/**
 * Decides what happens when a cached treatment is read.
 */
public interface ICachePolicy {

    /**
     * Applied to each treatment read from the cache.
     */
    void applyPolicy(TreatmentAssignment cachedTreatment);
}
