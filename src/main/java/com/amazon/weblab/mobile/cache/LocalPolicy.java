/*
 * Base for policies whose time to live comes from the client's configuration; it only stores the
 * interval for subclasses to compare against.
 */
package com.amazon.weblab.mobile.cache;

import com.amazon.weblab.mobile.settings.Interval;

/**
 * A cache policy with a time to live set by the client, not by the service.
 */
abstract class LocalPolicy extends CachePolicy {
    protected final Interval mTtl;

    LocalPolicy(final Interval ttl) {
        mTtl = ttl;
    }
}
