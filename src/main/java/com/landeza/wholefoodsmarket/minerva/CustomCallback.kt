/*
 * Receives failure reports from the metrics client and writes a debug log line that names the
 * status. Nothing is retried or re-queued.
 */
package com.landeza.wholefoodsmarket.minerva

import android.util.Log

import com.amazon.minerva.client.thirdparty.api.MetricEvent
import com.amazon.minerva.client.thirdparty.api.callback.MetricRecordCallback
import com.amazon.minerva.client.thirdparty.api.callback.MetricRecordStatus

class CustomCallback : MetricRecordCallback {
    override fun onError(status: MetricRecordStatus, metricEvent: MetricEvent) {
        // Only THROTTLED, INVALID_METRIC_EVENT and SAMPLED are logged; any other status is
        // ignored, and metricEvent is never inspected.
        when (status) {
            MetricRecordStatus.THROTTLED -> Log.d(
                "WfmMinervaManager",
                "MetricRecordCallback: THROTTLED"
            )
            MetricRecordStatus.INVALID_METRIC_EVENT -> Log.d(
                "WfmMinervaManager",
                "MetricRecordCallback: INVALID_METRIC_EVENT"
            )
            MetricRecordStatus.SAMPLED -> Log.d(
                "WfmMinervaManager",
                "MetricRecordCallback: SAMPLED"
            )
            else -> {
            }
        }
    }
}
