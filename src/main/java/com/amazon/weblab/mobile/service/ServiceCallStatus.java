/*
 * Outcome categories for a service call, letting callers treat throttling and server errors apart
 * from other failures.
 */
package com.amazon.weblab.mobile.service;

/**
 * How a call to the weblab service ended.
 */
public enum ServiceCallStatus {
    SUCCESSFUL,
    /** The service answered 429. */
    THROTTLED,
    /** The service answered with a 5xx status. */
    INTERNAL_SERVER_ERROR,
    /** Any other failure, e.g. no connection. */
    ERROR
}
