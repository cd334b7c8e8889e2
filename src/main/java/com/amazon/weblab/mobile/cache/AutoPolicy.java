/*
 * Cache policy under which a cached treatment expires once its own suggested expiration time is
 * earlier than the current clock; null treatments are rejected.
 */
package com.amazon.weblab.mobile.cache;

import com.amazon.weblab.mobile.model.TreatmentAssignment;

class AutoPolicy extends CachePolicy {
    @Override
    public boolean hasExpired(final TreatmentAssignment cachedTreatment) {
        if (cachedTreatment == null) {
            throw new IllegalArgumentException("treatment can't be null");
        }

        final long suggestedExpirationTime = cachedTreatment.getSuggestedExpiration();
        // Strictly earlier, so a treatment is still fresh at the exact expiration millisecond.
        final boolean hasExpired = suggestedExpirationTime < System.currentTimeMillis();

        return hasExpired;
    }
}
