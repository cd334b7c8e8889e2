package com.amazon.mobile.mash.util;

/**
 * A clock, so callers can swap in a fixed time.
 */
public interface TimeProvider {

    /**
     * @return current epoch time, in milliseconds
     */
    long currentTimeMillis();
}
