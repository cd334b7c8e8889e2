/*
 * Two stages only: production and preproduction.
 */
package com.amazon.mls.config.settings;

/**
 * Stage of the backend that the events go to. PREPROD events go to the preprod source group.
 */
public enum EndpointStage {
    PROD,
    PREPROD
}
