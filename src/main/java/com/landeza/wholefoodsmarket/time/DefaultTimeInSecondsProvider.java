/*
 * Returns the current epoch time in whole seconds by dividing the inherited millisecond clock by
 * 1000; integer division truncates, so 1999 ms gives 1.
 */
package com.landeza.wholefoodsmarket.time;

import com.amazon.mobile.mash.util.DefaultTimeProvider;

public class DefaultTimeInSecondsProvider extends DefaultTimeProvider implements TimeInSecondsProvider {

    @Override
    public int currentTimeSeconds() {
        return roundMillisToSeconds(currentTimeMillis());
    }

    public static int roundMillisToSeconds(long millis) {
        return (int) (millis / 1000);
    }
}
