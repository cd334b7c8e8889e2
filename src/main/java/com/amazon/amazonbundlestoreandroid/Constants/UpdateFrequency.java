package com.amazon.amazonbundlestoreandroid.Constants;

// Update how frequently we pull the newest bundle from the bundle store
public enum UpdateFrequency {
    /**
     * Integer values are what getFrequency maps back from; keep them stable.
     */
    APP_START(0),
    APP_RESUME(1),
    MANUAL(2);

    private final int value;

    UpdateFrequency(final int value) {
        this.value = value;
    }

    public int getValue() { return value; }

    public static UpdateFrequency getFrequency(int value) {
        for (UpdateFrequency frequency : UpdateFrequency.values()) {
            if (frequency.getValue() == value) {
                return frequency;
            }
        }
        // Returns null for any unknown value; callers must handle it.
        return null;
    }
}
