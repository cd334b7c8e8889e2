package com.amazon.weblab.mobile.model;

/**
 * Outcome of recording a trigger for a weblab.
 */
public enum MobileWeblabTriggerResult {
    /** The service recorded the trigger. */
    SUCCESSFUL,
    /** The treatment was given locally (a lock or a default), so no trigger was sent. */
    OVERRIDDEN,
    /** The service holds another allocation than the one triggered; the client takes the service's. */
    REJECTED_FOR_ALLOCATION_MISMATCH
}
