package com.landeza.wholefoodsmarket.time;

import com.amazon.mobile.mash.util.TimeProvider;

/**
 * Adds a seconds clock to TimeProvider so callers can swap in a fixed time.
 */
public interface TimeInSecondsProvider extends TimeProvider {

    /**
     * @return current epoch time, in seconds
     */
    int currentTimeSeconds();
}
