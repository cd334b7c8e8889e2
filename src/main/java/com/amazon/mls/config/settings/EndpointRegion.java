/*
 * NA is the only region the enum defines.
 */
package com.amazon.mls.config.settings;

/**
 * Region of the backend endpoint set in the {@link RuntimeSettings}.
 */
public enum EndpointRegion {
    NA
}
