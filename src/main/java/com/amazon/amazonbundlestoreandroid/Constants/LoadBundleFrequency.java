package com.amazon.amazonbundlestoreandroid.Constants;

// How frequently the JS bundle is loaded. This is different from how frequently the bundle is updated.
public enum LoadBundleFrequency {
    /**
     * Integer values are what getLoadBundleFrequency maps back from; keep them stable.
     */
    ON_APP_START(0),
    ON_APP_RESUME(1),
    MANUAL(2),
    IMMEDIATE(3);

    private final int value;

    LoadBundleFrequency(final int value) {
        this.value = value;
    }

    public int getValue() { return value; }

    public static LoadBundleFrequency getLoadBundleFrequency(int value) {
        for (LoadBundleFrequency frequency : LoadBundleFrequency.values()) {
            if (frequency.getValue() == value) {
                return frequency;
            }
        }
        // Returns null for any unknown value; callers must handle it.
        return null;
    }
}
