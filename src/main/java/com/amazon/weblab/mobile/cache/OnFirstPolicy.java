/*
 * Cache policy that expires a treatment a fixed TTL after its modification time; null treatments
 * are rejected.
 */
package com.amazon.weblab.mobile.cache;

import com.amazon.weblab.mobile.model.TreatmentAssignment;
import com.amazon.weblab.mobile.settings.Interval;

import java.util.concurrent.TimeUnit;

class OnFirstPolicy extends LocalPolicy {

    public OnFirstPolicy(Interval ttl) {
        super(ttl);
    }

    @Override
    public boolean hasExpired(final TreatmentAssignment cachedTreatment) {
        if (cachedTreatment == null) {
            throw new IllegalArgumentException("treatment can't be null");
        }

        // For example, a treatment modified at 1,000,000 ms with a 60-second TTL expires once the
        // clock passes 1,060,000 ms.
        return cachedTreatment.getDateModified() + mTtl.convertTo(TimeUnit.MILLISECONDS) < System.currentTimeMillis();
    }

}
