/*
 * Constants passed to the metric client to choose what is recorded; the weblab client's
 * constructor times its own start with WMCInitializationTime.
 */
package com.amazon.weblab.mobile.metrics;

/**
 * The metrics the weblab client reports; each has a schema in {@link MetricInfo}.
 */
public enum Metrics {
    WMCInitializationTime,
    WMCGetTreatmentAssignmentsInvokeTime,
    WMCGetTreatmentAssignmentsFailure,
    WMCRecordTriggerInvokeTime,
    WMCRecordTriggerFailure,
    WMCLockContention
}
