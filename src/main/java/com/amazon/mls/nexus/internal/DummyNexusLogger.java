package com.amazon.mls.nexus.internal;

import com.amazon.mls.core.metrics.InternalMetrics;
import com.amazon.mls.nexus.NexusEvent;

/**
 * Dummy implementation to cover the error cases when Nexus isn't configured correctly.
 */
class DummyNexusLogger implements INexusLogger {

    @Override
    public void log(final NexusEvent nexusEvent) {
        // Every call is counted so misconfiguration shows up in metrics even though events are
        // dropped.
        InternalMetrics.logCounter("nexus_log_dummy_e", 1L);
        // do nothing, it's a dummy logger
    }
}
