/*
 * Adapts a SushiLogger to INexusLogger by passing each Nexus event straight to its log method,
 * which queues a background write.
 */
package com.amazon.mls.nexus.internal;

import com.amazon.mls.nexus.NexusEvent;
import com.amazon.mls.sushi.SushiLogger;

class NexusLoggerImpl implements INexusLogger {

    private final SushiLogger sushiLogger;

    NexusLoggerImpl(final SushiLogger sushiLogger) {
        this.sushiLogger = sushiLogger;
    }

    @Override
    public void log(final NexusEvent nexusEvent) {
        sushiLogger.log(nexusEvent);
    }
}
