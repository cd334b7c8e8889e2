package com.amazon.wfm.asc

/**
 * Supports reporting of some very basic metrics, necessary for implementing the ASC SDK.
 */
interface AscMetricReporter {
    /**
     * Records a counter value for the given source.
     *
     * @param source the metric source
     * @param counter the counter
     * @param value the value
     */
    fun recordCounter(source: String, counter: String, value: Double)

    /**
     * Records a duration for the given source.
     *
     * @param source the metric source
     * @param duration the duration
     */
    fun recordTimer(source: String, duration: Double)
}
