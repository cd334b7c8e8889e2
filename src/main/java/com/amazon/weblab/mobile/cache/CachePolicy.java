/*
 * Chooses the time-to-live policy or the automatic one and ties it to the listener to notify.
 * applyPolicy asks the subclass whether a read treatment has expired and, if so, runs the
 * listener, leaving the treatment in place; the policy never fetches anything itself.
 */
package com.amazon.weblab.mobile.cache;

import com.amazon.weblab.mobile.model.TreatmentAssignment;
import com.amazon.weblab.mobile.settings.Interval;
import com.amazon.weblab.mobile.settings.MobileWeblabCachePolicyType;

/**
 * A cache policy that keeps serving an expired treatment and tells its listener, which fetches a
 * new one; the treatment is replaced only when the fetch succeeds.
 */
public abstract class CachePolicy implements ICachePolicy {
    /**
     * Set only by create, right after construction.
     */
    private Runnable mExpirationListener;

    /**
     * @param ttl time to live of the {@link MobileWeblabCachePolicyType#ON_FIRST} policy
     * @param expirationListener run each time an expired treatment is read
     */
    public static ICachePolicy create(final MobileWeblabCachePolicyType type, final Interval ttl,
                                      final Runnable expirationListener) {
        // Any type other than ON_FIRST, null included, gets AutoPolicy, and ttl is then unused.
        final CachePolicy policy = type == MobileWeblabCachePolicyType.ON_FIRST ? new OnFirstPolicy(ttl) : new AutoPolicy();
        policy.mExpirationListener = expirationListener;
        return policy;
    }

    public abstract boolean hasExpired(TreatmentAssignment cachedTreatment);

    @Override
    public void applyPolicy(final TreatmentAssignment cachedTreatment) {
        // The listener runs on every expired read, not once per expiry; limiting repeats is up to
        // the listener, as the client's refresh does.
        if (hasExpired(cachedTreatment)) {
            mExpirationListener.run();
        }
    }
}
