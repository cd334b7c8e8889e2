package com.amazon.mobile.mash.util;

/**
 * The system clock.
 */
public class DefaultTimeProvider implements TimeProvider {

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
