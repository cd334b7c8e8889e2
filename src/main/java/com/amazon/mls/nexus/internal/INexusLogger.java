package com.amazon.mls.nexus.internal;

import com.amazon.mls.nexus.NexusEvent;

/**
 * Logs events for upload to Nexus; obtained from {@link NexusLoggerFactory#getNexusLogger()}.
 */
public interface INexusLogger {

    /**
     * @param nexusEvent the event to write and upload
     */
    void log(NexusEvent nexusEvent);
}
